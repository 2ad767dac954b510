/*
 * Offers login by way of an account signed in on another app reached through InterflowSdk. Each
 * onResume asks InterflowSdk for that app's user info and rewires the main button: if signed in,
 * it fetches an interflow token and logs in with it; if not, it starts that app's login screen
 * with a fresh request key. The key is kept in iqiyiLoginKey and saved with the instance state,
 * because the answer comes back later through onNewIntent, where the encrypted token is decrypted
 * with it and passed to tokenLogin. A failed launch falls back to password login through
 * OtherWayView, and the top-right button hands over to PhoneAccountActivity.
 */
package org.velreren.android.video.ui.account.interflow;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.iqiyi.passportsdk.Passport;
import com.iqiyi.passportsdk.interflow.InterflowSdk;
import com.iqiyi.passportsdk.interflow.api.InterflowApi;
import com.iqiyi.passportsdk.interflow.callback.GetInterflowTokenCallback;
import com.iqiyi.passportsdk.interflow.callback.GetIqiyiUserInfoCallback;
import com.iqiyi.passportsdk.interflow.core.InterflowObj;
import com.iqiyi.passportsdk.interflow.safe.DataEncryptor;
import com.iqiyi.passportsdk.login.LoginFlow;
import com.iqiyi.passportsdk.register.RequestCallback;
import com.iqiyi.passportsdk.utils.PassportLog;
import com.iqiyi.passportsdk.utils.PassportPingback;
import com.iqiyi.passportsdk.utils.PsdkUtils;

import org.velreren.android.video.ui.account.PhoneAccountActivity;
import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.base.AccountBaseActivity;
import org.velreren.android.video.ui.account.login.OtherWayView;
import org.velreren.android.video.ui.account.util.PassportHelper;
import org.velreren.android.video.ui.account.view.PDraweeView;
import org.velreren.android.video.ui.account.view.PViewConfig;

/**
 * 互通登录中间页，生成token,或者跳转到登录界面去取token;
 */

public class InterflowActivity extends AccountBaseActivity {

    /**
     * Set as the LoginFlow page tag and used as the log tag.
     */
    public static final String PAG_TAG = "InterflowActivity";

    private PDraweeView logoView;
    private TextView tv_interflow_name;
    private TextView tv_btn1;
    private OtherWayView other_way_view;

    /**
     * Request key from DataEncryptor; onNewIntent acts only when it is above 0, which rules out
     * the default 0 before toIqiyiLogin has run.
     */
    private long iqiyiLoginKey;

    public static void start(Activity activity) {
        Intent intent = new Intent(activity,InterflowActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LoginFlow.get().setPageTag(PAG_TAG);
        // Restores the key so that a result delivered after the activity was recreated can still
        // be decrypted.
        if(savedInstanceState != null){
            //as to handle result ;
            iqiyiLoginKey = savedInstanceState.getLong("iqiyiLoginKey");
        }
        initView();
    }

    /**
     * 初始化基本的画面
     */
    private void initView() {
        setContentView(R.layout.psdk_interflow);

        PassportHelper.buildDefaultProtocolText((this),(TextView)findViewById(R.id.psdk_tv_protocol));
        tv_interflow_name = (TextView)findViewById(R.id.tv_interflow_name);
        tv_btn1 = (TextView)findViewById(R.id.tv_btn1);
        logoView = (PDraweeView)findViewById(R.id.iv_icon_logo);
        other_way_view = (OtherWayView)findViewById(R.id.other_way_view);

        findViewById(R.id.phoneTitleBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.btn_top_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PassportPingback.click("psprt_reg", getRpage());
                // Passes action 4 and no data to PhoneAccountActivity, and this page closes.
                jumpToPage(4, null);
            }
        });

        PViewConfig.apply(this);
    }

    @Override
    protected void onResume() {
        // Querying on every resume refreshes the screen after the user comes back from the other
        // app's login.
        super.onResume();
        //判断互通登录往回走的;
        getIqiyiLoginInfo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(other_way_view != null){
            other_way_view.release();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (iqiyiLoginKey > 0) {
            InterflowObj obj = (InterflowObj) PsdkUtils.getParcelableExtra(intent, "EXTRA_INTERFLOW_OBJ");
            if (obj != null && !TextUtils.isEmpty(obj.interflowToken)) {
                // The literal TOKEN_FAILED marks a failed answer and switches to password login;
                // any other value is decrypted with the same key used to start the request.
                if("TOKEN_FAILED".equals(obj.interflowToken)){
                    PassportLog.d(PAG_TAG,"InterflowTransferActivity.TOKEN_FAILED");
                    if(other_way_view != null){
                        other_way_view.doPwdLogin(this);
                    }
                }else{
                    showLoginLoadingBar(getString(R.string.psdk_loading_wait));
                    tokenLogin(DataEncryptor.decrypt(obj.interflowToken, iqiyiLoginKey));
                }
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("iqiyiLoginKey", iqiyiLoginKey);
    }

    /**
     * 获取爱奇艺登录信息
     */
    private void getIqiyiLoginInfo(){
        InterflowSdk.getIqiyiUserInfo(new GetIqiyiUserInfoCallback() {
            @Override
            public void onGetIqiyiUserInfo(Bundle bundle) {
                // A missing login flag reads as false, which gives the signed-out layout.
                boolean isLogin = bundle.getBoolean("KEY_INFO_ISLOGIN");
                String name = bundle.getString("KEY_INFO_UNAME");
                String uLogo = bundle.getString("KEY_INFO_UICON");
                initIqiyiLoginInfo(isLogin,name,uLogo);
            }

            @Override
            public void onFail() {
                initIqiyiLoginInfo(false,null,null);
            }
        });
    }

    /**
     * 初始化爱奇艺登录信息：logo, 名称，响应事件;
     */
    private void initIqiyiLoginInfo(boolean isLogin, String uname, String uLogo){
        // The click listener is replaced on each call, so the button always matches the latest
        // answer fetched in onResume.
        if(isLogin){
            // An empty avatar URL keeps whatever image the logo view already shows.
            if(!PsdkUtils.isEmpty(uLogo)){
                logoView.setImageURI(uLogo);
            }
            tv_interflow_name.setText(uname);
            tv_btn1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PassportPingback.click("sso_login_btn", getRpage());
                    getInterflowToken();
                }
            });
        }else{
            logoView.setImageResource(R.drawable.psdk_icon_interflow);
            tv_interflow_name.setText(R.string.psdk_interflow_iqiyilogin);
            tv_btn1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PassportPingback.click("sso_login_btn", getRpage());
                    toIqiyiLogin();
                }
            });
        }
    }

    /**
     * 跳转到爱奇艺进行登录
     */
    private void toIqiyiLogin(){
        // A new key is made per attempt and overwrites the previous one, so onNewIntent decrypts
        // with the key of the latest request.
        iqiyiLoginKey = DataEncryptor.generateRequestKey();
        try{
            InterflowSdk.startIqiyiLoginActivity(this, iqiyiLoginKey);
        }catch (Exception e){
            PassportLog.d(PAG_TAG,"iqiyi version < 9.6.5");
            if(other_way_view != null){
                other_way_view.doPwdLogin(this);
            }
        }
    }
    private void toIqiyiLoginForGame(){
        iqiyiLoginKey = DataEncryptor.generateRequestKey();
        try{
            InterflowSdk.startIqiyiLoginActivityForGame(this, iqiyiLoginKey,"");
        }catch (Exception e){

        }
    }



    /**
     * 获取token
     */
    private void getInterflowToken() {
        // On success the loading bar stays up until tokenLogin's callback dismisses it; on failure
        // it is dismissed here with an error toast.
        showLoginLoadingBar(getString(R.string.psdk_loading_wait));
        InterflowSdk.getInterflowToken(new GetInterflowTokenCallback() {
            @Override
            public void onGetInterflowToken(String interflowToken) {
                tokenLogin(interflowToken);
            }

            @Override
            public void onFail() {
                dismissLoadingBar();
                Passport.basecore().toast(InterflowActivity.this, getString(R.string.psdk_auth_err));
            }
        });
    }

    /**
     * 互通Token进行登录
     */
    private void tokenLogin(String interflowToken) {
        // Success logs the sso_login_ok pingback and closes the page; login and network failures
        // show different toasts and leave the page open.
        InterflowApi.opt_login(interflowToken, new RequestCallback() {
            @Override
            public void onSuccess() {

                PassportPingback.show("sso_login_ok");
                dismissLoadingBar();
                finish();
            }

            @Override
            public void onFailed(String code, String reason) {
                dismissLoadingBar();
                Passport.basecore().toast(InterflowActivity.this, InterflowActivity.this.getString(R.string.psdk_login_failure));
            }

            @Override
            public void onNetworkError() {
                dismissLoadingBar();
                Passport.basecore().toast(InterflowActivity.this, InterflowActivity.this.getString(R.string.psdk_net_err));
            }
        });
    }

    public static final String BUNDLEKEY = "BUNDLEKEY";
    public static final String TRANSFERDATA = "TRANSFERDATA";
    /**
     * Opens PhoneAccountActivity with skipInterflow set, the target action and the extra bundle
     * under TRANSFERDATA, then closes this page with finish(0, 0).
     */
    public void jumpToPage(int jumpTo, Bundle bundle) {
        Intent intent = new Intent(this, PhoneAccountActivity.class);
        intent.putExtra("skipInterflow", true);
        intent.putExtra("AccountBaseActivity", true);
        intent.putExtra("actionid", jumpTo);
        intent.putExtra(TRANSFERDATA, bundle);
        startActivity(intent);
        finish(0, 0);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back only adds a pingback; the key is then handled by the default path.
            PassportPingback.click("psprt_back", getRpage());
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public String getRpage() {
        return "sso_login";
    }
}
