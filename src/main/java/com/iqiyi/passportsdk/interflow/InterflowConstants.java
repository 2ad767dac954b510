/*
 * Holds the shared names InterflowSdk uses to reach the iqiyi client. These are the client's
 * package name, the service action and class, the activity classes it launches, the intent extra
 * keys sent to those activities, the Bundle keys exchanged over the service, and the business tag
 * for the game entry.
 */
package com.iqiyi.passportsdk.interflow;

public class InterflowConstants {

	/**
	 * Built at class load by replacing each bar with a dot. InterflowSdk compares the host package
	 * against this value and aims the service and launch intents at it, so it must match the
	 * installed client's package exactly.
	 */
	public static final String QIYI_PACKAGE_NAME = "com|qiyi|video".replace('|', '.');

	public static final String ACTION_INTERFLOW_SERVICE = "iqiyi.intent.action.passport.InterflowService";

	public static final String CLASSNAME_INTERFLOW_SERVICE = "com.iqiyi.passportsdk.interflow.core.InterflowService";
	public static final String CLASSNAME_INTERFLOW_TRANSFER_ACTIVITY = "org.velreren.android.video.ui.account.interflow.InterflowTransferActivity";
	public static final String CLASSNAME_INTERFLOW_ACTIVITY = "org.velreren.android.video.ui.account.interflow.InterflowActivity";
	public static final String CLASSNAME_GAME_TRANSFER_ACTIVITY = "org.velreren.android.video.ui.account.interflow.GameTransferActivity";

	public static final String EXTRA_INTERFLOW_VERSION = "EXTRA_INTERFLOW_VERSION";
	public static final String EXTRA_INTERFLOW_PACKAGE = "EXTRA_INTERFLOW_PACKAGE";
	public static final String EXTRA_INTERFLOW_REQUEST_ID = "EXTRA_INTERFLOW_REQUEST_ID";
	public static final String EXTRA_INTERFLOW_OBJ = "EXTRA_INTERFLOW_OBJ";
	public static final String EXTRA_INTERFLOW_BIZ = "EXTRA_INTERFLOW_BIZ";
	public static final String EXTRA_INTERFLOW_ENTRY = "EXTRA_INTERFLOW_ENTRY";

	/**
	 * KEY_ names are Bundle keys carried inside service transactions, unlike the EXTRA_ intent
	 * extras above; the KEY_INFO_ entries are the fields of the user-info Bundle.
	 */
	public static final String KEY_INTERFLOW_VERSION = "KEY_INTERFLOW_VERSION";
	public static final String KEY_INTERFLOW_REQUEST_ID = "KEY_INTERFLOW_REQUEST_ID";
	public static final String KEY_INTERFLOW_OBJ = "KEY_INTERFLOW_OBJ";


	public static final String KEY_INFO_ISLOGIN = "KEY_INFO_ISLOGIN";
	public static final String KEY_INFO_UNAME = "KEY_INFO_UNAME";
	public static final String KEY_INFO_UICON = "KEY_INFO_UICON";

	public static final String BIZ_GAME = "BIZ_GAME";
}
