package com.iqiyi.lemon.common.widget;

import android.os.Handler;
import android.os.Looper;

/**
 * A Handler on the main looper, for posting UI work from any thread.
 */
public class UiHandler extends Handler {

    public UiHandler() {
        super(Looper.getMainLooper());
    }
}
