/*
 * Starts itself with the message and code as extras and, on creation, shows a two-button dialog.
 * Cancel just closes the activity; re-login opens the account activity and then closes this one.
 */
package org.velreren.android.video.ui.account.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.base.AccountBaseActivity;
import org.velreren.android.video.ui.account.util.PassportHelper;

/**
 * Tells the user, from anywhere in the app, that the session is gone and offers to log in again.
 */
public class GuideReLoginActivity extends AccountBaseActivity {

    public static void show(Context context, String msg, String code) {
        Intent intent = new Intent(context, GuideReLoginActivity.class);
        intent.putExtra("msg", msg);
        intent.putExtra("code", code);
        // The caller may pass any context, not just an activity, and starting an activity from a
        // non-activity context needs the new-task flag.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ConfirmDialog.show(this, getIntent().getStringExtra("msg"),
                getString(R.string.psdk_btn_cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                },
                getString(R.string.psdk_relogin), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Finishing after the start leaves no empty activity behind the account
                        // screen.
                        PassportHelper.toAccountActivity(GuideReLoginActivity.this, 1, false, -1);
                        finish();
                    }
                });
    }
}
