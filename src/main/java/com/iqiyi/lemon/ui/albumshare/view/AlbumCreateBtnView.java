/*
 * Button in the album list that opens album creation for logged-in users and the login screen for
 * others. It inflates its own layout, finds the rounded image and the text, and attaches the click
 * handler. The image is rounded using the radius that getPx returns for 7.
 */
package com.iqiyi.lemon.ui.albumshare.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.iqiyi.lemon.R;
import com.iqiyi.lemon.common.fragment.BaseRvFragment;
import com.iqiyi.lemon.common.widget.RoundImageView;
import com.iqiyi.lemon.service.passport.PassportService;
import com.iqiyi.lemon.ui.album.view.UiBaseView;
import com.iqiyi.lemon.utils.SchemeUtil;

public class AlbumCreateBtnView extends UiBaseView {

    private RoundImageView imageView;
    private TextView textView;


    public AlbumCreateBtnView(Context context, ViewGroup rootView) {
        super(context, rootView);

    }


    public AlbumCreateBtnView(BaseRvFragment fragment, ViewGroup rootView) {
        super(fragment, rootView);
    }

    @Override
    public void initView(Context context, View view) {
        imageView = (RoundImageView) view.findViewById(R.id.imageView);
        textView = (TextView) view.findViewById(R.id.textView);
        imageView.setRadius(getPx(7));
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reported before the login check, so the click is counted whether or not the user
                // is logged in.
                getFragment().onRseatClick("albumlist", "createalbum");

                if (PassportService.getInstance().isLogin()) {
                    String albumCreateScheme = SchemeUtil.getAlbumCreateScheme();
                    getFragment().startActivity(albumCreateScheme);
                } else {
                    // Only the login screen opens here; the creation scheme is not kept, so the
                    // user has to tap again after logging in.
                    PassportService.getInstance().toLogin(getFragment().getActivity());
                }
            }
        });
    }

    @Override
    public int attachLayoutId() {
        return R.layout.layout_album_create_btn;
    }
    @Override
    protected String tag() {
        return "AlbumCreateBtnView";
    }

    @Override
    public void show() {
        super.show();

    }





}
