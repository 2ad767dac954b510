/*
 * Builds the ordered list of share-platform keys that a share panel should offer. The public
 * overloads differ only in their candidate set: six keys for general shares, four for images and
 * three for GIFs. The overloads without a flag pass isCheckInstall as false. The core overload
 * filters the candidates in their given order. WeChat and its timeline are checked only when
 * isCheckInstall is true, while QQ and Sina are always checked. WeChat checks go through
 * registerToWeixin, which uses AppKeyConstants.WECHAT_KEY, so ShareDelegate.config should have run
 * first.
 */
package com.velreren.share.helper;

import android.content.Context;

import com.velreren.share.constant.AppKeyConstants;
import com.velreren.share.utils.ShareUtils;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SharePlatfromsHelper {

    private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;

    /**
     * Example: if QQ does not support sharing and Sina is installed, this returns [wechat,
     * wechat_pyq, sina, copylink], because both WeChat entries pass unchecked when isCheckInstall
     * is false.
     */
    public static ArrayList<String> getUsefulSharePlatfroms(Context context) {
        ArrayList<String> platfroms = new ArrayList<>();
        boolean isCheckInstall = false;
        platfroms.addAll(addAllShareItems("wechat", "wechat_pyq", "qq", "qqzone", "sina", "copylink"));

        return getUsefulSharePlatfroms(context, isCheckInstall, platfroms);
    }
    public static ArrayList<String> getUsefulSharePlatfroms(Context context, boolean isCheckInstall) {
        ArrayList<String> platfroms = new ArrayList<>();
        platfroms.addAll(addAllShareItems("wechat", "wechat_pyq", "qq", "qqzone", "sina", "copylink"));

        return getUsefulSharePlatfroms(context, isCheckInstall, platfroms);
    }

    public static ArrayList<String> getUsefulImageSharePlatfroms(Context context) {
        ArrayList<String> platfroms = new ArrayList<>();
        boolean isCheckInstall = false;
        platfroms.addAll(addAllShareItems("wechat", "wechat_pyq", "qq", "sina"));

        return getUsefulSharePlatfroms(context, isCheckInstall, platfroms);
    }

    public static ArrayList<String> getUsefulImageSharePlatfroms(Context context, boolean isCheckInstall) {
        ArrayList<String> platfroms = new ArrayList<>();
        platfroms.addAll(addAllShareItems("wechat", "wechat_pyq", "qq", "sina"));

        return getUsefulSharePlatfroms(context, isCheckInstall, platfroms);
    }

    public static ArrayList<String> getUsefulGifSharePlatfroms(Context context) {
        ArrayList<String> platfroms = new ArrayList<>();
        boolean isCheckInstall = false;
        platfroms.addAll(addAllShareItems("wechat", "qq",
                "sina"));

        return getUsefulSharePlatfroms(context, isCheckInstall, platfroms);
    }

    public static ArrayList<String> getUsefulGifSharePlatfroms(Context context, boolean isCheckInstall) {
        ArrayList<String> platfroms = new ArrayList<>();
        platfroms.addAll(addAllShareItems("wechat", "qq",
                "sina"));

        return getUsefulSharePlatfroms(context, isCheckInstall, platfroms);
    }


    /**
     * The output keeps the candidates' order. A repeated candidate is added again each time it
     * passes its check. A null candidate list or a null element throws, and keys this switch does
     * not list are dropped.
     */
    public static ArrayList<String> getUsefulSharePlatfroms(Context context,
            boolean isCheckInstall, List<String> candidates) {
        ArrayList<String> platfroms = new ArrayList<String>();
        // The QQ check runs once, before the loop, and both "qq" and "qqzone" use its result. It
        // runs even when neither key is a candidate.
        boolean isQQEnable = isQQEnable(context);

        for (String platfrom : candidates) {
            switch (platfrom) {
                case "wechat":
                    if (isCheckInstall) {
                        if (isWeChatEnable(context)) {
                            platfroms.add("wechat");
                        }
                    } else {
                        platfroms.add("wechat");
                    }
                    break;
                case "wechat_pyq":
                    if (isCheckInstall) {
                        if (isWeChatCircleEnable(context)) {
                            platfroms.add("wechat_pyq");
                        }
                    } else {
                        platfroms.add("wechat_pyq");
                    }
                    break;
                case "qq":
                    if (isQQEnable) {
                        platfroms.add("qq");
                    }
                    break;
                case "qqzone":
                    if (isQQEnable) {
                        platfroms.add("qqzone");
                    }
                    break;
                case "sina":
                    if(isSinaEnable(context)){
                        platfroms.add("sina");
                    }
                    break;
                case "copylink":
                    // Link copying and "paopao" need no installed app, so they are always kept
                    // when they are candidates.
                    platfroms.add("copylink");
                    break;
                case "paopao":
                    platfroms.add("paopao");
                    break;
            }
        }

        return platfroms;
    }

    /**
     * Arrays.asList returns a fixed-size view of the array. Callers copy it into a new ArrayList
     * with addAll, so the lists they return can still grow.
     */
    private static List<String> addAllShareItems(String... items) {
        return Arrays.asList(items);
    }


    public static boolean isSinaEnable(Context context) {
        return ShareUtils.isSinaAppInstalled(context);
    }

    public static boolean isQQEnable(Context context) {
        return ShareUtils.isMobileQQSupportShare(context);
    }

    public static boolean isWeChatEnable(Context context) {
        return isWeixinInstalled(context);
    }

    public static boolean isWeChatCircleEnable(Context context) {
        return isWeixinSupportShareToFriends(context);
    }


    //----------------------------------------------微信
    private static boolean isWeixinInstalled(Context context) {
        // A null context returns false before the WeChat API is touched.
        if (null == context) {
            return false;
        }

        boolean isWXInstalled = false;
        try {
            // Any exception from registering or querying is printed and treated as not installed,
            // so this method returns false instead of throwing.
            IWXAPI wxAPI = registerToWeixin(context);
            //查询本设备是否已安装WEIXIN客户端
            isWXInstalled = wxAPI.isWXAppInstalled();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isWXInstalled;
    }

    private static boolean isWeixinSupportShareToFriends(Context context) {
        if (null == context) {
            return false;
        }

        boolean isWXShareToFriendsSupported = false;
        try {
            //register to weixin
            IWXAPI wxAPI = registerToWeixin(context);
            //get the supported weixin version
            int wxSdkVersion = wxAPI.getWXAppSupportAPI();

            // The supported API level reported by the installed WeChat app must be at least
            // TIMELINE_SUPPORTED_VERSION. A lower value, or any exception, leaves the result
            // false.
            if (wxSdkVersion >= TIMELINE_SUPPORTED_VERSION) {
                //支持分享到微信朋友圈
                isWXShareToFriendsSupported = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        return isWXShareToFriendsSupported;
    }

    /**
     * register to weixin with appId
     */
    public static IWXAPI registerToWeixin(Context context) {

        // A new IWXAPI is created and registered with the current WeChat key on every call.
        // Nothing is cached, so a key changed by ShareDelegate.config takes effect on the next
        // check.
        IWXAPI mWxApi = WXAPIFactory.createWXAPI(context, AppKeyConstants.WECHAT_KEY, false);
        mWxApi.registerApp(AppKeyConstants.WECHAT_KEY);

        return mWxApi;
    }


}
