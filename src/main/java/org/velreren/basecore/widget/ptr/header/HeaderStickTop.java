/*
 * A HeaderWithSkin variant that, on completion, swaps the spinner for a message bar and keeps the
 * header open at 40dp. initView creates the bar, which is hidden, full width and mOriginHeight
 * tall, and adds it before calling the parent's initView. onComplete shows the reason, calls
 * abortScrollChecker on the layout, and sets both the header height and the indicator's current
 * position to 40dp. onPrepare hides the bar again and restores mOriginHeight, so each pull starts
 * from the normal header.
 */
package org.velreren.basecore.widget.ptr.header;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.velreren.android.corejar.debug.DebugLog;
import org.velreren.basecore.exception.utils.QYExceptionReportUtils;
import org.velreren.basecore.utils.UIUtils;
import org.velreren.pluginlibrary.utils.ContextUtils;

public class HeaderStickTop extends HeaderWithSkin {
    private static final String TAG = "HeaderStickTop";
    /**
     * Height in pixels (40dp) that the header holds after completion; assigned in initView because
     * the constructors only delegate to super.
     */
    private int mHeight;
    private TextView mTextView;

    public HeaderStickTop(Context context) {
        super(context);
    }

    public HeaderStickTop(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initView(Context context) {
        mHeight = UIUtils.dip2px(context, 40f);
        mTextView = new TextView(context);

        try {
            Context originalContext = ContextUtils.getOriginalContext(context);
            // This label is only the initial text; onComplete replaces it with the reason.
            mTextView.setText(originalContext.getString(ContextUtils.getHostResourceTool(context).getResourceIdForString("pull_to_refresh_complete_label")));
        } catch (Exception e) {
            final String errMessage = "GetStringError: "+ e.getLocalizedMessage();
            QYExceptionReportUtils.report(3, "widget", TAG, errMessage, e);
            if (DebugLog.isDebug()) {
                e.printStackTrace();
            }
            DebugLog.e(TAG, errMessage);
            mTextView.setText("加载完成");
        }
        mTextView.setGravity(Gravity.CENTER);
        mTextView.setTextColor(0xff0bbe06);
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        mTextView.setBackgroundColor(0xfff0f0f0);
        mTextView.setVisibility(View.GONE);

        // Reads mOriginHeight from the parent class at this point, before the parent's initView
        // runs.
        RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, mOriginHeight);
        relativeLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        addView(mTextView, relativeLayoutParams);

        // Called last, so the parent's views are added after the bar and draw above it.
        super.initView(context);
    }

    @Override
    public void onPrepare() {
        super.onPrepare();
        mCircleLoadingView.setVisibility(View.VISIBLE);
        mTextView.setVisibility(View.GONE);
        // Undoes the height change made by onComplete.
        getLayoutParams().height = mOriginHeight;
        requestLayout();
    }

    @Override
    public void onComplete(String reason) {
        super.onComplete(reason);
        mCircleLoadingView.setVisibility(View.GONE);
        // The reason is shown as given; no fallback label is used here.
        mTextView.setText(reason);
        mTextView.setVisibility(View.VISIBLE);
        // Stops the layout's scroll checker before the height and position are pinned to mHeight.
        mPtrLayout.abortScrollChecker();
        getLayoutParams().height = mHeight;
        // Keeps the indicator in step with the pinned 40dp height.
        mIndicator.setCurrentPosY(mHeight);
        requestLayout();
    }

}
