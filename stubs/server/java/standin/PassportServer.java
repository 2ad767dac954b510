/*
 * Call register() first: it seeds the one starting account if none exists, then routes each named
 * SDK call to the host, method and path taken from that interface method's Url and Method
 * annotations. Every passport call passes through signed(): qd_sc must equal the MD5 of the other
 * sorted parameters, and the handler then runs under the class lock that guards the shared maps.
 * Some calls only work in order: an SMS code must be sent before SMS login or verifySmsCode uses
 * it up, and an account can be cancelled only after a verify-center init, send and verify for its
 * phone, then cancelApply and then cancelConfirm.
 */
package standin;

import com.iqiyi.passportsdk.http.annotation.Method;
import com.iqiyi.passportsdk.http.annotation.Url;
import com.iqiyi.passportsdk.iface.IPassportApi;
import com.iqiyi.passportsdk.mdevice.IMdeviceApi;
import com.iqiyi.passportsdk.mdevice.IPassportLogoutApi;

import java.math.BigInteger;
import java.net.InetAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * A plain stand-in of the sign-in server of the login SDK (the passport host and the verify hosts that
 * the SDK's IPassportApi names, the passport.example calls of the SDK's own helpers) and of the
 * device-fingerprint server (api.example). It answers in the SDK's JSON form ({code "A00000" or an
 * error code, msg, data}) from accounts, sessions and codes it keeps in memory, and it checks what the
 * SDK sends: the qd_sc signature of every passport request, the RSA-encrypted password and phone
 * numbers (the app's public key, e = 65537, compared by encrypting the expected value the same way),
 * the SMS codes it issued, and the HMAC of the fingerprint request.
 *
 * Accounts: sign-up happens by SMS login (an unknown phone gets a new account); one account exists
 * from the start: +86 13800138000, password lemon123. SMS codes are "sent" by printing them, and a
 * test reads them with smsCode(areaCode, phone).
 */
public final class PassportServer {

    /** The public modulus the app encrypts with (DemoContext.getRSAModulus). */
    static final BigInteger MODULUS = new BigInteger("8983556970082806072261113298370959076142893170423488416059191100210358114802049032983889493302173157165863643606239492524847800665553743035328512591065037");
    private static final BigInteger EXPONENT = BigInteger.valueOf(65537);
    /** The key of the fingerprint request's sig (FingerPrintUtils). */
    private static final String DFP_HMAC_KEY = "dfp-sign-6.0";
    private static final String HELPER_HOST = "passport.example";
    private static final String DFP_HOST = "api.example";
    private static final long DFP_TTL_SECONDS = 7 * 24 * 3600;
    private static final long FREEZE_SECONDS = 15 * 24 * 3600;

    private static final SecureRandom RANDOM = new SecureRandom();

    public static final class Account {
        String uid;
        String areaCode;
        String phone;
        String password;
        String nickname;
        String icon = "";
        String applyId;
        long frozenFrom;
        long frozenTo;
    }

    /** A verify-center session: the phone it verifies, the SMS code sent for it, and whether it passed. */
    static final class VerifyToken {
        String areaCode;
        String encryptedPhone;
        String code;
        boolean verified;
    }

    /** Accounts by area code + "|" + phone; sessions: authcookie to account; SMS codes by area code + "|" + encrypted phone. */
    private static final Map<String, Account> accounts = new HashMap<>();
    private static final Map<String, Account> sessions = new HashMap<>();
    private static final Map<String, String> smsCodes = new HashMap<>();
    private static final Map<String, VerifyToken> verifyTokens = new HashMap<>();
    private static final Map<String, String> fingerprints = new HashMap<>();
    private static volatile boolean refusingFingerprints;
    private static int nextUid = 1000001;

    private PassportServer() {
    }

    static synchronized void register() {
        if (accounts.isEmpty()) {
            addAccount("86", "13800138000", "lemon123", "lemon");
        }
        api(IPassportApi.class, "pwdLogin", PassportServer::pwdLogin);
        api(IPassportApi.class, "getSmsCodeWithVcode", PassportServer::sendSmsCode);
        api(IPassportApi.class, "smsLoginOrRegister", PassportServer::smsLogin);
        api(IPassportApi.class, "info", PassportServer::info);
        api(IPassportApi.class, "verifyStrangeLogin", p -> ok(session(p) == null ? null : ""));
        api(IPassportApi.class, "renewAuthcookie", PassportServer::renew);
        api(IPassportApi.class, "logout", PassportServer::logout);
        api(IPassportApi.class, "requestAuthcookie2ForOther", p -> ok(session(p) == null ? null : ""));
        api(IPassportApi.class, "isSatisfyMultiAccount", p -> session(p) == null
                ? answer("A00001", "登录已失效，请重新登录", null) : answer("A00000", "", map("accounts", new ArrayList<>())));
        api(IPassportApi.class, "checkAccount", p -> answer("A00000", "", accounts.containsKey(key(p.get("area_code"), p.get("account")))));
        api(IPassportApi.class, "getAreaCode", p -> answer("A00000", "", areaCodes()));
        api(IPassportApi.class, "verifySmsCode", PassportServer::verifySmsCode);
        api(IPassportApi.class, "checkEnvironment", PassportServer::checkEnvironment);
        api(IPassportApi.class, "checkEnvironmentRetry", PassportServer::checkEnvironment);
        api(IPassportApi.class, "verifyCenterInit", PassportServer::verifyCenterInit);
        api(IPassportApi.class, "verifyCenterSendSmsV2", PassportServer::verifyCenterSendSms);
        api(IPassportApi.class, "verifyCenterVerify", PassportServer::verifyCenterVerify);
        api(IPassportLogoutApi.class, "requestAccoutLogout", PassportServer::cancelApply);
        api(IPassportLogoutApi.class, "queryLogoutConditionResult", PassportServer::cancelCondition);
        api(IPassportLogoutApi.class, "continueLogoutAccout", PassportServer::cancelConfirm);
        api(IPassportLogoutApi.class, "queryLogoutAccoutProcess", PassportServer::cancelProcess);
        api(IPassportLogoutApi.class, "cancelCloseAccout", PassportServer::cancelRevoke);
        api(IMdeviceApi.class, "getMdeviceInfo", PassportServer::mdeviceInfo);
        helper("GET", "apis/dns/ip_list.action", PassportServer::ipList);
        helper("GET", "apis/reglogin/login_strategy.action", p -> answer("A00000", "", map("qq_sdk_login", 1)));
        StandIns.handle(DFP_HOST, "POST", "security/dfp/sign", req -> fingerprint(req.form()));
    }

    interface Call {
        Object answer(Map<String, String> params) throws Exception;
    }

    /** An account (test data); the password is kept as given and compared after encryption. */
    public static synchronized Account addAccount(String areaCode, String phone, String password, String nickname) {
        Account account = new Account();
        account.uid = String.valueOf(nextUid++);
        account.areaCode = areaCode;
        account.phone = phone;
        account.password = password;
        account.nickname = nickname;
        accounts.put(key(areaCode, phone), account);
        return account;
    }

    /** The last SMS code sent to this phone and not used yet, or null. */
    public static synchronized String smsCode(String areaCode, String phone) {
        return smsCodes.get(key(areaCode, encrypt(phone)));
    }

    /** The SMS code of a verify-center session sent to this phone, or null. */
    public static synchronized String verifyCode(String areaCode, String phone) {
        String encrypted = encrypt(phone);
        for (VerifyToken token : verifyTokens.values()) {
            if (token.code != null && encrypted.equals(token.encryptedPhone) && areaCode.equals(token.areaCode)) {
                return token.code;
            }
        }
        return null;
    }

    /** Whether a session of this authcookie is open. */
    public static synchronized boolean signedIn(String authcookie) {
        return authcookie != null && sessions.containsKey(authcookie);
    }

    /** The uid of the account of this session, or null when there is none. */
    public static synchronized Long uidOf(String authcookie) {
        Account account = authcookie == null ? null : sessions.get(authcookie);
        return account == null ? null : Long.valueOf(account.uid);
    }

    /** Ends every session, as when they expire on the server. */
    public static synchronized void endSessions() {
        sessions.clear();
    }

    /** Registers a call that an SDK interface describes, at the host, method and path of its annotations. */
    private static void api(Class<?> api, String name, Call call) {
        for (java.lang.reflect.Method m : api.getMethods()) {
            if (m.getName().equals(name)) {
                URI uri = URI.create(m.getAnnotation(Url.class).value().trim());
                String method = m.getAnnotation(Method.class).value() == 0 ? "GET" : "POST";
                StandIns.handle(uri.getHost(), method, uri.getPath(), req -> signed(req, call));
                return;
            }
        }
        throw new IllegalArgumentException(api.getSimpleName() + "." + name);
    }

    private static void helper(String method, String path, Call call) {
        StandIns.handle(HELPER_HOST, method, path, req -> signed(req, call));
    }

    /** Reads the query and form parameters, checks qd_sc, then answers under the lock. */
    private static Object signed(StandIns.Request req, Call call) throws Exception {
        Map<String, String> params = new TreeMap<>(req.query);
        if ("POST".equals(req.method)) {
            params.putAll(req.form());
        }
        String sign = params.remove("qd_sc");
        if (sign == null || !sign.equals(md5(join(params)))) {
            return answer("P00001", "签名错误", null);
        }
        synchronized (PassportServer.class) {
            return call.answer(params);
        }
    }

    private static Object pwdLogin(Map<String, String> p) {
        Account account = accounts.get(key(p.get("area_code"), p.get("email")));
        if (account == null || !encrypt(account.password).equals(p.get("passwd"))) {
            return answer("P00117", "账号或密码错误", null);
        }
        if (account.frozenTo > now()) {
            return answer("P00159", "账号已申请注销，处于冻结期", null);
        }
        return answer("A00000", "", loginData(account, newSession(account)));
    }

    private static Object sendSmsCode(Map<String, String> p) {
        String areaCode = p.get("area_code");
        String encrypted = p.get("cellphoneNumber");
        if (empty(encrypted)) {
            return answer("P00101", "请输入手机号", null);
        }
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        smsCodes.put(key(areaCode, encrypted), code);
        System.out.println("[passport stand-in] SMS code for " + phoneOf(areaCode, encrypted) + ": " + code);
        return answer("A00000", "", null);
    }

    private static Object smsLogin(Map<String, String> p) {
        String areaCode = p.get("area_code");
        String phone = p.get("cellphoneNumber");
        String codeKey = key(areaCode, encrypt(phone));
        String code = smsCodes.get(codeKey);
        if (code == null || !code.equals(p.get("authCode"))) {
            return answer("P00105", "验证码错误", null);
        }
        smsCodes.remove(codeKey);
        Account account = accounts.get(key(areaCode, phone));
        boolean isNewUser = account == null;
        if (isNewUser) {
            account = addAccount(areaCode, phone, null, "user" + phone.substring(Math.max(0, phone.length() - 4)));
        } else if (account.frozenTo > now()) {
            return answer("P00159", "账号已申请注销，处于冻结期", null);
        }
        Map<String, Object> data = map("authcookie", newSession(account));
        data.put("isNewUser", isNewUser);
        data.put("token", isNewUser ? token() : "");
        return answer("A00000", "", data);
    }

    private static Object info(Map<String, String> p) {
        Account account = session(p);
        if (account == null) {
            return answer("A00001", "登录已失效，请重新登录", null);
        }
        return answer("A00000", "", loginData(account, p.get("authcookie")));
    }

    private static Object renew(Map<String, String> p) {
        Account account = session(p);
        if (account == null) {
            return answer("A00001", "登录已失效，请重新登录", null);
        }
        sessions.remove(p.get("authcookie"));
        return answer("A00000", "", newSession(account));
    }

    private static Object logout(Map<String, String> p) {
        sessions.remove(p.get("authcookie"));
        return answer("A00000", "", null);
    }

    private static Object verifySmsCode(Map<String, String> p) {
        String codeKey = key(p.get("area_code"), encrypt(p.get("cellphoneNumber")));
        String code = smsCodes.get(codeKey);
        if (code == null || !code.equals(p.get("authCode"))) {
            return answer("P00105", "验证码错误", null);
        }
        smsCodes.remove(codeKey);
        return answer("A00000", "", map("token", token()));
    }

    /** No risk is seen: level 0, no second check. */
    private static Object checkEnvironment(Map<String, String> p) {
        Map<String, Object> data = map("level", 0);
        data.put("auth_type", 0);
        data.put("token", token());
        return answer("A00000", "", data);
    }

    private static Object verifyCenterInit(Map<String, String> p) throws Exception {
        org.json.JSONObject extend = new org.json.JSONObject(p.get("extend"));
        VerifyToken verify = new VerifyToken();
        verify.areaCode = extend.optString("areaCode");
        verify.encryptedPhone = extend.optString("cellphoneNumber");
        String token = token();
        verifyTokens.put(token, verify);
        Map<String, Object> initData = map("token", token);
        initData.put("secondToken", token());
        initData.put("content", "");
        initData.put("serviceNum", "");
        Map<String, Object> data = map("captchaType", "sms");
        data.put("availableCaptchaList", Collections.singletonList("sms"));
        data.put("initData", initData);
        return answer("A00000", "", data);
    }

    private static Object verifyCenterSendSms(Map<String, String> p) {
        VerifyToken verify = verifyTokens.get(p.get("token"));
        if (verify == null) {
            return answer("P00223", "验证已失效，请重试", null);
        }
        verify.code = String.format("%06d", RANDOM.nextInt(1000000));
        System.out.println("[passport stand-in] SMS code for " + phoneOf(verify.areaCode, verify.encryptedPhone) + ": " + verify.code);
        return answer("A00000", "", null);
    }

    private static Object verifyCenterVerify(Map<String, String> p) {
        VerifyToken verify = verifyTokens.get(p.get("token"));
        if (verify == null || verify.code == null || !verify.code.equals(p.get("staticVerifyValue"))) {
            return answer("P00105", "验证码错误", null);
        }
        verify.verified = true;
        return answer("A00000", "", null);
    }

    /** A cancellation step needs a verify-center session that passed for the account's phone; otherwise G00000 asks for one. */
    private static boolean verifiedFor(Account account, String token) {
        VerifyToken verify = token == null ? null : verifyTokens.get(token);
        return verify != null && verify.verified && account.areaCode.equals(verify.areaCode)
                && encrypt(account.phone).equals(verify.encryptedPhone);
    }

    private static Object secondCheck() {
        Map<String, Object> check = map("level", 2);
        check.put("auth_type", 1);
        check.put("token", token());
        return answer("G00000", "请先验证手机号", map("data", check));
    }

    private static Object cancelApply(Map<String, String> p) {
        Account account = session(p);
        if (account == null) {
            return answer("A00001", "登录已失效，请重新登录", null);
        }
        if (!verifiedFor(account, p.get("token"))) {
            return secondCheck();
        }
        account.applyId = "C" + account.uid + (now() % 100000);
        return answer("A00000", "", null);
    }

    /** The rights the account would lose: this stand-in keeps none. */
    private static Object cancelCondition(Map<String, String> p) {
        Account account = session(p);
        if (account == null || account.applyId == null) {
            return answer("A00001", "请先申请注销", null);
        }
        Map<String, Object> data = map("result", 1);
        data.put("detail", new ArrayList<>());
        return answer("A00000", "", data);
    }

    private static Object cancelConfirm(Map<String, String> p) {
        Account account = session(p);
        if (account == null || account.applyId == null) {
            return answer("A00001", "请先申请注销", null);
        }
        account.frozenFrom = now();
        account.frozenTo = account.frozenFrom + FREEZE_SECONDS;
        sessions.values().removeIf(a -> a == account);
        Map<String, Object> frozen = map("from", account.frozenFrom);
        frozen.put("to", account.frozenTo);
        Map<String, Object> data = map("applyID", account.applyId);
        data.put("frozen_time", frozen);
        return answer("A00000", "", data);
    }

    private static Account applied(Map<String, String> p) {
        for (Account account : accounts.values()) {
            if (account.applyId != null && account.applyId.equals(p.get("applyID"))
                    && encrypt(account.phone).equals(p.get("cellphoneNumber"))) {
                return account;
            }
        }
        return null;
    }

    private static Object cancelProcess(Map<String, String> p) {
        Account account = applied(p);
        if (account == null) {
            return answer("P00100", "未找到该注销申请", null);
        }
        if (!verifiedFor(account, p.get("token"))) {
            return secondCheck();
        }
        List<Object> events = new ArrayList<>();
        if (account.frozenTo > now()) {
            Map<String, Object> event = map("time", account.frozenFrom);
            event.put("desc", "注销申请已提交，冻结期内可撤销");
            events.add(event);
        }
        return answer("A00000", "", map("events", events));
    }

    private static Object cancelRevoke(Map<String, String> p) {
        Account account = applied(p);
        if (account == null) {
            return answer("P00100", "未找到该注销申请", null);
        }
        if (!verifiedFor(account, p.get("token"))) {
            return secondCheck();
        }
        account.applyId = null;
        account.frozenFrom = 0;
        account.frozenTo = 0;
        return answer("A00000", "", null);
    }

    private static Object mdeviceInfo(Map<String, String> p) {
        if (session(p) == null) {
            return answer("A00001", "登录已失效，请重新登录", null);
        }
        Map<String, Object> data = map("account_state", "0");
        data.put("device_state", 0);
        return answer("A00000", "", data);
    }

    /** The addresses the passport host resolves to here. */
    private static Object ipList(Map<String, String> p) throws Exception {
        List<String> ips = new ArrayList<>();
        for (InetAddress address : InetAddress.getAllByName(host(IPassportApi.class, "pwdLogin"))) {
            ips.add(address.getHostAddress());
        }
        return answer("A00000", "", ips);
    }

    /** While refusing, the fingerprint server answers 503, as a server that is down. */
    public static void refuseFingerprints(boolean refuse) {
        refusingFingerprints = refuse;
    }

    /** The fingerprint server: checks sig, keeps a fingerprint it issued, otherwise issues a new one. */
    private static synchronized Object fingerprint(Map<String, String> p) throws Exception {
        if (refusingFingerprints) {
            return StandIns.Reply.json(503, StandIns.error("503", "fingerprint server down"));
        }
        String dfp = p.get("dfp") == null ? "" : p.get("dfp");
        String dim = p.get("dim") == null ? "" : p.get("dim");
        String expected = hmac(dfp + dim + p.get("plat") + p.get("ver"));
        if (!expected.equals(p.get("sig")) || dim.isEmpty()) {
            Map<String, Object> error = map("code", "1");
            error.put("message", "sig or dim invalid");
            return error;
        }
        if (!fingerprints.containsKey(dfp)) {
            dfp = md5(dim + RANDOM.nextLong());
            fingerprints.put(dfp, dim);
        }
        Map<String, Object> result = map("dfp", dfp);
        result.put("expireAt", String.valueOf(System.currentTimeMillis() + DFP_TTL_SECONDS * 1000));
        result.put("ttl", String.valueOf(DFP_TTL_SECONDS));
        Map<String, Object> answer = map("code", "0");
        answer.put("result", result);
        return answer;
    }

    private static Map<String, Object> loginData(Account account, String authcookie) {
        Map<String, Object> user = map("uid", account.uid);
        user.put("nickname", account.nickname);
        user.put("phone", account.phone);
        user.put("area_code", account.areaCode);
        user.put("icon", account.icon);
        user.put("email", "");
        user.put("accountType", "1");
        user.put("activated", "1");
        Map<String, Object> data = map("authcookie", authcookie);
        data.put("insecure_account", 0);
        data.put("userinfo", user);
        return data;
    }

    private static Map<String, Object> areaCodes() {
        Map<String, Object> data = map("86", "中国大陆");
        data.put("852", "中国香港");
        data.put("853", "中国澳门");
        data.put("886", "中国台湾");
        return data;
    }

    private static Account session(Map<String, String> p) {
        String authcookie = p.get("authcookie");
        return authcookie == null ? null : sessions.get(authcookie);
    }

    private static String newSession(Account account) {
        String authcookie = token();
        sessions.put(authcookie, account);
        return authcookie;
    }

    private static String phoneOf(String areaCode, String encrypted) {
        for (Account account : accounts.values()) {
            if (account.areaCode.equals(areaCode) && encrypt(account.phone).equals(encrypted)) {
                return "+" + areaCode + " " + account.phone;
            }
        }
        return "+" + areaCode + " (new phone " + encrypted.substring(0, Math.min(8, encrypted.length())) + "...)";
    }

    static String encrypt(String value) {
        if (value == null || value.isEmpty()) {
            return "";
        }
        return new BigInteger(1, value.getBytes(StandardCharsets.UTF_8)).modPow(EXPONENT, MODULUS).toString(16);
    }

    private static String host(Class<?> api, String name) {
        for (java.lang.reflect.Method m : api.getMethods()) {
            if (m.getName().equals(name)) {
                return URI.create(m.getAnnotation(Url.class).value().trim()).getHost();
            }
        }
        throw new IllegalArgumentException(name);
    }

    private static String join(Map<String, String> sorted) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : sorted.entrySet()) {
            if (sb.length() > 0) {
                sb.append('|');
            }
            sb.append(e.getKey()).append('=').append(e.getValue());
        }
        return sb.toString();
    }

    static String md5(String s) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, digest));
    }

    private static String hmac(String s) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(DFP_HMAC_KEY.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        return String.format("%064x", new BigInteger(1, mac.doFinal(s.getBytes(StandardCharsets.UTF_8))));
    }

    private static String token() {
        return new BigInteger(128, RANDOM).toString(16);
    }

    private static String key(String areaCode, String phone) {
        return areaCode + "|" + phone;
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static Object ok(Object data) {
        return data == null ? answer("A00001", "登录已失效，请重新登录", null) : answer("A00000", "", data);
    }

    private static Map<String, Object> answer(String code, String msg, Object data) {
        Map<String, Object> answer = StandIns.error(code, msg);
        if (data != null) {
            answer.put("data", data);
        }
        return answer;
    }

    private static Map<String, Object> map(String key, Object value) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put(key, value);
        return map;
    }
}
