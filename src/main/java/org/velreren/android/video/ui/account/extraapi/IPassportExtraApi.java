package org.velreren.android.video.ui.account.extraapi;

import com.iqiyi.passportsdk.external.http.HttpRequest;
import com.iqiyi.passportsdk.http.annotation.Method;
import com.iqiyi.passportsdk.http.annotation.Param;
import com.iqiyi.passportsdk.http.annotation.Url;

import org.json.JSONObject;

/**
 * Passport requests of the account screens beyond the SDK's: the sub-account login of a game.
 */
public interface IPassportExtraApi {

    @Method(1)
    @Url("https://passport.example/apis/reglogin/sub_login.action")
    HttpRequest<JSONObject> subLogin(@Param("authcookie") String authcookie);
}
