package com.iqiyi.lemon.ui.albumshare.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.iqiyi.lemon.R;
import com.iqiyi.lemon.common.fragment.BaseRvFragment;
import com.iqiyi.lemon.common.widget.recyclerview.BaseRvItemInfo;
import com.iqiyi.lemon.ui.album.bean.InviteBean;

/**
 * A share menu with the same four share targets as the invite view, but without the invite text or
 * token loading. The invite label stays hidden as the base `initView` leaves it, and this class
 * attaches no click listeners to the items.
 */
public class PreviewShareView extends BaseShareView {

    private InviteBean weixin;
    private InviteBean weixinpyq;
    private InviteBean weibo;
    private InviteBean qq;

    public PreviewShareView(Context context, ViewGroup uiContainer) {
        super(context, uiContainer);
    }

    public PreviewShareView(BaseRvFragment fragment, ViewGroup uiContainer) {
        super(fragment, uiContainer);
    }

    @Override
    public void initView(Context context, View view) {
        super.initView(context, view);

    }

    @Override
    protected void attachData() {
        // Cleared first so a repeated `initView` does not stack duplicate entries.
        infos.clear();
        weixin = new InviteBean("微信好友", R.drawable.share_icon_weixin, "wechat");
        weixinpyq = new InviteBean("微信朋友圈", R.drawable.share_icon_weixinpyq, "wechat_pyq");
        weibo = new InviteBean("新浪微博", R.drawable.share_icon_weibo, "sina");
        qq = new InviteBean("QQ", R.drawable.share_icon_qq, "qq");

        // View type 38 gives each entry the same grid width through the base class's span lookup.
        infos.add(new BaseRvItemInfo(weixin, 38));
        infos.add(new BaseRvItemInfo(weixinpyq, 38));
        infos.add(new BaseRvItemInfo(weibo, 38));
        infos.add(new BaseRvItemInfo(qq, 38));
        // The adapter already exists at this point because the base `initView` calls this hook
        // after creating it.
        updateView();
    }

    @Override
    protected String tag() {
        return "PreviewShareView";
    }
}
