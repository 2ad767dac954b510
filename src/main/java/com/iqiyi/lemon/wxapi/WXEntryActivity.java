/*
 * Activity that the WeChat SDK launches to return results. Both onCreate and onNewIntent run
 * initWXApi, which creates and registers the API and passes the current intent to the SDK. The SDK
 * then calls onResp: a send-message response becomes "success", "cancel" or "failed" and goes to
 * ShareResultTransfer, and the activity finishes after any response.
 */
package com.iqiyi.lemon.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.velreren.share.constant.AppKeyConstants;
import com.velreren.share.model.ShareResultTransfer;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private static final String TAG = "WXEntryActivity: ";

    private IWXAPI mIWXAPI;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Sends the first launch through the same path as later intents, so there is one place
        // that handles an intent.
        onNewIntent(getIntent());
    }


    private void initWXApi() {
        mIWXAPI = WXAPIFactory.createWXAPI(this, AppKeyConstants.WECHAT_KEY, true);
        mIWXAPI.registerApp(AppKeyConstants.WECHAT_KEY);
        try {
            mIWXAPI.handleIntent(getIntent(), this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // initWXApi reads getIntent(), so without setIntent a later intent would be handled as the
        // old one.
        setIntent(intent);
        initWXApi();
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        if (baseResp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
            handleWechatShareResp(baseResp);
        }
        // Finishes after every response type, not only share results, so the activity does not
        // stay on screen.
        finish();
    }

    private void handleWechatShareResp(BaseResp baseResp) {
        String extraInfo = "";
        // ERR_AUTH_DENIED and every unlisted code both produce "failed".
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                extraInfo = "success";
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                extraInfo = "cancel";
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                extraInfo = "failed";
                break;
            default:
                extraInfo = "failed";
                break;
        }

        ShareResultTransfer.getInstance().transforResult(extraInfo);
    }
}
