/*
 * Shows an album's members on two swipeable pages, a watching list and a member-management list,
 * built by resolving scheme strings into fragments through the app's URL mapping manager. initView
 * reads the album id and a watching flag from this fragment's URI query, fills tabScheme, and then
 * wires the pager adapter, the page listener and the two tappable titles. tabScheme must be filled
 * before the adapter asks for pages. switchTabTitle colours the selected title pink and the other
 * black, and it is called both on swipes and on title taps.
 */
package com.iqiyi.lemon.ui.sharedalbum.fragment;

import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.iqiyi.lemon.R;
import com.iqiyi.lemon.app.LemonApplication;
import com.iqiyi.lemon.common.QiyiLog;
import com.iqiyi.lemon.common.fragment.BaseFragment;
import com.iqiyi.lemon.common.widget.SlideViewPager;
import com.iqiyi.lemon.utils.SchemeUtil;
import com.iqiyi.lemon.utils.StringUtil;

import java.util.Map;

public class AlbumMemberTabFragment extends BaseFragment {
    protected TextView titleWatching, titleMember;
    protected SlideViewPager viewPager;
    protected FragmentPagerAdapter adapter;

    protected String albumId;
    /**
     * Array index equals pager position: 0 is the watching page and 1 is the manage page, and
     * getCount returns its length.
     */
    protected String[] tabScheme;

    @Override
    protected int attachLayoutId() {
        return R.layout.fragment_album_member_tab;
    }

    @Override
    protected void initView(View view, LayoutInflater inflater) {
        // Page 1 is the default. Only a parseable, non-zero "album_member_watching" value selects
        // page 0: "1" gives 0, while "0", a missing value or "abc" leaves 1, because the parse
        // exception is swallowed.
        int tabIdx = 1;
        Map<String, String> params = StringUtil.parseQuery(getUri().getQuery());
        // The query key "ablumid" is read as it stands. albumId is null when the key is absent,
        // and that null is passed into both schemes.
        albumId = params.get("ablumid");
        String watchingStr = params.get("album_member_watching");
        try {
            int watching = Integer.parseInt(watchingStr);
            if (watching != 0) {
                tabIdx = 0;
            }
        } catch (Exception e) {
        }

        tabScheme = new String[] {
                SchemeUtil.getAlbumMemberWatchingScheme(albumId),
                SchemeUtil.getAlbumMemberManageScheme(albumId, false)
        };


        view.findViewById(R.id.btn_album_member_tab_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishActivity();
            }
        });
        // Pages live in the child fragment manager, so this fragment owns them. getItem is only
        // asked for a position whose page has not been created yet.
        adapter = new FragmentPagerAdapter(getChildFragmentManager()) {


            @Override
            public Fragment getItem(int position) {
                // Each position's scheme string is parsed into a Uri, and the mapping manager then
                // turns that Uri into the page fragment.
                Uri uri = LemonApplication.getInstance().getUrlMappingManager().parseUrlScheme(tabScheme[position]);
                Fragment fragment = LemonApplication.getInstance().getUrlMappingManager().handleUrlFragment(uri);
                QiyiLog.d(tag(), "initView : adapter.getItem : " + position + ", " + fragment);
                return fragment;
            }

            @Override
            public int getCount() {
                return tabScheme.length;
            }

        };

        viewPager = (SlideViewPager) view.findViewById(R.id.album_member_tab_pager);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Fires on swipes and on setCurrentItem calls that change the page, so the title
                // colours follow either way.
                switchTabTitle(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        titleWatching = (TextView) view.findViewById(R.id.btn_album_member_tab_title_watching);
        titleWatching.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping a title only moves the pager, and the recolouring comes from
                // onPageSelected.
                viewPager.setCurrentItem(0);
            }
        });
        titleMember = (TextView) view.findViewById(R.id.btn_album_member_tab_title_member);
        titleMember.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(1);
            }
        });

        // Both titles are assigned before this point, so a selection event cannot reach null
        // views. The explicit switchTabTitle call still sets the colours when the page is already
        // current and no selection event fires.
        viewPager.setCurrentItem(tabIdx);
        switchTabTitle(tabIdx);
    }

    /**
     * An index other than 0 or 1 only logs a warning and leaves both colours unchanged.
     */
    protected void switchTabTitle(int idx) {
        if (idx == 0) {
            titleWatching.setTextColor(LemonApplication.getInstance().getResources().getColor(R.color.textPink));
            titleMember.setTextColor(LemonApplication.getInstance().getResources().getColor(R.color.default_black));
        } else if (idx == 1) {
            titleWatching.setTextColor(LemonApplication.getInstance().getResources().getColor(R.color.default_black));
            titleMember.setTextColor(LemonApplication.getInstance().getResources().getColor(R.color.textPink));
        } else {
            QiyiLog.w(tag(), "switchTabTitle : invalid idx : " + idx);
        }
    }

    @Override
    protected String tag() {
        return "AlbumMemberTabFragment";
    }
}
