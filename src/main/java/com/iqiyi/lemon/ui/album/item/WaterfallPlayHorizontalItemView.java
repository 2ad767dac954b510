/*
 * Shows an album entry as a rounded GIF that plays each downloaded GIF template in turn, falling
 * back to the GIF named by the album's image id while none are ready. setView starts a background
 * fetch of downloaded templates and then starts the play loop. setGif picks the next drawable and
 * hooks that drawable's completion to call setGif again. The fetch callbacks and setGif share gifs
 * and gifMaps under a lock on gifs. Detaching sets isStopped, so the loop ends at the next
 * completion.
 */
package com.iqiyi.lemon.ui.album.item;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.iqiyi.lemon.R;
import com.iqiyi.lemon.common.activity.BaseActivity;
import com.iqiyi.lemon.common.fragment.BaseRvFragment;
import com.iqiyi.lemon.common.widget.RoundImageView;
import com.iqiyi.lemon.common.widget.recyclerview.BaseRvItemView;
import com.iqiyi.lemon.service.giftemplate.GifTemplate;
import com.iqiyi.lemon.service.giftemplate.GifTemplateService;
import com.iqiyi.lemon.service.giftemplate.ResultCallback;
import com.iqiyi.lemon.ui.album.bean.UiAlbumInfo;
import com.iqiyi.lemon.ui.album.utils.ResourceUtil;
import com.iqiyi.lemon.utils.DensityUtil;
import com.iqiyi.lemon.utils.SchemeUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import pl.droidsonroids.gif.AnimationListener;
import pl.droidsonroids.gif.GifDrawable;

public class WaterfallPlayHorizontalItemView extends BaseRvItemView {

    private RoundImageView iv_gif;
    private RoundImageView iv_bg;
    private RelativeLayout rl_body;

    private int imgId;
    private UiAlbumInfo uiAlbumInfo;
    private boolean isStopped = false;
    /**
     * Fallback drawable decoded from the album's image resource; setGif plays it only while gifs
     * is empty.
     */
    private GifDrawable defaultGif;
    /**
     * Grows by one per pick and is reduced modulo the list size, so it stays in range as gifs
     * grows or shrinks between picks.
     */
    private int gifPosition;
    /**
     * Play order, rebuilt on each template fetch; its monitor guards it because setGif reads it
     * while the fetch callbacks write it.
     */
    private ArrayList<GifDrawable> gifs = new ArrayList<>();
    /**
     * Decoded drawables keyed by template id and kept across fetches, so a later setView reuses
     * them instead of decoding the preview again.
     */
    private HashMap<Integer, GifDrawable> gifMaps = new HashMap<>();

    /**
     * True while a setGif chain is live, so setView does not start a second chain; only setGif
     * clears it, when it sees isStopped.
     */
    private boolean isGifRunning = false;

    public WaterfallPlayHorizontalItemView(Context context, ViewGroup parent) {
        super(context, parent);
    }

    public WaterfallPlayHorizontalItemView(BaseRvFragment fragment, ViewGroup parent) {
        super(fragment, parent);
    }

    @Override
    protected int attachLayoutId() {
        return R.layout.item_waterfall_play_horizontal;
    }

    @Override
    protected void initView(Context context, View view) {
        logDebug("initView()");
        isStopped = false;
        iv_gif = (RoundImageView) view.findViewById(R.id.iv_gif);
        rl_body = (RelativeLayout) view.findViewById(R.id.rl_body);
        iv_bg = (RoundImageView) view.findViewById(R.id.iv_bg);
        iv_gif.setImageResource(R.drawable.common_pic_default);
        iv_gif.setBackgroundResource(0);
        int radius = DensityUtil.dip2px(getContext(), 7);
        iv_gif.setRadius(radius);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) iv_bg.getLayoutParams();
        // Heights scale with screen width against a 375 baseline: on a 750 px wide screen rat is
        // 2, so the background is 170 px tall and the body 191 px.
        float rat = DensityUtil.getScreenW(getContext()) / 375.0F;
        layoutParams.height = (int) (85.0F * rat);

        RelativeLayout.LayoutParams RLayoutParams = (RelativeLayout.LayoutParams) rl_body.getLayoutParams();
        RLayoutParams.height = (int) (95.5 * rat);
    }


    @Override
    protected void setView() {
        logDebug("setView()");
        // Refreshes templates on every bind, even when the loop is already running, so new
        // downloads join the rotation.
        getDownloadedGifTemplates();

        // Clearing the flag before the guard keeps a still-running chain alive instead of letting
        // it end at its next completion.
        isStopped = false;
        if (isGifRunning) {
            return;
        }
        isGifRunning = true;

        iv_gif.setImageResource(R.drawable.common_pic_default);
        if (getInfo() != null) {
            uiAlbumInfo = (UiAlbumInfo) getInfo().getData();
            if (uiAlbumInfo != null) {
                // The image field must hold a numeric resource id; a non-numeric value throws
                // NumberFormatException here.
                imgId = Integer.parseInt(uiAlbumInfo.getImage());
                Uri uri = ResourceUtil.idToUri(getContext(), imgId);
                try {
                    defaultGif = new GifDrawable(getContext().getContentResolver(), uri);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                setGif();
                rl_body.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The album name is appended to the follow-shot scheme as it is, then
                        // opened through the hosting BaseActivity.
                        String scheme = SchemeUtil.getFollowShotScheme() + "?ablumname="
                                + uiAlbumInfo.getName();
                        ((BaseActivity) getContext()).startActivity(scheme);
                    }
                });
            }
        }
    }

    private void setGif() {
        // Ends the chain after detach and resets the running flag, so the setView call from
        // onAttached can start a new chain.
        if (isStopped) {
            isGifRunning = false;
            return;
        }
        logDebug("setGif()");
        final GifDrawable gif;
        synchronized (gifs) {
            if (gifs == null || gifs.size() <= 0) {
                gif = defaultGif;
            } else {
                // Incrementing before indexing means that, starting from zero with three gifs,
                // picks go 1, 2, 0, 1.
                gifPosition++;
                gif = gifs.get(gifPosition % gifs.size());
            }
        }
        // The listener advances to the next drawable when this one finishes and then removes
        // itself, so a drawable that plays again, such as the only entry, does not gather
        // listeners.
        gif.addAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationCompleted(int i) {
                setGif();
                gif.removeAnimationListener(this);
            }
        });
        iv_gif.setImageDrawable(gif);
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
    }

    @Override
    protected String tag() {
        return "WaterfallPlayHorizontalItemView";
    }

    private void getDownloadedGifTemplates() {
        logDebug("getDownloadedTemplates()");
        // The fetch runs on a new thread, and its results arrive through callbacks rather than a
        // return value.
        new Thread(new Runnable() {
            @Override
            public void run() {
                GifTemplateService.getInstance().getDownloadedTemplates(new ResultCallback<List<GifTemplate>>() {
                    @Override
                    public void onResult(List<GifTemplate> gifTemplates) {
                        synchronized (gifs) {
                        // Rebuilds the list from the current template set: cached drawables are
                        // re-added at once and the others are added when their preview Uri
                        // arrives, so the order can follow arrival rather than template order.
                        gifs.clear();
                        for (int i = 0; i < gifTemplates.size(); i++) {
                            GifTemplate gifTemplate = gifTemplates.get(i);
                            ResultCallback resultCallback = new ResultCallback<Uri>() {
                                @Override
                                public void onResult(Uri uri) {
                                    if (uri != null) {
                                        logDebug("onResult:uri = " + uri.getPath());
                                        synchronized (gifs) {
                                            try {
                                                // Checks the map again because a repeated fetch can
                                                // register a second callback for the same template
                                                // before the first one decodes it; without the check
                                                // that template would appear twice in the rotation.
                                                if (gifMaps.get(gifTemplate.getId()) == null) {
                                                    GifDrawable gif = new GifDrawable(getContext().getContentResolver(), uri);
                                                    gifMaps.put(gifTemplate.getId(), gif);
                                                    gifs.add(gif);
                                                }
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    } else {
                                        logDebug("onResult:uri = null");
                                    }
                                    // Unregisters after its single result, whether or not a Uri
                                    // came back.
                                    gifTemplate.removePreviewUriCallback(this);
                                }
                            };
                            if (gifMaps.containsKey(gifTemplate.getId()) && gifMaps.get(gifTemplate.getId()) != null) {
                                gifs.add(gifMaps.get(gifTemplate.getId()));
                            } else {
                                gifTemplate.addPreviewUriCallback(resultCallback);
                            }
                        }
                        }
                    }
                });
            }
        }).start();

    }
}
