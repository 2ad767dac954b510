/*
 * Runs a shared album's detail screen: a header with the cover, name, notice and member count, a
 * collapsing app bar, and a two-page pager that switches between a feed list and a picture grid.
 * Loading runs as a chain. initView(View, LayoutInflater) shows the loading view and calls
 * getAlbumInfo, whose success calls getFeedList. The first successful feed response then builds
 * the pager and the album controller in initView(). A null pagerAdapter marks that first load.
 * refreshView re-reads the album from the SharedAlbumDataManager cache into uiAlbumInfo and
 * redraws the header and buttons. Child pages and other components report back through
 * obtainMessage codes.
 */
package com.iqiyi.lemon.ui.feed.fragment;

import android.content.DialogInterface;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iqiyi.lemon.R;
import com.iqiyi.lemon.app.LemonApplication;
import com.iqiyi.lemon.common.QiyiLog;
import com.iqiyi.lemon.common.activity.BaseActivity;
import com.iqiyi.lemon.common.fragment.BaseUiFragment;
import com.iqiyi.lemon.common.widget.AppBarStateChangeListener;
import com.iqiyi.lemon.common.widget.NotifiableFragmentPagerAdapter;
import com.iqiyi.lemon.common.widget.RoundImageView;
import com.iqiyi.lemon.common.widget.SlideViewPager;
import com.iqiyi.lemon.common.widget.UiAlertDialog;
import com.iqiyi.lemon.common.widget.UiRefreshLayout;
import com.iqiyi.lemon.ui.cert.manager.InfoAuthManager;
import com.iqiyi.lemon.ui.feed.view.AlbumDetailViewCtrl;
import com.iqiyi.lemon.ui.feedpublish.FeedPublishManager;
import com.iqiyi.lemon.ui.feedpublish.fragment.FeedPublishFragment;
import com.iqiyi.lemon.ui.localalbum.Constant;
import com.iqiyi.lemon.ui.localalbum.bean.Role;
import com.iqiyi.lemon.ui.localalbum.bean.UiAlbumInfo;
import com.iqiyi.lemon.ui.localalbum.bean.UiFeedInfo;
import com.iqiyi.lemon.ui.localalbum.utils.DataUtil;
import com.iqiyi.lemon.ui.localalbum.utils.PicUtil;
import com.iqiyi.lemon.ui.localalbum.view.LoadingView;
import com.iqiyi.lemon.ui.sharedalbum.model.SharedAlbumDataManager;
import com.iqiyi.lemon.utils.AnimUtil;
import com.iqiyi.lemon.utils.DensityUtil;
import com.iqiyi.lemon.utils.FragmentUtil;
import com.iqiyi.lemon.utils.JsonUtil;
import com.iqiyi.lemon.utils.SchemeUtil;
import com.iqiyi.lemon.utils.StatusBarUtil;
import com.iqiyi.lemon.utils.StringUtil;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;

import java.util.ArrayList;
import java.util.List;

/**
 * 分享相册主页
 */
public class FeedTabFragment extends BaseUiFragment implements NotifiableFragmentPagerAdapter.OnPageChangedListener {
    /**
     * Number of pager pages. It is also the offscreen page limit, so both child pages stay
     * attached and their references stay usable.
     */
    private int tabPageCount = 2;
    private SlideViewPager viewPager;
    private NotifiableFragmentPagerAdapter pagerAdapter;

    private RelativeLayout rl_titleBar;
    private RelativeLayout rl_tab;
    private RelativeLayout rl_body;
    private CoordinatorLayout cl_body;
    private TextView tv_dynamic;
    private TextView tv_pics;
    private UiRefreshLayout refreshLayout;

    private RelativeLayout rl_noContent;
    private RelativeLayout rl_container;
    private RelativeLayout rl_selectedLine, rl_info;
    private RoundImageView iv_selectedLine;
    private AppBarLayout appBarLayout;

    private RelativeLayout rl_attention;
    private ImageView iv_bg;
    private ImageView iv_back;
    private ImageView iv_menu;
    private ImageView iv_publish;
    private TextView tv_title, tv_name, tv_note, tv_count, tv_join, tv_fold;
    private RoundImageView iv_attention;

    private AlbumDetailViewCtrl albumDetailViewCtrl;

    private UiAlbumInfo uiAlbumInfo;

    private UiAlertDialog removeByAdminDialog;

    /**
     * Set from the Boolean data of each successful feed-list response and passed to both child
     * pages as their pull-up permission.
     */
    private boolean hasMore = true;
    private boolean isNoFeed;
    /**
     * Paging cursor sent to getAlbumFeedListFromServer. getAlbumInfo resets it to -1 for a full
     * reload; the next-page message sets it to the last feed's nextPageRequestIndex.
     */
    private long index = -1;
    /**
     * Title bar background chosen by the app bar listener: 0 equals Color.TRANSPARENT (expanded),
     * and -1 equals Color.WHITE, 0xFFFFFFFF as a signed int (collapsed).
     */
    private int color = 0;
    /**
     * Page position from the previous onPageScrolled call, compared with the current one to decide
     * whether the indicator follows the drag offset.
     */
    private int lastPosition;
    /**
     * Set when the quit message arrives and cleared after a successful join; finishActivity reads
     * it to decide whether to purge the cached album.
     */
    private boolean isCancelAttention = false;

    /**
     * Taken from the "ablumid" scheme parameter as text and parsed to long wherever a server call
     * needs a number.
     */
    private String albumId;

    /**
     * Filled in by getPagerFragment when the adapter creates each page; used to push refresh and
     * pull-up state into the children.
     */
    private AlbumFeedListFragment albumFeedListFragment;
    private AlbumPicFragment albumPicFragment;

    private LoadingView loadingView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Gives AlbumDetailViewCtrl the first chance to handle back. When it reports the event
     * handled, this returns false and leaves the activity open; otherwise it finishes the activity
     * and returns true.
     */
    @Override
    protected boolean onBackPressed() {
        logDebug("onBackPressed()");
        if (null != albumDetailViewCtrl) {
            if (albumDetailViewCtrl.onBackPressed()) {
                return false;
            }
        }
        finishActivity();
        return true;
    }

    /**
     * onBackPressed, the back icon and the removal dialog all go through this method, so each of
     * them gets the cache cleanup before the base class closes the activity.
     */
    @Override
    public void finishActivity() {
        if (isCancelAttention) {
            //如果是取消关注 则清理掉动态页即可
            SharedAlbumDataManager.getInstance().deleteAlbumAndFeedWithoutMyFeed(albumId);
        }
        super.finishActivity();
    }

    @Override
    protected int attachLayoutId() {
        return R.layout.fragment_feed_tab;
    }

    @Override
    public String getStatisticPage() {
        return "sharealbumdetails";
    }

    /**
     * Binds views, reads the scheme parameters, wires up listeners and starts the first load.
     * showLoadingView is called here and again inside getAlbumInfo while pagerAdapter is null; the
     * isShowing check keeps the second call from showing it twice.
     */
    @Override
    protected void initView(View rootView, LayoutInflater inflater) {
        super.initView(rootView, inflater);
        StatusBarUtil.setStatusBarIcon(getActivity(), false, true);

        String fromTypeString = getSchemeParams("from_type");
        albumId = getSchemeParams("ablumid");
        logDebug("initView:albumId = " + albumId + ",fromTypeString = " + fromTypeString);

        // A from_type of "0" with a numeric album id also opens the system media picker for that
        // id. Setup below still continues, because nothing returns here.
        if (StringUtil.isValid(fromTypeString) && fromTypeString.equals("0") && StringUtil.isValid(albumId)
                && DataUtil.isNumeric(albumId)) {
            //手机系统相册
            startActivity(SchemeUtil.getSelectSystemMediaScheme(Long.parseLong(albumId)));
        }

        iv_back = (ImageView) rootView.findViewById(R.id.iv_back);
        tv_title = (TextView) rootView.findViewById(R.id.tv_title);
        iv_menu = (ImageView) rootView.findViewById(R.id.iv_menu);
        tv_join = (TextView) rootView.findViewById(R.id.tv_join);
        iv_publish = rootView.findViewById(R.id.iv_publish);
        iv_bg = (ImageView) rootView.findViewById(R.id.iv_bg);
        tv_name = (TextView) rootView.findViewById(R.id.tv_name);
        tv_note = (TextView) rootView.findViewById(R.id.tv_note);
        tv_count = (TextView) rootView.findViewById(R.id.tv_count);
        rl_attention = (RelativeLayout) rootView.findViewById(R.id.rl_attention);
        iv_attention = (RoundImageView) rootView.findViewById(R.id.iv_attention);
        tv_fold = (TextView) rootView.findViewById(R.id.tv_fold);
        tv_dynamic = (TextView) rootView.findViewById(R.id.tv_dynamic);
        tv_pics = (TextView) rootView.findViewById(R.id.tv_pics);
        viewPager = (SlideViewPager) rootView.findViewById(R.id.viewPager);
        appBarLayout = (AppBarLayout) rootView.findViewById(R.id.appBarLayout);
        rl_titleBar = (RelativeLayout) rootView.findViewById(R.id.rl_titleBar);
        rl_body = (RelativeLayout) rootView.findViewById(R.id.rl_body);
        cl_body = (CoordinatorLayout) rootView.findViewById(R.id.cl_body);
        rl_selectedLine = (RelativeLayout) rootView.findViewById(R.id.rl_selectedLine);
        iv_selectedLine = (RoundImageView) rootView.findViewById(R.id.iv_selectedLine);
        rl_tab = (RelativeLayout) rootView.findViewById(R.id.rl_tab);
        refreshLayout = (UiRefreshLayout) rootView.findViewById(R.id.refreshLayout);
        rl_noContent = (RelativeLayout) rootView.findViewById(R.id.rl_noContent);
        rl_container = rootView.findViewById(R.id.rl_container);
        rl_info = rootView.findViewById(R.id.rl_info);
        // The empty-state panel stays hidden until a load result decides between it and the
        // content container.
        rl_noContent.setVisibility(View.GONE);

        iv_attention.setRadius(dip2px(3));
        //下刷新
        refreshLayout.setCanPullUp(false);
        // Pull-down stays off until the first feed response calls setCanPullDown(true). Pull-up
        // stays off here because paging is driven by the child pages through the next-page
        // message.
        refreshLayout.setCanPullDown(false);
        refreshLayout.setOnRefreshListener(new UiRefreshLayout.OnRefreshListener() {
            /**
             * 刷新
             */
            @Override
            public void onHeaderRefresh() {
                //刷新相册信息
                getAlbumInfo();
            }

            @Override
            public void onFooterRefresh() {


            }
        });

        rl_tab.setVisibility(View.GONE);

        // Header fields start blank and are filled by refreshView once the cached album exists.
        tv_name.setText("");
        setNote("");
        tv_count.setText("");
        tv_fold.setVisibility(View.GONE);

        iv_selectedLine.setRadius(DensityUtil.dip2px(getContext(), 4));

        // Both tabs route through changePage, which does nothing when the pager is already on the
        // requested page.
        tv_dynamic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changePage(0);
            }
        });
        tv_pics.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changePage(1);
            }
        });

        // One listener serves both join controls (rl_attention and tv_join). Both are disabled
        // while the request runs so a second tap cannot send another join, and the callback
        // enables them again.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_join.setEnabled(false);
                rl_attention.setEnabled(false);
                if (uiAlbumInfo != null) {
                    onRseatClick("topbar", "joinalbumtop");
                    if (StringUtil.isValid(uiAlbumInfo.getId()) && DataUtil.isNumeric(uiAlbumInfo.getId())) {
                        SharedAlbumDataManager.getInstance().joinPublicAlbum(Long.parseLong(uiAlbumInfo.getId()),
                                new SharedAlbumDataManager.AlbumShareCallback() {
                                    @Override
                                    public void onFinish(boolean success, Object data) {
                                        tv_join.setEnabled(true);
                                        rl_attention.setEnabled(true);
                                        if (success) {
                                            isCancelAttention = false;
                                            // On success, the role and count are written into the
                                            // cached album, not into the local uiAlbumInfo. The
                                            // new count is the local count plus one, e.g. 5
                                            // becomes 6. refreshView then re-reads the cache, so
                                            // the header shows "6位成员".
                                            UiAlbumInfo uiAlbumInfo = SharedAlbumDataManager.getInstance().getAlbumByIdFromCache(albumId);
                                            uiAlbumInfo.setRole(Role.MEMBER);
                                            uiAlbumInfo.setMemberCount(FeedTabFragment.this.uiAlbumInfo.getMemberCount() + 1);
                                            refreshView();
                                            showLocalToast(R.string.album_detail_join_success);
                                        } else {
                                            showLocalToast(R.string.album_detail_join_fail);
                                        }
                                    }
                                });
                    }
                }
            }
        };
        rl_attention.setOnClickListener(listener);

        //titleBar
        rl_titleBar.setBackgroundColor(Color.TRANSPARENT);
        tv_title.setText("");
        iv_back.setImageResource(R.drawable.icon_plate_back_white);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onRseatClick("topbar", "back");
                finishActivity();
            }
        });
        iv_menu.setImageResource(R.drawable.icon_plate_publish_white);

        iv_menu.setImageResource(R.drawable.icon_plate_menu_white);
        iv_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onRseatClick("topbar", "more");
                if (albumDetailViewCtrl != null) {
                    albumDetailViewCtrl.showMenu();
                }
            }
        });
        // Hidden until refreshView confirms the user has a role other than NULL or VISITOR.
        iv_publish.setVisibility(View.GONE);

        iv_publish.setImageResource(R.drawable.icon_plate_publish_white);
        iv_publish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The filter lets through only results with a complete profile, so an incomplete
                // profile ends the tap here. The publish screen opens only when albumId parses as
                // a number.
                InfoAuthManager.getInstance().checkUserInfo(FeedTabFragment.this)
                        .filter(new Predicate<InfoAuthManager.CheckUserInfoResult>() {
                            @Override
                            public boolean test(InfoAuthManager.CheckUserInfoResult checkUserInfoResult) throws Exception {
                                return checkUserInfoResult.isUserInfoComplete;
                            }
                        })
                        .subscribe(new Consumer<InfoAuthManager.CheckUserInfoResult>() {
                            @Override
                            public void accept(InfoAuthManager.CheckUserInfoResult checkUserInfoResult) throws Exception {
                                if (checkUserInfoResult.isUserInfoComplete) {
                                    if (StringUtil.isValid(albumId) && DataUtil.isNumeric(albumId)) {
                                        FeedPublishFragment.show((BaseActivity) getActivity(), Long.parseLong(albumId), false);
                                    }
                                }
                            }
                        });
            }
        });
        // refreshBar shows this only when the bar is collapsed and the role is NULL or VISITOR.
        tv_join.setVisibility(View.GONE);
        tv_join.setOnClickListener(listener);

        // First load: the loading view covers the body until getAlbumInfo or getFeedList hides it.
        showLoadingView();
        getAlbumInfo();

        // Posted so the refresh header exists after layout before its loading icon is switched to
        // the white drawable.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.getUiRefreshHeader().setImageResId(R.drawable.refresh_loading_white);
            }
        });
    }

    /**
     * Second-stage setup, run by getFeedList on the first successful response. That response has
     * just put uiAlbumInfo from the cache, so the controller is created with real album data
     * before the pager is built.
     */
    private void initView() {
        if (albumDetailViewCtrl == null) {
            albumDetailViewCtrl = new AlbumDetailViewCtrl(this, rl_body, uiAlbumInfo);
        }
        refreshView();
        // Pages come from getPagerFragment, and the count is fixed at tabPageCount.
        pagerAdapter = new NotifiableFragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return getPagerFragment(position);
            }

            @Override
            public int getCount() {
                return tabPageCount;
            }

            @Override
            public void setPrimaryItem(ViewGroup container, int position, Object object) {
                super.setPrimaryItem(container, position, object);
            }
        };

        viewPager.setAdapter(pagerAdapter);
        viewPager.setOffscreenPageLimit(tabPageCount);
        pagerAdapter.setOnPageChangedListener(this);
        // Swiping and sliding are both disabled, so pages change only through the tab clicks or
        // the tab-change message.
        viewPager.enableScroll(false);
        viewPager.enableSlide(false);

        // A fresh pager starts at item 0, so this click leaves the page unchanged;
        // setSelectedItem(0) at the end applies the tab styling.
        tv_dynamic.callOnClick();

        appBarLayout.addOnOffsetChangedListener(new AppBarStateChangeListener() {
            @Override
            public void onStateChanged(AppBarLayout appBarLayout, State state) {
                // The color is reset on every state change, so only COLLAPSED yields white. With
                // no album loaded, the method returns before refreshBar and the bar stays as it
                // was.
                color = 0;
                if (null == uiAlbumInfo) {
                    return;
                }
                switch (state) {
                    case COLLAPSED:
                        color = -1;
                        break;
                    default:
                        break;
                }
                refreshBar();
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                QiyiLog.d(tag(), "viewPager onPageScrolled:" +
                        "position = " + position +
                        ",positionOffset = " + positionOffset +
                        ",positionOffsetPixels = " + positionOffsetPixels);

                // An offset of 0 means the pager has settled, so the indicator snaps to the page
                // and the tab text is restyled.
                if (positionOffset == 0) {
                    //视图改变结束
                    AnimUtil.showTranslateAnimation(rl_selectedLine, position, position, 0, 0, 0);
                    //设置文字
                    setSelectedItem(position);
                    return;
                }

                // The indicator follows the offset only while the drag starts from the same page
                // as the last callback.
                if (lastPosition == position) {
                    AnimUtil.showTranslateAnimation(rl_selectedLine, positionOffset, positionOffset, 0, 0, 0);
                }
                // Text styling flips only near the ends of a drag: above 0.8 marks the second tab,
                // below 0.2 the first. An offset such as 0.5 leaves the current styling.
                if (positionOffset > 0.8) {
                    setSelectedItem(1);
                } else if (positionOffset < 0.2) {
                    setSelectedItem(0);
                }
                lastPosition = position;
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        //设置初始选中项的文字样式
        setSelectedItem(0);
    }

    /**
     * Returns early while the loading view shows, because showLoadingView has forced a white bar
     * with dark icons. Join appears only when collapsed for NULL or VISITOR roles. Icons are white
     * over the transparent bar and black otherwise, and the status bar uses dark icons whenever
     * the bar is not transparent.
     */
    private void refreshBar() {
        if (null != loadingView && loadingView.isShowing()) {
            return;
        }
        if (color == -1 && null != uiAlbumInfo && null != uiAlbumInfo.getRole()
                && (uiAlbumInfo.getRole() == Role.NULL || uiAlbumInfo.getRole() == Role.VISITOR)) {
            tv_join.setVisibility(View.VISIBLE);
        } else {
            tv_join.setVisibility(View.GONE);
        }

        rl_titleBar.setBackgroundColor(color);
        iv_back.setImageResource(color == Color.TRANSPARENT ? R.drawable.icon_plate_back_white : R.drawable.icon_plate_back_black);
        iv_menu.setImageResource(color == Color.TRANSPARENT ? R.drawable.icon_plate_menu_white : R.drawable.icon_plate_menu_black);
        iv_publish.setImageResource(color == Color.TRANSPARENT ? R.drawable.icon_plate_publish_white : R.drawable.icon_plate_publish_black);
        StatusBarUtil.setStatusBarIcon(getActivity(), color != Color.TRANSPARENT, true);
    }

    private void changePage(int position) {
        logDebug("changePage : position = " + position);
        if (viewPager.getCurrentItem() != position)
            viewPager.setCurrentItem(position);

    }

    /**
     * Returns while the pager is unbound; positions other than 0 and 1 change nothing.
     */
    private void setSelectedItem(int position) {
        logDebug("setSelectedItem:position = " + position);
        if (viewPager == null) {
            return;
        }
        switch (position) {
            case 0:
                setSelectedTextStytle(tv_dynamic);
                setDefaultTextStytle(tv_pics);
                break;
            case 1:
                setDefaultTextStytle(tv_dynamic);
                setSelectedTextStytle(tv_pics);
                break;
        }
    }

    /**
     * Unselected tab: regular weight at 0.36 alpha. The selected style differs only by fake bold
     * and 0.88 alpha, with the same 16sp size.
     */
    private void setDefaultTextStytle(TextView textView) {
        textView.getPaint().setFakeBoldText(false);
        textView.setAlpha(0.36f);
        textView.setTextSize(16);
        textView.requestLayout();
    }

    private void setSelectedTextStytle(TextView textView) {
        textView.getPaint().setFakeBoldText(true);
        textView.setAlpha(0.88f);
        textView.setTextSize(16);
        textView.requestLayout();
    }

    /**
     * Resolves each page through the app's URL scheme mapping. Page 0 uses the fixed feed-list
     * scheme and page 1 a scheme built from albumId. The result is stored in the typed field, then
     * given this parent and the album id. The casts throw ClassCastException if the mapping
     * returns any other fragment type.
     */
    protected Fragment getPagerFragment(int index) {
        if (index > tabPageCount) {
            return null;
        }

        String scheme = null;
        switch (index) {
            case 0:
                scheme = SchemeUtil.ALBUM_FEED_LIST_SCHEME;
                break;
            case 1:
                scheme = SchemeUtil.getAlbumPicScheme(albumId);
                break;
        }

        Uri uri = LemonApplication.getInstance().getUrlMappingManager()
                .parseUrlScheme(scheme);
        Fragment fragment = LemonApplication.getInstance().getUrlMappingManager()
                .handleUrlFragment(uri);

        if (index == 0) {
            albumFeedListFragment = (AlbumFeedListFragment) fragment;
        } else if (index == 1) {
            albumPicFragment = (AlbumPicFragment) fragment;
        }

        BaseAlbumFeedFragment baseAlbumFeedFragment = ((BaseAlbumFeedFragment) fragment);
        baseAlbumFeedFragment.setParentFragment(this);
        baseAlbumFeedFragment.setAlbumId(albumId);
        logDebug("getPagerFragment : " + index + ", " + uri + ", " + fragment);
        return fragment;
    }

    @Override
    public void onPageChanged(int position, int previousPosition) {
        logDebug("onPageChanged : " + position + ", " + previousPosition);
    }

    @Override
    public void onNewIntent(Uri uri) {
        logDebug("onNewIntent : uri = " + uri);
    }

    /**
     * Re-reads the cache on return, so album changes made while this screen was hidden show in the
     * header.
     */
    @Override
    public void onResume() {
        super.onResume();
        refreshView();
    }

    /**
     * The LoadingView is created once over cl_body and reused. While it shows, the title bar is
     * forced white with black icons and dark status bar icons, and refreshBar leaves it alone.
     */
    @Override
    public void showLoadingView() {
        if (loadingView == null) {
            loadingView = new LoadingView(getContext(), cl_body);
        }
        if (!loadingView.isShowing()) {
            loadingView.show();
        }

        iv_back.setImageResource(R.drawable.icon_plate_back_black);
        iv_menu.setImageResource(R.drawable.icon_plate_menu_black);
        iv_publish.setImageResource(R.drawable.icon_plate_publish_black);
        rl_titleBar.setBackgroundColor(Color.WHITE);
        StatusBarUtil.setStatusBarIcon(getActivity(), true, true);
    }

    @Override
    public void hideLoadingView() {
        // Light status icons are restored only when a visible loading view is actually dismissed.
        // The title bar colors wait for the next refreshBar.
        if (loadingView != null && loadingView.isShowing()) {
            StatusBarUtil.setStatusBarIcon(getActivity(), false, true);
            loadingView.dismiss();
        }
    }

    /**
     * Dispatches numeric messages from the child pages and the album controller, after the base
     * class handles them. Message 3 opens the picture-deletion scheme for this album.
     */
    @Override
    public void obtainMessage(int msg, Object args) {
        super.obtainMessage(msg, args);
        if (msg == 3) {
            //删除
            startActivity(SchemeUtil.getAlbumPicDeleteScheme(albumId));
        } else if (msg == 26) {
            //刷新当前页面
            if (null != args) {
                // args is a Boolean. true reloads both child pages; false shows a failure toast.
                // The header is refreshed either way, and null args ignore the message.
                boolean dataChanged = (boolean) args;
                if (dataChanged) {
                    albumFeedListFragment.refreshData();
                    albumPicFragment.refreshData();
                } else {
                    showLocalToast("删除失败");
                }
                refreshView();
            }
        } else if (msg == Constant.REQUEST_CODE_ALBUM_QUIT //取消关注
        ) {
            // Quitting sets the cached album's role to NULL and its count to the local count minus
            // one, e.g. 6 becomes 5. The flag makes finishActivity purge the album on exit.
            isCancelAttention = true;
            UiAlbumInfo uiAlbumInfo = SharedAlbumDataManager.getInstance().getAlbumByIdFromCache(albumId);
            uiAlbumInfo.setRole(Role.NULL);
            uiAlbumInfo.setMemberCount(this.uiAlbumInfo.getMemberCount() - 1);
            refreshView();
        } else if (msg == Constant.REQUEST_CODE_HEADER_REFRESH_COMPLETE) {
            //刷新结束
            onHeaderRefreshComplete();
        } else if (msg == Constant.REQUEST_CODE_ALBUM_FEED_UPLOAD_SUCESS) {
            //重新获取相册信息
            getAlbumInfo();
        } else if (msg == 18) {
            //上传图片时 更新
            refreshView();
        } else if (msg == Constant.REQUEST_CODE_ALBUM_INO_NEED_REFRESH) {
            //上传状态改变 更新
            refreshView();
        } else if (msg == Constant.REQUEST_CODE_ALBUM_TAB_CHANGE) {
            //切换页面
            if (args != null) {
                // args is the target page index, which goes through changePage so the current page
                // is not set again.
                int position = (int) args;
                changePage(position);
            }
        } else if (msg == Constant.REQUEST_CODE_FEED_CLICK) {
            //进入动态详情
            if (args != null) {
                // args is the feed's upload time, used with albumId to find the feed in the cache.
                // A feedId of 0 or less means the server has not assigned one yet, so only the
                // uploading toast shows. Any review status opens the detail screen.
                long uploadTime = (long) args;
                UiFeedInfo uiFeedInfo = SharedAlbumDataManager.getInstance().getFeedFromCache(albumId, uploadTime);
                if (uiFeedInfo != null) {
                    if (uiFeedInfo.feedId <= 0) {
                        showLocalToast(R.string.album_feed_uploading);
                        return;
                    }
                    switch (uiFeedInfo.reviewStatus) {
                        default:
                            startActivity(SchemeUtil.getFeedDetailScheme(
                                    uiFeedInfo.albumId, uiFeedInfo.feedId,uiFeedInfo.albumName, false, false));
                            break;
                    }
                }
            }
        } else if (msg == 43) {
            //加载下一页
            if (uiAlbumInfo != null && uiAlbumInfo.getFeedList() != null && uiAlbumInfo.getFeedList().size() > 0) {
                // The cursor comes from the last loaded feed, so the next request continues after
                // it. An empty or missing list sends no request.
                index = uiAlbumInfo.getFeedList().get(uiAlbumInfo.getFeedList().size() - 1).nextPageRequestIndex;
                getFeedList();
            }
        }
    }

    /**
     * 获取相册信息
     */
    private void getAlbumInfo() {
        // Resets paging so the chained getFeedList starts from the first page. On failure it ends
        // the header refresh, hides loading and hides the tab row. Both callbacks return early
        // once FragmentUtil reports the fragment invalid.
        hasMore = true;
        index = -1;
        if (pagerAdapter == null) {
            //第一次获取，pager为空时显示loading
            showLoadingView();
        }
        SharedAlbumDataManager.getInstance().getAlbumByIdFromServer(this, albumId, new SharedAlbumDataManager.AlbumShareCallback() {
            @Override
            public void onFinish(boolean success, Object data) {
                if (!FragmentUtil.isValid(FeedTabFragment.this)) {
                    //页面已销毁
                    return;
                }
                if (success) {
                    //获取成功后，再获取动态列表
                    getFeedList();
                } else {
                    refreshLayout.onHeaderRefreshComplete();
                    hideLoadingView();
                    rl_tab.setVisibility(View.GONE);
                    showLocalToast(R.string.common_load_error);
                }
            }
        });
    }

    /**
     * Counts as empty only when the album has no feeds and the publish manager holds no publishing
     * feeds for any album. When empty, pull-down is disabled and the no-content panel replaces the
     * container.
     */
    private void onHeaderRefreshComplete() {
        hideLoadingView();
        refreshLayout.onHeaderRefreshComplete();
        if (uiAlbumInfo != null) {
            boolean noContent = ((uiAlbumInfo.getFeedList() == null || uiAlbumInfo.getFeedList().size() == 0)
                    && FeedPublishManager.getInstance().getPublishingFeeds().size() == 0);
            refreshLayout.setCanPullDown(!noContent);
            if (noContent) {
                rl_tab.setVisibility(View.GONE);
                rl_noContent.setVisibility(View.VISIBLE);
                rl_container.setVisibility(View.GONE);
            } else {
                rl_container.setVisibility(View.VISIBLE);
                rl_noContent.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Merges publishing feeds into the album's feed list and returns the total. A publishing feed
     * whose albumId, as decimal text, equals the album id is prepended unless a loaded feed shares
     * its uuid. A matching uuid means the server already has it, so it is removed from the publish
     * manager. Example: 3 loaded feeds and 2 publishing feeds for this album, one with a matching
     * uuid, returns 4 and drops that one from the manager.
     */
    private int getCount() {
        ArrayList<UiFeedInfo> feedList = uiAlbumInfo.getFeedList();
        if (feedList == null) {
            feedList = new ArrayList<>();
        }
        List<UiFeedInfo> publishFeeds = FeedPublishManager.getInstance().getPublishingFeeds();
        logDebug("publishFeeds" + JsonUtil.toJsonStringForDebug(publishFeeds));
        for (int i = 0; publishFeeds != null && i < publishFeeds.size(); i++) {
            long curAlbumId = publishFeeds.get(i).albumId;
            if (uiAlbumInfo.getId().equals("" + curAlbumId)) {
                if (feedList != null) {
                    // 添加未完成动态到开始位置
                    boolean isArrive = false;
                    for (int j = 0; j < feedList.size(); j++) {
                        if (StringUtil.isValid(publishFeeds.get(i).uuid)
                                && StringUtil.isValid(feedList.get(j).uuid)
                                && publishFeeds.get(i).uuid.equals(feedList.get(j).uuid)) {
                            isArrive = true;
                            break;
                        }
                    }
                    if (!isArrive) {
                        feedList.add(0, publishFeeds.get(i));
                    } else {
                        FeedPublishManager.getInstance().removeFeed(publishFeeds.get(i).uuid);
                    }
                }
            }
        }
        return feedList.size();
    }

    private void getFeedList() {
        // Requests the feed page at index. Loading is hidden and pull-down enabled whatever the
        // outcome. On success the album is re-read from the cache: the first response builds the
        // pager through initView(), later ones end the refresh and redraw. data is read as the
        // Boolean more-pages flag for both live child pages.
        SharedAlbumDataManager.getInstance().getAlbumFeedListFromServer(Long.parseLong(albumId), index, new SharedAlbumDataManager.AlbumShareCallback() {
            @Override
            public void onFinish(boolean success, Object data) {
                if (!FragmentUtil.isValid(FeedTabFragment.this)) {
                    //页面已销毁
                    return;
                }
                hideLoadingView();
                refreshLayout.setCanPullDown(true);
                if (success) {
                    uiAlbumInfo = SharedAlbumDataManager.getInstance().getAlbumByIdFromCache(albumId);
                    if (pagerAdapter == null) {
                        initView();
                    } else {
                        refreshLayout.onHeaderRefreshComplete();
                        refreshView();
                    }
                    hasMore = (boolean) data;
                    if (FragmentUtil.isValid(albumFeedListFragment)) {
                        albumFeedListFragment.setCanPullUp(hasMore);
                        albumFeedListFragment.refreshData();
                    }
                    if (FragmentUtil.isValid(albumPicFragment)) {
                        albumPicFragment.setCanPullUp(hasMore);
                        albumPicFragment.refreshData();
                    }
                } else {
                    refreshLayout.onHeaderRefreshComplete();
                    showLocalToast(R.string.common_load_error);
                }
            }
        });
    }

    /**
     * The dialog is built once and reused. Back and outside taps cannot cancel it, so its only
     * button is the way out, and that button dismisses it and finishes the activity.
     */
    public void removeByAdmin() {
        if (removeByAdminDialog == null) {
            UiAlertDialog.Builder builder = new UiAlertDialog.Builder(getContext());
            removeByAdminDialog = builder.setTitle("抱歉")
                    .setMessage("管理员将您从这个饭堂移除了")
                    .setCancelOnBackPress(false)
                    .setCancelOnOutsideClick(false)
                    .setNegativeButton("我知道了", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            //先隐藏
                            removeByAdminDialog.dismiss();
                            finishActivity();
                        }
                    })
                    .create();
        }
        removeByAdminDialog.show();
    }

    /**
     * Reads the album from the cache and keeps the object returned by clone(), then redraws the
     * background, name (with a no-name fallback), notice and member count. The empty-state toggle
     * runs only after the album controller exists, i.e. after the first successful load. It always
     * ends with refreshBar.
     */
    private void refreshView() {
        uiAlbumInfo = SharedAlbumDataManager.getInstance().getAlbumByIdFromCache(albumId);
        if (uiAlbumInfo != null) {
            uiAlbumInfo = (UiAlbumInfo) uiAlbumInfo.clone();
            PicUtil.setImage(getContext(), iv_bg, uiAlbumInfo.getBackgroundUrl());
            if (tv_name != null) {
                if (StringUtil.isValid(uiAlbumInfo.getName())) {
                    tv_name.setText(uiAlbumInfo.getName());
                } else {
                    tv_name.setText(R.string.common_no_name);
                }
            }
            if (tv_note != null) {
                setNote(uiAlbumInfo.getNotice());
            }
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tv_count.getLayoutParams();
            if (uiAlbumInfo.getMemberCount() > 0) {
                tv_count.setText(uiAlbumInfo.getMemberCount() + "位成员");
                tv_count.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Reads the uiAlbumInfo field when the tap happens, so it uses the album
                        // id from the latest refresh.
                        startActivity(SchemeUtil.getAlbumMemberManageScheme(uiAlbumInfo.getId()));
                    }
                });
            } else {
                tv_count.setText("");
            }
            int count = getCount();
            if (null != albumDetailViewCtrl) {
                // getCount includes this album's publishing feeds, so a pending upload keeps the
                // content container visible even before the server returns any feed.
                if (count == 0) {
                    rl_container.setVisibility(View.GONE);
                    rl_tab.setVisibility(View.GONE);
                    rl_noContent.setVisibility(View.VISIBLE);
                } else {
                    rl_container.setVisibility(View.VISIBLE);
                    rl_noContent.setVisibility(View.GONE);
                }
            }

            //非成员也显示加入
            if (uiAlbumInfo.getRole() == Role.NULL || uiAlbumInfo.getRole() == Role.VISITOR) {
                // NULL and VISITOR roles get the join row and no publish button, with a 0dp bottom
                // margin. Any other role gets a 30dp margin, the publish button, and the
                // collapsed-bar join text hidden.
                params.bottomMargin = dip2px(0);
                rl_attention.setVisibility(View.VISIBLE);
                iv_publish.setVisibility(View.GONE);
            } else {
                params.bottomMargin = dip2px(30);
                rl_attention.setVisibility(View.GONE);
                iv_publish.setVisibility(View.VISIBLE);
                tv_join.setVisibility(View.GONE);
            }

        } else {
            rl_attention.setVisibility(View.GONE);
            iv_publish.setVisibility(View.GONE);
        }
        refreshBar();
    }

    /**
     * Empty or null text hides the notice. Otherwise the margin is set in a posted runnable, so
     * getLineCount reflects the laid-out text: 7dp for one line, 10.5dp for more.
     */
    private void setNote(String note) {
        if (!StringUtil.isValid(note)) {
            tv_note.setVisibility(View.GONE);
            return;
        }
        tv_note.setText(note);
        tv_note.post(new Runnable() {
            @Override
            public void run() {
                logDebug("tv_note.getLineCount() = " + tv_note.getLineCount());
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tv_note.getLayoutParams();
                params.topMargin = dip2px(tv_note.getLineCount() == 1 ? 7 : 10.5f);
                tv_note.setLayoutParams(params);
            }
        });
    }

    @Override
    protected String tag() {
        return "FeedTabFragment";
    }
}
