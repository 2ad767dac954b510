/*
 * Shows a single feed photo or video in a frame of fixed height whose width follows the image's
 * aspect ratio, up to a maximum. initView sets the frame's size and left margin. setView resets
 * the width to match the height before the parent binds data. setImage shows a default placeholder
 * at that square width, then asks ImageParamsCache for the aspect ratio. When the answer arrives,
 * it widens the frame and loads the real image or the rejected placeholder, but only if the view
 * still holds the same path.
 */
package com.iqiyi.lemon.ui.feed.item;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.iqiyi.lemon.R;
import com.iqiyi.lemon.common.fragment.BaseRvFragment;
import com.iqiyi.lemon.ui.feed.model.ImageParamsCache;
import com.iqiyi.lemon.ui.localalbum.bean.UiMediaInfo;
import com.iqiyi.lemon.ui.localalbum.item.PhotoItemView;
import com.iqiyi.lemon.ui.localalbum.utils.PicUtil;
import com.iqiyi.lemon.utils.StringUtil;

public class AlbumFeedSinglePhotoItemView extends PhotoItemView {
    protected int height;
    protected int maxWidth;

    public AlbumFeedSinglePhotoItemView(BaseRvFragment baseRvFragment, ViewGroup parent) {
        super(baseRvFragment, parent);
    }

    public AlbumFeedSinglePhotoItemView(Context context, ViewGroup parent) {
        super(context, parent);
    }

    @Override
    protected void initView(Context context, View view) {
        super.initView(context, view);
        // All sizes pass through getPx: a frame 195 high and at most 295 wide, offset 62 from the
        // parent's left edge.
        margin = getPx(2.5f);
        height = getPx(195);
        maxWidth = getPx(295);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(maxWidth,height);
        layoutParams.leftMargin = getPx(62);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        imageView.setLayoutParams(layoutParams);

    }

    @Override
    protected void setView() {
        // Starts each bind with a square frame, so the width left by a previous item is cleared
        // until the new ratio arrives.
        setImageWidth(height);
        super.setView();
    }

    @Override
    protected void setImage(final String filePath) {
        // The play and bottom overlays start hidden and are revealed only after the ratio callback
        // confirms a video or GIF.
        setVisibility(rl_play,View.GONE);
        setVisibility(rl_bottom,View.GONE);
        // With no valid path there is nothing to measure, so the row shows the placeholder at
        // square width with no ratio lookup.
        if (!StringUtil.isValid(filePath)){
            PicUtil.setImage(getContext(), imageView, null,R.drawable.bg_default_feed_video);
            setImageWidth(height);
        }else if (!StringUtil.isValid(oldFilePath)||!oldFilePath.equals(filePath)) {
            PicUtil.setImage(getContext(), imageView, null,R.drawable.bg_default_feed_video);
            setImageWidth(height);
            ImageParamsCache.getInstance().getAspectRatio(getContext(), filePath, new ImageParamsCache.Callback() {
                @Override
                public void onFinish(float aspectRatio) {
                    // While waiting, the row may have been rebound to another path. Comparing the
                    // current filePath field with the requested path drops stale answers.
                    if (StringUtil.isValid(AlbumFeedSinglePhotoItemView.this.filePath)&&AlbumFeedSinglePhotoItemView.this.filePath.equals(filePath)) {
                        // Taking height as 195 and maxWidth as 295: a ratio of 1.5 gives 292,
                        // which is kept. A ratio of 2.0 gives 390, which is capped to 295. The int
                        // cast truncates fractions.
                        int width = (int) (height * aspectRatio);
                        width = width > maxWidth ? maxWidth : width;
                        setImageWidth(width);
                        logDebug("getAspectRatio: aspectRatio = " + aspectRatio + ",width = " + width);
                        // Rejected media keep the computed width but show the rejected placeholder
                        // instead of the file.
                        if (reviewStatus == UiMediaInfo.ReviewStatus.REJECTED){
                            PicUtil.setImage(getContext(), imageView,null,R.drawable.bg_pic_rejected);
                        }else {
                            PicUtil.setImage(getContext(), imageView,width,height,filePath,R.drawable.bg_default_feed_video);
                            if (getData()!=null){
                                UiMediaInfo mediaInfo = (UiMediaInfo) getInfo().getData();
                                logDebug("mediaItem.getType() = " + mediaInfo.getType());
                                // A video reveals the play button and bottom bar; a GIF reveals
                                // the duration area and bottom bar. Other types keep both hidden.
                                if (mediaInfo.getType() == UiMediaInfo.Type.VIDEO) {
                                    setVisibility(rl_play,View.VISIBLE);
                                    setVisibility(rl_bottom,View.VISIBLE);
                                } else if (mediaInfo.getType() == UiMediaInfo.Type.GIF){
                                    setVisibility(rl_videoDuration,View.VISIBLE);
                                    setVisibility(rl_bottom,View.VISIBLE);
                                }
                            }
                        }

                    }
                }
            });
        }else {
            // Same file as before: the image is kept, but the width was reset in setView, so
            // restore it from the aspect ratio.
            ImageParamsCache.getInstance().getAspectRatio(getContext(), filePath, new ImageParamsCache.Callback() {
                @Override
                public void onFinish(float aspectRatio) {
                    // Applies the same staleness check as the branch above. Only the width is
                    // updated here; the image is not reloaded.
                    if (StringUtil.isValid(AlbumFeedSinglePhotoItemView.this.filePath)&&AlbumFeedSinglePhotoItemView.this.filePath.equals(filePath)) {
                        int width = (int) (height * aspectRatio);
                        width = width > maxWidth ? maxWidth : width;
                        setImageWidth(width);
                    }
                }
            });
        }
    }

    protected void setImageWidth(int width) {
        // Changes the params set in initView and reapplies them so the new width is laid out. The
        // cast depends on those RelativeLayout params.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
        layoutParams.width = width;
        imageView.setLayoutParams(layoutParams);
    }

    @Override
    protected void setMargin() {

    }

    @Override
    protected boolean isThumb() {
        return false;
    }

    @Override
    protected String tag() {
        return "AlbumFeedSinglePhotoItemView";
    }
}
