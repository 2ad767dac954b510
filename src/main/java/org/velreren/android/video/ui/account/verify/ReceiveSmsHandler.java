package org.velreren.android.video.ui.account.verify;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Counts down the 60 s before a new SMS code may be asked for. Message 1 starts the count,
 * message 2 stops it; the page gets countDown each second and reCount at the end or on a stop.
 */
public class ReceiveSmsHandler extends Handler {
    private static final int COUNT_SECONDS = 60;
    private static final int MSG_COUNT = 1;
    private static final int MSG_STOP = 2;

    private final WeakReference<IUI> mUI;

    public ReceiveSmsHandler(IUI ui) {
        super(Looper.getMainLooper());
        mUI = new WeakReference<>(ui);
    }

    @Override
    public void handleMessage(Message msg) {
        IUI ui = mUI.get();
        if (ui == null) {
            return;
        }
        if (msg.what == MSG_COUNT) {
            // arg2 marks a tick; an empty message starts a new count.
            int remaining = msg.arg2 == 1 ? msg.arg1 : COUNT_SECONDS;
            if (remaining <= 0) {
                ui.reCount();
                return;
            }
            removeMessages(MSG_COUNT);
            ui.countDown(remaining);
            sendMessageDelayed(obtainMessage(MSG_COUNT, remaining - 1, 1), 1000);
        } else if (msg.what == MSG_STOP) {
            removeMessages(MSG_COUNT);
            ui.reCount();
        }
    }

    public interface IUI {
        void countDown(int seconds);

        void reCount();
    }
}
