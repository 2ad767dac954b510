/*
 * Horizontal header group of person albums. A header click opens the person list through a scheme.
 * setView shows the right-hand button only when the bound info's params string is exactly
 * "showRightBtn".
 */
package com.iqiyi.lemon.ui.album.item;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.iqiyi.lemon.common.activity.BaseActivity;
import com.iqiyi.lemon.common.fragment.BaseRvFragment;
import com.iqiyi.lemon.utils.SchemeUtil;
import com.iqiyi.lemon.utils.StringUtil;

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
        // 跳转到人物相册列表
        String scheme = SchemeUtil.getPersonListScheme();
        ((BaseActivity)getContext()).startActivity(scheme);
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
        String params = getInfo().getParams();
        // isValid is checked first, so a null or invalid params string never reaches equals. Any
        // other value hides the button.
        if (StringUtil.isValid(params) && params.equals("showRightBtn")) {
            setRightBtnVisibility(View.VISIBLE);
        } else {
            setRightBtnVisibility(View.GONE);
        }
    }
}
