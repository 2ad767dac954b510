/*
 * A rounded image button for creating a new album, shown inside a UiBaseView whose layout comes
 * from layout_album_create_btn. initView finds the image, rounds its corners and wires the click
 * handler. A click does not create anything here; it sends REQUEST_CODE_CREATE_ALBUM_CLICK to the
 * hosting fragment, so this view only works when a fragment is available.
 */
package com.iqiyi.lemon.ui.sharedalbum.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.iqiyi.lemon.R;
import com.iqiyi.lemon.common.fragment.BaseRvFragment;
import com.iqiyi.lemon.common.widget.RoundImageView;
import com.iqiyi.lemon.ui.localalbum.Constant;
import com.iqiyi.lemon.ui.localalbum.view.UiBaseView;

public class AlbumCreateBtnView extends UiBaseView {

    private RoundImageView imageView; // 相册创建按钮

    public AlbumCreateBtnView(Context mContext, ViewGroup parent) {
        super(mContext, parent);
    }

    public AlbumCreateBtnView(BaseRvFragment mFragment, ViewGroup parent) {
        super(mFragment, parent);
    }

    @Override
    public void initView(Context context, View view) {
        this.imageView = (RoundImageView) view.findViewById(R.id.imageView);
        // getPx converts the 7.0 corner radius before it is passed to setRadius.
        this.imageView.setRadius(getPx(7.0F));

        this.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragment().obtainMessage(Constant.REQUEST_CODE_CREATE_ALBUM_CLICK, null); // 进行"新建相册"的操作
            }
        });
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    public int attachLayoutId() {
        return R.layout.layout_album_create_btn;
    }

    @Override
    protected String tag() {
        return "AlbumCreateBtnView";
    }

}
