/*
 * Declares Retrofit endpoints for the VR content server: paged card lists, and album metadata
 * where the same ivr/meta/{id} path is offered as an RxJava Observable, as a parsed Call and as an
 * unparsed ResponseBody Call.
 */
package com.iqiyi.lemon.service.data.serverapi;

import com.iqiyi.lemon.service.data.bean.AlbumBean;
import com.iqiyi.lemon.service.data.bean.CardListBean;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

public interface VRServerApi {

    @GET("ivr/meta/{id}")
    Observable<AlbumBean> getAlbumWithCache(@Path("id") long albumId);

    @GET("ivr/contents/138/{pageId}/{pageCount}")
    Observable<CardListBean> getCardList(@Path("pageId") int pageId, @Path("pageCount") int pageCount);


    @GET("ivr/meta/{id}")
    Call<AlbumBean> getAlbum(@Path("id") long albumId);

    @GET("ivr/meta/{id}")
    Call<ResponseBody> getAlbumRaw(@Path("id") long albumId);
}
