/*
 * Shows one feed comment and its replies. buildScheme packs album, feed and comment ids into a
 * scheme, plus optional JSON for the comment, a reply to jump to and a pending reply, and initView
 * reads them back. Loading runs requestData → requestFeedInfo (cached feed, else server) →
 * requestReplyInfo → invokeRequestReplyInfo, which pages using the index the server returns. With
 * a jump target, pages pile up in continuousDataList until that reply shows up. refreshData then
 * scrolls to it, clears the one-shot target and pending-reply state, and either opens the reply
 * dialog or inserts a local row and posts the reply.
 */
package com.iqiyi.lemon.ui.feed.fragment;

import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.iqiyi.lemon.R;
import com.iqiyi.lemon.app.LemonApplication;
import com.iqiyi.lemon.common.QiyiLog;
import com.iqiyi.lemon.common.activity.BaseActivity;
import com.iqiyi.lemon.common.widget.recyclerview.BaseRvItemInfo;
import com.iqiyi.lemon.common.widget.recyclerview.ItemViewType;
import com.iqiyi.lemon.service.data.LemonApi;
import com.iqiyi.lemon.service.data.bean.BaseBean;
import com.iqiyi.lemon.service.data.bean.FeedCommentListBean;
import com.iqiyi.lemon.service.data.bean.FeedCommentPublishReplyBean;
import com.iqiyi.lemon.service.data.bean.FeedCommentReplyListBean;
import com.iqiyi.lemon.service.data.bean.FeedCommentResultBean;
import com.iqiyi.lemon.service.passport.PassportService;
import com.iqiyi.lemon.service.systeminfo.SystemInfoService;
import com.iqiyi.lemon.ui.cert.bean.VerifiedUserInfoDataBean;
import com.iqiyi.lemon.ui.cert.manager.InfoAuthManager;
import com.iqiyi.lemon.ui.feed.item.FeedDetailInfoView;
import com.iqiyi.lemon.ui.feed.view.FeedDetailMenuViewCtrl;
import com.iqiyi.lemon.ui.feed.view.FeedDetailReplyViewCtrl;
import com.iqiyi.lemon.ui.localalbum.Constant;
import com.iqiyi.lemon.ui.localalbum.bean.UiFeedInfo;
import com.iqiyi.lemon.ui.mycenter.UserCenterFragment;
import com.iqiyi.lemon.ui.sharedalbum.model.SharedAlbumDataManager;
import com.iqiyi.lemon.utils.JsonUtil;
import com.iqiyi.lemon.utils.SchemeUtil;
import com.iqiyi.lemon.utils.StringUtil;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Type argument is one server page of replies; the list built from it holds the header item at
 * index 0, followed by one row per reply or by a single empty item.
 */
public class FeedCommentDetailFragment extends FeedDetailBaseFragment<FeedCommentReplyListBean> {
    private static final String QueryParamAlbumId = "albumId";
    private static final String QueryParamFeedId = "feedId";
    private static final String QueryParamCommentId = "commentId";
    private static final String QueryParamCommentInfo = "commentInfo";
    private static final String QueryParamGotoReplyId = "gotoReplyId";
    private static final String QueryParamReply = "replyBean";

    private long albumId = -1;
    private long feedId = -1;
    private long commentId = -1;
    /**
     * Parsed from the scheme's commentInfo JSON; stays null when absent or unparsable, which is
     * why later reads fall back to an empty name or uid 0.
     */
    private FeedCommentListBean.FeedCommentListItemBean commentItemBean = null;//网络请求--内容布局数据
    /**
     * Reply id to scroll to after the first load; values of 0 or less mean no target, and
     * refreshData resets it to -1 so it acts only once.
     */
    private long gotoReplyId = -1;

    /**
     * Pending reply from the scheme; refreshData consumes it once and then nulls it.
     */
    private QueryParamReplyBean queryParamReplyBean = null;

    private UiFeedInfo feedInfo = null;//数据缓存--标题数据
    private TextView bottomInputView;//回复输入框

    /**
     * Paging cursor copied from the last reply page's data.index; getNextRequestIdx returns it, so
     * the next request continues where the previous one stopped.
     */
    protected long latestRequestIdx = 0L;
    /**
     * Pages gathered across requests while searching for gotoReplyId; replaced by a new list in
     * refreshData so the next search starts empty.
     */
    protected List<FeedCommentReplyListBean> continuousDataList = new ArrayList<>();

    private FeedDetailReplyDialogFragment feedCommentReplyViewCtrl = new FeedDetailReplyDialogFragment();
    private FeedDetailMenuViewCtrl feedCommentMenuViewCtrl = new FeedDetailMenuViewCtrl();

    /**
     * Builds the detail scheme. With albumId 5, feedId 7, commentId 9, null beans and gotoReplyId
     * -1, the result is the base scheme plus "?albumId=5&feedId=7&commentId=9". A gotoReplyId of 0
     * is still appended, but requestReplyInfo and refreshData treat it as no target.
     */
    public static String buildScheme(long albumId, long feedId, long commentId, FeedCommentListBean.FeedCommentListItemBean commentItemBean, long gotoReplyId, QueryParamReplyBean replyBean) {
        StringBuilder sb = new StringBuilder(SchemeUtil.FEED_COMMENT_DETAIL_SCHEME);
        sb.append("?").append(QueryParamAlbumId).append("=").append(albumId);
        sb.append("&").append(QueryParamFeedId).append("=").append(feedId);
        sb.append("&").append(QueryParamCommentId).append("=").append(commentId);
        if (commentItemBean != null) {
            sb.append("&").append(QueryParamCommentInfo).append("=").append(JsonUtil.toJsonString(commentItemBean));
        }
        if (gotoReplyId >= 0) {
            sb.append("&").append(QueryParamGotoReplyId).append("=").append(gotoReplyId);
        }
        if (replyBean != null) {
            sb.append("&").append(QueryParamReply).append("=").append(JsonUtil.toJsonString(replyBean));
        }
        return sb.toString();
    }

    @Override
    protected int attachTitleLayoutId() {
        return R.layout.item_feed_detail_title;
    }

    @Override
    protected int attachBottomLayoutId() {
        return R.layout.item_feed_detail_bottom;
    }

    @Override
    protected void initView(View contentView, LayoutInflater inflater) {
        super.initView(contentView, inflater);

        // Reads the scheme's parameters back. All parsing sits in one outer try, so a missing or
        // non-numeric id stops at that line. For example, with no feedId, Long.parseLong(null)
        // throws, commentId stays -1, and the optional values are never read.
        Map<String, String> map = StringUtil.parseQuery(getUri().getQuery());
        try {
            albumId = Long.parseLong(map.get(QueryParamAlbumId));
            feedId = Long.parseLong(map.get(QueryParamFeedId));
            commentId = Long.parseLong(map.get(QueryParamCommentId));
            if (map.containsKey(QueryParamCommentInfo)) {
                try {
                    // A bad commentInfo payload is ignored on its own, so the optional values
                    // after it are still parsed.
                    commentItemBean = JSON.parseObject(map.get(QueryParamCommentInfo), FeedCommentListBean.FeedCommentListItemBean.class);
                }catch (Exception e){
                    //continue
                }
            }
            if (map.containsKey(QueryParamGotoReplyId)) {
                gotoReplyId = Long.parseLong(map.get(QueryParamGotoReplyId));
            }
            if (map.containsKey(QueryParamReply)) {
                try {
                    queryParamReplyBean = JSON.parseObject(map.get(QueryParamReply), QueryParamReplyBean.class);
                } catch (Exception e) {
                    QiyiLog.w(tag(), "initView : parse QueryParamReply failed : " + e);
                }
            }
        } catch (Exception e) {
            QiyiLog.w(tag(), "initView : " + e);
        }
        QiyiLog.d(tag(), "initView : " + albumId + ", " + feedId + ", " + commentId + ", " + commentItemBean + ", " + gotoReplyId + ", " + queryParamReplyBean);

        TextView title = getTitleView().findViewById(R.id.btn_feed_detail_title_center);
        title.setText(R.string.feed_comment_detail_title);
        // This screen shows a single comment, so the right title button and the album, comment,
        // like, favorite and share controls from the shared bottom layout are hidden, leaving only
        // the reply input.
        getTitleView().findViewById(R.id.btn_feed_detail_title_right).setVisibility(View.INVISIBLE);
        getBottomView().findViewById(R.id.feed_detail_bottom_album_area).setVisibility(View.GONE);
        getBottomView().findViewById(R.id.feed_detail_item_comment).setVisibility(View.GONE);
        getBottomView().findViewById(R.id.feed_detail_item_like).setVisibility(View.GONE);
        getBottomView().findViewById(R.id.feed_detail_item_favorite).setVisibility(View.GONE);
        getBottomView().findViewById(R.id.feed_detail_item_share).setVisibility(View.GONE);
        //底部输入框
        bottomInputView = getBottomView().findViewById(R.id.feed_detail_bottom_comment_input);
        //进入输入回复页面
        bottomInputView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reply dialog opens only when checkUserInfo emits a result whose user info is
                // complete; the filter drops incomplete results, so nothing further happens here
                // for them.
                InfoAuthManager.getInstance().checkUserInfo(FeedCommentDetailFragment.this)
                        .filter(new Predicate<InfoAuthManager.CheckUserInfoResult>() {
                            @Override
                            public boolean test(InfoAuthManager.CheckUserInfoResult checkUserInfoResult) throws Exception {
                                return checkUserInfoResult.isUserInfoComplete;
                            }
                        }).subscribe(new Consumer<InfoAuthManager.CheckUserInfoResult>() {
                    @Override
                    public void accept(InfoAuthManager.CheckUserInfoResult haveSetInfo) throws Exception {
                        //已设置用户信息
                        feedCommentReplyViewCtrl.show(albumId, feedId, commentId, -1, commentItemBean != null ? commentItemBean.uname : "", true,
                                FeedCommentDetailFragment.this,
                                new FeedDetailReplyViewCtrl.FeedCommentReplyViewCtrlCallback() {
                                    @Override
                                    public void onReplyResult(boolean isSuccess, long albumId, long feedId, String replyContent, String replyToUserName, long replyToCommentId) {
                                        // On a confirmed reply, mark the activity result and
                                        // reload quietly so the new reply arrives from the server;
                                        // the fake-result callback is left empty on this path.
                                        if (isSuccess) {
                                            setActivityResult(1);
                                            refreshByStealth();
                                        }
                                    }

                                    @Override
                                    public void onReplyResultFake(boolean isSuccess, long albumId, long feedId, String replyContent, String replyToUserName, long replyToCommentId) {

                                    }
                                }, getStatisticCe(), getStatisticPage());
                    }
                });
            }
        });
    }

    @Override
    protected long getInitRequestIdx() {
        // The first page is always requested with index 0; later pages use the server cursor.
        return 0;
    }

    @Override
    protected long getNextRequestIdx() {
        return latestRequestIdx;
    }

    @Override
    protected void requestData(final long requestPageIdx, final RequestDataCallback callback) {
        QiyiLog.d(tag(), "requestData : " + requestPageIdx);
        // Each page load, including the repeated loads made while searching for gotoReplyId, first
        // makes sure feedInfo is present.
        requestFeedInfo(requestPageIdx, callback);
    }

    protected void requestFeedInfo(final long requestPageIdx, final RequestDataCallback callback) {
        QiyiLog.d(tag(), "requestFeedInfo : " + feedInfo);
        // Checks the shared cache first; only on a miss does it fetch the feed from the server,
        // and replies are requested only once feedInfo is known.
        feedInfo = SharedAlbumDataManager.getInstance().getFeedFromCache(String.valueOf(albumId), feedId);
        QiyiLog.d(tag(), "requestFeedInfo : getFeedFromCache : " + feedInfo);
        if (feedInfo != null) {
            requestReplyInfo(requestPageIdx, callback);
        } else {
            SharedAlbumDataManager.getInstance().getFeedByIdFromServer(feedId, new SharedAlbumDataManager.AlbumShareCallback() {
                @Override
                public void onFinish(boolean success, Object obj) {
                    QiyiLog.d(tag(), "requestFeedInfo getFeedByIdFromServer.onFinish : " + success + ", " + obj + ", " + feedInfo);
                    // Anything other than a UiFeedInfo, including a null result, ends the load as
                    // a failure with no data and no further pages.
                    if (obj != null && obj instanceof UiFeedInfo) {
                        feedInfo = (UiFeedInfo) obj;
                        requestReplyInfo(requestPageIdx, callback);
                    } else {
                        callback.onResult(false, null, false);
                    }
                }
            });
        }
    }

    /**
     * 获取评论回复
     */
    protected void requestReplyInfo(final long requestPageIdx, final RequestDataCallback callback) {
        QiyiLog.d(tag(), "requestData : " + requestPageIdx);
        // Without a target, one page is delivered as is. With a target, each page is appended to
        // continuousDataList. Pages keep being fetched while the server reports more and the
        // target is not among the pages received so far. Either way, everything collected is then
        // delivered in one result.
        if (gotoReplyId <= 0) {
            //仅获取一页
            invokeRequestReplyInfo(requestPageIdx, callback);
        } else {
            //获取全部数据，直至可以找到此回复ID
            invokeRequestReplyInfo(requestPageIdx, new RequestDataCallback<List<FeedCommentReplyListBean>>() {
                @Override
                public void onResult(boolean isSuccess, List<FeedCommentReplyListBean> dataList, boolean hasMore) {
                    boolean deliverResult = true;
                    // A failed page skips the search, so deliverResult stays true and the failure
                    // goes out with whatever pages were already gathered.
                    if (isSuccess && dataList != null) {
                        //拼接目前已获取的数据
                        continuousDataList.addAll(dataList);
                        //判断是否找到此回复ID
                        if (hasMore) {
                            deliverResult = false;
                            // Only the page just received is scanned; earlier pages were already
                            // checked on their own turn.
                            for (FeedCommentReplyListBean bean : dataList) {
                                if (bean.data != null && bean.data.content != null && bean.data.content.size() != 0) {
                                    boolean found = false;
                                    for (FeedCommentReplyListBean.FeedCommentReplyListReplyItemBean item : bean.data.content) {
                                        if (item.commentId == gotoReplyId) {
                                            found = true;
                                            break;
                                        }
                                    }
                                    if (found) {
                                        deliverResult = true;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    QiyiLog.d(tag(), "requestData : " + requestPageIdx + ", " + deliverResult);
                    if (deliverResult) {
                        //找到或者无更多页
                        callback.onResult(isSuccess, continuousDataList, hasMore);
                    } else {
                        //未找到，继续请求
                        requestData(getNextRequestIdx(), callback);
                    }
                }
            });
        }
    }

    protected void invokeRequestReplyInfo(final long requestPageIdx, final RequestDataCallback callback) {
        QiyiLog.d(tag(), "invokeRequestReplyInfo : " + requestPageIdx);
        // Fetches one reply page for this feed and comment, starting at requestPageIdx.
        LemonApi.getInstance().getFeedCommentReplyList(feedId, commentId, requestPageIdx, new Callback<FeedCommentReplyListBean>() {
            @Override
            public void onResponse(Call<FeedCommentReplyListBean> call, Response<FeedCommentReplyListBean> response) {
                QiyiLog.d(tag(), "invokeRequestData.onResponse : " + requestPageIdx + ", " + response.code() + ", " + response.message());
                // Any 200 counts as success, even with a null body. The delivered list then holds
                // that null page and hasMore is false. latestRequestIdx moves only when the page
                // has data.
                if (response.code() == 200) {
                    FeedCommentReplyListBean replyListBean = response.body();
                    boolean hasMore = false;
                    if (replyListBean != null && replyListBean.data != null) {
                        hasMore = replyListBean.data.has_more;
                        latestRequestIdx = replyListBean.data.index;
                    }
                    List<FeedCommentReplyListBean> list = new ArrayList<>();
                    // Wrapped in a one-element list so single pages and the accumulated pages
                    // share the same callback shape.
                    list.add(replyListBean);
                    callback.onResult(true, list, hasMore);
                } else {
                    callback.onResult(false, null, false);
                }
            }

            @Override
            public void onFailure(Call<FeedCommentReplyListBean> call, Throwable t) {
                callback.onResult(false, null, false);
            }
        });
    }

    @Override
    protected BaseRvItemInfo getItemInfo(List<FeedCommentReplyListBean> dataList) {
        // Header item data is the comment paired with every loaded page, so the header can read
        // the first page's totals.
        return new BaseRvItemInfo(null, new Pair<>(commentItemBean, dataList), ItemViewType.VIEW_FEED_COMMENT_DETAIL_INFO);
    }

    @Override
    protected List<BaseRvItemInfo> getItemItem(List<FeedCommentReplyListBean> dataList) {
        List<BaseRvItemInfo> item = new ArrayList<>();
        if (dataList != null) {
            for (FeedCommentReplyListBean bean : dataList) {
                if (bean.data != null && bean.data.content != null) {
                    for (int i = 0; i < bean.data.content.size(); i++) {
                        item.add(new BaseRvItemInfo(null, new Pair<>(commentItemBean, bean.data.content.get(i)), ItemViewType.VIEW_FEED_COMMENT_DETAIL_ITEM));
                    }
                }
            }
        }
        return item;
    }

    @Override
    protected BaseRvItemInfo getItemEmpty(List<FeedCommentReplyListBean> dataList) {
        // Placeholder row shown under the header when there are no replies.
        return new BaseRvItemInfo(null, 0, ItemViewType.VIEW_FEED_DETAIL_EMPTY);
    }

    @Override
    protected boolean hasItemItems(List<FeedCommentReplyListBean> dataList) {
        for (BaseRvItemInfo info : getInfos()) {
            if (info != null && info.getViewType() == ItemViewType.VIEW_FEED_COMMENT_DETAIL_ITEM) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected boolean isItemEqual(BaseRvItemInfo item1, BaseRvItemInfo item2) {
        // Reply rows match by reply commentId; any two items of another shared type, such as
        // header or empty rows, always count as equal.
        if (item1.getViewType() == item2.getViewType()) {
            if (item1.getViewType() == ItemViewType.VIEW_FEED_COMMENT_DETAIL_ITEM) {
                @SuppressWarnings("unchecked")
                FeedCommentReplyListBean.FeedCommentReplyListReplyItemBean replyItemBean1 = ((Pair<FeedCommentListBean.FeedCommentListItemBean, FeedCommentReplyListBean.FeedCommentReplyListReplyItemBean>) item1.getData()).second;
                @SuppressWarnings("unchecked")
                FeedCommentReplyListBean.FeedCommentReplyListReplyItemBean replyItemBean2 = ((Pair<FeedCommentListBean.FeedCommentListItemBean, FeedCommentReplyListBean.FeedCommentReplyListReplyItemBean>) item2.getData()).second;
                return replyItemBean1.commentId == replyItemBean2.commentId;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void refreshData(AttachDataType type, List<FeedCommentReplyListBean> dataList, boolean hasMore) {
        super.refreshData(type, dataList, hasMore);
        //底部输入框，更新提示文字
        bottomInputView.setText(String.format(LemonApplication.getInstance().getString(R.string.feed_reply_input_hint), commentItemBean != null ? commentItemBean.uname : ""));

        // Finds the first row whose data pairs something with a reply bean carrying gotoReplyId
        // and scrolls there. Nothing scrolls if the reply was not loaded.
        if (gotoReplyId > 0) {
            int pos = -1;
            for (int i = 0; i < getInfos().size(); i++) {
                BaseRvItemInfo info = getInfos().get(i);
                //回复条目的数据为 Pair(评论, 回复)
                if (info.getData() instanceof Pair && ((Pair) info.getData()).second instanceof FeedCommentReplyListBean.FeedCommentReplyListReplyItemBean) {
                    FeedCommentReplyListBean.FeedCommentReplyListReplyItemBean dataInfo = (FeedCommentReplyListBean.FeedCommentReplyListReplyItemBean) ((Pair) info.getData()).second;
                    if (dataInfo.commentId == gotoReplyId) {
                        pos = i;
                        break;
                    }
                }
            }
            if (pos >= 0) {
                getRecyclerView().mRecyclerView.scrollToPosition(pos);
            }
        }
        // Resetting both the target and the gathered pages means later refreshes, such as
        // refreshByStealth after a reply, neither scroll nor fetch every page again.
        gotoReplyId = -1;
        continuousDataList = new ArrayList<>();

        QiyiLog.d(tag(), "refreshData : " + queryParamReplyBean);
        if (queryParamReplyBean != null) {
            QiyiLog.d(tag(), "refreshData : " + queryParamReplyBean.replyContent);
            // An empty pending text opens the reply dialog aimed at the pending target. Otherwise
            // the text is shown at once as a local row and then posted.
            if (StringUtil.isEmpty(queryParamReplyBean.replyContent)) {
                //直接弹出回复那一个框
                feedCommentReplyViewCtrl.show(albumId, feedId, commentId, queryParamReplyBean.replyToCommentId, queryParamReplyBean.replyToName, true,
                        FeedCommentDetailFragment.this,
                        new FeedDetailReplyViewCtrl.FeedCommentReplyViewCtrlCallback() {
                            @Override
                            public void onReplyResult(boolean isSuccess, long albumId, long feedId, String replyContent, String replyToUserName, long replyToCommentId) {
                                if (isSuccess) {
                                    setActivityResult(1);
                                    refreshByStealth();
                                }
                            }

                            @Override
                            public void onReplyResultFake(boolean isSuccess, long albumId, long feedId, String replyContent, String replyToUserName, long replyToCommentId) {
                                // The fake-result callback only marks the activity result; the
                                // refresh waits for the confirmed result.
                                if (isSuccess) {
                                    setActivityResult(1);
                                }
                            }
                        }, getStatisticCe(), getStatisticPage());
            } else {
                //填充评论
                fakeReplyData(FeedDetailReplyViewCtrl.getFakeReplyResultId(), queryParamReplyBean.replyContent);
                // poseReply reads queryParamReplyBean synchronously before its request starts, so
                // it must run before the field is nulled below.
                poseReply(queryParamReplyBean.replyContent);
            }
        }
        // Cleared so the pending reply is handled only on the first refresh.
        queryParamReplyBean = null;
    }

    /**
     * Posts a reply of commentType 1. A negative replyToCommentId makes the comment itself the
     * reply target: with replyToCommentId -1 and commentId 9, both replyId and toCommentId are 9.
     * Otherwise replyId is the targeted reply. Requires queryParamReplyBean to be non-null.
     */
    protected void poseReply(String replyContent) {
        FeedCommentPublishReplyBean bean = new FeedCommentPublishReplyBean();
        bean.albumId = albumId;
        bean.commentType = 1;
        bean.content = replyContent;
        bean.feedId = feedId;
        long replyId = queryParamReplyBean.replyToCommentId < 0 ? commentId : queryParamReplyBean.replyToCommentId;
        long toCommentId = commentId;
        QiyiLog.d(TAG, "postReply : " + bean.albumId + ", " + bean.commentType + ", " + bean.content + ", " + bean.feedId + ", " + replyId + ", " + toCommentId);
        LemonApi.getInstance().publishFeedComment(bean, replyId, toCommentId, new Callback<FeedCommentResultBean>() {
            @Override
            public void onResponse(Call<FeedCommentResultBean> call, Response<FeedCommentResultBean> response) {
                QiyiLog.d(TAG, "postReply.onResponse : " + response.code());
                // Success needs HTTP 200, a body, and a true data flag in it; anything else,
                // including a transport failure, leaves the screen unchanged.
                if (response.code() == 200 && response.body() != null && response.body().data) {
                    //执行成功
                    onResult(true);
                } else {
                    //执行失败
                    onResult(false);
                }
            }

            @Override
            public void onFailure(Call<FeedCommentResultBean> call, Throwable t) {
                QiyiLog.w(TAG, "postReply.onFailure : " + t);
                onResult(false);
            }

            private void onResult(boolean isSuccess) {
                if (isSuccess) {
                    //执行成功
                    setActivityResult(1);
                    refreshByStealth();
                }
            }
        });
    }

    /**
     * Inserts a local reply row directly under the header, so it shows before the server confirms.
     * If the list is only header plus empty placeholder, the placeholder is removed first so the
     * new row is not followed by an empty notice.
     */
    protected void fakeReplyData(long fakeReplyId, String replyContent) {
        if (getInfos().size() == 2 && getInfos().get(1).getViewType() == ItemViewType.VIEW_FEED_DETAIL_EMPTY) {
            getInfos().remove(1);
        }
        VerifiedUserInfoDataBean userInfo = InfoAuthManager.getInstance().getUserInfoData();
        FeedCommentReplyListBean.FeedCommentReplyListReplyItemBean bean = new FeedCommentReplyListBean.FeedCommentReplyListReplyItemBean();
        bean.albumId = albumId;
        bean.feedId = feedId;
        bean.commentId = fakeReplyId;
        bean.content = replyContent;
        bean.uid = Long.parseLong(PassportService.getInstance().getUserId());
        // Name and avatar come from the verified user profile when set; otherwise they come from
        // the passport account.
        bean.uname = userInfo != null && !StringUtil.isEmpty(userInfo.userName) ? userInfo.userName : PassportService.getInstance().getPassportName();
        bean.profilePic = userInfo != null && !StringUtil.isEmpty(userInfo.avatarUrl) ? userInfo.avatarUrl : PassportService.getInstance().getPassportIcon();
        if (userInfo != null) {
            // Organization and title come from the organization fields when an organization is
            // set; otherwise college and department are used instead.
            if (!StringUtil.isEmpty(userInfo.organization)) {
                bean.organization = userInfo.organization;
                bean.title = userInfo.title;
            } else {
                bean.organization = userInfo.college;
                bean.title = userInfo.depart;
            }
        }
        bean.createTime = FeedDetailInfoView.getTimeStr(SystemInfoService.getInstance().getTimestamp());
        // The local row is marked as replying to the comment author, or to uid 0 and an empty name
        // when the comment is unknown.
        bean.replyUid = commentItemBean != null ? commentItemBean.uid : 0L;
        bean.replyUname = commentItemBean != null ? commentItemBean.uname : "";
        getInfos().add(1, new BaseRvItemInfo(null, new Pair<>(commentItemBean, bean), ItemViewType.VIEW_FEED_COMMENT_DETAIL_ITEM));
        updateView();
    }

    @Override
    public void obtainMessage(int what, Object obj) {
        super.obtainMessage(what, obj);
        // A reply-row click carries the reply's id; it is looked up among the current rows to get
        // both the bean and its list position.
        if (what == Constant.REQUEST_CODE_ITEM_CLICK_FEED_DETAIL_ITEM && obj != null) {
            final long commentReplyId = (long) obj;
            QiyiLog.d(TAG, "obtainMessage : ITEM_CLICK_FEED_DETAIL_ITEM : " + commentReplyId);
            final Pair<FeedCommentReplyListBean.FeedCommentReplyListReplyItemBean, Integer> commentReplyData = findReplyItemBean(commentReplyId);
            if (commentReplyData != null && commentReplyData.first != null) {
                QiyiLog.d(tag(), "obtainMessage : onMenuResult : delete : " + commentReplyData.second);
                // The user's own reply gets a delete menu; anyone else's reply gets a reply dialog
                // addressed to that reply's author.
                if (FeedDetailFragment.isMine(commentReplyData.first.uid)) {
                    //我的回复，弹出菜单
                    feedCommentMenuViewCtrl.show(FeedDetailMenuViewCtrl.MenuType.Delete, feedId, feedInfo != null ? feedInfo.postId : -1,
                            commentId, commentReplyId, FeedCommentDetailFragment.this,
                            new FeedDetailMenuViewCtrl.FeedDetailMenuViewCtrlCallback() {
                                @Override
                                public void onMenuResult(boolean deleteSuccess) {
                                    QiyiLog.d(tag(), "obtainMessage : onMenuResult : delete : " + deleteSuccess + ", " + commentReplyData.second);
                                    if (deleteSuccess) {
                                        // On deletion the row is removed at the position found at
                                        // click time. If only the header remains, the empty
                                        // placeholder is added back.
                                        getInfos().remove((int) commentReplyData.second);
                                        if (getInfos().size() == 1) {
                                            getInfos().add(getItemEmpty(null));
                                        }
                                        updateView();
                                        if (feedInfo != null) {
                                            // The feed's comment count and the first page's
                                            // totalElements each drop by one but never below 0.
                                            // The header at index 0 is then redrawn so its total
                                            // matches.
                                            feedInfo.commentCount = feedInfo.commentCount > 0 ? feedInfo.commentCount - 1 : 0;
                                        }
                                        @SuppressWarnings("unchecked")
                                        Pair<FeedCommentListBean.FeedCommentListItemBean, List<FeedCommentReplyListBean>> data =
                                                (Pair<FeedCommentListBean.FeedCommentListItemBean, List<FeedCommentReplyListBean>>) getInfos().get(0).getData();
                                        if (data != null && data.second != null && data.second.size() > 0 && data.second.get(0).data != null) {
                                            data.second.get(0).data.totalElements =
                                                    data.second.get(0).data.totalElements > 0 ? data.second.get(0).data.totalElements - 1 : 0;
                                            updateViewByPosition(0);
                                        }
                                    }
                                }
                            });
                } else {
                    //弹出回复
                    InfoAuthManager.getInstance().checkUserInfo(FeedCommentDetailFragment.this)
                            .filter(new Predicate<InfoAuthManager.CheckUserInfoResult>() {
                                @Override
                                public boolean test(InfoAuthManager.CheckUserInfoResult checkUserInfoResult) throws Exception {
                                    return checkUserInfoResult.isUserInfoComplete;
                                }
                            }).subscribe(new Consumer<InfoAuthManager.CheckUserInfoResult>() {
                        @Override
                        public void accept(InfoAuthManager.CheckUserInfoResult hadSetInfo) throws Exception {
                            String name = commentReplyData.first.uname;
                            // Replies to the clicked reply by passing its id as the target, along
                            // with its author's name.
                            feedCommentReplyViewCtrl.show(albumId, feedId, commentId, commentReplyId, name, true,
                                    FeedCommentDetailFragment.this,
                                    new FeedDetailReplyViewCtrl.FeedCommentReplyViewCtrlCallback() {
                                        @Override
                                        public void onReplyResult(boolean isSuccess, long albumId, long feedId, String replyContent, String replyToUserName, long replyToCommentId) {
                                            if (isSuccess) {
                                                setActivityResult(1);
                                                refreshByStealth();
                                            }
                                        }

                                        @Override
                                        public void onReplyResultFake(boolean isSuccess, long albumId, long feedId, String replyContent, String replyToUserName, long replyToCommentId) {
                                            if (isSuccess) {
                                                setActivityResult(1);
                                            }
                                        }
                                    }, getStatisticCe(), getStatisticPage());
                        }
                    });
                }
            }
        } else if (what == Constant.REQUEST_CODE_ITEM_CLICK_FEED_DETAIL_ITEM_USER && obj != null) {
            //进入个人中心
            @SuppressWarnings("unchecked")
            Pair<Long, Long> data = (Pair<Long, Long>) obj;
            UserCenterFragment.show((BaseActivity) getActivity(), data.first);
        }
    }

    /**
     * Returns the first reply row whose reply commentId equals replyId, paired with its index in
     * getInfos(), or null if no row matches.
     */
    private Pair<FeedCommentReplyListBean.FeedCommentReplyListReplyItemBean, Integer> findReplyItemBean(long replyId) {
        for (int i = 0; i < getInfos().size(); i++) {
            BaseRvItemInfo info = getInfos().get(i);
            if (info.getData() != null && info.getViewType() == ItemViewType.VIEW_FEED_COMMENT_DETAIL_ITEM) {
                @SuppressWarnings("unchecked")
                Pair<FeedCommentListBean.FeedCommentListItemBean, FeedCommentReplyListBean.FeedCommentReplyListReplyItemBean> data =
                        (Pair<FeedCommentListBean.FeedCommentListItemBean, FeedCommentReplyListBean.FeedCommentReplyListReplyItemBean>) info.getData();
                if (data != null && data.second != null && data.second.commentId == replyId) {
                    return new Pair<>(data.second, i);
                }
            }
        }
        return null;
    }

    @Override
    public String getStatisticPage() {
        return "nextfeed";
    }

    @Override
    protected String tag() {
        return "FeedCommentDetailFragment";
    }

    /**
     * JSON payload for the scheme's replyBean parameter; a negative replyToCommentId means the
     * reply targets the comment itself, and an empty replyContent means open the dialog instead of
     * posting.
     */
    public static class QueryParamReplyBean extends BaseBean {
        public long replyCommentId;
        public long replyToCommentId;
        public String replyToName;
        public String replyContent;

        /**
         * A no-argument constructor is kept so JSON.parseObject can build the bean in initView.
         */
        public QueryParamReplyBean() {
        }

        public QueryParamReplyBean(long replyCommentId, long replyToCommentId, String replyToName, String replyContent) {
            this.replyCommentId = replyCommentId;
            this.replyToCommentId = replyToCommentId;
            this.replyToName = replyToName;
            this.replyContent = replyContent;
        }
    }


    /**
     * Builds a local reply page treating requestPageIdx as an offset into 50 replies, 20 per page.
     * Index 0 gives ids 1–20 with has_more true; index 40 gives 41–50 with has_more false; index
     * 50 or more gives null content.
     */
    private FeedCommentReplyListBean fakeDataReplyList(long requestPageIdx) {
        FeedCommentReplyListBean dataBean = new FeedCommentReplyListBean();
        dataBean.data = new FeedCommentReplyListBean.FeedCommentReplyListDataBean();

        long totalCount = 50;
        if (requestPageIdx < totalCount) {
            long pageSize = 20;
            dataBean.data.has_more = (requestPageIdx + pageSize) < totalCount;
            dataBean.data.content = new ArrayList<>();
            for (long i = requestPageIdx + 1; i <= totalCount && i <= (requestPageIdx + pageSize); i++) {
                FeedCommentReplyListBean.FeedCommentReplyListReplyItemBean item = new FeedCommentReplyListBean.FeedCommentReplyListReplyItemBean();
                item.albumId = albumId;
                item.feedId = feedId;
                item.commentId = i;
                item.content = item.commentId + "_上士闻道，勤而行之；中士闻道，若存若亡；下士闻道，大笑之，不笑不足以为道。故建言有之：明道若昧，进道若退，夷道若颣。上德若谷，大白若辱，广德若不足，建德若偷，质真若渝。大方无隅，大器晚成，大音希声，大象无形。道隐无名，夫唯道善贷且成";
                item.uname = "伏地魔";
                item.uid = Long.parseLong(PassportService.getInstance().getUserId());
                item.profilePic = "http://pic.example/uploads/sample_avatar.jpg";
                // Even ids get a reply-to name and uid; odd ids have none.
                item.replyUname = i % 2 == 0 ? "哈利波特" : null;
                item.replyUid = i % 2 == 0 ? 999 : 0;
                dataBean.data.content.add(item);
            }
        } else {
            dataBean.data.has_more = false;
            dataBean.data.content = null;
        }
        return dataBean;
    }

}
