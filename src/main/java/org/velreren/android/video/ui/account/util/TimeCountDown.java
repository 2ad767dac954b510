/*
 * A CountDownTimer that ignores ticks and only passes completion on to an optional callback; the
 * callback must be set before the timer ends, or the finish is dropped.
 */
package org.velreren.android.video.ui.account.util;

import android.os.CountDownTimer;

public class TimeCountDown extends CountDownTimer {

    private TimeCountCallback mCallback;

    public TimeCountDown(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }

    @Override
    public void onFinish() {
        if (mCallback != null) {
            mCallback.onFinish();
        }
    }

    @Override
    public void onTick(long millisUntilFinished) {
    }

    public void setmCallback(TimeCountCallback mCallback) {
        this.mCallback = mCallback;
    }

    public interface TimeCountCallback {
        void onFinish();
    }
}
