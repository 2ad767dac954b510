/*
 * Slide-in share menu for a single image or GIF file. setShareInfo sets the content type and file
 * path, and setStatisticInfo sets the three statistic keys; both are read by later calls. show()
 * rearranges the layout for GIFs, animates the menu in and reports a block-show event. Each
 * platform icon builds ShareParams for its platform key from the stored path and passes them to
 * ShareModule.showDialog, and most icons also report a click statistic. Tapping outside the menu
 * or the cancel button dismisses it, while taps on the menu itself are consumed.
 */
package com.iqiyi.lemon.ui.album.view;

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
     * Only image and gif lead to a share action; for the other values the platform icons share
     * nothing.
     */
    public enum ShareContentType {
        none,
        webpage,
        text,
        image,
        gif,
        video,
    }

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

    private ShareContentType contentType;
    private String filePath;
    private Animation animationIn;
    private Animation animationOut;

    /**
     * The statistic keys default to null and are passed unchanged to StatisticService if
     * setStatisticInfo is never called.
     */
    private String statisticCe = null;
    private String statisticPage = null;
    private String statisticBlock = null;

    public ShareView(Context context, ViewGroup viewgroup) {
        super(context, viewgroup);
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
    public void initView(Context context, final View view) {
        shareMenu = (ViewGroup) view.findViewById(R.id.shareMenu);
        imageView_weixin = (ImageView) view.findViewById(R.id.imgView0);
        imageView_weixinpyq = (ImageView) view.findViewById(R.id.imgView1);
        imageView_weibo = (ImageView) view.findViewById(R.id.imgView2);
        imageView_qq = (ImageView) view.findViewById(R.id.imgView3);
        imageView_qqzone = (ImageView) view.findViewById(R.id.imgView4);
        btn_cancel = (Button) view.findViewById(R.id.btn0);

        vRow0 = (ViewGroup) view.findViewById(R.id.share_row_0);
        vRow1 = (ViewGroup) view.findViewById(R.id.share_row_1);
        vBlock0 = (ViewGroup) view.findViewById(R.id.share_block_0);
        vBlock1 = (ViewGroup) view.findViewById(R.id.share_block_1);
        vBlock2 = (ViewGroup) view.findViewById(R.id.share_block_2);
        vBlock3 = (ViewGroup) view.findViewById(R.id.share_block_3);
        vBlock4 = (ViewGroup) view.findViewById(R.id.share_block_4);
        vBlock5 = (ViewGroup) view.findViewById(R.id.share_block_5);

        // The in-animation slides the menu down from 44dp above its resting place over 300 ms. Its
        // start listener makes the whole view visible as the animation begins.
        animationIn = new TranslateAnimation(0, 0, -UiUtil.dip2px(LemonApplication.getInstance(), 44), 0);
        animationIn.setDuration(300);
        animationIn.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });

        // The out-animation is the reverse 44dp slide upward. The whole view is hidden only when
        // this animation ends.
        animationOut = new TranslateAnimation(0, 0, 0, -UiUtil.dip2px(LemonApplication.getInstance(), 44));
        animationOut.setDuration(300);
        animationOut.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.GONE);
            }
        });

        //点击外面
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                QiyiLog.d(tag(), "ShareMenu Outside Click");
                dismiss();
            }
        });

        //点击菜单区域，不关闭
        shareMenu.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Consuming the click here keeps taps on the menu from reaching the outer view's
                // listener, which would dismiss the menu.
                QiyiLog.d(tag(), "ShareMenu In Btn_cancel Outside Click");
            }
        });

        btn_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        imageView_weixin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Image content shares the file as an image URL, and GIF content as a URL with gif
                // type. Any other type shares nothing but still sends the statistic.
                QiyiLog.d(tag(), "imageView_weixinfriend Click");
                if(contentType == ShareContentType.image) {
                    //分享图片
                    shareCommonImage("wechat");
                } else if(contentType == ShareContentType.gif) {
                    shareGif("wechat");
                }
                sendRseatStatistic("sharewc");
            }
        });

        imageView_weixinpyq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QiyiLog.d(tag(), "imageView_weixinpyq Click");
                if(contentType == ShareContentType.image) {
                    //分享图片
                    shareCommonImage("wechat_pyq");
                } else if(contentType == ShareContentType.gif) {
                    shareGif("wechat_pyq");
                }
                sendRseatStatistic("sharecircle");
            }
        });

        imageView_weibo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QiyiLog.d(tag(), "imageView_weibo Click");
                if(contentType == ShareContentType.image) {
                    //分享图片
                    shareCommonImage("sina");
                } else if(contentType == ShareContentType.gif) {
                    shareGif("sina");
                }
                sendRseatStatistic("shareweibo");
            }
        });

        imageView_qq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QiyiLog.d(tag(), "imageView_qq Click");
                if(contentType == ShareContentType.image) {
                    //分享图片
                    shareCommonImage("qq");
                } else if(contentType == ShareContentType.gif) {
                    shareGif("qq");
                }
                sendRseatStatistic("shareqq");
            }
        });

        imageView_qqzone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QiyiLog.d(tag(), "imageView_qqzone Click");
                if(contentType == ShareContentType.image) {
                    //分享图片
                    shareCommonImage("qq");
                } else if(contentType == ShareContentType.gif) {
                    shareGif("qq");
                }
            }
        });
    }

    @Override
    public void show() {
        super.show();
        // For GIFs, the second row and block 1 are hidden, and block 3 moves to the end of row 0
        // when row 0 holds three children, making four. The else branch moves it back to the front
        // of row 1 only when row 0 holds four, so repeated shows do not move the block twice.
        if (contentType == ShareContentType.gif) {
            vRow1.setVisibility(View.GONE);
            vBlock1.setVisibility(View.GONE);
            if (vRow0.getChildCount() == 3) {
                vRow1.removeView(vBlock3);
                vRow0.addView(vBlock3);
            }
        } else {
            vRow1.setVisibility(View.VISIBLE);
            vBlock1.setVisibility(View.VISIBLE);
            if (vRow0.getChildCount() == 4) {
                vRow0.removeView(vBlock3);
                vRow1.addView(vBlock3, 0);
            }
        }
        shareMenu.startAnimation(animationIn);
        // The block-show event is sent on every show, with whatever statistic keys were last set.
        StatisticService.getInstance().OnBlockShow(statisticCe,statisticPage,statisticBlock);
    }

    @Override
    public void dismiss() {
        // The out-animation is started and the base dismiss runs right after it, without waiting
        // for onAnimationEnd.
        shareMenu.startAnimation(animationOut);

        super.dismiss();

    }

    /**
     * The path is read at click time, so calling this again while the menu is open changes what
     * the next click shares.
     */
    public void setShareInfo(ShareContentType contentType, String imagePath) {
        this.contentType = contentType;
        this.filePath = imagePath;
    }

    public void setStatisticInfo(String statisticCe,String statisticPage,String statisticBlock) {
        this.statisticCe = statisticCe;
        this.statisticPage = statisticPage;
        this.statisticBlock = statisticBlock;
    }

    protected void shareCommonImage(String platform) {
        String title = "分享的标题";
        String description = "分享的内容";
        QiyiLog.d(tag(), "shareCommonImage: filePath = " + filePath);
        // The title and description are fixed strings. url is explicitly null and shareType is
        // image, with the file path as the image URL.
        ShareParams shareParams = new ShareParams.Builder()
                .title(title)
                .description(description)
                .imgUrl(filePath)
                .url(null)
                .shareType("image")
                .platfrom(platform)
                .build();
        ShareModule.showDialog(LemonApplication.getInstance(), shareParams);
    }

    protected void shareGif(String platform) {
        String title = "分享的标题";
        String description = "分享的内容";
        QiyiLog.d(tag(), "shareGif: filePath = " + filePath);
        // Unlike shareCommonImage, the path goes into url here and no imgUrl is set.
        ShareParams shareParams = new ShareParams.Builder()
                .title(title)
                .description(description)
                .url(filePath)
                .shareType("gif")
                .platfrom(platform)
                .build();
        ShareModule.showDialog(LemonApplication.getInstance(), shareParams);
    }

    protected void sendRseatStatistic(String rseat) {
        // Reports the click with the given rseat key and the three stored statistic keys.
        StatisticService.getInstance().OnRseatClick(statisticCe,statisticPage,statisticBlock,rseat);
    }

}
