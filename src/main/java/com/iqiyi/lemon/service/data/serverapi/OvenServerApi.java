/*
 * Retrofit endpoints that obtain, refresh and check an access token, the kind the upload endpoints
 * take as accessToken.
 */
package com.iqiyi.lemon.service.data.serverapi;

import com.iqiyi.lemon.service.data.bean.oven.AuthResultBean;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface OvenServerApi {

    /**
     *  获取token
     **/
    @GET("api/auth/?appKey=YOUR_APP_KEY&appSecret=YOUR_APP_SECRET")
    Call<AuthResultBean> auth(@Query("userId") String userId, @Query("authCookie") String authCookie);

    /**
     * Trades a refresh token for a new AuthResultBean and needs no userId.
     */
    @GET("api/auth/refresh/?appKey=YOUR_APP_KEY&appSecret=YOUR_APP_SECRET")
    Call<AuthResultBean> refreshAuth(@Query("refreshToken") String refreshToken, @Query("authCookie") String authCookie);

    /**
     * Carries no appKey or appSecret and returns the raw body unparsed.
     */
    @GET("api/auth/validate/")
    Call<ResponseBody> validateAuth(@Query("accessToken") String accessToken);
}
