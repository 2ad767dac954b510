/*
 * Provides the vendor-specific side of push handling for PushTypeUtils. It holds a static table
 * from each push type's value to a PushTypeEntity (type, channel, bit and two parsers), and it
 * passes start and stop requests to each vendor's service manager. KPush.init installs an instance
 * as PushTypeUtils' implementation. stopWork reads the active type list from KPush.INSTANCE, so
 * what it stops depends on the types KPush currently reports.
 */
package com.iqiyi.commom;

import android.content.Context;

import com.iqiyi.commom.data.PushTypeEntity;
import com.iqiyi.commom.log.LogUtils;
import com.iqiyi.commom.parser.MessageParser;
import com.iqiyi.commom.sharepreference.QiyiPrefUtils;
import com.iqiyi.hwpush.manager.HwPushServiceManager;
import com.iqiyi.hwpush.parser.HwNotificationMessageParser;
import com.iqiyi.impushservice.manager.ImPushServiceManager;
import com.iqiyi.impushservice.parser.QiyiMessageParser;
import com.iqiyi.mipush.manager.MiPushServiceManager;
import com.iqiyi.oppush.manager.OpPushServiceManager;
import com.iqiyi.pushservice.PushType;
import com.iqiyi.pushservice.PushTypeUtils;
import com.iqiyi.vivopush.manager.VivoPushServiceManager;

import java.util.HashMap;

public class ChannelPushManager implements PushTypeUtils.PushTypeImplement{

    private static final String TAG = "ChannelPushManager";

    /**
     * Keyed by PushType.value(). PEC has no entry, even though the start and stop paths handle it.
     * HW_PUSH is the only entry whose two parser arguments differ. TIGASE passes the same
     * QiyiMessageParser for both, and the other vendors share one MessageParser.
     */
    private static HashMap<Integer, PushTypeEntity> sPushDataList = new HashMap<Integer, PushTypeEntity>();

    static {
        QiyiMessageParser tigaseParser = new QiyiMessageParser();
        sPushDataList.put(PushType.TIGASE_PUSH.value(), new PushTypeEntity(PushType.TIGASE_PUSH, PushTypeUtils.CHANNEL_IM_PUSH, PushTypeUtils.BIT_TIGASE_PUSH, tigaseParser, tigaseParser));
        MessageParser defaultMessageParser = new MessageParser();
        HwNotificationMessageParser hwParser = new HwNotificationMessageParser();
        sPushDataList.put(PushType.MI_PUSH.value(), new PushTypeEntity(PushType.MI_PUSH, PushTypeUtils.CHANNEL_MI_PUSH, PushTypeUtils.BIT_MI_PUSH, defaultMessageParser, defaultMessageParser));
        sPushDataList.put(PushType.HW_PUSH.value(), new PushTypeEntity(PushType.HW_PUSH, PushTypeUtils.CHANNEL_HW_PUSH, PushTypeUtils.BIT_HW_PUSH, defaultMessageParser, hwParser));
        sPushDataList.put(PushType.FLYME_PUSH.value(), new PushTypeEntity(PushType.FLYME_PUSH, PushTypeUtils.CHANNEL_FLYME_PUSH, PushTypeUtils.BIT_FLYME_PUSH, defaultMessageParser, defaultMessageParser));
        sPushDataList.put(PushType.OP_PUSH.value(), new PushTypeEntity(PushType.OP_PUSH, PushTypeUtils.CHANNEL_OPPO_PUSH, PushTypeUtils.BIT_OPPO_PUSH, defaultMessageParser, defaultMessageParser));
        sPushDataList.put(PushType.VIVO_PUSH.value(), new PushTypeEntity(PushType.VIVO_PUSH, PushTypeUtils.CHANNEL_VIVO_PUSH, PushTypeUtils.BIT_VIVO_PUSH, defaultMessageParser, defaultMessageParser));
    }

    @Override
    public void startWork(final Context context, PushType mPushType) {
        // A null mPushType makes this switch throw NullPointerException.
        switch (mPushType) {
            case MI_PUSH:
                MiPushServiceManager.startWork(context);
                break;
            case TIGASE_PUSH:
            case PEC:
                // The IM service starts only when the allow flag was false. The flag is set first,
                // so later calls for TIGASE or PEC do not start it again.
                if (!QiyiPrefUtils.getAllowQiyiPushService(context)) {
                    QiyiPrefUtils.setAllowQiyiPushService(context, true);
                    // The start runs on a new thread named push-start-im, so startWork returns
                    // without waiting for it.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            ImPushServiceManager.startWork(false);
                        }
                    },"push-start-im").start();
                }
                break;
            case HW_PUSH:
                HwPushServiceManager.startWork(context);
                break;
            // Flyme needs no start or stop action here.
            case FLYME_PUSH:
                break;
            case VIVO_PUSH:
                VivoPushServiceManager.startWork(context);
                break;
            case OP_PUSH:
                OpPushServiceManager.startWork(context);
                break;
            default:
                LogUtils.logd(TAG, "gStartWork error type = " + mPushType);
                break;
        }
    }

    @Override
    public void stopWork(Context context) {
        // Stops every type KPush reports, taken from its in-memory list or from preferences. This
        // needs a non-null list, because the loop cannot iterate null.
        for (PushType pushType : KPush.INSTANCE.getPushType()) {
            switch (pushType) {
                case MI_PUSH:
                    MiPushServiceManager.stopWork(context);
                    break;
                case HW_PUSH:
                    HwPushServiceManager.stopWork(context);
                    break;
                case TIGASE_PUSH:
                case PEC:
                    // TIGASE and PEC share the IM service, so a list that holds both calls
                    // ImPushServiceManager.stopWork twice.
                    ImPushServiceManager.stopWork();
                    break;
                case FLYME_PUSH:
                    break;
                case VIVO_PUSH:
                    VivoPushServiceManager.stopWork(context);
                    break;
                case OP_PUSH:
                    OpPushServiceManager.stopWork();
                    break;
                default:
                    LogUtils.logd(TAG, "gStop error type = " + pushType);
                    break;
            }
        }
    }

    @Override
    public boolean isSupportedPushType(PushType pushType) {
        boolean supported = false;
        // Every constant listed here returns true, and any other PushType returns false.
        switch (pushType) {
            case VIVO_PUSH:
            case OP_PUSH:
            case FLYME_PUSH:
            case HW_PUSH:
            case MI_PUSH:
            case TIGASE_PUSH:
            case PEC:
                supported = true;
                break;
        }
        return supported;
    }

    @Override
    public HashMap<Integer, PushTypeEntity> getSupportEntities() {
        // Returns the shared static map itself, so changes made through it are seen by every
        // caller.
        return sPushDataList;
    }

}
