/*
 * Static helpers that copy albums, convert between AlbumInfo and its Realm row AlbumInfo4DB, and
 * build DBManager tasks. The tasks load all albums, save one album or delete one album by id. Each
 * task's invoke runs on the DBManager thread inside its batch's transaction, so the Realm it
 * receives must not be kept past the call. Only the save task has a merge key, built from the
 * album id, so repeated saves of one album within a batch collapse to the last one.
 */
package com.iqiyi.lemon.service.mediascanner.db.realm;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

public class AlbumInfoDBUtil {
    /**
     * Prefix of the merge key built by getDBMergeKey.
     */
    protected static final String TAG = "AlbumInfoDBUtil";


    /**
     * QueryAllAlbumInfosDBTaskCallback 从数据库查询所有相册信息的结果回调
     */
    public interface QueryAllAlbumInfosDBTaskCallback {
        /**
         * Called on the DBManager thread with detached AlbumInfo copies; the list is empty, not
         * null, when the table has no rows.
         */
        public void onFinished(List<AlbumInfo> albumInfoList);
    }


    /**
     * Starts from create(), so a null src yields a new album with a freshly generated id rather
     * than null. For a non-null src, that id is overwritten with src's id. isOver is not copied.
     */
    public static AlbumInfo copyAlbumInfo(AlbumInfo src) {
        AlbumInfo dst = AlbumInfo.create();
        if (src != null) {
            dst.setId(src.getId());
            dst.setName(src.getName());
            dst.setNameNote(src.getNameNote());
            dst.setCreateDate(src.getCreateDate());
            dst.setModifyDate(src.getModifyDate());
            dst.setSource(src.getSource());
            dst.setCategory(src.getCategory());
            dst.setIds(src.getIds());
            dst.setFileNum(src.getFileNum());
            dst.setCover(src.getCoverFileId(), src.getCoverImgPath(), src.getCoverFileModifyDate());
            dst.setIsUserDefinedCover(src.getIsUserDefinedCover());
            dst.setAIStrategy(src.getAIStrategy());
            dst.setIsFace(src.getIsFace());
        }
        return dst;
    }


    // convert


    public static AlbumInfo4DB convertAlbumInfo(AlbumInfo src) {
        if (src == null) {
            return null;
        }

        AlbumInfo4DB dst = new AlbumInfo4DB();
        dst.setId(src.getId());
        dst.setName(src.getName());
        dst.setNameNote(src.getNameNote());
        dst.setCreateDate(src.getCreateDate());
        dst.setModifyDate(src.getModifyDate());
        dst.setSource(src.getSource());
        dst.setCategory(src.getCategory());
        dst.setIds(src.getIds());
        dst.setFileNum(src.getFileNum());
        dst.setCoverImgPath(src.getCoverImgPath());
        dst.setCoverFileId(src.getCoverFileId());
        dst.setCoverFileModifyDate(src.getCoverFileModifyDate());
        dst.setIsUserDefinedCover(src.getIsUserDefinedCover());
        dst.setAIStrategy(src.getAIStrategy());
        dst.setIsFace(src.getIsFace());
        return dst;
    }

    /**
     * Builds a plain AlbumInfo from a row, so the result stays usable after the transaction ends.
     * create() first generates an id, which is then replaced by the row's id.
     */
    public static AlbumInfo convertAlbumInfo4DB(AlbumInfo4DB src) {
        if (src == null) {
            return null;
        }

        AlbumInfo dst = AlbumInfo.create();
        dst.setId(src.getId());
        dst.setName(src.getName());
        dst.setNameNote(src.getNameNote());
        dst.setCreateDate(src.getCreateDate());
        dst.setModifyDate(src.getModifyDate());
        dst.setSource(src.getSource());
        dst.setCategory(src.getCategory());
        dst.setIds(src.getIds());
        dst.setFileNum(src.getFileNum());
        dst.setCover(src.getCoverFileId(), src.getCoverImgPath(), src.getCoverFileModifyDate());
        dst.setIsUserDefinedCover(src.getIsUserDefinedCover());
        dst.setAIStrategy(src.getAIStrategy());
        dst.setIsFace(src.getIsFace());
        return dst;
    }


    // task


    /**
     * QueryAllAlbumInfosDBTask create one DBTask instance 从数据库查询所有相册信息
     *
     * @param callback 查询结果回调
     */
    public static DBManager.DBTask createQueryAllAlbumInfosDBTask(final QueryAllAlbumInfosDBTaskCallback callback) {
        return new DBManager.DBTask() {
            @Override
            public boolean invoke(Realm realm) {
                List<AlbumInfo> albumList = new ArrayList<>();
                RealmResults<AlbumInfo4DB> albumResults = realm.where(AlbumInfo4DB.class).findAll();
                for (int i = 0; i < albumResults.size(); ++i) {
                    AlbumInfo albumInfo = AlbumInfoDBUtil.convertAlbumInfo4DB(albumResults.get(i));
                    if (albumInfo != null) {
                        albumList.add(albumInfo);
                    }
                }
                // A null callback still runs the query, and the results are dropped.
                if (callback != null) {
                    callback.onFinished(albumList);
                }
                return true;
            }
            @Override
            public String getInfo() {
                return "AlbumInfoDBUtil.queryAllAlbumInfosFromDB";
            }
            @Override
            public String getMergeKey() {
                // No merge key, so query tasks are never removed by batch de-duplication.
                return null;
            }
        };
    }


    /**
     * AddAlbumDBTask create one DBTask instance 添加相册信息
     *
     * @param albumInfo 相册对象
     */
    public static DBManager.DBTask createAddAlbumDBTask(final AlbumInfo albumInfo) {
        return new DBManager.DBTask() {
            @Override
            public boolean invoke(Realm realm) {
                // A null album converts to null; the task then writes nothing but still reports
                // success.
                AlbumInfo4DB albumInfo4DB = AlbumInfoDBUtil.convertAlbumInfo(albumInfo);
                if (albumInfo4DB != null) {
                    List<AlbumInfo4DB> albumInfo4DBList = new ArrayList<>();
                    albumInfo4DBList.add(albumInfo4DB);
                    // Inserts the row, or overwrites the one with the same primary key id.
                    realm.copyToRealmOrUpdate(albumInfo4DBList);
                }
                return true;
            }
            @Override
            public String getMergeKey() {
                // Keyed per album id: if two save tasks for one album fall in the same batch, only
                // the later one runs.
                return getDBMergeKey(albumInfo);
            }
            @Override
            public String getInfo() {
                return "AlbumInfoDBUtil.addAlbumInfo : " + (albumInfo != null ? albumInfo.getCategory() : null);
            }
        };
    }


    /**
     * DeleteAlbumDBTask create one DBTask instance 删除相册信息
     *
     * @param albumId 相册id
     */
    public static DBManager.DBTask createDeleteAlbumDBTask(final String albumId) {
        return new DBManager.DBTask() {
            @Override
            public boolean invoke(Realm realm) {
                // Finds the row by its primary key column. A missing row is not an error, and the
                // task still returns true.
                AlbumInfo4DB albumInfo4DB = realm.where(AlbumInfo4DB.class).equalTo("id", albumId).findFirst();
                if (albumInfo4DB != null) {
                    albumInfo4DB.deleteFromRealm();
                }
                return true;
            }
            @Override
            public String getInfo() {
                return "AlbumInfoDBUtil.deleteAlbumInfo : " + albumId;
            }
            @Override
            public String getMergeKey() {
                // No merge key, so every delete runs, in queue order relative to saves of the same
                // album.
                return null;
            }
        };
    }


    // tools


    public static String getDBMergeKey(AlbumInfo albumInfo) {
        // Example: id "a1" gives "AlbumInfoDBUtil_a1". A null album gives null, which the batch
        // never merges.
        return (albumInfo == null) ? null : (TAG + "_" + albumInfo.getId());
    }

}
