package org.velreren.video.module.icommunication.ipc;

import android.app.Application;
import android.os.Build;

import java.io.BufferedReader;
import java.io.FileReader;

import org.velreren.android.corejar.debug.DebugLog;

/**
 * Name of the running process, without a Context.
 */
public class ProcessUtil {

    private static final String TAG = "ProcessUtil";

    /**
     * Asks the framework on Android 9 and later, else reads /proc/self/cmdline. Null when neither
     * gives a name.
     */
    public static String getProcessNameInner() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String name = Application.getProcessName();
            if (name != null && name.length() > 0) {
                return name;
            }
        }
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/self/cmdline"));
            String line = reader.readLine();
            return line == null ? null : line.trim();
        } catch (Exception e) {
            DebugLog.e(TAG, "getProcessNameInner: ", e);
            return null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
