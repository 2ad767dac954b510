/*
 * Integer codes, one per kind of list item, where every constant holds a distinct value.
 */
package com.iqiyi.lemon.common.widget.recyclerview;

public class ItemViewType {
    /**
     * -1 lies below every other code, all of which are positive, so it cannot collide with a real
     * type.
     */
    public static final int NONE = -1;


    /**
     * Codes from 1 to 69 leave gaps, such as 3, 4 and 7, that no constant uses.
     */
    public static final int VIEW_PHOTO = 1;
    public static final int VIEW_WATERFALL = 2;
    public static final int VIEW_FOLLOW_SHOT = 5;
    public static final int VIEW_SEPARATOR = 6;
    public static final int VIEW_FOLLOW_SHOT_TIPS = 8;
    public static final int VIEW_PERSON = 10;
    public static final int VIEW_SEARCH_TYPE = 12;
    public static final int VIEW_SEARCH_TYPE_NO_RESULT = 14;
    public static final int VIEW_RECYCLERVIEW = 15;
    public static final int VIEW_MY_ALBUM = 16;
    public static final int VIEW_PERSON_ALBUM = 17;
    public static final int VIEW_PERSON_ALBUM_HEAD = 18;
    public static final int VIEW_SEARCH_CLASSIFY = 19;
    public static final int VIEW_SEARCH_TIPS = 20;
    public static final int VIEW_TIME_PLACE = 21;
    public static final int VIEW_SEARCH_RESULT_TITLE = 24;
    public static final int VIEW_SEARCH_RESULT_ALBUM = 25;
    public static final int VIEW_SEARCH_RESULT_ALBUM_GROUP = 27;
    public static final int VIEW_SEARCH_RESULT_ALBUM_ITEM = 28;
    public static final int VIEW_NO_MORE = 29;
    public static final int VIEW_NO_PERMISSION = 31;
    public static final int VIEW_ALBUM_SHARE = 32;
    public static final int VIEW_ALBUM_DETAIL_HEADER = 33;
    public static final int VIEW_ALBUM_CHOOSE = 34;
    public static final int VIEW_ALBUM_NO_CONTENT = 35;
    public static final int VIEW_ALBUM_MEMBER = 36;
    public static final int VIEW_ALBUM_SHARE_PHOTO_ITEM = 37;
    public static final int VIEW_ALBUM_SHARE_INVITE = 38;
    public static final int VIEW_ALBUM_SHARE_NO_ALBUM = 39;
    public static final int VIEW_ALBUM_SHARE_NO_LOGIN = 40;
    public static final int VIEW_LOAD_ERROR = 41;
    public static final int VIEW_NO_NETWORK = 42;
    public static final int VIEW_FEED_TITLE = 43;
    public static final int VIEW_FEED_FOOT = 44;
    public static final int VIEW_FEED_UPDATE = 45;
    public static final int VIEW_FEED_COMMENT = 46;
    public static final int VIEW_ALBUM_FEED_BLANK = 47;
    public static final int VIEW_ALBUM_FEED_PHOTO = 48;
    public static final int VIEW_ALBUM_FEED_FOOT = 49;
    public static final int VIEW_ALBUM_FEED_PHOTO_BLANK = 50;
    public static final int VIEW_PAGE_TITLE = 52;
    public static final int VIEW_FEED_LIST_BLANK = 53;
    public static final int VIEW_FEED_LIST_PHOTO_BLANK = 54;
    public static final int VIEW_FEED_LIST_PHOTO = 55;
    public static final int VIEW_FEED_LIST_PHOTO_SINGLE = 56;
    public static final int VIEW_FEED_UPLOAD_ERROR = 57;
    public static final int VIEW_ALBUM_TIPS = 58;
    public static final int VIEW_FEED_NO_CONTENT = 59;
    public static final int VIEW_FEED_RECOMMEND = 60;
    /**
     * The mixed-case PlATE spelling is part of these names, so references must match it exactly.
     */
    public static final int VIEW_MY_PlATE_GROUP = 62;
    public static final int VIEW_MY_PlATE_GROUP_ITEM = 63;
    public static final int VIEW_PlATE_ITEM = 64;

    public static final int VIEW_HOME_PAGE_TITLE = 65;
    public static final int VIEW_PLATE_TITLE = 66;
    public static final int VIEW_PLATE_SEPARATOR = 67;

    public static final int VIEW_FEED_SEPARATOR = 68;
    public static final int VIEW_PLATE_GROUP_TITLE = 69;
    /**
     * Numerically above every code up to 123 although it is declared before them; a new code must
     * be checked against the whole list to stay distinct.
     */
    public static final int VIEW_ALBUM_TYPE_SELECT = 130;

    /**
     * From here codes are grouped by tens: 100 to 102 for feed detail, 110 to 111 for comment
     * detail, 120 to 123 for the message list and 140 to 141 for album members watching.
     */
    public static final int VIEW_FEED_DETAIL_INFO = 100;
    public static final int VIEW_FEED_DETAIL_ITEM = 101;
    public static final int VIEW_FEED_DETAIL_EMPTY = 102;

    public static final int VIEW_FEED_COMMENT_DETAIL_INFO = 110;
    public static final int VIEW_FEED_COMMENT_DETAIL_ITEM = 111;


    public static final int VIEW_FEED_MESSAGE_LIST_ITEM_USER = 120;
    public static final int VIEW_FEED_MESSAGE_LIST_ITEM_SYSTEM = 121;
    public static final int VIEW_FEED_MESSAGE_LIST_EMPTY = 122;
    public static final int VIEW_FEED_MESSAGE_LIST_ITEM_TITLE = 123;

    /**
     * 家庭相册成员正在看表头
     */
    public static final int VIEW_ALBUM_MEMBER_WATCHING = 140;


    /**
     * 家庭相册成员正在看 empty
     */
    public static final int VIEW_ALBUM_MEMBER_WATCHING_EMPTY = 141;
}
