/*
 * Receives results from the WeChat SDK. onCreate passes the launch intent through onNewIntent, so
 * first launches and re-delivered intents both reach IWXAPI.handleIntent, which calls onReq or
 * onResp on this handler. Auth responses go to login handling, and any other response goes to
 * share handling. Subclasses supply the handling for each result code and the login callback.
 */
package com.velreren.video.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.iqiyi.passportsdk.Passport;
import com.iqiyi.passportsdk.login.LoginFlow;
import com.iqiyi.passportsdk.thirdparty.ThirdpartyApi;
import com.iqiyi.passportsdk.thirdparty.ThirdpartyLoginCallback;
import com.iqiyi.passportsdk.utils.PassportLog;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.velreren.android.video.ui.account.base.AccountBaseActivity;
import org.velreren.video.router.intent.QYIntent;
import org.velreren.video.router.router.ActivityRouter;

public abstract class WXEntryActivityAbstract extends AccountBaseActivity implements IWXAPIEventHandler {

    private final static String TAG = "WXEntryActivityAbstract: ";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps a single handling path for both the first launch and later intents.
        onNewIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // The API object is created and registered with the configured app id on every intent,
        // before the intent is handled.
        String appId = Passport.client().sdkLogin().getWeixinAppid();
        IWXAPI api = WXAPIFactory.createWXAPI(this, appId, true);
        api.registerApp(appId);

        try {
            // An intent the SDK does not handle, or one that makes it throw, closes the activity
            // at once.
            if (!api.handleIntent(intent, this)) {
                finish();
            }
        } catch (Exception e) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        // A show-message request goes to the client's share handler, and any other request type
        // opens the welcome route. Either way the activity then finishes.
        switch (req.getType()) {
            case ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX:
                goToShowMsg((ShowMessageFromWX.Req) req);
                break;
            default:
                QYIntent intent = new QYIntent("iqiyi://router/welcome");
                ActivityRouter.getInstance().start(this, intent);
                break;
        }

        finish();
    }

    private void goToShowMsg(ShowMessageFromWX.Req showReq) {
        WXMediaMessage wxMsg = showReq.message;
        Passport.client().handleWeixinShareReq(wxMsg.messageExt);
    }

    @Override
    public void onResp(BaseResp resp) {
        // Only COMMAND_SENDAUTH responses are login results. Every other type is treated as a
        // share result.
        if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
            handleWeixinLoginResp(resp);
        } else {
            handleWeixinShareResp(resp);
        }
    }

    /**
     * handle weixin login resp
     *
     * @param resp ,the login result
     */
    private void handleWeixinLoginResp(BaseResp resp) {
        if(null == resp) {
            return;
        }

        // The cast holds because onResp sends only COMMAND_SENDAUTH responses here.
        SendAuth.Resp response = (SendAuth.Resp) resp;
        PassportLog.d(TAG, "[errCode] = %s , [errStr] = %s , [state] = %s , [openId] = %s, " +
                " [transaction] = %s , [type] = %s", response.errCode, response.errStr, response.state, response.openId, response.transaction, response.getType());

        LoginFlow.WXLoginCall wxLoginCall = LoginFlow.get().getWxLoginCall();
        // FROM_IMPORT_INFO only wants the auth code. The code is broadcast, no login is attempted,
        // and the activity closes.
        if (null != wxLoginCall && wxLoginCall.from == LoginFlow.WXLoginCall.FROM_IMPORT_INFO) {
            Intent intent = new Intent("IPassportAction.BroadCast.GET_WX_CODE");
            intent.putExtra("code", response.code);
            LocalBroadcastManager.getInstance(Passport.getApplicationContext()).sendBroadcast(intent);
            finish();
            return;
        }

        // handle result msg
        handleLoginResp(response.errCode);

        // if authResp success, handle the code login action.
        if (response.errCode == BaseResp.ErrCode.ERR_OK) {
            // login the user via code
            getThirdpartyLoginCallback().beforeLogin();
            // This path does not finish the activity. Closing is left to the callback that
            // receives the login result.
            ThirdpartyApi.weixinLogin(response.code, getThirdpartyLoginCallback());
        }
    }

    private void handleWeixinShareResp(BaseResp resp) {
        if(null == resp) {
            return;
        }

        // The error code is forwarded unchanged, and the activity closes right after.
        Passport.client().handleWeixinShareResp(resp.errCode);
        finish();
    }

    /**
     * handle the login event by result
     *
     * @param result the error code
     */
    abstract protected void handleLoginResp(int result);

    /**
     * Must return the callback used for both beforeLogin and the code login.
     */
    abstract protected ThirdpartyLoginCallback getThirdpartyLoginCallback();


}
