/*
 * Builds a full-screen, swipeable viewer for a list of images and videos, and leaves the data
 * source and several hooks to subclasses. initView reads the album, feed and index from the
 * fragment's URI query, lets the subclass install a BaseBrowsePageDataManager, and then wires a
 * ViewPager. The pager's adapter asks that manager for each page's BrowseMediaFile and takes a
 * slide-hint, review, video or image view from a MediaDetailViewManager, which records the views
 * by type and position. When the primary page changes, the adapter stops the previous video and
 * calls the subclass hook. Taps on video pages toggle the title and bottom bars through slide
 * animations, and pause and resume put the current video to sleep and wake it.
 */
package com.iqiyi.lemon.ui.browsepage.fragment.framework;

import android.app.ActionBar;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.constraint.ConstraintLayout;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.alexvasilkov.gestures.GestureController;
import com.alexvasilkov.gestures.GestureControllerForPager;
import com.alexvasilkov.gestures.Settings;
import com.alexvasilkov.gestures.views.GestureImageView;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.iqiyi.lemon.R;
import com.iqiyi.lemon.app.LemonApplication;
import com.iqiyi.lemon.common.QiyiLog;
import com.iqiyi.lemon.common.fragment.BaseUiFragment;
import com.iqiyi.lemon.service.image.ImageService;
import com.iqiyi.lemon.service.systeminfo.SystemInfoService;
import com.iqiyi.lemon.ui.browsepage.bean.BrowseMediaFile;
import com.iqiyi.lemon.ui.browsepage.bean.BrowseMediaInfo;
import com.iqiyi.lemon.ui.browsepage.manager.framework.BaseBrowsePageDataManager;
import com.iqiyi.lemon.ui.browsepage.view.MediaDetailViewManager;
import com.iqiyi.lemon.ui.browsepage.view.MediaDetailViewManager.MediaDetailViewType;
import com.iqiyi.lemon.ui.localalbum.bean.UiMediaInfo;
import com.iqiyi.lemon.ui.localalbum.view.BaseViewPager;
import com.iqiyi.lemon.ui.localalbum.view.MediaDetailImageView;
import com.iqiyi.lemon.ui.localalbum.view.MediaDetailReviewView;
import com.iqiyi.lemon.ui.localalbum.view.MediaDetailSlideHintView;
import com.iqiyi.lemon.ui.localalbum.view.SimpleVideoView;
import com.iqiyi.lemon.utils.StringUtil;
import com.iqiyi.lemon.utils.UiUtil;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * 此类没有实现业务，是通用的框架。
 * 详细业务要在子类中实现。
 */
public abstract class BaseMediaDetailFragmentV2 extends BaseUiFragment implements SimpleVideoView.OnUIVisibleListener {

    /**
     * Key for the View tag that holds a ViewHolder; instantiateItem stores one only on video
     * pages, and getBrowseMediaInfoFromTag reads it back.
     */
    protected static final int TAG_KEY = -34953;
    /**
     * Slide-out animations, created in setupAnimation and started by onUIVisible(false); they are
     * null until initView has run.
     */
    public Animation animTitleBarOut;
    public Animation animBottomBarOut;
    /**
     * Read from the fragment URI query in getParams; each keeps its default (null or 0) when its
     * key is absent.
     */
    protected String albumId;
    protected long feedId;
    protected int mediaIndex;
    /**
     * Assigned by the subclass in setBrowsePageDataManager; every page count, start position and
     * media lookup in this class goes through it.
     */
    protected BaseBrowsePageDataManager browsePageDataManager;
    protected Animation animTitleBarIn;
    protected Animation animBottomBarIn;
    /**
     * Hands out page views by type and records which view sits at which position, so
     * getCurrentImageView and getCurrentSimpleVideoView can find the current page's view.
     */
    protected MediaDetailViewManager mediaDetailViewManager;
    protected ViewGroup vg_rootView; //根layout
    protected ViewGroup vg_titleBar;
    protected ViewGroup vg_bottomBar;
    protected ViewGroup vg_descriptionArea;
    /**
     * Bound to the main looper in initView; onDestroyItem posts view recycling through it.
     */
    private Handler handler;
    private BaseViewPager viewPager;
    private MediaDetailPageAdapter pagerAdapter;

    /**
     * Must assign browsePageDataManager; initView calls it after initData and before
     * setupViewPager, which reads the manager's position and count.
     */
    protected abstract void setBrowsePageDataManager();

    /**
     * Returns the path handed to the image loader for an image page; returning null leaves that
     * page without a load.
     */
    protected abstract String getShowPicPathWhenInstantiateItem(BrowseMediaFile browseMediaFile);

    /**
     * 本方法在setPrimaryItem()中、超类的setPrimaryItem()调用之后，且页面发生变化时被调用。
     *
     * @param position : 页面的索引
     * @param object   : 由instantiateItem()方法返回的view
     */
    protected abstract void onSetPrimaryItem(int position, Object object);

    protected void remindToDo() {

    }

    /**
     * Hook called after an image load succeeds, with the path the loader reported and the loaded
     * drawable.
     */
    protected void onLoadImageToImageView(String filePathAndSize, GlideDrawable drawable) {

    }

    /**
     * Hooks fired from the gesture listener that setupMediaDetailImageView sets on each image
     * page.
     */
    protected void onGestureLoosen() {

    }

    protected void onGestureDown() {

    }

    /**
     * Hook fired when a review page, shown for a rejected item, is clicked.
     */
    protected void onDeleteCurrentFile() {

    }

    @Override
    protected int attachLayoutId() {
        return R.layout.fragment_media_detail_v2;
    }

    @Override
    protected void initView(View view, LayoutInflater inflater) {
        // The order matters: the query data and the data manager must exist before setupViewPager
        // asks for the start position and page count, and the bars must be found before the
        // animations that show and hide them are built.
        handler = new Handler(Looper.getMainLooper());
        initData();
        setBrowsePageDataManager();
        setupMediaDetailViewManager();

        vg_rootView = (ViewGroup) view.findViewById(R.id.media_detail_fragment);
        setupTitleBar(view);
        setupBottomBar(view);
        setupViewPager(view);
        setupAnimation();
    }

    protected void initData() {
        getParams();
    }

    private void getParams() {
        // Keys are matched exactly as written, including "ablumid". A query such as
        // ablumid=a1&feed_id=7&mediaidx=2 sets albumId "a1", feedId 7 and mediaIndex 2.
        Map<String, String> params = StringUtil.parseQuery(getUri().getQuery());
        if (params.containsKey("ablumid")) {
            this.albumId = params.get("ablumid");
        }
        if (params.containsKey("feed_id")) {
            this.feedId = Long.parseLong(params.get("feed_id"));
        }
        if (params.containsKey("mediaidx")) {
            // An index that is not an integer is printed and skipped, so mediaIndex keeps its
            // earlier value, 0 by default.
            try {
                this.mediaIndex = Integer.parseInt(params.get("mediaidx"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        QiyiLog.d(tag(), "getParams : " + this.albumId + ", " + this.feedId + ", " + this.mediaIndex);
    }

    protected void setupMediaDetailViewManager() {
        mediaDetailViewManager = MediaDetailViewManager.createMediaDetailViewManager(getContext());
    }

    protected void setupTitleBar(View view) {
        vg_titleBar = (ViewGroup) view.findViewById(R.id.media_detail_titlebar);
    }

    protected void setupBottomBar(View view) {
        vg_bottomBar = (ViewGroup) view.findViewById(R.id.rl_media_detail_bottombar);
    }

    protected void setupViewPager(View view) {
        viewPager = (BaseViewPager) view.findViewById(R.id.media_detail_viewpager);
        pagerAdapter = new MediaDetailPageAdapter();
        viewPager.setAdapter(pagerAdapter);
        // The first page shown is the one the data manager reports as its position.
        int position = browsePageDataManager.getPosition();
        viewPager.setCurrentItem(position);
        // Keeps up to three pages on each side of the current one alive, so nearby videos and
        // images are not rebuilt on every swipe.
        viewPager.setOffscreenPageLimit(3);
    }

    /**
     * The default of null sets no pre-play listener on video pages; subclasses may return one.
     */
    protected SimpleVideoView.OnStartPlayPreListener attachOnStartPlayPreListener() {
        return null;
    }

    protected BaseMediaDetailFragmentV2 getFragment() {
        return this;
    }

    @Override
    protected ViewGroup getRootView() {
        return vg_rootView;
    }

    public ViewGroup getTitleBar() {
        return vg_titleBar;
    }

    public ViewGroup getBottomBar() {
        return vg_bottomBar;
    }

    public BaseViewPager getViewPager() {
        return viewPager;
    }

    protected MediaDetailPageAdapter getPagerAdapter() {
        return pagerAdapter;
    }

    protected ViewGroup getDescriptionArea() {
        return vg_descriptionArea;
    }

    /**
     * Because getItemPosition returns POSITION_NONE, this makes the pager destroy and re-create
     * every live page from the manager's current data.
     */
    public void onNotifyDataSetChanged() {
        if (pagerAdapter != null) {
            pagerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Runs the task on a new plain thread on each call, with no pooling, result or cancel; any
     * view work inside it must be posted back to the main thread.
     */
    protected void handleTaskAsync(final Runnable task) {
        Thread currentThread = new Thread() {
            @Override
            public void run() {
                task.run();
            }
        };
        currentThread.start();
    }

    /**
     * True only while the fragment is added, not detached or being removed, and its activity
     * exists and is neither finishing nor destroyed; check it before touching views from a
     * callback that may arrive late.
     */
    protected boolean isFragmentValid() {
        return isAdded() && !isDetached() && !isRemoving() && getActivity() != null && !getActivity().isFinishing()
                && !getActivity().isDestroyed();
    }

    protected BaseBrowsePageDataManager getBrowsePageDataManager() {
        return browsePageDataManager;
    }

    protected MediaDetailViewManager getMediaDetailViewManager() {
        return mediaDetailViewManager;
    }

    /**
     * A null info or any type other than VIDEO counts as Image; Slide_Hint is never returned here.
     */
    public BrowseMediaType getMediaType(BrowseMediaInfo mediaInfo) {
        if (mediaInfo != null && mediaInfo.getType() == UiMediaInfo.Type.VIDEO) {
            return BrowseMediaType.Video;
        } else {
            return BrowseMediaType.Image;
        }

    }

    public String getCurAlbumId() {
        return browsePageDataManager.getCurAlbumId();
    }

    protected BrowseMediaInfo getMediaInfo(int index) {
        return getBrowsePageDataManager().getMediaInfo(index);
    }

    /**
     * The current item is the ViewPager's current page, so these follow the page on screen rather
     * than the primary-item state the adapter keeps.
     */
    protected BrowseMediaInfo getCurrentMediaInfo() {
        return getMediaInfo(getCurrentItem());
    }

    protected BrowseMediaFile getMediaFile(int index) {
        return getBrowsePageDataManager().getMediaFile(index);
    }

    protected BrowseMediaFile getCurrentMediaFile() {
        return getMediaFile(getCurrentItem());
    }

    /**
     * The check order decides the view type. A slide hint wins over review status, and REJECTED
     * wins over Video, so a rejected video gets VIEW_REVIEW. instantiateItem casts in the same
     * order, so the two must stay in step.
     */
    private int getViewType(BrowseMediaFile mediaFile) {
        if (mediaFile.mediaType == BrowseMediaType.Slide_Hint) {
            return MediaDetailViewType.VIEW_SLIDE_HINT;
        }
        if (mediaFile.mediaItem.getReviewStatus() == UiMediaInfo.ReviewStatus.REJECTED) {
            return MediaDetailViewType.VIEW_REVIEW;
        }
        if (mediaFile.mediaType == BrowseMediaType.Video) {
            return MediaDetailViewType.VIEW_VIDEO;
        }
        return MediaDetailViewType.VIEW_IMAGE;
    }

    /**
     * Expects the object stored under TAG_KEY. Only video pages receive a ViewHolder in
     * instantiateItem, so other pages give null; a tag of another class throws ClassCastException.
     */
    protected BrowseMediaInfo getBrowseMediaInfoFromTag(Object tag) {
        if (tag != null) {
            ViewHolder viewHolder = (ViewHolder) tag;
            if (viewHolder.browseMediaFile != null) {
                return viewHolder.browseMediaFile.mediaItem;
            }
        }
        return null;
    }

    /**
     * Changes the manager's data only; the pages keep showing the old list until
     * onNotifyDataSetChanged runs.
     */
    protected void deleteMediaFile(int index) {
        browsePageDataManager.deleteMediaFile(index);
    }

    /**
     * Each image page forwards its gesture down and loosen events to the fragment hooks and
     * reports visibility changes to this fragment.
     */
    private void setupMediaDetailImageView(MediaDetailImageView view) {
        view.setOnUIVisibleListener(this);
        view.setGestureDownLoosenListener(new MediaDetailImageView.GestureDownLoosenListener() {
            @Override
            public void onLoosen() {
                onGestureLoosen();
            }

            @Override
            public void onDown() {
                onGestureDown();
            }
        });
        // A gesture view needs MATRIX scaling so its controller can pan and zoom, and zoom is
        // capped at 4x; other image views are simply fitted and centred.
        if (view instanceof GestureImageView) {
            view.setScaleType(ImageView.ScaleType.MATRIX);
            GestureController controller = view.getController();
            Settings settings = controller.getSettings();
            settings.setMaxZoom(4);
        } else {
            view.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
    }

    /**
     * Server items get a preview URL and a size tip but no video URI here; local items play
     * straight from their file path.
     */
    private void setupVideoView(SimpleVideoView view, BrowseMediaFile browseMediaFile) {
        view.setOnUIVisibleListener(this);
        view.setOnTouchListener(attachOnTouchListener());
        view.setOnStartPlayPreListener(attachOnStartPlayPreListener());
        if (browseMediaFile.mediaItem.isServerData()) {
            view.setVideoPreviewUrl(getVideoPreviewUrl(browseMediaFile));
            view.setPlayTipsVisibility(View.VISIBLE);
            view.setPlayTipsText(getVideoPlaySizeTips(browseMediaFile.mediaItem.getFileSize()));
        } else {
            view.setVideoURI(Uri.fromFile(new File(browseMediaFile.mediaItem.getFilePath())));
        }

    }

    /**
     * The base version uses the item's file path as the preview URL; subclasses can build a
     * different one.
     */
    protected String getVideoPreviewUrl(BrowseMediaFile browseMediaFile) {
        return browseMediaFile.mediaItem.getFilePath();
    }

    /**
     * Uses decimal steps and integer division, so a size of 2,500,000 gives "2M", 999,999 gives
     * "999K" and 500 gives "0K".
     */
    protected String getVideoPlaySizeTips(long size) {
        if (size >= 1000000) {
            return String.format("%dM", size / 1000000);
        } else {
            return String.format("%dK", size / 1000);
        }
    }

    private void setupMediaDetailReviewView(MediaDetailReviewView view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDeleteCurrentFile();
            }
        });
    }

    private void setupMediaDetailSlideHintView(MediaDetailSlideHintView view) {
    }

    protected ImageView getCurrentImageView() {
        int currentItem = getCurrentItem();
        if (currentItem >= 0 && currentItem < getCount()) {
            // VIEW_IMAGE is the view type getViewType gives a plain image. Any other page at this
            // index is not found under it.
            return (ImageView) getMediaDetailViewManager().getViewFromViewMap(MediaDetailViewType.VIEW_IMAGE, currentItem);
        }
        return null;
    }

    protected SimpleVideoView getCurrentSimpleVideoView() {
        int currentItem = getCurrentItem();
        if (currentItem >= 0 && currentItem < getCount()) {
            // A rejected video is stored under VIEW_REVIEW and is not found here.
            return (SimpleVideoView) getMediaDetailViewManager().getViewFromViewMap(MediaDetailViewType.VIEW_VIDEO, currentItem);
        }
        return null;
    }

    /**
     * Same count the adapter reports, both taken from the data manager.
     */
    public int getCount() {
        return getBrowsePageDataManager().getCount();
    }

    protected int getCurrentItem() {
        return getViewPager().getCurrentItem();
    }

    /**
     * Runs before the adapter updates curItem, so getPrimaryPosition still holds the previous
     * page; on a page change it removes any touch listener from the pager and turns split touch
     * events back on.
     */
    protected void onSetPrimaryItemPre(int index, Object object) {
        if (getPagerAdapter().getPrimaryPosition() != index && viewPager != null) {
            getViewPager().setOnTouchListener(null);
            getViewPager().setMotionEventSplittingEnabled(true);
        }
    }

    /**
     * Also runs before currentPrimaryItem is replaced, so getPrimaryItem returns the page being
     * left; if that page is a video, its playback is stopped.
     */
    protected void onUpdatePrimaryItemPre(int index, Object object) {
        // 停止前一个主页面上的视频播放
        Object prevassistObj = getPagerAdapter().getPrimaryItem();
        if (prevassistObj != null) {
            if (prevassistObj instanceof SimpleVideoView) {
                QiyiLog.d(tag(), "setPrimaryItem : stopPlay");
                SimpleVideoView videoView = (SimpleVideoView) prevassistObj;
                videoView.stop();
            }
        }
    }

    /**
     * Runs on every setPrimaryItem call, not only on changes, so the current gesture image is
     * always linked to the pager for scrolling.
     */
    protected void onSetPrimaryItemPost(int index, Object object) {
        if (object != null && object instanceof GestureImageView) {
            if (viewPager != null) {
                GestureImageView view = (GestureImageView) object;
                GestureControllerForPager controller = view.getController();
                controller.enableScrollInViewPager(viewPager);
            }
        }
    }

    /**
     * Recycling is posted so it runs after destroyItem has removed the view from the container,
     * and the manager gets back a detached view.
     */
    protected void onDestroyItem(int position, Object object) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                getMediaDetailViewManager().recycleView((View) object);
            }
        });
    }

    /**
     * Returns one shared listener instance, so all video pages using this default share its click
     * and pointer counters.
     */
    protected View.OnTouchListener attachOnTouchListener() {
        return onTouchListenerForTitleBar;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Wakes the primary page if it is a video; onPause below puts it to sleep.
        getPagerAdapter().onResume();

    }

    @Override
    public void onPause() {
        super.onPause();
        getPagerAdapter().onPause();

    }

    public enum BrowseMediaType {
        Image, Video, Slide_Hint
    }

    /**
     * Ties a video page view to the BrowseMediaFile it was built from.
     */
    private static class ViewHolder {
        public BrowseMediaFile browseMediaFile;
    }

    /**
     * Inner adapter that reads counts and files through the fragment's data manager and tracks the
     * primary page in curItem and currentPrimaryItem for the fragment's hooks.
     */
    public class MediaDetailPageAdapter extends PagerAdapter {

        /**
         * Held weakly so the adapter does not keep a destroyed page view reachable; curItem starts
         * at -1, so the first setPrimaryItem call always counts as a change.
         */
        private WeakReference<Object> currentPrimaryItem = new WeakReference<Object>(null);
        private int curItem = -1;

        @Override
        public int getCount() {
            return getBrowsePageDataManager().getCount();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        /**
         * POSITION_NONE tells the pager that no page keeps its place, so notifyDataSetChanged
         * rebuilds every page and deletions or reordering show at once.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Out-of-range positions get an empty placeholder view, so the pager still has an
            // object to add and later destroy.
            if (position >= 0 && position < getCount()) {
                View view;
                int viewType;
                BrowseMediaFile browseMediaFile = getMediaFile(position);
                viewType = getViewType(browseMediaFile);
                // The view is recorded under its type and position before setup, so later lookups
                // by type and index find it.
                view = mediaDetailViewManager.getView(viewType);
                mediaDetailViewManager.updateViewMap(viewType, position, view);

                if (browseMediaFile.mediaType == BrowseMediaType.Slide_Hint) {
                    setupMediaDetailSlideHintView((MediaDetailSlideHintView) view);
                } else if (browseMediaFile.mediaItem.getReviewStatus() == UiMediaInfo.ReviewStatus.REJECTED) {
                    setupMediaDetailReviewView((MediaDetailReviewView) view);
                } else if (browseMediaFile.mediaType == BrowseMediaType.Video) {
                    setupVideoView((SimpleVideoView) view, browseMediaFile);
                    ViewHolder viewHolder = new ViewHolder();
                    viewHolder.browseMediaFile = browseMediaFile;
                    view.setTag(TAG_KEY, viewHolder);
                } else {
                    setupMediaDetailImageView((MediaDetailImageView) view);
                    String filePath = getShowPicPathWhenInstantiateItem(browseMediaFile);
                    if (filePath != null) {
                        invokeLoadImageToImageView((ImageView) view, filePath, browseMediaFile.mediaItem);
                    }
                }
                // The returned view itself is the page key, matching the identity check in
                // isViewFromObject.
                container.addView(view);
                return view;
            }
            View view = new View(getContext());
            container.addView(view);
            return view;
        }

        /**
         * The pager calls this many times for the same page; the middle hooks fire only when the
         * position or the view object changes and the object is not null.
         */
        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            onSetPrimaryItemPre(position, object);
            super.setPrimaryItem(container, position, object);
            // Comparing the object as well catches a page rebuilt at the same position after
            // notifyDataSetChanged, which gets a new view object.
            if (curItem != position || object != currentPrimaryItem.get()) {
                if (object != null) {
                    onUpdatePrimaryItemPre(position, object);
                    curItem = position;
                    currentPrimaryItem = new WeakReference<Object>(object);
                    onSetPrimaryItem(position, object);
                }
            }
            onSetPrimaryItemPost(position, object);
        }

        /**
         * The hook runs first; the recycle it posts happens after the removeView below.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            onDestroyItem(position, object);
            container.removeView((View) object);
        }

        public Object getPrimaryItem() {
            return currentPrimaryItem.get();
        }

        public int getPrimaryPosition() {
            return curItem;
        }

        /**
         * Only a video primary page reacts; sleep and wakeup leave other page types untouched.
         */
        public void onPause() {
            Object obj = currentPrimaryItem.get();
            if (obj != null) {
                if (obj instanceof SimpleVideoView) {
                    SimpleVideoView videoView = (SimpleVideoView) obj;
                    videoView.sleep();
                }
            }
        }

        public void onResume() {
            Object obj = currentPrimaryItem.get();
            if (obj != null) {
                if (obj instanceof SimpleVideoView) {
                    SimpleVideoView videoView = (SimpleVideoView) obj;
                    videoView.wakeup();
                }
            }
        }
    }

    @Override
    public boolean isUIVisible() {
        return isUIVisible;
    }

    /**
     * Starts true, so the first single-finger tap hides the bars.
     */
    private boolean isUIVisible = true;

    private void setIsUIVisible(boolean isUIVisible) {
        this.isUIVisible = isUIVisible;
    }

    /**
     * Sets the flag and slides both bars; the in-animations make the bars visible when they start,
     * and the out-animations set them GONE when they end.
     */
    @Override
    public void onUIVisible(final boolean visible) {
        QiyiLog.d(tag(), "onUIVisible : " + visible);
        setIsUIVisible(visible);
        if (visible) {
            getTitleBar().startAnimation(animTitleBarIn);
            getBottomBar().startAnimation(animBottomBarIn);
        } else {
            getTitleBar().startAnimation(animTitleBarOut);
            getBottomBar().startAnimation(animBottomBarOut);
        }
        getActivity();
        // Below Lollipop, the pager is pushed down by the status bar height while the bars are
        // hidden and returns to 0 when shown; the cast requires the pager's parent to be a
        // ConstraintLayout.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) viewPager.getLayoutParams();
            if (params != null) {
                params.topMargin = visible ? 0 : UiUtil.getStatusBarHeight(getContext());
                viewPager.setLayoutParams(params);
            }
        }

    }

    /**
     * Uses the host activity's framework action bar; getActivity must not be null here.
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
     * Turns raw touch events on a page into tap, double tap, one-finger move and two-finger
     * gestures. It returns false for every event, so the view still handles the touches itself.
     */
    private class MyOnTouchListenerForTitleBar implements View.OnTouchListener {
        /**
         * The interval is compared with differences of SystemInfoService timestamps, and the
         * tolerance with pixel offsets from the down point.
         */
        private static final int DOUBLE_CLICK_INTERVAL_TIME = 300; // 比300小为真double click
        private static final float MOVE_TOLERANCE = 3;
        //---------------------------------------------------------------  gesture node
        private int point_num = 0;
        //--------------------------------------------------------------- double click node
        private int clickCount = 0;
        private long firstClickTime = 0;
        private long secondClickTime = 0;
        //------------------  caculate distance to judge whether this is a move or click at the node of point_up(ACTION_UP)
        private float downX = 0;
        private float downY = 0;
        private boolean isSingleFingerClick = false; // 是click还是滑动进入ACTION_UP节点

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            switch (action & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    // A new gesture starts with one finger down; each press also counts toward
                    // double-click detection.
                    point_num = 1;
                    //--------------------------------------------------------------- double click node

                    ++clickCount;
                    // Every press counts, taps and drags alike. With a first press at 1000 and a
                    // second at 1200, the gap of 200 is under 300, so it is a double click and
                    // counting restarts; a second press at 1500 instead becomes the new first
                    // press.
                    if (clickCount == 1) {
                        firstClickTime = SystemInfoService.getInstance().getTimestamp();
                    } else if (clickCount == 2) {
                        secondClickTime = SystemInfoService.getInstance().getTimestamp();
                        if (secondClickTime - firstClickTime < DOUBLE_CLICK_INTERVAL_TIME) {
                            //执行双击逻辑
                            onDoubleClick(v);
                            clickCount = 0;
                            firstClickTime = 0;
                        } else {
                            clickCount = 1;
                            firstClickTime = secondClickTime;
                        }
                        secondClickTime = 0;
                    }
                    //------------------  caculate distance to judge whether this is a move or click at the node of point_up(ACTION_UP)
                    downX = event.getX();
                    downY = event.getY();
                    isSingleFingerClick = true;
                    break;
                // Fires only on the second pointer, so a third finger does not repeat
                // onTwoFingerGesture.
                case MotionEvent.ACTION_POINTER_DOWN:  // double node
                    point_num++;
                    if (point_num == 2) {
                        onTwoFingerGesture(v);
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Only single-finger moves are measured against the down point.
                    if (point_num == 1) {
                        float moveDistanceX = event.getX() - downX;
                        float moveDistanceY = event.getY() - downY;
                        // Either axis passing MOVE_TOLERANCE makes this a move. A 50 px horizontal
                        // drag with 2 px vertical drift is a move, and does not end as a
                        // single-finger click on ACTION_UP.
                        if (Math.abs(moveDistanceX) >= MOVE_TOLERANCE || Math.abs(moveDistanceY) >= MOVE_TOLERANCE) {
                            onSingleFingerMove(v);
                            isSingleFingerClick = false;
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // A lift ends the gesture; a press that never moved past the tolerance and saw
                    // no second finger counts as a tap and toggles the bars.
                    point_num = 0;
                    //判断单击
                    downX = 0;
                    downY = 0;
                    if (isSingleFingerClick) {
                        onSingleFingerClick();
                        isSingleFingerClick = false;
                    }
                    break;
                // Lifting an extra finger cancels the tap, so a pinch never ends as a click.
                case MotionEvent.ACTION_POINTER_UP:
                    point_num--;
                    isSingleFingerClick = false;
                    break;
                // Cancel resets the pointer count only; the click count and tap flag carry over to
                // the next gesture.
                case MotionEvent.ACTION_CANCEL:
                    point_num = 0;
                    break;
            }
            return false;
        }

        /**
         * Double clicks, moves and two-finger gestures hide the bars only on image views; on other
         * views, such as video pages, they do nothing.
         */
        protected void onDoubleClick(View v) {
            if (v instanceof MediaDetailImageView) {
                setBarVisible(v, false);
            }
        }

        protected void onSingleFingerMove(View v) {
            if (v instanceof MediaDetailImageView) {
                setBarVisible(v, false);
            }
        }

        protected void onTwoFingerGesture(View v) {
            if (v instanceof MediaDetailImageView) {
                setBarVisible(v, false);
            }
        }

        /**
         * Toggles the fragment's title and bottom bars through onUIVisible.
         */
        protected void onSingleFingerClick() {
            onUIVisible(!isUIVisible());

        }
    }

    private View.OnTouchListener onTouchListenerForTitleBar = new MyOnTouchListenerForTitleBar();

    /**
     * Passes the flag to the page's own bar for a video or image view; other views are ignored.
     */
    private void setBarVisible(View v, boolean flag) {
        if (v instanceof SimpleVideoView) {
            ((SimpleVideoView) v).setBarVisible(flag);

        } else if (v instanceof MediaDetailImageView) {
            ((MediaDetailImageView) v).setBarVisible(flag);
        }
    }

    private void setupAnimation() {
        setupTitleBarAnimation();
        setupBottomBarAnimation();
    }

    /**
     * The title bar slides in from 44 dp above its place and out to the same offset, each over 300
     * ms.
     */
    private void setupTitleBarAnimation() {
        animTitleBarIn = new TranslateAnimation(0, 0,
                -UiUtil.dip2px(LemonApplication.getInstance(), 44), 0);
        animTitleBarIn.setDuration(300);
        animTitleBarIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                vg_titleBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        animTitleBarOut = new TranslateAnimation(0, 0, 0,
                -UiUtil.dip2px(LemonApplication.getInstance(), 44));
        animTitleBarOut.setDuration(300);
        animTitleBarOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                vg_titleBar.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

    }

    /**
     * Same scheme downward by getBottomBarHeight, which is read once here, so an override must
     * return the right height by the time initView runs.
     */
    private void setupBottomBarAnimation() {
        animBottomBarIn = new TranslateAnimation(0, 0,
                getBottomBarHeight(), 0);
        animBottomBarIn.setDuration(300);
        animBottomBarIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                vg_bottomBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        animBottomBarOut = new TranslateAnimation(0, 0, 0,
                getBottomBarHeight());
        animBottomBarOut.setDuration(300);
        animBottomBarOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                vg_bottomBar.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * 60 dp converted to pixels; subclasses with a different bar height override it.
     */
    protected int getBottomBarHeight() {
        return UiUtil.dip2px(LemonApplication.getInstance(), 60);
    }

    @Override
    protected String tag() {
        return "BaseMediaDetailFragmentV2";
    }

    /**
     * Sits between instantiateItem and the load; the base version ignores the media info, and
     * subclasses can use it to change how the image loads.
     */
    protected void invokeLoadImageToImageView(ImageView iv, String filePathAndSize, BrowseMediaInfo browseMediaInfo) {
        loadImageToImageView(iv, filePathAndSize);
    }

    /**
     * Loads with a default placeholder, an error image and high priority; the listener logs both
     * outcomes and, on success, passes the loaded drawable to onLoadImageToImageView.
     */
    protected void loadImageToImageView(final ImageView iv, final String filePath) {
        QiyiLog.d(tag(), "loadImageToImageView: filePath = " + filePath);
        ImageService.LoadImageParams param = new ImageService.LoadImageParams(this);
        param.defaultId = R.drawable.media_detail_default_bg;
        param.errorId = R.drawable.media_detail_error_bg;
        param.priority = Priority.HIGH;
        ImageService.getInstance().loadImage(iv, filePath, null, param,
                new ImageService.OnLoadImageListener() {
                    @Override
                    public boolean onException(ImageView view, String filePath, Object model, Exception e) {
                        QiyiLog.d(tag(), "loadImageToImageView : " + view + ", " + filePath + ", " + model + ", " + e);
                        return false;
                    }

                    @Override
                    public boolean onSucceed(ImageView view, String filePath, Object model, GlideDrawable resource, boolean isFromMemoryCache) {
                        QiyiLog.d(tag(), "loadImageToImageView : " + view + ", " + filePath + ", " + model + ", " + resource + ", " + isFromMemoryCache);
                        onLoadImageToImageView(filePath, resource);
                        return false;
                    }
                });
    }

    /**
     * 根据两点坐标，算取两点坐标直线距离
     */
    private float calcPointDist(PointF mPointA, PointF mPointB) {
        // A null point gives 0; otherwise the straight-line distance, so (0,0) and (3,4) give 5.
        if (mPointA != null && mPointB != null) {
            float dx = mPointB.x - mPointA.x;
            float dy = mPointB.y - mPointA.y;
            return (float) Math.sqrt(dx * dx + dy * dy);
        }
        return 0;
    }

    /**
     * 根据A,B两点坐标计算AB线段的中点坐标
     */
    private PointF calcCenterPoint(PointF mPFirstDownA, PointF mPFirstDownB) {
        // Both points must be non-null; (0,0) and (4,2) give (2,1).
        PointF centerPoint = new PointF();
        centerPoint.x = (mPFirstDownA.x + mPFirstDownB.x) / 2;
        centerPoint.y = (mPFirstDownA.y + mPFirstDownB.y) / 2;
        return centerPoint;
    }

    /**
     * Clamps s into the range from v to e: limit(5, 0, 3) is 3, limit(-1, 0, 3) is 0 and limit(2,
     * 0, 3) is 2.
     */
    private float limit(float s, float v, float e) {
        return s < v ? v : (s > e ? e : s);
    }

}
