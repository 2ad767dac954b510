/*
 * Hosts the home screen's two pager pages: index 0 is built from the feed list scheme and index 1
 * from the local album scheme, both through the application's URL mapping manager. Tab label taps
 * and a home_page_index scheme parameter move the pager through changePage. The pager's scroll
 * callbacks then slide the underline and restyle the labels. The fragment is registered on
 * EventBus from onCreate to onDestroy and refreshes the login icon on login, logout and user-info
 * events. Page statistics for page 0 are sent on resume and when the pager lands there, using a
 * weak reference to the adapter's current primary page.
 */
package com.iqiyi.lemon.ui.home;

import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextPaint;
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
import com.iqiyi.lemon.ui.localalbum.AlbumConfig;
import com.iqiyi.lemon.ui.sharedalbum.share.JoinSharedAlbumManager;
import com.iqiyi.lemon.utils.AnimUtil;
import com.iqiyi.lemon.utils.DensityUtil;
import com.iqiyi.lemon.utils.SchemeUtil;
import com.iqiyi.lemon.utils.StringUtil;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomeTabFragment extends BaseFragment implements NotifiableFragmentPagerAdapter.OnPageChangedListener {

    private TextView tv_share;
    private TextView tv_classify;
    private ImageView iv_gif;
    private RoundImageView iv_selectedLine;
    private SlideViewPager viewPager;
    private RelativeLayout rl_selectedLine;
    private ImageView iv_login;

    private AnimationDrawable gifAnimationDrawable;

    /**
     * Serves both as the adapter's page count and as the offscreen limit, so both pages are kept
     * alive.
     */
    private int tabPageCount = 2;
    private NotifiableFragmentPagerAdapter pagerAdapter;
    /**
     * Replaced in initView by the page index stored in AlbumConfig.
     */
    private int defaultPosition = 1;
    /**
     * Holds the position from the previous non-settled scroll callback and starts at 0. The
     * underline follows a drag only while the position matches this value.
     */
    private int lastPosition;

    /**
     * Weak, so the page itself is not held here. It is reset each time the adapter makes a page
     * primary and is read to send page statistics.
     */
    private WeakReference<Fragment> currentFragment4Statistic = null;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PassportService.getInstance().initUserInfo();
        // Registered for the whole fragment lifetime and matched by the unregister in onDestroy.
        EventBus.getDefault().register(this);
        MediaScannerService.getInstance().startScan();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Main-thread delivery lets the handler change the login ImageView directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginEvent(PassportService.LoginEvent event) {
        updateHeadImage();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserInfoChangedEvent(PassportService.UserInfoChangedEvent event) {
        updateHeadImage();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogoutEvent(PassportService.LogoutEvent event) {
        updateHeadImage();
    }
    /**
     * Picks the logged-in or logged-out icon from PassportService's current state, whatever the
     * triggering event carried.
     */
    private void updateHeadImage () {
        if (PassportService.getInstance().isLogin()) {
            iv_login.setImageResource(R.drawable.icon_logined);
        } else {
            iv_login.setImageResource(R.drawable.icon_login_no);
        }
    }

    @Override
    protected String tag() {
        return "HomeTabFragment";
    }

    @Override
    protected int attachLayoutId() {
        return R.layout.fragment_home_tab;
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
        // Rounds the underline with a 4dp radius converted to pixels for the screen density.
        iv_selectedLine.setRadius(DensityUtil.dip2px(getContext(),4f));

        tv_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changePage(0);
            }
        });

        tv_classify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changePage(1);
            }
        });

        // The gif view's drawable in the layout must be an AnimationDrawable, or this cast throws
        // ClassCastException. It starts playing as soon as the view is built.
        gifAnimationDrawable = (AnimationDrawable) iv_gif.getDrawable();
        gifAnimationDrawable.start();
        iv_gif.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the camera through its app scheme.
                startActivity("iqiyilemon://camera");
            }
        });
        iv_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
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
                // Tracks whichever page the pager currently makes primary, for the statistics
                // calls in onPageChanged and onResume.
                if (object != null && object instanceof Fragment) {
                    currentFragment4Statistic = new WeakReference<Fragment>((Fragment)object);
                }
                super.setPrimaryItem(container, position, object);
            }
        };
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOffscreenPageLimit(tabPageCount);
        pagerAdapter.setOnPageChangedListener(this);

        // A stored 0 opens the share tab. Any other value opens the album tab.
        defaultPosition = AlbumConfig.getPageIndex(getContext());

        if (defaultPosition == 0) {
            // callOnClick runs the tab listener, which moves the pager through changePage. The
            // label style is also set directly so the right tab looks selected at once.
            tv_share.callOnClick();
            setSelectedItem(0);
        } else {
            tv_classify.callOnClick();
            // Places the underline in the second slot with the same arguments the scroll listener
            // uses for a settled page 1.
            AnimUtil.showTranslateAnimation(rl_selectedLine, 1, 1, 0,0,0);
            setSelectedItem(1);
        }

        updateHeadImage();

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                QiyiLog.d(tag(), "viewPager onPageScrolled:position = " + position + ",positionOffset = " + positionOffset + ",positionOffsetPixels = " + positionOffsetPixels);
                rl_selectedLine.setVisibility(View.VISIBLE);
                // A zero offset means the pager has settled on position, so the underline snaps to
                // that slot and the labels follow it.
                if(positionOffset == 0.0){
                    AnimUtil.showTranslateAnimation(rl_selectedLine, position, position, 0,0,0);
                    setSelectedItem(position);
                }else {
                    // During a drag the underline follows the offset only when position matches
                    // the previous callback, so the first callback after a position change does
                    // not move it. Example: dragging from page 0 gives position 0 with offsets 0.3
                    // then 0.6, and the line follows both once lastPosition is 0.
                    if (lastPosition == position) {
                        AnimUtil.showTranslateAnimation(rl_selectedLine,positionOffset,positionOffset ,0,0,0);
                    }
                    // With two pages a drag always reports position 0, the left page, so the
                    // offset alone picks the label. Past 0.8 (say 0.85) the album label is
                    // selected, and below 0.2 the share label. Between those values the labels
                    // keep their last style.
                    if (positionOffset > 0.8) {
                        setSelectedItem(1);
                    } else if (positionOffset < 0.2){
                        setSelectedItem(0);
                    }
                    lastPosition = position;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int position) {

            }
        });
    }
    /**
     * Moves only when the target differs from the current page. The label and underline updates
     * then come from the pager's scroll callbacks, not from here.
     */
    private void changePage(int position) {
        QiyiLog.d(tag(), "changePage : position = " + position);

        if (viewPager.getCurrentItem() != position) {
            viewPager.setCurrentItem(position);
        }
    }
    /**
     * Only indexes 0 and 1 restyle the labels; any other index leaves both unchanged.
     */
    private void setSelectedItem(int position) {
        QiyiLog.d(tag(), "setSelectedItem:position = " + position);
        switch (position) {
            case 0:
                setSelectedTextStytle(tv_share);
                setDefaultTextStytle(tv_classify);
                break;
            case 1:
                setDefaultTextStytle(tv_share);
                setSelectedTextStytle(tv_classify);
                break;
            default:
                break;
        }
    }
    /**
     * The unselected look is 19sp, colorText9 and no fake bold; the selected look below is 25sp,
     * colorText3 and fake bold.
     */
    private void setDefaultTextStytle(TextView textView) {
        textView.setTextSize(19f);
        textView.setTextColor(getResources().getColor(R.color.colorText9));
        TextPaint textPaint = textView.getPaint();
        textPaint.setFakeBoldText(false);
    }
    private void setSelectedTextStytle(TextView textView) {
        textView.setTextSize(25f);
        textView.setTextColor(getResources().getColor(R.color.colorText3));
        TextPaint textPaint = textView.getPaint();
        textPaint.setFakeBoldText(true);
    }
    protected Fragment getPagerFragment(int position) {
        // Positions above tabPageCount return null at once. Index 0 maps to the feed list scheme,
        // 1 to the local album scheme, and any other index to a null scheme.
        if (position > tabPageCount) {
            return null;
        }
        String schemeUrl = null;
        switch (position) {
            case 0:
                // 分享
                schemeUrl = SchemeUtil.FEED_LIST_SCHEME;
                break;
            case 1:
                schemeUrl = SchemeUtil.getLocalAlbumScheme();
                break;
            default:
                schemeUrl = null;
                break;
        }
        // The mapping manager first turns the scheme string into a Uri, then resolves that Uri to
        // the page fragment.
        Uri uri = LemonApplication.getInstance().getUrlMappingManager().parseUrlScheme(schemeUrl);
        Fragment fragment = LemonApplication.getInstance().getUrlMappingManager().handleUrlFragment(uri);
        QiyiLog.d(tag(), "getPagerFragment : " + position + ", " + uri + ", " + fragment);
        return fragment;
    }

    @Override
    public void onPageChanged(int oldPosition, int newPosition) {
        QiyiLog.d(tag(), "onPageChanged : " + oldPosition + ", " + newPosition);
        // 查看列表fragment的页面统计数据
        if (newPosition != 0) {
            return;
        }
        if (newPosition != oldPosition) {
            if (currentFragment4Statistic != null) {
                Fragment fragment = currentFragment4Statistic.get();
                if (fragment != null && fragment instanceof BaseFragment) {
                    ((BaseFragment)fragment).sendPageStatistic();
                }
            }
        }
    }

    @Override
    public void onNewIntent(Uri uri) {
        QiyiLog.d(tag(), "onNewIntent : uri = " + uri);
        // Only an exact "0" or "1" moves the pager. A missing, invalid or other value leaves the
        // current page as it is.
        String homePageIndex = getSchemeParams(uri, "home_page_index");
        QiyiLog.d(tag(), "onNewIntent : index = " + homePageIndex);
        if (StringUtil.isValid(homePageIndex)) {
            if (homePageIndex.equals("0")) {
                changePage(0);
            } else if (homePageIndex.equals("1")) {
                changePage(1);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The shared-album token is checked again on every resume.
        JoinSharedAlbumManager.getInstance().checkSharedAlbumToken();
        // On page 0, each resume re-sends the recorded primary page's statistics, the same call
        // onPageChanged makes when the pager lands there.
        if (viewPager.getCurrentItem() == 0) {
            if (currentFragment4Statistic != null) {
                Fragment fragment = currentFragment4Statistic.get();
                if (fragment != null && fragment instanceof BaseFragment) {
                    ((BaseFragment)fragment).sendPageStatistic();
                }
            }
        }
    }
}
