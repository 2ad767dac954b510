/*
 * Wraps a window's original Window.Callback and passes every callback to it unchanged, returning
 * its result where there is one. The hook adds no behaviour of its own; a subclass overrides just
 * the callbacks it wants to intercept and keeps the rest flowing to the original. The original
 * callback is the only state and is fixed at construction.
 */
package com.iqiyi.lemon.service.passport;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SearchEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;

/**
 * 包装 Window.Callback：每个回调都交给原来的 callback，子类重写要拦截的方法
 */
public class WindowCallbackHook implements Window.Callback {

    /**
     * Every method calls through this field, so it must be non-null; the constructor does not
     * check, and a null origin throws NullPointerException at the first callback.
     */
    private final Window.Callback origin;

    public WindowCallbackHook(Window.Callback origin) {
        this.origin = origin;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The result is the original's, so whether the event counts as consumed is decided there;
        // a subclass that overrides without calling super keeps the event from the original
        // callback.
        return origin.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchKeyShortcutEvent(KeyEvent event) {
        return origin.dispatchKeyShortcutEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return origin.dispatchTouchEvent(event);
    }

    @Override
    public boolean dispatchTrackballEvent(MotionEvent event) {
        return origin.dispatchTrackballEvent(event);
    }

    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent event) {
        return origin.dispatchGenericMotionEvent(event);
    }

    @Override
    public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
        return origin.dispatchPopulateAccessibilityEvent(event);
    }

    @Override
    public View onCreatePanelView(int featureId) {
        return origin.onCreatePanelView(featureId);
    }

    @Override
    public boolean onCreatePanelMenu(int featureId, Menu menu) {
        return origin.onCreatePanelMenu(featureId, menu);
    }

    @Override
    public boolean onPreparePanel(int featureId, View view, Menu menu) {
        return origin.onPreparePanel(featureId, view, menu);
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        return origin.onMenuOpened(featureId, menu);
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        return origin.onMenuItemSelected(featureId, item);
    }

    @Override
    public void onWindowAttributesChanged(WindowManager.LayoutParams attrs) {
        // The void callbacks are forwarded only for their side effects in the original callback.
        origin.onWindowAttributesChanged(attrs);
    }

    @Override
    public void onContentChanged() {
        origin.onContentChanged();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        origin.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onAttachedToWindow() {
        origin.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        origin.onDetachedFromWindow();
    }

    @Override
    public void onPanelClosed(int featureId, Menu menu) {
        origin.onPanelClosed(featureId, menu);
    }

    @Override
    public boolean onSearchRequested() {
        return origin.onSearchRequested();
    }

    /**
     * This overload exists in Window.Callback only from API 23; TargetApi silences the lint check,
     * and the framework calls it only on those versions.
     */
    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public boolean onSearchRequested(SearchEvent searchEvent) {
        return origin.onSearchRequested(searchEvent);
    }

    @Override
    public ActionMode onWindowStartingActionMode(ActionMode.Callback callback) {
        return origin.onWindowStartingActionMode(callback);
    }

    /**
     * Also API 23 only, like onSearchRequested(SearchEvent).
     */
    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public ActionMode onWindowStartingActionMode(ActionMode.Callback callback, int type) {
        return origin.onWindowStartingActionMode(callback, type);
    }

    @Override
    public void onActionModeStarted(ActionMode mode) {
        origin.onActionModeStarted(mode);
    }

    @Override
    public void onActionModeFinished(ActionMode mode) {
        origin.onActionModeFinished(mode);
    }
}
