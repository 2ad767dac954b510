/*
 * Reads text from the clipboard as a shared-album token, asks the server which album it names, and
 * shows one dialog that offers to join the album, open it if already joined, or report that it is
 * full. Control runs from checkSharedAlbumToken through the async album-info callback to
 * onGetAlbumInfoFromTokenFinished, which picks one of three show methods, each building its view
 * with createDialog. The join button goes through checkLogin, which may defer to a login screen
 * and a one-shot resume listener, then to joinSharedAlbum and onJoinSharedAlbumFinished. The
 * singleton's token, albumId, joinDialog and statisticCe fields carry state across these async
 * steps, and dismissing any dialog runs onAllFinished to reset it.
 */
package com.iqiyi.lemon.ui.albumshare.share;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.iqiyi.lemon.R;
import com.iqiyi.lemon.app.LemonApplication;
import com.iqiyi.lemon.common.QiyiLog;
import com.iqiyi.lemon.common.activity.ActivityMonitor;
import com.iqiyi.lemon.common.activity.BaseActivity;
import com.iqiyi.lemon.common.widget.RoundImageView;
import com.iqiyi.lemon.common.widget.UiToast;
import com.iqiyi.lemon.service.data.LemonApi;
import com.iqiyi.lemon.service.data.bean.ShareAlbumFromTokenBean;
import com.iqiyi.lemon.service.image.ImageService;
import com.iqiyi.lemon.service.passport.PassportService;
import com.iqiyi.lemon.service.statistics.StatisticService;
import com.iqiyi.lemon.service.statistics.StatisticUtil;
import com.iqiyi.lemon.utils.DensityUtil;
import com.iqiyi.lemon.utils.SchemeUtil;
import com.iqiyi.lemon.utils.StringUtil;
import com.iqiyi.lemon.utils.UiUtil;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class JoinSharedAlbumManager {

    /**
     * Created lazily by getInstance, so every caller shares the same token, album and dialog
     * state.
     */
    private static JoinSharedAlbumManager instance = null;
    private static final String TAG = "JoinSharedAlbumManager";
    /**
     * Both server calls compare against this exact status; any other code, such as 201 or 204,
     * takes the failure path.
     */
    private static final int ResponseCodeOK = 200;
    /**
     * Selects the title, and picks between the two-button row (Join, Jump) and the single-button
     * row (Full) in createDialog.
     */
    protected enum DialogType {Join, Jump, Full}
    /**
     * Holds the clipboard text sent to the server and doubles as the busy flag checked at the
     * start of checkSharedAlbumToken.
     */
    private String token = null;
    /**
     * Set only for the joined and available answers; a Full answer leaves the previous value,
     * which the jump button and the post-join navigation read.
     */
    private String albumId = null;
    /**
     * The dialog currently shown; joinSharedAlbum and onJoinSharedAlbumFinished return early when
     * it is null, so a join answer arriving after onAllFinished is dropped.
     */
    private Dialog joinDialog = null;
    /**
     * Kept in a field so the anonymous listener can unregister itself on its first resume.
     */
    private ActivityMonitor.ActivityMonitorListener activityMonitorListener = null;
    /**
     * Taken once per dialog so its show event and its button clicks report the same value.
     */
    private String statisticCe = null;
    public static synchronized JoinSharedAlbumManager getInstance() {
        if (instance == null) {
            instance = new JoinSharedAlbumManager();
        }
        return instance;
    }

    private JoinSharedAlbumManager() {
    }

    /**
     * Entry point: any non-empty clipboard text is sent to the server, and the answer is handled
     * asynchronously in onGetAlbumInfoFromTokenFinished.
     */
    public void checkSharedAlbumToken() {
        // A non-empty token marks a check already in progress, so clipboard reads and server calls
        // never overlap. It is cleared by onAllFinished, by a failed or empty server answer, when
        // no usable activity can show the dialog, or when the clipboard text is rejected.
        if (!StringUtil.isEmpty(token)) {
            QiyiLog.d(TAG, "checkSharedAlbumToken : in progress : token : " + token);
            return;
        }
        token = getTokenFromClipboard();
        QiyiLog.d(TAG, "checkSharedAlbumToken : token : " + token);
        // isTokenValid rejects only null or empty text; resetting token lets the next check run.
        if (!isTokenValid(token)) {
            token = null;
            return;
        }
        LemonApi.getInstance().getAlbumInfoFromToken(token, new Callback<ShareAlbumFromTokenBean>() {
            @Override
            public void onResponse(Call<ShareAlbumFromTokenBean> call, Response<ShareAlbumFromTokenBean> response) {
                QiyiLog.d(TAG, "checkSharedAlbumToken : onResponse : " + response.code());
                // Only a 200 passes the body on; a null body is still caught in
                // onGetAlbumInfoFromTokenFinished.
                if (response.code() == ResponseCodeOK) {
                    onGetAlbumInfoFromTokenFinished(true, response.body());
                } else {
                    onGetAlbumInfoFromTokenFinished(false, null);
                }
            }

            @Override
            public void onFailure(Call<ShareAlbumFromTokenBean> call, Throwable t) {
                QiyiLog.w(TAG, "checkSharedAlbumToken : onFailure : " + t.getMessage());
                onGetAlbumInfoFromTokenFinished(false, null);
            }
        });
    }

    /**
     * joined is tested before available, so joined=true with available=false shows the jump
     * dialog, and joined=false with available=false shows the full dialog.
     */
    protected void onGetAlbumInfoFromTokenFinished(boolean success, ShareAlbumFromTokenBean bean) {
        QiyiLog.d(TAG, "onGetAlbumInfoFromTokenFinished : " + success);
        if (!success || bean == null || bean.data == null) {
            QiyiLog.w(TAG, "onGetAlbumInfoFromTokenFinished : invalid bean");
            // No dialog is shown here, so onAllFinished never runs and the clipboard keeps the
            // token; the next check sends the same text again.
            token = null;
        } else {
            QiyiLog.w(TAG, "onGetAlbumInfoFromTokenFinished : " + bean.data.joined + ", " + bean.data.available);
            if (bean.data.joined) {
                QiyiLog.d(TAG, "onGetAlbumInfoFromTokenFinished : joined");
                this.albumId = bean.data.albumId;
                showJumpDialog(bean);
            } else if (bean.data.available) {
                this.albumId = bean.data.albumId;
                showJoinDialog(bean);
            } else {
                showAlbumFullDialog(bean);
            }
        }
    }

    /**
     * The join button does not dismiss the dialog, so it stays open while logging in and joining,
     * letting onJoinSharedAlbumFinished toggle its button.
     */
    protected void showJoinDialog(final ShareAlbumFromTokenBean bean) {
        QiyiLog.d(TAG, "showJoinDialog");
        final BaseActivity currentActivity = LemonApplication.getInstance().getActivityMonitor().getCurrentActivity();
        if (!ActivityMonitor.isActivityAvailable(currentActivity)) {
            QiyiLog.w(TAG, "showJoinDialog : activity not available");
            // The clipboard is left untouched on this path, so the same token is tried again on
            // the next check.
            token = null;
            return;
        }
        QiyiLog.d(TAG, "showJoinDialog : activity available");
        statisticCe = StatisticUtil.getCe();
        joinDialog = createDialog(currentActivity, DialogType.Join, bean,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        checkLogin();
                        StatisticService.getInstance().OnRseatClick(statisticCe,"sharebox","joinus","Join");
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        joinDialog.dismiss();
                        StatisticService.getInstance().OnRseatClick(statisticCe,"sharebox","joinus","Cancel");
                    }
                });
        // Every way the dialog closes, whether a button, the back key or a successful join, ends
        // here, which is what frees the busy flag.
        joinDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                onAllFinished();
            }
        });
        joinDialog.show();
        StatisticService.getInstance().OnBlockShow(statisticCe,"sharebox","joinus");
    }

    /**
     * Used when the server reports the user already belongs to the album; the right button opens
     * the album detail instead of joining.
     */
    protected void showJumpDialog(final ShareAlbumFromTokenBean bean) {
        QiyiLog.d(TAG, "showJumpDialog");
        final BaseActivity activity = LemonApplication.getInstance().getActivityMonitor().getCurrentActivity();
        if (!ActivityMonitor.isActivityAvailable(activity)) {
            QiyiLog.w(TAG, "showJoinDialog : activity not available");
            token = null;
            return;
        }
        QiyiLog.d(TAG, "showJumpDialog : activity available");
        statisticCe = StatisticUtil.getCe();
        joinDialog = createDialog(activity, DialogType.Jump, bean,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        joinDialog.dismiss();
                        // albumId is read from the field at click time, and the activity is the
                        // one captured when the dialog was shown.
                        activity.startActivity(SchemeUtil.getAlbumShareDetailScheme(albumId, null));
                        StatisticService.getInstance().OnRseatClick(statisticCe,"sharebox","joinus","Join");
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        joinDialog.dismiss();
                        StatisticService.getInstance().OnRseatClick(statisticCe,"sharebox","joinus","Cancel");
                    }
                });
        joinDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                onAllFinished();
            }
        });
        joinDialog.show();
        StatisticService.getInstance().OnBlockShow(statisticCe,"sharebox","joinus");
    }

    /**
     * Passes only a right-button listener because createDialog shows the single-button row for the
     * Full type.
     */
    protected void showAlbumFullDialog(final ShareAlbumFromTokenBean bean) {
        QiyiLog.d(TAG, "showAlbumFullDialog");
        final BaseActivity currentActivity = LemonApplication.getInstance().getActivityMonitor().getCurrentActivity();
        if (!ActivityMonitor.isActivityAvailable(currentActivity)) {
            QiyiLog.w(TAG, "showAlbumFullDialog : activity not available");
            token = null;
            return;
        }
        QiyiLog.d(TAG, "showAlbumFullDialog : activity available");
        statisticCe = StatisticUtil.getCe();
        joinDialog = createDialog(currentActivity, DialogType.Full, bean, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                joinDialog.dismiss();
            }
        }, null);
        joinDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                onAllFinished();
            }
        });
        joinDialog.show();
        StatisticService.getInstance().OnBlockShow(statisticCe,"sharebox","joinus");
    }

    // Joins right away when logged in, otherwise opens login and joins once the user returns logged in.
    protected void checkLogin() {
        QiyiLog.d(TAG, "checkLogin");
        if (PassportService.getInstance().isLogin()) {
            QiyiLog.d(TAG, "checkLogin : login");
            joinSharedAlbum();
        } else {
            QiyiLog.d(TAG, "checkLogin : not login");
            // When no usable activity exists, nothing happens and the dialog stays open with its
            // button still enabled.
            BaseActivity currentActivity = LemonApplication.getInstance().getActivityMonitor().getCurrentActivity();
            if (ActivityMonitor.isActivityAvailable(currentActivity)) {
                activityMonitorListener = new ActivityMonitor.ActivityMonitorListener() {
                    @Override
                    public void onResume(BaseActivity activity) {
                        // Unregistering first makes the listener fire once, on whichever activity
                        // resumes next after the login screen.
                        LemonApplication.getInstance().getActivityMonitor().unregisterListener(activityMonitorListener);
                        if (PassportService.getInstance().isLogin()) {
                            QiyiLog.d(TAG, "checkLogin.onResume : login");
                            joinSharedAlbum();
                        } else {
                            QiyiLog.d(TAG, "checkLogin.onResume : still not login");
                        }
                    }
                };
                // Registered before launching login so the resume that follows the return is not
                // missed.
                LemonApplication.getInstance().getActivityMonitor().registerListener(activityMonitorListener);
                PassportService.getInstance().toLogin(currentActivity);
            }
        }
    }

    /**
     * Needs joinDialog, because the request disables its right button to block repeat taps; only
     * the failure branch of onJoinSharedAlbumFinished enables it again.
     */
    protected void joinSharedAlbum() {
        QiyiLog.d(TAG, "joinSharedAlbum : " + token);
        if (joinDialog == null) {
            QiyiLog.w(TAG, "joinSharedAlbum : joinDialog == null");
            return;
        }
        if (!ActivityMonitor.isActivityAvailable(LemonApplication.getInstance().getActivityMonitor().getCurrentActivity())) {
            QiyiLog.w(TAG, "joinSharedAlbum : activity not available");
            return;
        }
        View rightButton = joinDialog.findViewById(R.id.btn_right);
        if (rightButton != null) {
            rightButton.setEnabled(false);
        }
        LemonApi.getInstance().joinAlbum(token, new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                QiyiLog.d(TAG, "joinSharedAlbum : onResponse : " + response.code());
                // The body is read only for logging and is consumed by string(); any exception,
                // such as a null body on error codes, is ignored so the result is still reported.
                try {
                    QiyiLog.d(TAG, "joinSharedAlbum : onResponse : " + response.body().string());
                } catch (Exception ignore) {
                }
                onJoinSharedAlbumFinished(response.code());
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                QiyiLog.d(TAG, "joinSharedAlbum : onFailure : " + t.getMessage());
                // -1 never matches 200, so a network failure follows the same path as a rejected
                // join.
                onJoinSharedAlbumFinished(-1);
            }
        });
    }

    /**
     * On 200, dismiss triggers onAllFinished before the detail screen opens with "Join"; otherwise
     * the button is re-enabled and a toast shown, leaving the dialog open for another try.
     */
    protected void onJoinSharedAlbumFinished(int responseCode) {
        QiyiLog.d(TAG, "onJoinSharedAlbumFinished : " + responseCode);
        if (joinDialog == null) {
            QiyiLog.w(TAG, "joinSharedAlbum : joinDialog == null");
            return;
        }
        final BaseActivity currentActivity = LemonApplication.getInstance().getActivityMonitor().getCurrentActivity();
        // Returning here leaves the right button disabled, since the re-enable step below is
        // skipped.
        if (!ActivityMonitor.isActivityAvailable(currentActivity)) {
            QiyiLog.w(TAG, "joinSharedAlbum : activity not available");
            return;
        }
        if (responseCode == ResponseCodeOK) {
            joinDialog.dismiss();
            currentActivity.startActivity(SchemeUtil.getAlbumShareDetailScheme(albumId, "Join"));
        } else {
            View rightButton = joinDialog.findViewById(R.id.btn_right);
            if (rightButton != null) {
                rightButton.setEnabled(true);
            }
            UiToast.makeText(LemonApplication.getInstance(), R.string.shared_album_join_failed, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The clipboard is overwritten so the same token is not read back by the next check; albumId
     * and statisticCe keep their values.
     */
    protected void onAllFinished() {
        removeTokenFromClipboard();
        token = null;
        joinDialog = null;
    }

    /**
     * Reads only the first item of the primary clip; a clip whose first item has no text yields
     * null, which isTokenValid rejects.
     */
    protected String getTokenFromClipboard() {
        String token = null;
        ClipboardManager clipboardManager = (ClipboardManager) LemonApplication.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboardManager != null) {
            ClipData clipData = clipboardManager.getPrimaryClip();
            if (clipData != null && clipData.getItemCount() > 0) {
                ClipData.Item clipDataItem = clipData.getItemAt(0);
                if (clipDataItem != null && clipDataItem.getText() != null) {
                    // getText returns a CharSequence, so it is converted to a String for the API
                    // call.
                    token = clipDataItem.getText().toString();
                }
            }
        }
        QiyiLog.d(TAG, "getTokenFromClipboard : " + token);
        return token;
    }

    protected void removeTokenFromClipboard() {
        ClipboardManager clipboardManager = (ClipboardManager) LemonApplication.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboardManager != null) {
            // Replaces the primary clip with empty plain text, which overwrites whatever the user
            // had copied, not only a token.
            clipboardManager.setPrimaryClip(ClipData.newPlainText("",""));
        }
    }

    protected boolean isTokenValid(String token) {
        if (StringUtil.isEmpty(token)) {
            return false;
        }
        return true;
    }

    /**
     * Builds the dialog without showing it; callers attach the dismiss listener and call show
     * themselves.
     */
    protected Dialog createDialog(Context context, DialogType type, ShareAlbumFromTokenBean bean,
                                  View.OnClickListener rightButtonListener, View.OnClickListener leftButtonListener){
        Dialog dialog = new Dialog(context, R.style.AlertDialog);
        LayoutInflater inflater = (LayoutInflater) LemonApplication.getInstance().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.layout_join_shared_album, null);

        // adapt for screen
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // The bottom margin is the virtual bar height minus the status bar height, so values of
        // 126 and 72 give a margin of 54, and a taller status bar gives a negative margin.
        int bottom = DensityUtil.getVirtualBarHeight(context) - DensityUtil.getStatusHeight(context);
        params.bottomMargin = bottom;
        view.findViewById(R.id.rl_join_shard_album_dialog).setLayoutParams(params);

        dialog.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        int titleStringId = R.string.shared_album_join_title;
        // Join keeps the default title; Jump and Full each replace it with their own string.
        if (type != DialogType.Join) {
            if (type == DialogType.Jump) {
                titleStringId = R.string.shared_album_join_jump_title;
            } else if (type == DialogType.Full) {
                titleStringId = R.string.shared_album_join_full_title;
            }
        }
        ((TextView)view.findViewById(R.id.tv_join_shard_album_title)).setText(titleStringId);

        String albumName = "";
        String albumInfo = "";
        if (bean != null && bean.data != null) {
            // album name
            if (bean.data.albumName != null) {
                albumName = bean.data.albumName;
            }
            // album info(creator and create time)
            String albumCreateTime = bean.data.albumCreateTime;
            String createDate = "";
            // A value "X Y" keeps "X"; with no space (-1) or only a leading space (0), the whole
            // string is shown.
            int spaceIndex = albumCreateTime.lastIndexOf(' ');
            if (spaceIndex > 0 && spaceIndex < albumCreateTime.length()) { // keep only the date part before the last space
                createDate = albumCreateTime.substring(0, spaceIndex);
            } else {
                createDate = albumCreateTime; // format error ? we show anyway.
            }
            String creator = bean.data.albumCreatorName;
            albumInfo = String.format("%s 创建于 %s", creator, createDate);
        }
        ((TextView)view.findViewById(R.id.tv_join_shard_album_name)).setText(albumName);
        ((TextView)view.findViewById(R.id.tv_join_shard_album_info)).setText(albumInfo);

        RoundImageView uiTagImage = view.findViewById(R.id.iv_join_shard_album_image);
        uiTagImage.setRadius(UiUtil.dip2px(LemonApplication.getInstance(), 6.25f));
        ImageService.LoadImageParams imageParams = new ImageService.LoadImageParams(context);
        imageParams.errorId = R.drawable.bg_default_photo;
        imageParams.defaultId = R.drawable.bg_default_photo;

        RelativeLayout rl_btn = (RelativeLayout) view.findViewById(R.id.rl_btn);
        RelativeLayout rl_2btn = (RelativeLayout) view.findViewById(R.id.rl_2btn);
        RelativeLayout rl_3btn = (RelativeLayout) view.findViewById(R.id.rl_3btn);
        // All three button rows are hidden first so exactly one is made visible below; rl_3btn
        // stays hidden for every type.
        rl_btn.setVisibility(View.GONE);
        rl_2btn.setVisibility(View.GONE);
        rl_3btn.setVisibility(View.GONE);
        if (type == DialogType.Join || type == DialogType.Jump) {
            rl_2btn.setVisibility(View.VISIBLE);
            TextView leftButton = view.findViewById(R.id.btn_left);
            leftButton.setText(R.string.common_cancel);
            leftButton.setOnClickListener(leftButtonListener);
            TextView rightButton = view.findViewById(R.id.btn_right);
            // Join and Jump share the two-button layout and differ only in the right button's text
            // and listener.
            rightButton.setText(type == DialogType.Join ? R.string.shared_album_join_ok : R.string.shared_album_join_jump);
            rightButton.setOnClickListener(rightButtonListener);
        } else {
            rl_btn.setVisibility(View.VISIBLE);
            TextView button = view.findViewById(R.id.btn);
            button.setText(R.string.shared_album_join_full_ok);
            // The full dialog's single button uses rightButtonListener, so any leftButtonListener
            // passed for this type is not used.
            button.setOnClickListener(rightButtonListener);
        }

        return dialog;
    }

}
