/*
 * Runs a slide-in share panel that sends the current image or GIF to a chosen platform through
 * ShareModule's dialog and reports block-show and click statistics. Callers store the content with
 * setShareInfo and the statistic keys with setStatisticInfo; both are read only later, when show()
 * runs or an icon is tapped. initView finds the views, builds two 300 ms vertical translate
 * animations and attaches the click listeners. Each platform icon picks shareCommonImage or
 * shareGif from contentType, and four of the five icons then log a click with their own rseat
 * code.
 */
package com.iqiyi.lemon.ui.localalbum.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;

import com.iqiyi.lemon.R;
import com.iqiyi.lemon.app.LemonApplication;
import com.iqiyi.lemon.common.QiyiLog;
import com.iqiyi.lemon.service.statistics.StatisticService;
import com.iqiyi.lemon.utils.UiUtil;
import com.velreren.share.ShareModule;

import org.velreren.share.bean.ShareParams;

public class ShareView extends UiBaseView {
    /**
     * Only image and gif lead to a share call; any other value, or no value, makes an icon tap
     * skip sharing, though most icons still send their click statistic.
     */
    public enum ShareContentType {
        none,
        webpage,
        text,
        image,
        gif,
        video,
    }

    /**
     * The panel that slides in and out; root is the full area around it.
     */
    private ViewGroup shareMenu;
    private ImageView imageView_weixin;
    private ImageView imageView_weixinpyq;
    private ImageView imageView_weibo;
    private ImageView imageView_qq;
    private ImageView imageView_qqzone;
    private Button btn_cancel;
    private ViewGroup vRow0;
    private ViewGroup vRow1;
    private ViewGroup vBlock0;
    private ViewGroup vBlock1;
    private ViewGroup vBlock2;
    private ViewGroup vBlock3;
    private ViewGroup vBlock4;
    private ViewGroup vBlock5;

    private Animation animationIn;
    private Animation animationOut;

    /**
     * Null until setShareInfo is called, and null matches neither branch in the icon listeners.
     */
    private ShareContentType contentType;
    private String filePath;

    /**
     * These keys stay null unless setStatisticInfo is called, and they are passed to
     * StatisticService as they stand.
     */
    private String statisticCe = null;
    private String statisticPage = null;
    private String statisticBlock = null;

    public ShareView(Context context, ViewGroup parent) {
        super(context, parent);
    }

    @Override
    public int attachLayoutId() {
        return R.layout.layout_media_detail_share;
    }

    @Override
    protected String tag() {
        return "ShareView";
    }

    @Override
    public void initView(Context context, final View root) {
        shareMenu = root.findViewById(R.id.shareMenu);
        imageView_weixin = root.findViewById(R.id.imgView0);
        imageView_weixinpyq = root.findViewById(R.id.imgView1);
        imageView_weibo = root.findViewById(R.id.imgView2);
        imageView_qq = root.findViewById(R.id.imgView3);
        imageView_qqzone = root.findViewById(R.id.imgView4);
        btn_cancel = root.findViewById(R.id.btn0);
        vRow0 = root.findViewById(R.id.share_row_0);
        vRow1 = root.findViewById(R.id.share_row_1);
        vBlock0 = root.findViewById(R.id.share_block_0);
        vBlock1 = root.findViewById(R.id.share_block_1);
        vBlock2 = root.findViewById(R.id.share_block_2);
        vBlock3 = root.findViewById(R.id.share_block_3);
        vBlock4 = root.findViewById(R.id.share_block_4);
        vBlock5 = root.findViewById(R.id.share_block_5);

        // Slides the panel down from 44 dp above its resting place to its resting place, with the
        // dp value turned into pixels by UiUtil.dip2px.
        animationIn =
                new TranslateAnimation(
                        TranslateAnimation.ABSOLUTE, 0.0f,
                        TranslateAnimation.ABSOLUTE, 0.0f,
                        TranslateAnimation.ABSOLUTE, -UiUtil.dip2px(LemonApplication.getInstance(), 44),
                        TranslateAnimation.ABSOLUTE, 0.0f);
        animationIn.setDuration(300);
        animationIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Makes root visible as soon as the slide starts, so the panel can be seen while
                // it moves in.
                root.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        // Mirrors animationIn, moving the panel from its resting place up by the same 44 dp.
        animationOut =
                new TranslateAnimation(
                        TranslateAnimation.ABSOLUTE, 0.0f,
                        TranslateAnimation.ABSOLUTE, 0.0f,
                        TranslateAnimation.ABSOLUTE, 0.0f,
                        TranslateAnimation.ABSOLUTE, -UiUtil.dip2px(LemonApplication.getInstance(), 44));
        animationOut.setDuration(300);
        animationOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Hides root only once the slide-out has finished, so the panel stays visible
                // while it moves.
                root.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        // A tap on root, meaning outside the panel, closes the menu.
        root.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        QiyiLog.d(tag(), "ShareMenu Outside Click");
                        dismiss();
                    }
                });

        // This listener takes taps that land inside the panel, so they never reach root's listener
        // and do not close the menu; it only writes a log line.
        shareMenu.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        QiyiLog.d(tag(), "ShareMenu In Btn_cancel Outside Click");
                    }
                });

        // The cancel button closes the menu the same way as an outside tap.
        btn_cancel.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });

        imageView_weixin.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        QiyiLog.d(tag(), "imageView_weixinfriend Click");
                        // contentType is read at tap time, so a later setShareInfo call changes
                        // what this icon shares.
                        if (contentType == ShareContentType.image) {
                            shareCommonImage("wechat");
                        } else if (contentType == ShareContentType.gif) {
                            shareGif("wechat");
                        }
                        // The click is reported even when contentType matched neither branch and
                        // nothing was shared.
                        sendRseatStatistic("sharewc");
                    }
                });

        imageView_weixinpyq.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        QiyiLog.d(tag(), "imageView_weixinpyq Click");
                        if (contentType == ShareContentType.image) {
                            shareCommonImage("wechat_pyq");
                        } else if (contentType == ShareContentType.gif) {
                            shareGif("wechat_pyq");
                        }
                        sendRseatStatistic("sharecircle");
                    }
                });

        imageView_weibo.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        QiyiLog.d(tag(), "imageView_weibo Click");
                        if (contentType == ShareContentType.image) {
                            shareCommonImage("sina");
                        } else if (contentType == ShareContentType.gif) {
                            shareGif("sina");
                        }
                        sendRseatStatistic("shareweibo");
                    }
                });

        imageView_qq.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        QiyiLog.d(tag(), "imageView_qq Click");
                        if (contentType == ShareContentType.image) {
                            shareCommonImage("qq");
                        } else if (contentType == ShareContentType.gif) {
                            shareGif("qq");
                        }
                        sendRseatStatistic("shareqq");
                    }
                });

        // Passes "qq" as the platform, the same string the QQ icon uses, and sends no click
        // statistic.
        imageView_qqzone.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        QiyiLog.d(tag(), "imageView_qqzone Click");
                        if (contentType == ShareContentType.image) {
                            shareCommonImage("qq");
                        } else if (contentType == ShareContentType.gif) {
                            shareGif("qq");
                        }
                    }
                });
    }

    @Override
    public void show() {
        super.show();
        // The animation runs on shareMenu rather than root, so the surrounding area does not move.
        shareMenu.startAnimation(animationIn);

        //区块展示上报
        StatisticService.getInstance().OnBlockShow(statisticCe, statisticPage, statisticBlock);
    }

    @Override
    public void dismiss() {
        animationOut.start();
        super.dismiss();
    }

    /**
     * Only stores the values; nothing is checked here, and a null or empty filePath goes straight
     * into the share parameters.
     */
    public void setShareInfo(ShareContentType contentType, String filePath) {
        this.contentType = contentType;
        this.filePath = filePath;
    }

    /**
     * The same three keys feed both the block-show report in show() and every click report from
     * sendRseatStatistic.
     */
    public void setStatisticInfo(String ce, String page, String block) {
        this.statisticCe = ce;
        this.statisticPage = page;
        this.statisticBlock = block;
    }

    /**
     * Puts filePath in imgUrl with a null url and share type "image". The title and description
     * are fixed strings, and the dialog is opened with the application context.
     */
    protected void shareCommonImage(String platformStr) {
        QiyiLog.d(tag(), "shareCommonImage: filePath = " + filePath);
        ShareParams shareParams =
                new ShareParams.Builder()
                        .title("分享的标题")
                        .description("分享的内容")
                        .imgUrl(filePath)
                        .url(null)
                        .shareType("image")
                        .platfrom(platformStr)
                        .build();
        ShareModule.showDialog(LemonApplication.getInstance(), shareParams);
    }

    /**
     * Unlike shareCommonImage, this puts filePath in url, sets no imgUrl, and uses share type
     * "gif".
     */
    protected void shareGif(String platformStr) {
        QiyiLog.d(tag(), "shareGif: filePath = " + filePath);
        ShareParams shareParams =
                new ShareParams.Builder()
                        .title("分享的标题")
                        .description("分享的内容")
                        .url(filePath)
                        .shareType("gif")
                        .platfrom(platformStr)
                        .build();
        ShareModule.showDialog(LemonApplication.getInstance(), shareParams);
    }

    /**
     * Adds the icon's rseat code to the three keys held at the moment of the click.
     */
    protected void sendRseatStatistic(String rseat){
        StatisticService.getInstance().OnRseatClick(statisticCe, statisticPage, statisticBlock, rseat);
    }
}
