/*
 * Builds alert dialogs with a message and one or two buttons, or a list of choices, and shows each
 * only while the activity is alive. Button listeners written against View are adapted by click,
 * which passes the pressed dialog button; a null listener leaves a button that only closes the
 * dialog. The variants differ in button texts, title, whether back may cancel, and whether the
 * caller hears of the close through a dismiss listener or a button click.
 */
package org.velreren.android.video.ui.account.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.iqiyi.passportsdk.utils.PassportPingback;

import org.velreren.android.video.ui.account.R;

/**
 * The account pages' message dialogs: a text with one or two buttons. A button's listener gets
 * the clicked dialog button as its view.
 */
public class ConfirmDialog {

    /**
     * Message with an OK button; the listener runs when the dialog goes away.
     */
    public static void show(Activity activity, String msg, DialogInterface.OnDismissListener onDismissListener) {
        // The OK button has no listener and just closes the dialog; the dismiss listener hears
        // that close as well as a back-press cancel, and it may be null.
        AlertDialog dialog = builder(activity, msg)
                .setPositiveButton(R.string.psdk_btn_OK, null)
                .create();
        dialog.setOnDismissListener(onDismissListener);
        show(activity, dialog);
    }

    /**
     * Message of a failed request; OK sends the error code's pingback.
     */
    public static void show(Activity activity, String msg, final String code, final String rpage) {
        show(activity, msg, activity.getString(R.string.psdk_btn_OK), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null code means no pingback; otherwise the click reports rpage and code with
                // the fixed value "1/1".
                if (code != null) {
                    PassportPingback.append(rpage, code, "1/1");
                }
            }
        });
    }

    /**
     * One button with the caller's text; tapping it runs the listener, and then the dialog closes.
     */
    public static void show(Activity activity, String msg, String btnText, View.OnClickListener listener) {
        AlertDialog.Builder builder = builder(activity, msg);
        builder.setPositiveButton(btnText, click(listener));
        show(activity, builder.create());
    }

    public static void show(Activity activity, String msg, String leftText, View.OnClickListener leftListener,
                            String rightText, View.OnClickListener rightListener) {
        AlertDialog.Builder builder = builder(activity, msg);
        // The left text goes on the negative button and the right text on the positive one.
        builder.setNegativeButton(leftText, click(leftListener));
        builder.setPositiveButton(rightText, click(rightListener));
        show(activity, builder.create());
    }

    /**
     * One button and no way out but it: back and outside touches are ignored.
     */
    public static void showConsumeBackKey(Activity activity, String msg, String btnText, View.OnClickListener listener) {
        AlertDialog.Builder builder = builder(activity, msg);
        builder.setCancelable(false);
        builder.setPositiveButton(btnText, click(listener));
        show(activity, builder.create());
    }

    public static void showKnow(Activity activity, String msg, DialogInterface.OnDismissListener onDismissListener) {
        // Same as the plain OK variant, but with the acknowledgement text on its button.
        AlertDialog dialog = builder(activity, msg)
                .setPositiveButton(R.string.psdk_iknown, null)
                .create();
        dialog.setOnDismissListener(onDismissListener);
        show(activity, dialog);
    }

    public static void showWithTitle(Activity activity, String title, String msg, DialogInterface.OnDismissListener onDismissListener) {
        AlertDialog dialog = builder(activity, msg)
                .setTitle(title)
                .setPositiveButton(R.string.psdk_btn_OK, null)
                .create();
        dialog.setOnDismissListener(onDismissListener);
        show(activity, dialog);
    }

    /**
     * The server has switched the function off; msg tells why.
     */
    public static void showWhenRemoteSwiterOff(Activity activity, String msg, DialogInterface.OnDismissListener onDismissListener) {
        show(activity, msg, onDismissListener);
    }

    /**
     * The account is under login protection; msg is the server's tip.
     */
    public static void showLoginProtectTipsDialog(Activity activity, String msg, String rpage) {
        // Shows msg with an OK button and no dismiss listener.
        show(activity, msg, null);
    }

    public static void showRegisterProtocolDialog(Activity activity) {
        // The default protocol text with an OK button and no listener.
        show(activity, activity.getString(R.string.psdk_default_protocol), null);
    }

    /**
     * A new account is made on login; the user confirms the protocol first.
     */
    public static void showRegisterProtocolDialog(Activity activity, View.OnClickListener onConfirm) {
        // With no cancel listener, the cancel button only closes the dialog.
        showRegisterProtocolDialog(activity, null, onConfirm);
    }

    public static void showRegisterProtocolDialog(Activity activity, View.OnClickListener onCancel, View.OnClickListener onConfirm) {
        show(activity, activity.getString(R.string.psdk_register_protocol_confirm),
                activity.getString(R.string.psdk_btn_cancel), onCancel,
                activity.getString(R.string.psdk_btn_OK), onConfirm);
    }

    public static void showLogoutProtocolDialog(Activity activity, View.OnClickListener onConfirm) {
        show(activity, activity.getString(R.string.psdk_logout_protocol_confirm),
                activity.getString(R.string.psdk_btn_cancel), null,
                activity.getString(R.string.psdk_con_logout), onConfirm);
    }

    public static void showFingerRegisterGuideDialog(Activity activity, View.OnClickListener onCancel, View.OnClickListener onConfirm) {
        AlertDialog.Builder builder = builder(activity, activity.getString(R.string.psdk_finger_register_guide));
        // Not cancelable, so the user must choose one of the two buttons.
        builder.setCancelable(false);
        builder.setNegativeButton(R.string.psdk_btn_cancel, click(onCancel));
        builder.setPositiveButton(R.string.psdk_btn_OK, click(onConfirm));
        show(activity, builder.create());
    }

    /**
     * Ways to go on with a phone that is bound to another account; hideThird leaves out the
     * third one.
     */
    public static void showVerificationChoice(Activity activity, String msg,
                                              String text1, View.OnClickListener listener1,
                                              String text2, View.OnClickListener listener2,
                                              String text3, View.OnClickListener listener3,
                                              boolean hideThird, String cancelText, View.OnClickListener cancelListener) {
        // Listener slot n answers item n; with hideThird only two items exist, so the third
        // listener is never reached.
        final View.OnClickListener[] listeners = {listener1, listener2, listener3};
        String[] items = hideThird ? new String[]{text1, text2} : new String[]{text1, text2, text3};
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(msg);
        builder.setCancelable(false);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // List clicks carry no button view, so the listener gets null.
                listeners[which].onClick(null);
            }
        });
        // The cancel button is the only way out besides the items, since the dialog is not
        // cancelable.
        builder.setNegativeButton(cancelText, click(cancelListener));
        show(activity, builder.create());
    }

    private static AlertDialog.Builder builder(Activity activity, String msg) {
        return new AlertDialog.Builder(activity).setMessage(msg);
    }

    private static DialogInterface.OnClickListener click(final View.OnClickListener listener) {
        // A null listener gives a null button listener, which leaves the button's default dismiss
        // in place.
        if (listener == null) {
            return null;
        }
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // For a button click, which is the button constant, so getButton returns the
                // pressed button; the dialog then closes as usual.
                View button = dialog instanceof AlertDialog ? ((AlertDialog) dialog).getButton(which) : null;
                listener.onClick(button);
            }
        };
    }

    private static void show(Activity activity, AlertDialog dialog) {
        // A null or finishing activity gets no dialog, and then none of its listeners ever runs.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        dialog.show();
    }
}
