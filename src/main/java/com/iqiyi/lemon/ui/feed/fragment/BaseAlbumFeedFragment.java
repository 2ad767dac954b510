/*
 * Base for the pages of a feed tab that show one album in a pull list. Subclasses fill in
 * refreshData, and this class handles the shared view setup, back handling and scroll reporting to
 * the parent FeedTabFragment. The album id and parent are set before the view is built, since the
 * scroll listener calls the parent directly. hasMore follows the pull-up switch through
 * setCanPullUp, and subclasses read it to decide whether the list is complete.
 */
package com.iqiyi.lemon.ui.feed.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.iqiyi.lemon.common.fragment.BaseRvFragment;
import com.iqiyi.lemon.common.widget.recyclerview.BaseRvItemInfo;
import com.iqiyi.lemon.ui.localalbum.Constant;
import com.iqiyi.lemon.ui.localalbum.bean.UiAlbumInfo;

import java.util.ArrayList;

public abstract class BaseAlbumFeedFragment extends BaseRvFragment {

    protected String albumId;
    protected UiAlbumInfo uiAlbumInfo;
    protected FeedTabFragment parentFragment;
    protected RecyclerView.OnScrollListener scrollListener;
    /**
     * Starts true, so lists treat more pages as available until setCanPullUp(false) is called.
     */
    protected boolean hasMore = true;

    public void setParentFragment(FeedTabFragment fragment) {
        this.parentFragment = fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    public void setAlbumId(String ablumId) {
        this.albumId = ablumId;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    protected void attachData(ArrayList<BaseRvItemInfo> infos) {
        logDebug("attachData()");
        if (infos == null) {
            logDebug("attachData: infos = null");
            return;
        }
        refreshData();
    }


    @Override
    protected boolean onBackPressed() {
        logDebug("onBackPressed()");
        if (parentFragment != null)
            return parentFragment.onBackPressed();
        else
            return super.onBackPressed();

    }

    /**
     * Empty hook that subclasses override to rebuild their rows.
     */
    public void refreshData() {
    }

    /**
     * Keeps the pull-up switch and hasMore in step, and subclasses read hasMore on their next
     * refreshData.
     */
    public void setCanPullUp(boolean isCanPullUp) {
        logDebug("setCanPullUp:" + isCanPullUp);
        getRecyclerView().setCanPullUp(isCanPullUp);
        this.hasMore = isCanPullUp;
    }

    @Override
    protected void initView(View rootView, LayoutInflater inflater) {
        super.initView(rootView, inflater);
        setBackgroundColor(Color.WHITE);
        hideTitleBar();
        setAutoRefresh(false);
        // Children are not clipped, so item views can draw outside their own bounds.
        getRecyclerView().getView().setClipChildren(false);
        getRecyclerView().setCanPullDown(false);
        setAutoRefresh(true);
        // Reports scrolling to the parent fragment while this page is visible
        scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        logDebug("onScrollStateChanged:SCROLL_STATE_DRAGGING");
                        break;
                    case RecyclerView.SCROLL_STATE_IDLE:
                        logDebug("onScrollStateChanged:SCROLL_STATE_IDLE");
                        // Only a page visible to the user reports to the parent, so pages not on
                        // screen leave its button alone.
                        if (isVisibleToUser())
                            parentFragment.obtainMessage(Constant.REQUEST_CODE_ALBUM_SHOW_ADD_BTN, null);
                        break;
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        logDebug("onScrollStateChanged:SCROLL_STATE_SETTLING");
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                logDebug("onScrolled:dy = " + dy);
                // Scrolling the content down (dy > 0) hides the parent's add button; a dy of zero
                // or less shows it, as does reaching the idle state.
                if (dy > 0) {
                    if (isVisibleToUser())
                        parentFragment.obtainMessage(Constant.REQUEST_CODE_ALBUM_HIDE_ADD_BTN, null);
                } else {
                    if (isVisibleToUser())
                        parentFragment.obtainMessage(Constant.REQUEST_CODE_ALBUM_SHOW_ADD_BTN, null);
                }
            }
        };
        getRecyclerView().getView().addOnScrollListener(scrollListener);

    }


    @Override
    protected String tag() {
        return "BaseAlbumFeedFragment";
    }

}
