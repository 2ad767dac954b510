/*
 * Renders one GIF template card in a recycler list: a rounded square picture, the template's name
 * and a Lottie download button that follows the template's download status. setView rebinds the
 * card for the current item: initData reads the template and builds three callbacks, then the
 * button, click handler and picture are set from the status. A finished download reaches
 * downloadListener, whose success registers previewCallback, which decodes the GIF, caches it in
 * GifCache under the template id and hands it to the fragment. onAttached and onDetached add and
 * remove a global-layout listener that sends one block-show statistic once the card body lies
 * within the visible span, and onDetached also unregisters the template callbacks.
 */
package com.iqiyi.lemon.ui.followshot.item;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.iqiyi.lemon.R;
import com.iqiyi.lemon.common.fragment.BaseRvFragment;
import com.iqiyi.lemon.common.widget.RoundImageView;
import com.iqiyi.lemon.common.widget.UiHandler;
import com.iqiyi.lemon.common.widget.recyclerview.BaseRvItemView;
import com.iqiyi.lemon.service.giftemplate.GifTemplate;
import com.iqiyi.lemon.service.giftemplate.GifTemplateDownloadListener;
import com.iqiyi.lemon.service.giftemplate.ResultCallback;
import com.iqiyi.lemon.service.statistics.StatisticService;
import com.iqiyi.lemon.ui.localalbum.Constant;
import com.iqiyi.lemon.ui.localalbum.manager.GifCache;
import com.iqiyi.lemon.ui.localalbum.utils.NetworkUtil;
import com.iqiyi.lemon.utils.DensityUtil;

import pl.droidsonroids.gif.GifDrawable;

public class FollowShotItemView extends BaseRvItemView {
    private RoundImageView imageView;
    private RelativeLayout rl_body;
    private TextView textView;
    private LottieAnimationView btn_download;

    private GifTemplate gifTemplate;
    private GifTemplateDownloadListener downloadListener;
    private ResultCallback thumbCallback;
    private ResultCallback previewCallback;
    /**
     * Set once the block-show statistic is sent; reset on attach and detach so each new appearance
     * of the card can report again.
     */
    private boolean isSendStatistic;
    /**
     * Drawable decoded by the last preview callback; cleared in setView so a recycled card never
     * hands an earlier item's GIF to the fragment.
     */
    private GifDrawable gifDrawable;
    private ViewTreeObserver.OnGlobalLayoutListener listener;

    public FollowShotItemView(BaseRvFragment fragment, final ViewGroup parent) {
        super(fragment, parent);
    }

    public FollowShotItemView(Context context, final ViewGroup parent) {
        super(context, parent);
    }

    @Override
    protected void initView(Context context, View view) {
        imageView = (RoundImageView) view.findViewById(R.id.imageView);
        imageView.setRadius(DensityUtil.dip2px(context,10));
        rl_body = (RelativeLayout) view.findViewById(R.id.rl_body);
        textView = (TextView) view.findViewById(R.id.textView);
        btn_download = (LottieAnimationView) view.findViewById(R.id.btn_download);

        // Sizes scale from a 375-unit design width: a screen width of 750 gives scale 2.0, so the
        // picture is 300x300, the body's top margin 40 and the text gap 12.
        float scale = 1.0f * DensityUtil.getScreenOriginalWidth(getContext()) / 375;
        int pictureWidth = (int) (150*scale);

        imageView.setImageResource(0);
        RelativeLayout.LayoutParams imageLP = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
        imageLP.width = pictureWidth;
        imageLP.height = pictureWidth;

        int marginLeft =  DensityUtil.dip2px(getContext(),12);
        RelativeLayout.LayoutParams bodyLP = (RelativeLayout.LayoutParams) rl_body.getLayoutParams();
        bodyLP.setMargins(marginLeft,(int) (20*scale),marginLeft,0);

        RelativeLayout.LayoutParams textViewLP = (RelativeLayout.LayoutParams) textView.getLayoutParams();
        textViewLP.topMargin = (int) (6*scale);

        // Runs on every layout pass while registered. The body counts as shown when its top y is
        // at or below the parent's top and at least the body's layout height above the screen
        // bottom: with parentY 200, screenHeight 1920 and height 400, y must fall within
        // 200..1520.
        listener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int[] parentLocation = new int[2];
                getParent().getLocationOnScreen(parentLocation); // 获取在整个屏幕内的绝对坐标
                int parentY = parentLocation[1];
                int height = rl_body.getLayoutParams().height;
                int screenHeight = DensityUtil.getScreenOriginalHeight(getContext());

                int y = getLocationYInScreen();

                logDebug("onGlobalLayout: isSendStatistic = "+isSendStatistic + ",y = " + y +
                        ",parentY = " + parentY +",screenHeight = " + screenHeight +",viewHeight = "+ height);

                if (!isSendStatistic && y>=parentY && y <=screenHeight - height){
                    isSendStatistic = true;
                    StatisticService.getInstance().OnBlockShow(getFragment().getStatisticCe(), getFragment().getStatisticPage(),
                            "giflist", "" +gifTemplate.getId());
                    // Unregisters itself after reporting, so later layout passes skip the check
                    // until onAttached registers it again.
                    rl_body.getViewTreeObserver().removeGlobalOnLayoutListener(listener);
                }
            }
        };
    }

    @Override
    protected void setView() {
        // Each widget is reset first because the view is recycled for other positions. initData
        // must run before the other three calls, since they read gifTemplate and the callbacks it
        // creates.
        imageView.setImageResource(R.drawable.default_photo);
        getView().setOnClickListener(null);
        gifDrawable = null;
        imageView.setTag(null);
        textView.setText("");

        initData();
        setDownloadBtn();
        onClickView();
        setImageView();

        if (gifTemplate != null){
            textView.setText(gifTemplate.getName());
        }
    }

    /**
     * Downloaded shows the cached drawable and passes it to the fragment, or waits on
     * previewCallback when the cache holds none. Downloading shows the thumbnail and reattaches
     * downloadListener before calling startDownload, so its result reaches this card. NotDownload
     * only requests the thumbnail.
     */
    private void setImageView() {
        if (gifTemplate != null) {
            switch (gifTemplate.getDownloadStatus()){
                case Downloaded:
                    setVisibility(btn_download,View.GONE);
                    GifDrawable gifDrawable = GifCache.getInstance().getImage(""+gifTemplate.getId());
                    logDebug("gifDrawable "+(gifDrawable == null ? "= null" :"!=null" ));
                    if (gifDrawable != null){
                        imageView.setImageDrawable(gifDrawable);
                        getFragment().obtainMessage(Constant.REQUEST_CODE_FOLLOWSHOT_GIF,gifDrawable);
                    }else {
                        gifTemplate.addPreviewUriCallback(previewCallback);
                    }
                    break;
                case Downloading:
                    setVisibility(btn_download,View.VISIBLE);
                    gifTemplate.addThumbnailUriCallback(thumbCallback);
                    gifTemplate.addDownloadListener(downloadListener);
                    gifTemplate.startDownload();
                    break;
                case NotDownload:
                    gifTemplate.addThumbnailUriCallback(thumbCallback);
                    break;
            }
        }

    }

    /**
     * Picks the button's look from the status: hidden when downloaded, the looping download2
     * animation while downloading, and the static download image when not downloaded.
     */
    private void setDownloadBtn() {
        if (getPosition() == 1){
            btn_download.setAnimation(R.raw.gif_template_download2);
            btn_download.loop(false);
            btn_download.playAnimation();
        }

        // Clears listeners and animation left by an earlier binding of this recycled view, such as
        // the end listener added by a click.
        btn_download.removeAllAnimatorListeners();
        btn_download.cancelAnimation();

        if (gifTemplate != null) {
            logDebug("setDownloadBtn:gifTemplate.getName() ="+ gifTemplate.getName()
                    +"gifTemplate.getDownloadStatus() = " + gifTemplate.getDownloadStatus());
            switch (gifTemplate.getDownloadStatus()){
                case Downloaded:
                    setVisibility(btn_download,View.GONE);
                    break;
                case Downloading:
                    setVisibility(btn_download,View.VISIBLE);
                    btn_download.setAnimation(R.raw.gif_template_download2);
                    btn_download.loop(true);
                    btn_download.playAnimation();
                    break;
                case NotDownload:
                    setVisibility(btn_download,View.VISIBLE);
                    btn_download.setImageResource(R.drawable.btn_download);
                    break;
            }
        }
    }

    /**
     * gifTemplate stays null when the bound item has no data. The callbacks are held in fields so
     * onDetached can remove the same instances that were added.
     */
    private void initData() {
        gifTemplate = null;

        if (getInfo() != null && getInfo().getData() != null) {
            gifTemplate = (GifTemplate) getInfo().getData();
        }

        // Shows the thumbnail, then removes itself, so each registration runs once.
        thumbCallback = new ResultCallback<Uri>() {
            @Override
            public void onResult(Uri uri) {
                logDebug("getGifTemplates addThumbnailUriCallback:name = " + gifTemplate.getName()+","+uri);
                imageView.setImageURI(uri);
                gifTemplate.removeThumbnailUriCallback(this);
            }
        };

        // Hides the button. An android.resource URI is shown directly and not cached; any other
        // URI is decoded through the content resolver and cached under the template id, so a later
        // Downloaded bind skips decoding. The fragment gets gifDrawable, which may be null for a
        // resource URI. A decoding failure is only printed.
        previewCallback = new ResultCallback<Uri>() {
            @Override
            public void onResult(Uri uri) {
                logDebug("getGifTemplates addPreviewUriCallback:name = " + gifTemplate.getName()+","+uri);
                btn_download.setVisibility(View.GONE);
                btn_download.cancelAnimation();
                try {
                    if (uri.toString().startsWith("android.resource://")){
                        imageView.setImageURI(uri);
                    }else {
                        gifDrawable = new GifDrawable(getContext().getContentResolver(),uri);
                        GifCache.getInstance().putImage(""+gifTemplate.getId(), gifDrawable);
                        imageView.setImageDrawable(gifDrawable);
                    }

                    getFragment().obtainMessage(Constant.REQUEST_CODE_FOLLOWSHOT_GIF,gifDrawable);
                    btn_download.removeAllAnimatorListeners();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        // onSuccess asks for the preview URI so previewCallback can show the downloaded GIF.
        // onError stops the looping animation and loads download1 without playing it.
        downloadListener = new GifTemplateDownloadListener() {

            @Override
            public void onProgress(GifTemplate gifTemplate, long current, long total) {

            }

            @Override
            public void onSuccess(GifTemplate gifTemplate, Uri uri) {
                logDebug("downloadListener onSuccess: gifTemplate.getName() = "+gifTemplate.getName());
                gifTemplate.addPreviewUriCallback(previewCallback);

            }

            @Override
            public void onError(GifTemplate gifTemplate) {
                btn_download.cancelAnimation();
                btn_download.removeAllAnimatorListeners();
                btn_download.setAnimation(R.raw.gif_template_download1);
            }
        };

    }

    /**
     * A card without a template is not clickable. Each click sends a statistic whose last field is
     * "1" when downloaded and "0" otherwise.
     */
    private void onClickView() {
        if (gifTemplate == null) {
            logDebug("onClickView:gifTemplate = null");
            getView().setOnClickListener(null);
            return;
        }

        getView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logDebug("onClick:gifTemplate.getName() ="+ gifTemplate.getName()
                        +"gifTemplate.getDownloadStatus() = " + gifTemplate.getDownloadStatus());
                StatisticService.getInstance().OnRseatClick(getFragment().getStatisticCe(), getFragment().getStatisticPage(),
                        "giflist", "gifclick", "" +gifTemplate.getId(),
                        gifTemplate.getDownloadStatus() == GifTemplate.DownloadStatus.Downloaded ? "1" : "0");

                // A downloaded template ends the activity with RESULT_OK and the template id under
                // "select-gif-t".
                if (gifTemplate.getDownloadStatus() == GifTemplate.DownloadStatus.Downloaded){
                    Intent intent = new Intent();
                    intent.putExtra("select-gif-t",gifTemplate.getId());
                    getActivity().setResult(Activity.RESULT_OK,intent);
                    getFragment().finishActivity();
                }else {
                    // A click while downloading is ignored, so the download is not started twice.
                    if (gifTemplate.getDownloadStatus() == GifTemplate.DownloadStatus.Downloading){
                        return;
                    }

                    // The cast requires the view's context to be an Activity.
                    if (NetworkUtil.checkNetwokEnable((Activity) getContext())){
                        // The one-shot download1 animation plays first; its end listener then
                        // switches to the looping download2 animation while the download runs.
                        btn_download.setAnimation(R.raw.gif_template_download1);
                        btn_download.loop(false);
                        btn_download.addAnimatorListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                            }
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                logDebug("position = "+getPosition()+" onAnimationEnd");

                                UiHandler handler = new UiHandler();
                                // The switch runs 10 ms after the end event. Listeners are removed
                                // first so this end handler does not fire again for download2.
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        btn_download.removeAllAnimatorListeners();
                                        btn_download.setAnimation(R.raw.gif_template_download2);
                                        btn_download.loop(true);
                                        btn_download.playAnimation();
                                    }
                                },10);
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {
                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {
                            }
                        });
                        btn_download.playAnimation();

                        gifTemplate.addDownloadListener(downloadListener);
                        gifTemplate.startDownload();
                    }
                }
            }
        });
    }

    @Override
    protected int attachLayoutId() {
        return R.layout.item_followshot;
    }

    /**
     * Unregisters this card's callbacks from the template so a download finishing after the card
     * leaves the screen no longer updates this view, and stops the visibility checks.
     */
    @Override
    public void onDetached() {
        super.onDetached();
        if (gifTemplate != null) {
            gifTemplate.removeThumbnailUriCallback(thumbCallback);
            gifTemplate.removePreviewUriCallback(previewCallback);
            gifTemplate.removeDownloadListener(downloadListener);
        }
        isSendStatistic = false;
        rl_body.getViewTreeObserver().removeGlobalOnLayoutListener(listener);
    }

    @Override
    public void onAttached() {
        super.onAttached();
        // Resetting the flag and registering the listener lets each attachment send the block-show
        // statistic once.
        isSendStatistic = false;
        rl_body.getViewTreeObserver().addOnGlobalLayoutListener(listener);
    }

    @Override
    protected String tag() {
        return "FollowShotItemView";
    }
}
