/*
 * Binds one person album to a large square grid tile showing its cover, name and count, and opens
 * the album's detail screen on tap. setView first resets every field to its empty state, because
 * rows are recycled. It then fills them from the bound UiAlbumInfo and asks LocalAlbumDataManager
 * for the cover on every bind. The callback applies the picture only if the row is still bound to
 * the same object, and adjustNameText shortens long names with a trailing ellipsis so they fit
 * 140dp.
 */
package com.iqiyi.lemon.ui.localalbum.item;

import android.content.Context;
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
import com.iqiyi.lemon.utils.SchemeUtil;

public class PersonItemView extends BaseRvItemView {

    private RoundImageView iv_pic;
    private StrokeTextView tv_name;
    private StrokeTextView tv_count;
    private RoundImageView iv_mask;
    private RoundImageView iv_bottom_mask;
    private RelativeLayout rl_body;
    private UiAlbumInfo uiAlbumInfo;
    private int picWidth;

    public PersonItemView(BaseRvFragment fragment, ViewGroup parent) {
        super(fragment, parent);
    }

    public PersonItemView(Context context, ViewGroup parent) {
        super(context, parent);
    }

    @Override
    protected void initView(Context context, View view) {
        logDebug("initView()");
        iv_pic = (RoundImageView) view.findViewById(R.id.iv_pic);
        tv_name = (StrokeTextView) view.findViewById(R.id.tv_name);
        tv_count = (StrokeTextView) view.findViewById(R.id.tv_count);
        rl_body = (RelativeLayout) view.findViewById(R.id.rl_body);
        iv_mask = (RoundImageView) view.findViewById(R.id.iv_mask);
        iv_bottom_mask = (RoundImageView) view.findViewById(R.id.iv_bottom_mask);
        // The 164.5dp picture is square. The picture, the mask and the bottom mask share a 10dp
        // corner radius, and the bottom mask rounds only its lower corners.
        picWidth = getPx(164.5f);
        logDebug("width = " + picWidth);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) iv_pic.getLayoutParams();
        layoutParams.width = picWidth;
        layoutParams.height = picWidth;
        int dip9 = getPx(10f);
        iv_pic.setRadius(dip9);
        iv_mask.setRadius(dip9);
        iv_bottom_mask.setRadius(0, 0, dip9, dip9);
    }

    @Override
    protected void setView() {
        logDebug("setView:getPosition() = " + getPosition());
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) iv_pic.getLayoutParams();
        int dip17 = getPx(17f);
        int dip6 = getPx(6f);
        // Even positions put the wide 17dp margin on the left and odd positions put it on the
        // right, so neighbouring tiles mirror each other's margins.
        if (getPosition() % 2 == 0) {
            layoutParams.setMargins(dip17, dip6, dip6, dip6);
        } else {
            layoutParams.setMargins(dip6, dip6, dip17, dip6);
        }
        iv_mask.setVisibility(View.GONE);
        tv_name.setText("");
        tv_count.setText("识别中");
        // The count's typeface is reset to the name's on each bind, because a finished album
        // switches it to bold and a recycled row would otherwise keep that.
        tv_count.setTypeface(tv_name.getTypeface());
        iv_pic.setImageResource(R.drawable.bg_default_person);
        if (getInfo() != null && getInfo().getData() != null) {
            uiAlbumInfo = (UiAlbumInfo) getInfo().getData();
            final UiAlbumInfo boundInfo = uiAlbumInfo;
            LocalAlbumDataManager.getInstance().getUiMediaInfo(uiAlbumInfo.getImageFileId(), new LocalAlbumDataManager.IGetMediaInfoCallback() {
                @Override
                public void onFinish(boolean success, UiMediaInfo uiMediaInfo) {
                    // The identity comparison drops a reply once the row has been rebound to other
                    // data or cleared. A failed lookup leaves the default picture and keeps the
                    // mask hidden.
                    if (getInfo() == null || getInfo().getData() != boundInfo) {
                        return;
                    }
                    if (success && uiMediaInfo != null) {
                        iv_mask.setVisibility(View.VISIBLE);
                        PicUtil.setImage(getContext(), iv_pic, uiMediaInfo.getFilePath(), uiMediaInfo.getCutRange(),R.drawable.bg_default_person);
                    }
                }
            });
            if (uiAlbumInfo != null) {
                // A finished album shows the bare count in bold. Ongoing recognition shows 识别中,
                // with the count appended once it is positive.
                if (uiAlbumInfo.isFinish()) {
                    tv_count.setText(uiAlbumInfo.getCount() + "");
                    setBoldTypeface(tv_count);
                } else {
                    if (uiAlbumInfo.getCount() > 0) {
                        tv_count.setText("识别中:" + uiAlbumInfo.getCount());
                    } else {
                        tv_count.setText("识别中");
                    }
                }
                adjustNameText(uiAlbumInfo.getName());
                getView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String sheme = SchemeUtil.getLocalAlbumDetailScheme(uiAlbumInfo.getId());
                        ((BaseActivity) getContext()).startActivity(sheme);
                    }
                });
            }
        }
    }


    // Truncates the name with "..." until it fits the maximum width
    private void adjustNameText(String txt) {
        // Each pass removes one character and re-measures with "..." appended, stopping once the
        // text fits or the name is empty, which leaves just "...". With a 420px limit and a name
        // measuring 500px, characters are dropped until the name plus the ellipsis is at most
        // 420px. The name must be non-null, and an empty one measures 0 and is set as is.
        int maxWidth = getPx(140);
        float width = tv_name.getPaint().measureText(txt);
        String temp;
        if (width > maxWidth) {
            do {
                txt = txt.substring(0, txt.length() - 1);
                temp = txt + "...";
                width = tv_name.getPaint().measureText(temp);
            } while (txt.length() != 0 && width > maxWidth);
            tv_name.setText(temp);
        } else {
            tv_name.setText(txt);
        }
    }


    @Override
    protected int attachLayoutId() {
        return R.layout.item_person;
    }

    @Override
    protected String tag() {
        return "PersonItemView";
    }
}
