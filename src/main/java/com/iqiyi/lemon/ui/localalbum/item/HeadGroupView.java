/*
 * A group view with a title row above the nested grid. initView inflates the header layout, which
 * subclasses can swap via getHeaderLayoutId, into the container and finds the title and "all"
 * views. setView shows the item's name as the title and routes taps on the "all" area to the
 * onClickListener hook, which does nothing by default.
 */
package com.iqiyi.lemon.ui.localalbum.item;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iqiyi.lemon.R;
import com.iqiyi.lemon.common.activity.BaseActivity;
import com.iqiyi.lemon.common.fragment.BaseRvFragment;

public class HeadGroupView extends BaseGroupView {

    @Override
    protected RecyclerViewType recyclerViewType() {
        return RecyclerViewType.DEAFAULT;
    }

    protected View headerView;
    protected TextView tv_type;
    protected TextView tv_all;
    protected RelativeLayout rl_all;

    public HeadGroupView(BaseRvFragment fragment, ViewGroup parent) {
        super(fragment, parent);
    }

    public HeadGroupView(Context context, ViewGroup parent) {
        super(context, parent);
    }


    @Override
    protected void initView(Context context, View view) {
        super.initView(context, view);
        // The context must be a BaseActivity; inflating against the parent without attaching gives
        // the header proper layout params before addHeaderView places it first.
        headerView = ((BaseActivity) getContext()).getLayoutInflater().inflate(getHeaderLayoutId(), (ViewGroup) getView(), false);
        addHeaderView(headerView);

        // Looked up after the header is added, so these ids are found inside the header; each may
        // be null if a custom header layout lacks it, hence the checks in setView.
        tv_type = view.findViewById(R.id.tv_type);
        tv_all = view.findViewById(R.id.tv_all);
        rl_all = view.findViewById(R.id.rl_all);

    }

    protected void setRightBtnVisibility(int visibility) {
        rl_all.setVisibility(visibility);
    }

    @Override
    protected void setView() {
        super.setView();

        if (getInfo() != null) {
            if (tv_type != null) {
                tv_type.setText(getInfo().getName());
            }
        }

        if (rl_all != null) {
            rl_all.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickListener();
                }
            });
        }
    }

    @LayoutRes
    protected int getHeaderLayoutId() {
        return R.layout.item_title;
    }

    /**
     * Hook for subclasses; called on each tap of the "all" area.
     */
    protected void onClickListener() {

    }

}
