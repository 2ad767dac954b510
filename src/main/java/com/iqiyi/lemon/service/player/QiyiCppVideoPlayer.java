/*
 * Java side of one native player, identified by playerId and the JniBridge ticket it was created
 * with. Every control call forwards to a native method together with category.code() and playerId.
 * Player events come back through onCallback, where msg0 names the event and msg1 carries its
 * payload; they are turned into calls on videoPlayerCallback. initialize must succeed before
 * events are delivered, because until then the ticket has a null callback and JniBridge drops the
 * messages; uninitialize removes the ticket again.
 */
package com.iqiyi.lemon.service.player;

import android.view.Surface;

import com.google.gson.Gson;
import com.iqiyi.lemon.common.QiyiLog;

public class QiyiCppVideoPlayer extends QiyiVideoPlayer implements JniBridge.JniCallback {

    protected int playerId = -1;
    protected int jniBridgeTicket = -1;

    @Override
    protected String tag() {
        return "QiyiCppVideoPlayer";
    }

    public QiyiCppVideoPlayer(int playerId, int jniBridgeTicket) {
        super(VideoPlayerService.Category.Qiyi);
        this.playerId = playerId;
        this.jniBridgeTicket = jniBridgeTicket;
        QiyiLog.d(tag(), "QiyiCppVideoPlayer : " + this.playerId + ", " + this.jniBridgeTicket);
    }

    /**
     * These must stay final and set to literals, because onCallback uses them as case labels and a
     * switch on String only accepts compile-time constants.
     */
    protected final String EventKeyOnPrepared = "EventKeyOnPrepared";
    protected final String EventKeyOnStarted = "EventKeyOnStarted";
    protected final String EventKeyOnPaused = "EventKeyOnPaused";
    protected final String EventKeyOnStopped = "EventKeyOnStopped";
    protected final String EventKeyOnCompleted = "EventKeyOnCompleted";
    protected final String EventKeyOnError = "EventKeyOnError";
    protected final String EventKeyOnBufferStart = "EventKeyOnBufferStart";
    protected final String EventKeyOnBufferEnd = "EventKeyOnBufferEnd";
    protected final String EventKeyOnVideoSizeChanged = "EventKeyOnVideoSizeChanged";
    protected final String EventKeyOnSeekCompleted = "EventKeyOnSeekCompleted";
    protected final String EventKeyOnAdPrepared = "EventKeyOnAdPrepared";

    @Override
    public void onCallback(String msg0, String msg1, String tag, int ticket) {
        QiyiLog.d(tag(), "onCallback : " + msg0 + ", " + msg1 + ", " + tag + ", " + ticket);
        if (videoPlayerCallback == null) {
            return;
        }
        switch (msg0) {
            case EventKeyOnPrepared:
                videoPlayerCallback.onPrepared();
                break;

            case EventKeyOnStarted:
                // msg1 "0" means not started, so no callback; any other integer fires onStarted. A
                // non-numeric msg1 throws NumberFormatException, which this method does not catch.
                boolean isOnStarted = Integer.parseInt(msg1) != 0;
                if (isOnStarted) {
                    videoPlayerCallback.onStarted();
                }
                break;

            case EventKeyOnPaused:
                videoPlayerCallback.onPaused();
                break;

            case EventKeyOnStopped:
                videoPlayerCallback.onStopped();
                break;

            case EventKeyOnCompleted:
                videoPlayerCallback.onCompleted();
                break;

            case EventKeyOnError:
                try {
                    // msg1 is JSON whose keys match the QiyiVideoErrorImp fields; if parsing
                    // throws, the error is printed and onError is not called.
                    Gson gson = new Gson();
                    QiyiVideoPlayer.QiyiVideoErrorImp videoErrorImp = gson.fromJson(msg1, QiyiVideoErrorImp.class);
                    videoPlayerCallback.onError(videoErrorImp);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case EventKeyOnBufferStart:
                videoPlayerCallback.onBufferStart();
                break;

            case EventKeyOnBufferEnd:
                videoPlayerCallback.onBufferEnd();
                break;

            case EventKeyOnVideoSizeChanged:
                // msg1 is "width,height": "1920,1080" gives onVideoSizeChanged(1920, 1080). Any
                // other number of parts is ignored; a non-numeric part throws
                // NumberFormatException.
                String[] split = msg1.split(",");
                if (split != null && split.length == 2) {
                    int width = Integer.valueOf(split[0]);
                    int height = Integer.valueOf(split[1]);
                    videoPlayerCallback.onVideoSizeChanged(width, height);
                }
                break;

            case EventKeyOnSeekCompleted:
                videoPlayerCallback.onSeekCompleted();
                break;
            case EventKeyOnAdPrepared:
                // Only callbacks that implement QiyiVideoPlayerCallback receive ad events; plain
                // VideoPlayerCallback implementations never see them.
                if (videoPlayerCallback instanceof QiyiVideoPlayerCallback) {
                    ((QiyiVideoPlayerCallback) videoPlayerCallback).onAdPrepared();
                }
                break;

            default:
                break;
        }
    }

    @Override
    public boolean initialize() {
        QiyiLog.d(tag(), "initialize");
        // The ticket is bound to this player only after native init reports success; on failure
        // events keep going to the null callback and are dropped.
        boolean initRst = PlayerInit(category.code(), playerId);
        if (initRst) {
            JniBridge.updateJniBridgeCallback(jniBridgeTicket, this, false);
        }
        return initRst;
    }

    @Override
    public void uninitialize() {
        QiyiLog.d(tag(), "uninitialize");
        // The ticket is removed before the native teardown, so events raised during teardown are
        // not delivered.
        JniBridge.unregisterJniBridgeTicket(jniBridgeTicket);
        PlayerUninit(category.code(), playerId);
    }

    @Override
    public boolean setSurface(Surface surface) {
        QiyiLog.d(tag(), "setSurface : " + surface);
        return PlayerSetSurface(category.code(), playerId, surface);
    }

    @Override
    public boolean start() {
        QiyiLog.d(tag(), "start");
        return PlayerStart(category.code(), playerId);
    }

    @Override
    public boolean stop() {
        QiyiLog.d(tag(), "stop");
        return PlayerStop(category.code(), playerId);
    }

    @Override
    public boolean pause() {
        QiyiLog.d(tag(), "pause");
        return PlayerPause(category.code(), playerId);
    }

    @Override
    public boolean resume() {
        QiyiLog.d(tag(), "resume");
        return PlayerResume(category.code(), playerId);
    }

    @Override
    public long getDuration() {
        return PlayerGetDuration(category.code(), playerId);
    }

    @Override
    public long getCurrentPosition() {
        return PlayerGetCurrentPosition(category.code(), playerId);
    }

    @Override
    public boolean seekTo(long seek) {
        QiyiLog.d(tag(), "seekTo : " + seek);
        return PlayerSeekTo(category.code(), playerId, seek);
    }

    @Override
    public boolean wakeup() {
        QiyiLog.d(tag(), "wakeup");
        return PlayerWakeup(category.code(), playerId);
    }

    @Override
    public boolean sleep() {
        QiyiLog.d(tag(), "sleep");
        return PlayerSleep(category.code(), playerId);
    }

    @Override
    public boolean prepareVod(String vid, String params) {
        QiyiLog.d(tag(), "prepareVod : " + vid + ", " + params);
        return QiyiPlayerPrepareVod(category.code(), playerId, vid, params);
    }

    @Override
    public boolean prepareUrl(String url) {
        QiyiLog.d(tag(), "prepareUrl : " + url);
        return QiyiPlayerPrepareUrl(category.code(), playerId, url);
    }

    /**
     * Every native method takes the category code and playerId so the library can locate the
     * player instance.
     */
    protected native boolean PlayerInit(int category, int playerId);

    protected native void PlayerUninit(int category, int playerId);

    protected native boolean PlayerSetSurface(int category, int playerId, Surface surface);

    protected native boolean PlayerStart(int category, int playerId);

    protected native boolean PlayerStop(int category, int playerId);

    protected native boolean PlayerPause(int category, int playerId);

    protected native boolean PlayerResume(int category, int playerId);

    protected native long PlayerGetDuration(int category, int playerId);

    protected native long PlayerGetCurrentPosition(int category, int playerId);

    protected native boolean PlayerSeekTo(int category, int playerId, long seek);

    protected native boolean PlayerWakeup(int category, int playerId);

    protected native boolean PlayerSleep(int category, int playerId);

    protected native boolean QiyiPlayerPrepareVod(int category, int playerId, String vid, String params);

    protected native boolean QiyiPlayerPrepareUrl(int category, int playerId, String url);

}
