/*
 * Shows a login prompt item. Its button posts REQUEST_CODE_LOGIN_CLICK to the fragment, and the
 * item carries no per-position data. All setup happens once in initView, and setView does nothing.
 */
package com.iqiyi.lemon.ui.sharedalbum.item;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.iqiyi.lemon.R;
import com.iqiyi.lemon.common.fragment.BaseRvFragment;
import com.iqiyi.lemon.common.widget.RoundImageView;
import com.iqiyi.lemon.common.widget.recyclerview.BaseRvItemView;
import com.iqiyi.lemon.ui.localalbum.Constant;

public class AlbumShareLoginoutView extends BaseRvItemView {
    private RelativeLayout rl_btn;
    private RoundImageView iv_btnBg;
    private ImageView imageView;
    public AlbumShareLoginoutView(Context context, ViewGroup parent) {
        super(context, parent);
    }
    public AlbumShareLoginoutView(BaseRvFragment fragment, ViewGroup parent) {
        super(fragment,parent);
    }
    @Override
    public void initView(Context context, View convertView) {
        rl_btn = (RelativeLayout)convertView.findViewById(R.id.rl_btn);
        iv_btnBg = (RoundImageView)convertView.findViewById(R.id.iv_btnBg);
        imageView = (ImageView)convertView.findViewById(R.id.imageView);
        // Sets a 20-unit radius on the button background and moves the image 150 units down from
        // the top of its RelativeLayout parent.
        iv_btnBg.setRadius(getPx(20));
        ((RelativeLayout.LayoutParams)imageView.getLayoutParams()).topMargin = getPx(150);
        rl_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The payload is null, so the fragment must act on the request code alone.
                getFragment().obtainMessage(Constant.REQUEST_CODE_LOGIN_CLICK,null);
            }
        });
    }

    @Override
    protected void setView() {
        //do nothing
    }
    @Override
    public int attachLayoutId() {
        return R.layout.item_loginout;
    }

    @Override
    protected String tag() {
        return "AlbumShareLoginoutView";
    }
}
