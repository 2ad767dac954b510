/*
 * Recycler row for one album member. Inflation caches the avatar and nickname views and rounds the
 * avatar, and binding reads the item's data as a ShareAlbumBean.UserInfoAbstract to fill in the
 * icon and nickname, or hides both when the data is null.
 */
package com.iqiyi.lemon.ui.sharedalbum.item;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.iqiyi.lemon.R;
import com.iqiyi.lemon.app.LemonApplication;
import com.iqiyi.lemon.common.fragment.BaseRvFragment;
import com.iqiyi.lemon.common.widget.RoundImageView;
import com.iqiyi.lemon.common.widget.recyclerview.BaseRvItemView;
import com.iqiyi.lemon.service.data.bean.ShareAlbumBean;
import com.iqiyi.lemon.ui.localalbum.utils.PicUtil;
import com.iqiyi.lemon.utils.UiUtil;

/**
 * 相册成员列表项
 */
public class AlbumMemberWatchingItemView extends BaseRvItemView {
    private TextView tv_nickname;
    private RoundImageView iv_usericon;

    public AlbumMemberWatchingItemView(BaseRvFragment parent, ViewGroup parentView) {
        super(parent, parentView);
    }

    public AlbumMemberWatchingItemView(Context context, ViewGroup parentView) {
        super(context, parentView);
    }

    @Override
    protected void initView(Context context, View rootView) {
        iv_usericon=(RoundImageView)rootView.findViewById(R.id.iv_usericon);
        tv_nickname=(TextView)rootView.findViewById(R.id.tv_nickname);
        // A 25dp radius is converted to pixels with the application context, so the result does
        // not depend on the hosting screen.
        iv_usericon.setRadius(UiUtil.dip2px(LemonApplication.getInstance(),25.0F));
    }

    @Override
    protected void setView() {
        // The cast assumes the item data is a UserInfoAbstract; any other type throws a
        // ClassCastException.
        ShareAlbumBean.UserInfoAbstract userAbstract = (ShareAlbumBean.UserInfoAbstract) getInfo().getData();
        if (userAbstract!=null){
            // Each branch sets both views' visibility explicitly, so a reused row never keeps the
            // visibility left by a previous member.
            iv_usericon.setVisibility(View.VISIBLE);
            PicUtil.setImage(getContext(),iv_usericon,userAbstract.icon);
            tv_nickname.setVisibility(View.VISIBLE);
            tv_nickname.setText(userAbstract.nickname);
        }else {
            iv_usericon.setVisibility(View.GONE);
            tv_nickname.setVisibility(View.GONE);
        }
    }

    @Override
    protected int attachLayoutId() {
        return R.layout.item_album_member;
    }
}
