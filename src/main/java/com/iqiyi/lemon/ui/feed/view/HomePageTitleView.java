/*
 * Renders the home page title bar: a round avatar that opens the user center, and a publish button
 * that leads through plate selection to the feed publish screen. Each show() refreshes both
 * widgets through updateView, which reads the login state and the cached plate list. initView must
 * therefore have bound iv_publish and iv_head before the first show.
 */
package com.iqiyi.lemon.ui.feed.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.iqiyi.lemon.R;
import com.iqiyi.lemon.common.activity.BaseActivity;
import com.iqiyi.lemon.common.fragment.BaseRvFragment;
import com.iqiyi.lemon.common.widget.RoundImageView;
import com.iqiyi.lemon.service.passport.PassportService;
import com.iqiyi.lemon.ui.feedpublish.fragment.FeedPublishFragment;
import com.iqiyi.lemon.ui.feedpublish.fragment.SelectPlateDialogFragment;
import com.iqiyi.lemon.ui.localalbum.utils.PicUtil;
import com.iqiyi.lemon.ui.mycenter.UserCenterFragment;
import com.iqiyi.lemon.ui.plate.view.PageTitleView;
import com.iqiyi.lemon.ui.sharedalbum.model.SharedAlbumDataManager;
import com.iqiyi.lemon.utils.DensityUtil;
import com.iqiyi.lemon.utils.rx.SimpleMaybeObserver;

public class HomePageTitleView extends PageTitleView {

    private ImageView iv_publish;
    private RoundImageView iv_head;   // 个人头像

    public HomePageTitleView(BaseRvFragment fragment, ViewGroup uiContainer) {
        super(fragment, uiContainer);
    }

    public HomePageTitleView(Context context, ViewGroup uiContainer) {
        super(context, uiContainer);
    }

    @Override
    public synchronized void show() {
        // Refreshing before super.show() means the bar appears with the current avatar and publish
        // button state, not the state from the previous show.
        updateView();
        super.show();
    }

    public void updateView() {
        // The early return applies only when both the fragment and its activity exist; with no
        // fragment the refresh still runs against getContext().
        if (getFragment() != null && getFragment().getActivity() != null) {
            if (getFragment().getActivity().isFinishing() || getFragment().getActivity().isDestroyed()) {
                return;
            }
        }
        String headUrl = null;
        // When logged out, headUrl stays null and the ic_avatar drawable is passed as the fallback
        // image.
        if (PassportService.getInstance().isLogin()) {
            headUrl = PassportService.getInstance().getUserIcon();
        }
        PicUtil.setImage(getContext(), iv_head, headUrl, R.drawable.ic_avatar);

        // The publish button is shown only when at least one plate is cached, because publishing
        // starts by choosing a plate.
        if (SharedAlbumDataManager.getInstance().getMyPlatesFromCache().size() > 0) {
            iv_publish.setVisibility(View.VISIBLE);
        } else {
            iv_publish.setVisibility(View.GONE);
        }
    }


    @Override
    public void initView(Context context, View view) {
        iv_publish = (ImageView) view.findViewById(R.id.iv_publish);
        iv_head = (RoundImageView) view.findViewById(R.id.iv_head);
        iv_head.setRadius(DensityUtil.dip2px(getContext(), 22));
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
        // Hidden until updateView finds cached plates.
        iv_publish.setVisibility(View.GONE);
    }

    public void onHeadClick() {
        getFragment().onRseatClick("feedblock", "enterspace");
        // The fragment's activity must be a BaseActivity or this cast throws.
        UserCenterFragment.show((BaseActivity) getFragment().getActivity());
    }

    public void onPublishClick() {
        getFragment().onRseatClick("feedblock", "createfeed");

        // showAfterAuth yields the chosen plate id as a Maybe, and onSuccess opens the publish
        // screen for that id. If the Maybe completes without a value, onSuccess is never called
        // and nothing opens.
        SelectPlateDialogFragment.showAfterAuth(getFragment()).
                subscribe(new SimpleMaybeObserver<Long>() {
                    @Override
                    public void onSuccess(Long aLong) {
                        FeedPublishFragment.show((BaseActivity) getFragment().getActivity(), aLong, true);
                    }
                });
    }

    @Override
    public int attachLayoutId() {
        return R.layout.item_homepage_titlebar;
    }

    @Override
    protected String tag() {
        return "HomePageTitleView";
    }
}
