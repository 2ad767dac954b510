/*
 * Base for per-category player services, reached through getInstance, which maps a Category to its
 * singleton. A service is initialized on request with an InitializeCallback. Callbacks wait in a
 * set until notifyInitializeCallback delivers one result to each of them, and createPlayer builds
 * the player for the category.
 */
package com.iqiyi.lemon.service.player;

import com.iqiyi.lemon.common.QiyiLog;

import java.security.InvalidParameterException;
import java.util.HashSet;

public abstract class VideoPlayerService {

    protected Category category = Category.Qiyi;
    protected Status status = Status.Uninitialized;
    protected HashSet<InitializeCallback> initializeCallbackSet = new HashSet<>();

    protected abstract String tag();

    /**
     * Any other category, including null, matches neither branch and throws
     * InvalidParameterException.
     */
    public static synchronized VideoPlayerService getInstance(Category category) {
        if (category == Category.Qiyi) {
            return QiyiVideoPlayerService.getInstance();
        } else if (category == Category.System) {
            return SystemVideoPlayerService.getInstance();
        }

        throw new InvalidParameterException("Category invalid : " + category);
    }

    protected VideoPlayerService(Category _category) {
        category = _category;
        QiyiLog.d(tag(), "VideoPlayerService : " + category);
    }

    public Category getCategory() {
        return category;
    }

    public Status getStatus() {
        return status;
    }

    public static void globalInitialize() {
    }

    public abstract Status initialize(InitializeCallback initializeCallback);

    protected void notifyInitializeCallback(boolean success) {
        // Callbacks are copied and the set cleared under the lock, then invoked outside it. A
        // callback can therefore register again, for example to retry, without touching the set
        // being iterated, and each queued callback gets exactly one result.
        InitializeCallback[] initializeCallbacks = null;

        synchronized (initializeCallbackSet) {
            if (initializeCallbackSet.size() > 0) {
                initializeCallbacks = new InitializeCallback[initializeCallbackSet.size()];
                initializeCallbackSet.toArray(initializeCallbacks);
                initializeCallbackSet.clear();
            }
        }

        if (initializeCallbacks != null) {
            for (InitializeCallback initializeCallback : initializeCallbacks) {
                initializeCallback.onResult(success);
            }
        }
    }

    /**
     * Null callbacks are ignored, and the set keeps a single entry for a callback object added
     * more than once.
     */
    protected void addInitializeCallback(InitializeCallback initializeCallback) {
        if (initializeCallback != null) {
            synchronized (initializeCallbackSet) {
                initializeCallbackSet.add(initializeCallback);
            }
        }
    }

    public abstract VideoPlayer createPlayer();


    public static interface InitializeCallback {
        void onResult(boolean success);
    }

    public enum Category {

        Qiyi(0),
        System(1);

        private int cateCode;

        private Category(int _cateCode) {
            cateCode = _cateCode;
        }

        public int code() {
            return cateCode;
        }
    }

    public enum Status {

        Initialized(0),
        Uninitialized(1),
        Initializing(2);

        private int statusCode;

        private Status(int _statusCode) {
            statusCode = _statusCode;
        }

        public int code() {
            return statusCode;
        }

        /**
         * Reverses code(): 0 gives Initialized, 2 gives Initializing, and any other value, 1
         * included, gives Uninitialized.
         */
        public static Status Get(int code) {
            if (code == Status.Initialized.code()) {
                return Status.Initialized;
            } else if (code == Status.Initializing.code()) {
                return Status.Initializing;
            }

            return Status.Uninitialized;
        }
    }
}
