/*
 * Abstract callback run after a successful login. The optional UI object is held through a
 * WeakReference, so a pending listener does not keep a screen alive. An optional expiry, measured
 * with elapsedRealtime, lets loginSuccess skip the callback when it arrives too late.
 */
package com.iqiyi.passportsdk.login;

import android.os.SystemClock;

import java.lang.ref.WeakReference;

public abstract class OnLoginSuccessListener<UI> {
    private WeakReference<UI> ref;
    private long expire, time;

    public OnLoginSuccessListener() {
        this(null);
    }

    public OnLoginSuccessListener(final UI ui) {
        this(ui, 0);
    }

    /**
     * @param expire expire time (ms)
     */
    public OnLoginSuccessListener(final UI ui, final long expire) {
        if (ui != null) {
            ref = new WeakReference<>(ui);
        }
        if (expire > 0) {
            this.expire = expire;
            this.time = SystemClock.elapsedRealtime();
        }
    }

    protected UI getReference() {
        UI ui = null;
        if (ref != null) {
            ui = ref.get();
        }
        return ui;
    }

    public abstract void onLoginSuccess();

    public void loginSuccess() {
        if (expire > 0) {
            // Example: expire 3000 set at elapsed time 10000. A call at 12500 gives 2500 < 3000
            // and fires. A call at 13000 gives an interval equal to the expiry and is silently
            // dropped.
            if ((SystemClock.elapsedRealtime() - this.time) < this.expire) {
                onLoginSuccess();
            }
        } else {
            onLoginSuccess();
        }
    }
}
