/*
 * Shows video in a TextureView inset 20dp inside a half-transparent red ConstraintLayout. When the
 * texture's SurfaceTexture first becomes available, the listener detaches itself and creates the
 * VideoPlayController. Until then, start(), stop(), wakeup() and sleep() do nothing, and
 * setVideoPlayParam() has no controller to use. start() resets the controller, wraps the current
 * texture in a fresh Surface and starts playback. Detaching from the window resets the controller
 * and frees the Surface.
 */
package com.iqiyi.lemon.common.widget;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.Constraints;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import com.iqiyi.lemon.common.QiyiLog;
import com.iqiyi.lemon.service.player.VideoPlayController;
import com.iqiyi.lemon.utils.UiUtil;

public class VideoPlayView extends ConstraintLayout {
    /**
     * This is kept to create the TextureView and to convert dp to pixels.
     */
    protected Context context;
    protected VideoPlayController videoPlayController;
    protected TextureView textureView;
    protected Surface surface;

    private final static String TAG = "VideoPlayView";

    public VideoPlayView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public VideoPlayView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        this.context = context;
        init();
    }

    public VideoPlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    /**
     * Every constructor calls this; a subclass override runs before the subclass's own field
     * initializers.
     */
    protected void init() {
        initView();
    }

    protected void initView() {
        QiyiLog.d(TAG, "initView");
        // The ARGB value is a half-transparent red, seen in the 20dp margin around the texture.
        setBackgroundColor(0x7fff0000);
        textureView = new TextureView(context);
        LayoutParams lp = new Constraints.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // This margin is 20dp on each side; at a density of 2 that is 40px.
        int margin = UiUtil.dip2px(context, 20);
        lp.rightMargin = margin;
        lp.leftMargin = margin;
        lp.bottomMargin = margin;
        lp.topMargin = margin;
        addView(textureView, lp);

        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                QiyiLog.d(TAG, "onSurfaceTextureAvailable");
                // The listener is removed on first availability so the controller is created only
                // once; later size, update and destroy callbacks are not delivered.
                textureView.setSurfaceTextureListener(null);
                initVideoPlay();
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                QiyiLog.d(TAG, "onSurfaceTextureSizeChanged");
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                QiyiLog.d(TAG, "onSurfaceTextureDestroyed");
                // Returning false tells TextureView not to release the SurfaceTexture itself; it
                // matters only while this listener is still set.
                return false;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
                QiyiLog.d(TAG, "onSurfaceTextureUpdated");
            }
        });
    }

    protected void initVideoPlay() {
        QiyiLog.d(TAG, "initVideoPlay");
        videoPlayController = new VideoPlayController();
    }

    /**
     * Each call releases the previous Surface and wraps the current SurfaceTexture, so callers
     * must not keep an older Surface.
     */
    protected Surface getSurface() {
        if (surface != null) surface.release();
        surface = new Surface(textureView.getSurfaceTexture());
        return surface;
    }

    public void setVideoPlayParam(VideoPlayController.VideoPlayParams params) {
        // The controller exists only after the texture is available, so this must come after that.
        videoPlayController.setParams(params);
    }

    public void start() {
        QiyiLog.d(TAG, "start");
        if (videoPlayController != null) {
            // Every start goes through reset() before the new Surface is attached, so start() can
            // be called again to restart.
            videoPlayController.reset();
            videoPlayController.setSurface(getSurface());
            videoPlayController.start();
        }
    }

    public void stop() {
        QiyiLog.d(TAG, "stop");
        if (videoPlayController != null) {
            videoPlayController.stop();
        }
    }

    public void wakeup() {
        QiyiLog.d(TAG, "wakeup");
        if (videoPlayController != null) {
            videoPlayController.wakeup();
        }
    }

    public void sleep() {
        QiyiLog.d(TAG, "sleep");
        if (videoPlayController != null) {
            videoPlayController.sleep();
        }
    }

    /**
     * The player and the last Surface are released with the window. The controller stays, so a
     * view attached again plays from the next start(), which wraps the texture it has then.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The player is reset before the Surface is released, so it stops using the Surface before
        // that Surface is freed.
        if (videoPlayController != null) {
            videoPlayController.reset();
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }
    }
}
