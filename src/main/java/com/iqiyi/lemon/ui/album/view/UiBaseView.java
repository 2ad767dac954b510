/*
 * Base for views that inflate their own layout once, at construction, and then attach it to or
 * detach it from a given parent on demand. The constructors call init, which calls the subclass
 * hooks attachLayoutId and initView, so both run before any subclass constructor body and before
 * subclass field initialisers. show and dismiss add and remove the inflated view and keep an
 * isShowing flag. Logging uses the subclass tag, and getPx scales design values by the screen
 * width.
 */
package com.iqiyi.lemon.ui.album.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.iqiyi.lemon.common.QiyiLog;
import com.iqiyi.lemon.common.fragment.BaseRvFragment;
import com.iqiyi.lemon.utils.DensityUtil;

public abstract class UiBaseView implements IBaseView {
    private Context context;
    private View view;
    private ViewGroup parent;
    /**
     * Records only the last show or dismiss call; it is not read back from the view hierarchy.
     */
    private boolean isShowing;
    /**
     * Screen width divided by 375, set once in init and used by getPx.
     */
    private float uiDpScale;
    private BaseRvFragment fragment;

    public UiBaseView(Context context, ViewGroup parent) {
        init(context, parent);
    }
    public UiBaseView(BaseRvFragment fragment, ViewGroup parent) {
        // Stored before init so that getFragment already works inside initView.
        this.fragment = fragment;
        Context context = fragment.getContext();
        init(context, parent);
    }

    private void init(Context context, ViewGroup parent) {
        this.context = context;
        this.parent = parent;
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no root, so no parent layout params are applied here; the view joins a
        // parent only when show is called.
        view = inflater.inflate(attachLayoutId(), null, false);
        // For example, an original screen width of 750 gives a scale of 2.0, so getPx(10) returns
        // 20.
        uiDpScale = DensityUtil.getScreenOriginalWidth(getContext())/375f;
        initView(context, view);
    }

    @Override
    public Context getContext() {
        return context;
    }
    @Override
    public ViewGroup getParent() {
        return parent;
    }

    protected abstract String tag();

    @Override
    public void show() {
        if(parent == null || view == null) {
            logDebug("show:parent = " + parent + "view = " + view);
            return;
        }
        logInfo("show()");
        // Detaches the view first, so repeated show calls do not try to add a view that already
        // has a parent.
        if(view.getParent() != null) {
            parent.removeView(view);
        }
        isShowing = true;
        parent.addView(view);
    }

    @Override
    public void dismiss() {
        logInfo("dismiss()");
        if(parent == null || view == null) {
            if(parent == null) {
                logInfo("dismiss: parent = null");
            }

            if(view == null) {
                logInfo("dismiss: view = null");
            }
            return;
        }
        isShowing = false;
        // The view is removed only when the parent is itself attached, but isShowing is cleared in
        // both cases.
        if (parent.getParent() != null) {
            logInfo("dismiss:success");
            parent.removeView(view);
        } else {
            logInfo("parent.getParent() = null");
        }
    }

    @Override
    public boolean isShowing() {
        logInfo("isShowing = " + isShowing);
        return isShowing;
    }

    /**
     * Does nothing for a null view or when the visibility already matches, so callers need not
     * check either case.
     */
    protected void setVisibility(View view, int visibility) {
        if(view == null) {
            return;
        }
        if(view.getVisibility() == visibility ) {
            return;
        }
        view.setVisibility(visibility);
    }
    @Override
    public void onResume() {
        logInfo("onResume()");
    }

    @Override
    public void onPause() {
        logInfo("onPause()");
    }
    public View getView() {
        return view;
    }
    protected BaseRvFragment getFragment() {
        return fragment;
    }
    protected void logDebug(String info) {
        QiyiLog.d(tag(), info);
    }
    protected void logInfo(String info) {
        QiyiLog.i(tag(), info);
    }
    protected void logError(String info) {
        QiyiLog.e(tag(), info);
    }
    public abstract int attachLayoutId();
    public abstract void initView(Context context, View view);
    /**
     * The cast truncates toward zero; with a scale of 1.5, getPx(3) gives 4.
     */
    public int getPx(float dpValue) {
        return (int) (uiDpScale * dpValue);
    }
}
