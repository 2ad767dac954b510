/*
 * Final class holding only the action codes for debug-center business requests, numbered
 * consecutively from 769 to 775.
 */
package org.velreren.video.module.action.DebugCenter;

public final class IDebugCenterBizAction {
    public static final int ACTION_DEBUG_BIZ_ACTIVITY_LIFECYCLE = 772;
    public static final int ACTION_DEBUG_BIZ_DOWNLOAD = 773;
    public static final int ACTION_DEBUG_BIZ_GAME = 775;
    public static final int ACTION_DEBUG_BIZ_LOG = 771;
    public static final int ACTION_DEBUG_BIZ_NETWORK = 769;
    public static final int ACTION_DEBUG_BIZ_PLUGIN = 770;
    public static final int ACTION_DEBUG_BIZ_QIMO = 774;
}
