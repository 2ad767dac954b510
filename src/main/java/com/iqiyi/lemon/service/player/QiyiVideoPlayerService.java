/*
 * Lazily creates one shared Qiyi player service, and it is always the native
 * QiyiCppVideoPlayerService; getInstance is synchronized.
 */
package com.iqiyi.lemon.service.player;

public abstract class QiyiVideoPlayerService extends VideoPlayerService {

    private static QiyiVideoPlayerService instance;

    public static synchronized QiyiVideoPlayerService getInstance() {
        if (instance == null) {
            instance = new QiyiCppVideoPlayerService();
        }
        return instance;
    }

    protected QiyiVideoPlayerService() {
        super(VideoPlayerService.Category.Qiyi);
    }
}
