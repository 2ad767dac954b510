/*
 * Shares to WeChat friends or the WeChat circle through the WeChat open SDK. checkAndSetArgs
 * validates each share type, and for text, video and webpage it also writes the channel title,
 * description and URL into the ShareParams. share then stores the params in ShareBizHelper,
 * registers an IWXAPI, checks that WeChat is installed and new enough, and dispatches by share
 * type to build a WXMediaMessage. Thumbnails are produced on a single-thread executor that the
 * caller blocks on, and image-based types first load the image through ImageLoaderUtils. Every
 * send ends in sendToWeixinFinal, which reports a "failed" result to ShareResultTransfer when
 * sendReq returns false.
 */
package com.velreren.share.model.factory;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;

import com.velreren.share.R;
import com.velreren.share.constant.AppKeyConstants;
import com.velreren.share.constant.ShareConstants;
import com.velreren.share.debug.DebugLog;
import com.velreren.share.helper.ShareBizHelper;
import com.velreren.share.model.ShareResultTransfer;
import com.velreren.share.net.ImageLoaderUtils;
import com.velreren.share.net.OnImageLoaderListener;
import com.velreren.share.toast.ToastUtils;
import com.velreren.share.utils.ShareUtils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXEmojiObject;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXVideoObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

import org.velreren.share.bean.ShareParams;

public class ShareWeiXin extends AbsSharePlatform {
    public static final String TAG = "ShareWeiXin---> ";

    /** 支持朋友圈分享的最低微信API版本 */
    private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;
    /**
     * Passed as the size argument to the ShareUtils thumbnail helpers in both callables and both
     * fallbacks.
     */
    private static final double BITMAP_MAX_LENTH = 32;
    private static final double BITMAP_SINGLE_MAX_LENGTH = 10 * 1024;
    /** 微信分享SDK */
    private IWXAPI api;
    /**
     * Assigned on every share(Context, ShareParams) call just before shareToWX reads it.
     */
    private Context mContext;

    @Override
    protected void share(Context context, ShareParams params) {
        mContext = context;
        shareToWX(mContext, params);
    }

    @Override
    protected boolean checkAndSetArgs(Context context, ShareParams params) {
        // Image and gif shares only check the file path and write no channel fields; their send
        // paths read imgUrl and url directly.
        switch (params.getShareType()) {
            case "video"://视频
            case "webpage"://网页
                return checkVideoOrWebPageArgs(context, params);
            case "text"://文本
                return checkText(context, params);
            case "image"://图片
                return checkFilePath(params.getImgUrl());
            case "gif"://gif
                return checkFilePath(params.getUrl());
            default:
                break;
        }
        return false;
    }


    private boolean checkText(Context context, ShareParams params) {
        //生成微信分享的文字
        params.setChannelTitle(getText(context, params));
        // Text always passes. Only the channel title is written, and shareText later sends exactly
        // that value.
        return true;
    }

    /**
     * 构造微信分享的文字，最大长度1024
     *
     * @param context 上下文
     * @param params  分享配置信息参数
     * @return 微信分享的文字
     */
    private String getText(Context context, ShareParams params) {
        //文字取title
        String text = params.getTitle();
        // The channel-specific title wins only for its own channel: wechat uses weChatTitle,
        // wechat_pyq uses weChatPYQTitle, and any other channel keeps the generic title.
        if ("wechat".equals(params.getChannel()) && !TextUtils.isEmpty(params.getWeChatTitle())) {
            text = params.getWeChatTitle();
        } else if ("wechat_pyq".equals(params.getChannel()) && !TextUtils.isEmpty(params.getWeChatPYQTitle())) {
            text = params.getWeChatPYQTitle();
        }
        // A 1500-character text keeps its first 1024 characters; an empty one becomes a single
        // space.
        if (!TextUtils.isEmpty(text) && text.length() > 1024) {
            text = text.substring(0, 1024);
        }
        //为空时设置一个空格
        if (TextUtils.isEmpty(text)) {
            text = " ";
        }
        return text;
    }

    /**
     * 检测分享地址的合法性
     *
     * @param path 分享地址
     * @return true为合法,false为不合法
     */
    private boolean checkFilePath(String path) {
        return ShareUtils.checkFilePathAvaliable(path);
    }


    /**
     * 检测视频或者webview分享参数是否合法
     *
     * @param context 上下文
     * @param params  分享配置信息参数
     * @return true为参数合法，false为不合法
     */
    private boolean checkVideoOrWebPageArgs(Context context, ShareParams params) {
        // Unlike QQ and Weibo, the URL and the image are checked separately here, the image
        // through ShareUtils.isBitmapAvailable.
        if (TextUtils.isEmpty(params.getUrl())) {
            return false;
        }
        if (!ShareUtils.isBitmapAvailable(params.getImgUrl())) {
            return false;
        }
        //设置微信所需要的URL
        params.setChannelUrl(getUrl(params));
        //设置微信所需要的标题
        params.setChannelTitle(getTitle(context, params));
        //设置微信所需要的描述
        params.setChannelDes(getDes(context, params));
        return true;
    }

    /**
     * 获取网页或视频需要分享的URL，按渠道拼接social_platform参数
     *
     * @param params 分享配置参数
     * @return 分享URL
     */
    private String getUrl(ShareParams params) {
        //默认是播放地址
        String shareUrl = params.getUrl();
        // Only the two WeChat channels get a social_platform tag; any other channel keeps the raw
        // URL.
        switch (params.getChannel()) {
            case "wechat":
                shareUrl = ShareUtils.append(shareUrl, "social_platform=wechat_friend");
                break;
            case "wechat_pyq":
                shareUrl = ShareUtils.append(shareUrl, "social_platform=wechat_circle");
                break;
            default:
                break;
        }
        return shareUrl;
    }


    /**
     * 微信分享标题，最大长度512
     *
     * @param context 上下文
     * @param params  分享配置信息参数
     * @return 微信分享标题
     */
    private String getTitle(Context context, ShareParams params) {
        String title = params.getTitle();
        // Same channel-specific override as getText, but titles are capped at 512, so a
        // 600-character title keeps its first 512 characters.
        if ("wechat".equals(params.getChannel()) && !TextUtils.isEmpty(params.getWeChatTitle())) {
            title = params.getWeChatTitle();
        } else if ("wechat_pyq".equals(params.getChannel()) && !TextUtils.isEmpty(params.getWeChatPYQTitle())) {
            title = params.getWeChatPYQTitle();
        }
        if (TextUtils.isEmpty(title)) {
            title = " ";
        } else if (title.length() > 512) {
            title = title.substring(0, 512);
        }
        return title;
    }

    /**
     * 微信分享描述，最大长度1024
     *
     * @param context 上下文
     * @param params  分享配置信息参数
     * @return 微信分享文字描述
     */
    private String getDes(Context context, ShareParams params) {
        String wechatDes = params.getDescription();
        // Only the friend channel has its own description. The circle always uses the generic
        // description, capped at 1024 or replaced by one space when empty.
        if ("wechat".equals(params.getChannel()) && !TextUtils.isEmpty(params.getWeChatDes())) {      //微信好友可以单独设置描述
            wechatDes = params.getWeChatDes();
        }
        if (TextUtils.isEmpty(wechatDes)) {
            wechatDes = " ";
        } else if (wechatDes.length() > 1024) {
            wechatDes = wechatDes.substring(0, 1024);
        }
        return wechatDes;
    }

    /**
     * 微信分享入口
     *
     * @param context  上下文
     * @param curShareParams 分享参数
     */
    private void shareToWX(Context context, final ShareParams curShareParams) {
        // Stored in the static ShareBizHelper.curShareParams field before any check, so it is set
        // even when the share later fails.
        ShareBizHelper.curShareParams = curShareParams;
        share(context, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Finishing the context is tied to dismissal, which the overload below triggers on
                // each of its exit paths.
                ShareBizHelper.finish(context);
            }
        }, curShareParams);
    }

    /**
     * 初始化微信API
     *
     * @param context 上下文
     */
    private void registerToWeixin(Context context) {
        // A fresh IWXAPI replaces any earlier one on each call. isWeixinInstalled,
        // isWeixinSupportShareToFriends and sendToWeixinFinal all use this field, so registration
        // must come first.
        api = WXAPIFactory.createWXAPI(context, AppKeyConstants.WECHAT_KEY, false);
        api.registerApp(AppKeyConstants.WECHAT_KEY);
    }


    /**
     * 微信或微信朋友圈分享，不需要分享后的回调时listener可以为null
     *
     * @param context  上下文
     * @param listener 分享结束的回调(分享弹层消失的回调)
     * @param params   分享参数
     */
    public void share(Context context, DialogInterface.OnDismissListener listener, ShareParams params) {
        // A null context cannot reach WeChat, so the listener is dismissed and a "failed" result
        // is reported without registering.
        if (context == null) {
            doDismiss(listener);
            ShareResultTransfer.getInstance().transforResult("failed");
            return;
        }
        //注册微信API
        registerToWeixin(context);
        if (!isWeixinInstalled(context)) {
            ToastUtils.defaultToast(context.getString(R.string.weixin_dialog_msg_no_weixin_app));
            doDismiss(listener);
            ShareResultTransfer.getInstance().transforResult("failed");
            return;
        }

        // The installed app must report an API level of at least TIMELINE_SUPPORTED_VERSION. A
        // lower level, or a query that throws, ends the share as failed.
        if (!isWeixinSupportShareToFriends(context)) {
            ToastUtils.defaultToast(context.getString(R.string.weixin_dialog_msg_weixin_not_support));
            doDismiss(listener);
            ShareResultTransfer.getInstance().transforResult("failed");
            return;
        }

        //赋值全局的参数
        ShareResultTransfer.getInstance().setShareBean(params);

        //按分享类型分发
        switch (params.getShareType()) {
            // Each case builds and sends its own request. An unknown share type sends nothing and
            // reports no result, only the dismissal below.
            case "video":
                shareVideo(context, params);
                break;
            case "webpage":
                shareWebpage(context, params);
                break;
            case "text":
                // Here only wechat_pyq goes to the circle, whereas the image paths send every
                // channel except "wechat" to the circle.
                shareText(context, params.getChannelTitle(), "wechat_pyq".equals(params.getChannel()));
                break;
            case "image":
                shareImage(context, params);
                break;
            case "gif":
                shareGif(context, params);
                break;
            default:
                break;
        }
        // Runs as soon as the dispatch returns; nothing here waits for an image loader callback
        // from sendShare.
        doDismiss(listener);
    }

    private void doDismiss(DialogInterface.OnDismissListener listener) {
        // The listener always receives null as its dialog argument.
        if (listener != null) {
            listener.onDismiss(null);
        }
    }

    /**
     * 微信分享图片
     *
     * @param context 上下文
     * @param params  分享参数
     */
    private void shareImage(Context context, ShareParams params) {
        String imgPath = params.getImgUrl();
        WXImageObject imgObj = new WXImageObject();
        imgObj.imagePath = imgPath;

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;

        //根据分享图片路径获取缩略图
        ExecutorService es = Executors.newSingleThreadExecutor();
        // The thumbnail is built from the image file on a one-thread executor. shutdown lets the
        // already submitted task finish, and future.get() below blocks this thread until it does.
        GetImageDataFromFileCallable getImageDataCallable = new GetImageDataFromFileCallable(imgPath);
        FutureTask<byte[]> future = new FutureTask<>(getImageDataCallable);
        es.submit(future);
        es.shutdown();

        try {
            msg.thumbData = future.get();
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure while getting the thumbnail, including an exception thrown inside the
            // task, falls back to ShareUtils bytes for ShareConstants.defaultImg with no source
            // bitmap.
            msg.thumbData = ShareUtils.getBitmapBytes(context, ShareConstants.defaultImg,
                    null, BITMAP_MAX_LENTH, true);
        }
        DebugLog.log(TAG, "thumbData size is (max is 32768):" + msg.thumbData.length);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("img");
        req.message = msg;
        // Any channel other than exactly "wechat" goes to the timeline scene; only "wechat" goes
        // to a chat session.
        req.scene = !"wechat".equals(params.getChannel()) ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        sendToWeixinFinal(context, req, "image");
    }

    /**
     * 微信分享Gif
     *
     * @param context 上下文
     * @param params  分享参数
     */
    private void shareGif(Context context, ShareParams params) {
        String gifPath = params.getUrl();
        WXEmojiObject emoji = new WXEmojiObject();
        // Gif shares are sent as an emoji object by file path, and sendShare still loads imgUrl,
        // or the default image, for the thumbnail.
        emoji.emojiPath = gifPath;
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = emoji;
        sendShare(context, msg, params, "emoji");
    }

    /**
     * 微信分享文字
     *
     * @param context  上下文
     * @param text     微信分享的文字
     * @param isTLSend 是否发送到朋友圈
     */
    private void shareText(Context context, String text, boolean isTLSend) {
        WXTextObject textObj = new WXTextObject();
        textObj.text = text;

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = textObj;
        msg.description = text;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Unlike buildTransaction, this ID has no type prefix. The scene is chosen by isTLSend.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = isTLSend ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        req.toBundle(new Bundle());
        sendToWeixinFinal(context, req, "text");
    }

    /**
     * 判断手机是否安装了微信客户端
     *
     * @param context 调用者的上下文
     * @return 是否安装
     */
    private boolean isWeixinInstalled(Context context) {
        if (context == null) {
            return false;
        }
        boolean isWXAppInstalled = false;
        try {
            // Any exception from the SDK call is logged and treated as not installed.
            isWXAppInstalled = api.isWXAppInstalled();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isWXAppInstalled;
    }

    /**
     * 判断当前版本的微信是否支持分享到好友API
     *
     * @param context 调用者的上下文
     * @return 是否支持，true代表可以
     */
    private boolean isWeixinSupportShareToFriends(Context context) {
        if (context == null) {
            return false;
        }
        boolean isSupport = false;
        try {
            // Any exception from the query leaves isSupport false.
            int wxSdkVersion = api.getWXAppSupportAPI();
            isSupport = wxSdkVersion >= TIMELINE_SUPPORTED_VERSION;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isSupport;
    }

    /**
     * 准备完成图片后通知微信开始分享，参数有为null时只打日志
     *
     * @param obj      微信分享的参数对象
     * @param sharePic 分享图片的bitmap
     * @param context  上下文
     * @param params   分享参数
     * @param actKey   微信分享的类型
     */
    @SuppressLint("ResourceType")
    private void onShareImagePrepared(WXMediaMessage obj, Bitmap sharePic, Context context, ShareParams params, final String actKey) {
        // Invalid input only logs: no request is sent and no "failed" result is reported, so the
        // share ends silently.
        if (obj == null || sharePic == null || context == null || params == null) {
            DebugLog.log(TAG, "Param are not correct in onShareImagePrepared.");
            return;
        }
        //构造异步任务，用于获取分享图片的数据
        ExecutorService es = Executors.newSingleThreadExecutor();
        // Same blocking executor pattern as shareImage, but starting from the loaded Bitmap. On
        // failure, the default image bytes are built with sharePic passed along.
        GetImageDataCallable getImageDataCallable = new GetImageDataCallable(sharePic);
        FutureTask<byte[]> future = new FutureTask<>(getImageDataCallable);
        es.submit(future);
        es.shutdown();

        try {
            obj.thumbData = future.get();
        } catch (Exception e) {
            e.printStackTrace();
            obj.thumbData = ShareUtils.getBitmapBytes(context, ShareConstants.defaultImg,
                    sharePic, BITMAP_MAX_LENTH, true);
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction(actKey);
        req.message = obj;
        // Same scene rule as shareImage: timeline for every channel except exactly "wechat".
        req.scene = !"wechat".equals(params.getChannel()) ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        req.toBundle(new Bundle());
        sendToWeixinFinal(context, req, actKey);
    }

    /**
     * 向微信发出消息
     *
     * @param context 上下文
     * @param req     微信需要的分享参数对象
     * @param type    分享类型
     */
    private void sendToWeixinFinal(Context context, SendMessageToWX.Req req, String type) {
        // A true result from sendReq only logs here; false reports "failed" to ShareResultTransfer
        // and shows the share-failed toast.
        boolean result = api.sendReq(req);
        if (result) {
            DebugLog.log(TAG, "send to weixin successful : " + type);
        } else {
            DebugLog.log(TAG, "send to weixin failed " + type);
            ShareResultTransfer.getInstance().transforResult("failed");
            ToastUtils.defaultToast(context.getResources().getString(R.string.sns_share_fail));
        }
    }

    /**
     * 获取微信分享中的请求唯一标识
     *
     * @param type 请求的类型
     * @return 请求标识
     */
    public static String buildTransaction(final String type) {
        // For type "img" this gives "img" followed by the current time in milliseconds, such as
        // "img123456"; a null type gives the bare millisecond count.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    public void shareWebpage(Context context, ShareParams params) {
        // A null context returns without sending anything or reporting a result.
        if (context == null) {
            return;
        }
        WXWebpageObject webpage = new WXWebpageObject();
        // Reads the channel URL, title and description that checkVideoOrWebPageArgs wrote, so
        // those must be set before this runs.
        webpage.webpageUrl = params.getChannelUrl();
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = params.getChannelTitle();
        msg.description = params.getChannelDes();
        sendShare(context, msg, params, "webpage");
    }

    public void shareVideo(Context context, ShareParams params) {
        if (context == null) {
            return;
        }
        WXVideoObject video = new WXVideoObject();
        // Same as shareWebpage, but the channel URL is sent as the video URL of a WXVideoObject.
        video.videoUrl = params.getChannelUrl();
        WXMediaMessage msg = new WXMediaMessage(video);
        msg.title = params.getChannelTitle();
        msg.description = params.getChannelDes();
        sendShare(context, msg, params, "video");
    }

    private void sendShare(final Context context, final WXMediaMessage msg, final ShareParams bean, final String actKey) {
        String bitmapurl = bean.getImgUrl();
        // With an imgUrl, the loader result decides the thumbnail source, and a load failure falls
        // back to the ShareConstants.defaultImg drawable. Without an imgUrl, that drawable is used
        // directly.
        if(!TextUtils.isEmpty(bitmapurl)){
            ImageLoaderUtils.getBitmap(context, bitmapurl, new OnImageLoaderListener(){
                @Override
                public void onLoadSuccess(String url, Bitmap bitmap) {
                    onShareImagePrepared(msg, bitmap, context, bean, actKey);
                }

                @Override
                public void onLoadFailed(String url) {
                    //使用默认图片
                    onShareImagePrepared(msg, ShareUtils.drawable2Bitmap(context.getResources().getDrawable(ShareConstants.defaultImg)),
                            context, bean, actKey);
                }
            });
        }else{
            //分享没有图片，传入一个默认图片
            onShareImagePrepared(msg, ShareUtils.drawable2Bitmap(context.getResources().getDrawable(ShareConstants.defaultImg)),
                    context, bean, actKey);
        }

    }

    /**
     * 获取图片数据的任务
     */
    private static class GetImageDataCallable implements Callable<byte[]> {
        private Bitmap mBitmap;

        public GetImageDataCallable(Bitmap bitmap) {
            mBitmap = bitmap;
        }

        @Override
        public byte[] call() throws Exception {
            // Requests a 150 by 150 thumbnail from the Bitmap, using the shared size argument.
            return ShareUtils.getReqImageBytes(mBitmap, 150, 150, BITMAP_MAX_LENTH );
        }

    }

    private static class GetImageDataFromFileCallable implements Callable<byte[]> {
        private String mFilePath;

        public GetImageDataFromFileCallable(String filePath) {
            mFilePath = filePath;
        }

        @Override
        public byte[] call() throws Exception {
            // Same as GetImageDataCallable, but reads the image from a file path, for plain image
            // shares.
            return ShareUtils.getReqImageBytesFromPath(mFilePath, 150, 150, BITMAP_MAX_LENTH);
        }

    }
}
