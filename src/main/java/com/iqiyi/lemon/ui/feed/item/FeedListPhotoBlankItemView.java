/*
 * Blank row variant that sets rl_view to getPx(108f) tall after the parent's setup. On bind, it
 * only makes the whole row post REQUEST_CODE_FEED_CLICK with the bound data.
 */
package com.iqiyi.lemon.ui.feed.item;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.iqiyi.lemon.common.fragment.BaseRvFragment;
import com.iqiyi.lemon.ui.localalbum.Constant;

public class FeedListPhotoBlankItemView extends FeedBlankItemView {
    public FeedListPhotoBlankItemView(BaseRvFragment fragment, ViewGroup parent) {
        super(fragment, parent);
    }

    public FeedListPhotoBlankItemView(Context context, ViewGroup parent) {
        super(context, parent);
    }

    @Override
    protected void initView(Context context, View view) {
        super.initView(context, view);
        rl_view.getLayoutParams().height = getPx(108f);
    }

    @Override
    protected void setView() {
        // Replaces the parent's setView without calling it; null data removes the listener so an
        // empty row ignores taps.
        if (getData() != null) {
            getView().setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    getFragment()
                            .obtainMessage(Constant.REQUEST_CODE_FEED_CLICK, getData());
                }
            });
        } else {
            getView().setOnClickListener(null);
        }

    }
}
