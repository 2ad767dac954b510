/*
 * The app hands over its parameters through init and its channel list through setPushType, and
 * starts and stops the client with startWork and stopWork. setPECListener takes an untyped Object.
 */
package com.iqiyi.pushservice;

import android.content.Context;

import java.util.List;

/**
 * The push client as the app drives it.
 */
public interface IPush {

    void init(Context context, BasicPushParam basicPushParam);

    void setPushType(List<PushType> pushTypes);

    List<PushType> getPushType();

    void startWork(Context context);

    void stopWork();

    void debuggable(boolean isDebug);

    void enableNotification(boolean isEnabled);

    String getIqiyiToken(Context context);

    void setPECListener(Object listener);

    boolean isSupportVivo();
}
