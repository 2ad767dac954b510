/*
 * Invites others into a shared album through a share panel. attachData fills the grid with four
 * share targets. setAlbumId looks up the album in the cache, gives every target a click handler
 * and starts an invite-token request. That request drives the spinner and the no-network or
 * server-error tips. On success it stores invite data: the token is shown in tv_invite, and the
 * link goes out with each share. Tapping the tips block retries once the network check passes.
 */
package com.iqiyi.lemon.ui.sharedalbum.view;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.iqiyi.lemon.R;
import com.iqiyi.lemon.app.LemonApplication;
import com.iqiyi.lemon.common.fragment.BaseRvFragment;
import com.iqiyi.lemon.common.widget.recyclerview.BaseRvItemInfo;
import com.iqiyi.lemon.common.widget.recyclerview.ItemViewType;
import com.iqiyi.lemon.service.data.bean.AlbumInviteDataBean;
import com.iqiyi.lemon.service.netstate.NetstateService;
import com.iqiyi.lemon.service.passport.PassportService;
import com.iqiyi.lemon.ui.feed.fragment.AlbumFeedListFragment;
import com.iqiyi.lemon.ui.feed.fragment.FeedTabFragment;
import com.iqiyi.lemon.ui.localalbum.bean.ShareItemBean;
import com.iqiyi.lemon.ui.localalbum.bean.UiAlbumInfo;
import com.iqiyi.lemon.ui.localalbum.utils.NetworkUtil;
import com.iqiyi.lemon.ui.sharedalbum.model.SharedAlbumDataManager;
import com.iqiyi.lemon.utils.StringUtil;
import com.velreren.share.ShareModule;

import org.velreren.share.bean.ShareParams;

public class InviteView extends BaseShareView {

    /**
     * Null when the id is not in the cache; then no token is requested and share titles use an
     * empty album name.
     */
    private UiAlbumInfo uiAlbumInfo;

    private ShareItemBean weixin;
    private ShareItemBean weixinpyq;
    private ShareItemBean weibo;
    private ShareItemBean qq;

    public InviteView(Context context, ViewGroup viewGroup) {
        super(context, viewGroup);
    }

    public InviteView(BaseRvFragment fragment, ViewGroup viewGroup) {
        super(fragment, viewGroup);
    }

    @Override
    protected String tag() {
        return "InviteView";
    }

    @Override
    public void initView(final Context context, View view) {
        super.initView(context, view);
        tv_invite.setVisibility(View.VISIBLE);

        rl_networkTips.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast requires the view's context to be an Activity; if the check fails, the
                // tap does nothing.
                if(!NetworkUtil.checkNetwokEnable((Activity)getContext())){
                    return;
                }
                showLoadingView();
                getInviteCode();
            }
        });
    }

    @Override
    protected void attachData() {
        // Cleared first so a repeated initView does not duplicate targets; each item holds a
        // label, an icon and the platform key later given to the share module.
        infos.clear();
        weixin = new ShareItemBean("微信好友", R.drawable.share_icon_weixin, "wechat");
        weixinpyq = new ShareItemBean("微信朋友圈", R.drawable.share_icon_weixinpyq, "wechat_pyq");
        weibo = new ShareItemBean("新浪微博", R.drawable.share_icon_weibo, "sina");
        qq = new ShareItemBean("QQ", R.drawable.share_icon_qq, "qq");

        infos.add(new BaseRvItemInfo(weixin, ItemViewType.VIEW_ALBUM_SHARE_INVITE));
        infos.add(new BaseRvItemInfo(weixinpyq, ItemViewType.VIEW_ALBUM_SHARE_INVITE));
        infos.add(new BaseRvItemInfo(weibo, ItemViewType.VIEW_ALBUM_SHARE_INVITE));
        infos.add(new BaseRvItemInfo(qq, ItemViewType.VIEW_ALBUM_SHARE_INVITE));

        updateView();
    }


    public void setAlbumId(String albumId) {
        // Call after initView, since the loop below needs the items attachData added; every entry
        // is cast to ShareItemBean. The user name is read once here, at this call.
        uiAlbumInfo = SharedAlbumDataManager.getInstance().getAlbumByIdFromCache(albumId);

        final String userName = PassportService.getInstance().getUserName();
        for (int i = 0; i < infos.size(); i++) {
            final ShareItemBean shareItemBean = (ShareItemBean) infos.get(i).getData();
            shareItemBean.setListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String rseat = null;
                    // A key outside these four cases leaves rseat null.
                    switch (shareItemBean.getShareParams()) {
                        case "wechat":
                            rseat = "sharewechat";
                            break;
                        case "wechat_pyq":
                            rseat = "sharecircle";
                            break;
                        case "sina":
                            rseat = "shareweibo";
                            break;
                        case "qq":
                            rseat = "shareqq";
                            break;
                    }
                    //为了区别当前tab
                    if (getFragment() instanceof AlbumFeedListFragment) {
                        ((FeedTabFragment) getFragment().getParentFragment()).onRseatClick("invite", rseat);
                    } else {
                        // Inside an AlbumFeedListFragment the parent FeedTabFragment reports the
                        // click instead of the host fragment.
                        getFragment().onRseatClick("invite", rseat);
                    }

                    logDebug("onClick : onRseatClick ()");
                    // Stays empty until invite data arrives, so an early tap shares an empty URL.
                    String url = "";
                    if (inviteData != null) {
                        url = inviteData.getLink();
                    }
                    logDebug("onClick : url = " + url);
                    ShareParams shareParams = new ShareParams.Builder()
                            .title(userName + "邀请你加入相册【" + (uiAlbumInfo != null ? uiAlbumInfo.getName() : "") + "】一起玩")
                            .description("复制邀请码加入，就能看更多共享照片啦！")
                            .imgUrl("http://static.example/oven/20190109/26/4b/9072778755327637.png")
                            .url(url)
                            .shareType("webpage")
                            .platfrom(shareItemBean.getShareParams())
                            .build();
                    ShareModule.showDialog(LemonApplication.getInstance(), shareParams);

                    dismiss();
                }
            });

        }

        getInviteCode();
    }

    private void getInviteCode(){
        // The failure text is set first, so it stays on every path that ends without a request.
        // With no cached album, only the spinner stops.
        showLoadingView();
        tv_invite.setText("邀请码获取失败");
        if (!NetstateService.hasNetwork()) {
            showNoNetworkTips();
            hideLoadView();
        }else{
            hideTips();
            if (uiAlbumInfo != null) {
                tv_invite.setText("加载中");
                SharedAlbumDataManager.getInstance().getAlbumToken(uiAlbumInfo.getId(), new SharedAlbumDataManager.AlbumShareCallback() {
                    @Override
                    public void onFinish(boolean success, Object t) {
                        // The spinner stops on every callback; a failed or null result shows the
                        // server-error tips and stores nothing.
                        hideLoadView();
                        if (success && t != null) {
                            setInviteData((AlbumInviteDataBean.InviteData) t);
                        }else{
                            showServerErrorTips();
                        }
                    }
                });
            } else {
                hideLoadView();
            }
        }
    }

    private void setInviteData(AlbumInviteDataBean.InviteData inviteData) {
        // Stored before the token check, so its link is used for sharing even when the token is
        // not valid.
        this.inviteData = inviteData;
        if (inviteData != null && StringUtil.isValid(this.inviteData.getToken())) {
            tv_invite.setText("分享邀请码【" + this.inviteData.getToken() + "】");
        }else{
            showServerErrorTips();
            tv_invite.setText("邀请码获取失败");
        }
    }

}
