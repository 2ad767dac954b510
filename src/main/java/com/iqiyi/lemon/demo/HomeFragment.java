/*
 * Home screen made of a bottom tab bar and a view pager, both built from one spec table. initView
 * must add the tab buttons before the pager, because initTabBar sets tabPageCount and each tab's
 * pagerIdx, and the adapter's getCount and the offscreen limit read them. Tabs marked isPager map
 * to pages in order, and each page comes from resolving the tab's scheme through the URL mapping
 * manager. A click on any other tab opens its scheme as an activity. Page changes come back
 * through onPageChanged, which redraws every tab's selected state.
 */
package com.iqiyi.lemon.demo;

import android.net.Uri;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.iqiyi.lemon.R;
import com.iqiyi.lemon.app.LemonApplication;
import com.iqiyi.lemon.common.QiyiLog;
import com.iqiyi.lemon.common.fragment.BaseFragment;
import com.iqiyi.lemon.common.widget.NotifiableFragmentPagerAdapter;
import com.iqiyi.lemon.common.widget.SlideViewPager;
import com.iqiyi.lemon.service.image.ImageService;
import com.iqiyi.lemon.ui.home.HomeTabSpec;
import com.iqiyi.lemon.utils.StringUtil;
import com.iqiyi.lemon.utils.UiUtil;

import java.util.ArrayList;

public class HomeFragment extends BaseFragment implements View.OnClickListener, NotifiableFragmentPagerAdapter.OnPageChangedListener {

    /**
     * Matches the tabidx query key used in the tab schemes of getTabBarSpecs.
     */
    public static final String PARAM_KEY_TAB_IDX = "tabidx";

    @Override
    protected String tag() {
        return "HomeTabFragment";
    }

    @Override
    protected void initView(View view, LayoutInflater inflater) {
        rootView = (ConstraintLayout)view;
        initTabBar(inflater);
        initPager(inflater);
    }

    /**
     * Tabs in display order. The center tab is not a pager tab, so the four pager tabs get
     * pagerIdx 0 to 3 while button positions run 0 to 4. The last tab has resource ids of 0, so it
     * loads its images from URLs.
     */
    protected HomeTabSpec[] getTabBarSpecs() {
        return new HomeTabSpec[] {
                new HomeTabSpec("tab_0", R.drawable.tab_recommend_default, R.drawable.tab_recommend_select, "", "", "List", 44, true, "iqiyilemon://listdemo?tabidx=0"),
                new HomeTabSpec("tab_1", R.drawable.tab_game_default, R.drawable.tab_game_select, "", "", "Data", 44, true, "iqiyilemon://datademo?tabidx=1"),
                new HomeTabSpec("tab_center", R.drawable.tab_vr, 0, "", "", "", 64, false, "iqiyilemon://mediadetail"),
                new HomeTabSpec("tab_2", R.drawable.tab_search_default, R.drawable.tab_search_select, "", "", "Scheme", 44, true, "iqiyilemon://schemedemo?tabidx=2&level=0"),
                new HomeTabSpec("tab_3", 0, 0, "https://tu.66vod.net/2018/3324.jpg", "https://tu.66vod.net/2018/3161.jpg", "Debug", 44, true, "iqiyilemon://debugdemo/debugpath?tabidx=3&title=DebugDemoTab3"),
        };
    }

    /**
     * Two passes: the first inflates and adds every button so all view ids exist, and the second
     * chains each button to its neighbours by id, which needs the next button already added.
     */
    protected void initTabBar(LayoutInflater inflater) {
        tabBtnArray = new ArrayList<>();
        tabPageCount = 0;
        HomeTabSpec[] specs = getTabBarSpecs();
        for(int i = 0; i < specs.length; i++) {
            ViewGroup tabView = (ViewGroup)inflater.inflate(R.layout.layout_home_tab_btn, null);
            // A generated id is needed because constraints refer to views by id.
            tabView.setId(UiUtil.generateViewId());
            ConstraintLayout.LayoutParams layoutParams;
            // MATCH_CONSTRAINT width lets the chain weights decide the width; the height is the
            // spec's dp value converted to px.
            layoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, UiUtil.dip2px(LemonApplication.getInstance(), specs[i].height));
            layoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
            rootView.addView(tabView, layoutParams);
            tabBtnArray.add(new TabBtn(specs[i], tabView));
        }
        int maxHeight = 0;
        for(int i = 0; i < tabBtnArray.size(); i++) {
            TabBtn btn = tabBtnArray.get(i);
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) btn.view.getLayoutParams();
            // Horizontal chain: the first button is pinned to the parent's left, the last to its
            // right, and the rest are linked both ways. With the spread style on the head and
            // equal weight 1, each of the five tabs gets a fifth of the width.
            if(i == 0) {
                layoutParams.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
            }
            else {
                layoutParams.leftToRight = tabBtnArray.get(i - 1).view.getId();
            }
            if(i == tabBtnArray.size() - 1) {
                layoutParams.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
            }
            else {
                layoutParams.rightToLeft = tabBtnArray.get(i + 1).view.getId();
            }
            if(i == 0) {
                layoutParams.horizontalChainStyle = ConstraintLayout.LayoutParams.CHAIN_SPREAD;
            }
            layoutParams.horizontalWeight = 1;
            btn.view.setLayoutParams(layoutParams);
            setupTabBtn(btn, i);
            if(btn.spec.isPager) {
                btn.pagerIdx = tabPageCount;
                tabPageCount++;
                // Only pager tabs set the background height, so the 64 dp center tab rises above a
                // 44 dp bar.
                if(btn.spec.height > maxHeight) {
                    maxHeight = btn.spec.height;
                }
            }
        }
        // If no tab is a pager tab, the background keeps its layout height.
        if(maxHeight > 0) {
            View bgView = rootView.findViewById(R.id.home_tab_bar_bg);
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) bgView.getLayoutParams();
            layoutParams.height = UiUtil.dip2px(LemonApplication.getInstance(), maxHeight);
            bgView.setLayoutParams(layoutParams);
        }
    }

    /**
     * Caches the image and text views before setSelected, which draws into imageView.
     */
    protected void setupTabBtn(TabBtn tabBtn, int tabIdx) {
        tabBtn.imageView = (ImageView)tabBtn.view.findViewById(R.id.home_tab_btn_image);
        tabBtn.textView = (TextView)tabBtn.view.findViewById(R.id.home_tab_btn_text);
        HomeTabSpec spec = tabBtn.spec;
        tabBtn.setSelected(false);
        tabBtn.textView.setText(spec.text);
        // Empty text hides the label, as for the center tab.
        tabBtn.textView.setVisibility(StringUtil.isEmpty(spec.text) ? View.GONE : View.VISIBLE);
        // The TabBtn is stored as the view's tag so onClick can recover it.
        tabBtn.view.setTag(tabBtn);
        tabBtn.view.setOnClickListener(this);
    }
    @Override
    public void onClick(View view) {
        Object object = view.getTag();
        // Pager tabs switch to their page; other tabs start an activity from their scheme, and a
        // failure is only logged.
        if(object != null && object instanceof TabBtn) {
            TabBtn tabBtn = (TabBtn)object;
            QiyiLog.d(tag(), "onClick : " + tabBtn.spec.tabId);
            if(tabBtn.spec.isPager) {
                pager.setCurrentItem(tabBtn.pagerIdx);
            }
            else {
                boolean ret = startActivity(tabBtn.spec.urlScheme);
                if(!ret) {
                    QiyiLog.w(tag(), "onClick : startActivity failed : " + tabBtn.spec.urlScheme);
                }
            }
        }
    }
    protected void initPager(LayoutInflater inflater) {
        pager = (SlideViewPager)rootView.findViewById(R.id.home_viewpager);
        // The anonymous adapter reads tabPageCount and tabBtnArray live, so initTabBar must run
        // first.
        pagerAdapter = new NotifiableFragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public int getCount() {
                return tabPageCount;
            }
            @Override
            public Fragment getItem(int i) {
                return getPagerFragment(i);
            }
        };
        pager.setAdapter(pagerAdapter);
        // An offscreen limit equal to the page count keeps every page alive once it has been
        // created.
        pager.setOffscreenPageLimit(tabPageCount);
        pagerAdapter.setOnPageChangedListener(this);
    }
    protected Fragment getPagerFragment(int idx) {
        // idx counts only the tabs that host a pager page
        TabBtn targetBtn = null;
        int realIdx = 0;
        for(TabBtn tabBtn : tabBtnArray) {
            if(tabBtn.spec.isPager) {
                if(realIdx == idx) {
                    targetBtn = tabBtn;
                    break;
                }
                realIdx++;
            }
        }
        // The page fragment is built from the tab's scheme by the application's URL mapping
        // manager.
        Uri uri = LemonApplication.getInstance().getUrlMappingManager().parseUrlScheme(targetBtn.spec.urlScheme);
        Fragment fragment = LemonApplication.getInstance().getUrlMappingManager().handleUrlFragment(uri);
        QiyiLog.d(tag(), "getPagerFragment : " + idx + ", " + uri + ", " + fragment);
        return fragment;
    }

    @Override
    public void onPageChanged(int last, int current) {
        QiyiLog.d(tag(), "onPageChanged : " + last + ", " + current);
        for(TabBtn btn : tabBtnArray) {
            // Non-pager tabs always show their unselected image; their pagerIdx is -1.
            btn.setSelected(btn.spec.isPager && btn.pagerIdx == current);
        }
    }
    /**
     * Pairs a spec with its inflated button view; pagerIdx stays -1 for tabs that are not pages.
     */
    private class TabBtn {
        public TabBtn(HomeTabSpec _spec, ViewGroup _view) {
            spec = _spec;
            view = _view;
        }
        public void setSelected(boolean selected) {
            int imageId = selected ? spec.imageIdSelected : spec.imageId;
            // A positive resource id is drawn directly; otherwise the spec's image URL is loaded
            // through ImageService, bound to this fragment.
            if(imageId > 0) {
                imageView.setImageDrawable(UiUtil.getDrawable(LemonApplication.getInstance(), imageId));
            }
            else {
                String imageUrl = selected ? spec.imageUrlSelected : spec.imageUrl;
                ImageService.getInstance().loadImage(imageView, imageUrl, null, new ImageService.LoadImageParams(HomeFragment.this), null);
            }
        }
        public HomeTabSpec spec;
        public ViewGroup view;
        public ImageView imageView;
        public TextView textView;
        public int pagerIdx = -1;
    }
    @Override
    protected int attachLayoutId() {
        return R.layout.fragment_home;
    }
    private ConstraintLayout rootView;
    private ArrayList<TabBtn> tabBtnArray = new ArrayList<>();
    private SlideViewPager pager;
    private NotifiableFragmentPagerAdapter pagerAdapter;
    /**
     * Number of pager tabs, set by initTabBar and used as the adapter's page count.
     */
    private int tabPageCount;
}
