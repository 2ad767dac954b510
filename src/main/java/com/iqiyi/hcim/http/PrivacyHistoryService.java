/*
 * History client that marks every request as private. It overrides the two protected request
 * helpers to add privacy=private to the Bundle before the parent adds the version and sends it.
 * All inherited API methods keep their validation and parsing.
 */
package com.iqiyi.hcim.http;

import android.os.Bundle;

import org.json.JSONObject;

public class PrivacyHistoryService extends HistoryServiceImple {
    private static class SingletonHolder {
        private static final PrivacyHistoryService INSTANCE = new PrivacyHistoryService();
    }

    /**
     * Hides the parent's getInstance: this call returns the private instance, while
     * HistoryServiceImple.getInstance still returns the plain one.
     */
    public static HistoryServiceApi getInstance() {
        return SingletonHolder.INSTANCE;
    }

    @Override
    protected JSONObject performGetRequest(String serviceType, Bundle data) {
        data.putString("privacy", "private");
        return super.performGetRequest(serviceType, data);
    }

    @Override
    protected JSONObject performPostRequest(String serviceType, Bundle data) {
        data.putString("privacy", "private");
        return super.performPostRequest(serviceType, data);
    }

}
