/*
 * Adds a title header above the nested grid of BaseGroupView. initView lets the base set up the
 * RecyclerView and grid first, then inflates the header layout from getHeaderLayoutId() and
 * inserts it at the top of the body. setView binds the child items, shows the item's name as the
 * title and routes taps on the "all" area to the onClickListener hook.
 */
package com.iqiyi.lemon.ui.album.item;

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

    protected View headerView;
    protected TextView tv_type;
    protected TextView tv_all;
    protected RelativeLayout rl_all;

    public HeadGroupView(BaseRvFragment fragment, ViewGroup parentView) {
        super(fragment, parentView);
    }

    public HeadGroupView(Context context, ViewGroup parentView) {
        super(context, parentView);
    }

    @Override
    protected BaseGroupView.RecyclerViewType recyclerViewType(){
        return BaseGroupView.RecyclerViewType.DEAFAULT;
    }
    @Override
    protected void initView(Context context, View view) {
        super.initView(context, view);
        // The context must be a BaseActivity for this cast. Inflating without attaching lets
        // addHeaderView choose the position.
        headerView = ((BaseActivity)getContext()).getLayoutInflater().inflate(getHeaderLayoutId(), (ViewGroup)getView(), false);
        addHeaderView(headerView);
        // These lookups run after the header is attached, so views from the header layout can be
        // found from the root.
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
        // Each view is null-checked because an overridden header layout may not contain it.
        if (tv_type != null){
            tv_type.setText(getInfo().getName());
        }

        if (rl_all != null){
            rl_all.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onClickListener();
                }
            });
        }
    }

    /**
     * Hook for subclasses; by default a tap on the "all" area does nothing.
     */
    protected void onClickListener (){}

    @LayoutRes
    protected int getHeaderLayoutId() {
        return R.layout.item_title;
    }
}
