/*
 * Renders the home page header item: the signed-in user's avatar, which opens the user's own
 * center, and a publish button, which lets the user pick a plate and then opens the feed
 * publisher. Click listeners are set once in initView because they use no per-item data. setView
 * refreshes the avatar and the publish button's visibility on each bind. onAttached and onDetached
 * tell the owning fragment whether the header is currently on screen.
 */
package com.iqiyi.lemon.ui.feed.item;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.iqiyi.lemon.R;
import com.iqiyi.lemon.common.fragment.BaseRvFragment;
import com.iqiyi.lemon.common.widget.RoundImageView;
import com.iqiyi.lemon.common.widget.recyclerview.BaseRvItemView;
import com.iqiyi.lemon.service.passport.PassportService;
import com.iqiyi.lemon.ui.feedpublish.fragment.FeedPublishFragment;
import com.iqiyi.lemon.ui.feedpublish.fragment.SelectPlateDialogFragment;
import com.iqiyi.lemon.ui.localalbum.Constant;
import com.iqiyi.lemon.ui.localalbum.utils.PicUtil;
import com.iqiyi.lemon.ui.mycenter.UserCenterFragment;
import com.iqiyi.lemon.ui.sharedalbum.model.SharedAlbumDataManager;
import com.iqiyi.lemon.utils.rx.SimpleMaybeObserver;

public class HomePageTitleItemView extends BaseRvItemView {

    private RelativeLayout rl_body;
    private RoundImageView iv_head;
    private ImageView iv_publish;

    public HomePageTitleItemView(BaseRvFragment fragment, ViewGroup parent) {
        super(fragment, parent);
    }

    public HomePageTitleItemView(Context context, ViewGroup parent) {
        super(context, parent);
    }

    @Override
    protected int attachLayoutId() {
        return R.layout.item_homepage_title;
    }

    @Override
    protected String tag() {
        return "HomePageTitleItemView";
    }

    @Override
    protected void initView(Context context, View view) {
        logDebug("initView()");
        rl_body = view.findViewById(R.id.rl_body);
        iv_publish = view.findViewById(R.id.iv_publish);
        iv_head = view.findViewById(R.id.iv_head);
        iv_head.setRadius(dip2px(22));
        // Both handlers route through public methods, so the same click behavior can also be
        // triggered directly on this item view.
        iv_head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onHeadClick();
            }
        });

        iv_publish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPublishClick();
            }
        });
    }

    @Override
    protected void setView() {
        logDebug("setView()");
        String url = null;
        // A logged-out user leaves the URL null, so only the ic_avatar resource passed as fallback
        // is available to PicUtil.
        if (PassportService.getInstance().isLogin()) {
            url = PassportService.getInstance().getUserIcon();
        }
        PicUtil.setImage(getContext(), iv_head, url, R.drawable.ic_avatar);

        // The publish button appears only when the cached plate list is non-empty; this is checked
        // on every bind.
        if(SharedAlbumDataManager.getInstance().getMyPlatesFromCache().size()>0){
            iv_publish.setVisibility(View.VISIBLE);
        }else{
            iv_publish.setVisibility(View.GONE);
        }
    }


    /**
     * Records the click statistic before opening the current user's center.
     */
    public void onHeadClick(){
        getFragment().onRseatClick("feedblock","enterspace");
        UserCenterFragment.show(getActivity());
    }

    public void onPublishClick(){
        getFragment().onRseatClick("feedblock","createfeed");
        // showAfterAuth delivers the chosen plate id. Only onSuccess is overridden here, so the
        // publisher opens only when a plate id arrives, and it receives that id.
        SelectPlateDialogFragment.showAfterAuth(getFragment()).subscribe(new SimpleMaybeObserver<Long>() {
            @Override
            public void onSuccess(Long aLong) {
                FeedPublishFragment.show(getActivity(), aLong, true);
            }
        });
    }

    @Override
    public void onAttached() {
        super.onAttached();
        // 43: 通知所在 fragment 标题栏已显示
        getFragment().obtainMessage(Constant.REQUEST_CODE_TITLE_SHOWN, true);

    }

    @Override
    public void onDetached() {
        super.onDetached();
        // 43: 通知所在 fragment 标题栏已移除
        getFragment().obtainMessage(Constant.REQUEST_CODE_TITLE_SHOWN, false);
    }


}
