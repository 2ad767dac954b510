/*
 * Runs the settings screen: account section, mobile-network download switch, cache size and
 * clearing, and links to about, privacy and feedback pages. The fragment registers with EventBus
 * for its whole life so a logout hides the account section. Logout and account deletion leave this
 * activity and then poll every 10 ms on the UI thread until another activity is in front, so login
 * or a warning dialog can open there. Cache size is measured by one AsyncTask; only after it
 * reports does the clear button get a listener that starts a second task to delete the caches.
 */
package com.iqiyi.lemon.ui.mycenter;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.iqiyi.lemon.R;
import com.iqiyi.lemon.app.LemonApplication;
import com.iqiyi.lemon.common.fragment.BaseFragment;
import com.iqiyi.lemon.common.widget.UiAlertDialog;
import com.iqiyi.lemon.service.netstate.NetstateService;
import com.iqiyi.lemon.service.passport.PassportService;
import com.iqiyi.lemon.ui.home.HomePageActivity;
import com.iqiyi.lemon.utils.FileUtil;
import com.iqiyi.lemon.utils.SchemeUtil;
import com.iqiyi.lemon.utils.StatusBarUtil;
import com.iqiyi.lemon.utils.Util;

import java.io.File;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SettingFragment extends BaseFragment {
    private View btnLogout;
    private View btnClearCache;
    private View btnAboutUs;
    private View btnBack;
    private View btnDeleteAccount;
    private View btnPrivacy;
    private View viewAccount;
    private TextView txtCache;
    private Switch switchNet;
    private View btnFeedback;

    private static final String FEEDBACK_URL = "https://feedback.example/feedback/mobile/feedback.html?entranceId=youbing_suggest&locale=zh&feature-upload=0";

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
    public void onLogoutEvent(PassportService.LogoutEvent event) {
        // The null check covers an event that arrives before initView has looked up the view.
        if (viewAccount != null) {
            viewAccount.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initView(View rootView, LayoutInflater inflater) {
        StatusBarUtil.setStatusBarIcon(getActivity());
        viewAccount = rootView.findViewById(R.id.setting_view_account);
        viewAccount.setVisibility(PassportService.getInstance().isLogin() ? View.VISIBLE : View.GONE);

        btnLogout = rootView.findViewById(R.id.setting_btn_logout);
        btnClearCache = rootView.findViewById(R.id.setting_btn_clearcache);
        btnAboutUs = rootView.findViewById(R.id.setting_btn_aboutus);
        btnBack = rootView.findViewById(R.id.setting_btn_back);
        btnDeleteAccount = rootView.findViewById(R.id.setting_btn_delete_account);
        btnPrivacy = rootView.findViewById(R.id.setting_btn_privacy);
        txtCache = (TextView) rootView.findViewById(R.id.setting_txt_cache);
        switchNet = (Switch) rootView.findViewById(R.id.setting_switch_net);
        btnFeedback = rootView.findViewById(R.id.setting_btn_feedback);

        // The size stays blank until GetCacheSizeTask reports.
        txtCache.setText("");
        switchNet.setChecked(NetstateService.isMobileNetDownloadEnable());
        switchNet.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                NetstateService.setMobileNetDownloadEnable(isChecked);
            }
        });
        btnLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The positive button cancels and the negative button logs out, so the roles are
                // the reverse of their names.
                new UiAlertDialog.Builder(getContext())
                        .setTitle(R.string.account_logout_msg)
                        .setPositiveButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton(R.string.account_logout, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                PassportService.getInstance().logout();
                                finishActivity();
                                // Wait until the home page is in front, then open login
                                Util.runOnUIThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Activity activity = LemonApplication.getInstance().getCurrentActivity();
                                        if (activity instanceof HomePageActivity) {
                                            PassportService.getInstance().toLogin(activity);
                                        } else {
                                            Util.runOnUIThread(this, 10);
                                        }
                                    }
                                }, 10);
                            }
                        })
                        .create()
                        .show();
            }
        });
        btnAboutUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(SchemeUtil.getAboutUsScheme());
            }
        });
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishActivity();
            }
        });
        btnDeleteAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The poll is scheduled before toLogout leaves this activity, so the warning
                // appears on whichever activity comes to front next.
                showDeleteAccountWarningDialogOnNextActivity();
                PassportService.getInstance().toLogout(getActivity());
            }
        });
        btnPrivacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(SchemeUtil.PRIVACY_SETTING_SCHEME);
            }
        });
        btnFeedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(SchemeUtil.getWebviewScheme(FEEDBACK_URL, ""));
            }
        });

        new GetCacheSizeTask().execute();
    }

    // Polls until another activity is in front, then shows the warning there
    private void showDeleteAccountWarningDialogOnNextActivity() {
        // Captured now so the poll can tell when this activity is no longer the current one.
        final Activity thisActivity = getActivity();

        Util.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                Activity currentActivity = LemonApplication.getInstance().getCurrentActivity();
                // A null current activity means nothing is in front yet, so it keeps waiting like
                // it does while this activity is still current.
                if (currentActivity == thisActivity || currentActivity == null) {
                    Util.runOnUIThread(this, 10);
                } else {
                    UiAlertDialog.Builder dialogBuilder = new UiAlertDialog.Builder(currentActivity);
                    UiAlertDialog dialog = dialogBuilder.setTitle(R.string.account_delete_ask)
                            .setPositiveButton(R.string.i_know, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .create();
                    dialog.show();
                }
            }
        }, 10);
    }

    @Override
    protected int attachLayoutId() {
        return R.layout.fragment_setting;
    }

    @Override
    protected String tag() {
        return "SettingFragment";
    }

    /**
     * Sums the sizes of the internal and external cache directories off the UI thread, skipping
     * either that is null.
     */
    private class GetCacheSizeTask extends AsyncTask<Void, Void, Long> {
        @Override
        protected Long doInBackground(Void... params) {
            long size = 0;
            try {
                File cacheDir = LemonApplication.getInstance().getCacheDir();
                File externalCacheDir = LemonApplication.getInstance().getExternalCacheDir();
                if (cacheDir != null) {
                    size += FileUtil.getSize(cacheDir);
                }

                if (externalCacheDir != null) {
                    size += FileUtil.getSize(externalCacheDir);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return size;
        }

        @Override
        protected void onPostExecute(Long size) {
            // Converts bytes to megabytes; for example 5,242,880 bytes is 5.0MB.
            float cacheSizeMB = (float) size / 1024 / 1024;
            // Float.MIN_VALUE is the smallest positive float, so any nonzero size is printed with
            // one decimal place and only zero gives the short label.
            txtCache.setText(cacheSizeMB > Float.MIN_VALUE ? String.format(Locale.ENGLISH, "%.1fMB", cacheSizeMB) : "0M");
            // The button gets a listener only once the size is known, so taps before then do
            // nothing.
            btnClearCache.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new ClearCacheSizeTask().execute();
                    // Removing the listener right away means taps during clearing cannot start a
                    // second task.
                    btnClearCache.setOnClickListener(null);
                }
            });
        }
    }

    private class ClearCacheSizeTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            try {
                Glide.get(LemonApplication.getInstance()).clearDiskCache();
                File cacheDir = LemonApplication.getInstance().getCacheDir();
                File externalCacheDir = LemonApplication.getInstance().getExternalCacheDir();
                if (cacheDir != null) {
                    FileUtil.deleteFileOrDir(cacheDir);
                }

                if (externalCacheDir != null) {
                    FileUtil.deleteFileOrDir(externalCacheDir);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // The size is set to zero without measuring again, even if a delete failed.
            txtCache.setText("0MB");
            showClearSuccessToast();
            // After clearing, further taps only repeat the toast instead of clearing again.
            btnClearCache.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showClearSuccessToast();
                }
            });
        }
    }

    private void showClearSuccessToast() {
        // Uses the application context, so the toast does not depend on this fragment still being
        // attached.
        Toast.makeText(LemonApplication.getInstance(), "缓存已清理", Toast.LENGTH_SHORT).show();
    }
}
