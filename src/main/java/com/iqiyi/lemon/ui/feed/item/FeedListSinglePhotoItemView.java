/*
 * Shows a single feed photo or video in a large fixed frame, 336 by 222 in getPx units. setImage
 * decides what to load. Videos get a play button and bottom bar. With no file path, a video falls
 * back to a cached local path. A rejected item gets the rejected placeholder. Any other path loads
 * the file, bounded by maxWidth on both sides. A path equal to oldFilePath is not loaded again, so
 * rebinding the same picture does not reload it.
 */
package com.iqiyi.lemon.ui.feed.item;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.iqiyi.lemon.R;
import com.iqiyi.lemon.common.fragment.BaseRvFragment;
import com.iqiyi.lemon.ui.feed.model.ImageParamsCache;
import com.iqiyi.lemon.ui.localalbum.bean.UiFeedInfo;
import com.iqiyi.lemon.ui.localalbum.bean.UiMediaInfo;
import com.iqiyi.lemon.ui.localalbum.item.PhotoItemView;
import com.iqiyi.lemon.ui.localalbum.utils.PicUtil;
import com.iqiyi.lemon.ui.sharedalbum.model.SharedAlbumDataManager;
import com.iqiyi.lemon.utils.StringUtil;

/**
 * 动态列表单图Item
 */
public class FeedListSinglePhotoItemView extends PhotoItemView {
    /**
     * Bound passed as both width and height when the picture is loaded in setImage; set once in
     * initView.
     */
    protected int maxWidth;

    public FeedListSinglePhotoItemView(BaseRvFragment fragment, ViewGroup parent) {
        super(fragment, parent);
    }

    public FeedListSinglePhotoItemView(Context context, ViewGroup parent) {
        super(context, parent);
    }

    @Override
    protected void initView(Context context, View rootView) {
        super.initView(context, rootView);
        margin = dip2px(3);
        maxWidth = getPx(336);

        // 固定图片尺寸并居中
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(getPx(336), getPx(222));
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        imageView.setLayoutParams(params);
    }

    @Override
    protected void setMargin() {

    }

    @Override
    protected void setView() {
        super.setView();
    }

    @Override
    protected void setImage(String filePath) {
        // Hide the video controls first so a reused view that last showed a video does not keep
        // them on a photo.
        setVisibility(rl_play, View.GONE);
        setVisibility(rl_bottom, View.GONE);
        if (getData() != null) {
            UiMediaInfo info = (UiMediaInfo) getInfo().getData();
            if (info.getType() == UiMediaInfo.Type.VIDEO) {
                setVisibility(rl_play, View.VISIBLE);
                setVisibility(rl_bottom, View.VISIBLE);
            } else if (info.getType() == UiMediaInfo.Type.GIF) {

            }
            // No usable path: a video looks up its feed in the shared album cache by album and
            // feed id, then the local path cached for that feed's uuid. If the feed is not found,
            // null is passed together with the video placeholder drawable.
            if (!StringUtil.isValid(filePath)) {
                if (info.getType() == UiMediaInfo.Type.VIDEO) {
                    UiFeedInfo feedInfo = SharedAlbumDataManager.getInstance().getFeedFromCache(info.getAlbumId(), info.getFeedId());
                    // 无路径时使用缓存中的视频本地路径
                    PicUtil.setImage(getContext(), imageView,
                            feedInfo != null ? ImageParamsCache.getInstance().getLocalPath(feedInfo.uuid) : null,
                            R.drawable.bg_default_feed_video);

                } else {

                    PicUtil.setImage(getContext(), imageView, null, R.drawable.bg_default_feed_video);
                }

            } else {
                // Load only when no path was loaded before or the path has changed; binding
                // "a.jpg" twice loads it once.
                if (!StringUtil.isValid(oldFilePath) || !oldFilePath.equals(filePath)) {
                    // A rejected review status shows the rejected drawable instead of the file,
                    // even though the path is valid.
                    if (reviewStatus == UiMediaInfo.ReviewStatus.REJECTED) {
                        PicUtil.setImage(getContext(), imageView, null, R.drawable.bg_pic_rejected);
                    } else {

                        // maxWidth is passed for both dimensions, so the request is bounded by a
                        // square with side 336, not by the 336 by 222 frame.
                        PicUtil.setImage(getContext(), imageView, maxWidth, maxWidth, filePath, R.drawable.bg_default_feed_video);
                    }

                }
            }
        } else {

            PicUtil.setImage(getContext(), imageView, null, R.drawable.bg_default_feed_video);
        }
    }

    @Override
    protected boolean isThumb() {
        // Reports false to the PhotoItemView hook for this view.
        return false;
    }

    @Override
    protected String tag() {
        return "FeedListSinglePhotoItemView";
    }
}
