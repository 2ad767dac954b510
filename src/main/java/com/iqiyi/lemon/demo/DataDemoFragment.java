/*
 * Demo screen whose buttons each exercise one app service: typed, raw and cached album requests,
 * cached card-list paging, a statistics post, share dialogs, home navigation, media scanning and
 * thread-pool cancellation. An image is also loaded and decoded as soon as the view is built.
 * Retrofit calls go through DataService.execCall and RxCache-wrapped observables through
 * execObservable, and their results are only logged. The fragment can sit in a pager tab. tabIdx,
 * read from the page URI, decides whether the action-bar title is set at once or whenever the tab
 * is selected.
 */
package com.iqiyi.lemon.demo;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.iqiyi.lemon.R;
import com.iqiyi.lemon.app.LemonApplication;
import com.iqiyi.lemon.common.QiyiLog;
import com.iqiyi.lemon.common.fragment.BaseFragment;
import com.iqiyi.lemon.common.widget.NotifiableFragmentPagerAdapter;
import com.iqiyi.lemon.service.data.DataService;
import com.iqiyi.lemon.service.data.bean.AlbumBean;
import com.iqiyi.lemon.service.data.bean.CardListBean;
import com.iqiyi.lemon.service.image.ImageService;
import com.iqiyi.lemon.service.mediascanner.MediaScannerService;
import com.iqiyi.lemon.service.threadpool.ThreadPool;
import com.iqiyi.lemon.service.threadpool.ThreadPoolService;
import com.iqiyi.lemon.utils.SchemeUtil;
import com.iqiyi.lemon.utils.StringUtil;
import com.velreren.share.ShareModule;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.rx_cache2.DynamicKey;
import io.rx_cache2.EvictProvider;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import okhttp3.ResponseBody;

import org.velreren.share.bean.ShareParams;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DataDemoFragment extends BaseFragment implements NotifiableFragmentPagerAdapter.OnPageSelectedListener {

    /**
     * -1 means the fragment is not a pager tab; it stays -1 when the URI query has no tabidx.
     */
    private int tabIdx = -1;

    @Override
    protected int attachLayoutId() {
        return R.layout.fragment_data_demo;
    }

    @Override
    protected String tag() {
        return "DataDemoFragment";
    }

    @Override
    protected void initView(View layout, LayoutInflater inflater) {
        // For example, a query of tabidx=2 makes tabIdx 2, so the title waits for
        // onPageSelected(true). A non-numeric value makes Integer.parseInt throw during view
        // setup.
        final Map<String, String> query = StringUtil.parseQuery(getUri().getQuery());
        if (query.containsKey("tabidx")) {
            tabIdx = Integer.parseInt(query.get("tabidx"));
        }
        // Outside a pager the title is set here; as a tab it is set in onPageSelected instead.
        if (tabIdx < 0) {
            setupTitle();
        }

        ((Button)layout.findViewById(R.id.btn0)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                demoVR(382912300);
            }
        });

        ((Button)layout.findViewById(R.id.btn1)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Page 1 with eviction asks RxCache to drop the stored page and fetch again,
                // whereas btn11 loads page 2 and accepts a cached copy.
                demoVRList(1, true);
            }
        });

        ((Button)layout.findViewById(R.id.btn11)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                demoVRList(2, false);
            }
        });

        ((Button)layout.findViewById(R.id.btn2)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                demoStatistic();
            }
        });

        // Runs during view setup, not on a click, so the image requests start as soon as the
        // layout is built.
        demoImage((ImageButton)layout.findViewById(R.id.imgBtn));

        ((Button)layout.findViewById(R.id.btn_threadpool)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                demoThreadPool();
            }
        });

        ((Button)layout.findViewById(R.id.btn_share1)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Image share: the picture is a local path in imgUrl, and url is left null.
                ShareParams params = new ShareParams.Builder()
                        .title("分享的标题")
                        .description("分享的内容")
                        .imgUrl("/sdcard/DCIM/Camera/sharetest.jpg")
                        .url(null)
                        .shareType("image")
                        .orderPlatfroms("wechat")
                        .build();
                ShareModule.showDialog(LemonApplication.getInstance(), params);
            }
        });

        ((Button)layout.findViewById(R.id.btn_share2)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // GIF share swaps the roles: url carries the local GIF path and imgUrl a remote
                // image.
                ShareParams params = new ShareParams.Builder()
                        .title("分享的标题")
                        .description("分享的内容")
                        .url("/sdcard/DCIM/Camera/itest/sharetest.gif")
                        .imgUrl("http://img.example/image/sharetest_m1.jpg")
                        .shareType("gif")
                        .orderPlatfroms("wechat")
                        .build();
                ShareModule.showDialog(LemonApplication.getInstance(), params);
            }
        });

        ((Button)layout.findViewById(R.id.btn_home)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(SchemeUtil.getHomePageScheme());
            }
        });

        ((Button)layout.findViewById(R.id.btn_media_data)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new MediaScannerService.MediaDelivery();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only logs, after handing the result to the superclass.
        super.onActivityResult(requestCode, resultCode, data);
        QiyiLog.d(tag(), "onActivityResult : " + requestCode + ", " + resultCode);

    }

    @Override
    public void onPageSelected(final boolean selected) {
        QiyiLog.d(tag(), "onTabPageSelected : " + tabIdx + ", " + selected);

        // As a tab, the title is set only on selection, so returning to this tab restores
        // "DataDemo". A deselection (selected false) changes nothing.
        if (selected && tabIdx >= 0) {
            setupTitle();
        }
    }

    protected void setupTitle() {
        ActionBar actionBar = getSupportActionBar();
        // A null action bar is skipped rather than dereferenced.
        if (actionBar != null) {
            actionBar.setTitle("DataDemo");
        }
    }


    /**
     * Fetches the same album three ways so their log output can be compared. One is a typed
     * Retrofit call parsed into AlbumBean, one a raw call whose body is logged as text, and one an
     * RxCache observable keyed by the album id. The three run independently, so their log lines
     * may appear in any order.
     */
    private void demoVR(long qipuId) {
        Call<AlbumBean> call = DataService.getInstance().getVrServerApi().getAlbum(qipuId);

         DataService.getInstance().execCall(call, new Callback<AlbumBean>() {
            @Override
            public void onResponse(Call<AlbumBean> call, Response<AlbumBean> response) {
                Log.d(tag(), "getAlbum response : " + response.code() + ", " + response.message());
                if (response.body() != null) {
                    Log.d(tag(), "getAlbum response : " + response.body().code + ", " + response.body().data.name);
                }
            }

            @Override
            public void onFailure(Call<AlbumBean> call, Throwable t) {
                t.printStackTrace();
            }
        });

        Call<ResponseBody> rawCall = DataService.getInstance().getVrServerApi().getAlbumRaw(qipuId);
        DataService.getInstance().execCall(rawCall, new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                Log.d(tag(), "getAlbum raw response : " + response.code() + ", " + response.message());
                try {
                    if (response.body() != null) {
                        // string() reads the whole body, and OkHttp allows a response body to be
                        // consumed only once.
                        Log.d(tag(), "getAlbum raw response : " + response.body().string());
                    }
                } catch (IOException e) {

                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                t.printStackTrace();
            }
        });

        // DynamicKey(qipuId) gives each album its own cache entry, so a repeated request for the
        // same id can be answered from the cache instead of by getAlbumWithCache.
        io.reactivex.Observable<AlbumBean> albumObservable =
                DataService.getInstance().getVrCacheApi().getAlbum(
                        DataService.getInstance().getVrServerApi().getAlbumWithCache(qipuId),
                        new DynamicKey(qipuId)
                );

        DataService.getInstance().execObservable(albumObservable, new Consumer<AlbumBean>() {
            @Override
            public void accept(AlbumBean albumBean) throws Exception {
                Log.d(tag(), "getAlbum subscribe accept : " + albumBean.code + ", " + albumBean.data.name);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {

            }
        });
    }


    /**
     * Loads one page, with 10 passed as the page size, through RxCache keyed per page. evict true
     * forces a fresh network read for that page, and false accepts a cached copy. The code is
     * logged once, then each card list, then each item inside it. A page with two lists of three
     * items therefore writes 1 + 2 + 6 lines.
     */
    private void demoVRList(int page, boolean evict) {
        io.reactivex.Observable<CardListBean> listObservable =
                DataService.getInstance().getVrCacheApi().getCardList(
                        DataService.getInstance().getVrServerApi().getCardList(page, 10),
                        new DynamicKey(page), new EvictProvider(evict)
                );

        DataService.getInstance().execObservable(listObservable, new Consumer<CardListBean>() {
            @Override
            public void accept(CardListBean cardListBean) throws Exception {
                Log.d(tag(), "list subscribe accept : " + cardListBean.code);

                for (CardListBean.CardListDataBean data : cardListBean.data) {
                    Log.d(tag(), "list subscribe accept : " + data.cardID + ", " + data.total);

                    for (CardListBean.CardItemBean item : data.data) {
                        Log.d(tag(), "list subscribe accept : " + item.name + ", " + item.qipuId);
                    }
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {

            }
        });
    }


    private void demoStatistic() {
        // Posts a JSON array holding one event record as the request body. The response body is
        // then logged as text, the same way as the raw album call.
        Call<ResponseBody> call = DataService.getInstance().getStatisticServerApi().stpPost("[{\"t\":\"4\",\"qyid\":\"\",\"qyidv2\":\"\",\"u\":\"DEVICEID_DEBUG_123456789\",\"p1\":\"4_42_422\",\"p2\":\"3401\"}]");

            DataService.getInstance().execCall(call, new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                Log.d(tag(), "demoStatistic response : " + response.code() + ", " + response.message());
                try {
                    if (response.body() != null) {
                        Log.d(tag(), "demoStatistic response : " + response.body().string());
                    }
                } catch (IOException e) {

                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                t.printStackTrace();
            }
        });

    }


    /**
     * Makes two separate requests for the same URL under the tag "userDataDebug". loadImage shows
     * the image in the button, and decodeImage hands a Bitmap to its listener. Both listeners only
     * log what they receive.
     */
    private void demoImage(ImageView imageView) {

        String url = "https://tu.66vod.net/2018/2845.jpg";

        ImageService.getInstance().loadImage(imageView, url, "userDataDebug", new ImageService.LoadImageParams(this),
                new ImageService.OnLoadImageListener() {
            @Override
            public boolean onException(ImageView imageView, String url, Object o, Exception e) {
                QiyiLog.d(tag(), "demoImage : loadImage.onException : " + imageView + ", " + url + ", " + o + ", " + e);
                return false;
            }

            @Override
            public boolean onSucceed(ImageView imageView, String url, Object o, GlideDrawable resource, boolean isFromResource) {
                QiyiLog.d(tag(), "demoImage : loadImage.onSucceed : " + imageView + ", " + url + ", " + o + ", " + resource + ", " + isFromResource);
                return false;
            }
        });

        ImageService.getInstance().decodeImage(url, "userDataDebug", new ImageService.DecodeImageParams(this), new ImageService.OnDecodeImageListener() {
            @Override
            public void onException(String url, Object o, Exception e) {
                QiyiLog.d(tag(), "demoImage : decodeImage.onException : " + url + ", " + o + ", " + e);
            }

            @Override
            public void onSucceed(String url, Object o, Bitmap bitmap) {
                QiyiLog.d(tag(), "demoImage : decodeImage.onSucceed : " + url + ", " + o + ", " + bitmap);
            }
        });
    }

    private void demoThreadPool() {
        // References are kept so that the delayed runnable can cancel particular tasks by
        // identity.
        final List<ThreadPool.ThreadPoolTask> tasks = new ArrayList<>();

        final ThreadPool threadPool = ThreadPoolService.getInstance().getThreadPool(ThreadPoolService.ThreadPoolType.Default);
        for (int i = 0; i < 10; ++i) {
            // Copy of the loop counter that the anonymous callables can capture, since Java lets
            // them capture only final locals.
            final int idx = i;
            // Each task blocks its worker for one second, so the cancel 50 ms later reaches tasks
            // that are still running or queued. Every task logs its own index.
            ThreadPool.ThreadPoolTask task = new ThreadPool.ThreadPoolTask("ImageService.decodeImage",
                    new Callable<Callable<?>>() {
                        @Override
                        public Callable<?> call() throws Exception {
                            QiyiLog.d(tag(), "demoThreadPool : task " + idx + " : begin");

                            Thread.sleep(1000);

                            QiyiLog.d(tag(), "demoThreadPool : task " + idx + " : end");

                            // runs on the main thread after the background part finishes
                            return new Callable<Void>() {
                                @Override
                                public Void call() throws Exception {
                                    QiyiLog.d(tag(), "demoThreadPool : task " + idx + " : end mainthread");
                                    return null;
                                }
                            };
                        }
                    }, 0);
            threadPool.addTask(task);
            tasks.add(task);
        }

        // cancel some of the queued tasks shortly after submitting them
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // Cancels tasks 9, 8, 7 and 0 through the kept references. Whether a cancelled
                // task still logs its begin line depends on whether the pool had already started
                // it within those 50 ms.
                threadPool.cancelTask(tasks.get(9));
                threadPool.cancelTask(tasks.get(8));
                threadPool.cancelTask(tasks.get(7));
                threadPool.cancelTask(tasks.get(0));
            }
        }, 50);
    }


}
