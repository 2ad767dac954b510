/*
 * Shows a swipeable full-screen pager of images and videos, taken either from one album looked up
 * by a subclass or from all media in LocalAlbumDataManager. initView parses the fragment URI
 * query, builds mediaFileList and the start index, then wires the bars, the delete dialog and the
 * pager. MediaDetailAdapter builds each page from small pools of recycled views and hands them
 * back to the pools on destroy. On each page change, setPrimaryItem stops the video being left and
 * refreshes the bottom-bar buttons. Touch listeners hide the bars, and deletes go dialog →
 * onDeleteFile (subclass) → onDeleteFileFinish.
 */
package com.iqiyi.lemon.ui.localalbum.fragment;

import android.app.ActionBar;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.PointF;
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

import com.alexvasilkov.gestures.views.GestureImageView;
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
import com.iqiyi.lemon.ui.localalbum.bean.UiAlbumInfo;
import com.iqiyi.lemon.ui.localalbum.bean.UiMediaInfo;
import com.iqiyi.lemon.ui.localalbum.manager.LocalAlbumDataManager;
import com.iqiyi.lemon.ui.localalbum.view.BaseViewPager;
import com.iqiyi.lemon.ui.localalbum.view.MediaDetailImageView;
import com.iqiyi.lemon.ui.localalbum.view.MediaDetailReviewView;
import com.iqiyi.lemon.ui.localalbum.view.ShareView;
import com.iqiyi.lemon.ui.localalbum.view.SimpleVideoView;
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
 * Abstract base whose subclasses decide the data source, the delete and share behaviour and the
 * button states. It also receives UI-visibility callbacks from the image and video page views,
 * which drive the bar animations.
 */
public abstract class BaseMediaDetailFragment extends BaseFragment implements SimpleVideoView.OnUIVisibleListener {

    // --- constant & static variable ---
    public static final int TAG_KEY = -34953;

    /**
     * Chosen by getMediaType: only UiMediaInfo.Type.VIDEO maps to Video; every other type, GIF
     * included, maps to Image.
     */
    public enum MediaType {
        Image, Video
    }

    /**
     * One entry of mediaFileList, pairing the display type decided at load time with the media
     * record it came from.
     */
    public static class MediaFile {
        public MediaType mediaType;
        public UiMediaInfo mediaItem;

        /**
         * Both fields are stored as given; instantiateItem later reads mediaItem without a null
         * check, so callers pass a non-null record.
         */
        public MediaFile(MediaType mediaType, UiMediaInfo mediaItem) {
            this.mediaType = mediaType;
            this.mediaItem = mediaItem;
        }
    }

    /**
     * Tag object attached to each page view, so code that has only the view can get back its
     * MediaFile through getUiMediaInfoFromTag.
     */
    private static class ViewHolder {
        public MediaFile mediaFile;
    }

    // --- member variable ---

    private String albumId = null;
    /**
     * Admin id copied from the album in initData; it stays null when no album id is given or the
     * album is not found.
     */
    private String adminUid;
    /**
     * Path from the "mediapath" query key, used only when no index is given, to find the starting
     * page by matching file paths.
     */
    private String mediaPath = null;
    /**
     * Starting page index; -1 means "not given yet", which lets initData fill it in from
     * mediaPath.
     */
    private int mediaIdx = -1;
    private ViewGroup titleBar;
    private ViewGroup bottomBar;
    protected FrameLayout fl_media_detail_media_detail_bottombar_ext;
    private Animation animTitleBarIn;
    private Animation animTitleBarOut;
    private Animation animBottomBarIn;
    private Animation animBottomBarOut;
    /**
     * Pager holding the pages; its current item is the index into mediaFileList that the delete
     * and share paths read.
     */
    private BaseViewPager viewPager;
    private MediaDetailAdapter pagerAdapter;
    /**
     * Pools of reusable page views, filled in initViewCache, taken from the front by the get*View
     * methods and refilled at the back by the recycle*View methods.
     */
    private Deque<SimpleVideoView> videoViewCache;
    /**
     * Image views are pooled through SoftReference, so the garbage collector can clear them under
     * memory pressure; getImageView then builds a new one.
     */
    private Deque<SoftReference<ImageView>> imageViewCache;
    private Deque<MediaDetailReviewView> reviewViewCache;
    /**
     * Built once in initView; the delete button shows it, and its delete button calls
     * onDeleteCurrentFile.
     */
    private UiAlertDialog deleteDialog;

    protected List<MediaFile> mediaFileList;                 // data set
    protected ImageButton backBtn;
    ImageView shareButton;
    protected ImageView deleteButton;
    protected ImageView iv_save_share_album_media;
    protected ViewGroup viewGroup;
    /**
     * Parsed from the "cb_disable" query key in getParams; any value other than a case-insensitive
     * "true" gives false.
     */
    protected boolean cb_disable = false;
    protected ShareView shareView;
    protected TextView tv_see_original_pic;

    /**
     * Returned through isUIVisible() to the page views and updated by onUIVisible before the bar
     * animations start.
     */
    private boolean isUIVisible = true;  // 全屏及非全屏时的UI是否可见

    // 以位置字符串为键记录当前页面使用的视图
    protected Map<String, ImageView> imageViewMap = new HashMap<>();

    /**
     * Same position-string keying as imageViewMap, for video pages; kept current by
     * updateSimpleVideoViewMap.
     */
    protected Map<String, SimpleVideoView> simpleVideoViewMap = new HashMap<>();

    /**
     * Full pinch, double-tap and drag listener; attachOnTouchListener does not hand this one out
     * unless a subclass overrides it.
     */
    View.OnTouchListener onTouchListener = new MyOnTouchListener();
    /**
     * Listener handed to image and video pages by default; it only hides the bars on taps, drags
     * and a second finger.
     */
    View.OnTouchListener onTouchListenerForTitleBar = new MyOnTouchListenerForTitleBar();

    /**
     * 根据相册id获取相册数据，子类实现
     *
     * @return
     */
    protected abstract UiAlbumInfo getAlbumInfoByAlbumId(String albumId);

    /**
     * 图片删除提示文本，子类实现
     *
     * @return 格式化字符串，其中的%s会被替换为“这”
     */
    protected abstract String attachMediaDetailDeleteTips();

    /**
     * 图片下方标题栏的【分享】按钮背景资源，子类实现
     *
     * @return
     */
    protected abstract int attachShareButtonResId();

    /**
     * 执行从列表中删除图片，子类实现
     */
    protected abstract void onDeleteFile(String currentAlbumId, UiMediaInfo currentMediaFile, int pos);

    /**
     * 显示分享框，子类实现
     */
    protected abstract void showShareView();

    /**
     * 确定图片是否允许分享出去，子类实现
     *
     * @param mediafile 当前图片
     * @return
     */
    protected abstract boolean checkShareSupport(UiMediaInfo mediafile);

    /***
     * each subclass can override this method to set delete button visibility
     * @param mediaFile
     */
    protected void setDeleteBtnVisibility(UiMediaInfo mediaFile) {

    }

    /***
     * 是否为分享出去的图片有保存按钮
     */
    protected boolean isShareMedia() {

        // With this default, onSetPrimaryItem hides the save button with GONE on every page.
        return false;
    }

    /***
     * each subclass can override this method to set original picture button visibility and text
     * @param mediaFile
     */
    protected void setOriginalPicBtnVisibilityAndText(Object view, UiMediaInfo mediaFile) {

    }

    /**
     * A subclass returns a local path to an already-downloaded original; for server images
     * instantiateItem uses it when FileUtil.judgeFileExists reports the file present.
     */
    protected String getOriginalPicCachePath(UiMediaInfo mediaFile) {
        return null;
    }

    /**
     * Loads through ImageService with the default and error placeholder drawables and high
     * priority. Both callbacks only log and return false. A successful load also forwards the path
     * and drawable to onLoadImageToImageView so subclasses can react.
     */
    protected void loadImageToImageView(ImageView imageView, String imgUrl, String sharePicPath) {
        QiyiLog.d(tag(), "loadImageToImageView: filePath = " + imgUrl);
        ImageService.LoadImageParams params = new ImageService.LoadImageParams(this);
        params.defaultId = R.drawable.media_detail_default_bg;
        params.errorId = R.drawable.media_detail_error_bg;
        params.priority = Priority.HIGH;
        ImageService.getInstance().loadImage(imageView, imgUrl, null, params, new ImageService.OnLoadImageListener() {
            @Override
            public boolean onException(ImageView view, String path, Object model, Exception e) {
                QiyiLog.d(tag(), "loadImageToImageView : " + view + ", " + path + ", " + model + ", " + e);
                return false;
            }

            @Override
            public boolean onSucceed(ImageView view, String path, Object model, GlideDrawable resource, boolean isFirstResource) {
                QiyiLog.d(tag(), "loadImageToImageView : " + view + ", " + path + ", " + model + ", " + resource + ", " + isFirstResource);
                onLoadImageToImageView(path, resource);
                return false;
            }
        });
    }

    /**
     * Default share path is null; it is handed to loadImageToImageView as sharePicPath by
     * invokeLoadImageToImageView.
     */
    protected String getSharePicPath(UiMediaInfo mediaFile) {
        return null;
    }

    /****
     * each subclass can override this method by adding some deal with mediaInfo or imageView
     *
     * @param imageView
     */
    protected void invokeLoadImageToImageView(ImageView imageView, String filePath, UiMediaInfo mediaInfo, boolean isGif) {
        // The default passes on only the file path and the share path; isGif and the media record
        // are there for overriding subclasses.
        loadImageToImageView(imageView, filePath, getSharePicPath(mediaInfo));
    }

    /***
     * each subclass can override the method.
     * Do nothing by now.
     */
    protected void hideStatusNavigationBar() {

    }

    /**
     * Hook called from the image-load success callback with the loaded drawable; empty by default.
     */
    protected void onLoadImageToImageView(String path, GlideDrawable resource) {
    }

    /**
     * Draws the drawable into a new bitmap at its intrinsic size, so both intrinsic dimensions
     * must be positive, because Bitmap.createBitmap rejects zero or negative sizes.
     */
    protected Bitmap drawableToBitmap(Drawable drawable) {
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        // A drawable that is not fully opaque needs ARGB_8888 to keep its alpha; an opaque one
        // uses RGB_565, which takes 2 bytes per pixel instead of 4.
        Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
        Bitmap bitmap = Bitmap.createBitmap(width, height, config);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Starts a new plain thread for each call, with no pooling or result delivery; the task
     * therefore runs off the main thread and must not touch views directly.
     */
    protected void handleTaskAsync(final Runnable task) {
        Thread t = new Thread() {
            public void run() {
                task.run();
            }
        };
        t.start();
    }

    /**
     * Euclidean distance, e.g. (0,0) and (3,4) give 5; either point null gives 0 instead of
     * throwing.
     */
    private float calcPointDist(PointF pointA, PointF pointB) {
        float dist;
        if (pointA != null && pointB != null) {
            float dx = pointB.x - pointA.x;
            float dy = pointB.y - pointA.y;
            dist = (float) Math.sqrt(dx * dx + dy * dy);
        } else {
            dist = 0.0f;
        }
        return dist;
    }

    /**
     * Midpoint, e.g. (0,0) and (4,6) give (2,3); unlike calcPointDist there is no null check here.
     */
    private PointF calcCenterPoint(PointF pointA, PointF pointB) {
        PointF center = new PointF();
        center.x = (pointA.x + pointB.x) / 2.0f;
        center.y = (pointA.y + pointB.y) / 2.0f;
        return center;
    }

    /**
     * Clamps to [min, max], e.g. limit(5, 1, 4) = 4 and limit(0.5, 1, 4) = 1; values inside the
     * range pass through unchanged.
     */
    private float limit(float value, float min, float max) {
        if (value < min) {
            value = min;
        } else if (value > max) {
            value = max;
        }
        return value;
    }

    /**
     * Reads the start arguments from the fragment URI query; a missing key leaves the field's
     * default in place.
     */
    private void getParams() {
        //?ablumid=1234&mediapath={path}&cb_disable = {true | false}
        String query = getUri().getQuery();
        Map<String, String> params = StringUtil.parseQuery(query);
        // The key is spelled "ablumid" and must match exactly what callers put into the URI.
        if (params.containsKey("ablumid")) {
            albumId = params.get("ablumid");
        }
        if (params.containsKey("mediapath")) {
            mediaPath = params.get("mediapath");
        }
        if (params.containsKey("mediaidx")) {
            // A non-numeric value such as "abc" is caught and logged, and mediaIdx stays -1, so
            // initData falls back to matching by path.
            try {
                mediaIdx = Integer.parseInt(params.get("mediaidx"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (params.containsKey("cb_disable")) {
            cb_disable = Boolean.parseBoolean(params.get("cb_disable"));
        }

        QiyiLog.d(tag(), "getParams : " + albumId + ", " + mediaPath + ", " + mediaIdx + ", " + cb_disable);
    }

    @Override
    protected int attachLayoutId() {
        return R.layout.fragment_media_detail;
    }

    @Override
    protected String tag() {
        return "BaseMediaDetailFragment";
    }

    @Override
    protected void initView(View rootView, LayoutInflater inflater) {
        // Order matters: initData needs the parsed albumId, mediaPath and mediaIdx, and the
        // adapter created below reads the mediaFileList that initData builds.
        getParams();

        initData();

        setupTitleBar(rootView);

        bottomBar = rootView.findViewById(R.id.media_detail_bottombar);
        shareButton = bottomBar.findViewById(R.id.iv_media_detail_share);

        // Each subclass supplies its own share button background through attachShareButtonResId.
        shareButton.setBackgroundResource(attachShareButtonResId());
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showShareView();
            }
        });
        deleteButton = bottomBar.findViewById(R.id.iv_media_detail_delete);
        // Always shown at first; subclasses can change it per page through setDeleteBtnVisibility
        // from onSetPrimaryItem.
        deleteButton.setVisibility(View.VISIBLE);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteDialog.show();
                StatisticService.getInstance().OnRseatClick(getStatisticCe(),
                        getStatisticPage(),
                        "bottomfunction", "delete");
            }
        });
        fl_media_detail_media_detail_bottombar_ext = (FrameLayout) rootView.findViewById(R.id.fl_media_detail_media_detail_bottombar_ext);
        // The extension area and the "see original" text start hidden; subclasses can reveal them
        // from setOriginalPicBtnVisibilityAndText.
        fl_media_detail_media_detail_bottombar_ext.setVisibility(View.GONE);
        tv_see_original_pic = fl_media_detail_media_detail_bottombar_ext.findViewById(R.id.tv_see_original_pic);
        tv_see_original_pic.setVisibility(View.GONE);

        iv_save_share_album_media = (ImageView) rootView.findViewById(R.id.iv_save_share_album_media);
        iv_save_share_album_media.setVisibility(View.GONE);
        // Slides the bottom bar up from 60dp below its place to its place in 300 ms. The bar is
        // made visible when the slide starts, so it is on screen for the whole animation.
        animBottomBarIn = new TranslateAnimation(0.0f, 0.0f, UiUtil.dip2px(LemonApplication.getInstance(), 60), 0.0f);
        animBottomBarIn.setDuration(300);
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

        // Mirror slide out by 60dp; the bar becomes GONE only when the animation ends, so it stays
        // visible while it moves away.
        animBottomBarOut = new TranslateAnimation(0.0f, 0.0f, 0.0f, UiUtil.dip2px(LemonApplication.getInstance(), 60));
        animBottomBarOut.setDuration(300);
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

        // 删除对话框
        UiAlertDialog.Builder deleteDialogBuilder = new UiAlertDialog.Builder(getContext());
        // The title is formatted once here, so the tip text is fixed for the life of the dialog.
        // The negative button is the delete action and the positive button is cancel.
        deleteDialogBuilder.setTitle(String.format(attachMediaDetailDeleteTips(),"这"))
                .setNegativeButton(R.string.media_detail_delete_dialog_delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The delete is started before the dialog is dismissed; the result arrives
                        // later through onDeleteFileFinish.
                        onDeleteCurrentFile();
                        deleteDialog.dismiss();
                    }
                })
                .setPositiveButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteDialog.dismiss();
                    }
                });
        deleteDialog = deleteDialogBuilder.create();

        viewPager = (BaseViewPager) rootView.findViewById(R.id.media_detail_viewpager);

        pagerAdapter = new MediaDetailAdapter();
        viewPager.setAdapter(pagerAdapter);
        // Applied after setAdapter, because a position only means something once the adapter
        // supplies the count.
        viewPager.setCurrentItem(mediaIdx);
        // Keeps up to three pages on each side alive, so up to seven page views can exist at once
        // beyond the two pooled of each kind.
        viewPager.setOffscreenPageLimit(3);

        // The pools must exist before the adapter builds pages, because getImageView, getVideoView
        // and getReviewView poll them without a null check.
        initViewCache();

        viewGroup = (ViewGroup) rootView.findViewById(R.id.media_detail_fragment_viewgroup);
        if (viewGroup == null) {
            QiyiLog.d(tag(), "$$$$$$ viewGroup is null");
        }
    }

    /**
     * Takes the pager's current index and its media record. When the index is outside
     * mediaFileList, getCurrentMediaInfo returns null and no delete is requested.
     */
    private void onDeleteCurrentFile() {
        int curMediaItem = viewPager.getCurrentItem();
        UiMediaInfo curMdeiaInfo = this.getCurrentMediaInfo();
        if (curMdeiaInfo != null) {
            onDeleteFile(albumId, curMdeiaInfo, curMediaItem);
        }
    }

    /**
     * Completion hook for a subclass delete. The position must be a valid index into
     * mediaFileList, because ArrayList.remove throws otherwise. A toast reports the outcome in
     * both cases.
     */
    protected void onDeleteFileFinish(boolean success, int position) {
        if (success) {
            mediaFileList.remove(position);
            // getItemPosition returns POSITION_NONE, so this destroys and rebuilds every live page
            // and later pages shift down by one.
            pagerAdapter.notifyDataSetChanged();
            // Deleting the last page moves back one, e.g. with 5 items deleting position 4 leaves
            // size 4, and 4 ≥ 4 selects page 3.
            if (position >= mediaFileList.size()) {
                int prevPosition = position - 1;
                if (prevPosition >= 0) {
                    viewPager.setCurrentItem(prevPosition);
                }
            }
            // When the list is empty (for example deleting the only item leaves size 0 and
            // prevPosition -1), nothing is selected and the activity is closed.
            if (mediaFileList.size() == 0) {
                finishActivity();
            }
        }
        Toast.makeText(LemonApplication.getInstance(),
                success ? R.string.album_detail_delete_success : R.string.album_detail_delete_fail, Toast.LENGTH_SHORT).show();
    }


    protected void setupTitleBar(View rootView) {
        titleBar = rootView.findViewById(R.id.media_detail_titlebar);

        backBtn = titleBar.findViewById(R.id.media_detail_titlebar_back);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishActivity();
            }
        });

        // The title bar slides down from 44dp above its place; it becomes visible at the start of
        // the animation and GONE at the end of the slide out.
        animTitleBarIn = new TranslateAnimation(0.0f, 0.0f, -UiUtil.dip2px(LemonApplication.getInstance(), 44), 0.0f);
        animTitleBarIn.setDuration(300);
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

        animTitleBarOut = new TranslateAnimation(0.0f, 0.0f, 0.0f, -UiUtil.dip2px(LemonApplication.getInstance(), 44));
        animTitleBarOut.setDuration(300);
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
     * Rebuilds mediaFileList from scratch. Null records are skipped, so list positions can differ
     * from source indexes. When no index was passed, the first record whose path equals mediaPath
     * sets mediaIdx.
     */
    protected void initData() {

        // 准备数据集
        mediaFileList = new ArrayList<MediaFile>();

        if (!StringUtil.isEmpty(albumId)) {
            // 按相册id获取数据
            UiAlbumInfo albumInfo = getAlbumInfoByAlbumId(albumId);
            // An unknown album leaves the list empty and adminUid null; the album's media list
            // itself is read without a null check.
            if (albumInfo != null) {
                QiyiLog.d(tag(), "initData : album : " + albumInfo.getName());
                adminUid = albumInfo.getAdmin();
                List<UiMediaInfo> mediaList = albumInfo.getUiMediaInfos();
                for (int i = 0; i < mediaList.size(); i++) {
                    UiMediaInfo item = mediaList.get(i);
                    if (item != null) {
                        MediaType mediaType = getMediaType(item);
                        mediaFileList.add(new MediaFile(mediaType, item));
                        // 未指定位置时按照片路径定位
                        if (mediaIdx < 0 && item.getFilePath() != null && mediaPath != null && item.getFilePath().contentEquals(mediaPath)) {
                            // In this album branch no default is applied, so mediaIdx stays -1
                            // when nothing matches.
                            mediaIdx = mediaFileList.size() - 1;
                        }
                    }
                }
            }
        } else {
            // 相册id为空时使用LocalAlbumDataManager中的全部数据
            List<UiMediaInfo> mediaInfoList = LocalAlbumDataManager.getInstance().getAllMediaInfos();
            for (int i = 0; i < mediaInfoList.size(); i++) {
                UiMediaInfo item = mediaInfoList.get(i);
                if (item != null) {
                    MediaType mediaType = getMediaType(item);
                    mediaFileList.add(new MediaFile(mediaType, item));

                    if (mediaIdx < 0 && item.getFilePath() != null && mediaPath != null && item.getFilePath().contentEquals(mediaPath)) {
                        mediaIdx = mediaFileList.size() - 1;
                    }
                }
            }

            // 未找到时默认显示第一个
            if (mediaIdx < 0) {
                mediaIdx = 0;
            }
        }
    }

    /**
     * A null record or any non-VIDEO type (picture, GIF and so on) is shown as an image.
     */
    protected MediaType getMediaType(UiMediaInfo info) {
        MediaType mediaType = MediaType.Image;
        if (info != null) {
            if (info.getType() == UiMediaInfo.Type.VIDEO) {
                mediaType = MediaType.Video;
            }
        }
        return mediaType;
    }

    /**
     * Used only for server-side videos in instantiateItem; local videos are played from a file URI
     * instead.
     */
    protected String getVideoPreviewUrl(MediaFile mediaFile) {
        return mediaFile.mediaItem.getFilePath();
    }

    /**
     * Prebuilds two views of each kind. The deques are unbounded, so the pools grow by one for
     * every page recycled beyond that.
     */
    protected void initViewCache() {
        videoViewCache = new LinkedBlockingDeque<SimpleVideoView>();
        for (int i = 0; i < 2; i++) {
            SimpleVideoView videoView = new SimpleVideoView(getContext());
            videoViewCache.addLast(videoView);
        }

        imageViewCache = new LinkedBlockingDeque<SoftReference<ImageView>>();
        for (int i = 0; i < 2; i++) {
            MediaDetailImageView imageView = new MediaDetailImageView(getContext());
            imageViewCache.addLast(new SoftReference<ImageView>(imageView));
        }

        reviewViewCache = new LinkedBlockingDeque<MediaDetailReviewView>();
        for (int i = 0; i < 2; i++) {
            MediaDetailReviewView reviewVew = new MediaDetailReviewView(getContext());
            reviewViewCache.addLast(reviewVew);
        }
    }

    /**
     * Expects the ViewHolder stored under TAG_KEY; any other non-null object fails the cast with
     * ClassCastException. Null, or a holder without a MediaFile, gives null.
     */
    protected UiMediaInfo getUiMediaInfoFromTag(Object tagObject) {
        if (tagObject != null) {
            ViewHolder holder = (ViewHolder) tagObject;
            if (holder.mediaFile != null) {
                return holder.mediaFile.mediaItem;
            }
        }
        return null;
    }

    /**
     * Takes the oldest pooled reference first; if the pool is empty or the soft reference was
     * cleared, a new view is created. Either way the listeners are set up again, because
     * recycleImageView cleared the visibility listener.
     */
    protected ImageView getImageView() {
        ImageView imageView = null;
        SoftReference<ImageView> ref = imageViewCache.pollFirst();
        if (ref != null) {
            imageView = ref.get();
        }

        if (imageView == null) {
            imageView = new MediaDetailImageView(getContext());
            QiyiLog.d(tag(), "getImageView : create : " + imageViewCache.size());
        } else {
            QiyiLog.d(tag(), "getImageView : recycle : " + imageViewCache.size());
        }
        // The cast requires every pooled or created image view to be a MediaDetailImageView, which
        // holds for the views made in this class.
        setupMediaDetailImageView((MediaDetailImageView) imageView);

        return imageView;
    }

    /**
     * Same pool-or-create scheme as getImageView, but pooled video views are held strongly, so a
     * pooled one is never lost.
     */
    protected SimpleVideoView getVideoView() {
        SimpleVideoView videoView = videoViewCache.pollFirst();
        if (videoView == null) {
            videoView = new SimpleVideoView(getContext());
            QiyiLog.d(tag(), "getVideoView : create : " + videoViewCache.size());
        } else {
            QiyiLog.d(tag(), "getVideoView : recycle : " + videoViewCache.size());
        }
        setupVideoView(videoView);

        return videoView;
    }

    /**
     * Review views get their click listener again here because recycleReviewView removes it.
     */
    protected MediaDetailReviewView getReviewView() {
        MediaDetailReviewView reviewView = reviewViewCache.pollFirst();

        if (reviewView == null) {
            reviewView = new MediaDetailReviewView(getContext());
            QiyiLog.d(tag(), "getReviewView : create : " + reviewViewCache.size());
        } else {
            QiyiLog.d(tag(), "getReviewView : recycle : " + reviewViewCache.size());
        }
        setupMediaDetailReviewView(reviewView);

        return reviewView;
    }

    /**
     * Rewires a pooled or new image view to this fragment. Gesture-capable views get matrix
     * scaling with zoom capped at 4x, so the gesture controller does the zooming; other views are
     * simply fitted to centre.
     */
    private void setupMediaDetailImageView(MediaDetailImageView imageView) {
        imageView.setOnUIVisibleListener(this);
        imageView.setOnTouchListener(attachOnTouchListener());
        if (imageView instanceof GestureImageView) {
            imageView.setScaleType(ImageView.ScaleType.MATRIX);
            ((GestureImageView) imageView).getController().getSettings().setMaxZoom(4.0f);
        } else {
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
    }

    /**
     * Default listener is null; subclasses return one to be told before a video starts playing.
     */
    protected SimpleVideoView.OnStartPlayPreListener attachOnStartPlayPreListener() {
        return null;
    }

    /**
     * Called on every fetch from the pool, so the listener from attachOnStartPlayPreListener is
     * refreshed each time a video page is built.
     */
    private void setupVideoView(SimpleVideoView videoView) {
        videoView.setOnUIVisibleListener(this);
        videoView.setOnTouchListener(attachOnTouchListener());
        videoView.setOnStartPlayPreListener(attachOnStartPlayPreListener());
    }

    /**
     * A click on a rejected-media page starts the delete of the current item directly, without the
     * confirmation dialog.
     */
    private void setupMediaDetailReviewView(MediaDetailReviewView videoView) {
        videoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onDeleteCurrentFile();
            }
        });
    }

    /**
     * Keeps one key per view as views are reused. For example, view V stored under "0" and reused
     * for page 3 loses key "0" and gains "3". destroyItem does not touch this map, so a key may
     * point to a view now back in the pool.
     */
    private void updateImageViewMap(int position, ImageView imageView) {
        int originKey = -1;
        for (Map.Entry<String,ImageView> img:imageViewMap.entrySet()){
            if(img.getValue() == imageView){
                originKey = Integer.parseInt(img.getKey());
                break;
            }
        }
        if(originKey != -1){
            imageViewMap.remove(Integer.toString(originKey));
        }
        imageViewMap.put(Integer.toString(position), imageView);
    }

    /**
     * Same reuse bookkeeping as updateImageViewMap, applied to video views.
     */
    private void updateSimpleVideoViewMap(int position,SimpleVideoView simpleVideoView){
        int originKey = -1;
        for (Map.Entry<String,SimpleVideoView> img:simpleVideoViewMap.entrySet()){
            if(img.getValue() == simpleVideoView){
                originKey = Integer.parseInt(img.getKey());
                break;
            }
        }
        if(originKey != -1){
            simpleVideoViewMap.remove(Integer.toString(originKey));
        }
        simpleVideoViewMap.put(Integer.toString(position), simpleVideoView);
    }

    /**
     * Returns each destroyed page view to its own pool. The blank placeholder views made for
     * out-of-range positions match none of the branches and are only removed from the container.
     */
    protected void onPageAdapterDestroyItem(int position, Object object) {
        if (object instanceof SimpleVideoView) {
            recycleVideoView((SimpleVideoView) object);
        } else if (object instanceof ImageView) {
            recycleImageView((ImageView) object);
        } else if (object instanceof MediaDetailReviewView) {
            recycleReviewView((MediaDetailReviewView) object);
        }
    }

    /**
     * Clears the visibility callback so a pooled view does not call back into the fragment while
     * off screen; the pool entry is a new SoftReference added at the back.
     */
    protected void recycleImageView(ImageView imageView) {
        if (imageView != null) {
            if (imageView instanceof MediaDetailImageView) {
                ((MediaDetailImageView) imageView).setOnUIVisibleListener(null);
            }
            imageViewCache.addLast(new SoftReference<ImageView>(imageView));
        }
    }

    protected void recycleVideoView(SimpleVideoView videoView) {
        if (videoView != null) {
            videoView.setOnUIVisibleListener(null);
            videoViewCache.addLast(videoView);
        }
    }

    /**
     * Pooled review views lose their delete click handler until getReviewView sets it again.
     */
    protected void recycleReviewView(MediaDetailReviewView reviewView) {
        if (reviewView != null) {
            reviewView.setOnClickListener(null);
            reviewViewCache.addLast(reviewView);
        }
    }


    // --- 以下是抽象出来的触屏操作
    protected View.OnTouchListener attachOnTouchListener() {
        return onTouchListenerForTitleBar;
    }

    /**
     * Tracks taps, drags and pinches on a page by changing the view's own scale and pivot
     * properties, clamped to 1x–4x and to the view bounds. Every method here only acts on
     * MediaDetailImageView pages.
     */
    private class MyOnTouchListener implements View.OnTouchListener {

        // --- 定义触屏事件相关变量
        private static final int DOUBLE_CLICK_INTERVAL_TIME = 500;  // 默认连击间隔时间
        private static final float SCALE_MIN = 1.0f;                // 最小的缩放展示
        private static final float SCALE_MAX = 4.0f;                // 最大的缩放展示
        private static final float SCALE_ORIGIN = 1.0f;             // 原始图大小缩放展示
        private static final float MOVE_TOLERANCE = 3.0f;           // 手指连续移动小于这个值认为没有移动

        /**
         * When false, onTouch returns false at once and records no tap or pointer state.
         */
        private boolean isCanTouch = true;

        /**
         * Finger count, kept by hand from down, pointer-down and pointer-up events; it decides
         * whether a move is a drag (1) or a pinch (2).
         */
        private int point_num = 0;          // 当前触屏的点数

        // 双指缩放
        private float oldDist = 0;          // 老的两指两两连接距离
        private PointF pointStartA = new PointF();  // 双指缩放A点起始点
        private PointF pointStartB = new PointF();  // 双指缩放B点起始点
        private PointF pointEndA = new PointF();    // 双指缩放A点结束点
        private PointF pointEndB = new PointF();    // 双指缩放B点结束点

        // 双击
        private int clickCount = 0;         // 判断当前连击的次数
        private long firstClickTime = 0;    // 第一次连击发生时间
        private long secondClickTime = 0;   // 第二次连击发生时间

        // 手指移动
        private float downX = 0;            // 手指在第一次按下时发生端的坐标x
        private float downY = 0;            // 手指在第一次按下时发生端的坐标y

        public MyOnTouchListener() {

        }

        public void setIsCanTouch(boolean isCanTouch) {
            this.isCanTouch = isCanTouch;
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            if (!isCanTouch) {
                QiyiLog.d(TAG, ": onTouch is disabled !");
                return false;
            }

            // Masking the action strips the pointer index, so the pointer-down and pointer-up
            // cases match for any finger.
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                // --- 按下事件 ---
                case MotionEvent.ACTION_DOWN:
                    point_num = 1;

                    // 双击检测
                    clickCount += 1;
                    // Two downs closer than 500 apart count as a double tap, e.g. 1000 and 1400
                    // fire it and reset the count. Downs at 1000 and 1600 do not; the second
                    // becomes the new first, so a third down at 1900 fires.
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

                    downX = event.getX();
                    downY = event.getY();
                    QiyiLog.d(TAG, ": $$$$$$ ACTION_DOWN,  () = " + downX + ", " + downY);
                    break;

                case MotionEvent.ACTION_MOVE:
                    if (point_num == 1) {
                        float offsetX = event.getX() - downX;
                        float offsetY = event.getY() - downY;

                        // Both axes must move more than 3, so a purely horizontal drag of 50 with
                        // vertical offset 2 does not pan the image.
                        if (Math.abs(offsetX) > MOVE_TOLERANCE && Math.abs(offsetY) > MOVE_TOLERANCE) {
                            onSingleFingerMove(view, event);
                        }

                        // 已放大时消费事件
                        if (checkIsZoomInExceedExpectScale(view, SCALE_ORIGIN)) {
                            QiyiLog.d("MyOnTouchListener", ": $$$$$$ onTouch: ACTION_MOVE: zoom in");
                            return true;
                        }
                    } else if (point_num == 2) {
                        // 根据触屏点的缩放方式确定放大还是缩小
                        onTwoFingerZoom(view, event);
                    }
                    break;

                // --- 抬起事件 ---
                case MotionEvent.ACTION_UP:
                    // Lifting the last finger clears the count and the drag origin; ACTION_CANCEL
                    // below only clears the count.
                    point_num = 0;

                    downX = 0;
                    downY = 0;
                    break;

                case MotionEvent.ACTION_CANCEL:
                    point_num = 0;
                    break;

                // --- 第二点/第三点按下事件 ---
                case MotionEvent.ACTION_POINTER_DOWN:
                    point_num++;
                    // Only the transition to exactly two fingers records the pinch start; a third
                    // finger raises the count to 3, and moves are then ignored until a finger
                    // lifts.
                    if (point_num == 2) {
                        if (view instanceof MediaDetailImageView) {
                            // 获取双指的距离
                            oldDist = (float) getDist(event);
                            // 获取双指点的坐标
                            pointStartA.set(event.getX(0), event.getY(0));
                            pointStartB.set(event.getX(1), event.getY(1));
                        }
                        setBarVisible(view, false);
                    }
                    break;

                // --- 第二点/第三点抬起事件 ---
                case MotionEvent.ACTION_POINTER_UP:
                    point_num--;
                    break;
            }

            // Apart from the zoomed drag above, events are never consumed, so the view still
            // handles them itself.
            return false;
        }

        // --- 双指缩放操作 ----------------------
        protected void onTwoFingerZoom(View view, MotionEvent event) {
            // The distance change is taken against the spacing at the second finger's down, so
            // each move adds the whole change since then to the current scale.
            if (view instanceof MediaDetailImageView) {
                float deltaDist = getDeltaDist(event);
                setScaleXY(view, getTwoFingerScaleXY(view, event, deltaDist));
            }
        }

        // --- 双击操作 ----------------
        protected void onDoubleClick(View view) {
            if (view instanceof MediaDetailImageView) {
                // Toggles between 1x and the 4x maximum; the exact float check works because
                // setScaleXY writes exactly 1.0 when restoring.
                if (checkIsOriginScale(view)) {
                    setScaleXY(view, new float[]{SCALE_MAX, SCALE_MAX});  // 放大图片固定为最大尺寸
                } else {
                    setScaleXY(view, new float[]{SCALE_ORIGIN, SCALE_ORIGIN});   // 恢复为原始尺寸
                }
                setBarVisible(view, false);
            }
        }

        // --- 手指拖动操作 ----------------------
        protected void onSingleFingerMove(View view, MotionEvent event) {
            if (view instanceof MediaDetailImageView) {
                // Panning is done by moving the view's pivot against the finger, so the scaled
                // image appears to follow it.
                setPivotXY(view, getPivotXY(view, event));
                setBarVisible(view, false);
            }
        }

        /**
         * Snaps the image to the 4x maximum and hides the bars.
         */
        protected void OnZoomInTwoFingerZoomInLoosen(View view) {
            QiyiLog.d(TAG, ": OnZoomInTwoFingerZoomInLoosen");
            if (view instanceof MediaDetailImageView) {
                setBarVisible(view, false);
                setScaleXY(view, new float[]{SCALE_MAX, SCALE_MAX});
            }
        }

        // --- 以下检测状态 ----------------------
        private boolean checkIsOriginScale(View view) {
            float scaleX = view.getScaleX();
            float scaleY = view.getScaleY();
            if (scaleX == SCALE_ORIGIN && scaleY == SCALE_ORIGIN) {
                return true;
            }
            return false;
        }

        /***
         * 检查是否超出了指定的缩放比例
         *
         * @param view
         * @param maxScale
         * @return
         */
        private boolean checkIsZoomInExceedExpectScale(View view, float maxScale) {
            // Strictly greater: a view at exactly the given scale returns false, so at 1x moves
            // are not consumed.
            float scaleX = view.getScaleX();
            float scaleY = view.getScaleY();
            if (scaleX > maxScale || scaleY > maxScale) {
                return true;
            }
            return false;
        }

        /**
         * True only for an image page whose finger spacing has grown since the second finger
         * landed.
         */
        private boolean checkIsTwoFingerZoomIn(View view, MotionEvent event) {
            if (!(view instanceof MediaDetailImageView)) {
                return false;
            }

            float distDelta = getDeltaDist(event);
            if (distDelta > 0) {
                return true;
            }

            return false;
        }

        // --- 以下会返回计算后的数值，并没有设置到屏幕 ----------------------

        /**
         * 获取双指缩放时需要设置的缩放XY值
         */
        private float[] getTwoFingerScaleXY(View view, MotionEvent event, float deltaDist) {
            // Scale changes by deltaDist divided by the view width on both axes, e.g. width 1000,
            // spacing 200 → 400 gives delta 200 and 1.0 → 1.2. Shrinking applies only while both
            // scales are at least 1, and a zero delta leaves them as they are.
            float[] scaleXY = new float[]{0f, 0f};
            float scaleX = view.getScaleX();
            float scaleY = view.getScaleY();
            if ((deltaDist > 0) || (deltaDist < 0 && scaleX >= 1 && scaleY >= 1)) {
                scaleX = scaleX + (deltaDist / view.getWidth());
                scaleY = scaleY + (deltaDist / view.getWidth());
            }
            scaleXY[0] = scaleX;
            scaleXY[1] = scaleY;
            return scaleXY;
        }

        /**
         * 获取单指移动时需要设置的PivotXY方向
         */
        private float[] getPivotXY(View view, MotionEvent event) {
            // Moves the pivot opposite to the finger offset from downX/downY, e.g. pivot 500 with
            // the finger 40 to the right gives 460. Offsets under 3 are treated as no move on that
            // axis.
            float[] pivotXY = new float[]{0f, 0f};
            float pivotX = view.getPivotX();
            float pivotY = view.getPivotY();
            float offsetX = event.getX() - downX;
            float offsetY = event.getY() - downY;

            if (Math.abs(offsetX) < MOVE_TOLERANCE) {
                offsetX = 0;    // 认为没有移位
            }
            if (Math.abs(offsetY) < MOVE_TOLERANCE) {
                offsetY = 0;    // 认为没有移位
            }
            pivotX -= offsetX;
            pivotY -= offsetY;
            pivotXY[0] = pivotX;
            pivotXY[1] = pivotY;
            return pivotXY;
        }

        /**
         * 根据起止两点获取需要设置的PivotXY方向
         */
        private float[] getPivotXY(View view, PointF pointStart, PointF pointEnd) {
            // Same rule as the event-based variant, but between two given points, and an offset of
            // exactly 3 also counts as no move here.
            float[] pivotXY = new float[]{0f, 0f};
            float pivotX = view.getPivotX();
            float pivotY = view.getPivotY();
            float offsetX = pointEnd.x - pointStart.x;
            float offsetY = pointEnd.y - pointStart.y;

            if (Math.abs(offsetX) <= MOVE_TOLERANCE) {
                offsetX = 0;    // 认为没有移位
            }
            if (Math.abs(offsetY) <= MOVE_TOLERANCE) {
                offsetY = 0;    // 认为没有移位
            }
            pivotX -= offsetX;
            pivotY -= offsetY;
            pivotXY[0] = pivotX;
            pivotXY[1] = pivotY;
            return pivotXY;
        }

        // --- 设置对应的功能，包括双指缩放 ----------------------
        protected void setScaleXY(View view, float[] scaleXY) {
            // Arrays with fewer than two values are ignored; both values are clamped to [1, 4]
            // before being applied, e.g. 5.2 becomes 4.
            if (scaleXY != null && scaleXY.length >= 2) {
                float scaleX = scaleXY[0];
                float scaleY = scaleXY[1];

                scaleXY = new float[]{limitScale(scaleX), limitScale(scaleY)};
                setScaleXYInternal(view, scaleXY);
            }
        }

        protected void setScaleXYInternal(View view, float[] scaleXY) {
            view.setScaleX(scaleXY[0]);
            view.setScaleY(scaleXY[1]);
        }

        private float limitScale(float scale) {
            return limit(scale, SCALE_MIN, SCALE_MAX);
        }

        // --- 设置对应的功能 ----------------------
        protected void setPivotXY(View view, float[] pivotXY) {
            if (pivotXY != null && pivotXY.length >= 2) {
                float pivotX = pivotXY[0];
                float pivotY = pivotXY[1];

                // Clamps each pivot to the view's own size, e.g. -20 becomes 0 and 1200 on a
                // 1000-wide view becomes 1000.
                pivotXY = new float[]{limitPivot(pivotX, view.getWidth()), limitPivot(pivotY, view.getHeight())};
                setPivotXYInternal(view, pivotXY);
            }
        }

        protected void setPivotXYInternal(View view, float[] pivotXY) {
            view.setPivotX(pivotXY[0]);
            view.setPivotY(pivotXY[1]);
        }

        private float limitPivot(float pivot, int sectionSize) {
            return limit(pivot, 0f, sectionSize);
        }

        // --- 两指相关计算 ----------------------

        /**
         * 根据距离之差获取
         *
         * @param event
         * @return
         */
        private float getDeltaDist(MotionEvent event) {
            // Positive when the fingers have spread since the pinch began, negative when they have
            // closed.
            return (float) getDist(event) - oldDist;
        }

        /**
         * 获取两点的距离
         */
        private double getDist(MotionEvent event) {
            // Returns 0 unless exactly two pointers are down, so with three fingers getDeltaDist
            // gives -oldDist.
            double dist = 0f;
            int pointCount = event.getPointerCount();
            if (pointCount == 2) {
                float x1 = event.getX(0);
                float y1 = event.getY(0);
                float x2 = event.getX(1);
                float y2 = event.getY(1);
                float dx = x1 - x2;
                float dy = y1 - y2;
                dist = Math.sqrt(dx * dx + dy * dy);
            }
            return dist;
        }


    }

    /**
     * Default listener that keeps the same tap and drag bookkeeping as MyOnTouchListener but never
     * scales or pans; every gesture on an image page only hides the bars. It never consumes an
     * event.
     */
    private class MyOnTouchListenerForTitleBar implements View.OnTouchListener {

        /**
         * Tighter double-tap window than the zoom listener's 500.
         */
        private static final int DOUBLE_CLICK_INTERVAL_TIME = 300;  // 默认连击间隔时间
        private static final float MOVE_TOLERANCE = 3.0f;           // 手指连续移动小于这个值认为没有移动
        private int point_num = 0;          // 当前触屏的点数
        private int clickCount = 0;         // 判断当前连击的次数
        private long firstClickTime = 0;    // 第一次连击发生时间
        private long secondClickTime = 0;   // 第二次连击发生时间
        private float downX = 0;            // 手指在第一次按下时发生端的坐标x
        private float downY = 0;            // 手指在第一次按下时发生端的坐标y

        @Override
        public boolean onTouch(View view, MotionEvent event) {

            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                // --- 按下事件 ---
                case MotionEvent.ACTION_DOWN:
                    point_num = 1;

                    // 双击检测
                    clickCount += 1;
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

                    downX = event.getX();
                    downY = event.getY();
                    break;

                case MotionEvent.ACTION_MOVE:
                    if (point_num == 1) {
                        float offsetX = event.getX() - downX;
                        float offsetY = event.getY() - downY;
                        // Here the tolerance is inclusive: a move of exactly 3 on both axes
                        // already counts as a drag.
                        if (Math.abs(offsetX) >= MOVE_TOLERANCE && Math.abs(offsetY) >= MOVE_TOLERANCE) {
                            onSingleFingerMove(view);
                        }
                    }
                    break;

                case MotionEvent.ACTION_UP:
                    point_num = 0;
                    downX = 0;
                    downY = 0;
                    break;

                case MotionEvent.ACTION_CANCEL:
                    point_num = 0;
                    break;

                case MotionEvent.ACTION_POINTER_DOWN:
                    point_num++;
                    // Fires once when the second finger lands, not on later moves.
                    if (point_num == 2) {
                        onTwoFingerGesture(view);

                    }
                    break;

                // --- 第二点/第三点抬起事件 ---
                case MotionEvent.ACTION_POINTER_UP:
                    point_num--;
                    break;
            }
            return false;
        }

        // --- 双击操作 ----------------
        protected void onDoubleClick(View view) {
            if (view instanceof MediaDetailImageView) {
                setBarVisible(view, false);
            }
        }

        // --- 手指拖动操作 ----------------------
        protected void onSingleFingerMove(View view) {
            if (view instanceof MediaDetailImageView) {
                setBarVisible(view, false);
            }
        }

        protected void onTwoFingerGesture(View view) {
            if (view instanceof MediaDetailImageView) {
                setBarVisible(view, false);
            }
        }

    }

    /**
     * Inner adapter reading the fragment's mediaFileList directly, so notifyDataSetChanged must
     * follow any change to that list.
     */
    public class MediaDetailAdapter extends PagerAdapter {

        /**
         * Position and page of the current primary item; -1 and an empty reference before the
         * first setPrimaryItem, so the first call always runs the change branch.
         */
        private int curItem = -1;
        private WeakReference<Object> currentPrimaryItem = new WeakReference<Object>(null);

        @Override
        public int getCount() {
            return mediaFileList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // instantiateItem returns the page view itself as the key object, so identity
            // comparison is enough.
            return view == o;
        }

        /**
         * 从复用池中获取，还是创建新的空间
         *
         * @param container     要被保存的子view
         * @param position      创建的子view位置
         * @return  新创建的Object，内部创建view进行保存
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Out-of-range positions get a blank placeholder view, so the pager still gets a view
            // it can later remove.
            if (position < 0 || position >= mediaFileList.size()) {
                View view = new View(getContext());
                container.addView(view);
                return view;
            }
            MediaFile mediaFile = mediaFileList.get(position);
            // 审查失败的图片，用失败布局
            if(mediaFile.mediaItem.getReviewStatus() == UiMediaInfo.ReviewStatus.REJECTED){
                MediaDetailReviewView reviewView = getReviewView();
                ViewHolder holder = new ViewHolder();
                holder.mediaFile = mediaFile;
                reviewView.setTag(TAG_KEY, holder);
                container.addView(reviewView);
                return reviewView;
            }


            if (mediaFile.mediaType == MediaType.Video) {
                SimpleVideoView videoView = getVideoView();
                updateSimpleVideoViewMap(position, videoView);
                // Server videos are given a preview URL from getVideoPreviewUrl; local ones are
                // played straight from their file path.
                if (mediaFile.mediaItem.isServerData()) {
                    videoView.setVideoPreviewUrl(getVideoPreviewUrl(mediaFile));
                } else {
                    videoView.setVideoURI(Uri.fromFile(new File(mediaFile.mediaItem.getFilePath())));
                }
                ViewHolder holder = new ViewHolder();
                holder.mediaFile = mediaFile;
                videoView.setTag(TAG_KEY, holder);
                container.addView(videoView);
                return videoView;
            } else {
                boolean isGIf = false;
                String filePath;
                // For server media a cached original wins; otherwise pictures use the file path,
                // GIFs use the stream path with the GIF flag set, and other types use the file
                // path.
                if (mediaFile.mediaItem.isServerData()) {
                    // 优先使用已缓存的原图
                    filePath = getOriginalPicCachePath(mediaFile.mediaItem);
                    if (!FileUtil.judgeFileExists(filePath)) {
                        if(mediaFile.mediaItem.getType() == UiMediaInfo.Type.PICTURE){
                            filePath = mediaFile.mediaItem.getFilePath();
                        }else if(mediaFile.mediaItem.getType() == UiMediaInfo.Type.GIF){
                            filePath = mediaFile.mediaItem.getStreamPath();
                            isGIf = true;
                        }else{
                            filePath = mediaFile.mediaItem.getFilePath();
                        }
                    }

                } else {
                    // Local media always use the file path, and the GIF flag stays false for them.
                    filePath = mediaFile.mediaItem.getFilePath();
                }
                ImageView imageView = getImageView();
                updateImageViewMap(position, imageView);
                // With a null path the view is still added and tagged but nothing is loaded into
                // it.
                if (filePath != null) {
                    invokeLoadImageToImageView(imageView, filePath, mediaFile.mediaItem, isGIf);
                }
                ViewHolder holder = new ViewHolder();
                holder.mediaFile = mediaFile;
                imageView.setTag(TAG_KEY, holder);
                container.addView(imageView);
                return imageView;
            }
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The view goes back to its pool before it is detached; both steps run for every
            // destroyed page.
            onPageAdapterDestroyItem(position, object);
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // 数据变化时总是重建页面
            return POSITION_NONE;
        }

        /**
         * ViewPager calls this on every layout pass, not only when the page changes. The pre and
         * post hooks run each time. The body runs only when the position or the page changes and
         * the object is non-null; it stops the video on the page being left before the new page
         * becomes primary.
         */
        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            onSetPrimaryItemPre(position, object);

            super.setPrimaryItem(container, position, object);

            if ((curItem != position || object != currentPrimaryItem.get()) && object != null) {
                QiyiLog.d(tag(), "setPrimaryItem : " + curItem + ", " + position);

                // The reference is weak, so a page view that the pager has already destroyed is
                // not kept alive by this field.
                Object obj = currentPrimaryItem.get();
                if (obj != null && obj instanceof SimpleVideoView) {
                    QiyiLog.d(tag(), "setPrimaryItem : stopPlay");
                    ((SimpleVideoView) obj).stop();
                }

                curItem = position;
                currentPrimaryItem = new WeakReference<Object>(object);

                // Runs only on a real change, after the tracking fields are updated, so
                // getPrimaryPosition returns the new position inside the hook.
                onSetPrimaryItem(position, object);
            }

            onSetPrimaryItemPost(position, object);
        }

        public Object getPrimaryItem() {
            return currentPrimaryItem.get();
        }

        public int getPrimaryPosition() {
            return curItem;
        }

        /**
         * Only a video on the current page is put to sleep; image pages need nothing.
         */
        public void onPause() {
            Object obj = currentPrimaryItem.get();
            if (obj != null && obj instanceof SimpleVideoView) {
                ((SimpleVideoView) obj).sleep();
            }
        }

        public void onResume() {
            Object obj = currentPrimaryItem.get();
            if (obj != null && obj instanceof SimpleVideoView) {
                ((SimpleVideoView) obj).wakeup();
            }
        }

    }

    /**
     * Runs before the primary position is updated, so getPrimaryPosition still returns the page
     * being left. On a change, it clears the pager's touch listener and re-enables multi-touch
     * splitting.
     */
    protected void onSetPrimaryItemPre(int position, Object object) {

        if (pagerAdapter.getPrimaryPosition() != position && viewPager != null) {

            viewPager.setOnTouchListener(null);

            {
                viewPager.setMotionEventSplittingEnabled(true);
            }

        }
    }

    protected void onSetPrimaryItem(int position, Object object) {
        // The media record can be null for a placeholder page, and the subclass hooks below
        // receive that null as is.
        UiMediaInfo mediaFile = getMediaInfo(position);
        setOriginalPicBtnVisibilityAndText(object, mediaFile);
        setDeleteBtnVisibility(mediaFile);
        // INVISIBLE rather than GONE keeps the share button's space, so the other bottom-bar
        // buttons do not shift between pages.
        shareButton.setVisibility(checkShareSupport(mediaFile) ? View.VISIBLE : View.INVISIBLE);
        // For shared media the save button keeps its space but is hidden on rejected pages;
        // otherwise it is removed from the layout.
        if(isShareMedia()){
            if(object instanceof  MediaDetailReviewView){
                iv_save_share_album_media.setVisibility(View.INVISIBLE);
            }else{
                iv_save_share_album_media.setVisibility(View.VISIBLE);
            }
        }else{
            iv_save_share_album_media.setVisibility(View.GONE);
        }

    }

    /**
     * Runs on every setPrimaryItem call, so the gesture view on the current page is always linked
     * to the pager for scrolling, even without a page change.
     */
    protected void onSetPrimaryItemPost(int position, Object object) {
        if (object != null && object instanceof GestureImageView && viewPager != null) {
            ((GestureImageView) object).getController().enableScrollInViewPager(viewPager);
        }
    }

    /**
     * Forwards to the adapter so the current video wakes up; onPause below sends it to sleep.
     */
    @Override
    public void onResume() {
        super.onResume();
        pagerAdapter.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        pagerAdapter.onPause();
    }

    @Override
    public boolean isUIVisible() {
        return this.isUIVisible;
    }

    private void setIsUIVisible(boolean visible) {
        this.isUIVisible = visible;
    }

    /**
     * Called by image and video pages. The flag is stored before the animations start, so
     * isUIVisible() already returns the new state while the bars slide.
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

        // API 21以下，隐藏UI时让视口的顶边与状态栏不重合
        if (Build.VERSION.SDK_INT < 21) {
            ConstraintLayout.LayoutParams viewPagerLayoutParams = (ConstraintLayout.LayoutParams)viewPager.getLayoutParams();
            if(viewPagerLayoutParams != null) {
                viewPagerLayoutParams.topMargin = visible ? 0 : UiUtil.getStatusBarHeight(getContext());
                viewPager.setLayoutParams(viewPagerLayoutParams);
            }
        }
    }

    /**
     * Returns null when the pager's index falls outside mediaFileList, for example briefly after a
     * delete.
     */
    protected UiMediaInfo getCurrentMediaInfo() {
        return getMediaInfo(viewPager.getCurrentItem());
    }

    /**
     * Bounds-checked lookup: any index below 0 or at or above the size gives null instead of
     * throwing.
     */
    protected UiMediaInfo getMediaInfo(int item) {
        if (item >= 0 && item < mediaFileList.size()) {
            MediaFile mediaFile = mediaFileList.get(item);
            if (mediaFile != null) {
                return mediaFile.mediaItem;
            }
        }
        return null;
    }

    protected BaseViewPager getViewPager() {
        return this.viewPager;
    }

    protected String getAdminUid() {
        return adminUid;
    }

    /**
     * Uses the platform ActionBar of the host activity; with none present it only logs.
     */
    protected void hideActionBar() {
        ActionBar actionBar = this.getActivity().getActionBar();
        if (actionBar != null) {
            QiyiLog.d(tag(), "%%%%%% have ActionBar");
            actionBar.hide();
        } else {
            QiyiLog.d(tag(), "%%%%%% no ActionBar");
        }
    }

    /**
     * Forwards to the page view's own bar visibility; views of any other type are left alone.
     */
    private void setBarVisible(View view, boolean vis) {
        if (view instanceof SimpleVideoView) {
            ((SimpleVideoView) view).setBarVisible(vis);
        } else if (view instanceof MediaDetailImageView) {
            ((MediaDetailImageView) view).setBarVisible(vis);
        }
    }


    /**
     * Dismisses only when a share view exists and is showing, so it can be called at any time.
     */
    protected void hideShareView() {
        if (shareView != null && shareView.isShowing()) {
            shareView.dismiss();
        }
    }
}
