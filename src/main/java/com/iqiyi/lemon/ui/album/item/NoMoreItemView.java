/*
 * Footer item for the end of a list that shows its body only when the list content reaches at
 * least a screen's height. On attach it registers a one-shot global-layout listener. Once the view
 * reports a nonzero on-screen Y, setParams compares that position with the list's first item and
 * the usable screen height to choose visibility, and the listener then removes itself.
 */
package com.iqiyi.lemon.ui.album.item;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.iqiyi.lemon.R;
import com.iqiyi.lemon.common.fragment.BaseRvFragment;
import com.iqiyi.lemon.common.widget.recyclerview.BaseRvAdapter;
import com.iqiyi.lemon.common.widget.recyclerview.BaseRvItemView;
import com.iqiyi.lemon.utils.DensityUtil;
import com.iqiyi.lemon.utils.JsonUtil;

public class NoMoreItemView extends BaseRvItemView {

    private RelativeLayout rl_body;
    /**
     * The listener is kept in a field so onAttached can remove this same instance before adding it
     * again.
     */
    private ViewTreeObserver.OnGlobalLayoutListener listener;

    public NoMoreItemView(BaseRvFragment fragment, ViewGroup parent) {
        super(fragment, parent);
    }

    public NoMoreItemView(Context context, ViewGroup parent) {
        super(context, parent);
    }

    @Override
    protected int attachLayoutId() {
        return R.layout.item_no_more;
    }

    @Override
    protected String tag() {
        return "NoMoreItemView";
    }

    @Override
    protected void initView(Context context, View view) {
        rl_body = view.findViewById(R.id.rl_body);
        listener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // A Y of 0 is taken to mean the view is not yet positioned, so the listener stays
                // registered and waits for a later layout pass.
                if (getLocationYInScreen() != 0) {
                    setParams();
                    rl_body.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        };
    }

    @Override
    public void onAttached() {
        super.onAttached();
        // Removing before adding keeps a reattached, recycled view from stacking duplicate
        // listeners.
        rl_body.getViewTreeObserver().removeGlobalOnLayoutListener(listener);
        rl_body.getViewTreeObserver().addOnGlobalLayoutListener(listener);
    }

    private void setParams() {
        int[] location = new int[2];
        // location[1] is the RecyclerView's top edge on screen. It is used to tell whether the
        // first item sits exactly at the list's top.
        getParent().getLocationOnScreen(location);
        logDebug("setParams:parent location = " + JsonUtil.toJsonStringForDebug(location));
        RecyclerView recyclerView = (RecyclerView)getParent();
        BaseRvAdapter adapter = (BaseRvAdapter) (recyclerView.getAdapter());
        BaseRvItemView firstItemView = adapter.getItemView(0);
        // The first item must be bound, attached and at position 0; otherwise its coordinates say
        // nothing about where the content starts. In that case the body is shown.
        if (firstItemView != null && firstItemView.isAttached() && firstItemView.getPosition() == 0) {
            // Usable height is the full screen height minus the virtual navigation bar.
            int height = DensityUtil.getScreenOriginalHeight(getContext()) - DensityUtil.getVirtualBarHeight(getContext());
            logDebug("setParams:parent firstItemView.getLocationYInScreen = " + firstItemView.getLocationYInScreen());
            logDebug("setParams:getLocationYInScreen = " + getLocationYInScreen());
            // When the first item sits at the list's top, the footer's absolute Y decides. For
            // example, with a usable height of 1800 and the footer at Y 1200, the content fits on
            // one screen and the body is hidden.
            if (firstItemView.getLocationYInScreen() == location[1]) {
                if (getLocationYInScreen() < height) {
                    setVisibility(rl_body, View.GONE);
                } else {
                    setVisibility(rl_body, View.VISIBLE);
                }
            } else {
                // When the list is scrolled, the distance from the first item to the footer is
                // compared against the usable height less the status bar. The body is hidden if
                // the content is shorter than that.
                if (getLocationYInScreen() - firstItemView.getLocationYInScreen() < height - DensityUtil.getStatusHeight(getContext())) {
                    setVisibility(rl_body, View.GONE);
                } else {
                    setVisibility(rl_body, View.VISIBLE);
                }
            }
        } else {
            setVisibility(rl_body, View.VISIBLE);
        }
        logDebug("setParams:visibility =  " + rl_body.getVisibility());
    }

    @Override
    protected void setView() {

    }
}
