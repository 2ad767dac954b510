/*
 * Builds a pull-to-refresh footer: a row 100dp tall holding a circular loading indicator, hidden
 * at first, with a hint label to its right, and updates both when the pull-to-refresh layout calls
 * its callbacks. The constructors create the two children and then call initView, which gives the
 * indicator an id so that the label's RIGHT_OF rule can point at it. onInit passes the load offset
 * to the indicator. onPrepare shows the spinner with a refreshing label, onComplete hides it and
 * shows a label or the given reason, and onReset only hides it. Each label lookup goes through the
 * host resource tool and, if it fails, reports the error and uses a built-in string.
 */
package org.velreren.basecore.widget.ptr.footer;

import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.velreren.android.corejar.debug.DebugLog;
import org.velreren.basecore.exception.utils.QYExceptionReportUtils;
import org.velreren.basecore.uiutils.UIUtils;
import org.velreren.basecore.utils.StringUtils;
import org.velreren.basecore.widget.CircleLoadingView;
import org.velreren.basecore.widget.ptr.internal.PtrAbstractLayout;
import org.velreren.basecore.widget.ptr.internal.PtrIndicator;
import org.velreren.basecore.widget.ptr.internal.SimplePtrUICallbackView;
import org.velreren.pluginlibrary.utils.ContextUtils;
import org.velreren.pluginlibrary.utils.ResourcesToolForPlugin;

/**
 * Row of spinner plus label, driven by the pull-to-refresh callbacks below.
 */
public class FooterView extends SimplePtrUICallbackView {
    private static final String TAG = "FooterView";
    private final CircleLoadingView mLoadingView;
    private final TextView mHintText;
    /**
     * Host resource tool, assigned once in initView; onPrepare and onComplete reuse it to look up
     * label ids.
     */
    private ResourcesToolForPlugin mResourcesTool;
    /**
     * Footer height in pixels, 100dp. It is used for this view's layout height, for the label's
     * height and, in onInit, as the load offset.
     */
    protected final int mHeight;

    public FooterView(Context context) {
        this(context, null);
    }

    public FooterView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FooterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Assigned before initView runs, because initView reads it for both layout params.
        mHeight = UIUtils.dip2px(context, 100f);
        // The children get the same attrs and style as the footer, so their constructors read the
        // footer's attribute set too.
        mHintText = new TextView(context, attrs, defStyleAttr);
        mLoadingView = new CircleLoadingView(context, attrs, defStyleAttr);
        initView(context);
    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    public FooterView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mHeight = UIUtils.dip2px(context, 100f);
        mHintText = new TextView(context, attrs, defStyleAttr, defStyleRes);
        mLoadingView = new CircleLoadingView(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    /**
     * Must run after mHeight and both children are assigned, since it uses all three.
     */
    private void initView(Context context) {
        // Strings are read through the original context, while resource ids come from the host
        // resource tool.
        Context originalContext = ContextUtils.getOriginalContext(context);

        mResourcesTool = ContextUtils.getHostResourceTool(context);
        setGravity(Gravity.CENTER);
        // Replaces the layout params outright; setEnabled later changes only their height.
        setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, mHeight));

        int loadingSize = UIUtils.dip2px(context, 20f);

        // loading
        int ID = 1;
        // On API 17 and above a unique id comes from generateViewId. Below that the id is looked
        // up in host resources, and if the lookup throws, the id stays 1.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            ID = generateViewId();
        } else {
            try {
                ID = mResourcesTool.getResourceIdForID("pull_to_refresh_footer_loading");
            } catch (Exception e) {
                final String errMessage = "GetIdError: "+ e.getLocalizedMessage();
                QYExceptionReportUtils.report(3, "widget", TAG, errMessage, e);
                if (DebugLog.isDebug()) {
                    e.printStackTrace();
                }
                DebugLog.e(TAG, errMessage);
            }
        }
        mLoadingView.setAutoAnimation(true);
        // The spinner animates on its own but starts GONE, so it appears only from onPrepare on.
        mLoadingView.setStaticPlay(true);
        mLoadingView.setVisibility(GONE);
        // The id must be on the spinner before the label's RIGHT_OF rule below refers to it.
        mLoadingView.setId(ID);
        RelativeLayout.LayoutParams labpl = new RelativeLayout.LayoutParams(
                loadingSize, loadingSize);
        labpl.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        addView(mLoadingView, labpl);

        // text
        mHintText.setGravity(Gravity.CENTER);
        mHintText.setMinEms(5);
        mHintText.setTextColor(0xFF999999);
        mHintText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        String hintText;
        try {
            hintText = originalContext.getString(mResourcesTool.getResourceIdForString("pull_to_refresh_from_bottom_pull_label"));
        } catch (Exception e) {
            final String errMessage = "GetStringError in init: "+ e.getLocalizedMessage();
            QYExceptionReportUtils.report(3, "widget", TAG, errMessage, e);
            if (DebugLog.isDebug()) {
                e.printStackTrace();
            }
            DebugLog.e(TAG, errMessage);
            // Built-in fallback used when the host string cannot be resolved.
            hintText = "上拉加载更多";
        }
        mHintText.setText(hintText);
        RelativeLayout.LayoutParams htlp = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, mHeight);
        //为了尽量刚好全部居中
        htlp.leftMargin = loadingSize >> 2;
        // The left margin set above is a quarter of loadingSize: at density 3, 20dp is 60px, and
        // 60 >> 2 gives 15px.
        htlp.addRule(RelativeLayout.RIGHT_OF, ID);
        addView(mHintText, htlp);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // An unchanged state returns early, so the layout is not touched again.
        if (enabled == isEnabled()) {
            return;
        }
        super.setEnabled(enabled);
        // Disabling collapses the footer to height 0, and enabling sets WRAP_CONTENT rather than
        // mHeight. This relies on layout params already being present.
        getLayoutParams().height = enabled ? ViewGroup.LayoutParams.WRAP_CONTENT : 0;
        requestLayout();
    }

    @Override
    public void onInit(PtrAbstractLayout frame, PtrIndicator indicator) {
        super.onInit(frame, indicator);
        // The load offset is the footer height only if the footer is enabled at init time;
        // setEnabled does not update it afterwards.
        indicator.setOffsetToLoad(isEnabled() ? mHeight : 0);
    }

    @Override
    public void onReset() {
        // Only the spinner is hidden; the label keeps whatever text it last showed.
        mLoadingView.setVisibility(View.GONE);
    }

    @Override
    public void onPrepare() {
        Context context = ContextUtils.getOriginalContext(getContext());
        // The spinner becomes visible before the label lookup, so it shows even if the lookup
        // fails.
        mLoadingView.setVisibility(View.VISIBLE);
        String refreshingText;
        try {
            refreshingText = context.getString(mResourcesTool.getResourceIdForString("pull_to_refresh_refreshing_label"));
        } catch (Exception e) {
            QYExceptionReportUtils.report(3, "widget", TAG, "GetStringError in prepare: "+ e.getLocalizedMessage(), e);

            if (DebugLog.isDebug()) {
                e.printStackTrace();
            }
            refreshingText = "正在加载...";
        }
        mHintText.setText(refreshingText);
    }

    @Override
    public void onComplete(String reason) {
        Context context = ContextUtils.getOriginalContext(getContext());
        // An empty reason, as StringUtils.isEmpty judges it, shows the host's complete label. Any
        // other reason is shown as is. Both branches hide the spinner.
        if (StringUtils.isEmpty(reason)) {
            mLoadingView.setVisibility(View.GONE);
            String completeText;
            try {
                completeText = context.getString(mResourcesTool.getResourceIdForString("pull_to_refresh_complete_label"));
            } catch (Exception e) {
                QYExceptionReportUtils.report(3, "widget", TAG, "GetStringError in complete: "+ e.getLocalizedMessage(), e);
                if (DebugLog.isDebug()) {
                    e.printStackTrace();
                }
                completeText = "加载完成";
            }
            mHintText.setText(completeText);
        } else {
            mLoadingView.setVisibility(View.GONE);
            mHintText.setText(reason);
        }
    }

    /**
     * Forwards the color to the spinner only; the label color stays fixed.
     */
    public void setAnimColor(int color) {
        mLoadingView.setLoadingColor(color);
    }
}
