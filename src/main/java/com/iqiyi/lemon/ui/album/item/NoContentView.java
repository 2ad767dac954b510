/*
 * Empty-state list item that shows an image, a message and an optional action button, laid out
 * according to the fragment that hosts it. initView binds the child views and hides the button.
 * Callers can override the picture and message with setImage and setText. setView then picks the
 * layout for the host fragment and wires the button to post message 17 to that fragment.
 */
package com.iqiyi.lemon.ui.album.item;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iqiyi.lemon.R;
import com.iqiyi.lemon.common.fragment.BaseRvFragment;
import com.iqiyi.lemon.common.widget.RoundImageView;
import com.iqiyi.lemon.common.widget.recyclerview.BaseRvItemView;
import com.iqiyi.lemon.ui.album.fragment.AlbumFragment;
import com.iqiyi.lemon.ui.albumshare.fragment.AlbumShareDetailFragment;
import com.iqiyi.lemon.ui.albumshare.fragment.AlbumShareFragment;

public class NoContentView extends BaseRvItemView {

    protected ImageView imageView;
    protected TextView textView;
    protected RelativeLayout rl_btn;
    protected RoundImageView iv_btnBg;
    protected ImageView iv_btn;
    protected TextView tv_btn;

    public NoContentView(Context context, ViewGroup parent) {
        super(context, parent);
    }

    public NoContentView(BaseRvFragment fragment, ViewGroup parent) {
        super(fragment, parent);
    }

    @Override
    public int attachLayoutId() {
        return R.layout.item_no_content;
    }

    @Override
    protected String tag() {
        return "NoContentView";
    }

    @Override
    public void initView(Context context, View view) {
        imageView = view.findViewById(R.id.imageView);
        textView = view.findViewById(R.id.textView);
        rl_btn = view.findViewById(R.id.rl_btn);
        iv_btnBg = view.findViewById(R.id.iv_btnBg);
        iv_btn = view.findViewById(R.id.iv_btn);
        tv_btn = view.findViewById(R.id.tv_btn);
        // The button stays hidden until setView decides, for the host fragment, whether it shows.
        setVisibility(rl_btn, View.GONE);
    }

    public void setImage(int imageRes) {
        imageView.setImageResource(imageRes);

    }

    public void setText(String text) {
        textView.setText(text);
    }

    @Override
    protected void setView() {
        // The first matching branch wins. AlbumFragment and AlbumShareFragment hosts keep the
        // button hidden, and any other host shows it.
        if (getFragment() instanceof AlbumFragment) {
            setVisibility(rl_btn, View.GONE);
        } else if (getFragment() instanceof AlbumShareFragment) {
            // For the share list, this text replaces anything set earlier through setText, and the
            // image is pushed down by 125 units converted with getPx.
            textView.setText("服务升级中,请稍候");
            ((RelativeLayout.LayoutParams)imageView.getLayoutParams()).topMargin = getPx(125);
            setVisibility(rl_btn, View.GONE);
        } else {
            setVisibility(rl_btn, View.VISIBLE);
            iv_btnBg.setRadius(getPx(20));
            // Only the share-detail host gets the upload-photo message, icon and label. Other
            // hosts that show the button keep whatever the layout defines.
            if (getFragment() instanceof AlbumShareDetailFragment) {
                textView.setText("这个相册还没有任何内容哦~");
                iv_btn.setImageResource(R.drawable.icon_add_white);
                tv_btn.setText("上传照片");
            }
        }
        // The listener is set for every host, but a tap only reaches it while the button is
        // visible. It passes code 17 with a null payload.
        rl_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getFragment().obtainMessage(17, null);
            }
        });
    }
}
