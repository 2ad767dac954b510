/*
 * Defines a flat set of integer codes, one per named action, and holds no methods or state of its
 * own. Every field is a public static final int set from a literal, so the Java compiler copies
 * each value into the code that reads it. A changed number therefore only reaches callers once
 * they are recompiled. Codes are grouped by feature rather than sorted, so declared order and
 * numeric order differ in several places, and no two fields currently share a value.
 */
package org.velreren.video.module.action.homepage;

/**
 * Marked final so it cannot be subclassed; it serves only as a namespace for the constants below,
 * which callers read as IClientAction.NAME.
 */
public final class IClientAction {

    /**
     * Numbering starts at 99 and rises by one up to 118. A new code added anywhere must not reuse
     * a value already taken elsewhere in the class, because code that compares against one
     * constant would then also match the other.
     */
    public static final int ACTION_GET_MAINACTIVITY = 99;
    public static final int ACTION_GET_DUBI_SKIN_INFO = 100;
    public static final int ACTION_SHOW_OFFLINE_CLEAN_UI = 101;
    public static final int ACTION_NOTIFY_GLOBAL_BUBBLE_SHOW = 102;
    public static final int ACTION_NOTIFY_GLOBAL_BUBBLE_HIDE = 103;
    public static final int ACTION_SET_GLOBAL_BUBBLE_CHAT_COMMENT_SWITCH = 104;
    public static final int ACTION_START_TRAFFIC_ALARM = 105;
    public static final int ACTION_CANCEL_TRAFFIC_ALARM = 106;
    public static final int ACTION_INIT_TIMESTAMP_CHANGED = 107;
    public static final int ACTION_INIT_LOCAL_SITE_CHANGED = 108;
    public static final int ACTION_INIT_TIMESTAMP_LOCAL_SITE_CHANGED = 109;

    /**
     * The player codes continue the same run from 110 to 115 without a break, so within this group
     * the declared order matches the numeric order.
     */
    public static final int ACTION_PLAYER_SHOW_OR_HIDE_REWARD_DIALOG = 110;
    public static final int ACTION_PLAYER_SEARCH_EPISODE_PLAY = 111;
    public static final int ACTION_PLAYER_MOVIE_TICKET = 112;
    public static final int ACTION_PLAYER_TO_APPSTORE = 113;
    public static final int ACTION_PLAYER_TO_GAME_CENTER = 114;
    public static final int ACTION_PLAYER_KEEP_APP_TO_BACKGROUND = 115;

    //PLUGIN_HOST_BEGIN
    public static final int ACTION_PLUGIN_NOTIFYAPPDOWNLOADSTATUS = 116;
    public static final int ACTION_PLUGIN_HANDLEWALLETRESULT = 117;
    public static final int ACTION_PLUGIN_HANDLELOGINDATASYNC = 118;
    /**
     * The value 119 is skipped between the previous code (118) and this one, and no field in the
     * class holds 119.
     */
    public static final int ACTION_PLUGIN_LOGIN = 120;
    public static final int ACTION_PLUGIN_REGISTER = 121;
    public static final int ACTION_PLUGIN_LOGINANDBAIDUBIND = 122;
    public static final int ACTION_PLUGIN_LAUNCHUERINFOEDITOR = 123;
    public static final int ACTION_PLUGIN_LAUNCHSMSLOGIN = 124;
    public static final int ACTION_PLUGIN_GETCOMMONINFO = 125;
    public static final int ACTION_PLUGIN_GET_SWITCH_INFO = 126;
    public static final int ACTION_PLUGIN_GET_PLAY_SO_PATH = 127;
    public static final int ACTION_PLUGIN_UPDATEPLUGINPKGANDVERSION = 128;
    public static final int ACTION_PLUGIN_START_PAOPAO = 129;
    public static final int ACTION_PLUGIN_OPENPAYMENTPLATFORM = 130;
    public static final int ACTION_PLUGIN_ONPLUGINCALLBACK = 131;
    public static final int ACTION_PLUGIN_INITLOGIN_REQ = 132;
    public static final int ACTION_PLUGIN_ENTER_SETTING = 133;
    public static final int ACTION_PLUGIN_ENTER_DOWNLOADUI = 134;
    public static final int ACTION_PLUGIN_ENTER_SEARCH_BY_IPCBEAN = 135;
    public static final int ACTION_PLUGIN_ENTER_LOCAL_VIDEO = 136;
    public static final int ACTION_PLUGIN_ENTER_FEED_BACK = 137;
    public static final int ACTION_PLUGIN_ENTER_REGISTER_BY_IPCBEAN = 138;
    public static final int ACTION_PLUGIN_ENTER_LOGIN_BY_IPCBEAN = 139;
    public static final int ACTION_PLUGIN_ENTER_SEARCH_BY_PLUGINDELIVERDATA = 140;
    public static final int ACTION_PLUGIN_ENTER_PLAYER_FROM_PLUGIN = 141;
    public static final int ACTION_PLUGIN_PUT_PAY_RECORD = 142;
    public static final int ACTION_PLUGIN_PLAYER_LOCAL_VIDEO = 143;
    public static final int ACTION_PLUGIN_PLAYER_LOCAL_VIDEO_BY_DOWNLOAD_OBJECT = 144;
    public static final int ACTION_PLUGIN_CREATE_POP_WINDOW = 145;
    public static final int ACTION_PLUGIN_CONTINUEINSTALLPLUGIN = 146;
    public static final int ACTION_PLUGIN_OPEN_FORUMPAGE = 147;
    public static final int ACTION_PLUGIN_OPEN_ACTIVE_PAGE = 148;
    public static final int ACTION_PLUGIN_POPINSTALLGAME = 149;
    public static final int ACTION_PLUGIN_OPEN_PLAYER_BY_AID = 150;
    public static final int ACTION_PLUGIN_APPDOWNLOADSTATUS_BY_JSON = 151;
    public static final int ACTION_PLUGIN_IS_SHOW_GAMECENTER = 152;
    public static final int ACTION_PLUGIN_GET_IPCDATA4APPSTORE = 153;

    /**
     * The sequence carries straight on from the plugin group, which ended at 153, so these player
     * codes start at 154.
     */
    public static final int ACTION_PLAYER_DOWNLOAD_APP = 154;
    public static final int ACTION_PLAYER_JUMP_TO_OUTSITE_WEBVIEW = 155;
    public static final int ACTION_PLAYER_COMMON_DOWNLOAD = 156;
    public static final int ACTION_PLAYER_REWARD_RESULT_BOARDCAST_INNER = 157;

    public static final int ACTION_DOWNLOAD_GET_CONCURRENT_ERROR_INFO = 158;
    public static final int ACTION_DOWNLOAD_OPEN_COMMON_WEBVIEW = 159;
    public static final int ACTION_DOWNLOAD_GET_PLAYER_VVSTAT = 160;
    public static final int ACTION_DOWNLOAD_PLAY_VIDEO = 161;
    public static final int ACTION_DOWNLOAD_PLAY_LOCAL_VIDEO = 162;
    public static final int ACTION_DOWNLOAD_PANEL_EVENT = 163;
    public static final int ACTION_DOWNLOAD_IS_DOWNLOAD_PANEL_SHOW = 164;

    public static final int ACTION_DOWNLOAD_PLUGIN_LAUNCH_ROUTER = 165;
    public static final int ACTION_DOWNLOAD_PLUGIN_LAUNCH_TRANSFER = 166;
    public static final int ACTION_DOWNLOAD_PLUGIN_LAUNCH_READER = 167;
    public static final int ACTION_DOWNLOAD_PLUGIN_LAUNCH_COMIC = 168;
    public static final int ACTION_DOWNLOAD_PLUGIN_GET_READER_VERSION = 169;
    public static final int ACTION_DOWNLOAD_PLUGIN_GET_READER_RECORD = 170;
    public static final int ACTION_DOWNLOAD_PLUGIN_GET_COMIC_RECORD = 171;
    public static final int ACTION_DOWNLOAD_PLUGIN_GET_ROUTER_RECORD = 172;

    /**
     * Holds 173, which is not the value of ACTION_PLUGIN_INITLOGIN_REQ (132) despite the similar
     * name. The two are separate codes, and a comparison against one will not match the other.
     */
    public static final int ACTION_INITLOGIN_REQ = 173;
    public static final int ACTION_DOWNLOAD_JUMP_TO_DOWNLOAD_ADD_ACTIVITY = 174;
    public static final int ACTION_JUMP_TO_MY_POINT_PAGE = 175;
    public static final int ACTION_JUMP_TO_MAINACTIVITY = 176;
    /**
     * 180 is declared here ahead of 178 and 179 below, and 177 is skipped. Reading top to bottom
     * therefore does not give the next free number, so check the whole class before picking one.
     */
    public static final int ACTION_GET_APP_START_UP_TICKETS = 180;

    /**
     * home action
     */
    public static final int ACTION_INIT_HOME_PAGE = 178;
    public static final int ACTION_SWITCH_REGION = 179;
    /**
     * Jumps from 179 to 183, and no field holds 181 or 182; 180 is taken in the block above.
     */
    public static final int ACTION_SERVICE_ORDER_CHANGE = 183;
    public static final int ACTION_MANUAL_UPDATE = 184;
    /*我的页面*/
    public static final int ACTION_REFRESH_MY_TAB_RED = 185;

    /* scanner */
    public static final int ACTION_SHOW_BILL_BOARDWEBVIEW = 186;
    public static final int ACTION_JUMP_TO_SCAN = 187;
    public static final int ACTION_RESET_PAOPAO_MESSAGE = 188;
    public static final int ACTION_OPEN_CATEGORY_RECOMMEND_PAGE = 189;
    public static final int ACTION_MYMAIN_DOWNLOAD_APP = 190;
    public static final int ACTION_MYMAIN_OPEN_MESSAGE = 191;
    public static final int ACTION_OBTAIN_VR_PLUGIN_SWITCH = 192;
    /**
     * 首页切换到推荐页
     */
    public static final int ACTION_JUMP_TO_VIDEO_HALL = 193;
    public static final int ACTION_BACK_TO_MAINACTIVITY = 194;
    /**
     * 我的收藏页面小红点
     */
    public static final int ACTION_SHOW_REDDOT_ON_MY_TAB_FROM_COLLECT = 195;
    /**
     * 197 follows 195 here, while 196 is declared much later as ACTION_QYREACT_START_BIZ.
     */
    public static final int ACTION_GET_NETWORK_LOG = 197;
    /**
     * From here to the 1000 range, values appear out of order, for example 218, then 217, then
     * 203. A code's position gives no hint of its number.
     */
    public static final int ACTION_START_APP_STORE_DETAIL_PAGE = 218;
    /**
     * 去云游戏中心
     */
    public static final int ACTION_START_GAME_CENTER_DETAIL_PAGE = 217;
    /**
     * 自动更新
     */
    public static final int ACTION_AUTO_UPGRADE = 203;
    public static final int ACTION_SET_SCREEN_ON = 202;
    public static final int ACTION_ADD_PAOPAO_STAR = 201;
    /**
     * 是否为插件进程?
     */
    public static final int ACTION_IS_PLUGIN_PROCESS = 206;
    /**
     * 记录首页点击HomeKey的时间
     */
    public static final int ACTION_CLICK_HOMEKEY = 204;
    public static final int ACTION_JUMP_TO_WFINANCE = 207;
    public static final int ACTION_REQUEST_INIT = 208;
    public static final int ACTION_DOWNLOAD_APP = 209;
    /**
     * ACTION_REQUEST_INIT_1 holds 210 and ACTION_REQUEST_INIT holds 208, with 209 between them
     * taken by ACTION_DOWNLOAD_APP. The suffix in the name does not follow from the values.
     */
    public static final int ACTION_REQUEST_INIT_1 = 210;
    public static final int ACTION_ADAPT_PASSPORT_SDK = 212;
    /**
     * 设置主界面最底部的控件的margin
     */
    public static final int ACTION_SET_CONTENT_MARGIN_BOTTOM = 213;
    public static final int ACTION_SWITCH_PPS_MODE = 214;
    public static final int ACTION_BIND_QIMO_SERVICE = 215;
    public static final int ACTION_IS_RN_ENABLE = 216;
    public static final int ACTION_SHOW_PAOPAO_STAR = 200;
    public static final int ACTION_SHOW_EXIT_POP = 199;
    public static final int ACTION_QYREACT_START_BIZ = 196;

    /**
     * 226 to 228 are declared before 225 and before the 219 to 224 block below, and 211 is skipped
     * earlier in this range.
     */
    public static final int ACTION_CLEAR_REGISTER_PARAMS = 226;
    public static final int ACTION_GET_ACCOUNT_CLOSE_TIPS_WITH_CALLBACK = 227;
    public static final int ACTION_GET_ACCOUNT_CLOSE_TIPS = 228;

    public static final int ACTION_GET_ACTIVITY_INSTANCEOF_BASENAIGATIONACTIVITY = 225;

    public static final int ACTION_SWITCH_APP_LANGUAGE = 219;
    public static final int ACTION_START_PLUGIN = 220;
    public static final int ACTION_PRIORITY_POP_HANDLE_RESUME = 221;
    public static final int ACTION_PRIORITY_POP_HANDLE_PAUSE = 222;
    public static final int ACTION_HAS_NEW_MESSSGE = 223;
    /**
     * 处理statusBar
     */
    public static final int ACTION_UPDATE_STATUS_BAR = 224;

    /**
     * A second range begins at 1000, well above the largest value in the lower range (228). Every
     * code declared from here down is 1000 or more, while every code above is at most 228.
     */
    public static final int ACTION_PLAYER_REGISTER_OBSERVER_FOR_PLUGIN = 1000;
    public static final int ACTION_PLAYER_LANUCH_PLUGIN_WITH_INTENT = 1001;
    public static final int ACTION_PLAYER_LANUCH_PLUGIN_WITH_SCHEME = 1002;
    public static final int ACTION_PLAYER_DOWNLOAD_WITH_ROUTER = 1003;
    public static final int ACTION_PLAYER_AD_REGISTER_PLUGIN = 1004;
    public static final int ACTION_PLAYER_TO_SHOW = 1005;
    public static final int ACTION_PLAYER_TO_GAME_CENTER_MAIN = 1006;
    public static final int ACTION_PLAYER_DO_WITH_FW_DOWNLOAD_UTILS = 1007;
    public static final int ACTION_PLAYER_SHOW_DOWNLOAD_STATISTICS = 1008;

    /**
     * 1009 and 1010 are skipped, and 1013 is declared before 1012, so the three tips codes are not
     * in numeric order.
     */
    public static final int ACTION_SHOW_TIPS_JOIN_ACTION = 1011;
    public static final int ACTION_DISMISS_TIPS_JOIN_ACTION_POPUP = 1013;
    public static final int ACTION_DISMISS_TIPS_JOIN_ACTION = 1012;
    public static final int ACTION_OBTAIN_CAST_OFFLINE_VIDEO_ENABLE = 1014;
    //查询更新
    public static final int ACTION_CHECK_NEW_VERSION_APP_UPDATE = 1015;
    //开始更新
    public static final int ACTION_START_NEW_VERSION_APP_UPDATE = 1016;
    //通知配置中心拿投屏广告的缓存逻辑
    public static final int ACTION_OBTAIN_CAST_AD_INFO_ABOVE_DEVICE_LIST = 1017;
    /**
     * The four share-award codes run consecutively from 1018 to 1021, each a separate value rather
     * than one code with a sub-field.
     */
    public static final int ACTION_PORTRAIT_SHARE_AWARD_URL = 1018;
    public static final int ACTION_PORTRAIT_SHARE_AWARD_IMG = 1019;
    public static final int ACTION_PORTRAIT_SHARE_AWARD_TITLE = 1020;
    public static final int ACTION_PORTRAIT_SHARE_AWARD_IS_VALID = 1021;
    public static final int ACTION_LANDSCAPE_VR_BUY_DISPLAY = 1022;
    //竖屏导流半屏弹窗信息的对应的ACTION
    public static final int ACTION_PORTRAIT_SHARE_POPUP_WINDOW_IMG = 1023;
    //分享有优惠的活动时间
    public static final int ACTION_PORTRAIT_SHARE_ACTIVE_TIME = 1024;
    //决定是否显示横屏影票的action
    public static final int ACTION_OBTAIN_MOVIE_HALL_ENTRANCE_SWITCH = 1025;

    //IADSCLIENT
    public static final int ACTION_GET_IADSCLIENT = 1026;

    //IDEPENDENCEHANDLER
    public static final int ACTION_GET_IDEPENDENCEHANDLER = 1027;

    //CARD_CLICK_LISTENER
    public static final int ACTION_GET_CARD_CLICK_LISTENER = 1028;
    //SEARCH_DEBUG
    public static final int ACTION_SEARCH_DEBUG = 1031;
    /**
     * 1029 and 1030 are skipped between ACTION_GET_CARD_CLICK_LISTENER (1028) and
     * ACTION_SEARCH_DEBUG (1031), which leaves this code at 1032.
     */
    public static final int ACTION_GET_CARDV3_ACTION_FINDER = 1032;

    public static final int ACTION_GET_PLUGIN_LIST_URL = 1033;
    public static final int ACTION_SEND_PINGBACK_FOR_PLUGINOFFLINE = 1034;
    public static final int ACTION_OPEN_PLUGIN_H5 = 1035;

    /**
     * The upper range continues consecutively from 1032 up to 1040, the largest value in the
     * class, so 1041 is the first number above every code declared here.
     */
    public static final int ACTION_MAINACTIVITY_EXIST = 1036;
    public static final int ACTION_NOTIFY_LUANCH_PINGBACK = 1037;
    public static final int ACTION_SEND_CUSTOM_SERVICE_CHANGED = 1038;
    /*
    分享有优惠活动的说明的url
     */
    public static final int ACTION_SHARE_AWARD_INTRODUCTION_URL = 1039;

    //支持H265
    public static final int ACTION_SUPPORT_H265 = 1040;

}
