/*
 * Static helpers around the "album" SharedPreferences file. They store a page index tagged with
 * the logged-in user's id, and a uploaded flag that is only ever set to true. savePageIndex and
 * getPageIndex work as a pair: the stored index is returned only while logged in and only when its
 * saved user id equals the current PassportService user id; otherwise the result is 1. The class
 * also holds fixed boolean switches.
 */
package com.iqiyi.lemon.ui.localalbum;

import android.content.Context;
import android.content.SharedPreferences;

import com.iqiyi.lemon.service.passport.PassportService;

public class AlbumConfig {
    public static final String SHARED_NAME = "album";
    public static final String PAGE_INDEX = "page_index";
    public static final String USER_ID = "user_id";
    public static final String HAS_UPLOADED = "has_uploaded";

    public static final boolean IS_DEBUG_UPLOADING = false;
    public static final boolean IS_DEBUG_SHOW_JSON = false;
    public static final boolean IS_USE_DEFALUT_SORT = true;

    public static final boolean IS_SHOW_DEBUG_LOG = false;
    public static final boolean IS_SHOW_LOCAL_ALBUM_CREATE = true;
    public static void savePageIndex(Context context,int pageIndex){
        if(context == null){
            return;
        }
        try {
            SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_NAME,
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = sharedPreferences.edit();
            // When logged out, the caller's value is ignored, and 1 is written with an empty user
            // id instead.
            if(PassportService.getInstance().isLogin()) {
                edit.putInt(PAGE_INDEX, pageIndex);
                edit.putString(USER_ID, PassportService.getInstance().getUserId());
                // commit() writes synchronously on the calling thread, and any exception from this
                // block is only printed.
                edit.commit();
            }else{
                edit.putInt(PAGE_INDEX, 1);
                edit.putString(USER_ID, "");
                edit.commit();
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    public static int getPageIndex(Context context){
        // Unlike savePageIndex, this method has no null-context guard, so callers must pass a
        // non-null context when the user is logged in.
        if(!PassportService.getInstance().isLogin()){
            return 1;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_NAME,
                Context.MODE_PRIVATE);
        // 1 is the fallback when nothing has been saved yet.
        int pageIndex = sharedPreferences.getInt(PAGE_INDEX,1);
        String usertId = sharedPreferences.getString(USER_ID,"");
        // Example: index 3 saved under user A returns 3 for A, but 1 once user B is logged in.
        return usertId.equals(PassportService.getInstance().getUserId())?pageIndex:1;
    }

    public static void saveHasUploaded(Context context){
        if(context == null){
            return;
        }
        try {
            SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_NAME,
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = sharedPreferences.edit();
            // Nothing in this class writes false, so once set, the flag stays true.
            edit.putBoolean(HAS_UPLOADED, true);
            edit.commit();
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Returns false until saveHasUploaded has run, and needs a non-null context.
     */
    public static boolean getHasUploaded(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_NAME,
                Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(HAS_UPLOADED,false);
    }

}
