/*
 * Binds one media item into a square cell of a three-column grid. initView runs once per view: it
 * sizes the thumbnail to a third of the screen width and hides the overlays. setView runs on every
 * bind: it resets those overlays, rebuilds them from the item's type, review status and upload
 * status, loads the thumbnail, and installs click handlers that depend on which host fragment owns
 * the cell. Album and detail hosts get an editing mode with checkbox selection, ChoosePicFragment
 * gets the file id back as message 10, and other hosts open a detail screen. In a
 * LocalAlbumDetailFragment host, checkLocalAlbumSelected undoes picks that break count, size or
 * duration limits and reports each undo as message 3.
 */
package com.iqiyi.lemon.ui.album.item;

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
import com.iqiyi.lemon.common.widget.recyclerview.BaseRvItemView;
import com.iqiyi.lemon.service.config.ConfigService;
import com.iqiyi.lemon.ui.album.bean.UiMediaInfo;
import com.iqiyi.lemon.ui.album.fragment.AlbumFragment;
import com.iqiyi.lemon.ui.album.fragment.ChoosePicFragment;
import com.iqiyi.lemon.ui.album.utils.PicUtil;
import com.iqiyi.lemon.ui.albumshare.fragment.AlbumShareDetailFragment;
import com.iqiyi.lemon.ui.albumshare.fragment.LocalAlbumDetailFragment;
import com.iqiyi.lemon.utils.AnimUtil;
import com.iqiyi.lemon.utils.DensityUtil;
import com.iqiyi.lemon.utils.FileUtil;
import com.iqiyi.lemon.utils.SchemeUtil;
import com.iqiyi.lemon.utils.StringUtil;
import com.iqiyi.lemon.utils.TimeUtil;

public class PhotoItemView extends BaseRvItemView {

    protected ImageView imageView;
    protected CheckBox checkbox;
    private ImageView iv_checkbox_mask;
    protected ImageView iv_mask;
    protected RelativeLayout rl_body;
    protected RelativeLayout rl_videoDuration;
    /**
     * Gap between cells in pixels, one dip converted for the screen density; used as right and
     * bottom margins.
     */
    protected int margin;
    /**
     * Side of the square thumbnail in pixels, computed once in initView and reused by setMargin.
     */
    protected int width;
    /**
     * Path whose thumbnail was loaded on the previous bind of this recycled view; setView skips
     * reloading when the path is unchanged.
     */
    protected String oldFilePath;
    /**
     * The imageView's own layout params object; setMargin edits it in place rather than assigning
     * new params.
     */
    protected RelativeLayout.LayoutParams imageViewParams;
    protected ImageView iv_uploadSstatus;
    private RelativeLayout rl_bottom;
    private TextView tv_duration;
    protected int screenWidth;
    /**
     * Reset to PASS on every bind and read from the item only under AlbumShareDetailFragment, so
     * other hosts always take the normal thumbnail path.
     */
    private UiMediaInfo.ReviewStatus reviewStatus;
    private TextView tv_reviewStatus;
    private RelativeLayout rl_reviewRtatus;

    public PhotoItemView(BaseRvFragment fragment, ViewGroup viewGroup) {
        super(fragment, viewGroup);
    }

    public PhotoItemView(Context context, ViewGroup viewGroup) {
        super(context, viewGroup);
    }

    /**
     * One-time setup for the inflated layout: caches child views, fixes the cell size and starts
     * with every overlay hidden so setView only has to show what applies.
     */
    @Override
    protected void initView(Context context, View view) {
        imageView = (ImageView) view.findViewById(R.id.imageView);
        rl_body = view.findViewById(R.id.rl_body);
        checkbox = (CheckBox) view.findViewById(R.id.checkbox);
        iv_checkbox_mask = view.findViewById(R.id.iv_checkbox_mask);
        tv_duration = view.findViewById(R.id.tv_duration);
        rl_videoDuration = view.findViewById(R.id.rl_videoDuration);
        iv_uploadSstatus = view.findViewById(R.id.iv_uploadSstatus);
        rl_bottom = view.findViewById(R.id.rl_bottom);
        rl_reviewRtatus = view.findViewById(R.id.rl_reviewRtatus);
        tv_reviewStatus = view.findViewById(R.id.tv_reviewStatus);
        iv_mask = view.findViewById(R.id.iv_mask);

        screenWidth = DensityUtil.getScreenOriginalWidth(context);
        // Three gaps are taken off the screen width before dividing into three columns, so a 1080
        // px screen with a 3 px gap gives squares of (1080 - 9) / 3 = 357 px.
        margin = DensityUtil.dip2px(getContext(), 1);
        //正方形的宽高
        width = (screenWidth - margin * 3) / 3;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, width);
        imageView.setLayoutParams(params);
        imageView.setImageResource(R.drawable.bg_default_photo);//未设置封面时显示默认的封面图

        setVisibility(checkbox, View.GONE);
        setVisibility(iv_checkbox_mask, View.GONE);
        setVisibility(iv_mask, View.GONE);
        setVisibility(rl_videoDuration, View.GONE);
        setVisibility(rl_bottom, View.GONE);

        // Read back after setLayoutParams so this is the same object the view lays out with; the
        // bottom margin gives the vertical gap between rows.
        imageViewParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
        imageViewParams.leftMargin = 0;
        imageViewParams.topMargin = 0;
        imageViewParams.bottomMargin = margin;
        setVisibility(iv_uploadSstatus, View.GONE);
        setVisibility(rl_reviewRtatus, View.GONE);

        RelativeLayout.LayoutParams checkbox_params= (RelativeLayout.LayoutParams) checkbox.getLayoutParams();
        setMargins(checkbox_params,10,10,0,0);
    }

    /**
     * Called on each bind of a possibly recycled view, so every overlay and listener it touches is
     * first reset to the hidden or empty state before the item's own state is applied.
     */
    @Override
    protected void setView() {
        logDebug("setView:position = " + getPosition());
        // Drops the previous item's click handler so a cell with null info or data does not act on
        // stale data.
        getView().setOnClickListener(null);

        setVisibility(rl_videoDuration, View.GONE);
        setVisibility(rl_bottom, View.GONE);
        tv_duration.setText("");
        reviewStatus = UiMediaInfo.ReviewStatus.PASS;
        // setMargin calls getInfo(), so it runs only inside the null check below.
        if (getInfo() != null) {
            // Column-dependent margins must be applied before the thumbnail is loaded into the
            // resized view.
            setMargin();
            final UiMediaInfo mediaItem = (UiMediaInfo) getInfo().getData();
            if (mediaItem != null) {
                String filePath = mediaItem.getFilePath();

                logDebug("filePath = " + filePath);
                //设置视频时长

                if (mediaItem.getType() == UiMediaInfo.Type.VIDEO) {
                    String duration = TimeUtil.formatDuration(mediaItem.getDuration());
                    if (StringUtil.isValid(duration)) {
                        setVisibility(rl_bottom, View.VISIBLE);
                        setVisibility(rl_videoDuration, View.VISIBLE);
                        tv_duration.setText(duration);
                    }
                } else if (mediaItem.getType() == UiMediaInfo.Type.GIF) {
                    setVisibility(rl_bottom, View.VISIBLE);
                    setVisibility(rl_videoDuration, View.VISIBLE);
                    tv_duration.setText("GIF");
                } else {
                    setVisibility(rl_videoDuration, View.GONE);
                }

                // Review and upload overlays exist only for the shared-album detail host; other
                // hosts just clear the bottom bar background.
                if (getFragment() instanceof AlbumShareDetailFragment) {
                    reviewStatus = mediaItem.getReviewStatus();
                    // PASS and REJECTED both hide the review label; a rejected item is instead
                    // marked by swapping its thumbnail further down. UNKNOWN shows a queued label.
                    switch (reviewStatus) {
                        case PASS:
                            setVisibility(rl_reviewRtatus, View.GONE);
                            break;
                        case REJECTED:
                            setVisibility(rl_reviewRtatus, View.GONE);
                            break;
                        case UNKNOWN:
                            setVisibility(rl_bottom, View.VISIBLE);
                            setVisibility(rl_reviewRtatus, View.VISIBLE);
                            tv_reviewStatus.setText("排队中");
                            tv_reviewStatus.setTextColor(getContext().getResources().getColor(R.color.colorText3));
                            rl_reviewRtatus.setBackgroundResource(R.drawable.bg_album_photo_review_status);
                            break;
                    }

                    // Upload state is applied after review state and wins over it: FAIL, UPLOADING
                    // and WAITING hide the review label so only the upload icon shows, while
                    // SUCCESS and NONE leave it as set above. Only UPLOADING starts the rotation;
                    // each other case clears the animation so a recycled cell stops spinning.
                    switch (mediaItem.getUploadStatus()) {
                        case FAIL:
                            setVisibility(rl_bottom, View.VISIBLE);
                            setVisibility(iv_uploadSstatus, View.VISIBLE);
                            iv_uploadSstatus.clearAnimation();
                            iv_uploadSstatus.setImageResource(R.drawable.icon_photo_upload_fail);
                            rl_bottom.setBackgroundResource(0);
                            setVisibility(rl_reviewRtatus, View.GONE);
                            break;
                        case UPLOADING:
                            setVisibility(rl_bottom, View.VISIBLE);
                            setVisibility(iv_uploadSstatus, View.VISIBLE);
                            iv_uploadSstatus.setImageResource(R.drawable.icon_photo_upload_uploading);
                            AnimUtil.showRotateAnimation(iv_uploadSstatus);
                            rl_bottom.setBackgroundResource(R.drawable.bg_album__upload);
                            setVisibility(rl_reviewRtatus, View.GONE);
                            break;
                        case WAITING:
                            setVisibility(rl_bottom, View.VISIBLE);
                            setVisibility(iv_uploadSstatus, View.VISIBLE);
                            iv_uploadSstatus.clearAnimation();
                            iv_uploadSstatus.setImageResource(R.drawable.icon_photo_upload_waiting);
                            rl_bottom.setBackgroundResource(R.drawable.bg_album__upload);
                            setVisibility(rl_reviewRtatus, View.GONE);
                            break;
                        case SUCCESS:
                            setVisibility(rl_bottom, View.VISIBLE);
                            setVisibility(iv_uploadSstatus, View.GONE);
                            iv_uploadSstatus.clearAnimation();
                            rl_bottom.setBackgroundResource(0);
                            break;
                        case NONE:
                            setVisibility(rl_bottom, View.VISIBLE);
                            setVisibility(iv_uploadSstatus, View.GONE);
                            iv_uploadSstatus.clearAnimation();
                            rl_bottom.setBackgroundResource(0);
                            break;
                    }
                } else {
                    rl_bottom.setBackgroundResource(0);
                }

                // 显示图片
                if (reviewStatus == UiMediaInfo.ReviewStatus.REJECTED) {
                    // A rejected item shows a fixed placeholder drawable whatever its file path.
                    PicUtil.setThumb(getContext(), imageView, R.drawable.icon_album_share_detail_rejected, R.drawable.bg_default_photo);
                } else {
                    if (StringUtil.isValid(filePath)) {
                        // Reloads only when the path differs from the last bind, keeping the
                        // thumbnail already in imageView otherwise.
                        if (!StringUtil.isValid(oldFilePath) || !oldFilePath.equals(filePath)) {
                            PicUtil.setThumb(getContext(), imageView, filePath, R.drawable.bg_default_photo);
                        }
                    } else {       //未设置封面时显示默认的封面图
                        imageView.setImageResource(R.drawable.bg_default_photo);
                    }
                }

                // This is recorded in every non-rejected branch and compared against on the next
                // bind. It is cleared after the rejected placeholder so a later bind loads the file.
                oldFilePath = reviewStatus == UiMediaInfo.ReviewStatus.REJECTED ? null : filePath;

                //选取模式
                if (getFragment() instanceof AlbumFragment ||
                        getFragment() instanceof LocalAlbumDetailFragment ||
                        getFragment() instanceof AlbumShareDetailFragment) {
                    // In editing mode the cell and the checkbox share one listener. It re-checks
                    // the editing flag at click time, so if editing ends without a rebind, a tap
                    // opens the item instead of toggling it. Every tap then sends message 3 with
                    // no payload to the host.
                    if (getIsEditing()) {
                        setVisibility(checkbox, View.VISIBLE);
                        setVisibility(iv_checkbox_mask, View.VISIBLE);
                        setSlelectedView((mediaItem.isSelected()));
                        checkLocalAlbumSelected(mediaItem);
                        logDebug("setView:i = " + getPosition() +
                                ",isSelected = " + mediaItem.isSelected());

                        View.OnClickListener onClickListener = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                logDebug("setView:onClick()");
                                if (getIsEditing()) {
                                    // Toggles first and validates after, so a pick that breaks a
                                    // limit is immediately reverted by checkLocalAlbumSelected.
                                    mediaItem.setSelected(!mediaItem.isSelected());
                                    setSlelectedView((mediaItem.isSelected()));
                                    checkLocalAlbumSelected(mediaItem);
                                } else {
                                    onViewClick();
                                }
                                getFragment().obtainMessage(3, null);
                            }
                        };
                        getView().setOnClickListener(onClickListener);
                        checkbox.setOnClickListener(onClickListener);
                    } else {
                        //非选取模式
                        setVisibility(checkbox, View.GONE);
                        setVisibility(iv_checkbox_mask, View.GONE);
                        setVisibility(iv_mask, View.GONE);
                        getView().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                logDebug("setView:onClick()");
                                onViewClick();
                            }
                        });
                    }

                    // Long press only enters editing mode; while already editing it returns false
                    // and leaves the event unconsumed.
                    getView().setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View view) {
                            logDebug("setView:onLongClick()");
                            if (!getIsEditing()) {
                                showEditingView(true);
                                return true;
                            }
                            return false;
                        }
                    });
                } else if (getFragment() instanceof ChoosePicFragment) {
                    //被选模式下
                    setVisibility(checkbox, View.GONE);
                    setVisibility(iv_checkbox_mask, View.GONE);
                    // Picker host: a tap hands the item's file id back to the fragment as message
                    // 10 instead of opening it.
                    getView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            logDebug("setView:onClick()");
                            getFragment().obtainMessage(10, mediaItem.getFileId());
                        }
                    });
                } else {
                    //非选取模式
                    setVisibility(checkbox, View.GONE);
                    setVisibility(iv_checkbox_mask, View.GONE);
                    getView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            logDebug("setView:onClick()");
                            onViewClick();
                        }
                    });
                }
            }
        } else {
            //未设置封面时显示默认的封面图
            imageView.setImageResource(R.drawable.bg_default_photo);
        }
    }

    //检查本地相册是否允许被选中的逻辑
    protected void checkLocalAlbumSelected(UiMediaInfo mediaItem) {
        // Validates a pick, acting only when the item is selected and the host is
        // LocalAlbumDetailFragment. The checks run in order: video upload switched off by config,
        // selection count, size, then video duration. The first failure shows a toast and calls
        // setUnslelectedView.
        if (mediaItem.isSelected()) {
            if (getFragment() instanceof LocalAlbumDetailFragment) {
                LocalAlbumDetailFragment fragment = (LocalAlbumDetailFragment) getFragment();
                if (mediaItem.getType() == UiMediaInfo.Type.VIDEO
                        && ConfigService.getInstance().getConfig("ConfigKey_DisableUploadVideo")) {
                    getFragment().showLocalToast("内测中，暂不支持视频上传");
                    setUnslelectedView(mediaItem);
                    return;
                }
                // The count is checked before any size or duration rule, so at 20 or more selected
                // every further pick is undone. A rebound item that the host already counts is not
                // counted again.
                if (fragment.getSelectedCount() - (fragment.isFileSelected(mediaItem.getFileId()) ? 1 : 0) >= 20) {
                    fragment.showLocalToast("一次最多勾选20个");
                    setUnslelectedView(mediaItem);
                } else {
                    // Integer megabytes, truncated by two divisions: 21,000,000 bytes gives 20,
                    // which passes the 20 MB picture limit because the test is strictly greater.
                    long size = FileUtil.getSize(mediaItem.getFilePath()) / 1024 / 1024;//文件大小（MB）
                    if ((mediaItem.getType() == UiMediaInfo.Type.GIF
                            || mediaItem.getType() == UiMediaInfo.Type.PICTURE)
                            && size > 20) {
                        fragment.showLocalToast("该图片超过了20M上限");
                        setUnslelectedView(mediaItem);
                    } else if (mediaItem.getType() == UiMediaInfo.Type.VIDEO) {
                        if (size > 500) {//视频超过500MB
                            fragment.showLocalToast("该视频超过了500M上限");
                            setUnslelectedView(mediaItem);
                        } else {
                            try {
                                // Duration is parsed as milliseconds against 90,000; if parsing
                                // throws, the trace is printed and the item stays selected.
                                long duration = Long.parseLong(mediaItem.getDuration());
                                if (duration > 90 * 1000) {
                                    fragment.showLocalToast("该视频超过了90s上限");
                                    setUnslelectedView(mediaItem);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }
    }

    //选中
    private void setSlelectedView(boolean isSelected) {
        // Keeps the checkbox and the selected-state mask in step with one flag.
        checkbox.setChecked(isSelected);
        setVisibility(iv_mask, isSelected ? View.VISIBLE : View.GONE);
    }

    private void setUnslelectedView(UiMediaInfo mediaItem) {
        // Clears the date and place selection flags along with the item flag, then sends message 3
        // carrying the item so the host can drop it from its selection.
        mediaItem.setDateSelected(false);
        mediaItem.setPlaceSelected(false);
        mediaItem.setSelected(false);
        setSlelectedView(false);
        getFragment().obtainMessage(3, mediaItem);

    }

    protected void onViewClick() {
        // A tap does nothing under LocalAlbumDetailFragment. Under AlbumShareDetailFragment it
        // opens the shared media detail for result with request code 21, passing the index as a
        // string. Any other host opens the local media detail. getInfo() is only reached from
        // listeners set while it was non-null.
        if (getFragment() instanceof LocalAlbumDetailFragment) {

        } else {
            final UiMediaInfo mediaItem = (UiMediaInfo) getInfo().getData();
            if (getFragment() instanceof AlbumShareDetailFragment) {
                QiyiLog.d(tag(), "mediaItem: albbumId = " + mediaItem.getAlbumId() + ", mediaIndex = " + mediaItem.getIndex());
                getFragment().startActivityForResult(SchemeUtil.getShareMediaDetailScheme(mediaItem.getAlbumId(), mediaItem.getIndex() + "", null), 21);
            } else {
                getFragment().startActivity(SchemeUtil.getLocalMediaDetailScheme(mediaItem.getAlbumId(), mediaItem.getFilePath(), mediaItem.getIndex() + ""));
            }
        }
    }

    @Override
    protected String tag() {
        return "PhotoItemView";
    }

    @Override
    protected int attachLayoutId() {
        return R.layout.item_photo;
    }

    //设置照片之间的间距
    protected void setMargin() {
        // Column is localPosition % 3. The first two columns get a right margin; the third gets
        // none but is widened by one margin instead. With width 357 and margin 3 a row spans 360 ×
        // 3 = 1080 px, the full screen.
        if (getInfo().getLocalPosition() % 3 == 2) {
            if (imageViewParams.rightMargin != 0) {
                imageViewParams.rightMargin = 0;
            }
            if (imageViewParams.width != width + margin) {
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
     * Reads the editing flag from whichever of the three editing-capable hosts owns the cell; any
     * other host is never editing.
     */
    private boolean getIsEditing() {
        return getFragment() instanceof AlbumShareDetailFragment
                ? ((AlbumShareDetailFragment) getFragment()).isEditing()
                : getFragment() instanceof LocalAlbumDetailFragment
                ? ((LocalAlbumDetailFragment) getFragment()).isEditing()
                : getFragment() instanceof AlbumFragment
                ? ((AlbumFragment) getFragment()).isEditing() : false;
    }

    /**
     * Forwards the editing switch to the host fragment; for hosts outside the three
     * editing-capable types it does nothing.
     */
    private void showEditingView(boolean isEditing) {
        if (getFragment() instanceof AlbumShareDetailFragment) {
            ((AlbumShareDetailFragment) getFragment()).showEditingView(isEditing);
        } else if (getFragment() instanceof LocalAlbumDetailFragment) {
            ((LocalAlbumDetailFragment) getFragment()).showEditingView(isEditing);
        } else if (getFragment() instanceof AlbumFragment) {
            ((AlbumFragment) getFragment()).showEditingView(isEditing);
        }
    }
}
