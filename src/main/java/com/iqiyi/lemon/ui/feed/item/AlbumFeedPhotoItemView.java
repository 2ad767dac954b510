/*
 * Photo cell for album feeds that reuses PhotoItemView but fixes the image to a centred square
 * with the same margin on all four sides.
 */
package com.iqiyi.lemon.ui.feed.item;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.iqiyi.lemon.common.fragment.BaseRvFragment;
import com.iqiyi.lemon.ui.localalbum.item.PhotoItemView;

public class AlbumFeedPhotoItemView extends PhotoItemView {

    public AlbumFeedPhotoItemView(BaseRvFragment fragment, ViewGroup parentView) {
        super(fragment, parentView);
    }

    public AlbumFeedPhotoItemView(Context context, ViewGroup parentView) {
        super(context, parentView);
    }

    @Override
    protected void initView(Context context, View view) {
        super.initView(context, view);
        // margin and width are parent fields set through getPx. The new layout params read them
        // right below, giving a width-by-width square inside a margin on every side.
        margin = getPx(3.0F);
        width = getPx(108.0F);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, width);
        layoutParams.setMargins(margin, margin, margin, margin);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        imageView.setLayoutParams(layoutParams);
    }

    /**
     * Overridden with an empty body, so the parent's setMargin logic does not run for this cell
     * and the image margins come only from initView.
     */
    @Override
    protected void setMargin() {

    }
}
