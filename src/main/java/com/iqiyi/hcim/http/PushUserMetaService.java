/*
 * Calls the user-meta endpoints of the push service over HTTP and wraps each reply in an
 * HttpResult whose payload is read as a PushUserMeta. One lazily built instance reads the SDK
 * config once and keeps a Requester plus the service name, which is reused as the domain when meta
 * objects are serialized. Each method starts from a caller-given action path and appends a fixed
 * suffix for update, delete, mute and unmute. Every method sends the token as a parameter and
 * parses the reply through Requester.toJson into PushUserMeta.fill.
 */
package com.iqiyi.hcim.http;

import android.os.Bundle;

import com.iqiyi.hcim.constants.Business;
import com.iqiyi.hcim.core.im.HCConfig;
import com.iqiyi.hcim.core.im.HCSDK;
import com.iqiyi.hcim.entity.HttpResult;
import com.iqiyi.hcim.entity.PushUserMeta;

import java.util.Collection;

public class PushUserMetaService implements PushUserMetaApi {


    //region /* 单例 */

    public static PushUserMetaApi getInstance() {
        return Singleton.INSTANCE;
    }

    /**
     * The holder defers construction until the first getInstance call, so HCSDK's config must be
     * ready before anything asks for this service.
     */
    private static class Singleton {
        private static final PushUserMetaApi INSTANCE;

        static {
            INSTANCE = new PushUserMetaService();
        }
    }


    //endregion


    private final Requester mRequester;
    /**
     * The service name is stored because, besides going to the Requester, add and update pass it
     * to meta.toJson when building the request body.
     */
    private final String mDomain;

    /**
     * Config is read only once here, and the final fields keep those values for the life of the
     * singleton.
     */
    private PushUserMetaService() {
        HCConfig config = HCSDK.getInstance().getConfig();
        String clientVersion = config.getClientVersion();
        mDomain = config.getServiceName();
        mRequester = new Requester(
                "https://@host()/api/public/usermeta/@path(domain)/",
                getHost(config.getBusiness()),
                clientVersion,
                mDomain);
    }

    @Override
    public HttpResult<PushUserMeta> get(String token, String action) {
        // The caller's action is used as the whole path after the template, with no suffix.
        Bundle parameters = new Bundle();
        parameters.putString("token", token);
        return HttpResult.fill(
                mRequester.performGetRequest(action, parameters),
                new ResponseParser<PushUserMeta>() {
                    @Override
                    public PushUserMeta parse(String response) {
                        return PushUserMeta.fill(Requester.toJson(response));
                    }
                });
    }

    @Override
    public HttpResult<PushUserMeta> add(String token, String action, PushUserMeta meta) {
        // Creates a record by posting meta's JSON, built with mDomain, to the bare action path.
        Bundle parameters = new Bundle();
        parameters.putString("token", token);
        return HttpResult.fill(
                mRequester.performPostJsonRequest(action, parameters, meta.toJson(mDomain)),
                new ResponseParser<PushUserMeta>() {
                    @Override
                    public PushUserMeta parse(String response) {
                        return PushUserMeta.fill(Requester.toJson(response));
                    }
                });
    }

    @Override
    public HttpResult<PushUserMeta> update(String token, String action, PushUserMeta meta) {
        Bundle parameters = new Bundle();
        parameters.putString("token", token);
        // e.g. action "u1" becomes "u1/update"; the body is the same meta JSON that add sends.
        String requestAction = String.format("%s/update", action);
        return HttpResult.fill(
                mRequester.performPostJsonRequest(requestAction, parameters, meta.toJson(mDomain)),
                new ResponseParser<PushUserMeta>() {
                    @Override
                    public PushUserMeta parse(String response) {
                        return PushUserMeta.fill(Requester.toJson(response));
                    }
                });
    }

    @Override
    public HttpResult delete(String token, String action) {
        Bundle parameters = new Bundle();
        parameters.putString("token", token);
        // e.g. "u1" becomes "u1/delete"; a POST with no body and only the token.
        String requestAction = String.format("%s/delete", action);
        return HttpResult.fill(
                mRequester.performPostRequest(requestAction, parameters),
                new ResponseParser<PushUserMeta>() {
                    @Override
                    public PushUserMeta parse(String response) {
                        return PushUserMeta.fill(Requester.toJson(response));
                    }
                });
    }

    @Override
    public HttpResult<PushUserMeta> mute(String token, String action, Collection<String> users, Collection<String> groups) {
        // Users and groups are each optional: a null collection leaves its parameter out, so a
        // call may send only muteusers, only mutegroups, or neither. Both lists are turned into
        // one parameter string by Requester.toParam with false.
        Bundle parameters = new Bundle();
        parameters.putString("token", token);
        if (users != null) {
            parameters.putString("muteusers", mRequester.toParam(users, false));
        }
        if (groups != null) {
            parameters.putString("mutegroups", mRequester.toParam(groups, false));
        }
        String requestAction = String.format("%s/mute", action);
        return HttpResult.fill(
                mRequester.performPostRequest(requestAction, parameters),
                new ResponseParser<PushUserMeta>() {
                    @Override
                    public PushUserMeta parse(String response) {
                        return PushUserMeta.fill(Requester.toJson(response));
                    }
                });
    }

    @Override
    public HttpResult<PushUserMeta> unmute(String token, String action, Collection<String> users, Collection<String> groups) {
        // Mirrors mute with the same muteusers and mutegroups names, but passes true to toParam
        // and posts to "action/mute/delete", e.g. "u1/mute/delete".
        Bundle parameters = new Bundle();
        parameters.putString("token", token);
        if (users != null) {
            parameters.putString("muteusers", mRequester.toParam(users, true));
        }
        if (groups != null) {
            parameters.putString("mutegroups", mRequester.toParam(groups, true));
        }
        String requestAction = String.format("%s/mute/delete", action);
        return HttpResult.fill(
                mRequester.performPostRequest(requestAction, parameters),
                new ResponseParser<PushUserMeta>() {
                    @Override
                    public PushUserMeta parse(String response) {
                        return PushUserMeta.fill(Requester.toJson(response));
                    }
                });
    }


    //region /* tool */

    private String getHost(String business) {
        // Same mapping as the device service: three businesses share the open-API host, ITALK has
        // a fixed one, and any other business yields null.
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
