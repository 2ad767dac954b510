/*
 * Draws one share or invite option. The ShareItemBean in the bound item supplies the label, a
 * drawable resource and the click listener, and setView copies them onto the row. What a tap does
 * is decided by whoever builds the bean, not by this class.
 */
package com.iqiyi.lemon.ui.sharedalbum.item;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.iqiyi.lemon.R;
import com.iqiyi.lemon.common.fragment.BaseRvFragment;
import com.iqiyi.lemon.common.widget.recyclerview.BaseRvItemView;
import com.iqiyi.lemon.ui.localalbum.bean.ShareItemBean;

public class InviteItemView extends BaseRvItemView {
    private ImageView imageView;
    private TextView textView;
    public InviteItemView(BaseRvFragment fragment, ViewGroup parent) {
        super(fragment,parent);
    }

    public InviteItemView(Context context, ViewGroup parent) {
        super(context, parent);
    }

    @Override
    protected void initView(Context context, View convertView) {
        imageView = (ImageView)convertView.findViewById(R.id.imageView);
        textView = (TextView)convertView.findViewById(R.id.textView);
    }

    @Override
    protected void setView() {
        // When the info or its data is null, the text, image and listener from an earlier binding
        // are left in place.
        if (getInfo() != null && getInfo().getData() != null) {
            ShareItemBean bean = (ShareItemBean)getInfo().getData();
            if (bean != null ) {
                textView.setText(bean.getName());
                imageView.setImageResource(bean.getImgResId());
                getView().setOnClickListener(bean.getListener());
            }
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
