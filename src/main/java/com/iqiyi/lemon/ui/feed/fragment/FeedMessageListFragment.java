/*
 * Loads feed messages page by page from LemonApi, turns each one into a user row or a system row
 * by its message type, and opens the related feed, comment thread or info page when a row is
 * clicked. The paging offset is kept in latestRequestIdx. Every loaded item gets a process-wide
 * messageId, which click messages carry back so the item can be found again. A fixed title bar
 * slides in or out over the list as it scrolls. While started, the fragment listens on EventBus
 * and silently refreshes when an IM message arrives, and also on resume.
 */
package com.iqiyi.lemon.ui.feed.fragment;

import android.support.v4.util.Pair;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.iqiyi.lemon.R;
import com.iqiyi.lemon.app.LemonApplication;
import com.iqiyi.lemon.common.QiyiLog;
import com.iqiyi.lemon.common.widget.recyclerview.BaseRvItemInfo;
import com.iqiyi.lemon.common.widget.recyclerview.ItemViewType;
import com.iqiyi.lemon.service.data.LemonApi;
import com.iqiyi.lemon.service.data.bean.FeedCommentListBean;
import com.iqiyi.lemon.service.data.bean.FeedCommentResultBean;
import com.iqiyi.lemon.service.data.bean.FeedMessageListBean;
import com.iqiyi.lemon.service.eventbus.Events;
import com.iqiyi.lemon.service.passport.PassportService;
import com.iqiyi.lemon.service.statistics.StatisticService;
import com.iqiyi.lemon.ui.feed.item.FeedDetailInfoView;
import com.iqiyi.lemon.ui.localalbum.Constant;
import com.iqiyi.lemon.utils.SchemeUtil;
import com.iqiyi.lemon.utils.StatusBarUtil;
import com.iqiyi.lemon.utils.UiUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FeedMessageListFragment extends FeedDetailBaseFragment<FeedMessageListBean> {
    /**
     * Maps the numeric message codes carried by list items to message kinds; the codes run from 0
     * to 12, with -1 reserved for Invalid.
     */
    public enum MessageType {
        Invalid(-1),
        Like(0),
        Comment(1),
        Reply(2),
        MemberRemoved(3),
        MemberJoinedForManager(4),
        MemberQuit(5),
        ManagerQuitForNewManager(6),
        ManagerQuitForMember(7),
        FeedDeleted(8),
        AlbumUpdated(9),
        MemberJoinedForMember(10),
        MemberJoinedReportManager(11),
        BasicInfoToFill(12),
        ;

        /**
         * Code compared against an item's msg.messageType, or against its subtype when msg is
         * absent.
         */
        public int messageType;

        MessageType(int value) {
            this.messageType = value;
        }

        /**
         * Prefers msg.messageType and falls back to subtype only when msg is null. A null item, or
         * any code not listed (for example 13 or -5), yields Invalid; t = 5 walks the chain down
         * to MemberQuit.
         */
        public static MessageType getMessageType(FeedMessageListBean.FeedMessageListItemBean item) {
            int t = -1;
            if (item != null) {
                if (item.msg != null)
                    t = item.msg.messageType;
                else
                    t = item.subtype;
            }

            return t == Like.messageType ? Like :
                    (t == Comment.messageType ? Comment :
                            (t == Reply.messageType ? Reply :
                                    (t == MemberRemoved.messageType ? MemberRemoved :
                                            (t == MemberJoinedForManager.messageType ? MemberJoinedForManager :
                                                    (t == MemberQuit.messageType ? MemberQuit :
                                                            (t == ManagerQuitForNewManager.messageType ? ManagerQuitForNewManager :
                                                                    (t == ManagerQuitForMember.messageType ? ManagerQuitForMember :
                                                                            (t == FeedDeleted.messageType ? FeedDeleted :
                                                                                    (t == AlbumUpdated.messageType ? AlbumUpdated :
                                                                                            (t == MemberJoinedForMember.messageType ? MemberJoinedForMember :
                                                                                                    (t == MemberJoinedReportManager.messageType ? MemberJoinedReportManager :
                                                                                                            (t == BasicInfoToFill.messageType ? BasicInfoToFill :
                                                                                                            Invalid))))))))))));
        }
    }

    /**
     * Static, so ids keep rising across every instance of this fragment in the process and are not
     * reused between reloads; it starts at 10000 and changes only through getMessageId.
     */
    private static long MessageIdCounter = 10000;

    /**
     * Offset of the next page, counted as the items received since the last first-page load. It is
     * reset on a first-page request and added to on later ones: pages of 20 and then 15 items give
     * 35.
     */
    protected long latestRequestIdx = 0;
    private View titleViewFixed;
    private int curFirstVisibleItemPosition = -1;
    protected Animation animTitleViewFixedShow, animTitleViewFixedHide;
    /**
     * Set while either slide animation runs, so show and hide cannot start over each other; each
     * animation's end callback clears it.
     */
    protected boolean isAnimating = false;

    @Override
    protected int attachTitleLayoutId() {
        return -1;
    }

    @Override
    protected int attachBottomLayoutId() {
        return -1;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered here and unregistered in onStop, so IM events refresh the list only while the
        // fragment is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes only once the list has left NotLoaded, so resuming a fragment that never
        // loaded does not issue a refresh.
        if (listStatus != ListStatus.NotLoaded)
            refreshByStealth();
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Page statistics go out when the page becomes visible to the user, because
        // isSendPageStatisticDefault returns false.
        if (isVisibleToUser) {
            sendPageStatistic();
        }
    }

    @Override
    public String getStatisticPage() {
        return "newslist";
    }

    @Override
    protected boolean isSendPageStatisticDefault() {
        return false;
    }

    @Override
    protected String tag() {
        return "FeedMessageListFragment";
    }

    @Override
    protected void initView(final View view, LayoutInflater inflater) {
        super.initView(view, inflater);

        getTitleView().setVisibility(View.GONE);
        getBottomView().setVisibility(View.GONE);

        // Inflated with no parent and added to the body view at full width and 44dp high; it
        // starts GONE and only the scroll listener shows it.
        titleViewFixed = inflater.inflate(R.layout.item_feed_message_list_title_fixed, null);
        getBodyView().addView(titleViewFixed, new RelativeLayout.LayoutParams(-1, UiUtil.dip2px(getContext(), 44)));
        titleViewFixed.setVisibility(View.GONE);
        // A click listener makes the bar clickable, so taps on it are taken by the bar instead of
        // reaching the list rows beneath.
        titleViewFixed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        getRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // When scrolling stops anywhere past the first item, the fixed title is brought
                // back, even if a downward scroll hid it.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    if (layoutManager.findFirstVisibleItemPosition() > 0) {
                        showTitleViewFixed();
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // Uses the first visible position, which may be only partly visible. Scrolling
                // down (dy > 0) past the top hides the bar and scrolling up shows it; at position
                // 0 the bar is hidden whatever the direction.
                int firstCompletelyVisible = layoutManager.findFirstVisibleItemPosition();
                if (firstCompletelyVisible > 0 && dy > 0)
                    hideTitleViewFixed();
                else if (firstCompletelyVisible > 0 && dy < 0)
                    showTitleViewFixed();
                else if (firstCompletelyVisible == 0)
                    hideTitleViewFixed();

                curFirstVisibleItemPosition = firstCompletelyVisible;
            }
        });

        StatusBarUtil.setStatusBarIcon(getActivity(), true, true);
        showStatusBarBgWhenTransparent();

        // Slides the bar from 44dp above its place down into position over 300 ms. The bar becomes
        // VISIBLE when the animation starts, so the slide can be seen.
        animTitleViewFixedShow = new TranslateAnimation(0, 0,
                -UiUtil.dip2px(LemonApplication.getInstance(), 44), 0);
        animTitleViewFixedShow.setDuration(300);
        animTitleViewFixedShow.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                titleViewFixed.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                isAnimating = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // The reverse slide moves the bar up by 44dp. The bar is set GONE only at the end, so it
        // stays VISIBLE while the slide runs and isAnimating blocks a second start.
        animTitleViewFixedHide = new TranslateAnimation(0, 0,
                0, -UiUtil.dip2px(LemonApplication.getInstance(), 44));
        animTitleViewFixedHide.setDuration(300);
        animTitleViewFixedHide.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                titleViewFixed.setVisibility(View.GONE);
                isAnimating = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Starts the show slide only when the bar is not visible and no slide is running; a request
     * made during an animation is dropped, not queued.
     */
    protected void showTitleViewFixed() {
        if (titleViewFixed.getVisibility() != View.VISIBLE) {
            if (!isAnimating) {
                isAnimating = true;
                titleViewFixed.startAnimation(animTitleViewFixedShow);
            }
        }
    }

    /**
     * Mirror of showTitleViewFixed: it acts only on a visible bar with no slide running.
     */
    protected void hideTitleViewFixed() {
        if (titleViewFixed.getVisibility() == View.VISIBLE) {
            if (!isAnimating) {
                isAnimating = true;
                titleViewFixed.startAnimation(animTitleViewFixedHide);
            }
        }
    }

    @Override
    protected long getInitRequestIdx() {
        return -1;
    }

    @Override
    protected long getNextRequestIdx() {
        return latestRequestIdx;
    }

    @Override
    protected void requestData(final long requestPageIdx, final RequestDataCallback callback) {
        //拉取真实数据
        LemonApi.getInstance().getFeedMessageList(requestPageIdx, new retrofit2.Callback<FeedMessageListBean>() {
            @Override
            public void onResponse(Call<FeedMessageListBean> call, Response<FeedMessageListBean> response) {
                QiyiLog.d(tag(), "requestData.onResponse : " + response.code());
                // Only HTTP 200 counts as success. has_more stays false when the body or its data
                // is missing, which ends paging.
                if (response.code() == 200) {
                    FeedMessageListBean newData = response.body();
                    boolean hasMore = false;
                    if (newData != null && newData.data != null) {
                        hasMore = newData.data.has_more;
                        if (newData.data.list != null) {
                            // A negative index means a first-page load, so the offset restarts at
                            // this page's size instead of adding to the previous total.
                            if (requestPageIdx < 0)
                                latestRequestIdx = newData.data.list.size(); //重置加载项
                            else
                                latestRequestIdx += newData.data.list.size();

                            // Each item gets a fresh messageId, so a row click can be traced back
                            // to its bean through findMessageItemBean.
                            for (FeedMessageListBean.FeedMessageListItemBean item : newData.data.list){
                                item.messageId = getMessageId();
                            }

                        }
                    }
                    List<FeedMessageListBean> datas = new ArrayList<>();
                    // The page goes to the base class as a one-element list, and getItemItem
                    // flattens it into rows.
                    datas.add(newData);
                    callback.onResult(true, datas, hasMore);

                    // Messages are marked viewed only after the first page has been delivered,
                    // never on later pages.
                    if (requestPageIdx == getInitRequestIdx()) //首次加载后将消息标记为已读
                        setFeedMessageViewed();
                } else {
                    // A non-200 response and a network failure both report failure, with no data
                    // and no further pages.
                    callback.onResult(false, null, false);
                }
            }

            @Override
            public void onFailure(Call<FeedMessageListBean> call, Throwable t) {
                QiyiLog.w(tag(), "requestData.onFailure : " + t);
                callback.onResult(false, null, false);
            }
        });
    }

    @Override
    protected BaseRvItemInfo getItemInfo(List<FeedMessageListBean> data) {
        // Header row placed above the messages; it carries no data.
        return new BaseRvItemInfo(null, null, ItemViewType.VIEW_FEED_MESSAGE_LIST_ITEM_TITLE);
    }

    @Override
    protected List<BaseRvItemInfo> getItemItem(List<FeedMessageListBean> data) {
        // Flattens every page's list into rows in the order received, skipping pages without data
        // or list. Each row keeps its item bean so clicks can find it.
        List<BaseRvItemInfo> newData = new ArrayList<>();
        if (data != null) {
            for (FeedMessageListBean content : data) {
                if (content.data != null && content.data.list != null) {
                    for (int i = 0; i < content.data.list.size(); i++) {
                        FeedMessageListBean.FeedMessageListItemBean item = content.data.list.get(i);
                        newData.add(new BaseRvItemInfo(null, item, getMessageItemViewType(item)));
                    }
                }
            }
        }

        return newData;
    }

    @Override
    protected BaseRvItemInfo getItemEmpty(List<FeedMessageListBean> data) {
        // Placeholder row shown when there are no messages; its data is the Integer 0.
        return new BaseRvItemInfo(null, Integer.valueOf(0), ItemViewType.VIEW_FEED_MESSAGE_LIST_EMPTY);
    }

    @Override
    protected boolean hasItemItems(List<FeedMessageListBean> data) {
        // Ignores the passed data and checks the rows already built. Only user or system message
        // rows count; header and empty rows do not.
        for (BaseRvItemInfo info : getInfos()) {
            if (info != null && (info.getViewType() == ItemViewType.VIEW_FEED_MESSAGE_LIST_ITEM_USER ||
                    info.getViewType() == ItemViewType.VIEW_FEED_MESSAGE_LIST_ITEM_SYSTEM)) {
                return true;
            }
        }

        return false;
    }

    @Override
    protected boolean isItemEqual(BaseRvItemInfo info1, BaseRvItemInfo info2) {
        // Rows of different view types never match, while header and empty rows of the same type
        // always match. Message rows match only when both have a msg with the same messageType and
        // an equal, non-null messageTime, so two items whose messageTime is null never compare
        // equal.
        if (info1.getViewType() == info2.getViewType()) {
            if (info1.getViewType() == ItemViewType.VIEW_FEED_MESSAGE_LIST_ITEM_USER ||
                    info1.getViewType() == ItemViewType.VIEW_FEED_MESSAGE_LIST_ITEM_SYSTEM) {
                FeedMessageListBean.FeedMessageListItemBean item1 = (FeedMessageListBean.FeedMessageListItemBean)info1.getData();
                FeedMessageListBean.FeedMessageListItemBean item2 = (FeedMessageListBean.FeedMessageListItemBean)info2.getData();
                return item1 != null && item2 != null &&
                        item1.msg != null && item2.msg != null &&
                        item1.msg.messageType == item2.msg.messageType &&
                        item1.msg.messageTime != null && item1.msg.messageTime.equals(item2.msg.messageTime);
            } else
                return true;
        } else {
            return false;
        }
    }

    @Override
    public void obtainMessage(int msgCode, Object obj) {
        super.obtainMessage(msgCode, obj);
        if (msgCode == Constant.REQUEST_CODE_ITEM_CLICK_FEED_DETAIL_ITEM) {
            if (obj != null) {
                // The click payload is the messageId set in requestData, unboxed from a Long and
                // looked up among the current rows.
                long messageId = (long) obj;
                QiyiLog.d(TAG, "obtainMessage : ITEM_CLICK_FEED_DETAIL_ITEM : " + messageId);
                Pair<FeedMessageListBean.FeedMessageListItemBean, Integer> messageItem = findMessageItemBean(messageId);
                if (messageItem != null && messageItem.first != null) {
                    QiyiLog.d(TAG, "obtainMessage : messageItem : " + messageItem.first + ", " + messageItem.second);

                    // Like, Comment and Reply all need feedInfo to build their links. Like opens
                    // the feed, Comment opens the feed at the comment, and Reply opens the thread
                    // of its top comment. The click statistic is sent even when commentInfo is
                    // missing and nothing opens.
                    if (messageItem.first.msg != null && messageItem.first.msg.feedInfo != null) {
                        if (messageItem.first.msg.messageType == MessageType.Like.messageType) {
                            startActivity(SchemeUtil.getFeedDetailScheme(-1, messageItem.first.msg.feedInfo.feedId, "", false, false));
                            StatisticService.getInstance().OnRseatClick(getStatisticCe(), getStatisticPage(), "goodnews", "goodnews-click");
                        } else if (messageItem.first.msg.messageType == MessageType.Comment.messageType) {
                            if (messageItem.first.msg.commentInfo != null) {
                                startActivity(SchemeUtil.getFeedDetailScheme(-1L, messageItem.first.msg.feedInfo.feedId, "", false, false,
                                        messageItem.first.msg.commentInfo.comment_id));
                            } else {
                                QiyiLog.w(tag(), "obtainMessage : MessageType.Comment : info == null");
                            }
                            StatisticService.getInstance().OnRseatClick(getStatisticCe(), getStatisticPage(), "commentnews", "commentnews-click");
                        } else if (messageItem.first.msg.messageType == MessageType.Reply.messageType) {
                            if (messageItem.first.msg.commentInfo != null && messageItem.first.msg.commentInfo.top_comment != null
                                    && messageItem.first.msg.commentInfo.top_comment.top_comment_user != null) {
                                // Builds a comment list item from the top comment's id, content,
                                // time and user, with the time formatted by
                                // FeedDetailInfoView.getTimeStr, and passes it with the reply's
                                // own comment_id.
                                startActivity(FeedCommentDetailFragment.buildScheme(messageItem.first.msg.commentInfo.album_id,
                                        messageItem.first.msg.feedInfo.feedId,
                                        messageItem.first.msg.commentInfo.top_comment.top_comment_id,
                                        new FeedCommentListBean.FeedCommentListItemBean(
                                                messageItem.first.msg.commentInfo.top_comment.top_comment_id,
                                                messageItem.first.msg.commentInfo.top_comment.top_comment_content,
                                                FeedDetailInfoView.getTimeStr(messageItem.first.msg.commentInfo.top_comment.top_comment_time),
                                                messageItem.first.msg.commentInfo.top_comment.top_comment_user.uid,
                                                messageItem.first.msg.commentInfo.top_comment.top_comment_user.nickname,
                                                messageItem.first.msg.commentInfo.top_comment.top_comment_user.icon
                                        ), messageItem.first.msg.commentInfo.comment_id, null));
                            } else {
                                QiyiLog.w(tag(), "obtainMessage : MessageType.Reply : info == null");
                            }
                            StatisticService.getInstance().OnRseatClick(getStatisticCe(), getStatisticPage(), "commentnews", "commentnews-click");
                        }
                    }
                    // Checked separately from feedInfo, so this kind opens the info auth tab
                    // whether or not feedInfo is present.
                    if (messageItem.first.msg != null && messageItem.first.msg.messageType == MessageType.BasicInfoToFill.messageType) {
                        startActivity(SchemeUtil.getInfoAuthTabScheme(true));
                    }
                }
            }
        }
    }

    /**
     * Delivered on the main thread, so the silent refresh runs where the list views can be
     * touched.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageReceived(Events.IMMessageReceviedEvent event) {
        QiyiLog.d(tag(), "onMessageReceived");
        refreshByStealth();
    }

    /**
     * Post-increment: the first call returns 10000 and the next returns 10001.
     */
    private long getMessageId() {
        return MessageIdCounter++;
    }

    private void setFeedMessageViewed() {
        // The result is only logged, so a failure leaves messages unviewed and nothing retries.
        LemonApi.getInstance().setFeedMessageViewed(-1, new Callback<FeedCommentResultBean>() {
            @Override
            public void onResponse(Call<FeedCommentResultBean> call, Response<FeedCommentResultBean> response) {
                QiyiLog.d(tag(), "requestData setFeedMessageViewed.onResponse : " + response.code());
            }

            @Override
            public void onFailure(Call<FeedCommentResultBean> call, Throwable t) {
                QiyiLog.w(tag(), "requestData setFeedMessageViewed.onResponse : " + t);
            }
        }) ;
    }

    /**
     * Like, Comment and Reply become user rows; every other kind, Invalid included, becomes a
     * system row.
     */
    private int getMessageItemViewType(FeedMessageListBean.FeedMessageListItemBean item) {
        MessageType type = MessageType.getMessageType(item);
        if (type == MessageType.Like || type == MessageType.Comment || type == MessageType.Reply)
            return ItemViewType.VIEW_FEED_MESSAGE_LIST_ITEM_USER;
        else
            return ItemViewType.VIEW_FEED_MESSAGE_LIST_ITEM_SYSTEM;
    }

    /**
     * Linear scan over the current rows that returns the bean and its row position. It returns
     * null when the id is no longer listed, for example after a refresh has replaced the items
     * with new ids.
     */
    private Pair<FeedMessageListBean.FeedMessageListItemBean, Integer> findMessageItemBean(final long messageId) {
        for (int i = 0; i < getInfos().size(); i++) {
            BaseRvItemInfo info = getInfos().get(i);
            if (info.getData() != null && info.getData() instanceof FeedMessageListBean.FeedMessageListItemBean) {
                FeedMessageListBean.FeedMessageListItemBean item = (FeedMessageListBean.FeedMessageListItemBean)info.getData();
                if (item.messageId == messageId) {
                    return new Pair<>(item, i);
                }
            }
        }

        return null;
    }

    /**
     * 静默刷新feed列表
     */
    @Override
    protected void refreshByStealth() {
        // Called on resume and on each IM message event; it delegates to the base overload with 0.
        refreshByStealth(0);
    }

    /**
     * 生成模拟的feed消息列表数据
     */
    private FeedMessageListBean fakeDataMessageList(long startIdx) {
        FeedMessageListBean newData = new FeedMessageListBean();
        if (startIdx < 0 || startIdx < 50) {
            newData.data = new FeedMessageListBean.FeedMessageListDataBean();
            newData.data.has_more = (startIdx < 0 || startIdx + 20 < 50);
            newData.data.list = new ArrayList<>();
            for (int i = (int)(startIdx < 0 ? 0 : startIdx); i < 50 && i <= (int)(startIdx < 0 ? 20 : startIdx + 20); i++) {
                FeedMessageListBean.FeedMessageListItemBean item = new FeedMessageListBean.FeedMessageListItemBean();
                item.itype = "alert";
                item.subtype = i % 13;
                item.msg = new FeedMessageListBean.FeedMessageListItemMsgBean();
                item.msg.messageTime = "2003/03/05 15:06:18";
                item.msg.messageType = item.subtype;
                if (item.msg.messageType == MessageType.Like.messageType || item.msg.messageType == MessageType.Comment.messageType ||
                        item.msg.messageType == MessageType.Reply.messageType) {
                    item.msg.userInfo = new FeedMessageListBean.FeedMessageListItemUserInfoBean();
                    item.msg.userInfo.uid = 888;
                    item.msg.userInfo.nickname = "铁血战士";
                    item.msg.userInfo.icon = "http://img22.mtime.cn/up/2010/05/09/165305.17548185_500.jpg";

                    item.msg.feedInfo = new FeedMessageListBean.FeedMessageListItemFeedInfoBean();
                    item.msg.feedInfo.feedId = 1152921526346906420L;
                    item.msg.feedInfo.thumbnailUrl = "http://moxing.net/bbs/data/attachment/forum/201604/14/145511tl8p6hqq9b181odl.jpg";
                    item.msg.feedInfo.fileType = i % 3;

                    item.msg.commentInfo = new FeedMessageListBean.FeedMessageListItemCommentInfoBean();
                    item.msg.commentInfo.comment_id = 576;
                    item.msg.commentInfo.content = i + "_大道废，有仁义；慧智出，有大伪；六亲不和，有孝慈；国家昏乱，有忠臣";

                    item.msg.commentInfo.top_comment = new FeedMessageListBean.FeedMessageListItemFeedInfoTopCommentBean();
                    item.msg.commentInfo.top_comment.top_comment_id = 566;
                    item.msg.commentInfo.top_comment.top_comment_content = "消息跳转测试";
                    item.msg.commentInfo.top_comment.top_comment_time = 1552453619000L;

                    item.msg.commentInfo.top_comment.top_comment_user = new FeedMessageListBean.FeedMessageListItemFeedInfoTopCommentUserBean();
                    item.msg.commentInfo.top_comment.top_comment_user.uid = PassportService.getInstance().getUserIdAsLong();
                    item.msg.commentInfo.top_comment.top_comment_user.nickname = PassportService.getInstance().getUserName();
                    item.msg.commentInfo.top_comment.top_comment_user.icon = PassportService.getInstance().getUserIcon();
                } else {
                    item.msg.content = "测试内容";
                    item.msg.nickname = "元首";
                    item.msg.newNickname = "总裁";
                }
                newData.data.list.add(item);
            }
        } else {
            newData.data = new FeedMessageListBean.FeedMessageListDataBean();
            newData.data.has_more = false;
            newData.data.list = null;
        }

        return newData;
    }
}
