/*
 * Base for Qiyi players: it adds video-id and URL preparation, an ad-ready callback and a
 * JSON-backed error type.
 */
package com.iqiyi.lemon.service.player;

public abstract class QiyiVideoPlayer extends VideoPlayer {

    public QiyiVideoPlayer(VideoPlayerService.Category category) {
        super(category);
    }

    public interface QiyiVideoPlayerCallback extends VideoPlayerCallback {

        void onAdPrepared();

    }

    abstract public boolean prepareVod(String vid, String params);

    abstract public boolean prepareUrl(String url);

    /**
     * Filled by Gson from the error JSON, whose field names match these fields. getErrorCode joins
     * business and type: business 3, type 12 gives "3_12".
     */
    protected static class QiyiVideoErrorImp extends VideoPlayer.VideoErrorImp {

        public int business;

        public int type;

        public String details;

        public String extend_info;

        public QiyiVideoErrorImp() {
        }

        @Override
        public String getErrorCode() {
            return business + "_" + type;
        }

        @Override
        public String getErrorMsg() {
            return details;
        }
    }


}
