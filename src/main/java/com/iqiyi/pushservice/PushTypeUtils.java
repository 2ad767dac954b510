/*
 * Singleton enum that looks up PushTypeEntity records by PushType and uses them to parse messages,
 * build channel bit masks and start or stop push services. setPtImplement must run before any
 * lookup. It stores the implementation and copies its entity map into a static field, and the
 * static helpers read that field.
 */
package com.iqiyi.pushservice;

import android.content.Context;

import com.iqiyi.commom.consts.DataConst;
import com.iqiyi.commom.data.PushMessageEntity;
import com.iqiyi.commom.data.PushTypeEntity;
import com.iqiyi.commom.log.LogUtils;
import com.iqiyi.commom.sharepreference.QiyiPrefUtils;

import java.util.HashMap;
import java.util.List;

public enum PushTypeUtils {
    INSTANCE;

    //消息渠道位
    public static final int BIT_MI_PUSH = 1;
    public static final int BIT_HW_PUSH = 2;
    public static final int BIT_TIGASE_PUSH = 5;
    public static final int BIT_FLYME_PUSH = 7;
    public static final int BIT_OPPO_PUSH = 9;

    public static final int BIT_VIVO_PUSH = 11;


    //消息渠道
    public static final int CHANNEL_FLYME_PUSH = 7;
    public static final int CHANNEL_IM_PUSH = 2;
    public static final int CHANNEL_MI_PUSH = 4;
    public static final int CHANNEL_HW_PUSH = 5;
    public static final int CHANNEL_OPPO_PUSH = 8;

    public static final int CHANNEL_VIVO_PUSH = 9;


    private static final int DATA_ERROR = -1;

    private static final String TAG = "PushTypeUtils";

    /**
     * Keyed by PushType.value(); static, so every caller shares the map last installed through
     * setPtImplement.
     */
    private static HashMap<Integer, PushTypeEntity> supportEntities;

    public void setPtImplement(PushTypeImplement ptImplement) {
        this.ptImplement = ptImplement;
        // Replaces the whole map with the one the new implementation returns.
        supportEntities = ptImplement.getSupportEntities();
    }

    private PushTypeImplement ptImplement;

    public interface PushTypeImplement {
        public boolean isSupportedPushType(PushType pushType);

        public HashMap<Integer, PushTypeEntity> getSupportEntities();

        public void startWork(Context context, PushType pushType);

        public void stopWork(Context context);
    }

    /**
     * Picks the pass-through or notification parser of the type's entity; an unsupported type or
     * any other message type yields an entity built from an empty string, never null.
     */
    public PushMessageEntity parseMessage(String source, PushType pushType, DataConst.MessageType messageType) {
        PushTypeEntity typeEntity = getPushTypeEntity(pushType);
        if (typeEntity != null) {
            if (messageType == DataConst.MessageType.MESSAGE_TYPE_PASS_THROUGH) {
                return typeEntity.getPassThroughParser().parseMessageEntity(source);
            } else if (messageType == DataConst.MessageType.MESSAGE_TYPE_NOTIFICATION) {
                return typeEntity.getNotificationParser().parseMessageEntity(source);
            }
        }
        return new PushMessageEntity("");
    }

    public void startPushService(Context context, List<PushType> pushTypes) {

        // A null implementation also aborts here, with only a log line.
        if (pushTypes == null || pushTypes.size() == 0 || ptImplement == null) {
            LogUtils.logd(TAG, "gStartWork error type empty");
            return;
        }

        // The preference is cleared once before the loop, so it is already false when each type's
        // startWork runs.
        QiyiPrefUtils.setAllowQiyiPushService(context, false);
        for (PushType pushType : pushTypes) {
            ptImplement.startWork(context, pushType);
        }
    }

    public void stopPushService(Context context) {
        if (ptImplement != null) {
            ptImplement.stopWork(context);
        }
    }


    /**
     * ORs one bit per supported type; types with bit positions 1 and 11 give 2 | 2048 = 2050.
     * Unsupported types are skipped, and null or empty input gives 0.
     */
    public static int getAllTypesBinary(List<PushType> types) {

        int allPushType = 0;

        if (types == null || types.size() == 0) {
            return allPushType;
        }

        for (PushType pushType : types) {
            PushTypeEntity pushTypeEntity = getPushTypeEntity(pushType);
            if (pushTypeEntity != null) {
                allPushType |= 1 << pushTypeEntity.getBitPush();
            }
        }

        return allPushType;
    }

    public static int getTypeBinary(PushType type) {
        PushTypeEntity pushTypeEntity = getPushTypeEntity(type);
        if (pushTypeEntity != null) {
            return 1 << pushTypeEntity.getBitPush();
        }
        // -1 has every bit set, so callers must test for it before ORing the result into a mask.
        return DATA_ERROR;
    }

    public static PushTypeEntity getPushTypeEntity(PushType pushType) {
        if (supportEntities.containsKey(pushType.value())) {
            return supportEntities.get(pushType.value());
        }
        return null;
    }
}
