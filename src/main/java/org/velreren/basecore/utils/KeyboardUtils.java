package org.velreren.basecore.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

/**
 * The soft keyboard: showing and hiding it, and watching an activity for it coming and going.
 * The keyboard is taken as shown when the visible part of the window is more than a quarter
 * shorter than the window.
 */
public class KeyboardUtils {

    private static int sKeyboardHeight;

    public interface OnKeyboardShowingListener {
        void onKeyboardShowing(boolean isShowing);

        default void onKeyboardHeightChanged(int height) {
        }
    }

    /**
     * The height last measured by an attached listener; before any, a third of the screen.
     */
    public static int getKeyboardHeight(Context context) {
        if (sKeyboardHeight > 0) {
            return sKeyboardHeight;
        }
        return context.getResources().getDisplayMetrics().heightPixels / 3;
    }

    public static ViewTreeObserver.OnGlobalLayoutListener attach(Activity activity,
                                                                 final OnKeyboardShowingListener listener) {
        final View content = activity.findViewById(android.R.id.content);
        ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            private boolean mShowing;

            @Override
            public void onGlobalLayout() {
                View root = content.getRootView();
                Rect visible = new Rect();
                root.getWindowVisibleDisplayFrame(visible);
                int hidden = root.getHeight() - visible.bottom;
                boolean showing = hidden > root.getHeight() / 4;
                if (showing && hidden != sKeyboardHeight) {
                    sKeyboardHeight = hidden;
                    listener.onKeyboardHeightChanged(hidden);
                }
                if (showing != mShowing) {
                    mShowing = showing;
                    listener.onKeyboardShowing(showing);
                }
            }
        };
        content.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        return layoutListener;
    }

    public static void detach(Activity activity, ViewTreeObserver.OnGlobalLayoutListener listener) {
        activity.findViewById(android.R.id.content).getViewTreeObserver().removeOnGlobalLayoutListener(listener);
    }

    /**
     * Shows the keyboard for the focused view of the activity.
     */
    public static void showSoftInput(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        View focus = context instanceof Activity ? ((Activity) context).getCurrentFocus() : null;
        if (focus != null) {
            imm.showSoftInput(focus, InputMethodManager.SHOW_IMPLICIT);
        } else {
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
    }

    public static void hideSoftInput(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
