/*
 * Reuses NoNetworkItemView's click and margin handling and changes only the hook it calls, showing
 * an error image and the load-error string.
 */
package com.iqiyi.lemon.ui.albumshare.item;

import android.content.Context;
import android.view.ViewGroup;

import com.iqiyi.lemon.R;
import com.iqiyi.lemon.common.fragment.BaseRvFragment;

public class LoadErrorItemView extends NoNetworkItemView {

    public LoadErrorItemView(Context context, ViewGroup container) {
        super(context, container);
    }

    public LoadErrorItemView(BaseRvFragment fragment, ViewGroup container) {
        super(fragment, container);
    }

    /**
     * Called from NoNetworkItemView.setView before the click listener and margins are set.
     */
    @Override
    protected void setImageAndText() {
        imageView.setImageResource(R.drawable.bg_network_error);
        textView.setText(getContext().getResources().getString(R.string.load_error));
    }

    @Override
    protected String tag() {
        return "LoadErrorItemView";
    }

}
