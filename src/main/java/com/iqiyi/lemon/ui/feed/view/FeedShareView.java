/*
 * Shows a share panel for one feed with four platform entries, each opening the share dialog for
 * its platform. attachData fills the item list. setFeedId then looks the feed up in the cache,
 * attaches click handlers to the items present at that moment and starts fetching the feed's share
 * data, which supplies the page and cover URLs. When offline or after a failed fetch, error tips
 * are shown, and tapping the network tip retries the fetch.
 */
package com.iqiyi.lemon.ui.feed.view;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.iqiyi.lemon.R;
import com.iqiyi.lemon.app.LemonApplication;
import com.iqiyi.lemon.common.fragment.BaseRvFragment;
import com.iqiyi.lemon.common.widget.recyclerview.BaseRvItemInfo;
import com.iqiyi.lemon.common.widget.recyclerview.ItemViewType;
import com.iqiyi.lemon.service.data.bean.FeedShareBean;
import com.iqiyi.lemon.service.netstate.NetstateService;
import com.iqiyi.lemon.ui.localalbum.bean.ShareItemBean;
import com.iqiyi.lemon.ui.localalbum.bean.UiFeedInfo;
import com.iqiyi.lemon.ui.localalbum.utils.NetworkUtil;
import com.iqiyi.lemon.ui.sharedalbum.model.SharedAlbumDataManager;
import com.iqiyi.lemon.ui.sharedalbum.view.BaseShareView;
import com.velreren.share.ShareModule;

import org.velreren.share.bean.ShareParams;

public class FeedShareView extends BaseShareView {

    private ShareItemBean weixin;
    private ShareItemBean weixinpyq;
    private ShareItemBean weibo;
    private ShareItemBean qq;

   /**
    * Null until the share-info request succeeds; clicks made before that share with empty link and
    * image URLs.
    */
   private FeedShareBean.FeedShareData feedShareData;

    private UiFeedInfo uiFeedInfo;

    public FeedShareView(Context context, ViewGroup parent) {
        super(context, parent);
    }

    public FeedShareView(BaseRvFragment fragment, ViewGroup parent) {
        super(fragment, parent);
    }

    @Override
    public void initView(Context context, View view) {
        super.initView(context, view);
        tv_invite.setVisibility(View.VISIBLE);

        rl_networkTips.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retries only when the network check reports a connection.
                if (NetworkUtil.checkNetwokEnable((Activity) getContext())) {
                    showLoadingView();
                    getShareInfo();
                }
            }
        });
    }

    @Override
    protected void attachData() {
        // Rebuilds the list from scratch; the last argument of each ShareItemBean is the platform
        // key that the click handler maps to a statistics name and passes to ShareParams.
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

    public void setFeedId(long feedId){
        // Looks only in the local cache; if the feed is not there, no handlers are attached and no
        // share data is fetched.
        uiFeedInfo = SharedAlbumDataManager.getInstance().getFeedFromCache("",feedId);
        if(uiFeedInfo == null){
            logError("setFeedId:feedId = " + feedId + ",uiFeedInfo = null");
            return;
        }
        // Handlers go onto the beans now in infos, so a later attachData call would replace them
        // with beans that have none.
        for (int i = 0; i < infos.size(); i++) {
            ShareItemBean shareItemBean = (ShareItemBean) infos.get(i).getData();
            shareItemBean.setListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String isHeadQ = null;
                    // Maps the platform key to the statistics block name; a key outside these four
                    // leaves it null.
                    switch (shareItemBean.getShareParams()) {
                        case "wechat":
                            isHeadQ = "feedsharewc";
                            break;
                        case "wechat_pyq":
                            isHeadQ = "feedsharecircle";
                            break;
                        case "sina":
                            isHeadQ = "feedshareweibo";
                            break;
                        case "qq":
                            isHeadQ = "feedshareqq";
                            break;
                    }
                    getFragment().onRseatClick("feedsharefloat", isHeadQ);
                    logDebug("onClick : onRseatClick ()");
                    String url ="";
                    if (feedShareData != null) {
                        url = feedShareData.h5Url;
                    }
                    String imgUrl = feedShareData != null ? feedShareData.coverUrl : "";
                    logDebug("onClick : url = " +url);
                    // Title and description come from the cached feed, while the URLs come from
                    // the fetched share data once it has arrived.
                    ShareParams shareParams = new ShareParams.Builder()
                            .title(uiFeedInfo.title)
                            .description(uiFeedInfo.description)
                            .sinaDes(uiFeedInfo.title)
                            .imgUrl(imgUrl)
                            .url(url)
                            .shareType("webpage")
                            .platfrom(shareItemBean.getShareParams())
                            .build();
                    ShareModule.showDialog(LemonApplication.getInstance(), shareParams);
                    // The panel closes right after the share dialog is requested.
                    dismiss();
                }
            });
        }
        getShareInfo();
    }

    private void getShareInfo() {
        showLoadingView();
        tv_invite.setText("分享至");
        // Offline, the no-network tip replaces the loading view and no request is made; its click
        // handler in initView retries.
        if (!NetstateService.hasNetwork()) {
            showNoNetworkTips();
            hideLoadView();
        } else {
            hideTips();
            if(uiFeedInfo != null) {
                SharedAlbumDataManager.getInstance().getFeedShareInfo(uiFeedInfo.feedId,new SharedAlbumDataManager.AlbumShareCallback() {
                    @Override
                    public void onFinish(boolean success, Object data) {
                        hideLoadView();
                        // Any result other than success with data leaves feedShareData unchanged
                        // and shows the server error tip.
                        if (success && data != null) {
                            feedShareData = (FeedShareBean.FeedShareData) data;
                        } else {
                            showServerErrorTips();
                        }
                    }
                });
            }else{
                logError("getShareInfo:uiFeedInfo = null");
                hideLoadView();
                showServerErrorTips();
            }
        }
    }

    @Override
    protected void onCancel() {
        dismiss();
        // Cancelling also reports a cancel click to the statistics.
        getFragment().onRseatClick("feedsharefloat", "cancleshare");
    }

    @Override
    protected String tag() {
        return "FeedShareView";
    }
}
