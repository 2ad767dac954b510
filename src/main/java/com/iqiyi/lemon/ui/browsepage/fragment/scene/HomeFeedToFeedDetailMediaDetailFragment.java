/*
 * Feed web media-detail screen that uses its base class's behavior unchanged.
 */
package com.iqiyi.lemon.ui.browsepage.fragment.scene;

import com.iqiyi.lemon.ui.browsepage.fragment.framework.FeedWebMediaDetailFragment;

public class HomeFeedToFeedDetailMediaDetailFragment extends FeedWebMediaDetailFragment {
}
