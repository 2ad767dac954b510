/*
 * Shows a list of photos and videos full-screen in a swipeable ViewPager, taken either from one
 * album or from all media, and starts at an index or file path read from the fragment's URI query.
 * initView reads the query, builds mediaFileList and wires up the title and bottom bars, their
 * slide animations, the delete dialog and the pager adapter. The adapter builds each page from one
 * of three pooled view kinds: a review view for rejected items, a video view, or an image view.
 * Pages go back to their pool when destroyed, and each change of primary page stops the previous
 * video and refreshes the bar buttons through overridable hooks. A per-view touch listener handles
 * double-tap zoom, pinch zoom and panning by moving the pivot. Subclasses supply album lookup,
 * sharing and deletion, and report a finished deletion back through onDeleteFileFinish.
 */
package com.iqiyi.lemon.ui.album.fragment;

import android.app.ActionBar;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.support.constraint.ConstraintLayout;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.iqiyi.lemon.R;
import com.iqiyi.lemon.app.LemonApplication;
import com.iqiyi.lemon.common.QiyiLog;
import com.iqiyi.lemon.common.fragment.BaseFragment;
import com.iqiyi.lemon.common.widget.UiAlertDialog;
import com.iqiyi.lemon.service.image.ImageService;
import com.iqiyi.lemon.service.statistics.StatisticService;
import com.iqiyi.lemon.service.systeminfo.SystemInfoService;
import com.iqiyi.lemon.ui.album.bean.UiAlbumInfo;
import com.iqiyi.lemon.ui.album.bean.UiMediaInfo;
import com.iqiyi.lemon.ui.album.manager.AlbumDataManager;
import com.iqiyi.lemon.ui.album.view.BaseViewPager;
import com.iqiyi.lemon.ui.album.view.MediaDetailImageView;
import com.iqiyi.lemon.ui.album.view.MediaDetailReviewView;
import com.iqiyi.lemon.ui.album.view.ShareView;
import com.iqiyi.lemon.ui.album.view.SimpleVideoView;
import com.iqiyi.lemon.utils.FileUtil;
import com.iqiyi.lemon.utils.StringUtil;
import com.iqiyi.lemon.utils.UiUtil;

import java.io.File;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingDeque;

/**
 * Implements OnUIVisibleListener so that pooled image and video views can report a visibility
 * toggle back here, and onUIVisible then slides both bars in or out.
 */
public abstract class BaseMediaDetailFragment extends BaseFragment implements SimpleVideoView.OnUIVisibleListener {

    /**
     * Null means no album was given, so initData loads every media item from AlbumDataManager
     * instead of one album's items.
     */
    private String albumId = null ;
    private String mediaPath = null ;
    /**
     * -1 means no index came from the query; initData then tries to match mediaPath, and in the
     * all-media branch falls back to 0.
     */
    private int mediaIdx = -1 ;
    /**
     * The pager's data: getCount returns its size, instantiateItem indexes into it, and
     * onDeleteFileFinish removes entries from it.
     */
    protected List<MediaFile> mediaFileList ;

    private MediaDetailAdapter pagerAdapter ;
    private BaseViewPager viewPager;
    protected ViewGroup viewGroup;
    private ViewGroup titleBar;
    private ViewGroup bottomBar;
    private UiAlertDialog deleteDialog ;
    protected ImageView deleteButton;
    protected FrameLayout fl_media_detail_media_detail_bottombar_ext;
    protected TextView tv_see_original_pic;
    protected ImageView iv_save_share_album_media;
    private Animation animTitleBarIn, animTitleBarOut;
    private Animation animBottomBarIn, animBottomBarOut;
    ImageView shareButton;
    protected ShareView shareView ;

    /**
     * Pool of reusable video views: getVideoView takes from the front and recycleVideoView appends
     * to the back.
     */
    private Deque<SimpleVideoView> videoViewCache;
    /**
     * Keyed by the page position as a string; updateImageViewMap keeps each view under its latest
     * position only, because pooled views move between positions.
     */
    protected Map<String, ImageView> imageViewMap = new HashMap<>();
    protected Map<String, SimpleVideoView> simpleVideoViewMap = new HashMap<>();

    /**
     * Pooled image views are held softly, so the garbage collector can reclaim them under memory
     * pressure; getImageView then builds a new one.
     */
    private Deque<SoftReference<ImageView>> imageViewCache;
    private Deque<MediaDetailReviewView> reviewViewCache;
    private String adminUid;

    /**
     * Key for View.setTag(int, Object), under which each page view stores its ViewHolder.
     */
    public static final int TAG_KEY = 0xffff7777;

    /**
     * Starts true, matching the bars being shown when the layout first appears; views query it
     * through isUIVisible().
     */
    private boolean isUIVisible = true;

    /**
     * Each query key overwrites its field's default only when present, so missing keys leave null
     * or -1. A non-numeric mediaidx is caught and printed, which keeps mediaIdx at -1. Example:
     * "mediaidx=3" gives 3, and "mediaidx=abc" leaves -1.
     */
    private void getParams() {
        Map<String, String> params = StringUtil.parseQuery(getUri().getQuery());
        if (params.containsKey("ablumid")) {
            albumId = params.get("ablumid");
        }

        if (params.containsKey("mediapath")) {
            mediaPath = params.get("mediapath");
        }

        if (params.containsKey("mediaidx")) {
            try {
                mediaIdx = Integer.parseInt(params.get("mediaidx"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        QiyiLog.d(tag(), "getParams : " + albumId + ", " + mediaPath + ", " + mediaIdx);
    }

    @Override
    protected int attachLayoutId() {
        return R.layout.fragment_media_detail;
    }

    @Override
    protected void initView(View rootView, LayoutInflater inflater) {
        // Must run before initData, which reads albumId, mediaPath and mediaIdx to build the list
        // and resolve the start index.
        getParams();

        // Must run before the adapter is created below: getCount reads mediaFileList, and
        // setCurrentItem needs the resolved mediaIdx.
        initData();

        setupTitleBar(rootView);

        // The bars and buttons are found before the adapter is attached, because setPrimaryItem
        // changes shareButton and iv_save_share_album_media as soon as the first page is shown.
        bottomBar = (ViewGroup) rootView.findViewById(R.id.media_detail_bottombar) ;

        shareButton = (ImageView) bottomBar.findViewById(R.id.iv_media_detail_share);
        shareButton.setBackgroundResource(attachShareButtonResId());
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showShareView();
            }
        });

        deleteButton = (ImageView) bottomBar.findViewById(R.id.iv_media_detail_delete) ;
        deleteButton.setVisibility(View.VISIBLE);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // deleteDialog is only created further down in this method, but clicks can arrive
                // only after initView has returned, so it is set by then.
                deleteDialog.show() ;
                StatisticService.getInstance().OnRseatClick(getStatisticCe(), getStatisticPage(), "bottomfunction", "delete");
            }
        }) ;

        fl_media_detail_media_detail_bottombar_ext = (FrameLayout) rootView.findViewById(R.id.fl_media_detail_media_detail_bottombar_ext) ;
        // The extension bar and the original-picture and save controls start hidden; subclass
        // hooks or setPrimaryItem show them per page.
        fl_media_detail_media_detail_bottombar_ext.setVisibility(View.GONE);
        tv_see_original_pic= (TextView) fl_media_detail_media_detail_bottombar_ext.findViewById(R.id.tv_see_original_pic) ;
        tv_see_original_pic.setVisibility(View.GONE);
        iv_save_share_album_media = (ImageView) rootView.findViewById(R.id.iv_save_share_album_media) ;
        iv_save_share_album_media.setVisibility(View.GONE);

        // Slides in from 60dp below its resting place. The bar is made visible at the start so it
        // can be seen moving, while the out animation hides it only at the end.
        animBottomBarIn = new TranslateAnimation(0, 0, UiUtil.dip2px(LemonApplication.getInstance(), 60.0F), 0) ;
        animBottomBarIn.setDuration(300L);
        animBottomBarIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                bottomBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        animBottomBarOut = new TranslateAnimation(0, 0, 0, UiUtil.dip2px(LemonApplication.getInstance(), 60.0F)) ;
        animBottomBarOut.setDuration(300L);
        animBottomBarOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                bottomBar.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        UiAlertDialog.Builder builder = new UiAlertDialog.Builder(getContext());
        // attachMediaDetailDeleteTips returns a format string whose first placeholder receives the
        // literal passed here. The negative button carries the delete label and runs the deletion;
        // the positive one cancels.
        builder.setTitle(String.format(attachMediaDetailDeleteTips(), "这")).setNegativeButton(R.string.media_detail_delete_dialog_delete, new DialogInterface.OnClickListener(){

            @Override
            public void onClick(DialogInterface dialog, int which) {
                onDeleteCurrentFile();
                deleteDialog.dismiss();
            }
        }).setPositiveButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                deleteDialog.dismiss();
            }
        });
        deleteDialog = builder.create() ;

        viewPager = (BaseViewPager) rootView.findViewById(R.id.media_detail_viewpager);

        pagerAdapter = new MediaDetailAdapter() ;
        viewPager.setAdapter(pagerAdapter);
        // Three pages are kept alive on each side, so up to seven views can exist at once, more
        // than the two pooled of each kind; the get methods create extra views on demand.
        viewPager.setCurrentItem(mediaIdx);
        viewPager.setOffscreenPageLimit(3);

        viewGroup = (ViewGroup) rootView.findViewById(R.id.media_detail_fragment_viewgroup);
        // A missing view group is only logged; nothing in this class reads viewGroup afterwards.
        if (viewGroup == null) {
            QiyiLog.d(tag(), "$$$$$$ viewGroup is null");
        }
    }

    protected String getAdminUid() {
        return adminUid;
    }

    /**
     * Takes the current index before calling the subclass, which reports back through
     * onDeleteFileFinish with that same index. Nothing happens when the index has no entry, for
     * example when the list is empty.
     */
    private void onDeleteCurrentFile() {
        int currentItem = viewPager.getCurrentItem();
        UiMediaInfo uiMediaInfo = getCurrentMediaInfo();
        if (uiMediaInfo != null) {
            onDeleteFile(albumId, uiMediaInfo, currentItem);
        }
    }

    /**
     * On success the entry is removed. curItem is reset to -1 so the next setPrimaryItem treats
     * the page as new even at the same position: deleting item 2 of 5 leaves position 2 showing
     * what was item 3. Example: deleting index 4 of 5 leaves size 4, so the pager moves to index
     * 3. Emptying the list closes the activity. The toast is shown in both outcomes.
     */
    protected void onDeleteFileFinish(boolean result, int index) {
        if (result) {
            mediaFileList.remove(index);
            pagerAdapter.curItem = -1;
            // Together with getItemPosition returning POSITION_NONE, this destroys and rebuilds
            // every live page, so views pick up the shifted positions.
            pagerAdapter.notifyDataSetChanged();
            if (index >= mediaFileList.size()) {
                if (index - 1 >= 0) {
                    viewPager.setCurrentItem(index - 1);
                }
            }
            if (mediaFileList.size() == 0) {
                finishActivity();
            }
        }
        Toast.makeText(LemonApplication.getInstance(), result? R.string.album_detail_delete_success : R.string.album_detail_delete_fail, Toast.LENGTH_SHORT).show();
    }

    /**
     * Overridable; it also builds the title bar's 44dp slide animations used by onUIVisible.
     */
    protected void setupTitleBar(View rootView) {
        titleBar = (ViewGroup) rootView.findViewById(R.id.media_detail_titlebar);

        ImageButton ibtnBack = (ImageButton) titleBar.findViewById(R.id.media_detail_titlebar_back);
        ibtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishActivity();
            }
        });

        // The negative start offset places the bar above its resting place, so it slides down into
        // view.
        animTitleBarIn = new TranslateAnimation(0, 0, -UiUtil.dip2px(LemonApplication.getInstance(), 44.0F), 0) ;
        animTitleBarIn.setDuration(300L);
        animTitleBarIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                titleBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        animTitleBarOut = new TranslateAnimation(0, 0, 0, -UiUtil.dip2px(LemonApplication.getInstance(), 44.0F)) ;
        animTitleBarOut.setDuration(300L);
        animTitleBarOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                titleBar.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Builds mediaFileList from the album's items when an album id is given, or else from all
     * media, skipping null entries. When no index was given, mediaIdx becomes the loop index of
     * the first item whose path equals mediaPath.
     */
    protected void initData() {
        mediaFileList = new ArrayList<>() ;
        if (!StringUtil.isEmpty(albumId)) {
            // An unknown album leaves the list empty and adminUid null.
            UiAlbumInfo album = getAlbumInfoByAlbumId(albumId);
            if (album != null) {
                QiyiLog.d(tag(), "initData : album : " + album.getName());
                adminUid= album.getAdmin();
                List<UiMediaInfo> uiMediaInfos = album.getUiMediaInfos();
                for (int i = 0; i < uiMediaInfos.size(); i++) {
                    UiMediaInfo uiMediaInfo = uiMediaInfos.get(i) ;
                    if (uiMediaInfo != null) {
                        MediaType type = getMediaType(uiMediaInfo);
                        mediaFileList.add ( new MediaFile(type, uiMediaInfo) ) ;
                        if (mediaIdx < 0) {
                            // contentEquals compares character content, so the match is exact and
                            // case-sensitive.
                            if (uiMediaInfo.getFilePath() != null && mediaPath != null && uiMediaInfo.getFilePath().contentEquals(mediaPath)) {
                                mediaIdx = i;
                            }
                        }
                    }
                }
            }
        } else {
            List<UiMediaInfo> mediaInfos = AlbumDataManager.getInstance().getAllMediaInfos();
            for (int i = 0; i < mediaInfos.size(); i++) {
                UiMediaInfo uiMediaInfo = mediaInfos.get(i) ;
                if (uiMediaInfo != null) {
                    MediaType type = getMediaType(uiMediaInfo);
                    mediaFileList.add(new MediaFile(type, uiMediaInfo)) ;
                    if (mediaIdx < 0 && uiMediaInfo.getFilePath() != null && mediaPath != null &&  uiMediaInfo.getFilePath().contentEquals(mediaPath)) {
                        mediaIdx = i;
                    }
                }
            }

            if (mediaIdx < 0) {
                // Unlike the album branch, an index that is still unresolved defaults to the first
                // item here.
                mediaIdx = 0;
            }
        }

        // Runs last, after the list is built; the pools need getContext, which is available once
        // the fragment is attached.
        initViewCache();
    }

    protected abstract UiAlbumInfo getAlbumInfoByAlbumId(String albumId);

    /**
     * Only a VIDEO type maps to Video. Every other type, and a null info, is shown as an image.
     */
    protected MediaType getMediaType(UiMediaInfo uiMediaInfo) {
        if (uiMediaInfo != null && uiMediaInfo.getType() == UiMediaInfo.Type.VIDEO) {
            return MediaType.Video;
        } else {
            return MediaType.Image ;
        }
    }

    /**
     * Pre-fills each pool with two views. The pools are deques, so views are taken from the front
     * and returned to the back.
     */
    protected void initViewCache() {
        // init video view cache.
        videoViewCache = new LinkedBlockingDeque<>() ;
        for (int i = 0; i < 2; ++i) {
            SimpleVideoView videoView = new SimpleVideoView(getContext()) ;
            videoViewCache.addLast(videoView) ;
        }

        // init image view cache.
        imageViewCache = new LinkedBlockingDeque<>() ;
        for (int i = 0; i < 2; ++i) {
            MediaDetailImageView imageView = new MediaDetailImageView(getContext()) ;
            imageViewCache.addLast(new SoftReference<ImageView>(imageView)) ;
        }

        // init review view cache.
        reviewViewCache = new LinkedBlockingDeque<>() ;
        for (int i=0; i<2; ++i) {
            MediaDetailReviewView reviewView = new MediaDetailReviewView(getContext()) ;
            reviewViewCache.addLast(reviewView) ;
        }
    }

    protected SimpleVideoView getVideoView() {
        // pollFirst returns null on an empty deque instead of blocking, and that case creates a
        // fresh view.
        SimpleVideoView view = videoViewCache.pollFirst() ;
        if (view == null) {
            view = new SimpleVideoView(getContext()) ;
            QiyiLog.d(tag(), "getVideoView : create : " + videoViewCache.size());
        } else {
            QiyiLog.d(tag(), "getVideoView : recycle : " + videoViewCache.size());
        }

        view.setOnUIVisibleListener(this);

        // A new listener on every checkout means a recycled view does not carry the previous
        // page's tap count or zoom state.
        view.setOnTouchListener(new MyOnTouchListener());

        view.setOnStartPlayPreListener(attachOnStartPlayPreListener());

        return view;
    }

    /**
     * Default supplies no listener; subclasses override it to react before a video starts.
     */
    protected SimpleVideoView.OnStartPlayPreListener attachOnStartPlayPreListener() {
        return null;
    }

    /**
     * A pooled view may move to another position, so its old key is removed first. Example: a view
     * under "0" reused for position 4 loses "0" and gains "4". A key already pointing at a
     * different view is simply overwritten by put.
     */
    private void updateSimpleVideoViewMap(int idx, SimpleVideoView view) {
        String keyToRemove = null;
        for (Map.Entry<String, SimpleVideoView> entry : simpleVideoViewMap.entrySet()) {
            if (entry.getValue() == view) {
                keyToRemove = entry.getKey();
                break;
            }
        }

        if (keyToRemove != null) {
            simpleVideoViewMap.remove(keyToRemove);
        }

        simpleVideoViewMap.put(Integer.toString(idx), view);
    }

    /**
     * Clears the visibility callback so a pooled view cannot toggle the bars. The touch and start
     * listeners stay until the next getVideoView replaces them.
     */
    protected void recycleVideoView(SimpleVideoView videoView) {
        if (videoView != null) {
            videoView.setOnUIVisibleListener(null);
            videoViewCache.addLast(videoView) ;
        }
    }

    protected void recycleReviewView(MediaDetailReviewView reviewView) {
        if (reviewView != null) {
            reviewView.setOnClickListener(null);
            reviewViewCache.addLast(reviewView) ;
        }
    }

    /**
     * Expects the ViewHolder stored under TAG_KEY. Any other non-null object fails the cast with a
     * ClassCastException.
     */
    protected UiMediaInfo getUiMediaInfoFromTag(Object view2) {
        if (view2 != null) {
            BaseMediaDetailFragment.ViewHolder holder = (BaseMediaDetailFragment.ViewHolder) view2;
            if (holder.mediaFile != null) {
                return holder.mediaFile.mediaItem;
            }
        }
        return null;
    }

    protected ImageView getImageView() {
        SoftReference<ImageView> softReference = imageViewCache.pollFirst();
        ImageView view = null;
        if (softReference != null) {
            // The reference may already have been cleared by the garbage collector, which leaves
            // view null and falls through to creating one.
            view = softReference.get();
        }
        if (view == null) {
            view = new MediaDetailImageView(getContext());
            QiyiLog.d(tag(), "getImageView : create : " + imageViewCache.size());
        } else {
            QiyiLog.d(tag(), "getImageView : recycle : " + imageViewCache.size());
        }

        if (view instanceof MediaDetailImageView) {
            ((MediaDetailImageView) view).setOnUIVisibleListener(this);
        }
        // The scale type is reset on each checkout, because a pooled view may come from another
        // page.
        view.setScaleType(ImageView.ScaleType.FIT_CENTER);
        view.setOnTouchListener(new MyOnTouchListener());

        return view;
    }

    private void updateImageViewMap(int idx, ImageView view) {
        String keyToRemove = null;
        for (Map.Entry<String, ImageView> entry : imageViewMap.entrySet()) {
            if (entry.getValue() == view) {
                keyToRemove = entry.getKey();
                break;
            }
        }

        if (keyToRemove != null) {
            imageViewMap.remove(keyToRemove);
        }

        imageViewMap.put(Integer.toString(idx), view);
    }

    protected MediaDetailReviewView getReviewView() {
        MediaDetailReviewView reviewView = reviewViewCache.pollFirst() ;
        if (reviewView == null) {
            reviewView = new MediaDetailReviewView(getContext()) ;
            QiyiLog.d(tag(), "getReviewView : create : " + reviewViewCache.size());
        } else {
            QiyiLog.d(tag(), "getReviewView : recycle : " + reviewViewCache.size());
        }

        reviewView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onDeleteCurrentFile();
            }
        });

        return reviewView;
    }

    /**
     * Each return wraps the view in a new SoftReference, since the reference taken in getImageView
     * was dropped.
     */
    protected void recycleImageView(ImageView view) {
        if (view != null) {
            if (view instanceof MediaDetailImageView) {
                ((MediaDetailImageView) view).setOnUIVisibleListener(null);
            }
            imageViewCache.addLast(new SoftReference<ImageView>(view)) ;
        }
    }

    /**
     * Placeholder plain Views made for out-of-range positions match no branch and are not pooled.
     */
    protected void onPageAdapterDestroyItem(int idx, Object object) {
        if (object instanceof SimpleVideoView) {
            recycleVideoView((SimpleVideoView)object);
        } else if (object instanceof ImageView) {
            recycleImageView((ImageView)object);
        } else if (object instanceof MediaDetailReviewView) {
            recycleReviewView((MediaDetailReviewView)object);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwards to the adapter so the current video sleeps on pause and wakes on resume.
        pagerAdapter.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        pagerAdapter.onPause();
    }

    @Override
    public boolean isUIVisible() {
        return isUIVisible;
    }

    /**
     * When set to true, it prints a stack trace of the current call path as a log entry without
     * throwing.
     */
    private void setIsUIVisible(boolean flag) {
        isUIVisible = flag;

        if (isUIVisible) {
            new Exception("This is a log by jdoe.").printStackTrace();
        }
    }

    /**
     * Called by image or video views when a tap toggles the overlay. Below Lollipop the pager's
     * top margin is 0 while the bars show and equals the status bar height while they are hidden;
     * the cast assumes the pager sits in a ConstraintLayout.
     */
    @Override
    public void onUIVisible(boolean visible) {
        QiyiLog.d(tag(), "onUIVisible : " + visible);

        setIsUIVisible(visible);

        if (visible) {
            titleBar.startAnimation(animTitleBarIn);
            bottomBar.startAnimation(animBottomBarIn);
        } else {
            titleBar.startAnimation(animTitleBarOut);
            bottomBar.startAnimation(animBottomBarOut);
        }

        getActivity();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            ViewGroup.LayoutParams params = viewPager.getLayoutParams() ;
            ConstraintLayout.LayoutParams constraintParams = (ConstraintLayout.LayoutParams) params ;
            if (constraintParams != null) {
                constraintParams.topMargin = visible? 0 : UiUtil.getStatusBarHeight(getContext()) ;
                viewPager.setLayoutParams(constraintParams);
            }
        }
    }

    /**
     * Returns null when the pager's index has no entry, for example after the list has been
     * emptied.
     */
    protected UiMediaInfo getCurrentMediaInfo() {
        int currentItem = viewPager.getCurrentItem();
        return getMediaInfo(currentItem);
    }

    /**
     * Bounds-checked, so callers may pass any index and get null outside 0 to size minus 1.
     */
    protected UiMediaInfo getMediaInfo(int index) {
        if (index >= 0 && index < mediaFileList.size()) {
            MediaFile file = mediaFileList.get(index);
            if (file != null) {
                return file.mediaItem;
            }
        }
        return null;
    }

    protected BaseViewPager getViewPager() {
        return viewPager;
    }

    /**
     * One instance per view handed out by getVideoView or getImageView. It tracks pointer count,
     * tap timing and zoom state across events. It returns true only for a one-finger move on a
     * zoomed view, which skips the view's own onTouchEvent for that event.
     */
    private class MyOnTouchListener implements View.OnTouchListener {

        /**
         * Scale stays within 1 to 4; a double tap toggles between these two values.
         */
        private static final float SCALE_MAX = 4.0f;
        private static final float SCALE_MIN = 1.0f;
        /**
         * 动画缩放起点 靠近原图
         */
        private static final float SCALE_ORIGIN = 1.0f;

        private static final int DOUBLE_CLICK_INTERVAL_TIME = 500; // millisecond

        private boolean isCanTouch = true;

        /**
         * Set to 1 on the first finger down and counted up and down by the pointer events;
         * ACTION_UP and ACTION_CANCEL reset it to 0.
         */
        private int point_num = 0;
        /**
         * Finger distance when the second finger went down; every pinch delta is measured against
         * it.
         */
        private float oldDist = 0;
        private float startScaleX = SCALE_MIN, startScaleY = SCALE_MIN;

        private int clickCount = 0;
        private long firstClickTime = 0, secondClickTime = 0;

        private boolean isInitZoomIn = false; // record the old is zoom in or not
        private boolean isTwoFingerZoomIn = false; // record the new is zoom in or not

        /**
         * Reference point for panning: set on ACTION_DOWN and advanced by getPivotXY whenever a
         * move passes the jitter tolerance.
         */
        private float downX = 0, downY = 0;
        private static final float MOVE_TOLERANCE = 3.0F;  // 手指抖动的move误差

        /**
         * 触摸事件（原图预览）
         */
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // While disabled, every event is passed on unhandled.
            if (!isCanTouch) {
                QiyiLog.d(TAG, ": onTouch is disabled !");
                return false;
            }

            /** 多点触摸 */
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    point_num = 1;
                    // Example with timestamps in the interval's unit: a first tap at 1000 and a
                    // second at 1300 differ by 300, under 500, so this is a double tap and the
                    // count resets. A second tap at 1700 differs by 700 and becomes the new first
                    // tap.
                    clickCount++;
                    if (clickCount == 1) {
                        firstClickTime = SystemInfoService.getInstance().getTimestamp();
                    } else if (clickCount == 2) {
                        secondClickTime = SystemInfoService.getInstance().getTimestamp();
                        if (secondClickTime - firstClickTime < DOUBLE_CLICK_INTERVAL_TIME) {
                            onDoubleClick(view);
                            clickCount = 0;
                            firstClickTime = 0;
                        } else {
                            clickCount = 1;
                            firstClickTime = secondClickTime;
                        }
                        secondClickTime = 0;
                    }

                    // Captured once per gesture so that ACTION_UP can tell whether the view was
                    // already zoomed before this pinch.
                    isInitZoomIn = checkIsInitZoomIn(view);

                    downX = event.getX();
                    downY = event.getY();
                    QiyiLog.d(TAG, ": $$$$$$ ACTION_DOWN,  () = " + downX + ", " + downY);
                    break;

                case MotionEvent.ACTION_POINTER_DOWN: // 设置多点触点模式
                    point_num++;
                    // The bars are hidden when the pinch begins. The distance and scale recorded
                    // here are the base that getTwoFingerScaleXY adds to. A third finger also
                    // resets them, and getSpace gives 0 unless exactly two pointers are down.
                    if (point_num == 2) {
                        setBarVisible(view, false);
                    }
                    oldDist = (float)getSpace(event);
                    startScaleX = view.getScaleX();
                    startScaleY = view.getScaleY();
                    break;

                case MotionEvent.ACTION_UP:
                    point_num = 0;
                    // Snaps to maximum scale if the view was already zoomed when the gesture began
                    // and the last pinch move was spreading the fingers.
                    if (isInitZoomIn && isTwoFingerZoomIn) {
                        OnZoomInTwoFingerZoomInLoosen(view);
                        isTwoFingerZoomIn = false;
                    }
                    downX = 0;
                    downY = 0;
                    break;

                case MotionEvent.ACTION_POINTER_UP:
                    point_num--;
                    break;
                case MotionEvent.ACTION_CANCEL://一些系统处理（长按等）
                    point_num = 0;
                    break;

                case MotionEvent.ACTION_MOVE: // DEF: 设置拖拉，两点缩放模式
                    // One finger pans by moving the pivot. The move is consumed only when zoomed,
                    // so at scale 1 it reaches the view and pager.
                    if (point_num == 1) {
                        float[] pivotXY = getPivotXY(view, event);
                        setPivotXY(view, pivotXY);
                        if (checkIsZoomIn(view)) {
                            QiyiLog.d("MyOnTouchListener", ": $$$$$$ onTouch: ACTION_MOVE: zoom in");
                            return true;
                        }
                    } else if (point_num == 2) {
                        onTwoFingerZoom(view, event);
                        // Reflects only the latest move, comparing the current distance with the
                        // distance when the pinch started.
                        isTwoFingerZoomIn = checkIsTwoFingerZoomIn(view, event);
                    }
                    break;
            }
            return false;
        }

        public void setIsCanTouch(boolean canTouch) {
            isCanTouch = canTouch;
        }

        protected void setScaleXY(View view, float[] scaleXY) {
            view.setScaleX(scaleXY[0]);
            view.setScaleY(scaleXY[1]);
        }

        /**
         * two finger to zoom
         *
         * @param event
         */
        protected void onTwoFingerZoom(View view, MotionEvent event) {
            if (view instanceof MediaDetailImageView) {
                float newDist = (float) getSpace(event);
                float delta = newDist - oldDist;
                float[] scaleXY = getTwoFingerScaleXY(view, event, delta);
                setScaleXY(view, scaleXY);
            }
        }

        /**
         * Toggles between exactly 1 and 4. Any other scale, such as 2.5 left by a pinch, goes back
         * to 1.
         */
        protected void onDoubleClick(View view) {
            if (view instanceof MediaDetailImageView) {
                setBarVisible(view, false);

                if (checkIsOriginScale(view)) {
                    setScaleXY(view, new float[]{MyOnTouchListener.SCALE_MAX, MyOnTouchListener.SCALE_MAX});
                } else {
                    setScaleXY(view, new float[]{MyOnTouchListener.SCALE_MIN, MyOnTouchListener.SCALE_MIN});
                }
            }
        }

        /**
         * Runs on finger release after a spreading pinch on an already zoomed image, and jumps
         * straight to the maximum scale.
         */
        protected void OnZoomInTwoFingerZoomInLoosen(View view) {
            QiyiLog.d(TAG, ": OnZoomInTwoFingerZoomInLoosen");

            if (view instanceof MediaDetailImageView) {
                setBarVisible(view, false);

                setScaleXY(view, new float[]{MyOnTouchListener.SCALE_MAX, MyOnTouchListener.SCALE_MAX});
            }
        }

        /**
         * 设置放大基点坐标
         *
         * @param pivotXY
         */
        protected void setPivotXY(View view, float[] pivotXY) {
            // The view scales about this point, so moving it while zoomed shifts which part of the
            // content is visible.
            view.setPivotX(pivotXY[0]);
            view.setPivotY(pivotXY[1]);
        }

        /**
         * 缩放手势计算
         */
        private double getSpace(MotionEvent event) {
            // ACTION_MOVE等其他事件时会出现点数大于2的情况
            // 设置拖拉，两点缩放模式
            if (event.getPointerCount() == 2) {
                // Euclidean distance between the first two pointers. Example: (0,0) and (300,400)
                // give 500.
                float deltaX = event.getX(0) - event.getX(1);
                float deltaY = event.getY(0) - event.getY(1);
                return Math.sqrt(deltaX * deltaX + deltaY * deltaY);
            }
            return 0.0;
        }

        /**
         * 获取距离变化
         */
        private float getDeltaDist(MotionEvent event) {
            // Positive when the fingers are now farther apart than at pinch start, negative when
            // closer.
            float newDist = (float) getSpace(event);
            return newDist - oldDist;
        }

        /**
         * 双指缩放
         */
        private float[] getTwoFingerScaleXY(View view, MotionEvent event, float delta) {
            float[] scaleXY = new float[]{0.0f, 0.0f};

            // Starts from the view's current scale, which is returned unchanged when delta is 0 or
            // when pinching in while an axis is already below 1.
            float scaleX = view.getScaleX();
            float scaleY = view.getScaleY();
            // DEF: 缩放距离
            if (delta > 0 || (delta < 0 && (scaleX >= MyOnTouchListener.SCALE_MIN && scaleY >= MyOnTouchListener.SCALE_MIN))) {
                // The scale changes by the finger-distance change divided by the view width, and
                // the width is used for both axes so the aspect ratio holds. oldDist is only set
                // on the second finger down, so delta counts from the start of the gesture and is
                // added to the scale held at that point.
                // Example: width 1080 with the distance grown by 540 px adds 0.5 to that starting
                // scale. The result is clamped to [1, 4].
                scaleX = startScaleX + delta / view.getWidth();
                scaleY = startScaleY + delta / view.getWidth();
                // DEF: 最大最小缩放控制
                scaleX = limitScale(scaleX);
                scaleY = limitScale(scaleY);
            }

            // The zeros set when the array was created are always replaced here, so they never
            // reach the view.
            scaleXY[0] = scaleX;
            scaleXY[1] = scaleY;

            return scaleXY;
        }

        /**
         * 拖动缩放点
         */
        private float[] getPivotXY(View view, MotionEvent event) {
            float[] pivotXY = new float[]{0.0f, 0.0f};
            float pivotX = view.getPivotX();
            float pivotY = view.getPivotY();
            // The delta is measured from the last point that moved the pivot, starting at the
            // ACTION_DOWN point, and it is subtracted from the current pivot. Example: down at x=100 and
            // a move at x=110 shift the pivot by -10. Moves under 3 px on an axis count as 0 to
            // absorb finger jitter.
            float deltaX = event.getX() - downX;
            float deltaY = event.getY() - downY;
            QiyiLog.d(TAG, ": getPivotXY: (downX, downY) = " + downX + ", " + downY);
            QiyiLog.d(TAG, ": getPivotXY: (moveX, moveY) = " + event.getX() + ", " + event.getY());
            QiyiLog.d(TAG, ": getPivotXY: (deltaX, deltaY) = " + deltaX + ", " + deltaY);
            if (Math.abs(deltaX) < MOVE_TOLERANCE) {
                deltaX = 0;
            } else {
                downX = event.getX();
            }

            if (Math.abs(deltaY) < MOVE_TOLERANCE) {
                deltaY = 0;
            } else {
                downY = event.getY();
            }
            QiyiLog.d(TAG, ": getPivotXY: (deltaX, deltaY) = " + deltaX + ", " + deltaY);
            // With a scale above 1, lowering the pivot moves the drawn content right, so the
            // content follows the finger. Each pivot is then clamped to the view's size: a pivot
            // of 5 moved by 10 becomes -5 and is clamped to 0.
            pivotX = pivotX - deltaX;
            pivotY = pivotY - deltaY;
            // Todo: 控制压缩时移动
            pivotX = limitPivot(pivotX, view.getWidth());
            pivotY = limitPivot(pivotY, view.getHeight());
            pivotXY[0] = pivotX;
            pivotXY[1] = pivotY;
            return pivotXY;
        }

        /**
         * Clamps to the [1, 4] range. Example: 4.6 becomes 4 and 0.8 becomes 1.
         */
        private float limitScale(float scale) {
            float min = MyOnTouchListener.SCALE_MIN;
            float max = MyOnTouchListener.SCALE_MAX;
            return limit(scale, min, max);
        }

        /**
         * Clamps to [0, max]; the caller passes the view's width or height as max.
         */
        private float limitPivot(float pivot, int max) {
            float min = 0.0f;
            return limit(pivot, min, max);
        }

        /**
         * Hides or shows the overlay bars of an image or video view; other views are left alone.
         */
        private void setBarVisible(View view, boolean flag) {
            if (view instanceof SimpleVideoView) {
                ((SimpleVideoView)view).setBarVisible(flag);
            } else if (view instanceof MediaDetailImageView) {
                ((MediaDetailImageView)view).setBarVisible(flag);
            }
        }

        /**
         * Exact float comparison, so a scale of 1.0001 left by a pinch is not treated as the
         * original and a double tap resets it to 1.
         */
        private boolean checkIsOriginScale(View view) {
            float scaleX = view.getScaleX();
            float scaleY = view.getScaleY();
            if (scaleX == MyOnTouchListener.SCALE_ORIGIN && scaleY == MyOnTouchListener.SCALE_ORIGIN) {
                return true;
            }
            return false;
        }

        /**
         * True if either axis is scaled above 1.
         */
        private boolean checkIsInitZoomIn(View view) {
            float scaleX = view.getScaleX();
            float scaleY = view.getScaleY();
            if (scaleX > MyOnTouchListener.SCALE_ORIGIN)
                return true;
            if (scaleY > MyOnTouchListener.SCALE_ORIGIN)
                return true;

            return false;
        }

        /**
         * Only images report pinch growth; any other view returns false, so no snap happens on
         * release.
         */
        private boolean checkIsTwoFingerZoomIn(View view, MotionEvent event) {
            if (view instanceof MediaDetailImageView) {
                float delta = getDeltaDist(event);
                return (delta > 0);
            }
            return false;
        }

        /**
         * Same test as checkIsInitZoomIn, but evaluated on each move to decide whether a drag is
         * consumed.
         */
        private boolean checkIsZoomIn(View view) {
            float scaleX = view.getScaleX();
            float scaleY = view.getScaleY();
            if (scaleX > MyOnTouchListener.SCALE_ORIGIN)
                return true;
            if (scaleY > MyOnTouchListener.SCALE_ORIGIN)
                return true;

            return false;
        }

        /**
         * Returns the bound that was crossed, or the value unchanged inside [min, max].
         */
        private float limit(float value, float min, float max) {
            if (value < min) {
                return min;
            } else if(value > max) {
                return max;
            }

            return value;
        }
    }

    public enum MediaType {
        Image,
        Video,
    }

    /**
     * Pairs an item with the type chosen by getMediaType when the list was built; instantiateItem
     * relies on that type to pick a video or image view.
     */
    public static class MediaFile {
        public MediaType mediaType ;
        public UiMediaInfo mediaItem ;
        public MediaFile(MediaType mediaType, UiMediaInfo mediaItem) {
            this.mediaType = mediaType ;
            this.mediaItem = mediaItem ;
        }
    }

    /**
     * Stored on each page view under TAG_KEY so getUiMediaInfoFromTag can recover the item behind
     * a view.
     */
    private static class ViewHolder {
        public MediaFile mediaFile ;
    }

    /**
     * Builds pages on demand from mediaFileList and returns their views to the pools when
     * destroyed.
     */
    public class MediaDetailAdapter extends PagerAdapter {

        /**
         * Held weakly so a destroyed page is not kept alive. curItem -1 means no page has been
         * made primary yet.
         */
        private WeakReference<Object> currentPrimaryItem = new WeakReference<>(null) ;
        private int curItem = -1 ;

        @Override
        public int getCount() {
            return mediaFileList.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Out-of-range positions get an empty placeholder View, so the pager still receives an
            // object to attach and later remove.
            if (position < 0 || position >= mediaFileList.size()) {
                View view = new View(getContext());
                container.addView(view);
                return view ;
            }

            MediaFile mediaFile = mediaFileList.get(position) ;

            // Rejected items get the review view whatever their type. mediaItem is never null here
            // because initData skips null entries.
            if (mediaFile.mediaItem.getReviewStatus() == UiMediaInfo.ReviewStatus.REJECTED) {
                MediaDetailReviewView reviewView = getReviewView() ;
                ViewHolder holder = new ViewHolder() ;
                holder.mediaFile = mediaFile ;
                reviewView.setTag(TAG_KEY, holder);

                container.addView(reviewView);
                return reviewView ;
            }

            View view = null ;
            if (mediaFile.mediaType == MediaType.Video) {
                SimpleVideoView videoView = getVideoView() ;
                updateSimpleVideoViewMap(position, videoView);

                // Server items load from a preview URL, and local items from a file URI built from
                // the path.
                if (mediaFile.mediaItem.isServerData()) {
                    videoView.setVideoPreviewUrl(mediaFile.mediaItem.getFilePath());
                } else {
                    videoView.setVideoURI(Uri.fromFile(new File(mediaFile.mediaItem.getFilePath()))) ;
                }
                view = videoView ;

                ViewHolder holder = new ViewHolder() ;
                holder.mediaFile = mediaFile ;
                view.setTag(TAG_KEY, holder);
            } else {
                boolean isGif = false;
                String finalPath = null;
                // Server images use the locally cached original if it exists. Otherwise GIFs use
                // the stream path and set isGif, and every other type uses the file path.
                if (mediaFile.mediaItem.isServerData()) {
                    String originPicCachePath = getOriginalPicCachePath(mediaFile.mediaItem);
                    if (!FileUtil.judgeFileExists(originPicCachePath)) {
                        if (mediaFile.mediaItem.getType() == UiMediaInfo.Type.PICTURE) {
                            finalPath = mediaFile.mediaItem.getFilePath();
                        } else if (mediaFile.mediaItem.getType() == UiMediaInfo.Type.GIF) {
                            finalPath = mediaFile.mediaItem.getStreamPath();
                            isGif = true;
                        } else {
                            finalPath = mediaFile.mediaItem.getFilePath();
                        }
                    } else {
                        finalPath = originPicCachePath;
                    }
                } else {
                    finalPath = mediaFile.mediaItem.getFilePath();
                }

                ImageView imageView = getImageView();
                updateImageViewMap(position, imageView);
                // With no path, the image view is still added as the page but no load is started.
                if (finalPath != null) {
                    invokeLoadImageToImageView(imageView, finalPath, mediaFile.mediaItem, isGif);
                }
                view = imageView ;

                ViewHolder holder = new ViewHolder() ;
                holder.mediaFile = mediaFile ;
                view.setTag(TAG_KEY, holder);
            }
            container.addView(view);
            return view ;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The view goes back to its pool before leaving the container.
            onPageAdapterDestroyItem(position, object);
            container.removeView((View)object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return (view == object);
        }

        @Override
        public int getItemPosition(Object object) {
            // Every page reports its position as gone, so notifyDataSetChanged rebuilds all live
            // pages; deletion needs this because positions shift.
            return PagerAdapter.POSITION_NONE;
        }

        /**
         * ViewPager calls this repeatedly for the same page. The curItem check limits the main
         * work to actual page changes, while the Pre and Post hooks run on every call.
         */
        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            onSetPrimaryItemPre(position, object);
            super.setPrimaryItem(container, position, object);

            if (curItem != position && object != null) {
                QiyiLog.d(tag(), "setPrimaryItem : " + curItem + ", " + position);

                // 停止播放当前视频
                Object current = currentPrimaryItem.get() ;
                UiMediaInfo uiMediaInfo = getMediaInfo(position);
                // The weak reference may already be cleared; in that case no video is stopped.
                if (current != null && (current instanceof SimpleVideoView )) {
                    QiyiLog.d(tag(), "setPrimaryItem : stopPlay");
                    ((SimpleVideoView)current).stop();
                }

                if (object instanceof SimpleVideoView) {
                    QiyiLog.d(tag(), "setPrimaryItem : startPlay");
                    SimpleVideoView videoView = (SimpleVideoView) object;
                    ViewHolder holder = (ViewHolder) videoView.getTag(BaseMediaDetailFragment.TAG_KEY);
                }

                curItem = position ;
                currentPrimaryItem = new WeakReference<>(object) ;
                setOriginalPicBtnVisibilityAndText(object, uiMediaInfo);
                setDeleteBtnVisibility(uiMediaInfo);
                // INVISIBLE keeps the button's layout space, so the bottom bar does not shift
                // between pages.
                shareButton.setVisibility(checkShareSupport(uiMediaInfo) ? View.VISIBLE : View.INVISIBLE);

                if (isShareMedia()) {
                    // In share mode the save button shows on every page except rejected ones;
                    // outside share mode it is GONE.
                    if (!(object instanceof MediaDetailReviewView)) {
                        iv_save_share_album_media.setVisibility(View.VISIBLE);
                    } else {
                        iv_save_share_album_media.setVisibility(View.INVISIBLE);
                    }
                } else {
                    iv_save_share_album_media.setVisibility(View.GONE);
                }

                onSetPrimaryItem(uiMediaInfo);
            }

            onSetPrimaryItemPost(position, object);
        }

        /**
         * May return null once the page has been collected or before any page became primary.
         */
        public Object getPrimaryItem() {
            return currentPrimaryItem.get();
        }

        public void onPause() {
            // Only a video page needs pausing; images have no playback to suspend.
            Object current = currentPrimaryItem.get() ;
            if (current != null && (current instanceof SimpleVideoView )) {
                ((SimpleVideoView)current).sleep();
            }
        }

        public void onResume() {
            Object current = currentPrimaryItem.get() ;
            if (current != null && (current instanceof SimpleVideoView )) {
                ((SimpleVideoView)current).wakeup();
            }
        }
    }

    /**
     * Loads with the default and error backgrounds at high priority. On success, the URL and
     * drawable are passed to the onLoadImageToImageView hook.
     */
    protected void loadImageToImageView(ImageView imageView, String str, String sharePicPath) {
        QiyiLog.d(tag(), "loadImageToImageView: filePath = " + str);
        ImageService.LoadImageParams loadImageParams = new ImageService.LoadImageParams(this);
        loadImageParams.defaultId = R.drawable.media_detail_default_bg;
        loadImageParams.errorId = R.drawable.media_detail_error_bg;
        loadImageParams.priority = Priority.HIGH;

        ImageService.getInstance().loadImage(imageView, str, null, loadImageParams, new ImageService.OnLoadImageListener() {
            @Override
            public boolean onException(ImageView imageView, String url, Object model, Exception e) {
                QiyiLog.d(tag(), "loadImageToImageView : " + imageView + ", " + url + ", " + model + ", " + e);
                return false;
            }

            @Override
            public boolean onSucceed(ImageView imageView, String url, Object model, GlideDrawable glideDrawable, boolean isFromMemoryCache) {
                QiyiLog.d(tag(), "loadImageToImageView : " + imageView + ", " + url + ", " + model + ", " + glideDrawable + ", " + isFromMemoryCache);
                onLoadImageToImageView(url, glideDrawable);
                return false;
            }
        });
    }

    protected abstract int attachShareButtonResId();

    protected abstract boolean checkShareSupport(UiMediaInfo uiMediaInfo);

    protected abstract void showShareView();

    /**
     * Uses the platform ActionBar; nothing happens when the activity has none.
     */
    protected void hideActionBar() {
        ActionBar actionBar = getActivity().getActionBar();
        if (actionBar != null) {
            QiyiLog.d(tag(), "%%%%%% have ActionBar");
            actionBar.hide();
        } else {
            QiyiLog.d(tag(), "%%%%%% no ActionBar");
        }
    }

    protected void hideStatusNavigationBar() {
    }

    /**
     * Dismisses only a share view that exists and is currently shown.
     */
    protected void hideShareView() {
        if (shareView != null && shareView.isShowing()) {
            shareView.dismiss();
        }
    }

    @Override
    protected String tag() {
        return "BaseMediaDetailFragment";
    }

    /**
     * Draws the drawable at its intrinsic size. It uses ARGB_8888 when the drawable is not opaque,
     * keeping alpha at 4 bytes per pixel, and RGB_565 otherwise at 2 bytes. Example: 100x100 takes
     * 40000 or 20000 bytes.
     */
    protected Bitmap drawableToBitmap(Drawable drawable) {
		int w = drawable.getIntrinsicWidth();
		int h = drawable.getIntrinsicHeight();
		Bitmap bitmap = Bitmap.createBitmap(w, h, drawable.getOpacity() != PixelFormat.OPAQUE? Bitmap.Config.ARGB_8888: Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return bitmap;
	}

	/**
	 * Starts a new thread per call, with no pooling. The task runs off the main thread, so it must
	 * not touch views directly.
	 */
	protected void handleTaskAsync(final Runnable task) {
		new Thread(){
			public void run() {
				task.run();
			}
		}.start();
	}

    //分享flag专属
    protected boolean isShareMedia() {
        return false;
    }

    /**
     * Default passes the path and the item's share path on to loadImageToImageView; subclasses may
     * override it to handle GIFs differently.
     */
    protected void invokeLoadImageToImageView(ImageView imageView, String finalPath, UiMediaInfo uiMediaInfo, boolean isGif) {
        loadImageToImageView(imageView, finalPath, getSharePicPath(uiMediaInfo));
    }

    protected String getSharePicPath(UiMediaInfo uiMediaInfo) {
        return null;
    }

    // 为大图查看提供原图本地缓存路径
    protected String getOriginalPicCachePath(UiMediaInfo uiMediaInfo) {
        return null;
    }

    /**
     * Runs once per change of primary page, after the bar buttons have been updated.
     */
    protected void onSetPrimaryItem(UiMediaInfo uiMediaInfo) {

    }

    /**
     * Runs on every setPrimaryItem call, before the change check.
     */
    protected void onSetPrimaryItemPre(int position, Object object) {

    }

    protected void onSetPrimaryItemPost(int position, Object object) {

    }

    protected void onLoadImageToImageView(String url, GlideDrawable drawable) {

    }

    /**
     * Called on each page change with the new primary view, so subclasses can show the
     * original-picture control.
     */
    protected void setOriginalPicBtnVisibilityAndText(Object current, UiMediaInfo uiMediaInfo) {

    }

    protected void setDeleteBtnVisibility(UiMediaInfo uiMediaInfo) {

    }

    /**
     * Must return a format string with one placeholder for the delete dialog title.
     */
    protected abstract String attachMediaDetailDeleteTips() ;
    /**
     * The base class removes the entry and refreshes the pager only when onDeleteFileFinish is
     * called with the position passed here.
     */
    protected abstract void onDeleteFile(String album_id, UiMediaInfo media_info, int position) ;
}
