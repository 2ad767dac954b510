/*
 * Base class for a screen section whose layout is inflated once at construction and later attached
 * to or detached from a given parent ViewGroup. Subclasses supply the layout id, wire their
 * widgets in initView and give a log tag. The constructor calls attachLayoutId and initView before
 * the subclass constructor body runs. show and dismiss add and remove the view and keep isShowing
 * and status in step. The animation variants check status before they act.
 */
package com.iqiyi.lemon.ui.localalbum.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.iqiyi.lemon.common.QiyiLog;
import com.iqiyi.lemon.common.fragment.BaseUiFragment;
import com.iqiyi.lemon.utils.DensityUtil;

public abstract class UiBaseView implements IBaseView {

    /**
     * 所属的fragment
     */
    private BaseUiFragment fragment;
    /**
     * view父布局
     */
    private ViewGroup parent;
    /**
     * 界面对象
     */
    private View view;

    private Context context;
    /**
     * 是否显示
     */
    private boolean isShowing;
    /**
     * View的状态
     */
    public enum Status {
        Showing, Shown, Hiding, Hiden
    }
    /**
     * Starts as Hiden, so the first showWithAnimation call goes ahead.
     */
    private Status status = Status.Hiden;

    /**
     * 手机屏幕适配比例
     */
    private float uiDpScale;

    public abstract int attachLayoutId();

    public abstract void initView(Context context, final View view);

    public UiBaseView(Context context, ViewGroup parent) {
        init(context, parent);
    }

    /**
     * The fragment is stored before init so that getFragment already works inside initView; with
     * the Context constructor it stays null.
     */
    public UiBaseView(BaseUiFragment fragment, ViewGroup parent) {
        this.fragment = fragment;
        init(fragment.getContext(), parent);
    }

    /**
     * Runs from a constructor, so attachLayoutId and initView execute before any subclass field
     * initializer or constructor body, and must not depend on state set there.
     */
    private void init(Context context, ViewGroup parent) {
        this.context = context;
        this.parent = parent;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no root and left unattached, so the view stays off screen until show()
        // adds it to parent.
        view = inflater.inflate(attachLayoutId(), null, false);

        // Computed before initView so getPx already gives scaled values there.
        uiDpScale = DensityUtil.getScreenOriginalWidth(getContext()) / 375.0F;
        initView(context,view);
    }

    /**
     * 返回当前界面的状态
     */
    protected Status getStatus() {
        return status;
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public ViewGroup getParent(){
        return parent;
    }

    /**
     *直接显示，没有动画效果;
     */
    @Override
    public synchronized void show() {
        // With a null parent or view nothing is added and status is left unchanged, so a
        // showWithAnimation call that reaches here stays Showing.
        if (parent == null || view == null) {
            logDebug("show:parent = " + parent + ",view = " + view);
            return;
        }
        logInfo("show()");
        // Skips addView when the view already has a parent, since adding a child that already has
        // one throws.
        if (view.getParent() == null) {
            parent.addView(view);
        }
        isShowing = true;
        status = Status.Shown;
    }

    /**
     * 删除当前View
     */
    @Override
    public synchronized void dismiss() {
        logInfo("dismiss()");
        if (parent == null || view == null) {
            if (parent == null) {
                logInfo("dismiss: parent = null");
            }
            if (view == null) {
                logInfo("dismiss: view = null");
            }
            return;
        }
        isShowing = false;
        // When parent is itself detached the view is not removed, yet isShowing and status still
        // switch to hidden.
        if (parent.getParent() != null) {
            logInfo("dismiss:success");
            parent.removeView(view);
        } else {
            logInfo("parent.getParent() = null");
        }
        status = Status.Hiden;
    }

    /**
     * 未显示时切换到显示中状态并显示
     */
    public synchronized void showWithAnimation(){
        logInfo("showWithAnimation:status = " + status);
        if (getStatus() == Status.Shown || getStatus() == Status.Showing) {
            return;
        }
        status = Status.Showing;
        show();
    }

    /**
     * 未隐藏时标记为隐藏中状态
     */
    public synchronized void dismissWithAnimation(){
        logInfo("dismissWithAnimation:status = " + status);
        if (status == Status.Hiding || status == Status.Hiden) {
            return;
        }
        status = Status.Hiding;
    }

    @Override
    public boolean isShowing() {
        logInfo("isShowing = " + isShowing);
        return isShowing;
    }

    /**
     * 设置View是否隐藏
     */
    protected void setVisibility(View view, int visibility) {
        if (view == null || view.getVisibility() == visibility) {
            return;
        }

        view.setVisibility(visibility);
    }

    /**
     * fragment的onResume方法
     */
    @Override
    public void onResume() {
        logInfo("onResume()");
    }

    /**
     * fragment的onPause方法
     */
    @Override
    public void onPause() {
        logInfo("onPause()");
    }

    /**
     * @return 返回View
     */
    public View getView() {
        return view;
    }

    /**
     * 返回fragment对象，公共子类可以之间继承使用
     */
    protected BaseUiFragment getFragment() {
        return fragment;
    }

    protected abstract String tag();

    protected void logDebug(String msg) {
        QiyiLog.d(tag(), msg);
    }

    protected void logInfo(String msg) {
        QiyiLog.i(tag(), msg);
    }

    protected void logError(String msg) {
        QiyiLog.e(tag(), msg);
    }

    /**
     * Scales a size by the screen-width ratio and truncates: with a width of 750, uiDpScale is 2.0
     * and getPx(10.5F) gives 21.
     */
    public int getPx(float px) {
        return (int)(px * uiDpScale);
    }

}
