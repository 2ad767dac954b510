/*
 * Wraps the app's server endpoints for albums, feeds, comments, messages, plates, user profile and
 * verification behind one lazily created singleton. Most methods build a Retrofit Call from
 * DataService.getLemonServerApi(), often filling in the current user id read from PassportService.
 * They then hand the call and the caller's callback to DataService's execCall. A few methods
 * return RxJava Single or Maybe streams instead. A device token is kept in SharedPreferences:
 * getToken clears it on the first read after an app version change, checkToken registers when it
 * is missing and re-registers in the background once it is an hour old, and deviceRegister stores
 * the new token with its timestamp.
 */
package com.iqiyi.lemon.service.data;

import android.content.SharedPreferences;

import com.alibaba.fastjson.JSONObject;
import com.iqiyi.lemon.app.LemonApplication;
import com.iqiyi.lemon.common.QiyiLog;
import com.iqiyi.lemon.service.data.bean.AddFavoritesBean;
import com.iqiyi.lemon.service.data.bean.AlbumBoolDataBean;
import com.iqiyi.lemon.service.data.bean.AlbumDeleteFilesBean;
import com.iqiyi.lemon.service.data.bean.AlbumFilesBean;
import com.iqiyi.lemon.service.data.bean.AlbumInfoBean;
import com.iqiyi.lemon.service.data.bean.AlbumInviteDataBean;
import com.iqiyi.lemon.service.data.bean.AlbumListInfoBean;
import com.iqiyi.lemon.service.data.bean.AlbumMemberInfoBean;
import com.iqiyi.lemon.service.data.bean.AlbumTypeBean;
import com.iqiyi.lemon.service.data.bean.AlbumVOBean;
import com.iqiyi.lemon.service.data.bean.AntispamBean;
import com.iqiyi.lemon.service.data.bean.AvatarBean;
import com.iqiyi.lemon.service.data.bean.BoolDataBean;
import com.iqiyi.lemon.service.data.bean.CheckAppUpdateBean;
import com.iqiyi.lemon.service.data.bean.CheckAppUpdateParamsBean;
import com.iqiyi.lemon.service.data.bean.CommonBean;
import com.iqiyi.lemon.service.data.bean.DynamicConfigBean;
import com.iqiyi.lemon.service.data.bean.EducationInfoBean;
import com.iqiyi.lemon.service.data.bean.FavoriteListBean;
import com.iqiyi.lemon.service.data.bean.FeedBean;
import com.iqiyi.lemon.service.data.bean.FeedCommentListBean;
import com.iqiyi.lemon.service.data.bean.FeedCommentPublishBaseBean;
import com.iqiyi.lemon.service.data.bean.FeedCommentPublishCommentBean;
import com.iqiyi.lemon.service.data.bean.FeedCommentPublishReplyBean;
import com.iqiyi.lemon.service.data.bean.FeedCommentReplyListBean;
import com.iqiyi.lemon.service.data.bean.FeedCommentResultBean;
import com.iqiyi.lemon.service.data.bean.FeedLikeStatusBean;
import com.iqiyi.lemon.service.data.bean.FeedListBean;
import com.iqiyi.lemon.service.data.bean.FeedMessageListBean;
import com.iqiyi.lemon.service.data.bean.FeedShareBean;
import com.iqiyi.lemon.service.data.bean.MyPlateListBean;
import com.iqiyi.lemon.service.data.bean.PlateListBean;
import com.iqiyi.lemon.service.data.bean.ResponseBean;
import com.iqiyi.lemon.service.data.bean.ShareAlbumBean;
import com.iqiyi.lemon.service.data.bean.ShareAlbumFromTokenBean;
import com.iqiyi.lemon.service.data.bean.UserSaveBean;
import com.iqiyi.lemon.service.data.bean.WorkInfoBean;
import com.iqiyi.lemon.service.data.bean.oven.UploadResultBean;
import com.iqiyi.lemon.service.data.bean.plate.PlateBean;
import com.iqiyi.lemon.service.data.poi.bean.TokenRequestBean;
import com.iqiyi.lemon.service.giftemplate.ResultCallback;
import com.iqiyi.lemon.service.passport.PassportService;
import com.iqiyi.lemon.service.systeminfo.SystemInfoService;
import com.iqiyi.lemon.ui.cert.bean.CollegesBean;
import com.iqiyi.lemon.ui.cert.bean.DepartmentBean;
import com.iqiyi.lemon.ui.cert.bean.EduInfoCollegesBean;
import com.iqiyi.lemon.ui.cert.bean.EduInfoDataBean;
import com.iqiyi.lemon.ui.cert.bean.EduInfoDepartmentBean;
import com.iqiyi.lemon.ui.cert.bean.EduInfoNameSexBean;
import com.iqiyi.lemon.ui.cert.bean.GetVerifiedUserInfoBean;
import com.iqiyi.lemon.ui.cert.bean.MailAuthBean;
import com.iqiyi.lemon.ui.cert.bean.MailCodeBean;
import com.iqiyi.lemon.ui.cert.bean.SaveEduInfoBean;
import com.iqiyi.lemon.ui.cert.bean.SaveWorkInfoBean;
import com.iqiyi.lemon.ui.cert.bean.UpdateUserInfoBean;
import com.iqiyi.lemon.ui.cert.bean.VerifiedUserInfoDataBean;
import com.iqiyi.lemon.ui.feedpublish.model.PlateItemInfo;
import com.iqiyi.lemon.utils.DeviceUtil;
import com.iqiyi.lemon.utils.StringUtil;

import io.reactivex.Maybe;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LemonApi {

    private static final String TAG = "LemonApi";
    /**
     * Both token keys end with the server config name, so each server configuration keeps its own
     * token and timestamp and switching configs does not reuse another server's token.
     */
    protected static final String PrefKeyDeviceToken = "PrefKeyDeviceToken" + Config.lemonServerConfig.name;
    protected static final String PrefKeyDeviceTokenTimestamp = "PrefKeyDeviceTokenTimestamp" + Config.lemonServerConfig.name;
    private static final String FIRST_LAUNCH_OF_CURRENT_VERSION_FLAG_KEY = "firstLaunchOfCurrentVersion";
    /**
     * Refresh interval for the device token: 1000 * 60 * 60 * 1 = 3,600,000 ms, one hour, compared
     * in checkToken against the time since the last successful registration.
     */
    protected static final long UpdateDeviceTokenDurationMS = 1000 * 60 * 60 * 1;
    /**
     * Page size sent with the album file, comment, reply and message list requests; each of those
     * pages from a last-seen id passed by the caller.
     */
    private static final int PAGE_SIZE = 51;
    /**
     * Page size for the feed and favorites list requests, which page from a feed id passed by the
     * caller.
     */
    private static final int DEFAULT_FEED_PAGE_SIZE = 20;

    /**
     * Created on the first getInstance call and reused after that.
     */
    private static LemonApi instance;

    /**
     * Receives the outcome of checkToken; isTokenReady is true when a stored token exists or a
     * registration just stored one.
     */
    public interface CheckTokenCallback {
        void onFinished(boolean isTokenReady);
    }

    /**
     * Synchronized so two threads calling this at the same time for the first time still end up
     * sharing a single instance.
     */
    public synchronized static LemonApi getInstance() {
        if (instance == null) {
            instance = new LemonApi();
        }
        return instance;
    }

    /**
     * Reads the stored device token, or null when none is stored. The flag key has the current app
     * version appended, so the first call under a new version finds the default "0". It then marks
     * that version as seen with "1" and drops the token, forcing checkToken to register again.
     * Later calls under the same version skip the reset.
     */
    public static String getToken() {
        SharedPreferences sharedPreferences = LemonApplication.getInstance().getSharedPreferences();
        if (sharedPreferences.getString(FIRST_LAUNCH_OF_CURRENT_VERSION_FLAG_KEY + SystemInfoService.getInstance().getAppVersion(), "0").equals("0")) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(FIRST_LAUNCH_OF_CURRENT_VERSION_FLAG_KEY + SystemInfoService.getInstance().getAppVersion(), "1");
            // Putting null for a SharedPreferences string removes the key, so the read below
            // returns its null default.
            editor.putString(PrefKeyDeviceToken, null);
            // commit writes synchronously, so the cleared token and the version flag are both
            // persisted before this method returns.
            editor.commit();
        }
        return LemonApplication.getInstance().getSharedPreferences().getString(PrefKeyDeviceToken, null);
    }

    /**
     * When no token is stored, the callback fires only after the registration request finishes,
     * with its success flag. When a token exists, the callback gets true at once. If the last
     * registration is at least an hour old, a second registration then runs with a null callback,
     * so the caller is never notified twice.
     */
    public void checkToken(final CheckTokenCallback callback) {
        String token = getToken();
        if (StringUtil.isEmpty(token)) {
            // token is empty, do device token register
            deviceRegister(callback);
        } else {
            // token is not empty, callback immediately
            callback.onFinished(true);

            SharedPreferences sharedPreferences = LemonApplication.getInstance().getSharedPreferences();
            // A missing timestamp reads as 0, so the difference below is the whole current
            // timestamp and a refresh is almost certainly triggered. Example: last = 1,000,000 and
            // now = 4,600,000 gives 3,600,000, which meets the one-hour limit and refreshes.
            final long lastTimestamp = sharedPreferences.getLong(PrefKeyDeviceTokenTimestamp, 0);
            boolean shouldRefresh = SystemInfoService.getInstance().getTimestamp() - lastTimestamp >= UpdateDeviceTokenDurationMS ? true : false;
            if (shouldRefresh) {
                // do device token register, without callback
                deviceRegister(null);
            }
        }
    }

    /**
     * Registers this device with the app name, version, device id and the platform string
     * "android", and enqueues the call asynchronously. The callback may be null, as in the
     * background refresh from checkToken.
     */
    protected void deviceRegister(final CheckTokenCallback callback) {
        TokenRequestBean tokenRequest = new TokenRequestBean(
                DeviceUtil.getAppName(LemonApplication.getInstance()),
                SystemInfoService.getInstance().getAppVersion(),
                SystemInfoService.getInstance().getDeviceId(),
                "android"
        );

        Call<ResponseBody> call = DataService.getLemonServerApi().deviceRegister(tokenRequest);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                boolean isSuccess = false;
                // Only HTTP 200 is parsed; any other code is logged and reported as a failure.
                if (response.code() == 200) {
                    try {
                        // Reading or parsing the body may throw; the catch below turns that into
                        // isSuccess = false instead of propagating it.
                        JSONObject jObject = JSONObject.parseObject(response.body().string());
                        if (jObject != null) {
                            String data = jObject.getString("data");
                            // The token is stored only when the JSON has a valid "data" string; a
                            // missing or empty value leaves the old stored token untouched and
                            // reports failure.
                            if (StringUtil.isValid(data)) {
                                SharedPreferences sharedPreferences = LemonApplication.getInstance().getSharedPreferences();
                                SharedPreferences.Editor editor = sharedPreferences.edit();
                                editor.putString(PrefKeyDeviceToken, data);
                                // The timestamp is saved together with the token so checkToken
                                // measures the one-hour refresh window from this successful
                                // registration.
                                editor.putLong(PrefKeyDeviceTokenTimestamp, SystemInfoService.getInstance().getTimestamp());
                                editor.commit();
                                isSuccess = true;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    QiyiLog.w(TAG, "deviceRegister : code : " + response.code());
                }
                // Reached on every HTTP response, whether parsing succeeded, failed or was
                // skipped, so a non-null callback is always answered exactly once.
                if (callback != null) {
                    callback.onFinished(isSuccess);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                QiyiLog.w(TAG, "deviceRegister : code : " + t.getMessage());
                if (callback != null) {
                    callback.onFinished(false);
                }
            }
        });
    }

    /**
     * Fetches the current user's albums; like most methods here, it builds a call and lets
     * DataService's execCall run it with the caller's callback.
     */
    public void getAllAlbums(retrofit2.Callback<AlbumListInfoBean> callback) {
        Call<AlbumListInfoBean> call = DataService.getLemonServerApi().getAllAlbums(getUid());
        DataService.getInstance().execCall(call, callback);
    }

    public void queryAlbumCategory(retrofit2.Callback<AlbumTypeBean> callback) {
        Call<AlbumTypeBean> call = DataService.getLemonServerApi().queryAlbumCategory();
        DataService.getInstance().execCall(call, callback);
    }

    /**
     * Shortcut for createShareAlbumV2 that passes visibility 0, play type "1" and an empty
     * category.
     */
    public void createShareAlbum(long uid, String albumName, String albumDescription, retrofit2.Callback<ShareAlbumBean> callback) {
        createShareAlbumV2(uid, albumName, albumDescription, 0, "1", "", callback);
    }

    /**
     * The caller supplies the uid explicitly here rather than taking it from getUid, and all album
     * fields travel in one AlbumVOBean body.
     */
    public void createShareAlbumV2(long uid, String albumName, String albumDescription, int visibility, String playType, String albumCategory, retrofit2.Callback<ShareAlbumBean> callback) {
        QiyiLog.d(TAG, "params: uid, albumName, albumIntroduction: " + uid + ", " + albumName + ", " + albumDescription + ", " + visibility + ", " + playType + ", " + albumCategory);

        AlbumVOBean albumVOBean = new AlbumVOBean(albumName, albumDescription, visibility, playType, albumCategory);
        Call<ShareAlbumBean> call = DataService.getLemonServerApi().createShareAlbum(uid, albumVOBean);
        DataService.getInstance().execCall(call, callback);
    }

    public void queryShareAlbumInfo(long uid, long albumId, retrofit2.Callback<ShareAlbumBean> callback) {
        QiyiLog.d(TAG, "params: uid, albumId: " + uid + ", " + albumId);

        Call<ShareAlbumBean> call = DataService.getLemonServerApi().queryShareAlbumInfo(uid, albumId);
        DataService.getInstance().execCall(call, callback);
    }

    /**
     * Member list paging is driven by the caller's index and size, not by PAGE_SIZE.
     */
    public void queryShareAlbumMembers(long uid, long albumId, long index, int size, retrofit2.Callback<AlbumMemberInfoBean> callback) {
        QiyiLog.d(TAG, "params: uid, albumId， index, size: " + uid + ", " + albumId + ", " + index + ", " + size);

        Call<AlbumMemberInfoBean> call = DataService.getLemonServerApi().queryShareAlbumMembers(uid, albumId, index, size);
        DataService.getInstance().execCall(call, callback);
    }

    public void getAlbumById(long albumId, retrofit2.Callback<AlbumInfoBean> callback) {
        Call<AlbumInfoBean> call = DataService.getLemonServerApi().getAlbumById(getUid(), albumId);
        DataService.getInstance().execCall(call, callback);
    }

    /**
     * Pages album files starting after lastFileId, PAGE_SIZE items at a time.
     */
    public void getAlbumFiles(long albumId, int lastFileId, retrofit2.Callback<AlbumFilesBean> callback) {
        Call<AlbumFilesBean> call = DataService.getLemonServerApi().getAlbumFiles(getUid(), albumId, lastFileId, PAGE_SIZE);
        DataService.getInstance().execCall(call, callback);
    }

    public void albumQuit(long albumId, retrofit2.Callback<AlbumBoolDataBean> callback) {
        Call<AlbumBoolDataBean> call = DataService.getLemonServerApi().albumQuit(getUid(), albumId);
        DataService.getInstance().execCall(call, callback);
    }

    /**
     * Uses the two-argument AlbumVOBean, which carries only the name and description.
     */
    public void editAlbumInfo(long albumId, String albumName, String albumDescription, retrofit2.Callback<AlbumBoolDataBean> callback) {
        AlbumVOBean albumVOBean = new AlbumVOBean(albumName, albumDescription);
        Call<AlbumBoolDataBean> call = DataService.getLemonServerApi().editAlbumInfo(getUid(), albumId, albumVOBean);
        DataService.getInstance().execCall(call, callback);
    }

    public void getAlbumToken(long albumId, retrofit2.Callback<AlbumInviteDataBean> callback) {
        Call<AlbumInviteDataBean> call = DataService.getLemonServerApi().getAlbumToken(getUid(), albumId);
        DataService.getInstance().execCall(call, callback);
    }

    public void getFeedShareInfo(long feedId, retrofit2.Callback<FeedShareBean> callback){
        Call<FeedShareBean> call = DataService.getLemonServerApi().getFeedShareInfo(feedId);
        DataService.getInstance().execCall(call, callback);
    }

    /**
     * The whole array of file ids goes in one request, so a single call deletes several files from
     * the album.
     */
    public void deletefiles(long albumId, final long[] fileId, retrofit2.Callback<AlbumDeleteFilesBean> callback) {
        Call<AlbumDeleteFilesBean> call = DataService.getLemonServerApi().deleteFiles(getUid(), albumId, fileId);
        DataService.getInstance().execCall(call, callback);
    }

    /**
     * uid is logged as the admin uid and deleteUid as the member being removed; both come from the
     * caller rather than from getUid.
     */
    public void deleteShareAlbumMember(long uid, long albumId, long deleteUid, retrofit2.Callback<CommonBean> callback) {
        QiyiLog.d(TAG, "params: adminUid, albumId, removeUid: " + uid + ", " + albumId + ", " + deleteUid);
        Call<CommonBean> call = DataService.getLemonServerApi().deleteShareAlbumMember(uid, albumId, deleteUid);
        DataService.getInstance().execCall(call, callback);
    }

    public void getAlbumInfoFromToken( String token, final retrofit2.Callback<ShareAlbumFromTokenBean> callback) {
        Call<ShareAlbumFromTokenBean> call = DataService.getLemonServerApi().getAlbumInfoFromToken(getUid(), token);
        DataService.getInstance().execCall(call, callback);
    }

    /**
     * The raw ResponseBody is handed back, so the caller must parse the join result itself.
     */
    public void joinAlbum(final String token, final retrofit2.Callback<ResponseBody> callback) {
        Call<ResponseBody> call = DataService.getLemonServerApi().joinAlbum(getUid(), token);
        DataService.getInstance().execCall(call, callback);
    }

    public void report(long albumId, long pictureId, String reason, retrofit2.Callback<ResponseBody> callback) {
        Call<ResponseBody> call = DataService.getLemonServerApi().report(getUid(), albumId, pictureId, reason);
        DataService.getInstance().execCall(call, callback);
    }

    // user apis
    public long getUid() {
        return PassportService.getInstance().getUserIdAsLong();
    }

    public void getPlates(retrofit2.Callback<PlateListBean> callback) {
        Call<PlateListBean> call = DataService.getLemonServerApi().getPlates(getUid());
        DataService.getInstance().execCall(call, callback);
    }

    public void getMyPlates(retrofit2.Callback<MyPlateListBean> callback) {
        Call<MyPlateListBean> call = DataService.getLemonServerApi().getMyPlates(getUid());
        DataService.getInstance().execCall(call, callback);
    }

    /**
     * Checks text with the server and reports true only for a successful HTTP status whose body is
     * non-null and passes validate(). Error statuses, invalid bodies and network failures all
     * report false. With a null callback it returns before sending anything, since the result
     * would have nowhere to go.
     */
    public void antispam(final String text, final ResultCallback<Boolean> callback) {
        QiyiLog.d(TAG, "antispam");
        if (callback == null) {
            return;
        }

        Call<AntispamBean> call = null;
        // Logged-in users send their id with the text; otherwise the overload that sends only the
        // text is used.
        if (PassportService.getInstance().isLogin()) {
            call = DataService.getLemonServerApi().antispam(PassportService.getInstance().getUserIdAsLong(), text);
        } else {
            call = DataService.getLemonServerApi().antispam(text);
        }
        DataService.getInstance().execCall(call, new retrofit2.Callback<AntispamBean>() {
            @Override
            public void onResponse(Call<AntispamBean> call, Response<AntispamBean> response) {
                QiyiLog.d(TAG, "onResponse " + response.code());
                boolean success = false;
                if (response.isSuccessful()) {
                    AntispamBean bean = response.body();
                    if (bean != null && bean.validate()) {
                        success = true;
                    }
                }
                callback.onResult(success);
            }

            @Override
            public void onFailure(Call<AntispamBean> call, Throwable t) {
                QiyiLog.e(TAG, "onFailure ", t);
                callback.onResult(false);
            }
        });
    }

    /**
     * Adapts the callback form into a Single. The request starts only on subscribe, and again on
     * each new subscribe. The Single never errors, because failures arrive as false. A disposed
     * subscriber simply gets no value.
     */
    public Single<Boolean> antispam(final String text) {
        return Single.create(new SingleOnSubscribe<Boolean>() {
            @Override
            public void subscribe(final SingleEmitter<Boolean> emitter) throws Exception {
                antispam(text, new ResultCallback<Boolean>() {
                    @Override
                    public void onResult(Boolean result) {
                        if (!emitter.isDisposed()) {
                            emitter.onSuccess(result);
                        }
                    }
                });
            }
        });
    }

    /**
     * Sends nickname, oven value and mainUid as arguments, plus a UserSaveBean with mainUid and
     * the device model and OS. The callback gets true whenever any HTTP response arrives,
     * including error statuses, whose body is only logged. false is reported only on transport
     * failure. A null callback is allowed.
     */
    public void userSave(String nickName, String oven, long mainUid, String deviceModel, String deviceOs, final ResultCallback<Boolean> callback) {
        QiyiLog.d(TAG, "userSave ");

        Call<ResponseBody> call = null;
        call = DataService.getLemonServerApi().userSave(nickName, oven, mainUid, new UserSaveBean(mainUid, deviceModel, deviceOs));

        DataService.getInstance().execCall(call, new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                QiyiLog.d(TAG, "userSave onResponse " + response.code());
                if (response.errorBody() != null) {
                    try {
                        QiyiLog.d(TAG, response.errorBody().string());
                    } catch (Exception e) {
                        QiyiLog.i(TAG, e);
                    }
                }
                if (callback != null) {
                    callback.onResult(true);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                QiyiLog.w(TAG, "userSave onFailure");
                if (callback != null) {
                    callback.onResult(false);
                }
            }
        });
    }

    /**
     * The caller passes both ids: myUid, logged as mainUid, is the requester and uid is the user
     * being looked up.
     */
    public void queryEducationInfo(long myUid, long uid, retrofit2.Callback<EducationInfoBean> callback) {
        QiyiLog.d(TAG, "params: mainUid, uid: " + myUid + ", " + uid);
        Call<EducationInfoBean> call = DataService.getLemonServerApi().queryEducationInfo(myUid, uid);
        DataService.getInstance().execCall(call, callback);
    }

    public void queryWorkInfo(long myUid, long uid, retrofit2.Callback<WorkInfoBean> callback) {
        QiyiLog.d(TAG, "params: mainUid, uid: " + myUid + ", " + uid);
        Call<WorkInfoBean> call = DataService.getLemonServerApi().queryWorkInfo(myUid, uid);
        DataService.getInstance().execCall(call, callback);
    }

    public void getDynamicConfig(String appName, retrofit2.Callback<DynamicConfigBean> callback) {
        QiyiLog.d(TAG, "getDynamicConfig : " + appName);
        Call<DynamicConfigBean> call = DataService.getLemonServerApi().getDynamicConfig(appName);
        DataService.getInstance().execCall(call, callback);
    }

    /**
     * Pages top-level comments of a feed after lastCommentId, sending the logged-in user id and
     * PAGE_SIZE.
     */
    public void getFeedCommentList(long feedId, long lastCommentId, retrofit2.Callback<FeedCommentListBean> callback) {
        QiyiLog.d(TAG, "getFeedCommentList : " + feedId + ", " + lastCommentId);
        Call<FeedCommentListBean> call = DataService.getLemonServerApi().getFeedCommentList(
                PassportService.getInstance().getUserIdAsLong(),
                feedId, lastCommentId, PAGE_SIZE);
        DataService.getInstance().execCall(call, callback);
    }

    /**
     * Chooses the request by the two ids. If either is negative, a plain comment is posted and
     * both ids are dropped; only when both are non-negative is a reply posted. Example:
     * replyCommentId = 12 with topCommentId = -1 posts a top-level comment. In both cases albumId,
     * commentType, content and feedId are copied from data.
     */
    public void publishFeedComment(FeedCommentPublishBaseBean data, long replyCommentId, long topCommentId, retrofit2.Callback<FeedCommentResultBean> callback) {
        Call<FeedCommentResultBean> call = null;
        if (replyCommentId < 0 || topCommentId < 0) {
            FeedCommentPublishCommentBean commentData = new FeedCommentPublishCommentBean();
            commentData.albumId = data.albumId;
            commentData.commentType = data.commentType;
            commentData.content = data.content;
            commentData.feedId = data.feedId;
            call = DataService.getLemonServerApi().publishFeedComment(PassportService.getInstance().getUserIdAsLong(), commentData);
        } else {
            FeedCommentPublishReplyBean replyData = new FeedCommentPublishReplyBean();
            replyData.albumId = data.albumId;
            replyData.commentType = data.commentType;
            replyData.content = data.content;
            replyData.feedId = data.feedId;
            replyData.replyCommentId = replyCommentId;
            replyData.topCommentId = topCommentId;
            call = DataService.getLemonServerApi().publishFeedReply(PassportService.getInstance().getUserIdAsLong(), replyData);
        }
        DataService.getInstance().execCall(call, callback);
    }

    public void deleteFeed(long feedId, retrofit2.Callback<FeedCommentResultBean> callback) {
        Call<FeedCommentResultBean> call = DataService.getLemonServerApi().deleteFeed(PassportService.getInstance().getUserIdAsLong(), feedId);
        DataService.getInstance().execCall(call, callback);
    }

    public void deleteFeedComment(long commentId, retrofit2.Callback<FeedCommentResultBean> callback) {
        Call<FeedCommentResultBean> call = DataService.getLemonServerApi().deleteFeedComment(PassportService.getInstance().getUserIdAsLong(), commentId);
        DataService.getInstance().execCall(call, callback);
    }

    public void reportFeed(long feedId, long reportType, String reason, retrofit2.Callback<FeedCommentResultBean> callback) {
        Call<FeedCommentResultBean> call = DataService.getLemonServerApi().reportFeed(PassportService.getInstance().getUserIdAsLong(), feedId, reportType, reason);
        DataService.getInstance().execCall(call, callback);
    }

    /**
     * like = true sends the like request and false sends the dislike request; both carry the
     * logged-in user id.
     */
    public void likeFeed(long feedId, boolean like, retrofit2.Callback<FeedCommentResultBean> callback) {
        Call<FeedCommentResultBean> call = null;
        if (like) {
            call = DataService.getLemonServerApi().likeFeed(PassportService.getInstance().getUserIdAsLong(), feedId);
        } else {
            call = DataService.getLemonServerApi().dislikeFeed(PassportService.getInstance().getUserIdAsLong(), feedId);
        }
        DataService.getInstance().execCall(call, callback);
    }

    /**
     * Both branches send -1 as the third argument; favorite selects the set or unset request.
     */
    public void setFeedFavorite(long feedId, boolean favorite, retrofit2.Callback<ResponseBody> callback) {
        Call<ResponseBody> call = null;
        if (favorite) {
            call = DataService.getLemonServerApi().setFeedFavorite(PassportService.getInstance().getUserIdAsLong(), feedId, -1);
        } else {
            call = DataService.getLemonServerApi().unsetFeedFavorite(PassportService.getInstance().getUserIdAsLong(), feedId, -1);
        }
        DataService.getInstance().execCall(call, callback);
    }

    /**
     * Pages the replies under one comment, starting after lastCommentId, PAGE_SIZE at a time.
     */
    public void getFeedCommentReplyList(long feedId, long commentId, long lastCommentId, retrofit2.Callback<FeedCommentReplyListBean> callback) {
        QiyiLog.d(TAG, "getFeedCommentList : " + feedId + ", " + commentId + ", " + lastCommentId);
        Call<FeedCommentReplyListBean> call = DataService.getLemonServerApi().getFeedCommentReplyList(
                PassportService.getInstance().getUserIdAsLong(),
                feedId, commentId, lastCommentId, PAGE_SIZE);
        DataService.getInstance().execCall(call, callback);
    }

    /**
     * Message requests identify the user by the passport auth cookie instead of a uid, and always
     * use the "SYSTEM_NOTIFICATION" type, as do the unread-count and viewed calls below.
     */
    public void getFeedMessageList(long lastMessageId, retrofit2.Callback<FeedMessageListBean> callback){
        QiyiLog.d(TAG, "getFeedMessageList : " + lastMessageId);
        Call<FeedMessageListBean> call = DataService.getLemonServerApi().getFeedMessageList(
                PassportService.getInstance().getAuthCookie(),
                lastMessageId, PAGE_SIZE, "SYSTEM_NOTIFICATION");

        DataService.getInstance().execCall(call,callback);
    }

    /**
     * Emits the unread count, or completes without a value when the response has null data,
     * because the filter drops it before the map. The request runs on the io scheduler and results
     * are delivered on the Android main thread. Nothing is sent until a subscriber arrives.
     */
    public Maybe<Integer> getUnreadMessageCount() {
        return DataService.getLemonServerApi().getUnreadMessageCount(
                PassportService.getInstance().getAuthCookie(),
                "SYSTEM_NOTIFICATION")
                .filter(new Predicate<ResponseBean<Integer>>() {
                    @Override
                    public boolean test(ResponseBean<Integer> integerResponseBean) throws Exception {
                        return integerResponseBean.data != null;
                    }
                })
                .map(new Function<ResponseBean<Integer>, Integer>() {
                    @Override
                    public Integer apply(ResponseBean<Integer> integerResponseBean) throws Exception {
                        return integerResponseBean.data;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public void setFeedMessageViewed(long messageId, retrofit2.Callback<FeedCommentResultBean> callback) {
        QiyiLog.d(TAG, "setFeedMessageViewed : " + messageId);
        Call<FeedCommentResultBean> call = DataService.getLemonServerApi().setFeedMessageViewed(
                PassportService.getInstance().getAuthCookie(),
                messageId, "SYSTEM_NOTIFICATION"
        );
        DataService.getInstance().execCall(call, callback);
    }

    /**
     * This and the next five list calls pass the last seen feed id with DEFAULT_FEED_PAGE_SIZE for
     * paging.
     */
    public void getHomeFeedList(long feedId, retrofit2.Callback<FeedListBean> callback) {
        Call<FeedListBean> call = DataService.getLemonServerApi().getHomeFeedList(getInstance().getUid(), feedId, DEFAULT_FEED_PAGE_SIZE);
        DataService.getInstance().execCall(call, callback);
    }

    public void getHomeMixFeedList(long feedId, retrofit2.Callback<FeedListBean> callback) {
        Call<FeedListBean> call = DataService.getLemonServerApi().getHomeMixFeedList(getInstance().getUid(), feedId, DEFAULT_FEED_PAGE_SIZE);
        DataService.getInstance().execCall(call, callback);
    }

    public void getMyFavoritesList(long feedId, retrofit2.Callback<FavoriteListBean> callback) {
        Call<FavoriteListBean> call = DataService.getLemonServerApi().getMyFavoritesList(getInstance().getUid(), feedId, DEFAULT_FEED_PAGE_SIZE);
        DataService.getInstance().execCall(call, callback);
    }

    public void getFeedById(long feedId, retrofit2.Callback<FeedBean> callback) {
        Call<FeedBean> call = DataService.getLemonServerApi().getFeedById(getInstance().getUid(), feedId);
        DataService.getInstance().execCall(call, callback);
    }

    public void getAlbumFeedList(long albumId, long feedId, retrofit2.Callback<FeedListBean> callback) {
        Call<FeedListBean> call = DataService.getLemonServerApi().getAlbumFeedList(getInstance().getUid(), albumId, feedId, DEFAULT_FEED_PAGE_SIZE);
        DataService.getInstance().execCall(call, callback);
    }

    public void getMyFeedList(long targetUid, long feedId, retrofit2.Callback<FeedListBean> callback) {
        Call<FeedListBean> call = DataService.getLemonServerApi().getMyFeedList(getInstance().getUid(), targetUid, feedId, DEFAULT_FEED_PAGE_SIZE);
        DataService.getInstance().execCall(call, callback);
    }

    /**
     * Routes to a single list request. mine = true fetches targetUid's feed and ignores albumId.
     * Otherwise albumId > 0 fetches that album's feed, and 0 or a negative id falls back to the
     * mixed home feed. Example: mine = false and albumId = 0 calls getHomeMixFeedList.
     * getHomeFeedList is not reached from here.
     */
    public void getFeedList(boolean mine, long targetUid, long albumId, long feedId, retrofit2.Callback<FeedListBean> callback) {
        if (mine) {
            getMyFeedList(targetUid, feedId, callback);
        } else {
            if (albumId > 0) {
                getAlbumFeedList(albumId, feedId, callback);
            } else {
                getHomeMixFeedList(feedId, callback);
            }
        }
    }

    public void getLikeStatus(long feedId, retrofit2.Callback<FeedLikeStatusBean> callback) {
        Call<FeedLikeStatusBean> call = DataService.getLemonServerApi().getLikeStatus(getInstance().getUid(), feedId);
        DataService.getInstance().execCall(call, callback);
    }

    public void followAlbum(long albumId, retrofit2.Callback<BoolDataBean> callback) {
        Call<BoolDataBean> call = DataService.getLemonServerApi().followAlbum(getInstance().getUid(), albumId);
        DataService.getInstance().execCall(call, callback);
    }

    public void joinPublicAlbum(long albumId, retrofit2.Callback<BoolDataBean> callback) {
        Call<BoolDataBean> call = DataService.getLemonServerApi().joinPublicAlbum(getInstance().getUid(), albumId);
        DataService.getInstance().execCall(call, callback);
    }

    /**
     * isLike = true calls setLike, otherwise setDislike, with the same callback.
     */
    public void setLikeStatus(long feedId, boolean isLike, retrofit2.Callback<BoolDataBean> callback) {
        if (isLike) {
            setLike(feedId, callback);
        } else {
            setDislike(feedId, callback);
        }
    }

    /**
     * Sends -1 as the third argument, as removeFavorites and setFeedFavorite do.
     */
    public void addFavorites(long feedId, retrofit2.Callback<AddFavoritesBean> callback) {
        Call<AddFavoritesBean> call = DataService.getLemonServerApi().addFavorites(getInstance().getUid(), feedId, -1);
        DataService.getInstance().execCall(call, callback);
    }

    public void removeFavorites(long feedId, retrofit2.Callback<BoolDataBean> callback) {
        Call<BoolDataBean> call = DataService.getLemonServerApi().removeFavorites(getInstance().getUid(), feedId, -1);
        DataService.getInstance().execCall(call, callback);
    }

    public void setDislike(long feedId, retrofit2.Callback<BoolDataBean> callback) {
        Call<BoolDataBean> call = DataService.getLemonServerApi().setDislike(getInstance().getUid(), feedId);
        DataService.getInstance().execCall(call, callback);
    }

    public void setLike(long feedId, retrofit2.Callback<BoolDataBean> callback) {
        Call<BoolDataBean> call = DataService.getLemonServerApi().setLike(getInstance().getUid(), feedId);
        DataService.getInstance().execCall(call, callback);
    }

    public void deleteAlbumFeed(long feedId, retrofit2.Callback<BoolDataBean> callback) {
        Call<BoolDataBean> call = DataService.getLemonServerApi().deleteAlbumFeed(getInstance().getUid(), feedId);
        DataService.getInstance().execCall(call, callback);
    }

    public void sendMailCode(String mail, retrofit2.Callback<MailCodeBean> callback) {
        Call<MailCodeBean> call = DataService.getLemonServerApi().sendMailCode(getInstance().getUid(), mail);
        DataService.getInstance().execCall(call, callback);
    }

    public void authMailCode(String code, retrofit2.Callback<MailAuthBean> callback) {
        Call<MailAuthBean> call = DataService.getLemonServerApi().authMailCode(getInstance().getUid(), code);
        DataService.getInstance().execCall(call, callback);
    }

    /**
     * mainUid is sent as both the requesting and the requested id, so the lookup targets the
     * caller's own verified info.
     */
    public void getVerifiedUserInfo(retrofit2.Callback<GetVerifiedUserInfoBean> callback, long mainUid) {
        Call<GetVerifiedUserInfoBean> call = DataService.getLemonServerApi().getVerifiedUserInfo(mainUid, mainUid);
        DataService.getInstance().execCall(call, callback);
    }

    public void getColleges(int collegesType, retrofit2.Callback<CollegesBean> callback) {
        Call<CollegesBean> call = DataService.getLemonServerApi().getColleges(collegesType);
        DataService.getInstance().execCall(call, callback);
    }

    public void getDepartments(int collegeId,retrofit2.Callback<DepartmentBean> callback) {
        Call<DepartmentBean> call = DataService.getLemonServerApi().getDepartments(collegeId);
        DataService.getInstance().execCall(call, callback);
    }

    /**
     * The oven value and nickname are sent as separate arguments next to the current uid and the
     * data body.
     */
    public void updateUserInfo(String oven, String nickName, VerifiedUserInfoDataBean data,retrofit2.Callback<UpdateUserInfoBean> callback) {
        Call<UpdateUserInfoBean> call = DataService.getLemonServerApi().updateUserInfo(oven, nickName, getInstance().getUid(), data);
        DataService.getInstance().execCall(call, callback);
    }

    public void checkAppUpdate(String appVer, String channel, retrofit2.Callback<CheckAppUpdateBean> callback) {
        Call<CheckAppUpdateBean> call = DataService.getLemonServerApi().checkAppUpdate(new CheckAppUpdateParamsBean(appVer, channel));
        DataService.getInstance().execCall(call, callback);
    }

    public void getEduInfoColleges(int collegesType, retrofit2.Callback<EduInfoCollegesBean> callback) {
        Call<EduInfoCollegesBean> call = DataService.getLemonServerApi().getEduInfoColleges(collegesType);
        DataService.getInstance().execCall(call, callback);
    }

    public void getEduInfoDepartments(int collegeId,retrofit2.Callback<EduInfoDepartmentBean> callback) {
        Call<EduInfoDepartmentBean> call = DataService.getLemonServerApi().getEduInfoDepartments(collegeId);
        DataService.getInstance().execCall(call, callback);
    }

    /**
     * Fetches the current user's joined plates and converts each PlateBean with
     * PlateItemInfo.fromPlateBean, keeping the server order. The response's data list must be
     * non-null for the loop to run; an exception thrown there reaches the subscriber as an error.
     * Unlike getUnreadMessageCount, no scheduler is set here, so the caller chooses the threads.
     */
    public Single<List<PlateItemInfo>> getJoinedPlates() {
        return DataService.getLemonServerApi().getJoinedPlates(getUid())
                .map(new Function<ResponseBean<List<PlateBean>>, List<PlateItemInfo>>() {
                    @Override
                    public List<PlateItemInfo> apply(ResponseBean<List<PlateBean>> listResponseBean) throws Exception {
                        List<PlateItemInfo> list = new ArrayList<>();
                        for (PlateBean bean : listResponseBean.data) {
                            list.add(PlateItemInfo.fromPlateBean(bean));
                        }
                        return list;
                    }
                });
    }

    /**
     * The body carries both the logged-in user id from PassportService and the caller's mainUid.
     */
    public void saveWorkInfo(String company, String job, long mainUid, retrofit2.Callback<FeedCommentResultBean> callback) {
        Call<FeedCommentResultBean> call = DataService.getLemonServerApi().saveWorkInfo(new SaveWorkInfoBean(company, job, PassportService.getInstance().getUserIdAsLong(), mainUid));
        DataService.getInstance().execCall(call, callback);
    }

    public void saveEduInfo(EduInfoDataBean data,retrofit2.Callback<SaveEduInfoBean> callback) {
         Call<SaveEduInfoBean> call = DataService.getLemonServerApi().saveEduInfo(data);
        DataService.getInstance().execCall(call, callback);
    }

    /**
     * Sends the device name and device id from SystemInfoService with the current uid, ahead of
     * the name data body.
     */
    public void saveEduInfoName(EduInfoNameSexBean data,retrofit2.Callback<SaveEduInfoBean> callback) {
         String deviceModel = SystemInfoService.getInstance().getDeviceName();
         String deviceOs = SystemInfoService.getInstance().getDeviceId();
         Call<SaveEduInfoBean> call = DataService.getLemonServerApi().saveEduInfoName(deviceOs,deviceModel,getInstance().getUid(),data);
        DataService.getInstance().execCall(call, callback);
    }

    /**
     * Uploads the image at path through OvenService as "png", then registers the uploaded image as
     * the user's avatar, and emits its ovenUrl. A failed upload result becomes an error, which
     * retry(2) answers by subscribing again. That re-runs the upload, allowing up to three
     * attempts. The retry sits before flatMap, so a failing avatar request is not retried. Nothing
     * is uploaded until the returned Single is subscribed.
     */
    public Single<String> updateUserAvatar(final String path) {
        Single<UploadResultBean> uploadResult = Single.create(new SingleOnSubscribe<UploadResultBean>() {
            @Override
            public void subscribe(final SingleEmitter<UploadResultBean> emitter) throws Exception {
                OvenService.uploadImage(new Object(), new File(path), "png", 2, new ResultCallback<UploadResultBean>() {
                    @Override
                    public void onResult(UploadResultBean result) {
                        if (!emitter.isDisposed()) {
                            if (result.isSuccess()) {
                                emitter.onSuccess(result);
                            } else {
                                emitter.onError(new Exception("upload image to oven failed"));
                            }
                        }
                    }
                });
            }
        });
        // retry(2) re-subscribes to the upload Single after an error, at most twice more.
        return uploadResult.retry(2)
                .flatMap(new Function<UploadResultBean, SingleSource<ResponseBean<AvatarBean>>>() {
                    @Override
                    public SingleSource<ResponseBean<AvatarBean>> apply(UploadResultBean uploadResultBean) throws Exception {
                        // The id and url of the uploaded image are forwarded to the avatar
                        // request, which runs on the io scheduler.
                        String ovenId = uploadResultBean.data.id;
                        String ovenUrl = uploadResultBean.data.url;
                        return DataService.getLemonServerApi().userAvatar(getUid(), ovenId, ovenUrl)
                                .subscribeOn(Schedulers.io());
                    }
                })
                .map(new Function<ResponseBean<AvatarBean>, String>() {
                    @Override
                    public String apply(ResponseBean<AvatarBean> avatarBeanResponseBean) throws Exception {
                        // The emitted string is the ovenUrl from the avatar response, not the
                        // upload url read above.
                        return avatarBeanResponseBean.data.ovenUrl;
                    }
                });
    }
}
