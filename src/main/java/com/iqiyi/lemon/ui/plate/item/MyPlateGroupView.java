/*
 * Builds the "my joined albums" section on top of HeadGroupView, with a horizontal RecyclerView
 * for the entries and a visible right button in the header. The base class creates the header and
 * list. initView then adds a 14dp left margin to the list, turns off child clipping and sets a
 * white background. A tap on the header reports "myjoin"/"seatall" and opens the full list through
 * MY_PLATE_LIST_SCHEME.
 */
package com.iqiyi.lemon.ui.plate.item;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.iqiyi.lemon.R;
import com.iqiyi.lemon.common.activity.BaseActivity;
import com.iqiyi.lemon.common.fragment.BaseRvFragment;
import com.iqiyi.lemon.ui.localalbum.item.BaseGroupView;
import com.iqiyi.lemon.ui.localalbum.item.HeadGroupView;
import com.iqiyi.lemon.utils.SchemeUtil;

/**
 * "我参加的专辑"Group
 */
public class MyPlateGroupView extends HeadGroupView  {


    public MyPlateGroupView(BaseRvFragment fragment, ViewGroup parent) {
        super(fragment, parent);
    }

    public MyPlateGroupView(Context context, ViewGroup parent) {
        super(context, parent);
    }


    @Override
    protected BaseGroupView.RecyclerViewType recyclerViewType() {
        return BaseGroupView.RecyclerViewType.HORIZONTAL;
    }


    /**
     * The tap is reported before the activity starts; the cast requires the context to be a
     * BaseActivity.
     */
    @Override
    protected void onClickListener() {
        getFragment().onRseatClick("myjoin","seatall");
        String scheme = SchemeUtil.MY_PLATE_LIST_SCHEME;
        ((BaseActivity) getContext()).startActivity(scheme);
    }


    @Override
    protected void initView(Context context, View root) {
        // super.initView must run first so that getRecyclerView() returns the list the base class
        // created.
        super.initView(context, root);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) getRecyclerView().getLayoutParams();
        params.leftMargin= dip2px(14);
        // With clipping off, children may draw outside their own bounds instead of being cut at
        // the edge.
        setClipChildren(false);
        setBackgroudColor(getContext().getResources().getColor(R.color.white));
    }

    @Override
    protected void setView() {
        super.setView();
        // This runs after the base bind on every setView, so the right button is shown each time
        // the group is bound.
        setRightBtnVisibility(View.VISIBLE);
    }



}
