/*
 * Constant key strings for album parameters. Lookups match the quoted values, not the constant
 * names, so the values must be used exactly as written.
 */
package com.iqiyi.lemon.ui.album;

public class SchemeParams {
    public static final String ALBUM_TYPE = "ablumtype";
    public static final String WEBVIEW_URL = "webview_url";
    public static final String MEDIA_PATH = "mediapath";
    public static final String MEDIA_INDEX = "mediaidx";
    public static final String HOME_PAGE_INDEX = "home_page_index";
    public static final String ALBUM_ID = "ablumid";
    public static final String CREATE_ALBUM = "create_album";
}
