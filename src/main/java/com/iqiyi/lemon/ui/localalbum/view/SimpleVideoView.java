/*
 * A RelativeLayout that stacks a VideoView, a cover image, a centred play/pause button with a tip
 * label under it, and a loading spinner, and drives all of them from the isPlaying and isPaused
 * flags. Callers set a source with setVideoURI, setVideoPreviewUrl or
 * setVideoURIFromLocalFilePathAndStart. Each of these resets to the idle-with-cover state through
 * setVideoPost and fills the cover in a thread-pool task; start() then plays curUri. Player
 * callbacks either return the view to idle or clear the cover and spinner once video shows. Taps
 * during playback reveal the controls, and a Handler hides them again 1500 ms later.
 */
package com.iqiyi.lemon.ui.localalbum.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.iqiyi.lemon.R;
import com.iqiyi.lemon.common.QiyiLog;
import com.iqiyi.lemon.service.threadpool.ThreadPool;
import com.iqiyi.lemon.service.threadpool.ThreadPoolService;
import com.iqiyi.lemon.ui.localalbum.utils.PicUtil;
import com.iqiyi.lemon.utils.UiUtil;

import java.util.concurrent.Callable;

public class SimpleVideoView extends RelativeLayout {

    private static final String TAG = "SimpleVideoView";

    /**
     * A single static drawable shared by every instance; it is the blank cover image set in init
     * and again by stop().
     */
    private static ColorDrawable blackDrawable = new ColorDrawable(Color.TRANSPARENT);

    private Context context;
    private OnUIVisibleListener onUIVisibleListener;
    private VideoView videoView;
    private ImageView coverView;
    private ImageButton playBtn;
    private TextView playTips;
    private Handler handler;
    private HideUIRunnable hideUIRunnable;
    private Uri curUri;
    /**
     * True from start() until completion, error, stop or wakeup. It is what lets the button choose
     * pause/resume instead of start, and it blocks late cover images.
     */
    private boolean isPlaying;
    /**
     * Starts true, so a tap on the view body does nothing before the first start(); the body click
     * listener only acts when this is false.
     */
    private boolean isPaused = true;
    /**
     * Set only by wakeup and cleared by start and setVideoPost. While set, one onPrepared callback
     * (the pre-API-17 path) is ignored, so the cover stays up.
     */
    private boolean isSkipOnPrepared;
    private ImageView loadingView;
    private OnStartPlayPreListener onStartPlayPreListener;

    public SimpleVideoView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public SimpleVideoView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        this.context = context;
        init();
    }

    public SimpleVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    /**
     * Children are added in drawing order (video, cover, button, tips, spinner), so each later
     * view is drawn above the earlier ones. Reordering the addView calls would let the video hide
     * the controls.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    protected void init() {
        handler = new Handler();

        videoView = new VideoView(context);

        // Completion returns to idle with both flags false. The next button tap then goes through
        // the start path and replays curUri from the beginning.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                isPlaying = false;
                isPaused = false;

                playBtn.setImageResource(R.drawable.video_play);
                playTips.setVisibility(VISIBLE);

                coverView.setVisibility(VISIBLE);

                setLoading(false);
                setUIVisibleBase(true);

                cancelAutoHideUI();
            }
        });
        // Mirrors completion. Returning false leaves the error to VideoView's own default handling
        // after this view has reset itself.
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                isPlaying = false;
                isPaused = false;

                playBtn.setImageResource(R.drawable.video_play);
                playTips.setVisibility(VISIBLE);

                coverView.setVisibility(VISIBLE);

                setLoading(false);
                setUIVisibleBase(true);

                cancelAutoHideUI();

                return false;
            }
        });
        // From API 17 the cover and spinner are removed on the first rendered frame, so the cover
        // stays until real video is drawn. Older versions fall back to onPrepared.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            videoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(MediaPlayer mp, int what, int extra) {
                    QiyiLog.d(TAG, "onInfo : " + what + ", " + extra);
                    if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                        coverView.setVisibility(GONE);

                        setLoading(false);
                    }
                    return false;
                }
            });
        } else {
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    QiyiLog.d(TAG, "onPrepared : " + isSkipOnPrepared);
                    if (isSkipOnPrepared) {
                        isSkipOnPrepared = false;
                    } else {
                        coverView.setVisibility(GONE);

                        setLoading(false);
                    }
                }
            });
        }

        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // -1 is the value RelativeLayout uses for TRUE in verb rules such as CENTER_IN_PARENT.
        param.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        addView(videoView, param);

        coverView = new ImageView(context);
        coverView.setBackgroundColor(Color.TRANSPARENT);
        coverView.setImageDrawable(blackDrawable);
        coverView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        coverView.setPadding(0, 0, 0, 0);
        param = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        param.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        addView(coverView, param);
        coverView.setVisibility(GONE);

        playBtn = new ImageButton(context);
        playBtn.setId(UiUtil.generateViewId());
        playBtn.setBackgroundColor(Color.TRANSPARENT);
        playBtn.setScaleType(ImageView.ScaleType.FIT_XY);
        playBtn.setPadding(0, 0, 0, 0);
        // When idle, a registered OnStartPlayPreListener takes over the start, and it must call
        // start() itself or nothing plays. While playing, the tap toggles pause and resume.
        playBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isPlaying) {
                    if (onStartPlayPreListener != null) {
                        onStartPlayPreListener.onStartPlayPre(SimpleVideoView.this);
                    } else {
                        start();
                    }
                } else {
                    if (isPaused) {
                        resume();
                    } else {
                        pause();
                    }
                }
            }
        });
        playBtn.setVisibility(GONE);
        param = new RelativeLayout.LayoutParams(UiUtil.dip2px(context, 65), UiUtil.dip2px(context, 65));
        param.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        addView(playBtn, param);

        playTips = new TextView(context);
        playTips.setLayoutParams(param);
        playTips.setTextColor(context.getResources().getColor(R.color.white));
        playTips.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        playTips.setIncludeFontPadding(false);
        playTips.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        playTips.setPadding(0, UiUtil.dip2px(context, 10), 0, 0);
        param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Relies on the id generated for playBtn above; without it, the BELOW rule would have
        // nothing to anchor to.
        param.addRule(RelativeLayout.BELOW, playBtn.getId());
        param.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
        addView(playTips, param);
        playTips.setVisibility(GONE);

        // Only acts while isPaused is false. The icon set here is replaced by setUIVisibleBase
        // from the flags: during playback it stays the pause icon, but after completion (both
        // flags false) the play icon shows. In both cases the controls hide again after 1500 ms.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                QiyiLog.d(TAG, ": $$$$$$ onClick : " + onUIVisibleListener);
                if (!isPaused) {
                    playBtn.setImageResource(R.drawable.video_pause);
                    playTips.setVisibility(VISIBLE);

                    setUIVisibleBase(true);
                    setAutoHideUI();
                }
            }
        });

        loadingView = new ImageView(context);
        loadingView.setBackgroundColor(Color.TRANSPARENT);
        loadingView.setScaleType(ImageView.ScaleType.FIT_XY);
        loadingView.setPadding(0, 0, 0, 0);
        // setLoading casts this drawable to AnimationDrawable, so the resource must be an
        // animation list.
        loadingView.setImageResource(R.drawable.loading);
        param = new RelativeLayout.LayoutParams(UiUtil.dip2px(context, 58.67f), UiUtil.dip2px(context, 58.67f));
        param.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        addView(loadingView, param);
        loadingView.setVisibility(GONE);
    }

    /**
     * Records curUri, resets to idle, then grabs the frame at time 0 in a pool task. The outer
     * callable does the retrieval and returns an inner one that applies the result. A frame for a
     * URI that is no longer curUri, or one arriving after start(), is dropped. A failed retrieval
     * only logs a warning and leaves the cover as it was.
     */
    public void setVideoURI(final Uri uri) {
        curUri = uri;

        setVideoPost();

        ThreadPool.ThreadPoolTask task = new ThreadPool.ThreadPoolTask("ImageService.decodeImage", new Callable<Callable<?>>() {
            @Override
            public Callable<?> call() throws Exception {
                Bitmap bm = null;
                MediaMetadataRetriever mediaRetriever = new MediaMetadataRetriever();
                try {
                    mediaRetriever.setDataSource(context, uri);
                    bm = mediaRetriever.getFrameAtTime(0, MediaMetadataRetriever.OPTION_CLOSEST);
                } catch (Exception e) {
                    QiyiLog.w(TAG, "setVideoURI : " + uri + ", " + e);
                } finally {
                    // In finally, so the retriever is released whether or not extraction threw.
                    mediaRetriever.release();
                }
                final Bitmap tmp = bm;
                return new Callable<Void>() {
                    @Override
                    public Void call() throws Exception {
                        if (tmp != null && uri.equals(curUri) && !isPlaying) {
                            coverView.setImageDrawable(new BitmapDrawable(tmp));

                            coverView.setVisibility(VISIBLE);
                        }
                        return null;
                    }
                };
            }
        }, 0);
        ThreadPool pool = ThreadPoolService.getInstance().getThreadPool(ThreadPoolService.ThreadPoolType.Default);
        pool.addTask(task);
    }

    /**
     * Does not touch curUri. The outer callable does no work, and the inner one loads previewUrl
     * into the cover through PicUtil unless playback has started; there is no check that the URL
     * is still current.
     */
    public void setVideoPreviewUrl(final String previewUrl) {
        setVideoPost();
        ThreadPool.ThreadPoolTask task = new ThreadPool.ThreadPoolTask("PicUtil.setImage", new Callable<Callable<?>>() {
            @Override
            public Callable<?> call() throws Exception {
                return new Callable<Void>() {
                    @Override
                    public Void call() throws Exception {
                        if (!isPlaying) {
                            PicUtil.setImage(getContext(), coverView, previewUrl, 0);
                            coverView.setVisibility(VISIBLE);
                        }
                        return null;
                    }
                };
            }
        }, 0);
        ThreadPool pool = ThreadPoolService.getInstance().getThreadPool(ThreadPoolService.ThreadPoolType.Default);
        pool.addTask(task);
    }

    /**
     * Same flow as setVideoURI, but playback starts once the frame is applied. If extraction fails
     * (tmp is null), curUri has changed, or playback already began, start() is not called.
     */
    public void setVideoURIFromLocalFilePathAndStart(final Uri uri) {
        curUri = uri;

        setVideoPost();

        ThreadPool.ThreadPoolTask task = new ThreadPool.ThreadPoolTask("ImageService.decodeImage", new Callable<Callable<?>>() {
            @Override
            public Callable<?> call() throws Exception {
                Bitmap bm = null;
                MediaMetadataRetriever mediaRetriever = new MediaMetadataRetriever();
                try {
                    mediaRetriever.setDataSource(context, uri);
                    bm = mediaRetriever.getFrameAtTime(0, MediaMetadataRetriever.OPTION_CLOSEST);
                } catch (Exception e) {
                    QiyiLog.w(TAG, "setVideoURI : " + uri + ", " + e);
                } finally {
                    mediaRetriever.release();
                }
                final Bitmap tmp = bm;
                return new Callable<Void>() {
                    @Override
                    public Void call() throws Exception {
                        if (tmp != null && uri.equals(curUri) && !isPlaying) {
                            coverView.setImageDrawable(new BitmapDrawable(tmp));

                            coverView.setVisibility(VISIBLE);

                            start();
                        }
                        return null;
                    }
                };
            }
        }, 0);
        ThreadPool pool = ThreadPoolService.getInstance().getThreadPool(ThreadPoolService.ThreadPoolType.Default);
        pool.addTask(task);
    }

    /**
     * Shared reset for every source setter. isPaused becomes true so the body tap stays inert
     * until start(), any pending auto-hide is cancelled, and the controls show over the cover.
     */
    private void setVideoPost() {
        isPlaying = false;
        isPaused = true;
        isSkipOnPrepared = false;

        setLoading(false);
        coverView.setVisibility(VISIBLE);
        setUIVisibleBase(true);

        cancelAutoHideUI();
    }

    public void setPlayTipsVisibility(int visibility) {
        playTips.setVisibility(visibility);
    }

    public void setPlayTipsText(String text) {
        playTips.setText(text);
    }

    /**
     * Always reloads curUri into the VideoView, so playback begins from the start rather than
     * resuming. The spinner stays on until the rendering-start or prepared callback clears it.
     */
    public void start() {
        QiyiLog.d(TAG, "start");

        isPlaying = true;
        isPaused = false;
        isSkipOnPrepared = false;

        playTips.setVisibility(INVISIBLE);
        videoView.setVideoURI(curUri);
        videoView.start();

        setUIVisibleBase(false);
        setLoading(true);
    }

    /**
     * Besides stopping, this swaps the cover back to the blank drawable, so any extracted frame is
     * lost until a source setter runs again.
     */
    public void stop() {
        QiyiLog.d(TAG, "stop");

        videoView.stopPlayback();

        isPlaying = false;
        isPaused = false;

        playTips.setVisibility(VISIBLE);

        setLoading(false);
        coverView.setVisibility(VISIBLE);
        coverView.setImageDrawable(blackDrawable);
        setUIVisibleBase(true);

        cancelAutoHideUI();
    }

    /**
     * Controls stay visible with the play icon, because the auto-hide is cancelled rather than
     * rescheduled.
     */
    protected void pause() {
        QiyiLog.d(TAG, "pause");

        videoView.pause();

        isPaused = true;

        playBtn.setImageResource(R.drawable.video_play);
        playTips.setVisibility(VISIBLE);

        cancelAutoHideUI();
    }

    /**
     * The reverse of pause: pause icon, tips hidden, and the controls fade out after 1500 ms.
     */
    protected void resume() {
        QiyiLog.d(TAG, "resume");

        videoView.start();

        isPaused = false;

        playBtn.setImageResource(R.drawable.video_pause);
        playTips.setVisibility(INVISIBLE);

        setAutoHideUI();
    }

    /**
     * Only releases the player; the flags and views are left untouched until wakeup() resets them.
     */
    public void sleep() {
        QiyiLog.d(TAG, "sleep");

        videoView.stopPlayback();
    }

    /**
     * Returns to idle but with isPaused false, so a body tap shows the play control.
     * isSkipOnPrepared keeps the cover over the next onPrepared on older APIs.
     */
    public void wakeup() {
        QiyiLog.d(TAG, "wakeup");

        isPlaying = false;
        isPaused = false;
        isSkipOnPrepared = true;

        setLoading(false);
        coverView.setVisibility(VISIBLE);
        setUIVisibleBase(true);

        cancelAutoHideUI();
    }

    /**
     * Unlike setUIVisibleBase, this also notifies the listener; only the auto-hide runnable uses
     * it, so showing the controls never notifies.
     */
    private void setUIVisible(boolean visible) {
        setUIVisibleBase(visible);

        if (onUIVisibleListener != null) {
            onUIVisibleListener.onUIVisible(visible);
        }
    }

    /**
     * The icon comes from the flags, not from the visible argument: the pause icon appears only
     * while playing and not paused.
     */
    private void setUIVisibleBase(boolean visible) {
        playBtn.setVisibility(visible ? VISIBLE : GONE);
        playBtn.setImageResource((isPlaying && !isPaused) ? R.drawable.video_pause : R.drawable.video_play);
        playTips.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * Notifies the listener only; this view's own button and tips are left as they are.
     */
    public void setBarVisible(boolean visible){
        QiyiLog.d(TAG,": setBarVisible : " + onUIVisibleListener);
        if (onUIVisibleListener != null) {
            onUIVisibleListener.onUIVisible(visible);
        }
    }

    /**
     * Cancels first, so at most one hide runnable is ever pending and each tap restarts the full
     * 1500 ms.
     */
    private void setAutoHideUI() {
        cancelAutoHideUI();
        hideUIRunnable = new HideUIRunnable();
        handler.postDelayed(hideUIRunnable, 1500);
    }

    private void cancelAutoHideUI() {
        if (hideUIRunnable != null) {
            handler.removeCallbacks(hideUIRunnable);
            hideUIRunnable = null;
        }
    }

    /**
     * Also stops the animation when hiding, not just the visibility, so a hidden spinner does not
     * keep animating.
     */
    private void setLoading(boolean loading) {
        AnimationDrawable animationDrawable = (AnimationDrawable) loadingView.getDrawable();
        if (loading) {
            loadingView.setVisibility(VISIBLE);
            animationDrawable.start();
        } else {
            loadingView.setVisibility(GONE);
            animationDrawable.stop();
        }
    }

    public void setOnUIVisibleListener(OnUIVisibleListener onUIVisibleListener) {
        this.onUIVisibleListener = onUIVisibleListener;
    }

    public void setOnStartPlayPreListener(OnStartPlayPreListener onStartPlayPreListener) {
        this.onStartPlayPreListener = onStartPlayPreListener;
    }

    /**
     * Clears the field before hiding, so a later cancelAutoHideUI does not try to remove a
     * runnable that has already run.
     */
    private class HideUIRunnable implements Runnable {

        @Override
        public void run() {
            hideUIRunnable = null;
            setUIVisible(false);
        }
    }

    /**
     * onUIVisible is called from the auto-hide path and setBarVisible.
     */
    public interface OnUIVisibleListener {
        boolean isUIVisible();

        void onUIVisible(boolean visible);
    }

    /**
     * When registered, this replaces the direct start() on a play tap and receives this view so it
     * can start it later.
     */
    public interface OnStartPlayPreListener {
        void onStartPlayPre(SimpleVideoView videoView);
    }
}
