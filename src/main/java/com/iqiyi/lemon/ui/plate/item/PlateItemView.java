/*
 * Binds one album card in the plate list. initView sizes the cover and body once and keeps the
 * body's layout params. On each bind, setView picks the side margins from the item's local
 * position and fills the title, optional subtitle and cover from UiPlateInfo. It also sets a click
 * that reports the tap and opens the album feed, using a different pair of report labels when the
 * owning fragment is a FeedListFragment.
 */
package com.iqiyi.lemon.ui.plate.item;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iqiyi.lemon.R;
import com.iqiyi.lemon.common.activity.BaseActivity;
import com.iqiyi.lemon.common.fragment.BaseRvFragment;
import com.iqiyi.lemon.common.widget.RoundImageView;
import com.iqiyi.lemon.common.widget.recyclerview.BaseRvItemView;
import com.iqiyi.lemon.ui.feed.fragment.FeedListFragment;
import com.iqiyi.lemon.ui.localalbum.bean.UiPlateInfo;
import com.iqiyi.lemon.ui.localalbum.utils.PicUtil;
import com.iqiyi.lemon.utils.SchemeUtil;
import com.iqiyi.lemon.utils.StringUtil;

/**
 * 专辑项-list中
 */
public class PlateItemView extends BaseRvItemView {

    private RoundImageView iv_pic;//专辑封面

    private TextView tv_title;//标题
    private TextView tv_subtitle;//副标题
    private RelativeLayout rl_body;

    /**
     * Kept from initView so that setView can rewrite the margins on every bind without looking the
     * params up again.
     */
    private RelativeLayout.LayoutParams bodyParams;

    public PlateItemView(BaseRvFragment fragment, ViewGroup parent) {
        super(fragment, parent);
    }

    public PlateItemView(Context context, ViewGroup parent) {
        super(context, parent);
    }

    @Override
    protected int attachLayoutId() {
        return R.layout.item_plate;
    }

    @Override
    protected String tag() {
        return "PlateItemView";
    }

    @Override
    protected void initView(Context context, View root) {
        logDebug("initView()");

        iv_pic = (RoundImageView) root.findViewById(R.id.iv_pic);
        tv_title = (TextView) root.findViewById(R.id.tv_title);
        tv_subtitle = (TextView) root.findViewById(R.id.tv_subtitle);
        rl_body = root.findViewById(R.id.rl_body);

        // The cover is square, getPx(55) on each side, with all four corners rounded by 3dp.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) iv_pic.getLayoutParams();
        params.width = getPx(55);
        params.height = getPx(55);

        int r = dip2px(3);
        iv_pic.setRadius(r);

        // Only the width of the body is fixed here; its margins depend on position and are set in
        // setView.
        bodyParams = (RelativeLayout.LayoutParams) rl_body.getLayoutParams();
        bodyParams.width = getPx(160);
    }

    @Override
    protected void setView() {
        logDebug("setView:getPosition() = " + getInfo().getLocalPosition());

        //设置margin
        if (getInfo().getLocalPosition() % 2 == 0) {
            bodyParams.leftMargin = dip2px(20);
            bodyParams.rightMargin = dip2px(7.5f);
        } else {
            bodyParams.rightMargin = dip2px(20);
            bodyParams.leftMargin = dip2px(7.5f);
        }

        //获取显示的数据
        if (getData() == null) {//没有数据则显示默认图片
            // Without data the default image is set and the click dropped; title and subtitle
            // keep their previous values.
            iv_pic.setImageResource(R.drawable.default_photo);
            getView().setOnClickListener(null);
            return;
        }

        // Declared final so the anonymous listener can capture it; the cast requires the bound
        // data to be a UiPlateInfo.
        final UiPlateInfo uiPlateInfo = (UiPlateInfo) getInfo().getData();

        tv_title.setText(uiPlateInfo.title);//标题
        // When StringUtil.isValid rejects the subtitle, the view is set to GONE, so it takes no
        // space in the card.
        if (StringUtil.isValid(uiPlateInfo.subtitle)) {//副标题
            tv_subtitle.setVisibility(View.VISIBLE);
            tv_subtitle.setText(uiPlateInfo.subtitle);
        } else {
            tv_subtitle.setVisibility(View.GONE);
        }

        //图片
        PicUtil.setImage(getContext(), iv_pic, uiPlateInfo.image, R.drawable.default_photo);

        getView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fragment type picks the label pair: "recommendcard"/"enterpiece" inside a
                // FeedListFragment, otherwise "allpiece"/"seatpiece".
                if (getFragment() instanceof FeedListFragment) {
                    getFragment().onRseatClickAlbum("recommendcard", "enterpiece", "" + uiPlateInfo.id);
                } else {
                    getFragment().onRseatClickAlbum("allpiece", "seatpiece", "" + uiPlateInfo.id);
                }
                // The scheme is built from the id as text; the cast below requires the context to
                // be a BaseActivity.
                String scheme = SchemeUtil.getAlbumFeedTabScheme(uiPlateInfo.id + "");
                ((BaseActivity) getContext()).startActivity(scheme);
            }
        });

    }


}
