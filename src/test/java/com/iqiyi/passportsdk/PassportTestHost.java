/*
 * Builds the host objects the SDK is given in Passport.init for tests, and pumps the main looper
 * while tests wait for asynchronous answers. init wires a reflective device context, an in-memory
 * user cache, reflective client and UI-config objects that answer only defaults, a
 * SharedPreferences-backed store and an HTTP proxy. It then resets the current user and records
 * each login-state notice into the shared events list. The HTTP proxy turns each SDK request into
 * an org.velreren.net request whose parser runs the request's own JSON parser. Answers come back
 * on the main looper, so callers pump it through await until the expected state appears.
 */
package com.iqiyi.passportsdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.util.Pair;

import com.iqiyi.passportsdk.external.IBaseCore;
import com.iqiyi.passportsdk.external.IClient;
import com.iqiyi.passportsdk.external.IContext;
import com.iqiyi.passportsdk.external.IUIConfig;
import com.iqiyi.passportsdk.external.PassportCallback;
import com.iqiyi.passportsdk.external.PassportConfig;
import com.iqiyi.passportsdk.external.UserCache;
import com.iqiyi.passportsdk.external.http.HttpRequest;
import com.iqiyi.passportsdk.external.http.IHttpProxy;
import com.iqiyi.passportsdk.external.http.IWithHeaderCallback;
import com.iqiyi.passportsdk.model.UserInfo;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.velreren.context.QyContext;
import org.velreren.net.Request;
import org.velreren.net.callback.MultiHeadersHttpCallback;
import org.velreren.net.convert.IResponseConvert;
import org.velreren.net.exception.HttpException;
import org.velreren.net.toolbox.ConvertTool;

import standin.StandIns;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host side of the SDK for its tests, as an app gives it in Passport.init: device values, storage
 * in SharedPreferences, the HTTP proxy on org.velreren.net, an in-memory user cache, and a client whose
 * optional logins are all off. Also runs the main looper until an asynchronous answer has arrived.
 */
public final class PassportTestHost {

    /** The public key the app encrypts with (DemoContext.getRSAModulus). */
    static final String RSA_MODULUS = "8983556970082806072261113298370959076142893170423488416059191100210358114802049032983889493302173157165863643606239492524847800665553743035328512591065037";

    /** Login-state notices, in order: "login", "logout", "changed". */
    public static final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    /**
     * Only static helpers live here, so the class is never instantiated.
     */
    private PassportTestHost() {
    }

    public static void startServers() throws Exception {
        StandIns.start();
    }

    /** Initialises the SDK with a logged-out user. */
    public static void init(final Context context) throws Exception {
        // Set before Passport.init so that anything reading QyContext during initialisation
        // already sees this context.
        QyContext.sAppContext = context;
        Passport.init(context, new PassportConfig.Builder()
                .setGetter(deviceContext())
                .setHttpProxy(new NetHttpProxy())
                .setCache(new UserCache() {
                    // Starts as an empty UserInfo rather than null, so load returns a usable
                    // object until save is called.
                    private UserInfo saved = new UserInfo();

                    @Override
                    public UserInfo load() {
                        return saved;
                    }

                    @Override
                    public void save(UserInfo userInfo) {
                        // Keeps the given reference itself, so a later change to that object is
                        // what the next load returns.
                        saved = userInfo;
                    }
                })
                .setClient(defaults(IClient.class))
                .setBaseCore(preferences(context))
                .setUIConfig(defaults(IUIConfig.class))
                .build());
        // Replaces whatever user initialisation produced with a fresh one, so each test begins
        // logged out.
        Passport.setCurrentUser(new UserInfo());
        // events is static and outlives a test, so it is emptied here before the new callback can
        // add to it.
        events.clear();
        Passport.setCallback(new PassportCallback() {
            @Override
            public void onLogin() {
                events.add("login");
            }

            @Override
            public void onLogout() {
                events.add("logout");
            }

            @Override
            public void onLoginUserInfoChanged() {
                events.add("changed");
            }
        });
    }

    /** Runs the main looper until the condition holds (answers come back on it), at most 20 s. */
    public static void await(Callable<Boolean> condition) throws Exception {
        // The deadline is 20000 ms from now; the condition is checked before each pump, so a
        // condition that already holds skips the loop and gets only the final idle.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no answer in time");
            }
            // Runs the tasks already queued on the main looper, which is where answers are
            // delivered; the short sleep then lets background work progress before the next check.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // One more idle after the condition holds runs tasks posted together with the answer, such
        // as callbacks queued right after the one that satisfied the condition.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Answers by method name; names without a case fall through to the default branch.
     */
    private static IContext deviceContext() {
        return (IContext) Proxy.newProxyInstance(IContext.class.getClassLoader(), new Class[]{IContext.class},
                (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getRSAModulus":
                            return RSA_MODULUS;
                        case "getGPSInfo":
                            // An empty pair, so code reading either half of the GPS info gets
                            // empty strings rather than null.
                            return Pair.create("", "");
                        case "getNetworkSecurityParams":
                            return Collections.emptyMap();
                        case "getAgentType":
                            return "339";
                        case "getDfp":
                            return "test-dfp";
                        default:
                            // An unlisted String getter gets "test-" plus its name after the first
                            // three characters, lowercased: getDeviceId gives "test-deviceid".
                            // Every other return type gets null.
                            return method.getReturnType() == String.class ? "test-" + method.getName().substring(3).toLowerCase() : null;
                    }
                });
    }

    /** Keeps values in the named SharedPreferences, by the type of the default or value given. */
    private static IBaseCore preferences(final Context context) {
        // For the three storage methods the first argument is the key and the last names the
        // SharedPreferences file; for saveKeyValue and getValue the second argument is the value
        // or the default.
        return (IBaseCore) Proxy.newProxyInstance(IBaseCore.class.getClassLoader(), new Class[]{IBaseCore.class},
                (proxy, method, args) -> {
                    String name = method.getName();
                    if (name.equals("saveKeyValue") || name.equals("getValue") || name.equals("removeKeyValue")) {
                        // Taking the file name from the last argument lets removeKeyValue, which
                        // has no value argument, resolve the same file as the other two.
                        SharedPreferences sp = context.getSharedPreferences((String) args[args.length - 1], Context.MODE_PRIVATE);
                        String key = (String) args[0];
                        if (name.equals("removeKeyValue")) {
                            sp.edit().remove(key).apply();
                            return null;
                        }
                        Object value = args[1];
                        if (name.equals("getValue")) {
                            // getAll returns a stored value with the type it was put with, so no
                            // typed getter has to be chosen; when the key is absent, the caller's
                            // default comes back unchanged.
                            Object stored = sp.getAll().get(key);
                            return stored != null ? stored : value;
                        }
                        SharedPreferences.Editor editor = sp.edit();
                        // The value's runtime type picks the editor method; anything that is not
                        // Boolean, Integer or Long, including null, goes to putString.
                        if (value instanceof Boolean) {
                            editor.putBoolean(key, (Boolean) value);
                        } else if (value instanceof Integer) {
                            editor.putInt(key, (Integer) value);
                        } else if (value instanceof Long) {
                            editor.putLong(key, (Long) value);
                        } else {
                            editor.putString(key, (String) value);
                        }
                        editor.apply();
                        return null;
                    }
                    // The posted Runnable runs right away on the calling thread, so the work is
                    // finished before asyncPost returns.
                    if (name.equals("asyncPost")) {
                        ((Runnable) args[0]).run();
                    }
                    // Every other IBaseCore method does nothing and answers null.
                    return null;
                });
    }

    /** An interface whose methods answer false, 0 or null, and whose interface-typed getters answer the same. */
    @SuppressWarnings("unchecked")
    static <T> T defaults(Class<T> type) {
        // Each call answers by return type: false for boolean, 0 for int, another such proxy for
        // SDK interfaces, and null for everything else, including long and String.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class[]{type}, (proxy, method, args) -> {
            Class<?> r = method.getReturnType();
            if (r == boolean.class) {
                return false;
            } else if (r == int.class) {
                return 0;
            } else if (r.isInterface() && r.getName().startsWith("com.iqiyi.passportsdk")) {
                return defaults(r);
            }
            return null;
        });
    }

    /** Sends the SDK's requests with org.velreren.net and hands the parsed answer to their callbacks. */
    private static final class NetHttpProxy implements IHttpProxy {
        @Override
        @SuppressWarnings("unchecked")
        public <T> void request(final HttpRequest httpRequest) {
            // Any method other than HttpRequest.POST is sent as GET.
            Request.Builder<Object> builder = new Request.Builder<>()
                    .method(httpRequest.getMethod() == HttpRequest.POST ? Request.Method.POST : Request.Method.GET)
                    .url(httpRequest.getUrl())
                    .parser(new IResponseConvert<Object>() {
                        @Override
                        public Object convert(byte[] data, String charset) {
                            // The body is turned into JSON and handed to the request's own parser;
                            // a body that is not JSON gives null, which isSuccessData reports as
                            // unsuccessful.
                            JSONObject json = ConvertTool.convertToJSONObject(data, charset);
                            return json == null ? null : httpRequest.getParser().parse(json);
                        }

                        @Override
                        public boolean isSuccessData(Object result) {
                            return result != null;
                        }
                    });
            // A request without parameters is sent with none added.
            if (httpRequest.getParams() != null) {
                for (Map.Entry<String, String> e : httpRequest.getParams().entrySet()) {
                    builder.addParam(e.getKey(), e.getValue());
                }
            }
            // The request's generic type is passed to build along with the parser configured
            // above.
            builder.build(httpRequest.getGenericType()).sendRequest(new MultiHeadersHttpCallback<Object>() {
                @Override
                public void onResponse(Object result, Map<String, List<String>> headers) {
                    // A callback that accepts headers receives them together with the result; when
                    // there is no callback at all, the answer is dropped.
                    if (httpRequest.getCallback() instanceof IWithHeaderCallback) {
                        ((IWithHeaderCallback) httpRequest.getCallback()).onSuccess(result, headers);
                    } else if (httpRequest.getCallback() != null) {
                        httpRequest.getCallback().onSuccess(result);
                    }
                }

                @Override
                public void onErrorResponse(HttpException exception) {
                    if (httpRequest.getCallback() != null) {
                        httpRequest.getCallback().onFailed(exception);
                    }
                }
            });
        }
    }
}
