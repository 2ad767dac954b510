/*
 * A title bar built on UiBaseView, with a left button, a centred title, up to three right buttons,
 * a flag label and an icon beside the title. attachLayoutId supplies the layout and initView binds
 * the views, defaulting the left button to closing the fragment's activity. Setters switch each
 * button between image mode (background set, text cleared) and text mode (background cleared), and
 * attach listeners. show() narrows the title to leave room for the visible right buttons before
 * delegating to the base class.
 */
package com.iqiyi.lemon.ui.localalbum.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iqiyi.lemon.R;
import com.iqiyi.lemon.common.fragment.BaseRvFragment;
import com.iqiyi.lemon.utils.AnimUtil;
import com.iqiyi.lemon.utils.DensityUtil;
import com.iqiyi.lemon.utils.StringUtil;

public class TitleBarView extends UiBaseView {

    private RelativeLayout rl_titleBar;

    private TextView tv_leftBtn;
    private TextView tv_rightBtn;
    private TextView tv_rightBtn02;
    private TextView tv_rightBtn03;
    private TextView tv_rightBtnFlag;
    private TextView tv_title;
    private ImageView iv_rightTotitle;

    private int imageWidth;//图片宽
    private int textWidth;

    public TitleBarView(Context context, ViewGroup parent) {
        super(context, parent);
    }

    public TitleBarView(BaseRvFragment fragment, ViewGroup parent) {
        super(fragment, parent);
    }

    /**
     * Passing a null listener still makes the bar clickable under Android's View rules, so taps on
     * empty parts of the bar are consumed instead of reaching views below it.
     */
    @Override
    public void initView(Context context, View view) {
        rl_titleBar = (RelativeLayout) view.findViewById(R.id.rl_titleBar);
        tv_leftBtn = (TextView) view.findViewById(R.id.tv_leftBtn);
        tv_rightBtn = (TextView) view.findViewById(R.id.tv_rightBtn);
        tv_rightBtn02 = (TextView) view.findViewById(R.id.tv_rightBtn02);
        tv_rightBtn03 = (TextView) view.findViewById(R.id.tv_rightBtn03);
        tv_rightBtnFlag = (TextView) view.findViewById(R.id.tv_rightBtnFlag);
        tv_title = (TextView) view.findViewById(R.id.tv_title);
        iv_rightTotitle = (ImageView) view.findViewById(R.id.iv_rightTotitle);
        tv_leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The default back action; setLeftBtn replaces this listener.
                getFragment().finishActivity();
            }
        });
        rl_titleBar.setOnClickListener(null);
    }

    public void setTitle(String title) {
        logDebug("setTitle:title = " + title);
        // Fades the title in only when StringUtil.isValid rejects the current text (the first
        // title, for example). Replacing an existing title is instant, and the other setTitle
        // overloads never fade.
        if (!StringUtil.isValid(tv_title.getText().toString())){
            AnimUtil.showAlphaAnimation(tv_title,0,1);
        }
        tv_title.setText(title);
    }

    public void setTitle(int title) {
        String titleStr = getContext().getResources().getString(title);
        logDebug("setTitle:title = " + titleStr);
        tv_title.setText(titleStr);
    }

    public void setTitle(String title, View.OnClickListener listener) {
        logDebug("setTitle:title = " + title);
        // The listener goes on the title text, so only taps on tv_title fire it; the bar's own
        // null listener is unchanged.
        tv_title.setOnClickListener(listener);
        tv_title.setText(title);
    }


    public void setTitleColor(int color) {
        tv_title.setTextColor(color);
    }

    /**
     * Sets the image as the background but leaves any earlier text in place, unlike
     * setLeftBtnImage, which clears it.
     */
    public void setLeftBtn(int visibility, int imageId, View.OnClickListener listener) {
        logDebug("setLeftBtn()");
        setVisibility(tv_leftBtn, visibility);
        tv_leftBtn.setBackgroundResource(imageId);
        tv_leftBtn.setOnClickListener(listener);
    }

    public void setLeftBtn(int visibility, String text, View.OnClickListener listener) {
        logDebug("setLeftBtn()");
        setVisibility(tv_leftBtn, visibility);
        // Resource 0 removes the background so that only the text shows.
        tv_leftBtn.setBackgroundResource(0);
        tv_leftBtn.setText(text);
        tv_leftBtn.setOnClickListener(listener);
    }

    /**
     * Clears the text so that only the background image shows.
     */
    public void setRightBtn(int visibility, int imageId, View.OnClickListener listener) {
        logDebug("setRightBtn()");
        setVisibility(tv_rightBtn, visibility);
        tv_rightBtn.setText("");
        tv_rightBtn.setBackgroundResource(imageId);
        tv_rightBtn.setOnClickListener(listener);
    }


    /**
     * Colours the inner bar layout rather than this view itself.
     */
    public void setBackgroundColor(int color) {
        rl_titleBar.setBackgroundColor(color);
    }

    public TextView getRightBtnFlag() {
        return tv_rightBtnFlag;
    }

    public TextView getRightBtn03() {
        return tv_rightBtn03;
    }

    public void setRightBtn(int visibility, String text, View.OnClickListener listener) {
        logDebug("setRightBtn()");
        setVisibility(tv_rightBtn, visibility);
        tv_rightBtn.setBackgroundResource(0);
        tv_rightBtn.setText(text);
        tv_rightBtn.setOnClickListener(listener);
    }


    public void setRightBtnVisibility(int visible) {
        tv_rightBtn.setVisibility(visible);
    }

    public TextView getLeftBtn() {
        return tv_leftBtn;
    }

    public TextView getTitle() {
        return tv_title;
    }

    /**
     * Changes the look only; visibility and listener stay as they were.
     */
    public void setLeftBtnImage(int imageId) {
        logDebug("setLeftBtn()");
        tv_leftBtn.setBackgroundResource(imageId);
        tv_leftBtn.setText("");
    }

    public void setLeftBtnText(String str) {
        logDebug("setLeftBtn()");
        tv_leftBtn.setBackgroundResource(0);
        tv_leftBtn.setText(str);
    }

    public void setRightBtnImage(int imageId) {
        logDebug("setRightBtn()");
        tv_rightBtn.setBackgroundResource(imageId);
        tv_rightBtn.setText("");
    }

    public void setRightBtnText(String str) {
        logDebug("setRightBtn()");
        tv_rightBtn.setBackgroundResource(0);
        tv_rightBtn.setText(str);
    }

    /**
     * The value goes straight to setTextColor, so it must be a resolved colour int, not a resource
     * id.
     */
    public void setRightBtnTextColor(int colorId) {
        logDebug("setRightBtnTextColor()");
        tv_rightBtn.setTextColor(colorId);
    }

    public TextView getExtraRightBtn() {
        return tv_rightBtn02;
    }

    /**
     * Forces the second right button visible, which also widens the space show() reserves for it.
     */
    public void addExtraRightBtn(String text, View.OnClickListener listener) {
        setVisibility(tv_rightBtn02, View.VISIBLE);
        tv_rightBtn02.setText(text);
        tv_rightBtn02.setOnClickListener(listener);
    }

    public void addRightToTitleView(int img, View.OnClickListener listener) {
        setVisibility(iv_rightTotitle, View.VISIBLE);
        iv_rightTotitle.setImageResource(img);
        iv_rightTotitle.setOnClickListener(listener);
    }

    public ImageView getRightToTitleView() {
        return iv_rightTotitle;
    }

    public TextView getRightBtn() {
        return tv_rightBtn;
    }

    /**
     * Image form of addExtraRightBtn: text cleared, resource set as the background.
     */
    public void addExtraRightBtn(int resId, View.OnClickListener listener) {
        setVisibility(tv_rightBtn02, View.VISIBLE);
        tv_rightBtn02.setText("");
        tv_rightBtn02.setBackgroundResource(resId);
        tv_rightBtn02.setOnClickListener(listener);
    }

    public void setExtraRightBtnVisibility(int visibility) {
        setVisibility(tv_rightBtn02, visibility);
    }

    /**
     * Counts tv_rightBtn as always present, then adds one for each visible extra button, and
     * reserves 44*2 dp per button. For example, with tv_rightBtn02 visible and tv_rightBtn03 gone,
     * the count is 2 and 176 dp is taken off the screen width. The width must be set before
     * super.show(), and is recomputed each time show() runs.
     */
    @Override
    public void show() {
        int rightBtnCount = 1;
        if (tv_rightBtn02.getVisibility() == View.VISIBLE) {
            rightBtnCount++;
        }
        if (tv_rightBtn03.getVisibility() == View.VISIBLE) {
            rightBtnCount++;
        }
        final int titleWidth = DensityUtil.getScreenOriginalWidth(getContext()) - DensityUtil.dip2px(getContext(), rightBtnCount * 44 * 2);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tv_title.getLayoutParams();
        params.width = titleWidth;
        tv_title.setLayoutParams(params);

        super.show();

    }

    @Override
    public int attachLayoutId() {
        return R.layout.layout_titlebar;
    }

    @Override
    protected String tag() {
        return "TitleBarView";
    }
}
