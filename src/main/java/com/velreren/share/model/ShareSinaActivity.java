/*
 * Shares a ShareParams bean to Weibo and reports the outcome the same way as the QQ screen: a
 * toast, a result string through ShareResultTransfer, then finish. onCreate registers the Weibo
 * SDK handler. shareToSinaClient then decides whether an image must first be loaded and turned
 * into bytes on the bean, and share builds a WeiboMultiMessage by share type and sends it through
 * the handler. The Weibo client's answer arrives in onNewIntent, which passes it to the handler so
 * that one of the three WbShareCallback methods runs. registerToWbApp must run before any send,
 * because both sending and onNewIntent use mShareHandler.
 */
package com.velreren.share.model;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;

import com.velreren.share.R;
import com.velreren.share.constant.AppKeyConstants;
import com.velreren.share.constant.ShareConstants;
import com.velreren.share.debug.DebugLog;
import com.velreren.share.helper.ShareBizHelper;
import com.velreren.share.net.ImageLoaderUtils;
import com.velreren.share.net.OnImageLoaderListener;
import com.velreren.share.toast.ToastUtils;
import com.velreren.share.utils.ShareUtils;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;

import org.velreren.share.bean.ShareParams;

public class ShareSinaActivity extends Activity implements WbShareCallback {
    public static final String TAG = "ShareSinaferActivity: ";
    private ShareParams shareBean;
    private WbShareHandler mShareHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing bean throws inside this block; the catch only logs and finishes, so no result
        // reaches ShareResultTransfer.
        try {
            Intent intent = getIntent();
            shareBean = intent.getParcelableExtra("bean");
            // Registration comes first so that mShareHandler exists when the share is sent.
            registerToWbApp();
            shareToSinaClient(this, shareBean);
            DebugLog.log(TAG, shareBean.toString());
        } catch (Exception e) {
            DebugLog.log(TAG, " exception and finish");
            finish();
        }
    }

    private void registerToWbApp() {
        WbSdk.install(this, new AuthInfo(this, AppKeyConstants.SINA_KEY,
                AppKeyConstants.SINA_REDIRECT_URL, AppKeyConstants.SINA_SCOPE));
        mShareHandler = new WbShareHandler(this);
        mShareHandler.registerApp();
        DebugLog.log(TAG, "register to app");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Passing this activity as the callback routes the Weibo result to the onWbShare methods
        // below.
        mShareHandler.doResultIntent(intent, this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    // WbShareCallback
    @Override
    public void onWbShareSuccess() {
        ToastUtils.defaultToast(getString(R.string.sns_share_success));
        ShareResultTransfer.getInstance().transforResult("success");
        // Success is also counted with the weibo pingback label; cancel and fail send no pingback.
        ShareBizHelper.sendPingback(5, "share_weibo");
        finish();
    }

    @Override
    public void onWbShareCancel() {
        ToastUtils.defaultToast(getString(R.string.sns_share_cancel));
        ShareResultTransfer.getInstance().transforResult("cancel");
        finish();
    }

    @Override
    public void onWbShareFail() {
        ToastUtils.defaultToast(getString(R.string.sns_share_fail));
        ShareResultTransfer.getInstance().transforResult("failed");
        finish();
    }

    private void shareToSinaClient(final Context context, final ShareParams shareBean) {
        final String imgUrl = shareBean.getImgUrl();
        // Image and gif share by path, so they skip bitmap loading and the byte conversion.
        if ("image".equals(shareBean.getShareType())
                || "gif".equals(shareBean.getShareType())) {
            share((Activity) context, shareBean);
            return;
        }
        // With no image URL, the default image is used without any network load.
        if (TextUtils.isEmpty(imgUrl)) {
            sendDataToSina(context, shareBean, null);
            return;
        }

        // The load is asynchronous. Both success and failure end in sendDataToSina; failure passes
        // a null bitmap, which falls back to the default image.
        ImageLoaderUtils.getBitmap(context, imgUrl, new OnImageLoaderListener() {
            @Override
            public void onLoadSuccess(String imgPath, Bitmap bitmap) {
                sendDataToSina(context, shareBean, bitmap);
            }

            @Override
            public void onLoadFailed(String imgPath) {
                sendDataToSina(context, shareBean, null);
            }
        });

    }

    @SuppressLint("ResourceType")
    private void sendDataToSina(Context context, ShareParams shareBean, Bitmap bitmap) {
        // A null bitmap is replaced by the default drawable, so the conversion below works on the
        // default image instead.
        if (bitmap == null) {
            bitmap = ShareUtils.drawable2Bitmap(context.getResources().getDrawable(ShareConstants.defaultImg));
        }
        byte[] datas = ShareUtils.getBitmapBytes(context, ShareConstants.defaultImg, bitmap, 300.0, true);
        // The bytes are stored on the bean because getImageObj reads them from there for video and
        // webpage shares; the text path ignores them.
        shareBean.setImageDatas(datas);
        share((Activity) context, shareBean);
    }

    public void share(final Activity activity, ShareParams bean) {
        // A null activity sends nothing and reports nothing.
        if (activity == null) {
            return;
        }
        // Text posts the title alone, and image and gif post a path with the description. Video
        // and webpage post the stored image bytes with the description, and other types send
        // nothing.
        switch (bean.getShareType()) {
            case "text":
                shareText(activity, bean);
                break;
            case "image":
                shareImage(activity, bean);
                break;
            case "video":
            case "webpage":
                shareTextAndImage(activity, bean);
                break;
            case "gif":
                shareGif(activity, bean);
                break;
            default:
                break;
        }
    }

    private void shareOnlyTextWithUrl(final Activity activity, ShareParams bean) {
        TextObject textObj = getTextObj(bean.getChannelDes());

        shareMutiMessage(activity, null, textObj, "video");
    }

    private void shareImage(Activity activity, ShareParams bean) {
        ImageObject imageObject = new ImageObject();

        // The image path comes from the image URL, while the gif path uses the plain URL field.
        imageObject.imagePath = bean.getImgUrl();
        TextObject textObj = getTextObj(bean.getChannelDes());

        shareMutiMessage(activity, imageObject, textObj, "Gif");

    }

    private void shareGif(Activity activity, ShareParams bean) {
        ImageObject imageObject = new ImageObject();
        imageObject.imagePath = bean.getUrl();
        TextObject textObj = getTextObj(bean.getChannelDes());

        shareMutiMessage(activity, imageObject, textObj, "Gif");
    }

    private void shareMutiMessage(Activity activity, ImageObject imageObject, TextObject textObj, String shareType) {
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        weiboMessage.imageObject = imageObject;
        weiboMessage.textObject = textObj;
        sendShareToSina(weiboMessage);

    }

    private void shareText(Context context, ShareParams bean) {
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        TextObject textObject = getTextObject(bean);
        weiboMessage.textObject = textObject;
        sendShareToSina(weiboMessage);
    }

    private TextObject getTextObject(ShareParams bean) {
        TextObject textObject = new TextObject();
        // Text shares use the channel title, unlike the other types, which use the channel
        // description.
        textObject.text = bean.getChannelTitle();
        return textObject;
    }

    private void shareTextAndImage(final Activity context, ShareParams bean) {

        TextObject textObj = getTextObj(bean.getChannelDes());

        shareMutiMessage(context, getImageObj(bean), textObj, "webpage");
    }

    private TextObject getTextObj(String shareText) {
        TextObject textObj = new TextObject();
        textObj.text = shareText;
        return textObj;
    }

    private void sendShareToSina(WeiboMultiMessage weiboMessage) {
        // Both shareMutiMessage and shareText end here, so this is the only call that hands a
        // message to the Weibo client.
        mShareHandler.shareMessage(weiboMessage, true);
    }

    private ImageObject getImageObj(ShareParams shareBean) {
        ImageObject imageObject = new ImageObject();
        imageObject.imageData = shareBean.getImageDatas();
        return imageObject;
    }
}
