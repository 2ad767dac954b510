/*
 * Shared constants and enums for the media scanner: numeric codes for label operations, per-file
 * state flags, delete levels, thread priorities, album source tags, face data sizes and album
 * display names. The enums carry their own numeric or string values, so code that stores or
 * compares these should use those values rather than ordinal() or name().
 */
package com.iqiyi.lemon.service.mediascanner;

public class MediaScanConfig {
    /**
     * LSOP_Num carries 2, which is the count of the two real operations listed before it.
     */
    public enum LabelServiceOp {
        LSOP_Classify(0),
        LSOP_Calendar(1),
        LSOP_Num(2),
        ;
        public int val = 0;

        LabelServiceOp(int _op) {
            this.val = _op;
        }
    }

    /**
     * Each value is a distinct power of two (1 to 64), so each state has its own bit and several
     * can share one int; for example Scanned plus Classified is 2 | 8 = 10.
     */
    public enum MediaFileState {
        MFS_Invalid(1),
        MFS_Scanned(2),
        MFS_Calendared(4),
        MFS_Classified(8),
        MFS_POI(16),
        MFS_FaceClassified(32),
        MFS_GifVideo(64),
        ;

        public int val = 0;

        MediaFileState(int _state) {
            this.val = _state;
        }
    }

    public static String DirScanFileIdPreFix = "DirScanFileId";
    /**
     * Delete levels with codes 0 to 3 in the listed order; MediaScannerService.deleteMediaFile
     * passes Delete_App.
     */
    public enum DeleteFlag {
        Delete_Not(0),
        Delete_App(1),
        Delete_Cache(2),
        Delete_Perm(3),
        ;

        private int flag;
        DeleteFlag(int _flag) { this.flag = _flag; }
        public int getFlag() { return this.flag; }
    }

    public static class FaceService {
        /**
         * A face bounding box takes 4 ints and a face feature vector takes 128 floats.
         */
        public static int FaceBoundingBoxIntNum = 4;
        public static int FaceFeatureFloatNum = 128;
    }

    /**
     * Max and Min equal Java's Thread.MAX_PRIORITY (10) and Thread.MIN_PRIORITY (1); Default is 3.
     */
    public enum ServiceThreadPriority {
        Max(10),
        Default(3),
        Min(1),
        ;

        private int priority;
        ServiceThreadPriority(int _priority) { this.priority = _priority; }
        public int getPriority() { return this.priority; }
    }

    /**
     * Classify is stored as "SceneClassify", not as its constant name, so map strings with from()
     * rather than valueOf().
     */
    public enum AlbumSource {
        Calendar("Calendar"),
        POI("POI"),
        Classify("SceneClassify"),
        FaceClassify("FaceClassify"),
        GifVideo("GifVideo"),
        UserCreate("UserCreate"),
        ;

        private String source;
        AlbumSource(String _source) { this.source = _source; }
        public String getSource() { return this.source; }

        /**
         * Linear, case-sensitive search over the six constants; an unknown string or null returns
         * null, because equals(null) is false.
         */
        public static AlbumSource from(String _source) {
            for (AlbumSource as: new AlbumSource[]{Calendar, POI, Classify, FaceClassify, GifVideo, UserCreate}) {
                if (as.source.equals(_source)) {
                    return as;
                }
            }
            return null;
        }
    }

    /**
     * Display names for albums. CategoryUserCreatePrefix is joined with a timestamp to build the
     * category of user-created albums.
     */
    public static class AlbumName {
        public static String ClassifyPersonCategoryDefault = "未命名";
        public static String ClassifyIDCardName = "身份证";
        public static String ClassifyCreditCardName = "银行卡";
        public static String ClassifyPassportName = "护照";
        public static String ClassifyCredentialsName = "证件照";
        public static String ClassifyDriverLisenceName = "驾驶证";
        public static String ClassifyChatSnapshot = "聊天截图";
        public static String ClassifyVideoName = "视频";
        public static String ClassifyPersonName = "人物";
        public static String ClassifyGIFName = "表情包";

        public static String CategoryUserCreatePrefix = "user_create_";

    }
}
