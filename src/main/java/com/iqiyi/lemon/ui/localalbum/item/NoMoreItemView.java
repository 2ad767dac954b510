/*
 * Decides whether the "no more" footer at the end of a RecyclerView list is shown, and hides it
 * when the list's content fits on the usable screen. Each attach registers a global-layout
 * listener that waits until the footer has a real on-screen position. setParams then compares the
 * footer's Y with row 0's Y and with the usable screen height. Footers under the feed,
 * album-picture and plate list fragments also get an 84dp bottom margin.
 */
package com.iqiyi.lemon.ui.localalbum.item;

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
import com.iqiyi.lemon.ui.feed.fragment.AlbumFeedListFragment;
import com.iqiyi.lemon.ui.feed.fragment.AlbumPicDelFragment;
import com.iqiyi.lemon.ui.feed.fragment.AlbumPicFragment;
import com.iqiyi.lemon.ui.feed.fragment.FeedListFragment;
import com.iqiyi.lemon.ui.plate.fragment.PlateListFragment;
import com.iqiyi.lemon.utils.DensityUtil;
import com.iqiyi.lemon.utils.JsonUtil;

public class NoMoreItemView  extends BaseRvItemView {

    private RelativeLayout rl_body;
    private ViewTreeObserver.OnGlobalLayoutListener listener;

    public NoMoreItemView(BaseRvFragment fragment, ViewGroup parent) {
        super(fragment, parent);
    }

    public NoMoreItemView(Context context, ViewGroup parent) {
        super(context, parent);
    }

    @Override
    protected void initView(Context context, View view) {
        rl_body = (RelativeLayout) view.findViewById(R.id.rl_body);
        listener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // A Y of 0 means the row has not been placed yet, so the listener stays registered
                // and tries again on the next layout pass.
                if (getLocationYInScreen() != 0) {//只在坐标不为0时处理并移除监听
                    setParams();
                    rl_body.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        };
        if(getFragment() instanceof FeedListFragment ||getFragment() instanceof AlbumFeedListFragment||getFragment() instanceof AlbumPicFragment||
                getFragment() instanceof AlbumPicDelFragment||getFragment() instanceof PlateListFragment){
            ((RelativeLayout.LayoutParams)rl_body.getLayoutParams()).bottomMargin = DensityUtil.dip2px(getContext(),84);
        }
    }

    @Override
    protected void setView() {

    }

    @Override
    public void onAttached() {
        super.onAttached();
        // Removing before adding keeps a single registration when the row is attached again.
        rl_body.getViewTreeObserver().removeGlobalOnLayoutListener(listener);
        rl_body.getViewTreeObserver().addOnGlobalLayoutListener(listener);
    }

    private void setParams() {
        int[] parentLocation = new int[2];
        // The parent must be a RecyclerView whose adapter is a BaseRvAdapter, or the casts below
        // fail.
        getParent().getLocationOnScreen(parentLocation);
        logDebug("setParams:parent location = " + JsonUtil.toJsonStringForDebug(parentLocation));
        RecyclerView recyclerView = (RecyclerView) getParent();
        BaseRvAdapter adapter = (BaseRvAdapter) recyclerView.getAdapter();
        BaseRvItemView firstItemView = adapter.getItemView(0);
        // Both size checks need row 0 laid out at position 0. Without it no measurement is made
        // and the footer is shown.
        if (firstItemView != null && firstItemView.isAttached() && firstItemView.getPosition() == 0) {
            int screenHeight = DensityUtil.getScreenOriginalHeight(getContext()) - DensityUtil.getVirtualBarHeight(getContext());
            logDebug("setParams:parent firstItemView.getLocationYInScreen = " + firstItemView.getLocationYInScreen());
            logDebug("setParams:getLocationYInScreen = "+getLocationYInScreen());
            // When row 0 sits exactly at the list's top, the footer's own Y is enough: with a
            // 1920px usable height, a footer at Y 1500 is hidden and one at 2100 is shown.
            if(firstItemView.getLocationYInScreen() == parentLocation[1]){
                if (getLocationYInScreen() < screenHeight) {
                    setVisibility(rl_body,View.GONE);
                }else {
                    setVisibility(rl_body,View.VISIBLE);
                }
            }else{
                // Otherwise the list is offset, so the distance from row 0 to the footer is
                // compared with the usable height minus the status bar. Row 0 at Y -300 and the
                // footer at 1400 give 1700, which is below 1920 - 72 = 1848, so the footer is
                // hidden.
                if (getLocationYInScreen() - firstItemView.getLocationYInScreen() < screenHeight - DensityUtil.getStatusHeight(getContext())) {
                    setVisibility(rl_body,View.GONE);
                }else {
                    setVisibility(rl_body,View.VISIBLE);
                }
            }
        } else {
            setVisibility(rl_body,View.VISIBLE);
        }
        logDebug("setParams:visibility =  "+rl_body.getVisibility());
    }

    @Override
    protected int attachLayoutId() {
        return R.layout.item_no_more;
    }

    @Override
    protected String tag() {
        return "NoMoreItemView";
    }
}
