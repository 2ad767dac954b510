/*
 * Shows short toasts from a string or a resource id on any thread. defaultToast checks the current
 * looper: on the main thread it shows at once, and on other threads it posts the same work to a
 * shared handler on the main looper. Every toast is made with the application context.
 */
package org.velreren.basecore.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Toasts of the base library. defaultToast shows a short toast from any thread.
 */
public class ToastUtils {

    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    public static void defaultToast(Context context, int resId) {
        if (context != null) {
            defaultToast(context, context.getString(resId));
        }
    }

    public static void defaultToast(final Context context, final String text) {
        if (context == null || text == null) {
            return;
        }
        // Toast.makeText needs a thread with a looper, which is why worker threads hop to the main
        // handler.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            makeText(context, text, Toast.LENGTH_SHORT).show();
        } else {
            sMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    makeText(context, text, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    public static Toast makeText(Context context, String text, int duration) {
        return Toast.makeText(context.getApplicationContext(), text, duration);
    }

    /**
     * A toast placed by gravity, lifted by yOffset dp from that edge.
     */
    public static Toast makeTextByLoaction(Context context, String text, int yOffset, int gravity, int duration) {
        Toast toast = makeText(context, text, duration);
        // The offset is in dp and becomes pixels through density, e.g. yOffset 20 at density 2.5
        // gives 50 px.
        toast.setGravity(gravity, 0, Math.round(yOffset * context.getResources().getDisplayMetrics().density));
        return toast;
    }
}
