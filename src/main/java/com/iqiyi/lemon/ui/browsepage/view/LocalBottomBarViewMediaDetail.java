/*
 * Bottom bar for the local media detail page. It supplies its layout id, looks up a finish area, a
 * finish button and a finish flag in the view handed to initView, and exposes them through getters
 * so the owning page can wire clicks and set text. It adds no behaviour of its own, and show only
 * defers to the base class.
 */
package com.iqiyi.lemon.ui.browsepage.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.iqiyi.lemon.R;
import com.iqiyi.lemon.common.fragment.BaseUiFragment;
import com.iqiyi.lemon.ui.localalbum.view.UiBaseView;

/**
 * Local MediaDetail bottom bar view
 */

public class LocalBottomBarViewMediaDetail extends UiBaseView {

    protected ViewGroup vg_finishArea;
    protected TextView tv_finishBtn;
    protected TextView tv_finishFlag;

    public LocalBottomBarViewMediaDetail(Context context, ViewGroup container) {
        super(context, container);
    }

    public LocalBottomBarViewMediaDetail(BaseUiFragment parentFragment, ViewGroup container) {
        super(parentFragment, container);
    }

    /**
     * The fields stay null until this runs, so the getters return usable widgets only after
     * initialization.
     */
    @Override
    public void initView(Context context, View view) {
        vg_finishArea = (ViewGroup) view.findViewById(R.id.rl_local_media_detail_bottom_finish_area);
        tv_finishBtn = (TextView) view.findViewById(R.id.tv_finish_select);
        tv_finishFlag = (TextView) view.findViewById(R.id.tv_finish_select_flag);
    }

    @Override
    public void show() {
        super.show();
    }

    public ViewGroup getFinishArea() {
        return vg_finishArea;
    }

    public TextView getFinishBtn() {
        return tv_finishBtn;
    }

    public TextView getFinishFlag() {
        return tv_finishFlag;
    }

    @Override
    public int attachLayoutId() {
        return R.layout.layout_local_bottombar_mediadetail;
    }

    @Override
    protected String tag() {
        return "LocalBottomBarViewMediaDetail";
    }
}
