/*
 * Renders the empty-state row of an album list: a picture, a message and an optional action
 * button. initView binds the views and hides the button. setView runs on each bind and picks the
 * message, the button and the picture's offset from the host fragment's runtime type. A button tap
 * is passed to that fragment as a message, so the fragment decides the action, and setImage and
 * setText let a caller override the picture and message.
 */
package com.iqiyi.lemon.ui.localalbum.item;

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
import com.iqiyi.lemon.ui.localalbum.Constant;
import com.iqiyi.lemon.ui.localalbum.fragment.LocalAlbumDetailFragment;
import com.iqiyi.lemon.ui.sharedalbum.fragment.SharedAlbumDetailFragment;
import com.iqiyi.lemon.ui.sharedalbum.fragment.SharedAlbumFragment;
import com.iqiyi.lemon.utils.DensityUtil;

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
    public void initView(Context context, View view) {
        imageView = (ImageView) view.findViewById(R.id.imageView);
        textView = (TextView) view.findViewById(R.id.textView);
        rl_btn = (RelativeLayout) view.findViewById(R.id.rl_btn);
        iv_btnBg = (RoundImageView) view.findViewById(R.id.iv_btnBg);
        iv_btn = (ImageView) view.findViewById(R.id.iv_btn);
        tv_btn = (TextView) view.findViewById(R.id.tv_btn);
        setVisibility(rl_btn, View.GONE);
    }

    @Override
    protected void setView() {
        // Hosts of any other fragment type keep the layout's default text and picture position,
        // with the button hidden.
        if(getFragment() instanceof SharedAlbumFragment){
            textView.setText("服务升级中,请稍候");
            ((RelativeLayout.LayoutParams)imageView.getLayoutParams()).topMargin = getPx(125);
            setVisibility(rl_btn,View.GONE);
        }else{
            setVisibility(rl_btn,View.GONE);
            if (getFragment() instanceof SharedAlbumDetailFragment) {
                textView.setText("这个相册还没有任何内容哦~");
                // The picture's top margin is the usable screen height minus 151dp, halved, then
                // minus 44dp and the status bar. At density 3 on a 1920px screen with no virtual
                // bar and a 72px status bar, (1920 - 453) / 2 = 733, and subtracting 132 and 72
                // gives 529.
                int marginTop = ((DensityUtil.getScreenOriginalHeight(getContext())
                        - DensityUtil.getVirtualBarHeight(getContext()) - DensityUtil.dip2px(getContext(), 88 + 63)) / 2) - (DensityUtil.dip2px(getContext(), + 44)) - (DensityUtil.getStatusHeight(getContext()));
                //定位居上
                ((RelativeLayout.LayoutParams)imageView.getLayoutParams()).topMargin = marginTop;
            }else if(getFragment() instanceof LocalAlbumDetailFragment){
                // The upload button, with the add icon and its label, is shown only when the
                // detail fragment reports its add view.
                if(((LocalAlbumDetailFragment)getFragment()).isShowAddView()){
                    textView.setText("这个相册还没有任何内容哦~");
                    iv_btn.setImageResource(R.drawable.btn_localalbum_add);
                    tv_btn.setText("上传照片");
                    setVisibility(rl_btn,View.VISIBLE);
                }else{
                    setVisibility(rl_btn,View.GONE);
                }
            }

        }
        // The listener is replaced on every bind and sends REQUEST_CODE_BTN_CLICK with no payload
        // to the host fragment, which owns the action.
        rl_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragment().obtainMessage(Constant.REQUEST_CODE_BTN_CLICK, null);
            }
        });
    }

    public void setImage(int resId) {
        imageView.setImageResource(resId);
    }

    public void setText(String txt) {
        textView.setText(txt);
    }

    @Override
    public int attachLayoutId() {
        return R.layout.item_no_content;
    }

    @Override
    protected String tag() {
        return "NoContentView";
    }
}
