/*
 * Shows a shared-album feed's media in a pager, with a bottom bar for the feed's author line,
 * description, and like, comment and favorite controls. The current page's BrowsePageFeedData
 * comes from a FeedWebBrowsePageDataManager and is the shared state that every bottom-bar method
 * reads and mutates. onNotifyDataSetChanged rebuilds the bottom bar, then wires the save, comment,
 * like and favorite controls. onResume re-fetches the feed from the server so the counts stay
 * current. Like and favorite taps update the local data and the UI first, then the cache, then
 * send the request; the response is only logged.
 */
package com.iqiyi.lemon.ui.browsepage.fragment.framework;

import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.iqiyi.lemon.R;
import com.iqiyi.lemon.app.LemonApplication;
import com.iqiyi.lemon.common.QiyiLog;
import com.iqiyi.lemon.service.data.LemonApi;
import com.iqiyi.lemon.service.data.bean.FeedCommentResultBean;
import com.iqiyi.lemon.service.passport.PassportService;
import com.iqiyi.lemon.ui.browsepage.bean.BrowseMediaFile;
import com.iqiyi.lemon.ui.browsepage.fragment.scene.HomeFeedMediaDetailFragment;
import com.iqiyi.lemon.ui.browsepage.manager.framework.BaseBrowsePageDataManager;
import com.iqiyi.lemon.ui.browsepage.manager.scene.FeedWebBrowsePageDataManager;
import com.iqiyi.lemon.ui.cert.manager.InfoAuthManager;
import com.iqiyi.lemon.ui.feed.item.FeedDetailInfoView;
import com.iqiyi.lemon.ui.feed.model.ImageParamsCache;
import com.iqiyi.lemon.ui.localalbum.bean.UiAlbumInfo;
import com.iqiyi.lemon.ui.localalbum.bean.UiFeedInfo;
import com.iqiyi.lemon.ui.sharedalbum.model.SharedAlbumDataManager;
import com.iqiyi.lemon.utils.DensityUtil;
import com.iqiyi.lemon.utils.SchemeUtil;
import com.iqiyi.lemon.utils.StringUtil;
import com.iqiyi.lemon.utils.UiUtil;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FeedWebMediaDetailFragment extends WebMediaDetailFragment {

    //是否是从feed详情页进来的，不需要再跳feed详情页
    protected boolean isFromFeedDetail = false;
    /**
     * Only read when isFromFeedDetail is also true, because initData parses it only in that case.
     */
    protected boolean isFromFeedDetailFromHome = false;

    @Override
    public void onResume() {
        super.onResume();
        refreshFeedInfo();
    }

    @Override
    protected void initData() {
        super.initData();

        // Both flags count as true only for the exact value "1"; a missing key leaves the default
        // false.
        Map<String, String> paramMap = StringUtil.parseQuery(getUri().getQuery());
        if (paramMap.containsKey("is_from_feed_detail")) {
            isFromFeedDetail = paramMap.get("is_from_feed_detail").equals("1");
            if (isFromFeedDetail && paramMap.containsKey("is_from_feed_detail_from_home")) {
                isFromFeedDetailFromHome = paramMap.get("is_from_feed_detail_from_home").equals("1");
            }
        }
        QiyiLog.d(tag(), "initView : " + isFromFeedDetail);

        // Shared by the description title, the description text and the comment button, so all
        // three lead to the same place.
        onContentClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                QiyiLog.d(tag(), "initView.onClick : " + isFromFeedDetail + ", " + albumId + ", " + feedId);

                // When the feed detail page opened this screen, closing it returns there instead
                // of stacking a second detail page.
                if (isFromFeedDetail) {
                    finishActivity();
                    return;
                }

                // A missing or non-numeric albumId makes parseLong throw; the catch leaves -1, and
                // that is what goes into the scheme.
                long _albumId = -1;
                try {
                    _albumId = Long.parseLong(albumId);
                } catch (Exception e) {
                }
                BaseBrowsePageDataManager.BrowsePageFeedData curData = getCurBrowsePageFeedData();
                // Despite the variable's name, this passes the album name, or "" when no feed data
                // is loaded.
                String albumCover = curData != null && curData.uiFeedInfo != null ? curData.uiFeedInfo.albumName : "";
                startActivity(SchemeUtil.getFeedDetailScheme(_albumId, feedId, albumCover,
                        FeedWebMediaDetailFragment.this instanceof HomeFeedMediaDetailFragment, false));
            }
        };
    }

    @Override
    protected void setBrowsePageDataManager() {
        browsePageDataManager = new FeedWebBrowsePageDataManager(this, albumId, feedId, mediaIndex);
    }

    @Override
    protected void onSetPrimaryItem(int position, Object object) {
        super.onSetPrimaryItem(position, object);
    }

    @Override
    protected String getVideoPreviewUrl(BrowseMediaFile browseMediaFile) {
        // Prefers the media item's own file path; a null or empty path falls back to the local
        // path cached under the feed's uuid.
        String localPath = browseMediaFile.mediaItem.getFilePath();
        if (localPath == null || localPath.isEmpty()) {
            BaseBrowsePageDataManager.BrowsePageFeedData curData = getCurBrowsePageFeedData();
            if (curData != null && curData.uiFeedInfo != null) {
                localPath = ImageParamsCache.getInstance().getLocalPath(curData.uiFeedInfo.uuid);
            }
        }
        // Can still be null or empty when neither source has a path.
        return localPath;
    }

    @Override
    protected void setupBottomBar(View rootView) {
        super.setupBottomBar(rootView);

        updateBottomBar();
    }

    /**
     * Assigned in initData; until then, views given this listener get null, which clears any click
     * handler.
     */
    View.OnClickListener onContentClickListener;
    /**
     * With feed data, shows "nickname time" as the title and a description trimmed to the content
     * view's line limit. Without feed data, hides the description views, the save and share
     * buttons, and dismisses the bar.
     */
    protected void updateBottomBar() {
        BaseBrowsePageDataManager.BrowsePageFeedData curData = getCurBrowsePageFeedData();
        if (curData != null && curData.uiFeedInfo != null) {
            getBottomBarView().getDescTitleView().setVisibility(View.VISIBLE);
            // A null nickname drops both the name and its trailing space, so the title starts
            // directly with the time string.
            getBottomBarView().getDescTitleView().setText(String.format(LemonApplication.getInstance().getString(R.string.media_detail_feed_title),
                    curData.uiFeedInfo.creatorNickName != null ? curData.uiFeedInfo.creatorNickName + " " : "",
                    FeedDetailInfoView.getTimeStr(curData.uiFeedInfo.createTime)));

            getBottomBarView().getDescTitleView().setOnClickListener(onContentClickListener);

            TextView contentView = getBottomBarView().getDescContentView();

            if (StringUtil.isEmpty(curData.uiFeedInfo.description)) {
                contentView.setVisibility(View.GONE);
                getBottomBarView().getDescContentMoreView().setVisibility(View.GONE);
            } else {
                contentView.setVisibility(View.VISIBLE);

                String content = curData.uiFeedInfo.description;
                // Text width is the screen width minus 20dp padding on each side, e.g. 1080px at
                // density 3 gives 1080 - 120 = 960px.
                int maxWidth = DensityUtil.getScreenOriginalWidth(LemonApplication.getInstance()) - UiUtil.dip2px(LemonApplication.getInstance(), 20 * 2);

                // The "more" view is measured with UNSPECIFIED specs to get its natural width even
                // if it is GONE or not laid out yet, so its width can be reserved on the last
                // line.
                getBottomBarView().getDescContentMoreView().measure(
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                );

                // 3dp is added to the more view's width as a gap between the truncated text and
                // the "more" label.
                content = ellipsize(contentView.getPaint(), content, contentView.getMaxLines(),
                        maxWidth, getBottomBarView().getDescContentMoreView().getMeasuredWidth() + UiUtil.dip2px(LemonApplication.getInstance(), 3));
                contentView.setText(content);
                // The "more" label appears only when ellipsize actually changed the text.
                getBottomBarView().getDescContentMoreView().setVisibility(content.equals(curData.uiFeedInfo.description) ? View.GONE : View.VISIBLE);

                contentView.setOnClickListener(onContentClickListener);
            }
        } else {
            getBottomBarView().getDescTitleView().setVisibility(View.GONE);
            getBottomBarView().getDescContentView().setVisibility(View.GONE);
            getBottomBarView().getDescContentMoreView().setVisibility(View.GONE);
            getBottomBarView().getSaveBtn().setVisibility(View.GONE);
            getBottomBarView().getShareBtn().setVisibility(View.GONE);
            getBottomBarView().dismiss();
        }
    }

    @Override
    public void onNotifyDataSetChanged() {
        // The base class's data-set update runs before the bar is rebuilt from the current page's
        // data.
        super.onNotifyDataSetChanged();

        updateBottomBar();
        setupSaveFunciton();
        setupCommentFunction();
        setupLikeFunction();
        setupFavoriteFunction();
    }

    /**
     * Re-fetches the current feed and copies its comment, like and favorite state into the page
     * data captured when this method was called. It does nothing if there is no page data or
     * feedId is not positive.
     */
    protected void refreshFeedInfo() {
        final BaseBrowsePageDataManager.BrowsePageFeedData pageData = getCurBrowsePageFeedData();
        if (pageData != null && pageData.feedId > 0) {
            QiyiLog.d(tag(), "refreshFeedInfo : " + pageData.feedId);

            SharedAlbumDataManager.getInstance().getFeedByIdFromServer(pageData.feedId,
                    new SharedAlbumDataManager.AlbumShareCallback() {
                        @Override
                        public void onFinish(boolean success, Object obj) {
                            QiyiLog.d(tag(), "refreshFeedInfo : " + pageData.feedId + ", " + success);
                            // Failures and unexpected result types are dropped silently, and the
                            // last known counts stay on screen.
                            if (obj == null || !(obj instanceof UiFeedInfo)) {
                                return;
                            }
                            if (pageData.uiFeedInfo == null) {
                                return;
                            }
                            // The counts are copied before the fragment state is checked, so the
                            // cached page data is updated even if the UI is gone.
                            UiFeedInfo feedInfo = (UiFeedInfo) obj;
                            pageData.uiFeedInfo.commentCount = feedInfo.commentCount;
                            pageData.uiFeedInfo.likedCount = feedInfo.likedCount;
                            pageData.uiFeedInfo.liked = feedInfo.liked;

                            pageData.uiFeedInfo.favoritesCount = feedInfo.favoritesCount;
                            pageData.uiFeedInfo.favorite = feedInfo.favorite;

                            // Stops before touching views once the fragment is detached or its
                            // activity is missing or destroyed.
                            if (isDetached() || getActivity() == null || getActivity().isDestroyed()) {
                                return;
                            }
                            BaseBrowsePageDataManager.BrowsePageFeedData curPageData = getCurBrowsePageFeedData();
                            // The user may have paged to another feed while the request was in
                            // flight; the UI is only redrawn if the current page still shows the
                            // fetched feed.
                            if (curPageData == null || curPageData.feedId != pageData.feedId) {
                                return;
                            }

                            setupCommentUI(curPageData);
                            setupLikeUI(curPageData);
                            setupFavoriteUI(curPageData);
                        }
                    });
        }
    }

    /**
     * Fits textStr into maxLines lines of ellipsizeWidth pixels and keeps moreActionWidth free at
     * the end of the last line for a "more" label. The lines before the last are kept whole.
     * Everything from the start of the last allowed line is ellipsized to ellipsizeWidth -
     * moreActionWidth.
     */
    public static String ellipsize(TextPaint textPaint, CharSequence textStr,
                                   int maxLines, int ellipsizeWidth, int moreActionWidth) {
        StaticLayout staticLayout = new StaticLayout(textStr, textPaint, ellipsizeWidth,
                Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true);

        // Also holds when the line count equals maxLines exactly. If the last line already fits,
        // TextUtils.ellipsize returns it unchanged, and the caller then sees text equal to the
        // input.
        if (staticLayout.getLineCount() >= maxLines) {
            int endIndex = staticLayout.getLineStart(maxLines - 1);
            CharSequence remaindText = textStr.subSequence(endIndex, textStr.length());

            CharSequence lastLineText = TextUtils.ellipsize(remaindText,
                    textPaint, ellipsizeWidth - moreActionWidth, TextUtils.TruncateAt.END);

            // The caller shows the "more" label only when this text differs from the input.
            return textStr.subSequence(0, endIndex).toString()
                    + lastLineText.toString();
        } else {
            return textStr.toString();
        }
    }

    @Override
    protected boolean isAdmin() {
        // True for the cached album's admin or for the creator of the current feed.
        return isCurAlbumAdmin() || isCurFeedCreator();
    }

    private boolean isCurAlbumAdmin() {
        UiAlbumInfo curAlbum = SharedAlbumDataManager.getInstance().getAlbumByIdFromCache(getCurAlbumId());
        // Requires a logged-in user and the album in the cache; an uncached album never counts as
        // admin.
        return PassportService.getInstance().isLogin()
                && (curAlbum != null && PassportService.getInstance().getUserIdAsLong() == curAlbum.getAdminUid());
    }

    private boolean isCurFeedCreator() {
        String curUid = PassportService.getInstance().getUserId();
        BaseBrowsePageDataManager.BrowsePageFeedData curData = getCurBrowsePageFeedData();
        return curData != null && curData.uiFeedInfo != null
                && curUid.contentEquals(String.valueOf(curData.uiFeedInfo.creatorUid));
    }

    /**
     * Counts as reviewing only when reviewStatus is UNKNOWN; like, favorite, share and delete are
     * then blocked with a toast.
     */
    protected boolean isCurFeedReviewing() {
        BaseBrowsePageDataManager.BrowsePageFeedData curData = getCurBrowsePageFeedData();
        return (curData != null && curData.uiFeedInfo != null && curData.uiFeedInfo.reviewStatus == UiFeedInfo.ReviewStatus.UNKNOWN);
    }

    @Override
    protected void setTitleBarTitle(int position) {
        // Pager positions are 0-based, and the title is 1-based, e.g. position 0 of 5 pages shows
        // "1/5". An out-of-range position leaves the title empty.
        int curIndex = position + 1;
        if (curIndex > 0 && curIndex <= getCount()) {
            getTitleBarView().getTitle().setText(String.format("%d/%d", curIndex, getCount()));
        } else {
            getTitleBarView().getTitle().setText("");
        }
    }

    // ================== like情况 START ================== //
    @Override
    protected void setupLikeFunction() {
        final BaseBrowsePageDataManager.BrowsePageFeedData pageData = getCurBrowsePageFeedData();
        if (pageData != null && pageData.uiFeedInfo != null) {
            getBottomBarView().getLikeBtn().setVisibility(View.VISIBLE);
            setupLikeUI(pageData);

            getBottomBarView().getLikeBtn().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isCurFeedReviewing()) {
                        showLocalToast(R.string.album_feed_in_review);
                        return;
                    }

                    // Continues only when the user-info check reports complete info; otherwise the
                    // filter drops the result and nothing changes.
                    InfoAuthManager.getInstance().checkUserInfo(FeedWebMediaDetailFragment.this)
                            .filter(new Predicate<InfoAuthManager.CheckUserInfoResult>() {
                                @Override
                                public boolean test(InfoAuthManager.CheckUserInfoResult result) throws Exception {
                                    return result.isUserInfoComplete;
                                }
                            })
                            .subscribe(new Consumer<InfoAuthManager.CheckUserInfoResult>() {
                                @Override
                                public void accept(InfoAuthManager.CheckUserInfoResult result) throws Exception {
                                    // Optimistic toggle: liked flips, and the count moves by +1 or
                                    // -1 to match. The count is clamped at 0, so an unliked feed
                                    // with count 0 goes to count 1, and a liked feed with a stale
                                    // count of 0 stays at 0.
                                    pageData.uiFeedInfo.liked = !pageData.uiFeedInfo.liked;
                                    pageData.uiFeedInfo.likedCount += (!pageData.uiFeedInfo.liked ? -1 : 1);
                                    pageData.uiFeedInfo.likedCount = pageData.uiFeedInfo.likedCount >= 0 ? pageData.uiFeedInfo.likedCount : 0;
                                    setupLikeUI(pageData);

                                    // Updates the shared cache so other screens agree before the
                                    // server replies.
                                    SharedAlbumDataManager.getInstance().setFeedLikeInCache(feedId, pageData.uiFeedInfo.liked);

                                    // The local state is not rolled back on an error response or
                                    // failure; both are only logged.
                                    LemonApi.getInstance().likeFeed(feedId, pageData.uiFeedInfo.liked, new Callback<FeedCommentResultBean>() {
                                        @Override
                                        public void onResponse(Call<FeedCommentResultBean> call, Response<FeedCommentResultBean> response) {
                                            QiyiLog.d(tag(), "likeFeed.onResponse : " + response.code());
                                        }

                                        @Override
                                        public void onFailure(Call<FeedCommentResultBean> call, Throwable t) {
                                            QiyiLog.w(tag(), "likeFeed.onFailure : " + t);
                                        }
                                    });
                                }
                            });
                }
            });
        } else {
            getBottomBarView().getLikeBtn().setVisibility(View.GONE);
        }
    }

    private void setupLikeUI(BaseBrowsePageDataManager.BrowsePageFeedData pageData) {
        // A count of 0 hides the number and leaves only the icon.
        getBottomBarView().getLikeNumView().setVisibility(pageData.uiFeedInfo.likedCount > 0 ? View.VISIBLE : View.GONE);
        getBottomBarView().getLikeNumView().setText(String.valueOf(pageData.uiFeedInfo.likedCount));
        getBottomBarView().getLikeImageView().setImageResource(pageData.uiFeedInfo.liked ? R.drawable.icon_like : R.drawable.icon_like_default_white);
    }
    // ================== like情况 END ================== //

    // ================== 评论情况 START ================== //
    @Override
    protected void setupCommentFunction() {
        BaseBrowsePageDataManager.BrowsePageFeedData pageData = getCurBrowsePageFeedData();
        if (pageData != null && pageData.uiFeedInfo != null) {
            getBottomBarView().getCommentBtn().setVisibility(View.VISIBLE);
            setupCommentUI(pageData);

            // The comment button reuses the content listener, which finishes back to the feed
            // detail page or opens it.
            getBottomBarView().getCommentBtn().setOnClickListener(onContentClickListener);
        } else {
            getBottomBarView().getCommentBtn().setVisibility(View.GONE);
        }
    }

    private void setupCommentUI(BaseBrowsePageDataManager.BrowsePageFeedData pageData) {
        getBottomBarView().getCommentNumView().setVisibility(pageData.uiFeedInfo.commentCount > 0 ? View.VISIBLE : View.GONE);
        getBottomBarView().getCommentNumView().setText(String.valueOf(pageData.uiFeedInfo.commentCount));
    }
    // ================== 评论情况 END ================== //

    // ================== 收藏情况 START ================== //
    @Override
    protected void setupFavoriteFunction() {
        final BaseBrowsePageDataManager.BrowsePageFeedData pageData = getCurBrowsePageFeedData();
        if (pageData != null && pageData.uiFeedInfo != null) {
            getBottomBarView().getFavoriteBtn().setVisibility(View.VISIBLE);
            setupFavoriteUI(pageData);

            getBottomBarView().getFavoriteBtn().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isCurFeedReviewing()) {
                        showLocalToast(R.string.album_feed_in_review);
                        return;
                    }

                    InfoAuthManager.getInstance().checkUserInfo(FeedWebMediaDetailFragment.this)
                            .filter(new Predicate<InfoAuthManager.CheckUserInfoResult>() {
                                @Override
                                public boolean test(InfoAuthManager.CheckUserInfoResult result) throws Exception {
                                    return result.isUserInfoComplete;
                                }
                            })
                            .subscribe(new Consumer<InfoAuthManager.CheckUserInfoResult>() {
                                @Override
                                public void accept(InfoAuthManager.CheckUserInfoResult result) throws Exception {
                                    // Same optimistic flow as the like button: toggle the flag,
                                    // adjust the count by one, clamp at 0, then update the UI, the
                                    // cache and the server. Only the request's result is logged.
                                    pageData.uiFeedInfo.favorite = !pageData.uiFeedInfo.favorite;
                                    pageData.uiFeedInfo.favoritesCount += (!pageData.uiFeedInfo.favorite ? -1 : 1);
                                    pageData.uiFeedInfo.favoritesCount = pageData.uiFeedInfo.favoritesCount >= 0 ? pageData.uiFeedInfo.favoritesCount : 0;
                                    setupFavoriteUI(pageData);

                                    SharedAlbumDataManager.getInstance().setFeedFavoriteInCache(feedId, pageData.uiFeedInfo.favorite);

                                    LemonApi.getInstance().setFeedFavorite(feedId, pageData.uiFeedInfo.favorite, new Callback<ResponseBody>() {
                                        @Override
                                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                            QiyiLog.d(tag(), "setFavorites.onResponse : " + response.code());
                                        }

                                        @Override
                                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                                            QiyiLog.w(tag(), "setFavorites.onFailure : " + t);
                                        }
                                    });
                                }
                            });
                }
            });
        } else {
            getBottomBarView().getFavoriteBtn().setVisibility(View.GONE);
        }
    }

    private void setupFavoriteUI(BaseBrowsePageDataManager.BrowsePageFeedData pageData) {
        getBottomBarView().getFavoriteNumView().setVisibility(pageData.uiFeedInfo.favoritesCount > 0 ? View.VISIBLE : View.GONE);
        getBottomBarView().getFavoriteNumView().setText(String.valueOf(pageData.uiFeedInfo.favoritesCount));
        getBottomBarView().getFavoriteImageView().setImageResource(pageData.uiFeedInfo.favorite ? R.drawable.icon_favorite : R.drawable.icon_favorite_default_white);
    }
    // ================== 收藏情况 END ================== //

    @Override
    protected int getBottomBarHeight() {
        // Fixed 154dp height for the feed bottom bar, which holds the description and the action
        // buttons.
        return UiUtil.dip2px(LemonApplication.getInstance(), 154);
    }

    protected BaseBrowsePageDataManager.BrowsePageFeedData getCurBrowsePageFeedData() {
        // Reads through browsePageDataManager, so the data manager must be set before any
        // bottom-bar method runs.
        return browsePageDataManager.getCurBrowsePageFeedData();
    }

    @Override
    protected void showShareView() {
        // Sharing and deleting are refused with the same review toast while the feed is under
        // review.
        if (isCurFeedReviewing()) {
            showLocalToast(R.string.album_feed_in_review);
            return;
        }

        super.showShareView();
    }

    @Override
    protected void showDeleteDialog() {
        if (isCurFeedReviewing()) {
            showLocalToast(R.string.album_feed_in_review);
            return;
        }

        super.showDeleteDialog();
    }

    @Override
    protected String tag() {
        return "FeedWebMediaDetailFragment";
    }
}
