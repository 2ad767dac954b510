/*
 * Abstract base that each player category implements. It stores the category and the one
 * VideoPlayerCallback that receives lifecycle events, while subclasses supply the playback
 * operations. The controller calls initialize first, then setVideoPlayerCallback, and uninitialize
 * when done.
 */
package com.iqiyi.lemon.service.player;

import android.view.Surface;

import com.iqiyi.lemon.common.KeepAttr;
import com.iqiyi.lemon.common.QiyiLog;

public abstract class VideoPlayer {

    public static interface VideoPlayerCallback {
        void onPrepared();
        void onStarted();
        void onPaused();
        void onStopped();
        void onCompleted();
        void onError(VideoError videoError);
        void onBufferStart();
        void onBufferEnd();
        void onVideoSizeChanged(int width, int height);
        void onSeekCompleted();
    }

    public static interface VideoError extends KeepAttr {
        public String getErrorCode();
        public String getErrorMsg();
    }

    /**
     * Plain holder whose public fields stay null until set; subclasses may override the getters
     * instead, as SystemVideoErrorImp does.
     */
    protected static  class VideoErrorImp implements VideoError {
        public String errorCode;
        public String errorMsg;

        public VideoErrorImp() {
        }

        @Override
        public String getErrorCode() {
            return errorCode;
        }

        @Override
        public String getErrorMsg() {
            return errorMsg;
        }
    }

    protected VideoPlayerService.Category category;
    /**
     * Only one listener is kept, so setting another replaces it. SystemVideoPlayer sends no
     * reports while this is null.
     */
    protected VideoPlayerCallback videoPlayerCallback = null;

    protected abstract String tag();

    public VideoPlayer(VideoPlayerService.Category _category) {
        category = _category;
        // tag() is abstract and runs here before the subclass constructor body, so an override
        // must return its value without relying on subclass fields.
        QiyiLog.d(tag(), "VideoPlayer : " + category);
    }

    public abstract boolean initialize();

    public void setVideoPlayerCallback(VideoPlayerCallback vipc) {
        videoPlayerCallback = vipc;
    }

    public abstract void uninitialize();

    public abstract boolean setSurface(Surface surface);

    public abstract boolean start();
    public abstract boolean stop();
    public abstract boolean pause();
    public abstract boolean resume();
    public abstract boolean wakeup();
    public abstract boolean sleep();
    public abstract long getDuration();
    public abstract long getCurrentPosition();
    public abstract boolean seekTo(long where);

}
