package com.iqiyi.lemon.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;

import com.iqiyi.lemon.app.LemonApplication;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Locale;

public class SchemeUtil {

    /**
     * Integer codes written as the from_type query value by getAlbumFeedTabScheme(String, int),
     * getLocalAlbumSelectScheme and getAlbumCreateScheme; FROM_TYPE_LOCAL_ALBUM is also written
     * directly by getSelectSystemMediaScheme and getFeedPublishScheme.
     */
    public static final int FROM_TYPE_LOCAL_ALBUM    = 0;  // 从相册中进入
    public static final int FROM_TYPE_SHARED_ALBUM   = 1;  // 从共享空间进入
    public static final int FROM_TYPE_GIF            = 2;  // 从选择制作 GIF 的素材进入

    /**
     * Codes written as sub_from_type by getAlbumCreateScheme(int, int),
     * getAlbumCreateTypeSelectScheme and getShareAlbumCreateScheme. They reuse the numbers 0 and 1
     * of the from_type codes, so a number only has meaning together with the key it is sent under.
     */
    public static final int SUB_FROM_PUBLISH         = 0;  // 主动上传
    public static final int SUB_FROM_MY_ALBUM        = 1;  // 从我的时光卡片进入

    /**
     * Also 0, the same number as FROM_TYPE_LOCAL_ALBUM and SUB_FROM_PUBLISH; only the key and host
     * it is sent with tell these apart.
     */
    public static final int FROM_TYPE_CREATE_ALBUM   = 0;  // 新建相册

    /**
     * Charset name passed to URLEncoder and URLDecoder. Every Java platform must support UTF-8, so
     * the UnsupportedEncodingException branches in the helpers below are not expected to run.
     */
    private static final String ENCODE = "UTF-8";

    /**
     * Prefix of every link built here. It is public and not final. Builders that concatenate it at
     * call time pick up a reassignment. The *_SCHEME fields, settingScheme, aboutUsScheme and
     * webviewScheme keep the value read when the class initialized.
     */
    public static String appScheme = "iqiyilemon://";

    /**
     * Host names for the image detail and other pages. Each is inserted into links exactly as
     * spelled, mixed case included, and the getters below return it without prefix or query.
     */
    private static String localMediaDetailHost                  = "localmediadetailHost";       //// 相册图片详情页host 共用于共享空间
    private static String shareMediaDetailHost                  = "sharemediadetailHost";       //// 共享空间相册图片详情页host
    private static String selectPreviewLocalMediaDetailHost     = "selectpreviewlocalmediadetailHost";       //// 选择页的预览内部的相册图片详情页host 跟相册图片详情页共享界面
    private static String homeFeedMediaDetailHost               = "homeFeedMediaDetail";  //// 乐圈首页图片浏览页host
    private static String albumFeedMediaDetailHost              = "albumFeedMediaDetail";  //// 乐圈相册图片浏览页host
    private static String albumWebMediaDetailHost               = "albumWebMediaDetail";   //// 网页相册图片浏览页host
    private static String feedPublishSelectMediaDetailHost      = "feedPublishSelectMediaDetail";  //// 乐圈发布页选择图片浏览页host
    private static String feedPublishDeleteMediaDetailHost      = "feedPublishDeleteMediaDetail";  //// 乐圈发布页删除图片浏览页host
    private static String localAlbumDetailHost                  = "localalbumdetail";  //// 本地相册详情页 host
    private static String followShotHost                        = "followshot";  //// 随手拍页host
    private static String homePageHost                          = "homepage";  //// 首页host
    private static String infoAuthTabHost                       = "infoauthtab";  //// 信息认证标签页 host
    private static String localAlbumHost                        = "localalbum";  //// 本地相册页host
    private static String personListHost                        = "personlist";  //// 联系人列表页host
    private static String searchlHost                           = "search";  //// 搜索页host
    private static String checkPermissionHost                   = "checkpermission";  //// 检查权限页host
    private static String choosePicHost                         = "choosePic";  //// 选中图片
    private static String homeTabHost                           = "hometab";  //// 首页标签页host
    private static String sharedAlbumHost                       = "sharedalbum";  //// 共享相册管理页host
    private static String albumMemberManageHost                 = "albummembermanage";  //// 相册分享成员管理页host
    private static String albumMemberWatchingHost               = "albummemberwatching";  //// 相册订阅成员页host
    private static String albumMemberTabHost                    = "albummembertab";  //// 相册成员标签页host
    private static String sharedAlbumDetailHost                 = "sharedalbumdetail";  //// 共享相册详情页host
    private static String localAlbumSelectHost                  = "localalbumselect";  //// 选择相册页host
    private static String albumCreateHost                       = "albumcreate";  //// 乐圈相册-创建乐圈相册页host
    private static String albumCreateTypeSelectHost             = "albumCreateTypeSelect";  //// 乐圈相册-选择乐圈相册类型页host
    private static String shareAlbumCreateHost                  = "shareAlbumCreate";  //// 乐圈相册-创建分享相册页host
    private static String settingHost                           = "setting";  //// 打开设置页
    private static String personalCenterExperienceInfoEditHost  = "personalCenterExperienceInfoEdit";  //// 个人体验信息编辑页
    private static String aboutUsHost                           = "aboutus"; // 关于我们
    private static String webviewHost                           = "webview"; // Webview
    /**
     * Unlike the private hosts above, this and the following hosts are public constants, so other
     * classes can build or compare links from them directly.
     */
    public static final String PRIVACY_SETTING_HOST             = "privacysetting";  //// 跳转到隐私设置 host

    public static final String FEED_LIST_HOST                   = "feedlist";  //// 我的乐圈首页
    public static final String PLATE_LIST_HOST                   = "platelist";  //// 我的推荐乐圈列表页
    public static final String MY_PLATE_LIST_HOST               = "myplatelist";  //// 我的乐圈列表页
    public static final String MY_FEED_LIST_HOST                = "myfeedlist";  //// 我的帖子列表页
    public static final String ALBUM_FEED_LIST_HOST             = "albumfeedlist";  //// 乐圈相册列表页
    public static final String MY_CENTER_HOST                   = "mycenter";  //// 个人中心主页
    public static final String MY_ALBUM_HOST                    = "myalbum";  //// 我的时光卡片
    public static final String FEED_TAB_HOST                    = "feedtab";
    public static final String ALBUM_PIC_HOST                   = "albumpic";
    public static final String ALBUM_PIC_DELETE_HOST            = "albumpicdelete";
    public static final String FEED_DETAIL_HOST                 = "feeddetail";
    public static final String FEED_COMMENT_DETAIL_HOST         = "feedcommentdetail";
    public static final String FEED_MESSAGE_LIST_HOST           = "feedmessagelist";
    public static final String SELECT_SHARE_ALBUM_HOST          = "selectalbumhost";
    public static final String SELECT_SYSTEM_MEDIA_HOST         = "selectSystemMedia";
    public static final String FEED_PUBLISH_HOST                = "feedpublish";
    public static final String MY_FAVORITES_LIST_HOST           = "myfavotiteslist";
    public static final String EDIT_AVATAR_HOST                 = "editavatar";

    public static final String INFO_AUTH_INTERCEPTOR_HOST       = "infoauthinterceptor";
    public static final String ROLE_SELECTION_HOST              = "roleselection";
    public static final String WORK_INFO_HOST                   = "workinfo";

    public static final String EDU_INFO_HOST                    = "eduinfohost";
    public static final String EDU_INFO_NAME_HOST               = "eduinfonamehost";
    public static final String EDU_INFO_TAB_HOST                = "eduinfotabhost";

    /**
     * Full links computed once, in textual order, during class initialization from the appScheme
     * value at that moment. appScheme has to stay declared above them, or these initializers
     * become illegal forward references.
     */
    public static final String PRIVACY_SETTING_SCHEME           = appScheme + PRIVACY_SETTING_HOST;
    private static String localMediadDetailScheme               = appScheme + localMediaDetailHost;
    private static String shareMediadDetailScheme               = appScheme + shareMediaDetailHost;

    private static String settingScheme           = appScheme + settingHost;

    private static String aboutUsScheme  = appScheme + aboutUsHost;

    private static String webviewScheme  = appScheme + webviewHost;

    public static final String FEED_LIST_SCHEME                 = appScheme + FEED_LIST_HOST;
    public static final String PLATE_LIST_SCHEME                 = appScheme + PLATE_LIST_HOST;
    public static final String MY_PLATE_LIST_SCHEME             = appScheme + MY_PLATE_LIST_HOST;
    public static final String MY_FEED_LIST_SCHEME              = appScheme + MY_FEED_LIST_HOST;
    public static final String MY_FAVORITES_LIST_SCHEME         = appScheme + MY_FAVORITES_LIST_HOST;
    public static final String ALBUM_FEED_LIST_SCHEME           = appScheme + ALBUM_FEED_LIST_HOST;
    private static final String MY_CENTER_SCHEME                = appScheme + MY_CENTER_HOST;
    public static final String MY_ALBUM_SCHEME                  = appScheme + MY_ALBUM_HOST;

    public static final String FEED_TAB_SCHEME                  = appScheme + FEED_TAB_HOST;
    public static final String ALBUM_PIC_SCHEME                 = appScheme + ALBUM_PIC_HOST;
    public static final String ALBUM_PIC_DELETE_SCHEME          = appScheme + ALBUM_PIC_DELETE_HOST;
    public static final String FEED_DETAIL_SCHEME               = appScheme + FEED_DETAIL_HOST;
    public static final String FEED_COMMENT_DETAIL_SCHEME       = appScheme + FEED_COMMENT_DETAIL_HOST;
    public static final String FEED_MESSAGE_LIST_SCHEME         = appScheme + FEED_MESSAGE_LIST_HOST;
    public static final String FEED_PUBLISH_SCHEME              = appScheme + FEED_PUBLISH_HOST;
    public static final String SELECT_SHARE_ALBUM_SCHEME        = appScheme + SELECT_SHARE_ALBUM_HOST;

    public static final String SELECT_SYSTEM_MEDIA_SCHEME         = appScheme + SELECT_SYSTEM_MEDIA_HOST;

    public static final String EDU_INFO_SCHEME         = appScheme + EDU_INFO_HOST;
    public static final String EDU_INFO_NAME_SCHEME         = appScheme + EDU_INFO_NAME_HOST;
    public static final String EDU_INFO_TAB_SCHEME         = appScheme + EDU_INFO_TAB_HOST;
    public static final String ROLE_SELECTION_SCHEME         = appScheme + ROLE_SELECTION_HOST;
    public static final String WORK_INFO_SCHEME         = appScheme + WORK_INFO_HOST;

    public static final String INFO_AUTH_INTERCEPTOR_SCHEME     = appScheme + INFO_AUTH_INTERCEPTOR_HOST;

    private static final String EDIT_AVATAR_SCHEME                = appScheme + EDIT_AVATAR_HOST;

    /**
     * Each host getter returns only the host part, without appScheme or query; this one returns
     * localmediadetailHost.
     */
    public static String getLocalMediaDetailHost() {
        return localMediaDetailHost;
    }

    public static String getShareMediaDetailHost() {
        return shareMediaDetailHost;
    }

    public static String getSelectPreviewLocalMediaDetailHost() {
        return selectPreviewLocalMediaDetailHost;
    }

    public static String getHomeFeedMediaDetailHost() {
        return homeFeedMediaDetailHost;
    }

    public static String getAlbumFeedMediaDetailHost() {
        return albumFeedMediaDetailHost;
    }

    public static String getAlbumWebMediaDetailHost() {
        return albumWebMediaDetailHost;
    }

    public static String getFeedPublishSelectMediaDetailHost() {
        return feedPublishSelectMediaDetailHost;
    }

    public static String getFeedPublishDeleteMediaDetailHost() {
        return feedPublishDeleteMediaDetailHost;
    }

    public static String getLocalAlbumDetailHost() {
        return localAlbumDetailHost;
    }

    public static String getFollowShotHost() {
        return followShotHost;
    }

    public static String getHomePageHost() {
        return homePageHost;
    }

    public static String getInfoAuthTabHost() {
        return infoAuthTabHost;
    }

    public static String getLocalAlbumHost() {
        return localAlbumHost;
    }

    public static String getPersonListHost() {
        return personListHost;
    }

    public static String getSearchHost() {
        return searchlHost;
    }

    public static String getCheckPermissionHost() {
        return checkPermissionHost;
    }

    public static String getChoosePicHost() {
        return choosePicHost;
    }

    public static String getHomeTablHost() {
        return homeTabHost;
    }

    public static String getSharedAlbumHost() {
        return sharedAlbumHost;
    }

    public static String getAlbumMemberManageHost() {
        return albumMemberManageHost;
    }

    public static String getAlbumMemberWatchingHost() {
        return albumMemberWatchingHost;
    }

    public static String getAlbumMemberTabHost() {
        return albumMemberTabHost;
    }

    public static String getSharedAlbumDetailHost() {
        return sharedAlbumDetailHost;
    }

    /**
     * 获取本地相册用户意图链接 Scheme
     * 例如: iqiyilemon://localmediadetailHost
     *
     * @return scheme
     */
    public static String getLocalMediaDetailScheme() {
        // Concatenates on every call instead of returning localMediadDetailScheme, so it reflects
        // the current appScheme; the three-argument overload builds on it.
        return appScheme + localMediaDetailHost;
    }

    /**
     * 获取本地相册图片详情用户意图链接 Scheme
     * 例如: iqiyilemon://localmediadetailHost?ablumid=xxx&mediapath=xxx&mediaidx=xxx
     *
     * @param mediaPath     被选中后的全路径, mediaPath
     * @param albumId       相册Id
     * @param mediaIdx      当前项index
     * @return scheme
     */
    public static String getLocalMediaDetailScheme(String albumId, String mediaPath, String mediaIdx) {
        return getLocalMediaDetailScheme() + "?ablumid=" + albumId
                + "&" +
                "mediapath" + "=" + mediaPath
                + "&" +
                "mediaidx" + "=" + mediaIdx;

    }

    /**
     * 获取共享相册图片详情用户意图链接 Scheme
     * 例如: iqiyilemon://sharemediadetailHost
     *
     * @return scheme
     */
    public static String getShareMediaDetailScheme() {
        return appScheme + shareMediaDetailHost;
    }

    /**
     * 获取共享相册图片详情用户意图链接 Scheme
     * 例如: iqiyilemon://sharemediadetailHost?ablumid=xxx&mediaidx=xxx
     *
     * @param mediaId       当前项index
     * @param albumId       相册Id
     * @param prseat        可为空，非空时追加 prseat 参数
     * @return scheme
     */
    public static String getShareMediaDetailScheme(String albumId, String mediaId, String prseat) {
        String shareMediadDetailScheme = getShareMediaDetailScheme()
                + "?" +
                "ablumid" + "=" + albumId
                + "&" +
                "mediaidx" + "=" + mediaId;

        // prseat is appended only when StringUtil.isEmpty reports false for it. For example,
        // albumId "5", mediaId "2" and prseat "p1" give
        // ...sharemediadetailHost?ablumid=5&mediaidx=2&prseat=p1; otherwise the link ends at
        // mediaidx.
        if (!StringUtil.isEmpty(prseat)) {
            shareMediadDetailScheme += String.format("&%s=%s", "prseat", prseat);
        }

        return shareMediadDetailScheme;

    }

    /**
     * 获取选择页的预览内部的相册图片详情用户意图链接 Scheme
     * 例如: iqiyilemon://selectpreviewlocalmediadetailHost?ablumid=xxx&mediaidx=xxx
     *
     * @param albumId                           相册Id
     * @param mediaIdx                          当前项index
     * @param hasEverSelectAllButtonClicked     对应 cb_checked 参数
     * @param hasEverNonAllButtonClicked        对应 cb_disable 参数
     * @return scheme
     */
    public static String getSelectPreviewLocalMediadDetailScheme(String albumId, int mediaIdx, boolean hasEverSelectAllButtonClicked, boolean hasEverNonAllButtonClicked) {
        // Booleans are written as the words true and false here, not as 1 and 0. For example,
        // albumId "5", mediaIdx 2, true and false give
        // ...?ablumid=5&mediaidx=2&cb_checked=true&cb_disable=false.
        return appScheme + selectPreviewLocalMediaDetailHost + "?" +
                "ablumid" + "=" + albumId + "&" +
                "mediaidx" + "=" + mediaIdx + "&" +
                "cb_checked" + "=" + hasEverSelectAllButtonClicked + "&" +
                "cb_disable" + "=" + hasEverNonAllButtonClicked;
    }

    /**
     * 获取乐圈首页图片浏览页用户意图链接 Scheme
     * 例如: iqiyilemon://homeFeedMediaDetail?ablumid=xxx&feed_id=xxx&mediaidx=xxx
     *
     * @param albumId                  相册Id
     * @param feedId                   相应的贴子Id
     * @param mediaIdx                 当前项index
     * @param isFromFeedDetail         是否从贴子详情页而来
     * @return scheme
     */
    public static String getHomeFeedMediaDetailScheme(String albumId, long feedId, int mediaIdx, boolean isFromFeedDetail, boolean isFromFeedDetailFromHome) {
        // Both flags are written as 1 or 0. For example, albumId "4", feedId 9, mediaIdx 0, true
        // and false give
        // ...homeFeedMediaDetail?ablumid=4&feed_id=9&mediaidx=0&is_from_feed_detail=1&is_from_feed_detail_from_home=0.
        return appScheme + homeFeedMediaDetailHost + "?" +
                "ablumid" + "=" + albumId + "&" +
                "feed_id" + "=" + feedId + "&" +
                "mediaidx" + "=" + mediaIdx + "&" +
                "is_from_feed_detail" + "=" + (isFromFeedDetail ? 1 : 0) + "&" +
                "is_from_feed_detail_from_home" + "=" + (isFromFeedDetailFromHome ? 1 : 0);
    }

    /**
     * 获取乐圈相册图片浏览页用户意图链接 Scheme
     * 例如: iqiyilemon://albumFeedMediaDetail?ablumid=xxx&feed_id=xxx&mediaidx=xxx
     *
     * @param albumId                           相册Id
     * @param feedId                            相应的贴子Id
     * @param mediaIdx                          当前项index
     * @return scheme
     */
    public static String getAlbumFeedMediaDetailScheme(String albumId, long feedId, int mediaIdx) {
        return appScheme + albumFeedMediaDetailHost + "?" +
                "ablumid" + "=" + albumId + "&" +
                "feed_id" + "=" + feedId + "&" +
                "mediaidx" + "=" + mediaIdx;
    }

    /**
     * 获取网页相册图片浏览页用户意图链接 Scheme
     * 例如: iqiyilemon://albumWebMediaDetail?ablumid=xxx&mediaidx=xxx
     *
     * @param albumId                           相册Id
     * @param mediaIdx                          当前项index
     * @return scheme
     */
    public static String getAlbumWebMediaDetailScheme(String albumId, int mediaIdx) {
        return appScheme + albumWebMediaDetailHost + "?" +
                "ablumid" + "=" + albumId + "&" +
                "mediaidx" + "=" + mediaIdx;
    }

    /**
     * 获取帖子发布页多图选择页面图片浏览页用户意图链接 Scheme
     * 例如: iqiyilemon://feedPublishSelectMediaDetail?mediaidx=xxx
     *
     * @param mediaIdx                          当前项index
     * @return scheme
     */
    public static String getFeedPublishSelectMediaDetailScheme(int mediaIdx) {
        return appScheme + feedPublishSelectMediaDetailHost + "?" +
                "mediaidx" + "=" + mediaIdx;
    }

    /**
     * 获取帖子发布页多图选择页面图片浏览删除页用户意图链接 Scheme
     * 例如: iqiyilemon://feedPublishDeleteMediaDetail?mediaidx=xxx
     *
     * @param mediaIdx                          当前项index
     * @return scheme
     */
    public static String getFeedPublishDeleteMediaDetailScheme(int mediaIdx) {
        return appScheme + feedPublishDeleteMediaDetailHost + "?" +
                "mediaidx" + "=" + mediaIdx;
    }

    /**
     * 获取本地相册用户意图链接 Scheme
     * 例如: iqiyilemon://localalbumdetail
     *
     * @return scheme
     */
    public static String getLocalAlbumDetailScheme() {
        return appScheme + localAlbumDetailHost;
    }

    /**
     * 获取本地相册用户意图链接 Scheme
     * 例如: iqiyilemon://localalbumdetail?create_album=xxx&&ablumid=xxx
     *
     * @return scheme
     */
    public static String getLocalAlbumDetailScheme(String albumId, boolean create) {
        return getLocalAlbumDetailScheme() + "?create_album=" + create + "&&" +
                "ablumid" + "=" + albumId;
    }

    /**
     * 获取本地相册用户意图链接 Scheme
     * 例如: iqiyilemon://localalbumdetail?ablumid=xxx
     *
     * @return scheme
     */
    public static String getLocalAlbumDetailScheme(String albumId) {
        return getLocalAlbumDetailScheme() + "?ablumid" + "=" + albumId;
    }

    /**
     * 获取随手拍页用户意图链接 Scheme
     * 例如: iqiyilemon://followshot
     *
     * @return scheme
     */
    public static String getFollowShotScheme() {
        return appScheme + followShotHost;
    }

    /**
     * 获取首页用户意图链接 Scheme
     * 例如: iqiyilemon://homepage?external_query_params=xxx
     *
     * @return scheme
     */
    public static String getHomePageScheme(String externalQueryParams) {
        String homePageScheme = appScheme + homePageHost;
        try {
            // The parameter is URL-encoded with UTF-8, so its own '&' and '=' stay inside one
            // value: "a=b&c=d" becomes external_query_params=a%3Db%26c%3Dd. If encoding throws, as
            // URLEncoder.encode does for null, the exception is swallowed and the link has no
            // query.
            homePageScheme += "?" + "external_query_params" + "=" + URLEncoder.encode(externalQueryParams, ENCODE);
        } catch (Exception ignored) {
        }
        return homePageScheme;
    }

    public static String getHomePageScheme() {
        return getHomePageScheme("");
    }

    /**
     * 获取信息认证标签页用户意图链接 Scheme
     * 例如: iqiyilemon://infoauthtab?is_auth_from_my_center=1
     *
     * @return scheme
     */
    public static String getInfoAuthTabScheme(boolean isAuthFromMyCenter) {
        return appScheme + infoAuthTabHost + "?" + "is_auth_from_my_center" + "=" + (isAuthFromMyCenter ? 1 : 0);
    }

    public static String getHomePageScheme(int homePageIndex, String externalQueryParams) {
        return getHomePageScheme(externalQueryParams) + "&" + "home_page_index" + "=" + homePageIndex;
    }

    public static String getAlbumFeedTabScheme(String albumId) {
        // Uses the precomputed FEED_TAB_SCHEME, so the prefix is the one fixed at class
        // initialization, as in the overloads below.
        return FEED_TAB_SCHEME + "?" + "ablumid" + "=" + albumId;
    }

    public static String getAlbumFeedTabScheme(long albumId, boolean isInfoInputDialogEnable) {
        // Converts the numeric id with String.valueOf, so 42 and "42" produce the same link.
        return getAlbumFeedTabScheme(String.valueOf(albumId), isInfoInputDialogEnable);
    }

    public static String getAlbumFeedTabScheme(String albumId, boolean isInfoInputDialogEnable) {
        return FEED_TAB_SCHEME + "?"
                + "ablumid" + "=" + albumId
                + "&" +
                "create_feed" + "=" + isInfoInputDialogEnable;
    }

    /**
     * Overload chosen by an int argument: it writes from_type instead of create_feed, using one of
     * the FROM_TYPE_* codes.
     */
    public static String getAlbumFeedTabScheme(String albumId, int fromType) {
        return FEED_TAB_SCHEME + "?"
                + "ablumid" + "=" + albumId
                + "&" +
                "from_type" + "=" + fromType;
    }

    public static String getCheckPermissionScheme(String externalQueryParams) {
        String checkPermissionScheme = appScheme + checkPermissionHost;
        // Unlike getHomePageScheme, the query key is added only when StringUtil.isEmpty reports
        // false for the parameter. Otherwise the bare host link is returned. Encoding failures are
        // swallowed the same way.
        if (!StringUtil.isEmpty(externalQueryParams)) {
            try {
                checkPermissionScheme += "?" + "external_query_params" + "=" + URLEncoder.encode(externalQueryParams, ENCODE);
            } catch (Exception ignored) {
            }
        }
        return checkPermissionScheme;
    }


    public static String getPersonListScheme() {
        return appScheme + personListHost;
    }

    public static String getSearchScheme() {
        return appScheme + searchlHost;
    }

    public static String getChoosePicScheme() {
        return appScheme + choosePicHost;
    }

    public static String getLocalAlbumScheme() {
        return appScheme + localAlbumHost;
    }

    public static String getHomeTabScheme() {
        return appScheme + homeTabHost;
    }

    public static String getSharedAlbumScheme() {
        return appScheme + sharedAlbumHost;
    }

    public static String getAlbumMemberManageScheme() {
        return appScheme + albumMemberManageHost;
    }

    public static String getAlbumMemberManageScheme(String albumId) {
        // Defaults showTitle to true, which is written as album_member_show_title=1.
        return getAlbumMemberManageScheme(albumId, true);
    }

    public static String getAlbumMemberManageScheme(String albumId, boolean showTitle) {
        return getAlbumMemberManageScheme() + "?" +
                "ablumid" + "=" + albumId + "&" +
                "album_member_show_title" + "=" + (showTitle ? "1" : "0");
    }

    public static String getAlbumMemberWatchingScheme(String albumId) {
        return appScheme + albumMemberWatchingHost + "?" +
                "ablumid" + "=" + albumId;

    }

    public static String getAlbumMemberTabScheme(String albumId, boolean watching) {
        return appScheme + albumMemberTabHost + "?" +
                "ablumid" + "=" + albumId + "&" +
                "album_member_watching" + "=" + (watching ? "1" : "0");
    }

    public static String getAlbumShareDetailScheme() {
        return appScheme + sharedAlbumDetailHost;
    }

    public static String getAlbumShareDetailScheme(String albumId, String prseat) {
        String shareAlbulScheme = getAlbumShareDetailScheme() + "?" +
                "ablumid" + "=" + albumId;

        // Same rule as getShareMediaDetailScheme: prseat is added as a final pair only when
        // StringUtil.isEmpty reports false.
        if (!StringUtil.isEmpty(prseat)) {
            shareAlbulScheme += String.format("&%s=%s", "prseat", prseat);
        }

        return shareAlbulScheme;
    }

    public static String getAlbumShareDetailScheme(boolean create, long albumId, String prseat) {
        String shareAlbulScheme = getAlbumShareDetailScheme() + "?create_album=" + create + "&&" +
                "ablumid" + "=" + albumId;

        if (!StringUtil.isEmpty(prseat)) {
            shareAlbulScheme += String.format("&%s=%s", "prseat", prseat);
        }

        return shareAlbulScheme;
    }

    public static String getLocalAlbumSelectHost() {
        return localAlbumSelectHost;
    }

    public static String getLocalAlbumSelectScheme() {
        return appScheme + localAlbumSelectHost;
    }

    public static String getLocalAlbumSelectScheme(int fromType) {
        return getLocalAlbumSelectScheme() + "?from_type" + "=" + fromType;
    }

    public static String getLocalAlbumSelectScheme(String albumId, int fromType) {
        return getLocalAlbumSelectScheme() + "?ablumid" + "=" + albumId + "&&" +
                "from_type" + "=" + fromType;
    }

    public static String getAlbumCreateHost() {
        return albumCreateHost;
    }

    public static String getAlbumCreateScheme() {
        return appScheme + albumCreateHost;
    }

    public static String getAlbumCreateScheme(int fromType) {
        // Only from_type is written; the two-argument overload below adds sub_from_type.
        return getAlbumCreateScheme() + "?from_type" + "=" + fromType;
    }

    public static String getAlbumCreateScheme(int fromType, int subfromType) {
        return getAlbumCreateScheme()
                + "?from_type" + "=" + fromType
                + "&sub_from_type"+ "=" + subfromType;
    }

    public static String getAlbumCreateTypeSelectHost() {
        return albumCreateTypeSelectHost;
    }

    public static String getAlbumCreateTypeSelectScheme(int subFromType) {
        return appScheme + albumCreateTypeSelectHost + "?"
                + "sub_from_type" + "=" + subFromType;
    }

    public static String getShareAlbumCreateHost() {
        return shareAlbumCreateHost;
    }

    /**
     * For example, subFromType 0, shareAlbumType 1 and name "My trip" give
     * ...shareAlbumCreate?sub_from_type=0&share_album_type=1&share_album_type_name=My%20trip.
     */
    public static String getShareAlbumCreateScheme(int subFromType, int shareAlbumType, String shareAlbumName) {
        // shareAlbumName is percent-encoded, so spaces, '&', '#' or non-ASCII characters in the
        // name stay inside its value.
        return appScheme + shareAlbumCreateHost + "?"
                + "sub_from_type" + "=" + subFromType + "&"
                + "share_album_type" + "=" + shareAlbumType + "&"
                + "share_album_type_name" + "=" + Uri.encode(shareAlbumName);
    }

    public static String getSettingHost() {
        return settingHost;
    }

    public static String getSettingScheme() {
        // Returns the field fixed at class initialization rather than concatenating appScheme now;
        // getAboutUsScheme and the no-argument getWebviewScheme do the same.
        return settingScheme;
    }

    public static String getPersonalCenterExperienceInfoEditHost() {
        return personalCenterExperienceInfoEditHost;
    }

    public static String getPersonalCenterExperienceInfoEditScheme(long uid) {
        return appScheme + getPersonalCenterExperienceInfoEditHost() + "?uid_queried=" + uid;
    }

    public static String getAboutUsHost() {
        return aboutUsHost;
    }

    public static String getAboutUsScheme() {
        return aboutUsScheme;
    }

    public static String getWebviewHost() {
        return webviewHost;
    }

    public static String getWebviewScheme() {
        return webviewScheme;
    }

    public static String getWebviewScheme(String url, String title) {
        String firstUrl = getWebviewScheme();
        // The URL is encoded twice, so one decode still leaves an encoded value. For example, "a
        // b&c" becomes "a+b%26c" and then "a%2Bb%2526c". A null url becomes an empty value,
        // because getURLEncoderString returns "" for null.
        firstUrl += "?webview_url" + "=" + getURLEncoderString(getURLEncoderString(url));
        // The title pair is omitted entirely when title is null; a non-null title is
        // double-encoded like the URL.
        if (title != null) {
            firstUrl += "&webview_title" + "=" + getURLEncoderString(getURLEncoderString(title));
        }
        return firstUrl;
    }

    public static String getFeedDetailScheme(long albumId, long feedId, String albumName, boolean isFromHomeFeed, boolean toFeedComment) {
        // Delegates with commentId -1, so links from this overload always carry comment_id=-1.
        return getFeedDetailScheme(albumId, feedId, albumName, isFromHomeFeed, toFeedComment, -1);
    }

    /**
     * Flags are written as 1 or 0. For example, albumId 3, feedId 9, album name "Trip", true,
     * false and commentId 12 give
     * ...feeddetail?ablumid=3&feed_id=9&album_name=Trip&is_from_home_feed=1&to_feed_comment=0&comment_id=12.
     */
    public static String getFeedDetailScheme(long albumId, long feedId, String albumName, boolean isFromHomeFeed, boolean toFeedComment, long commentId) {
        // albumName is percent-encoded, so '&' or '=' in the name stay inside its value.
        return SchemeUtil.FEED_DETAIL_SCHEME + "?"
                + "ablumid" + "=" + albumId
                + "&" +
                "feed_id" + "=" + feedId
                + "&" +
                "album_name" + "=" + Uri.encode(albumName)
                + "&" +
                "is_from_home_feed" + "=" + (isFromHomeFeed ? 1 : 0)
                + "&" +
                "to_feed_comment" + "=" + (toFeedComment ? 1 : 0)
                + "&" +
                "comment_id" + "=" + commentId;
    }

    public static String getSelectSystemMediaScheme(boolean isAddMode) {
        if (isAddMode) {
            // Locale.ENGLISH keeps %d in ASCII digits whatever the device locale. Add mode appends
            // from_type=0 (FROM_TYPE_LOCAL_ALBUM); otherwise the bare link is returned.
            return String.format(Locale.ENGLISH, "%s?%s=%d", SchemeUtil.SELECT_SYSTEM_MEDIA_SCHEME, "from_type", FROM_TYPE_LOCAL_ALBUM);
        } else {
            return SchemeUtil.SELECT_SYSTEM_MEDIA_SCHEME;
        }
    }

    public static String getSelectSystemMediaScheme(long albumId) {
        return String.format(Locale.ENGLISH, "%s?%s=%d", SchemeUtil.SELECT_SYSTEM_MEDIA_SCHEME, "ablumid", albumId);
    }

    public static String getSelectSingalImageScheme() {
        // select_mode=1: 单选图片
        return String.format(Locale.ENGLISH, "%s?%s=%d", SchemeUtil.SELECT_SYSTEM_MEDIA_SCHEME, "select_mode", 1);
    }

    /**
     * The opposite of getSelectSystemMediaScheme: here add mode returns the bare link, and the
     * other case appends from_type=0.
     */
    public static String getFeedPublishScheme(boolean isAddMode) {
        if (isAddMode) {
            return SchemeUtil.FEED_PUBLISH_SCHEME;
        } else {
            return String.format(Locale.ENGLISH, "%s?%s=%d", SchemeUtil.FEED_PUBLISH_SCHEME, "from_type", FROM_TYPE_LOCAL_ALBUM);
        }
    }

    public static String getAlbumPicScheme(String albumId) {
        return ALBUM_PIC_SCHEME + "?" + "ablumid" + "=" + albumId;
    }

    public static String getAlbumPicDeleteScheme(String albumId) {
        return ALBUM_PIC_DELETE_SCHEME + "?" + "ablumid" + "=" + albumId;
    }

    /**
     * The boxed Boolean is concatenated as text, so true, false and null become isLogin=true,
     * isLogin=false and isLogin=null.
     */
    public static String getEduInfoFormLoginScheme(Boolean isLogin) {
        return EDU_INFO_SCHEME + "?" + "isLogin" + "=" + isLogin;
    }
    public static String getEduInfoNameScheme(boolean isLogin) {
        return SchemeUtil.EDU_INFO_NAME_SCHEME + "?" + "isLogin" + "=" + isLogin;
    }

    /**
     * The boxed Integer is concatenated as text; page 2 gives edu_page_id=2, and null gives
     * edu_page_id=null.
     */
    public static String getEduInfoPageScheme(Integer page) {
        return SchemeUtil.EDU_INFO_TAB_SCHEME + "?" + "edu_page_id" + "=" + page;
    }

    public static String getRoleSelectionScheme(boolean isLogin) {
        return ROLE_SELECTION_SCHEME + "?" + "isLogin" + "=" + isLogin;
    }
    public static String getWorkInfoScheme(boolean isLogin) {
        return WORK_INFO_SCHEME + "?" + "isLogin" + "=" + isLogin;
    }

    public static String getInfoAuthInterceptorScheme(String infoAuthSubjectId, int infoAuthStep, int delay, boolean continueIfSkipped, boolean isAfterLogin) {
        // Booleans are written as true or false. For example, "s1", step 2, delay 500, true and
        // false give
        // ...infoauthinterceptor?info_auth_subject_id=s1&info_auth_step=2&info_auth_delay_ms=500&info_auth_continue_if_skipped=true&info_auth_is_after_login=false.
        return INFO_AUTH_INTERCEPTOR_SCHEME + "?"
                + "info_auth_subject_id" + "=" + infoAuthSubjectId + "&"
                + "info_auth_step" + "=" + infoAuthStep + "&"
                + "info_auth_delay_ms" + "=" + delay + "&"
                + "info_auth_continue_if_skipped" + "=" + continueIfSkipped + "&"
                + "info_auth_is_after_login" + "=" + isAfterLogin;
    }

    public static String getMyFeedListScheme(long creatorUid) {
        return SchemeUtil.MY_FEED_LIST_SCHEME + "?creator_uid=" + creatorUid;
    }

    public static String getMyCenterScheme(long uid) {
        return MY_CENTER_SCHEME + "?uid=" + uid;
    }

    public static String getEditAvatarScheme(String imagePath) {
        return EDIT_AVATAR_SCHEME + "?image_path" + "=" + imagePath;
    }

    /**
     * Decodes with UTF-8, turning "a%2Bb%2526c" into "a+b%26c". Null input returns "" before
     * decoding; on an encoding error the stack trace is printed and "" is returned.
     */
    public static String getURLDecoderString(String str) {
        String result = "";
        if (null == str) {
            return "";
        }
        try {
            result = URLDecoder.decode(str, ENCODE);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Encodes with UTF-8 under the same null and error rules as the decoder. getWebviewScheme
     * calls it twice on each value.
     */
    public static String getURLEncoderString(String str) {
        String result = "";
        if (null == str) {
            return "";
        }
        try {
            result = URLEncoder.encode(str, ENCODE);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static Intent getIntent(Context context, String scheme) {
        // The string is first parsed by the mapping manager. A null parse result returns null
        // without resolving; otherwise the manager builds the Intent for the matching activity
        // using the given context.
        Uri uri = LemonApplication.getInstance().getUrlMappingManager().parseUrlScheme(scheme);
        if (uri == null) {
            return null;
        }
        return LemonApplication.getInstance().getUrlMappingManager().handleUriActivity(context, uri);
    }

    public static Fragment getFragment(String scheme) {
        Uri uri = LemonApplication.getInstance().getUrlMappingManager().parseUrlScheme(scheme);
        // Same parsing step as getIntent, but the Uri goes to the fragment resolver without a null
        // check of its own.
        return LemonApplication.getInstance().getUrlMappingManager().handleUrlFragment(uri);
    }

    public static String getEduInfoHost() {
        // Returns the public EDU_INFO_HOST constant; getEduInfoNameHost below does the same for
        // EDU_INFO_NAME_HOST.
        return EDU_INFO_HOST;
    }

    public static String getEduInfoNameHost() {
        return EDU_INFO_NAME_HOST;
    }

}
