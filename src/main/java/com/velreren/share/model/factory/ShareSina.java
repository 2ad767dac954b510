/*
 * Prepares Weibo share content and forwards it to ShareSinaActivity. checkAndSetArgs dispatches on
 * share type. Video and webpage get a tagged URL plus a description with that URL appended. Text
 * gets a single message built from the title or the Sina description. Image and gif get a plain
 * description before their file path is checked. The adjusted ShareParams itself is what share
 * sends on, so share depends on the fields these checks wrote.
 */
package com.velreren.share.model.factory;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.velreren.share.helper.ShareBizHelper;
import com.velreren.share.model.ShareSinaActivity;
import com.velreren.share.utils.ShareUtils;

import org.velreren.share.bean.ShareParams;

public class ShareSina extends AbsSharePlatform {

    public static final String TAG = "ShareWeibo-----> ";

    @Override
    protected void share(Context context, ShareParams params) {
        shareToWeibo(context, params);
    }

    @Override
    protected boolean checkAndSetArgs(Context context, ShareParams params) {
        switch (params.getShareType()) {
            case "video"://视频
            case "webpage"://网页
                return checkVideoOrWebPageArgs(context, params);
            case "text"://文本
                return checkText(context, params);
            case "image"://图片
                return checkImage(context, params);
            case "gif"://gif
                return checkGif(context, params);
            default:
                break;
        }
        // Any share type not listed fails the check.
        return false;
    }


    private boolean checkText(Context context, ShareParams params) {
        //通过新浪微博生成文字
        params.setChannelTitle(getText(context, params));
        return true;
    }

    /**
     * 构造新浪微博分享的文字：有新浪描述时用新浪描述，否则用标题；
     * 文字不包含url时把url拼接到末尾
     *
     * @param shareContext 上下文
     * @param params          分享配置信息参数
     * @return 微博分享文字
     */
    private String getText(Context shareContext, ShareParams params) {
        //先取title做分享文字
        String text = params.getTitle();

        //设置了新浪描述时用新浪描述
        if (!TextUtils.isEmpty(params.getSinaDes())) {
            text = params.getSinaDes();
        }

        //把url拼接到文字后面
        if (!text.contains("http")) {
            // The text path never sets channelUrl itself, so this appends whatever channelUrl the
            // params already hold, with no separator: text "Hi" and channel URL U give "HiU". Text
            // that already contains "http" is left as is.
            text = String.format("%s%s", text, params.getChannelUrl());
        }

        //文字为空时设置一个空格
        if (TextUtils.isEmpty(text)) {
            // Runs after the append, so it only catches text that stayed empty through it.
            text = " ";
        }
        return text;
    }


    /**
     * 检测新浪微博图片参数的合法性
     *
     * @param context 上下文
     * @param params  分享配置信息参数
     * @return true为合法，false为非法
     */
    private boolean checkImage(Context context, ShareParams params) {
        // The description is set before the file check, so it is written even when the check then
        // fails; checkGif works the same way.
        params.setChannelDes(getImageOrGifDes(context, params));
        return checkFilePath(params.getImgUrl());
    }

    /**
     * 检测新浪微博Gif参数的合法性
     *
     * @param context 上下文
     * @param params  分享配置信息参数
     * @return true为合法，false为非法
     */
    private boolean checkGif(Context context, ShareParams params) {
        params.setChannelDes(getImageOrGifDes(context, params));
        return checkFilePath(params.getUrl());
    }

    /**
     * 获取分享图片或者Gif时新浪微博的描述
     *
     * @param context 上下文
     * @param params  分享配置信息参数
     * @return 新浪微博描述文字
     */
    private String getImageOrGifDes(Context context, ShareParams params) {
        String sinaDes = params.getDescription();
        if (!TextUtils.isEmpty(params.getSinaDes())) {
            sinaDes = params.getSinaDes();
        }
        // A lone space from the params counts as no description, and null also becomes an empty
        // string, so the result is never null.
        if (" ".equals(sinaDes)) {
            sinaDes = "";
        }
        if (TextUtils.isEmpty(sinaDes)) {
            sinaDes = "";
        }
        return sinaDes;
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
        if (!ShareUtils.checkUrlAndBitmapUrl(params.getUrl(), params.getImgUrl())) {
            return false;
        }
        //设置新浪微博所需要的url
        params.setChannelUrl(getUrl(params));

        //生成新浪微博需要分享到的文字
        params.setChannelDes(getDes(context, params));
        return true;
    }


    /**
     * 获取网页或视频需要分享的URL，拼接了social_platform参数
     *
     * @param params 分享配置参数
     * @return 分享URL
     */
    private String getUrl(ShareParams params) {
        //默认是播放地址
        String sinaUrl = params.getUrl();
        // Unlike the QQ and WeChat versions, the weibo tag is appended regardless of channel.
        sinaUrl = ShareUtils.append(sinaUrl, "social_platform=weibo");
        return sinaUrl;
    }


    /**
     * 构造新浪微博网页或视频分享的文字，格式为描述+url（末尾无空格），
     * 如果描述不包含url，拼接到描述后面
     *
     * @param context 上下文
     * @param params  分享配置信息参数
     * @return 新浪微博分享文字
     */
    private String getDes(Context context, ShareParams params) {
        //先取描述
        String sinaDes = params.getDescription();

        // The Sina description wins over the generic description when non-empty. Unlike getText,
        // there is no title fallback and no empty-to-space step.
        if (!TextUtils.isEmpty(params.getSinaDes())) {
            sinaDes = params.getSinaDes();
        }

        //把url拼接到文字后面
        if (!sinaDes.contains("http")) {
            // For description D and channel URL U, the result is "DU" with nothing between them.
            sinaDes = String.format("%s%s", sinaDes, params.getChannelUrl());
        }
        return sinaDes;
    }

    /**
     * 使用新浪微博分享
     *
     * @param context 上下文
     * @param params  分享配置信息参数
     */
    private void shareToWeibo(Context context, ShareParams params) {
        // The context must be an Activity; other Context types fail this cast.
        shareToSina((Activity) context, params);
    }


    /**
     * 转向新浪微博分享页面进行分享
     *
     * @param context 上下文
     * @param params  分享配置信息参数
     */
    private void shareToSina(Activity context, ShareParams params) {
        Intent intent = new Intent(context, ShareSinaActivity.class);
        // The full ShareParams goes to ShareSinaActivity under "bean", and then the current
        // Activity is finished.
        intent.putExtra("bean", params);
        context.startActivity(intent);
        ShareBizHelper.finish(context);
    }
}
