/*
 * Stores album screen settings in the private SharedPreferences file "album" and reads them back.
 * The settings are the last page index, paired with the user id it was saved for, and a flag
 * recording that an upload has happened. The page index is user-scoped: it is read back only while
 * the same user is logged in, and every other case falls back to page 1. Writes use commit, so
 * they finish before the method returns. Exceptions while writing are printed, not thrown.
 */
package com.iqiyi.lemon.ui.album;

import android.content.Context;
import android.content.SharedPreferences;

import com.iqiyi.lemon.service.passport.PassportService;

/**
 * 配置相册相关参数
 */
public class AlbumConfig {

    public static final boolean IS_DEBUG_SHOW_JSON = false;//是否展示json信息
    public static final boolean IS_USE_DEFALUT_SORT = true;//是否使用默认排序
    public static final boolean IS_DEBUG_UPLOADING = false;//是否调试上传
    public static final boolean IS_DEBUG_FACE_RANGE = false;//是否展示,裁剪区域
    public static final boolean IS_LIMIT_LOADING_SPEED = false;//是否限制加载速度,true限制
    public static final String USER_ID = "user_id";
    public static final String PAGE_INDEX = "page_index";
    public static final String SHARED_NAME = "album";
    public static final String HAS_UPLOADED = "has_uploaded";

    /**
     * Writes the index only for a logged-in user, stored with that user's id. When logged out, the
     * stored pair is replaced by page 1 and an empty id, so the previous user's page is cleared. A
     * null context is ignored.
     */
    public static void savePageIndex(Context context, int index) {
        if (context == null) {
            return;
        }
        try {
            SharedPreferences.Editor editor = context.getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE)
                    .edit();
            if (PassportService.getInstance().isLogin()) {
                editor.putInt(PAGE_INDEX, index);
                editor.putString(USER_ID, PassportService.getInstance().getUserId());
                editor.commit();
            } else {
                editor.putInt(PAGE_INDEX, 1);
                editor.putString(USER_ID, "");
                editor.commit();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Returns the saved index only if the stored user id equals the current one. For example, if
     * user A saved 3 and user B is now logged in, the ids differ and the result is 1. If nothing
     * was saved, the default is also 1.
     */
    public static int getPagetIndex(Context context) {
        if (!PassportService.getInstance().isLogin()) {
            return 1;
        }
        SharedPreferences preferences = context.getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE);
        int index = preferences.getInt(PAGE_INDEX, 1);
        String userId = preferences.getString(USER_ID, "");
        if (userId.equals(PassportService.getInstance().getUserId())) {
            return index;
        } else {
            return 1;
        }
    }

    /**
     * Sets the flag to true. Nothing in this class sets it back to false.
     */
    public static void saveHasUploaded(Context context) {
        if (context == null) {
            return;
        }
        try {
            SharedPreferences.Editor editor = context.getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE)
                    .edit();
            editor.putBoolean(HAS_UPLOADED, true);
            editor.commit();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Returns false until saveHasUploaded has run once.
     */
    public static boolean getHasUploaded(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE);
        return preferences.getBoolean(HAS_UPLOADED, false);
    }
}
