package org.velreren.android.video.ui.account.extraapi;

import com.iqiyi.passportsdk.Passport;
import com.iqiyi.passportsdk.PassportUtil;
import com.iqiyi.passportsdk.external.http.HttpRequest;
import com.iqiyi.passportsdk.external.http.ICallback;

import org.json.JSONObject;

/**
 * Sends the requests of IPassportExtraApi.
 */
public class PassportExtraApi {

    /**
     * Logs the current user into the game's sub-account; the callback gets the server's answer.
     */
    public static void subLogin(ICallback<JSONObject> callback) {
        HttpRequest<JSONObject> request = Passport.getHttpApi(IPassportExtraApi.class).subLogin(PassportUtil.getAuthcookie());
        request.callback(callback);
        Passport.getHttpProxy().request(request);
    }
}
