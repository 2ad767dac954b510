/*
 * A Binder handed to another process so that process can send back one result Bundle in a
 * transaction. On any incoming transaction it reads the Bundle and reports to whichever of the
 * token and game-signature callbacks are set. It then unbinds the ServiceConnection it was built
 * with. The token arrives encrypted inside an InterflowObj and is decrypted with this object's
 * request key, so both sides must use the same key.
 */
package com.iqiyi.passportsdk.interflow.core;

import android.content.ServiceConnection;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;

import com.iqiyi.passportsdk.Passport;
import com.iqiyi.passportsdk.interflow.InterflowConstants;
import com.iqiyi.passportsdk.interflow.callback.GameRegisterSignCallback;
import com.iqiyi.passportsdk.interflow.callback.GetInterflowTokenCallback;
import com.iqiyi.passportsdk.interflow.safe.DataEncryptor;
import com.iqiyi.passportsdk.utils.PassportLog;

/**
 * 交给主客户端服务的回调binder：服务处理完后经它把结果（Bundle）送回，随后解绑服务
 */
public class InterflowCallback extends Binder {

    private static final String TAG = "InterflowCallback";

    private final ServiceConnection connection;
    private final IBinder service;
    /**
     * This is the key passed to DataEncryptor.decrypt. The two-argument constructor sets it to 0,
     * which matches only data encrypted with key 0.
     */
    private final long requestKey;
    /**
     * Both callbacks may be set at once. Each one that is set gets a report per transaction, and
     * unset ones are skipped.
     */
    private GetInterflowTokenCallback getTokenCallback;
    private GameRegisterSignCallback gameRegisterSignCallback;

    public InterflowCallback(ServiceConnection connection, IBinder service) {
        this(connection, service, 0);
    }

    public InterflowCallback(ServiceConnection connection, IBinder service, long requestKey) {
        this.connection = connection;
        this.service = service;
        this.requestKey = requestKey;
    }

    public void setGetTokenCallback(GetInterflowTokenCallback getTokenCallback) {
        this.getTokenCallback = getTokenCallback;
    }

    public void setGameRegisterSignCallback(GameRegisterSignCallback gameRegisterSignCallback) {
        this.gameRegisterSignCallback = gameRegisterSignCallback;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
        // InterflowObj's class loader is needed to rebuild the Parcelable inside the Bundle. The
        // transaction code and flags are not looked at.
        Bundle result = data.readBundle(InterflowObj.class.getClassLoader());
        if (getTokenCallback != null) {
            InterflowObj obj = result == null ? null : (InterflowObj) result.getParcelable(InterflowConstants.KEY_INTERFLOW_OBJ);
            String token = obj == null ? null : DataEncryptor.decrypt(obj.interflowToken, requestKey);
            // A missing Bundle, a missing object, failed decryption and an empty token all end in
            // onFail.
            if (token == null || token.length() == 0) {
                getTokenCallback.onFail();
            } else {
                getTokenCallback.onGetInterflowToken(token);
            }
        }
        if (gameRegisterSignCallback != null) {
            // Only a true KEY_GAME_REGISTER_SIGN flag counts as success. A missing Bundle or key
            // reads as false.
            if (result != null && result.getBoolean("KEY_GAME_REGISTER_SIGN")) {
                gameRegisterSignCallback.onSuccess();
            } else {
                gameRegisterSignCallback.onFail("fail");
            }
        }
        // Unbinding follows the callbacks whatever the outcome, and an exception from it is only
        // logged.
        try {
            Passport.getApplicationContext().unbindService(connection);
        } catch (Exception e) {
            PassportLog.d(TAG, "unbind %s: %s", service, e.getMessage());
        }
        // Returns true for every transaction code, so each transaction is treated as handled.
        return true;
    }
}
