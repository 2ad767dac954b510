/*
 * Native-backed implementation of the Qiyi player service. Loading the class loads the
 * "qiyiplayer" library, so the native methods below can be used. initialize builds a JSON
 * parameter string and hands it to native init along with a one-shot JniBridge ticket, and
 * createPlayer makes native players and wraps them in QiyiCppVideoPlayer.
 */
package com.iqiyi.lemon.service.player;

import com.iqiyi.lemon.app.LemonApplication;
import com.iqiyi.lemon.common.QiyiLog;
import com.iqiyi.lemon.service.systeminfo.SystemInfoService;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class QiyiCppVideoPlayerService extends QiyiVideoPlayerService {

    static {
        System.loadLibrary("qiyiplayer");
    }

    @Override
    public String tag() {
        return "QiyiCppVideoPlayerService";
    }

    @Override
    public VideoPlayerService.Status initialize(InitializeCallback initializeCallback) {
        addInitializeCallback(initializeCallback);
        status = VideoPlayerService.Status.Get(QiyiInitPlayerService(getInitializeParams(),
                JniBridge.registerJniBridgeTicket(new JniBridge.JniCallback() {
                    @Override
                    public void onCallback(String msg0, String msg1, String tag, int ticket) {
                        QiyiLog.d(tag(), "initialize : onCallback : " + msg0 + ", " + msg1 + ", " + tag);
                        boolean rst = "0".equals(msg1);
                        notifyInitializeCallback(rst);
                        JniBridge.unregisterJniBridgeTicket(ticket);
                    }
                }, "QiyiCppVideoPlayerService.initialize", false)));
        if (VideoPlayerService.Status.Initialized == status) {
            notifyInitializeCallback(true);
        } else if (VideoPlayerService.Status.Uninitialized == status){
            notifyInitializeCallback(false);
        }
        return status;
    }

    /**
     * If building the JSON throws, the method falls back to the literal "{}".
     */
    protected String getInitializeParams() {
        String jsonParams = "{}";
        try {
            JSONObject jsonObject = new JSONObject();

            jsonObject.put("business_user", "vr_andriod_player");
            jsonObject.put("platform", 9);
            jsonObject.put("platform_code", SystemInfoService.getInstance().getPlatformCode());
            jsonObject.put("module_path_json", VideoPlayerUtil.getQiyiLibraryStr());
            jsonObject.put("app_version", SystemInfoService.getInstance().getAppVersion());
            jsonObject.put("device_id", SystemInfoService.getInstance().getDeviceId());
            jsonObject.put("p1_id", 422);
            jsonObject.put("p2_id", 3401);
            jsonObject.put("config_root_directory", getSDKRootPath());
            jsonObject.put("data_root_directory", getSDKRootPath());
            jsonParams = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        QiyiLog.d(tag(), "getInitializeParams : jsonParams : " + jsonParams);
        return jsonParams;
    }

    /**
     * Returns the app files directory with a trailing separator, for example "/x/files" becomes
     * "/x/files/". If the directory does not exist the result is empty.
     */
    protected String getSDKRootPath() {
        String rootPath = "";
        File csFileRootDir = LemonApplication.getInstance().getFilesDir();
        if (csFileRootDir.exists()) {
            rootPath = csFileRootDir.getAbsolutePath();
            if (!rootPath.endsWith(File.separator)) {
                rootPath = rootPath + File.separator;
            }
        }
        return rootPath;
    }

    @Override
    public VideoPlayer createPlayer() {
        // The ticket is registered with a null callback before the player exists, because native
        // creation needs it; QiyiCppVideoPlayer.initialize attaches the real callback later.
        int jniBridgeTicket = JniBridge.registerJniBridgeTicket(null, "QiyiCppVideoPlayer", false);
        int playerId = CreateVideoPlayer(category.code(), jniBridgeTicket);
        QiyiLog.d(tag(), "createPlayer : " + playerId);
        // A negative id means creation failed: the unused ticket is removed and null is returned.
        if (playerId < 0) {
            JniBridge.unregisterJniBridgeTicket(jniBridgeTicket);
        }
        return playerId >= 0 ? new QiyiCppVideoPlayer(playerId, jniBridgeTicket) : null;
    }

    protected native int QiyiInitPlayerService(String initParams, int jniBridgeTicket);

    protected native int CreateVideoPlayer(int category, int jniBridgeTicket);

}
