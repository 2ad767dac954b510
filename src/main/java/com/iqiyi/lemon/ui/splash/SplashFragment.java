/*
 * Runs the splash screen's start-up decision. onCreate loads config, sends start-up statistics and
 * starts an asynchronous app-update check, while initView either waits one second or, without
 * saved consent, shows the privacy dialogs. checkShowUpdateDialog is reached from that delay, from
 * a consent click, or early from an update response that lands while the delay is still pending.
 * It then either prompts for an update or calls goon to open the permission-check screen and
 * finish. Accepting an update downloads the APK through DownloadManager, and
 * DownloadCompleteReceiver installs it after a package and signature check.
 */
package com.iqiyi.lemon.ui.splash;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.iqiyi.lemon.R;
import com.iqiyi.lemon.app.LemonApplication;
import com.iqiyi.lemon.common.QiyiLog;
import com.iqiyi.lemon.common.fragment.BaseFragment;
import com.iqiyi.lemon.common.widget.UiAlertDialog;
import com.iqiyi.lemon.service.config.ConfigService;
import com.iqiyi.lemon.service.data.LemonApi;
import com.iqiyi.lemon.service.data.bean.CheckAppUpdateBean;
import com.iqiyi.lemon.service.statistics.StartupStatisticsService;
import com.iqiyi.lemon.service.statistics.StatisticService;
import com.iqiyi.lemon.service.systeminfo.SystemInfoService;
import com.iqiyi.lemon.utils.SchemeUtil;
import com.iqiyi.lemon.utils.SharedPreferencesUtil;
import com.iqiyi.lemon.utils.StringUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SplashFragment extends BaseFragment {
    /**
     * Preference key holding when the update dialog was last shown, used to limit the
     * normal-update prompt to once per local calendar day.
     */
    private static final String PrefKeyLastShowUpdateDialogTimestamp = "PrefKeyLastShowUpdateDialogTimestamp";
    /**
     * Values of the server's app_update_type; any other value, including the default 0, means no
     * prompt.
     */
    private static final int UpdateStatusForce = 2;
    private static final int UpdateStatusNormal = 1;

    private Handler handler;
    /**
     * Non-null only while the one-second splash delay is pending; the update callback uses this to
     * tell whether it may still decide early.
     */
    private Runnable delayRunnable = null;
    private String externalQueryParams = null;

    private int updateStatus = 0;
    private String updateTips = null;
    private String updateUrl = null;

    @Override
    protected int attachLayoutId() {
        return R.layout.fragment_splash;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getQueryParameter returns the decoded value, so the outer launch query arrives here as
        // its original string for goon to forward; null when the parameter is absent.
        externalQueryParams = getUri().getQueryParameter("external_query_params");
        QiyiLog.d(tag(), "onCreate : externalQueryParams : " + externalQueryParams);

        handler = new Handler();
        ConfigService.getInstance().loadConfig();

        sendStartupStatistic();
        // The update check runs asynchronously from here and races the one-second delay set up in
        // initView.
        checkAppUpdate();
    }

    @Override
    public void onDestroy() {
        // Removing the pending delay stops it from navigating after the fragment is gone.
        super.onDestroy();
        if (delayRunnable != null) {
            handler.removeCallbacks(delayRunnable);
        }
    }

    private void sendStartupStatistic() {
        //start stat
        StartupStatisticsService.getInstance().sendStartupData(new StartupStatisticsService.StartupStatisticCallback() {
            @Override
            public void onFinish(boolean success) {
                LemonApplication.getInstance().notifyXCrashAppInited();
            }
        });
        StatisticService.getInstance().onAppStartupBegin();
    }

    @Override
    protected String tag() {
        return "SplashFragment";
    }

    @Override
    protected void initView(View view, LayoutInflater layoutInflater) {
        TextView title = (TextView)view.findViewById(R.id.splash_title);
        title.setText("");

        // Without saved consent the privacy dialog replaces the delay, and agreeing goes straight
        // to checkShowUpdateDialog.
        boolean agreedPrivacy = SharedPreferencesUtil.getBoolean("agreePrivacy", false);
        if (agreedPrivacy) {
            delayRunnable = new Runnable() {
                @Override
                public void run() {
                    // Cleared first, so a late update response sees the delay as over and does not
                    // run the decision a second time.
                    delayRunnable = null;
                    checkShowUpdateDialog();
                }
            };
            handler.postDelayed(delayRunnable, 1000);
        } else {
            showPrivacyDialog();
        }

        Activity activity = getActivity();
        if (activity != null) {
            Window window = activity.getWindow();

            if (window != null) {
                View decorView = window.getDecorView();
                if (decorView != null) {
                    // Lays content out behind the system bars for a full-screen splash.
                    int option = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                    decorView.setSystemUiVisibility(option);
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    window.setStatusBarColor(Color.TRANSPARENT);
                }

                // KitKat lacks setStatusBarColor, so a translucent status flag is used there
                // instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    //透明状态栏
                    window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                }
            }
        }
    }

    /**
     * A forced update with a URL always prompts; a normal update with a URL prompts only when the
     * stored show time falls on a different day than now; anything else continues via goon.
     */
    private void checkShowUpdateDialog() {
        if ((updateStatus == UpdateStatusNormal || updateStatus == UpdateStatusForce) && !StringUtil.isEmpty(updateUrl)) {
            if (updateStatus == UpdateStatusForce) {
                showAppUpdateDialog();
            } else {
                // A stored 0 means never shown; it formats to the epoch day, which differs from
                // today, so the dialog appears. Example: last shown at 09:00 and checked again at
                // 18:00 the same day gives equal strings, so goon runs.
                long lastShowTimestamp = LemonApplication.getInstance().getSharedPreferences().getLong(PrefKeyLastShowUpdateDialogTimestamp, 0);

                String today = getDateStr(SystemInfoService.getInstance().getTimestamp());
                String lastDateStr = getDateStr(lastShowTimestamp);
                if (today.equals(lastDateStr)) {
                    goon();
                } else {
                    showAppUpdateDialog();
                }
            }
        } else {
            goon();
        }
    }

    private String getDateStr(long timestamp) {
        Date d = new Date(timestamp);
        // Days are compared as yyyy-MM-dd in the default time zone, so a new day starts at local
        // midnight, not 24 hours after the last prompt.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        return sdf.format(d);
    }

    /**
     * Every path except a forced update ends here: open the permission-check scheme with the outer
     * query, then finish this activity.
     */
    private void goon() {
        startActivity(SchemeUtil.getCheckPermissionScheme(externalQueryParams));

        finishActivity();
    }

    /**
     * Consent is saved before the check, so the next launch takes the one-second delay path
     * instead of the dialog.
     */
    private void onAgreeClick() {
        SharedPreferencesUtil.saveBoolean("agreePrivacy", true);
        checkShowUpdateDialog();
    }

    private void showPrivacyDialog() {
        UiAlertDialog dialog = new UiAlertDialog.Builder(getContext())
                .setTitle(R.string.user_agreement)
                .setMessage(StringUtil.htmlToSpannableStringBuilder(getString(R.string.user_agreement_message)))
                .setGravity(Gravity.LEFT)
                .setNegativeButton(R.string.agree_continue, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onAgreeClick();
                        dialog.dismiss();
                    }
                }).setPositiveButton(R.string.disagree, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Declining does not exit; it opens a second dialog whose only button is
                        // agree.
                        showForceDialog();
                        dialog.dismiss();
                    }
                })
                .setCancelOnBackPress(false)
                .setCancelOnOutsideClick(false)
                .create();
        dialog.show();
    }

    private void showForceDialog() {
        UiAlertDialog dialog = new UiAlertDialog.Builder(getContext())
                .setTitle(R.string.user_agreement_tip)
                .setMessage(StringUtil.htmlToSpannableStringBuilder(getString(R.string.user_agreement_tip_message)))
                .setGravity(Gravity.LEFT)
                .setPositiveButton(R.string.agree_continue, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onAgreeClick();
                        dialog.dismiss();
                    }
                }).setCancelOnOutsideClick(false)
                .setCancelOnBackPress(true)
                .create();

        // Back press on the second dialog is the only way to decline, and it closes the activity
        // without opening the next screen.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finishActivity();
            }
        });
        dialog.show();
    }

    private void checkAppUpdate() {
        LemonApi.getInstance().checkAppUpdate(SystemInfoService.getInstance().getAppVersion(), SystemInfoService.getInstance().getChannelName(), new Callback<CheckAppUpdateBean>() {
            @Override
            public void onResponse(Call<CheckAppUpdateBean> call, Response<CheckAppUpdateBean> response) {
                // Only HTTP 200 counts; any other code or a network failure leaves updateStatus at
                // 0, so no prompt is shown.
                if (response.code() == 200) {
                    onResult(true, response.body());
                } else {
                    onResult(false, null);
                }
            }

            @Override
            public void onFailure(Call<CheckAppUpdateBean> call, Throwable t) {
                onResult(false, null);
            }

            private void onResult(boolean success, CheckAppUpdateBean bean) {
                QiyiLog.d(tag(), "checkAppUpdate.onResult : " + success);
                if (success && bean != null && bean.data != null) {
                    QiyiLog.d(tag(), "checkAppUpdate.onResult : " + bean.data.app_update_type + ", " + bean.data.download_url);
                    try {
                        // A non-numeric type leaves updateStatus as it was, which the decision
                        // step treats as no update.
                        updateStatus = Integer.parseInt(bean.data.app_update_type);
                    } catch (Exception e) {
                        //DO NOTHING.
                    }
                    updateUrl = bean.data.download_url;

                    QiyiLog.d(tag(), "checkAppUpdate.onResult AA");
                    Activity activity = getActivity();
                    // Skips acting on an activity that is finishing or already destroyed.
                    if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                        QiyiLog.d(tag(), "checkAppUpdate.onResult BB");

                        //仍在延时显示SplashView的状态
                        if (delayRunnable != null) {
                            QiyiLog.d(tag(), "checkAppUpdate.onResult CC");

                            // The response beat the delay, so the delay is cancelled and the
                            // decision made now. A response after the delay fired is ignored here;
                            // while the privacy dialog is open, onAgreeClick picks up the stored
                            // values instead.
                            handler.removeCallbacks(delayRunnable);
                            checkShowUpdateDialog();
                        }
                    }
                }
            }
        });
    }

    /**
     * A forced update gets one non-cancellable button that starts the download and then shows a
     * non-cancellable downloading dialog, never calling goon. A normal update lets the user update
     * or cancel, and either choice or a back press continues via goon.
     */
    private void showAppUpdateDialog() {
        String tips = updateTips;

        if (StringUtil.isEmpty(tips)) {
            if (updateStatus == UpdateStatusForce) {
                tips = LemonApplication.getInstance().getString(R.string.app_update_tips_force);
            } else {
                tips = LemonApplication.getInstance().getString(R.string.app_update_tips_normal);
            }
        }

        UiAlertDialog.Builder builder = new UiAlertDialog.Builder(getContext())
                .setTitle(tips)
                .setGravity(Gravity.CENTER);

        if (updateStatus == UpdateStatusForce) {
            builder.setNegativeButton(R.string.app_update_btn_update, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    startDownloadApp();

                    UiAlertDialog paddingDialog = new UiAlertDialog.Builder(getContext())
                            .setTitle(R.string.app_update_tips_force_downloading)
                            .setGravity(Gravity.CENTER)
                            .setCancelOnOutsideClick(false)
                            .setCancelOnBackPress(false)
                            .create();
                    paddingDialog.show();
                }
            }).setCancelOnOutsideClick(false)
                    .setCancelOnBackPress(false);
        } else {
            builder.setNegativeButton(R.string.app_update_btn_update, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();

                    // goon runs before the download starts; the download and its receiver use the
                    // application context, so they outlive the finished activity.
                    goon();
                    startDownloadApp();
                }
            }).setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    goon();
                }
            }).setCancelOnOutsideClick(false)
                    .setCancelOnBackPress(true);
        }

        UiAlertDialog dialog = builder.create();
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                goon();
            }
        });
        dialog.show();

        // The show time is saved for both update types, though only the normal path reads it back.
        LemonApplication.getInstance().getSharedPreferences().edit().putLong(PrefKeyLastShowUpdateDialogTimestamp, SystemInfoService.getInstance().getTimestamp()).apply();
    }

    private void startDownloadApp() {
        // checkShowUpdateDialog already requires a non-empty URL before any dialog appears.
        if (StringUtil.isEmpty(updateUrl)) {
            QiyiLog.w(tag(), "startDownloadApp : invalid updateUrl : " + updateUrl);
            return;
        }

        String apkPath = LemonApplication.getInstance().getExternalFilesDir(null) + File.separator + "lemon_update.apk";
        //先删除存在的apk文件.
        File apkFile = new File(apkPath);
        // Removing the old file lets the new download be written under the exact name the receiver
        // will open.
        if (apkFile.exists()) {
            apkFile.delete();
        }

        QiyiLog.d(tag(), "startDownloadApp : " + apkPath);
        DownloadCompleteReceiver receiver = new DownloadCompleteReceiver(apkPath);
        IntentFilter intentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // Registered on the application context before the download is enqueued, so a quick
        // completion is not missed and the receiver outlives this fragment; it unregisters itself.
        LemonApplication.getInstance().registerReceiver(receiver, intentFilter);

        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(updateUrl));
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        request.setTitle(LemonApplication.getInstance().getString(R.string.app_update_notification_title));
        request.setDescription(LemonApplication.getInstance().getString(R.string.app_update_notification_content));
        // Same directory and file name as apkPath above, which is the path the receiver checks and
        // installs.
        request.setDestinationInExternalFilesDir(LemonApplication.getInstance(), "", "lemon_update.apk");

        DownloadManager manager = (DownloadManager) LemonApplication.getInstance().getSystemService(Context.DOWNLOAD_SERVICE);
        if (manager != null) {
            manager.enqueue(request);
        }
    }

    /**
     * Installs the downloaded APK when a download-complete broadcast arrives, once the file is
     * confirmed to carry this app's package name and matching signatures.
     */
    public static class DownloadCompleteReceiver extends BroadcastReceiver {
        private String apkPath = null;

        public DownloadCompleteReceiver(String apkPath) {
            this.apkPath = apkPath;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            QiyiLog.d("DownloadCompleteReceiver", "onReceive : " + intent);
            if (intent != null && intent.getAction() != null && intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
                // The first download-complete broadcast received unregisters the receiver, so it
                // handles at most one completion.
                LemonApplication.getInstance().unregisterReceiver(this);
                installApk(context);
            }
        }

        private void installApk(Context context) {
            try {
                if (!isSignedLikeInstalledApp(context, apkPath)) {
                    QiyiLog.w("DownloadCompleteReceiver", "installApk : package or signature mismatch : " + apkPath);
                    return;
                }

                Uri apkUri = null;
                File f = new File(apkPath);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    QiyiLog.d("DownloadCompleteReceiver", "installApk : " + apkPath + ", " + f);
                    apkUri = FileProvider.getUriForFile(LemonApplication.getInstance(), LemonApplication.getInstance().getPackageName() + ".appupdate.fileprovider", f);
                } else {
                    apkUri = Uri.fromFile(f);
                }

                QiyiLog.d("DownloadCompleteReceiver", "installApk : " + apkUri);

                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(apkUri, "application/vnd.android.package-archive");

                // NEW_TASK is needed because this context is not an Activity; the read grant lets
                // the installer open the content URI.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                context.startActivity(intent);
            } catch (Exception e) {
                // Any failure, including a package lookup error from the signature check, is only
                // logged and nothing is installed.
                QiyiLog.w("DownloadCompleteReceiver", "installApk failed : " + e);
            }
        }

        /**
         * True only when the archive parses, declares this app's package name, has at least one
         * signature, and its signature array equals the installed one element by element in order.
         * For example, a file signed with another key, or one that fails to parse and yields null,
         * returns false.
         */
        private static boolean isSignedLikeInstalledApp(Context context, String path) throws PackageManager.NameNotFoundException {
            PackageManager pm = context.getPackageManager();
            PackageInfo archiveInfo = pm.getPackageArchiveInfo(path, PackageManager.GET_SIGNATURES);
            if (archiveInfo == null || !context.getPackageName().equals(archiveInfo.packageName)) {
                return false;
            }
            PackageInfo installedInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] archiveSignatures = archiveInfo.signatures;
            Signature[] installedSignatures = installedInfo.signatures;
            if (archiveSignatures == null || archiveSignatures.length == 0 || installedSignatures == null) {
                return false;
            }
            return Arrays.equals(archiveSignatures, installedSignatures);
        }
    }
}
