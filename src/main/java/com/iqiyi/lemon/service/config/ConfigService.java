/*
 * Keeps one shared instance that holds the latest parsed switch object. loadConfig replaces that
 * object when the server answers with a value that parses, and getConfig reads from whichever
 * object is current at the time of the call.
 */
package com.iqiyi.lemon.service.config;

import com.alibaba.fastjson.JSONObject;
import com.iqiyi.lemon.app.LemonApplication;
import com.iqiyi.lemon.common.QiyiLog;
import com.iqiyi.lemon.service.data.LemonApi;
import com.iqiyi.lemon.service.data.bean.DynamicConfigBean;
import com.iqiyi.lemon.utils.DeviceUtil;
import com.iqiyi.lemon.utils.StringUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The server's switches for this app. loadConfig fetches the app's dynamic config, whose value is
 * a JSON object of switches such as "ConfigKey_DisableUploadVideo": true; until it has arrived
 * every switch reads false.
 */
public class ConfigService {
    private static final String TAG = "ConfigService";

    private static ConfigService instance;

    /**
     * Replaced whole and never changed in place, so a reader on another thread sees either the old
     * object or the new one.
     */
    private volatile JSONObject configs = new JSONObject();

    public static synchronized ConfigService getInstance() {
        if (instance == null) {
            instance = new ConfigService();
        }
        return instance;
    }

    public void loadConfig() {
        LemonApi.getInstance().getDynamicConfig(DeviceUtil.getAppName(LemonApplication.getInstance()), new Callback<DynamicConfigBean>() {
            @Override
            public void onResponse(Call<DynamicConfigBean> call, Response<DynamicConfigBean> response) {
                DynamicConfigBean bean = response.body();
                // A missing body, missing data or empty value keeps the switches already held, so
                // a bad answer does not clear them.
                if (bean == null || bean.data == null || StringUtil.isEmpty(bean.data.value)) {
                    QiyiLog.w(TAG, "loadConfig : no config : " + response.code());
                    return;
                }
                try {
                    configs = JSONObject.parseObject(bean.data.value);
                    QiyiLog.d(TAG, "loadConfig : " + configs);
                } catch (Exception e) {
                    // A value that is not valid JSON is only logged, and the earlier switches
                    // stay.
                    QiyiLog.w(TAG, "loadConfig : bad config : " + bean.data.value);
                }
            }

            @Override
            public void onFailure(Call<DynamicConfigBean> call, Throwable t) {
                QiyiLog.w(TAG, "loadConfig : " + t);
            }
        });
    }

    public boolean getConfig(String key) {
        // Read once into a local so the null check and the lookup use the same object. A missing
        // key reads false, and a value fastjson cannot turn into a boolean throws and also reads
        // false; with {"ConfigKey_DisableUploadVideo":true}, only that key reads true.
        JSONObject current = configs;
        try {
            return current != null && current.getBooleanValue(key);
        } catch (Exception e) {
            return false;
        }
    }
}
