/*
 * Binds one album row in the album picker: cover, name, photo count and a badge with the number
 * already selected from that album. setView first resets every widget to a placeholder, because a
 * recycled row may still show the previous album. It then fills in what the album data offers. A
 * click posts Constant.REQUEST_CODE_ITEM_CLICK with the row position to the owning fragment, which
 * looks up the album.
 */
package com.iqiyi.lemon.ui.localalbum.selector.item;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iqiyi.lemon.R;
import com.iqiyi.lemon.common.fragment.BaseRvFragment;
import com.iqiyi.lemon.common.widget.RoundImageView;
import com.iqiyi.lemon.common.widget.recyclerview.BaseRvItemView;
import com.iqiyi.lemon.ui.localalbum.Constant;
import com.iqiyi.lemon.ui.localalbum.bean.UiAlbumInfo;
import com.iqiyi.lemon.ui.localalbum.utils.PicUtil;
import com.iqiyi.lemon.utils.StringUtil;

public class AlbumListItemView extends BaseRvItemView {

    /**
     * Album bound by the latest setView; replaced on every bind that has data.
     */
    private UiAlbumInfo uiAlbumInfo;

    private RoundImageView iv_pic;
    private TextView tv_name;
    private TextView tv_count;
    private RelativeLayout rl_selectedCount;
    private TextView tv_selectedCount;
    private RoundImageView iv_selectedCount;

    public AlbumListItemView(BaseRvFragment fragment, ViewGroup parent) {
        super(fragment, parent);
    }

    public AlbumListItemView(Context context, ViewGroup parent) {
        super(context, parent);
    }

    @Override
    protected String tag() {
        return "AlbumListItemView";
    }

    @Override
    protected int attachLayoutId() {
        return R.layout.item_album_choose;
    }

    @Override
    protected void initView(Context context, View itemView) {
        logDebug("initView()");
        // The widgets are looked up once here and reused by every later setView.
        iv_pic = (RoundImageView) itemView.findViewById(R.id.iv_pic);
        tv_name = (TextView) itemView.findViewById(R.id.tv_name);
        tv_count = (TextView) itemView.findViewById(R.id.tv_count);
        rl_selectedCount = (RelativeLayout) itemView.findViewById(R.id.rl_selectedCount);
        tv_selectedCount = (TextView) itemView.findViewById(R.id.tv_selectedCount);
        iv_selectedCount = (RoundImageView) itemView.findViewById(R.id.iv_selectedCount);

        // Rounds the cover and badge image corners by getPx(7f) and sets an opaque white row
        // background.
        iv_pic.setRadius(getPx(7f));
        iv_selectedCount.setRadius(getPx(7f));
        itemView.setBackgroundColor(0xffffffff);
    }

    @Override
    protected void setView() {
        logDebug("setView()");
        // The listener is cleared first, so a row bound with no data cannot send a click for a
        // stale position.
        getView().setOnClickListener(null);
        iv_pic.setImageResource(R.drawable.default_photo);
        tv_name.setText("");
        // Placeholder count text shown until the album reports isFinish.
        tv_count.setText("（识别中）");
        setVisibility(rl_selectedCount, View.GONE);
        // With no info or data the row keeps the placeholders set above and has no click handler.
        if(getInfo() == null || getInfo().getData() == null) {
            return;
        }
        uiAlbumInfo = (UiAlbumInfo)getInfo().getData();

        if(uiAlbumInfo == null){
            return;
        }

        logDebug("setView:name = "+uiAlbumInfo.getName()+",image = "+uiAlbumInfo.getImage());
        if(StringUtil.isValid(uiAlbumInfo.getName())){
            tv_name.setText(uiAlbumInfo.getName());
        }
        else{
            // A missing or invalid name is shown as this fixed fallback text.
            tv_name.setText("未命名");
        }

        // The count is only replaced once the album is finished; for example a count of 12 shows
        // as "（12）" and a count of 0 shows nothing, while an unfinished album keeps the
        // placeholder.
        if(uiAlbumInfo.isFinish()) {
            if(uiAlbumInfo.getCount()>0) {
                tv_count.setText("（" + uiAlbumInfo.getCount() + "）");
            } else {
                tv_count.setText("");
            }
        }

        String imagePath = uiAlbumInfo.getImage();
        // Loads the cover from the album's image path, with default_photo as the fallback
        // resource.
        PicUtil.setImage(getContext(), iv_pic, imagePath, R.drawable.default_photo);
        getView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read at click time, not at bind time, so it matches the row's
                // current place in the list.
                getFragment().obtainMessage(Constant.REQUEST_CODE_ITEM_CLICK, getPosition());
            }
        });

        // The badge stays hidden from the reset above unless at least one item is selected; a
        // count of 3 shows "3".
        if(uiAlbumInfo.getSelectedCount()>0) {
            setVisibility(rl_selectedCount, View.VISIBLE);
            tv_selectedCount.setText(""+uiAlbumInfo.getSelectedCount());
        }

    }

}
