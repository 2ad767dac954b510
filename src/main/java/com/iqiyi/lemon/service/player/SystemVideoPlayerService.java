/*
 * Provides the singleton service for the System category, whose initialize finishes at once. It
 * stores the callback, marks the status Initialized and notifies callbacks before returning, so
 * the caller's onResult runs synchronously. createPlayer builds a new SystemVideoPlayer on every
 * call.
 */
package com.iqiyi.lemon.service.player;

public class SystemVideoPlayerService extends VideoPlayerService {

    protected SystemVideoPlayerService() {
        super(Category.System);
    }

    @Override
    public String tag() {
        return "SystemVideoPlayerService";
    }

    private static SystemVideoPlayerService instance = null;

    public static synchronized SystemVideoPlayerService getInstance() {
        if (instance == null) {
            instance = new SystemVideoPlayerService();
        }

        return instance;
    }

    @Override
    public VideoPlayer createPlayer() {
        return new SystemVideoPlayer(category);
    }

    @Override
    public Status initialize(InitializeCallback initializeCallback) {
        addInitializeCallback(initializeCallback);
        status = Status.Initialized;
        notifyInitializeCallback(true);

        return status;
    }
}
