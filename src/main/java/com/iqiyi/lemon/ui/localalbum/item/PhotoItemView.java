/*
 * Binds one media item into a square cell of a three-column grid, and changes its badges,
 * selection controls and clicks to match the fragment that hosts it. initView runs once per view:
 * it measures the cell size from the parent's width, finds the child views and hides every
 * optional overlay. setView runs on each bind: it clears the listeners left by the previous item,
 * sets the column margins, shows the video-duration or GIF badge, loads the image and then wires
 * clicks by host type. Per-bind state (filePath, oldFilePath, reviewStatus) stays on the instance
 * between binds, so a recycled view can skip reloading an unchanged image.
 */
package com.iqiyi.lemon.ui.localalbum.item;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iqiyi.lemon.R;
import com.iqiyi.lemon.common.QiyiLog;
import com.iqiyi.lemon.common.fragment.BaseRvFragment;
import com.iqiyi.lemon.common.fragment.BaseUiFragment;
import com.iqiyi.lemon.common.widget.RoundImageView;
import com.iqiyi.lemon.common.widget.recyclerview.BaseRvItemView;
import com.iqiyi.lemon.service.config.ConfigService;
import com.iqiyi.lemon.ui.feed.fragment.AlbumFeedListFragment;
import com.iqiyi.lemon.ui.feed.fragment.AlbumPicDelFragment;
import com.iqiyi.lemon.ui.feed.fragment.AlbumPicFragment;
import com.iqiyi.lemon.ui.feed.fragment.FeedListFragment;
import com.iqiyi.lemon.ui.feed.fragment.MyFavoritesListFragment;
import com.iqiyi.lemon.ui.feed.fragment.MyFeedListFragment;
import com.iqiyi.lemon.ui.feed.model.ImageParamsCache;
import com.iqiyi.lemon.ui.localalbum.Constant;
import com.iqiyi.lemon.ui.localalbum.bean.UiFeedInfo;
import com.iqiyi.lemon.ui.localalbum.bean.UiMediaInfo;
import com.iqiyi.lemon.ui.localalbum.fragment.ChoosePicFragment;
import com.iqiyi.lemon.ui.localalbum.fragment.LocalAlbumDetailFragment;
import com.iqiyi.lemon.ui.localalbum.selector.fragment.LocalAlbumSelectDetailFragment;
import com.iqiyi.lemon.ui.localalbum.utils.PicUtil;
import com.iqiyi.lemon.ui.sharedalbum.fragment.SharedAlbumDetailFragment;
import com.iqiyi.lemon.ui.sharedalbum.model.SharedAlbumDataManager;
import com.iqiyi.lemon.utils.DensityUtil;
import com.iqiyi.lemon.utils.FileUtil;
import com.iqiyi.lemon.utils.SchemeUtil;
import com.iqiyi.lemon.utils.StringUtil;
import com.iqiyi.lemon.utils.TimeUtil;

public class PhotoItemView extends BaseRvItemView {

    /**
     * Main image; its layout params are cached in imageViewParams and changed in place by
     * setMargin on each bind.
     */
    protected RoundImageView imageView;
    protected RelativeLayout.LayoutParams imageViewParams;

    protected RelativeLayout rl_body;
    protected CheckBox checkbox;
    private ImageView iv_checkbox_mask;
    protected RoundImageView iv_feedListMask;
    protected RoundImageView iv_mask;
    private TextView tv_duration;
    protected RelativeLayout rl_videoDuration;
    protected ImageView iv_uploadSstatus;
    protected RelativeLayout rl_bottom;
    private RelativeLayout rl_type;

    protected TextView tv_reviewStatus;
    protected RelativeLayout rl_reviewRtatus;
    protected RelativeLayout rl_feedListMask;
    protected RelativeLayout rl_play;
    /**
     * Cell side and gap in pixels, computed once in initView from the parent's width at that
     * moment.
     */
    protected int width;
    protected int margin;
    protected String filePath;
    /**
     * Path that the previous bind loaded, compared in setImage to skip a reload.
     */
    protected String oldFilePath;
    /**
     * Review status of the last item bound in a review-aware host; setImage reads it to pick the
     * rejected placeholder.
     */
    protected UiMediaInfo.ReviewStatus reviewStatus;

    public PhotoItemView(BaseRvFragment fragment, ViewGroup parent) {
        super(fragment, parent);
    }

    public PhotoItemView(Context context, ViewGroup parent) {
        super(context, parent);
    }

    @Override
    protected void initView(Context context, View view) {
        imageView = (RoundImageView) view.findViewById(R.id.imageView);
        rl_body = (RelativeLayout) view.findViewById(R.id.rl_body);
        checkbox = (CheckBox) view.findViewById(R.id.checkbox);
        iv_checkbox_mask = (ImageView) view.findViewById(R.id.iv_checkbox_mask);
        tv_duration = (TextView) view.findViewById(R.id.tv_duration);
        rl_videoDuration = (RelativeLayout) view.findViewById(R.id.rl_videoDuration);
        iv_uploadSstatus = (ImageView) view.findViewById(R.id.iv_uploadSstatus);
        rl_bottom = (RelativeLayout) view.findViewById(R.id.rl_bottom);
        rl_type = (RelativeLayout) view.findViewById(R.id.rl_type);
        rl_reviewRtatus = (RelativeLayout) view.findViewById(R.id.rl_reviewRtatus);
        tv_reviewStatus = (TextView) view.findViewById(R.id.tv_reviewStatus);
        rl_feedListMask = (RelativeLayout) view.findViewById(R.id.rl_feedListMask);
        iv_feedListMask = (RoundImageView) view.findViewById(R.id.iv_feedListMask);
        rl_play = (RelativeLayout) view.findViewById(R.id.rl_play);
        iv_mask = (RoundImageView) view.findViewById(R.id.iv_mask);

        // Width available for cells. For example, a 1080 px parent with no padding and a 3 px
        // margin gives width = (1080 - 9) / 3 = 357.
        int pixel = getParent().getWidth() - getParent().getPaddingLeft() - getParent().getPaddingRight();
        margin = DensityUtil.dip2px(getContext(), 1);
        width = (pixel - margin * 3) / 3;

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, width);
        imageView.setLayoutParams(params);
        imageView.setImageResource(R.drawable.default_photo);

        setVisibility(rl_type,View.GONE);
        setVisibility(rl_feedListMask,View.GONE);
        setVisibility(checkbox,View.GONE);
        setVisibility(iv_checkbox_mask,View.GONE);
        setVisibility(iv_mask,View.GONE);

        setVisibility(rl_videoDuration,View.GONE);
        setVisibility(rl_bottom,View.GONE);

        // These are the params installed just above, kept so setMargin can change them on every
        // bind.
        imageViewParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
        imageViewParams.leftMargin = 0;
        imageViewParams.topMargin = 0;
        imageViewParams.bottomMargin = margin;

        setVisibility(iv_uploadSstatus,View.GONE);
        setVisibility(rl_reviewRtatus,View.GONE);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) checkbox.getLayoutParams();
        // The delete host pins the checkbox to the top-right corner, offset by getPx(10). Other
        // hosts pass 10, 10, 0, 0 to setMargins.
        if (getFragment() instanceof AlbumPicDelFragment) {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutParams.rightMargin = getPx(10);
            layoutParams.topMargin = getPx(10);
        } else {
            setMargins(layoutParams,10,10,0,0);
        }

        imageView.setRadius(getPx(2));
        iv_feedListMask.setRadius(getPx(2));
    }

    @Override
    protected void setView() {
        logDebug("setView:position = " + getPosition());

        // A recycled view still holds the previous item's listeners, so they are cleared before
        // the new item is wired up.
        imageView.setOnClickListener(null);
        this.getView().setOnClickListener(null);

        setVisibility(rl_videoDuration,View.GONE);
        setVisibility(rl_bottom,View.GONE);
        setVisibility(rl_type,View.GONE);
        tv_duration.setText("");

        setMargin();

        // With no info the cell shows the placeholder and gets no listeners.
        if (this.getInfo() == null) {
            imageView.setImageResource(R.drawable.default_photo);
            return;
        }
        final UiMediaInfo mediaItem = (UiMediaInfo) this.getInfo().getData();
        if(mediaItem == null) {
            return;
        }
        filePath = mediaItem.getFilePath();
        logDebug("filePath = " + filePath);
        // The duration badge appears only when formatDuration returns a valid string. GIFs get the
        // type tag instead.
        if(mediaItem.getType() == UiMediaInfo.Type.VIDEO){
            String duration = TimeUtil.formatDuration(mediaItem.getDuration());
            if(StringUtil.isValid(duration)) {
                setVisibility(rl_bottom,View.VISIBLE);
                setVisibility(rl_videoDuration,View.VISIBLE);
                tv_duration.setText(duration);
            }
        } else if(mediaItem.getType() == UiMediaInfo.Type.GIF) {
            setVisibility(rl_type,View.VISIBLE);
        }

        // In feed lists, a tap anywhere on the cell sends the feed id to the host as a Long.
        if(this.getFragment() instanceof FeedListFragment || this.getFragment() instanceof AlbumFeedListFragment) {
            this.getView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getFragment().obtainMessage(Constant.REQUEST_CODE_FEED_CLICK,Long.valueOf(mediaItem.getFeedId()));
                }
            });
        }
        // PASS hides the review badge. REJECTED also hides the GIF tag, because the image becomes
        // the rejected placeholder. Other statuses leave the badge as it is, and this class never
        // makes it visible.
        if (getFragment() instanceof SharedAlbumDetailFragment
                || getFragment() instanceof AlbumPicFragment
                || getFragment() instanceof AlbumFeedListFragment
                || getFragment() instanceof FeedListFragment
                || getFragment() instanceof MyFeedListFragment
                || getFragment() instanceof MyFavoritesListFragment) {
            reviewStatus = mediaItem.getReviewStatus();
            switch (reviewStatus) {
                case PASS:
                    setVisibility(rl_reviewRtatus,View.GONE);
                    break;
                case REJECTED:
                    setVisibility(rl_reviewRtatus,View.GONE);
                    setVisibility(rl_type,View.GONE);
                    break;
                default:
                    break;
            }
        } else {
            // Resource 0 removes the background of the bottom bar.
            rl_bottom.setBackgroundResource(0);
        }

        // Runs before oldFilePath is updated, so setImage compares against the previous bind's
        // path.
        setImage(filePath);
        // Remembered so the next bind of this recycled view can skip reloading when the path has
        // not changed. It stores the item's own path, not any fallback path resolved inside
        // setImage, and is cleared after the rejected placeholder so a later bind loads the file.
        oldFilePath = reviewStatus == UiMediaInfo.ReviewStatus.REJECTED ? null : filePath;

        // Hosts that support multi-select editing. The others only get a plain tap action.
        if (getFragment() instanceof LocalAlbumDetailFragment
                || (getFragment() instanceof LocalAlbumSelectDetailFragment)
                || (getFragment() instanceof SharedAlbumDetailFragment)
                || (getFragment() instanceof AlbumPicDelFragment)) {
            // Shows the checkbox with the item's saved state, then runs checkLocalAlbumSelected,
            // which may drop a selection that breaks the upload limits.
            if (getIsEditing()) {
                checkbox.setBackgroundResource(R.drawable.cb_photo);
                setVisibility(checkbox,View.VISIBLE);
                setVisibility(iv_checkbox_mask,View.VISIBLE);
                setSelectedView(mediaItem.isSelected());
                checkLocalAlbumSelected(mediaItem);
                logDebug("setView:i = " + getPosition() + ",isSelected = " + mediaItem.isSelected());

                // Toggles selection while editing and opens the item otherwise. In both cases it
                // then sends REQUEST_CODE_CHOOSE to the host with a null payload.
                View.OnClickListener mListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        logDebug("setView:onClick()");
                        if (getIsEditing()) {
                            mediaItem.setSelected(!mediaItem.isSelected());
                            setSelectedView(mediaItem.isSelected());
                            checkLocalAlbumSelected(mediaItem);
                        } else {
                            onViewClick();
                        }
                        getFragment().obtainMessage(Constant.REQUEST_CODE_CHOOSE,null);
                    }
                };

                // Re-enabled on each bind, because a disabled file bound earlier may have turned
                // it off.
                checkbox.setEnabled(true);
                if (getFragment() instanceof LocalAlbumSelectDetailFragment) {
                    LocalAlbumSelectDetailFragment fragment = (LocalAlbumSelectDetailFragment) getFragment();
                    // A disabled file loses its checkbox listener and gets the disabled icon. The
                    // image listener set below still opens it, so it can be viewed but not
                    // selected.
                    if (fragment.isFileDisable(mediaItem.getFileId())) {
                        imageView.setOnClickListener(null);
                        checkbox.setOnClickListener(null);
                        checkbox.setBackgroundResource(R.drawable.icon_selected_disable);
                        setVisibility(iv_mask,View.GONE);
                        checkbox.setEnabled(false);
                    } else {
                        checkbox.setOnClickListener(mListener);
                    }
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onViewClick();
                        }
                    });
                } else {
                    // In the other editing hosts, a tap on the image and a tap on the checkbox do
                    // the same thing.
                    imageView.setOnClickListener(mListener);
                    checkbox.setOnClickListener(mListener);
                }
            } else {
                setVisibility(checkbox,View.GONE);
                setVisibility(iv_checkbox_mask,View.GONE);
                setVisibility(iv_mask,View.GONE);

                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        logDebug("setView:onClick()");
                        onViewClick();
                    }
                });
            }
            // In the select host a long press does nothing. Elsewhere it enters editing mode and
            // consumes the event. AlbumPicDelFragment has no branch in showEditingView, so there
            // the press is consumed without any change.
            if (getFragment() instanceof LocalAlbumSelectDetailFragment) {
                imageView.setOnLongClickListener(null);
            } else {
                imageView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        logDebug("setView:onLongClick()");
                        if (!getIsEditing()) {
                            showEditingView(true);
                            return true;
                        } else {
                            return false;
                        }
                    }
                });
            }
        } else if (getFragment() instanceof ChoosePicFragment) {
            setVisibility(checkbox,View.GONE);
            setVisibility(iv_checkbox_mask,View.GONE);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    logDebug("setView:onClick()");
                    getFragment().obtainMessage(Constant.REQUEST_CODE_CHOOSE_PIC_FINISDH,mediaItem.getFileId());
                }
            });
        } else {
            setVisibility(checkbox,View.GONE);
            setVisibility(iv_checkbox_mask,View.GONE);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    logDebug("setView:onClick()");
                    onViewClick();
                }
            });
        }
    }

    /**
     * Runs only for a selected item in LocalAlbumSelectDetailFragment whose type is not 0. The
     * checks run in order: video-upload config, count limit, size, then video duration. The first
     * one that fails shows a toast, undoes the selection and returns.
     */
    protected void checkLocalAlbumSelected(UiMediaInfo mediaInfo) {
        if (mediaInfo.isSelected() && this.getFragment() instanceof LocalAlbumSelectDetailFragment) {
            LocalAlbumSelectDetailFragment fragment = (LocalAlbumSelectDetailFragment) this.getFragment();
            if (fragment.getType() == 0) {
                return;
            }

            if (mediaInfo.getType() == UiMediaInfo.Type.VIDEO && ConfigService.getInstance().getConfig("ConfigKey_DisableUploadVideo")) {
                getFragment().showLocalToast("内测中，暂不支持视频上传");
                setUnslelectedView(mediaInfo);
                return;
            }

            // A rebound file that the host already counts is not counted again.
            if (fragment.getSelectedCount() - (fragment.isFileSelected(mediaInfo.getFileId()) ? 1 : 0) >= 20) {
                fragment.showLocalToast("一次最多勾选20个");
                setUnslelectedView(mediaInfo);
                return;
            }

            // Integer division rounds down to whole megabytes, so a 20.9 MB picture becomes 20 and
            // passes the check against 20.
            long size = FileUtil.getSize(mediaInfo.getFilePath()) / 1024 / 1024;

            if (mediaInfo.getType() == UiMediaInfo.Type.GIF || mediaInfo.getType() == UiMediaInfo.Type.PICTURE) {
                if (size > 20) {
                    fragment.showLocalToast("该图片超过了20M上限");
                    setUnslelectedView(mediaInfo);
                    return;
                }
            } else if(mediaInfo.getType() == UiMediaInfo.Type.VIDEO) {
                if (size > 500) {
                    fragment.showLocalToast("该视频超过了500M上限");
                    setUnslelectedView(mediaInfo);
                    return;
                }
                // The duration is parsed as milliseconds, so the limit is 90,000. If the string
                // does not parse, the stack trace is printed and the selection is kept.
                try {
                    long duration = Long.parseLong(mediaInfo.getDuration());
                    if (duration > 90 * 1000) {
                        fragment.showLocalToast("该视频超过了90s上限");
                        setUnslelectedView(mediaInfo);
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Keeps the checkbox and the dimming mask in step with the selection flag.
     */
    private void setSelectedView(boolean isSelected) {
        checkbox.setChecked(isSelected);
        setVisibility(iv_mask,isSelected ? View.VISIBLE : View.GONE);
    }

    /**
     * Also clears the date and place selection flags, then sends the item itself with
     * REQUEST_CODE_CHOOSE. The click path sends null.
     */
    private void setUnslelectedView(UiMediaInfo mediaInfo) {
        mediaInfo.setDateSelected(false);
        mediaInfo.setPlaceSelected(false);
        mediaInfo.setSelected(false);
        setSelectedView(false);
        getFragment().obtainMessage(Constant.REQUEST_CODE_CHOOSE,mediaInfo);
    }

    /**
     * Chooses the action by host type, and the first instanceof match wins. The shared album opens
     * a preview for a result. The select host gets a message. The other hosts start a detail
     * screen from a scheme. Any host not listed does nothing. getInfo() is expected to be non-null
     * here.
     */
    protected void onViewClick() {
        UiMediaInfo mediaItem = (UiMediaInfo) getInfo().getData();
        if (getFragment() instanceof SharedAlbumDetailFragment) {
            QiyiLog.d(tag(),"mediaItem: albbumId = " + mediaItem.getAlbumId() + ", mediaIndex = " + mediaItem.getIndex());
            getFragment().startActivityForResult(SchemeUtil.getAlbumWebMediaDetailScheme(mediaItem.getAlbumId(), mediaItem.getIndex()), Constant.REQUEST_CODE_PHOTO_PREVIEW);
        } else if(getFragment() instanceof LocalAlbumSelectDetailFragment) {
            getFragment().obtainMessage(Constant.REQUEST_CODE_ITEM_CLICK,mediaItem);
        } else if(getFragment() instanceof LocalAlbumDetailFragment) {
            // The index is turned into a String by concatenation for the local detail scheme.
            getFragment().startActivity(SchemeUtil.getLocalMediaDetailScheme(mediaItem.getAlbumId(), mediaItem.getFilePath(),mediaItem.getIndex()+""));
        } else if (getFragment() instanceof FeedListFragment) {
            mediaItem.getFeedReviewStatus().ordinal();
            SharedAlbumDataManager.getInstance().getFeedFromCache(mediaItem.getAlbumId(), mediaItem.getFeedId());
            // Records the click with the "feedblock"/"enterpic" pair before it navigates. The
            // scheme's two trailing flags are passed as false.
            getFragment().onRseatClick("feedblock","enterpic");
            String scheme = SchemeUtil.getHomeFeedMediaDetailScheme(mediaItem.getAlbumId(), mediaItem.getFeedId(), mediaItem.getIndex(),false,false);
            this.logDebug("onViewClick : scheme = " + scheme);
            getFragment().startActivity(scheme);
        } else if (getFragment() instanceof AlbumFeedListFragment) {
            ((BaseUiFragment)getFragment().getParentFragment()).onRseatClick("feedblock","enterpic");
            // The click was recorded on the parent fragment, cast to BaseUiFragment. Without a
            // valid album id the feed has no detail page yet, so a toast is shown instead.
            if (StringUtil.isValid(mediaItem.getAlbumId())) {
                mediaItem.getFeedReviewStatus().ordinal();
                String scheme = SchemeUtil.getAlbumFeedMediaDetailScheme(mediaItem.getAlbumId(), mediaItem.getFeedId(), mediaItem.getIndex());
                this.logDebug("onViewClick : scheme = " + scheme);
                getFragment().startActivity(scheme);
            } else {
                getFragment().showLocalToast(R.string.album_feed_uploading);
            }
        } else if (getFragment() instanceof AlbumPicFragment) {
            ((BaseUiFragment)getFragment().getParentFragment()).onRseatClick("picblock","enterpic");
            // The click was recorded on the parent fragment with "picblock"; this opens the same
            // album-feed detail scheme as the feed branch, with no album-id check.
            getFragment().startActivity(SchemeUtil.getAlbumFeedMediaDetailScheme(mediaItem.getAlbumId(), mediaItem.getFeedId(), mediaItem.getIndex()));
        }
    }

    @Override
    protected String tag() {
        return "PhotoItemView";
    }

    /**
     * Columns 0 and 1 get a right gap of margin. Column 2 gets no gap and is margin wider, so the
     * row fills the parent: 357 + 3 + 357 + 3 + 360 = 1080. Each value is written only when it
     * differs.
     */
    protected void setMargin() {
        if (this.getInfo().getLocalPosition() % 3 == 2) {
            if (imageViewParams.rightMargin != 0) {
                imageViewParams.rightMargin = 0;
            }
            if (imageViewParams.width != (width + margin)) {
                imageViewParams.width = width + margin;
            }
        } else {
            if (imageViewParams.rightMargin != margin) {
                imageViewParams.rightMargin = margin;
            }
            if (imageViewParams.width != width) {
                imageViewParams.width = width;
            }
        }
    }

    /**
     * Asks the host whether editing is on. Hosts outside the four listed return false.
     */
    private boolean getIsEditing() {
        if (getFragment() instanceof SharedAlbumDetailFragment) {
            SharedAlbumDetailFragment fragment = (SharedAlbumDetailFragment) getFragment();
            return fragment.isEditing();
        } else if (getFragment() instanceof LocalAlbumSelectDetailFragment) {
            LocalAlbumSelectDetailFragment fragment = (LocalAlbumSelectDetailFragment) getFragment();
            return fragment.isEditing();
        } else if (getFragment() instanceof LocalAlbumDetailFragment) {
            LocalAlbumDetailFragment fragment = (LocalAlbumDetailFragment) getFragment();
            return fragment.isEditing();
        } else if (getFragment() instanceof AlbumPicDelFragment) {
            AlbumPicDelFragment fragment = (AlbumPicDelFragment) getFragment();
            return fragment.isEditing();
        }
        return false;
    }

    /**
     * Passes the editing toggle to the host. Only the three listed host types react.
     */
    private void showEditingView(boolean visibility) {
        if (getFragment() instanceof SharedAlbumDetailFragment) {
            SharedAlbumDetailFragment fragment = (SharedAlbumDetailFragment) getFragment();
            fragment.showEditingView(visibility);
        } else if (getFragment() instanceof LocalAlbumSelectDetailFragment) {
            LocalAlbumSelectDetailFragment fragment = (LocalAlbumSelectDetailFragment) getFragment();
            fragment.showEditingView(visibility);
        } else if (getFragment() instanceof LocalAlbumDetailFragment) {
            LocalAlbumDetailFragment fragment = (LocalAlbumDetailFragment) getFragment();
            fragment.showEditingView(visibility);
        }
    }

    /**
     * A rejected item always shows the rejected drawable and returns early. Otherwise the item's
     * path is used. When that path is invalid, the local path is looked up from the cached feed's
     * uuid.
     */
    protected void setImage(final String path) {

        if (reviewStatus == UiMediaInfo.ReviewStatus.REJECTED) {
            if (isThumb()) {
                PicUtil.setThumb(getContext(), imageView, R.drawable.icon_album_share_detail_rejected, R.drawable.default_photo);
            } else {
                PicUtil.setImage(getContext(), imageView, R.drawable.icon_album_share_detail_rejected, R.drawable.default_photo);
            }
            return;
        }

        String thumbPath = path;
        if (!StringUtil.isValid(path) && this.getInfo() != null) {
            UiMediaInfo mediaItem = (UiMediaInfo) this.getInfo().getData();
            if(mediaItem != null) {
                UiFeedInfo info = SharedAlbumDataManager.getInstance().getFeedFromCache(mediaItem.getAlbumId(), mediaItem.getFeedId());
                if (info != null) {
                    thumbPath = ImageParamsCache.getInstance().getLocalPath(info.uuid);
                }
            }
        }

        if (StringUtil.isValid(thumbPath)) {
            // An unchanged path is not reloaded, so the recycled view keeps its current image. Any
            // new or first path is loaded with the default placeholder.
            if (!StringUtil.isValid(oldFilePath) || !oldFilePath.equals(thumbPath)) {
                if (isThumb()) {
                    PicUtil.setThumb(getContext(), imageView, thumbPath, R.drawable.default_photo);
                } else {
                    PicUtil.setImage(getContext(), imageView, thumbPath, R.drawable.default_photo);
                }
            }
        } else {
            // With no usable path the cell falls back to the placeholder.
            imageView.setImageResource(R.drawable.default_photo);
        }
    }

    /**
     * Subclasses override this and return false to load the full image instead of a thumbnail.
     */
    protected boolean isThumb() {
        return true;
    }

    @Override
    protected int attachLayoutId() {
        return R.layout.item_photo;
    }
}
