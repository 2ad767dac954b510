/*
 * Shows a floating banner over the top of a pull-to-refresh layout that fades out after a refresh
 * completes. It is not a view itself. It owns a TextView 35dp tall, adds that view to the layout
 * through addToLayout, makes it transparent in onInit, and shifts it by the indicator's current Y
 * position on each position change. onComplete shows the given message, or the host's complete
 * label, only while the indicator reports pulling down, and only if setDoNotShowInComplete has not
 * turned that off. showMessage brings the text to the front, makes it opaque and fades it out, by
 * default after two seconds.
 */
package org.velreren.basecore.widget.ptr.header;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.velreren.android.corejar.debug.DebugLog;
import org.velreren.basecore.exception.utils.QYExceptionReportUtils;
import org.velreren.basecore.utils.UIUtils;
import org.velreren.basecore.widget.ptr.internal.IPtrLayout;
import org.velreren.basecore.widget.ptr.internal.IPtrLayoutControl;
import org.velreren.basecore.widget.ptr.internal.PtrAbstractLayout;
import org.velreren.basecore.widget.ptr.internal.PtrIndicator;
import org.velreren.basecore.widget.ptr.internal.SimplePtrUICallback;
import org.velreren.pluginlibrary.utils.ContextUtils;

public class HeaderFloatTop extends SimplePtrUICallback implements IPtrLayout {
    /**
     * Delay in milliseconds before the fade starts when showMessage is called without one.
     */
    private static final long DEFAULT_FLOAT_TIME = 2000L;
    private static final String TAG = "HeaderFloatTop";
    private final TextView mTextView;
    private final int mHeight;
    /**
     * Resolved once in the constructor; used when onComplete gets an empty message.
     */
    private final String mDefaultMessage;
    /**
     * When true, onComplete shows nothing; showMessage can still be called directly.
     */
    private boolean mDoNotShowInComplete = false;

    public HeaderFloatTop(Context context) {
        mTextView = initView(context);
        mHeight = UIUtils.dip2px(context, 35f);

        String defaultMessage;
        try {
            Context originalContext = ContextUtils.getOriginalContext(context);
            defaultMessage = originalContext.getString(
                    ContextUtils.getHostResourceTool(context).getResourceIdForString("pull_to_refresh_complete_label"));
        } catch (Exception e) {
            final String errMessage = "GetStringError: "+ e.getLocalizedMessage();
            QYExceptionReportUtils.report(3, "widget", TAG, errMessage, e);
            if (DebugLog.isDebug()) {
                e.printStackTrace();
            }
            DebugLog.e(TAG, errMessage);
            // Built-in fallback when the host string cannot be resolved.
            defaultMessage = "加载完成";
        }
        mDefaultMessage = defaultMessage;
    }

    private TextView initView(Context context) {
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(0xFFFFFFFF);
        // The size is given in pixels after converting 15dp, so it is not scaled a second time.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIUtils.dip2px(context, 15f));
        textView.setBackgroundColor(0xe60bbe06);
        textView.setVisibility(View.VISIBLE);

        return textView;
    }

    @Override
    public void onInit(PtrAbstractLayout frame, PtrIndicator indicator) {
        super.onInit(frame, indicator);
        // The banner starts fully transparent and becomes visible only through showMessage.
        mTextView.setAlpha(0f);
    }

    @Override
    public void onComplete(String message) {
        // Without an indicator, which is the case before onInit, completion is ignored.
        if (mDoNotShowInComplete || mIndicator == null) {
            return;
        }
        // 仅在下拉过程中显示文字
        if (mIndicator.isPullingDown()) {
            showMessage(TextUtils.isEmpty(message) ? mDefaultMessage : message);
        }
    }

    @Override
    public void onPositionChange(boolean isUnderTouch, PtrAbstractLayout.PtrStatus status) {
        if (mIndicator != null) {
            // Moves the banner down by the current pull distance, so it stays at the top edge of
            // the revealed area.
            mTextView.setTranslationY(mIndicator.getCurrentPosY());
        }
    }

    public void showMessage(String message) {
        showMessage(message, DEFAULT_FLOAT_TIME);
    }

    public void showMessage(String message, long delayMillis) {
        // The message is dropped if no layout is attached yet.
        if (mPtrLayout == null) {
            return;
        }
        // Brought to the front so it draws over the layout's content.
        mPtrLayout.bringChildToFront(mTextView);
        mTextView.setText(message);
        mTextView.setAlpha(1f);
        // With the default delay, the text stays opaque for 2000 ms and then fades to 0 over 1000
        // ms, so it is gone about 3 s after the call.
        mTextView.animate().setDuration(1000L).setStartDelay(delayMillis).alpha(0f).start();
    }

    public void setDoNotShowInComplete(boolean doNotShowInComplete) {
        this.mDoNotShowInComplete = doNotShowInComplete;
    }

    @Override
    public void addToLayout(IPtrLayoutControl control) {
        // Full width and mHeight tall inside the pull-to-refresh layout.
        control.addToLayoutList(mTextView, new PtrAbstractLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mHeight));
    }

    @Override
    public void removeFromLayout(IPtrLayoutControl control) {
        control.removeFromLayoutList(mTextView);
    }
}
