/*
 * Holds the process's current user behind a read-write lock and loads it from a UserCache. On each
 * change it saves the user, has LoginManager sync cookies and tells listeners. Saving happens only
 * after loadCurrentUser has set a cache. The current user is never null, because an empty UserInfo
 * is used before loading and when the cache holds nothing.
 */
package com.iqiyi.passportsdk.internal;

import com.iqiyi.passportsdk.external.UserCache;
import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.model.UserInfo;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * 当前用户：从 UserCache 读出，更换时写回并通知登录状态的变化
 */
public class UserManager {

    private static final UserManager INSTANCE = new UserManager();

    private final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
    private UserCache cache;
    private UserInfo currentUser = new UserInfo();
    /**
     * Copy-on-write lets listeners be notified while others add or remove themselves, without a
     * lock.
     */
    private final CopyOnWriteArrayList<OnUserChangedListener> listeners = new CopyOnWriteArrayList<>();

    /**
     * 当前用户被更换时的通知
     */
    public interface OnUserChangedListener {
        void onUserChanged(UserInfo oldUser, UserInfo newUser);
    }

    private UserManager() {
    }

    public static UserManager getInstance() {
        return INSTANCE;
    }

    /**
     * Lets callers hold the read lock across several reads of the user.
     */
    public ReentrantReadWriteLock.ReadLock readLock() {
        return lock.readLock();
    }

    public void loadCurrentUser(UserCache userCache) {
        // The cache is read before the write lock is taken, so a slow load does not block readers.
        UserInfo user = userCache == null ? null : userCache.load();
        lock.writeLock().lock();
        try {
            cache = userCache;
            currentUser = user == null ? new UserInfo() : user;
        } finally {
            lock.writeLock().unlock();
        }
    }

    public UserInfo getCurrentUser() {
        lock.readLock().lock();
        try {
            return currentUser;
        } finally {
            lock.readLock().unlock();
        }
    }

    /**
     * 更换当前用户并保存
     *
     * @param loginCallback 是否为一次新的登录：是则在同步H5 cookie后通知登录成功；
     *                      否则已登录用户的更新通知为用户信息变化
     */
    public void setCurrentUser(UserInfo user, boolean loginCallback) {
        // A null user is ignored, with no save and no notifications.
        if (user == null) {
            return;
        }
        UserInfo lastUser;
        lock.writeLock().lock();
        try {
            lastUser = currentUser;
            currentUser = user;
        } finally {
            lock.writeLock().unlock();
        }
        // Saving, cookie sync and listener calls all run outside the lock, on the caller's thread.
        if (cache != null) {
            cache.save(user);
        }
        // The previous user's cookie_qencry is passed along, or null if that user had no login
        // response.
        String lastAuthcookie = lastUser.getLoginResponse() == null ? null : lastUser.getLoginResponse().cookie_qencry;
        LoginManager.getInstance().tryToSyncCookie(lastAuthcookie, user, loginCallback);
        // When loginCallback is false and the new user is logged in, onLoginUserInfoChanged
        // follows the cookie sync. A logged-out user gets no such call.
        if (!loginCallback && user.getUserStatus() == UserInfo.USER_STATUS.LOGIN) {
            LoginManager.getInstance().onLoginUserInfoChanged();
        }
        for (OnUserChangedListener listener : listeners) {
            listener.onUserChanged(lastUser, user);
        }
    }

    public void addOnUserChangedListener(OnUserChangedListener listener) {
        // Adding the same listener twice keeps a single entry.
        listeners.addIfAbsent(listener);
    }

    public void removeOnUserChangedListener(OnUserChangedListener listener) {
        listeners.remove(listener);
    }
}
