package org.velreren.context;

import android.content.Context;
import android.os.Build;

import org.json.JSONObject;

/**
 * The core properties of the device for the device fingerprint, as JSON text.
 */
public class ProtectWrapper {

    public static String getCoreProps(Context context) throws Exception {
        JSONObject props = new JSONObject();
        props.put("brand", Build.BRAND);
        props.put("model", Build.MODEL);
        props.put("board", Build.BOARD);
        props.put("hardware", Build.HARDWARE);
        props.put("fingerprint", Build.FINGERPRINT);
        props.put("sdk", Build.VERSION.SDK_INT);
        props.put("pkg", context.getPackageName());
        return props.toString();
    }
}
