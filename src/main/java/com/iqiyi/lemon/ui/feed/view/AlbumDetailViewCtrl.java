/*
 * Drives the overlays on an album detail screen: a menu, an invite panel and a share-info editor,
 * each built on first use, plus confirmation dialogs for the edit limit, leaving the album,
 * deleting photos and deleting a feed, and a report dialog. Each overlay is kept in a field so
 * that onBackPressed can close a visible one in a fixed priority order. Leaving the album and
 * deleting a feed hand their outcome to the hosting fragment through obtainMessage, while a report
 * only logs its response. The context is captured once in the constructor, so the fragment must
 * already be attached.
 */
package com.iqiyi.lemon.ui.feed.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;

import com.iqiyi.lemon.R;
import com.iqiyi.lemon.common.fragment.BaseRvFragment;
import com.iqiyi.lemon.common.fragment.BaseUiFragment;
import com.iqiyi.lemon.common.widget.UiAlertDialog;
import com.iqiyi.lemon.service.data.LemonApi;
import com.iqiyi.lemon.service.data.bean.FeedCommentResultBean;
import com.iqiyi.lemon.service.passport.PassportService;
import com.iqiyi.lemon.ui.localalbum.Constant;
import com.iqiyi.lemon.ui.localalbum.bean.Role;
import com.iqiyi.lemon.ui.localalbum.bean.UiAlbumInfo;
import com.iqiyi.lemon.ui.localalbum.utils.NetworkUtil;
import com.iqiyi.lemon.ui.sharedalbum.model.SharedAlbumDataManager;
import com.iqiyi.lemon.ui.sharedalbum.view.AlbumMenuView;
import com.iqiyi.lemon.ui.sharedalbum.view.AlbumShareInfoEditView;
import com.iqiyi.lemon.ui.sharedalbum.view.InviteView;
import com.iqiyi.lemon.utils.SchemeUtil;
import com.iqiyi.lemon.utils.StringUtil;
import com.iqiyi.lemon.utils.TimeUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AlbumDetailViewCtrl {
    private AlbumMenuView menu;
    private InviteView inviteView;
    private AlbumShareInfoEditView albumShareInfoEditView;

    private BaseUiFragment fragment;
    private Context context;
    private UiAlbumInfo uiAlbumInfo;
    private ViewGroup parent;

    /**
     * editDialog is built once and reused; the other three dialogs are replaced on each show, so
     * these fields always point at the latest instance for onBackPressed.
     */
    private UiAlertDialog editDialog;
    private UiAlertDialog deleteDialog;
    private UiAlertDialog exitDialog;
    private UiAlertDialog deleteFeedDialog;

    public AlbumDetailViewCtrl(BaseUiFragment fragment, ViewGroup parent, UiAlbumInfo uiAlbumInfo) {
        this.fragment = fragment;
        this.uiAlbumInfo = uiAlbumInfo;
        this.parent = parent;
        // Every dialog uses this captured context, and albumQuit casts it to Activity.
        this.context = fragment.getContext();
    }

    public void showEditDialog() {
        logDebug("showEditDialog()");
        // The notice says album info can be edited only once a week. It is created on the first
        // call only, and later calls just show the stored dialog again.
        UiAlertDialog.Builder builder = new UiAlertDialog.Builder(getContext());
        if (editDialog == null) {
            builder.setTitle("相册信息一周只能编辑一次哦")
                    .setPositiveButton("我知道了", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            editDialog.dismiss();
                        }
                    });
            editDialog = builder.create();
        }
        editDialog.show();

    }

    /**
     * The parameter shadows the fragment field. The invite view is tied to the fragment passed on
     * the first call, and later calls keep that view.
     */
    public void showInviteView(BaseRvFragment fragment) {
        if (inviteView == null) {
            inviteView = new InviteView(fragment, parent);
        }
        // The album id is set on every call, so a reused invite view always targets the current
        // album.
        inviteView.setAlbumId(uiAlbumInfo.getId());
        if (!inviteView.isShowing()) {
            inviteView.show();
        }
    }

    public void hideInviteView() {
        if (inviteView != null && inviteView.isShowing()) {
            inviteView.dismiss();
        }
    }

    public void showEditView() {
        // A review status of 2 goes straight to the limit notice without checking any timestamps.
        if (uiAlbumInfo.getReviewStatus() == 2) {
            showEditDialog();
            return;
        }
        // The one-week rule applies only when both timestamps are valid strings; if either is
        // missing, the editor opens.
        if (StringUtil.isValid(uiAlbumInfo.getVerifyTime())
                && StringUtil.isValid(uiAlbumInfo.getServerTime())) {
            // The two timestamps are parsed with different patterns: dashes for the verify time
            // and slashes for the server time.
            long lastEditTime = TimeUtil.getMillis(uiAlbumInfo.getVerifyTime(), "yyyy-MM-dd HH:mm:ss");
            long serverTime = TimeUtil.getMillis(uiAlbumInfo.getServerTime(), "yyyy/MM/dd HH:mm:ss");
            logDebug("showEditView:uiAlbumInfo.getVerifyTime() = " + uiAlbumInfo.getVerifyTime()
                    + ",uiAlbumInfo.getServerTime() = " + uiAlbumInfo.getServerTime());
            logDebug("showEditView:lastEditTime = " + lastEditTime
                    + ",serverTime = " + serverTime);
            // The window is 7*24*60*60*1000 = 604,800,000 ms. With a server time six days after
            // the last edit, the difference is 518,400,000, which is under the limit, so the
            // notice shows. At eight days, 691,200,000 passes and the editor opens.
            if (serverTime - lastEditTime < 7 * 24 * 60 * 60 * 1000L) {
                showEditDialog();
                return;
            }
        }
        if (albumShareInfoEditView == null) {
            // The editor attaches to the fragment's root view and is reused. It receives
            // uiAlbumInfo again on each call so it reflects the current album.
            albumShareInfoEditView = new AlbumShareInfoEditView(fragment, (ViewGroup) fragment.getView());
        }
        albumShareInfoEditView.showImage(false);
        albumShareInfoEditView.setUiAlbumInfo(uiAlbumInfo);
        albumShareInfoEditView.show();
    }

    public void showExitDialog() {
        UiAlertDialog.Builder dialogBuilder = new UiAlertDialog.Builder(context);
        // The negative button, labeled exit, performs the quit; the positive button only cancels.
        dialogBuilder.setTitle(context.getResources().getString(R.string.album_share_exit_title))
                .setMessage(context.getResources().getString(R.string.album_share_exit_msg_normal))
                .setNegativeButton(R.string.common_exit, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        fragment.onRseatClick("morebar","exitalbume2");
                        albumQuit();
                        exitDialog.dismiss();
                    }
                }).setPositiveButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                exitDialog.dismiss();
            }
        });
        exitDialog = dialogBuilder.create();
        exitDialog.show();
    }

    private Context getContext() {
        return context;
    }

    /**
     * Nothing is sent when the network check fails. A success posts REQUEST_CODE_ALBUM_QUIT with
     * no payload to the fragment, and a failure shows an "exit failed" toast.
     */
    private void albumQuit() {
        if (NetworkUtil.checkNetwokEnable((Activity) context)) {
            SharedAlbumDataManager.getInstance().albumQuit(false, uiAlbumInfo.getId(), new SharedAlbumDataManager.AlbumShareCallback() {
                @Override
                public void onFinish(boolean isRequestSucceed, Object data) {
                    if (isRequestSucceed) {
                        //请求服务器成功
                        fragment.obtainMessage(Constant.REQUEST_CODE_ALBUM_QUIT, null);
                    } else {
                        //失败时提示用户
                        fragment.showLocalToast("退出失败");
                    }
                }
            });
        }

    }

    /**
     * An existing menu is cleared before buttons are added, so repeated calls do not stack
     * duplicates. A logged-out user gets a menu with no buttons, which is still created and shown.
     */
    public void showMenu() {
        if (menu == null) {
            menu = new AlbumMenuView(fragment, (ViewGroup) fragment.getView());
        } else {
            menu.clear();
        }
        if (PassportService.getInstance().isLogin()){
            menu.addButton(fragment.getResources().getString(R.string.album_detail_menu_manage_members), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fragment.onRseatClick("morebar","entermember");
                    menu.dismiss();
                    fragment.startActivity(SchemeUtil.getAlbumMemberManageScheme(uiAlbumInfo.getId()));
                }
            });
            // The exit entry appears only for roles other than NULL and VISITOR, so visitors can
            // manage members but cannot leave.
            if(uiAlbumInfo!=null&&uiAlbumInfo.getRole()!= Role.NULL&&uiAlbumInfo.getRole()!= Role.VISITOR) {
                menu.addButton(fragment.getResources().getString(R.string.album_detail_menu_exit), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        menu.dismiss();
                        showExitDialog();
                    }
                });
            }
        }
        // create runs after all addButton calls, so the built menu contains the buttons added
        // above.
        menu.create();
        if (!menu.isShowing()) {
            menu.show();
        }
    }

    public void showDelDialog(int size, final Runnable finish) {
        logDebug("showDelDialog()");
        UiAlertDialog.Builder builder = new UiAlertDialog.Builder(getContext());
        // The count goes into the title only when size is above 1; for example, size 3 inserts
        // "这3", while size 1 or 0 inserts "这" alone.
        builder.setTitle(String.format(getContext().getResources().getString(R.string.album_share_delete_photo_tips), size > 1 ? "这" + size : "这"))
                .setNegativeButton(R.string.common_delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // finish runs before the dismiss, and a null finish just closes the
                        // dialog.
                        if (finish != null) {
                            finish.run();
                        }
                        deleteDialog.dismiss();
                    }
                }).setPositiveButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteDialog.dismiss();
            }
        });
        deleteDialog = builder.create();
        deleteDialog.show();
    }

    public void showDeleteFeedDialog(final long feedId) {
        logDebug("showDelleteFeedDialog()");
        UiAlertDialog.Builder builder = new UiAlertDialog.Builder(getContext());
        builder.setTitle(String.format(getContext().getResources().getString(R.string.feed_detail_menu_delete_feed_dlg_tip)))
                .setNegativeButton(R.string.common_delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog closes before the request starts. The result reaches the
                        // fragment as message code 26 with the success flag boxed as a Boolean.
                        deleteFeedDialog.dismiss();
                        SharedAlbumDataManager.getInstance().deleteFeed(uiAlbumInfo.getId(), feedId, new SharedAlbumDataManager.AlbumShareCallback() {
                            @Override
                            public void onFinish(boolean isRequestSucceed, Object data) {
                                fragment.obtainMessage(26, Boolean.valueOf(isRequestSucceed));
                            }
                        });
                    }
                }).setPositiveButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteFeedDialog.dismiss();
            }
        });
        deleteFeedDialog = builder.create();
        deleteFeedDialog.show();
    }

    /**
     * The confirmation toast appears right after the report call is issued, without waiting for
     * onResponse or onFailure, which only log. The user sees the same toast whether or not the
     * report succeeds.
     */
    public void reportFeed(final long feedId) {
        FeedDetailMenuViewCtrl.createDialog(context, new FeedDetailMenuViewCtrl.ReportDialogCallback() {
            @Override
            public void onReport(int reason, String textExtend) {
                logDebug("report : onReport ; " + reason + ", " + textExtend);
                LemonApi.getInstance().reportFeed(feedId, reason, textExtend, new Callback<FeedCommentResultBean>() {
                    @Override
                    public void onResponse(Call<FeedCommentResultBean> call, Response<FeedCommentResultBean> response) {
                        logDebug("report : onResponse : " + response.code());
                    }

                    @Override
                    public void onFailure(Call<FeedCommentResultBean> call, Throwable t) {
                        logDebug("report : onFailure : " + t);
                    }
                });
                fragment.showLocalToast(R.string.media_detail_report_dlg_commit_tip);
            }
        }).show();
    }

    /**
     * Closes at most one overlay per back press, checking in this order: editor, invite panel,
     * delete, exit, edit-limit, delete-feed, then menu. It returns true when something was closed,
     * so the caller can consume the event, and false to let normal back handling proceed.
     */
    public boolean onBackPressed() {
        if (albumShareInfoEditView != null && albumShareInfoEditView.isShowing()) {
            albumShareInfoEditView.dismiss();
            return true;
        }
        if (inviteView != null && inviteView.isShowing()) {
            inviteView.dismiss();
            return true;
        }
        if (deleteDialog != null && deleteDialog.isShowing()) {
            deleteDialog.dismiss();
            return true;
        }
        if (exitDialog != null && exitDialog.isShowing()) {
            exitDialog.dismiss();
            return true;
        }
        if (editDialog != null && editDialog.isShowing()) {
            editDialog.dismiss();
            return true;
        }
        if (deleteFeedDialog != null && deleteFeedDialog.isShowing()) {
            deleteFeedDialog.dismiss();
            return true;
        }
        if (menu != null && menu.isShowing()) {
            menu.dismiss();
            return true;
        }
        return false;
    }

    /**
     * The body is empty, so the debug strings built throughout this class are discarded.
     */
    protected void logDebug(String log) {
    }
}
