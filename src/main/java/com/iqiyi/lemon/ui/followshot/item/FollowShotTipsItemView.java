/*
 * Shows a fixed tips image in the list and tells the fragment when the image enters or leaves:
 * attaching sends REQUEST_CODE_FOLLOWSHOT_HIDE with false, detaching with true. Binding does
 * nothing, since the content is the same for every item.
 */
package com.iqiyi.lemon.ui.followshot.item;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.iqiyi.lemon.R;
import com.iqiyi.lemon.common.fragment.BaseRvFragment;
import com.iqiyi.lemon.common.widget.recyclerview.BaseRvItemView;
import com.iqiyi.lemon.ui.localalbum.Constant;
import com.iqiyi.lemon.utils.DensityUtil;

public class FollowShotTipsItemView extends BaseRvItemView {
    private ImageView imageView;

    public FollowShotTipsItemView(BaseRvFragment fragment, final ViewGroup parent) {
        super(fragment, parent);
    }

    public FollowShotTipsItemView(Context context, final ViewGroup parent) {
        super(context, parent);
    }

    @Override
    protected void initView(Context context, View view) {
        imageView = (ImageView) view.findViewById(R.id.imageView);
        // The image keeps a 256:80 ratio at a width scaled from a 375-unit design: a screen width
        // of 375 gives 256x80 with a 10 bottom margin, and 750 gives 512x160 with a 20 bottom
        // margin.
        float scale = 1.0f * DensityUtil.getScreenOriginalWidth(getContext()) / 375;
        int imageWidth = (int)(256*scale);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
        layoutParams.width = imageWidth;
        layoutParams.height = (int) (imageWidth*1.0f/256*80);
        layoutParams.bottomMargin = (int) (scale*10);
    }

    @Override
    protected void setView() {

    }

    @Override
    public void onAttached() {
        super.onAttached();
        getFragment().obtainMessage(Constant.REQUEST_CODE_FOLLOWSHOT_HIDE,false);
    }

    @Override
    public void onDetached() {
        super.onDetached();
        getFragment().obtainMessage(Constant.REQUEST_CODE_FOLLOWSHOT_HIDE,true);
    }

    @Override
    protected int attachLayoutId() {
        return R.layout.item_followshot_tips;
    }

    @Override
    protected String tag() {
        return "FollowShotTipsItemView";
    }
}
