/*
 * Exposes FingerPrintManager through the module communication framework under the name
 * "fingerprint". A FingerPrintExBean must carry one fixed module id; otherwise getDataFromModule
 * returns null and sendDataToModule does nothing. Before dispatch, a missing context is replaced
 * with the application context, and the bean's action number selects the manager call. Actions 101
 * to 105 return data, and on the send side action 106 runs an error-date check in
 * FingerPrintUtils.
 */
package com.velreren.security.fingerprint;

import com.velreren.security.fingerprint.utils.FingerPrintUtils;

import org.velreren.android.corejar.debug.DebugLog;
import org.velreren.android.gps.BiSharedPreferencesHelper;
import org.velreren.annotation.module.Module;
import org.velreren.annotation.module.SingletonMethod;
import org.velreren.context.QyContext;
import org.velreren.video.module.fingerprint.exbean.FingerPrintExBean;
import org.velreren.video.module.icommunication.BaseCommunication;
import org.velreren.video.module.icommunication.Callback;

/**
 * This is a communication module of finger print
 */
@Module("fingerprint")
public class FingerPrintModule extends BaseCommunication<FingerPrintExBean> {
    private static final String LOG_TAG = "FingerPrintModule";

    private FingerPrintModule() {}

    @SingletonMethod(false)
    public static FingerPrintModule getInstance() {
        return SingletonHolder.instance;
    }

    private static class SingletonHolder {
        static FingerPrintModule instance = new FingerPrintModule();
    }

    @Override
    public <V> V getDataFromModule(FingerPrintExBean exBean) {
        if (checkActionModule(exBean)) {
            if (exBean.context == null) {
                exBean.context = QyContext.sAppContext;
            }

            return (V) getData(exBean);
        }

        return null;
    }

    private Object getData(FingerPrintExBean exBean) {
        // An unknown action returns null, the same result as a failed module check.
        switch (exBean.getAction()) {
            case 101:
                return FingerPrintManager.getInstance().getCachedFingerPrint(exBean.context);
            case 102:
                return FingerPrintManager.getInstance().getOnlySPCachedFingerPrint(exBean.context);
            case 103:
                return FingerPrintManager.getInstance().getCachedEnvInfo(exBean.context);
            case 104:
                // This may be "" while a background request runs, and that "" is then written to
                // the key below, replacing any earlier value.
                String dfp = FingerPrintManager.getInstance().getCachedFingerPrintOrDoRequest(exBean.context, exBean.callBack);
                // 这里同步dfp 到 sp
                BiSharedPreferencesHelper sharedPreferencesHelper = BiSharedPreferencesHelper.getInstance(exBean.context);
                // Of all the actions, only 104 mirrors the fingerprint to the BI_FINGER_PRINT
                // preference.
                sharedPreferencesHelper.putStringValue("BI_FINGER_PRINT", dfp);
                return dfp;
            case 105:
                return FingerPrintManager.getInstance().getAllFingerPrintInfo(exBean.context);
            default:
                return null;
        }
    }

    @Override
    public void sendDataToModule(FingerPrintExBean exBean) {
        if (checkActionModule(exBean)) {
            if (exBean.context == null) {
                exBean.context = QyContext.sAppContext;
            }
            // The two-argument overload does neither the module check nor the context default, so
            // calling it directly skips both.
            sendDataToModule(exBean, null);
        }
    }

    @Override
    public <V> void sendDataToModule(FingerPrintExBean exBean, Callback<V> callback) {
        // Only action 106 does anything, and the callback argument goes unused.
        switch (exBean.getAction()) {
            case 106:
                FingerPrintUtils.checkFingerPrinterErrorDate(exBean.context);
                break;
            default:
                break;
        }
    }

    /**
     * A null bean counts as a mismatch; the module id is logged on every check.
     */
    private boolean checkActionModule(FingerPrintExBean exBean) {
        if (null != exBean) {
            int moduleId = exBean.getModule();
            DebugLog.log(LOG_TAG, "checkActionModule module id : ", moduleId);
            if (moduleId == 46137344) {
                return true;
            }
        }

        return false;
    }

    @Override
    public String getModuleName() {
        return "fingerprint";
    }
}
