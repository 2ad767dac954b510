/*
 * Holds the signed-in user's verification info in memory and in shared preferences, and runs the
 * check that the user has both education/work info and name info. The V2 info is loaded from
 * preferences under a uid-suffixed key when the singleton is created, replaced through
 * setUserInfoDataV2 after InfoAuthDataManager fetches it for the current user, and read by the has
 * and get methods. checkUserInfo returns a BehaviorSubject; when info is missing, the subject is
 * stored under a numeric string id that travels in the scheme starting the interceptor screen.
 * handleBehaviorSubject later looks the id up, emits the result, drops the entry and refreshes the
 * info from the server. The deprecated hasVerified flag and its separate preference file remain
 * alongside.
 */
package com.iqiyi.lemon.ui.cert.manager;

import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.iqiyi.lemon.R;
import com.iqiyi.lemon.app.LemonApplication;
import com.iqiyi.lemon.common.QiyiLog;
import com.iqiyi.lemon.common.fragment.BaseFragment;
import com.iqiyi.lemon.common.widget.UiAlertDialog;
import com.iqiyi.lemon.service.data.LemonApi;
import com.iqiyi.lemon.service.giftemplate.ResultCallback;
import com.iqiyi.lemon.service.passport.PassportService;
import com.iqiyi.lemon.ui.cert.bean.VerifiedUserInfoDataBean;
import com.iqiyi.lemon.utils.JsonUtil;
import com.iqiyi.lemon.utils.SchemeUtil;
import com.iqiyi.lemon.utils.StringUtil;
import com.iqiyi.lemon.utils.TimeUtil;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.BehaviorSubject;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class InfoAuthManager {

    public static final int SUCCESS = 200;

    public static final boolean IsCheckUserInfoEnabled = true;

    /**
     * Step values put into the scheme to choose where the interceptor starts: 0 when
     * education/work info is missing, 1 when only the name info is missing.
     */
    public static final int CheckUserInfoStep_EduWorkInfo = 0;
    public static final int CheckUserInfoStep_NameInfo = 1;

    /**
     * Used both as the preference file name and as the key prefix in the deprecated checkVerified.
     */
    private String NAME = "verifiedUserInfo"; // 认证信息的偏好设置文件名
    /**
     * Three states: null until known, then true or false; hasVerified() maps null to false.
     */
    private Boolean hasVerified = null;

    /**
     * Combined with the current user id by getUserInfoPrefKeyV2, so each account has its own
     * stored JSON.
     */
    private static final String PrefKeyUserInfoPrefixV2 = "VerifiedUserInfoDataBeanJson";
    /**
     * In-memory V2 info; null when nothing was stored for the uid at start-up, when the stored
     * JSON failed to parse, or after a null was set.
     */
    private VerifiedUserInfoDataBean userInfoDataV2  = null;

    /**
     * Set only by the dialog's confirm button before it dismisses, read by the dismiss listener,
     * and reset to false each time the dialog is built.
     */
    private boolean isInfoNameTipDialogConfirm = false;
    /**
     * Kept in a field so the button listeners can dismiss it; cleared to null once dismissed.
     */
    private UiAlertDialog infoNameTipDialog;

    /**
     * Pre-incremented, so the first id handed out is "1".
     */
    private int behaviorSubjectIdCounter = 0;
    /**
     * Entries are added when checkUserInfo opens the interceptor and removed only when
     * handleBehaviorSubject finds their id.
     */
    private Map<String, BehaviorSubject<CheckUserInfoResult>> behaviorSubjectCache = new HashMap<>();


    private final String TAG = "InfoAuthManager";

    /**
     * Runs once, on first getInstance, and reads the JSON for the uid signed in at that moment;
     * JSON that fails to parse leaves both fields null.
     */
    private InfoAuthManager() {
        String jsonStr = LemonApplication.getInstance().getSharedPreferences()
                .getString(getUserInfoPrefKeyV2(), null);

        if (jsonStr != null) {
            try {
                userInfoDataV2 = new Gson().fromJson(jsonStr, VerifiedUserInfoDataBean.class);
                if (jsonStr != null) {
                    hasVerified = userInfoDataV2.verified;
                }
            } catch (Exception e) {

            }
        }
    }

    public static final InfoAuthManager getInstance() {
        return InfoAuthManagerHolder.INSTANCE;
    }

    private static class InfoAuthManagerHolder {
        private static final InfoAuthManager INSTANCE = new InfoAuthManager();
    }

    @Deprecated
    public void checkVerified() {
        // Same fetch and store without anyone waiting for the result.
        checkVerified(null);
    }

    /**
     * 拉取认证信息，并把结果写入偏好设置
     */
    @Deprecated
    public void checkVerified(final ResultCallback<Boolean> callback) {
        // On success object is a bean, possibly the blank one InfoAuthDataManager builds when the
        // response had no data.
        InfoAuthDataManager.getInstance().getVerifiedUserInfo(new InfoAuthDataManager.InfoAuthCallback() {
            @Override
            public void onFinish(boolean isSuccess, Object object) {
                if (isSuccess) {
                    VerifiedUserInfoDataBean infoBean = (VerifiedUserInfoDataBean) object;
                    hasVerified = infoBean.hasVerified();
                    SharedPreferences.Editor editor = LemonApplication.getInstance().getApplicationContext()
                            .getSharedPreferences(NAME, 0).edit();
                    editor.putString(NAME + LemonApi.getInstance().getUid(), JsonUtil.toJsonString(infoBean));
                    // commit() writes synchronously, unlike the apply() used for the V2 key. This
                    // writes to a separate preferences file under the current uid's key.
                    editor.commit();
                }
                // Called on failure too, with the previous flag, which may still be null.
                if (callback != null) {
                    callback.onResult(hasVerified);
                }
            }
        });
    }

    @Deprecated
    public boolean hasVerified() {
        // An unknown state reads as not verified.
        if (hasVerified == null) {
            return false;
        }
        return hasVerified;
    }

    @Deprecated
    public void setVerified(boolean verified) {
        // Changes memory only; nothing is written to preferences.
        hasVerified = verified;
    }

    /**
     * 【V2版本】判断是否有了教育/工作信息
     */
    public boolean hasEduOrWorkInfo() {
        // Only the strings "0" and "1" count; null or any other value such as "2" means the info
        // is missing.
        return userInfoDataV2 != null && ("0".equals(userInfoDataV2.occupationEnum) || "1".equals(userInfoDataV2.occupationEnum));
    }

    /**
     * 【V2版本】判断是否有了姓名信息
     */
    public boolean hasNameInfo() {
        // Needs a non-empty user name and gender exactly 0 or 1; gender null or 2 makes this
        // false.
        return userInfoDataV2 != null
            && !StringUtil.isEmpty(userInfoDataV2.userName)
            && userInfoDataV2.gender != null
            && (userInfoDataV2.gender == 0 || userInfoDataV2.gender == 1);
    }

    /**
     * 【V2版本】获得真实姓名
     */
    public String getRealName() {
        // Delegates to the bean's own name(); null only when no info is loaded.
        return userInfoDataV2 != null
            ? userInfoDataV2.name()
            : null;
    }
    /**
     * 【V2版本】获得真实头像
     */
    public String getRealAvatar() {
        return userInfoDataV2 != null
            ? userInfoDataV2.avatarUrl
            : null;
    }

    /**
     * 【V2版本】获得所在机构
     */
    public String getOrganization() {
        return userInfoDataV2 != null
                ? userInfoDataV2.organization
                : null;
    }

    /**
     * 【V2版本】获得头衔
     */
    public String getTitle() {
        return userInfoDataV2 != null
                ? userInfoDataV2.title
                : null;
    }

    /**
     * 【V2版本】获得修改真实姓名的时间
     */
    public long getRealNameModifyTimestampMS() {
        // Returns 0 when no info is loaded, so callers see 0 rather than a real time.
        return userInfoDataV2 != null
                ? TimeUtil.getMillis(userInfoDataV2.userModifyTime)
                : 0;
    }

    /**
     * 【V2版本】偏好设置的KEY，带上了uid后缀
     */
    private String getUserInfoPrefKeyV2() {
        // Reads the user id at call time, so preference reads and writes follow whichever account
        // is signed in; for user id 42 the key is VerifiedUserInfoDataBeanJson42.
        return PrefKeyUserInfoPrefixV2 + PassportService.getInstance().getUserId();
    }

    /**
     * isSuccess is ignored: the cache is updated inside InfoAuthDataManager before this callback
     * runs, so the answer uses fresh data on success and the old cache on failure, and is true
     * only when both checks pass.
     */
    public void updateUserInfo(final ResultCallback<Boolean> callback) {
        InfoAuthDataManager.getInstance().getVerifiedUserInfo(new InfoAuthDataManager.InfoAuthCallback() {
                @Override
                public void onFinish(boolean isSuccess, Object object) {
                    if (callback != null) {
                        callback.onResult(InfoAuthManager.this.hasEduOrWorkInfo() && InfoAuthManager.this.hasNameInfo());
                    }
                }
            });
    }

    /**
     * Returns the held object itself, so changes to it affect the cached info.
     */
    public VerifiedUserInfoDataBean getUserInfoData() {
        return userInfoDataV2;
    }

    /**
     * 更新认证信息v2，并写入偏好设置
     */
    public void setUserInfoDataV2(VerifiedUserInfoDataBean userInfoDataBean) {
        // A null bean clears the in-memory info but leaves hasVerified as it was.
        userInfoDataV2 = userInfoDataBean;
        if (userInfoDataV2 != null) {
            hasVerified = userInfoDataV2.verified;
        }
        // apply() queues the write in the background, so the in-memory value is current before the
        // file is.
        LemonApplication.getInstance().getSharedPreferences().edit()
                .putString(getUserInfoPrefKeyV2(), JsonUtil.toJsonString(userInfoDataV2))
                .apply();
    }

    /**
     * 检查个人信息的完整性
     */
    public Observable<CheckUserInfoResult> checkUserInfo(final BaseFragment fragment) {
        // Defaults: not right after login, continue if the user skips, and no delay before the
        // result is emitted.
        return checkUserInfo(fragment, false, true, 0);
    }
    public Observable<CheckUserInfoResult> checkUserInfo(final BaseFragment fragment, int subjectResultDelayMS) {
        return checkUserInfo(fragment, false, true, subjectResultDelayMS);
    }
    /**
     * fragment must be attached whenever info is missing, since its context builds the dialog and
     * it starts the interceptor activity.
     */
    public Observable<CheckUserInfoResult> checkUserInfo(final BaseFragment fragment, final boolean isAfterLogin, boolean isContinueIfSkipped, int subjectResultDelayMS) {
        // A BehaviorSubject replays its latest value, so a subscriber attaching after the
        // immediate onNext below still gets the result.
        final BehaviorSubject<CheckUserInfoResult> resultSubject = BehaviorSubject.create();
        {
            if (hasEduOrWorkInfo()) {
                if (hasNameInfo()) {
                    // Complete info is emitted before returning, with no UI shown.
                    resultSubject.onNext(new CheckUserInfoResult(true));
                } else {
                    if (!isAfterLogin) {
                        // Reset so a true left from an earlier dialog is not reused.
                        isInfoNameTipDialogConfirm = false;
                        UiAlertDialog.Builder builder = new UiAlertDialog.Builder(fragment.getContext());
                        // The negative slot carries the confirm text and the positive slot the
                        // cancel text; only the negative button sets the flag.
                        builder.setTitle(R.string.auth_info_name_tips_dlg_title)
                            .setNegativeButton(R.string.auth_info_name_tips_dlg_confirm, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int i) {
                                    isInfoNameTipDialogConfirm = true;
                                    infoNameTipDialog.dismiss();
                                }
                            })
                            .setPositiveButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int i) {
                                    infoNameTipDialog.dismiss();
                                }
                            });
                        infoNameTipDialog = builder.create();
                        // Every way of closing the dialog, including back press, ends here, and
                        // anything other than the confirm button yields false.
                        infoNameTipDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialogInterface) {
                                infoNameTipDialog = null;
                                if (isInfoNameTipDialogConfirm) {
                                    // The subject is registered only on this path, so declining
                                    // the dialog adds no cache entry.
                                    fragment.startActivity(SchemeUtil.getInfoAuthInterceptorScheme(addBehaviorSubject(resultSubject), CheckUserInfoStep_NameInfo, subjectResultDelayMS, isContinueIfSkipped, isAfterLogin));
                                } else {
                                    // Emits false without completing the subject.
                                    resultSubject.onNext(new CheckUserInfoResult(false));
                                }
                            }
                        });
                        infoNameTipDialog.show();
                    } else {
                        // Right after login the name step opens straight away, with no dialog.
                        fragment.startActivity(SchemeUtil.getInfoAuthInterceptorScheme(addBehaviorSubject(resultSubject), CheckUserInfoStep_NameInfo, subjectResultDelayMS, isContinueIfSkipped, isAfterLogin));
                    }
                }
            } else {
                // Missing education/work info opens step 0 whether or not the name info is
                // present.
                fragment.startActivity(SchemeUtil.getInfoAuthInterceptorScheme(addBehaviorSubject(resultSubject), CheckUserInfoStep_EduWorkInfo, subjectResultDelayMS, isContinueIfSkipped, isAfterLogin));
            }
        }
        // No path here calls onComplete on the subject, so subscribers should take the first value
        // rather than wait for completion.
        return resultSubject;
    }

    public static class CheckUserInfoResult {
        public boolean isUserInfoComplete;

        public CheckUserInfoResult(boolean isUserInfoComplete) { this.isUserInfoComplete = isUserInfoComplete; }
    }

    /**
     * Ids are decimal strings of an increasing counter, unique within this singleton's lifetime.
     */
    private String addBehaviorSubject(BehaviorSubject<CheckUserInfoResult> behaviorSubject) {
        String newId = "" + (++behaviorSubjectIdCounter);
        behaviorSubjectCache.put(newId, behaviorSubject);
        return newId;
    }

    /**
     * Called with the id from the scheme; delayMS postpones the emission, for example 300 emits
     * about 300 ms later. The Disposable is not kept, so the pending emission cannot be cancelled.
     */
    public void handleBehaviorSubject(final String behaviorSubjectId, final boolean isUserInfoComplete, final int delayMS) {
        QiyiLog.d(TAG, "handleBehaviorSubject");
        // The emitted string only serves as a trigger for the delayed work; observeOn brings
        // onNext back to the main thread after delay.
        Observable.just(new String(""))
                .delay(delayMS, TimeUnit.MILLISECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {

                    }

                    @Override
                    public void onNext(String s) {
                        QiyiLog.d(TAG, "handleBehaviorSubject");
                        // An unknown id, such as one already handled, emits nothing but still
                        // triggers the refresh below.
                        BehaviorSubject<CheckUserInfoResult> behaviorSubject = behaviorSubjectCache.get(behaviorSubjectId);
                        if (behaviorSubject != null) {
                            behaviorSubject.onNext(new CheckUserInfoResult(isUserInfoComplete));
                            // Removed after emitting, so a second call with the same id cannot
                            // emit to the subscriber again.
                            behaviorSubjectCache.remove(behaviorSubjectId);
                        }

                        // Refreshes the cached info from the server regardless of the result, so
                        // later checks see what the interceptor saved.
                        updateUserInfo(null);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        QiyiLog.w(TAG, "handleBehaviorSubject.onError : " + throwable);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }
}
