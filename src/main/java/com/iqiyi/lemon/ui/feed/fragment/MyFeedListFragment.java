/*
 * Feed list for one user's own feeds. It is built from the scheme for that user id and reports the
 * Mine list type. It also turns off the default page statistic and reports no statistic page.
 */
package com.iqiyi.lemon.ui.feed.fragment;

import com.iqiyi.lemon.utils.SchemeUtil;

public class MyFeedListFragment extends FeedListFragment {

    public static MyFeedListFragment newInstance(long userId) {
        return (MyFeedListFragment)SchemeUtil.getFragment(SchemeUtil.getMyFeedListScheme(userId));
    }

    @Override
    protected FeedListType getFeedListType() {
        return FeedListType.Mine;
    }

    @Override
    protected String tag() {
        return "MyFeedListFragment";
    }

    @Override
    protected boolean isSendPageStatisticDefault() {
        return false;
    }

    @Override
    public String getStatisticPage() {
        return null;
    }
}
