/*
 * Feed row that shows a feed's title and description and marks failed uploads with a warning icon.
 * On tap it either says the feed is still uploading or opens the feed's detail scheme. When
 * attached it reports a feed block show to StatisticService. If the row is hosted inside
 * AlbumFeedListFragment, the statistic ce is taken from that fragment's parent.
 */
package com.iqiyi.lemon.ui.feed.item;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.iqiyi.lemon.R;
import com.iqiyi.lemon.common.fragment.BaseRvFragment;
import com.iqiyi.lemon.common.fragment.BaseUiFragment;
import com.iqiyi.lemon.common.widget.recyclerview.BaseRvItemView;
import com.iqiyi.lemon.service.statistics.StatisticService;
import com.iqiyi.lemon.ui.feed.fragment.AlbumFeedListFragment;
import com.iqiyi.lemon.ui.localalbum.bean.UiFeedInfo;
import com.iqiyi.lemon.utils.SchemeUtil;
import com.iqiyi.lemon.utils.StringUtil;

/**
 * 评论视图
 */
public class CommentItemView extends BaseRvItemView {


    private TextView tv_comment;
    private TextView tv_title;
    private ImageView iv_warn;

    public CommentItemView(BaseRvFragment fragment, ViewGroup parentView) {
        super(fragment, parentView);
    }

    public CommentItemView(Context context, ViewGroup parentView) {
        super(context, parentView);
    }

    @Override
    protected void initView(Context context, View view) {
        tv_comment = (TextView) view.findViewById(R.id.tv_comment);
        tv_title = (TextView) view.findViewById(R.id.tv_title);
        iv_warn = (ImageView) view.findViewById(R.id.iv_warn);
        // Hidden from inflation onward; setView shows it only when the upload status is FAIL.
        iv_warn.setVisibility(View.GONE);
    }

    @Override
    protected void setView() {
        if (getInfo().getData() != null) {
            final UiFeedInfo uiFeedInfo = (UiFeedInfo) getInfo().getData();
            // An invalid title is cleared and set to GONE, so it takes no space in the row.
            if (StringUtil.isValid(uiFeedInfo.title)) {
                tv_title.setText(uiFeedInfo.title);
                tv_title.setVisibility(View.VISIBLE);
            } else {
                tv_title.setText("");
                tv_title.setVisibility(View.GONE);
            }
            // A missing description hides the comment line but leaves its previous text in the
            // view.
            if (StringUtil.isValid(uiFeedInfo.description)) {
                tv_comment.setVisibility(View.VISIBLE);
                tv_comment.setText(uiFeedInfo.description);
            } else {
                tv_comment.setVisibility(View.GONE);
            }
            getView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // a feed without a server id is still being uploaded
                    if (uiFeedInfo.feedId <= 0) {
                        getFragment().showLocalToast(R.string.album_feed_uploading);
                    } else {
                        // The switch has only a default branch, so every review status opens the
                        // detail scheme with albumId, feedId and albumName and both flags false.
                        switch (uiFeedInfo.reviewStatus) {
                            default:
                                getFragment().startActivity(SchemeUtil.getFeedDetailScheme(uiFeedInfo.albumId, uiFeedInfo.feedId, uiFeedInfo.albumName, false, false));
                                break;
                        }
                    }
                }
            });
            if (uiFeedInfo.uploadStatus == UiFeedInfo.UploadStatus.FAIL) {
                iv_warn.setVisibility(View.VISIBLE);
            } else {
                iv_warn.setVisibility(View.GONE);
            }

        } else {
            // With no data, only the warning icon, the comment line and the click listener are
            // reset; the title keeps its previous state.
            iv_warn.setVisibility(View.GONE);
            tv_comment.setVisibility(View.GONE);
            getView().setOnClickListener(null);
        }
    }

    @Override
    public void onAttached() {
        super.onAttached();
        // Reads the same getInfo().getData() as setView; rows without a UiFeedInfo send no
        // statistic.
        if (getInfo().getData() != null) {
            UiFeedInfo itemInfo = (UiFeedInfo) getInfo().getData();
            BaseUiFragment baseUiFragment = getFragment();
            // When the host is AlbumFeedListFragment, the ce comes from its parent fragment, while
            // the page still comes from the host itself. The cast throws ClassCastException if
            // that parent is not a BaseUiFragment.
            if (baseUiFragment instanceof AlbumFeedListFragment) {
                baseUiFragment = (BaseUiFragment) getFragment().getParentFragment();
            }
            // feedId is concatenated into a string, e.g. 42 becomes "42", and sent under block
            // name feedblock.
            StatisticService.getInstance().OnBlockShowFeed(baseUiFragment.getStatisticCe(),
                    getFragment().getStatisticPage(),
                    "feedblock",
                    itemInfo.feedId + "");
        }
    }

    @Override
    protected int attachLayoutId() {
        return R.layout.item_feed_user_comment;
    }

}
