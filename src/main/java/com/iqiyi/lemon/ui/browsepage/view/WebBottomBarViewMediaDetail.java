/*
 * Bottom bar for the web media detail page, holding description text, a see-original label, and
 * save, share, like, comment and favourite controls. initView binds these widgets from the given
 * view, and the getters hand them to the page, which attaches behaviour. The only logic here is
 * the see-original label. It is shown with a size hint only for server images whose original is
 * not yet in the local cache, and hidden otherwise.
 */
package com.iqiyi.lemon.ui.browsepage.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.iqiyi.lemon.R;
import com.iqiyi.lemon.common.fragment.BaseUiFragment;
import com.iqiyi.lemon.ui.browsepage.bean.BrowseMediaFile;
import com.iqiyi.lemon.ui.browsepage.bean.BrowseMediaInfo;
import com.iqiyi.lemon.ui.browsepage.fragment.framework.BaseMediaDetailFragmentV2;
import com.iqiyi.lemon.ui.browsepage.utils.BrowsePageFileUtil;
import com.iqiyi.lemon.ui.localalbum.view.UiBaseView;
import com.iqiyi.lemon.utils.FileUtil;

/**
 * 浏览页 bottom bar view
 */

public class WebBottomBarViewMediaDetail extends UiBaseView {

    protected TextView descTitle;
    protected TextView descContent;
    protected TextView descContentMore;

    protected TextView tv_see_original_pic;
    protected ImageView tv_saveBtn;
    protected ImageView tv_shareBtn;
    protected View tv_likeBtn;
    protected ImageView iv_likeImageView;
    protected TextView tv_likeNumView;
    protected View tv_commentBtn;
    protected TextView tv_commentNumView;

    protected View tv_favoriteBtn;
    protected ImageView iv_favoriteImageView;
    protected TextView tv_favoriteNumView;

    protected View view;

    public WebBottomBarViewMediaDetail(Context context, ViewGroup container) {
        super(context, container);
    }

    public WebBottomBarViewMediaDetail(BaseUiFragment parentFragment, ViewGroup container) {
        super(parentFragment, container);
    }

    /**
     * The fields stay null until this runs, so the getters return usable widgets only afterwards.
     */
    @Override
    public void initView(Context context, View view) {
        descTitle = (TextView) view.findViewById(R.id.tv_descriptionTitle);
        descContent = (TextView) view.findViewById(R.id.tv_descriptionContent);
        descContentMore = (TextView) view.findViewById(R.id.tv_descriptionContent_more);

        tv_see_original_pic = (TextView) view.findViewById(R.id.tv_see_original_pic);
        tv_saveBtn = (ImageView) view.findViewById(R.id.tv_save_media_detail);
        tv_shareBtn = (ImageView) view.findViewById(R.id.tv_share_media_detail);
        // The like, comment and favourite areas are bound as plain Views, alongside their separate
        // icon and count views. This lets the page set a listener on an area and update its icon
        // and count individually.
        tv_likeBtn = view.findViewById(R.id.feed_media_detail_bottom_like_area);
        iv_likeImageView = (ImageView) view.findViewById(R.id.tv_like_media_detail);
        tv_likeNumView = (TextView) view.findViewById(R.id.tv_like_num);
        tv_commentBtn = view.findViewById(R.id.feed_media_detail_bottom_comment_area);
        tv_commentNumView = (TextView) view.findViewById(R.id.tv_comment_num);

        tv_favoriteBtn = view.findViewById(R.id.feed_media_detail_bottom_favorite_area);
        iv_favoriteImageView = (ImageView) view.findViewById(R.id.tv_favorite_media_detail);
        tv_favoriteNumView = (TextView) view.findViewById(R.id.tv_favorite_num);

    }

    @Override
    public void show() {
        super.show();
    }

    /**
     * The label becomes visible only when all three conditions hold: the item comes from the
     * server, the page shows it as an image, and no file exists at its original-picture cache
     * path. A null file or a null media item leaves the label unchanged.
     */
    public void updateSeeOriginalPic(BrowseMediaFile mediaFile) {
        if (mediaFile != null) {
            BrowseMediaInfo browseMediaInfo = mediaFile.mediaItem;
            if (browseMediaInfo != null) {
                boolean isOriginFileExists = FileUtil.judgeFileExists(BrowsePageFileUtil.getOriginalPicCachePath(browseMediaInfo));
                if (browseMediaInfo.isServerData() && mediaFile.mediaType == BaseMediaDetailFragmentV2.BrowseMediaType.Image
                        && !isOriginFileExists) {
                    String text = getSeeOriginalPicText(browseMediaInfo.getFileSize());
                    updateSeeOriginalPic(View.VISIBLE, text);
                } else {
                    updateSeeOriginalPic(View.GONE, null);
                }
            }
        }
    }

    /**
     * Text is set only when showing the label. Hiding it leaves the previous text in place, so
     * callers showing it again must pass new text.
     */
    public void updateSeeOriginalPic(int visibility, String text) {
        tv_see_original_pic.setVisibility(visibility);
        if (visibility == View.VISIBLE) {
            tv_see_original_pic.setText(text);
        }
    }

    /**
     * Uses decimal units and integer division, so the value is rounded down. For example,
     * 2,500,000 bytes gives "查看原图 2M", 850,000 gives "查看原图 850K", and sizes below 1,000 give "0K".
     */
    private String getSeeOriginalPicText(long fileSize) {
        if (fileSize >= 1000000) {
            return String.format("查看原图 %dM", fileSize / 1000000);
        } else {
            return String.format("查看原图 %dK", fileSize / 1000);
        }
    }

    public TextView getSeeOriginalPic() {
        return tv_see_original_pic;
    }

    public ImageView getSaveBtn() {
        return tv_saveBtn;
    }

    public ImageView getShareBtn() {
        return tv_shareBtn;
    }

    public View getLikeBtn() {
        return tv_likeBtn;
    }

    public ImageView getLikeImageView() {
        return iv_likeImageView;
    }

    public TextView getLikeNumView() {
        return tv_likeNumView;
    }

    public View getCommentBtn() {
        return tv_commentBtn;
    }

    public TextView getCommentNumView() {
        return tv_commentNumView;
    }

    public TextView getDescTitleView() {
        return descTitle;
    }

    public TextView getDescContentView() {
        return descContent;
    }

    public TextView getDescContentMoreView() {
        return descContentMore;
    }

    public View getFavoriteBtn() { return tv_favoriteBtn; }

    public ImageView getFavoriteImageView() { return iv_favoriteImageView; }

    public TextView getFavoriteNumView() { return tv_favoriteNumView; }

    @Override
    public int attachLayoutId() {
        return R.layout.layout_web_bottombar_mediadetail;
    }

    @Override
    protected String tag() {
        return "WebBottomBarViewMediaDetail";
    }
}
