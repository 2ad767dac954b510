/*
 * Answers the passport SDK's questions about this device and app through IContext: device and
 * install identifiers, language and region, fixed platform codes, network security parameters and
 * fingerprint data. Most values are read through QyContext.sAppContext, so it must already be
 * assigned when the SDK asks, while getQdsc uses Passport.getApplicationContext(). Fingerprint
 * values come from ModuleManager's fingerprint module, selected by the numeric request type given
 * to FingerPrintExBean. getDeviceId returns the same QYID v2 value as getQyidv2.
 */
package com.iqiyi.lemon.service.passport.passport;

import android.support.v4.util.Pair;

import com.iqiyi.passportsdk.Passport;
import com.iqiyi.passportsdk.external.IContext;
import com.velreren.Protect;

import java.util.Map;

import org.velreren.context.QyContext;
import org.velreren.context.mode.ModeContext;
import org.velreren.context.utils.ApkInfoUtil;
import org.velreren.context.utils.DeviceUtils;
import org.velreren.context.utils.UrlAppendCommonParamTool;
import org.velreren.video.module.fingerprint.exbean.FingerPrintExBean;
import org.velreren.video.module.icommunication.ModuleManager;

/**
 * Implementation for {@link IContext}.
 */
public class DemoContext implements IContext {

    public DemoContext() {}

    @Override
    public String getAgentTypeForH5() {

        // Chooses between the two H5 agent-type constants by ApkInfoUtil.isQiyiPackage on the
        // application context.
        boolean isQiyiPackage = ApkInfoUtil.isQiyiPackage(QyContext.sAppContext);
        return isQiyiPackage ? AGENTTYPE_GPHONE_IQIYI_H5 : AGENTTYPE_GPHONE_PPS_H5;
    }

    @Override
    public String getDeviceId() {

        return getQyidv2();
    }

    @Override
    public String getQdsc(String encryptData) {

        // Starts as an empty string so that any Throwable from Protect.getQdsc, errors included,
        // is printed and yields that empty result instead of breaking the SDK call.
        String s = "";
        try {
            s = Protect.getQdsc(Passport.getApplicationContext(), encryptData);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return s;
    }

    @Override
    public String getDfp() {

        FingerPrintExBean fingerPrintExBean = new FingerPrintExBean(101);
        fingerPrintExBean.context = QyContext.sAppContext;
        // The module's answer is cast to String: null passes through to the SDK, but any other
        // type throws ClassCastException here; getEnvinfo below behaves the same way.
        return (String) ModuleManager.getInstance().getFingerPrintModule().getDataFromModule(fingerPrintExBean);
    }

    @Override
    public String getEnvinfo() {

        FingerPrintExBean fingerPrintExBean = new FingerPrintExBean(103);
        fingerPrintExBean.context = QyContext.sAppContext;
        return (String) ModuleManager.getInstance().getFingerPrintModule().getDataFromModule(fingerPrintExBean);
    }

    // ----------------------------------------

    @Override
    public String getLang() {

        return ModeContext.getSysLangString();
    }

    @Override
    public String getPingbackPlatform() {

        return "2_22_321";
    }

    @Override
    public String getApp_lm() {

        // Region code is tw only when ModeContext reports Taiwan mode, and cn in every other case.
        return ModeContext.isTaiwanMode() ? "tw" : "cn";
    }

    @Override
    public String getAgentType() {

        return "339";
    }

    @Override
    public String getIMEI() {

        return QyContext.getIMEI(QyContext.sAppContext);
    }

    @Override
    public String getMacAddress() {

        return QyContext.getEncodedMacAddress(QyContext.sAppContext);
    }

    @Override
    public String getOpenUDID() {

        return QyContext.getOpenUDID(QyContext.sAppContext);
    }

    @Override
    public String getQyidv2() {

        return DeviceUtils.getQyIdV2(QyContext.sAppContext);
    }

    @Override
    public Pair<String, String> getGPSInfo() {

        // No location is read; the SDK always gets a pair of two empty strings.
        return Pair.create("", "");
    }

    @Override
    public Map<String, String> getNetworkSecurityParams() {

        return UrlAppendCommonParamTool.getNetworkSecurityParams(QyContext.sAppContext);
    }

    @Override
    public String getPtid() {

        return "02023721010000000000";
    }

    public static final String AGENTTYPE_GPHONE_IQIYI = "21";

    public static final String AGENTTYPE_GPHONE_PPS = "35";

    public static final String AGENTTYPE_GPHONE_IQIYI_H5 = "13";

    public static final String AGENTTYPE_GPHONE_PPS_H5 = "13";

    // 爱奇艺
    public static final String MODULUS_IQIYI = "7030275091430684880455197983898536510502970284707709211601320194624399535289472259282643248491148705072503555764283431685757559494709977423553831916356709"
            + "";

    // PPS
    public static final String MODULUS_PPS = "9002357475900351908330515113852237788021124793293814909777691636374349587529019940592338053811854377024700163835770710052312108565032934689366757960671669"
            + "";

    @Override
    public String getRSAModulus() {
        // 固定的RSA公钥modulus
        return "8983556970082806072261113298370959076142893170423488416059191100210358114802049032983889493302173157165863643606239492524847800665553743035328512591065037";
    }

    @Override
    public String getUnionApp() {

        return "";
    }

    @Override
    public String getQdscAndQdec(String s) {
        return "";
    }
}
