/*
 * Shows one user's profile page: a header with avatar, name, description and gender icon, and
 * below it a pager of child fragments (experience info, published feeds, favorites) that a tab bar
 * switches between. initView reads the uid scheme parameter and compares it with the logged-in
 * user to decide whether this is the user's own page. It then wires the pager, tabs,
 * pull-to-refresh and collapsing app bar. Header data is reloaded through updateUI on resume, on
 * pull refresh, after an avatar upload and on login or user-info events. On the own page those
 * events also schedule the child fragments to be rebuilt with the new uid at the next resume.
 */
package com.iqiyi.lemon.ui.mycenter;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v4.math.MathUtils;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.iqiyi.lemon.R;
import com.iqiyi.lemon.common.QiyiLog;
import com.iqiyi.lemon.common.activity.BaseActivity;
import com.iqiyi.lemon.common.activity.SchemeActivity;
import com.iqiyi.lemon.common.fragment.BaseFragment;
import com.iqiyi.lemon.common.widget.SlideViewPager;
import com.iqiyi.lemon.common.widget.UiRefreshLayout;
import com.iqiyi.lemon.common.widget.UiToast;
import com.iqiyi.lemon.service.data.LemonApi;
import com.iqiyi.lemon.service.passport.PassportService;
import com.iqiyi.lemon.service.statistics.StatisticService;
import com.iqiyi.lemon.ui.cert.bean.VerifiedUserInfoDataBean;
import com.iqiyi.lemon.ui.cert.manager.InfoAuthDataManager;
import com.iqiyi.lemon.ui.feed.fragment.FeedListFragment;
import com.iqiyi.lemon.ui.feed.fragment.MyFavoritesListFragment;
import com.iqiyi.lemon.ui.feed.fragment.MyFeedListFragment;
import com.iqiyi.lemon.ui.feedpublish.fragment.SelectSystemMediaFragment;
import com.iqiyi.lemon.utils.RxUi;
import com.iqiyi.lemon.utils.SchemeUtil;
import com.iqiyi.lemon.utils.StatusBarUtil;
import com.iqiyi.lemon.utils.Util;
import com.iqiyi.lemon.utils.rx.SimpleObserver;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UserCenterFragment extends BaseFragment {

    private static final String TAG_PERSONAL_INFO = "personalinfo";
    private static final String TAG_FEEDLIST = "feedlist";
    private static final String TAG_MYFAVORITES = "myfavor";

    /**
     * Profile owner's id, read from the scheme in initView; on the own page invalidateAccount
     * replaces it with the new logged-in id.
     */
    private long uid;
    /**
     * Computed once in initView and never updated afterwards. It sets the page count, and whether
     * avatar, name and settings actions are enabled.
     */
    private boolean isSelf;
    private boolean needRecreateFragmentOnResume = false;  // 账号信息变化后,需要在恢复时重新建立Fragment

    private AppBarLayout appBarLayout;
    private TextView tvNameTop;
    private SlideViewPager viewPager;
    private MyCenterTab myCenterTab;
    private ImageView imgHeader;
    private View viewAuthMark;
    private TextView tvName;
    private TextView btnLogin;
    private ImageView ivGendar;
    private View btnBack;
    private View btnSetting;
    private UiRefreshLayout refreshLayout;

    /**
     * Child fragments are created lazily in the adapter's getItem and nulled by recreateFragment,
     * so null means "not built yet" and every user of them null-checks.
     */
    private PersCentExperienceFragment personalInfoFragment;
    private MyFeedListFragment myPublishFragment;
    private MyFavoritesListFragment myFavoritesFragment;

    /**
     * Holds avatar-upload subscriptions so onDestroy can cancel them before the views they update
     * go away.
     */
    private final CompositeDisposable compositeDisposable = new CompositeDisposable();

    /**
     * Opens the logged-in user's own page by passing the passport user id to the overload below.
     */
    public static void show(BaseActivity activity) {
        show(activity, PassportService.getInstance().getUserIdAsLong());
    }

    /**
     * Navigation goes through a scheme intent; the page it opens reads the id back with
     * getLongSchemeParams in initView.
     */
    public static void show(BaseActivity activity, long uid) {
        activity.startActivity(SchemeUtil.getMyCenterScheme(uid));
    }

    @Override
    protected String tag() {
        return "UserCenterFragment";
    }

    @Override
    protected String getStatisticPage() {
        return "my0";
    }

    @Override
    protected int attachLayoutId() {
        return R.layout.fragment_my_center;
    }

    @Override
    protected void initView(View rootView, LayoutInflater inflater) {
        StatusBarUtil.setStatusBarIcon(getActivity());

        // uid and isSelf must be set before initViewPager, because getItem passes uid to the
        // children and getCount depends on isSelf.
        uid = getLongSchemeParams("uid");
        isSelf = uid == PassportService.getInstance().getUserIdAsLong();
        viewPager = (SlideViewPager) rootView.findViewById(R.id.mycenter_viewpager);
        initViewPager();

        btnBack = rootView.findViewById(R.id.mycenter_button_back);
        btnLogin = (TextView) rootView.findViewById(R.id.mycenter_button);
        btnSetting = rootView.findViewById(R.id.mycenter_button_setting);
        imgHeader = (ImageView) rootView.findViewById(R.id.mycenter_img_header);
        viewAuthMark = rootView.findViewById(R.id.mycenter_auth_mark);
        tvName = (TextView) rootView.findViewById(R.id.mycenter_txt_name);
        tvNameTop = (TextView) rootView.findViewById(R.id.mycenter_top_txt_name);

        ivGendar = (ImageView) rootView.findViewById(R.id.mycenter_gendar);


        // Tab taps call showPage, which moves the pager; pager swipes call selectTab in
        // initViewPager, so either side keeps the other in sync.
        myCenterTab = new MyCenterTab(rootView, isSelf, new MyCenterTab.OnPageSelectedListener() {
            @Override
            public void onPageSelected(MyCenterTab.Page page) {
                showPage(page);
            }
        });

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishActivity();
            }
        });

        // Only pull-down is enabled; the spinner stops when a child fragment reports
        // onRefreshComplete through setRefreshComplete.
        refreshLayout = (UiRefreshLayout)rootView.findViewById(R.id.refreshLayout);
        refreshLayout.setCanPullUp(false);
        refreshLayout.setCanPullDown(true);
        refreshLayout.setOnRefreshListener(new UiRefreshLayout.OnRefreshListener() {
            @Override
            public void onHeaderRefresh() {
                // Only the visible page's fragment is refreshed; the header profile is reloaded
                // afterwards whichever page is shown.
                switch (myCenterTab.getCurrentPage()) {
                    case PersonalInfo:
                        if (personalInfoFragment != null) {
                            personalInfoFragment.refresh(PersCentExperienceFragment.RefreshType.Refresh_Type_All, true);
                        }
                        break;
                    case MyPublish:
                        if (myPublishFragment != null) {
                            myPublishFragment.refresh();
                        }
                        break;
                    case MyFavorites:
                        if (myFavoritesFragment != null) {
                            myFavoritesFragment.refresh();
                        }
                        break;
                    default:
                        break;

                }
                updateUI();
            }

            @Override
            public void onFooterRefresh() {

            }
        });
        appBarLayout = (AppBarLayout) rootView.findViewById(R.id.mycenter_appbar);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // verticalOffset is 0 when the bar is expanded and grows negative as it collapses.
                // For example, with height 400 an offset of -100 gives alpha 0.5, and any offset
                // at or beyond -200 is clamped to 1. The top title is therefore fully visible once
                // the bar is half collapsed.
                float alpha = MathUtils.clamp(-2f * verticalOffset / appBarLayout.getHeight(), 0, 1);
                tvNameTop.setAlpha(alpha);
            }
        });

        // Avatar editing and the settings button exist only on the own page; on other users' pages
        // settings is hidden.
        if (isSelf) {
            initEvent();
        } else {
            btnSetting.setVisibility(View.GONE);
        }

    }

    private void initViewPager() {
        // With at most three pages, a limit of 3 keeps every child fragment alive while tabs are
        // switched.
        viewPager.setOffscreenPageLimit(3);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                myCenterTab.selectTab(MyCenterTab.Page.toPage(position));
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
            }
        });
        viewPager.setAdapter(new FragmentPagerAdapter(getFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // FragmentPagerAdapter calls getItem only when it finds no existing fragment for a
                // position. Each branch therefore builds a fresh child, stores it in its field and
                // routes the child's callbacks back to this page.
                if (position == MyCenterTab.Page.PersonalInfo.index) {
                    personalInfoFragment = (PersCentExperienceFragment) SchemeUtil.getFragment(
                            SchemeUtil.getPersonalCenterExperienceInfoEditScheme(uid));
                    personalInfoFragment.setOnStatusUpdateListener(new PersCentExperienceFragment.OnStatusUpdateListener() {
                        @Override
                        public void onRefreshComplete() {
                            setRefreshComplete();
                        }
                    });
                    return personalInfoFragment;
                } else if (position == MyCenterTab.Page.MyPublish.index) {
                    myPublishFragment = MyFeedListFragment.newInstance(uid);
                    myPublishFragment.setOnStatusUpdateListener(new FeedListFragment.OnStatusUpdateListener() {
                        @Override
                        public void onFeedCountUpdate(int feedCount) {
                            if (myCenterTab != null) {
                                myCenterTab.setMyPublishCount(feedCount);
                            }
                        }

                        @Override
                        public void onRefreshComplete() {
                            setRefreshComplete();
                        }
                    });
                    // The first load is queued through Util.runOnUIThread instead of running
                    // inline. The null check covers the field having been cleared by
                    // recreateFragment before the runnable executes.
                    Util.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            if (myPublishFragment != null) {
                                myPublishFragment.refresh();
                            }
                        }
                    });
                    return myPublishFragment;
                } else if (position == MyCenterTab.Page.MyFavorites.index) {
                    myFavoritesFragment = MyFavoritesListFragment.newInstance();
                    myFavoritesFragment.setOnStatusUpdateListener(new FeedListFragment.OnStatusUpdateListener() {
                        @Override
                        public void onFeedCountUpdate(int feedCount) {
                            if (myCenterTab != null) {
                                myCenterTab.setMyFavoritesCount(feedCount);
                            }
                        }

                        @Override
                        public void onRefreshComplete() {
                            setRefreshComplete();
                        }
                    });
                    Util.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            if (myFavoritesFragment != null) {
                                myFavoritesFragment.refresh();
                            }
                        }
                    });
                    return myFavoritesFragment;
                }
                // An index matching no page is logged and yields null.
                QiyiLog.w(TAG, "error page index");
                return null;
            }

            @Override
            public int getItemPosition(@NonNull Object object) {
                // Fragments still held in the fields keep their position. Any other object, such
                // as a child that recreateFragment removed and nulled, gets POSITION_NONE, so
                // notifyDataSetChanged makes the pager drop it and ask getItem again.
                if (object == personalInfoFragment ||
                        object == myPublishFragment ||
                        object == myFavoritesFragment) {
                    return PagerAdapter.POSITION_UNCHANGED;
                }
                return PagerAdapter.POSITION_NONE;
            }

            @Override
            public int getCount() {
                // Three pages on the own profile, two for anyone else.
                return isSelf ? 3 : 2;
            }
        });
    }

    private void initEvent() {
        // A tap on the avatar goes through media selection, then avatar editing. Each local file
        // path that comes out of the chain is uploaded.
        RxUi.clicks(imgHeader)
                .compose(SelectSystemMediaFragment.ensureSelect(this))
                .compose(EditAvatarFragment.ensureAvatarPath(this))
                .subscribe(new SimpleObserver<String>() {
                    @Override
                    public void onNext(String localPath) {
                        uploadAvatar(localPath);
                    }
                });

        btnSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((SchemeActivity) getActivity()).startActivity(SchemeUtil.getSettingScheme());
            }
        });
    }

    /**
     * The flag is captured when the listener is bound, and each updateUI on the own page rebinds
     * it with the latest value. If set, a tap only shows a toast; otherwise it opens the name-edit
     * scheme.
     */
    private void setNameClickHandler(final boolean lessThan6Months) {
        tvName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (lessThan6Months) {
                    UiToast.makeText(getContext(), "暂时还不能修改你的名字哦").show();
                } else {
                    startActivity(SchemeUtil.getEduInfoNameScheme(false));
                }
            }
        });
    }

    private void uploadAvatar(String localPath) {
        // The upload runs on the io scheduler and results arrive on the main thread. The returned
        // string is not used: on success the profile is simply re-fetched so the new avatar shows,
        // and on failure the error is logged and a toast is shown.
        LemonApi.getInstance().updateUserAvatar(localPath)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        compositeDisposable.add(d);
                    }

                    @Override
                    public void onSuccess(String s) {
                        updateUI();
                    }

                    @Override
                    public void onError(Throwable e) {
                        QiyiLog.w(TAG, e);
                        UiToast.makeText(getContext(), "头像更新失败").show();
                    }
                });
    }


    @Override
    public void onResume() {
        super.onResume();
        // The header is refreshed on every resume. The pending-recreation flag is cleared before
        // the work is queued, so a later resume does not rebuild the children a second time.
        updateUI();
        if (needRecreateFragmentOnResume) {
            needRecreateFragmentOnResume = false;

            Util.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    recreateFragment();
                }
            });
        }
    }

    /**
     * The adapter is set up before initView assigns refreshLayout, so this guard covers a child
     * callback that arrives while the field is still null.
     */
    private void setRefreshComplete() {
        if (null != refreshLayout) {
            refreshLayout.onHeaderRefreshComplete();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The subscription lasts from onCreate to onDestroy, so events can arrive while the page
        // is not visible. That is why invalidateAccount only sets a flag and leaves the actual
        // rebuild to onResume.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        // Pending uploads are cancelled first, so their callbacks cannot touch the views after
        // destruction.
        compositeDisposable.dispose();
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginEvent(PassportService.LoginEvent loginEvent) {
        invalidateAccount();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserInfoChangedEvent(PassportService.UserInfoChangedEvent userInfoChangedEvent) {
        invalidateAccount();
    }

    private void invalidateAccount() {
        // Only the own page follows the account: it adopts the new id and schedules a rebuild.
        // Another user's page just reloads its header.
        if (isSelf) {
            uid = PassportService.getInstance().getUserIdAsLong();
            needRecreateFragmentOnResume = true;
        }

        updateUI();
    }

    /**
     * Returns early when no fragment manager is available, and does nothing if no child has been
     * built yet.
     */
    private void recreateFragment() {
        if (getFragmentManager() == null) {
            return;
        }
        if (personalInfoFragment != null || myPublishFragment != null || myFavoritesFragment != null ) {
            // All existing children are removed in one transaction and their fields nulled.
            // getItemPosition then reports them as POSITION_NONE, and the adapter finds no
            // fragment for their positions, so getItem rebuilds them with the current uid.
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            if (personalInfoFragment != null) {
                ft.remove(personalInfoFragment);
                personalInfoFragment = null;
            }
            if (myPublishFragment != null) {
                ft.remove(myPublishFragment);
                myPublishFragment = null;
            }
            if (myFavoritesFragment != null) {
                ft.remove(myFavoritesFragment);
                myFavoritesFragment = null;
            }

            // commitNow finishes the removal synchronously, so the notifyDataSetChanged below
            // cannot find the old fragments still attached.
            ft.commitNow();

            viewPager.getAdapter().notifyDataSetChanged();
        }
    }

    private void showPage(MyCenterTab.Page page) {
        // The pager is moved first, then a block-show statistic is sent with a block name chosen
        // per page.
        viewPager.setCurrentItem(page.index);
        switch (page) {
            case PersonalInfo:
                StatisticService.getInstance().OnBlockShow(getStatisticCe(), getStatisticPage(), "myinformation");
                break;
            case MyPublish:
                StatisticService.getInstance().OnBlockShow(getStatisticCe(), getStatisticPage(), "myfeed");
                break;
            case MyFavorites:
                StatisticService.getInstance().OnBlockShow(getStatisticCe(), getStatisticPage(), "myalbum");
                break;
            default:
                break;
        }
    }

    private void updateUI() {
        // When logged out, the user is sent to login and no profile is fetched.
        if (!PassportService.getInstance().isLogin()) {
            PassportService.getInstance().toLogin(getActivity());
            return;
        }

        // The verified profile for uid is fetched asynchronously; the callback returns early if
        // the activity is gone or finishing, since the views may no longer be shown.
        InfoAuthDataManager.getInstance().getVerifiedUserInfo(new InfoAuthDataManager.InfoAuthCallback() {
            @Override
            public void onFinish(boolean isNetError, Object data) {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }

                // Data of any other type, or null, leaves the header as it is.
                if (data instanceof VerifiedUserInfoDataBean) {
                    VerifiedUserInfoDataBean infoEntity = (VerifiedUserInfoDataBean) data;
                    tvName.setVisibility(View.VISIBLE);
                    tvName.setText(infoEntity.name());
                    tvNameTop.setText(infoEntity.name());
                    // The name-edit action is bound only on the own page.
                    if (isSelf) {
                        setNameClickHandler(infoEntity.userModifyLessThan6Months());
                    }

                    String url = infoEntity.avatarUrl;
                    setAvatar(url);

                    String text = infoEntity.description();
                    // The description goes into btnLogin, and the gender icon is shown only
                    // alongside a non-empty description. Otherwise the text is cleared and the
                    // icon is made INVISIBLE, so it keeps its layout space.
                    if (!TextUtils.isEmpty(text)) {
                        btnLogin.setText(text);
                        ivGendar.setVisibility(View.VISIBLE);
                        ivGendar.setImageResource(infoEntity.male() ? R.drawable.ic_male : R.drawable.ic_female);
                    } else {
                        btnLogin.setText("");
                        ivGendar.setVisibility(View.INVISIBLE);
                    }
                }
            }
        }, uid);
    }

    private void setAvatar(String url) {
        // Glide decodes the image as a centre-cropped bitmap. setResource wraps each loaded bitmap
        // in a circular RoundedBitmapDrawable before showing it, while a failed load falls back to
        // the ic_avatar drawable.
        Glide.with(this)
                .load(url)
                .asBitmap()
                .centerCrop()
                .error(R.drawable.ic_avatar)
                .into(new BitmapImageViewTarget(imgHeader){
                    @Override
                    protected void setResource(Bitmap resource) {
                        RoundedBitmapDrawable circularBitmapDrawable =
                                RoundedBitmapDrawableFactory.create(getResources(), resource);
                        circularBitmapDrawable.setCircular(true);
                        imgHeader.setImageDrawable(circularBitmapDrawable);
                    }
                });
    }
}
