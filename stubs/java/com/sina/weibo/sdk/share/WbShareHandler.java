/* Plain stand-in for the Weibo SDK (not served): no Weibo app is on the device, so a share or a sign-in fails. */
package com.sina.weibo.sdk.share;

import android.app.Activity;
import android.content.Intent;

/**
 * A share is answered as the SDK answers it, by starting the calling activity again with the
 * result (onNewIntent), here always a failure.
 */
public class WbShareHandler {

    private static final String KEY_RESULT = "_weibo_resp_errcode";
    private static final int RESULT_FAIL = 2;

    private final Activity mActivity;

    public WbShareHandler(Activity activity) {
        mActivity = activity;
    }

    public boolean registerApp() {
        return true;
    }

    public void shareMessage(com.sina.weibo.sdk.api.WeiboMultiMessage message, boolean clientOnly) {
        Intent result = new Intent(mActivity, mActivity.getClass());
        result.putExtra(KEY_RESULT, RESULT_FAIL);
        result.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        mActivity.startActivity(result);
    }

    public void doResultIntent(Intent intent, WbShareCallback callback) {
        if (intent == null || callback == null || !intent.hasExtra(KEY_RESULT)) {
            return;
        }
        switch (intent.getIntExtra(KEY_RESULT, RESULT_FAIL)) {
            case 0:
                callback.onWbShareSuccess();
                break;
            case 1:
                callback.onWbShareCancel();
                break;
            default:
                callback.onWbShareFail();
                break;
        }
    }
}
