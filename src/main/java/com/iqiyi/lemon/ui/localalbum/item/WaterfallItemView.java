/*
 * Binds one album tile of a two-column waterfall grid. Tile sizes come from the screen width. Each
 * tile is either square or tall, chosen by its position plus the album id, or by the cover image's
 * proportions. The tile shows the album name and count, and plays a looping loading animation
 * while the album is not finished. A click opens the album detail through a scheme. imagePath
 * survives rebinds of this view, so the cover is reloaded only when its URL changes.
 */
package com.iqiyi.lemon.ui.localalbum.item;

import android.app.ActivityOptions;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.iqiyi.lemon.R;
import com.iqiyi.lemon.common.activity.BaseActivity;
import com.iqiyi.lemon.common.fragment.BaseRvFragment;
import com.iqiyi.lemon.common.widget.RoundImageView;
import com.iqiyi.lemon.common.widget.StrokeTextView;
import com.iqiyi.lemon.common.widget.recyclerview.BaseRvItemView;
import com.iqiyi.lemon.service.mediascanner.MediaScanConfig;
import com.iqiyi.lemon.ui.localalbum.bean.UiAlbumInfo;
import com.iqiyi.lemon.ui.localalbum.utils.PicUtil;
import com.iqiyi.lemon.utils.DensityUtil;
import com.iqiyi.lemon.utils.ImageUtil;
import com.iqiyi.lemon.utils.SchemeUtil;
import com.iqiyi.lemon.utils.StringUtil;

public class WaterfallItemView extends BaseRvItemView {
    /**
     * Height is width divided by this, so short tiles are square.
     */
    private final double H_SCALE = 1;
    private final double V_SCALE = 2;
    private int width, minHeight, maxHeight, margin;
    private RoundImageView iv_pic, iv_mask, iv_bottomMask;
    private RelativeLayout rl_text, rl_body;
    private StrokeTextView tv_name,tv_count;
    private ImageView iv_type;
    private LottieAnimationView view_loading;
    private UiAlbumInfo uiAlbumInfo;
    /**
     * URL last passed to PicUtil for iv_pic; it is set to null on an empty bind so that the next
     * valid URL is always loaded.
     */
    private String imagePath;
    /**
     * Read by the click listener; while false, the detail page opens without a shared-element
     * transition.
     */
    private boolean isShowSceneTransition = false;//是否需要转场动画，默认否


    public WaterfallItemView(Context context, ViewGroup parent) {
        super(context, parent);
    }

    public WaterfallItemView(BaseRvFragment fragment, ViewGroup parent) {
        super(fragment, parent);
    }

    @Override
    protected int attachLayoutId() {
        return R.layout.item_waterfall;
    }

    @Override
    protected void initView(Context context, View v) {
        logDebug("initView()");
        iv_pic = (RoundImageView) v.findViewById(R.id.iv_pic);
        rl_text = (RelativeLayout) v.findViewById(R.id.rl_text);
        tv_name = (StrokeTextView) v.findViewById(R.id.tv_name);
        tv_count = (StrokeTextView) v.findViewById(R.id.tv_count);
        rl_body = (RelativeLayout) v.findViewById(R.id.rl_body);
        iv_type = (ImageView) v.findViewById(R.id.iv_type);
        iv_mask = (RoundImageView) v.findViewById(R.id.iv_mask);
        iv_bottomMask = (RoundImageView) v.findViewById(R.id.iv_bottomMask);
        view_loading = (LottieAnimationView) v.findViewById(R.id.view_loading);

        float radius = getPx(10);
        iv_mask.setRadius(radius);
        iv_bottomMask.setRadius(0, 0, radius, radius);
        iv_pic.setRadius(radius);

        int screenWidth = DensityUtil.getScreenOriginalWidth(getContext());
        // screenWidth / 2 is integer division. For 1080 px: width = (int)(540*0.8987) = 485,
        // minHeight = 485, margin = (int)(1080/375*4) = 11, maxHeight = 485*2 + 22 = 992, so one
        // tall tile spans two short ones plus their margins.
        width = (int) (screenWidth / 2 * 0.8986666666666666);
        minHeight = (int) (width / H_SCALE);
        margin = (int) (screenWidth / 375.0f * 4);
        maxHeight = minHeight * 2 + (margin * 2);

        setBoldTypeface(tv_count);
    }

    @Override
    protected void setView() {
        logDebug("setView()");
        // The view may be recycled, so any animation and click listener left from the previous
        // album are cleared first.
        if (view_loading.isAnimating()) {
            view_loading.cancelAnimation();
        }
        setVisibility(view_loading,View.GONE);
        getView().setOnClickListener(null);

        int defResId = R.drawable.bg_default_album_photo;
        setVisibility(iv_type,View.GONE);
        tv_name.setText("");
        tv_count.setText("");
        // Position 1 uses the vertical placeholder image.
        if (getPosition() == 1) {
            defResId = R.drawable.bg_default_album_vertical;
        }
        if (getInfo() == null || getInfo().getData() == null){
            PicUtil.setImage(getContext(), iv_pic, null, defResId);
            imagePath = null;
            return;
        }

        uiAlbumInfo = (UiAlbumInfo) getInfo().getData();
        if (uiAlbumInfo == null) {
            return;
        }

        logDebug("setView:name = " + uiAlbumInfo.getName() + ",image = " + uiAlbumInfo.getImage() );

        if (StringUtil.isValid(uiAlbumInfo.getName())) {
            tv_name.setText(uiAlbumInfo.getName());
        } else {
            tv_name.setText("未命名");
        }

        getView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String scheme = SchemeUtil.getLocalAlbumDetailScheme(uiAlbumInfo.getId());
                if(Build.VERSION.SDK_INT >= 21 && isShowSceneTransition){
                    iv_pic.setTransitionName("page");
                    getFragment().startActivity(scheme, ActivityOptions.makeSceneTransitionAnimation( (BaseActivity)getContext(), iv_pic, "page").toBundle());
                }else {
                    getFragment().startActivity(scheme);
                }
            }
        });


        int height = minHeight;
        // This local copy shadows the field; only height varies per tile.
        int width = this.width;

        String name = uiAlbumInfo.getId();
        // For positions 0 to 3, height depends on the album id: GIF, video and credentials albums
        // are short, chat snapshots are tall, and any other id stays short.
        if (getPosition() < 4) {
            if (StringUtil.isValid(name)) {
                if ( name.equals(MediaScanConfig.AlbumName.ClassifyGIFName) ||
                        name.equals(MediaScanConfig.AlbumName.ClassifyVideoName) ||
                        name.equals(MediaScanConfig.AlbumName.ClassifyCredentialsName)){
                    height = minHeight;
                }else if(name.equals(MediaScanConfig.AlbumName.ClassifyChatSnapshot)){
                    height = maxHeight;
                }
            }
        } else {
            if (StringUtil.isValid(uiAlbumInfo.getImage())) {
                int [] whs = ImageUtil.getImageWidthHeight(uiAlbumInfo.getImage());

                // From position 4 on, landscape or square covers give short tiles and portrait
                // covers give tall ones. Unknown sizes (zero or negative) stay short.
                if (whs[0] > 0 && whs[1] > 0){
                    if (whs[0] >= whs[1]) {
                        height = minHeight;
                    } else {
                        height = maxHeight;
                    }
                }

                logDebug("setView:position = " + getPosition() + ",width = " + whs[0] + ",height = " + whs[1]);
            }


        }

        logDebug(uiAlbumInfo.getName() + ",isFinish = " + uiAlbumInfo.isFinish());
        // A finished album shows its count only when it is above zero; an unfinished one shows the
        // count, even 0, alongside the looping animation.
        if(uiAlbumInfo.isFinish()){
            if (uiAlbumInfo.getCount()> 0){
                tv_count.setText(uiAlbumInfo.getCount() + "");
            }else{
                tv_count.setText("");
            }

            setVisibility(view_loading,View.GONE);
            view_loading.cancelAnimation();
        }else{
            tv_count.setText(uiAlbumInfo.getCount()+"");
            setVisibility(view_loading,View.VISIBLE);
            view_loading.setAnimation(R.raw.album_loading);
            view_loading.loop(true);
            view_loading.playAnimation();
        }

        // Tall tiles switch to the vertical placeholder image.
        if (height == maxHeight) {
            defResId = R.drawable.bg_default_album_vertical;
        }
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
        iv_pic.setLayoutParams(layoutParams);
        logDebug("setView:position = " + getPosition() + ",real width = " + width + ",real height = " + height);
        RelativeLayout.LayoutParams position = (RelativeLayout.LayoutParams) rl_body.getLayoutParams();
        // Positions 0 and 1 form the top row, so they get no top margin.
        if (getPosition() < 2) {
            position.setMargins(margin, 0, margin, margin);
        } else {
            position.setMargins(margin, margin, margin, margin);

        }

        String url = uiAlbumInfo.getImage();

        // 图片未变化时不重复加载
        if (StringUtil.isValid(imagePath) && StringUtil.isValid(url) && imagePath.equals(url)) {

        } else {
            imagePath = url;
            PicUtil.setImage(getContext(), iv_pic, url, defResId);

        }
    }

    @Override
    protected String tag() {
        return "WaterfallItemView";
    }

}
