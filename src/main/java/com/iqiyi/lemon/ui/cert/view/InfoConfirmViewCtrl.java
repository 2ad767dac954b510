/*
 * Shows a full-screen popup that lists the caller's text lines and reports, when it closes,
 * whether the confirm button was pressed. The constructor inflates the layout once and wires its
 * listeners. Tapping the background or the close button only dismisses, while the confirm button
 * sets isConfirmed first. The one dismiss listener hands that flag to the current callback. show
 * replaces the callback, resets the flag, rebuilds the rows and anchors the popup at the bottom of
 * the fragment's window, so one instance can be shown again and again.
 */
package com.iqiyi.lemon.ui.cert.view;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.iqiyi.lemon.R;
import com.iqiyi.lemon.app.LemonApplication;
import com.iqiyi.lemon.common.QiyiLog;
import com.iqiyi.lemon.utils.UiUtil;

import java.util.List;

public class InfoConfirmViewCtrl {
    protected static final String TAG = "InfoConfirmViewCtrl";

    private PopupWindow popupWindow;
    private View contentView;
    private LinearLayout contentArea;
    /**
     * Reset to false by each show and set true only by the confirm button, so every other way of
     * closing the popup reports false.
     */
    private boolean isConfirmed = false;
    private ConfirmCallback confirmCallback;

    public InfoConfirmViewCtrl() {
        LayoutInflater inflater = (LayoutInflater)LemonApplication.getInstance()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.layout_info_confirm_popup_view, null);

        // A tap on the content view outside any child that takes the click closes the popup
        // without confirming.
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });

        View closeButton = contentView.findViewById(R.id.info_confirm_popup_view_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });

        View confirmButton = contentView.findViewById(R.id.info_confirm_popup_view_confirm);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Set before dismissing so the dismiss listener, which reads this flag, sees the
                // confirmation.
                isConfirmed = true;
                popupWindow.dismiss();
            }
        });

        contentArea = (LinearLayout)contentView.findViewById(R.id.info_confirm_popup_view_info_area);

        // Focusable and MATCH_PARENT in both directions, so the popup covers the whole window and
        // takes input while shown.
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setTouchable(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (confirmCallback != null) {
                    confirmCallback.onInfoConfirmPopupViewDismissed(isConfirmed);
                }
            }
        });
    }

    public void show(List<String> infos, Fragment fragment, ConfirmCallback callback) {
        // The callback is stored even when the early return below skips showing, and in that case
        // it is never invoked.
        confirmCallback = callback;
        isConfirmed = false;

        // Any null link in the fragment, activity, window, decor view chain yields null, and
        // nothing is shown.
        View parentView = (fragment != null && fragment.getActivity() != null
                && fragment.getActivity().getWindow() != null
                && fragment.getActivity().getWindow().getDecorView() != null) ?
                fragment.getActivity().getWindow().getDecorView() : null;
        if (parentView == null) {
            QiyiLog.w(TAG, "show : parentView == null");
            return;
        }

        // The same contentArea is reused across shows, so rows from the previous call must be
        // removed first.
        contentArea.removeAllViews();
        if (infos != null) {
            for (String info : infos) {
                // Null entries are skipped, and a null list shows the popup with no rows.
                if (info != null) {
                    TextView textView = new TextView(fragment.getContext());
                    textView.setTextColor(LemonApplication.getInstance().getResources().getColor(R.color.colorAlpha88));
                    textView.setTextSize(16);
                    textView.setText(info);
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    // Each row gets 6.5dp above and below, converted to pixels. LinearLayout
                    // margins add up, so adjacent rows sit 13dp apart.
                    lp.topMargin = UiUtil.dip2px(LemonApplication.getInstance(), 6.5f);
                    lp.bottomMargin = UiUtil.dip2px(LemonApplication.getInstance(), 6.5f);
                    lp.gravity = Gravity.CENTER;
                    contentArea.addView(textView, lp);
                }
            }
        }

        popupWindow.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
    }

    public interface ConfirmCallback {
        void onInfoConfirmPopupViewDismissed(boolean isConfirmed);
    }
}
