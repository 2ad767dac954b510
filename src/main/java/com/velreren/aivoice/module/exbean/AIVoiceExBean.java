/*
 * Carries an AI-voice action code with its callback, bundle and instance id, reusing beans through
 * a shared pool of up to ten. obtain takes a pooled bean or builds one, setting the action code by
 * the same rule either way. release clears the payload fields and hands the bean back, so callers
 * must drop their reference afterwards.
 */
package com.velreren.aivoice.module.exbean;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.util.Pools;

import org.velreren.video.module.action.aivoice.IAIVoiceAction;
import org.velreren.video.module.icommunication.ModuleBean;

public class AIVoiceExBean extends ModuleBean implements Parcelable {
    public IAIVoiceAction functionExecute;
    public Bundle bundle;
    public long instanceID;
    private static final Pools.SynchronizedPool<AIVoiceExBean> sPool = new Pools.SynchronizedPool<>(10);

    public static void release(AIVoiceExBean exBean) {
        exBean.functionExecute = null;
        exBean.bundle = null;
        exBean.instanceID = 0;
        sPool.release(exBean);
    }

    private AIVoiceExBean(int action) {
        // Codes with none of the bits in the mask below set get the fixed flag ORed in.
        if (checkHasModule(action)) {
            mAction = action;
        } else {
            mAction = action | 0x6400000;
        }
    }

    public static AIVoiceExBean obtain(int action) {
        AIVoiceExBean bean = sPool.acquire();
        if (bean != null) {
            if (checkHasModule(action)) {
                bean.mAction = action;
            } else {
                bean.mAction = action | 0x6400000;
            }
        } else {
            bean = new AIVoiceExBean(action);
        }
        return bean;
    }

    private static boolean checkHasModule(int action) {
        // The action counts as having a module when any bit of this mask is set.
        if ((action & 0xF9C00000) > 0) return true;
        return false;
    }


}
