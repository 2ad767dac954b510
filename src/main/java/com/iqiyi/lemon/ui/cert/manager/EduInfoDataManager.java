/*
 * Wraps four LemonApi requests for the education steps: colleges, departments, saving education
 * data and saving the name. Each method hands LemonApi an anonymous Retrofit Callback that logs
 * the HTTP status and body and then calls the caller's EduInfoCallback. For colleges, departments
 * and saving education data, status 200 with a non-null body yields (true, body.data). The manager
 * keeps no fields besides its log tag, so calls do not depend on each other or on their order.
 */
package com.iqiyi.lemon.ui.cert.manager;

import com.iqiyi.lemon.common.QiyiLog;
import com.iqiyi.lemon.service.data.LemonApi;
import com.iqiyi.lemon.ui.cert.bean.EduInfoCollegesBean;
import com.iqiyi.lemon.ui.cert.bean.EduInfoDataBean;
import com.iqiyi.lemon.ui.cert.bean.EduInfoDepartmentBean;
import com.iqiyi.lemon.ui.cert.bean.EduInfoNameSexBean;
import com.iqiyi.lemon.ui.cert.bean.SaveEduInfoBean;
import com.iqiyi.lemon.utils.JsonUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Thin layer over LemonApi for the education steps. Each method turns a Retrofit response into one
 * EduInfoCallback call; some methods also report a failed request as (false, null).
 */
public class EduInfoDataManager {
    private final String TAG = "EduInfoDataManager";

    /**
     * Compared by exact equality with Response.code(), so only HTTP 200 counts; other 2xx statuses
     * such as 204 take the failure branch.
     */
    public static final int SUCCESS = 200;

    /**
     * Public, so instances besides the holder's can be created; the class holds no mutable fields,
     * so such instances behave the same as the shared one.
     */
    public EduInfoDataManager() {

    }

    /**
     * 获取EduInfoDataManager单例对象，使用了静态内部类单例模式
     * @return EduInfoDataManager单例对象
     */
    public static EduInfoDataManager getInstance() {
        // The holder class is initialised by the JVM only when this line first runs, so the
        // instance is created lazily and once, even with concurrent first callers.
        return EduInfoDataManager.EduInfoDataManagerHolder.INSTANCE;
    }

    /**
     * 單例對象隔離類
     */
    public static final class EduInfoDataManagerHolder {
        private static EduInfoDataManager INSTANCE = new EduInfoDataManager();
    }

    /**
     * Result hook for the requests below; object is typed Object because each request delivers a
     * different data type, so callers must cast it to match the request they made.
     */
    public interface EduInfoCallback {
        void onFinish(boolean isSuccess, Object object);
    }

    /**
     * 获取学校信息
     * @param parentId 上一级ID
     * @param callback eduInfo结果的回调
     */
    public void getEduColleges(int parentId, EduInfoCallback callback) {
        // parentId is passed through unchanged, and the result reaches the caller only through the
        // callback, never as a return value.
        LemonApi.getInstance().getEduInfoColleges(parentId, new Callback<EduInfoCollegesBean>() {
            @Override
            public void onResponse(Call<EduInfoCollegesBean> call, Response<EduInfoCollegesBean> response) {
                QiyiLog.i(TAG, "getEduColleges onResponse:response.code()=" + response.code());
                QiyiLog.i(TAG, "getEduColleges onResponse:" + JsonUtil.toJsonStringForDebug(response.body()));

                // Example: status 200 with a body gives (true, body.data), where data itself is
                // not checked and may be null; 200 with no body gives (false, null); 500 gives
                // (false, null).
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
            public void onFailure(Call<EduInfoCollegesBean> call, Throwable t) {
                // A transport failure is logged and reported as (false, null).
                QiyiLog.i(TAG, "getEduColleges onFailure:" + t.getMessage());
                callback.onFinish(false, null);
            }
        });
    }


    /**
     * 获取学院信息
     * @param collegeId 学校ID
     * @param callback eduInfo结果的回调
     */
    public void getEduInfoDepartments(Integer collegeId, EduInfoCallback callback) {
        // A null collegeId is answered with (false, null) straight away and no request is sent, so
        // the callback fires before this method returns.
        if (collegeId != null) {
            LemonApi.getInstance().getEduInfoDepartments(collegeId, new Callback<EduInfoDepartmentBean>() {
                @Override
                public void onResponse(Call<EduInfoDepartmentBean> call, Response<EduInfoDepartmentBean> response) {
                    QiyiLog.i(TAG, "getEduInfoDepartments onResponse:response.code()=" + response.code());
                    QiyiLog.i(TAG, "getEduInfoDepartments onResponse:" + JsonUtil.toJsonStringForDebug(response.body()));

                    // Same status and body rules as the colleges request: only 200 with a body
                    // reaches the caller as success.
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
                public void onFailure(Call<EduInfoDepartmentBean> call, Throwable t) {
                    QiyiLog.i(TAG, "getEduInfoDepartments onFailure:" + t.getMessage());
                }
            });
        } else {
            callback.onFinish(false, null);
        }
    }

    /**
     * 保存教育信息
     * @param bean 用戶输入的数据
     * @param callback 保存结果回调
     */
    public void saveEduInfo(EduInfoDataBean bean, EduInfoCallback callback) {
        // The bean is sent as given; no field is checked here before the request.
        LemonApi.getInstance().saveEduInfo(bean, new Callback<SaveEduInfoBean>() {
            @Override
            public void onResponse(Call<SaveEduInfoBean> call, Response<SaveEduInfoBean> response) {
                QiyiLog.i(TAG, "saveEduInfo onResponse:response.code()=" + response.code());
                QiyiLog.i(TAG, "saveEduInfo onResponse:" + JsonUtil.toJsonStringForDebug(response.body()));

                // On 200 with a body, the SaveEduInfoBean's data field is what the caller receives
                // as the object.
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
            public void onFailure(Call<SaveEduInfoBean> call, Throwable t) {
                QiyiLog.i(TAG, "saveEduInfo onFailure:" + t.getMessage());
                callback.onFinish(false, null);
            }
        });
    }

    /**
     * 保存姓名
     * @param bean 用戶输入的数据
     * @param callback 保存结果回调
     */
    public void saveEduInfoName(EduInfoNameSexBean bean, EduInfoCallback callback) {
        // Sends the name and gender bean through its own LemonApi endpoint; the response is read
        // into the same SaveEduInfoBean type used for saving education data.
        LemonApi.getInstance().saveEduInfoName(bean, new Callback<SaveEduInfoBean>() {
            @Override
            public void onResponse(Call<SaveEduInfoBean> call, Response<SaveEduInfoBean> response) {
                QiyiLog.i(TAG, "saveEduInfoName onResponse:response.code()=" + response.code());
                QiyiLog.i(TAG, "saveEduInfoName onResponse:" + JsonUtil.toJsonStringForDebug(response.body()));

                if (response.code() == SUCCESS) {
                    if (response.body() != null) {
                        callback.onFinish(response.body().data, response.body().code);
                    } else {
                        callback.onFinish(false, null);
                    }
                } else {
                    callback.onFinish(false, null);
                }
            }

            @Override
            public void onFailure(Call<SaveEduInfoBean> call, Throwable t) {
                QiyiLog.i(TAG, "saveEduInfoName onFailure:" + t.getMessage());
            }
        });
    }
}
