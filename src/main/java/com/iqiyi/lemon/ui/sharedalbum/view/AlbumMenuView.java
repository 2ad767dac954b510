/*
 * A bottom menu with up to four text buttons and a cancel row, placed over a dimmed background.
 * Callers build it in order: clear(), then addButton() once per entry, then create(), then show().
 * create maps the stored entries onto the four fixed slots and hides the slots that are not used.
 * show fades the background in and slides the menu up. dismiss runs the reverse animations, and
 * the view is hidden only when the slide-down ends. Tapping outside the menu, or on cancel,
 * dismisses it.
 */
package com.iqiyi.lemon.ui.sharedalbum.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iqiyi.lemon.R;
import com.iqiyi.lemon.common.fragment.BaseUiFragment;
import com.iqiyi.lemon.ui.localalbum.view.UiBaseView;
import com.iqiyi.lemon.utils.AnimUtil;

import java.util.ArrayList;

public class AlbumMenuView extends UiBaseView {

    private View view_bg; // 背景层

    private LinearLayout ll_menu; // 菜单层
    private RelativeLayout rl_body; // 菜单外层
    private LinearLayout ll_cancel; // "取消" 按钮

    // 四个按钮
    private LinearLayout ll_btn_01;
    private LinearLayout ll_btn_02;
    private LinearLayout ll_btn_03;
    private LinearLayout ll_btn_04;

    // 分别设置四个按钮的文字
    private TextView tv_01;
    private TextView tv_02;
    private TextView tv_03;
    private TextView tv_04;

    private int count; // 按钮数量（1、2、3、4）
    /**
     * Entries are kept in the order addButton was called, and that order decides which slot each
     * entry fills.
     */
    private ArrayList<ButtonParams> buttonParams = new ArrayList<>();

    @Override
    public int attachLayoutId() {
        return R.layout.layout_album_share_menu;
    }

    @Override
    protected String tag() {
        return "AlbumMenuView";
    }

    public AlbumMenuView(Context mContext, ViewGroup parent) {
        super(mContext, parent);
    }

    public AlbumMenuView(BaseUiFragment mFragment, ViewGroup parent) {
        super(mFragment, parent);
    }

    @Override
    public void initView(Context context, View view) {
        rl_body = (RelativeLayout) view.findViewById(R.id.rl_body);
        ll_menu = (LinearLayout) view.findViewById(R.id.ll_menu);
        ll_btn_01 = (LinearLayout) view.findViewById(R.id.ll_btn_01);
        ll_btn_02 = (LinearLayout) view.findViewById(R.id.ll_btn_02);
        ll_btn_03 = (LinearLayout) view.findViewById(R.id.ll_btn_03);
        ll_btn_04 = (LinearLayout) view.findViewById(R.id.ll_btn_04);

        tv_01 = (TextView) view.findViewById(R.id.tv_01);
        tv_02 = (TextView) view.findViewById(R.id.tv_02);
        tv_03 = (TextView) view.findViewById(R.id.tv_03);
        tv_04 = (TextView) view.findViewById(R.id.tv_04);

        ll_cancel = (LinearLayout) view.findViewById(R.id.ll_cancel);

        view_bg = view.findViewById(R.id.view_bg);

        // 菜单外层 被点击
        rl_body.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // "取消"按钮 被点击
        ll_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * 清除数据
     */
    public void clear() {
        // Only the stored entries are removed; text and listeners already set on the TextViews
        // stay until the next create overwrites them or hides their slots.
        if (buttonParams != null) buttonParams.clear();
    }

    /**
     * 添加按钮
     */
    public AlbumMenuView addButton(String text, View.OnClickListener listener) {
        // Returns this so that calls can be chained; nothing appears on screen until create is
        // called.
        buttonParams.add(new ButtonParams(text, listener));
        return this;
    }

    /**
     * 创建
     */
    public void create() {
        // Slot visibility comes from the full entry count, which setCount caps at 4. For example,
        // with six entries four slots are shown, and entries 4 and 5 are skipped by the check
        // below.
        setCount(buttonParams.size());
        for (int i = 0; i < buttonParams.size(); ++i) {
            if (i >= 4) continue;

            switch (i) {
                case 0:
                    setFirstBtn(buttonParams.get(i).getText(), buttonParams.get(i).getListener());
                    break;

                case 1:
                    setSecondBtn(buttonParams.get(i).getText(), buttonParams.get(i).getListener());
                    break;

                case 2:
                    setThirdBtn(buttonParams.get(i).getText(), buttonParams.get(i).getListener());
                    break;

                case 3:
                    setFourthBtn(buttonParams.get(i).getText(), buttonParams.get(i).getListener());
                    break;
            }
        }
    }

    /**
     * 设置显示按钮 数量（1、2、3、4）
     */
    private void setCount(int count) {
        // The count comes from a list size, so it is never negative; the lower clamp only guards
        // direct calls.
        if (count >= 4) {
            count = 4;
        } else if (count < 0) {
            count = 0;
        }

        if (count == 4) { // 4个按钮都显示
            setVisibility(ll_btn_01, View.VISIBLE);
            setVisibility(ll_btn_02, View.VISIBLE);
            setVisibility(ll_btn_03, View.VISIBLE);
            setVisibility(ll_btn_04, View.VISIBLE);
        } else if (count == 3) { // 3个按钮都显示
            setVisibility(ll_btn_01, View.VISIBLE);
            setVisibility(ll_btn_02, View.VISIBLE);
            setVisibility(ll_btn_03, View.VISIBLE);
            setVisibility(ll_btn_04, View.GONE);
        } else if (count == 2) { // 2个按钮都显示
            setVisibility(ll_btn_01, View.VISIBLE);
            setVisibility(ll_btn_02, View.VISIBLE);
            setVisibility(ll_btn_03, View.GONE);
            setVisibility(ll_btn_04, View.GONE);
        } else if (count == 1) { // 1个按钮都显示
            setVisibility(ll_btn_01, View.VISIBLE);
            setVisibility(ll_btn_02, View.GONE);
            setVisibility(ll_btn_03, View.GONE);
            setVisibility(ll_btn_04, View.GONE);
        } else { // 0个按钮都显示
            setVisibility(ll_btn_01, View.GONE);
            setVisibility(ll_btn_02, View.GONE);
            setVisibility(ll_btn_03, View.GONE);
            setVisibility(ll_btn_04, View.GONE);
        }
    }

    /**
     * 设置第一个按钮属性
     */
    private AlbumMenuView setFirstBtn(String text, View.OnClickListener listener) {
        // The listener is attached to the TextView rather than to its LinearLayout row, and the
        // menu stays open after a tap unless the listener dismisses it.
        tv_01.setText(text);
        tv_01.setOnClickListener(listener);
        return this;
    }

    /**
     * 设置第二个按钮属性
     */
    private AlbumMenuView setSecondBtn(String text, View.OnClickListener listener) {
        tv_02.setText(text);
        tv_02.setOnClickListener(listener);
        return this;
    }

    /**
     * 设置第三个按钮属性
     */
    private AlbumMenuView setThirdBtn(String text, View.OnClickListener listener) {
        tv_03.setText(text);
        tv_03.setOnClickListener(listener);
        return this;
    }

    /**
     * 设置第四个按钮属性
     */
    private AlbumMenuView setFourthBtn(String text, View.OnClickListener listener) {
        tv_04.setText(text);
        tv_04.setOnClickListener(listener);
        return this;
    }

    @Override
    public void show() {
        super.show();
        AnimUtil.showAlphaAnimation(view_bg, 0.0f, 1.0f);
        // Starts one full menu height below its layout position and slides up into place over 300
        // ms.
        ll_menu.startAnimation(moveToViewLocation());
    }

    @Override
    public void dismiss() {
        // Only starts the animations; the view is actually removed by superDismiss once the
        // slide-down finishes.
        AnimUtil.showAlphaAnimation(view_bg, 1.0f, 0.0f);
        ll_menu.startAnimation(moveToViewBottom());
    }

    /**
     * Gives the animation listener a way to reach the base dismiss, skipping the overridden
     * dismiss, which would only start the animation again.
     */
    private void superDismiss() {
        super.dismiss();
    }

    class ButtonParams {
        private String text;
        private View.OnClickListener listener;

        public ButtonParams(String text, View.OnClickListener listener) {
            setText(text);
            setListener(listener);
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public View.OnClickListener getListener() {
            return listener;
        }

        public void setListener(View.OnClickListener listener) {
            this.listener = listener;
        }
    }

    /**
     * 移动至View底部
     */
    public TranslateAnimation moveToViewBottom() {
        // Moves from the layout position down by the menu's own height (Y from 0 to 1.0, relative
        // to self).
        TranslateAnimation mHiddenAction = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f);

        mHiddenAction.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Hiding the view when the slide ends keeps it on screen for the whole 300 ms
                // animation.
                superDismiss();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        mHiddenAction.setDuration(300);
        return mHiddenAction;
    }

    /**
     * 移动至View位置
     */
    public TranslateAnimation moveToViewLocation() {
        TranslateAnimation mHiddenAction = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        mHiddenAction.setDuration(300);

        return mHiddenAction;
    }
}
