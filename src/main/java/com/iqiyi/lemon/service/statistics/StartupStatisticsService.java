/*
 * Builds the statistics server's stp request from the current time values and device details, and
 * runs it through DataService. It reports the outcome to an optional callback: true only for an
 * HTTP 200 answer, false for any other code or a failed call.
 */
package com.iqiyi.lemon.service.statistics;

import com.iqiyi.lemon.common.QiyiLog;
import com.iqiyi.lemon.service.data.DataService;
import com.iqiyi.lemon.service.systeminfo.SystemInfoService;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Sends the startup record (the statistics server's stp call) once a start, and tells the caller
 * when it is done.
 */
public class StartupStatisticsService {
    private static final String TAG = "StartupStatisticsService";

    public interface StartupStatisticCallback {
        void onFinish(boolean success);
    }

    private static StartupStatisticsService instance;

    /**
     * Synchronized lazy creation, so threads that race on the first call still share one instance.
     */
    public static synchronized StartupStatisticsService getInstance() {
        if (instance == null) {
            instance = new StartupStatisticsService();
        }
        return instance;
    }

    public void sendStartupData(final StartupStatisticCallback callback) {
        SystemInfoService info = SystemInfoService.getInstance();
        Call<ResponseBody> call = DataService.getInstance().getStatisticServerApi().stpGet(StatisticUtil.getStime(),
                info.getDeviceId(), info.getQyidV2(), StatisticUtil.getPu(), StatisticUtil.getP1(), info.getChannelName());
        DataService.getInstance().execCall(call, new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                QiyiLog.d(TAG, "sendStartupData : " + response.code());
                if (callback != null) {
                    // Only status 200 counts as success; for example 204 or 500 both report false.
                    callback.onFinish(response.code() == 200);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A call that never got a response, such as a network error, reports false; the
                // callback may be null on both paths.
                QiyiLog.w(TAG, "sendStartupData : " + t);
                if (callback != null) {
                    callback.onFinish(false);
                }
            }
        });
    }
}
