/*
 * Shows the user's personal center: a header with an action button, avatar and name, and a tab bar
 * that switches between two child fragments (albums and published feed) stacked in one container.
 * Login, logout and user-info events from EventBus re-run updateUI, so the header follows the
 * passport state. Pull-down refresh goes to whichever child is current. Each child reports item
 * counts back to the tab bar, and signals refresh completion so the refresh header can close.
 */
package com.iqiyi.lemon.ui.mycenter;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.iqiyi.lemon.R;
import com.iqiyi.lemon.app.LemonApplication;
import com.iqiyi.lemon.common.activity.SchemeActivity;
import com.iqiyi.lemon.common.fragment.BaseFragment;
import com.iqiyi.lemon.common.widget.UiRefreshLayout;
import com.iqiyi.lemon.service.passport.PassportService;
import com.iqiyi.lemon.service.statistics.StatisticService;
import com.iqiyi.lemon.ui.feed.fragment.FeedListFragment;
import com.iqiyi.lemon.ui.feed.fragment.MyFeedListFragment;
import com.iqiyi.lemon.utils.SchemeUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MyCenterFragment extends BaseFragment {

    /**
     * Tags under which the children are added to the child FragmentManager, so showPage can find
     * an existing instance by tag instead of adding a second one.
     */
    private final static String TAG_MYALBUM = "myalbum";
    private final static String TAG_FEEDLIST = "feedlist";

    private MyCenterTab myCenterTab;
    private TextView btnLogin;
    private ImageView imgHeader;
    private TextView tvName;
    private View btnSetting;
    /**
     * Both child fields stay null until the first showPage call resolves them.
     */
    private MyAlbumFragment myAlbumFragment;
    private MyFeedListFragment myPublishFragment;

    private UiRefreshLayout refreshLayout;

    @Override
    protected int attachLayoutId() {
        return R.layout.fragment_my_center;
    }

    @Override
    protected void initView(View view, LayoutInflater inflater) {
        this.btnLogin = (TextView)view.findViewById(R.id.mycenter_button);
        this.btnSetting = view.findViewById(R.id.mycenter_button_setting);

        this.imgHeader = (ImageView)view.findViewById(R.id.mycenter_img_header);
        this.tvName = (TextView)view.findViewById(R.id.mycenter_txt_name);

        // Tab selection is the only path to showPage, so the children are created on the first
        // page selection.
        this.myCenterTab = new MyCenterTab(view, new MyCenterTab.OnPageSelectedListener() {
            @Override
            public void onPageSelected(MyCenterTab.Page page) {
                showPage(page);
            }
        });

        refreshLayout = (UiRefreshLayout) view.findViewById(R.id.refreshLayout);
        // Only pull-down is enabled, which is why onFooterRefresh below does nothing.
        refreshLayout.setCanPullUp(false);
        refreshLayout.setCanPullDown(true);
        refreshLayout.setOnRefreshListener(new UiRefreshLayout.OnRefreshListener() {
            @Override
            public void onHeaderRefresh() {
                // Refreshes only the visible child; this relies on showPage having already filled
                // both child fields.
                if (myCenterTab.getCurrentPage() == MyCenterTab.Page.MyAlbum) {
                    myAlbumFragment.refresh();
                } else {
                    myPublishFragment.refresh();
                }
            }

            @Override
            public void onFooterRefresh() {
            }
        });

        // Sets the initial header state; later changes arrive through the EventBus handlers.
        updateUI();
    }

    /**
     * Called from each child's onRefreshComplete to close the pull-down header; the null check
     * covers a callback that arrives before initView has assigned the layout.
     */
    private void setRefreshComplete() {
        if (refreshLayout != null) {
            refreshLayout.onHeaderRefreshComplete();
        }
    }

    @Override
    protected String tag() {
        return "MyCenterFragment";
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate and unregistered in onDestroy, so passport events reach this
        // fragment for its whole lifetime.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * MAIN thread mode is needed because updateUI changes views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginEvent(PassportService.LoginEvent event){
        updateUI();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserInfoChangedEvent(PassportService.UserInfoChangedEvent event){
        updateUI();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogoutEvent(PassportService.LogoutEvent event){
        updateUI();
    }

    private void showPage(MyCenterTab.Page page) {
        FragmentManager fragmentManager = getChildFragmentManager();
        if (null == fragmentManager) {
            return;
        }

        // On first use, a child already held by the child FragmentManager under its tag is reused;
        // only if none exists is a new one built from its scheme and added.
        if (null == this.myAlbumFragment) {
            this.myAlbumFragment = (MyAlbumFragment) fragmentManager.findFragmentByTag(TAG_MYALBUM);
            if (null == this.myAlbumFragment) {
                this.myAlbumFragment = (MyAlbumFragment) getPageFragment(SchemeUtil.MY_ALBUM_SCHEME);
                fragmentManager.beginTransaction().add(R.id.mycenter_fragment_container, this.myAlbumFragment, TAG_MYALBUM).commit();
            }

            // The listener is set whether the child was found or created, so a reused instance
            // also reports counts and refresh completion to this fragment.
            myAlbumFragment.setOnStatusUpdateListener(new MyAlbumFragment.OnStatusUpdateListener() {
                @Override
                public void onAlbumCountUpdate(int count) {
                    if (myCenterTab != null) {
                        myCenterTab.setMyAlbumCount(count);
                    }
                }

                @Override
                public void onRefreshComplete() {
                    setRefreshComplete();
                }
            });
        }

        if (null == this.myPublishFragment) {
            this.myPublishFragment = (MyFeedListFragment) fragmentManager.findFragmentByTag(TAG_FEEDLIST);
            if (null == this.myPublishFragment) {
                this.myPublishFragment = (MyFeedListFragment) getPageFragment(SchemeUtil.MY_FEED_LIST_SCHEME);
                fragmentManager.beginTransaction().add(R.id.mycenter_fragment_container, this.myPublishFragment, TAG_FEEDLIST).commit();
            }

            myPublishFragment.setOnStatusUpdateListener(new FeedListFragment.OnStatusUpdateListener() {
                @Override
                public void onFeedCountUpdate(int count) {
                    if (myCenterTab != null) {
                        myCenterTab.setMyPublishCount(count);
                    }
                }

                @Override
                public void onRefreshComplete() {
                    setRefreshComplete();
                }
            });
        }

        // Both children stay added to the container and are only shown or hidden, so the hidden
        // one keeps its state. Each switch logs a block-show statistic named "myalbum" or
        // "myfeed".
        if (page == MyCenterTab.Page.MyAlbum) {
            fragmentManager.beginTransaction().show(this.myAlbumFragment).hide(this.myPublishFragment).commit();
            StatisticService.getInstance().OnBlockShow(getStatisticCe(), getStatisticPage(), "myalbum");
        } else {
            fragmentManager.beginTransaction().show(this.myPublishFragment).hide(this.myAlbumFragment).commit();
            StatisticService.getInstance().OnBlockShow(getStatisticCe(), getStatisticPage(), "myfeed");
        }
    }

    /**
     * Turns the scheme string into a Uri, then asks the app's URL mapping manager for the matching
     * fragment; showPage casts the result to the expected child type.
     */
    private Fragment getPageFragment(String scheme) {
        Uri uri = LemonApplication.getInstance().getUrlMappingManager().parseUrlScheme(scheme);
        return LemonApplication.getInstance().getUrlMappingManager().handleUrlFragment(uri);
    }

    private void updateUI() {
        // Logged in: the button opens profile editing, and the name and avatar come from
        // PassportService.
        if (PassportService.getInstance().isLogin()) {
            btnLogin.setText("编辑资料");
            btnLogin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PassportService.getInstance().toEditPersonInfo(getActivity());
                }
            });

            tvName.setVisibility(View.VISIBLE);
            tvName.setText(PassportService.getInstance().getUserName());
            String url = PassportService.getInstance().getUserIcon();

            // Loads the avatar as a center-cropped bitmap, falling back to tab_me_select on error.
            // setResource is overridden to wrap the bitmap in a circular drawable instead of
            // setting it as-is.
            Glide.with(this).load(url).asBitmap().centerCrop().error(R.drawable.tab_me_select).into(new BitmapImageViewTarget(imgHeader) {
                @Override
                protected void setResource(Bitmap resource) {
                    RoundedBitmapDrawable circularBitmapDrawable =
                            RoundedBitmapDrawableFactory.create(getResources(), resource);
                    circularBitmapDrawable.setCircular(true);
                    imgHeader.setImageDrawable(circularBitmapDrawable);
                }

            });

        } else {

            // Logged out: the button starts login, the name is hidden, and the avatar is reset to
            // the default head image without any network load.
            btnLogin.setText("登录/注册");
            btnLogin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PassportService.getInstance().toLogin(getActivity());
                }
            });

            tvName.setVisibility(View.GONE);
            imgHeader.setImageResource(R.drawable.ic_default_head);
        }

        // The avatar click opens profile editing in both login states.
        imgHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PassportService.getInstance().toEditPersonInfo(getActivity());
            }
        });

        // The click handler casts the host activity to SchemeActivity, so this fragment must be
        // hosted by one.
        btnSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((SchemeActivity) getActivity()).startActivity(SchemeUtil.getSettingScheme());
            }
        });
    }

    /**
     * Page name used together with getStatisticCe in the block-show statistics sent from showPage.
     */
    @Override
    protected String getStatisticPage() {
        return "my";
    }
}
