/*
 * Lays out a fixed-size square picture cell for a feed's photo grid. On the cell at local position
 * 2 it also shows a count badge when the item's name is a number above 3. initView sizes and
 * centres the image once per view. setView runs on each bind, so it hides the mask first and only
 * then decides whether to show it.
 */
package com.iqiyi.lemon.ui.feed.item;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iqiyi.lemon.R;
import com.iqiyi.lemon.common.fragment.BaseRvFragment;
import com.iqiyi.lemon.ui.localalbum.bean.UiMediaInfo;
import com.iqiyi.lemon.ui.localalbum.item.PhotoItemView;
import com.iqiyi.lemon.ui.localalbum.utils.DataUtil;
import com.iqiyi.lemon.utils.StringUtil;

/**
 * 动态列表图片Item
 */
public class FeedListPhotoItemView extends PhotoItemView {
    /**
     * Badge text inside the mask; it gets the item's name string as it is.
     */
    protected TextView tv_mediaCount;

    public FeedListPhotoItemView(BaseRvFragment fragment, ViewGroup parent) {
        super(fragment, parent);
    }

    public FeedListPhotoItemView(Context context, ViewGroup parent) {
        super(context, parent);
    }

    @Override
    protected void initView(Context context, View rootView) {
        super.initView(context, rootView);
        margin = getPx(3);
        width = getPx(108);
        tv_mediaCount = rootView.findViewById(R.id.tv_mediaCount);

        // 固定图片尺寸并居中
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, width);
        params.setMargins(margin, margin, margin, margin);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        imageView.setLayoutParams(params);
        rl_body.setBackgroundColor(getContext().getResources().getColor(R.color.white));

        setBoldTypeface(tv_mediaCount);
    }

    @Override
    protected void setMargin() {

    }

    @Override
    protected void setView() {
        super.setView();
        // Hidden before any check, so a reused view never keeps the badge from an earlier item.
        rl_feedListMask.setVisibility(View.GONE);
        // Stop here with the mask hidden unless the item has data and sits at local position 2.
        if (getInfo() == null || (UiMediaInfo) getInfo().getData() == null
                || getInfo().getLocalPosition() != 2) {
            return;
        }
        String text = getInfo().getName();
        // Example: name "7" passes all three checks and shows "7"; "3" or a non-numeric name
        // leaves the mask hidden.
        if (StringUtil.isValid(text) && DataUtil.isNumeric(text) && Integer.parseInt(text) > 3) {
            rl_feedListMask.setVisibility(View.VISIBLE);
            tv_mediaCount.setText(text);
        }
    }

    @Override
    protected String tag() {
        return "FeedListPhotoItemView";
    }
}
