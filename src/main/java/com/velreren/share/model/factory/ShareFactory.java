/*
 * Maps a channel string to the platform object that will share to it: both WeChat channels get
 * ShareWeiXin, both QQ channels get ShareQQ, sina gets ShareSina and copylink gets ShareLink.
 * Before returning, it sends a pingback tagged with a per-channel rseat, writes the channel into
 * the params and records it in the ShareResultTransfer singleton.
 */
package com.velreren.share.model.factory;

import android.content.Context;

import com.velreren.share.helper.ShareBizHelper;
import com.velreren.share.model.ShareResultTransfer;

import org.velreren.share.bean.ShareParams;

/**
 * 分享到平台工厂类
 */
public class ShareFactory {

    /**
     * 根据渠道创建分享平台
     *
     * @param context 上下文
     * @param params  分享配置信息参数
     * @param channel 分享渠道
     * @return 分享管理器
     */
    public static AbsSharePlatform createSharePlatfrom(Context context, ShareParams params, String channel) {
        String rseat = "";
        AbsSharePlatform absSharePlatform = null;
        // The platform class alone does not tell friend from circle, or QQ from QQ zone; the
        // platforms read params.getChannel() for that, which is why the channel is written back
        // below.
        switch (channel) {
            case "wechat":    //微信
                rseat = "share_wechat_friend";
                absSharePlatform = new ShareWeiXin();
                break;
            case "wechat_pyq":    //微信朋友圈
                rseat = "share_wechat_circle";
                absSharePlatform = new ShareWeiXin();
                break;
            case "sina":  //新浪微博
                rseat = "share_weibo";
                absSharePlatform = new ShareSina();
                break;
            case "qq":    //QQ好友
                rseat = "share_qq_friend";
                absSharePlatform = new ShareQQ();
                break;
            case "qqzone":    //QQ空间
                rseat = "share_qq_zone";
                absSharePlatform = new ShareQQ();
                break;
            case "copylink": //复制链接
                rseat = "share_link";
                absSharePlatform = new ShareLink();
                break;
            default:
                break;
        }
        ShareBizHelper.sendPingback(params, 1, rseat);
        //刷新代码层的值
        params.setChannel(channel);
        //保存渠道
        ShareResultTransfer.getInstance().setSharePlatform(channel);
        // An unknown channel returns null, yet the pingback with an empty rseat, the setChannel
        // call and the stored channel all still happen.
        return absSharePlatform;
    }
}
