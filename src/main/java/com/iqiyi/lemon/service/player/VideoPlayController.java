/*
 * Drives one playback through the VideoPlayStage sequence Idle, Pre, Prepare, Play, Post by
 * calling checkStep whenever something happens: start, player events, EventBus action results and
 * the delayed teardown. Each advance in stepStage is gated by the action ids registered for the
 * current stage, so the stage only moves once that set is empty. Player events arrive through the
 * VideoPlayerCallback methods and are passed on to videoPlayerCallback. Callers set params and
 * surface, then call start; reset returns everything to Idle.
 */
package com.iqiyi.lemon.service.player;

import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import com.iqiyi.lemon.common.QiyiLog;
import com.iqiyi.lemon.utils.StringUtil;

import java.util.HashSet;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VideoPlayController implements VideoPlayer.VideoPlayerCallback {

    private static final String TAG = "VideoPlayController";

    public static class VideoPlayParams {
        public String tvId;
        public String url;
        public String filePath;
    }

    private VideoPlayStage stage;
    private VideoPlayerService.Category category;
    private VideoPlayParams videoPlayParams;
    private VideoPlayer videoPlayer;
    private Surface surface;
    private VideoPlayer.VideoPlayerCallback videoPlayerCallback;
    /**
     * getAndIncrement gives each action id a unique value for this controller, starting at 0.
     */
    private AtomicInteger videoPlayStageActionIdCounter = new AtomicInteger(0);
    /**
     * Holds one id set per stage, indexed by stageIdx; a non-empty set keeps that stage from
     * advancing. Access is guarded by synchronized(this) because registration may come from any
     * thread.
     */
    private HashSet<Integer>[] videoPlayStageActionIds;
    private AtomicBoolean isSleeping = new AtomicBoolean(false);
    private Handler handler = new Handler(Looper.getMainLooper());

    public VideoPlayController() {
        videoPlayStageActionIds = new HashSet[VideoPlayStage.Count.stageIdx];
        for (int i = 0; i < videoPlayStageActionIds.length; ++i) {
            videoPlayStageActionIds[i] = new HashSet<>();
        }
        // reset unregisters the controller and start registers it again, so a controller can be
        // reused after reset.
        EventBus.getDefault().register(this);
    }

    /**
     * Keeps the given stage from being left until a VideoPlayStageActionResult with that stage and
     * the returned id is posted on EventBus. The id must be registered before the controller
     * reaches that stage to hold it there.
     */
    public int registerVideoPlayStageAction(VideoPlayStage _stage) {
        final int actionId = videoPlayStageActionIdCounter.getAndIncrement();
        synchronized (this) {
            videoPlayStageActionIds[_stage.stageIdx].add(actionId);
        }

        return actionId;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVideoPlayStageAction(VideoPlayStageActionResult videoPlayStageActionResult) {
        // Runs on the main thread; checkStep then retries the advance this id may have been
        // holding back.
        if (videoPlayStageActionResult != null) {
            QiyiLog.d(TAG, "onVideoPlayStageAction : " + videoPlayStageActionResult.stage + ", " + videoPlayStageActionResult.actionId);
            synchronized (this) {
                videoPlayStageActionIds[videoPlayStageActionResult.stage.stageIdx].remove(videoPlayStageActionResult.actionId);
            }
            checkStep();
        }
    }

    protected void checkStep() {
        QiyiLog.d(TAG, "checkStep beg : " + stage);

        // Leaving Idle does not go through stepStage, so ids registered for Idle never block
        // anything. Pre starts service initialization, which calls checkStep again once a player
        // exists.
        if (stage == VideoPlayStage.Idle) {
            stage = VideoPlayStage.Pre;
            new InitPlayerServiceRunnable().run();
        } else if (stage == VideoPlayStage.Pre) {
            // On entering Prepare, the surface is attached before preparation. The player type
            // follows the category from setParams: System prepares the file path, and otherwise a
            // non-empty tvId is used before url.
            if (stepStage()) {
                videoPlayer.setSurface(surface);

                if (category == VideoPlayerService.Category.System) {
                    ((SystemVideoPlayer)videoPlayer).prepareFile(videoPlayParams != null ? videoPlayParams.filePath : "");
                } else {
                    if (videoPlayParams != null) {
                        if (!StringUtil.isEmpty(videoPlayParams.tvId)) {
                            ((QiyiVideoPlayer)videoPlayer).prepareVod(videoPlayParams.tvId, null);
                        } else {
                            ((QiyiVideoPlayer)videoPlayer).prepareUrl(videoPlayParams.url);
                        }
                    } else {
                        ((QiyiVideoPlayer)videoPlayer).prepareUrl("");
                    }
                }
            }
        } else if (stage == VideoPlayStage.Prepare) {
            // onPrepared comes back here, and moving to Play starts playback.
            if (stepStage()) {
                videoPlayer.start();
            }
        } else if (stage == VideoPlayStage.Play) {
            // Play and Post only advance. Play moves on after onStopped's teardown, and Post's
            // next index 5 maps back to Idle through from.
            stepStage();
        } else if (stage == VideoPlayStage.Post) {
            stepStage();
        }

        QiyiLog.d(TAG, "checkStep end : " + stage);
    }

    protected boolean stepStage() {
        boolean ret = false;
        synchronized (this) {
            // The emptiness check and the stage write share one lock. For example, at Prepare (2)
            // with no pending ids, the stage becomes from(3), which is Play.
            ret = videoPlayStageActionIds[stage.stageIdx].isEmpty();

            if (ret) {
                stage = VideoPlayStage.from(stage.stageIdx + 1);
            }
        }

        return ret;
    }

    public void reset() {
        QiyiLog.d(TAG, "reset : " + category + ", " + this);
        // Drops any pending init retry and delayed teardown so they cannot touch the player
        // released below.
        handler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
        // The stage returns to Idle and all pending ids are cleared, so the next start begins a
        // fresh run.
        stage = VideoPlayStage.Idle;
        if (videoPlayer != null) {
            videoPlayer.uninitialize();
            videoPlayer = null;
        }
        surface = null;
        isSleeping.set(false);
        synchronized (this) {
            for (int i = 0; i < videoPlayStageActionIds.length; ++i) {
                videoPlayStageActionIds[i].clear();
            }
        }
        videoPlayerCallback = null;
    }

    public void setParams(VideoPlayParams _videoPlayParams) {
        if (_videoPlayParams != null) {
            QiyiLog.d(TAG, "setParams : " + _videoPlayParams.tvId + ", " + _videoPlayParams.url + ", " + _videoPlayParams.filePath);
        } else {
            QiyiLog.d(TAG, "setParams : null");
        }
        videoPlayParams = _videoPlayParams;
        // A non-empty filePath selects the System player; everything else, including null params,
        // selects Qiyi. For example, filePath "a.mp4" gives System, while params with only a url
        // give Qiyi.
        category = (videoPlayParams != null && !StringUtil.isEmpty(videoPlayParams.filePath) ? VideoPlayerService.Category.System : VideoPlayerService.Category.Qiyi);
    }

    public void setSurface(Surface _surface) {
        surface = _surface;
    }

    public void start() {
        QiyiLog.d(TAG, "start");
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // From Idle this starts the whole chain; in any other stage it only retries that stage's
        // advance.
        checkStep();
    }

    public void stop() {
        QiyiLog.d(TAG, "stop");
        // stop acts only during Play; the player's onStopped then schedules the teardown.
        if (stage == VideoPlayStage.Play && videoPlayer != null) {
            videoPlayer.stop();
        }
    }

    public void wakeup() {
        QiyiLog.d(TAG, "wakeup");
        // The flag is recorded in every stage, but the player is only woken during Play, and its
        // surface is reattached before it resumes.
        isSleeping.set(false);
        if (stage == VideoPlayStage.Play && videoPlayer != null) {
            videoPlayer.setSurface(surface);
            videoPlayer.wakeup();
        }
    }

    public void sleep() {
        QiyiLog.d(TAG, "sleep");
        isSleeping.set(true);
        if (stage == VideoPlayStage.Play && videoPlayer != null) {
            videoPlayer.setSurface(null);
            videoPlayer.sleep();
        }
    }

    @Override
    public void onPrepared() {
        QiyiLog.d(TAG, "onPrepared");

        // Advances Prepare to Play and starts playback before listeners hear onPrepared.
        checkStep();

        if (videoPlayerCallback != null) {
            videoPlayerCallback.onPrepared();
        }
    }

    @Override
    public void onStarted() {
        QiyiLog.d(TAG, "onStarted");

        if (videoPlayerCallback != null) {
            videoPlayerCallback.onStarted();
        }
    }

    @Override
    public void onPaused() {
        QiyiLog.d(TAG, "onPaused");

        if (videoPlayerCallback != null) {
            videoPlayerCallback.onPaused();
        }
    }

    @Override
    public void onStopped() {
        QiyiLog.d(TAG, "onStopped");

        // Release is deferred 10 ms on the main looper, so listeners are told about the stop
        // first. checkStep then lets Play advance to Post.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                videoPlayer.setSurface(null);
                videoPlayer.uninitialize();
                checkStep();
            }
        }, 10);

        if (videoPlayerCallback != null) {
            videoPlayerCallback.onStopped();
        }
    }

    @Override
    public void onCompleted() {
        QiyiLog.d(TAG, "onCompleted");

        if (videoPlayerCallback != null) {
            videoPlayerCallback.onCompleted();
        }
    }

    @Override
    public void onError(VideoPlayer.VideoError videoError) {
        QiyiLog.d(TAG, "onError");

        // An error also re-runs checkStep, so the current stage advances if it has no pending ids.
        checkStep();

        if (videoPlayerCallback != null) {
            videoPlayerCallback.onError(videoError);
        }
    }

    @Override
    public void onBufferStart() {
        QiyiLog.d(TAG, "onBufferStart");

        if (videoPlayerCallback != null) {
            videoPlayerCallback.onBufferStart();
        }
    }

    @Override
    public void onBufferEnd() {
        QiyiLog.d(TAG, "onBufferEnd");

        if (videoPlayerCallback != null) {
            videoPlayerCallback.onBufferEnd();
        }
    }

    @Override
    public void onVideoSizeChanged(int width, int height) {
        QiyiLog.d(TAG, "onVideoSizeChanged : " + width + ", " + height);

        if (videoPlayerCallback != null) {
            videoPlayerCallback.onVideoSizeChanged(width, height);
        }
    }

    @Override
    public void onSeekCompleted() {
        QiyiLog.d(TAG, "onSeekCompleted");

        if (videoPlayerCallback != null) {
            videoPlayerCallback.onSeekCompleted();
        }
    }


    /**
     * Lists the stages in run order; stageIdx indexes the action id sets, and Count only gives the
     * number of real stages.
     */
    public enum VideoPlayStage {
        Idle(0),
        Pre(1),
        Prepare(2),
        Play(3),
        Post(4),
        Count(5);

        private int stageIdx;

        VideoPlayStage(int _stageIdx) {
            stageIdx = _stageIdx;
        }

        /**
         * Maps an index back to a stage. Any value outside 1 to 4, including Count's 5, yields
         * Idle, which is how Post wraps around.
         */
        public static VideoPlayStage from(int _stageIdx) {
            VideoPlayStage ret = Idle;
            switch (_stageIdx) {
                case 1:
                    ret = Pre;
                    break;
                case 2:
                    ret = Prepare;
                    break;
                case 3:
                    ret = Play;
                    break;
                case 4:
                    ret = Post;
                    break;
            }

            return ret;
        }
    }

    /**
     * EventBus message that clears an action id for the given stage; actionId must be the value
     * registerVideoPlayStageAction returned.
     */
    public static class VideoPlayStageActionResult {
        public VideoPlayStage stage;
        public int actionId;
    }

    /**
     * Initializes the service for the current category, then creates and wires up a player and
     * calls checkStep again while the stage is still Pre.
     */
    private class InitPlayerServiceRunnable implements Runnable {
        @Override
        public void run() {
            QiyiLog.d(TAG, "InitPlayerServiceRunnable : " + category);
            VideoPlayerService.getInstance(category).initialize(new VideoPlayerService.InitializeCallback() {

                @Override
                public void onResult(boolean success) {
                    // retry after a delay when the service or player could not be set up
                    if (!success || (videoPlayer = VideoPlayerService.getInstance(category).createPlayer()) == null) {
                        // The same category is retried every 2000 ms until a player is created;
                        // reset cancels a pending retry through the handler.
                        handler.postDelayed(new InitPlayerServiceRunnable(), 2000);
                        return;
                    }

                    videoPlayer.initialize();
                    videoPlayer.setVideoPlayerCallback(VideoPlayController.this);
                    checkStep();
                }
            });
        }
    }
}
