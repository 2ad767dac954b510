/*
 * Binds one album to a list cell: a rounded cover picture, a name clipped with "..." to fit the
 * screen width, and a status or count line. When the host is an AlbumFragment, taps on the picture
 * post message 9 and taps on the name area or count post message 5, but only outside editing mode.
 * Attaching and detaching post message 8 with false and true. Person albums load their cover
 * asynchronously by file id, and imagePath discards stale results. Other album types hide the
 * picture and use larger text with fixed margins.
 */
package com.iqiyi.lemon.ui.album.item;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iqiyi.lemon.R;
import com.iqiyi.lemon.common.fragment.BaseRvFragment;
import com.iqiyi.lemon.common.widget.RoundImageView;
import com.iqiyi.lemon.common.widget.recyclerview.BaseRvItemView;
import com.iqiyi.lemon.ui.album.bean.UiAlbumInfo;
import com.iqiyi.lemon.ui.album.bean.UiMediaInfo;
import com.iqiyi.lemon.ui.album.fragment.AlbumFragment;
import com.iqiyi.lemon.ui.album.manager.AlbumDataManager;
import com.iqiyi.lemon.ui.album.utils.PicUtil;
import com.iqiyi.lemon.utils.AnimUtil;
import com.iqiyi.lemon.utils.DensityUtil;
import com.iqiyi.lemon.utils.StringUtil;

public class AlbumInfoItemView extends BaseRvItemView {

    private RoundImageView iv_pic;
    private TextView tv_name;
    private TextView tv_count;
    private RelativeLayout rl_name;
    private ImageView iv_edit;
    private String imagePath;
    private boolean isEditing;

    public AlbumInfoItemView(BaseRvFragment fragment, ViewGroup parentView) {
        super(fragment, parentView);
    }

    public AlbumInfoItemView(Context context, ViewGroup parentView) {
        super(context, parentView);
    }

    @Override
    protected String tag() {
        return "AlbumInfoItemView";
    }

    @Override
    protected int attachLayoutId() {
        return R.layout.item_album_info;
    }

    @Override
    protected void initView(Context context, View view) {
        tv_name = view.findViewById(R.id.tv_name);
        tv_count = view.findViewById(R.id.tv_count);
        iv_pic = view.findViewById(R.id.iv_pic);
        rl_name = view.findViewById(R.id.rl_name);
        iv_edit = view.findViewById(R.id.iv_edit);

        // 7dp is converted to pixels for this device before it is used as the corner radius.
        int px = DensityUtil.dip2px(getContext(), 7.0f);
        iv_pic.setRadius(px);

        // Click listeners are installed only for an AlbumFragment host. Under any other host, taps
        // on these views post nothing.
        if (getFragment() instanceof AlbumFragment) {
            final AlbumFragment albumFragment = ((AlbumFragment)getFragment());
            iv_pic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!albumFragment.isEditing()) {
                        getFragment().obtainMessage(9, null);
                    }
                }
            });

            View.OnClickListener clickListener = new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    if (!albumFragment.isEditing()) {
                        getFragment().obtainMessage(5, null);
                    }
                }
            };
            rl_name.setOnClickListener(clickListener);
            tv_count.setOnClickListener(clickListener);
        }
    }

    @Override
    protected void setView() {
        logDebug("setView()");
        // Recycled cells are cleared first, so the early return below does not leave the previous
        // album's text behind.
        tv_name.setText("");
        tv_count.setText("");

        String title = "未命名";
        String desc = "";

        setTextAlpha();

        // With no album data, imagePath is reset so the next person album bound to this cell is
        // not skipped as already loaded.
        if (getInfo() == null || getInfo().getData() == null) {
            imagePath = null;
            iv_pic.setImageResource(R.drawable.bg_default_photo);
            return;
        }

        UiAlbumInfo albumInfo = (UiAlbumInfo)getInfo().getData();

        if (StringUtil.isValid(albumInfo.getName())) {
            title = albumInfo.getName();
        }

        // Available width is the screen width minus getPx(100). The title is measured with
        // tv_name's own paint, so the font size counts.
        int customTitleWidth = DensityUtil.getScreenOriginalWidth(getContext()) - getPx(100);
        float titleWidth = tv_name.getPaint().measureText(title);
        //名称太长显示...
        if (titleWidth > customTitleWidth) {
            // Each pass drops the last two characters and measures the remainder plus "...". It
            // stops when that fits or the title is empty. For example, "ABCDEFGH" becomes
            // "ABCDEF..." and then "ABCD...".
            while (true) {
                title = title.substring(0, title.length() - 2);
                titleWidth = tv_name.getPaint().measureText(title + "...");
                if (title.length() == 0 || titleWidth <= customTitleWidth) {
                    break;
                }
            }
            tv_name.setText(title + "...");
        } else {
            tv_name.setText(title);
        }

        // An album still being processed shows "识别中" instead of a count. Video albums count videos
        // and all others count images.
        if (!albumInfo.isFinish()) {
            desc = "识别中";
        } else {
            if (albumInfo.getType() == UiAlbumInfo.Type.VIDEO) {
                desc = albumInfo.getCount() + "个视频";
            } else {
                desc = albumInfo.getCount() + "张图片";
            }
        }

        if (StringUtil.isValid(albumInfo.getNote())) {
            // A note is prefixed with a middle dot. For example, note "Trip" and 12 videos give
            // "Trip · 12个视频".
            desc = albumInfo.getNote() + " · " + desc;
        }
        tv_count.setText(desc);
        if (albumInfo.getType() == UiAlbumInfo.Type.PERSON) {
            setVisibility(iv_pic, View.VISIBLE);
            // If this cell already requested the same cover file id, the load is skipped so the
            // picture does not flash back to the placeholder.
            if (albumInfo.getImageFileId() != null && imagePath != null && imagePath.equals(albumInfo.getImageFileId())) {
                logDebug("setView:return");
                return;
            }
            imagePath = albumInfo.getImageFileId();
            // The placeholder is shown right away while the media lookup runs.
            iv_pic.setImageResource(R.drawable.bg_default_photo);
            // This id is captured so the callback can tell whether the cell has been rebound since
            // the request.
            final String requestedFileId = imagePath;
            AlbumDataManager.getInstance().getUiMediaInfo(albumInfo.getImageFileId(), new AlbumDataManager.IGetMediaInfoCallback() {
                @Override
                public void onFinish(boolean res, UiMediaInfo uiMediaInfo) {
                    // If imagePath changed in the meantime, the cell now shows another album, and
                    // this result is dropped.
                    if (!TextUtils.equals(requestedFileId, imagePath)) {
                        return;
                    }
                    // A failed lookup or null media falls back to the default photo. Otherwise the
                    // file is drawn using its cut range.
                    if (!res || uiMediaInfo == null) {
                        PicUtil.setImage(getContext(), iv_pic, null, R.drawable.bg_default_photo);
                    } else {
                        PicUtil.setImage(getContext(), iv_pic, uiMediaInfo.getFilePath(), uiMediaInfo.getCutRange(), R.drawable.bg_default_photo);
                    }
                }
            });
        } else {
            // This branch sets text sizes, hides the picture and changes margins, and the person
            // branch above does not undo these.
            setTextSize(tv_name, 34);
            setTextSize(tv_count, 12);
            setVisibility(iv_pic, View.GONE);
            ((RelativeLayout.LayoutParams)rl_name.getLayoutParams()).topMargin = getPx(52);
            ((RelativeLayout.LayoutParams)tv_count.getLayoutParams()).bottomMargin = getPx(60);
        }
    }

    /**
     * Text is 0.3 alpha while the AlbumFragment edits and 1.0 otherwise. If the mode changed since
     * the last bind, the change is animated; otherwise the alpha is set directly. Only an
     * AlbumFragment host changes anything.
     */
    private void setTextAlpha() {
        if (getFragment() instanceof AlbumFragment) {
            AlbumFragment albumFragment = ((AlbumFragment)getFragment());
            if (albumFragment.isEditing() && !isEditing) {
                AnimUtil.showAlphaAnimation(tv_name, 1.0f, 0.3f);
                AnimUtil.showAlphaAnimation(tv_count, 1.0f, 0.3f);
            } else if (!albumFragment.isEditing() && isEditing){
                AnimUtil.showAlphaAnimation(tv_name, 0.3f, 1.0f);
                AnimUtil.showAlphaAnimation(tv_count, 0.3f, 1.0f);
            } else if (!isEditing){
                tv_name.setAlpha(1.0f);
                tv_count.setAlpha(1.0f);
            } else {
                tv_name.setAlpha(0.3f);
                tv_count.setAlpha(0.3f);
            }
            // Remembers the mode so the next bind can tell whether it flipped.
            isEditing = albumFragment.isEditing();
        }
    }

    @Override
    public void onAttached() {
        super.onAttached();
        // Attach posts message 8 with false, and onDetached posts the same message with true.
        getFragment().obtainMessage(8, false);
    }

    @Override
    public void onDetached() {
        super.onDetached();
        getFragment().obtainMessage(8, true);
    }
}
