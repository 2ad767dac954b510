/*
 * Configures the heading group that holds person albums as a horizontally scrolling row, indented
 * 16.5dp, and sends its header tap to the person list screen.
 */
package com.iqiyi.lemon.ui.localalbum.item;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.iqiyi.lemon.common.activity.BaseActivity;
import com.iqiyi.lemon.common.fragment.BaseRvFragment;
import com.iqiyi.lemon.utils.SchemeUtil;

public class PersonAlbumGroupView extends HeadGroupView {

    public PersonAlbumGroupView(BaseRvFragment fragment, ViewGroup parent) {
        super(fragment, parent);
    }

    public PersonAlbumGroupView(Context context, ViewGroup parent) {
        super(context, parent);
    }

    @Override
    protected RecyclerViewType recyclerViewType() {
        return RecyclerViewType.HORIZONTAL;
    }

    @Override
    protected void onClickListener() {
        // The person list opens through its scheme, and the context must be a BaseActivity for the
        // cast to succeed.
        String sheme = SchemeUtil.getPersonListScheme();
        ((BaseActivity)getContext()).startActivity(sheme);
    }

    @Override
    protected void initView(Context context, View view) {
        super.initView(context, view);
        ((LinearLayout.LayoutParams)getRecyclerView().getLayoutParams()).leftMargin = getPx(16.5f);
        setClipChildren(false);
    }

    @Override
    protected void setView() {
        super.setView();
        // Each bind decides the right button's visibility from the showRightBtn flag in the bound
        // item's params, so getInfo() and its params must be non-null here.
        if(getInfo().getParams().getBoolean("showRightBtn")){
            setRightBtnVisibility(View.VISIBLE);
        }else{
            setRightBtnVisibility(View.GONE);
        }
    }
}
