/*
 * Binds one album entry in a horizontal strip of a RecyclerView. initView finds the cover, mask
 * and title views once and sizes them, then setView fills them from the item's UiPlateInfo on
 * every bind. A tap reports the album id through the owning fragment's onRseatClickAlbum with the
 * "myjoin"/"seatpiece" labels, then starts the album feed scheme that SchemeUtil builds from that
 * id.
 */
package com.iqiyi.lemon.ui.plate.item;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iqiyi.lemon.R;
import com.iqiyi.lemon.common.fragment.BaseRvFragment;
import com.iqiyi.lemon.common.widget.RoundImageView;
import com.iqiyi.lemon.common.widget.recyclerview.BaseRvItemView;
import com.iqiyi.lemon.ui.localalbum.bean.UiPlateInfo;
import com.iqiyi.lemon.ui.localalbum.utils.PicUtil;
import com.iqiyi.lemon.utils.SchemeUtil;

/**
 * 我参加的专辑项-list中
 */

public class MyPlateGroupItemView extends BaseRvItemView {

    private RoundImageView iv_pic;//专辑封面

    private RoundImageView iv_mask;

    private TextView tv_title;//标题

    /**
     * Set on each setView call; the click listener reads this field when tapped, so a tap always
     * uses the album this row was last bound to.
     */
    private UiPlateInfo uiPlateInfo;//专辑info

    public MyPlateGroupItemView(BaseRvFragment fragment, ViewGroup parent) {
        super(fragment, parent);
    }

    public MyPlateGroupItemView(Context context, ViewGroup parent) {
        super(context, parent);
    }

    @Override
    protected int attachLayoutId() {
        return R.layout.item_my_plate;
    }

    @Override
    protected String tag() {
        return "MyPlateGroupItemView";
    }

    @Override
    protected void initView(Context context, View root) {
        logDebug("initView()");

        iv_pic= (RoundImageView) root.findViewById(R.id.iv_pic);
        iv_mask= (RoundImageView) root.findViewById(R.id.iv_mask);
        tv_title= (TextView) root.findViewById(R.id.tv_title);

        // The layout params object is changed in place, making the cover getPx(70) wide and
        // getPx(60) high.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) iv_pic.getLayoutParams();
        params.width = getPx(70);
        params.height = getPx(60);

        // Only the two top corners get a 3dp radius, and the mask gets the same radius as the
        // cover so the two shapes line up.
        int r=dip2px(3);
        iv_pic.setRadius(r,r,0,0);
        iv_mask.setRadius(r,r,0,0);
    }

    @Override
    protected void setView() {
        logDebug("setView:getPosition() = " + getPosition());

        //先显示默认图片
        iv_pic.setImageResource(R.drawable.default_photo);

        //获取显示的数据
        if (getData() == null) {
            return;
        }
        // The cast requires the bound data to be a UiPlateInfo.
        uiPlateInfo = (UiPlateInfo) getInfo().getData();

        tv_title.setText(uiPlateInfo.title);//标题

        //图片
        PicUtil.setImage(getContext(), iv_pic, uiPlateInfo.image, R.drawable.default_photo);

        if(uiPlateInfo==null){
            return;
        }

        // Rows are recycled, so each bind replaces the previous listener with one that reads the
        // current uiPlateInfo.
        getView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragment().onRseatClickAlbum("myjoin","seatpiece",""+uiPlateInfo.id);

                String scheme = SchemeUtil.getAlbumFeedTabScheme(uiPlateInfo.id+"");
                getFragment().startActivity(scheme);
            }
        });

    }


}
