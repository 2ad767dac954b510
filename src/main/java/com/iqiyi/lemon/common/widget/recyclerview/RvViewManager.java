/*
 * Maps each RecyclerView item view type to the view class that draws it and to how much of a grid
 * row it takes, then turns those widths into one shared span count and a span size per type.
 * registerModules fills a single table, and getViewClass, getSpanCounts and getSpanSize each build
 * it on first use if it is still null. getSpanCounts computes the grid total once: the least
 * common multiple of the screen's original width and every registered column count. getSpanSize
 * divides that total for each type and caches the result. getGCD and getLCM supply the arithmetic,
 * and getInstance hands every caller the same instance, so these cached values are shared.
 */
package com.iqiyi.lemon.common.widget.recyclerview;

import com.iqiyi.lemon.app.LemonApplication;
import com.iqiyi.lemon.common.QiyiLog;
import com.iqiyi.lemon.ui.feed.item.AlbumFeedBlankItemView;
import com.iqiyi.lemon.ui.feed.item.AlbumFeedFootItemView;
import com.iqiyi.lemon.ui.feed.item.AlbumFeedPhotoBlankItemView;
import com.iqiyi.lemon.ui.feed.item.AlbumFeedPhotoItemView;
import com.iqiyi.lemon.ui.feed.item.AlbumTipsItemView;
import com.iqiyi.lemon.ui.feed.item.CommentItemView;
import com.iqiyi.lemon.ui.feed.item.FeedCommentDetailInfoView;
import com.iqiyi.lemon.ui.feed.item.FeedCommentDetailItemView;
import com.iqiyi.lemon.ui.feed.item.FeedDetailEmptyView;
import com.iqiyi.lemon.ui.feed.item.FeedDetailInfoView;
import com.iqiyi.lemon.ui.feed.item.FeedDetailItemView;
import com.iqiyi.lemon.ui.feed.item.FeedFootItemView;
import com.iqiyi.lemon.ui.feed.item.FeedListBlankItemView;
import com.iqiyi.lemon.ui.feed.item.FeedListPhotoBlankItemView;
import com.iqiyi.lemon.ui.feed.item.FeedListPhotoItemView;
import com.iqiyi.lemon.ui.feed.item.FeedListSinglePhotoItemView;
import com.iqiyi.lemon.ui.feed.item.FeedMessageEmptyView;
import com.iqiyi.lemon.ui.feed.item.FeedMessageSystemItemView;
import com.iqiyi.lemon.ui.feed.item.FeedMessageTitleItemView;
import com.iqiyi.lemon.ui.feed.item.FeedMessageUserItemView;
import com.iqiyi.lemon.ui.feed.item.FeedRecommendItemView;
import com.iqiyi.lemon.ui.feed.item.FeedSeparatorItemView;
import com.iqiyi.lemon.ui.feed.item.FeedTitleItemView;
import com.iqiyi.lemon.ui.feed.item.FeedUpdateItemView;
import com.iqiyi.lemon.ui.feed.item.FeedUploadFailItemView;
import com.iqiyi.lemon.ui.feed.item.HomePageTitleItemView;
import com.iqiyi.lemon.ui.feed.item.NoFeedItemView;
import com.iqiyi.lemon.ui.followshot.item.FollowShotItemView;
import com.iqiyi.lemon.ui.followshot.item.FollowShotTipsItemView;
import com.iqiyi.lemon.ui.localalbum.item.AlbumHeaderItemView;
import com.iqiyi.lemon.ui.localalbum.item.BaseGroupView;
import com.iqiyi.lemon.ui.localalbum.item.MyAlbumGroupView;
import com.iqiyi.lemon.ui.localalbum.item.NoContentView;
import com.iqiyi.lemon.ui.localalbum.item.NoMoreItemView;
import com.iqiyi.lemon.ui.localalbum.item.NoPermissionItemView;
import com.iqiyi.lemon.ui.localalbum.item.PersonAlbumGroupView;
import com.iqiyi.lemon.ui.localalbum.item.PersonAlbumItemView;
import com.iqiyi.lemon.ui.localalbum.item.PersonItemView;
import com.iqiyi.lemon.ui.localalbum.item.PhotoItemView;
import com.iqiyi.lemon.ui.localalbum.item.TimePlaceItemView;
import com.iqiyi.lemon.ui.localalbum.item.WaterfallItemView;
import com.iqiyi.lemon.ui.localalbum.selector.item.AlbumListItemView;
import com.iqiyi.lemon.ui.localalbum.view.AlbumMemberListItemView;
import com.iqiyi.lemon.ui.plate.item.MyPlateGroupItemView;
import com.iqiyi.lemon.ui.plate.item.MyPlateGroupView;
import com.iqiyi.lemon.ui.plate.item.PageTitleItemView;
import com.iqiyi.lemon.ui.plate.item.PlateGroupTitleView;
import com.iqiyi.lemon.ui.plate.item.PlateItemView;
import com.iqiyi.lemon.ui.plate.item.PlateSeparatorItemView;
import com.iqiyi.lemon.ui.plate.item.PlateTitleItemView;
import com.iqiyi.lemon.ui.search.item.ClassifyGroupView;
import com.iqiyi.lemon.ui.search.item.SearchNoResultItemView;
import com.iqiyi.lemon.ui.search.item.SearchResultAlbumGroupView;
import com.iqiyi.lemon.ui.search.item.SearchResultAlbumItemView;
import com.iqiyi.lemon.ui.search.item.SearchResultTitleItemView;
import com.iqiyi.lemon.ui.search.item.SearchTipsItemView;
import com.iqiyi.lemon.ui.search.item.SearchTypeItemView;
import com.iqiyi.lemon.ui.search.item.SeparatorItemView;
import com.iqiyi.lemon.ui.sharedalbum.item.AlbumMemberWatchingEmptyView;
import com.iqiyi.lemon.ui.sharedalbum.item.AlbumMemberWatchingItemView;
import com.iqiyi.lemon.ui.sharedalbum.item.AlbumShareItemView;
import com.iqiyi.lemon.ui.sharedalbum.item.AlbumShareLoginoutView;
import com.iqiyi.lemon.ui.sharedalbum.item.AlbumShareNoAlbumView;
import com.iqiyi.lemon.ui.sharedalbum.item.AlbumTypeSelectItemView;
import com.iqiyi.lemon.ui.sharedalbum.item.InviteItemView;
import com.iqiyi.lemon.ui.sharedalbum.item.LoadErrorItemView;
import com.iqiyi.lemon.ui.sharedalbum.item.NoNetworkItemView;
import com.iqiyi.lemon.utils.DensityUtil;

import java.util.HashMap;

public class RvViewManager {
    private final String TAG = getClass().getSimpleName();

    /**
     * Keyed by view type and filled only by registerModules. The public methods reach
     * registerModules only while this field is still null.
     */
    private HashMap<Integer, ViewInfo> viewMap;
    /**
     * Span size per view type, filled by getSpanSize as types are first asked for. Nothing here
     * removes entries, which is consistent because the total they were derived from is also
     * computed only once.
     */
    private HashMap<Integer, Integer> spanSizeMap;
    //为0表示尚未计算
    private int spanCount = 0;

    /**
     * The JVM initializes this nested class only when getInstance first reads INSTANCE, so the
     * manager is created lazily and once, without explicit locking.
     */
    private static class ViewManagerHolder {
        private static final RvViewManager INSTANCE = new RvViewManager();
    }

    /**
     * Callers that go through here share one instance, and with it the computed total and the span
     * size cache.
     */
    public static final RvViewManager getInstance() {
        return ViewManagerHolder.INSTANCE;
    }

    //项目规划好，需要支持的类型写上去
    private void registerModules() {
        // The map is always rebuilt from scratch. Keys must stay unique, because a later put with
        // the same key replaces the earlier entry; different keys may share a class, as
        // VIEW_SEARCH_RESULT_ALBUM and VIEW_SEARCH_RESULT_ALBUM_ITEM do. An int second argument
        // is a column count (3 means a third of the width). A float is a fraction of the full
        // width (0.304F). Writing 3F instead of 3 picks the fraction constructor and gives three
        // times the full width.
        if (viewMap == null) {
            viewMap = new HashMap<Integer, ViewInfo>();
        }
        else {
            viewMap.clear();
        }
        /********** AlbumPage **********/
        //照片全图模式
        viewMap.put(ItemViewType.VIEW_PHOTO, new ViewInfo(PhotoItemView.class, 3));
        //跟着拍全图模式
        viewMap.put(ItemViewType.VIEW_FOLLOW_SHOT, new ViewInfo(FollowShotItemView.class, 2));
        //跟着拍列表头部信息
        viewMap.put(ItemViewType.VIEW_FOLLOW_SHOT_TIPS, new ViewInfo(FollowShotTipsItemView.class, 1));
        //瀑布流模式
        viewMap.put(ItemViewType.VIEW_WATERFALL, new ViewInfo(WaterfallItemView.class, 1));
        //人物分类
        viewMap.put(ItemViewType.VIEW_PERSON, new ViewInfo(PersonItemView.class, 2));
        //时空分类分组
        viewMap.put(ItemViewType.VIEW_RECYCLERVIEW, new ViewInfo(BaseGroupView.class, 1));
        //我的相册主页分组
        viewMap.put(ItemViewType.VIEW_MY_ALBUM, new ViewInfo(MyAlbumGroupView.class, 1));
        //人物分类相册主页分组
        viewMap.put(ItemViewType.VIEW_PERSON_ALBUM, new ViewInfo(PersonAlbumGroupView.class, 1));
        viewMap.put(ItemViewType.VIEW_PERSON_ALBUM_HEAD, new ViewInfo(PersonAlbumItemView.class, 1));
        //时空页面分组后 时间地点栏
        viewMap.put(ItemViewType.VIEW_TIME_PLACE, new ViewInfo(TimePlaceItemView.class, 1));
        /**
         * 搜索页面
         */
        //搜索页面内分类别分组
        viewMap.put(ItemViewType.VIEW_SEARCH_CLASSIFY, new ViewInfo(ClassifyGroupView.class, 1));
        //搜索页面提示信息
        viewMap.put(ItemViewType.VIEW_SEARCH_TIPS, new ViewInfo(SearchTipsItemView.class, 1));
        //搜索结果相册：标题
        viewMap.put(ItemViewType.VIEW_SEARCH_RESULT_TITLE, new ViewInfo(SearchResultTitleItemView.class, 1));
        // 搜索结果相册：相册item
        viewMap.put(ItemViewType.VIEW_SEARCH_RESULT_ALBUM, new ViewInfo(SearchResultAlbumItemView.class, 1));
        //搜索结果人物
        viewMap.put(ItemViewType.VIEW_SEARCH_TYPE, new ViewInfo(SearchTypeItemView.class, 2));
        // 搜索页面 无最近搜索
        viewMap.put(ItemViewType.VIEW_SEARCH_TYPE_NO_RESULT, new ViewInfo(SearchNoResultItemView.class, 1));
        // 搜索 相册限时付费动态
        viewMap.put(ItemViewType.VIEW_SEARCH_RESULT_ALBUM_GROUP, new ViewInfo(SearchResultAlbumGroupView.class, 1));
        // 搜索 相册限时付费动态item
        viewMap.put(ItemViewType.VIEW_SEARCH_RESULT_ALBUM_ITEM, new ViewInfo(SearchResultAlbumItemView.class, 1));

        //半分割线item
        viewMap.put(ItemViewType.VIEW_SEPARATOR, new ViewInfo(SeparatorItemView.class, 1));

        //无更多内容
        viewMap.put(ItemViewType.VIEW_NO_MORE, new ViewInfo(NoMoreItemView.class, 1));

        /********** Album Share **********/
        //动态没有授权
        viewMap.put(ItemViewType.VIEW_NO_PERMISSION, new ViewInfo(NoPermissionItemView.class, 1));
        //链接分享
        viewMap.put(ItemViewType.VIEW_ALBUM_SHARE, new ViewInfo(AlbumShareItemView.class, 1));
        //动态没有内容的布局
        viewMap.put(ItemViewType.VIEW_ALBUM_NO_CONTENT, new ViewInfo(NoContentView.class, 1));
        //相册选我状态view
        viewMap.put(ItemViewType.VIEW_ALBUM_DETAIL_HEADER, new ViewInfo(AlbumHeaderItemView.class, 1));
        //相册选择页面，相册列表，相册item
        viewMap.put(ItemViewType.VIEW_ALBUM_CHOOSE, new ViewInfo(AlbumListItemView.class, 1));
        //相册成员
        viewMap.put(ItemViewType.VIEW_ALBUM_MEMBER, new ViewInfo(AlbumMemberListItemView.class, 1));
        //正在被谁看 item
        viewMap.put(ItemViewType.VIEW_ALBUM_MEMBER_WATCHING, new ViewInfo(AlbumMemberWatchingItemView.class, 1));
        //正在被谁看 空view
        viewMap.put(ItemViewType.VIEW_ALBUM_MEMBER_WATCHING_EMPTY, new ViewInfo(AlbumMemberWatchingEmptyView.class, 1));
        //好友邀请
        viewMap.put(ItemViewType.VIEW_ALBUM_SHARE_INVITE, new ViewInfo(InviteItemView.class, 3));
        //分享页面无相册
        viewMap.put(ItemViewType.VIEW_ALBUM_SHARE_NO_ALBUM, new ViewInfo(AlbumShareNoAlbumView.class, 1));
        //分享页面分享出去的相册登出view
        viewMap.put(ItemViewType.VIEW_ALBUM_SHARE_NO_LOGIN, new ViewInfo(AlbumShareLoginoutView.class, 1));
        //加载失败
        viewMap.put(ItemViewType.VIEW_LOAD_ERROR, new ViewInfo(LoadErrorItemView.class, 1));
        //无网络
        viewMap.put(ItemViewType.VIEW_NO_NETWORK, new ViewInfo(NoNetworkItemView.class, 1));

        /********** Feed **********/
        // 标题 item
        viewMap.put(ItemViewType.VIEW_FEED_TITLE, new ViewInfo(FeedTitleItemView.class, 1));
        // 发现页 产品推荐item
        viewMap.put(ItemViewType.VIEW_FEED_RECOMMEND, new ViewInfo(FeedRecommendItemView.class, 1));
        // 尾部 item
        viewMap.put(ItemViewType.VIEW_FEED_FOOT, new ViewInfo(FeedFootItemView.class, 1));
        // 主页动态更新通知 item
        viewMap.put(ItemViewType.VIEW_FEED_UPDATE, new ViewInfo(FeedUpdateItemView.class, 1));
        // 评论 item
        viewMap.put(ItemViewType.VIEW_FEED_COMMENT, new ViewInfo(CommentItemView.class, 1));
        // 跟着拍动态空白 item
        viewMap.put(ItemViewType.VIEW_ALBUM_FEED_BLANK, new ViewInfo(AlbumFeedBlankItemView.class, 0.044F));
        // 跟着拍动态照片 item
        viewMap.put(ItemViewType.VIEW_ALBUM_FEED_PHOTO, new ViewInfo(AlbumFeedPhotoItemView.class, 0.304F));
        // 跟着拍动态尾部 item
        viewMap.put(ItemViewType.VIEW_ALBUM_FEED_FOOT, new ViewInfo(AlbumFeedFootItemView.class, 1));
        // 限时付费照片空白 item
        viewMap.put(ItemViewType.VIEW_ALBUM_FEED_PHOTO_BLANK, new ViewInfo(AlbumFeedPhotoBlankItemView.class, 0.304F));
        // 页面标题 item
        viewMap.put(ItemViewType.VIEW_PAGE_TITLE, new ViewInfo(PageTitleItemView.class, 1));
        // 动态列表 空白 item
        viewMap.put(ItemViewType.VIEW_FEED_LIST_BLANK, new ViewInfo(FeedListBlankItemView.class, 0.044F));
        // 动态列表 照片空白 item
        viewMap.put(ItemViewType.VIEW_FEED_LIST_PHOTO_BLANK, new ViewInfo(FeedListPhotoBlankItemView.class, 0.304F));
        // 动态列表 照片 item
        viewMap.put(ItemViewType.VIEW_FEED_LIST_PHOTO, new ViewInfo(FeedListPhotoItemView.class, 0.304F));
        // 动态列表 上传失败 item
        viewMap.put(ItemViewType.VIEW_FEED_UPLOAD_ERROR, new ViewInfo(FeedUploadFailItemView.class, 1));
        // 跟着拍 相册提示
        viewMap.put(ItemViewType.VIEW_ALBUM_TIPS, new ViewInfo(AlbumTipsItemView.class, 1));
        // 动态列表 无动态 item
        viewMap.put(ItemViewType.VIEW_FEED_NO_CONTENT, new ViewInfo(NoFeedItemView.class, 1));
        // 动态列表 单张照片 item
        viewMap.put(ItemViewType.VIEW_FEED_LIST_PHOTO_SINGLE, new ViewInfo(FeedListSinglePhotoItemView.class, 1));
        // 动态详情 用户主页更多 item
        viewMap.put(ItemViewType.VIEW_FEED_DETAIL_INFO, new ViewInfo(FeedDetailInfoView.class, 1));
        // 动态详情 图文墙 单图 item
        viewMap.put(ItemViewType.VIEW_FEED_DETAIL_ITEM, new ViewInfo(FeedDetailItemView.class, 1));
        // 动态详情 图文墙 图片空 item
        viewMap.put(ItemViewType.VIEW_FEED_DETAIL_EMPTY, new ViewInfo(FeedDetailEmptyView.class, 1));
        // 评论详情 信息
        viewMap.put(ItemViewType.VIEW_FEED_COMMENT_DETAIL_INFO, new ViewInfo(FeedCommentDetailInfoView.class, 1));
        //评论详情 单图 item
        viewMap.put(ItemViewType.VIEW_FEED_COMMENT_DETAIL_ITEM, new ViewInfo(FeedCommentDetailItemView.class, 1));
        // 消息通知 用户 item
        viewMap.put(ItemViewType.VIEW_FEED_MESSAGE_LIST_ITEM_USER, new ViewInfo(FeedMessageUserItemView.class, 1));
        //消息通知 系统 item
        viewMap.put(ItemViewType.VIEW_FEED_MESSAGE_LIST_ITEM_SYSTEM, new ViewInfo(FeedMessageSystemItemView.class, 1));
        //消息通知 空 item
        viewMap.put(ItemViewType.VIEW_FEED_MESSAGE_LIST_EMPTY, new ViewInfo(FeedMessageEmptyView.class, 1));
        //消息通知 标题 item
        viewMap.put(ItemViewType.VIEW_FEED_MESSAGE_LIST_ITEM_TITLE, new ViewInfo(FeedMessageTitleItemView.class, 1));
        // 列表 替换照片选择模式 item
        viewMap.put(ItemViewType.VIEW_ALBUM_TYPE_SELECT, new ViewInfo(AlbumTypeSelectItemView.class, 1));

        /********** Plate **********/
        //版块 我的版块分组
        viewMap.put(ItemViewType.VIEW_MY_PlATE_GROUP, new ViewInfo(MyPlateGroupView.class, 1));
        //版块 我的版块分组 Item
        viewMap.put(ItemViewType.VIEW_MY_PlATE_GROUP_ITEM, new ViewInfo(MyPlateGroupItemView.class, 1));
        //版块 版块item
        viewMap.put(ItemViewType.VIEW_PlATE_ITEM, new ViewInfo(PlateItemView.class, 2));
        //我的版块 账号切换 title
        viewMap.put(ItemViewType.VIEW_HOME_PAGE_TITLE, new ViewInfo(HomePageTitleItemView.class, 1));
        //版块动态 发布 item
        viewMap.put(ItemViewType.VIEW_PLATE_TITLE, new ViewInfo(PlateTitleItemView.class, 1));
        //版块动态 区域分隔符 item
        viewMap.put(ItemViewType.VIEW_PLATE_SEPARATOR, new ViewInfo(PlateSeparatorItemView.class, 1));
        //版块动态分隔符 item
        viewMap.put(ItemViewType.VIEW_FEED_SEPARATOR, new ViewInfo(FeedSeparatorItemView.class, 1));
        //版块分组名称 item
        viewMap.put(ItemViewType.VIEW_PLATE_GROUP_TITLE, new ViewInfo(PlateGroupTitleView.class, 1));
    }

    //根据view type 获取到viewClass
    public Class getViewClass(int viewType) {
        // Builds the table on demand, so a lookup works even if getSpanCounts has never run.
        if (viewMap == null) {
            registerModules();
        }
        // An unregistered view type returns null instead of throwing, so a caller has to check the
        // result before using the class.
        if (viewMap != null && viewMap.containsKey(viewType)) {
            return viewMap.get(viewType).getViewClass();
        }
        else {
            return null;
        }
    }

    //获取分割值
    public int getSpanCounts() {
        // Once the total is set it never changes, which keeps the sizes cached by getSpanSize
        // valid. The starting width must be positive, because getGCD divides by the smaller of its
        // arguments.
        if (spanCount == 0) {//保证只会获取一次
            //屏幕原始宽度作为初始spanCount
            spanCount = DensityUtil.getScreenOriginalWidth(LemonApplication.getInstance().getApplicationContext());
            // The table must exist before the loop below reads every entry's column count.
            if (viewMap == null) {
                registerModules();
            }
            if (viewMap != null) {
                // Each pass folds every entry's getSpanCount into the running value. Entries built
                // with a fraction keep ViewInfo's default of 4, so 4 is folded in as well. Later
                // passes of the outer loop leave the value unchanged, since lcm(x, k) is x once k
                // divides x.
                for (int i = 0; i < viewMap.size(); i++) {
                    for (int viewType :
                            viewMap.keySet()) {
                        // Example: a width of 1080 already divides by 1, 2, 3 and 4, so the total
                        // stays 1080. A width of 1081 becomes 2162 after 2, 6486 after 3 and 12972
                        // after 4, and the same final value comes out whatever order the HashMap
                        // yields the keys.
                        ViewInfo info = viewMap.get(viewType);
                        //获取spanSize最小公倍数
                        spanCount = getLCM(spanCount, info.getSpanCount());
                    }
                }
            }
        }
        QiyiLog.d(TAG, "getSpanCount:" + spanCount);
        return spanCount;
    }

    //根据spanCount和viewType，获取spanSize
    public int getSpanSize(int viewType) {
        // getSpanSize can be called before either of the other public methods, so it builds the
        // table itself too.
        if (viewMap == null) {
            registerModules();
        }
        if (spanSizeMap == null) {
            spanSizeMap = new HashMap<Integer, Integer>();
        }
        // For an unregistered view type this stays 0. That 0 is returned and logged but never
        // stored in the cache.
        int spanSize = 0;
        // A cache hit skips the width arithmetic entirely.
        if (spanSizeMap != null && spanSizeMap.containsKey(viewType)) {
            spanSize = spanSizeMap.get(viewType);
        }
        else if (viewMap != null && viewMap.containsKey(viewType)) {
            // A nonzero fraction wins over the column count. Such entries come from the float
            // constructor, which leaves spanCount at its default.
            if (viewMap.get(viewType).getSpanPercent() != 0) {
                // Example: with a total of 1080, 0.304F gives 328.32, cast to 328, and 0.044F
                // gives 47.52, cast to 47. The cast truncates toward zero, so the remainder of the
                // row is simply not assigned.
                spanSize = (int) (getSpanCounts() * viewMap.get(viewType).getSpanPercent());
            }
            else {
                // Example: 1080 / 3 = 360 for VIEW_PHOTO and 1080 / 2 = 540 for VIEW_PLATE_ITEM.
                // The division is always exact because getSpanCounts made the total a multiple of
                // every registered column count.
                spanSize = getSpanCounts() / viewMap.get(viewType).getSpanCount();
            }
            // Stored so later calls for this type return the same value without recomputing.
            spanSizeMap.put(viewType, spanSize);
        }

        QiyiLog.d(TAG, "getSpanSize:viewType = " + viewType + ",spanSize = " + spanSize);
        return spanSize;
    }


    /**
     * 获取最大公约数
     * @param a
     * @param b
     * @return
     */
    public int getGCD(int a, int b) {
        // Euclid's algorithm on the larger and smaller argument: each step recurses on the smaller
        // value and the remainder until the remainder is 0. Example: getGCD(1080, 4) returns 4 at
        // once, and getGCD(6, 4) recurses to getGCD(4, 2), which returns 2.
        int max = a > b ? a : b;
        int min = a < b ? a : b;
        // The smaller argument is the divisor, so it must not be 0; a zero makes the modulo throw
        // ArithmeticException.
        int yu = max % min;
        // Equal arguments end here at once, returning that value.
        if (yu == 0) {
            return min;
        }
        else {
            return getGCD(min, yu);
        }
    }

    /**
     * 求最小公倍数
     * @param a
     * @param b
     * @return
     */
    public int getLCM(int a, int b) {
        // The product over the GCD, for example (1081 * 2) / 1 = 2162 or (1080 * 4) / 4 = 1080.
        // The product is formed in int before dividing, so it must fit in an int or the result
        // wraps around.
        int lcm = (a * b) / getGCD(a, b);
        QiyiLog.d(TAG, "getLCM:lcm = " + lcm);
        return lcm;
    }

}
