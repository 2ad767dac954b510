/*
 * Gate screen that makes sure the album permission is granted and the user is logged in before it
 * opens the home page and finishes its own activity. onCreate keeps the external_query_params
 * value from the fragment's URI so that every home-page jump carries it along. initView locks the
 * screen to portrait and runs checkPermission at once, and tapping rl_btn runs it again. When the
 * permission is missing it asks the system; onRequestPermissionsResult then either goes on or
 * shows rl_body as a retry prompt. gotoHomePage sends a logged-out user to login, and the
 * LoginEvent that arrives through EventBus re-enters gotoHomePage with the certification step
 * turned on.
 */
package com.iqiyi.lemon.ui.localalbum.fragment;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.iqiyi.lemon.R;
import com.iqiyi.lemon.common.QiyiLog;
import com.iqiyi.lemon.demo.SchemeDemoFragment;
import com.iqiyi.lemon.service.giftemplate.ResultCallback;
import com.iqiyi.lemon.service.passport.PassportService;
import com.iqiyi.lemon.service.permission.PermissionService;
import com.iqiyi.lemon.ui.cert.manager.InfoAuthManager;
import com.iqiyi.lemon.utils.SchemeUtil;

import io.reactivex.functions.Consumer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CheckPermissonFragment extends SchemeDemoFragment {
    private RelativeLayout rl_body;
    private RelativeLayout rl_btn;

    private String externalQueryParams = null;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Read before super.onCreate, so the field is set before any base-class setup runs. It
        // stays null when the URI has no such query parameter.
        externalQueryParams = getUri().getQueryParameter("external_query_params");

        QiyiLog.d(tag(), "onCreate : externalQueryParams : " + externalQueryParams);

        super.onCreate(savedInstanceState);

        // This pairs with the unregister in onDestroy. Without that pair, EventBus would keep a
        // reference to the destroyed fragment and keep delivering LoginEvent to it.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread because gotoHomePage starts activities and finishes this one.
     * Passing true routes the jump through the user-info refresh and check first.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginEvent(PassportService.LoginEvent loginEvent){
        // 登录成功
        // 跳转到首页
        gotoHomePage(true);
    }



    @Override
    protected int attachLayoutId() {
        return R.layout.fragment_check_permission;
    }

    @Override
    protected String tag() {
        return "CheckPermissonFragment";
    }

    @Override
    protected void initView(View fragmentView, LayoutInflater inflater) {
        // 屏幕方向设置为竖屏
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        rl_body = fragmentView.findViewById(R.id.rl_body);
        rl_btn = fragmentView.findViewById(R.id.rl_btn);

        rl_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkPermission();
            }
        });

        checkPermission();
    }

    /**
     * 检测相册读写权限
     */
    private void checkPermission(){
        // The retry prompt is hidden on every check. It is only shown again when a permission
        // result comes back without the album permission.
        rl_body.setVisibility(View.GONE);

        if(!PermissionService.getInstance().checkSystemPermission("Album")){
            // 没有权限
            PermissionService.getInstance().requestSystemPermission(this, "Album");
        }
        else{
            // 跳转到首页
            gotoHomePage(false);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        QiyiLog.d(TAG, "onRequestPermissionsResult:requestCode = " + requestCode);

        // The request code and result arrays are not inspected. The permission state is queried
        // again from PermissionService, so every result leads to the same decision.
        if (PermissionService.getInstance().checkSystemPermission("Album")) {
            gotoHomePage(false);
        } else {
            rl_body.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Logged in with isJumpCertificationPage true: user info is refreshed, then checkUserInfo
     * runs, and the home page opens only once it emits. Logged in with false: the refresh is fired
     * with no callback and the jump happens right away. Logged out: the login page opens and this
     * screen stays until a LoginEvent arrives.
     */
    @SuppressLint("CheckResult")
    private void gotoHomePage(boolean isJumpCertificationPage){

        boolean isLogin = PassportService.getInstance().isLogin();

        if (isLogin) {
            if (isJumpCertificationPage) {
                InfoAuthManager.getInstance().updateUserInfo(new ResultCallback<Boolean>() {
                    @Override
                    public void onResult(Boolean result) {
                        // The refresh result is ignored. checkUserInfo is subscribed with only a
                        // value consumer, so the home page opens and this activity finishes only
                        // when it emits a result.
                        InfoAuthManager.getInstance().checkUserInfo(CheckPermissonFragment.this, true, true, 0)
                                .subscribe(new Consumer<InfoAuthManager.CheckUserInfoResult>() {
                                    @Override
                                    public void accept(InfoAuthManager.CheckUserInfoResult checkUserInfoResult) throws Exception {
                                        startActivity(SchemeUtil.getHomePageScheme(externalQueryParams));
                                        finishActivity();
                                    }
                                });
                    }
                });
            }else {
                InfoAuthManager.getInstance().updateUserInfo(null);
                startActivity(SchemeUtil.getHomePageScheme(externalQueryParams));
                finishActivity();
            }

        } else {
            PassportService.getInstance().toLogin(getActivity());
        }
    }

}
