/*
 * Shows an album entry as a rounded image sized to the album's first GIF, and uses Glide to play
 * the album's GIF resources one after another, one pass each. setView sizes the view, clears
 * pending steps and loads the first GIF with requestListener attached. When a GIF is ready, the
 * listener sums its frame delays and schedules the next load after that long. handler carries
 * those scheduled steps; onDetached clears it and marks the view stopped, so onAttached restarts
 * from the first GIF.
 */
package com.iqiyi.lemon.ui.album.item;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.bumptech.glide.request.target.Target;
import com.iqiyi.lemon.R;
import com.iqiyi.lemon.common.activity.BaseActivity;
import com.iqiyi.lemon.common.fragment.BaseRvFragment;
import com.iqiyi.lemon.common.widget.RoundImageView;
import com.iqiyi.lemon.common.widget.UiHandler;
import com.iqiyi.lemon.common.widget.recyclerview.BaseRvItemView;
import com.iqiyi.lemon.ui.album.bean.UiAlbumInfo;
import com.iqiyi.lemon.ui.album.bean.UiMediaInfo;
import com.iqiyi.lemon.utils.DensityUtil;
import com.iqiyi.lemon.utils.ImageUtil;
import com.iqiyi.lemon.utils.SchemeUtil;
import com.iqiyi.lemon.utils.StringUtil;

import java.util.List;

public class WaterfallPlayItemView extends BaseRvItemView {

    private RoundImageView imageView;
    protected RelativeLayout rl_btn;
    protected RelativeLayout rl_body;

    protected UiHandler handler = new UiHandler();
    protected UiAlbumInfo uiAlbumInfo;
    protected int imgId;
    protected boolean isStopped = false;
    /**
     * Image width in pixels, set in initView to 92% of half the original screen width.
     */
    protected int width;
    /**
     * Index of the GIF now showing; it grows without bound, and getImgId wraps it modulo the media
     * count.
     */
    private int gifPosition;

    protected RequestListener requestListener = new RequestListener<Integer, GlideDrawable>() {

        @Override
        public boolean onException(Exception e, Integer integer, Target<GlideDrawable> target, boolean b) {
            return false;
        }

        @Override
        public boolean onResourceReady(GlideDrawable resource, Integer integer, Target<GlideDrawable> target, boolean b, boolean b1) {

            // The cast requires every loaded id to decode as an animated GIF.
            final GifDrawable gifDrawable = (GifDrawable) resource;
            GifDecoder gifDecoder = gifDrawable.getDecoder();
            // One full pass of the animation: ten frames of 100 ms each give a 1000 ms wait before
            // the next load.
            long delayTime = 0;
            for (int i = 0; i < gifDrawable.getFrameCount(); ++i) {
                delayTime += gifDecoder.getDelay(i);
            }

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Skips the step once the view is detached or released, and sets isStopped so
                    // the next attach restarts through setView.
                    if (!isDetached() && !isRelease()) {
                        gifPosition++;
                        imgId = getImgId(gifPosition);
                        // Loop count 1 on the target plays each GIF once, which matches the wait
                        // computed above.
                        Glide.with(getContext())
                                .load(imgId)
                                .listener(requestListener)
                                .placeholder(R.drawable.common_pic_default)
                                .into(new GlideDrawableImageViewTarget(getImageView(), 1));
                        logDebug("onResourceReady：gifPosition = " + gifPosition);
                    } else {
                        logDebug("onResourceReady：gifPosition = " + gifPosition + " return");
                        isStopped = true;
                    }
                }
            }, delayTime);
            return false;
        }
    };

    public WaterfallPlayItemView(Context context, ViewGroup parent) {
        super(context, parent);
    }

    public WaterfallPlayItemView(BaseRvFragment fragment, ViewGroup parent) {
        super(fragment, parent);
    }

    @Override
    protected int attachLayoutId() {
        return R.layout.item_waterfall_play;
    }

    @Override
    protected void initView(Context context, View view) {
        logDebug("initView()");
        isStopped = false;
        imageView = (RoundImageView) view.findViewById(R.id.imageView);
        imageView.setImageResource(0);
        rl_btn = (RelativeLayout) view.findViewById(R.id.rl_btn);
        rl_body = (RelativeLayout) view.findViewById(R.id.rl_body);
        int radius = DensityUtil.dip2px(getContext(), 4);
        imageView.setRadius(radius, radius, 0, 0);

        int screenW = DensityUtil.getScreenOriginalWidth(getContext());
        // Integer division halves the width first: a 1080 px screen gives 540, then 496 after the
        // 0.92 factor and truncation.
        width = (int) (0.92 * (screenW / 2));
    }

    protected ImageView getImageView() {
        return imageView;
    }

    @Override
    protected void setView() {
        logDebug("setView()");
        isStopped = false;

        getImageView().setImageResource(0);

        if (getInfo() != null) {
            uiAlbumInfo = (UiAlbumInfo) getInfo().getData();
            if (uiAlbumInfo != null) {

                setLayoutparams();

                // Drops a next-step runnable left from an earlier binding, so a recycled view does
                // not run two cycles at once.
                handler.removeCallbacksAndMessages(null);
                gifPosition = 0;
                imgId = getImgId(gifPosition);
                Glide.with(getContext())
                        .load(imgId)
                        .listener(requestListener)
                        .placeholder(R.drawable.common_pic_default)
                        .into(new GlideDrawableImageViewTarget(getImageView(), 1));
                rl_body.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The album name is URI-encoded before it is appended to the follow-shot
                        // scheme.
                        String scheme = SchemeUtil.getFollowShotScheme() + "?ablumname="
                                + Uri.encode(uiAlbumInfo.getName());
                        ((BaseActivity) getContext()).startActivity(scheme);
                    }
                });
            }
        }
    }

    protected void setLayoutparams() {
        // Height comes from the first GIF's aspect ratio: width 496 and a 400x300 image give a
        // ratio of 1.33 and a height of 372.
        imgId = getImgId(0);
        int[] imageWH = ImageUtil.getImageWidthHeight(getContext(), imgId);
        double rat = imageWH[0] / (double) imageWH[1];
        int imgHeight = (int) (width / rat);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, imgHeight);
        getImageView().setLayoutParams(layoutParams);

        int top = DensityUtil.dip2px(getContext(), 5);
        RelativeLayout.LayoutParams bodyParams =
                (RelativeLayout.LayoutParams) rl_body.getLayoutParams();
        bodyParams.setMargins(top, top, top, top);
    }

    @Override
    public void onAttached() {
        super.onAttached();
        if (isStopped) {
            setView();
        }
    }

    @Override
    public void onDetached() {
        super.onDetached();
        isStopped = true;
        // Cancels the pending next load, so no Glide request starts for a detached view.
        handler.removeCallbacksAndMessages(null);
    }

    private int getImgId(int position) {
        int kongIds = 0;
        if (uiAlbumInfo != null) {
            List<UiMediaInfo> uiGifInfos = uiAlbumInfo.getUiMediaInfos();
            // Wraps the position: with three media, position 4 reads index 1.
            int index = position % uiGifInfos.size();
            // The file path holds a numeric resource id; an empty path falls through to 0.
            String id = uiGifInfos.get(index).getFilePath();
            if (!StringUtil.isEmpty(id)) {
                return Integer.parseInt(id);
            }
        }

        return kongIds;
    }

    @Override
    protected String tag() {
        return "WaterfallPlayItemView";
    }
}
