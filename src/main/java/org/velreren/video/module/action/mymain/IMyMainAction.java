/*
 * Holds ten int constants and no behaviour or state; each value is distinct within the class, and
 * because they are compile-time constants Java copies them into every class that reads them, so
 * changing one takes effect only in code recompiled against this class.
 */
package org.velreren.video.module.action.mymain;

/**
 * 关于我的模块的操作action
 */
public final class IMyMainAction
{
    public static final int ACTION_PAOPAO_REDDOT_CLICKED = 100;
    public static final int ACTION_DESTROY_CLICK_RESPONSE = 105; //销毁点击响应链的实例，切换皮肤、清除缓存等需要重启的时候用到
    public static final int ACTION_HANDLE_DISCOVERY_CLICK_EVENT = 104;
    public static final int ACTION_INIT_DEFAULT_DYNAMIC_SHORTCUTS = 102; //设置默认shortcut快捷方式
    public static final int ACTION_SET_IS_FORCE_MYMAIN_ITEM_DISPLAY = 110; //强制展示【我的】页面消息盒子
    public static final int ACTION_SET_IS_UPDATE_MYMAIN = 109; //是否更新皮肤的时候，更改【更多】页面显示
    public static final int ACTION_GET_MY_DISCOVERY_IMG_ID = 103; //获取我的发现的Drawable资源id
    public static final int ACTION_GET_SWIS_STAT_STR = 108; //获取给PioPio SDK需要的参数STR
    public static final int ACTION_INIT_PAOPAO_DATANASE = 106; //paopao数据库初始化
    public static final int ACTION_GET_CURRENT_APPLIED_SKIN_ID = 111; //得到当前换肤的皮肤ID
}
