/*
 * Indeterminate, non-cancelable progress dialog whose message appends the seconds left; each show
 * restarts the countdown and dismiss stops it.
 */
package org.velreren.android.video.ui.account.dialog;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.CountDownTimer;

/**
 * Waiting dialog that counts the seconds down from setCountdownNum while it is shown.
 */
public class CountdownDialog extends ProgressDialog {

    private int mCountdownNum;
    private String mTipsText = "";
    private CountDownTimer mTimer;

    public CountdownDialog(Activity activity) {
        super(activity);
        setIndeterminate(true);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    public void setCountdownNum(int seconds) {
        mCountdownNum = seconds;
    }

    public void setTipsText(String tipsText) {
        mTipsText = tipsText;
        setMessage(tipsText);
    }

    @Override
    public void show() {
        super.show();
        // Cancels a timer from an earlier show so that two timers never update the message at
        // once.
        if (mTimer != null) {
            mTimer.cancel();
        }
        setMessage(mTipsText + " " + mCountdownNum + "s");
        // Multiplying as a long keeps large second counts from overflowing int; zero seconds
        // finishes at once and shows 0s.
        mTimer = new CountDownTimer(mCountdownNum * 1000L, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounds up to whole seconds: 4500 ms left gives (4500 + 999) / 1000 = 5, so the
                // label reads 5s down to 4001 ms.
                setMessage(mTipsText + " " + (millisUntilFinished + 999) / 1000 + "s");
            }

            @Override
            public void onFinish() {
                setMessage(mTipsText + " 0s");
            }
        };
        mTimer.start();
    }

    @Override
    public void dismiss() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        super.dismiss();
    }
}
