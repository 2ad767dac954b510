/*
 * Hooks that BaseActivity consults before its own input handling; returning true from any method
 * consumes the event and skips the framework's default dispatch.
 */
package com.iqiyi.lemon.common.activity;

import android.view.KeyEvent;
import android.view.MotionEvent;

public interface DispatchInterceptor {

    boolean dispatchKeyEvent(KeyEvent event);

    boolean dispatchGenericMotionEvent(MotionEvent ev);

    boolean dispatchKeyShortcutEvent(KeyEvent event);

    boolean dispatchTouchEvent(MotionEvent ev);

    boolean dispatchTrackballEvent(MotionEvent ev);

    boolean onKeyDown(int keyCode, KeyEvent event);
}
