/*
 * Sends analytics pings for the passport login screens. Each public helper decides which of rpage,
 * rseat and block are filled and whether the embedded-login marker is added. The private pingback
 * then assembles a query string from device, user, VIP and LoginFlow values and hands it to
 * Passport.client(). mobileSdkPingback maps a quick-login action and the current mobile login
 * origin to a fixed seat and page pair.
 */
package com.iqiyi.passportsdk.utils;

import com.iqiyi.passportsdk.Passport;
import com.iqiyi.passportsdk.login.LoginFlow;
import com.iqiyi.passportsdk.model.UserInfo;

/**
 * Passport Pingback
 *
 */
public class PassportPingback {
    /**
     * Action codes accepted by mobileSdkPingback, and any other value sends nothing.
     */
    public static final byte MPTYPE_AGREE = 0;
    public static final byte MPTYPE_CANCEL = 1;
    public static final byte MPTYPE_PWD = 5;
    public static final byte MPTYPE_QQ = 4;
    public static final byte MPTYPE_SMS = 2;
    public static final byte MPTYPE_WX = 3;

    /**
     * Base address for most pings, while show4Paopao uses its own base. Both end in ? so
     * parameters follow directly.
     */
    private static final String URL = "http://msg.example/v5/alt/act?";

    /**
     * 快捷登录页各页面展示
     * @param rpage "quick_login1-4"
     */
    public static void show(final String rpage){
        // A view ping with no seat or block, so it goes out as type 22.
        pingback(URL,rpage,null,null,false);
    }

    /**
     * 快捷登录页面点击
     * @param rseat  "qkln_btn1-4","qkln_sms1-4","qkln_wecht1-4","qkln_qq1-4","qkln_psw1-4","qkln_back1-4"
     * @param rpage "quick_login1-4"
     */
    public static void click(final String rseat,final String rpage){
        pingback(URL,rpage,rseat,null,false);
    }

    /**
     * 页面展示打点，附带 mcnt=login_embed
     * @param rpage
     */
    public static void showL(final String rpage){
        pingback(URL,rpage,null,null,true);
    }

    /**
     * 页面点击打点，附带 mcnt=login_embed
     * @param rseat
     * @param rpage
     */
    public static void clickL(final String rseat,final String rpage){

        pingback(URL,rpage,rseat,null,true);
    }

    /**
     * 展示打点，发往泡泡地址
     * @param rpage
     */
    public static void show4Paopao(final String rpage){
        pingback("http://msg.example/pop?",rpage,null,null, false);
    }

    /**
     * Builds the seat as psprt followed by each non-null value, all joined by underscores, then
     * removes the last underscore. For example, values ("login", null, "ok") give psprt_login_ok,
     * and with no non-null values the result is just psprt.
     */
    public static void append(String page, String... values) {
        StringBuilder sb = new StringBuilder(100);
        sb.append("psprt").append("_");
        for (String v : values) {
            if(v != null) {
                sb.append(v).append("_");
            }
        }
        sb.deleteCharAt(sb.length() - 1);
        click(sb.toString(),page);
    }

    /**
     * Builds the seat the same way as append, but sends it through clickL so the embedded-login
     * marker is added.
     */
    public static void appendL(String page, String... values) {
        StringBuilder sb = new StringBuilder(100);
        sb.append("psprt").append("_");
        for (String v : values) {
            if(v != null) {
                sb.append(v).append("_");
            }
        }
        sb.deleteCharAt(sb.length() - 1);
        clickL(sb.toString(),page);
    }

    /**
     * Sends bstp as the block parameter, which makes the ping type 21.
     */
    public static void block(String bstp, String rpage) {
        pingback(URL,rpage,null,bstp, false);
    }

    /**
     * Nothing is sent when Passport.client() is null. rseat takes precedence for the type: a
     * non-empty rseat gives t=20, otherwise a non-empty bstp gives 21, and otherwise the type is
     * 22.
     */
    private static void pingback(final String pingbackURL,final String rpage,final String rseat, final String bstp,boolean isAddLoginEmbed){
        if (Passport.client() == null) {
            return;
        }
        StringBuilder url = new StringBuilder(pingbackURL);
        // Passport.getCurrentUser() must return a non-null user here, because its getLoginResponse
        // is called directly below.
        UserInfo user = Passport.getCurrentUser();

        String t = "22";//默认为普通点击、展示
        if (!PsdkUtils.isEmpty(rseat)) {
            t = "20";//真实点击
        } else if (!PsdkUtils.isEmpty(bstp)) {
            t = "21";//区域点击
        }

        // The same millisecond timestamp fills both stime and rn.
        long stime = System.currentTimeMillis();
        url.append("t=").append(t);
        // The bstp parameter always goes out as 0, and a block id passed in is sent as block
        // instead.
        url.append("&bstp=0");//这个字段默认0
        url.append("&p1=").append(Passport.getter().getPingbackPlatform());
        url.append("&u=").append(PsdkUtils.encoding(Passport.getter().getDeviceId()));
        // pu is empty when the user has no login response.
        url.append("&pu=").append(user.getLoginResponse() == null ? "" : user.getLoginResponse().getUserId());
        url.append("&v=").append(PsdkUtils.getVersionName(Passport.getApplicationContext()));
        url.append("&stime=").append(stime);
        url.append("&rn=").append(stime);
        url.append("&hu=").append(getVipType());//record是否是vip用户的字段

        url.append("&qyidv2=").append(Passport.getter().getQyidv2());
        url.append("&mod=").append(getMod());
        url.append("&s2=").append(LoginFlow.get().getS2());
        url.append("&s3=").append(LoginFlow.get().getS3());
        url.append("&s4=").append(LoginFlow.get().getS4());

        // Optional parameters are appended only when non-empty, so view pings carry no rseat or
        // block.
        if (!PsdkUtils.isEmpty(rpage)) {
            url.append("&rpage=").append(rpage);
        }
        if (!PsdkUtils.isEmpty(rseat)) {
            url.append("&rseat=").append(rseat);
        }
        if (!PsdkUtils.isEmpty(bstp)) {
            url.append("&block=").append(bstp);
        }
        if (isAddLoginEmbed) { //嵌入登录标记
            url.append("&mcnt=").append("login_embed");
        }
        Passport.client().pingback(url.toString());
    }

    /**
     * Maps region and language to mod: tw with zh_CN gives tw_s and tw with zh_TW gives tw_t, and
     * cn likewise gives cn_s and cn_t. Any other pair yields null.
     */
    private static String getMod() {
        String mod = null;
        if ("tw".equals(Passport.getter().getApp_lm())) {
            if ("zh_CN".equals(Passport.getter().getLang())) {
                mod = "tw_s";
            } else if ("zh_TW".equals(Passport.getter().getLang())) {
                mod = "tw_t";
            }
        } else if ("cn".equals(Passport.getter().getApp_lm())) {
            if ("zh_CN".equals(Passport.getter().getLang())) {
                mod = "cn_s";
            } else if ("zh_TW".equals(Passport.getter().getLang())) {
                mod = "cn_t";
            }
        }
        return mod;
    }

    /**
     * record 是否是vip用户
     */
    private static int getVipType() {
        // Stays -1 unless the current user has a login response with VIP data.
        int userVipType = -1;
        int count = 0;
        int days = 0;
        UserInfo user = Passport.getCurrentUser();
        if (user != null && user.getLoginResponse() != null && user.getLoginResponse().vip != null) {
            try {
                // v_type, surplus and status are parsed as integers, and each empty or null field
                // counts as 0.
                count = user.getLoginResponse().vip.v_type != null && !PsdkUtils.isEmpty(user.getLoginResponse().vip.v_type) ? Integer.parseInt(user.getLoginResponse().vip.v_type) : 0; //count: vip类型
                days = user.getLoginResponse().vip.surplus != null && ! PsdkUtils.isEmpty(user.getLoginResponse().vip.surplus) ? Integer.parseInt(user.getLoginResponse().vip.surplus) : 0; //days: vip剩余时间
                userVipType = user.getLoginResponse().vip.status != null && !PsdkUtils.isEmpty(user.getLoginResponse().vip.status) ? Integer.parseInt(user.getLoginResponse().vip.status) : 0; //vip状态值信
            } catch (NumberFormatException e) {
                // A failed parse forces status to 0, while count and days keep whatever was parsed
                // before the failure, so the mapping below still runs.
                PassportLog.d("PassportPingback", e.toString());
                // 解析失败时状态按0处理
                userVipType = 0;
            }

            // 按vip类型、剩余天数和状态换算hu值
            if (count > 0 && days > 0 && (userVipType == 2 || userVipType == 0)) {
                // Any positive type with days left and a status of 2 or 0 maps to 0.
                userVipType = 0;
            } else if (count == 1 && days > 0 && userVipType == 1 || count == 1 && userVipType == 1 && days == 0) {
                // With status 1 and days of zero or more, type 1 maps to 3, type 3 to 2 and type 4
                // to 4. For example, v_type "1", surplus "30" and status "1" give 3. Anything
                // else, such as negative days or status 1 with type 2, gives -1.
                userVipType = 3;
            } else if (count == 3 && days > 0 && userVipType == 1 || count == 3 && userVipType == 1 && days == 0) {
                userVipType = 2;
            } else if (count == 4 && days > 0 && userVipType == 1 || count == 4 && userVipType == 1 && days == 0) {
                userVipType = 4;
            } else {
                // User is not vip
                userVipType = -1;
            }
        }

        return userVipType;
    }

    /**
     * Origin 1 reports on quick_login2, origin 2 on quick_login3, origin 3 on quick_login4, and
     * any other origin on quick_login1, with the seat suffix matching the page number. For
     * example, origin 2 with MPTYPE_SMS sends qkln_sms3 on quick_login3.
     */
    public static void mobileSdkPingback(int action) {
        if (LoginFlow.get().getMobileLoginOrigin() == 1) {
            switch (action) {
                case MPTYPE_AGREE:
                    click("qkln_btn2", "quick_login2");
                    break;
                case MPTYPE_CANCEL:
                    click("qkln_back2", "quick_login2");
                    break;
                case MPTYPE_SMS:
                    click("qkln_sms2", "quick_login2");
                    break;
                case MPTYPE_WX:
                    click("qkln_wecht2", "quick_login2");
                    break;
                case MPTYPE_QQ:
                    click("qkln_qq2", "quick_login2");
                    break;
                case MPTYPE_PWD:
                    click("qkln_psw2", "quick_login2");
                    break;
            }
        } else if (LoginFlow.get().getMobileLoginOrigin() == 2) {
            switch (action) {
                case MPTYPE_AGREE:
                    click("qkln_btn3", "quick_login3");
                    break;
                case MPTYPE_CANCEL:
                    click("qkln_back3", "quick_login3");
                    break;
                case MPTYPE_SMS:
                    click("qkln_sms3", "quick_login3");
                    break;
                case MPTYPE_WX:
                    click("qkln_wecht3", "quick_login3");
                    break;
                case MPTYPE_QQ:
                    click("qkln_qq3", "quick_login3");
                    break;
                case MPTYPE_PWD:
                    click("qkln_psw3", "quick_login3");
                    break;
            }
        } else if (LoginFlow.get().getMobileLoginOrigin() == 3) {
            switch (action) {
                case MPTYPE_AGREE:
                    click("qkln_btn4", "quick_login4");
                    break;
                case MPTYPE_CANCEL:
                    click("qkln_back4", "quick_login4");
                    break;
                case MPTYPE_SMS:
                    click("qkln_sms4", "quick_login4");
                    break;
                case MPTYPE_WX:
                    click("qkln_wecht4", "quick_login4");
                    break;
                case MPTYPE_QQ:
                    click("qkln_qq4", "quick_login4");
                    break;
                case MPTYPE_PWD:
                    click("qkln_psw4", "quick_login4");
                    break;
            }
        } else {
            switch (action) {
                case MPTYPE_AGREE:
                    click("qkln_btn1", "quick_login1");
                    break;
                case MPTYPE_CANCEL:
                    click("qkln_back1", "quick_login1");
                    break;
                case MPTYPE_SMS:
                    click("qkln_sms1", "quick_login1");
                    break;
                case MPTYPE_WX:
                    click("qkln_wecht1", "quick_login1");
                    break;
                case MPTYPE_QQ:
                    click("qkln_qq1", "quick_login1");
                    break;
                case MPTYPE_PWD:
                    click("qkln_psw1", "quick_login1");
                    break;
            }
        }
    }

}
