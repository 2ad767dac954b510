/*
 * Turns the base share menu into an album invitation. It lists four share targets, fetches the
 * album's invite token, and shares a link built from it. `initView` fills the items through
 * `attachData`; `setAlbumId` must then be called to attach click handlers and start the token
 * request. A click reports the chosen target when the host fragment is an album-share screen,
 * opens the share dialog with the invite link, and closes the menu. Tapping the error tip retries
 * the request when the network is on.
 */
package com.iqiyi.lemon.ui.albumshare.view;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.iqiyi.lemon.R;
import com.iqiyi.lemon.app.LemonApplication;
import com.iqiyi.lemon.common.fragment.BaseRvFragment;
import com.iqiyi.lemon.common.widget.recyclerview.BaseRvItemInfo;
import com.iqiyi.lemon.service.data.bean.AlbumInviteDataBean;
import com.iqiyi.lemon.service.netstate.NetstateService;
import com.iqiyi.lemon.service.passport.PassportService;
import com.iqiyi.lemon.ui.album.bean.InviteBean;
import com.iqiyi.lemon.ui.album.bean.UiAlbumInfo;
import com.iqiyi.lemon.ui.album.utils.NetworkUtil;
import com.iqiyi.lemon.ui.albumshare.fragment.AlbumShareDetailFragment;
import com.iqiyi.lemon.ui.albumshare.fragment.AlbumShareFragment;
import com.iqiyi.lemon.ui.albumshare.model.AlbumShareDataManager;
import com.iqiyi.lemon.utils.StringUtil;
import com.velreren.share.ShareModule;

import org.velreren.share.bean.ShareParams;

public class InviteView extends BaseShareView {

    private UiAlbumInfo uiAlbumInfo;
    /**
     * The same instances are placed in `infos`, so `setAlbumId` can reach them through the list.
     */
    private InviteBean weixin;
    private InviteBean weixinpyq;
    private InviteBean weibo;
    private InviteBean qq;

    public InviteView(Context context, ViewGroup uiContainer) {
        super(context, uiContainer);
    }

    public InviteView(BaseRvFragment fragment, ViewGroup uiContainer) {
        super(fragment, uiContainer);
    }

    @Override
    public void initView(Context context, View view) {
        super.initView(context, view);
        tv_invite.setVisibility(View.VISIBLE);
        // The tip panel doubles as a retry button, but only once the network check passes.
        rl_networkTips.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast needs the view's context to be an `Activity`. `getInviteCode` calls
                // `showLoadingView` again, and that second call does nothing because the animation
                // is already running.
                if (NetworkUtil.checkNetwokEnable((Activity) getContext())) {
                    showLoadingView();
                    getInviteCode();
                }
            }
        });
    }

    @Override
    protected void attachData() {
        // Clearing first keeps a second `initView` from duplicating the four entries; all four use
        // view type 38, so they share one span size from the lookup.
        infos.clear();
        weixin = new InviteBean("微信好友", R.drawable.share_icon_weixin, "wechat");
        weixinpyq = new InviteBean("微信朋友圈", R.drawable.share_icon_weixinpyq, "wechat_pyq");
        weibo = new InviteBean("新浪微博", R.drawable.share_icon_weibo, "sina");
        qq = new InviteBean("QQ", R.drawable.share_icon_qq, "qq");

        infos.add(new BaseRvItemInfo(weixin, 38));
        infos.add(new BaseRvItemInfo(weixinpyq, 38));
        infos.add(new BaseRvItemInfo(weibo, 38));
        infos.add(new BaseRvItemInfo(qq, 38));
        updateView();
    }

    /**
     * Needs `infos` already filled, which happens in `attachData` during `initView`; called
     * earlier, the loop finds no items.
     */
    public void setAlbumId(String id) {
        uiAlbumInfo = AlbumShareDataManager.getInstance().getAlbumByIdFromCache(id);
        // The user name is read once here, so the share title keeps it even if the login changes
        // before a click.
        String userName = PassportService.getInstance().getUserName();
        for (int i = 0; i < infos.size(); i++) {
            final InviteBean inviteBean = (InviteBean) infos.get(i).getData();
            inviteBean.setListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Maps each platform key to a click label; a key outside the four cases leaves
                    // `rseat` null.
                    if ((getFragment() instanceof AlbumShareFragment) || (getFragment() instanceof AlbumShareDetailFragment)) {
                        String rseat = null;
                        switch (inviteBean.getShareParams()){
                            case "sina":
                                rseat = "shareweibo";
                                break;
                            case "wechat_pyq":
                                rseat = "sharecirce";
                                break;
                            case "wechat":
                                rseat = "sharewechat";
                                break;
                            case "qq":
                                rseat = "shareqq";
                                break;
                        }
                        // The report is sent only when `StringUtil.isValid` accepts the label.
                        if (StringUtil.isValid("invite") && StringUtil.isValid(rseat)){
                            getFragment().onRseatClick("invite", rseat);
                        }
                    }
                    // Stays empty until a token response has been stored, so a click before
                    // loading shares no link.
                    String url = "";
                    if (inviteData != null) {
                        url = inviteData.getLink();
                    }
                    logDebug("onClick : url = " + url);
                    ShareParams cusPara = new ShareParams.Builder()
                            .title(userName + "邀请你加入相册【" + (uiAlbumInfo != null ? uiAlbumInfo.getName() : "") + "】一起玩")
                            .description("复制邀请码加入，就能看更多共享照片啦！")
                            .imgUrl("http://static.example/oven/20190109/26/4b/9072778755327637.png")
                            .url(url)
                            .shareType("webpage")
                            .platfrom(inviteBean.getShareParams())
                            .build();

                    ShareModule.showDialog(LemonApplication.getInstance(), cusPara);
                    // The menu closes with its slide-out animation after the dialog is opened.
                    dismiss();
                }
            });

        }
        // The request starts only after the click handlers are attached.
        getInviteCode();
    }

    private void getInviteCode() {
        // The failure text is set first as the default, and it stays unless a request actually
        // starts.
        showLoadingView();
        tv_invite.setText("邀请码获取失败");
        if (!NetstateService.hasNetwork()) {
            showNoNetworkTips();
            hideLoadView();
        } else {
            hideTips();
            // Without a cached album no request is sent; the loading overlay is hidden and the
            // failure text remains.
            if (uiAlbumInfo != null) {
                tv_invite.setText("加载中");
                AlbumShareDataManager.getInstance().getAlbumToken(uiAlbumInfo.getId(), new AlbumShareDataManager.AlbumShareCallback() {
                    @Override
                    public void onFinish(boolean isSuccess, Object data) {
                        // Any unsuccessful or empty response shows the server-error tip.
                        hideLoadView();
                        if (isSuccess && data != null) {
                            setInviteData((AlbumInviteDataBean.InviteData) data);
                        } else {
                            showServerErrorTips();
                        }
                    }
                });
            } else {
                hideLoadView();
            }
        }
    }

    /**
     * The data is stored even when its token is invalid, so a later click can still use its link.
     */
    private void setInviteData(AlbumInviteDataBean.InviteData data) {
        inviteData = data;
        if (inviteData != null && StringUtil.isValid(inviteData.getToken())) {
            tv_invite.setText("分享邀请码【" + inviteData.getToken() + "】");
        } else {
            showServerErrorTips();
            tv_invite.setText("邀请码获取失败");
        }
    }

    @Override
    protected String tag() {
        return "InviteView";
    }

}
