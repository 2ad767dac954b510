/*
 * Shared constants for the local-album screens: intent extra keys, album sub-type strings,
 * word-count numbers, and a long list of int codes that tell one request or UI event from another.
 * The codes run 0 to 46 in one space, with separate blocks at 100 to 102 and at 120 to 121. Their
 * numbers do not follow declaration order, so check the whole list before choosing a new value.
 * Every code shown is currently unique.
 */
package com.iqiyi.lemon.ui.localalbum;

public class Constant {
    /**
     * These two keys have different string values, so the sender and the receiver must use the
     * same constant.
     */
    public static final String INTENT_LOCAL_ALBUM_SELECTED_FILES = "intent_local_album_files";
    public static final String INTENT_LOCAL_ALBUM_FILE_SELECTED = "intent_local_album_file_selected";

    /**
     * The value is case-sensitive and mixes upper and lower case, so it must be read back with
     * this exact constant.
     */
    public static final String KEY_FIRST_CREATE_SHARE_ALBUM_REMIND = "FIRSTCreateShareAlbumREMIND";
    /**
     * Plain counts; how the two numbers combine is left to the code that uses them.
     */
    public static final int MAX_WORD_NUM = 12;
    public static final int CHINESE_CHARACTER_WORD_NUM = 1;

    /**
     * 仅自己可见
     */
    public static final String ALBUM_SUB_TYPE_PRIVATE = "1";
    /**
     * 公开
     */
    public static final String ALBUM_SUB_TYPE_PUBIC = "0";

    /**
     * The empty string marks no sub-type, distinct from "1" and "0". All sub-types are strings, so
     * compare them with equals rather than ==.
     */
    public static final String ALBUM_SUB_TYPE_NONE = "";

    /**
     * The value "select-gif-t" differs from the constant name, so always go through the constant.
     */
    public static final String KEY_SELECT_GIF_TEMPLATE = "select-gif-t";

    /**
     *  点击地点
     */
    public static final int REQUEST_CODE_CHOOSE_PLACE = 0;
    /**
     *  点击日期
     */
    public static final int REQUEST_CODE_CHOOSE_DATE = 1;
    /**
     *  删除
     */
    public static final int REQUEST_CODE_DELETE = 2;

    /**
     *  选择要编辑的相册
     */
    public static final int REQUEST_CODE_CHOOSE = 3;
    /**
     * 搜索
     */
    public static final int REQUEST_CODE_SEARCH = 4;
    /**
     * 编辑相册信息
     */
    public static final int REQUEST_CODE_ALBUM_INO_EDIT = 5;
    /**
     * 编辑相册名
     */
    public static final int REQUEST_CODE_ALBUM_INO_EDIT_NAME = 6;
    /**
     * 编辑备注
     */
    public static final int REQUEST_CODE_ALBUM_INO_EDIT_NOTE = 7;
    /**
     * 相册隐藏
     */
    public static final int REQUEST_CODE_ALBUM_INO_ITEM_HIDE = 8;
    /**
     * 选中相册
     */
    public static final int REQUEST_CODE_ALBUM_INO_ITEM_CHOOSE_PIC = 9;
    /**
     * 选择图片完成
     */
    public static final int REQUEST_CODE_CHOOSE_PIC_FINISDH = 10;
    /**
     * 全选
     */
    public static final int REQUEST_CODE_ALBUM_CHOOSE_ALL = 11;
    /**
     * 隐藏按钮
     */
    public static final int REQUEST_CODE_FOLLOWSHOT_HIDE = 12;
    /**
     * 连拍 gif
     */
    public static final int REQUEST_CODE_FOLLOWSHOT_GIF = 13;
    /**
     * 展开
     */
    public static final int REQUEST_CODE_ALBUM_UNFOLD = 14;
    /**
     * face range test 消息
     */
    public static final int REQUEST_CODE_FACE_RANGE_TEST = 15;
    /**
     * item 点击事件
     */
    public static final int REQUEST_CODE_ITEM_CLICK = 16;
    /**
     * 按钮点击事件
     */
    public static final int REQUEST_CODE_BTN_CLICK = 17;
    /**
     * edit 完成
     */
    public static final int REQUEST_CODE_ALBUM_INO_EDIT_SUCCESS = 18;
    /**
     * 点击邀请好友
     */
    public static final int REQUEST_CODE_INVITE_CLICK = 19;

    /**
     * 选择拒收
     */
    public static final int REQUEST_CODE_CHOOSE_REJECTED = 20;

    /**
     * 点击前往本地相册
     */
    public static final int REQUEST_CODE_LOCAL_ALBUM = 21;

    /**
     * 点击创建相册
     */
    public static final int REQUEST_CODE_CREATE_ALBUM_CLICK = 22;

    /**
     * 点击登录
     */
    public static final int REQUEST_CODE_LOGIN_CLICK = 23;

    /**
     * 点击预览图片
     */
    public static final int REQUEST_CODE_INTENT_PREVIEW = 24;

    /**
     * 25 and 26 carry no description but still occupy their slots in the 0 to 46 space.
     */
    public static final int REQUEST_CODE_SELECT_GIF_TEMPLATE = 25;

    public static final int REQUEST_CODE_PHOTO_PREVIEW = 26;

    /**
     * 删除照片
     */
    public static final int REQUEST_CODE_FEED_DELETE = 45;

    /**
     * 举报照片
     */
    public static final int REQUEST_CODE_FEED_REPORT = 27;

    /**
     * 选择菜单
     */
    public static final int REQUEST_CODE_FEED_MENU = 28;

    /**
     * 点击照片
     */
    public static final int REQUEST_CODE_PHOTO_ITEM_CLICK = 29;
    /**
     * 点击图片新增
     */
    public static final int REQUEST_CODE_FEED_ADD_CLICK = 30;

    /**
     * 消除无图提示条
     */
    public static final int REQUEST_CODE_ALBUM_NO_CONTENT = 31;

    /**
     * 发布失败重试
     */
    public static final int REQUEST_CODE_FEED_UPLOAD_RETRY = 32;
    /**
     * 发布失败删除
     */
    public static final int REQUEST_CODE_FEED_UPLOAD_DELETE = 33;

    /**
     * 刷新就绪
     */
    public static final int REQUEST_CODE_HEDAER_REFRESH_READY = 34;

    /**
     * 刷新完成
     */
    public static final int REQUEST_CODE_HEADER_REFRESH_COMPLETE = 35;

    /**
     * 消除无feed提示框
     */
    public static final int REQUEST_CODE_ALBUM_NO_FEED = 36;

    /**
     * 上传完成
     */
    public static final int REQUEST_CODE_ALBUM_FEED_UPLOAD_SUCESS = 37;
    /**
     * 是否需要 刷新
     */
    public static final int REQUEST_CODE_ALBUM_INO_NEED_REFRESH = 38;

    /**
     * 显示新增按钮
     */
    public static final int REQUEST_CODE_ALBUM_SHOW_ADD_BTN = 39;

    /**
     * 隐藏新增按钮
     */
    public static final int REQUEST_CODE_ALBUM_HIDE_ADD_BTN = 40;

    /**
     * tab 改变
     */
    public static final int REQUEST_CODE_ALBUM_TAB_CHANGE = 41;

    /**
     * 42, 43 and 46 are declared together, 44 follows, and 45 appears earlier under the delete
     * code, so position here does not reflect the value. The next unused code after this range is
     * 47.
     */
    public static final int REQUEST_CODE_FEED_CLICK = 42;
    public static final int REQUEST_CODE_TITLE_SHOWN = 43;
    public static final int REQUEST_CODE_PULL_UP = 46;

    public static final int REQUEST_CODE_ALBUM_QUIT = 44;

    /**
     * FeedDetail
     * item点击
     */
    public static final int REQUEST_CODE_ITEM_CLICK_FEED_DETAIL_ITEM= 100;
    /**
     * The FeedDetail codes form their own block starting at 100, clear of the 0 to 46 range.
     */
    public static final int REQUEST_CODE_ITEM_CLICK_FEED_DETAIL_INFO_PIC= 101;
    public static final int REQUEST_CODE_ITEM_CLICK_FEED_DETAIL_ITEM_USER= 102;

    /**
     * 任务完成结果回调
     */
    public static final int REQUEST_CODE_EDUCATION_EXPERIENCE_UPDATE_COMPLETE= 120;
    /**
     * 120 and 121 form a third block for the update-complete callbacks, separate from both the low
     * codes and the FeedDetail block.
     */
    public static final int REQUEST_CODE_WORK_EXPERIENCE_UPDATE_COMPLETE= 121;
}
