/*
 * Looks up POI results for a list of GPS locations through the lemon server and reports them to a
 * callback. getPoiResults hands off to getPoiResultsFromServer, which sends the locations with
 * getPois and passes the call to getDataFromServer. That method runs the call through DataService
 * and reduces the outcome to a status and the raw body text. The inner callback then parses the
 * JSON, requires code A00000, and builds a result list aligned index by index with the input
 * locations. A lazily created single instance serves all callers.
 */
package com.iqiyi.lemon.service.data.poi;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.iqiyi.lemon.common.QiyiLog;
import com.iqiyi.lemon.service.data.DataService;
import com.iqiyi.lemon.service.data.poi.bean.GpsLocation;
import com.iqiyi.lemon.service.data.poi.bean.PoiResult;
import com.iqiyi.lemon.utils.JsonUtil;
import com.iqiyi.lemon.utils.StringUtil;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PoiApi {
    private final String TAG = "PoiApi";

    /**
     * SUCCESS only means a response body was read as text; it shares the value 200 with HTTP but
     * is not the HTTP code.
     */
    public static final int SUCCESS = 200;
    public static final int FAIL = -1;

    /**
     * The instance is created when getInstance first loads this holder class.
     */
    private static class PoiApiHolder {
        private static final PoiApi INSTANCE = new PoiApi();
    }

    private PoiApi() {
    }

    public static final PoiApi getInstance() {
        return PoiApiHolder.INSTANCE;
    }

    /**
     * Manual check: requests POI data for one fixed location and logs the status and results.
     */
    public void test() {
        ArrayList<GpsLocation> gpsLocations = new ArrayList<>();
        gpsLocations.add(new GpsLocation(31.123, 121.12));
        getInstance().getPoiResults(gpsLocations, new PoiCallback() {
            @Override
            public void onFinish(int status, ArrayList<PoiResult> results) {
                QiyiLog.d(TAG, "test onFinish:status = " + status + ",results = " + JsonUtil.toJsonStringForDebug(results));
            }
        });
    }

    public interface PoiCallback {
        void onFinish(int status, ArrayList<PoiResult> results);
    }

    public void getPoiResults(final ArrayList<GpsLocation> gpsLocations, final PoiCallback callback) {
        getPoiResultsFromServer(gpsLocations, callback);
    }

    public void getPoiResultsFromServer(final ArrayList<GpsLocation> gpsLocations, final PoiCallback callback) {
        QiyiLog.d(TAG, "getPoiResultsFromServer:gpsLocations = " + JsonUtil.toJsonStringForDebug(gpsLocations));
        // A null list reports FAIL with null results right away; callback is dereferenced here
        // without a null check.
        if (gpsLocations == null) {
            callback.onFinish(FAIL, null);
            return;
        }
        Call<ResponseBody> call;
        call = DataService.getLemonServerApi().getPois(gpsLocations);
        getDataFromServer(call, new HttpCallback() {
            @Override
            public void onFinish(int status, String result) {
                ArrayList<PoiResult> results = new ArrayList<>();
                QiyiLog.d(TAG, "getDataFromServer.onFinish:result =" + result);
                // An invalid body text returns early with an empty list and the incoming status,
                // skipping the null check on callback below.
                if (StringUtil.isValid(result)) {
                    if (status == SUCCESS) {
                        JSONObject json = null;
                        // Malformed JSON leaves json null, which the next check turns into FAIL.
                        try {
                            json = JSONObject.parseObject(result);
                        } catch (RuntimeException e) {
                            e.printStackTrace();
                        }
                        if (json != null && json.containsKey("code")) {
                            String code = json.getString("code");
                            // Anything other than code A00000 with a data key present reports FAIL
                            // with an empty list.
                            if (StringUtil.isValid(code) && code.equals("A00000") && json.containsKey("data")) {
                                JSONObject data = json.getJSONObject("data");
                                // A null data object keeps SUCCESS but yields an empty list.
                                if (data != null) {
                                    // Results are keyed by "latitude;longitude"; missing locations get a null entry
                                    for (int i = 0; i < gpsLocations.size(); ++i) {
                                        // The key uses Java's double-to-string form, so 31.123 and
                                        // 121.12 give 31.123;121.12, and the server's keys must
                                        // match that text exactly.
                                        String loc = gpsLocations.get(i).getLatitude() + ";" + gpsLocations.get(i).getLongitude();
                                        if (data.containsKey(loc)) {
                                            // Converts the nested object by re-serializing it and
                                            // parsing it as PoiResult, then tags it with the key
                                            // it came from.
                                            PoiResult poiResult = JSONObject.parseObject(data.getJSONObject(loc).toJSONString(),
                                                    new TypeReference<PoiResult>() {
                                                    });
                                            poiResult.setKey(loc);
                                            results.add(poiResult);
                                            QiyiLog.d(TAG, "i = " + i + ",poiResult = " + JsonUtil.toJsonStringForDebug(poiResult));
                                        } else {
                                            // The null placeholder keeps results.get(i) matching
                                            // gpsLocations.get(i).
                                            results.add(null);
                                        }
                                    }
                                }
                            } else {
                                status = FAIL;
                            }
                        } else {
                            status = FAIL;
                        }
                    }
                } else {
                    callback.onFinish(status, results);
                    return;
                }
                // Status here is SUCCESS with the parsed list, FAIL with an empty list, or the
                // incoming status when it was not SUCCESS.
                if (callback != null) {
                    callback.onFinish(status, results);
                }
            }
        });
    }

    private interface HttpCallback {
        void onFinish(int status, String result);
    }

    /**
     * Maps a Retrofit call to a status and text: any readable body gives SUCCESS regardless of
     * HTTP code, while a null response, null body, read error or transport failure gives FAIL.
     * Retrofit leaves body() null for non-2xx responses, so error replies also end as FAIL with
     * null text.
     */
    private void getDataFromServer(Call<ResponseBody> call, final HttpCallback callback) {
        DataService.getInstance().execCall(call, new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                QiyiLog.d(TAG, "onResponse");
                if (response == null) {
                    QiyiLog.d(TAG, "onResponse:response = null");
                    if (callback != null) {
                        callback.onFinish(FAIL, null);
                    }
                } else if (response.body() == null) {
                    QiyiLog.d(TAG, "onResponse:response.body() = null");
                    if (callback != null) {
                        callback.onFinish(FAIL, null);
                    }
                } else {
                    String data = null;
                    try {
                        // The body can be read only once, so the text is kept in data and logged
                        // from there.
                        data = response.body().string();
                        QiyiLog.d(TAG, "response.code() = " + response.code() + ", response.body().string() = " + data);
                        if (callback != null) {
                            callback.onFinish(SUCCESS, data);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        if (callback != null) {
                            // data is still null here, since it is set only when string()
                            // succeeds.
                            callback.onFinish(FAIL, data);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable throwable) {
                QiyiLog.d(TAG, "onFailure");
                if (callback != null) {
                    callback.onFinish(FAIL, null);
                }
                // The stack trace is printed after the callback has already run.
                throwable.printStackTrace();
            }

        });
    }
}
