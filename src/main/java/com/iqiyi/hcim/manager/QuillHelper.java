/*
 * Puts every call into Quill behind one permission check: file logging is active only in the
 * hotchat domain or a demo environment. When not permitted, write still echoes the message to the
 * debug log, read returns an empty string and fileList an empty list, so that path never yields
 * null.
 */
package com.iqiyi.hcim.manager;

import android.content.Context;

import com.iqiyi.hcim.core.im.HCSDK;
import com.iqiyi.hcim.http.EnvironmentHelper;
import com.iqiyi.hcim.utils.L;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class QuillHelper {

    public static void init(Context context) {
        try {
            if (isPermit()) {
                Quill.INSTANCE.init(context);
            }
        } catch (Exception e) {
            // Init failures are logged, not thrown, so the caller continues without file logging.
            L.e("QuillHelper init", e);
        }
    }

    public static void write(String message) {
        // Echoed to the debug log whether or not file logging is permitted.
        L.d("Q> " + message);
        if (isPermit()) {
            Quill.INSTANCE.write(message);
        }
    }

    public static String read(String fileName) {
        if (isPermit()) {
            return Quill.INSTANCE.read(fileName);
        }
        return "";
    }

    public static List<File> fileList() {
        if (isPermit()) {
            return Quill.INSTANCE.getFileList();
        }
        return new ArrayList<>();
    }

    private static boolean isPermit() {
        boolean result = false;
        try {
            result = DomainManager.getInstance().isHotchat() || EnvironmentHelper.isDemo(HCSDK.INSTANCE.getSDKContext());
        } catch (Exception e) {
            // Not permitted when the check itself fails
        }
        return result;
    }
}
