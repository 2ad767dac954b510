/*
 * Shows server-backed media in a paged detail screen, adding title-bar, bottom-bar and page-change
 * behaviour to the base detail fragment. When a page becomes primary, a download owned by another
 * page is stopped, the menu, original-picture and share buttons are synced, and a server GIF's
 * original is preloaded. Originals come from one shared DownloadTask into cache directories, and
 * atomic flags allow one download at a time. Saving copies a cached file into a save directory and
 * posts a toast through the main-thread handler. Sharing uses the cached original or a recently
 * loaded drawable written out as a bitmap, and the menu offers delete to admins and report
 * otherwise.
 */
package com.iqiyi.lemon.ui.browsepage.fragment.framework;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.net.Uri;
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.iqiyi.lemon.R;
import com.iqiyi.lemon.app.LemonApplication;
import com.iqiyi.lemon.common.QiyiLog;
import com.iqiyi.lemon.common.widget.UiAlertDialog;
import com.iqiyi.lemon.common.widget.UiToast;
import com.iqiyi.lemon.service.data.LemonApi;
import com.iqiyi.lemon.service.download.DownloadTask;
import com.iqiyi.lemon.service.netstate.NetstateService;
import com.iqiyi.lemon.service.statistics.StatisticService;
import com.iqiyi.lemon.service.statistics.StatisticUtil;
import com.iqiyi.lemon.ui.browsepage.bean.BrowseMediaFile;
import com.iqiyi.lemon.ui.browsepage.bean.BrowseMediaInfo;
import com.iqiyi.lemon.ui.browsepage.utils.BrowsePageFileUtil;
import com.iqiyi.lemon.ui.browsepage.view.TitleBarViewMediaDetail;
import com.iqiyi.lemon.ui.browsepage.view.WebBottomBarViewMediaDetail;
import com.iqiyi.lemon.ui.localalbum.bean.UiMediaInfo;
import com.iqiyi.lemon.ui.localalbum.view.MediaDetailReviewView;
import com.iqiyi.lemon.ui.localalbum.view.ShareView;
import com.iqiyi.lemon.ui.localalbum.view.SimpleVideoView;
import com.iqiyi.lemon.ui.sharedalbum.model.SharedAlbumDataManager;
import com.iqiyi.lemon.ui.sharedalbum.view.AlbumMenuView;
import com.iqiyi.lemon.utils.DensityUtil;
import com.iqiyi.lemon.utils.FileUtil;
import com.velreren.baselib.utils.io.BitmapUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 服务器预览界面
 *
 */
public abstract class WebMediaDetailFragment extends BaseMediaDetailFragmentV2 {
    /**
     * Created in setupBottomBar. Every bottom-bar hook and download callback reaches it through
     * getBottomBarView, so none of them can work before setupBottomBar has run.
     */
    protected WebBottomBarViewMediaDetail bottomBarView;

    /**
     * Holds up to five recently loaded drawables keyed by the path they were loaded from.
     * onLoadImageToImageView fills it and showShareView reads it. Values are weak references, so
     * an entry can still be present after its drawable has been collected, and readers check get()
     * for null.
     */
    private LruCache<String, WeakReference<GlideDrawable>> glideDrawableLruCache = new LruCache<>(5);

    /**
     * Bound to the main looper and created in initView. Download start hooks and save results post
     * their UI work through it, so initView must have run before any download or save.
     */
    private Handler handler;

    /**
     * Built on first request in attachOnStartPlayPreListener and then reused for every video view.
     */
    private SimpleVideoView.OnStartPlayPreListener onStartPlayPreListener = null;

    /**
     * The single download shared by pictures and videos. A new download replaces it, and
     * stopDownloadTask clears it.
     */
    private DownloadTask downloadTask = null;
    /**
     * Pager position that started downloadTask, or -1 when there is none. stopDownloadTask keeps
     * the task alive while the primary page still equals this index.
     */
    private int downloadTaskIdx = -1;
    /**
     * True from the moment a download claims the slot until it finishes, fails or is stopped.
     * saveCacheFileToSavePath also refuses to copy while it is true.
     */
    private AtomicBoolean isDownloading_atomic = new AtomicBoolean(false);
    /**
     * Re-entry lock for saveCacheFileToSavePath: a second save that arrives while one is running
     * returns at once without a toast.
     */
    private AtomicBoolean isSaving_atomic = new AtomicBoolean(false);
    /**
     * Set when a picture save is requested while a download already holds the slot, so that
     * download's onFinish performs the save. It is cleared by onFinish, on error and when the task
     * is stopped.
     */
    private AtomicBoolean isSavePending_atomic = new AtomicBoolean(false);

    protected TitleBarViewMediaDetail titleBarView;
    private AlbumMenuView menuView;
    /**
     * Built once by setupDeleteDialog, which runs from setupTitleBarRightBtn. showDeleteDialog
     * relies on that having happened.
     */
    private UiAlertDialog deleteDialog;
    protected ShareView shareView;
    protected Dialog reportDialog;
    /**
     * Reason index and its text from the report dialog. It is cleared each time showReportDialog
     * opens and filled by createReportDialog and its row clicks.
     */
    protected Pair<Integer, String> reportSelection;
    /**
     * Statistics ce captured when the report dialog opens, so the submit click is recorded against
     * that same value.
     */
    protected String statisticCe;

    @Override
    protected void initView(View rootView, LayoutInflater inflater) {
        super.initView(rootView, inflater);

        // The handler is created after super.initView and before any download can start. setupDir
        // makes sure all cache, save and share directories exist up front.
        handler = new Handler(Looper.getMainLooper());

        setupDir();

        // onPageSelected only fires on a change, so the title for the starting page is set here.
        setTitleBarTitle(getCurrentItem());
    }

    @Override
    protected void setupTitleBar(View rootView) {
        super.setupTitleBar(rootView);

        // The title-bar wrapper must exist before the two hooks below, because both reach it
        // through getTitleBarView.
        titleBarView = new TitleBarViewMediaDetail(this, getTitleBar());

        setupTitleBarTitle();
        setupTitleBarRightBtn();

        titleBarView.show();
    }

    @Override
    protected void setupBottomBar(View rootView) {
        super.setupBottomBar(rootView);

        // The order matches the title bar: the wrapper is created first, then each overridable
        // hook configures its own buttons, then the bar is shown.
        bottomBarView = new WebBottomBarViewMediaDetail(this, getBottomBar());

        setupSeeOriginalPicFunction();

        setupSaveFunciton();

        setupShareFunction();

        setupLikeFunction();
        setupCommentFunction();
        setupFavoriteFunction();

        bottomBarView.show();
    }

    @Override
    protected void setupViewPager(View rootView) {
        super.setupViewPager(rootView);

        // The null guard skips the listener when the base setup left no pager. The listener keeps
        // the title in step with the selected position, and its scroll callbacks are left empty.
        if(getViewPager() != null)
        {
            //给viewpager设置翻页监听器
            getViewPager().addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    //滑动到哪一页，标题就显示到哪一页
                    setTitleBarTitle(position);
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        }
    }

    protected TitleBarViewMediaDetail getTitleBarView() {
        return titleBarView;
    }

    protected WebBottomBarViewMediaDetail getBottomBarView() {
        return bottomBarView;
    }

    /**
     * Creates the five working directories. The picture download, video download, save and share
     * steps each check their own directory again and re-create it before use.
     */
    private void setupDir() {
        FileUtil.createDir(BrowsePageFileUtil.getOriginalPicCacheDir());
        FileUtil.createDir(BrowsePageFileUtil.getOriginalVideoCacheDir());
        FileUtil.createDir(BrowsePageFileUtil.getOriginalPicSaveDir());
        FileUtil.createDir(BrowsePageFileUtil.getOriginalVideoSaveDir());
        FileUtil.createDir(BrowsePageFileUtil.getSharePicDir());
    }

    /**
     * Subclasses render the title for a pager position. It is called at start, on every page
     * selection and after a deletion.
     */
    protected abstract void setTitleBarTitle(int position);

    @Override
    protected void onSetPrimaryItemPre(int position, Object object) {
        super.onSetPrimaryItemPre(position, object);

        // Runs before the new primary page is set up. stopDownloadTask cancels a download owned by
        // a different position, and the save lock is released so a save on the new page is not
        // skipped because of one left from the old page.
        stopDownloadTask(position);
        isSaving_atomic.set(false);
    }

    @Override
    protected void onSetPrimaryItem(int position, Object object) {
        // A review view (MediaDetailReviewView) gets no menu and no bottom bar. Any other page has
        // its original-picture indicator and share button rebuilt from the media at that position
        // before both bars are shown again.
        if(object instanceof MediaDetailReviewView)
        {
            //隐藏Menu按钮
            getTitleBarView().getRightBtn().setVisibility(View.INVISIBLE);
            //隐藏底部bar
            getBottomBarView().dismiss();
        }
        else
        {
            //根据内部数据和position同步bottombar的状态
            BrowseMediaFile mediaFile = getMediaFile(position);

            //更新“查看原图”
            setOriginalPicBtnWhenSetPrimary(mediaFile);

            //切换分享按钮
            setShareBtnWhenSetPrimary(mediaFile.mediaItem);

            //显示Menu
            getTitleBarView().getRightBtn().setVisibility(View.VISIBLE);
            //显示底部bar
            getBottomBarView().show();
        }
    }

    @Override
    protected void onSetPrimaryItemPost(int position, Object object) {
        super.onSetPrimaryItemPost(position, object);

        BrowseMediaFile mediaFile = getBrowsePageDataManager().getMediaFile(position);

        // The preload applies only to server GIFs that were not rejected in review. The original
        // is fetched with isNeedSave false, so it is only cached and shown, and a file already in
        // the cache skips the download.
        if(mediaFile != null &&
                mediaFile.mediaItem.isServerData() &&
                mediaFile.mediaItem.getReviewStatus() != UiMediaInfo.ReviewStatus.REJECTED &&
                mediaFile.mediaItem.getType() == UiMediaInfo.Type.GIF)
        {
            //偷偷预加载
            BrowseMediaInfo info = getCurrentMediaInfo();

            if(info != null)
            {
                String name = BrowsePageFileUtil.getOriginalPicFileName(info);
                String path = BrowsePageFileUtil.getOriginalPicCachePath(info);

                //若不存在，才下载
                if(!FileUtil.judgeFileExists(path))
                {
                    downloadOriginalPic(info.getStreamPath(), name, false, getCurrentImageView(), position);
                }
            }
        }
    }

    @Override
    protected void onDestroyItem(int position, Object object) {
        super.onDestroyItem(position, object);
    }

    @Override
    protected void invokeLoadImageToImageView(ImageView imageView, String path, BrowseMediaInfo info) {
        // Media that isServerGif accepts gets the default background instead of a load. Everything
        // else goes through loadImageToImageView with the given path.
        if(isServerGif(info))
        {
            //服务器动图：显示默认图片
            imageView.setImageResource(R.drawable.media_detail_default_bg);
        }
        else
        {
            loadImageToImageView(imageView, path);
        }
    }

    @Override
    protected String getShowPicPathWhenInstantiateItem(BrowseMediaFile file) {
        // For server data, the cached original wins. Without it, pictures and other types fall
        // back to filePath, and GIFs fall back to streamPath. Non-server data always uses
        // filePath. For example, a server GIF whose original is not cached yet is shown from its
        // stream path.
        String path = null;
        if(file.mediaItem.isServerData())
        {
            //先找原图
            path = BrowsePageFileUtil.getOriginalPicCachePath(file.mediaItem);

            if(!FileUtil.judgeFileExists(path))
            {
                //再找缩略图
                if(file.mediaItem.getType() == UiMediaInfo.Type.PICTURE)
                    path = file.mediaItem.getFilePath();
                else if(file.mediaItem.getType() == UiMediaInfo.Type.GIF)
                    path = file.mediaItem.getStreamPath();
                else
                    path = file.mediaItem.getFilePath();
            }
        }
        else
        {
            //非服务器数据，直接用filePath
            path = file.mediaItem.getFilePath();
        }
        return path;
    }

    @Override
    protected void onLoadImageToImageView(String path, GlideDrawable drawable) {
        /**==========remove existing entry from LruCache, and re-add it as recently used==========**/
        if (glideDrawableLruCache.get(path) != null)
            glideDrawableLruCache.remove(path);
        glideDrawableLruCache.put(path, new WeakReference<>(drawable));
    }

    @Override
    protected SimpleVideoView.OnStartPlayPreListener attachOnStartPlayPreListener() {
        if(onStartPlayPreListener == null)
        {
            onStartPlayPreListener = new SimpleVideoView.OnStartPlayPreListener() {
                @Override
                public void onStartPlayPre(SimpleVideoView view) {
                    // If no info comes back from the view's tag, nothing happens. Server media
                    // plays from the cached original if it is present. Otherwise the original is
                    // downloaded with isNeedSave false, and that download's onFinish starts
                    // playback. Local media plays straight from its file path.
                    BrowseMediaInfo info = getBrowseMediaInfoFromTag(view.getTag(-34953));
                    if(info != null)
                    {
                        if(info.isServerData())
                        {
                            //先看看有缓存没，有就不下载了
                            String cachePath = BrowsePageFileUtil.getOriginalVideoCachePath(info);
                            if(!FileUtil.judgeFileExists(cachePath))
                            {
                                //没有，去下载
                                String name = BrowsePageFileUtil.getOriginalVideoFileName(info);
                                //否：仅仅下载，播放之前，进行提示，无结果回调
                                downloadOriginalVideo(info.getStreamPath(), name, false, view, getViewPager().getCurrentItem());
                            }
                            else
                            {
                                //有缓存，直接播放
                                view.setVideoURIFromLocalFilePathAndStart(Uri.fromFile(new File(cachePath)));
                            }
                        }
                        else
                        {
                            //本地的，直接用
                            view.setVideoURIFromLocalFilePathAndStart(Uri.fromFile(new File(info.getFilePath())));
                        }
                    }
                }
            };
        }
        return onStartPlayPreListener;
    }

    //subclass can rewrite those functions from top bar to bottom bar

    protected void setupTitleBarTitle() {
        getTitleBarView().getTitle().setVisibility(View.VISIBLE);
    }

    protected void setupTitleBarRightBtn() {
        // The icon is loaded from the application resources, and a click opens the menu. The
        // delete dialog is built now so it is ready when the admin menu item is tapped.
        getTitleBarView().getRightBtn().setBackground(LemonApplication.getInstance().getResources().getDrawable(R.drawable.icon_menu_white));

        getTitleBarView().getRightBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //弹框
                showMenuView();
            }
        });

        setupDeleteDialog();
    }

    protected void showMenuView(){
        // The menu view is built once and cleared on later calls so buttons do not pile up. It
        // holds exactly one item: delete for admins and report for everyone else. Either item
        // dismisses the menu before opening its dialog.
        if(menuView == null) {
            menuView = new AlbumMenuView(getFragment(), getFragment().getRootView());
        } else {
            menuView.clear();
        }

        if(isAdmin()){
            menuView.addButton(getMenuViewDeleteItemTips(), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    menuView.dismiss();
                    showDeleteDialog();
                }
            });
        } else {
            menuView.addButton(getMenuViewReportItemTips(), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    menuView.dismiss();
                    showReportDialog();
                }
            });
        }
        // create runs after the button is added. show is skipped when the menu is already on
        // screen.
        menuView.create();
        if(!menuView.isShowing()) {
            menuView.show();
        }
    }

    protected void showDeleteDialog(){
        // deleteDialog is set by setupDeleteDialog, which runs during title-bar setup.
        deleteDialog.show();
    }

    private String getMenuViewDeleteItemTips() {
        return getContext().getResources().getString(R.string.media_detail_menu_delete);
    }

    private String getMenuViewReportItemTips(){
        return getContext().getResources().getString(R.string.media_detail_menu_report);
    }

    protected void showReportDialog(){
        Context context = getContext();
        // The server file id must parse as a non-negative long. A missing current media info or a
        // non-numeric id throws into the empty catch and leaves -1, so no dialog opens.
        long fileId = -1;
        try {
            fileId = Long.parseLong(getCurrentMediaInfo().getFileId());
        } catch (Exception e) {
        }

        if(null != context && fileId >= 0) {
            // The selection is cleared on every open, set to the first row when the dialog is
            // built and changed when an item row is tapped. With
            // no selection, submit still dismisses the dialog, shows the toast and records the
            // click, but sends no report.
            reportSelection = null;
            statisticCe = StatisticUtil.getCe();

            // The id is copied into a final local so the anonymous submit listener can use it.
            final long reportFileId = fileId;
            reportDialog = createReportDialog(getContext(), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Submit dismisses and toasts before the network call, so the user sees
                    // confirmation whatever the server answers. The response and failure callbacks
                    // only log.
                    if(reportDialog != null) {
                        reportDialog.dismiss();
                    }

                    UiToast.makeText(LemonApplication.getInstance(), R.string.media_detail_report_dlg_commit_tip, Toast.LENGTH_SHORT).show();

                    if(null != reportSelection) {
                        QiyiLog.d(TAG, "showReportDialog.onClick : " + reportFileId + ", "
                                + reportSelection.first + ", " + reportSelection.second);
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
            // The dialog-shown event is recorded once per opening.
            StatisticService.getInstance().OnBlockShow(StatisticUtil.getCe(),"report","reportbox");

        }
    }

    /**
     * Builds a full-screen report dialog with six single-choice rows and one submit button wired
     * to the given listener. The close button and the outer layout dismiss the reportDialog field,
     * not this local dialog, so they act only once the caller has stored the result there.
     */
    protected Dialog createReportDialog(Context context, View.OnClickListener onClickListener){
        Dialog dialog = new Dialog(context, R.style.AlertDialog);
        LayoutInflater inflater = (LayoutInflater)LemonApplication.getInstance().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.layout_media_detail_report_dlg, null);
        RelativeLayout.LayoutParams rl_report_dialog = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // The bottom margin is the virtual-bar height minus the status-bar height. For example, a
        // 144 px navigation bar and a 72 px status bar give a 72 px margin.
        rl_report_dialog.bottomMargin = DensityUtil.getVirtualBarHeight(context)-DensityUtil.getStatusHeight(context) ;
        view.findViewById(R.id.rl_report_dialog).setLayoutParams(rl_report_dialog);
        dialog.addContentView(view,new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        view.findViewById(R.id.ib_report_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(reportDialog != null && reportDialog.isShowing()) {
                    reportDialog.dismiss();
                }
            }
        });
        view.findViewById(R.id.rl_report_dialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(reportDialog != null && reportDialog.isShowing()) {
                    reportDialog.dismiss();
                }
            }
        });

        //设置每个选项的文案
        final int[] itemText = {R.string.media_detail_report_dlg_item0, R.string.media_detail_report_dlg_item1,
                R.string.media_detail_report_dlg_item2, R.string.media_detail_report_dlg_item3,
                R.string.media_detail_report_dlg_item4, R.string.media_detail_report_dlg_item5,
        };
        // itemText and layoutIds are indexed together, so both must keep six entries in the same
        // order. Row i shows itemText[i].
        final int[] layoutIds = {R.id.layout_report_item0, R.id.layout_report_item1,
                R.id.layout_report_item2, R.id.layout_report_item3,
                R.id.layout_report_item4, R.id.layout_report_item5,};
        // Filled in the loop below. The click handlers read it only later, after every slot is
        // set.
        final CheckBox[] checkBoxes = new CheckBox[layoutIds.length];

        //点击View后，改变checkbox的状态
        for(int i=0; i<layoutIds.length; ++i) {
            View layout = view.findViewById(layoutIds[i]);
            // The row's index rides in its tag, so one handler shape serves all six rows.
            layout.setTag(i);
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Checks only the tapped row and unchecks the rest, which makes the rows
                    // single-choice. Tapping row 3, for example, stores (3, text of item 3) in
                    // reportSelection.
                    int index = (int) view.getTag();
                    for(int j=0; j<checkBoxes.length; ++j) {
                        checkBoxes[j].setChecked(index == j ? true : false);
                    }
                    reportSelection = new Pair<Integer, String>(index, LemonApplication.getInstance().getString(itemText[index]));
                }
            });

            TextView textView = (TextView)layout.findViewById(R.id.tv_report_item);
            textView.setText(itemText[i]);
            checkBoxes[i] = (CheckBox)layout.findViewById(R.id.chk_report_item);
        }

        //给第一个选项添加选中状态
        checkBoxes[0].setChecked(true);
        // Overwrites the null set in showReportDialog, so submitting without any tap reports
        // reason 0.
        reportSelection = new Pair<Integer, String>(0, LemonApplication.getInstance().getString(itemText[0]));

        RelativeLayout btnlayout = (RelativeLayout)view.findViewById(R.id.rl_btn);
        RelativeLayout twoBtnlayout = (RelativeLayout)view.findViewById(R.id.rl_2btn);
        RelativeLayout threeBtnlayout = (RelativeLayout)view.findViewById(R.id.rl_3btn);
        // All three button layouts are hidden, then only the single-button layout is shown, with
        // orange submit text.
        btnlayout.setVisibility(View.GONE);
        twoBtnlayout.setVisibility(View.GONE);
        threeBtnlayout.setVisibility(View.GONE);

        btnlayout.setVisibility(View.VISIBLE);
        TextView textView = (TextView)view.findViewById(R.id.btn);
        textView.setText(R.string.media_detail_report_dlg_commit);
        textView.setTextColor(context.getResources().getColor(R.color.orange));

        // The submit button runs the caller's listener.
        textView.setOnClickListener(onClickListener);

        return dialog;
    }

    protected void setupDeleteDialog(){
        // The tips text is used as a String.format pattern with the argument "这". The negative
        // button, labelled delete, dismisses the dialog and runs onDeleteWebFile, while the
        // positive button only cancels.
        UiAlertDialog.Builder builder = new UiAlertDialog.Builder(getContext());
        builder.setTitle(String.format(attachMediaDetailDeleteTips(), "这"))
                .setNegativeButton(R.string.media_detail_delete_dialog_delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteDialog.dismiss();

                        //do delete
                        onDeleteWebFile();
                    }
                })
                .setPositiveButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteDialog.dismiss();
                    }
                });
        deleteDialog = builder.create();
    }

    /**
     * Subclasses may return other text. The result is used as a String.format pattern with one
     * argument.
     */
    protected String attachMediaDetailDeleteTips() {
        return LemonApplication.getInstance().getResources().getString(R.string.album_share_detail_delete_tips);
    }

    @Override
    protected void onDeleteCurrentFile(){
        // Deletion requested by the base class goes through the same server deletion.
        onDeleteWebFile();
    }

    protected void onDeleteWebFile(){
        // The index is captured before the asynchronous delete, so the result is applied to the
        // page that was current when the request was made, even if the pager moves meanwhile.
        final int curIndex = getCurrentItem();
        UiMediaInfo mediaInfo = BrowseMediaInfo.convertBrowseMediaInfo(getCurrentMediaInfo());

        SharedAlbumDataManager.getInstance().deleteFile(getBrowsePageDataManager().getCurAlbumId(), mediaInfo, new SharedAlbumDataManager.AlbumShareCallback() {
            @Override
            public void onFinish(boolean result, Object obj) {
                onDeleteWebFileFinish(result, curIndex);
            }
        });
    }

    protected void onDeleteWebFileFinish(boolean result, int curIndex){
        // A failed delete leaves the list and the pager untouched.
        if(result){
            onDeleteFile(curIndex);
        }
    }

    protected void onDeleteFile(int index){
        // Removes the entry and refreshes the adapter. If the removed index is now past the end,
        // the pager steps back one. With three items, deleting index 2 leaves a count of 2, so the
        // pager moves to 1. Deleting the only item gives nexIndex -1, so there is no move, and the
        // activity is finished.
        deleteMediaFile(index);
        getPagerAdapter().notifyDataSetChanged();

        if(index >= getCount()) {
            int nexIndex = index - 1;
            if(nexIndex >= 0){
                getViewPager().setCurrentItem(nexIndex);
            }
        }

        final int newCurIndex = getCurrentItem();
        // The title uses the index read after any move. It goes through runOnUiThread so it lands
        // on the UI thread whichever thread the delete callback uses.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setTitleBarTitle(newCurIndex);
            }
        });

        if(getCount() == 0) {
            finishActivity();
        }
    }

    //subclass can rewrite those functions from top bar to bottom bar
    protected void setupSeeOriginalPicFunction() {
        // Hidden until updateSeeOriginalPic shows it for a page. A click downloads the original
        // only if it is not cached, after the network check, with isNeedSave false so it is only
        // cached and shown. The statistic is recorded on every click, even without media info.
        getBottomBarView().getSeeOriginalPic().setVisibility(View.GONE);

        getBottomBarView().getSeeOriginalPic().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final BrowseMediaInfo info = getCurrentMediaInfo();
                if(info != null)
                {
                    final String name = BrowsePageFileUtil.getOriginalPicFileName(info);
                    String path = BrowsePageFileUtil.getOriginalPicCachePath(info);

                    if(!FileUtil.judgeFileExists(path))
                    {
                        //判断网络后再执行
                        NetstateService.checkNetCanDownloadUpload(getActivity(), new Runnable() {
                            @Override
                            public void run() {
                                downloadOriginalPic(info.getStreamPath(), name, false, getCurrentImageView(), getCurrentItem());
                            }
                        });
                    }
                    //若已经下载，就什么都不做
                }

                //统计
                StatisticService.getInstance().OnRseatClick(getStatisticCe(), getStatisticPage(),
                        "bottomfunction", "seepic");
            }
        });
    }

    protected void setOriginalPicBtnWhenSetPrimary(BrowseMediaFile mediaFile) {
        // The bottom bar decides from the media file whether the see-original control shows.
        getBottomBarView().updateSeeOriginalPic(mediaFile);
    }

    protected void downloadOriginalPic(String streamPath, String name, boolean isNeedSave, final ImageView imageView, int curIndex) {
        //原图路径
        final String picPath = BrowsePageFileUtil.getOriginalPicCacheDir() + name;
        final String savePicPath = BrowsePageFileUtil.getOriginalPicSaveDir() + name;

        // Only one download runs at a time across pictures and videos. If another one holds the
        // flag, no second task is built. A requested save is queued on the existing cache path
        // instead, and it copies if that download has ended by the time it runs. Otherwise the
        // running download saves when it finishes.
        if(getAndSetIsDownloadingAtomic(true))
        {
            if(isNeedSave)
                isSavePending_atomic.set(true);
            if(isNeedSave)
                handleTaskAsync(new Runnable() {
                    @Override
                    public void run() {
                        //已经设置了isDownloading状态，就等着下载完成就行
                        saveCacheFileToSavePath(savePicPath, picPath, true);
                    }
                });
            return;
        }

        QiyiLog.d(tag(), "downloadOriginalPic: streamPath = " + streamPath);
        QiyiLog.d(tag(), "downloadOriginalPic: originalPicCachePath = " + picPath + ", originalPicSavePath = " + savePicPath);

        // The cache directory is re-created if it has gone missing. When it still cannot be found,
        // no task is built.
        if(!FileUtil.judgeFileExists(BrowsePageFileUtil.getOriginalPicCacheDir()))
        {
            FileUtil.createDir(BrowsePageFileUtil.getOriginalPicCacheDir());
        }
        if(FileUtil.judgeFileExists(BrowsePageFileUtil.getOriginalPicCacheDir()))
        {
            QiyiLog.d(tag(), "downloadOriginalPic: beg: ");

            // Remembers the owning position so stopDownloadTask leaves this task running while its
            // page stays primary.
            downloadTaskIdx = curIndex;

            //new DownloadTask:
            // 注意：第二个参数传的是“文件绝对路径”，而不是“父目录”
            downloadTask = DownloadTask.newBuilder(streamPath, picPath)
                    .setOnDownloadListener(new DownloadTask.OnDownloadListener() {
                        @Override
                        public void onFinish(DownloadTask task) {
                            // The flag is cleared before any save is queued, because
                            // saveCacheFileToSavePath skips the copy while a download is marked as
                            // running.
                            setIsDownloadingAtomic(false);

                            QiyiLog.d(tag(), "downloadOriginalPic: onFinish");

                            // The progress label is hidden. The freshly cached original then
                            // replaces what the image view showed, unless the fragment is no
                            // longer valid.
                            getBottomBarView().updateSeeOriginalPic(View.GONE, null);

                            if(imageView != null)
                            {
                                if(isFragmentValid())
                                {
                                    loadImageToImageView(imageView, picPath);
                                }
                                else
                                {
                                    QiyiLog.w(TAG, "downloadOriginalPic.onFinish : isFragmentValid = false");
                                }
                            }
                            else
                            {
                                QiyiLog.d(tag(), "downloadOriginalPic: imageView is null");
                            }

                            // A save runs when this call asked for one, or when another caller
                            // queued one while this download ran. getAndSet clears the pending
                            // mark in the same step.
                            if(isSavePending_atomic.getAndSet(false) || isNeedSave)
                                handleTaskAsync(new Runnable() {
                                    @Override
                                    public void run() {
                                        //下载完成，执行保存
                                        saveCacheFileToSavePath(savePicPath, picPath, true);
                                    }
                                });
                        }

                        @Override
                        public void onError(DownloadTask task) {
                            setIsDownloadingAtomic(false);
                            // A failed download drops any queued save, so a later download does
                            // not save on its behalf.
                            isSavePending_atomic.set(false);
                            QiyiLog.d(tag(), "downloadOriginalPic: onError");
                        }
                    })
                    .setOnProgressListener(new DownloadTask.OnProgressListener() {
                        @Override
                        public void onProgress(DownloadTask task, long curSize, long totalSize) {
                            // The percentage uses integer arithmetic: 512 of 2048 bytes gives
                            // 51200 / 2048 = 25, shown as "25%".
                            long progress = curSize * 100 / totalSize;
                            QiyiLog.d(tag(), "progress = " + progress);

                            String progressStr = String.format("%d%%", progress);
                            getBottomBarView().updateSeeOriginalPic(View.VISIBLE, progressStr);
                        }
                    }).build();

            //start download
            startDownloadTask(new Runnable() {
                @Override
                public void run() {
                    //显示0% loading
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            getBottomBarView().updateSeeOriginalPic(View.VISIBLE, "0%");
                        }
                    });
                }
            });
        }
    }

    /**
     * Video downloads differ from picture downloads in three ways. The busy check only reads the
     * flag. A save requested while busy is queued straight away without a pending mark. The slot
     * is claimed later, inside the network check.
     */
    protected void downloadOriginalVideo(String streamPath, String name, boolean isNeedSave, final SimpleVideoView simpleVideoView, int curIndex) {
        //原视频路径
        final String videoPath = BrowsePageFileUtil.getOriginalVideoCacheDir() + name;
        final String savePicPath = BrowsePageFileUtil.getOriginalVideoSaveDir() + name;

        if(getIsDownloadingAtomic())
        {
            if(isNeedSave)
                handleTaskAsync(new Runnable() {
                    @Override
                    public void run() {
                        //已经设置了isDownloading状态，就等着下载完成就行
                        saveCacheFileToSavePath(savePicPath, videoPath, false);
                    }
                });
            return;
        }

        QiyiLog.d(tag(), "downloadOriginalVideo: streamPath = " + streamPath);
        QiyiLog.d(tag(), "downloadOriginalVideo: originalVideoCachePath = " + videoPath + ", originalVideoSavePath = " + savePicPath);

        if(!FileUtil.judgeFileExists(BrowsePageFileUtil.getOriginalVideoCacheDir()))
        {
            FileUtil.createDir(BrowsePageFileUtil.getOriginalVideoCacheDir());
        }
        if(FileUtil.judgeFileExists(BrowsePageFileUtil.getOriginalVideoCacheDir()))
        {
            QiyiLog.d(tag(), "downloadOriginalVideo: beg: ");

            downloadTaskIdx = curIndex;

            //new DownloadTask:
            // 注意：第二个参数传的是“文件绝对路径”，而不是“父目录”
            downloadTask = DownloadTask.newBuilder(streamPath, videoPath)
                    .setOnDownloadListener(new DownloadTask.OnDownloadListener() {
                        @Override
                        public void onFinish(DownloadTask task) {
                            // Cleared first for the same reason as in downloadOriginalPic:
                            // otherwise the save below would skip its copy.
                            setIsDownloadingAtomic(false);

                            QiyiLog.d(tag(), "downloadOriginalVideo: onFinish");

                            //更新TextView
                            if(isFragmentValid())
                            {
                                // Once the download is done, the play tips show the size text
                                // built from the current page's file size.
                                simpleVideoView.setPlayTipsVisibility(View.VISIBLE);
                                simpleVideoView.setPlayTipsText(getVideoPlaySizeTips(getCurrentMediaInfo().getFileSize()));
                            }
                            else
                            {
                                QiyiLog.w(TAG, "downloadOriginalVideo.onFinish : isFragmentValid = false");
                            }

                            // A download started for playback plays the cached file. One started
                            // for saving does not play and instead copies into the video save
                            // directory.
                            if(!isNeedSave)
                            {
                                //播放
                                if(isFragmentValid())
                                {
                                    simpleVideoView.setVideoURIFromLocalFilePathAndStart(Uri.fromFile(new File(videoPath)));
                                }
                                else
                                {
                                    QiyiLog.w(TAG, "downloadOriginalVideo.onFinish : isFragmentValid = false");
                                }
                            }

                            if(isNeedSave)
                                handleTaskAsync(new Runnable() {
                                    @Override
                                    public void run() {
                                        //下载完成，执行保存
                                        saveCacheFileToSavePath(savePicPath, videoPath, false);
                                    }
                                });
                        }

                        @Override
                        public void onError(DownloadTask task) {
                            setIsDownloadingAtomic(false);
                            QiyiLog.d(tag(), "downloadOriginalVideo: onError");
                        }
                    })
                    .setOnProgressListener(new DownloadTask.OnProgressListener() {
                        @Override
                        public void onProgress(DownloadTask task, long curSize, long totalSize) {
                            // Uses the same percentage arithmetic as pictures, but writes the
                            // result into the video's play tips instead of the bottom bar.
                            long progress = curSize * 100 / totalSize;
                            QiyiLog.d(tag(), "downloadOriginalVideo: progress = " + progress + ", downloadedBytes = " + Long.toString(curSize) + ", totalBytes = " + Long.toString(totalSize));

                            if(isFragmentValid())
                            {
                                simpleVideoView.setPlayTipsVisibility(View.VISIBLE);
                                simpleVideoView.setPlayTipsText(progress + "%");
                            }
                            else
                            {
                                QiyiLog.w(TAG, "downloadOriginalVideo.onProgress : isFragmentValid = false");
                            }
                        }
                    }).build();

            // The start is wrapped in the network check. getAndSet claims the slot there, and if
            // another download took it in the meantime, this one is never started.
            NetstateService.checkNetCanDownloadUpload(getActivity(), new Runnable() {
                @Override
                public void run() {
                    if(getAndSetIsDownloadingAtomic(true))
                        return;
                    //start download
                    startDownloadTask(new Runnable() {
                        @Override
                        public void run() {
                            //显示loading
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
     * Returns the previous value, so true means another download already held the slot.
     */
    private boolean getAndSetIsDownloadingAtomic(boolean is) {
        return isDownloading_atomic.getAndSet(is);
    }

    private boolean getIsDownloadingAtomic() {
        return isDownloading_atomic.get();
    }

    private void setIsDownloadingAtomic(boolean is) {
        isDownloading_atomic.set(is);
    }

    private void startDownloadTask(Runnable runnable) {
        // Needs both an attached activity and a built task. The runnable runs just before start.
        if(getActivity() != null && downloadTask != null)
        {
            if(runnable != null)
                runnable.run();
            downloadTask.start();
        }
    }

    private void stopDownloadTask(int curIndex) {
        // Only a task owned by a different position is touched, so re-selecting the same page
        // keeps its download. A still-running task is stopped, and a finished one is just dropped.
        // In both cases the slot, owner index and pending save are reset so the next page can
        // start its own download.
        if(downloadTask != null && curIndex != downloadTaskIdx)
        {
            if(getIsDownloadingAtomic())
            {
                //下载未完成
                downloadTask.stop();

                QiyiLog.d(tag(), "stopDownloadTask: downloadTask is stopped");
            }

            downloadTask = null;
            downloadTaskIdx = -1;
            setIsDownloadingAtomic(false); //关键
            isSavePending_atomic.set(false);
        }
    }

    //save -> part1：download
    protected void setupSaveFunciton() {
        // The save button is always visible. For images, a click copies the cached original or,
        // after a network check, downloads it with isNeedSave true. Other types take the video
        // paths, and downloadOriginalVideo does its own network check, so none is done here.
        getBottomBarView().getSaveBtn().setVisibility(View.VISIBLE);
        getBottomBarView().getSaveBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final BrowseMediaInfo info = getCurrentMediaInfo();
                if(info != null)
                {
                    if(getMediaType(info) == BrowseMediaType.Image)
                    {
                        final String name = BrowsePageFileUtil.getOriginalPicFileName(info);
                        String path = BrowsePageFileUtil.getOriginalPicCachePath(info);
                        final String savePath = BrowsePageFileUtil.getOriginalPicSavePath(info);

                        if(FileUtil.judgeFileExists(path))
                        {
                            //3：已下载到本地：执行保存（savePicPathTask），保存成功or失败都提示
                            handleTaskAsync(new Runnable() {
                                @Override
                                public void run() {
                                    //与download内的save有区别：此处不用download，直接save
                                    saveCacheFileToSavePath(savePath, path, true);
                                }
                            });
                        }
                        else
                        {
                            //4：未下载到本地：执行检测网络，再执行下载，下载后，同时执行保存
                            if(info.getStreamPath() != null)
                            {
                                NetstateService.checkNetCanDownloadUpload(getActivity(), new Runnable() {
                                    @Override
                                    public void run() {
                                        downloadOriginalPic(info.getStreamPath(), name, true, getCurrentImageView(), getCurrentItem());
                                    }
                                });
                            }
                        }
                    }
                    else
                    {
                        final String name = BrowsePageFileUtil.getOriginalVideoFileName(info);
                        String path = BrowsePageFileUtil.getOriginalVideoCachePath(info);
                        final String savePath = BrowsePageFileUtil.getOriginalVideoSavePath(info);

                        if(FileUtil.judgeFileExists(path))
                        {
                            //3：已下载到本地：执行保存（savePicPathTask），保存成功or失败都提示
                            handleTaskAsync(new Runnable() {
                                @Override
                                public void run() {
                                    //与download内的save有区别：此处不用download，直接save
                                    saveCacheFileToSavePath(savePath, path, false);
                                }
                            });
                        }
                        else
                        {
                            //4：未下载到本地：执行下载，下载后，同时执行保存
                            if(info.getStreamPath() != null)
                            {
                                downloadOriginalVideo(info.getStreamPath(), name, true, getCurrentSimpleVideoView(), getCurrentItem());
                            }
                        }
                    }
                }

                //统计
                StatisticService.getInstance().OnRseatClick(getStatisticCe(), getStatisticPage(),
                        "bottomfunction", "savepic");
            }
        });
    }

    //save -> part2：copy
    private void saveCacheFileToSavePath(String savePicPath, String picPath, boolean isPic) {
        //加锁
        if(isSaving_atomic.getAndSet(true))
            return;

        /**==========例如：即使Save中的dir被删了，但“复制”的dir还是在，则要再建一次==========**/
        final String originalFileSaveDir;
        // An existing saved file gives the success toast without copying. A cached file is copied,
        // after the save directory is re-created if needed, and the copy result picks the toast. A
        // missing cache file gives the failure toast. While a download is marked running, neither
        // the copy nor the toast happens, so a queued save depends on that download's onFinish to
        // save again.
        if(isPic)
            originalFileSaveDir = BrowsePageFileUtil.getOriginalPicSaveDir();
        else
            originalFileSaveDir = BrowsePageFileUtil.getOriginalVideoSaveDir();

        boolean isOk = false;
        Context context = LemonApplication.getInstance();
        final String saveSuccessTip = context.getResources().getString(R.string.media_detail_save_success_tip);
        final String saveFailTip = context.getResources().getString(R.string.media_detail_save_fail_tip);

        // Stays null when the copy was skipped for a running download, and then no toast is
        // posted.
        String tip = null;

        if(FileUtil.judgeFileExists(savePicPath))
        {
            //5、若已保存（文件存在），提示“已保存至相册或下载”
            tip = saveSuccessTip;
        }
        else
        {
            //若未保存，判断缓存文件是否存在，才执行复制
            if(FileUtil.judgeFileExists(picPath))
            {
                /** 正在下载中则不复制、不提示 */
                if(!getIsDownloadingAtomic())
                {
                    if(!FileUtil.judgeFileExists(originalFileSaveDir))
                    {
                        QiyiLog.d(tag(), "originalFileSaveDir: not exist");
                        FileUtil.createDir(originalFileSaveDir);
                    }
                    if(FileUtil.judgeFileExists(originalFileSaveDir))
                    {
                        // copyFile receives the destination first and the cached source second.
                        isOk = FileUtil.copyFile(savePicPath, picPath);
                        if(isOk)
                        {
                            tip = saveSuccessTip;
                        }
                        else
                        {
                            tip = saveFailTip;
                        }
                    }
                    else
                    {
                        QiyiLog.d(tag(), "originalFileSaveDir: not exist after create again");
                        tip = saveFailTip;
                    }
                }
            }
            else
            {
                //7、若保存失败（如：原图丢失、路径被删除），提示“保存失败”
                QiyiLog.d(tag(), "originalPicCachePath: not exist");
                tip = saveFailTip;
            }
        }

        if(tip != null)
        {
            String finalTip = tip;
            // The toast is posted to the main thread and dropped if the fragment has no activity
            // by then.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    FragmentActivity activity = getActivity();
                    if(activity != null)
                    {
                        UiToast.makeText(activity, finalTip).show();
                    }
                }
            });

            // Success is decided by comparing the chosen text with the success tip.
            if(tip.contentEquals(saveSuccessTip))
            {
                QiyiLog.d(tag(), "saveCacheFileToSavePath: success");
            }
            else
            {
                QiyiLog.d(tag(), "saveCacheFileToSavePath: fail");
            }
        }

        //解锁
        isSaving_atomic.set(false);
    }

    protected void setupShareFunction() {
        getBottomBarView().getShareBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showShareView();
            }
        });
    }

    protected void showShareView() {
        // Sharing needs a supported type. The cached original is preferred. Otherwise, except for
        // server GIFs, the drawable last loaded from the media's filePath is drawn into the share
        // directory and shared if the file appears. When neither source exists, or there is no
        // context, nothing opens.
        BrowseMediaInfo info = getCurrentMediaInfo();
        if(info != null)
        {
            ShareView.ShareContentType shareContentType = getShareContentType(info);

            if(checkShareSupport(shareContentType, info))
            {
                String realShareFilePath = null;

                if(FileUtil.judgeFileExists(BrowsePageFileUtil.getOriginalPicCachePath(info)))
                {
                    realShareFilePath = BrowsePageFileUtil.getOriginalPicCachePath(info);
                }
                else
                {
                    //读取LruCache
                    WeakReference<GlideDrawable> drawableWeakReference;
                    if(info.isServerData() && info.getType() == UiMediaInfo.Type.GIF)
                    {
                        //不读取缓存
                        drawableWeakReference = null;
                    }
                    else
                    {
                        // Keyed by filePath, so this finds a drawable only when the image was
                        // loaded from that path, not from a stream path.
                        drawableWeakReference = glideDrawableLruCache.get(info.getFilePath());
                    }
                    if(drawableWeakReference != null)
                    {
                        GlideDrawable drawable = drawableWeakReference.get();
                        if(drawable != null){
                            saveDrawableToBmp(drawable, BrowsePageFileUtil.getSharePicPath(info));
                            if(FileUtil.judgeFileExists(BrowsePageFileUtil.getSharePicPath(info))) {
                                realShareFilePath = BrowsePageFileUtil.getSharePicPath(info);
                            }
                        }
                    }
                }

                if(realShareFilePath != null)
                {
                    if(getContext() != null)
                    {
                        QiyiLog.d(tag(),"showShareView: realShareFilePath = " + realShareFilePath);

                        // Created once and reused. A share view that is already open is not
                        // refreshed.
                        if(shareView == null)
                            shareView = new ShareView(getContext(), getRootView());
                        if (!shareView.isShowing()) {
                            shareView.setShareInfo(shareContentType, realShareFilePath);
                            shareView.setStatisticInfo(getStatisticCe(), getStatisticPage(), "");
                            shareView.show();
                        }
                    }
                }
            }
        }
    }

    /**
     * Used per page to decide whether the share button is visible.
     */
    protected boolean checkShareSupport(BrowseMediaInfo mediaInfo) {
        ShareView.ShareContentType shareContentType = getShareContentType(mediaInfo);
        return checkShareSupport(shareContentType, mediaInfo);
    }

    private ShareView.ShareContentType getShareContentType(BrowseMediaInfo info){
        // GIF maps to gif, VIDEO to video, and anything else to image.
        return (info.getType() == UiMediaInfo.Type.GIF) ? ShareView.ShareContentType.gif :
                ((info.getType() == UiMediaInfo.Type.VIDEO) ? ShareView.ShareContentType.video : ShareView.ShareContentType.image);
    }

    private boolean checkShareSupport(ShareView.ShareContentType shareContentType, BrowseMediaInfo info){
        boolean support = false;
        // Rejected media and videos are never shareable. Every other combination is.
        if(info.getReviewStatus() != UiMediaInfo.ReviewStatus.REJECTED) {
            if(shareContentType == ShareView.ShareContentType.video) {
                QiyiLog.d(tag(), "video share is not supported");
            } else {
                support = true;
            }
        }
        return support;
    }

    protected void hideShareView() {
        if(shareView != null && shareView.isShowing())
        {
            shareView.dismiss();
        }
    }

    protected void setShareBtnWhenSetPrimary(BrowseMediaInfo mediaInfo) {
        // GONE rather than INVISIBLE, so the button gives up its space for unsupported media.
        getBottomBarView().getShareBtn().setVisibility(checkShareSupport(mediaInfo) ? View.VISIBLE : View.GONE);
    }

    //subclass can rewrite those functions from top bar to bottom bar
    protected void setupLikeFunction() {
        // INVISIBLE hides the like, comment and favorite controls but keeps their space in the
        // bar. Subclasses override these hooks to enable them.
        getBottomBarView().getLikeBtn().setVisibility(View.INVISIBLE);
        getBottomBarView().getLikeNumView().setVisibility(View.INVISIBLE);
    }

    protected void setupCommentFunction() {
        getBottomBarView().getCommentBtn().setVisibility(View.INVISIBLE);
        getBottomBarView().getCommentNumView().setVisibility(View.INVISIBLE);
    }

    protected void setupFavoriteFunction() {
        getBottomBarView().getFavoriteBtn().setVisibility(View.INVISIBLE);
        getBottomBarView().getFavoriteNumView().setVisibility(View.INVISIBLE);
    }

    protected void saveDrawableToBmp(GlideDrawable drawable, String path) {
        // A null path writes nothing.
        if(path == null)
            return;

        String filepath = path;

        //先检测文件夹有没有
        if(!FileUtil.judgeFileExists(BrowsePageFileUtil.getSharePicDir()))
        {
            FileUtil.createDir(BrowsePageFileUtil.getSharePicDir());
        }
        // Every file already in the share directory is deleted first, so only the newest share
        // image stays there.
        if(FileUtil.judgeFileExists(BrowsePageFileUtil.getSharePicDir()))
        {
            //把目录下的文件删了
            File dir = new File(BrowsePageFileUtil.getSharePicDir());
            if(dir.listFiles() != null)
            {
                File[] files = dir.listFiles();
                for(File f : files)
                {
                    f.delete();
                }
            }

            //保存Bitmap
            BitmapUtils.saveBitmap(filepath, drawableToBitmap(drawable));
        }
    }

    protected Bitmap drawableToBitmap(Drawable drawable){
        // 取 drawable 的长宽
        int w = drawable.getIntrinsicWidth();
        // Uses the intrinsic width and height, so the bitmap matches the drawable's own size
        // rather than any view's size.
        int h = drawable.getIntrinsicHeight();

        // 取 drawable 的颜色格式
        Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888: Bitmap.Config.RGB_565;
        // 建立对应 bitmap
        Bitmap bitmap = Bitmap.createBitmap(w, h, config);
        // 建立对应 bitmap 的画布
        Canvas canvas = new Canvas(bitmap);
        // The bounds must match the bitmap, or draw would use whatever bounds the drawable already
        // had.
        drawable.setBounds(0, 0, w, h);
        // 把 drawable 内容画到画布中
        drawable.draw(canvas);

        return bitmap;
    }

    private boolean isServerGif(BrowseMediaInfo info) {
        return false;
    }

    /**
     * Decides the menu: true shows delete, false shows report.
     */
    protected abstract boolean isAdmin();

    @Override
    public String getStatisticPage() {
        // Page name passed with the statistics from this screen's clicks and from the share view.
        return "sharedetails";
    }

}
