/*
 * Wraps a platform Toast, created in the constructor, and shows it with a custom layout,
 * text-dependent background and window animation. The factory methods or the constructor store the
 * text and duration, and the context is held weakly. show() inflates the layout on the first call,
 * sets gravity and text, and defers choosing the background until the line count is known. It then
 * reaches into the inner toast through reflection to set the window animation and next view, and
 * maps the duration to a platform length. setText() only stores text for the next show(); cancel()
 * goes to the inner toast.
 */
package com.iqiyi.lemon.common.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.StringRes;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.iqiyi.lemon.R;
import com.iqiyi.lemon.common.QiyiLog;
import com.iqiyi.lemon.utils.DensityUtil;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 封装了一层Toast，主要是定制了显示样式和窗口动画
 * 使用方法
 *      1、使用{@link #makeText(Context, int, long)}进行创建
 *      2、调用show()显示
 */
public class UiToast extends Toast {
    /**
     * show() and cancel() act on this inner toast, not on the state inherited from Toast.
     */
    private Toast toast;
    private View layout;
    private TextView tv_message;
    private String text;
    private Object mTN;
    private Method show;
    private Method hide;
    /**
     * Milliseconds, compared only with 2000 in show(): 3000 gives LENGTH_LONG, while 2000 or 1500
     * give LENGTH_SHORT.
     */
    private long mDuration = 2000;
    /**
     * The weak reference does not keep the context alive; once it is collected, getContext()
     * returns null and show() does nothing.
     */
    private WeakReference<Context> mWeakContext;
    private final String TAG = this.getClass().getSimpleName();
    private boolean mIsCenter = false;

    /**
     * Every factory returns null for a null context, so callers must check the result.
     */
    public static UiToast makeText(Context context, String text) {
        if (context == null) return null;
        UiToast uiToast = new UiToast(context);
        uiToast.text = text;
        return uiToast;
    }

    public static UiToast makeText(Context context, int resId) {
        if (context == null) return null;
        UiToast uiToast = new UiToast(context);
        // The text is resolved when the toast is made; an unknown resId throws
        // Resources.NotFoundException here.
        uiToast.text = context.getResources().getString(resId);
        return uiToast;
    }

    public static UiToast makeText(Context context, String text, long duration) {
        if (context == null) return null;
        UiToast uiToast = new UiToast(context);
        uiToast.text = text;
        uiToast.mDuration = duration;
        return uiToast;
    }

    public static UiToast makeText(Context context, int resId, long duration) {
        if (context == null) return null;
        UiToast uiToast = new UiToast(context);
        uiToast.text = context.getResources().getString(resId);
        uiToast.mDuration = duration;
        return uiToast;
    }

    public UiToast(Context context) {
        super(context);
        // With a null context, mWeakContext stays null, so getContext() is null and show() returns
        // at once.
        if (context == null) return;
        mWeakContext = new WeakReference<>(context);
        if (toast == null) {
            // The LENGTH_LONG given here is replaced by the duration chosen in show().
            toast = Toast.makeText(mWeakContext.get(), "", Toast.LENGTH_LONG);
        }
    }

    /**
     * This takes effect only if called before the first show(), because gravity is applied just
     * once, when the layout is inflated.
     */
    public void setShownInCenter(boolean mIsCenter) {
        this.mIsCenter = mIsCenter;
    }

    public void show() {
        QiyiLog.d(TAG, "show()");
        if (getContext() == null) return;
        // 初始化控件
        if (layout == null) {
            // The layout, gravity and view are set up once; later show() calls reuse them and only
            // refresh the text and background.
            layout = LayoutInflater.from(getContext()).inflate(R.layout.common_toast, null);
            if (mIsCenter) {
                toast.setGravity(Gravity.CENTER_VERTICAL | Gravity.FILL_HORIZONTAL, 0, 0);
            } else {
                // The offset is 110dp above the bottom, converted to pixels for the screen
                // density.
                toast.setGravity(Gravity.BOTTOM | Gravity.FILL_HORIZONTAL, 0, DensityUtil.dip2px(getContext(), 110));
            }
            toast.setView(layout);
        }

        tv_message = layout.findViewById(R.id.tv_toast);
        tv_message.setText(text);
        final RelativeLayout rl_background = layout.findViewById(R.id.rl_background);
        // The line count is known only after layout, so a one-shot pre-draw listener removes
        // itself and picks the multi-line or single-line background; returning true lets the draw
        // go ahead.
        tv_message.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                tv_message.getViewTreeObserver().removeOnPreDrawListener(this);
                if (tv_message.getLineCount() > 1) {
                    rl_background.setBackgroundResource(R.drawable.toast_mulitline);
                } else {
                    rl_background.setBackgroundResource(R.drawable.toast_signleline);
                }
                return true;
            }
        });
        // This must follow setView(), since initTN() copies toast.getView() into the inner
        // mNextView.
        initTN();
        // The platform offers two lengths: a duration above the short one's 2 s shows long.
        toast.setDuration(mDuration > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        // Exceptions from show() are printed and swallowed, so the caller sees no failure.
        try {
            toast.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setText(@StringRes int resId) {
        // This does nothing once the context has been collected.
        if (getContext() != null) {
            setText(getContext().getText(resId));
        }
    }

    @Override
    public void setText(CharSequence s) {
        QiyiLog.d(TAG, "setText:text = " + s);
        // Null is stored as an empty string, so show() never sets null text.
        if (s == null) {
            s = "";
        }
        text = s.toString();
    }

    public Context getContext() {
        if (mWeakContext != null && mWeakContext.get() != null) {
            return mWeakContext.get();
        }
        return null;
    }

    @Override
    public void cancel() {
        QiyiLog.d(TAG, "cancel()");
        toast.cancel();
    }

    /**
     * It reads the toast's private mTN object, looks up its show method, whose signature takes an
     * IBinder from N_MR1 on, and its hide method. It then sets the UiToast window animation on
     * mTN's layout params and assigns mNextView. The first missing member throws; the exception is
     * printed, and the steps done before it stay applied.
     */
    private void initTN() {
        try {
            Field tnField = toast.getClass().getDeclaredField("mTN");
            tnField.setAccessible(true);
            mTN = tnField.get(toast);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                show = mTN.getClass().getDeclaredMethod("show", IBinder.class);
            } else {
                show = mTN.getClass().getDeclaredMethod("show");
            }
            // Unlike the getDeclaredMethod calls above, getMethod finds only public methods,
            // including inherited ones.
            hide = mTN.getClass().getMethod("hide");
            QiyiLog.d(TAG, "show = " + show);
            QiyiLog.d(TAG, "hide = " + hide);
            Field tnParamsField = mTN.getClass().getDeclaredField("mParams");
            tnParamsField.setAccessible(true);
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) tnParamsField.get(mTN);
            params.windowAnimations = R.style.UiToast;
            Field tnNextViewField = mTN.getClass().getDeclaredField("mNextView");
            tnNextViewField.setAccessible(true);
            tnNextViewField.set(mTN, toast.getView());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This runnable dismisses the inner toast through cancel().
     */
    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            cancel();
        }
    };
}
