/*
 * Callback interface whose single method receives one of the action codes below plus free-form
 * arguments, and returns a value whose type the caller picks through T. DlanExBean stores one
 * implementation alongside its other request data.
 */
package org.velreren.video.dlanmodule;

public interface IDlanCallBack {
    /**
     * Codes form blocks by prefix: most QYUICO values count up from 20481 just above DEFAULT,
     * QYUISE from 24577, QYVIDEO from 28673 and QYCOMMON from 32769.
     */
    public static final int DEFAULT = 20480;
    public static final int QYCOMMON_abandonAudioFocus = 32777;
    public static final int QYCOMMON_checkIsHLs = 32772;
    public static final int QYCOMMON_constructQimo = 32769;
    public static final int QYCOMMON_getBatteryPercent = 32782;
    public static final int QYCOMMON_getCurrentPlayPosition = 32780;
    public static final int QYCOMMON_getFromSource = 32783;
    public static final int QYCOMMON_getPortHeightAndHight = 32773;
    public static final int QYCOMMON_getShowEsposidORrecommend = 32770;
    public static final int QYCOMMON_getVideoDataList = 32774;
    public static final int QYCOMMON_jumpToAdActivity = 32778;
    public static final int QYCOMMON_requestAudioFocus = 32776;
    public static final int QYCOMMON_setPlayerCallback = 32784;
    public static final int QYCOMMON_setQimoNull = 32779;
    public static final int QYCOMMON_setUnAllowChangeOritention = 32771;
    public static final int QYCOMMON_updateAlbumInfoAndVideoInfo = 32781;
    public static final int QYCOMMON_updatePlayDataCenterObject = 32775;
    public static final int QYUICO_doBackEvent = 20489;
    public static final int QYUICO_hidePlayerVipBuyLayer = 20487;
    public static final int QYUICO_hideRightAreaUi = 20497;
    public static final int QYUICO_isDlnaVipBuyLayerShowing = 20486;
    public static final int QYUICO_onPortraitReflaction = 20485;
    public static final int QYUICO_preHidePlayerUiForDlan = 20481;
    public static final int QYUICO_showRightAreaUi = 20496;
    public static final int QYUICO_stopDlanToUpdatePlayerUI = 20488;
    /**
     * This value, like QYUICO_updatePortraitDetailUi, lies far above the 20481 block used by the
     * other QYUICO codes, so a range test on that block does not match it.
     */
    public static final int QYUICO_updateLandUi = 327682;
    public static final int QYUICO_updatePieceDlanIcon = 20484;
    public static final int QYUICO_updatePortraitDetailUi = 327683;
    public static final int QYUISE_doStopPlayer = 24577;
    public static final int QYUISE_onQimoVipLayerShow = 24578;
    public static final int QYVIDEO_getDuration = 28673;
    public static final int QYVIDEO_playback = 28674;
    public static final int QYVIDEO_stopPlayback = 28675;

    <T> T onDlanCallback(int action, Object... args);
}
