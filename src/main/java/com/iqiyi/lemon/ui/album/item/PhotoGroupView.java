/*
 * Group item that turns the bound list of media infos into timeline rows and hands them to the
 * base group view for display. setView rebuilds the shared item list from scratch on every bind
 * and then calls updateView.
 */
package com.iqiyi.lemon.ui.album.item;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.iqiyi.lemon.common.fragment.BaseRvFragment;
import com.iqiyi.lemon.ui.album.utils.DataUtil;

import java.util.ArrayList;

public class PhotoGroupView extends BaseGroupView {

    public PhotoGroupView(BaseRvFragment fragment, ViewGroup parent) {
        super(fragment, parent);
    }

    public PhotoGroupView(Context context, ViewGroup parent) {
        super(context, parent);
    }

    @Override
    protected void initView(Context context, View view) {
        super.initView(context, view);
    }

    @Override
    protected void setView() {
        formatData();
        updateView();
    }

    private void formatData() {
        // The list is cleared first so a rebind never appends to the previous bind's items. A null
        // data list, or a null result from formatTimeLineData, leaves the group empty.
        getInfos().clear();
        ArrayList uiMediaInfos = (ArrayList) getInfo().getData();
        if (uiMediaInfos != null) {
            ArrayList list = (ArrayList) DataUtil.formatTimeLineData(uiMediaInfos, true);
            if (list != null) {
                for (int i = 0; i< list.size(); i++) {
                    ((ArrayList) getInfos()).add(list.get(i));
                }
            }
        }
    }
}
