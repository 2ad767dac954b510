/*
 * Bottom sheet menu with up to three text buttons and a cancel row over a dimmed background.
 * Callers set each button's label and listener through chained setters and hide unused buttons
 * with setCount. Showing fades the background in and slides the menu up. Dismissing runs the
 * reverse and removes the view only after the slide-down animation ends, through superDismiss.
 */
package com.iqiyi.lemon.ui.albumshare.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iqiyi.lemon.R;
import com.iqiyi.lemon.common.fragment.BaseRvFragment;
import com.iqiyi.lemon.ui.album.view.UiBaseView;
import com.iqiyi.lemon.utils.AnimUtil;

public class AlbumMenuView extends UiBaseView {
    private int count;
    private RelativeLayout rl_body;
    private LinearLayout ll_menu;
    private LinearLayout ll_btn_01;
    private LinearLayout ll_btn_02;
    private LinearLayout ll_btn_03;
    private LinearLayout ll_cancel;
    private TextView tv_01;
    private TextView tv_02;
    private TextView tv_03;
    private View view_bg;
    public AlbumMenuView(Context context, ViewGroup rootView) {
        super(context, rootView);
    }

    public AlbumMenuView(BaseRvFragment fragment, ViewGroup rootView) {
        super(fragment, rootView);
    }

    @Override
    public void initView(Context context, View view) {
        rl_body = (RelativeLayout) view.findViewById(R.id.rl_body);
        ll_menu = (LinearLayout) view.findViewById(R.id.ll_menu);
        ll_btn_01 = (LinearLayout) view.findViewById(R.id.ll_btn_01);
        ll_btn_02 = (LinearLayout) view.findViewById(R.id.ll_btn_02);
        ll_btn_03 = (LinearLayout) view.findViewById(R.id.ll_btn_03);
        tv_01 = (TextView) view.findViewById(R.id.tv_01);
        tv_02 = (TextView) view.findViewById(R.id.tv_02);
        tv_03 = (TextView) view.findViewById(R.id.tv_03);
        ll_cancel = (LinearLayout)view.findViewById(R.id.ll_cancel);
        view_bg = view.findViewById(R.id.view_bg);

        // Taps on the surrounding body and on the cancel row both go through the animated dismiss
        // below.
        rl_body.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        ll_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

    }

    /**
     * Clamps count to 0..3, then hides each button numbered above it: count 5 becomes 3 and hides
     * none, while count 1 hides buttons 2 and 3. It only hides buttons, so a later call with a
     * larger count does not show them again.
     */
    public void setCount(int count){
        if(count >= 3){
            count = 3;
        }else if(count < 0){
            count = 0;
        }

        if(count < 3){
            setVisibility(ll_btn_03,View.GONE);
        }
        if(count < 2){
            setVisibility(ll_btn_02,View.GONE);
        }
        if(count < 1){
            setVisibility(ll_btn_01,View.GONE);
        }
    }

    public AlbumMenuView setFirstBtn(String text, View.OnClickListener listener){
        tv_01.setText(text);
        // The listener goes on the text view, not on its row ll_btn_01.
        tv_01.setOnClickListener(listener);
        return this;
    }

    public AlbumMenuView setSecondBtn(String text, View.OnClickListener listener){
        tv_02.setText(text);
        tv_02.setOnClickListener(listener);
        return this;
    }
    public AlbumMenuView setThirdBtn(String text, View.OnClickListener listener){
        tv_03.setText(text);
        tv_03.setOnClickListener(listener);
        return this;
    }

    /**
     * Changes only the label; the listener set earlier stays in place.
     */
    public void setSecondBtnText(String text){
        tv_02.setText(text);
    }
    public void setThirdBtnText(String text){
        tv_03.setText(text);
    }

    @Override
    public void show() {
        super.show();
        // The fade from 0 to 1 and the slide-in start together.
        AnimUtil.showAlphaAnimation(view_bg,0,1);
        ll_menu.startAnimation(moveToViewLocation());

    }

    @Override
    public void dismiss() {
        AnimUtil.showAlphaAnimation(view_bg,1,0);
        ll_menu.startAnimation(moveToViewBottom());
    }

    private void superDismiss(){
        super.dismiss();
    }
    public TranslateAnimation moveToViewBottom() {
        // Ends one full menu height below its laid-out position, so the menu slides out of view
        // downward.
        TranslateAnimation mHiddenAction = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 1.0f);
        mHiddenAction.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The only place in this class that calls the parent's dismiss.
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
     * 移动到原始shareview位置的动画
     */
    public TranslateAnimation moveToViewLocation() {
        // Starts one menu height below its laid-out position and ends at it, so the menu slides up
        // into place.
        TranslateAnimation mHiddenAction = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 1.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
        mHiddenAction.setDuration(300);
        return mHiddenAction;
    }
    @Override
    public int attachLayoutId() {
        return R.layout.layout_album_share_menu;
    }

    @Override
    protected String tag() {
        return "AlbumMenuView";
    }
}
