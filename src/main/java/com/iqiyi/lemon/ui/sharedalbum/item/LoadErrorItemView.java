/*
 * Reuses the layout and setup of NoNetworkItemView but replaces its tips. The first line shows the
 * load_error string and the second is cleared. The override does not call super, so the parent's
 * icon and top margin are not applied from here.
 */
package com.iqiyi.lemon.ui.sharedalbum.item;

import android.content.Context;
import android.view.ViewGroup;

import com.iqiyi.lemon.R;
import com.iqiyi.lemon.common.fragment.BaseRvFragment;

public class LoadErrorItemView extends NoNetworkItemView {
    public LoadErrorItemView(Context context, ViewGroup parent) {
        super(context, parent);
    }
    public LoadErrorItemView(BaseRvFragment fragment, ViewGroup parent) {
        super(fragment,parent);
    }
    @Override
    protected void setImageAndText(){
        tv_tips01.setText(getContext().getResources().getString(R.string.load_error));
        tv_tips02.setText("");
    }
    @Override
    protected String tag() {
        return "LoadErrorItemView";
    }
}
