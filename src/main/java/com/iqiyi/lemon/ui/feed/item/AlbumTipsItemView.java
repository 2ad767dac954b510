/*
 * Guide row for a feed page that inflates item_album_tips and looks up an image and two text
 * views. Taps are reported to the fragment with the row position. Each bind calls setImageAndText,
 * which is empty here, so any image or text content must come from a subclass or the layout
 * itself.
 */
package com.iqiyi.lemon.ui.feed.item;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.iqiyi.lemon.R;
import com.iqiyi.lemon.common.fragment.BaseRvFragment;
import com.iqiyi.lemon.common.widget.recyclerview.BaseRvItemView;
import com.iqiyi.lemon.ui.localalbum.Constant;

/**
 * Feed页面导读View
 */

public class AlbumTipsItemView extends BaseRvItemView {
    protected TextView tv_tips01;
    protected TextView tv_tips02;
    protected ImageView imageView;

    public AlbumTipsItemView(Context context, ViewGroup parentView) {
        super(context, parentView);
    }

    public AlbumTipsItemView(BaseRvFragment fragment, ViewGroup parentView) {
        super(fragment, parentView);
    }

    @Override
    public void initView(Context context, View view) {
        imageView = (ImageView) view.findViewById(R.id.imageView);
        tv_tips01 = (TextView) view.findViewById(R.id.tv_tips01);
        tv_tips02 = (TextView) view.findViewById(R.id.tv_tips02);
        // The listener is set once at inflation rather than on each bind. Because it reads
        // getPosition() only when tapped, a recycled view reports its current position.
        getView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // notify the fragment that the tips item at this position was clicked
                getFragment().obtainMessage(Constant.REQUEST_CODE_ITEM_CLICK, getPosition());
            }
        });
    }

    @Override
    public int attachLayoutId() {
        return R.layout.item_album_tips;
    }

    @Override
    protected void setView() {
        setImageAndText();
    }

    /**
     * Hook called from setView on every bind; subclasses fill the image and the two text fields
     * found in initView.
     */
    protected void setImageAndText() {

    }

    @Override
    protected String tag() {
        return "AlbumTipsItemView";
    }
}
