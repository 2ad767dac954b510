/*
 * Stand-in for the Huawei push SDK's event receiver, the base the app's receiver extends.
 */
package com.huawei.android.pushagent.api;

import com.huawei.android.pushagent.PushReceiver;

public abstract class PushEventReceiver extends PushReceiver {
}
