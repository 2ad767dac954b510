/*
 * Share panel listing four invite channels (two WeChat targets, Weibo and QQ) as recycler items of
 * a single view type. attachData rebuilds the item list and then asks the base view to redraw it.
 */
package com.iqiyi.lemon.ui.sharedalbum.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.iqiyi.lemon.R;
import com.iqiyi.lemon.common.fragment.BaseRvFragment;
import com.iqiyi.lemon.common.widget.recyclerview.BaseRvItemInfo;
import com.iqiyi.lemon.common.widget.recyclerview.ItemViewType;
import com.iqiyi.lemon.ui.localalbum.bean.InviteBean;

public class PreviewShareView extends BaseShareView{

    /**
     * Each bean pairs a display label and icon with the channel key ("wechat", "wechat_pyq",
     * "sina", "qq") that identifies the target.
     */
    private InviteBean weixin;
    private InviteBean weixinpyq;
    private InviteBean weibo;
    private InviteBean qq;

    public PreviewShareView(Context context, ViewGroup container) {
        super(context, container);
    }

    public PreviewShareView(BaseRvFragment rvFragment, ViewGroup container) {
        super(rvFragment, container);
    }

    @Override
    public void initView(Context context, View contentView) {
        super.initView(context, contentView);
    }

    @Override
    protected void attachData() {
        // Clearing first keeps the list at exactly four entries when attachData runs more than
        // once.
        infos.clear();

        weixin = new InviteBean("微信好友", R.drawable.share_icon_weixin, "wechat");
        weixinpyq = new InviteBean("微信朋友圈", R.drawable.share_icon_weixinpyq, "wechat_pyq");
        weibo = new InviteBean("新浪微博", R.drawable.share_icon_weibo, "sina");
        qq = new InviteBean("QQ", R.drawable.share_icon_qq, "qq");

        // Insertion order is the order in which the channels are displayed.
        infos.add(new BaseRvItemInfo(weixin, ItemViewType.VIEW_ALBUM_SHARE_INVITE));
        infos.add(new BaseRvItemInfo(weixinpyq, ItemViewType.VIEW_ALBUM_SHARE_INVITE));
        infos.add(new BaseRvItemInfo(weibo, ItemViewType.VIEW_ALBUM_SHARE_INVITE));
        infos.add(new BaseRvItemInfo(qq, ItemViewType.VIEW_ALBUM_SHARE_INVITE));

        // Redraws the panel only after all four items are in the list.
        updateView();
    }

    @Override
    protected String tag() {
        return "PreviewShareView";
    }
}
