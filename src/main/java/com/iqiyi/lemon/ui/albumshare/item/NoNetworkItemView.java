/*
 * Fills a placeholder item whose click sends message 16 to the fragment with the item's position.
 * setView first calls setImageAndText, a hook that subclasses such as LoadErrorItemView override
 * to change the image and text.
 */
package com.iqiyi.lemon.ui.albumshare.item;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.iqiyi.lemon.R;
import com.iqiyi.lemon.common.fragment.BaseRvFragment;
import com.iqiyi.lemon.ui.album.item.NoContentView;

public class NoNetworkItemView extends NoContentView {

    public NoNetworkItemView(Context context, ViewGroup container) {
        super(context, container);
    }

    public NoNetworkItemView(BaseRvFragment fragment, ViewGroup container) {
        super(fragment, container);
    }

    @Override
    protected void setView() {
        setImageAndText();
        getView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragment().obtainMessage(16, getPosition());
            }
        });

        // A Boolean in the data picks the spacing: true gives getPx(150) above the image and
        // getPx(250) below the text, false sets both to 0, and null leaves the margins as they
        // were.
        if (getInfo().getData() != null) {
            boolean visiable = (Boolean) getInfo().getData();
            ((RelativeLayout.LayoutParams) imageView.getLayoutParams()).topMargin = getPx(visiable ? 150 : 0);
            ((RelativeLayout.LayoutParams) textView.getLayoutParams()).bottomMargin = getPx(visiable ? 250 : 0);
        }
    }

    /**
     * Default image and text; subclasses override this to show other content.
     */
    protected void setImageAndText(){
        imageView.setImageResource(R.drawable.bg_no_network);
        textView.setText(getContext().getResources().getString(R.string.netwok_disable));
    }

    @Override
    protected String tag() {
        return "NoNetworkItemView";
    }

}
