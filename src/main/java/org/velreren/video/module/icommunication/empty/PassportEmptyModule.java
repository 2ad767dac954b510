/*
 * Answers the "passport" module name with fixed results, so ModuleManager has a passport target
 * when none is registered. Queries get defaults such as false, empty strings, an empty UserInfo or
 * an empty list, and commands report failure through the callback. Both entry points accept only
 * beans whose module code matches one value. Both release the bean in a finally block, so the
 * caller gives up the bean when it hands it over. The singleton's constructor also installs a user
 * tracker factory that produces null.
 */
package org.velreren.video.module.icommunication.empty;

import android.support.v4.util.Pair;

import com.iqiyi.passportsdk.model.PassportExBean;
import com.iqiyi.passportsdk.model.UserInfo;

import java.util.LinkedList;

import org.velreren.video.module.event.passport.UserTrackerFactory;
import org.velreren.video.module.icommunication.BaseCommunication;
import org.velreren.video.module.icommunication.Callback;

public class PassportEmptyModule extends BaseCommunication<PassportExBean> {

    /**
     * Holder class: the instance, and with it the constructor's side effect, is created on the
     * first call to get.
     */
    private static class SingletonHolder {
        private static PassportEmptyModule instance = new PassportEmptyModule();
    }

    public static PassportEmptyModule get() {
        return SingletonHolder.instance;
    }

    private PassportEmptyModule() {
        // Creating the singleton installs into UserTrackerFactory a factory whose create returns
        // null.
        UserTrackerFactory.get()
                .setSdkUserTrackerFactory(new UserTrackerFactory.ISdkUserTrackerFactory() {
                    @Override
                    public UserTrackerFactory.ISdkUserTracker create() {
                        return null;
                    }
                });
    }

    @Override
    public String getModuleName() {
        return "passport";
    }

    @Override
    public <V> V getDataFromModule(PassportExBean action) {
        try {
            if (!checkActionModule(action)) {
                return null;
            }

            // The cast to V is unchecked, so the caller must ask for the type the action maps to.
            // For example, action 100 yields Boolean false, and reading it as a String fails with
            // ClassCastException at the caller.
            return (V) getData(action);
        } finally {
            // Release happens on every path, including a module-code mismatch that returns null,
            // so the action must not be used after this call.
            PassportExBean.release(action);
        }
    }

    private Object getData(PassportExBean action) {
        // Any code without a case, such as 134, leaves the switch through default and returns null
        // below.
        switch (action.getAction()) {
            default:
                break;
            case 100:
                return false;
            case 101:
                return new UserInfo();
            case 102:
                return "";
            case 103:
                return "";
            case 104:
                return "";
            case 105:
                return "";
            case 106:
                return "";
            case 107:
                return false;
            case 108:
                return false;
            case 109:
                return false;
            case 110:
                return false;
            case 111:
                return false;
            case 112:
                return false;
            case 113:
                return false;
            case 114:
                return false;
            case 115:
                return false;
            case 116:
                return false;
            case 117:
                return false;
            case 118:
                return false;
            case 119:
                return "";
            case 120:
                return "";
            case 121:
                return "";
            case 122:
                return -1;
            case 123:
                return 0;
            case 124:
                return -1;
            case 125:
                return false;
            case 126:
                return false;
            case 127:
                return "";
            case 128:
                return "";
            case 129:
                return "";
            case 130:
                return new LinkedList<>();
            case 131:
                return "";
            case 132:
                return false;
            case 133:
                return false;
            case 227:
                return false;
            case 228:
                return false;
            case 229:
                return "";
            case 230:
                return false;
            case 231:
                return false;
            case 232:
                return false;
            case 233:
                return false;
            case 239:
                return "";
            case 241:
                return false;
            case 242:
                return false;
            case 243:
                return "";
            case 244:
                return false;
            case 245:
                return false;
            case 246:
                return false;
            case 247:
                return false;
            case 250:
                return false;
            case 251:
                return false;
            case 252:
                return "";
            case 253:
                return false;
            case 254:
                return false;
            case 255:
                return false;
            case 302:
                return new UserInfo();
            case 308:
                return "";
            case 309:
                return "";
            case 1200:
                return "";
            case 1211:
                return "";
        }

        return null;
    }

    @Override
    public void sendDataToModule(PassportExBean action) {
        sendDataToModule(action, null);
    }

    @Override
    public <V> void sendDataToModule(PassportExBean action, Callback<V> callback) {
        try {
            // A matching module code runs doAction; any other bean, including null, fails the
            // callback with null instead.
            if (checkActionModule(action)) {
                doAction(action, callback);

            } else {
                if (callback != null) {
                    callback.onFail(null);
                }
                checkEvent(action);
            }
        } finally {
            // As in getDataFromModule, the bean is released on every path, after any callback has
            // already been invoked synchronously.
            PassportExBean.release(action);
        }
    }

    private <V> void doAction(PassportExBean action, Callback<V> callback) {
        // Without a callback there is nothing to report, so commands do nothing.
        if (callback == null) {
            return;
        }
        // Every case reports onFail and none reports success. The failure value varies by action:
        // 200 gets a freshly obtained PassportExBean, 209 a pair of empty strings, 211 and 212 the
        // integer 0, and unlisted codes null.
        switch (action.getAction()) {
            case 200:
                callback.onFail(PassportExBean.obtain());
                break;
            case 202:
                callback.onFail("");
                break;
            case 203:
                callback.onFail("");
                break;
            case 204:
                callback.onFail("");
                break;
            case 205:
                callback.onFail("");
                break;
            case 206:
                callback.onFail("");
                break;
            case 208:
                callback.onFail("");
                break;
            case 209:
                callback.onFail(Pair.create("", ""));
                break;
            case 211:
                callback.onFail(0);
                break;
            case 212:
                callback.onFail(0);
                break;
            case 215:
                callback.onFail("");
                break;
            case 225:
                callback.onFail("");
                break;
            case 234:
                callback.onFail("");
                break;
            case 235:
                callback.onFail("");
                break;
            case 236:
                callback.onFail("");
                break;
            case 237:
                callback.onFail("");
                break;
            case 238:
                callback.onFail("");
                break;
            case 310:
                callback.onFail("");
                break;
            case 311:
                callback.onFail("");
                break;
            default:
                if (callback != null) {
                    callback.onFail(null);
                }
                break;
        }
    }

    private boolean checkActionModule(PassportExBean action) {
        // A null bean is rejected; otherwise only module code 8388608 passes, which both public
        // entry points require.
        if (null != action) {
            return action.getModule() == 8388608;
        }
        return false;
    }

    private boolean checkEvent(PassportExBean event) {
        if (null != event) {
            // Null gives false; 12582912 equals 0xc00000, the value ModuleManager.notifyEvent ORs
            // into an event action.
            return event.getModule() == 12582912;
        }
        return false;
    }
}
