/*
 * Launches a QQ friend or QZone share from a parcelable ShareParams in the launching intent, and
 * turns the outcome into a toast plus one result string. onCreate creates the Tencent instance,
 * then picks the friend or QZone path by channel. The share methods build a parameter Bundle by
 * share type and hand it to the SDK with one shared listener. The listener and onActivityResult
 * each report "success", "cancel" or "failed" through the ShareResultTransfer singleton and finish
 * the activity, so mShareBean must be set before any callback runs.
 */
package com.velreren.share.model;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.velreren.share.R;
import com.velreren.share.constant.AppKeyConstants;
import com.velreren.share.debug.DebugLog;
import com.velreren.share.helper.ShareBizHelper;
import com.velreren.share.toast.ToastUtils;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

import org.velreren.share.bean.ShareParams;

public class ShareQQActivity extends Activity {
    public static String TAG = "ShareQQActivity---> ";
    /**
     * Kept after onCreate because the success callback reads its channel to choose the pingback
     * label.
     */
    private ShareParams mShareBean;
    private Tencent mTencent;
    /**
     * One listener instance serves both the friend and QZone paths.
     */
    private BaseUiListener listener = new BaseUiListener();
    

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        try {
            if (intent != null && intent.getParcelableExtra("bean") != null) {
                mShareBean = intent.getParcelableExtra("bean");
                
                // Created before either share method runs, since both call into mTencent.
                mTencent = Tencent.createInstance(AppKeyConstants.QQ_KEY, getApplicationContext());
                DebugLog.log(TAG, "share to QQ");
                // Only the exact channel "qq" goes to a friend share; any other value, including
                // null, goes to QZone.
                if ("qq".equals(mShareBean.getChannel())) {
                    shareToQQ(this, mShareBean);
                } else {
                    shareToQZone(this, mShareBean);
                }
            } else {
                // With no intent or no "bean" extra, failure is reported and the activity closes
                // without calling the SDK.
                ToastUtils.defaultToast(getString(R.string.sns_share_fail));
                ShareResultTransfer.getInstance().transforResult("failed");
                finish();
            }
        } catch (Exception e) {
            DebugLog.log(TAG, e.getMessage());
            ToastUtils.defaultToast(getString(R.string.sns_share_fail));
            ShareResultTransfer.getInstance().transforResult("failed");
            finish();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // request codes of the QQ / QZone share screens
        if (requestCode == 10103 || requestCode == 10104) {
            // Any return with these request codes is reported as a cancel. Once a result has been
            // delivered, ShareResultTransfer ignores further reports until its platform is set
            // again.
            ToastUtils.defaultToast(getString(R.string.sns_share_cancel));
            ShareResultTransfer.getInstance().transforResult("cancel");
            finish();
        }
    }


    public void shareToQQ(final Activity activity, ShareParams bean) {
        // Video, webpage and text send the same link-style bundle, while image and gif send only
        // an image path. Any other type sends nothing and does not finish the activity here.
        switch (bean.getShareType()) {
            case "video":
            case "webpage":
            case "text":

                shareVideoToQQ(activity, bean);
                break;
            case "image":
                shareImageToQQ(activity, bean.getImgUrl());
                break;
            case "gif":
                // Gif reads the URL field, not the image URL, and then reuses the image path.
                shareGifToQQ(activity, bean.getUrl());
                break;
            default:
                break;
        }

    }

    private void shareGifToQQ(Activity activity, String imgUrl) {
        shareImageToQQ(activity, imgUrl);
    }

    private void shareImageToQQ(Activity activity, String imgUrl) {
        Bundle params = new Bundle();
        params.putInt("req_type", 5);
        // Only the image path is sent, with no title or link.
        params.putString("imageLocalUrl", imgUrl);
        mTencent.shareToQQ(activity, params, listener);
    }

    private void shareVideoToQQ(Activity activity, ShareParams bean) {
        Bundle params = new Bundle();
        params.putInt("req_type", 1);
        // Title, link, summary and image all come from the bean's channel fields and image URL.
        params.putString("title", bean.getChannelTitle());
        params.putString("targetUrl", bean.getChannelUrl());
        params.putString("summary", bean.getChannelDes());
        params.putString("imageUrl", bean.getImgUrl());
        mTencent.shareToQQ(activity, params, listener);
    }

    public void shareToQZone(final Activity activity, ShareParams bean) {
        shareVideoToQQZONE(activity, bean);
    }

    private void shareVideoToQQZONE(final Activity activity, ShareParams bean) {
        final Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", bean.getChannelTitle());
        params.putString("targetUrl", bean.getChannelUrl());
        // QZone takes the image URL as a list, which here holds exactly one entry, null if the
        // bean has no image URL.
        ArrayList<String> imageList = new ArrayList<>();
        imageList.add(bean.getImgUrl());
        params.putString("summary", bean.getChannelDes());
        params.putStringArrayList("imageUrl", imageList);
        mTencent.shareToQzone(activity, params, listener);
    }

    /**
     * Each callback toasts, reports its result string through ShareResultTransfer and finishes the
     * activity.
     */
    private class BaseUiListener implements IUiListener {

        @Override
        public void onError(UiError error) {
            ToastUtils.defaultToast(getString(R.string.sns_share_fail));
            ShareResultTransfer.getInstance().transforResult("failed");
            finish();
        }

        @Override
        public void onCancel() {
            ToastUtils.defaultToast(getString(R.string.sns_share_cancel));
            ShareResultTransfer.getInstance().transforResult("cancel");
            finish();
        }

        @Override
        public void onComplete(Object response) {
            ToastUtils.defaultToast(getString(R.string.sns_share_success));
            ShareResultTransfer.getInstance().transforResult("success");
            // The pingback label follows the same channel test as onCreate, so any channel other
            // than "qq" is counted as a QZone share.
            ShareBizHelper.sendPingback(5,
                    "qq".equals(mShareBean.getChannel()) ? "share_qq_friend" : "share_qq_zone");

            finish();
        }

    }

}
