/*
 * RxCache provider interface that caches card list and album observables for two minutes, with
 * each cached entry keyed by the DynamicKey the caller passes.
 */
package com.iqiyi.lemon.service.data.cacheapi;

import com.iqiyi.lemon.service.data.bean.AlbumBean;
import com.iqiyi.lemon.service.data.bean.CardListBean;

import io.reactivex.Observable;
import io.rx_cache2.DynamicKey;
import io.rx_cache2.EvictProvider;
import io.rx_cache2.LifeCache;
import io.rx_cache2.ProviderKey;

import java.util.concurrent.TimeUnit;

public interface VRCacheApi extends BaseCacheApi {

    /**
     * The EvictProvider lets a caller drop the cached card list before its two minutes run out.
     */
    @ProviderKey("getCardList")
    @LifeCache(duration = 2, timeUnit = TimeUnit.MINUTES)
    Observable<CardListBean> getCardList(Observable<CardListBean> listObservable, DynamicKey dynamicKey, EvictProvider evictProvider);

    /**
     * Takes no EvictProvider, so a cached album stays until its lifetime expires.
     */
    @LifeCache(duration = 2, timeUnit = TimeUnit.MINUTES)
    Observable<AlbumBean> getAlbum(Observable<AlbumBean> albumObservable, DynamicKey dynamicKey);
}
