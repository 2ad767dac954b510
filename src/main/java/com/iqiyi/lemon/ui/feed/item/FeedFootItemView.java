/*
 * Shows a feed's favorite, like and comment counts, handles taps on them and on the whole row, and
 * keeps the shown state in the bound UiFeedInfo. Like and favorite taps first require a feedId
 * above zero. They then wait for InfoAuthManager.checkUserInfo to report a complete profile before
 * flipping the flag, adjusting the count and icon in place, recording a click event and sending
 * the new state to SharedAlbumDataManager, whose callback does nothing. The comment tap starts the
 * feed detail screen through SchemeUtil, and a row tap posts REQUEST_CODE_FEED_CLICK with the
 * feedId. Binding null data clears the texts, resets the icons and removes every listener.
 */
package com.iqiyi.lemon.ui.feed.item;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iqiyi.lemon.R;
import com.iqiyi.lemon.common.fragment.BaseRvFragment;
import com.iqiyi.lemon.common.fragment.BaseUiFragment;
import com.iqiyi.lemon.common.widget.recyclerview.BaseRvItemView;
import com.iqiyi.lemon.ui.cert.manager.InfoAuthManager;
import com.iqiyi.lemon.ui.feed.fragment.AlbumFeedListFragment;
import com.iqiyi.lemon.ui.feed.fragment.FeedListFragment;
import com.iqiyi.lemon.ui.localalbum.Constant;
import com.iqiyi.lemon.ui.localalbum.bean.UiFeedInfo;
import com.iqiyi.lemon.ui.sharedalbum.model.SharedAlbumDataManager;
import com.iqiyi.lemon.utils.SchemeUtil;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;

/**
 * 收藏，赞，评论展示
 */
public class FeedFootItemView extends BaseRvItemView {
    protected RelativeLayout rl_body;
    protected RelativeLayout rl_info;
    protected View view_line;
    protected ImageView iv_favoritesCount;
    protected TextView tv_favoritesCount;

    protected ImageView iv_likeCount;
    protected TextView tv_likeCount;

    protected ImageView iv_commentCount;
    protected TextView tv_commentCount;

    /**
     * Tap targets wrapping each icon and count pair; the listeners are set on these, not on the
     * icons.
     */
    private RelativeLayout rl_favoriteClick;
    private RelativeLayout rl_likeClick;
    private RelativeLayout rl_commentClick;
    public FeedFootItemView(BaseRvFragment fragment, ViewGroup parent) {
        super(fragment, parent);
    }

    public FeedFootItemView(Context context, ViewGroup parent) {
        super(context, parent);
    }

    @Override
    protected void initView(Context context, View view) {
        rl_body = view.findViewById(R.id.rl_body);
        rl_info = view.findViewById(R.id.rl_info);
        view_line = view.findViewById(R.id.view_line);
        iv_favoritesCount = view.findViewById(R.id.iv_favoritesCount);
        tv_favoritesCount = view.findViewById(R.id.tv_favoritesCount);
        iv_likeCount = view.findViewById(R.id.iv_likeCount);
        tv_likeCount = view.findViewById(R.id.tv_likeCount);
        iv_commentCount = view.findViewById(R.id.iv_commentCount);
        tv_commentCount = view.findViewById(R.id.tv_commentCount);
        rl_favoriteClick = view.findViewById(R.id.rl_favoriteClick);
        rl_likeClick = view.findViewById(R.id.rl_likeClick);
        rl_commentClick = view.findViewById(R.id.rl_commentClick);
    }

    @Override
    protected int attachLayoutId() {
        return R.layout.item_feed_foot;
    }

    @Override
    protected void setView() {
        // Listeners are reattached on every bind and capture this UiFeedInfo, so edits made by a
        // tap land on the bound object and persist when that object is rebound.
        if(getInfo().getData() !=null){
            final UiFeedInfo uiFeedInfo = (UiFeedInfo) getInfo().getData();
            iv_favoritesCount.setImageResource(uiFeedInfo.favorite ? R.drawable.icon_favorite : R.drawable.icon_favorite_default);
            // Counts go through formatNumber, so zero or negative counts show as empty text.
            tv_favoritesCount.setText(formatNumber(uiFeedInfo.favoritesCount));
            tv_likeCount.setText(formatNumber(uiFeedInfo.likedCount));
            iv_likeCount.setImageResource(uiFeedInfo.liked ? R.drawable.icon_like : R.drawable.icon_like_default);
            rl_likeClick.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // A feedId of zero or less gets the album_feed_uploading toast and no server
                    // call.
                    if (uiFeedInfo.feedId <= 0) {
                        getFragment().showLocalToast(R.string.album_feed_uploading);

                    } else {
                        // The filter drops results with an incomplete profile, so the toggle below
                        // runs only after checkUserInfo reports a complete one; the check inside
                        // accept repeats that condition.
                        InfoAuthManager.getInstance().checkUserInfo(getFragment())
                                .filter(new Predicate<InfoAuthManager.CheckUserInfoResult>() {
                                    @Override
                                    public boolean test(InfoAuthManager.CheckUserInfoResult checkUserInfoResult) throws Exception {
                                        return checkUserInfoResult.isUserInfoComplete;
                                    }
                                })
                                .subscribe(new Consumer<InfoAuthManager.CheckUserInfoResult>() {
                                    @Override
                                    public void accept(InfoAuthManager.CheckUserInfoResult checkUserInfoResult) throws Exception {
                                        if (!checkUserInfoResult.isUserInfoComplete) {
                                            return;
                                        }
                                        // The flag is flipped first, and the branch below then
                                        // moves the count by one in the new direction: liking at
                                        // 41 gives 42, and unliking at 42 gives 41.
                                        uiFeedInfo.liked = !uiFeedInfo.liked;
                                        // Inside AlbumFeedListFragment the click event is recorded
                                        // on its parent fragment; elsewhere it is recorded on the
                                        // current fragment.
                                        BaseUiFragment baseUiFragment=getFragment();
                                        if(getFragment() instanceof AlbumFeedListFragment){
                                            baseUiFragment=(BaseUiFragment)getFragment().getParentFragment();
                                        }
                                        if (uiFeedInfo.liked) {
                                            // Event keys are feedblock with great on like and
                                            // greatcancle on unlike.
                                            baseUiFragment.onRseatClick("feedblock","great");
                                            uiFeedInfo.likedCount = uiFeedInfo.likedCount + 1;
                                            tv_likeCount.setText(formatNumber(uiFeedInfo.likedCount));
                                            iv_likeCount.setImageResource(R.drawable.icon_like);
                                        } else {
                                            baseUiFragment.onRseatClick("feedblock","greatcancle");
                                            uiFeedInfo.likedCount = uiFeedInfo.likedCount - 1;
                                            tv_likeCount.setText(formatNumber(uiFeedInfo.likedCount));
                                            iv_likeCount.setImageResource(R.drawable.icon_like_default);
                                        }
                                        // The new state is sent after the UI has changed; the
                                        // callback is empty, so the shown state is not revised by
                                        // the result.
                                        SharedAlbumDataManager.getInstance().setFeedlike(uiFeedInfo.feedId, uiFeedInfo.liked, new SharedAlbumDataManager.AlbumShareCallback() {
                                            @Override
                                            public void onFinish(boolean result, Object object) {

                                            }
                                        });
                                    }
                                });

                    }
                }
            });
            // The comment count is only displayed; no tap here changes it.
            tv_commentCount.setText(formatNumber(uiFeedInfo.commentCount));
            rl_favoriteClick.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    BaseUiFragment baseUiFragment=getFragment();
                    if(getFragment() instanceof AlbumFeedListFragment){
                        baseUiFragment=(BaseUiFragment)getFragment().getParentFragment();
                    }
                    // This event is recorded on every tap of the favorite area, before the feedId
                    // check.
                    baseUiFragment.onRseatClick("feedblock","comment");
                    if (uiFeedInfo.feedId <= 0) {
                        getFragment().showLocalToast(R.string.album_feed_uploading);

                    } else {
                        // no review status is handled specially here
                        switch (uiFeedInfo.reviewStatus) {
                            default:
                                break;
                        }
                        InfoAuthManager.getInstance().checkUserInfo(getFragment())
                                .filter(new Predicate<InfoAuthManager.CheckUserInfoResult>() {
                                    @Override
                                    public boolean test(InfoAuthManager.CheckUserInfoResult checkUserInfoResult) throws Exception {
                                        return checkUserInfoResult.isUserInfoComplete;
                                    }
                                })
                                .subscribe(new Consumer<InfoAuthManager.CheckUserInfoResult>() {
                                    @Override
                                    public void accept(InfoAuthManager.CheckUserInfoResult checkUserInfoResult) throws Exception {
                                        if (!checkUserInfoResult.isUserInfoComplete) {
                                            return;
                                        }
                                        // Same flip-then-adjust as likes, but only adding a
                                        // favorite records an event; removing one does not.
                                        uiFeedInfo.favorite = !uiFeedInfo.favorite;
                                        BaseUiFragment baseUiFragment=getFragment();
                                        if(getFragment() instanceof AlbumFeedListFragment){
                                            baseUiFragment=(BaseUiFragment)getFragment().getParentFragment();
                                        }
                                        if (uiFeedInfo.favorite) {
                                            baseUiFragment.onRseatClick("feedblock","collect");
                                            uiFeedInfo.favoritesCount = uiFeedInfo.favoritesCount + 1;
                                            tv_favoritesCount.setText(formatNumber(uiFeedInfo.favoritesCount));
                                            iv_favoritesCount.setImageResource(R.drawable.icon_favorite);
                                        } else {
                                            uiFeedInfo.favoritesCount = uiFeedInfo.favoritesCount - 1;
                                            tv_favoritesCount.setText(formatNumber(uiFeedInfo.favoritesCount));
                                            iv_favoritesCount.setImageResource(R.drawable.icon_favorite_default);
                                        }

                                        // As with likes, the result of setFavorite is not applied
                                        // to the UI.
                                        SharedAlbumDataManager.getInstance().setFavorite(uiFeedInfo.feedId, uiFeedInfo.favorite, new SharedAlbumDataManager.AlbumShareCallback() {
                                            @Override
                                            public void onFinish(boolean result, Object object) {

                                            }
                                        });
                                    }
                                });
                    }

                }
            });
            rl_commentClick.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    BaseUiFragment baseUiFragment=getFragment();
                    if(getFragment() instanceof AlbumFeedListFragment){
                        baseUiFragment=(BaseUiFragment)getFragment().getParentFragment();
                    }
                    if (uiFeedInfo.feedId <= 0) {
                        getFragment().showLocalToast(R.string.album_feed_uploading);

                    } else {
                        // no review status is handled specially here
                        switch (uiFeedInfo.reviewStatus) {
                            default:
                                break;
                        }
                         // Opens the feed detail screen from a scheme built from the album id,
                         // feed id, album name, whether the host is a FeedListFragment, and true.
                         getFragment()
                                 .startActivity(SchemeUtil.getFeedDetailScheme(uiFeedInfo.albumId, uiFeedInfo.feedId, uiFeedInfo.albumName,
                                         getFragment() instanceof FeedListFragment, true));

                    }
                }
            });
            // A tap elsewhere on the row posts REQUEST_CODE_FEED_CLICK with the feedId as a Long.
            getView().setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    getFragment()
                            .obtainMessage(Constant.REQUEST_CODE_FEED_CLICK, Long.valueOf(uiFeedInfo.feedId));
                }
            });

        }else{
            // Listeners are removed so taps on an empty row cannot act on the UiFeedInfo captured
            // by an earlier bind.
            rl_favoriteClick.setOnClickListener(null);
            rl_likeClick.setOnClickListener(null);
            rl_commentClick.setOnClickListener(null);
            getView().setOnClickListener(null);
            iv_favoritesCount.setImageResource(R.drawable.icon_favorite_default);
            iv_likeCount.setImageResource(R.drawable.icon_like_default);
            iv_commentCount.setImageResource(R.drawable.icon_comment);
            tv_favoritesCount.setText("");
            tv_commentCount.setText("");
            tv_likeCount.setText("");
        }
    }
    /**
     * Counts from 1 to 9999 print as they are. Counts of 10000 and up print in units of 万 with one
     * truncated decimal: 12345 gives 12345/1000 = 12, then 12/10f = 1.2, so "1.2万". Zero and
     * negatives give an empty string.
     */
    private String formatNumber(long number) {
        String numberText = "";
        if (number > 0 && number < 10000) {
            numberText = number + "";
        } else if (number >= 10000) {
            numberText = number / 1000 / 10f + "万";
        }
        return numberText;
    }
}
