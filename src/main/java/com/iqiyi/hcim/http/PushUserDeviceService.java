/*
 * Calls the user-device endpoints of the push service over HTTP and turns each reply into an
 * HttpResult whose payload is read as a PushUserDevice. A single lazily built instance owns a
 * Requester that gets a URL template, a host chosen by getHost from the configured business, the
 * client version and the service name. Every API method puts the token into a Bundle and builds an
 * action path from uid and, for per-device calls, did. It then hands the Requester's reply to
 * HttpResult.fill with a parser that reads the body through Requester.toJson into
 * PushUserDevice.fill.
 */
package com.iqiyi.hcim.http;

import android.os.Bundle;

import com.iqiyi.hcim.constants.Business;
import com.iqiyi.hcim.core.im.HCConfig;
import com.iqiyi.hcim.core.im.HCSDK;
import com.iqiyi.hcim.entity.HttpResult;
import com.iqiyi.hcim.entity.PushUserDevice;

public class PushUserDeviceService implements PushUserDeviceApi {


    //region /* 单例 */

    public static PushUserDeviceApi getInstance() {
        return Singleton.INSTANCE;
    }

    /**
     * The holder class delays construction until the first getInstance call, and class
     * initialisation runs its static block only once, so the SDK config must already be set when
     * that first call happens.
     */
    private static class Singleton {
        private static final PushUserDeviceApi INSTANCE;

        static {
            INSTANCE = new PushUserDeviceService();
        }
    }


    //endregion


    private final Requester mRequester;

    /**
     * Config is read only here and kept in the final mRequester, so later changes to client
     * version, service name or business do not reach this instance.
     */
    private PushUserDeviceService() {
        HCConfig config = HCSDK.getInstance().getConfig();
        String clientVersion = config.getClientVersion();
        mRequester = new Requester(
                "https://@host()/api/public/userdevice/@path(domain)/",
                getHost(config.getBusiness()),
                clientVersion,
                config.getServiceName());
    }


    //region /* API */

    @Override
    public HttpResult<PushUserDevice> get(String token, String uid) {
        // Reads the record at the bare uid path, e.g. uid "42" gives action "42"; only the token
        // goes as a parameter.
        Bundle parameters = new Bundle();
        parameters.putString("token", token);
        return HttpResult.fill(
                mRequester.performGetRequest(uid, parameters),
                new ResponseParser<PushUserDevice>() {
                    @Override
                    public PushUserDevice parse(String response) {
                        return PushUserDevice.fill(Requester.toJson(response));
                    }
                });
    }

    @Override
    public HttpResult add(String token, String uid, PushUserDevice device) {
        // Creates a record by posting the device's JSON body to the same bare uid path that get
        // reads.
        Bundle parameters = new Bundle();
        parameters.putString("token", token);
        return HttpResult.fill(
                mRequester.performPostJsonRequest(uid, parameters, device.toJson()),
                new ResponseParser<PushUserDevice>() {
                    @Override
                    public PushUserDevice parse(String response) {
                        return PushUserDevice.fill(Requester.toJson(response));
                    }
                });
    }

    @Override
    public HttpResult update(String token, String uid, String did, PushUserDevice device) {
        Bundle parameters = new Bundle();
        parameters.putString("token", token);
        // Targets one device, e.g. uid "42" and did "d7" give "42/d7"; the new device JSON is
        // posted there.
        String action = String.format("%s/%s", uid, did);
        return HttpResult.fill(
                mRequester.performPostJsonRequest(action, parameters, device.toJson()),
                new ResponseParser<PushUserDevice>() {
                    @Override
                    public PushUserDevice parse(String response) {
                        return PushUserDevice.fill(Requester.toJson(response));
                    }
                });
    }

    @Override
    public HttpResult delete(String token, String uid, String did) {
        Bundle parameters = new Bundle();
        parameters.putString("token", token);
        // Deletion is a POST to "uid/did/delete" with no body, only the token parameter.
        String action = String.format("%s/%s/delete", uid, did);
        return HttpResult.fill(
                mRequester.performPostRequest(action, parameters),
                new ResponseParser<PushUserDevice>() {
                    @Override
                    public PushUserDevice parse(String response) {
                        return PushUserDevice.fill(Requester.toJson(response));
                    }
                });
    }

    @Override
    public HttpResult updatePushCount(String token, String uid, String did, int pushCount) {
        Bundle parameters = new Bundle();
        parameters.putString("token", token);
        // The count is sent as a decimal string parameter, e.g. 3 becomes "3", posted to
        // "uid/did/pushCount".
        parameters.putString("pushCount", String.valueOf(pushCount));
        String action = String.format("%s/%s/pushCount", uid, did);
        return HttpResult.fill(
                mRequester.performPostRequest(action, parameters),
                new ResponseParser<PushUserDevice>() {
                    @Override
                    public PushUserDevice parse(String response) {
                        return PushUserDevice.fill(Requester.toJson(response));
                    }
                });
    }

    //endregion


    //region /* tool */

    private String getHost(String business) {
        // PAOPAO, CMC and TOUTIAO share the open-API host from EnvironmentHelper, and ITALK gets a
        // fixed host. Any other business returns null, and the constructor passes that null
        // straight into the Requester.
        switch (Business.nameOf(business)) {
            case PAOPAO:
            case CMC:
            case TOUTIAO:
                return EnvironmentHelper.getOpenApiHost();
            case ITALK:
                return "extend-api.example";
            default:
                return null;
        }
    }


    //endregion

}
