/*
 * Binds one album row in a selectable album list. initView looks up the views and rounds the cover
 * and badge corners. setView resets the row on each bind, then fills the name, photo count, cover
 * picture and selected-count badge from the UiAlbumInfo in getInfo(), storing it in the
 * uiAlbumInfo field. A tap on the row goes to the owning fragment as message 16 with the row
 * position.
 */
package com.iqiyi.lemon.ui.albumshare.item;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iqiyi.lemon.R;
import com.iqiyi.lemon.common.fragment.BaseRvFragment;
import com.iqiyi.lemon.common.widget.RoundImageView;
import com.iqiyi.lemon.common.widget.recyclerview.BaseRvItemView;
import com.iqiyi.lemon.ui.album.bean.UiAlbumInfo;
import com.iqiyi.lemon.ui.album.utils.PicUtil;
import com.iqiyi.lemon.utils.StringUtil;

public class AlbumListItemView extends BaseRvItemView {
    private RoundImageView iv_pic;
    private TextView tv_name;
    private TextView tv_count;
    private RelativeLayout rl_selectedCount;
    private TextView tv_selectedCount;
    private RoundImageView iv_selectedCount;

    private UiAlbumInfo uiAlbumInfo;

    public AlbumListItemView(BaseRvFragment fragment, ViewGroup parent) {
        super(fragment, parent);
    }

    public AlbumListItemView(Context context, ViewGroup parent) {
        super(context, parent);
    }

    @Override
    protected void initView(Context context, View view) {
        logDebug("initView()");
        iv_pic = (RoundImageView) view.findViewById(R.id.iv_pic);
        tv_name = (TextView) view.findViewById(R.id.tv_name);
        tv_count = (TextView) view.findViewById(R.id.tv_count);
        rl_selectedCount = (RelativeLayout) view.findViewById(R.id.rl_selectedCount);
        tv_selectedCount = (TextView) view.findViewById(R.id.tv_selectedCount);
        iv_selectedCount = (RoundImageView) view.findViewById(R.id.iv_selectedCount);

        iv_pic.setRadius(getPx(7));
        iv_selectedCount.setRadius(getPx(7));
        view.setBackgroundColor(Color.WHITE);
    }

    @Override
    protected void setView() {
        logDebug("setView()");
        // Rows are recycled, so the click listener is removed and the default cover, empty name
        // and in-progress count text are restored first. A row without data therefore stays inert.
        getView().setOnClickListener(null);
        iv_pic.setImageResource(R.drawable.bg_default_photo);
        tv_name.setText("");
        tv_count.setText("（识别中）");
        setVisibility(rl_selectedCount, View.GONE);

        if (getInfo() != null && getInfo().getData() != null) {
            uiAlbumInfo = (UiAlbumInfo) getInfo().getData();
            if (uiAlbumInfo != null) {
                logDebug("setView:name = " + uiAlbumInfo.getName() + ",image = " + uiAlbumInfo.getImage());
                if (StringUtil.isValid(uiAlbumInfo.getName())) {
                    tv_name.setText(uiAlbumInfo.getName());
                } else {
                    tv_name.setText("未命名");
                }

                // The in-progress count text from the reset stays until the album is finished.
                // After that, a positive count shows in full-width parentheses (12 becomes （12）)
                // and zero shows nothing.
                if(uiAlbumInfo.isFinish()){
                    if(uiAlbumInfo.getCount()>0){
                        tv_count.setText("（" + uiAlbumInfo.getCount() + "）");
                    }else {
                        tv_count.setText("");
                    }
                }

                String filePath = uiAlbumInfo.getImage();
                PicUtil.setImage(getContext(), iv_pic, filePath, R.drawable.bg_default_photo);
                getView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read when the tap happens, not when the row was bound.
                        getFragment().obtainMessage(16, getPosition());
                    }
                });

                // The badge appears only for a positive selected count; otherwise it stays hidden
                // from the reset.
                if(uiAlbumInfo.getSelectedCount() > 0){
                    setVisibility(rl_selectedCount, View.VISIBLE);
                    tv_selectedCount.setText(""+uiAlbumInfo.getSelectedCount());
                }
            }
        }
    }

    @Override
    protected int attachLayoutId() {
        return R.layout.item_album_choose;
    }

    @Override
    protected String tag() {
        return "AlbumListItemView";
    }
}
