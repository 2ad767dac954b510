/*
 * A fallback communication that only logs. getDataFromModule always returns null, sendDataToModule
 * never invokes the callback, and the module name it reports is "empty".
 */
package org.velreren.video.module.icommunication;

import org.velreren.android.corejar.debug.DebugLog;

public class EmptyCommunication<T extends ModuleBean> extends BaseCommunication<T>{

	public final static String TAG = "EmptyCommunication";
	@Override
	public <V> V getDataFromModule(T moduleBean) {
		DebugLog.i(TAG, "EmptyCommunication->getMessage!");
		return null;
	}
	
	@Override
	public <V> void sendDataToModule(T moduleBean, Callback<V> callBack) {
		DebugLog.i(TAG, "EmptyCommunication-->sendMessage!");
	}
	
	@Override
	public String getModuleName() {
		return "empty";
	}
}
