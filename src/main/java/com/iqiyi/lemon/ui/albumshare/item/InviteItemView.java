/*
 * Binds an invite entry from an InviteBean stored as the item's data. setView copies the bean's
 * name, image resource and click listener onto the row.
 */
package com.iqiyi.lemon.ui.albumshare.item;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.iqiyi.lemon.R;
import com.iqiyi.lemon.common.fragment.BaseRvFragment;
import com.iqiyi.lemon.common.widget.recyclerview.BaseRvItemView;
import com.iqiyi.lemon.ui.album.bean.InviteBean;

public class InviteItemView extends BaseRvItemView {

    private TextView textView;
    private ImageView imageView;

    public InviteItemView(BaseRvFragment fragment, ViewGroup container) {
        super(fragment, container);
    }

    public InviteItemView(Context context, ViewGroup container) {
        super(context, container);
    }

    @Override
    protected void initView(Context context, View view) {
        imageView = view.findViewById(R.id.imageView);
        textView = view.findViewById(R.id.textView);
    }

    @Override
    protected void setView() {
        // Leaves the row as it is when the info or its data is null; no field is cleared.
        InviteBean bean;
        if (getInfo() != null && getInfo().getData() != null) {
            bean = (InviteBean) getInfo().getData();
        } else {
            return;
        }
        if (bean != null) {
            textView.setText(bean.getName());
            imageView.setImageResource(bean.getImgResId());
            // The bean supplies the whole click action; this view adds no behaviour of its own.
            getView().setOnClickListener(bean.getListener());
        }
    }

    @Override
    protected int attachLayoutId() {
        return R.layout.item_album_share_invite;
    }

    @Override
    protected String tag() {
        return "InviteItemView";
    }
}
