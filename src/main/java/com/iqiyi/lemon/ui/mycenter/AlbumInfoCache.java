/*
 * Remembers a file count per album id, using a separate SharedPreferences file for each signed-in
 * user id. One instance per id is kept in INSTANCES and is created on the first getInstance call
 * for that id.
 */
package com.iqiyi.lemon.ui.mycenter;

import android.content.Context;
import android.content.SharedPreferences;

import com.iqiyi.lemon.app.LemonApplication;
import com.iqiyi.lemon.service.passport.PassportService;

import java.util.HashMap;
import java.util.Map;

public class AlbumInfoCache {
    static final Map<String, AlbumInfoCache> INSTANCES = new HashMap<>();
    private final SharedPreferences sp;

    private AlbumInfoCache(String uid) {
        sp = LemonApplication.getInstance()
                .getSharedPreferences("AlbumInfoCache" + uid, Context.MODE_PRIVATE);
    }

    static AlbumInfoCache getInstance() {
        String uid = PassportService.getInstance().getUserId();
        AlbumInfoCache instance = INSTANCES.get(uid);
        if (instance == null) {
            instance = new AlbumInfoCache(uid);
            INSTANCES.put(uid, instance);
        }
        return instance;
    }

    void putFileCount(long albumId, int fileCount) {
        putFileCount(String.valueOf(albumId), fileCount);
    }

    void putFileCount(String albumId, int fileCount) {
        // apply updates the in-memory values at once and writes them to disk in the background.
        sp.edit().putInt(albumId, fileCount).apply();
    }

    int getFileCount(long albumId) {
        return getFileCount(String.valueOf(albumId));
    }

    /**
     * Unknown ids give 0. The long overloads go through String.valueOf, so 42L and "42" share a
     * key.
     */
    int getFileCount(String albumId) {
        return sp.getInt(albumId, 0);
    }
}
