/*
 * Stores draft feeds as JSON strings in one SharedPreferences file per user, keyed by album id.
 * getInstance picks the instance for whoever is logged in at the time of the call, creating and
 * remembering one per user id. After a user switch, reads and writes therefore go to that user's
 * separate file.
 */
package com.iqiyi.lemon.ui.feedpublish;

import android.content.Context;
import android.content.SharedPreferences;

import com.iqiyi.lemon.app.LemonApplication;
import com.iqiyi.lemon.service.passport.PassportService;

import java.util.HashMap;
import java.util.Map;

public class FeedCache {

    private final static Map<String, FeedCache> INSTANCES = new HashMap<>();

    private final SharedPreferences sp;
    private FeedCache(String userId) {
        sp = LemonApplication.getInstance().getSharedPreferences("FeedCache" + userId, Context.MODE_PRIVATE);
    }

    synchronized static FeedCache getInstance() {
        String userId = PassportService.getInstance().getUserId();
        FeedCache instance = INSTANCES.get(userId);
        if (instance == null) {
            instance = new FeedCache(userId);
            INSTANCES.put(userId, instance);
        }

        return instance;
    }

    synchronized void put(long albumId, String jsonString) {
        // apply() writes asynchronously, and a later put for the same album id overwrites the
        // earlier draft.
        sp.edit().putString(String.valueOf(albumId), jsonString).apply();
    }

    synchronized String get(long albumId) {
        return sp.getString(String.valueOf(albumId), null);
    }
}
