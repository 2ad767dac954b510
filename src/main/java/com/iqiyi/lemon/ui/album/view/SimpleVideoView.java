/*
 * Video player that stacks a VideoView, a cover image, a centred play/pause button with a caption
 * below it, and a spinning loading image in one RelativeLayout. Callers load a source with
 * setVideoURI, setVideoURIFromLocalFilePathAndStart or setVideoPreviewUrl, which reset the state
 * and fetch a cover image through the Default pool of ThreadPoolService; start() then plays
 * curUri. The flags isPlaying and isPaused decide what a button tap does, which icon it shows, and
 * whether a tap on the view only toggles an external bar or also schedules a 1.5 s auto-hide.
 * MediaPlayer callbacks hide the cover once frames appear and restore the idle UI on completion or
 * error.
 */
package com.iqiyi.lemon.ui.album.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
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
import com.iqiyi.lemon.ui.album.utils.PicUtil;
import com.iqiyi.lemon.utils.UiUtil;

import java.util.concurrent.Callable;

public class SimpleVideoView extends RelativeLayout {
    private static final String TAG = "SimpleVideoView";

    /**
     * Shared by all instances; ARGB 0x00000000 is fully transparent, and stop() puts it back on
     * the cover to blank out the last image.
     */
    private static ColorDrawable blackDrawable = new ColorDrawable(0x00000000);

    private Context context;
    private VideoView videoView;
    private ImageView coverView;
    private ImageButton playBtn;
    private TextView playTips;
    private ImageView loadingView;
    private HideUIRunnable hideUIRunnable;
    private Handler handler;
    /**
     * Source for the next start(); the decode callbacks compare against it so that a cover decoded
     * for an older URI is dropped, and stop() sets it to null.
     */
    private Uri curUri;
    /**
     * True from start() until completion, error, stop() or wakeup(); isPaused only changes button
     * behaviour while this is true.
     */
    private boolean isPlaying;
    /**
     * Starts true, so on a fresh view a tap on the video area takes the branch that only toggles
     * the bar.
     */
    private boolean isPaused = true;
    /**
     * Set only by wakeup(); on the pre-API-17 path the next onPrepared clears it and leaves the
     * cover and spinner as they are. start() and the setVideo methods clear it too.
     */
    private boolean isSkipOnPrepared;
    private OnUIVisibleListener onUIVisibleListener;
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

    public SimpleVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init();
    }

    /**
     * Children are added in stacking order, and later ones draw above earlier ones: the cover
     * covers the video, and the spinner sits on top. The Handler belongs to the constructing
     * thread and drives the auto-hide timer.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    protected void init() {
        handler = new Handler();
        videoView = new VideoView(context);
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Playback ended: return to the idle state with the cover and play icon, and
                // cancel any pending auto-hide so the button stays visible.
                isPlaying = false;
                isPaused = false;
                playBtn.setImageResource(R.drawable.video_play);
                coverView.setVisibility(VISIBLE);

                setLoading(false);
                setUIVisibleBase(true);
                cancelAutoHideUI();
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                isPlaying = false;
                isPaused = false;
                playBtn.setImageResource(R.drawable.video_play);
                coverView.setVisibility(VISIBLE);

                setLoading(false);
                setUIVisibleBase(true);
                cancelAutoHideUI();
                // Returning false also lets VideoView run its own error handling after this state
                // reset.
                return false;
            }
        });
        // MEDIA_INFO_VIDEO_RENDERING_START exists only from API 17, so newer devices keep the
        // cover until the first frame renders, while older ones drop it as soon as the player is
        // prepared. isSkipOnPrepared therefore only has an effect on older devices.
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

        LayoutParams videoViewParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        videoViewParam.addRule(CENTER_IN_PARENT, TRUE);
        addView(videoView, videoViewParam);

        coverView = new ImageView(context);
        coverView.setBackgroundColor(0);
        coverView.setImageDrawable(blackDrawable);
        coverView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        coverView.setPadding(0, 0, 0, 0);
        LayoutParams coverViewParam = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        coverViewParam.addRule(CENTER_IN_PARENT, TRUE);
        addView(coverView, coverViewParam);
        coverView.setVisibility(GONE);

        playBtn = new ImageButton(context);
        // A generated id is required because playTips is positioned BELOW this button by its id.
        playBtn.setId(UiUtil.generateViewId());
        playBtn.setBackgroundColor(0);
        playBtn.setScaleType(ImageView.ScaleType.FIT_XY);
        playBtn.setPadding(0, 0, 0, 0);
        playBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // When not playing, the tap goes to the pre-start listener if one is set, and
                // start() is then left to it; otherwise playback starts at once. While playing,
                // the tap flips between resume and pause.
                if (!isPlaying) {
                    if (onStartPlayPreListener != null) {
                        onStartPlayPreListener.onStartPlayPre(SimpleVideoView.this);
                    } else {
                        start();
                    }
                } else if (isPaused) {
                    resume();
                } else {
                    pause();
                }
            }
        });
        playBtn.setVisibility(GONE);
        LayoutParams playBtnParam = new LayoutParams(UiUtil.dip2px(context, 65), UiUtil.dip2px(context, 65));
        playBtnParam.addRule(CENTER_IN_PARENT, TRUE);
        addView(playBtn, playBtnParam);

        playTips = new TextView(context);
        playTips.setLayoutParams(playBtnParam);
        playTips.setTextColor(context.getResources().getColor(R.color.white));
        playTips.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        playTips.setIncludeFontPadding(false);
        playTips.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        playTips.setPadding(0, UiUtil.dip2px(context, 10), 0, 0);

        LayoutParams playTipsParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        playTipsParam.addRule(BELOW, playBtn.getId());
        playTipsParam.addRule(CENTER_HORIZONTAL, TRUE);
        addView(playTips, playTipsParam);

        playTips.setVisibility(GONE);

        // When paused, the tap only flips the external bar, based on the listener's current
        // visibility. During playback it shows the button with the pause icon, flips the bar, and
        // restarts the 1.5 s timer that hides the button again.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                QiyiLog.d(TAG, ": $$$$$$ onClick : " + onUIVisibleListener);
                if (isPaused) {
                    if (onUIVisibleListener != null) {
                        //如果是显示状态，就执行隐藏任务
                        setBarVisible(!onUIVisibleListener.isUIVisible());
                    }
                } else {
                    playBtn.setImageResource(R.drawable.video_pause);
                    setUIVisibleBase(true);
                    if (onUIVisibleListener != null) {
                        //如果是显示状态，就执行隐藏任务
                        setBarVisible(!onUIVisibleListener.isUIVisible());
                    }
                    setAutoHideUI();
                }
            }
        });

        loadingView = new ImageView(context);
        loadingView.setBackgroundColor(0);
        loadingView.setScaleType(ImageView.ScaleType.FIT_XY);
        loadingView.setPadding(0, 0, 0, 0);
        // setLoading casts this drawable to AnimationDrawable, so R.drawable.loading has to stay
        // an animation resource or every setLoading call throws ClassCastException.
        loadingView.setImageResource(R.drawable.loading);
        LayoutParams loadingViewParam = new LayoutParams(UiUtil.dip2px(context, 44),
                UiUtil.dip2px(context, 44));
        loadingViewParam.addRule(CENTER_IN_PARENT, TRUE);
        addView(loadingView, loadingViewParam);
        loadingView.setVisibility(GONE);
    }

    /**
     * Resets to an idle, not-playing state for the new source, then decodes the frame nearest time
     * 0 in a pool task. The outer callable decodes and returns an inner one that applies the
     * bitmap only if uri still equals curUri and nothing plays. For example, after setVideoURI(A)
     * and then setVideoURI(B), a late frame for A is discarded.
     */
    public void setVideoURI(final Uri uri) {
        curUri = uri;
        isPlaying = false;
        isPaused = true;
        isSkipOnPrepared = false;
        setLoading(false);
        coverView.setVisibility(VISIBLE);
        setUIVisibleBase(true);
        cancelAutoHideUI();

        ThreadPool.ThreadPoolTask task = new ThreadPool.ThreadPoolTask("ImageService.decodeImage", new Callable<Callable<?>>() {
            @Override
            public Callable<?> call() throws Exception {
                Bitmap bitmap = null;
                MediaMetadataRetriever media = new MediaMetadataRetriever();
                try {
                    media.setDataSource(context, uri);
                    bitmap = media.getFrameAtTime(0, MediaMetadataRetriever.OPTION_CLOSEST);
                } catch (Exception e) {
                    QiyiLog.w(TAG, "setVideoURI : " + uri + ", " + e);
                } finally {
                    // Releasing in finally frees the retriever even when decoding throws.
                    media.release();
                }

                final Bitmap bm = bitmap;
                return new Callable<Void>() {
                    @Override
                    public Void call() throws Exception {
                        if (bm != null && uri.equals(curUri) && !isPlaying) {
                            coverView.setImageDrawable(new BitmapDrawable(bm));
                            coverView.setVisibility(VISIBLE);
                        }
                        return null;
                    }
                };
            }
        }, 0);
        ThreadPoolService.getInstance().getThreadPool(ThreadPoolService.ThreadPoolType.Default).addTask(task);
    }

    /**
     * Does the same idle reset as setVideoURI but leaves curUri untouched. The outer callable does
     * no work of its own; the inner one loads previewUrl into the cover through PicUtil, but only
     * if nothing is playing by then.
     */
    public void setVideoPreviewUrl(final String previewUrl) {
        isPlaying = false;
        isPaused = true;
        isSkipOnPrepared = false;
        setLoading(false);
        coverView.setVisibility(VISIBLE);
        setUIVisibleBase(true);
        cancelAutoHideUI();
        ThreadPool.ThreadPoolTask task = new ThreadPool.ThreadPoolTask("PicUtil.setImage", new Callable<Callable<?>>() {
            @Override
            public Callable<?> call() throws Exception {
                return new Callable<Void>() {
                    @Override
                    public Void call() throws Exception {
                        if (!isPlaying) {
                            PicUtil.setImage(SimpleVideoView.this.getContext(), coverView, previewUrl, 0);
                            coverView.setVisibility(VISIBLE);
                        }
                        return null;
                    }
                };
            }
        }, 0);
        ThreadPoolService.getInstance().getThreadPool(ThreadPoolService.ThreadPoolType.Default).addTask(task);
    }

    /**
     * Works like setVideoURI, but once the first frame is decoded and still current, start() is
     * called right away. If decoding fails, the cover is not replaced and playback never starts.
     */
    public void setVideoURIFromLocalFilePathAndStart(final Uri uri) {
        curUri = uri;
        isPlaying = false;
        isPaused = true;
        isSkipOnPrepared = false;
        setLoading(false);
        coverView.setVisibility(VISIBLE);
        setUIVisibleBase(true);
        cancelAutoHideUI();

        ThreadPool.ThreadPoolTask task = new ThreadPool.ThreadPoolTask("ImageService.decodeImage", new Callable<Callable<?>>() {
            @Override
            public Callable<?> call() throws Exception {
                Bitmap bitmap = null;
                MediaMetadataRetriever media = new MediaMetadataRetriever();
                try {
                    media.setDataSource(context, uri);
                    bitmap = media.getFrameAtTime(0, MediaMetadataRetriever.OPTION_CLOSEST);
                } catch (Exception e) {
                    QiyiLog.w(TAG, "setVideoURI : " + uri + ", " + e);
                } finally {
                    media.release();
                }

                final Bitmap bm = bitmap;
                return new Callable<Void>() {
                    @Override
                    public Void call() throws Exception {
                        if (bm != null && uri.equals(curUri) && !isPlaying) {
                            coverView.setImageDrawable(new BitmapDrawable(bm));
                            coverView.setVisibility(VISIBLE);
                            start();

                        }
                        return null;
                    }
                };
            }
        }, 0);
        ThreadPoolService.getInstance().getThreadPool(ThreadPoolService.ThreadPoolType.Default).addTask(task);
    }

    public void setPlayTipsVisibility(int visibility) {
        playTips.setVisibility(visibility);
    }

    public void setPlayTipsText(String text) {
        playTips.setText(text);
    }

    /**
     * Reopens curUri in the VideoView on every call instead of continuing a paused player. The
     * button is hidden and the spinner shown; the cover stays up until the rendering-start or
     * prepared callback removes it.
     */
    public void start() {
        QiyiLog.d(TAG, "start");
        isPlaying = true;
        isPaused = false;
        isSkipOnPrepared = false;
        videoView.setVideoURI(curUri);
        videoView.start();

        setUIVisibleBase(false);
        setLoading(true);
    }

    /**
     * Full teardown: with curUri null, pending cover decodes fail the equals check and are
     * dropped, and the cover goes back to the transparent drawable.
     */
    public void stop() {
        QiyiLog.d(TAG, "stop");
        videoView.stopPlayback();

        isPlaying = false;
        isPaused = false;
        curUri = null;
        setLoading(false);
        coverView.setVisibility(VISIBLE);
        coverView.setImageDrawable(blackDrawable);
        setUIVisibleBase(true);
        cancelAutoHideUI();
    }

    /**
     * isPlaying stays true, so the next button tap goes to resume() instead of start(); auto-hide
     * is cancelled so the play icon stays on screen.
     */
    protected void pause() {
        QiyiLog.d(TAG, "pause");
        videoView.pause();

        isPaused = true;
        playBtn.setImageResource(R.drawable.video_play);
        cancelAutoHideUI();
    }

    /**
     * Continues the existing VideoView without reloading the URI, then hides the button again 1.5
     * s later.
     */
    protected void resume() {
        QiyiLog.d(TAG, "resume");
        videoView.start();

        isPaused = false;
        playBtn.setImageResource(R.drawable.video_pause);
        setAutoHideUI();
    }

    /**
     * Only releases the player; the flags and the UI keep their values until wakeup() resets them.
     */
    public void sleep() {
        QiyiLog.d(TAG, "sleep");
        videoView.stopPlayback();
    }

    /**
     * Returns to an idle UI after sleep(): with isPlaying false, the next button tap goes through
     * start(), which reopens curUri. isSkipOnPrepared is raised so that, on the pre-API-17 path,
     * one onPrepared does not hide the cover.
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
     * Differs from setUIVisibleBase only by also notifying onUIVisibleListener; HideUIRunnable is
     * its sole caller, so the external bar hides together with the button.
     */
    private void setUIVisible(boolean visible) {
        playBtn.setVisibility(visible ? VISIBLE : GONE);
        playBtn.setImageResource((isPlaying && !isPaused) ? R.drawable.video_pause : R.drawable.video_play);
        //判断有效性
        if (onUIVisibleListener != null) {
            onUIVisibleListener.onUIVisible(visible);
        }
    }

    /**
     * Button-only update used on state changes; it leaves the listener's bar as it is. The pause
     * icon appears only while playing and not paused.
     */
    private void setUIVisibleBase(boolean visible) {
        playBtn.setVisibility(visible ? VISIBLE : GONE);
        playBtn.setImageResource((isPlaying && !isPaused) ? R.drawable.video_pause : R.drawable.video_play);
    }

    public void setBarVisible(boolean visible) {
        QiyiLog.d(TAG, ": setBarVisible : " + onUIVisibleListener);
        if (onUIVisibleListener != null) {
            onUIVisibleListener.onUIVisible(visible);
        }
    }

    /**
     * Cancelling first keeps at most one hide pending, so each call restarts the full 1500 ms
     * countdown.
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
     * Visibility and animation change together, so a hidden spinner does not keep cycling frames.
     */
    private void setLoading(boolean enable) {
        AnimationDrawable drawable = (AnimationDrawable) loadingView.getDrawable();
        if (enable) {
            loadingView.setVisibility(VISIBLE);
            drawable.start();
        } else {
            loadingView.setVisibility(GONE);
            drawable.stop();
        }
    }

    private class HideUIRunnable implements Runnable {
        @Override
        public void run() {
            // The field is cleared before hiding, so a later cancelAutoHideUI does not try to
            // remove a callback that has already run.
            hideUIRunnable = null;
            setUIVisible(false);
        }
    }

    public void setOnUIVisibleListener(OnUIVisibleListener onUIVisibleListener) {
        this.onUIVisibleListener = onUIVisibleListener;
    }

    /**
     * Implemented by the host to show or hide its own controls; isUIVisible is read on each tap on
     * the video area to flip the current state.
     */
    public interface OnUIVisibleListener {
        public void onUIVisible(boolean isVisible);

        public boolean isUIVisible();
    }

    public void setOnStartPlayPreListener(OnStartPlayPreListener onStartPlayPreListener) {
        this.onStartPlayPreListener = onStartPlayPreListener;
    }

    /**
     * When set, it replaces the direct start() on a play tap; the host receives this view and can
     * call start() itself.
     */
    public interface OnStartPlayPreListener {
        public void onStartPlayPre(SimpleVideoView simpleVideoView);
    }

}
