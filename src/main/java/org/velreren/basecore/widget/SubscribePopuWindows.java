/*
 * Shows a one-time bubble hint below an anchor view and plays an exit animation before it actually
 * closes. showdown checks the anchor's position and visibility, shows the popup, starts the entry
 * animation on the content view and records a flag in shared preferences. Clicking the content, or
 * any other dismiss request, goes through the overridden dismiss. That method uses
 * isOndimissAnimation and canDimiss to run the hide animation once and only then call the real
 * PopupWindow dismiss.
 */
package org.velreren.basecore.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.velreren.basecore.utils.ScreenTool;
import org.velreren.basecore.utils.SharedPreferencesFactory;
import org.velreren.widget.R;

public class SubscribePopuWindows extends PopupWindow implements View.OnClickListener {
    /**
     * Preference key that showdown sets to true each time the bubble is actually shown.
     */
    public static final String HAS_SHOW_SUBSCRIBE = "HAS_SHOW_SUBSCRIBE";
    private String text;
    /**
     * True while the hide animation is running, so repeated dismiss calls during it are ignored.
     */
    private boolean isOndimissAnimation = false;
    /**
     * Set once the hide animation has ended and never cleared, so every later dismiss skips the
     * animation and closes at once.
     */
    private boolean canDimiss = false;
    private View parentView;
    private TextView mTextView;

    public View getParentView() {
        return parentView;
    }

    public SubscribePopuWindows(Context context, String text) {
        super(View.inflate(context, R.layout.subscribe_popu_layout, null), ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        this.text = text;
        initView();
        setPopConfig();
    }

    private void initView() {
        parentView = getContentView();
        mTextView = (TextView) parentView.findViewById(R.id.subToast);
        // A null or empty text leaves whatever text the inflated layout already has.
        if (!TextUtils.isEmpty(text)) {
            mTextView.setText(text);
        }
        setContentView(parentView);
        parentView.setOnClickListener(this);
    }

    private void setPopConfig() {
        // Focusable plus outside-touchable lets a touch outside the bubble trigger dismiss, which
        // runs the animated path below.
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00ffffff")));
    }

    public void showdown(View parentView, int x, int y) {
        int location[] = new int[2];
        parentView.getLocationOnScreen(location);

        // The bubble is skipped when the anchor's top edge is in the upper third of the screen,
        // for example screen height 1920 gives a limit of 640, so an anchor at y 500 is ignored
        // and one at y 700 is shown.
        int showY = location[1];
        if (showY < ScreenTool.getHeight(parentView.getContext()) / 3) {
            return;
        }
        if (parentView.getVisibility() != View.VISIBLE) {
            return;
        }
        showAsDropDown(parentView, x, y);

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mTextView.getLayoutParams();
        // The text is pushed left by the anchor's full width.
        params.rightMargin = parentView.getWidth();
        mTextView.setLayoutParams(params);

        PlayerAnimationUtils.showBubble(SubscribePopuWindows.this.parentView, 1,
                0.9f, 1, 0.0f);

        SharedPreferencesFactory.set(parentView.getContext(), HAS_SHOW_SUBSCRIBE, true);
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }

    @Override
    public void dismiss() {
        if (canDimiss) {
            super.dismiss();
            return;
        }
        if (isOndimissAnimation) {
            return;
        }
        // dismiss is re-entered from onAnimationEnd with canDimiss already true, which takes the
        // first branch and closes the window.
        AnimatorListenerAdapter listener = new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                isOndimissAnimation = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                isOndimissAnimation = false;
                canDimiss = true;
                parentView.setVisibility(View.GONE);
                // Below API 17 the final dismiss is posted to the main thread instead of running
                // inside the animator callback, and an IllegalArgumentException from it is
                // swallowed.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        public void run() {
                            try {
                                dismiss();
                            } catch (IllegalArgumentException e) {
                            }
                        }
                    });
                } else {
                    dismiss();
                }
            }
        };
        PlayerAnimationUtils.hideBubble(parentView, 1, 0.9f,
                1, 0.0f, listener);
    }
}
