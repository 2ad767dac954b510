/*
 * Builds pooled message beans that carry a danmaku action code, where bits above the low 22 mark a
 * module; an action without them gets 0x4c00000 ORed in. Callers take beans from obtain and give
 * them back with release to one shared pool.
 */
package org.velreren.video.module.danmaku.exbean;

import android.support.v4.util.Pools;

import org.velreren.video.module.icommunication.ModuleBean;

/**
 * please use DanmakuExBean.obtain(int) instead;
 * @see #obtain(int)
 */
public class DanmakuExBean extends ModuleBean {

    /**
     * Thread-safe pool that keeps at most 10 released beans; releases beyond that are not kept.
     */
    private static final Pools.SynchronizedPool<DanmakuExBean> sPool =
            new Pools.SynchronizedPool<DanmakuExBean>(10);

    public int mCid;

    private DanmakuExBean(int action) {
        if (checkHasModule(action)) {
            mAction = action;
        } else {
            mAction = action | 0x4c00000;
        }
    }

    /**
     * A reused bean keeps its old fields, so the action is worked out again here; for example, 0x5
     * becomes 0x4c00005 while an action that already has module bits stays as it is.
     */
    public static DanmakuExBean obtain(int action) {
        DanmakuExBean danmakuExBean = sPool.acquire();
        if (danmakuExBean != null) {
            if (checkHasModule(action)) {
                danmakuExBean.mAction = action;
            } else {
                danmakuExBean.mAction = action | 0x4c00000;
            }
        } else {
            danmakuExBean = new DanmakuExBean(action);
        }
        return danmakuExBean;
    }

    public static void release(DanmakuExBean danmakuExBean) {
        sPool.release(danmakuExBean);
    }

    // An action already carries a module id when any bit above the low 22 bits is set
    private static boolean checkHasModule(int action) {
        return (action & ~0x3fffff) > 0;
    }

}
