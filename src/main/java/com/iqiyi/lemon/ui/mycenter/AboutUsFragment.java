/*
 * About screen that shows the app version from SystemInfoService, closes on the back button, and
 * opens the user agreement or privacy page, both taken from string resources, in a new in-app web
 * view.
 */
package com.iqiyi.lemon.ui.mycenter;

import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.iqiyi.lemon.R;
import com.iqiyi.lemon.common.activity.BaseActivity;
import com.iqiyi.lemon.common.fragment.BaseFragment;
import com.iqiyi.lemon.service.systeminfo.SystemInfoService;
import com.iqiyi.lemon.ui.webview.WebviewFragment;
import com.iqiyi.lemon.utils.StatusBarUtil;

public class AboutUsFragment extends BaseFragment {

    private View btnCancel;
    private View btnLicense;
    private View btnPrivacy;
    private TextView txtVersion;

    @Override
    protected void initView(View rootView, LayoutInflater inflater) {
        // All four views are looked up in fragment_about_us and must exist there, since each is
        // used without a null check.
        StatusBarUtil.setStatusBarIcon(getActivity());
        btnCancel = rootView.findViewById(R.id.aboutus_btn_back);
        btnLicense = rootView.findViewById(R.id.aboutus_btn_license);
        btnPrivacy = rootView.findViewById(R.id.aboutus_btn_privacy);
        txtVersion = (TextView) rootView.findViewById(R.id.aboutus_version);
        // The version text is filled once here and is not refreshed later.
        txtVersion.setText(SystemInfoService.getInstance().getAppVersion());
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishActivity();
            }
        });
        btnLicense.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUrl(getString(R.string.user_agreement_url));
            }
        });
        btnPrivacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUrl(getString(R.string.user_privacy_url));
            }
        });
    }

    /**
     * Opens the page only when the host activity is a BaseActivity, because startNewWebview takes
     * one; otherwise the tap does nothing.
     */
    private void openUrl(String url) {
        FragmentActivity activity = getActivity();
        if (activity instanceof BaseActivity) {
            WebviewFragment.startNewWebview((BaseActivity)activity, url);
        }
    }

    @Override
    protected int attachLayoutId() {
        return R.layout.fragment_about_us;
    }

    @Override
    protected String tag() {
        return "AboutUsFragment";
    }
}
