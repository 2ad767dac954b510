/*
 * Turns the AlbumTipsItemView tips item into a no-network notice. It fills the setImageAndText
 * hook with a no-network icon, two tip strings and a 119-unit top margin for the icon. imageView,
 * tv_tips01 and tv_tips02 are inherited, and LoadErrorItemView subclasses this to change only the
 * texts.
 */
package com.iqiyi.lemon.ui.sharedalbum.item;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.iqiyi.lemon.R;
import com.iqiyi.lemon.common.fragment.BaseRvFragment;
import com.iqiyi.lemon.ui.feed.item.AlbumTipsItemView;

public class NoNetworkItemView extends AlbumTipsItemView {
    public NoNetworkItemView(Context context, ViewGroup parent) {
        super(context, parent);
    }
    public NoNetworkItemView(BaseRvFragment fragment, ViewGroup parent) {
        super(fragment,parent);
    }

    @Override
    protected void setImageAndText(){
        imageView.setImageResource(R.drawable.icon_no_network);
        tv_tips01.setText(R.string.netwok_disable_tips_01);
        tv_tips02.setText(R.string.netwok_disable_tips_02);
        ((RelativeLayout.LayoutParams)imageView.getLayoutParams()).topMargin = getPx(119);
    }

    @Override
    protected String tag() {
        return "NoNetworkItemView";
    }
}
