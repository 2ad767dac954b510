/*
 * One album card in the search results. initView finds the rounded cover, the name label and a
 * bold count label. setView fills them from a UiAlbumInfo held as the item's data, loads its cover
 * and makes a tap open that album's detail page.
 */
package com.iqiyi.lemon.ui.search.item;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.iqiyi.lemon.R;
import com.iqiyi.lemon.common.activity.BaseActivity;
import com.iqiyi.lemon.common.fragment.BaseRvFragment;
import com.iqiyi.lemon.common.widget.RoundImageView;
import com.iqiyi.lemon.common.widget.StrokeTextView;
import com.iqiyi.lemon.common.widget.recyclerview.BaseRvItemView;
import com.iqiyi.lemon.ui.localalbum.bean.UiAlbumInfo;
import com.iqiyi.lemon.ui.localalbum.utils.PicUtil;
import com.iqiyi.lemon.utils.DensityUtil;
import com.iqiyi.lemon.utils.SchemeUtil;
import com.iqiyi.lemon.utils.StringUtil;

public class SearchResultAlbumItemView extends BaseRvItemView {

    private RoundImageView iv_pic;
    private StrokeTextView tv_name, tv_count;
    private RelativeLayout rl_body;
    private int width;
    /**
     * Set in setView and read by the click listener at tap time, so a tap opens whichever album
     * was bound last.
     */
    private UiAlbumInfo uiAlbumInfo;

    public SearchResultAlbumItemView(BaseRvFragment fragment, ViewGroup container) {
        super(fragment, container);
    }

    public SearchResultAlbumItemView(Context context, ViewGroup container) {
        super(context, container);
    }

    @Override
    protected void initView(Context context, View itemView) {
        logDebug("initView()");
        iv_pic = (RoundImageView) itemView.findViewById(R.id.iv_pic);
        tv_name = (StrokeTextView) itemView.findViewById(R.id.tv_name);
        tv_count = (StrokeTextView) itemView.findViewById(R.id.tv_count);
        setBoldTypeface(tv_count);

        rl_body = (RelativeLayout) itemView.findViewById(R.id.rl_body);

        int radius = DensityUtil.dip2px(getContext(), 7);
        iv_pic.setRadius(radius);
    }

    @Override
    protected void setView() {
        logDebug("setView:getPosition() = " + getPosition());
        // Everything is reset before the null checks, so a view bound earlier shows no leftover
        // name, count, cover or click action when info or its data is null.
        getView().setOnClickListener(null);
        iv_pic.setImageResource(R.drawable.default_photo);
        tv_name.setText("");
        tv_count.setText("");

        if (getInfo() == null) {
            return;
        }
        uiAlbumInfo = (UiAlbumInfo) getInfo().getData();
        if (uiAlbumInfo == null) {
            return;
        }
        tv_name.setText(uiAlbumInfo.getName());
        tv_count.setText(uiAlbumInfo.getCount() + "");
        getView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For an album id of 42 the link ends in ?ablumid=42; the context must be a
                // BaseActivity or the cast throws.
                String uriStr = SchemeUtil.getLocalAlbumDetailScheme() + "?ablumid=" + uiAlbumInfo.getId();
                ((BaseActivity) getContext()).startActivity(uriStr);
            }
        });
        // With no image path the default photo set above stays; otherwise PicUtil is given the
        // path together with that default photo.
        if (!StringUtil.isEmpty(uiAlbumInfo.getImage())) {
            iv_pic.setScaleType(ImageView.ScaleType.CENTER_CROP);
            PicUtil.setImage(getContext(), iv_pic, uiAlbumInfo.getImage(), R.drawable.default_photo);
        }
    }

    @Override
    protected int attachLayoutId() {
        return R.layout.item_search_result_album;
    }

    @Override
    protected String tag() {
        return "SearchResultAlbumItemView";
    }

}
