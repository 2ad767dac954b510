/*
 * Wraps the LemonApi requests used by verification: sending and checking a mail code, looking up
 * colleges and departments, reading the verified user info and updating it. Each method hands an
 * anonymous Retrofit Callback to LemonApi; on status 200 with a body it calls InfoAuthCallback
 * with (true, data), and on any other status, a missing body or a transport failure it calls
 * (false, null). getVerifiedUserInfo is the one method with a side effect: when the fetched uid is
 * the signed-in user, it stores the result in InfoAuthManager before calling back. It also turns
 * an empty data field into a blank bean that is still reported as success.
 */
package com.iqiyi.lemon.ui.cert.manager;

import com.iqiyi.lemon.common.QiyiLog;
import com.iqiyi.lemon.service.data.LemonApi;
import com.iqiyi.lemon.service.passport.PassportService;
import com.iqiyi.lemon.ui.cert.bean.CollegesBean;
import com.iqiyi.lemon.ui.cert.bean.DepartmentBean;
import com.iqiyi.lemon.ui.cert.bean.GetVerifiedUserInfoBean;
import com.iqiyi.lemon.ui.cert.bean.MailAuthBean;
import com.iqiyi.lemon.ui.cert.bean.MailCodeBean;
import com.iqiyi.lemon.ui.cert.bean.UpdateUserInfoBean;
import com.iqiyi.lemon.ui.cert.bean.VerifiedUserInfoDataBean;
import com.iqiyi.lemon.utils.JsonUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 處理业务逻辑层
 */

public class InfoAuthDataManager {
    private final String TAG = "InfoAuthDataManager";

    /**
     * Matched exactly against Response.code(), so a 201 or 204 is treated as failure just like a
     * 404.
     */
    public static final int SUCCESS = 200;

    /**
     * Public, so extra instances can be made; with no mutable fields they behave the same as the
     * singleton.
     */
    public InfoAuthDataManager() {

    }

    /**
     * 獲取InfoAuthDataManager單例對象，使用靜態內部類單例模式
     * @return InfoAuthDataManager單例對象
     */
    public static final InfoAuthDataManager getInstance() {
        // The holder class is loaded only on this first access, which gives lazy, once-only
        // creation without explicit locking.
        return InfoAuthDataManager.InfoAuthApiHolder.INSTANCE;
    }


    /**
     * 單例對象隔離類
     */
    public static final class InfoAuthApiHolder {
        private static final InfoAuthDataManager INSTANCE = new InfoAuthDataManager();
    }

    /**
     * object carries a different data type per request, so the caller casts it according to the
     * request it made; on failure it is null.
     */
    public interface InfoAuthCallback {
        void onFinish(boolean isSuccess, Object object);
    }

    /**
     * 向邮箱发送验证码
     * @param mail 邮箱
     * @param callback 发送结果回调
     */
    public void sendMailCode(String mail, InfoAuthCallback callback) {
        // The address is passed on unchanged; no format check is made here.
        LemonApi.getInstance().sendMailCode(mail, new Callback<MailCodeBean>() {
            @Override
            public void onResponse(Call<MailCodeBean> call, Response<MailCodeBean> response) {
                QiyiLog.i(TAG, "sendMailCode onResponse:response.code()=" + response.code());
                QiyiLog.i(TAG, "sendMailCode onResponse:" + JsonUtil.toJsonStringForDebug(response.body()));

                // Example: 200 with a body gives (true, body.data); 200 without a body or any
                // other status gives (false, null).
                if (response.code() == SUCCESS) {
                    if (response.body() != null) {
                        callback.onFinish(true, response.body().data);
                    } else {
                        callback.onFinish(false, null);
                    }
                } else {
                    callback.onFinish(false, null);
                }
            }

            @Override
            public void onFailure(Call<MailCodeBean> call, Throwable t) {
                QiyiLog.i(TAG, "sendMailCode onFailure:" + t.getMessage());
                callback.onFinish(false, null);
            }
        });
    }

    /**
     * 邮箱验证
     * @param code 验证码
     * @param callback 邮箱验证结果回调
     */
    public void authMailCode(String code, InfoAuthCallback callback) {
        // Only the code is passed; this method does not take the mail address, so pairing the code
        // with an address is left to LemonApi and the server.
        LemonApi.getInstance().authMailCode(code, new Callback<MailAuthBean>() {
            @Override
            public void onResponse(Call<MailAuthBean> call, Response<MailAuthBean> response) {
                QiyiLog.i(TAG, "authMailCode onResponse:response.code()=" + response.code());
                QiyiLog.i(TAG, "authMailCode onResponse:" + JsonUtil.toJsonStringForDebug(response.body()));

                if (response.code() == SUCCESS) {
                    if (response.body() != null) {
                        callback.onFinish(true, response.body().data);
                    } else {
                        callback.onFinish(false, null);
                    }
                } else {
                    callback.onFinish(false, null);
                }
            }

            @Override
            public void onFailure(Call<MailAuthBean> call, Throwable t) {
                QiyiLog.i(TAG, "authMailCode onFailure:" + t.getMessage());
                callback.onFinish(false, null);
            }
        });
    }

    /**
     * 获取学校信息
     * @param parentId 上一级ID
     * @param callback 学校信息回调
     */
    public void getColleges(int parentId, InfoAuthCallback callback) {
        // parentId is forwarded as is; the caller gets the colleges list, or null on failure,
        // through the callback.
        LemonApi.getInstance().getColleges(parentId, new Callback<CollegesBean>() {
            @Override
            public void onResponse(Call<CollegesBean> call, Response<CollegesBean> response) {
                QiyiLog.i(TAG, "getColleges onResponse:response.code()=" + response.code());
                QiyiLog.i(TAG, "getColleges onResponse:" + JsonUtil.toJsonStringForDebug(response.body()));

                if (response.code() == SUCCESS) {
                    if (response.body() != null) {
                        callback.onFinish(true, response.body().data);
                    } else {
                        callback.onFinish(false, null);
                    }

                } else {
                    callback.onFinish(false, null);
                }
            }

            @Override
            public void onFailure(Call<CollegesBean> call, Throwable t) {
                QiyiLog.i(TAG, "getColleges onFailure:" + t.getMessage());
                callback.onFinish(false, null);
            }
        });
    }

    /**
     * 获取院系信息
     * @param collegeId 学校ID
     * @param callback 院系信息回调
     */
    public void getDepartments(Integer collegeId, InfoAuthCallback callback) {
        // Unlike the education variant, a null collegeId is not checked here and is handed to
        // LemonApi as it is.
        LemonApi.getInstance().getDepartments(collegeId, new Callback<DepartmentBean>() {
            @Override
            public void onResponse(Call<DepartmentBean> call, Response<DepartmentBean> response) {
                QiyiLog.i(TAG, "getDepartments onResponse:response.code()=" + response.code());
                QiyiLog.i(TAG, "getDepartments onResponse:" + JsonUtil.toJsonStringForDebug(response.body()));

                if (response.code() == SUCCESS) {
                    if (response.body() != null) {
                        callback.onFinish(true, response.body().data);
                    } else {
                        callback.onFinish(false, null);
                    }
                } else {
                    callback.onFinish(false, null);
                }
            }

            @Override
            public void onFailure(Call<DepartmentBean> call, Throwable t) {
                QiyiLog.i(TAG, "getDepartments onFailure:" + t.getMessage());
                callback.onFinish(false, null);
            }
        });
    }

    /**
     * 获取当前用户的认证信息
     * @param callback 认证信息回调
     */
    public void getVerifiedUserInfo(InfoAuthCallback callback) {
        // Uses the signed-in user's id, so the uid check in the two-argument overload normally
        // passes and the fetched info also refreshes InfoAuthManager's cache.
        getVerifiedUserInfo(callback, PassportService.getInstance().getUserIdAsLong());
    }

    /**
     * uid selects whose info is fetched and is handed to LemonApi after the callback; the result
     * is cached only when uid is the signed-in user.
     */
    public void getVerifiedUserInfo(InfoAuthCallback callback, long uid) {
        LemonApi.getInstance().getVerifiedUserInfo(new Callback<GetVerifiedUserInfoBean>() {
            @Override
            public void onResponse(Call<GetVerifiedUserInfoBean> call, Response<GetVerifiedUserInfoBean> response) {
                QiyiLog.i(TAG, "getVerifiedUserInfo onResponse:response.code()=" + response.code());
                QiyiLog.i(TAG, "getVerifiedUserInfo onResponse:" + JsonUtil.toJsonStringForDebug(response.body()));

                if (response.code() == SUCCESS) {
                    if (response.body() != null) {
                        if (response.body().data != null) {

                            // Debug-level log of the fields that decide the occupation and
                            // organization shown for the user.
                            QiyiLog.d(TAG, "getVerifiedUserInfo.onResponse : "
                                    + response.body().data.occupationEnum + ", "
                                    + response.body().data.organization + ", "
                                    + response.body().data.title + ", "
                                    + response.body().data.college + ", "
                                    + response.body().data.depart);

                            // Checked at response time against the current signed-in id, so
                            // fetching another user's info, or a response arriving after an
                            // account switch, never overwrites the current user's cache. Example:
                            // signed in as 42 and asking for 7, the data goes to the caller only.
                            if (uid == PassportService.getInstance().getUserIdAsLong()) {
                                // The cache is updated before the callback, so a caller reading
                                // InfoAuthManager inside onFinish already sees the new data.
                                InfoAuthManager.getInstance().setUserInfoDataV2(response.body().data);
                            }
                            callback.onFinish(true, response.body().data);
                        } else {
                            // A 200 response without data still counts as success: the caller gets
                            // a new empty bean instead of null and can read its fields without a
                            // null check, while InfoAuthManager's cache is left unchanged.
                            VerifiedUserInfoDataBean fakeBean = new VerifiedUserInfoDataBean();
                            callback.onFinish(true, fakeBean);
                        }
                    } else {
                        callback.onFinish(false, null);
                    }
                } else {
                    callback.onFinish(false, null);
                }
            }

            @Override
            public void onFailure(Call<GetVerifiedUserInfoBean> call, Throwable t) {
                // A transport failure is not logged here and leaves InfoAuthManager's cache
                // untouched.
                callback.onFinish(false, null);
            }
        }, uid);
    }

    /**
     * tag and subtag are forwarded unchanged.
     */
    public void updateUserInfo(String tag, String subtag, VerifiedUserInfoDataBean infoBean, InfoAuthCallback callback) {
        // Success does not update InfoAuthManager's cache, so a caller that needs the cached info
        // to match must fetch again, for example through InfoAuthManager.updateUserInfo.
        LemonApi.getInstance().updateUserInfo(tag, subtag, infoBean, new Callback<UpdateUserInfoBean>() {
            @Override
            public void onResponse(Call<UpdateUserInfoBean> call, Response<UpdateUserInfoBean> response) {
                QiyiLog.i(TAG, "updateUserInfo onResponse:response.code()=" + response.code());
                QiyiLog.i(TAG, "updateUserInfo onResponse:" + JsonUtil.toJsonStringForDebug(response.body()));

                if (response.code() == SUCCESS) {
                    if (response.body() != null) {
                        callback.onFinish(true, response.body().data);
                    } else {
                        callback.onFinish(false, null);
                    }
                } else {
                    callback.onFinish(false, null);
                }
            }

            @Override
            public void onFailure(Call<UpdateUserInfoBean> call, Throwable t) {
                QiyiLog.i(TAG, "updateUserInfo onFailure:" + t.getMessage());
                callback.onFinish(false, null);
            }
        });
    }
}
