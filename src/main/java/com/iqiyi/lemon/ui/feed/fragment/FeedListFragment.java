/*
 * Shows a paged feed list inside a pull-to-refresh recycler view, in one of three modes (home
 * page, one creator's own feeds, or favorites) chosen by getFeedListType, which subclasses
 * override. Loads go through SharedAlbumDataManager: each server callback fills its cache and then
 * calls refreshData, which clones the cached feeds, flattens each one into a run of row infos and
 * diffs them against the adapter's list so only changed positions are redrawn. Paging state is the
 * shared pair index and hasMore: header refresh and refresh() reset index to -1, while footer
 * refresh takes the last feed's nextPageRequestIndex. On the home page a floating title view is
 * shown and hidden by scroll events and by REQUEST_CODE_TITLE_SHOWN messages, and row clicks
 * arrive as messages through obtainMessage.
 */
package com.iqiyi.lemon.ui.feed.fragment;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.iqiyi.lemon.R;
import com.iqiyi.lemon.common.fragment.BaseRvFragment;
import com.iqiyi.lemon.common.widget.UiAlertDialog;
import com.iqiyi.lemon.common.widget.recyclerview.BaseRvItemInfo;
import com.iqiyi.lemon.common.widget.recyclerview.ItemViewType;
import com.iqiyi.lemon.common.widget.recyclerview.PullBaseView;
import com.iqiyi.lemon.service.netstate.NetstateService;
import com.iqiyi.lemon.service.passport.PassportService;
import com.iqiyi.lemon.ui.feed.view.HomePageTitleView;
import com.iqiyi.lemon.ui.localalbum.Constant;
import com.iqiyi.lemon.ui.localalbum.bean.UiFeedInfo;
import com.iqiyi.lemon.ui.localalbum.bean.UiMediaInfo;
import com.iqiyi.lemon.ui.localalbum.utils.DataUtil;
import com.iqiyi.lemon.ui.localalbum.utils.NetworkUtil;
import com.iqiyi.lemon.ui.sharedalbum.model.SharedAlbumDataManager;
import com.iqiyi.lemon.utils.FragmentUtil;
import com.iqiyi.lemon.utils.JsonUtil;
import com.iqiyi.lemon.utils.SchemeUtil;
import com.iqiyi.lemon.utils.StatusBarUtil;
import com.iqiyi.lemon.utils.StringUtil;

import java.util.ArrayList;

public class FeedListFragment extends BaseRvFragment {

    /**
     * Page cursor value for the first page; the favorites request clamps it to 0 before sending.
     */
    private final long START_INDEX = -1;

    /**
     * Clones of the cached feeds, rebuilt by refreshData; footer refresh reads
     * nextPageRequestIndex from its last element and updateView reads totalFeeds from its first.
     */
    private ArrayList<UiFeedInfo> feedList;
    /**
     * Cursor passed to every server list request; reset to START_INDEX on header refresh,
     * refresh() and when a re-attach finds an empty cache.
     */
    private long index = START_INDEX;
    /**
     * Taken from the Boolean result of a successful load; false allows the empty placeholder and
     * the trailing no-more row, and disables pull-up.
     */
    private boolean hasMore = true;
    /**
     * Stays true until the first successful load with a non-null result, so attachData does
     * nothing while initView's own first load is still running.
     */
    private boolean isFirstLoad = true;

    private HomePageTitleView homePageTitleView;
    /**
     * Set from REQUEST_CODE_TITLE_SHOWN messages; while true the scroll listener no longer slides
     * the title view in or out and only fades it when the list reaches the top.
     */
    private boolean isTitleViewShowing = false;
    private RecyclerView.OnScrollListener scrollListener;

    /**
     * Kept in a field so onDestroy can dismiss the deleted-feed dialog.
     */
    private UiAlertDialog dialog;

    /**
     * Parsed from the creator_uid scheme parameter in initView; stays 0 when that parameter is
     * missing or not numeric, and keys the Mine cache.
     */
    private long creatorUid;
    /**
     * Only ever set for the Mine and MyFavorites types, so home-page code paths find it null.
     */
    private OnStatusUpdateListener onStatusUpdateListener;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // The deleted-feed dialog is closed so it does not stay open after the fragment is gone.
        if (dialog != null) {
            dialog.dismiss();
        }
        // Only the Mine type drops the cached publish feed list for its creatorUid when destroyed.
        if (getFeedListType() == FeedListType.Mine) {
            SharedAlbumDataManager.getInstance().removePublishFeedListFromCache(creatorUid);
        }
        super.onDestroy();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    /**
     * The infos argument is not used; after the first load has succeeded, a re-attach redraws from
     * the cache if it holds feeds and otherwise fetches the first page again, and on the home page
     * it also refreshes the plates and the title row.
     */
    @Override
    protected void attachData(ArrayList<BaseRvItemInfo> infos) {
        logDebug("attachData: isFirstLoad = " + isFirstLoad);
        if (!isFirstLoad) {
            ArrayList<UiFeedInfo> list = null;
            switch (getFeedListType()) {
                case HomePage:
                    if (getFeedListType() == FeedListType.HomePage) {
                        if (homePageTitleView != null && homePageTitleView.isShowing()) {
                            homePageTitleView.updateView();
                        }
                        SharedAlbumDataManager.getInstance().getMyPlatesFromServer(new SharedAlbumDataManager.AlbumShareCallback() {
                            @Override
                            public void onFinish(boolean isSuccess, Object obj) {
                                // Only position 0 is redrawn, and only when it holds the home
                                // title row, which refreshData always places first on the home
                                // page.
                                if (getInfos() != null && getInfos().size() > 0 && getInfos().get(0).getViewType() == ItemViewType.VIEW_HOME_PAGE_TITLE) {
                                    updateViewByPosition(0);
                                    if (homePageTitleView != null && homePageTitleView.isShowing()) {
                                        homePageTitleView.updateView();
                                    }
                                }
                            }
                        });
                    }
                    list = SharedAlbumDataManager.getInstance().getHomeFeedListFromCache();
                    break;
                case Mine:
                    list = SharedAlbumDataManager.getInstance().getMyFeedListFromCache(creatorUid);
                    break;
                case MyFavorites:
                    list = SharedAlbumDataManager.getInstance().getMyFavoritesListFromCache();
                    break;
                default:
                    break;
            }
            // A non-empty cache is redrawn with no network request; an empty or null one resets
            // the cursor and reloads from the first page.
            if (list != null && list.size() != 0) {
                refreshData();
            } else {
                index = START_INDEX;
                getDataFromServer();
            }
        }
    }

    /**
     * Two network checks guard the request; when NetstateService reports no connection the list
     * becomes a single no-network row, and when checkNetwokEnable returns false nothing further
     * runs, so no callback ends the refresh or hides the loading view.
     */
    private void getDataFromServer() {
        if (!NetstateService.hasNetwork()) {
            // The old rows are cleared and redrawn before the no-network row is added, so that row
            // ends up alone at position 0.
            getInfos().clear();
            updateView();
            getRecyclerView().onHeaderRefreshComplete();
            hideLoadingView();
            // Both pull directions are disabled offline; the only way back is tapping the
            // no-network row, handled by REQUEST_CODE_ITEM_CLICK in obtainMessage.
            getRecyclerView().setCanPullDown(false);
            getRecyclerView().setCanPullUp(false);
            getInfos().add(new BaseRvItemInfo(true, ItemViewType.VIEW_NO_NETWORK));
            updateView();
            notifyRefreshEnd();
            return;
        }

        if (NetworkUtil.checkNetwokEnable(getActivity())) {
            // One callback serves all three list types and the initial, pull-down and pull-up
            // loads alike.
            final SharedAlbumDataManager.AlbumShareCallback albumShareCallback = new SharedAlbumDataManager.AlbumShareCallback() {
                @Override
                public void onFinish(boolean isSuccess, final Object obj) {

                    logDebug("getFeedListFromServer onFinish success = " + isSuccess);
                    // The response can arrive after the fragment is no longer valid, in which case
                    // no view is touched.
                    if (!FragmentUtil.isValid(getFragment())) return;
                    hideLoadingView();

                    // Both header and footer completion are signalled because the callback cannot
                    // tell which gesture started the load.
                    getRecyclerView().onHeaderRefreshComplete();
                    getRecyclerView().onFooterRefreshComplete();

                    if (isSuccess) {
                        // On success obj carries the new hasMore as a Boolean; a success with null
                        // obj leaves isFirstLoad and the rows unchanged.
                        if (obj != null) {
                            hasMore = (boolean) obj;
                            isFirstLoad = false;
                            refreshData();
                        }
                    } else {
                        // A failure with no rows shows a full-page error row that can be tapped to
                        // retry; with rows already present they are kept and only a toast is
                        // shown.
                        if (getInfos().size() == 0) {
                            hideLoadingView();
                            getInfos().add(new BaseRvItemInfo(true, ItemViewType.VIEW_LOAD_ERROR));
                            setBackgroundColor(Color.WHITE);
                            updateView();
                        } else {
                            if (getContext() != null) {
                                showLocalToast(getContext().getResources().getString(R.string.load_error));
                            }
                        }
                    }
                    // The listener hears that the attempt ended on both success and failure.
                    notifyRefreshEnd();
                }
            };

            switch (getFeedListType()) {
                case HomePage:
                    // The home feed request is sent only after the plates response returns,
                    // whether that succeeded or not, so the title row has plate data when the feed
                    // page is drawn.
                    SharedAlbumDataManager.getInstance().getMyPlatesFromServer(new SharedAlbumDataManager.AlbumShareCallback() {
                        @Override
                        public void onFinish(boolean isSuccess, Object obj) {
                            logDebug("getMyPlates onFinish success = " + isSuccess);
                            if (!FragmentUtil.isValid(getFragment())) return;
                            SharedAlbumDataManager.getInstance().getHomeFeedListFromServer(index, albumShareCallback);
                        }
                    });
                    break;
                case Mine:
                    SharedAlbumDataManager.getInstance().getMyFeedListFromServer(creatorUid, index, albumShareCallback);
                    break;
                case MyFavorites:
                    // The favorites request is given 0 instead of the START_INDEX value, so the
                    // first page is requested with index 0.
                    if (index < 0) {
                        index = 0;
                    }
                    SharedAlbumDataManager.getInstance().getMyFavoritesList(index, albumShareCallback);
                    break;
                default:
                    break;
            }

        }
    }


    /**
     * Rebuilds the rows from the cache in three steps: copy the cached feeds into feedList,
     * flatten them into a fresh infos list, then reconcile getInfos() with it position by position
     * so the view only updates positions that differ.
     */
    private void refreshData() {

        logDebug("refreshData()");

        if (getFeedListType() == FeedListType.HomePage) {
            // Only the home page allows pull-down refresh; the other types reload through
            // refresh() or the error row.
            getRecyclerView().setCanPullDown(true);
        } else {
            getRecyclerView().setCanPullDown(false);
        }

        ArrayList<UiFeedInfo> list = null;

        switch (getFeedListType()) {
            case HomePage:
                list = SharedAlbumDataManager.getInstance().getHomeFeedListFromCache();
                break;
            case Mine:
                list = SharedAlbumDataManager.getInstance().getMyFeedListFromCache(creatorUid);
                // This reports the size of the list just read from the cache.
                if (onStatusUpdateListener != null && list != null) {
                    onStatusUpdateListener.onFeedCountUpdate(list.size());
                }
                break;
            case MyFavorites:
                list = SharedAlbumDataManager.getInstance().getMyFavoritesListFromCache();
                if (onStatusUpdateListener != null && list != null) {
                    onStatusUpdateListener.onFeedCountUpdate(list.size());
                }
                break;
            default:
                break;
        }

        // When the cache returns null, feedList keeps its previous contents; otherwise each entry
        // is replaced by its clone(), so the row data is not the cache's own objects.
        if (list != null) {
            feedList = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                feedList.add((UiFeedInfo) list.get(i).clone());
            }
        }

        // The placeholder is used only when the server reported no more pages and there are no
        // feeds.
        if (!hasMore && (feedList == null || feedList.size() == 0)) {
            getInfos().clear();
            if (getFeedListType() == FeedListType.HomePage) {
                // The home page keeps its title row above the no-content row.
                getInfos().add(new BaseRvItemInfo(ItemViewType.VIEW_HOME_PAGE_TITLE));
                getInfos().add(new BaseRvItemInfo(ItemViewType.VIEW_FEED_NO_CONTENT));
            } else {
                getInfos().add(new BaseRvItemInfo(ItemViewType.VIEW_FEED_NO_CONTENT));
            }
            updateView();
            hideLoadingView();
            getRecyclerView().setCanPullUp(false);
            return;
        }

        final ArrayList<BaseRvItemInfo> infos = new ArrayList<>();

        logDebug("refreshData:feedList.size() = " + feedList.size());

        // The home title row always sits at position 0, which the plates callback in attachData
        // relies on.
        if (getFeedListType() == FeedListType.HomePage)
            infos.add(new BaseRvItemInfo(null, ItemViewType.VIEW_HOME_PAGE_TITLE, true));

        for (int i = 0; i < feedList.size(); i++) {
            logDebug("feedList " + i + ":" + JsonUtil.toJsonStringForDebug(feedList.get(i)));
            // A platform recommendation becomes a group title row plus one plate row per plate
            // with its index j; with no plates it adds no rows but still gets a separator.
            if (feedList.get(i).recommend == 2) {//是平台推荐
                if (feedList.get(i).plateInfos != null && feedList.get(i).plateInfos.size() > 0) {
                    infos.add(new BaseRvItemInfo(feedList.get(i).recommendDescription, ItemViewType.VIEW_PLATE_GROUP_TITLE));
                    for (int j = 0; j < feedList.get(i).plateInfos.size(); j++) {
                        infos.add(new BaseRvItemInfo(null,
                                feedList.get(i).plateInfos.get(j), ItemViewType.VIEW_PlATE_ITEM, j));
                    }
                }
            } else {
                infos.add(new BaseRvItemInfo(feedList.get(i), ItemViewType.VIEW_FEED_TITLE));
                if (feedList.get(i).mediaList != null && feedList.get(i).mediaList.size() > 0) {
                    int size = feedList.get(i).mediaList.size();
                    // A feed whose only media item is a video gets one single-item row, framed by
                    // an opening blank marker (true) and a closing one (false).
                    if (size == 1
                            && feedList.get(i).mediaList.get(0).getType() == UiMediaInfo.Type.VIDEO) {
                        infos.add(new BaseRvItemInfo(true, ItemViewType.VIEW_FEED_LIST_BLANK));
                        infos.add(new BaseRvItemInfo(null, feedList.get(i).mediaList.get(0), ItemViewType.VIEW_FEED_LIST_PHOTO_SINGLE, 0));
                        infos.add(new BaseRvItemInfo(false, ItemViewType.VIEW_FEED_LIST_BLANK));
                    } else {
                        // At most the first three media items are shown; a blank(true) opens the
                        // row at j 0, blank(false) closes it at j 2, and each photo carries the
                        // total media count as text, so five items give blank(true), photos 0 to 2
                        // labelled "5", blank(false).
                        for (int j = 0; j < 3 && j < feedList.get(i).mediaList.size(); j++) {//每行总是3个item
                            int mod = j % 3;
                            if (mod == 0) {
                                infos.add(new BaseRvItemInfo(true, ItemViewType.VIEW_FEED_LIST_BLANK));
                            }
                            infos.add(new BaseRvItemInfo("" + feedList.get(i).mediaList.size(),
                                    feedList.get(i).mediaList.get(j), ItemViewType.VIEW_FEED_LIST_PHOTO, j));
                            if (mod == 2) {
                                infos.add(new BaseRvItemInfo(false, ItemViewType.VIEW_FEED_LIST_BLANK));
                            }
                        }
                        // Rows with one or two items are padded to three; interval is size modulo
                        // 3, so two photos add one photo blank plus the closing blank(false), and
                        // one non-video photo adds two photo blanks and the closing blank.
                        if (feedList.get(i).mediaList.size() < 3) {//有缺了的位置用空的占位
                            int interval = size - size / 3 * 3;
                            if (interval > 0) {
                                for (int j = interval; j < 3; j++) {
                                    infos.add(new BaseRvItemInfo(feedList.get(i).feedId, ItemViewType.VIEW_FEED_LIST_PHOTO_BLANK));
                                }
                                infos.add(new BaseRvItemInfo(false, ItemViewType.VIEW_FEED_LIST_BLANK));
                            }
                        }
                    }
                }
                // Every regular feed ends with an update row and a footer row, with or without
                // media.
                infos.add(new BaseRvItemInfo(feedList.get(i), ItemViewType.VIEW_FEED_UPDATE));
                infos.add(new BaseRvItemInfo(feedList.get(i), ItemViewType.VIEW_FEED_FOOT));
            }
            // Separators go only between feeds, never after the last one.
            if (feedList.size() > i + 1) {
                infos.add(new BaseRvItemInfo(ItemViewType.VIEW_FEED_SEPARATOR));
            }
        }

        // Extra trailing rows are removed from the end backwards so the remaining indices do not
        // shift, and each removed position is redrawn.
        if (getInfos().size() > infos.size()) {
            for (int i = getInfos().size() - 1; i >= infos.size(); i--) {
                getInfos().remove(i);
                updateViewByPosition(i);
            }
        }

        // Rows are compared by their JSON form and replaced only when it differs; after the trim
        // getInfos() is never longer than infos, so infos.get(i) stays in range.
        for (int i = 0; i < getInfos().size(); i++) {
            if (!JsonUtil.toJsonString(getInfos().get(i)).equals(JsonUtil.toJsonString(infos.get(i)))) {
                getInfos().set(i, infos.get(i));
                updateViewByPosition(i);
            }
        }

        // Any rows beyond the old length are appended one by one.
        if (getInfos().size() < infos.size()) {
            for (int i = getInfos().size(); i < infos.size(); i++) {
                getInfos().add(infos.get(i));
                updateViewByPosition(i);
            }
        }

        getRecyclerView().setCanPullUp(this.hasMore);

        // The no-more row is added after the diff and is not part of infos, so the next
        // refreshData replaces or trims it along with the other rows.
        if (!hasMore && getInfos().size() > 0 &&
                getInfos().get(getInfos().size() - 1).getViewType() != ItemViewType.VIEW_NO_MORE) {
            getInfos().add(new BaseRvItemInfo(ItemViewType.VIEW_NO_MORE));
            updateViewByPosition(getInfos().size() - 1);
        }
    }

    /**
     * Reads the creator uid, configures the recycler view and refresh gestures, shows the loading
     * view and starts the first load; home-only setup (scroll listener, clipping, white header
     * icon) follows after the load has been started.
     */
    @Override
    protected void initView(View view, LayoutInflater inflater) {
        super.initView(view, inflater);

        hideTitleBar();
        setBackgroundColor(Color.WHITE);

        String uid = getSchemeParams("creator_uid");
        if (StringUtil.isValid(uid) && DataUtil.isNumeric(uid)) {
            creatorUid = Long.parseLong(uid);
        }

        getRecyclerView().setRefreshFooterBottomMargin(dip2px(80));

        // The MyFeedListFragment and MyFavoritesListFragment subclasses leave the status bar icons
        // alone.
        if (!(this instanceof MyFeedListFragment) && !(this instanceof MyFavoritesListFragment)) {
            StatusBarUtil.setStatusBarIcon(getActivity(), true, true);
        }

        getRecyclerView().setOnRefreshListener(new PullBaseView.OnRefreshListener() {
            @Override
            public void onHeaderRefresh(PullBaseView v) {
                // Pull-down restarts from the first page and resets hasMore so a successful load
                // can enable pull-up again.
                index = START_INDEX;
                hasMore = true;
                getDataFromServer();
            }

            @Override
            public void onFooterRefresh(PullBaseView v) {
                // Pull-up continues from the last loaded feed's nextPageRequestIndex, and falls
                // back to the first page when there are no feeds.
                if (feedList != null && feedList.size() > 0) {
                    index = feedList.get(feedList.size() - 1).nextPageRequestIndex;
                } else {
                    index = START_INDEX;
                }
                getDataFromServer();
            }
        });

        // This first load is why attachData skips work while isFirstLoad is still true.
        showLoadingView();
        getDataFromServer();

        if (getFeedListType() == FeedListType.HomePage) {
            addScrollListener();
            setClipChildren(false);
            getRecyclerView().getHeaderView().setImageResource(R.drawable.refresh_loading_white);
        }
    }

    /**
     * Every redraw also reports a count to the listener: totalFeeds of the first feed in feedList,
     * or 0 when it is null or empty, which can differ from the list size that refreshData reports.
     */
    @Override
    protected void updateView() {
        super.updateView();

        if (onStatusUpdateListener != null) {
            if (feedList != null && feedList.size() > 0) {
                onStatusUpdateListener.onFeedCountUpdate(feedList.get(0).totalFeeds);
            } else {
                onStatusUpdateListener.onFeedCountUpdate(0);
            }
        }
    }

    /**
     * The listener is stored only for the Mine and MyFavorites types; on the home page the call is
     * ignored.
     */
    public void setOnStatusUpdateListener(OnStatusUpdateListener onStatusUpdateListener) {
        switch (getFeedListType()) {
            case Mine:
            case MyFavorites:
                this.onStatusUpdateListener = onStatusUpdateListener;
                break;
            default:
                break;
        }
    }

    /**
     * Reloads from the first page without clearing rows or showing the loading view; the existing
     * rows stay until the response arrives.
     */
    public void refresh() {
        logDebug("refresh()");
        index = START_INDEX;
        hasMore = true;
        getDataFromServer();
    }

    /**
     * Called at the end of every load attempt, including the offline case.
     */
    private void notifyRefreshEnd() {
        if (onStatusUpdateListener != null) {
            onStatusUpdateListener.onRefreshComplete();
        }
    }

    /**
     * Handles row messages by code: login prompt, retry from error rows, opening a feed, and the
     * home title drawer state.
     */
    @Override
    public void obtainMessage(int what, Object obj) {
        super.obtainMessage(what, obj);
        if (what == Constant.REQUEST_CODE_LOGIN_CLICK) {
            if (!PassportService.getInstance().isLogin()) {
                PassportService.getInstance().toLogin(getActivity());
            }
        } else if (what == Constant.REQUEST_CODE_ITEM_CLICK) {//重新加载
            // obj is the clicked position; retry runs only when that position exists and holds an
            // error or no-network row, and only if the network check passes.
            if (obj != null &&
                    getInfos().size() > (Integer) obj &&
                    (getInfos().get((Integer) obj).getViewType() == ItemViewType.VIEW_LOAD_ERROR ||
                            getInfos().get((Integer) obj).getViewType() == ItemViewType.VIEW_NO_NETWORK)) {
                if (NetworkUtil.checkNetwokEnable(getActivity())) {
                    getInfos().clear();
                    updateView();
                    showLoadingView();
                    getDataFromServer();
                }
            }
        } else if (what == Constant.REQUEST_CODE_FEED_CLICK) {//进入推流
            if (obj != null) {
                // obj is the feed id as a long, looked up in the cache with an empty first
                // argument.
                final UiFeedInfo uiFeedInfo = SharedAlbumDataManager.getInstance().getFeedFromCache("", (long) obj);
                if (uiFeedInfo != null) {
                    // A feed without a positive id shows the uploading toast instead of opening.
                    if (uiFeedInfo.feedId <= 0) {
                        showLocalToast(R.string.album_feed_uploading);
                    } else {
                        uiFeedInfo.reviewStatus.ordinal();
                        // A favorite deleted by its publisher opens a dialog offering to remove it
                        // from favorites; any other feed opens its detail screen through the feed
                        // detail scheme.
                        if (uiFeedInfo.deleted && getFeedListType() == FeedListType.MyFavorites) {//被原作者删除
                            UiAlertDialog.Builder builder = new UiAlertDialog.Builder(getContext());
                            builder.setTitle("此内容已被发布者删除")
                                    .setNegativeButton("取消收藏", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            SharedAlbumDataManager.getInstance().removeFavorites(uiFeedInfo.feedId,
                                                    new SharedAlbumDataManager.AlbumShareCallback() {
                                                        @Override
                                                        public void onFinish(boolean isSuccess, Object obj) {
                                                            if (!FragmentUtil.isValid(getFragment())) return;
                                                            if (isSuccess) {
                                                                // After a successful removal the list is rebuilt
                                                                // from the favorites cache.
                                                                refreshData();
                                                            } else {
                                                                showLocalToast("取消收藏失败");
                                                            }
                                                        }
                                                    });
                                            dialog.dismiss();
                                        }
                                    })
                                    .setPositiveButton("我知道了", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                            // Stored in the field so onDestroy can dismiss it.
                            dialog = builder.create();
                            dialog.show();
                        } else {
                            onRseatClick("feedblock", "enterfeed");
                            startActivity(SchemeUtil.getFeedDetailScheme(uiFeedInfo.albumId,
                                    uiFeedInfo.feedId, uiFeedInfo.albumName, true, false));
                        }
                    }
                }
            }
        } else if (what == Constant.REQUEST_CODE_TITLE_SHOWN) {
            // obj is a Boolean for the title drawer state; the title view is created lazily on the
            // first such message, and only on the home page.
            if (obj != null) {
                if (getFeedListType() == FeedListType.HomePage) {
                    if (homePageTitleView == null) {
                        homePageTitleView = new HomePageTitleView(this, getBodyView());
                    }
                    isTitleViewShowing = (boolean) obj;
                    // Opening the drawer fades the floating title out.
                    if (homePageTitleView.isShowing() && isTitleViewShowing) {//展开抽屉时隐藏上滑动画
                        homePageTitleView.dismissWithAlphaAnimation();
                    }
                }
            }
        }
    }


    /**
     * Base type is HomePage; subclasses override it, and it selects the cache, server call,
     * pull-down rule and listener handling throughout.
     */
    protected FeedListType getFeedListType() {
        return FeedListType.HomePage;
    }

    /**
     * Drives the floating home title: it shows when scrolling stops or the list moves down, hides
     * when the list moves up, and fades out when the list is at its very top while the drawer is
     * open.
     */
    private void addScrollListener() {
        scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        logDebug("onScrollStateChanged:SCROLL_STATE_IDLE");
                        if (homePageTitleView != null && !isTitleViewShowing) {
                            homePageTitleView.showWithAnimation();
                        }
                        break;
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        logDebug("onScrollStateChanged:SCROLL_STATE_DRAGGING");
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
                // The first attached child is the topmost visible row, and adapter position 0 is
                // the home title row.
                View topView = recyclerView.getChildAt(0);
                int position = recyclerView.getChildAdapterPosition(topView);
                logDebug("onScrolled:position = " + position);
                if (position == 0) {
                    // A top of 0 means the list is scrolled all the way up; if the drawer is open
                    // the title fades and the direction checks below are skipped.
                    int top = getRecyclerView().getView().getChildAt(0).getTop();
                    logDebug("onScrolled:top = " + top);
                    if (top == 0) {
                        if (homePageTitleView != null && isTitleViewShowing) {
                            homePageTitleView.dismissWithAlphaAnimation();
                            return;
                        }
                    }
                }

                if (dy > 0) {//上滑动
                    if (homePageTitleView != null && !isTitleViewShowing) {
                        homePageTitleView.dismissWithAnimation();
                    }
                } else {//下滑动
                    if (homePageTitleView != null && !isTitleViewShowing) {
                        homePageTitleView.showWithAnimation();
                    }
                }
            }
        };
        getRecyclerView().getView().addOnScrollListener(scrollListener);
    }

    /**
     * Selects which cache and server request each load uses.
     */
    public enum FeedListType {
        HomePage,
        Mine,
        MyFavorites,
    }

    @Override
    public String getStatisticPage() {
        return "yb_home";
    }

    @Override
    protected boolean isSendPageStatisticDefault() {
        return false;
    }

    /**
     * Receives feed counts from refreshData and updateView, and a completion call after each load
     * attempt.
     */
    public interface OnStatusUpdateListener {
        void onFeedCountUpdate(int count);

        void onRefreshComplete();
    }

    @Override
    protected String tag() {
        return "FeedListFragment";
    }
}
