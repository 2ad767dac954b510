package com.iqiyi.lemon.service.player;

import com.iqiyi.lemon.app.LemonApplication;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Where the native player finds its modules: the app's native library folder, as the JSON object
 * that QiyiCppVideoPlayerService passes in its "module_path_json" parameter.
 */
final class VideoPlayerUtil {

    private VideoPlayerUtil() {
    }

    static String getQiyiLibraryStr() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("library_path", LemonApplication.getInstance().getApplicationInfo().nativeLibraryDir);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }
}
