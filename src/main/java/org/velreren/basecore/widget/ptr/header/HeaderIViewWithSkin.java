/*
 * Extends HeaderView with a background image and a small caption, and splits the pull into three
 * zones using two thresholds, 57dp and 90dp. Below the first threshold the spinner fades while the
 * background brightens. Between the two thresholds the caption shows the first message and the
 * refresh offset is the first threshold. Past the second threshold the refresh offset becomes the
 * second threshold and mIsIViewRefresh is set. A timer posted when the pull leaves its start
 * position sets mIsIViewRefreshTime after mDefineTime ms. onBeginRefresh calls the listener only
 * if both flags are set. setBackgroundUrl loads the image and re-aligns it once it has been laid
 * out.
 */
package org.velreren.basecore.widget.ptr.header;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.imagepipeline.image.ImageInfo;

import java.lang.ref.WeakReference;

import org.velreren.basecore.uiutils.UIUtils;
import org.velreren.basecore.widget.CircleLoadingView;
import org.velreren.basecore.widget.QiyiDraweeView;
import org.velreren.basecore.widget.ptr.internal.PtrAbstractLayout;

/**
 * 对于带有背景图的header，需要重新定义参考位置
 */
public class HeaderIViewWithSkin extends HeaderView {
    /**
     * Called from onBeginRefresh only when the timer has fired and the last position was in the
     * third zone.
     */
    protected IRefreshIViewListener mRefreshIViewListener;
    private TextView mTextView;
    /**
     * Shared by all instances. It is created without a Looper, so it binds to the looper of the
     * thread that loads this class.
     */
    private static final Handler HANDLER = new Handler();
    /**
     * True only while the last reported position is at or past the second threshold.
     */
    private boolean mIsIViewRefresh;
    private String mFirstMessage;
    private String mSecondMessage;
    /**
     * Pixel thresholds between the zones, set in every constructor.
     */
    private int mFirstCriticalValue;
    private int mSecondCriticalValue;
    /**
     * Set by TimeRunnable and cleared in onPrepare.
     */
    private boolean mIsIViewRefreshTime = false;
    private long mDefineTime = 100L;
    /**
     * Holds this header only weakly, so a pending post does not keep it alive.
     */
    private TimeRunnable mTimeRunnable = new TimeRunnable(this);
    private QiyiDraweeView mBackground;
    private String mUrl;
    private static final String TAG = "HeaderIViewWithSkin";

    public HeaderIViewWithSkin(Context context) {
        super(context);
        mFirstCriticalValue = UIUtils.dip2px(context, 57f);
        mSecondCriticalValue = UIUtils.dip2px(context, 90f);
    }

    public HeaderIViewWithSkin(Context context, AttributeSet attrs) {
        super(context, attrs);
        mFirstCriticalValue = UIUtils.dip2px(context, 57f);
        mSecondCriticalValue = UIUtils.dip2px(context, 90f);
    }

    public HeaderIViewWithSkin(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mFirstCriticalValue = UIUtils.dip2px(context, 57f);
        mSecondCriticalValue = UIUtils.dip2px(context, 90f);
    }

    public void setFirstMessage(String message) {
        mFirstMessage = message;
    }

    public void setSecondMessage(String message) {
        mSecondMessage = message;
    }

    public void setDefineTime(long defineTime) {
        this.mDefineTime = defineTime;
    }

    /**
     * Adds the background, then the caption, then brings the spinner to the front, so the spinner
     * draws above both.
     */
    @Override
    protected void initView(Context context) {
        super.initView(context);
        mBackground = new QiyiDraweeView(context);
        // Background and caption stay invisible until the first position change shows them.
        mBackground.setVisibility(View.INVISIBLE);
        RelativeLayout.LayoutParams bg = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        bg.addRule(RelativeLayout.CENTER_HORIZONTAL);
        addView(mBackground, bg);
        mTextView = new TextView(context);
        mTextView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        mTextView.setTextColor(0xff999999);
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
        int paddingButtom = UIUtils.dip2px(context, 10f);
        mTextView.setPadding(0, 0, 0, paddingButtom);
        mTextView.setVisibility(View.INVISIBLE);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(mTextView, lp);
        mCircleLoadingView.bringToFront();
    }

    public void setRefreshIViewListener(IRefreshIViewListener mRefreshIViewListener) {
        this.mRefreshIViewListener = mRefreshIViewListener;
    }

    @Override
    public void onPrepare() {
        super.onPrepare();
        // A timer left over from an earlier pull is dropped, so it cannot mark this pull.
        HANDLER.removeCallbacks(mTimeRunnable);
        // Each pull starts with the refresh offset at the first threshold; onPositionChange may
        // raise it to the second.
        mIndicator.setOffsetToRefresh(mFirstCriticalValue);
        mCircleLoadingView.setTranslationY(0);
        mCircleLoadingView.setAlpha(1f);
        mCircleLoadingView.startAnimation();
        // 0.3 matches the background alpha that onPositionChange gives at position 0.
        mBackground.setAlpha(.3f);
        mIsIViewRefreshTime = false;
    }

    @Override
    public void onBeginRefresh() {
        super.onBeginRefresh();
        HANDLER.removeCallbacks(mTimeRunnable);
        mCircleLoadingView.setVisibility(View.VISIBLE);
        // Centres the spinner within the refresh offset. For example, with an offset of 171px and
        // a spinner 60px tall, the shift is (171 - 60) / 2 = 55.5px plus getMoreTranslation().
        mCircleLoadingView.setTranslationY((mIndicator.getOffsetToRefresh() - mCircleLoadingView.getHeight()) / 2f + getMoreTranslation());
        mCircleLoadingView.startAnimation();
        mCircleLoadingView.setAlpha(1f);
        // Requires the timer to have fired, the last position to be in the third zone, and a
        // listener to be set.
        if (mIsIViewRefreshTime && mIsIViewRefresh && mRefreshIViewListener != null) {
            mRefreshIViewListener.onRefreshIView();
        }
    }

    @Override
    public void onPositionChange(boolean isUnderTouch, PtrAbstractLayout.PtrStatus status) {

        // Each departure from the start position posts a new timer run mDefineTime ms later.
        if (mIndicator.justLeftStartPosition()) {
            HANDLER.postDelayed(mTimeRunnable, mDefineTime);
        }
        int curPosY = mIndicator.getCurrentPosY();
        // First zone. With a first threshold of 171px and curPosY 85, spinner alpha is 1 -
        // 0.4*85/171 ≈ 0.80 and background alpha is 0.3 + 0.3*85/171 ≈ 0.45.
        if (curPosY < mFirstCriticalValue) {
            mCircleLoadingView.setVisibility(View.VISIBLE);
            mCircleLoadingView.startAnimation();
            mCircleLoadingView.setVisibleHeight(curPosY);
            mCircleLoadingView.setAlpha(1f - (float) (0.4 * curPosY) / mFirstCriticalValue);
            mTextView.setAlpha(1f);
            mTextView.setText("");
            mTextView.setVisibility(View.VISIBLE);
            mBackground.setVisibility(View.VISIBLE);
            mBackground.setAlpha(0.3f + (float) (0.3 * curPosY) / mFirstCriticalValue);
            // Places the caption's and background's bottom edges at the current pull position,
            // offset by getMoreTranslation().
            mTextView.setTranslationY(curPosY - mTextView.getHeight() + getMoreTranslation());
            mBackground.setTranslationY(curPosY - mBackground.getHeight() + getMoreTranslation());
            mIsIViewRefresh = false;

        } else if (curPosY < mSecondCriticalValue) {
            // Second zone: the refresh offset goes back to the first threshold, so a pull that
            // retreats from the third zone refreshes at the smaller offset.
            mIndicator.setOffsetToRefresh(mFirstCriticalValue);
            mBackground.setVisibility(View.VISIBLE);
            mTextView.setVisibility(View.VISIBLE);
            mTextView.setText(mFirstMessage);
            mTextView.setTranslationY(curPosY - mTextView.getHeight() + getMoreTranslation());
            mBackground.setTranslationY(curPosY - mBackground.getHeight() + getMoreTranslation());


            if (isUnderTouch) {
                // While touched, spinner alpha falls from 0.6 at the first threshold to 0 at the
                // second. With thresholds of 171 and 270 and curPosY 220, it is 0.6*50/99 ≈ 0.30,
                // and the background alpha below is 0.6 + 0.4*49/99 ≈ 0.80.
                mCircleLoadingView.setAlpha((float) (0.6 * (mSecondCriticalValue - curPosY)) / (mSecondCriticalValue - mFirstCriticalValue));
            } else {
                mCircleLoadingView.setAlpha(0.6f);
            }
            mBackground.setAlpha(0.6f + (float) (0.4 * (curPosY - mFirstCriticalValue)) / (mSecondCriticalValue - mFirstCriticalValue));
            mIsIViewRefresh = false;
        } else {
            // Third zone: a refresh now has to travel to the larger offset.
            mIndicator.setOffsetToRefresh(mSecondCriticalValue);
            mTextView.setVisibility(View.VISIBLE);
            // Before the timer fires the caption keeps the first message; TimeRunnable swaps in
            // the second one later if the pull is still in this zone.
            if (mIsIViewRefreshTime) {
                mTextView.setText(mSecondMessage);
            } else {
                mTextView.setText(mFirstMessage);
            }
            mTextView.setAlpha(1f);
            if (isUnderTouch) {
                mCircleLoadingView.setAlpha(0.f);
            } else {
                mCircleLoadingView.setAlpha(0.6f);
            }
            mBackground.setAlpha(1f);
            mBackground.setVisibility(View.VISIBLE);
            mTextView.setTranslationY(curPosY - mTextView.getHeight() + getMoreTranslation());
            translationY(mBackground, curPosY - mBackground.getHeight() + getMoreTranslation());
            mIsIViewRefresh = true;
        }
        // Centres the spinner in the revealed height once that height exceeds the spinner's. For
        // example, curPosY 200 and height 60 give a shift of 70px plus getMoreTranslation().
        if (curPosY > mCircleLoadingView.getHeight()) {
            mCircleLoadingView.setTranslationY((curPosY - mCircleLoadingView.getHeight()) / 2f + getMoreTranslation());
        } else {
            mCircleLoadingView.setTranslationY(0);
        }
        invalidate();
    }

    /**
     * Null-guarded setter, so calls made before initView creates the view do nothing.
     */
    private void translationY(View view, float value) {
        if (view != null) {
            view.setTranslationY(value);
        }
    }

    /**
     * Static class with a weak reference, so a posted run cannot keep a detached header alive.
     */
    static class TimeRunnable implements Runnable {

        private final WeakReference<HeaderIViewWithSkin> iview;

        TimeRunnable(HeaderIViewWithSkin view) {
            iview = new WeakReference<>(view);
        }

        @Override
        public void run() {
            HeaderIViewWithSkin view = iview.get();
            if (view != null) {
                // Marks that the pull has lasted mDefineTime, and updates the caption at once if
                // the pull is already in the third zone.
                view.mIsIViewRefreshTime = true;
                if (view.mIsIViewRefresh) {
                    view.mTextView.setText(view.mSecondMessage);
                }
            }
        }
    }

    /**
     * re-positions the background once the loaded image has been laid out
     */
    public void setBackgroundUrl(String url) {
        // A null URL, or the one already loaded, is ignored, so repeated calls do not reload the
        // image.
        if (url == null || TextUtils.equals(url, mUrl)) {
            return;
        }
        mUrl = url;
        mBackground.setImageURI(Uri.parse(mUrl), new BaseControllerListener<ImageInfo>() {

            @Override
            public void onFinalImageSet(String id, final ImageInfo imageInfo, Animatable animatable) {
                super.onFinalImageSet(id, imageInfo, animatable);
                // The background's height is known only after the new image has been laid out, so
                // the offset is recomputed then and the listener removes itself after one pass.
                mBackground.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        translationY(mBackground, mIndicator.getCurrentPosY() - mBackground.getHeight() + getMoreTranslation());

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            mBackground.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        } else {
                            mBackground.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }
                    }
                });
            }
        });
    }

    /**
     * Receives the refresh that is triggered from the third zone after the timer has fired.
     */
    public  interface IRefreshIViewListener {
        public void onRefreshIView();
    }
}
