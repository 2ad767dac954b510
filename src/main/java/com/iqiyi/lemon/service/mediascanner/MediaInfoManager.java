/*
 * Keeps media files and albums in in-memory maps, answers queries from them, and after each change
 * queues DBManager write tasks. restoreDBData loads both maps; until both loads have finished,
 * each operation is held in a RetryRunnable that retries on the handler thread every 200 ms. Map
 * access happens under the instance's monitor, and OnOpListener results are delivered outside the
 * lock, before DB tasks are queued. Files and albums reference each other by id, so edits update
 * both sides and may recompute a cover. saveAlbumInfo exports JSON snapshots to two files on
 * another thread.
 */
package com.iqiyi.lemon.service.mediascanner;

import android.os.Handler;
import android.os.HandlerThread;
import android.util.Pair;

import com.iqiyi.lemon.app.LemonApplication;
import com.iqiyi.lemon.common.QiyiLog;
import com.iqiyi.lemon.service.mediascanner.db.realm.AlbumInfo;
import com.iqiyi.lemon.service.mediascanner.db.realm.AlbumInfoDBUtil;
import com.iqiyi.lemon.service.mediascanner.db.realm.DBManager;
import com.iqiyi.lemon.service.mediascanner.db.realm.MediaFile;
import com.iqiyi.lemon.service.mediascanner.db.realm.MediaFileDBUtil;
import com.iqiyi.lemon.utils.StringUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

public class MediaInfoManager {

    private static final String TAG = "MediaInfoManager";

    /**
     * Receives an operation's outcome: onOpSuccess gets a list that may be empty when nothing
     * matched, while onOpFail gets a short reason and is only used for rejected input, called
     * synchronously on the caller's thread before any waiting for restore.
     */
    public interface OnOpListener<T> {
        void onOpSuccess(List<T> info);

        void onOpFail(String reason);
    }

    /**
     * Lets checkAddAlbumInfoByAlbumCategory hand the album found for a category, or null, to
     * onUpdateAlbum while the lock is held; a non-null return is stored and persisted, and
     * onFinished then receives both the found and the returned album outside the lock.
     */
    public interface CheckAddAlbumInfoCallback {
        AlbumInfo onUpdateAlbum(AlbumInfo album);

        void onFinished(AlbumInfo existingAlbum, AlbumInfo updatedAlbum);
    }

    /**
     * Files currently considered present, keyed by file id; restored from DB rows whose delete
     * flag is Delete_Not. Cover selection, album queries and searches read only this map.
     */
    private Map<String, MediaFile> mMediaFileMap = new HashMap<>();
    /**
     * Keyed by file id; filled from Delete_App rows at restore and by deleteMediaFile with
     * Delete_App, so path checks in checkAddMediaFilesByPath still see these files and do not add
     * them again.
     */
    private Map<String, MediaFile> mMediaFileMapDeleted = new HashMap<>(); //save app deleted files
    /**
     * Albums keyed by album id; each put in this class uses getId() as the key, so a lookup by id
     * and a scan comparing getId() find the same entry.
     */
    private Map<String, AlbumInfo> mAlbumInfoMap = new HashMap<>();

    /**
     * Set by the two restore callbacks; getIsDBRestoreFinished needs both true before queued
     * operations may run.
     */
    private boolean mIsMediaFileDBRestoreFinished = false;
    private boolean mIsAlbumInfoDBRestoreFinished = false;

    /**
     * Shared DBManager; addTaskInstant is used for the two restore loads and addTask for every
     * write that follows a change in memory.
     */
    protected DBManager dbManager;
    private static MediaInfoManager instance = null;
    /**
     * Lazily creates one shared instance with double-checked locking on the class; the constructor
     * stays public, and each construction starts its own handler thread.
     */
    public static MediaInfoManager getInstance() {
        if( instance == null ) {
            synchronized (MediaInfoManager.class) {
                if( instance == null ) {
                    instance = new MediaInfoManager();
                }
            }
        }
        return instance;
    }

    /**
     * memoryThread is created by its field initializer before this body runs; it must be started
     * first, because HandlerThread.getLooper returns null for a thread that has not started and
     * otherwise waits until the looper exists.
     */
    public MediaInfoManager() {
        memoryThread.start();
        handler = new Handler(memoryThread.getLooper());

        dbManager = DBManager.getInstance();
    }

    /**
     * Queues both full-table loads; the two are independent and each sets its own finished flag in
     * its callback, so their completion order does not matter. Operations issued earlier keep
     * retrying until both have finished.
     */
    public void restoreDBData()
    {
        queryAllMediaFilesFromDB();
        queryAllAlbumInfosFromDB();
    }

    /**
     * True only after both maps have been rebuilt; checked by RetryRunnable before running each
     * queued action.
     */
    public boolean getIsDBRestoreFinished()
    {
        return mIsMediaFileDBRestoreFinished && mIsAlbumInfoDBRestoreFinished;
    }

    /////////////////////////////////////////////////////////////////////////////////////////////
    // Async instant retry support
    /////////////////////////////////////////////////////////////////////////////////////////////
    protected static final int RetryDuration = 200;
    /**
     * Polls the restore state: when ready it runs the wrapped action on the current thread,
     * otherwise it schedules a fresh wrapper for the same action on handler after RetryDuration
     * milliseconds, so the action still runs exactly once. If restore finishes at 450 ms, an early
     * call is checked at about 0, 200, 400 and 600 ms and runs at the last check.
     */
    protected class RetryRunnable implements Runnable {
        protected Runnable action;
        public RetryRunnable(Runnable action) {
            this.action = action;
        }

        @Override
        public void run() {
            if (getIsDBRestoreFinished()) {
                if (action != null) {
                    action.run();
                }
            } else {
                handler.postDelayed(
                        new RetryRunnable(action), RetryDuration
                );
            }
        }
    }

    /**
     * Runs r at once on the calling thread when the maps are already restored; otherwise r later
     * runs on memoryThread. Callers therefore cannot rely on which thread delivers their listener
     * callbacks unless the action itself posts to handler.
     */
    protected void invokeAfterDBRestored(Runnable r) {
        RetryRunnable runnable = new RetryRunnable(r);
        runnable.run();
    }

    /*****************************************************************************
     *
     *
            album info op interfaces
     *
     ******************************************************************************/

    public void queryAlbumInfo(final String albumID, final OnOpListener<AlbumInfo> listener){

        // Scans all albums for one whose id equals albumID; since the map is keyed by that same
        // id, the result holds at most one album, and an unknown id gives an empty success list
        // rather than a failure.
        invokeAfterDBRestored(new Runnable() {
            @Override
            public void run() {
                List<AlbumInfo> list = new ArrayList<>();
                synchronized (MediaInfoManager.this)
                {
                    for (Map.Entry<String, AlbumInfo> entry : mAlbumInfoMap.entrySet()) {
                        AlbumInfo albumInfo = entry.getValue();

                        if(albumInfo.getId().contentEquals(albumID)) {
                            list.add(albumInfo);
                        }
                    }
                }

                if (listener != null) {
                    listener.onOpSuccess(list);
                }
            }
        });

    }

    /**
     * An empty category returns every album; otherwise only albums whose category matches exactly,
     * character for character. No match still reports success with an empty list.
     */
    public void queryAlbumInfoByCategory(final String albumCategory, final OnOpListener<AlbumInfo> listener){

        invokeAfterDBRestored(new Runnable() {
            @Override
            public void run() {
                List<AlbumInfo> list = new ArrayList<>();
                synchronized (MediaInfoManager.this)
                {
                    for (Map.Entry<String, AlbumInfo> entry : mAlbumInfoMap.entrySet()) {
                        AlbumInfo albumInfo = entry.getValue();
                        //empty: get all
                        if(albumCategory.isEmpty()) {
                            list.add(albumInfo);
                        } else {
                            if (albumInfo.getCategory().contentEquals(albumCategory)) {
                                list.add(albumInfo);
                            }
                        }
                    }
                }

                if (listener != null) {
                    listener.onOpSuccess(list);
                }
            }
        });

    }

    /**
     * Replaces the album map with the full DB contents under the lock, skipping null rows; a later
     * row with an already seen id overwrites the earlier one. The finished flag is raised only
     * after the map is filled.
     */
    private void queryAllAlbumInfosFromDB(){
        dbManager.addTaskInstant(AlbumInfoDBUtil.createQueryAllAlbumInfosDBTask(new AlbumInfoDBUtil.QueryAllAlbumInfosDBTaskCallback() {
            @Override
            public void onFinished(List<AlbumInfo> albumInfoList) {
                synchronized (MediaInfoManager.this)
                {
                    mAlbumInfoMap.clear();
                    for (int i=0; i<albumInfoList.size(); i++) {
                        AlbumInfo info = albumInfoList.get(i);
                        if (info != null) {
                            mAlbumInfoMap.put(info.getId(), info);
                        }
                    }
                }

                mIsAlbumInfoDBRestoreFinished = true;
            }
        }));
    }

    //////////////////////////////////////////////////////////////////////////////////////////
    // Add Album with check
    // This API provides an entry for checking whether the album exists
    // If yes, updater would be applied to update entity and then add entity to DB
    // If no, the new entity created by updater would be added to db
    // have to ensure that updater does not introduce async operations
    //////////////////////////////////////////////////////////////////////////////////////////
    public void checkAddAlbumInfoByAlbumCategory(final String categoryName,
                                                 final CheckAddAlbumInfoCallback callback){
        // Always hops onto memoryThread through handler.post, even when restore is done, so calls
        // of this method run one after another there; the search and the store of the updated
        // album share one locked block, so no other operation here can change the album map
        // between them. The first album with the category wins, in HashMap iteration order, and
        // onUpdateAlbum gets null when none matches.
        invokeAfterDBRestored(new Runnable() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        AlbumInfo updatedAlbum = null;
                        AlbumInfo existingAlbum = null;
                        synchronized (MediaInfoManager.this)
                        {
                            for (Map.Entry<String, AlbumInfo> entry : mAlbumInfoMap.entrySet()) {
                                if (!entry.getValue().getCategory().contentEquals(categoryName)) {
                                    continue;
                                }
                                existingAlbum = entry.getValue();
                                break;
                            }

                            if (callback != null) {
                                updatedAlbum = callback.onUpdateAlbum(existingAlbum);
                                if (updatedAlbum != null) {
                                    mAlbumInfoMap.put(updatedAlbum.getId(), updatedAlbum);
                                }
                            }
                        }

                        if (callback != null) {
                            callback.onFinished(existingAlbum, updatedAlbum);
                        }

                        if (updatedAlbum != null) {
                            // Persisting happens only when the callback returned an album;
                            // returning null from onUpdateAlbum leaves both memory and database
                            // untouched.
                            dbManager.addTask(AlbumInfoDBUtil.createAddAlbumDBTask(updatedAlbum));
                        }
                    }
                });
            }
        });
    }

    /**
     * A null album fails immediately without waiting for restore. Otherwise the album is stored
     * under its id, replacing any album with the same id, reported back, and then queued for
     * writing to the database.
     */
    public void addAlbumInfo(final AlbumInfo album, final OnOpListener<AlbumInfo> listener){
        if (album == null) {
            if (listener != null) {
                listener.onOpFail("null input");
            }
            return;
        }

        invokeAfterDBRestored(new Runnable() {
            @Override
            public void run() {
                List<AlbumInfo> list = new ArrayList<>();
                synchronized (MediaInfoManager.this)
                {
                    mAlbumInfoMap.put(album.getId(), album);
                    list.add(album);
                }

                if (listener != null) {
                    listener.onOpSuccess(list);
                }

                dbManager.addTask(AlbumInfoDBUtil.createAddAlbumDBTask(album));
            }
        });

    }

    /**
     * Removes the album from memory and detaches its id from each member file still in the valid
     * file map; those files are collected so their changed album links can be re-saved in one
     * batch task.
     */
    public void deleteAlbumInfo(final String albumId, final OnOpListener<AlbumInfo> listener){
        if (StringUtil.isEmpty(albumId)) {
            if (listener != null) {
                listener.onOpFail("null input");
            }
            return;
        }

        invokeAfterDBRestored(new Runnable() {
            @Override
            public void run() {
                List<AlbumInfo> list = new ArrayList<>();
                List<MediaFile> updatedMediaList = new ArrayList<>();
                synchronized (MediaInfoManager.this)
                {
                    if (mAlbumInfoMap.containsKey(albumId)) {
                        AlbumInfo albumInfo = mAlbumInfoMap.get(albumId);
                        mAlbumInfoMap.remove(albumId);
                        list.add(albumInfo);

                        String[] ids = albumInfo.getIdsArray();
                        if (ids != null) {
                            for (String fileId : ids) {
                                MediaFile file = mMediaFileMap.get(fileId);
                                if (file != null) {
                                    file.setRelatedAlbumsReduce(albumId);
                                    updatedMediaList.add(file);
                                }
                            }
                        }
                    }
                }

                if (listener != null) {
                    listener.onOpSuccess(list);
                }

                // Both DB tasks are queued even when the id was not in memory; the delete then
                // targets only the database row and the file batch is empty.
                dbManager.addTask(AlbumInfoDBUtil.createDeleteAlbumDBTask(albumId));
                dbManager.addTask(MediaFileDBUtil.createAddMediaFileDBTask(updatedMediaList));
            }
        });

    }

    /**
     * Matches album names exactly through contentEquals, not by substring or ignoring case; the
     * result may hold several albums sharing a name.
     */
    public void searchAlbumInfos(final String key, final OnOpListener<AlbumInfo> listener){

        invokeAfterDBRestored(new Runnable() {
            @Override
            public void run() {
                List<AlbumInfo> list = new ArrayList<>();
                synchronized (MediaInfoManager.this)
                {
                    for (Map.Entry<String, AlbumInfo> entry : mAlbumInfoMap.entrySet()) {
                        AlbumInfo albumInfo = entry.getValue();
                        if(albumInfo.getName().contentEquals(key)) {
                            list.add(albumInfo);
                        }
                    }
                }
                if (listener != null) {
                    listener.onOpSuccess(list);
                }
            }
        });

    }


    /**
     * Renames the album in memory and passes the new and old names to SearchService.renameTag
     * while still holding the lock, so no other operation here runs between the two. An unknown id
     * gives an empty success list and no DB write.
     */
    public void setAlbumName(final String albumId,
                             final String userDefName,
                             final OnOpListener<AlbumInfo> listener){

        invokeAfterDBRestored(new Runnable() {
            @Override
            public void run() {
                List<AlbumInfo> list = new ArrayList<>();
                synchronized (MediaInfoManager.this)
                {
                    AlbumInfo albumInfo = mAlbumInfoMap.get(albumId);
                    if (albumInfo != null) {
                        String oldName = albumInfo.getName();
                        albumInfo.setName(userDefName);
                        list.add(albumInfo);

                        SearchService.getInstance().renameTag(userDefName, oldName);
                    }
                }

                if (listener != null) {
                    listener.onOpSuccess(list);
                }

                for (AlbumInfo info : list) {
                    dbManager.addTask(AlbumInfoDBUtil.createAddAlbumDBTask(info));
                }
            }
        });

    }

    /**
     * Stores a note beside the album name; as with setAlbumName, a missing album yields an empty
     * list and nothing is written.
     */
    public void setAlbumNameNote(final String albumId,
                                 final String note,
                                 final OnOpListener<AlbumInfo> listener){

        invokeAfterDBRestored(new Runnable() {
            @Override
            public void run() {
                List<AlbumInfo> list = new ArrayList<>();
                synchronized (MediaInfoManager.this)
                {
                    AlbumInfo albumInfo = mAlbumInfoMap.get(albumId);
                    if (albumInfo != null) {
                        albumInfo.setNameNote(note);
                        list.add(albumInfo);
                    }
                }

                if (listener != null) {
                    listener.onOpSuccess(list);
                }

                for (AlbumInfo info : list) {
                    dbManager.addTask(AlbumInfoDBUtil.createAddAlbumDBTask(info));
                }
            }
        });

    }

    /**
     * Sets a user-defined cover only when both the album and the file are in memory; the file must
     * be in the valid map, so an app-deleted file cannot become a cover. The cover keeps the
     * file's id, path and its modify date parsed to a timestamp.
     */
    public void setAlbumCover(final String albumID,
                              final String fileId,
                              final OnOpListener<AlbumInfo> listener){

        invokeAfterDBRestored(new Runnable() {
            @Override
            public void run() {
                List<AlbumInfo> list = new ArrayList<>();
                synchronized (MediaInfoManager.this)
                {
                    AlbumInfo albumInfo = mAlbumInfoMap.get(albumID);
                    MediaFile file = mMediaFileMap.get(fileId);
                    if (albumInfo != null && file != null) {
                        albumInfo.setUserDefinedCover(file.getId(), file.getFilePath(),
                                MediaScanUtil.parseTimestamp(file.getFileModifyDate()));
                        list.add(albumInfo);
                    }
                }

                if (listener != null) {
                    listener.onOpSuccess(list);
                }

                for (AlbumInfo info : list) {
                    dbManager.addTask(AlbumInfoDBUtil.createAddAlbumDBTask(info));
                }
            }
        });

    }

    //add media files to existing album
    public void addFilesToAlbum(final String albumID,
                                final List<String> filesIdList,
                                final OnOpListener<AlbumInfo> listener){

        // Rejects a blank album id or a null or empty id list synchronously. Ids not found in the
        // valid file map are skipped, while found files are linked on both sides: the album gains
        // the file id and the file gains the album id.
        if (StringUtil.isEmpty(albumID) || filesIdList == null || filesIdList.size() == 0) {
            if (listener != null) {
                listener.onOpFail("null input");
            }
            return;
        }

        invokeAfterDBRestored(new Runnable() {
            @Override
            public void run() {
                List<AlbumInfo> list = new ArrayList<>();
                ArrayList<MediaFile> updatedFileList = new ArrayList<>();
                synchronized (MediaInfoManager.this)
                {
                    AlbumInfo albumInfo = mAlbumInfoMap.get(albumID);
                    if (albumInfo != null) {
                        for (String fileId : filesIdList) {
                            MediaFile file = mMediaFileMap.get(fileId);
                            if (file != null) {
                                albumInfo.setIdsAppend(fileId);
                                file.setRelatedAlbumsAppend(albumID);
                                updatedFileList.add(file);
                            }
                        }

                        // updateAlbumCover picks the newest member file and clears the
                        // user-defined cover flag, so after this call the cover follows the newest
                        // file even if one was set through setAlbumCover.
                        updateAlbumCover(albumInfo);

                        list.add(albumInfo);
                    }
                }

                if (listener != null) {
                    listener.onOpSuccess(list);
                }

                for (AlbumInfo info : list) {
                    dbManager.addTask(AlbumInfoDBUtil.createAddAlbumDBTask(info));
                }

                // All changed files go to the database in one batch task after the album write;
                // the batch is empty when no id was found.
                dbManager.addTask(MediaFileDBUtil.createAddMediaFileDBTask(updatedFileList));
            }
        });


    }


    /*****************************************************************************
     *
     *
        media file op interfaces
     *
     ******************************************************************************/

    public void queryMediaFile(final String mediaFileId, final OnOpListener<MediaFile> listener){

        // Looks only in the valid map, so a file deleted by the app is reported as absent through
        // an empty success list.
        invokeAfterDBRestored(new Runnable() {
            @Override
            public void run() {
                List<MediaFile> list = new ArrayList<>();
                synchronized (MediaInfoManager.this)
                {
                    MediaFile file = mMediaFileMap.get(mediaFileId);
                    if (file != null) {
                        list.add(file);
                    }
                }

                if (listener != null) {
                    listener.onOpSuccess(list);
                }
            }
        });

    }

    /**
     * Returns each valid file that belongs to at least one album of the given category; the inner
     * break stops after the first matching album, so a file in two such albums appears once. Album
     * ids on a file that no longer resolve to an album are ignored.
     */
    public void queryMediaFilesByAlbumCategory(final String categoryName, final OnOpListener<MediaFile> listener){
        if (StringUtil.isEmpty(categoryName)) {
            if (listener != null) {
                listener.onOpFail("null input");
            }
            return;
        }

        invokeAfterDBRestored(new Runnable() {
            @Override
            public void run() {
                List<MediaFile> list = new ArrayList<>();
                synchronized (MediaInfoManager.this)
                {
                    for (Map.Entry<String, MediaFile> entry : mMediaFileMap.entrySet()) {
                        MediaFile file = entry.getValue();
                        String[] albums = file.getRelatedAlbumsList();
                        if (albums == null) {
                            continue;
                        }

                        for (String albumId : albums) {
                            AlbumInfo albumInfo = mAlbumInfoMap.get(albumId);
                            if (albumInfo == null) {
                                continue;
                            }

                            if (categoryName.equals(albumInfo.getCategory())) {
                                list.add(entry.getValue());
                                break;
                            }
                        }
                    }
                }

                if (listener != null) {
                    listener.onOpSuccess(list);
                }
            }
        });

    }

    //CAUTION: only return valid items
    public void queryAllMediaFiles(final OnOpListener<MediaFile> listener){

        // The returned list is new, but its elements are the same MediaFile objects held in the
        // map, so changing them changes what later queries here return.
        invokeAfterDBRestored(new Runnable() {
            @Override
            public void run() {
                List<MediaFile> list = new ArrayList<>();
                synchronized (MediaInfoManager.this)
                {
                    for (MediaFile file : mMediaFileMap.values()) {
                        list.add(file);
                    }
                }
                if (listener != null) {
                    listener.onOpSuccess(list);
                }
            }
        });

    }

    /**
     * Valid files are listed first, followed by the files deleted by the app.
     */
    public void queryAllMediaFilesIncludeAppDeleteFile(final OnOpListener<MediaFile> listener){

        invokeAfterDBRestored(new Runnable() {
            @Override
            public void run() {
                List<MediaFile> list = new ArrayList<>();
                synchronized (MediaInfoManager.this)
                {
                    for (MediaFile file : mMediaFileMap.values()) {
                        list.add(file);
                    }
                    for (MediaFile file : mMediaFileMapDeleted.values()) {
                        list.add(file);
                    }
                }
                if (listener != null) {
                    listener.onOpSuccess(list);
                }
            }
        });

    }

    /**
     * Rebuilds both file maps from the DB under the lock: Delete_Not rows become valid files,
     * Delete_App rows go to the deleted map, and rows with any other delete flag stay out of
     * memory. A null list leaves both maps empty but still marks the restore as finished.
     */
    private void queryAllMediaFilesFromDB(){
        dbManager.addTaskInstant(MediaFileDBUtil.createQueryAllMediaFilesDBTask(new MediaFileDBUtil.QueryAllMediaFilesDBTaskCallback() {
            @Override
            public void onFinished(List<MediaFile> mediaFiles) {
                synchronized (MediaInfoManager.this) {
                    mMediaFileMap.clear();
                    mMediaFileMapDeleted.clear();
                    if (mediaFiles != null) {
                        for (int i = 0; i < mediaFiles.size(); i++) {
                            MediaFile file = mediaFiles.get(i);
                            if (file != null) {
                                if (file.getIsDelete() == MediaScanConfig.DeleteFlag.Delete_Not.getFlag()) {
                                    mMediaFileMap.put(file.getId(), file);
                                } else if (file.getIsDelete() == MediaScanConfig.DeleteFlag.Delete_App.getFlag()) {
                                    mMediaFileMapDeleted.put(file.getId(), file);
                                }
                            }
                        }
                    }
                }

                mIsMediaFileDBRestoreFinished = true;
            }
        }));
    }

    /**
     * Unlike queryMediaFile, the lookup is always posted to handler, so the answer is delivered on
     * memoryThread and ordered after work already queued there, such as pending
     * checkAddMediaFilesByPath runs.
     */
    public void checkMediaFileExist(final String mediaFileID, final OnOpListener<MediaFile> listener){
        if (StringUtil.isEmpty(mediaFileID)) {
            if (listener != null) {
                listener.onOpFail("null input");
            }
            return;
        }

        invokeAfterDBRestored(new Runnable() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        List<MediaFile> list = new ArrayList<>();
                        synchronized (MediaInfoManager.this)
                        {
                            MediaFile file = mMediaFileMap.get(mediaFileID);
                            if (file != null) {
                                list.add(file);
                            }
                        }

                        if (listener != null) {
                            listener.onOpSuccess(list);
                        }
                    }
                });
            }
        });
    }

    /**
     * Stores the file under its id, replacing any valid entry with that id, then reports and
     * persists it. A null file fails at once on the caller's thread.
     */
    public void addMediaFile(final MediaFile file, final OnOpListener<MediaFile> listener){
        if (file == null) {
            if (listener != null) {
                listener.onOpFail("null input");
            }
            return;
        }

        invokeAfterDBRestored(new Runnable() {
            @Override
            public void run() {
                List<MediaFile> list = new ArrayList<>();
                synchronized (MediaInfoManager.this)
                {
                    mMediaFileMap.put(file.getId(), file);
                }

                list.add(file);
                if (listener != null) {
                    listener.onOpSuccess(list);
                }

                dbManager.addTask(MediaFileDBUtil.createAddMediaFileDBTask(file));
            }
        });

    }

    public void addMediaFiles(List<MediaFile> files, final OnOpListener<MediaFile> listener){
        if (files == null) {
            if (listener != null) {
                listener.onOpFail("null input");
            }
            return;
        }

        // Copies the caller's list before deferring, so later changes the caller makes to its own
        // list do not affect what is stored; the copy is what the listener receives and what the
        // single batch DB task writes.
        final List<MediaFile> list = new ArrayList<MediaFile>(files);
        invokeAfterDBRestored(new Runnable() {
            @Override
            public void run() {
                synchronized (MediaInfoManager.this)
                {
                    for (MediaFile file : list) {
                        mMediaFileMap.put(file.getId(), file);
                    }
                }

                if (listener != null) {
                    listener.onOpSuccess(list);
                }

                dbManager.addTask(MediaFileDBUtil.createAddMediaFileDBTask(list));
            }
        });

    }

    //paths already known in memory, valid or deleted by the app, are skipped
    public void checkAddMediaFilesByPath(final List<String> mediaFilePaths, final OnOpListener<MediaFile> listener){
        // Runs on memoryThread through handler.post; the set of known paths is rebuilt from both
        // maps on each call, under the same lock as the inserts, so a path added by one call is
        // seen by the next.
        if (mediaFilePaths == null) {
            if (listener != null) {
                listener.onOpFail("null input");
            }
            return;
        }

        invokeAfterDBRestored(new Runnable() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        List<MediaFile> list = new ArrayList<>();
                        synchronized (MediaInfoManager.this)
                        {
                            Set<String> filePaths = new HashSet<>();
                            for (MediaFile file : mMediaFileMap.values()) {
                                filePaths.add(file.getFilePath());
                            }
                            for (MediaFile file : mMediaFileMapDeleted.values()) {
                                filePaths.add(file.getFilePath());
                            }

                            for (String path : mediaFilePaths) {
                                if (!filePaths.contains(path)) {
                                    File file = new File(path);

                                    // A new record takes its fields from the file system: absolute
                                    // path, name, and the last-modified time in milliseconds as a
                                    // decimal string, which File.lastModified gives as 0 when the
                                    // file does not exist or cannot be read; its state is marked
                                    // as scanned.
                                    MediaFile mediaFile = MediaFile.create();
                                    mediaFile.setFilePath(file.getAbsolutePath());
                                    mediaFile.setFileName(file.getName());
                                    mediaFile.setFileModifyDate("" + file.lastModified());
                                    mediaFile.setOpStateBor(MediaScanConfig.MediaFileState.MFS_Scanned.val);

                                    list.add(mediaFile);
                                    mMediaFileMap.put(mediaFile.getId(), mediaFile);
                                }
                            }
                        }

                        if (listener != null) {
                            listener.onOpSuccess(list);
                        }

                        // Unlike addMediaFiles, each new record gets its own DB task.
                        for (MediaFile info : list) {
                            dbManager.addTask(MediaFileDBUtil.createAddMediaFileDBTask(info));
                        }
                    }
                });
            }
        });

    }


    /**
     * Removes the file from the valid map whatever the flag; only Delete_App keeps it in memory,
     * in the deleted map, while other flags drop it from memory altogether. An id not in the valid
     * map leads to an empty success list and no DB task.
     */
    public void deleteMediaFile(final String mediaFileID, final MediaScanConfig.DeleteFlag deleteFlag, final OnOpListener<MediaFile> listener){
        if (StringUtil.isEmpty(mediaFileID)) {
            if (listener != null) {
                listener.onOpFail("null input");
            }
            return;
        }

        invokeAfterDBRestored(new Runnable() {
            @Override
            public void run() {
                List<MediaFile> list = new ArrayList<>();
                List<AlbumInfo> updatedAlbumList = new ArrayList<>();
                synchronized (MediaInfoManager.this)
                {
                    MediaFile file = mMediaFileMap.remove(mediaFileID);
                    if (deleteFlag == MediaScanConfig.DeleteFlag.Delete_App && file != null) {
                        mMediaFileMapDeleted.put(file.getId(), file);
                    }

                    if (file != null) {
                        String[] albumIds = file.getRelatedAlbumsList();
                        if (albumIds != null) {
                            for (String albumId : albumIds) {
                                if (albumId == null) {
                                    continue;
                                }

                                AlbumInfo albumInfo = mAlbumInfoMap.get(albumId);
                                if (albumInfo != null) {
                                    albumInfo.setIdsReduce(mediaFileID);

                                    // The cover is recomputed only when the removed file was the
                                    // cover, but every album that held the file is re-saved
                                    // because its id list changed.
                                    if (mediaFileID.equals(albumInfo.getCoverFileId())) {
                                        updateAlbumCover(albumInfo);
                                    }

                                    //mark as changed to re-store to db
                                    updatedAlbumList.add(albumInfo);
                                }
                            }
                        }

                        list.add(file);
                    }
                }

                if (listener != null) {
                    listener.onOpSuccess(list);
                }

                for (MediaFile info : list) {
                    // One delete task per removed file, carrying the caller's flag; the album
                    // rewrites are queued after these.
                    dbManager.addTask(MediaFileDBUtil.createDeleteMediaFileDBTask(
                            info.getId(), deleteFlag));
                }

                for (AlbumInfo info : updatedAlbumList) {
                    dbManager.addTask(AlbumInfoDBUtil.createAddAlbumDBTask(info));
                }
            }
        });

    }

    /**
     * Unlinks one file from one album on both sides without deleting the file: the album drops the
     * id, recomputing the cover if it was the cover, and the file drops the album id and the
     * album's category from its tags. Each side is updated when present, so with the album missing
     * the file's link is still removed but its tag stays.
     */
    public void deleteMediaFileFromAlbum(final String albumID, final String mediaFileID,
                                         final OnOpListener<MediaFile> listener){
        if (StringUtil.isEmpty(albumID) || StringUtil.isEmpty(mediaFileID)) {
            if (listener != null) {
                listener.onOpFail("null input");
            }
            return;
        }

        invokeAfterDBRestored(new Runnable() {
            @Override
            public void run() {
                List<MediaFile> list = new ArrayList<>();
                List<AlbumInfo> updatedAlbumList = new ArrayList<>();
                synchronized (MediaInfoManager.this)
                {
                    AlbumInfo albumInfo = mAlbumInfoMap.get(albumID);
                    if (albumInfo != null) {
                        albumInfo.setIdsReduce(mediaFileID);
                        if (mediaFileID.equals(albumInfo.getCoverFileId())) {
                            updateAlbumCover(albumInfo);
                        }

                        updatedAlbumList.add(albumInfo);
                    }

                    MediaFile file = mMediaFileMap.get(mediaFileID);
                    if (file != null) {
                        file.setRelatedAlbumsReduce(albumID);
                        if (albumInfo != null) {
                            file.setTagsReduce(albumInfo.getCategory());
                        }

                        list.add(file);
                    }
                }

                if (listener != null) {
                    listener.onOpSuccess(list);
                }

                for (MediaFile info : list) {
                    dbManager.addTask(MediaFileDBUtil.createAddMediaFileDBTask(info));
                }

                for (AlbumInfo info : updatedAlbumList) {
                    dbManager.addTask(AlbumInfoDBUtil.createAddAlbumDBTask(info));
                }
            }
        });

    }

    /**
     * Batch form of deleteMediaFileFromAlbum: all ids leave the album in one call, and the cover
     * is recomputed once if any removed id was the cover. Removing ids a and b from an album whose
     * cover is b triggers a single recompute after both are gone.
     */
    public void deleteMediaFilesFromAlbum(final String albumID, final List<String> mediaFileIdList,
                                          final OnOpListener<MediaFile> listener){
        if (StringUtil.isEmpty(albumID) || mediaFileIdList == null) {
            if (listener != null) {
                listener.onOpFail("null input");
            }
            return;
        }

        invokeAfterDBRestored(new Runnable() {
            @Override
            public void run() {
                List<MediaFile> list = new ArrayList<>();
                List<AlbumInfo> updatedAlbumList = new ArrayList<>();
                synchronized (MediaInfoManager.this)
                {
                    AlbumInfo albumInfo = mAlbumInfoMap.get(albumID);
                    if (albumInfo != null) {
                        albumInfo.setIdsReduce(mediaFileIdList);

                        boolean isCoverUpdate = false;
                        for (String fileId : mediaFileIdList) {
                            if (fileId.equals(albumInfo.getCoverFileId())) {
                                isCoverUpdate = true;
                                break;
                            }
                        }
                        if (isCoverUpdate) {
                            updateAlbumCover(albumInfo);
                        }

                        updatedAlbumList.add(albumInfo);
                    }

                    for (String mediaFileID : mediaFileIdList) {
                        MediaFile file = mMediaFileMap.get(mediaFileID);
                        if (file != null) {
                            file.setRelatedAlbumsReduce(albumID);
                            if (albumInfo != null) {
                                file.setTagsReduce(albumInfo.getCategory());
                            }

                            list.add(file);
                        }
                    }
                }

                if (listener != null) {
                    listener.onOpSuccess(list);
                }

                for (MediaFile info : list) {
                    dbManager.addTask(MediaFileDBUtil.createAddMediaFileDBTask(info));
                }

                for (AlbumInfo info : updatedAlbumList) {
                    dbManager.addTask(AlbumInfoDBUtil.createAddAlbumDBTask(info));
                }
            }
        });

    }

    /**
     * Picks the member file with the newest modify date as cover, resolving ids through the valid
     * map only, and always clears the user-defined flag. It reads mMediaFileMap without locking,
     * so callers here invoke it inside their synchronized block. An album with no resolvable files
     * gets an empty cover with time 0.
     */
    protected void updateAlbumCover(AlbumInfo albumInfo) {
        if (albumInfo == null) {
            return;
        }

        // Orders keys descending so the TreeMap's first entry holds the largest key. Returning 0
        // for equal keys matters because TreeMap decides key identity only through the comparator;
        // returning 1 for equal values would let one key sit in several entries and break lookups.
        Comparator reverseComparator = new Comparator<Long>(){
            @Override
            public int compare(Long lhs, Long rhs) {
                if (lhs.equals(rhs)) {
                    return 0;
                }

                //to make it uniq, Do NOT REMOVE equal check!!!!!!
                return lhs > rhs ? -1 : 1;
            }
        };

        //find newest file id
        Map<Long, MediaFile> sortedMap = new TreeMap<>(reverseComparator); //treemap is sorted by key
        String[] fileIDs = albumInfo.getIdsArray();
        if (fileIDs != null) {
            // Each key is the timestamp times the id count plus the index, so files with equal
            // timestamps get distinct keys and the order by timestamp is kept. With three ids
            // whose dates parse to 100, 200 and 200, the keys are 300, 601 and 602; the descending
            // map puts 602 first, so among ties the later id in the array wins.
            for (int i=0; i<fileIDs.length; i++) {
                String fileID = fileIDs[i];
                MediaFile mediaFile = mMediaFileMap.get(fileID);
                if (mediaFile == null) {
                    continue;
                }

                //use index to make key uniq
                long key = MediaScanUtil.parseTimestamp(mediaFile.getFileModifyDate()) * fileIDs.length + i;
                sortedMap.put(key, mediaFile);
            }
        }

        Map.Entry<Long, MediaFile> first = null;
        // Takes the first entry of the descending map, the newest file; the loop breaks after one
        // step and leaves first null for an empty map.
        for(Map.Entry<Long, MediaFile> entry : sortedMap.entrySet()) {
            first = entry;
            break;
        }

        MediaFile mediaFile = null;
        long modifyTime = 0;
        if (first != null) {
            mediaFile = first.getValue();
            modifyTime = MediaScanUtil.parseTimestamp(mediaFile.getFileModifyDate());
        }

        if (mediaFile != null) {
            albumInfo.setCover(mediaFile.getId(), mediaFile.getFilePath(), modifyTime);
        } else {
            albumInfo.setCover(null, null, 0);
        }
        albumInfo.setIsUserDefinedCover(false);
    }


    /*****************************************************************************
     *
     *
        search op interfaces
     *
     ******************************************************************************/
    public void searchMediaFiles(final String key, final SearchService.DateRange range,
                                 final OnOpListener<MediaFile> listener){

        // A valid file is returned when its parsed modify time falls in range, if a range is
        // given, or when any of its tags equals key exactly; the continue after a range hit keeps
        // a file from being added twice. Files deleted by the app are not searched.
        invokeAfterDBRestored(new Runnable() {
            @Override
            public void run() {
                List<MediaFile> list = new ArrayList<>();
                synchronized (MediaInfoManager.this)
                {
                    for (Map.Entry<String, MediaFile> entry : mMediaFileMap.entrySet()) {
                        MediaFile file = entry.getValue();
                        if (range != null) {
                            long timestamp = MediaScanUtil.parseTimestamp(file.getFileModifyDate());
                            if (range.contain(timestamp)) {
                                list.add(file);
                                continue;
                            }
                        }

                        String[] tags = file.getTagList();
                        if (tags != null) {
                            for (int i=0; i<tags.length; i++) {
                                if (tags[i] != null && tags[i].contentEquals(key)) {
                                    list.add(file);
                                    break;
                                }
                            }
                        }
                    }
                }

                if (listener != null) {
                    listener.onOpSuccess(list);
                }
            }
        });

    }

    public void saveAlbumInfo() {
        // getAndSet makes the flag a one-at-a-time guard: a call while an export is still waiting
        // or writing only logs a warning and returns. The flag is cleared only at the end of the
        // worker thread, after both files are written.
        boolean isQuerying = isSaveAlbumInfoQuerying.getAndSet(true);
        if (isQuerying) {
            QiyiLog.w(TAG, "saveAlbumInfo querying !");
            return;
        }

        QiyiLog.d(TAG, "saveAlbumInfo");

        invokeAfterDBRestored(new Runnable() {
            @Override
            public void run() {
                // Files are ordered by path, with equal objects treated as equal, so both the
                // per-album lists and the full list are written in the same order on each export
                // when paths are unchanged.
                final Comparator<MediaFile> mediaFileComparator = new Comparator<MediaFile>() {
                    @Override
                    public int compare(MediaFile lhs, MediaFile rhs) {
                        return lhs.equals(rhs) ? 0 : lhs.getFilePath().compareTo(rhs.getFilePath());
                    }
                };

                final Map<String, Pair<AlbumInfo, List<MediaFile>>> albums = new HashMap<>();
                final List<MediaFile> mediaFiles = new ArrayList<>();
                // The snapshot is taken under the lock: each album is paired with its member files
                // resolved from the valid map, and all valid files are copied. Sorting the full
                // list and all writing then happen without the lock.
                synchronized (MediaInfoManager.this) {
                    for (Map.Entry<String, AlbumInfo> entry : mAlbumInfoMap.entrySet()) {
                        AlbumInfo album = entry.getValue();
                        List<MediaFile> files = new ArrayList<>();
                        String[] fileIds = album.getIdsArray();
                        if (fileIds != null) {
                            for (String fileId : fileIds) {
                                MediaFile file = mMediaFileMap.get(fileId);
                                if (file != null) {
                                    files.add(file);
                                }
                            }
                        }
                        Collections.sort(files, mediaFileComparator);
                        albums.put(entry.getKey(), new Pair<>(album, files));
                    }
                    mediaFiles.addAll(mMediaFileMap.values());
                }

                Collections.sort(mediaFiles, mediaFileComparator);

                // Serializing and writing run on a new thread so neither the caller nor
                // memoryThread waits on JSON building and file output.
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        saveAlbums(albums);
                        saveFiles(mediaFiles);
                        isSaveAlbumInfoQuerying.set(false);
                    }
                });
                thread.start();
            }
        });
    }

    /**
     * Export guard shared by saveAlbumInfo and its worker thread; true from the moment an export
     * is accepted until both files have been written.
     */
    private AtomicBoolean isSaveAlbumInfoQuerying = new AtomicBoolean(false);

    /**
     * Writes a JSON array with one object per face album: its category, its file count as the
     * album reports it, an info array counting member files per file-name prefix, and the names of
     * all member files. Other albums are skipped. Any exception while building leaves result null,
     * and that null is still passed on to be written.
     */
    private void saveAlbums(Map<String, Pair<AlbumInfo, List<MediaFile>>> albums) {
        String result = null;
        try {
            JSONArray albumJsonArray = new JSONArray();
            for (Pair<AlbumInfo, List<MediaFile>> entry : albums.values()) {
                if (!entry.first.getIsFace()) {
                    continue;
                }

                Map<String, List<MediaFile>> temp = new HashMap<>();
                if (entry.second != null) {
                    for (MediaFile file : entry.second) {
                        String fileName = StringUtil.getFileName(file.getFilePath());
                        // The prefix is the part of the file name before the first underscore; for
                        // abc_01.jpg it is abc. Names without an underscore or starting with one
                        // get no prefix and are left out of the info counts, though they still
                        // appear under files.
                        int index = fileName.indexOf('_');
                        if (index > 0 && index < fileName.length()) {
                            String category = fileName.substring(0, index);
                            List<MediaFile> list;
                            if (temp.containsKey(category)) {
                                list = temp.get(category);
                            } else {
                                list = new ArrayList<>();
                                temp.put(category, list);
                            }
                            list.add(file);
                        }
                    }
                }

                JSONObject albumJson = new JSONObject();
                albumJson.put("category", entry.first.getCategory());
                // count comes from the album's getFileNum, not from the size of the resolved file
                // list.
                albumJson.put("count", entry.first.getFileNum());
                JSONArray infoJsonArray = new JSONArray();
                for (Map.Entry<String, List<MediaFile>> infoEntry : temp.entrySet()) {
                    JSONObject infoJson = new JSONObject();
                    infoJson.put("tag", infoEntry.getKey());
                    infoJson.put("count", infoEntry.getValue().size());
                    infoJsonArray.put(infoJson);
                }
                albumJson.put("info", infoJsonArray);

                JSONArray fileJsonArray = new JSONArray();
                if (entry.second != null) {
                    for (MediaFile file : entry.second) {
                        JSONObject fileJson = new JSONObject();
                        fileJson.put("file", StringUtil.getFileName(file.getFilePath()));
                        fileJsonArray.put(fileJson);
                    }
                }
                albumJson.put("files", fileJsonArray);
                albumJsonArray.put(albumJson);
            }
            result = albumJsonArray.toString();
        } catch (Exception e) {
        }
        QiyiLog.d(TAG, "saveAlbums : result : " + result);
        String path = LemonApplication.getInstance().getFilesDir() + File.separator + "albums.txt";
        saveString2File(path, result);
    }

    /**
     * Writes one JSON object per valid file with its name and, when present, the face bounding box
     * and feature vector as comma-separated text; a box of 10, 20, 30 and 40 becomes 10,20,30,40.
     * A missing array omits its key instead of writing an empty value.
     */
    private void saveFiles(List<MediaFile> files) {
        String result = null;
        try {
            JSONArray fileJsonArray = new JSONArray();
            for (MediaFile file : files) {
                JSONObject fileJson = new JSONObject();
                fileJson.put("file", StringUtil.getFileName(file.getFilePath()));

                int[] faceRect = file.getFaceBoundingBox();
                if (faceRect != null) {
                    StringBuilder builder = new StringBuilder();
                    for (int param : faceRect) {
                        if (builder.length() > 0) {
                            builder.append(",");
                        }
                        builder.append(param);
                    }
                    fileJson.put("boundingBox", builder.toString());
                }

                float[] feature = file.getFaceFeature();
                if (feature != null) {
                    StringBuilder builder = new StringBuilder();
                    for (float param : feature) {
                        if (builder.length() > 0) {
                            builder.append(",");
                        }
                        builder.append(param);
                    }
                    fileJson.put("featureVector", builder.toString());
                }

                fileJsonArray.put(fileJson);
            }
            result = fileJsonArray.toString();
        } catch (Exception e) {
        }
        QiyiLog.d(TAG, "saveFiles : result : " + result);
        String path = LemonApplication.getInstance().getFilesDir() + File.separator + "files.txt";
        saveString2File(path, result);
    }

    /**
     * Overwrites the file at path with the text encoded in the platform default charset; any
     * failure, including a null text, is swallowed, and the stream is closed in finally whenever
     * it was opened.
     */
    private void saveString2File(String path, String text) {
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(path);
            fos.write(text.getBytes());
            fos.flush();
        } catch (Exception e) {

        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {

                }
            }
        }
    }

    /**
     * Background thread named after TAG; its looper backs handler, which runs the restore retries
     * and the posted work of checkAddAlbumInfoByAlbumCategory, checkMediaFileExist and
     * checkAddMediaFilesByPath one task at a time.
     */
    protected HandlerThread memoryThread = new HandlerThread(TAG);
    /**
     * Set in the constructor once memoryThread has started; null before that.
     */
    protected Handler handler = null;
}
