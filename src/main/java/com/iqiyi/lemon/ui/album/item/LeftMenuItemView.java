/*
 * Shows an album's name in a menu row and opens the album screen through a scheme when the row is
 * tapped. Each bind reads the UiAlbumInfo from the item data and installs a fresh click listener
 * on the root view. The listener asks the host BaseActivity to start the album scheme and passes
 * nothing about the bound album.
 */
package com.iqiyi.lemon.ui.album.item;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.iqiyi.lemon.R;
import com.iqiyi.lemon.common.activity.BaseActivity;
import com.iqiyi.lemon.common.fragment.BaseRvFragment;
import com.iqiyi.lemon.common.widget.recyclerview.BaseRvItemView;
import com.iqiyi.lemon.ui.album.bean.UiAlbumInfo;
import com.iqiyi.lemon.utils.SchemeUtil;

public class LeftMenuItemView extends BaseRvItemView {

    private ImageView iv_icon;
    private TextView tv_name;
    private TextView tv_count;
    private UiAlbumInfo uiAlbumInfo;

    public LeftMenuItemView(BaseRvFragment fragment, ViewGroup parentView) {
        super(fragment, parentView);
    }

    public LeftMenuItemView(Context context, ViewGroup parentView) {
        super(context, parentView);
    }

    @Override
    protected int attachLayoutId() {
        return R.layout.item_left_menu;
    }

    @Override
    protected void initView(Context context, View view) {
        iv_icon = view.findViewById(R.id.iv_icon);
        tv_name = view.findViewById(R.id.tv_name);
        tv_count = view.findViewById(R.id.tv_count);
    }

    @Override
    protected void setView() {
        // When the item info is null, the name keeps its previous text and uiAlbumInfo keeps the
        // last bound album.
        if (getInfo() != null) {
            uiAlbumInfo = (UiAlbumInfo) getInfo().getData();
            tv_name.setText(uiAlbumInfo.getName());
        }

        getView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The same scheme action is used for every row, and the context must be a
                // BaseActivity for the cast below.
                String action = SchemeUtil.getAlbumScheme();
                ((BaseActivity)getContext()).startActivity(action);
            }
        });
    }
}
