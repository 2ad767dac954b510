/*
 * Adapts Android's MediaPlayer to the VideoPlayer contract. initialize creates the MediaPlayer and
 * registers this object as its listener for every event, so MediaPlayer events come back through
 * the on* methods here and are passed on to videoPlayerCallback. Each control method checks
 * mediaPlayer first, so calls made before initialize or after uninitialize return false or 0 and
 * never reach the platform player. A playback runs initialize, setSurface, prepareFile, waits for
 * onPrepared, then start; both stop and natural completion report onStopped.
 */
package com.iqiyi.lemon.service.player;

import android.media.MediaPlayer;
import android.view.Surface;

import com.iqiyi.lemon.common.QiyiLog;

public class SystemVideoPlayer extends VideoPlayer implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnVideoSizeChangedListener, MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnInfoListener {

    /**
     * Null until initialize and again after uninitialize; every null check in this class relies on
     * that.
     */
    protected MediaPlayer mediaPlayer;

    public SystemVideoPlayer(VideoPlayerService.Category category) {
        super(category);
    }

    @Override
    protected String tag() {
        return "SystemVideoPlayer";
    }

    @Override
    public boolean initialize() {
        QiyiLog.d(tag(), "initialize");

        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnVideoSizeChangedListener(this);
        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaPlayer.setOnSeekCompleteListener(this);
        mediaPlayer.setOnInfoListener(this);

        return true;
    }

    @Override
    public void uninitialize() {
        QiyiLog.d(tag(), "uninitialize");

        // release frees the native player, and nulling the field makes a second uninitialize a
        // no-op and turns later calls into false returns.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public boolean setSurface(Surface surface) {
        QiyiLog.d(tag(), "setSurface : " + surface);

        if (mediaPlayer != null) {
            mediaPlayer.setSurface(surface);
            return true;
        }

        return false;
    }

    @Override
    public boolean start() {
        QiyiLog.d(tag(), "start");

        if (mediaPlayer != null) {
            QiyiLog.d(tag(), "start 00 : " + mediaPlayer.isPlaying());
            mediaPlayer.start();
            QiyiLog.d(tag(), "start 11 : " + mediaPlayer.isPlaying());
            // onStarted is reported as soon as MediaPlayer.start returns, not from a MediaPlayer
            // event, so the listener hears it synchronously on the caller's thread.
            if (videoPlayerCallback != null) {
                videoPlayerCallback.onStarted();
            }
            return true;
        }

        return false;
    }

    @Override
    public boolean stop() {
        QiyiLog.d(tag(), "stop");

        if (mediaPlayer != null) {
            QiyiLog.d(tag(), "stop 00 : " + mediaPlayer.isPlaying());
            mediaPlayer.stop();
            QiyiLog.d(tag(), "stop 11 : " + mediaPlayer.isPlaying());
            // VideoPlayController reacts to this onStopped by releasing this player after a short
            // delay.
            if (videoPlayerCallback != null) {
                videoPlayerCallback.onStopped();
            }
            return true;
        }

        return false;
    }

    @Override
    public boolean pause() {
        QiyiLog.d(tag(), "pause");

        // pause sends no onPaused; only start and stop report to the callback.
        if (mediaPlayer != null) {
            mediaPlayer.pause();
            return true;
        }

        return false;
    }

    @Override
    public boolean resume() {
        QiyiLog.d(tag(), "resume");

        if (mediaPlayer != null) {
            // MediaPlayer resumes a paused player through start, so resume and wakeup both use it.
            mediaPlayer.start();
            return true;
        }

        return false;
    }

    @Override
    public long getDuration() {
        if (mediaPlayer != null) {
            return mediaPlayer.getDuration();
        }

        return 0;
    }

    @Override
    public long getCurrentPosition() {
        if (mediaPlayer != null) {
            return mediaPlayer.getCurrentPosition();
        }

        return 0;
    }

    @Override
    public boolean seekTo(long position) {
        QiyiLog.d(tag(), "seekTo : " + position);

        if (mediaPlayer != null) {
            // MediaPlayer.seekTo takes its millisecond position as an int, so the long is narrowed
            // with a cast.
            mediaPlayer.seekTo((int) position);
            return true;
        }

        return false;
    }

    @Override
    public boolean wakeup() {
        QiyiLog.d(tag(), "wakeup");

        if (mediaPlayer != null) {
            mediaPlayer.start();
            return true;
        }

        return false;
    }

    @Override
    public boolean sleep() {
        QiyiLog.d(tag(), "sleep");

        if (mediaPlayer != null) {
            mediaPlayer.pause();
            return true;
        }

        return false;
    }

    /**
     * This is not part of the VideoPlayer contract; VideoPlayController casts to this class to
     * call it. Preparation is asynchronous: true only means setDataSource and prepareAsync were
     * accepted, and onPrepared signals readiness later. Any exception, such as one for an
     * unreadable path, is logged and returned as false.
     */
    public boolean prepareFile(String filePath) {
        QiyiLog.d(tag(), "prepareFile : " + filePath);

        if (mediaPlayer != null) {
            try {
                mediaPlayer.setDataSource(filePath);
                mediaPlayer.prepareAsync();
                return true;
            } catch (Exception e) {
                QiyiLog.w(tag(), "prepareFile : " + filePath + ", " + e);
                return false;
            }
        }

        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        QiyiLog.d(tag(), "onPrepared");

        if (videoPlayerCallback != null) {
            videoPlayerCallback.onPrepared();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        QiyiLog.d(tag(), "onCompletion");

        // Completion is reported as completed and then stopped, so the controller runs the same
        // teardown after a natural end as after stop.
        if (videoPlayerCallback != null) {
            videoPlayerCallback.onCompleted();
            videoPlayerCallback.onStopped();
        }
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        QiyiLog.d(tag(), "onError : " + what + ", " + extra);

        // Returning true marks the error as handled. Under MediaPlayer's contract, the false
        // return taken when no callback is set makes MediaPlayer call onCompletion next.
        if (videoPlayerCallback != null) {
            videoPlayerCallback.onError(new SystemVideoErrorImp(what, extra));
            return true;
        }

        return false;
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mediaPlayer, int width, int height) {
        QiyiLog.d(tag(), "onVideoSizeChanged : " + width + ", " + height);

        if (videoPlayerCallback != null) {
            videoPlayerCallback.onVideoSizeChanged(width, height);
        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mediaPlayer, int percent) {
        QiyiLog.d(tag(), "onBufferingUpdate : " + percent);

        if (videoPlayerCallback != null) {
            // Only the two ends of the range are passed on: 0 as buffer start and 100 as buffer
            // end. A value such as 45 produces no callback.
            if (percent == 0) {
                videoPlayerCallback.onBufferStart();
            } else if (percent == 100) {
                videoPlayerCallback.onBufferEnd();
            }
        }
    }

    @Override
    public void onSeekComplete(MediaPlayer mediaPlayer) {
        QiyiLog.d(tag(), "onSeekComplete");

        if (videoPlayerCallback != null) {
            videoPlayerCallback.onSeekCompleted();
        }
    }

    @Override
    public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
        QiyiLog.d(tag(), "onInfo : " + what + ", " + extra);

        // Returning false tells MediaPlayer the info event was not handled; it is only logged.
        return false;
    }


    /**
     * Holds MediaPlayer's raw what and extra ints and renders them as decimal strings. For
     * example, what 1 and extra -5 give error code "1" and message "-5".
     */
    protected static class SystemVideoErrorImp extends VideoPlayer.VideoErrorImp {

        public int what;
        public int extra;

        public SystemVideoErrorImp(int what, int extra) {
            this.what = what;
            this.extra = extra;
        }

        @Override
        public String getErrorCode() {
            return "" + what;
        }

        @Override
        public String getErrorMsg() {
            return "" + extra;
        }
    }
}
