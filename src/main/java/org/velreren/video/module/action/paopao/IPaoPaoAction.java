/*
 * Defines int codes and no behaviour or state; every member is a public static final int that Java
 * copies into each reading class, so a changed value only reaches code rebuilt against this one.
 * Values are unique inside the class and fall into loose ranges: the low hundreds up to 146, 190,
 * 201 to 208, and 2023 to 2034. The same numbers also appear in other action classes, for example
 * 204 is a passport code too, so an int alone cannot tell which class it came from.
 */
package org.velreren.video.module.action.paopao;

/**
 * 社区的操作action
 */
public final class IPaoPaoAction
{
    /**
     * Declaration order does not follow value order, for instance 106 through 110 are listed out
     * of sequence, so check the whole class for a free value before adding one rather than taking
     * the previous line's number plus one.
     */
    public final static int ACTION_PAOPAO_INIT_PAOPAO = 101;//初始化paopao和palyer
    public final static int ACTION_PAOPAO_SET_PAOPAO_STATUS_SWITCH = 102; //初始化自动上下线问题
    public final static int ACTION_PAOPAO_START_CAMERA = 106; //调用paopao的视频拍摄功能
    public final static int ACTION_PAOPAO_ON_SHARE = 110;//paopao分享
    public final static int ACTION_PAOPAO_INVOKE_SHARE = 109;//唤起paopao分享的信息和回调函数
    public final static int ACTION_PAOPAO_SHARE = 108;
    public final static int ACTION_PAOPAO_INVOKE_PAOPAO = 107;//通用的paopao唤起接口

    /**
     * This run goes from 112 to 128 and skips 119; a value in such a gap is unused within this
     * class but can still be taken in another action class, as 119 is in the passport codes.
     */
    public final static int ACTION_PAOPAO_ON_QIYICLIENT_CREATE = 112; //当不在App自身进程内调用时需要在client进行一次初始化
    public final static int ACTION_PAOPAO_ON_MINI_PLAYER_TOUCH_EVENT = 113;
    public final static int ACTION_PAOPAO_IS_ENABLE = 114;//是否支持社区
    public final static int ACTION_PAOPAO_GET_DEVICEID = 115; // 获取paopao的deviceId
    public final static int ACTION_PAOPAO_CARD_TRANSFER_TO_PAGE = 116;
    public final static int ACTION_PAOPAO_TRANSFER_TO_PAGE = 117;
    public final static int ACTION_PAOPAO_HANDLE_UNIVERSAL_SCHEME = 118; // 处理paopao内部的universal scheme跳转
    public final static int ACTION_PAOPAO_INVOKE_PAOPAO_WITH_PAGEID = 120;//通用的paopao唤起接口
    public final static int ACTION_PAOPAO_INVOKE_PAOPAO_WITH_JSON_AND_PAGEID = 121;//通用的paopao唤起接口
    public final static int ACTION_PAOPAO_REGISTER_PUSH = 122;//注册PUSH
    public final static int ACTION_PAOPAO_UNREGISTER_PUSH = 123;//注销push
    public final static int ACTION_PAOPAO_SET_PUSH_CALLBACK = 124;//设置点击PUSH跳转的portrait页面
    public final static int ACTION_PAOPAO_ATOKEN_AND_CALLBACK = 125;//获取atoken并且回调
    public final static int ACTION_PAOPAO_SEE_RECORD_SEND = 126;//paopao统计上报
    public final static int ACTION_REGISTER_PAOPAO_API_CALLBACK = 127;//注册PAOPAO API CALLBACK
    public final static int ACTION_UNREGISTER_PAOPAO_API_CALLBACK = 128;//重置PAOPAO API CALLBACK

    public final static int ACTION_APPLICATION_ONCREATE = 130;//application在oncreate方法中的初始化
    public final static int ACTION_GET_ASYNC_DATA_ADD_CIRCLE = 131;//在paopao精选涌现处获取同步或异步的数据加圈圈


    /**
     * These three are declared in descending order, 135, 134, 133, right after 131, and 132 is not
     * assigned anywhere in this class.
     */
    public final static int ACTION_NOTIFY_THIRD_PARTY_SHARE = 135; //通知paopao进行第三方的分享
    public final static int ACTION_SET_SYNS_DATA_START_BUBBLE_FLAG = 134; // 是否同步数据至播放器
    public final static int ACTION_SET_SYNS_DATA_CLOSE_BUBBLE = 133; // 同步泡泡信息至播放器，是否关闭泡泡提示

    //IMSDK新增====================
    public final static int ACTION_IMSDK_INIT_SDK = 136; //初始化sdk
    public final static int ACTION_IMSDK_UNINIT_SDK = 137; //uninit sdk
    public static final int ACTION_IMSDK_SEND_MESSAGE = 138; //发送消息
    public static final int ACTION_IMSDK_RESEND_MESSAGE = 139; //重发消息
    public static final int ACTION_IMSDK_GET_SESSION_LIST = 140; //获取最近联系人列表
    public static final int ACTION_IMSDK_LOAD_MORE_HISTORY_MSGS = 141; //分页加载历史记录
    public static final int ACTION_IMSDK_CLEAR_SESSION_REDDOT = 142; //清除最近联系人的小红点
    public static final int ACTION_IMSDK_ADD_SESSION = 143; //添加最近联系人
    public static final int ACTION_IMSDK_DELETE_SESSION = 144; //删除最近联系人
    public static final int ACTION_IMSDK_REGISTE_EVENT = 145; // 注册事件
    public final static int ACTION_REGISTER_REACT_COMPONENT = 146; //注册react component信息

    /**
     * 2032 sits between the 146 and 201 blocks in the source but belongs numerically with the 2023
     * to 2034 group further down.
     */
    public final static int ACTION_PAOPAO_CARD_LIST = 2032; //获取支持播放页信息流列表的Cards
    /**
     *播放页转场Action
     * 客户端->插件
     */
    public final static int ACTION_GET_LOCAL_VIDEO_PATH = 201;
    public final static int ACTION_GET_SHORT_VIDEO_EVENT_HALF_FRAGMENT = 202;
    public final static int ACTION_GET_FEED_DETAIL_FRAGMENT = 203;
    public final static int ACTION_RERUEST_PAOPAO_HIT_RANK = 204;
    public final static int ACTION_SHOW_HIT_RANK_NO_PROP_DIALOG = 205;
    public final static int ACTION_SHOW_HIT_RANK_SUCCESS_SPIRIT_DIALOG = 206;
    public final static int ACTION_STAR_COMING_SUBSCRIBE  = 207;//追星订阅
    public final static int ACTION_INIT_PAOPAO_ROUTER = 208;//初始化paopao的路由:building_page

    /**
     * 圈子Tab页面支持的Action
     * 为了避免插件间相互依赖，将新增的通用功能的action放在这里，大家都可以使用。不要自己新建，造孽啊。。。
     * 圈子Tab下拉功能按钮
     */
    public final static int ACTION_DELIVER_PAOPAO_PUBLISH_FUNCTION_CALL_BACK = 2025; //将本地的回调提供给发布插件处理
    public final static int ACTION_NOTIFY_PAOPAO_PUBLISH_FUNCTION_EVENT_MSG = 2024; //发送发布功能的EventMessage
    public final static int ACTION_GET_PAOPAO_PUBLISH_FUNCTION_ENTRY_VIEW = 2023; //获取发布功能的视图
    public final static int ACTION_GET_PAOPAO_REGISTERED_BLOCKS = 2026; //获取小视频的回调

    /**
     * 圈子相关
     * 有缘人/招财猫/专属红包到paopao的UPD Id
     */
    public final static int ACTION_PAOPAO_COMMENT_INIT = 2027; //初始化到paopao的评论
    public final static int ACTION_PAOPAO_COMMENT_EVENT = 2028; //有评评论相关的event
    public final static int ACTION_PAOPAO_COMMENT_CLOSE = 2029; //费流切有流按钮相关

    public final static int ACTION_PAOPAO_SHOW_NEW_PUBLISH_VIEW = 2030;//发布页切换
    public final static int ACTION_PAOPAO_DELSERVER_SWITCH = 2031;//屏蔽端云同步按钮

    public static final int ACTION_GET_USERINFO_FRAGMENT = 2034;

    /**
     * 190 lies outside every other range in the class, above 146 and below 201.
     */
    public final static int ACTION_PGC_GET_CIRCLE_FRAG = 190;//进入PGC

    /**
     * 2033 completes the 2023 to 2034 run, which has no gaps once the earlier 2032 and the later
     * 2034 are counted.
     */
    public static final int ACTION_TRANSMIT_PAOPAO_CALL_BACK = 2033; //其他插件获取的回调需要传递给paopao
}
