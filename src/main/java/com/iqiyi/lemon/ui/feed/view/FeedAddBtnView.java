/*
 * Drives a floating add button that slides up into place or down out of view. When tapped, it
 * reports a click and sends the feed-add request code to the owning fragment. A four-state Status
 * field guards the animated calls, so a show or dismiss repeated while one is running or finished
 * is ignored. The plain show and dismiss clear any running slide and set the final state at once.
 * A slide-out hides the view only when its animation ends, and each end callback checks status so
 * that a slide cut short by the opposite call does not undo it.
 */
package com.iqiyi.lemon.ui.feed.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.iqiyi.lemon.R;
import com.iqiyi.lemon.common.fragment.BaseUiFragment;
import com.iqiyi.lemon.common.widget.RoundImageView;
import com.iqiyi.lemon.ui.localalbum.Constant;
import com.iqiyi.lemon.ui.localalbum.view.UiBaseView;

public class FeedAddBtnView extends UiBaseView {

    private enum Status {
        Showing,
        Shown,
        Hiding,
        Hiden
    }

    /**
     * Starts as Hiden, so the first showWithAnimation goes ahead.
     */
    private Status status = Status.Hiden;
    private RoundImageView imageView;

    public FeedAddBtnView(Context context, ViewGroup parent) {
        super(context, parent);
    }

    public FeedAddBtnView(BaseUiFragment fragment, ViewGroup parent) {
        super(fragment, parent);
    }

    @Override
    public void initView(Context context, View view) {
        imageView = (RoundImageView) view.findViewById(R.id.imageView);
        imageView.setImageResource(R.drawable.icon_album_detail_add);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the click as ("feedblock", "createfeed") through the fragment, then
                // sends the feed-add request code with no payload.
                getFragment().onRseatClick("feedblock", "createfeed");
                getFragment().obtainMessage(Constant.REQUEST_CODE_FEED_ADD_CLICK, null);
            }
        });
    }

    @Override
    protected String tag() {
        return "FeedAddBtnView";
    }

    @Override
    public int attachLayoutId() {
        return R.layout.layout_feed_add_btn;
    }

    @Override
    public void show() {
        // Clears any running slide and jumps straight to Shown without animating; dismiss below
        // does the same for Hiden.
        imageView.clearAnimation();
        status = Status.Shown;
        super.show();
    }

    @Override
    public void dismiss() {
        imageView.clearAnimation();
        status = Status.Hiden;
        super.dismiss();
    }

    public void showWithAnimation() {
        // Returns when the button is already up or on its way up. From Hiding this reverses the
        // slide: the down slide is cleared and the up slide starts from the bottom.
        if (status == Status.Shown || status == Status.Showing) return;
        // Status is set before clearing, because the cleared slide-down's end callback hides the
        // view only while status is still Hiding.
        status = Status.Showing;
        imageView.clearAnimation();
        // The view is made visible before the slide starts, so the upward move is seen from its
        // first frame.
        super.show();
        TranslateAnimation translateAnimation = moveToViewLocation();
        imageView.startAnimation(translateAnimation);
    }

    public void dismissWithAnimation() {
        if (status == Status.Hiding || status == Status.Hiden) return;
        // Status is set before clearing, so the cleared slide-up's end callback, which only
        // promotes Showing, leaves Hiding alone.
        status = Status.Hiding;
        imageView.clearAnimation();
        // The view stays visible while it slides, and the end callback does the actual hide.
        TranslateAnimation translateAnimation = moveToViewBottom();
        imageView.startAnimation(translateAnimation);
    }

    /**
     * Moves Y from the view's own place down by one full own height (0 to 1.0 relative to self)
     * over 200 ms.
     */
    public TranslateAnimation moveToViewBottom() {
        TranslateAnimation mHiddenAction = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f);
        mHiddenAction.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Clearing a running slide ends it too. One cut short by a later show leaves the
                // view as that show has it.
                if (status != Status.Hiding) return;
                FeedAddBtnView.super.dismiss();
                status = Status.Hiden;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mHiddenAction.setDuration(200);
        return mHiddenAction;
    }

    /**
     * Mirrors moveToViewBottom: it starts one own height below and ends at the laid-out place,
     * over 200 ms.
     */
    public TranslateAnimation moveToViewLocation() {
        TranslateAnimation mHiddenAction = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        mHiddenAction.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // A slide cut short by a later dismiss leaves its Hiding status as it is.
                if (status == Status.Showing) status = Status.Shown;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mHiddenAction.setDuration(200);
        return mHiddenAction;
    }
}
