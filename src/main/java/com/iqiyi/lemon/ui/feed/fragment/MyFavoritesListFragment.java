/*
 * Favorites feed list that reuses FeedListFragment with the MyFavorites list type, sends no page
 * statistic by default, and is created through SchemeUtil from the favorites scheme rather than by
 * a constructor.
 */
package com.iqiyi.lemon.ui.feed.fragment;

import com.iqiyi.lemon.utils.SchemeUtil;

public class MyFavoritesListFragment extends FeedListFragment {
    @Override
    protected FeedListType getFeedListType() {
        return FeedListType.MyFavorites;
    }

    @Override
    public String getStatisticPage() {
        return null;
    }

    public static MyFavoritesListFragment newInstance() {
        return (MyFavoritesListFragment) SchemeUtil.getFragment(SchemeUtil.MY_FAVORITES_LIST_SCHEME);
    }

    @Override
    protected boolean isSendPageStatisticDefault() {
        return false;
    }

    @Override
    protected String tag() {
        return "MyFavoritesListFragment";
    }
}
