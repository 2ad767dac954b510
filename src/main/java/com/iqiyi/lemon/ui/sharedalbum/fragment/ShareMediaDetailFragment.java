/*
 * Shows one shared-album photo or video at a time on top of the base media detail pager, with a
 * title giving the uploader and upload time. For server items it fetches originals into the app
 * temp dir and copies them into the public DCIM folder. It also offers sharing and a report
 * dialog. Taps on save, see-original or video play, and landing on a server GIF, lead to
 * downloadOriginalPic or downloadOriginalVideo; a DownloadTask writes the cache file, and its
 * onFinish refreshes the view and may hand saveCacheFileToSavePath to handleTaskAsync.
 * isDownloading_atomic allows one download at a time across pictures and videos, and downloadTask
 * and downloadTaskIdx record the page that started it so onSetPrimaryItemPre can stop it when the
 * page changes.
 */
package com.iqiyi.lemon.ui.sharedalbum.fragment;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.util.Pair;
import android.support.v4.view.ViewPager;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.iqiyi.lemon.R;
import com.iqiyi.lemon.app.LemonApplication;
import com.iqiyi.lemon.common.QiyiLog;
import com.iqiyi.lemon.common.widget.UiToast;
import com.iqiyi.lemon.service.data.LemonApi;
import com.iqiyi.lemon.service.download.DownloadTask;
import com.iqiyi.lemon.service.netstate.NetstateService;
import com.iqiyi.lemon.service.passport.PassportService;
import com.iqiyi.lemon.service.statistics.StatisticService;
import com.iqiyi.lemon.service.statistics.StatisticUtil;
import com.iqiyi.lemon.ui.feed.model.ImageParamsCache;
import com.iqiyi.lemon.ui.localalbum.bean.UiAlbumInfo;
import com.iqiyi.lemon.ui.localalbum.bean.UiFeedInfo;
import com.iqiyi.lemon.ui.localalbum.bean.UiMediaInfo;
import com.iqiyi.lemon.ui.localalbum.bean.UiMember;
import com.iqiyi.lemon.ui.localalbum.fragment.BaseMediaDetailFragment;
import com.iqiyi.lemon.ui.localalbum.view.BaseViewPager;
import com.iqiyi.lemon.ui.localalbum.view.ShareView;
import com.iqiyi.lemon.ui.localalbum.view.SimpleVideoView;
import com.iqiyi.lemon.ui.sharedalbum.model.SharedAlbumDataManager;
import com.iqiyi.lemon.utils.DensityUtil;
import com.iqiyi.lemon.utils.FileUtil;
import com.velreren.baselib.utils.io.BitmapUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 相册分享详情
 */
public class ShareMediaDetailFragment extends BaseMediaDetailFragment {

    /**
     * Assigned in setupTitleBar. updateBtnReportVisibility uses it without a null check, so
     * setupTitleBar must have run before any page becomes primary.
     */
    private ImageButton btnReport;
    /**
     * updateTitle checks this for null, so the title can be refreshed safely even before
     * setupTitleBar assigns it.
     */
    private TextView txtTitle;

    //原图下载
    private Handler handler;

    /**
     * The single in-flight original download, shared by the picture and video paths. A new
     * download replaces it, and stopDownloadTask clears it.
     */
    private DownloadTask downloadTask = null;
    /**
     * Pager position where the current download began; -1 means no task is tracked.
     * stopDownloadTask compares a new primary position against it to decide whether to cancel.
     */
    private int downloadTaskIdx = -1;

    /**
     * Used as a try-lock: the download methods call getAndSet(true), and if the old value was true
     * another download owns it and no new task starts. onFinish, onError and stopDownloadTask set
     * it back to false. While it is set, saveCacheFileToSavePath refuses to copy.
     */
    private AtomicBoolean isDownloading_atomic = new AtomicBoolean(false);
    /**
     * Guards saveCacheFileToSavePath so a second call made while a copy is running returns at
     * once. It is also reset whenever the primary page changes.
     */
    private AtomicBoolean isSaving_atomic      = new AtomicBoolean(false);

    /**
     * Holds at most the 5 most recently loaded drawables, keyed by file path. Each is wrapped in a
     * WeakReference, so an entry can come back empty once the drawable is collected. showShareView
     * reads it to produce a shareable bitmap.
     */
    private LruCache<String, WeakReference<GlideDrawable>> glideDrawableLruCache = new LruCache<>(5);

    /**
     * Subfolder names, each appended to two roots: the app temp dir for the cache and DCIM for the
     * saved copy. Cache and saved files therefore share the same relative name.
     */
    private final static String OriginPicCacheSaveDir = "/lemonoriginalpic/";
    private final static String OriginVideoCacheSaveDir = "/lemonoriginalvideo/";

    /**
     * File names are fileId plus this postfix plus an extension; for example, fileId "123" of type
     * GIF gives "123_originalpic.gif".
     */
    private final static String OriginPicCacheSaveFileNamePostfix = "_originalpic";
    /**
     * Unlike the picture postfix, this one already carries the .mp4 extension, so no type check is
     * needed for videos.
     */
    private final static String OriginVideoCacheSaveFileNamePostfix = "_originalvideo.mp4";

    /**
     * Share bitmaps go under the temp dir. saveDrawableToBmp deletes the files here before each
     * write, so normally only the latest one remains.
     */
    private final static String SharePicDir = "/lemonsharepic/";
    private final static String SharePicFileNamePostfix = "_sharepic.bmp";

    /**
     * 举报
     */
    protected Pair<Integer, String> reportSelection;
    /**
     * Kept as a field so the close, background and submit listeners built in createDialog can
     * dismiss whichever dialog is current when they are clicked.
     */
    protected Dialog reportDialog;

    /**
     * Captured when the dialog opens, so the submit click is logged with the same ce value the
     * dialog was opened under.
     */
    protected String statisticCe;

    /**
     * After the base setup, creates the main-looper handler, wires the save and see-original
     * buttons, and keeps the title in step with the pager. It also creates the cache, DCIM and
     * share dirs so later downloads and copies usually find them in place.
     */
    @Override
    protected void initView(View view, LayoutInflater inflater) {
        super.initView(view, inflater);

        // saveCacheFileToSavePath and the download start callbacks post their toasts and "0%" text
        // through this handler, so that UI work lands on the main thread.
        handler = new Handler(Looper.getMainLooper());

        //保存按钮
        iv_save_share_album_media.setVisibility(View.VISIBLE);
        // Images: if the original is already cached it is copied to DCIM at once; otherwise, after
        // the network check, it is downloaded with needSaveFile=true so onFinish does the copy.
        // Videos follow the same pattern without a check here, because downloadOriginalVideo runs
        // its own network check.
        iv_save_share_album_media.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Null when there is no current item; then only the statistic below is logged.
                UiMediaInfo uiMediaInfo = getCurrentMediaInfo();
                if (uiMediaInfo != null) {
                    if (getMediaType(uiMediaInfo) == MediaType.Image) {
                        final String cacheFileName = getOriginalPicFileName(uiMediaInfo);

                        final String originalPicCachePath = getOriginalPicCachePath(uiMediaInfo);
                        final String originalPicSavePath  = getOriginalPicSavePath(uiMediaInfo);

                        if (FileUtil.judgeFileExists(originalPicCachePath)) {
                            handleTaskAsync(new Runnable() {
                                @Override
                                public void run() {
                                    saveCacheFileToSavePath(originalPicSavePath, originalPicCachePath, true);
                                }
                            });
                        } else {
                            // With no stream path there is nothing to fetch, so the tap only logs
                            // the statistic.
                            if (uiMediaInfo.getStreamPath() != null) {
                                NetstateService.checkNetCanDownloadUpload(getActivity(), new Runnable() {
                                    @Override
                                    public void run() {
                                        // The current pager position becomes the download index,
                                        // so swiping to another page stops this download.
                                        downloadOriginalPic(uiMediaInfo.getStreamPath(), cacheFileName, true, getCurrentImageView(), getViewPager().getCurrentItem());
                                    }
                                });
                            }
                        }
                    }
                    else {
                        final String originalVideoFileName = getOriginalVideoFileName(uiMediaInfo);
                        final String originalVideoCachePath = getOriginalVideoCachePath(uiMediaInfo);
                        final String originalVideoSavePath = getOriginalVideoSavePath(uiMediaInfo);

                        if (FileUtil.judgeFileExists(originalVideoCachePath)) {
                            handleTaskAsync(new Runnable() {
                                @Override
                                public void run() {
                                    saveCacheFileToSavePath(originalVideoSavePath, originalVideoCachePath, false);
                                }
                            });
                        } else {
                            if (uiMediaInfo.getStreamPath() != null) {
                                // needSaveFile=true means onFinish copies the video to DCIM
                                // instead of starting playback.
                                downloadOriginalVideo(uiMediaInfo.getStreamPath(), originalVideoFileName, true, getCurrentSimpleVideoView(), getViewPager().getCurrentItem());
                            }
                        }
                    }
                }


                // Logged on every tap, whether or not anything was saved or downloaded.
                StatisticService.getInstance().OnRseatClick(
                        getStatisticCe(), getStatisticPage(), "bottomfunction", "savepic");
            }
        });

        //“查看原图”按钮
        fl_media_detail_media_detail_bottombar_ext.setVisibility(View.INVISIBLE);
        // Stays hidden until setOriginalPicBtnVisibilityAndText decides visibility for the current
        // page.
        tv_see_original_pic.setVisibility(View.INVISIBLE);
        // Downloads the original without saving it, so onFinish only reloads the image view from
        // the cache. If the original is already cached, the tap only logs the statistic.
        tv_see_original_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UiMediaInfo uiMediaInfo = getCurrentMediaInfo();
                if (uiMediaInfo != null) {
                    final String cacheFileName = getOriginalPicFileName(uiMediaInfo);

                    //原图没有下载
                    if (!FileUtil.judgeFileExists(getOriginalPicCachePath(uiMediaInfo))) {
                        NetstateService.checkNetCanDownloadUpload(getActivity(), new Runnable() {
                            @Override
                            public void run() {
                                downloadOriginalPic(uiMediaInfo.getStreamPath(), cacheFileName, false, getCurrentImageView(), getViewPager().getCurrentItem());
                            }
                        });
                    }
                }

                StatisticService.getInstance().OnRseatClick(
                        getStatisticCe(), getStatisticPage(), "bottomfunction", "seepic");
            }
        });

        //初始化一下
        updateTitle();

        //添加某个页被选中的事件，用于更新 标题
        BaseViewPager viewPager = getViewPager();
        // If there is no pager, the title is set only by the call above and never follows page
        // changes.
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    // Keeps the uploader/time title matched to the page that just became selected.
                    updateTitle();
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
        }

        // Creates every working dir up front. The download and save methods still re-check and
        // re-create them, since a dir can vanish while the screen is open.
        FileUtil.createDir(getOriginalPicCacheDir());
        FileUtil.createDir(getOriginalVideoCacheDir());
        FileUtil.createDir(getOriginalPicSaveDir());
        FileUtil.createDir(getOriginalVideoSaveDir());

        FileUtil.createDir(getSharePicDir());
    }

    /**
     * Uses the item's own file path if it has one. Otherwise it finds the feed in the shared-album
     * cache by album id and feed id and uses the local path ImageParamsCache holds for that feed's
     * uuid. The result can still be null or empty if neither source has a path.
     */
    @Override
    protected String getVideoPreviewUrl(MediaFile mediaFile) {
        String previewUrl;
        previewUrl = mediaFile.mediaItem.getFilePath();
        if (previewUrl == null || previewUrl.isEmpty()) {
            String albumId = mediaFile.mediaItem.getAlbumId();
            long feedId    = mediaFile.mediaItem.getFeedId();
            UiFeedInfo feedInfo = SharedAlbumDataManager.getInstance().getFeedFromCache(albumId, feedId);
            if (feedInfo != null) {
                previewUrl = ImageParamsCache.getInstance().getLocalPath(feedInfo.uuid);
            }
        }
        return  previewUrl;
    }

    /**
     * Adds the report button and the title text to the base title bar. Both views must exist in
     * the inflated layout, because findViewById results are used without null checks.
     */
    @Override
    protected void setupTitleBar(View view) {
        super.setupTitleBar(view);

        //举报
        btnReport = (ImageButton) view.findViewById(R.id.media_detail_titlebar_report);
        btnReport.setVisibility(View.VISIBLE);
        btnReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showReportDialog();
            }
        });

        //标题
        txtTitle = (TextView) view.findViewById(R.id.media_detail_titlebar_title);
        txtTitle.setVisibility(View.VISIBLE);
    }

    /**
     * "See original" appears only for server items shown in an ImageView (not a video view) whose
     * original is not cached yet. With a null mediaInfo the current visibility is left unchanged.
     */
    @Override
    protected void setOriginalPicBtnVisibilityAndText(Object currentView, UiMediaInfo mediaInfo) {
        if (mediaInfo != null) {
            boolean isOriginalPicCacheExist = FileUtil.judgeFileExists(getOriginalPicCachePath(mediaInfo));   //是否原图已经下载

            int visibility;
            if (mediaInfo.isServerData() && currentView instanceof ImageView && !isOriginalPicCacheExist) {
                visibility = View.VISIBLE;
            } else {
                visibility = View.INVISIBLE;
            }

            //fl_media_detail_media_detail_bottombar_ext，用作背景
            fl_media_detail_media_detail_bottombar_ext.setVisibility(visibility);
            tv_see_original_pic.setVisibility(visibility);
            if (visibility == View.VISIBLE) {
                // The label carries the original's size, so the user knows how much a tap will
                // download.
                String seeOriginalPicTips = getSeeOriginalPicTips(mediaInfo.getFileSize());
                tv_see_original_pic.setText(seeOriginalPicTips);
            }
        }
    }

    /**
     * Uses decimal units and integer division, which truncates: 2,500,000 bytes gives "查看原图 2M",
     * 1,000,000 gives "1M", 999,999 gives "999K", and 500 gives "0K".
     */
    private String getSeeOriginalPicTips(long fileSize) {
        String tips;
        if (fileSize >= 1000000) {
            tips = String.format("查看原图 %dM", fileSize / (1000 * 1000));
        } else {
            tips = String.format("查看原图 %dK", fileSize / (1000));
        }

        return tips;
    }

    /**
     * The checks run in order and the first match wins. A null item shows the button. A rejected
     * item hides it even from the admin. Otherwise the button shows when there is no admin uid,
     * when the current user is the admin, when there is no author id, or when the current user is
     * the author; in every other case it is hidden.
     */
    @Override
    protected void setDeleteBtnVisibility(UiMediaInfo mediaInfo) {
        int visibility;

        //删除按钮
        if (mediaInfo == null) {
            visibility = View.VISIBLE;
        } else {
            if (mediaInfo.getReviewStatus() == UiMediaInfo.ReviewStatus.REJECTED) {
                visibility = View.INVISIBLE;
            }
            //检查管理员权限
            else if ((getAdminUid() == null)
                        ||
                     PassportService.getInstance().getUserId().contentEquals(getAdminUid())) {
                visibility = View.VISIBLE;
            } else if (mediaInfo.getAuthorId() == null) {
                visibility = View.VISIBLE;
            } else if (PassportService.getInstance().getUserId().contentEquals(mediaInfo.getAuthorId())) {
                visibility = View.VISIBLE;
            } else {
                visibility = View.INVISIBLE;
            }
        }

        deleteButton.setVisibility(visibility);
    }

    @Override
    protected String attachMediaDetailDeleteTips() {
        // Loaded from the application's resources rather than the fragment's, so it works even
        // when the fragment has no context.
        return LemonApplication.getInstance().getResources().getString(R.string.album_share_detail_delete_tips);
    }

    /**
     * 更新标题
     */
    private void updateTitle() {
        // Looks up the nickname among the album's members by author uid, then builds "nick 刚刚上传"
        // for items modified within the last minute, or "nick上传于yyyy.MM.dd" otherwise. If there is
        // no current item, or the album or its member list is missing, the title is cleared
        // instead.
        UiMediaInfo mediaInfo = getCurrentMediaInfo();
        if (mediaInfo != null) {
            String title     = "";
            String nickName  = "";
            UiAlbumInfo albumInfo = getAlbumInfoByAlbumId(mediaInfo.getAlbumId());
            if (albumInfo != null && albumInfo.getMembers() != null) {
                // An author id that is missing or not numeric becomes 0, which then matches only a
                // member whose uid is 0.
                long uid = toLong(mediaInfo.getAuthorId());
                for (UiMember member : albumInfo.getMembers()) {
                    // There is no break, so if several members share the uid, the last one's
                    // nickname is used. If none matches, the nickname stays empty.
                    if (member.getUid() == uid) {
                        nickName = member.nickName;
                    }
                }

                // The modification date is read as epoch milliseconds. A value that cannot be
                // parsed becomes 0, and the epoch itself is formatted as the date.
                long timeMillis = toLong(mediaInfo.getFileModDate());
                // Example: an item modified 30 s ago gives 30,000 < 60,000, so it reads "just
                // uploaded". A timestamp in the future gives a negative difference and also takes
                // this branch.
                if (System.currentTimeMillis() - timeMillis < 60 * 1000L) {     //刚刚 60s
                    title = nickName + " 刚刚上传";
                } else {
                    // A new formatter is made on each call and uses the device's default locale
                    // and time zone.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
                    title = nickName + "上传于" + sdf.format(new Date(timeMillis));
                }

                if (txtTitle != null) {
                    txtTitle.setText(title);
                }
                // Returning here skips the title-clearing fallback below.
                return;
            }
        }

        if (txtTitle != null) {
            txtTitle.setText("");
        }
    }

    /**
     * Any exception, including a null or non-numeric string, yields 0 after the stack trace is
     * printed. Callers treat 0 as "unknown".
     */
    private long toLong(String str) {
        long num;
        try {
            num = Long.parseLong(str);
        } catch (Exception e) {
            e.printStackTrace();
            num = 0;
        }

        return num;
    }

    /**
     * A default load shows the placeholder drawable. Otherwise the image is loaded from path, and
     * the share-bitmap path is passed along for the base loader.
     */
    @Override
    protected void invokeLoadImageToImageView(final ImageView imageView, final String path, UiMediaInfo mediaInfo, boolean isLoadDefault) {
        if (isLoadDefault) {
            imageView.setImageResource(R.drawable.media_detail_default_bg);
        } else {
            loadImageToImageView(imageView, path, getSharePicPath(mediaInfo));
        }
    }

    /**
     * GIFs keep the .gif extension so the animation survives; every other picture type is named
     * .jpg. The same name is used in the cache and in DCIM, so one name checks both places.
     */
    private String getOriginalPicFileName(UiMediaInfo mediaInfo) {
        String path;
        if (mediaInfo.getType() == UiMediaInfo.Type.GIF) {
            path = mediaInfo.getFileId() + OriginPicCacheSaveFileNamePostfix + ".gif";
        } else {
            path = mediaInfo.getFileId() + OriginPicCacheSaveFileNamePostfix + ".jpg";
        }
        return path;
    }

    private String getOriginalVideoFileName(UiMediaInfo mediaInfo) {
        return mediaInfo.getFileId() + OriginVideoCacheSaveFileNamePostfix;
    }

    private String getSharePicFileName(UiMediaInfo mediaInfo) {
        return mediaInfo.getFileId() + SharePicFileNamePostfix;
    }

    //若mediaInfo为null，返回null
    @Override
    protected String getOriginalPicCachePath(UiMediaInfo mediaInfo) {
        // The base class uses this to ask whether an original is cached; a null item yields null
        // rather than a path.
        return (mediaInfo != null) ? (getOriginalPicCacheDir() + getOriginalPicFileName(mediaInfo)) : null;
    }

    //若mediaInfo为null，返回null
    protected String getOriginalVideoCachePath(UiMediaInfo mediaInfo) {
        return (mediaInfo != null) ? (getOriginalVideoCacheDir() + getOriginalVideoFileName(mediaInfo)) : null;
    }

    /**
     * All cache files sit in the application's temp dir, under a subfolder per media kind.
     */
    private String getOriginalPicCacheDir() {
        //内部缓存dir
        return LemonApplication.getInstance().getTempDirPath() + OriginPicCacheSaveDir;
    }

    private String getOriginalVideoCacheDir() {
        //内部缓存dir
        return LemonApplication.getInstance().getTempDirPath() + OriginVideoCacheSaveDir;
    }

    /**
     * Builds the DCIM target for a picture copy from the same file name as its cache file.
     */
    private String getOriginalPicSavePath(UiMediaInfo mediaInfo) {
        return (mediaInfo != null) ? (getOriginalPicSaveDir() + getOriginalPicFileName(mediaInfo)) : null;
    }

    private String getOriginalVideoSavePath(UiMediaInfo mediaInfo) {
        return (mediaInfo != null) ? (getOriginalVideoSaveDir() + getOriginalVideoFileName(mediaInfo)) : null;
    }

    /**
     * The saved copies go into the public DCIM folder, under the same subfolder name used in the
     * cache.
     */
    private String getOriginalPicSaveDir() {
        //原图保存dir
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + OriginPicCacheSaveDir;
    }

    private String getOriginalVideoSaveDir() {
        //视频保存dir
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + OriginVideoCacheSaveDir;
    }

    @Override
    protected String getSharePicPath(UiMediaInfo mediaInfo) {
        // Share bitmaps are named fileId + "_sharepic.bmp" inside the share dir; a null item
        // yields null.
        return (mediaInfo != null) ? (getSharePicDir() + getSharePicFileName(mediaInfo)) : null;
    }

    private String getSharePicDir() {
        //用于分享的bmp picture
        return LemonApplication.getInstance().getTempDirPath() + SharePicDir;
    }

    /**
     * Reads the album from the shared-album cache and returns the result of clone() rather than
     * the cached instance. A missing album yields null.
     */
    @Override
    protected UiAlbumInfo getAlbumInfoByAlbumId(String albumId) {
        UiAlbumInfo albumInfo = SharedAlbumDataManager.getInstance().getAlbumByIdFromCache(albumId);
        if (albumInfo != null) {
            albumInfo = (UiAlbumInfo) albumInfo.clone();
        }
        return albumInfo;
    }

    /**
     * 下载图片
     */
    //需要isFragmentValid
    protected void downloadOriginalPic(final String streamPath, final String fileNameParam,
                                       final boolean needSaveFile, final ImageView imageView,
                                       final int downloadTaskIdxParam) {

        // Both paths come from fileNameParam, not from the media item, so the caller decides the
        // name. Callers build it with getOriginalPicFileName.
        final String originalPicCachePath = getOriginalPicCacheDir() + fileNameParam;
        final String originalPicSavePath  = getOriginalPicSaveDir() + fileNameParam;

        // If any download is already running, no second one starts. With needSaveFile, a copy is
        // still attempted, but the flag is still set, so saveCacheFileToSavePath copies nothing.
        // It shows success if the DCIM file already exists, failure if the cache file is missing,
        // and otherwise no toast.
        if (getAndSetIsDownloadingAtomic(true)) {   //已经有一个下载了
            if (needSaveFile) {
                handleTaskAsync(new Runnable() {
                    @Override
                    public void run() {
                        saveCacheFileToSavePath(originalPicSavePath, originalPicCachePath, true);
                    }
                });
            }
            else {
                //无需响应：允许用户多次点击“查看原图”
            }
            return;
        }
        QiyiLog.d(tag(), "downloadOriginalPic: streamPath = " + streamPath);
        QiyiLog.d(tag(), "downloadOriginalPic: originalPicCachePath = " + originalPicCachePath + ", originalPicSavePath = " + originalPicSavePath);

        //创建原图缓存使用的dir
        if (!FileUtil.judgeFileExists(getOriginalPicCacheDir())) {
            FileUtil.createDir(getOriginalPicCacheDir());
        }

        // If the dir still cannot be created, no task is built or started.
        if (FileUtil.judgeFileExists(getOriginalPicCacheDir())) {
            QiyiLog.d(tag(), "downloadOriginalPic: beg: ");

            // Recorded before start, so that a later page change can tell whether this download
            // belongs to the page being left.
            downloadTaskIdx = downloadTaskIdxParam;
            downloadTask = DownloadTask.newBuilder(streamPath, originalPicCachePath)
                    .setOnDownloadListener(new DownloadTask.OnDownloadListener() {
                        @Override
                        public void onFinish(DownloadTask downloadTask) {
                            // Cleared first, so that the save below passes
                            // saveCacheFileToSavePath's "not downloading" check.
                            setIsDownloadingAtomic(false);

                            QiyiLog.d(tag(), "downloadOriginalPic: onFinish");

                            // The original is now cached, so the see-original bar is hidden.
                            fl_media_detail_media_detail_bottombar_ext.setVisibility(View.INVISIBLE);
                            tv_see_original_pic.setVisibility(View.INVISIBLE);

                            if (imageView != null) {
                                if (isFragmentValid()) {
                                    // Reloads the view from the freshly written cache file,
                                    // passing a null share path.
                                    loadImageToImageView(imageView, originalPicCachePath, null);
                                } else {
                                    QiyiLog.w(TAG, "downloadOriginalPic.onFinish : isFragmentValid = false");
                                }
                            } else {
                                QiyiLog.d(tag(), "downloadOriginalPic: imageView is null");
                            }

                            if (needSaveFile) {
                                handleTaskAsync(new Runnable() {
                                    @Override
                                    public void run() {
                                        saveCacheFileToSavePath(originalPicSavePath, originalPicCachePath, true);
                                    }
                                });
                            }
                        }

                        @Override
                        public void onError(DownloadTask downloadTask) {
                            setIsDownloadingAtomic(false);
                            QiyiLog.d(tag(), "downloadOriginalPic: onError");
                        }
                    })
                    .setOnProgressListener(new DownloadTask.OnProgressListener() {
                        @Override
                        public void onProgress(DownloadTask downloadTask, long downloadedBytes, long totalBytes) {
                            // Integer percentage: 512,000 of 2,048,000 bytes gives 25, shown as
                            // "25%" on the see-original label.
                            QiyiLog.d(tag(), "progress = " + (downloadedBytes * 100 / totalBytes));
                            tv_see_original_pic.setText(downloadedBytes * 100 / totalBytes + "%");
                        }
                    })
                    .build();

            // startDownloadTask runs the runnable on the calling thread just before start(); the
            // runnable posts "0%" to the main thread.
            startDownloadTask(new Runnable() {
                @Override
                public void run() {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            tv_see_original_pic.setText("0%");
                        }
                    });
                }
            });
        }
    }

    /**
     * 下载视频
     */
    //需要isFragmentValid
    protected void downloadOriginalVideo(final String streamPath, final String fileNameParam,
                                         final boolean needSaveFile, final SimpleVideoView simpleVideoView,
                                         final int downloadTaskIdxParam) {
        // Works like downloadOriginalPic, with these differences: progress shows in the video
        // view's play tips, the cached file is played once finished unless it is being saved, and
        // a network check runs before the task starts.
        final String originalVideoCachePath = getOriginalVideoCacheDir() + fileNameParam;
        final String originalVideoSavePath  = getOriginalVideoSaveDir() + fileNameParam;

        // Shares the lock with picture downloads, so a running picture download also blocks this
        // video download.
        if (getAndSetIsDownloadingAtomic(true)) {   //已经有一个下载了
            if (needSaveFile) {
                handleTaskAsync(new Runnable() {
                    @Override
                    public void run() {
                        saveCacheFileToSavePath(originalVideoSavePath, originalVideoCachePath, false);
                    }
                });
            }
            else {
                //无需响应：允许用户多次点击播放
            }
            return;
        }
        QiyiLog.d(tag(), "downloadOriginalVideo: streamPath = " + streamPath);
        QiyiLog.d(tag(), "downloadOriginalVideo: originalVideoCachePath = " + originalVideoCachePath + ", originalVideoSavePath = " + originalVideoSavePath);

        //创建视频缓存使用的dir
        if (!FileUtil.judgeFileExists(getOriginalVideoCacheDir())) {
            FileUtil.createDir(getOriginalVideoCacheDir());
        }

        if (FileUtil.judgeFileExists(getOriginalVideoCacheDir())) {
            QiyiLog.d(tag(), "downloadOriginalVideo: beg: ");

            downloadTaskIdx = downloadTaskIdxParam;
            downloadTask = DownloadTask.newBuilder(streamPath, originalVideoCachePath)
                    .setOnDownloadListener(new DownloadTask.OnDownloadListener() {
                        @Override
                        public void onFinish(DownloadTask downloadTask) {
                            // Cleared before the save below, which otherwise would see a download
                            // in progress and skip the copy.
                            setIsDownloadingAtomic(false);

                            QiyiLog.d(tag(), "downloadOriginalVideo: onFinish");

                            if (isFragmentValid()) {
                                // Clears the percentage text once the download is done.
                                simpleVideoView.setPlayTipsVisibility(View.VISIBLE);
                                simpleVideoView.setPlayTipsText("");
                            } else {
                                QiyiLog.w(TAG, "downloadOriginalVideo.onFinish : isFragmentValid = false");
                            }

                            // A download triggered by playback starts playing the local file
                            // straight away. A save download only copies it.
                            if (!needSaveFile) {
                                //下载完成后播放本地文件
                                if (isFragmentValid()) {
                                    simpleVideoView.setVideoURIFromLocalFilePathAndStart(Uri.fromFile(new File(originalVideoCachePath)));
                                } else {
                                    QiyiLog.w(TAG, "downloadOriginalVideo.onFinish : isFragmentValid = false");
                                }
                            }

                            if (needSaveFile) {
                                handleTaskAsync(new Runnable() {
                                    @Override
                                    public void run() {
                                        saveCacheFileToSavePath(originalVideoSavePath, originalVideoCachePath, false);
                                    }
                                });
                            }
                        }

                        @Override
                        public void onError(DownloadTask downloadTask) {
                            setIsDownloadingAtomic(false);
                            QiyiLog.d(tag(), "downloadOriginalVideo: onError");
                        }
                    })
                    .setOnProgressListener(new DownloadTask.OnProgressListener() {
                        @Override
                        public void onProgress(DownloadTask downloadTask, long downloadedBytes, long totalBytes) {
                            // Same integer percentage as for pictures, here shown in the play
                            // tips; 1,000 of 4,000 bytes reads "25%".
                            QiyiLog.d(tag(), "downloadOriginalVideo: progress = " + (downloadedBytes * 100 / totalBytes) + ", downloadedBytes = " + Long.toString(downloadedBytes) + ", totalBytes = " + Long.toString(totalBytes));
                            if (isFragmentValid()) {
                                simpleVideoView.setPlayTipsVisibility(View.VISIBLE);
                                simpleVideoView.setPlayTipsText(downloadedBytes * 100 / totalBytes + "%");
                            } else {
                                QiyiLog.w(TAG, "downloadOriginalVideo.onProgress : isFragmentValid = false");
                            }
                        }
                    })
                    .build();

            // The task is built and the lock is taken before this check. The task starts only when
            // the check runs the runnable.
            NetstateService.checkNetCanDownloadUpload(getActivity(), new Runnable() {
                @Override
                public void run() {
                    //网络检查通过后才开始下载
                    startDownloadTask(new Runnable() {
                        @Override
                        public void run() {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    simpleVideoView.setPlayTipsVisibility(View.VISIBLE);
                                    simpleVideoView.setPlayTipsText("0%");
                                }
                            });
                        }
                    });
                }
            });
        }
    }

    /**
     * Returns the old value, so true means another caller already holds the download slot.
     */
    private boolean getAndSetIsDownloadingAtomic(boolean isDoing) {
        return isDownloading_atomic.getAndSet(isDoing);
    }

    private boolean getIsDownloadingAtomic() {
        return isDownloading_atomic.get();
    }

    private void setIsDownloadingAtomic(boolean isDoing) {
        isDownloading_atomic.set(isDoing);
    }


    /**
     * True only while the fragment is attached, not being removed, and its activity is neither
     * finishing nor destroyed. Download callbacks check this before touching views.
     */
    private boolean isFragmentValid() {
        return (isAdded() && !isDetached() && !isRemoving() && (getActivity() != null) && !getActivity().isFinishing() && !getActivity().isDestroyed());
    }

    /**
     * Looks up the view cached for the current position under its string key. The result is null
     * when the position is outside mediaFileList or no view is cached.
     */
    private ImageView getCurrentImageView() {
        ImageView imageView = null;
        int curPos = getViewPager().getCurrentItem();
        if (curPos >= 0 && curPos < mediaFileList.size()) {
            imageView = imageViewMap.get(Integer.toString(curPos));
        }
        return imageView;
    }

    /**
     * The video counterpart of getCurrentImageView, using the video view map with the same string
     * position key.
     */
    private SimpleVideoView getCurrentSimpleVideoView() {
        SimpleVideoView simpleVideoView = null;
        int curPos = getViewPager().getCurrentItem();
        if (curPos >= 0 && curPos < mediaFileList.size()) {
            simpleVideoView = simpleVideoViewMap.get(Integer.toString(curPos));
        }
        return simpleVideoView;
    }

    /**
     * Does nothing unless an activity is attached and a task exists. The runnable runs
     * synchronously before start(), so UI set-up happens first.
     */
    private void startDownloadTask(Runnable runnable) {
        if (getActivity() != null && downloadTask != null) {
            if (runnable != null) {
                runnable.run();
            }
            downloadTask.start();
        }
    }

    /**
     * Example: a download started at position 3. If 3 becomes primary again, the download
     * continues. If 4 does, a running task is stopped, the task and index are reset, and the
     * download flag is cleared, even if the task had already ended.
     */
    private void stopDownloadTask(int idx) {
        //有下载任务(downloadTaskIdx为-1时，表示无效)
        //且当前索引位置idx，与 开始下载时 的idx已经不相同了
        if (downloadTask != null && idx != downloadTaskIdx) {
            if (getIsDownloadingAtomic()) {
                downloadTask.stop();
                QiyiLog.d(tag(), "stopDownloadTask: downloadTask is stopped");
            }

            downloadTask = null;
            downloadTaskIdx = -1;

            setIsDownloadingAtomic(false);
        }
    }

    /**
     * Outcomes, in order: if the DCIM file already exists, a success toast is shown without
     * copying. If the cache file is missing, a failure toast is shown. If a download is in
     * progress, nothing is copied and no toast is shown. Otherwise the save dir is created if
     * needed, the file is copied, and success or failure is toasted.
     */
    private void saveCacheFileToSavePath(String targetFilePath, String sourceFilePath, boolean isPicture) {
        // A second call while a copy is running returns at once, with no toast.
        if (isSaving_atomic.getAndSet(true)) {
            return;
        }

        String targetFileDir;
        if (isPicture) {
            targetFileDir = getOriginalPicSaveDir();
        } else {
            targetFileDir = getOriginalVideoSaveDir();
        }

        Context context = LemonApplication.getInstance();
        String saveSuccessTip = context.getResources().getString(R.string.media_detail_save_success_tip);
        String saveFailTip = context.getResources().getString(R.string.media_detail_save_fail_tip);

        String tip = null;

        //判断原文件是否已经存在目标目录中
        if (!FileUtil.judgeFileExists(targetFilePath)) {
            //判断缓存文件是否存在
            if (FileUtil.judgeFileExists(sourceFilePath)) {
                //此时检测是否正在下载
                if (!getIsDownloadingAtomic()) {
                    //判断保存目录是否存在
                    if (!FileUtil.judgeFileExists(targetFileDir)) {
                        QiyiLog.d(tag(), "originalFileSaveDir: not exist");
                        FileUtil.createDir(targetFileDir);
                    }
                    //再次判断，因为有可能创建失败
                    if (FileUtil.judgeFileExists(targetFileDir)) {
                        //拷贝文件并提示结果
                        if (FileUtil.copyFile(targetFilePath, sourceFilePath)) {
                            tip = saveSuccessTip;
                        } else {
                            tip = saveFailTip;
                        }
                    } else {
                        QiyiLog.d(tag(), "originalFileSaveDir: not exist after create again");
                        tip = saveFailTip;
                    }
                }
            }
            else {
                QiyiLog.d(tag(), "originalPicCachePath: not exist");
                tip = saveFailTip;
            }
        }
        else {
            tip = saveSuccessTip;
        }

        if (tip != null) {
            final String toastStr = tip;
            // The toast is posted to the main looper. It is dropped if the activity has gone by
            // the time it runs.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    FragmentActivity activity = getActivity();
                    if (activity != null) {
                        UiToast.makeText(activity, toastStr).show();
                    }
                }
            });

            if (tip.contentEquals(saveSuccessTip)) {
                QiyiLog.d(tag(), "saveCacheFileToSavePath: success");
            } else {
                QiyiLog.d(tag(), "saveCacheFileToSavePath: fail");
            }
        }

        // Released on every path that gets past the guard, so the next save can proceed.
        isSaving_atomic.set(false);
    }

    /**
     * A null path does nothing. Otherwise every file in the share dir is deleted, then the
     * drawable is converted with drawableToBitmap and written to sharePicPath.
     */
    protected void saveDrawableToBmp(GlideDrawable glideDrawable, String sharePicPath) {
        if (sharePicPath != null) {
            if (!FileUtil.judgeFileExists(getSharePicDir())) {
                FileUtil.createDir(getSharePicDir());
            }

            if (FileUtil.judgeFileExists(getSharePicDir())) {
                //清除已存在的文件
                File dir = new File(getSharePicDir());
                // listFiles returns null if the path is not a directory or cannot be read, in
                // which case nothing is deleted.
                if (dir.listFiles() != null) {
                    File[] files = dir.listFiles();
                    for (File f : files) {
                        f.delete();
                    }
                }

                BitmapUtils.saveBitmap(sharePicPath, drawableToBitmap(glideDrawable));
            }
        }
    }

    /**
     * report 相关
     */
    protected void showReportDialog() {
        // The report needs a numeric file id. A null current item or a non-numeric id leaves -1,
        // and no dialog is shown.
        long fileId = -1;
        try {
            fileId = Long.parseLong(getCurrentMediaInfo().getFileId());
        } catch (Exception e) {
        }

        Context context = getContext();
        if (context != null && fileId >= 0) {
            // Cleared here; createDialog then sets it to the first item.
            reportSelection = null;

            final long reportFileId = fileId;
            statisticCe = StatisticUtil.getCe();
            reportDialog = createDialog(getContext(), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (reportDialog != null) {
                        reportDialog.dismiss();
                    }

                    // The confirmation toast is shown before the request, whatever the server
                    // later replies.
                    UiToast.makeText(LemonApplication.getInstance(), R.string.media_detail_report_dlg_commit_tip, Toast.LENGTH_SHORT).show();

                    // reportSelection is the pre-checked first item until another row is tapped.
                    if (reportSelection != null) {
                        QiyiLog.d(TAG, "showReportDialog.onClick : "
                                + reportFileId + ", " + reportSelection.first + ", " + reportSelection.second);

                        //上报
                        LemonApi.getInstance().report(reportFileId, reportSelection.first, reportSelection.second, new Callback<ResponseBody>() {
                            @Override
                            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                QiyiLog.d(TAG, "showReportDialog.onResponse : " + response.code());
                                try {
                                    QiyiLog.d(TAG, "showReportDialog.onResponse : " + response.body().string());
                                } catch (Exception e) {
                                }
                            }

                            @Override
                            public void onFailure(Call<ResponseBody> call, Throwable t) {
                                QiyiLog.w(TAG, "showReportDialog.onFailure : " + t.getMessage());
                            }
                        });
                    }

                    StatisticService.getInstance().OnRseatClick(statisticCe, "report", "reportbox", "submit");
                }
            });
            reportDialog.show();

            // Calls StatisticUtil.getCe() again, separately from the value stored in statisticCe.
            StatisticService.getInstance().OnBlockShow(StatisticUtil.getCe(), "report", "reportbox");
        }
    }

    /**
     * Builds the report dialog from its layout. The close button and a tap on the background
     * dismiss it, six rows act as a single-choice list that writes reportSelection, and one submit
     * button runs positiveClickListener.
     */
    protected Dialog createDialog(Context context, View.OnClickListener positiveClickListener) {
        Dialog dialog = new Dialog(context, R.style.AlertDialog);

        //设置布局
        LayoutInflater inflater = (LayoutInflater) LemonApplication.getInstance().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.layout_media_detail_report_dlg, null);

        {
            //底部留出 虚拟按键高度 与 状态栏高度 之差 的margin
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            // Bottom margin is the virtual bar height minus the status bar height; for example,
            // 144 - 72 = 72 px. It is negative when the status bar is taller.
            params.bottomMargin = DensityUtil.getVirtualBarHeight(context) - DensityUtil.getStatusHeight(context);
            view.findViewById(R.id.rl_report_dialog).setLayoutParams(params);
        }
        dialog.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        //设置×
        view.findViewById(R.id.ib_report_close).setOnClickListener(new View.OnClickListener() {
            // Dismisses through the field, which holds this dialog once showReportDialog has
            // assigned it.
            @Override
            public void onClick(View v) {
                if (reportDialog != null && reportDialog.isShowing()) {
                    reportDialog.dismiss();
                }
            }
        });
        //点击背景关闭
        view.findViewById(R.id.rl_report_dialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The root layout is clickable, so a tap outside the rows dismisses the dialog.
                if (reportDialog != null && reportDialog.isShowing()) {
                    reportDialog.dismiss();
                }
            }
        });

        //选项添加
        final int [] itemText = new int [] {R.string.media_detail_report_dlg_item0, R.string.media_detail_report_dlg_item1, R.string.media_detail_report_dlg_item2, R.string.media_detail_report_dlg_item3, R.string.media_detail_report_dlg_item4, R.string.media_detail_report_dlg_item5};
        int [] itemLayoutId = new int [] {R.id.layout_report_item0, R.id.layout_report_item1, R.id.layout_report_item2, R.id.layout_report_item3, R.id.layout_report_item4, R.id.layout_report_item5};
        final CheckBox [] checkBox = new CheckBox [itemLayoutId.length];
        // Each row is tagged with its index. itemText and itemLayoutId must stay the same length,
        // because the index selects from both.
        for (int i = 0; i < itemLayoutId.length; ++i) {
            View itemView = view.findViewById(itemLayoutId[i]);
            itemView.setTag(i);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag was stored as an Integer; it is unboxed here to pick the row.
                    int idx = (int) v.getTag();
                    for (int i = 0; i < checkBox.length; ++i) {
                        // Checks only the tapped row's box, giving radio-button behaviour across
                        // the six rows.
                        checkBox[i].setChecked(idx == i);
                    }
                    reportSelection = new Pair<>(idx, LemonApplication.getInstance().getString(itemText[idx]));
                }
            });

            TextView itemTextView = (TextView) itemView.findViewById(R.id.tv_report_item);
            itemTextView.setText(itemText[i]);

            // The array is filled inside this loop. Row clicks read it only later, by which time
            // every entry is set.
            checkBox[i] = (CheckBox) itemView.findViewById(R.id.chk_report_item);
        }
        // Starts with the first item checked, matching the default reportSelection set next.
        checkBox[0].setChecked(true);
        reportSelection = new Pair<>(0, LemonApplication.getInstance().getString(itemText[0]));

        RelativeLayout layoutBtn   = (RelativeLayout) view.findViewById(R.id.rl_btn);
        RelativeLayout layout2Btn  = (RelativeLayout) view.findViewById(R.id.rl_2btn);
        RelativeLayout layout3Btn  = (RelativeLayout) view.findViewById(R.id.rl_3btn);
        // All three button layouts are hidden, then only the single-button layout is shown and
        // wired to submit.
        layoutBtn.setVisibility(View.GONE);
        layout2Btn.setVisibility(View.GONE);
        layout3Btn.setVisibility(View.GONE);
        layoutBtn.setVisibility(View.VISIBLE);
        TextView btn = (TextView) view.findViewById(R.id.btn);
        btn.setText(R.string.media_detail_report_dlg_commit);
        btn.setTextColor(context.getResources().getColor(R.color.textPink));
        btn.setOnClickListener(positiveClickListener);

        return dialog;
    }

    @Override
    protected void onPageAdapterDestroyItem(int position, Object object) {
        super.onPageAdapterDestroyItem(position, object);
    }

    /**
     * Runs before a new primary page is applied: any download begun on another position stops, and
     * the save guard is reset.
     */
    @Override
    protected void onSetPrimaryItemPre(int position, Object object) {
        super.onSetPrimaryItemPre(position, object);

        stopDownloadTask(position);

        // Reset so a copy left unfinished on the previous page cannot block saves on the new one.
        isSaving_atomic.set(false);
    }

    /**
     * For a server GIF that is not rejected, the original is fetched in the background without
     * saving. It then replaces the preview in the current image view.
     */
    @Override
    protected void onSetPrimaryItemPost(int position, Object object) {
        super.onSetPrimaryItemPost(position, object);

        MediaFile mediaFile = mediaFileList.get(position);
        if (mediaFile != null) {
            // Local items already have their full file, and rejected items are not fetched.
            if      (!mediaFile.mediaItem.isServerData()
                        ||
                     (mediaFile.mediaItem.getReviewStatus() == UiMediaInfo.ReviewStatus.REJECTED))
            {
                //local 或者 被拒绝，那么无需获取原图
            }
            else {
                //对gif预先下载原图
                if (mediaFile.mediaItem.getType() == UiMediaInfo.Type.GIF) {
                    // Uses the current item from the pager to build the file name, not the media
                    // at position.
                    UiMediaInfo gifMediaInfo = getCurrentMediaInfo();
                    if (gifMediaInfo != null) {
                        String cacheFileName = getOriginalPicFileName(gifMediaInfo);

                        //原图没有下载
                        if (!FileUtil.judgeFileExists(getOriginalPicCachePath(gifMediaInfo))) {
                            // position becomes the download index, so the download survives a
                            // repeated primary call for the same page.
                            downloadOriginalPic(gifMediaInfo.getStreamPath(), cacheFileName, false, getCurrentImageView(), position);
                        }
                    }
                }
            }
        }
    }

    /**
     * 重写父类方法
     */
    private SimpleVideoView.OnStartPlayPreListener onStartPlayPreListener = null;
    /**
     * One listener is created lazily and shared by all video views. Server videos play from the
     * cache if it exists, or else start a play-only download; local videos play straight from
     * their file path.
     */
    @Override
    protected SimpleVideoView.OnStartPlayPreListener attachOnStartPlayPreListener() {
        if (onStartPlayPreListener == null) {
            onStartPlayPreListener = new SimpleVideoView.OnStartPlayPreListener() {
                @Override
                public void onStartPlayPre(SimpleVideoView simpleVideoView) {
                    // Reads the media info the video view carries under this tag key. A view
                    // without it does nothing.
                    UiMediaInfo mediaInfo = getUiMediaInfoFromTag(simpleVideoView.getTag(-34953));
                    if (mediaInfo != null) {
                        if (mediaInfo.isServerData()) {
                            String originalVideoCachePath = getOriginalVideoCachePath(mediaInfo);
                            if (!FileUtil.judgeFileExists(originalVideoCachePath)) {
                                String originalVideoFileName = getOriginalVideoFileName(mediaInfo);
                                // needSaveFile=false makes onFinish start playback of the
                                // downloaded file.
                                downloadOriginalVideo(mediaInfo.getStreamPath(), originalVideoFileName, false, simpleVideoView, getViewPager().getCurrentItem());
                            } else {
                                simpleVideoView.setVideoURIFromLocalFilePathAndStart(Uri.fromFile(new File(originalVideoCachePath)));
                            }
                        } else {
                            simpleVideoView.setVideoURIFromLocalFilePathAndStart(Uri.fromFile(new File(mediaInfo.getFilePath())));
                        }
                    }
                }
            };
        }
        return onStartPlayPreListener;
    }

    /**
     * Deletion goes through the shared-album data manager. Its ok flag and the index captured at
     * the call are handed to onDeleteFileFinish.
     */
    @Override
    protected void onDeleteFile(String imagePath, UiMediaInfo mediaInfo, final int curIdx) {
        SharedAlbumDataManager.getInstance().deleteFile(imagePath, mediaInfo, new SharedAlbumDataManager.AlbumShareCallback() {
            @Override
            public void onFinish(boolean ok, Object data) {
                onDeleteFileFinish(ok, curIdx);
            }
        });
    }

    /**
     * The report button is hidden for rejected items, for local items and for the user's own
     * uploads, and shown for other people's server items. A null item leaves it unchanged.
     */
    private void updateBtnReportVisibility(UiMediaInfo mediaInfo) {
        if (mediaInfo != null) {
            if (mediaInfo.getReviewStatus() == UiMediaInfo.ReviewStatus.REJECTED) {
                btnReport.setVisibility(View.INVISIBLE);
            } else {
                if (mediaInfo.isServerData()) {
                    // Compares the current user's id with the author id; a mismatch, or a missing
                    // author, counts as someone else's item.
                    if (PassportService.getInstance().getUserId().contentEquals(mediaInfo.getAuthorId())) {
                        btnReport.setVisibility(View.INVISIBLE);
                    } else {
                        btnReport.setVisibility(View.VISIBLE);
                    }
                } else {
                    btnReport.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * Refreshes the report button for the new primary page after the base handling.
     */
    @Override
    protected void onSetPrimaryItem(int position, Object object) {
        super.onSetPrimaryItem(position, object);

        updateBtnReportVisibility(getMediaInfo(position));
    }

    /**
     * Removing the key and putting it back makes the path the most recently used entry. A sixth
     * distinct path evicts the least recently used one.
     */
    @Override
    protected void onLoadImageToImageView(String filePath, GlideDrawable glideDrawable) {
        if (glideDrawableLruCache.get(filePath) != null) {
            glideDrawableLruCache.remove(filePath);
        }

        glideDrawableLruCache.put(filePath, new WeakReference<>(glideDrawable));
    }

    @Override
    protected boolean checkShareSupport(UiMediaInfo mediaInfo) {
        // Delegates to the two-argument overload with the type derived from the item.
        return checkShareSupport(getShareContentType(mediaInfo), mediaInfo);
    }

    /**
     * Uses the cached original when it exists. Otherwise it takes the cached Glide drawable,
     * writes it as a bmp and shares that. If no file results, nothing is shown. A server GIF
     * without a cached original has no file to share, and a share view that is already open is
     * left as it is.
     */
    @Override
    protected void showShareView() {
        UiMediaInfo mediaInfo = getCurrentMediaInfo();
        if (mediaInfo != null) {
            ShareView.ShareContentType shareContentType= getShareContentType(mediaInfo);

            //先检测是否支持分享
            if (checkShareSupport(shareContentType, mediaInfo)) {
                String realShareFilePath = null;
                if (FileUtil.judgeFileExists(getOriginalPicCachePath(mediaInfo))) {
                    //原图已存在，直接使用原图
                    realShareFilePath = getOriginalPicCachePath(mediaInfo);

                } else {
                    //否则使用glide加载得到的 GlideDrawable
                    //服务器上的gif不使用 GlideDrawable
                    WeakReference<GlideDrawable> weakReference;
                    // A server GIF never uses the drawable, so only a cached original can be
                    // shared for it.
                    if (mediaInfo.isServerData() && (mediaInfo.getType() == UiMediaInfo.Type.GIF)) {
                        weakReference = null;
                    } else {
                        // The lookup uses the item's file path, so it finds a drawable only if
                        // onLoadImageToImageView stored it under that same path.
                        weakReference = glideDrawableLruCache.get(mediaInfo.getFilePath());
                    }
                    if (weakReference != null) {
                        GlideDrawable glideDrawable = weakReference.get();
                        if (glideDrawable != null) {
                            //将 GlideDrawable 存为bmp文件用于分享
                            saveDrawableToBmp(glideDrawable, getSharePicPath(mediaInfo));

                            // Shares the bitmap only if it was actually written to disk.
                            if (FileUtil.judgeFileExists(getSharePicPath(mediaInfo))) {
                                realShareFilePath = getSharePicPath(mediaInfo);
                            }
                        }
                    }
                }

                //最后检测
                if (    (realShareFilePath != null)
                             &&
                        (getContext() != null)
                     ) {
                    QiyiLog.d(tag(), "showShareView: realShareFilePath = " + realShareFilePath);

                    // The share view is created once and reused on later calls.
                    if (shareView == null) {
                        shareView = new ShareView(getContext(), viewGroup);
                    }
                    if (!shareView.isShowing()) {
                        shareView.setShareInfo(shareContentType, realShareFilePath);
                        shareView.setStatisticInfo(getStatisticCe(), getStatisticPage(), "");
                        shareView.show();
                    }
                }
            }
        }
    }

    /**
     * GIF maps to gif and VIDEO maps to video; every other type is shared as image.
     */
    private ShareView.ShareContentType getShareContentType(UiMediaInfo mediaInfo) {
        return (mediaInfo.getType() == UiMediaInfo.Type.GIF) ?
                ShareView.ShareContentType.gif :
                ((mediaInfo.getType() == UiMediaInfo.Type.VIDEO) ?
                        ShareView.ShareContentType.video :
                        ShareView.ShareContentType.image);
    }

    /**
     * Rejected items and videos cannot be shared; every other item can.
     */
    private boolean checkShareSupport(ShareView.ShareContentType shareContentType, UiMediaInfo mediaInfo) {
        boolean ret;

        //被拒绝的不支持分享
        if (mediaInfo.getReviewStatus() == UiMediaInfo.ReviewStatus.REJECTED) {
            ret = false;
        } else {
            //再检测 不支持分享的类型
            if (    (shareContentType == ShareView.ShareContentType.video) //视频不支持分享
                    ) {
                ret = false;
                QiyiLog.d(tag(), "video share is not supported");
            } else
            {
                ret = true;
            }
        }

        return ret;
    }

    @Override
    protected int attachShareButtonResId() {
        return R.drawable.share_media_detail_share;
    }

    /**
     * Page name passed with click statistics and to the share view.
     */
    @Override
    protected String getStatisticPage() {
        return "sharedetails";
    }

    /**
     * Returns true to mark this subclass as the shared-media variant of the detail screen.
     */
    @Override
    protected boolean isShareMedia() {
        return true;
    }

    @Override
    protected String tag() {
        return "ShareMediaDetailFragment";
    }
}
