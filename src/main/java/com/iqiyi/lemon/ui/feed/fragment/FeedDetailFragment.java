/*
 * Shows one feed with its comments in a paged list that the base class drives, plus a bottom bar
 * for commenting, liking, favoriting and sharing. A load runs as a chain: requestData asks
 * requestFeedInfo, which falls back to the cache, then requestAlbumInfo, then requestCommentInfo,
 * then invokeRequestCommentInfo, and the last of these stores the server's next-page cursor in
 * latestRequestIdx. When a target comment id comes in the URI query, pages pile up in
 * continuousDataList until that comment appears, and refreshData then scrolls to it and clears
 * that one-shot state. Likes, favorites and new comments change feedInfo and the list rows at
 * once, before any server reply. Row clicks reach obtainMessage as message codes.
 */
package com.iqiyi.lemon.ui.feed.fragment;

import android.content.Intent;
import android.net.Uri;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.iqiyi.lemon.R;
import com.iqiyi.lemon.common.QiyiLog;
import com.iqiyi.lemon.common.activity.BaseActivity;
import com.iqiyi.lemon.common.widget.recyclerview.BaseRvItemInfo;
import com.iqiyi.lemon.common.widget.recyclerview.ItemViewType;
import com.iqiyi.lemon.service.data.LemonApi;
import com.iqiyi.lemon.service.data.bean.FeedCommentListBean;
import com.iqiyi.lemon.service.data.bean.FeedCommentResultBean;
import com.iqiyi.lemon.service.passport.PassportService;
import com.iqiyi.lemon.service.statistics.StatisticService;
import com.iqiyi.lemon.service.systeminfo.SystemInfoService;
import com.iqiyi.lemon.ui.cert.bean.VerifiedUserInfoDataBean;
import com.iqiyi.lemon.ui.cert.manager.InfoAuthManager;
import com.iqiyi.lemon.ui.feed.item.FeedDetailInfoView;
import com.iqiyi.lemon.ui.feed.item.FeedDetailItemView;
import com.iqiyi.lemon.ui.feed.view.FeedDetailMenuViewCtrl;
import com.iqiyi.lemon.ui.feed.view.FeedDetailReplyViewCtrl;
import com.iqiyi.lemon.ui.feed.view.FeedShareView;
import com.iqiyi.lemon.ui.localalbum.Constant;
import com.iqiyi.lemon.ui.localalbum.bean.SharedAlbumType;
import com.iqiyi.lemon.ui.localalbum.bean.UiAlbumInfo;
import com.iqiyi.lemon.ui.localalbum.bean.UiFeedInfo;
import com.iqiyi.lemon.ui.localalbum.bean.UiMediaInfo;
import com.iqiyi.lemon.ui.localalbum.bean.UiMember;
import com.iqiyi.lemon.ui.mycenter.UserCenterFragment;
import com.iqiyi.lemon.ui.sharedalbum.model.SharedAlbumDataManager;
import com.iqiyi.lemon.utils.SchemeUtil;
import com.iqiyi.lemon.utils.StringUtil;
import com.iqiyi.lemon.utils.Util;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Feed detail screen whose list rows are one header row holding feedInfo, then one row per
 * comment, or a single empty row when there are no comments.
 */
public class FeedDetailFragment extends FeedDetailBaseFragment<FeedCommentListBean> {

    /**
     * Both result codes equal 1, so onActivityResult always checks the request code first and only
     * then compares the result code.
     */
    private static final int RequestCodeCommentDetail = 188;
    public static final int ResultCodeCommentDetailReplied = 1;

    private static final int RequestCodeMediaDetail = 181;
    public static final int ResultCodeMediaDetailReplied = 1;

    /**
     * All of these come from the URI query in initView. Parsing stops at the first bad value, so a
     * missing "feed_id" leaves albumId, albumName and the flags at their defaults (-1, null,
     * false).
     */
    private long feedId = -1;
    private long albumId = -1;
    private String albumName;
    private boolean isFromHomeFeed = false;
    private boolean isToFeedComment = false;
    private long gotoCommentId = -1;
    /**
     * Stays null until the first feed load succeeds from the server or the cache. Later like,
     * favorite and comment actions change its counts in place, and refreshData reads them back
     * into the bottom bar.
     */
    private UiFeedInfo feedInfo = null;
    private View bottomAlbumArea;
    private TextView bottomInputView;
    private TextView bottomCommentView;
    private TextView bottomLikeView;
    private ImageView bottomLikeIcon;
    private TextView bottomFavoriteView;
    private ImageView bottomFavoriteIcon;

    private FeedShareView feedShareView;
    /**
     * Cursor taken from the most recent comment-page response. It starts at 0, the same value
     * getInitRequestIdx returns, and each time invokeRequestCommentInfo gets an HTTP 200 page with
     * data, the value is overwritten.
     */
    protected long latestRequestIdx = 0;
    /**
     * Pages gathered while searching for gotoCommentId; refreshData empties it after each refresh
     * so the next search starts empty.
     */
    protected List<FeedCommentListBean> continuousDataList = new ArrayList<>();
    private FeedDetailReplyDialogFragment feedCommentReplyViewCtrl = new FeedDetailReplyDialogFragment();
    private FeedDetailMenuViewCtrl feedDetailMenuViewCtrl = new FeedDetailMenuViewCtrl();
    /**
     * Set when the media detail screen is opened, so the next onResume reloads the feed quietly
     * once.
     */
    private boolean isRefresh = false;

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared before the refresh starts, so returning to the screen again does not
        // repeat it.
        if (isRefresh) {
            isRefresh = false;
            refreshByStealth();
        }
    }

    @Override
    protected void initView(View rootView, LayoutInflater inflater) {
        super.initView(rootView, inflater);
        // Query keys are read exactly as written, "ablumid" included; album_name is URI-decoded
        // because the query is taken in its encoded form.
        final Map<String, String> params = StringUtil.parseQuery(getUri().getEncodedQuery());
        try {
            feedId = Long.parseLong(params.get("feed_id"));
            albumId = Long.parseLong(params.get("ablumid"));
            albumName = Uri.decode(params.get("album_name"));
            // These flags are integers in the query: any nonzero value means true, and a missing
            // key means false.
            isFromHomeFeed = params.containsKey("is_from_home_feed") ? Integer.parseInt(params.get("is_from_home_feed")) != 0 : false;
            isToFeedComment = params.containsKey("to_feed_comment") ? Integer.parseInt(params.get("to_feed_comment")) != 0 : false;
            // A comment_id above 0 switches requestCommentInfo into search mode; -1 means there is
            // no target.
            gotoCommentId = params.containsKey("comment_id") ? Long.parseLong(params.get("comment_id")) : -1;
        } catch (Exception e) {
            QiyiLog.w(tag(), "initView : " + e);
        }
        QiyiLog.d(tag(), "initView : " + feedId + ", " + albumId + ", " + albumName + ", " + isFromHomeFeed);
        // Starts the search for the target comment with no pages left over.
        if (gotoCommentId > 0) {
            continuousDataList.clear();
        }

        getTitleView().findViewById(R.id.btn_feed_detail_title_center).setVisibility(View.GONE);
        // Title menu button. The creator of the feed or the album's admin gets a Delete menu;
        // anyone else gets Report. Nothing happens while feedInfo is still null.
        getTitleView().findViewById(R.id.btn_feed_detail_title_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The filter lets accept run only when the profile check reports complete user
                // info; on any other result this click does nothing more here.
                InfoAuthManager.getInstance().checkUserInfo(FeedDetailFragment.this).filter(new Predicate<InfoAuthManager.CheckUserInfoResult>() {
                    @Override
                    public boolean test(InfoAuthManager.CheckUserInfoResult r) throws Exception {
                        return r.isUserInfoComplete;
                    }
                }).subscribe(new Consumer<InfoAuthManager.CheckUserInfoResult>() {
                    @Override
                    public void accept(InfoAuthManager.CheckUserInfoResult r) throws Exception {
                        if (feedInfo != null) {
                            if (isMine(feedInfo.creatorUid) || isAdmin(albumId)) {
                                feedDetailMenuViewCtrl.show(FeedDetailMenuViewCtrl.MenuType.Delete, feedId, feedInfo.postId, -1, -1, FeedDetailFragment.this, new FeedDetailMenuViewCtrl.FeedDetailMenuViewCtrlCallback() {
                                    @Override
                                    public void onMenuResult(boolean result) {
                                        QiyiLog.d(tag(), "initView : onMenuResult : delete : " + result);
                                        if (result) {
                                            // After a confirmed delete, the feed is removed from
                                            // the album's cached feed list and then this screen is
                                            // closed.
                                            SharedAlbumDataManager.getInstance().removeFeedFromCache(String.valueOf(albumId), feedId);
                                            finishActivity();
                                        }
                                    }
                                });
                            } else {
                                feedDetailMenuViewCtrl.show(FeedDetailMenuViewCtrl.MenuType.Report, feedId, feedInfo.postId, -1, -1, FeedDetailFragment.this, new FeedDetailMenuViewCtrl.FeedDetailMenuViewCtrlCallback() {
                                    @Override
                                    public void onMenuResult(boolean result) {
                                        QiyiLog.d(tag(), "initView : onMenuResult : report : " + result);
                                    }
                                });
                            }
                        } else {
                            QiyiLog.w(tag(), "initView : title right onClick : feedInfo == null !");
                        }
                    }
                });
            }
        });

        bottomAlbumArea = getBottomView().findViewById(R.id.feed_detail_bottom_album_area);
        bottomInputView = (TextView) getBottomView().findViewById(R.id.feed_detail_bottom_comment_input);
        bottomInputView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While the feed's review status is UNKNOWN, the comment, like, favorite and share
                // actions show a toast instead. A null feedInfo is not blocked.
                if (feedInfo != null && feedInfo.reviewStatus == UiFeedInfo.ReviewStatus.UNKNOWN) {
                    showLocalToast(R.string.album_feed_in_review);
                    return;
                }
                InfoAuthManager.getInstance().checkUserInfo(FeedDetailFragment.this).filter(new Predicate<InfoAuthManager.CheckUserInfoResult>() {
                    @Override
                    public boolean test(InfoAuthManager.CheckUserInfoResult r) throws Exception {
                        return r.isUserInfoComplete;
                    }
                }).subscribe(new Consumer<InfoAuthManager.CheckUserInfoResult>() {
                    @Override
                    public void accept(InfoAuthManager.CheckUserInfoResult r) throws Exception {
                        // Comment id -1 and reply id -1 open the input for a top-level comment on
                        // the feed. onReplyResult reloads quietly. onReplyResultFake inserts a
                        // local row at position 1, just under the header, raises the count and
                        // redraws the header row 0.
                        feedCommentReplyViewCtrl.show(albumId, feedId, -1, -1, "", true, FeedDetailFragment.this, new FeedDetailReplyViewCtrl.FeedCommentReplyViewCtrlCallback() {
                            @Override
                            public void onReplyResult(boolean result, long albumId, long feedId, String name, String content, long commentId) {
                                if (result) {
                                    refreshByStealth();
                                }
                            }

                            @Override
                            public void onReplyResultFake(boolean result, long albumId, long feedId, String name, String content, long commentId) {
                                if (result) {
                                    fakeCommentData(commentId, content);
                                    if (feedInfo != null) {
                                        feedInfo.commentCount++;
                                        setBottomCount(bottomCommentView, feedInfo.commentCount);
                                        updateViewByPosition(0);
                                    }
                                    // Scrolls to the row that fakeCommentData has just inserted.
                                    getRecyclerView().mRecyclerView.scrollToPosition(1);
                                }
                            }
                        }, getStatisticCe(), getStatisticPage());
                    }
                });
            }
        });
        getBottomView().findViewById(R.id.feed_detail_item_comment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The comment icon jumps to the top and reloads from the first page, using the
                // Reset load type.
                getRecyclerView().mRecyclerView.scrollToPosition(0);
                onAttachData(AttachDataType.Reset);
            }
        });
        bottomCommentView = (TextView) getBottomView().findViewById(R.id.feed_detail_item_comment_count);
        getBottomView().findViewById(R.id.feed_detail_item_like).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (feedInfo != null && feedInfo.reviewStatus == UiFeedInfo.ReviewStatus.UNKNOWN) {
                    showLocalToast(R.string.album_feed_in_review);
                    return;
                }
                InfoAuthManager.getInstance().checkUserInfo(FeedDetailFragment.this).filter(new Predicate<InfoAuthManager.CheckUserInfoResult>() {
                    @Override
                    public boolean test(InfoAuthManager.CheckUserInfoResult r) throws Exception {
                        return r.isUserInfoComplete;
                    }
                }).subscribe(new Consumer<InfoAuthManager.CheckUserInfoResult>() {
                    @Override
                    public void accept(InfoAuthManager.CheckUserInfoResult r) throws Exception {
                        // Runs only after the profile check passes; see updateLiked for the local
                        // toggle and the server call.
                        updateLiked();
                    }
                });
            }
        });
        bottomLikeView = (TextView) getBottomView().findViewById(R.id.feed_detail_item_like_count);
        bottomLikeIcon = (ImageView) getBottomView().findViewById(R.id.feed_detail_item_like_icon);
        getBottomView().findViewById(R.id.feed_detail_item_favorite).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (feedInfo != null && feedInfo.reviewStatus == UiFeedInfo.ReviewStatus.UNKNOWN) {
                    showLocalToast(R.string.album_feed_in_review);
                    return;
                }
                InfoAuthManager.getInstance().checkUserInfo(FeedDetailFragment.this).filter(new Predicate<InfoAuthManager.CheckUserInfoResult>() {
                    @Override
                    public boolean test(InfoAuthManager.CheckUserInfoResult r) throws Exception {
                        return r.isUserInfoComplete;
                    }
                }).subscribe(new Consumer<InfoAuthManager.CheckUserInfoResult>() {
                    @Override
                    public void accept(InfoAuthManager.CheckUserInfoResult r) throws Exception {
                        updateFavorite();
                    }
                });
            }
        });
        bottomFavoriteView = (TextView) getBottomView().findViewById(R.id.feed_detail_item_favorite_count);
        bottomFavoriteIcon = (ImageView) getBottomView().findViewById(R.id.feed_detail_item_favorite_icon);
        getBottomView().findViewById(R.id.feed_detail_item_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (feedInfo != null && feedInfo.reviewStatus == UiFeedInfo.ReviewStatus.UNKNOWN) {
                    showLocalToast(R.string.album_feed_in_review);
                    return;
                }
                // If the share panel is already open, the click is ignored; the feed id is set
                // before show so the panel shares this feed.
                if (!feedShareView.isShowing()) {
                    feedShareView.setFeedId(feedId);
                    feedShareView.show();
                }
            }
        });
        // Created last in initView; the share click listener and onBackPressed both use it, so
        // initView must run before either of them.
        feedShareView = new FeedShareView(this, (ViewGroup) rootView);
    }

    @Override
    protected long getNextRequestIdx() {
        return latestRequestIdx;
    }

    @Override
    protected void requestData(long requestIdx, RequestDataCallback callback) {
        // Each page request reloads the whole chain, from the feed through the album to the
        // comments.
        requestFeedInfo(requestIdx, callback);
    }

    /**
     * On a server result that is a UiFeedInfo, feedInfo, albumId and albumName are replaced by the
     * server values. Otherwise the existing feedInfo is kept, or else it is looked up in the cache
     * by the albumId parsed from the URI. If there is still no feed, the callback reports failure
     * and no comments are requested.
     */
    protected void requestFeedInfo(final long requestIdx, final RequestDataCallback callback) {
        QiyiLog.d(tag(), "requestFeedInfo : " + feedInfo);
        SharedAlbumDataManager.getInstance().getFeedByIdFromServer(feedId, new SharedAlbumDataManager.AlbumShareCallback() {
            @Override
            public void onFinish(boolean result, Object data) {
                QiyiLog.d(tag(), "requestFeedInfo getFeedByIdFromServer.onFinish : " + result + ", " + data + ", " + data + ", " + feedInfo);
                if (data != null && data instanceof UiFeedInfo) {
                    feedInfo = (UiFeedInfo) data;
                    albumId = feedInfo.albumId;
                    albumName = feedInfo.albumName;
                    requestAlbumInfo(requestIdx, callback);
                } else {
                    if (feedInfo == null) {
                        feedInfo = SharedAlbumDataManager.getInstance().getFeedFromCache(String.valueOf(albumId), feedId);
                        QiyiLog.w(tag(), "requestFeedInfo : getFeedFromCache : " + feedInfo);
                    }
                    if (feedInfo == null) {
                        callback.onResult(false, null, false);
                    } else {
                        requestAlbumInfo(requestIdx, callback);
                    }
                }
            }
        });
    }

    /**
     * The album is looked up in the cache first. The server is asked only on a cache miss when the
     * screen was opened from the home feed. In every path the comment request still follows, so an
     * album failure never blocks the comments.
     */
    protected void requestAlbumInfo(final long requestIdx, final RequestDataCallback callback) {
        UiAlbumInfo uiAlbumInfo = SharedAlbumDataManager.getInstance().getAlbumByIdFromCache(String.valueOf(albumId));
        if (uiAlbumInfo == null && isFromHomeFeed) {
            SharedAlbumDataManager.getInstance().getAlbumByIdFromServer(this, String.valueOf(albumId), new SharedAlbumDataManager.AlbumShareCallback() {
                @Override
                public void onFinish(boolean result, Object data) {
                    if (result && data != null && data instanceof UiAlbumInfo) {
                        updateBottomAlbumArea((UiAlbumInfo) data);
                    }
                    requestCommentInfo(requestIdx, callback);
                }
            });
        } else {
            // On a cache miss outside the home-feed path, uiAlbumInfo is null and
            // updateBottomAlbumArea does nothing.
            updateBottomAlbumArea(uiAlbumInfo);
            requestCommentInfo(requestIdx, callback);
        }
    }

    /**
     * The view changes are posted with runOnUiThread because this method is reached from network
     * callbacks. The album bar is shown only for home-feed entries where isInAlbum passes, and
     * tapping it opens that album's feed tab.
     */
    protected void updateBottomAlbumArea(final UiAlbumInfo uiAlbumInfo) {
        if (uiAlbumInfo != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isFromHomeFeed && isInAlbum(uiAlbumInfo)) {
                        bottomAlbumArea.setVisibility(View.VISIBLE);
                        bottomAlbumArea.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                QiyiLog.d(tag(), "bottomView album onClick : " + albumId);
                                try {
                                    // A failure to start the album screen is caught and ignored,
                                    // so the tap simply does nothing.
                                    startActivity(SchemeUtil.getAlbumFeedTabScheme(albumId, false));
                                } catch (Exception e) {

                                }
                            }
                        });
                        ((TextView) bottomAlbumArea.findViewById(R.id.feed_detail_bottom_album_name)).setText(albumName);
                    } else {
                        bottomAlbumArea.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    /**
     * In search mode, each page is added to continuousDataList. Example: gotoCommentId is 42; page
     * 1 has hasMore=true and no 42, so the next page is requested; page 2 contains 42, so the
     * callback gets both pages. A failed request or a page with hasMore=false also ends the
     * search, because hasComment is still true.
     */
    protected void requestCommentInfo(final long requestIdx, final RequestDataCallback callback) {
        QiyiLog.d(tag(), "requestCommentInfo : " + requestIdx + ", " + gotoCommentId);
        if (gotoCommentId > 0) {
            // Keep loading pages until the target comment is loaded or no more pages remain
            invokeRequestCommentInfo(requestIdx, new RequestDataCallback<List<FeedCommentListBean>>() {
                @Override
                public void onResult(boolean result, List<FeedCommentListBean> data, boolean hasMore) {
                    boolean hasComment = true;
                    if (result && data != null) {
                        continuousDataList.addAll(data);
                        if (hasMore) {
                            hasComment = false;
                            for (FeedCommentListBean item : data) {
                                // Pages with null or empty content are skipped in the search but
                                // were already added to continuousDataList above.
                                if (item.data != null && item.data.content != null && item.data.content.size() != 0) {
                                    for (FeedCommentListBean.FeedCommentListItemBean itemItem : item.data.content) {
                                        if (itemItem.commentId == gotoCommentId) {
                                            hasComment = true;
                                            break;
                                        }
                                    }
                                    if (hasComment) {
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    QiyiLog.d(tag(), "requestCommentInfo : " + requestIdx + ", " + hasComment);
                    if (hasComment) {
                        callback.onResult(result, continuousDataList, hasMore);
                    } else {
                        // Uses getNextRequestIdx rather than requestIdx, because
                        // invokeRequestCommentInfo has just stored the server's cursor before this
                        // callback ran.
                        requestCommentInfo(getNextRequestIdx(), callback);
                    }
                }
            });
        } else {
            invokeRequestCommentInfo(requestIdx, callback);
        }
    }

    /**
     * Any HTTP 200 counts as success, even with no body, in which case the list is empty and
     * hasMore is false. latestRequestIdx is updated before the callback so that callers reading
     * getNextRequestIdx inside it get the new cursor. A non-200 response or a transport failure
     * reports false with null data.
     */
    protected void invokeRequestCommentInfo(final long requestIdx, final RequestDataCallback callback) {
        QiyiLog.d(tag(), "invokeRequestCommentInfo : " + requestIdx);
        LemonApi.getInstance().getFeedCommentList(feedId, requestIdx, new Callback<FeedCommentListBean>() {
            @Override
            public void onResponse(Call<FeedCommentListBean> call, retrofit2.Response<FeedCommentListBean> response) {
                QiyiLog.d(tag(), "invokeRequestCommentInfo.onResponse : " + requestIdx + ", " + response.code());
                if (response.code() == 200) {
                    boolean hasMore = false;
                    FeedCommentListBean resp = response.body();
                    if (resp != null) {
                        if (resp.data != null) {
                            hasMore = resp.data.has_more;
                            latestRequestIdx = resp.data.index;
                        }
                    }
                    List<FeedCommentListBean> infos = new ArrayList<>();
                    // The single page is wrapped in a one-element list to fit the list-typed
                    // callback. A page without a body or data is left out, so the list may be empty.
                    if (resp != null && resp.data != null) {
                        infos.add(resp);
                    }
                    callback.onResult(true, infos, hasMore);
                } else {
                    callback.onResult(false, null, false);
                }
            }

            @Override
            public void onFailure(Call<FeedCommentListBean> call, Throwable t) {
                callback.onResult(false, null, false);
            }
        });
    }

    @Override
    protected int attachTitleLayoutId() {
        return R.layout.item_feed_detail_title;
    }

    @Override
    protected BaseRvItemInfo getItemInfo(final List<FeedCommentListBean> feedCommentListBeans) {
        // The header row always holds the current feedInfo, whatever the comment pages contain.
        return new BaseRvItemInfo(null, feedInfo, ItemViewType.VIEW_FEED_DETAIL_INFO);
    }

    @Override
    protected BaseRvItemInfo getItemEmpty(List<FeedCommentListBean> feedDetailItemBeans) {
        // Placeholder row that the base class uses when no comment rows exist; the deletion path
        // in obtainMessage and fakeCommentData also add and remove it.
        return new BaseRvItemInfo(null, 0, ItemViewType.VIEW_FEED_DETAIL_EMPTY);
    }

    @Override
    protected List<BaseRvItemInfo> getItemItem(final List<FeedCommentListBean> feedCommentListBeans) {
        List<BaseRvItemInfo> infos = new ArrayList<>();
        if (feedCommentListBeans != null) {
            for (FeedCommentListBean data : feedCommentListBeans) {
                if (data.data.content != null) {
                    for (int i = 0; i < data.data.content.size(); ++i) {
                        infos.add(new BaseRvItemInfo(null, data.data.content.get(i), ItemViewType.VIEW_FEED_DETAIL_ITEM));
                    }
                }
            }
        }
        return infos;
    }

    @Override
    protected long getInitRequestIdx() {
        // First page cursor; later pages use the value stored in latestRequestIdx.
        return 0;
    }

    @Override
    protected int attachBottomLayoutId() {
        return R.layout.item_feed_detail_bottom;
    }

    @Override
    protected boolean hasItemItems(List<FeedCommentListBean> datas) {
        for (BaseRvItemInfo info : getInfos()) {
            if (info != null && info.getViewType() == ItemViewType.VIEW_FEED_DETAIL_ITEM) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected boolean isItemEqual(BaseRvItemInfo l, BaseRvItemInfo r) {
        if (l.getViewType() == r.getViewType()) {
            if (l.getViewType() == ItemViewType.VIEW_FEED_DETAIL_ITEM) {
                return ((FeedCommentListBean.FeedCommentListItemBean) l.getData()).commentId == ((FeedCommentListBean.FeedCommentListItemBean) r.getData()).commentId;
            } else {
                return true;
            }
        }
        return false;
    }

    @Override
    public String getStatisticPage() {
        return "feeddetail";
    }

    private boolean hasSendStatisticInfo = false;
    private boolean hasSendStatisticItems = false;

    @Override
    protected void refreshData(AttachDataType type, List<FeedCommentListBean> datas, boolean cached) {
        super.refreshData(type, datas, cached);
        if (!hasSendStatisticInfo) {
            hasSendStatisticInfo = true;
            StatisticService.getInstance().OnBlockShow(getStatisticCe(), getStatisticPage(), "content");
        }
        if (!hasSendStatisticItems && hasItemItems(datas)) {
            hasSendStatisticItems = true;
            StatisticService.getInstance().OnBlockShow(getStatisticCe(), getStatisticPage(), "comment");
        }
        setBottomCount(bottomCommentView, feedInfo != null ? feedInfo.commentCount : 0);
        setBottomCount(bottomLikeView, feedInfo != null ? feedInfo.likedCount : 0);
        setBottomCount(bottomFavoriteView, feedInfo != null ? feedInfo.favoritesCount : 0);
        setBottomLiked(feedInfo != null && feedInfo.liked);
        setBottomFavorite(feedInfo != null && feedInfo.favorite);
        if (gotoCommentId > 0) {
            int pos = -1;
            for (int i = 0; i < getInfos().size(); ++i) {
                BaseRvItemInfo item = getInfos().get(i);
                // The rows are searched after super.refreshData has rebuilt them, so pos is an
                // index into the current list.
                if (item.getData() instanceof FeedCommentListBean.FeedCommentListItemBean && ((FeedCommentListBean.FeedCommentListItemBean) item.getData()).commentId == gotoCommentId) {
                    pos = i;
                    break;
                }
            }
            if (pos >= 0) {
                getRecyclerView().mRecyclerView.scrollToPosition(pos);
            }
        }
        gotoCommentId = -1;
        continuousDataList.clear();
        // Position 1 is the first comment under the header; the jump happens only on a Reset load
        // that has comments, and isToFeedComment is then cleared so it happens once.
        if (type == AttachDataType.Reset && isToFeedComment && hasItemItems(datas)) {
            getRecyclerView().mRecyclerView.scrollToPosition(1);
        }
        isToFeedComment = false;
    }

    @Override
    public void obtainMessage(int what, final Object param) {
        super.obtainMessage(what, param);
        // For comment clicks, param is a Pair of the comment id and a second value. That second
        // value is either the More or Comment click constant of FeedDetailItemView, or else the id
        // of the clicked reply, which findReplyItemBean then looks up.
        if (what == Constant.REQUEST_CODE_ITEM_CLICK_FEED_DETAIL_ITEM && param != null) {
            final Pair<Long, Long> clickData = (Pair<Long, Long>) param;
            QiyiLog.d(TAG, "obtainMessage : ITEM_CLICK_FEED_DETAIL_ITEM : " + clickData.first + ", " + clickData.second);
            // "More" opens the comment detail screen for a result; a replied result there triggers
            // a quiet reload in onActivityResult.
            if (clickData.second == FeedDetailItemView.FeedDetailItem_Click_Msg_More) {
                Pair<FeedCommentListBean.FeedCommentListItemBean, Integer> commentPair = findCommentItemBean(clickData.first);
                if (commentPair != null && commentPair.first != null) {
                    startActivityForResult(FeedCommentDetailFragment.buildScheme(albumId, feedId, commentPair.first.commentId, commentPair.first, 0, null), RequestCodeCommentDetail);
                }
                StatisticService.getInstance().OnRseatClickFeed(getStatisticCe(), getStatisticPage(), "comment", "morecomment", String.valueOf(feedId));
            } else {
                Pair<FeedCommentListBean.FeedCommentListItemBean, Integer> commentPair = findCommentItemBean(clickData.first);
                if (commentPair != null && commentPair.first != null) {
                    // Any second value other than the Comment constant is taken as a reply id.
                    final boolean isReply = clickData.second != FeedDetailItemView.FeedDetailItem_Click_Msg_Comment;
                    boolean isMine = false;
                    if (isReply) {
                        Pair<FeedCommentListBean.FeedCommentListReplyItemBean, Integer> replyPair = findReplyItemBean(clickData.second, commentPair.first.replies);
                        if (replyPair != null && replyPair.first != null) {
                            isMine = isMine(replyPair.first.uid);
                        }
                    } else {
                        isMine = isMine(commentPair.first.uid);
                    }
                    // The user's own comment or reply opens the Delete menu; anyone else's opens
                    // the reply input after the profile check.
                    if (isMine) {
                        long commentId = commentPair.first.commentId;
                        long replyId = -1;
                        if (isReply) {
                            Pair<FeedCommentListBean.FeedCommentListReplyItemBean, Integer> replyPair = findReplyItemBean(clickData.second, commentPair.first.replies);
                            if (replyPair != null && replyPair.first != null) {
                                replyId = replyPair.first.commentId;
                            }
                        }
                        feedDetailMenuViewCtrl.show(FeedDetailMenuViewCtrl.MenuType.Delete, feedId, feedInfo != null ? feedInfo.postId : -1, commentId, replyId, this, new FeedDetailMenuViewCtrl.FeedDetailMenuViewCtrlCallback() {
                            @Override
                            public void onMenuResult(boolean result) {
                                QiyiLog.d(tag(), "obtainMessage : onMenuResult : delete : " + result + ", " + clickData.first + ", " + clickData.second);
                                if (result) {
                                    if (clickData.second == FeedDetailItemView.FeedDetailItem_Click_Msg_Comment) {
                                        // The row index was found at click time, so it is checked
                                        // against the current list size before removal. If only
                                        // the header row is left, an empty row is added. The
                                        // comment count drops by one but never below 0.
                                        if (commentPair.second >= 0 && commentPair.second < getInfos().size()) {
                                            getInfos().remove((int) commentPair.second);
                                            if (getInfos().size() == 1) {
                                                getInfos().add(getItemEmpty(null));
                                            }
                                            updateView();
                                            if (feedInfo != null) {
                                                feedInfo.commentCount = feedInfo.commentCount > 0 ? feedInfo.commentCount - 1 : 0;
                                                setBottomCount(bottomCommentView, feedInfo.commentCount);
                                                updateViewByPosition(0);
                                            }
                                        }
                                    } else {
                                        Pair<FeedCommentListBean.FeedCommentListReplyItemBean, Integer> replyPair = findReplyItemBean(clickData.second, commentPair.first.replies);
                                        // Deleting a reply removes it from the comment's reply
                                        // list, lowers replyCount (never below 0) and redraws only
                                        // that comment's row.
                                        if (replyPair != null && commentPair.first.replies != null && replyPair.second >= 0 && replyPair.second < commentPair.first.replies.size()) {
                                            commentPair.first.replyCount = commentPair.first.replyCount > 0 ? commentPair.first.replyCount - 1 : 0;
                                            commentPair.first.replies.remove((int) replyPair.second);
                                            updateViewByPosition(commentPair.second);
                                        }
                                    }
                                }
                            }
                        });
                    } else {
                        InfoAuthManager.getInstance().checkUserInfo(this).filter(new Predicate<InfoAuthManager.CheckUserInfoResult>() {
                            @Override
                            public boolean test(InfoAuthManager.CheckUserInfoResult r) throws Exception {
                                return r.isUserInfoComplete;
                            }
                        }).subscribe(new Consumer<InfoAuthManager.CheckUserInfoResult>() {
                            @Override
                            public void accept(InfoAuthManager.CheckUserInfoResult r) throws Exception {
                                final Pair<FeedCommentListBean.FeedCommentListReplyItemBean, Integer> replyPair = findReplyItemBean(clickData.second, commentPair.first.replies);
                                // Replying to a reply targets that reply's author; replying to a
                                // comment targets the comment's author.
                                final String replyName = isReply ? (replyPair != null && replyPair.first != null ? replyPair.first.uname : null) : commentPair.first.uname;
                                feedCommentReplyViewCtrl.show(albumId, feedId, commentPair.first.commentId, isReply ? (replyPair != null && replyPair.first != null ? replyPair.first.commentId : -1) : -1, replyName, true, FeedDetailFragment.this, new FeedDetailReplyViewCtrl.FeedCommentReplyViewCtrlCallback() {
                                    @Override
                                    public void onReplyResult(boolean result, long albumId, long feedId, String name, String content, long replyId) {
                                        QiyiLog.d(tag(), "obtainMessage : onReplyResult : " + result);
                                        if (result) {
                                            refreshByStealth();
                                        }
                                    }

                                    @Override
                                    public void onReplyResultFake(boolean result, long albumId, long feedId, String name, String content, long replyId) {
                                        // For replies to comments, only the real result triggers a
                                        // reload; the fake result is just logged.
                                        QiyiLog.d(tag(), "obtainMessage : onReplyResultFake : " + result);
                                    }
                                }, getStatisticCe(), getStatisticPage());
                            }
                        });
                    }
                }
                StatisticService.getInstance().OnRseatClickFeed(getStatisticCe(), getStatisticPage(), "comment", "entercomment", String.valueOf(feedId));
            }
        } else if (what == Constant.REQUEST_CODE_ITEM_CLICK_FEED_DETAIL_INFO_PIC && param != null) {
            // Here param is the tapped picture's index. isRefresh makes the next onResume reload
            // quietly; a replied result also reloads, with an argument of 500 to refreshByStealth.
            startActivityForResult(SchemeUtil.getHomeFeedMediaDetailScheme(String.valueOf(albumId), feedId, (int) param, true, isFromHomeFeed), RequestCodeMediaDetail);
            isRefresh = true;
        } else if (what == Constant.REQUEST_CODE_ITEM_CLICK_FEED_DETAIL_ITEM_USER && param != null) {
            Pair<Long, Object> pair = (Pair<Long, Object>) param;
            // For a user click, param's first value is the user id passed to the user center.
            UserCenterFragment.show((BaseActivity) getActivity(), (long) pair.first);
        }
    }

    /**
     * Builds a local comment row from the current user's profile. Name and avatar fall back to the
     * passport values when verified info is missing or empty. Organization and title use
     * organization with title, or else college with depart. The row goes at index 1, under the
     * header, after any lone empty row is removed first.
     */
    protected void fakeCommentData(long commentId, String comment) {
        if (getInfos().size() == 2 && getInfos().get(1).getViewType() == ItemViewType.VIEW_FEED_DETAIL_EMPTY) {
            getInfos().remove(1);
        }
        VerifiedUserInfoDataBean userInfoDataBean = InfoAuthManager.getInstance().getUserInfoData();
        FeedCommentListBean.FeedCommentListItemBean data = new FeedCommentListBean.FeedCommentListItemBean();
        data.albumId = albumId;
        data.feedId = feedId;
        data.commentId = commentId;
        data.content = comment;
        // Long.parseLong throws NumberFormatException if the passport user id string is not a
        // number.
        data.uid = Long.parseLong(PassportService.getInstance().getUserId());
        data.uname = userInfoDataBean == null || StringUtil.isEmpty(userInfoDataBean.userName) ? PassportService.getInstance().getPassportName() : userInfoDataBean.userName;
        data.profilePic = userInfoDataBean == null || StringUtil.isEmpty(userInfoDataBean.avatarUrl) ? PassportService.getInstance().getPassportIcon() : userInfoDataBean.avatarUrl;
        if (userInfoDataBean != null) {
            if (!StringUtil.isEmpty(userInfoDataBean.organization)) {
                data.organization = userInfoDataBean.organization;
                data.title = userInfoDataBean.title;
            } else {
                data.organization = userInfoDataBean.college;
                data.title = userInfoDataBean.depart;
            }
        }
        data.createTime = FeedDetailInfoView.getTimeStr(SystemInfoService.getInstance().getTimestamp());
        // A top-level comment is addressed to the feed's creator; uid 0 and an empty name are used
        // while feedInfo is null.
        data.replyUid = feedInfo != null ? feedInfo.creatorUid : 0;
        data.replyUname = feedInfo != null ? feedInfo.creatorNickName : "";
        data.replyCount = 0;
        getInfos().add(1, new BaseRvItemInfo(null, data, ItemViewType.VIEW_FEED_DETAIL_ITEM));
        updateView();
    }

    /**
     * Builds a local reply from the current user's profile, addressed to targetData when given, or
     * else to the comment's author. It is put at the head of commentData.replies, which must be
     * non-null, and only row pos is redrawn.
     */
    protected void fakeReplyData(FeedCommentListBean.FeedCommentListItemBean commentData, int pos, FeedCommentListBean.FeedCommentListReplyItemBean targetData, long commentId, String comment) {
        VerifiedUserInfoDataBean userInfoDataBean = InfoAuthManager.getInstance().getUserInfoData();
        FeedCommentListBean.FeedCommentListReplyItemBean data = new FeedCommentListBean.FeedCommentListReplyItemBean();
        data.albumId = albumId;
        data.feedId = feedId;
        data.uid = Long.parseLong(PassportService.getInstance().getUserId());
        data.uname = userInfoDataBean == null || StringUtil.isEmpty(userInfoDataBean.userName) ? PassportService.getInstance().getPassportName() : userInfoDataBean.userName;
        data.profilePic = userInfoDataBean == null || StringUtil.isEmpty(userInfoDataBean.avatarUrl) ? PassportService.getInstance().getPassportIcon() : userInfoDataBean.avatarUrl;
        data.createTime = FeedDetailInfoView.getTimeStr(SystemInfoService.getInstance().getTimestamp());
        if (targetData != null) {
            data.replyUname = targetData.uname;
            data.replyUid = targetData.uid;
        } else {
            data.replyUname = commentData.uname;
            data.replyUid = commentData.uid;
        }
        data.commentId = commentId;
        data.content = comment;
        commentData.replyCount++;
        commentData.replies.add(0, data);
        updateViewByPosition(pos);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        QiyiLog.d(tag(), "onActivityResult : " + requestCode + ", " + resultCode);
        // Result codes are compared only inside the matching request-code branch, because both
        // result codes equal 1.
        if (requestCode == RequestCodeCommentDetail) {
            if (resultCode == ResultCodeCommentDetailReplied) {
                refreshByStealth();
            }
        } else if (requestCode == RequestCodeMediaDetail) {
            if (resultCode == ResultCodeMediaDetailReplied) {
                refreshByStealth(500);
            }
        }
    }

    @Override
    protected boolean onBackPressed() {
        if (feedShareView.isShowing()) {
            feedShareView.dismiss();
            return true;
        }
        return false;
    }

    /**
     * Counts of 0 or less show as blank; for example 0 shows "" and 3 shows "3".
     */
    private void setBottomCount(TextView bottomCountView, long count) {
        if (count > 0) {
            bottomCountView.setText(String.valueOf(count));
        } else {
            bottomCountView.setText("");
        }
    }

    private void setBottomLiked(boolean liked) {
        bottomLikeIcon.setBackgroundResource(liked ? R.drawable.icon_like : R.drawable.icon_like_default);
    }

    /**
     * Optimistic toggle: for example, liked=true with count 5 becomes liked=false with count 4,
     * and a count of 0 stays 0. The new state goes to the cache and then the server; the server
     * reply is only logged, so local state is never rolled back.
     */
    protected void updateLiked() {
        QiyiLog.d(tag(), "updateLiked : " + feedInfo);
        if (feedInfo != null) {
            QiyiLog.d(tag(), "updateLiked : " + feedInfo.liked + ", " + feedInfo.likedCount);
            if (feedInfo.liked) {
                feedInfo.likedCount = feedInfo.likedCount > 0 ? feedInfo.likedCount - 1 : 0;
            } else {
                feedInfo.likedCount++;
            }
            feedInfo.liked = !feedInfo.liked;
            setBottomCount(bottomLikeView, feedInfo.likedCount);
            setBottomLiked(feedInfo.liked);

            SharedAlbumDataManager.getInstance().setFeedLikeInCache(feedInfo.feedId, feedInfo.liked);

            LemonApi.getInstance().likeFeed(feedId, feedInfo.liked, new Callback<FeedCommentResultBean>() {
                @Override
                public void onResponse(Call<FeedCommentResultBean> call, Response<FeedCommentResultBean> response) {
                    QiyiLog.d(tag(), "updateLiked.onResponse : , " + response.code());
                }

                @Override
                public void onFailure(Call<FeedCommentResultBean> call, Throwable t) {
                    QiyiLog.w(tag(), "updateLiked.onFailure : " + t);
                }
            });
        }
    }

    private void setBottomFavorite(boolean favorite) {
        bottomFavoriteIcon.setBackgroundResource(favorite ? R.drawable.icon_favorite : R.drawable.icon_favorite_default);
    }

    /**
     * Same optimistic pattern as updateLiked: the count and flag change locally, the cache is
     * updated, and the server call's reply is only logged.
     */
    protected void updateFavorite() {
        QiyiLog.d(tag(), "updateFavorite : " + feedInfo);
        if (feedInfo != null) {
            QiyiLog.d(tag(), "updateFavorite : " + feedInfo.favorite + ", " + feedInfo.favoritesCount);
            if (feedInfo.favorite) {
                feedInfo.favoritesCount = feedInfo.favoritesCount > 0 ? feedInfo.favoritesCount - 1 : 0;
            } else {
                feedInfo.favoritesCount++;
            }
            feedInfo.favorite = !feedInfo.favorite;
            setBottomCount(bottomFavoriteView, feedInfo.favoritesCount);
            setBottomFavorite(feedInfo.favorite);

            SharedAlbumDataManager.getInstance().setFeedFavoriteInCache(feedInfo.feedId, feedInfo.favorite);

            LemonApi.getInstance().setFeedFavorite(feedId, feedInfo.favorite, new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    QiyiLog.d(tag(), "updateFavorite.onResponse : , " + response.code());
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    QiyiLog.w(tag(), "updateFavorite.onFailure : " + t);
                }
            });
        }
    }

    /**
     * Linear scan over the current rows; it returns the comment and its row index, or null if no
     * row has that id. Callers use the index for removal and redraws.
     */
    private Pair<FeedCommentListBean.FeedCommentListItemBean, Integer> findCommentItemBean(long commentId) {
        for (int i = 0; i < getInfos().size(); ++i) {
            BaseRvItemInfo itemInfo = getInfos().get(i);
            if (itemInfo.getData() != null && itemInfo.getData() instanceof FeedCommentListBean.FeedCommentListItemBean) {
                FeedCommentListBean.FeedCommentListItemBean itemItemInfo = (FeedCommentListBean.FeedCommentListItemBean) itemInfo.getData();
                if (itemItemInfo.commentId == commentId) {
                    return new Pair<>(itemItemInfo, i);
                }
            }
        }
        return null;
    }

    /**
     * Returns the reply and its index in replies, or null when replies is null or no entry has
     * that id.
     */
    private Pair<FeedCommentListBean.FeedCommentListReplyItemBean, Integer> findReplyItemBean(long commentId, List<FeedCommentListBean.FeedCommentListReplyItemBean> replies) {
        if (replies != null) {
            for (int i = 0; i < replies.size(); ++i) {
                FeedCommentListBean.FeedCommentListReplyItemBean replyItem = replies.get(i);
                if (replyItem != null && replyItem.commentId == commentId) {
                    return new Pair<>(replyItem, i);
                }
            }
        }
        return null;
    }

    /**
     * Compares the string form of uid with the passport user id; for example uid 123 matches
     * "123".
     */
    public static boolean isMine(long uid) {
        return String.valueOf(uid).equals(PassportService.getInstance().getUserId());
    }

    /**
     * Uses only the cached album: on a cache miss the user is never treated as admin.
     */
    private boolean isAdmin(long albumId) {
        UiAlbumInfo uiAlbumInfo = SharedAlbumDataManager.getInstance().getAlbumByIdFromCache(String.valueOf(albumId));
        return uiAlbumInfo != null ? uiAlbumInfo.getAdminUid() == PassportService.getInstance().getUserIdAsLong() : false;
    }

    /**
     * Any non-personal album counts as joined; a personal album counts only when the current
     * user's id is among its members, and null members are skipped.
     */
    private boolean isInAlbum(UiAlbumInfo uiAlbumInfo) {
        if (uiAlbumInfo != null) {
            if (uiAlbumInfo.getSharedAlbumType() != SharedAlbumType.PERSONAL) {
                return true;
            }
            if (uiAlbumInfo.getMembers() != null) {
                for (UiMember member : uiAlbumInfo.getMembers()) {
                    if (member != null && member.uid == PassportService.getInstance().getUserIdAsLong()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private UiFeedInfo fakeDataFeedInfo() {
        UiFeedInfo data = new UiFeedInfo();
        data.albumId = albumId;
        data.albumName = albumName;
        data.description = "致虚极，守静笃，万物并作，吾以观复。夫物芸芸，各复归其根。归根曰静，是谓复命。复命曰常，知常曰明，不知常曰妄作，凶。知常容，容乃公，公乃王，乃天，天乃道，道乃久，没身不殆。";
        data.creatorIcon = "https://cdn2.ettoday.net/images/3606/3606582.jpg";
        data.creatorNickName = "特朗普";
        data.creatorUid = 222;
        data.createTime = "1551765910000";
        data.commentCount = 128;
        data.likedCount = 168;
        data.liked = false;
        data.mediaList = new ArrayList<>();
        String[] fake_pics = {"http://imgsrc.baidu.com/forum/pic/item/c68d740e0cf3d7ca6df0b13bff1fbe096a63a9ac.jpg"
                , "http://imgsrc.baidu.com/forum/pic/item/fa6d7b1ed21b0ef4b2841613d0c451da80cb3eba.jpg"
                , "http://imgsrc.baidu.com/forum/pic/item/d42dbf014a90f603a9dc120a3412b31bb151edbb.jpg"
                , "http://imgsrc.baidu.com/forum/pic/item/9653c5cec3fdfc03337e6df5d93f8794a5c226ac.jpg"
                , "http://imgsrc.baidu.com/forum/pic/item/645c3c87e950352af20eab455e43fbf2b3118bbb.jpg"
                , "http://imgsrc.baidu.com/forum/pic/item/1db96b224f4a20a4491fb28a9d529822730ed0ad.jpg"
                , "http://imgsrc.baidu.com/forum/pic/item/c9a5364e251f95ca5cf41cfbc4177f3e660952ad.jpg"
                , "http://imgsrc.baidu.com/forum/pic/item/cb65d7c8a786c917ef6ddc74c43d70cf3ac75744.jpg"
        };
        for (int i = 0; i < fake_pics.length; ++i) {
            UiMediaInfo mediaBean = new UiMediaInfo();
            mediaBean.setFilePath(fake_pics[i]);
            data.mediaList.add(mediaBean);
        }
        return data;
    }

    private FeedCommentListBean fakeDataCommentList(long startCommentId) {
        final long totalCount = 50;
        final long pageSize = 20;
        FeedCommentListBean fakeData = new FeedCommentListBean();
        fakeData.data = new FeedCommentListBean.FeedCommentListDataBean();
        if (startCommentId < totalCount) {
            fakeData.data.has_more = startCommentId + pageSize < totalCount;
            fakeData.data.content = new ArrayList<>();
            for (long i = startCommentId + 1; i <= totalCount && i <= startCommentId + pageSize; ++i) {
                FeedCommentListBean.FeedCommentListItemBean data = new FeedCommentListBean.FeedCommentListItemBean();
                data.albumId = albumId;
                data.feedId = feedId;
                data.commentId = i;
                data.content = data.commentId + "_北冥有鱼，其名为鲲。鲲之大，不知其几千里也；化而为鸟，其名为鹏。鹏之背，不知其几千里也；怒而飞，其翼若垂天之云。是鸟也，海运则将徙于南冥。";
                data.profilePic = "http://img.jiaodong.net/pic/003/001/836/00300183633_5b122877.jpg";
                data.uname = "奥巴马";
                data.uid = Long.parseLong(PassportService.getInstance().getUserId());
                data.createTime = FeedDetailInfoView.getTimeStr(SystemInfoService.getInstance().getTimestamp() - Math.abs(Util.getRandomNumber()) % 1000000);
                data.replyCount = ((int) i) % 6;
                if (data.replyCount > 0) {
                    data.replies = new ArrayList<>();
                    for (int j = 0; j < data.replyCount; ++j) {
                        FeedCommentListBean.FeedCommentListReplyItemBean replyData = new FeedCommentListBean.FeedCommentListReplyItemBean();
                        replyData.albumId = albumId;
                        replyData.feedId = feedId;
                        replyData.commentId = i * 100 + j;
                        replyData.content = replyData.commentId + "_道可道，非常道；名可名，非常名。无名天地之始，有名万物之母。故常无欲，以观其妙；常有欲，以观其徼。此两者同出而异名，同谓之玄，玄之又玄，众妙之门。";
                        replyData.uname = "尼克斯";
                        replyData.uid = Long.parseLong(PassportService.getInstance().getUserId());
                        replyData.replyUname = j % 2 == 0 ? "罗斯福" : null;
                        replyData.replyUid = j % 2 == 0 ? 999 : 0;
                        data.replies.add(replyData);
                    }
                }
                fakeData.data.content.add(data);
            }
        } else {
            fakeData.data.has_more = false;
            fakeData.data.content = null;
        }
        return fakeData;
    }
}
