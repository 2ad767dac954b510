/*
 * Two-page home container: page 0 holds the shared-album screen and page 1 the classified home
 * page, each built from a scheme by the app's URL mapping manager inside a SlideViewPager.
 * onCreate loads user info, registers for EventBus passport events and starts a media scan; each
 * event only refreshes the login icon. initView wires the tab labels, the animated GIF entry, the
 * login icon and the pager, then selects the page stored in AlbumConfig. Tab styles follow
 * changePage and onPageChanged, and the underline follows pager scroll offsets. A page statistic
 * is sent for the share page when it becomes current and on resume.
 */
package com.iqiyi.lemon.ui.album.fragment;

import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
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
import com.iqiyi.lemon.common.fragment.BaseFragment;
import com.iqiyi.lemon.common.widget.NotifiableFragmentPagerAdapter;
import com.iqiyi.lemon.common.widget.RoundImageView;
import com.iqiyi.lemon.common.widget.SlideViewPager;
import com.iqiyi.lemon.service.mediascanner.MediaScannerService;
import com.iqiyi.lemon.service.passport.PassportService;
import com.iqiyi.lemon.ui.album.AlbumConfig;
import com.iqiyi.lemon.ui.album.manager.AlbumDataManager;
import com.iqiyi.lemon.ui.albumshare.share.JoinSharedAlbumManager;
import com.iqiyi.lemon.ui.mycenter.MyCenterDialogFragment;
import com.iqiyi.lemon.utils.AnimUtil;
import com.iqiyi.lemon.utils.DensityUtil;
import com.iqiyi.lemon.utils.SchemeUtil;
import com.iqiyi.lemon.utils.StringUtil;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomeTabFragment extends BaseFragment implements NotifiableFragmentPagerAdapter.OnPageChangedListener {

    private ImageView iv_gif;
    private AnimationDrawable gifAnimationDrawable;
    private TextView tv_share, tv_classify;
    private SlideViewPager viewPager;
    private ImageView iv_login;
    private NotifiableFragmentPagerAdapter pagerAdapter;
    /**
     * Used as both the adapter's page count and the offscreen limit, so neither page is torn down
     * while the other is shown.
     */
    private int tabPageCount = 2;
    /**
     * Overwritten from AlbumConfig in initView; 0 selects the share page and any other value
     * selects page 1.
     */
    private int defaultPosition = 1;

    private RelativeLayout rl_selectedLine;  //底部选中线，用于上层动画
    private RoundImageView iv_selectedLine;  //底部选中线，用于动画背景
    /**
     * Position from the last onPageScrolled call with a non-zero offset; it starts at 0.
     */
    private int lastPosition;
    /**
     * Holds the page the adapter last made primary, only for statistics; the weak reference does
     * not keep a removed page alive.
     */
    private WeakReference<Fragment> currentFragment4Statistic = null;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //初始化用户信息
        PassportService.getInstance().initUserInfo();
        // Paired with the unregister in onDestroy; the subscribers below run on the main thread
        // because they change the login icon.
        EventBus.getDefault().register(this);

        // A scan is started each time this fragment is created, before any page asks for album
        // data.
        MediaScannerService.getInstance().startScan();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginEvent(PassportService.LoginEvent loginEvent) {
        updateHeadImage();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserInfoChangedEvent(PassportService.UserInfoChangedEvent loginEvent) {
        updateHeadImage();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogoutEvent(PassportService.LogoutEvent logoutEvent) {
        updateHeadImage();
    }

    private void updateHeadImage() {
        boolean isLogin = PassportService.getInstance().isLogin();
        if (isLogin) {
            iv_login.setImageResource(R.drawable.icon_logined);
        } else {
            iv_login.setImageResource(R.drawable.icon_login_no);
        }

    }

    @Override
    protected void initView(View view, LayoutInflater inflater) {
        tv_share = (TextView) view.findViewById(R.id.tv_share);
        tv_classify = (TextView) view.findViewById(R.id.tv_classify);
        iv_gif = (ImageView) view.findViewById(R.id.iv_gif);
        viewPager = (SlideViewPager) view.findViewById(R.id.viewPager);
        iv_login = (ImageView) view.findViewById(R.id.iv_login);
        rl_selectedLine = (RelativeLayout) view.findViewById(R.id.rl_selectedLine);
        iv_selectedLine = (RoundImageView) view.findViewById(R.id.iv_selectedLine);
        rl_selectedLine.setVisibility(View.VISIBLE);
        iv_selectedLine.setRadius(DensityUtil.dip2px(getContext(), 4));
        tv_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changePage(0);
            }
        });
        tv_classify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changePage(1);
            }
        });
        // The drawable set on iv_gif in the layout must be an AnimationDrawable, or this cast
        // throws.
        gifAnimationDrawable = (AnimationDrawable) iv_gif.getDrawable();
        gifAnimationDrawable.start();
        iv_gif.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the follow-shot screen with the GIF album name passed in the query key
                // "ablumname", spelled as the receiver reads it.
                String scheme = SchemeUtil.getFollowShotScheme() + "?ablumname=" + AlbumDataManager.getInstance().ALBUM_GIF;
                startActivity(scheme);
            }
        });
        iv_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MyCenterDialogFragment.show(HomeTabFragment.this);
            }
        });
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
                // The primary page is recorded before delegating, so onPageChanged and onResume
                // can send statistics for the page now shown.
                if (object != null && object instanceof Fragment) {
                    currentFragment4Statistic = new WeakReference<>((Fragment) object);
                }
                super.setPrimaryItem(container, position, object);
            }
        };
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOffscreenPageLimit(tabPageCount);
        pagerAdapter.setOnPageChangedListener(this);

        defaultPosition = AlbumConfig.getPagetIndex(getContext());
        // At start the pager is already on page 0, so changePage(0) does nothing and the styling
        // call below does the work. For page 1, the pager moves, the underline is placed at offset
        // 1.0 and the labels are styled twice to the same result.
        if (defaultPosition == 0) {
            tv_share.callOnClick();
            setSelectedItem(0, 0);
        } else {
            tv_classify.callOnClick();
            AnimUtil.showTranslateAnimation(rl_selectedLine, 1.0f, 1.0f, 0.0f, 0.0f, 0);
            setSelectedItem(1, 1);
        }
        updateHeadImage();

        //当手指在view上动的时候
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                QiyiLog.d(tag(), "viewPager onPageScrolled:position = " + position + ",positionOffset = " + positionOffset + ",positionOffsetPixels = " + positionOffsetPixels);
                rl_selectedLine.setVisibility(View.VISIBLE);
                // Offset 0 means the pager rests on a page. While dragging from page 0, position
                // stays 0, so an offset of 0.5 puts the underline halfway; the first frame after
                // the position changes only updates lastPosition.
                if (positionOffset == 0) {
                    return;
                } else {
                    if (lastPosition == position) {
                        AnimUtil.showTranslateAnimation(rl_selectedLine, positionOffset, positionOffset, 0.0f, 0.0f, 0);
                    }
                    lastPosition = position;
                }

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void changePage(int position) {
        QiyiLog.d(tag(), "changePage : position = " + position);
        // Tapping the tab that is already shown is a no-op, so nothing is restyled or logged as a
        // move.
        if (viewPager.getCurrentItem() != position) {
            int oldPosition = viewPager.getCurrentItem();
            viewPager.setCurrentItem(position);
            // Styles are set here directly instead of waiting for the adapter's change callback.
            setSelectedItem(oldPosition, position);
        }

    }

    /**
     * 设置item被选中的样式
     *
     * @param position
     */
    private void setSelectedItem(int lastposition, int position) {
        QiyiLog.d(tag(), "setSelectedItem:oldPosition = " + lastposition + ",position = " + position);
        // Both labels are reset first, so exactly one is highlighted; a position other than 0 or 1
        // leaves both in the default style.
        setDefaultTextStytle(tv_share);
        setDefaultTextStytle(tv_classify);
        switch (position) {
            case 0:
                setSelectedTextStytle(tv_share);
                break;
            case 1:
                setSelectedTextStytle(tv_classify);
                break;
            default:
                break;
        }
    }

    private void setDefaultTextStytle(TextView tv) {
        tv.setTextSize(19f);
        tv.setTextColor(getResources().getColor(R.color.colorText9));
        tv.getPaint().setFakeBoldText(false);
    }

    private void setSelectedTextStytle(TextView tv) {
        tv.setTextSize(25f);
        tv.setTextColor(getResources().getColor(R.color.colorText3));
        tv.getPaint().setFakeBoldText(true);
    }

    @Override
    protected int attachLayoutId() {
        return R.layout.fragment_home_tab;
    }

    @Override
    protected String tag() {
        return "HomeTabFragment";
    }

    /**
     * 获取相应的UI
     *
     * @param position
     * @return
     */
    protected Fragment getPagerFragment(int position) {
        // Only positions above tabPageCount are rejected; 0 and 1 map to a scheme in the switch.
        if (position > tabPageCount) {
            return null;
        }

        String url = null;
        switch (position) {
            case 0:
                //分享
                url = SchemeUtil.getAlbumShareScheme();
                break;
            case 1:
                //分类
                url = SchemeUtil.getHomePageInternalScheme();
                break;
            default:
                break;
        }

        // The scheme string is resolved to a Uri and then to a fresh page fragment by the shared
        // URL mapping manager.
        Uri uri = LemonApplication.getInstance().getUrlMappingManager().parseUrlScheme(url);
        Fragment fragment = LemonApplication.getInstance().getUrlMappingManager().handleUrlFragment(uri);
        QiyiLog.d(tag(), "getPagerFragment : " + position + ", " + uri + ", " + fragment);
        return fragment;
    }

    @Override
    public void onPageChanged(int old, int position) {
        QiyiLog.d(tag(), "onPageChanged : " + old + ", " + position);
        setSelectedItem(old, position);

        // Statistics go out only when the share page becomes current from the other page, not when
        // it is reselected.
        if (position == 0 && position != old && currentFragment4Statistic != null) {
            Fragment currentFragment = currentFragment4Statistic.get();
            if (currentFragment != null && currentFragment instanceof BaseFragment) {
                ((BaseFragment) currentFragment).sendPageStatistic();
            }
        }
    }

    @Override
    public void onNewIntent(Uri uri) {
        QiyiLog.d(tag(), "onNewIntent : uri = " + uri);
        // Only "0" and "1" switch pages; any other value of "home_page_index" is ignored.
        String index = getSchemeParams(uri, "home_page_index");
        QiyiLog.d(tag(), "onNewIntent : index = " + index);
        if (StringUtil.isValid(index)) {
            if (index.equals("0")) {
                changePage(0);
            } else if (index.equals("1")) {
                changePage(1);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The shared-album token is checked on every resume, independent of which page is showing.
        JoinSharedAlbumManager.getInstance().checkSharedAlbumToken();
        //这里不走onPageChanged，所以在此发送页面统计
        if (viewPager.getCurrentItem() == 0 && currentFragment4Statistic != null) {
            Fragment currentFragment = currentFragment4Statistic.get();
            if (currentFragment != null && currentFragment instanceof BaseFragment) {
                ((BaseFragment) currentFragment).sendPageStatistic();
            }
        }
    }
}
