/*
 * Validates and prepares share parameters for QQ friends and QQ zone, then hands them to
 * ShareQQActivity. checkAndSetArgs picks the rules by params.getChannel(): QQ friends are checked
 * by share type, while QQ zone gets a single URL-and-image check. Passing checks write the channel
 * title, description and URL, plus a fallback image URL, back into the same ShareParams. share
 * then ships those fields inside the Intent extra. Length limits differ: 30 and 40 characters for
 * the QQ friends title and description, and 200 and 600 for QQ zone.
 */
package com.velreren.share.model.factory;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.velreren.share.constant.ShareConstants;
import com.velreren.share.helper.ShareBizHelper;
import com.velreren.share.model.ShareQQActivity;
import com.velreren.share.utils.ShareUtils;

import org.velreren.share.bean.ShareParams;

public class ShareQQ extends AbsSharePlatform {
    public static final String TAG = "ShareQQ----> ";

    @Override
    protected void share(Context context, ShareParams params) {
        // The context must be an Activity; any other Context fails this cast with a
        // ClassCastException.
        shareToQQ((Activity) context, params);
    }


    /**
     * 检测参数的合法性，必需
     *
     * @param context 上下文
     * @param params  分享配置信息参数
     * @return true为参数合法，false为不合法
     */
    @Override
    protected boolean checkAndSetArgs(Context context, ShareParams params) {
        // Any channel other than exactly "qq", including null, takes the QQ zone rules.
        if ("qq".equals(params.getChannel())) {
            return checkQQArgs(context, params);
        } else {//QQZone
            return checkQQZoneArgs(context, params);
        }
    }


    /**
     * 检测QQ分享需要的参数是否合法
     *
     * @param context 上下文
     * @param params  分享配置信息参数
     * @return true为参数合法，false为不合法
     */
    private boolean checkQQArgs(Context context, ShareParams params) {
        // Text, video and webpage shares all need a URL and image URL that pass the ShareUtils
        // check. Image shares check the file path in imgUrl and gif shares check the one in url,
        // and neither of these sets any channel field.
        switch (params.getShareType()) {
            case "text"://文本
            case "video"://视频
            case "webpage"://网页
                return checkVideoOrWebviewArgs(context, params);
            case "image"://图片
                return checkFilePath(params.getImgUrl());
            case "gif"://gif
                return checkFilePath(params.getUrl());
            default:
                break;
        }
        // Unknown share types fall through to here and fail the check.
        return false;
    }


    /**
     * 检测QQ空间分享需要的参数是否合法
     *
     * @param context 上下文
     * @param params  分享配置信息参数
     * @return true为参数合法，false为不合法
     */
    private boolean checkQQZoneArgs(Context context, ShareParams params) {
        // The check sees imgUrl as given, before getBitmapUrl below swaps in a fallback for an
        // empty value.
        if (!ShareUtils.checkUrlAndBitmapUrl(params.getUrl(), params.getImgUrl())) {
            return false;
        }
        //QQ空间title限制200字符
        params.setChannelTitle(getQQZoneTitle(context, params, 200));

        //QQ空间des限制600字符
        params.setChannelDes(getQQZoneDes(params, 600));

        //QQ空间图片 没有时用默认logo
        params.setImgUrl(getBitmapUrl(params));

        //添加社交平台标识
        params.setChannelUrl(getUrl(params));
        return true;
    }

    /**
     * 获取分享到QQ空间的标题
     *
     * @param context 上下文
     * @param params  分享配置信息参数
     * @param titleNum 标题最大长度
     * @return QQ平台标题
     */
    private String getQQZoneTitle(Context context, ShareParams params, int titleNum) {
        // The QQ zone title overrides the generic title when non-empty. An empty result becomes
        // one space, and a 250-character title keeps its first 200 characters.
        String qqTitle = params.getTitle();
        //先检测qq空间是否有设置QQ分享的title
        if (!TextUtils.isEmpty(params.getQqZoneTitle())) {
            qqTitle = params.getQqZoneTitle();
        }
        if (TextUtils.isEmpty(qqTitle)) {
            qqTitle = " ";
        } else if (qqTitle.length() > titleNum) {
            qqTitle = qqTitle.substring(0, titleNum);
        }
        return qqTitle;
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
    private boolean checkVideoOrWebviewArgs(Context context, ShareParams params) {
        if (!ShareUtils.checkUrlAndBitmapUrl(params.getUrl(), params.getImgUrl())) {
            return false;
        }
        //设置channel url
        params.setChannelUrl(getUrl(params));
        //设置channel 描述
        params.setChannelDes(getDes(params, 40));
        //设置channel标题
        params.setChannelTitle(getTitle(params, 30));
        //设置图片url
        params.setImgUrl(getBitmapUrl(params));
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
        // Only the two QQ channels get a social_platform tag appended through ShareUtils.append;
        // any other channel returns the raw URL.
        switch (params.getChannel()) {
            case "qq":
                shareUrl = ShareUtils.append(shareUrl, "social_platform=qq_friend");
                break;
            case "qqzone":
                shareUrl = ShareUtils.append(shareUrl, "social_platform=qq_zone");
                break;
            default:
                break;
        }
        return shareUrl;
    }


    /**
     * 获取分享图的url，没有时依次取logo和默认logo
     */

    private String getBitmapUrl(ShareParams params) {
        //没有设置bitmap取logo
        String bitmapUrl = params.getImgUrl();
        // Fallback order is imgUrl, then logoUrl, then the logo URL constant from ShareConstants.
        if (TextUtils.isEmpty(bitmapUrl)) {
            if (!TextUtils.isEmpty(params.getLogoUrl())) {
                bitmapUrl = params.getLogoUrl();
            }
        }
        if (TextUtils.isEmpty(bitmapUrl)) {
            bitmapUrl = ShareConstants.IQIYI_LOGO_URL;
        }
        return bitmapUrl;
    }


    /**
     * 获取分享到QQ的描述
     *
     * @param params  分享配置信息参数
     * @param maxLenth 描述最大长度
     * @return 分享描述
     */
    private String getDes(ShareParams params, int maxLenth) {
        String qqDes = params.getDescription();
        if (!TextUtils.isEmpty(params.getQqDes())) {
            qqDes = params.getQqDes();
        }
        // Empty descriptions become two spaces here, unlike the single space used for titles. With
        // the limit of 40, a 55-character QQ description keeps characters 0 to 39.
        if (TextUtils.isEmpty(qqDes)) {
            qqDes = "  ";
        } else if (qqDes.length() > maxLenth) {
            qqDes = qqDes.substring(0, maxLenth);
        }
        return qqDes;
    }


    /**
     * 获取分享到QQ空间的描述
     *
     * @param params 分享配置信息参数
     * @param maxLenth 描述最大长度
     * @return 分享描述
     */
    private String getQQZoneDes(ShareParams params, int maxLenth) {
        String qqZoneDes = params.getDescription();
        if (!TextUtils.isEmpty(params.getQqZoneDes())) {
            qqZoneDes = params.getQqZoneDes();
        }
        // Same fallback as getDes, but using the QQ zone override and the caller's limit of 600.
        if (TextUtils.isEmpty(qqZoneDes)) {
            qqZoneDes = "  ";
        } else if (qqZoneDes.length() > maxLenth) {
            qqZoneDes = qqZoneDes.substring(0, maxLenth);
        }
        return qqZoneDes;
    }


    /**
     * 获取分享到QQ的标题
     *
     * @param params  分享配置信息参数
     * @param titleLenth 标题最大长度
     * @return 分享标题
     */
    private String getTitle(ShareParams params, int titleLenth) {
        String qqTitle = params.getTitle();
        if (!TextUtils.isEmpty(params.getQqTitle())) {
            qqTitle = params.getQqTitle();
        }
        // With the limit of 30, a 45-character title keeps its first 30 characters; an empty title
        // becomes one space.
        if (TextUtils.isEmpty(qqTitle)) {
            qqTitle = " ";
        } else if (qqTitle.length() > titleLenth) {
            qqTitle = qqTitle.substring(0, titleLenth);
        }
        return qqTitle;
    }


    /**
     * 使用QQ进行分享
     *
     * @param context 上下文
     * @param params  分享配置信息参数
     */
    private void shareToQQ(Activity context, ShareParams params) {
        Intent intent = new Intent(context, ShareQQActivity.class);
        // The whole ShareParams, including the channel fields filled in by the checks, travels to
        // ShareQQActivity under the key "bean".
        intent.putExtra("bean", params);
        context.startActivity(intent);
        // The current Activity is finished through ShareBizHelper right after the QQ activity is
        // started.
        ShareBizHelper.finish(context);
    }
}
