/*
 * Declares Retrofit endpoints for statistics reporting. The act and b paths each get a GET variant
 * that sends a map of query parameters and a POST variant that sends one form field named msg. The
 * v5/all/stp path gets the same pair, except that its GET takes six named query parameters. Every
 * method returns the raw ResponseBody.
 */
package com.iqiyi.lemon.service.data.serverapi;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public interface StatisticServerApi {
    @GET("act")
    Call<ResponseBody> actGet(@QueryMap Map<String, String> msg);

    @FormUrlEncoded
    @Headers("Content-Type:application/x-www-form-urlencoded; charset=utf-8")
    @POST("act")
    Call<ResponseBody> actPost(@Field("msg") String msg);

    @GET("b")
    Call<ResponseBody> bGet(@QueryMap Map<String, String> msg);

    @FormUrlEncoded
    @Headers("Content-Type:application/x-www-form-urlencoded; charset=utf-8")
    @POST("b")
    Call<ResponseBody> bPost(@Field("msg") String msg);

    /**
     * Each argument becomes one query parameter under the short name in its annotation; for
     * example, time is sent as t and deviceId as qyid.
     */
    @GET("v5/all/stp")
    Call<ResponseBody> stpGet(@Query("t") String time, @Query("qyid") String deviceId, @Query("qyidv2")  String deviceIdStr,
                              @Query("u") String userId, @Query("p1") String p1, @Query("p2")  String p2);

    @FormUrlEncoded
    @POST("v5/all/stp")
    Call<ResponseBody> stpPost(@Field("msg") String msg);
}
