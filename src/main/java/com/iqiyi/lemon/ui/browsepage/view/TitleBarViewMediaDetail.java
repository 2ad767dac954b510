/*
 * Title bar for the media browse page. It supplies its layout id, binds the bar, a left button, a
 * title and a right button from the given view, and exposes the buttons and title through getters.
 * The left button closes the hosting activity through the owning fragment.
 */
package com.iqiyi.lemon.ui.browsepage.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iqiyi.lemon.R;
import com.iqiyi.lemon.common.fragment.BaseUiFragment;
import com.iqiyi.lemon.ui.localalbum.view.UiBaseView;

/**
 * 浏览页 title bar 视图
 */

public class TitleBarViewMediaDetail extends UiBaseView {

    private RelativeLayout rl_titleBar;
    protected TextView tv_leftBtn;
    private TextView tv_title;
    protected TextView tv_rightBtn;

    public TitleBarViewMediaDetail(Context context, ViewGroup container) {
        super(context, container);
    }

    public TitleBarViewMediaDetail(BaseUiFragment parentFragment, ViewGroup container) {
        super(parentFragment, container);
    }

    @Override
    public void initView(Context context, View view) {

        rl_titleBar = (RelativeLayout)view.findViewById(R.id.rl_titleBar);
        // On Android, setting a click listener, even a null one, makes the view clickable. Taps on
        // empty parts of the bar are therefore consumed instead of reaching views beneath it.
        rl_titleBar.setOnClickListener(null);     //过滤点击

        tv_leftBtn = (TextView) view.findViewById(R.id.tv_leftBtn);
        tv_leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragment().finishActivity();
            }
        });
        tv_title = (TextView) view.findViewById(R.id.tv_title);
        // The right button gets no listener here; the page decides its action through getRightBtn.
        tv_rightBtn = (TextView) view.findViewById(R.id.tv_rightBtn);
    }

    @Override
    public void show() {
        super.show();
    }

    public TextView getLeftBtn() {
        return tv_leftBtn;
    }

    public TextView getTitle() {
        return tv_title;
    }

    public TextView getRightBtn() {
        return tv_rightBtn;
    }

    @Override
    public int attachLayoutId() {
        return R.layout.layout_titlebar_mediadetail;
    }

    @Override
    protected String tag() {
        return "TitleBarViewMediaDetail";
    }

}
