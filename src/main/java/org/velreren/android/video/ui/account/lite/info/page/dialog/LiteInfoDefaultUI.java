/*
 * Asks whether to keep the default profile after the user backs out of a nickname step. OK ends
 * the flow. The second button and the back key both dismiss this dialog and reopen the step named
 * by the from argument, passing the avatar url on to the nickname and avatar dialog.
 */
package org.velreren.android.video.ui.account.lite.info.page.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.lite.LiteAccountActivity;
import org.velreren.android.video.ui.account.lite.LiteBaseFragment;

/**
 * Asked when the user leaves the nickname step: keep the default profile, or go back to the step
 * (200 the nickname and avatar dialog, 201 the nickname dialog).
 */
public class LiteInfoDefaultUI extends LiteBaseFragment {
    public static final String TAG = "LiteInfoDefaultUI";
    private static final int FROM_EDIT_INFO = 200;

    public static void show(LiteAccountActivity activity, int from) {
        // No avatar url is passed, so the nickname and avatar dialog would reopen with null.
        show(activity, from, null);
    }

    public static void show(LiteAccountActivity activity, int from, String avatarUrl) {
        LiteInfoDefaultUI ui = new LiteInfoDefaultUI();
        Bundle args = new Bundle();
        args.putInt("from", from);
        // Stored under the key that the back path reads; it may be null.
        args.putString("lite_key_url", avatarUrl);
        ui.setArguments(args);
        ui.show(activity.getSupportFragmentManager(), TAG);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LinearLayout content = new LinearLayout(mActivity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundResource(R.color.psdk_page_bg);
        TextView tips = new TextView(mActivity);
        tips.setText(R.string.psdk_use_default_info);
        tips.setPadding(48, 36, 48, 36);
        content.addView(tips);
        TextView keep = new TextView(mActivity);
        keep.setText(R.string.psdk_btn_OK);
        keep.setPadding(48, 36, 48, 36);
        keep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Keeping the defaults saves nothing and ends the flow right away.
                finishActivityAndCallback();
            }
        });
        content.addView(keep);
        TextView back = new TextView(mActivity);
        back.setText(R.string.psdk_multieditinfo_exit_n);
        back.setPadding(48, 36, 48, 36);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackKeyEvent();
            }
        });
        content.addView(back);
        return createDialog(content);
    }

    /**
     * Nothing is sent from this dialog, so there is no loading bar to show.
     */
    @Override
    protected void showLoading() {
    }

    @Override
    protected void dismissLoading() {
    }

    @Override
    protected void onBackKeyEvent() {
        dismiss();
        // Only 200 reopens the nickname and avatar dialog; any other value, not just 201, reopens
        // the single nickname dialog.
        if (getArguments().getInt("from") == FROM_EDIT_INFO) {
            LiteEditInfoUINew.show(mActivity, getArguments().getString("lite_key_url"));
        } else {
            LiteSingleNicknameUI.show(mActivity);
        }
    }
}
