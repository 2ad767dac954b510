/*
 * Tile for one person album in a horizontal strip: a square cover with rounded corners, a mask
 * over the cover's lower half, and a count label. setView first resets recycled state. With no
 * data it shows a placeholder that opens the person list. Otherwise it loads the cover
 * asynchronously through AlbumDataManager and sets a count and a click that opens the album.
 * oldAlbumInfo records which cover file was last requested, so rebinding the same file skips a
 * reload. The load callback ignores results that arrive after the tile has been rebound to another
 * file.
 */
package com.iqiyi.lemon.ui.album.item;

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
import com.iqiyi.lemon.ui.album.bean.UiAlbumInfo;
import com.iqiyi.lemon.ui.album.bean.UiMediaInfo;
import com.iqiyi.lemon.ui.album.manager.AlbumDataManager;
import com.iqiyi.lemon.ui.album.utils.PicUtil;
import com.iqiyi.lemon.utils.DensityUtil;
import com.iqiyi.lemon.utils.SchemeUtil;

public class PersonAlbumItemView extends BaseRvItemView {

    private RelativeLayout rl_body;
    private RoundImageView iv_pic;
    private RoundImageView iv_mask;
    private StrokeTextView tv_count;
    private UiAlbumInfo uiAlbumInfo;
    private int picWidth;
    private Bitmap bitmap;
    /**
     * This is the album whose cover was last requested. Its image file id is compared on the next
     * bind to decide whether the cover must be reloaded.
     */
    private UiAlbumInfo oldAlbumInfo;

    public PersonAlbumItemView(BaseRvFragment fragment, ViewGroup parent) {
        super(fragment, parent);
    }

    public PersonAlbumItemView(Context context, ViewGroup parent) {
        super(context, parent);
    }

    @Override
    protected int attachLayoutId() {
        return R.layout.item_person_album;
    }

    @Override
    protected String tag() {
        return "PersonItemView";
    }

    @Override
    protected void initView(Context context, View view) {
        logDebug("initView()");
        iv_pic = view.findViewById(R.id.iv_pic);
        iv_mask = view.findViewById(R.id.iv_mask);
        tv_count = view.findViewById(R.id.tv_count);
        rl_body = view.findViewById(R.id.rl_body);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) iv_pic.getLayoutParams();
        int radius = getPx(10);
        iv_pic.setRadius(radius);
        iv_pic.setImageResource(R.drawable.bg_default_album_photo);
        DensityUtil.getScreenW(getContext());
        // The cover side is 98.5 units converted with getPx. The mask is given half that height.
        picWidth = getPx(197.0f / 2);
        iv_mask.getLayoutParams().height = picWidth / 2;
        iv_mask.setRadius(0, 0, radius, radius);
        params.width = picWidth;
        params.height = picWidth;

        setBoldTypeface(tv_count);
    }

    @Override
    protected void setView() {
        logDebug("setView()");
        // Recycled state is reset first: the count is cleared, and the mask is hidden whenever the
        // cover is reset, staying hidden until a cover loads.
        tv_count.setText("");
        ((RelativeLayout.LayoutParams) iv_pic.getLayoutParams()).setMargins(0, 0, getPx(12.0f),
                DensityUtil.dip2px(getContext(), 10));
        // With no data, the tile shows the placeholder cover and a link to the full person list.
        // Both remembered albums are cleared, so the next real bind always reloads its cover.
        if (getInfo() == null || getInfo().getData() == null) {
            setVisibility(iv_mask, View.GONE);
            oldAlbumInfo = null;
            uiAlbumInfo = null;
            iv_pic.setImageResource(R.drawable.bg_default_album_photo);
            getView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String scheme = SchemeUtil.getPersonListScheme();
                    ((BaseActivity)getContext()).startActivity(scheme);
                }
            });
        } else {
            uiAlbumInfo = (UiAlbumInfo) getInfo().getData();
            // The cover is reloaded only when nothing was requested before or the cover file id
            // has changed. For example, a refresh that keeps the same file id leaves the current
            // image and mask untouched.
            if (oldAlbumInfo == null || !oldAlbumInfo.getImageFileId().equals(uiAlbumInfo.getImageFileId())) {
                setVisibility(iv_mask, View.GONE);
                iv_pic.setImageResource(R.drawable.bg_default_album_photo);
                // fileId is captured at request time so the callback can tell whether the tile
                // still shows the album it loaded for.
                final String fileId = uiAlbumInfo.getImageFileId();
                AlbumDataManager.getInstance().getUiMediaInfo(uiAlbumInfo.getImageFileId(), new AlbumDataManager.IGetMediaInfoCallback() {
                    @Override
                    public void onFinish(boolean isSuc, UiMediaInfo uiMediaInfo) {
                        // The callback reads the uiAlbumInfo field, which later binds overwrite. A
                        // null or different file id means the tile was rebound, so this result is
                        // dropped.
                        if (uiAlbumInfo == null || !fileId.equals(uiAlbumInfo.getImageFileId())) {
                            return;
                        }
                        if (isSuc && uiMediaInfo != null) {
                            // The mask appears only once a real cover is being set, so placeholder
                            // covers stay unmasked.
                            setVisibility(iv_mask, View.VISIBLE);
                            PicUtil.setImage(getContext(), iv_pic, uiMediaInfo.getFilePath(), uiMediaInfo.getCutRange(), R.drawable.bg_default_album_photo);
                        } else {
                            iv_pic.setImageResource(R.drawable.bg_default_album_photo);
                        }
                    }
                });
                // The album is recorded right after the request is issued, so a rebind with the
                // same file before the callback arrives does not request the file again.
                oldAlbumInfo = uiAlbumInfo;
            }
            if (uiAlbumInfo != null) {
                // Albums not yet finished show the "识别中" label instead of a number.
                if (!uiAlbumInfo.isFinish()) {
                    tv_count.setText("识别中");
                } else {
                    tv_count.setText("" + uiAlbumInfo.getCount());
                }
                getView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The click reads the field when tapped, so it opens whatever album is
                        // bound at that moment. The id and type are passed as the query keys
                        // ablumid and ablumtype, joined by "&&".
                        String scheme = SchemeUtil.getAlbumScheme() + "?ablumid=" + uiAlbumInfo.getId() + "&&ablumtype=" + uiAlbumInfo.getType();
                        ((BaseActivity)getContext()).startActivity(scheme);
                    }
                });
            }
        }
    }
}
