/*
 * Shows the device's photos and videos in a three-column grid so the user can pick media for a
 * feed post. Files come from MediaScannerService, and selection state lives in
 * SelectSystemMediaAdapter. The finish and text-only buttons hand the selection to
 * FeedPublishManager. They then either close this screen, when it was opened from the publish
 * page, or open the publish page. Scheme parameters choose the mode: an album id, a from_type flag
 * that keeps the previous selection, and a select_mode flag for picking a single still image.
 * EventBus events resync the selection after the browse page and close the screen when publishing
 * is cancelled. ensureSelect lets another fragment launch this picker in single-image mode and
 * receive the picked result as an Rx stream.
 */
package com.iqiyi.lemon.ui.feedpublish.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.iqiyi.lemon.R;
import com.iqiyi.lemon.common.QiyiLog;
import com.iqiyi.lemon.common.activity.SchemeActivity;
import com.iqiyi.lemon.common.businessprocess.ActivityResult;
import com.iqiyi.lemon.common.businessprocess.BusinessHelper;
import com.iqiyi.lemon.common.fragment.BaseFragment;
import com.iqiyi.lemon.service.eventbus.Events;
import com.iqiyi.lemon.service.mediascanner.MediaScannerService;
import com.iqiyi.lemon.service.mediascanner.db.realm.MediaFile;
import com.iqiyi.lemon.ui.browsepage.manager.GenericBrowsePageDataManager;
import com.iqiyi.lemon.ui.feedpublish.FeedPublishManager;
import com.iqiyi.lemon.ui.feedpublish.adapter.SelectSystemMediaAdapter;
import com.iqiyi.lemon.utils.DensityUtil;
import com.iqiyi.lemon.utils.SchemeUtil;
import com.iqiyi.lemon.utils.StatusBarUtil;
import com.iqiyi.lemon.utils.Util;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SelectSystemMediaFragment extends BaseFragment {
    /**
     * The result Intent extra that ensureSelect reads as the picked value.
     */
    public static final String KEY_HAS_SELECT = "hasSelect";
    private static final int COLUMN_COUNT = 3;

    private RecyclerView rvAlbum;
    private View btnBack;
    private TextView btnFinish;
    private TextView btnBrowse;
    private TextView tvSelCount;
    private TextView btnTextOnly;

    private String albumId;
    /**
     * The three flags are recomputed from scheme params in initView; they drive initList filtering
     * and where gotoFeedEditPage goes.
     */
    private boolean fromHome = true;
    private boolean fromFeedPublishPage = false;
    private boolean selectSingleImage = false;


    /**
     * Request code used to launch the picker, and the only code the result filter in ensureSelect
     * lets through.
     */
    public static final int REQ_SELECT = 0;

    // Each upstream item opens the single-image picker; emits the picked result from the activity result.
    public static<T> ObservableTransformer<T, String> ensureSelect(final Fragment fragment) {
        return new ObservableTransformer<T, String>() {
            @Override
            @SuppressLint("CheckResult")
            public ObservableSource<String> apply(Observable<T> upstream) {
                // Subscribing happens as soon as the transformer is applied. Every upstream item
                // launches the single-image picker once, through BusinessHelper, for this
                // fragment.
                upstream.subscribe(new Consumer<T>() {
                    @Override
                    public void accept(T t) throws Exception {
                        Intent intent = SchemeUtil.getIntent(fragment.getContext(), SchemeUtil.getSelectSingalImageScheme());
                        BusinessHelper.startActivityForResult(fragment, intent, REQ_SELECT);
                    }
                });
                // The returned stream is the fragment's activity results, kept only for
                // REQ_SELECT, RESULT_OK and non-null data, and then mapped to the KEY_HAS_SELECT
                // string extra.
                return BusinessHelper.getActivityResultObservable(fragment)
                        .filter(new Predicate<ActivityResult>() {
                            @Override
                            public boolean test(ActivityResult result) throws Exception {
                                return result.requestCode == REQ_SELECT && result.resultCode == Activity.RESULT_OK && result.data != null;
                            }
                        }).map(new Function<ActivityResult, String>() {
                            @Override
                            public String apply(ActivityResult activityResult) throws Exception {
                                return activityResult.data.getStringExtra(KEY_HAS_SELECT);
                            }
                        });
            }
        };
    }

    private SelectSystemMediaAdapter selectSystemMediaAdapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onImageSelected(Events.BrowseSelectFinishedEvent event) {
        // After the browse page finishes, its selected indexes are pushed into the grid. The step
        // is skipped while the media query has not yet built the adapter.
        List<Integer> selectedIndexList = GenericBrowsePageDataManager.getInstance().getNewSelectedPublishFileIndexList();
        if (selectSystemMediaAdapter != null) {
            selectSystemMediaAdapter.updateSelectedItem(selectedIndexList);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onImageSelected(Events.CancelFeedPublishEvent event) {
        finishActivity();
    }

    @Override
    protected int attachLayoutId() {
        return R.layout.fragment_select_system_media;
    }

    @Override
    protected String tag() {
        return "SelectSystemMediaFragment";
    }

    @Override
    protected String getStatisticPage() {
        return "choicepic";
    }

    @Override
    protected void initView(View contentView, LayoutInflater inflater) {
        StatusBarUtil.setStatusBarIcon(getActivity());

        btnBack = contentView.findViewById(R.id.feed_publish_btn_back);
        btnFinish = contentView.findViewById(R.id.select_sys_btn_finish);
        btnBrowse = contentView.findViewById(R.id.select_sys_btn_browse);
        btnTextOnly = contentView.findViewById(R.id.feed_publish_btn_text);

        rvAlbum = contentView.findViewById(R.id.select_sys_rv_album);
        tvSelCount = contentView.findViewById(R.id.select_sys_txt_count);

        // The "ablumid" param is present only for the shared-album entry; its value is parsed to
        // long and stored as the target album.
        albumId = getSchemeParams("ablumid");
        if (albumId != null) {
            // 共享相册入口
            FeedPublishManager.getInstance().setSelectedAlbumId(Long.parseLong(albumId));
            fromHome = false;
        } else {
            // 首页入口
            fromHome = true;
        }

        // 标识是否是从编辑页切进来 即：添加照片
        Object fromType = getSchemeParams("from_type");
        // Only whether from_type is present matters, not its value.
        fromFeedPublishPage =  (fromType != null);

        if (fromFeedPublishPage == false) { // 从首页 从共享相册进来都清空一下选中项
            // Opened from the publish page, the earlier selection is kept, and initList then uses
            // its first file to decide what the grid shows.
            FeedPublishManager.getInstance().getSelectedMediaFiles().clear();
        }

        Object selectMode =getSchemeParams("select_mode");
        // Any value of select_mode turns on single-image mode.
        selectSingleImage = selectMode != null;

        if (selectSingleImage) {
            TextView tvTitle = contentView.findViewById(R.id.feed_publish_title);
            tvTitle.setText("选择头像");
        }

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishActivity();
            }
        });

        btnTextOnly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Text-only posting passes a null selection to the edit page.
                gotoFeedEditPage(null);
            }
        });

        btnFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before the media query completes there is no adapter, so finish does nothing.
                if (selectSystemMediaAdapter != null) {
                    gotoFeedEditPage(selectSystemMediaAdapter.getSelectedFiles());
                }
            }
        });

        btnBrowse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectSystemMediaAdapter != null &&
                        getActivity() instanceof SchemeActivity) {
                    selectSystemMediaAdapter.gotoMediaBrowsePage((SchemeActivity) getActivity());
                }
            }
        });

        rvAlbum.setLayoutManager(new GridLayoutManager(getContext(), COLUMN_COUNT));
        // Each cell gives up two thirds of spaceh in total, so the three columns stay equal width.
        // With spaceh = 6px, column 0 gets right 4, column 2 gets left 4, and the middle column
        // gets left 2 and right 6*2/3 - 2 = 2.
        rvAlbum.addItemDecoration(new RecyclerView.ItemDecoration() {
            final int spaceh = DensityUtil.dip2px(getContext(), 2.5f);
            final int spacev = DensityUtil.dip2px(getContext(), 2.0f);
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.bottom = spacev;
                int position = parent.getChildAdapterPosition(view);
                int col = position % COLUMN_COUNT;
                if (col == 0) {
                    outRect.right = spaceh * 2 / 3;
                } else if (col == 2) {
                    outRect.left = spaceh * 2 / 3;
                } else {
                    outRect.left = spaceh * 1 / 3;
                    outRect.right = spaceh * 2 / 3 - outRect.left;
                }
            }
        });

        // initList is posted to the UI thread because it creates the adapter and sets it on the
        // RecyclerView. On failure only a log is written, the grid stays empty, and the finish and
        // browse buttons do nothing.
        MediaScannerService.getInstance().queryAllMediaFile(new MediaScannerService.IOnMediaFileOpListener() {
            @Override
            public void onOpSuccess(final List<MediaFile> result) {
                Util.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        initList(result);
                    }
                });
            }

            @Override
            public void onOpFail(String reason) {
                QiyiLog.e(TAG, "queryAllMediaFile failed. " + reason);
            }
        });
    }

    /**
     * The selection, which may be null, is stored first. When this screen was opened from the
     * publish page it just closes; otherwise it opens the publish scheme with fromHome.
     */
    private void gotoFeedEditPage(List<MediaFile> selectedFiles) {
        FeedPublishManager.getInstance().setSelectedMediaFiles(selectedFiles);
        if (fromFeedPublishPage) {
            finishActivity();
        } else {
            startActivity(SchemeUtil.getFeedPublishScheme(fromHome));
        }
    }

    private void initList(final List<MediaFile> mediaFiles) {
        List<MediaFile> displayMediaFiles = new ArrayList<>();

        // Single-image mode drops videos and GIFs. Otherwise the first already-selected file sets
        // the type: with a video selected only videos are listed, and with an image selected only
        // non-videos are listed. A post therefore never mixes the two.
        if (selectSingleImage) {
            for (MediaFile mediaFile : mediaFiles) {
                if (!mediaFile.isVideo() && !mediaFile.isGif()) {
                    displayMediaFiles.add(mediaFile);
                }
            }
        } else {
            if (FeedPublishManager.getInstance().getSelectedMediaFiles().size() == 0) {
                displayMediaFiles.addAll(mediaFiles);
            } else {
                if (FeedPublishManager.getInstance().getSelectedMediaFiles().get(0).isVideo()) {
                    for (MediaFile mediaFile : mediaFiles) {
                        if (mediaFile.isVideo()) {
                            displayMediaFiles.add(mediaFile);
                        }
                    }
                } else {
                    for (MediaFile mediaFile : mediaFiles) {
                        if (!mediaFile.isVideo()) {
                            displayMediaFiles.add(mediaFile);
                        }
                    }
                }
            }
        }

        // The listener keeps the toolbar in step with the adapter. A count above zero shows the
        // count and makes finish and browse clickable with full colors; zero clears the count and
        // makes them unclickable with dimmed colors. onMediaFileSelected lets the adapter send a
        // selection straight to the edit page.
        selectSystemMediaAdapter = new SelectSystemMediaAdapter(displayMediaFiles, selectSingleImage,
                new SelectSystemMediaAdapter.OnStatusChangedListener() {
                    @Override
                    public void onSelectedCountChanged(int selectSize) {
                        if (selectSize > 0) {
                            tvSelCount.setText(String.valueOf(selectSize));
                            btnFinish.setTextColor(0xFFFF136C);
                            btnFinish.setClickable(true);
                            btnBrowse.setTextColor(0xFFFFFFFF);
                            btnBrowse.setClickable(true);
                        } else {
                            tvSelCount.setText("");
                            btnFinish.setTextColor(0x3DFFFFFF);
                            btnFinish.setClickable(false);
                            btnBrowse.setTextColor(0x3DFFFFFF);
                            btnBrowse.setClickable(false);
                        }
                    }

                    @Override
                    public void onMediaFileSelected(List<MediaFile> selectedMediaFiles) {
                        gotoFeedEditPage(selectedMediaFiles);
                    }
                });
        rvAlbum.setAdapter(selectSystemMediaAdapter);
    }
}
