/*
 * Binds one person album to a small square cover tile with a count label, and opens that album's
 * detail screen on tap. initView sizes the 98.5dp cover and a half-height bottom mask with rounded
 * corners. setView runs on each bind of a recycled row and asks LocalAlbumDataManager for the
 * cover only when the cover's file id differs from the last one requested. oldAlbumInfo serves
 * both as that cache key and as the check that drops late callbacks, and a row bound to no data
 * becomes a placeholder that opens the person list.
 */
package com.iqiyi.lemon.ui.localalbum.item;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.iqiyi.lemon.R;
import com.iqiyi.lemon.common.activity.BaseActivity;
import com.iqiyi.lemon.common.fragment.BaseRvFragment;
import com.iqiyi.lemon.common.widget.RoundImageView;
import com.iqiyi.lemon.common.widget.StrokeTextView;
import com.iqiyi.lemon.common.widget.recyclerview.BaseRvItemView;
import com.iqiyi.lemon.ui.localalbum.bean.UiAlbumInfo;
import com.iqiyi.lemon.ui.localalbum.bean.UiMediaInfo;
import com.iqiyi.lemon.ui.localalbum.manager.LocalAlbumDataManager;
import com.iqiyi.lemon.ui.localalbum.utils.PicUtil;
import com.iqiyi.lemon.utils.DensityUtil;
import com.iqiyi.lemon.utils.SchemeUtil;

public class PersonAlbumItemView extends BaseRvItemView {

    private RoundImageView iv_pic;
    private RoundImageView iv_mask;
    private StrokeTextView tv_count;
    private RelativeLayout rl_body;
    private UiAlbumInfo uiAlbumInfo;
    private UiAlbumInfo oldAlbumInfo;
    private int picWidth;
    private Bitmap bitmap;

    public PersonAlbumItemView(BaseRvFragment fragment, ViewGroup parent) {
        super(fragment, parent);
    }

    public PersonAlbumItemView(Context context, ViewGroup parent) {
        super(context, parent);
    }

    @Override
    protected void initView(Context context, View view) {
        logDebug("initView()");
        iv_pic = (RoundImageView) view.findViewById(R.id.iv_pic);
        iv_mask = (RoundImageView) view.findViewById(R.id.iv_mask);
        tv_count = (StrokeTextView) view.findViewById(R.id.tv_count);
        rl_body = (RelativeLayout) view.findViewById(R.id.rl_body);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) iv_pic.getLayoutParams();
        int dip9 = getPx(10f);
        iv_pic.setRadius(dip9);
        iv_pic.setImageResource(R.drawable.bg_default_album_photo);
        DensityUtil.getScreenW(getContext());
        picWidth = getPx(98.5f);
        // The mask covers the lower half of the cover and rounds only its two bottom corners,
        // matching the picture's 10dp radius.
        iv_mask.getLayoutParams().height = picWidth / 2;
        iv_mask.setRadius(0, 0, dip9, dip9);
        layoutParams.width = picWidth;
        layoutParams.height = picWidth;
        setBoldTypeface(tv_count);
    }

    @Override
    protected void setView() {
        logDebug("setView()");
        // The count is reset first because recycled rows keep the previous album's state.
        tv_count.setText("");
        ((RelativeLayout.LayoutParams) iv_pic.getLayoutParams()).setMargins(0, 0, getPx(12), DensityUtil.dip2px(getContext(), 10));
        if (getInfo() != null && getInfo().getData() != null) {
            uiAlbumInfo = (UiAlbumInfo) getInfo().getData();
            // A new request is made only on a first bind or for a changed cover file id, so
            // rebinding the same album keeps the loaded picture. The old file id must be non-null
            // for the equals call.
            if (null == oldAlbumInfo || !oldAlbumInfo.getImageFileId().equals(uiAlbumInfo.getImageFileId())) {
                // Until the reply arrives, the mask is hidden and the default photo is shown, so a
                // recycled row never shows the previous album's cover.
                setVisibility(iv_mask, View.GONE);
                iv_pic.setImageResource(R.drawable.bg_default_album_photo);
                final UiAlbumInfo requested = uiAlbumInfo;
                LocalAlbumDataManager.getInstance().getUiMediaInfo(uiAlbumInfo.getImageFileId(), new LocalAlbumDataManager.IGetMediaInfoCallback() {
                    @Override
                    public void onFinish(boolean success, UiMediaInfo uiMediaInfo) {
                        // A reply for a cover this recycled row no longer shows is dropped.
                        if (oldAlbumInfo != requested) {
                            return;
                        }
                        if (success && uiMediaInfo != null) {
                            setVisibility(iv_mask, View.VISIBLE);
                            PicUtil.setImage(getContext(), iv_pic, uiMediaInfo.getFilePath(), uiMediaInfo.getCutRange(), R.drawable.bg_default_album_photo);
                        } else {
                            iv_pic.setImageResource(R.drawable.bg_default_album_photo);
                        }
                    }
                });
                // The callback's identity check compares against this field, and the file id check
                // above reads it on the next bind.
                oldAlbumInfo = uiAlbumInfo;
            }
            if (uiAlbumInfo != null) {
                // While recognition runs, the label reads 识别中 and appends the count once it is
                // above zero, as in 识别中:12. A finished album shows just the number.
                if (!uiAlbumInfo.isFinish()) {
                    if (uiAlbumInfo.getCount() > 0) {
                        tv_count.setText("识别中:" + uiAlbumInfo.getCount());
                    } else {
                        tv_count.setText("识别中");
                    }
                } else {
                    tv_count.setText(uiAlbumInfo.getCount() + "");
                }
                getView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The detail scheme carries the album id and type as the ablumid and
                        // ablumtype query parameters.
                        String sheme = SchemeUtil.getLocalAlbumDetailScheme() + "?ablumid="
                                + uiAlbumInfo.getId() + "&&ablumtype=" + uiAlbumInfo.getType();
                        ((BaseActivity) getContext()).startActivity(sheme);
                    }
                });
            }
        } else {
            setVisibility(iv_mask, View.GONE);
            // Clearing the cached info forces a fresh cover request the next time real data is
            // bound.
            oldAlbumInfo = null;
            iv_pic.setImageResource(R.drawable.bg_default_album_photo);
            getView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String sheme = SchemeUtil.getPersonListScheme();
                    ((BaseActivity) getContext()).startActivity(sheme);
                }
            });
        }
    }

    @Override
    protected int attachLayoutId() {
        return R.layout.item_person_album;
    }

    @Override
    protected String tag() {
        return "PersonItemView";
    }
}
