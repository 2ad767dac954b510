/*
 * Shows an album's photos as a flat list inside a feed tab, reading them from the shared album
 * cache and updating only the positions that changed. When hasMore is false it either appends an
 * end hint or replaces everything with an empty placeholder. Pulling up asks the parent for more
 * with message 43. Every message is handled locally and then forwarded to the parent
 * FeedTabFragment, which must be set before the page becomes visible.
 */
package com.iqiyi.lemon.ui.feed.fragment;

import android.view.LayoutInflater;
import android.view.View;

import com.iqiyi.lemon.common.widget.recyclerview.BaseRvItemInfo;
import com.iqiyi.lemon.common.widget.recyclerview.ItemViewType;
import com.iqiyi.lemon.common.widget.recyclerview.PullBaseView;
import com.iqiyi.lemon.service.statistics.StatisticService;
import com.iqiyi.lemon.ui.localalbum.bean.UiAlbumInfo;
import com.iqiyi.lemon.ui.localalbum.bean.UiFeedInfo;
import com.iqiyi.lemon.ui.sharedalbum.model.SharedAlbumDataManager;
import com.iqiyi.lemon.utils.JsonUtil;

import java.util.ArrayList;
import java.util.List;

public class AlbumPicFragment extends BaseAlbumFeedFragment {

    /**
     * Chooses in refreshData between the user's own feed and the whole album; it defaults to
     * false.
     */
    protected boolean onlyShowMyPhoto;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // Each time the page becomes visible, reports a picblock block-show event using the
            // parent's statistic fields.
            StatisticService.getInstance().OnBlockShow(parentFragment.getStatisticCe(),parentFragment.getStatisticPage(),"picblock");
        }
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

    /**
     * Builds one VIEW_PHOTO row per media item, numbered by k across all feeds, then updates the
     * changed positions. k also serves as the photo count that decides whether the placeholder is
     * shown.
     */
    @Override
    public void refreshData() {
        logDebug("refreshData()");
        if (!onlyShowMyPhoto) {
            uiAlbumInfo = SharedAlbumDataManager.getInstance().getAlbumByIdFromCache(albumId);
        } else {
            uiAlbumInfo = SharedAlbumDataManager.getInstance().getMyFeedFromCache(albumId);

        }
        if (uiAlbumInfo == null) {
            logError("refreshData:albumInfo = null");
            return;
        }
        uiAlbumInfo = (UiAlbumInfo) uiAlbumInfo.clone();

        if (uiAlbumInfo.getFeedList() == null)
            uiAlbumInfo.setFeedList(new ArrayList<UiFeedInfo>());
        List<UiFeedInfo> feedList = uiAlbumInfo.getFeedList();
        logDebug("refreshData: feedList = " + JsonUtil.toJsonStringForDebug(feedList));

        int i = 0;
        int k = 0;
        List<BaseRvItemInfo> infoList = new ArrayList<>();
        for (i = 0; i < feedList.size(); i++) {
            // Feeds are read without a null check, unlike mediaList.
            if (feedList.get(i).mediaList != null) {
                for (int j = 0; j < feedList.get(i).mediaList.size(); j++) {
                    BaseRvItemInfo rvItemInfo = new BaseRvItemInfo(null,
                            feedList.get(i).mediaList.get(j),
                            ItemViewType.VIEW_PHOTO,
                            k);
                    infoList.add(rvItemInfo);
                    k++;
                }
            }
        }
        // Update only the positions that differ from the new list
        if (getInfos().size() > infoList.size()) {
            // Trimming from the end keeps indices valid and leaves both lists the same length for
            // the compare loop.
            for (int m = getInfos().size() - 1; m >= infoList.size(); m--) {
                getInfos().remove(m);
                updateViewByPosition(m);
            }
        }
        for (int j = 0; j < getInfos().size(); j++) {
            // Compared by JSON form, so a placeholder left at position 0 differs from any photo
            // row and is replaced.
            if (!JsonUtil.toJsonString(getInfos().get(j))
                    .equals(JsonUtil.toJsonString(infoList.get(j)))) {
                getInfos().set(j, infoList.get(j));
                updateViewByPosition(j);
            }
        }
        if (getInfos().size() < infoList.size()) {
            for (int j = getInfos().size(); j < infoList.size(); j++) {
                getInfos().add(infoList.get(j));
                updateViewByPosition(j);
            }
        }
        // Without further pages, show the empty view or append the end hint
        if (!hasMore) {
            // No media at all: every row is replaced by one placeholder (VIEW_FEED_NO_CONTENT)
            // keyed by the album id.
            if (k == 0 ) {
                getInfos().clear();
                getInfos().add(new BaseRvItemInfo(albumId, ItemViewType.VIEW_FEED_NO_CONTENT));
                updateView();
            } else {
                // The end hint (VIEW_NO_MORE) is added once. infoList never holds it, so the next
                // refresh trims it and it is added again here.
                if (getInfos().size() > 0 && getInfos().get(getInfos().size() - 1).getViewType() != ItemViewType.VIEW_NO_MORE) {
                    getInfos().add(new BaseRvItemInfo(ItemViewType.VIEW_NO_MORE));
                    updateViewByPosition(getInfos().size() - 1);
                }
            }

        }
        // Pull-up stays on only while hasMore is true; hasMore starts true and is changed through
        // setCanPullUp.
        getRecyclerView().setCanPullUp(hasMore);
    }

    @Override
    protected void initView(View rootView, LayoutInflater inflater) {
        super.initView(rootView, inflater);
        // Both pulls start off, and refreshData later sets pull-up from hasMore.
        getRecyclerView().setCanPullDown(false);
        getRecyclerView().setCanPullUp(false);
        getRecyclerView().setOnRefreshListener(new PullBaseView.OnRefreshListener() {
            @Override
            public void onHeaderRefresh(PullBaseView view) {

            }

            @Override
            public void onFooterRefresh(PullBaseView view) {
                // Asks the parent for the next page only when at least one feed is loaded; with no
                // feeds the footer pull sends nothing.
                if (uiAlbumInfo != null && uiAlbumInfo.getFeedList() != null
                        && uiAlbumInfo.getFeedList().size() > 0) {
                    parentFragment.obtainMessage(43, null);
                }
            }
        });

    }


    @Override
    public void obtainMessage(int what, Object obj) {
        super.obtainMessage(what, obj);
        // Each message goes on to the parent after local handling, so the parent sees everything
        // the rows send.
        parentFragment.obtainMessage(what, obj);
    }



    @Override
    public String getStatisticPage() {
        return null;
    }

    /**
     * Page statistics are off here; visibility is reported through the picblock event instead.
     */
    @Override
    protected boolean isSendPageStatisticDefault() {
        return false;
    }
    @Override
    protected String tag() {
        return "AlbumPicFragment";
    }
}
