/*
 * Title bar whose views come from layout_titlebar: initView binds the left button, two right
 * buttons, a flag label, the title and an icon next to the title, and the setters let the host
 * switch each button between text and a background image and attach click handlers. Until a
 * setLeftBtn overload replaces it, the left button finishes the fragment's activity. Getters hand
 * out the live views for further styling.
 */
package com.iqiyi.lemon.ui.album.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iqiyi.lemon.R;
import com.iqiyi.lemon.common.fragment.BaseRvFragment;
import com.iqiyi.lemon.utils.AnimUtil;
import com.iqiyi.lemon.utils.StringUtil;

/**
 * 标题栏。
 */
public class TitleBarView extends UiBaseView {

    private TextView tv_leftBtn;
    private TextView tv_rightBtn;
    private TextView tv_rightBtn02;
    private TextView tv_rightBtnFlag;
    private TextView tv_title;
    private ImageView iv_rightTotitle;
    private RelativeLayout rl_titleBar;
    private int textWidth;
    private int imageWidth;
    public TitleBarView(Context context, ViewGroup parent) {
        super(context, parent);
    }

    public TitleBarView(BaseRvFragment fragment, ViewGroup parent) {
        super(fragment, parent);
    }

    /**
     * Binds every view field from view; all setters below use these fields, so they only work
     * after initView has run.
     */
    @Override
    public void initView(Context context, View view) {
        rl_titleBar = (RelativeLayout) view.findViewById(R.id.rl_titleBar);
        tv_leftBtn = (TextView) view.findViewById(R.id.tv_leftBtn);
        tv_rightBtn = (TextView) view.findViewById(R.id.tv_rightBtn);
        tv_rightBtn02 = (TextView) view.findViewById(R.id.tv_rightBtn02);
        tv_rightBtnFlag = (TextView) view.findViewById(R.id.tv_rightBtnFlag);
        tv_title = (TextView) view.findViewById(R.id.tv_title);
        iv_rightTotitle = (ImageView) view.findViewById(R.id.iv_rightTotitle);
        // Default back behaviour, kept until a setLeftBtn overload installs another listener.
        tv_leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getFragment().finishActivity();
            }
        });
        // Even a null listener marks the bar clickable, so taps on empty parts of the bar are
        // consumed instead of reaching the views beneath it.
        rl_titleBar.setOnClickListener(null);
    }

    public void setTitle(String title) {
        logDebug("setTitle:title = " + title);
        // Fades the title in from alpha 0 to 1 only when the current text fails
        // StringUtil.isValid, so replacing one valid title with another changes the text without
        // animating. The other setTitle overloads never animate.
        if(!StringUtil.isValid(tv_title.getText().toString())) {
            AnimUtil.showAlphaAnimation(tv_title,0f, 1f);
        }
        tv_title.setText(title);
    }

    public void setTitle(int titleResId) {
        String title = getContext().getResources().getString(titleResId);
        logDebug("setTitle:title = " + title);
        tv_title.setText(title);
    }

    public void setTitle(String title, View.OnClickListener viewClick) {
        logDebug("setTitle:title = " + title);
        tv_title.setOnClickListener(viewClick);
        tv_title.setText(title);
    }

    /**
     * The image variant sets the background but keeps any earlier text, unlike the image variant
     * of setRightBtn, which clears it.
     */
    public void setLeftBtn(int imageVisibility, int imageResId, View.OnClickListener viewClick) {
        logDebug("setLeftBtn()");
        setVisibility(tv_leftBtn, imageVisibility);
        tv_leftBtn.setBackgroundResource(imageResId);
        tv_leftBtn.setOnClickListener(viewClick);
    }

    public void setLeftBtn(int imageVisibility, String desc, View.OnClickListener viewClick) {
        logDebug("setLeftBtn()");
        setVisibility(tv_leftBtn, imageVisibility);
        // Resource 0 removes the background, so an earlier image does not show behind the text.
        tv_leftBtn.setBackgroundResource(0);
        tv_leftBtn.setText(desc);
        tv_leftBtn.setOnClickListener(viewClick);
    }

    public void setRightBtn(int imageVisibility, int imageResId, View.OnClickListener viewClick) {
        logDebug("setRightBtn()");
        setVisibility(tv_rightBtn, imageVisibility);
        // The text is emptied first so that only the image shows.
        tv_rightBtn.setText("");
        tv_rightBtn.setBackgroundResource(imageResId);
        tv_rightBtn.setOnClickListener(viewClick);
    }

    /**
     * The flag label is only exposed here; callers set its text and visibility through the
     * returned view.
     */
    public TextView getRightBtnFlag() {
        return tv_rightBtnFlag;
    }

    public void setRightBtn(int imageVisibility, String desc, View.OnClickListener viewClick) {
        logDebug("setRightBtn()");
        setVisibility(tv_rightBtn, imageVisibility);
        tv_rightBtn.setBackgroundResource(0);
        tv_rightBtn.setText(desc);
        tv_rightBtn.setOnClickListener(viewClick);
    }

    public void setRightBtnVisibility(int imageVisibility) {
        // Applied directly on the view, not through the base-class setVisibility helper that
        // setRightBtn uses.
        tv_rightBtn.setVisibility(imageVisibility);
    }

    public TextView getLeftBtn() {
        return tv_leftBtn;
    }

    public void setLeftBtnImage(int imageResId) {
        logDebug("setLeftBtn()");
        tv_leftBtn.setBackgroundResource(imageResId);
        tv_leftBtn.setText("");
    }

    public void setLeftBtnText(String desc) {
        logDebug("setLeftBtn()");
        tv_leftBtn.setBackgroundResource(0);
        tv_leftBtn.setText(desc);
    }

    public void setRightBtnImage(int imageResId) {
        logDebug("setRightBtn()");
        tv_rightBtn.setBackgroundResource(imageResId);
        tv_rightBtn.setText("");
    }

    public void setRightBtnText(String desc) {
        logDebug("setRightBtn()");
        tv_rightBtn.setBackgroundResource(0);
        tv_rightBtn.setText(desc);
    }

    public void setRightBtnTextColor(int color) {
        logDebug("setRightBtnTextColor()");
        tv_rightBtn.setTextColor(color);
    }

    public TextView getExtraRightBtn() {
        return tv_rightBtn02;
    }

    /**
     * The text variant does not reset the background, so an image set by the other
     * addExtraRightBtn overload stays behind the text.
     */
    public void addExtraRightBtn(String desc, View.OnClickListener viewClick) {
        setVisibility(tv_rightBtn02, View.VISIBLE);
        tv_rightBtn02.setText(desc);
        tv_rightBtn02.setOnClickListener(viewClick);
    }

    /**
     * Shows iv_rightTotitle with the given image and its own click handler, separate from any
     * handler set on the title text.
     */
    public void addRightToTitleView(int imageResId, View.OnClickListener viewClick) {
        setVisibility(iv_rightTotitle, View.VISIBLE);
        iv_rightTotitle.setImageResource(imageResId);
        iv_rightTotitle.setOnClickListener(viewClick);
    }

    public ImageView getRightToTitleView() {
        return iv_rightTotitle;
    }

    public TextView getRightBtn() {
        return tv_rightBtn;
    }

    public void addExtraRightBtn(int imageResId, View.OnClickListener viewClick) {
        setVisibility(tv_rightBtn02, View.VISIBLE);
        tv_rightBtn02.setText("");
        tv_rightBtn02.setBackgroundResource(imageResId);
        tv_rightBtn02.setOnClickListener(viewClick);
    }

    public void setExtraRightBtnVisibility(int imageVisibility) {
        setVisibility(tv_rightBtn02, imageVisibility);
    }

    @Override
    public void show() {
        super.show();
    }

    /**
     * The layout resource this view reports to UiBaseView; initView looks up its ids.
     */
    @Override
    public int attachLayoutId() {
        return R.layout.layout_titlebar;
    }

    @Override
    protected String tag() {
        return "TitleBarView";
    }
}
