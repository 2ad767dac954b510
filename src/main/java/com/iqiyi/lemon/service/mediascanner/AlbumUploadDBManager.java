/*
 * Stores, deletes and queries album-upload records in Realm through a lazily created singleton.
 * Every operation is wrapped as a DBManager.DBTask and handed to DBManager.addTaskInstant, which
 * calls invoke with a Realm instance. Each task returns true from invoke, reports TAG as its info
 * and gives a null merge key. Reads hand the result to the caller on the UI thread.
 */
package com.iqiyi.lemon.service.mediascanner;

import android.support.annotation.NonNull;

import com.iqiyi.lemon.service.data.AlbumUploadService;
import com.iqiyi.lemon.service.giftemplate.ResultCallback;
import com.iqiyi.lemon.service.mediascanner.db.realm.AlbumUploadItem4DB;
import com.iqiyi.lemon.service.mediascanner.db.realm.DBManager;
import com.iqiyi.lemon.utils.Util;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

public final class AlbumUploadDBManager {
    private static final String TAG = "AlbumUploadDBManager";
    private static AlbumUploadDBManager instance;
    private AlbumUploadDBManager() {
        super();
    }

    /**
     * Lazily created without synchronization.
     */
    public static AlbumUploadDBManager getInstance() {
        if (instance == null) {
            instance = new AlbumUploadDBManager();
        }
        return instance;
    }


    /**
     * Converts the item with toDB and writes it with insertOrUpdate.
     */
    public void insertItem(@NonNull final AlbumUploadService.AlbumItem albumItem) {
        DBManager.getInstance().addTaskInstant(new DBManager.DBTask() {
            @Override
            public boolean invoke(Realm realm) {
                realm.insertOrUpdate(albumItem.toDB());
                return true;
            }

            @Override
            public String getInfo() {
                return TAG;
            }

            @Override
            public String getMergeKey() {
                return null;
            }
        });
    }

    /**
     * Deletes only rows whose albumId and filePath both match the item. If nothing matches,
     * nothing is deleted.
     */
    public void deleteItem(@NonNull final AlbumUploadService.AlbumItem albumItem) {
        DBManager.getInstance().addTaskInstant(new DBManager.DBTask() {
            @Override
            public boolean invoke(Realm realm) {
                realm.where(AlbumUploadItem4DB.class).equalTo("albumId", Long.valueOf(albumItem.getAlbumId())).
                        equalTo("filePath", albumItem.getFilePath()).findAll().deleteAllFromRealm();
                return true;
            }

            @Override
            public String getInfo() {
                return TAG;
            }

            @Override
            public String getMergeKey() {
                return null;
            }
        });
    }

    /**
     * Realm rows are copied into plain AlbumItem objects inside invoke, because Realm objects
     * belong to the thread that read them. Only the copied list crosses to the UI thread. An album
     * with no rows delivers an empty list, not null.
     */
    public void getItems(final long albumId, @NonNull final ResultCallback<List<AlbumUploadService.AlbumItem>> resultCallback) {
        DBManager.getInstance().addTaskInstant(new DBManager.DBTask() {
            @Override
            public boolean invoke(Realm realm) {
                RealmResults<AlbumUploadItem4DB> all = realm.where(AlbumUploadItem4DB.class).equalTo("albumId", Long.valueOf(albumId)).findAll();
                final List<AlbumUploadService.AlbumItem> items = new ArrayList<>();
                for (AlbumUploadItem4DB item : all) {
                    items.add(AlbumUploadService.AlbumItem.fromDB(item));
                }
                Util.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        resultCallback.onResult(items);
                    }
                });
                return true;
            }

            @Override
            public String getInfo() {
                return TAG;
            }

            @Override
            public String getMergeKey() {
                return null;
            }
        });
    }
}
