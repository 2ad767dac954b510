/*
 * Prepares requests before they are sent. It adds the qd_sc signature to GET addresses or POST
 * parameter maps, encrypts sensitive values with RSA, and builds the image captcha and QR code
 * addresses. Both signing paths feed a sorted map into sign, so the digest depends only on names
 * and decoded values, not on their order in the request.
 */
package com.iqiyi.passportsdk.internal;

import android.net.Uri;
import android.text.TextUtils;

import com.iqiyi.passportsdk.Passport;
import com.iqiyi.passportsdk.http.CommonParams;
import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.utils.PsdkUtils;

import java.math.BigInteger;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.Map;
import java.util.TreeMap;

/**
 * 请求签名与敏感字段加密
 * <p>
 * 签名：参数 qd_sc 为其余参数的md5，参数按名称排序、值为解码后的原文，以 "name=value" 用 "|" 连接；
 * GET 取地址的查询串，POST 取表单参数。
 * 加密：用 IContext.getRSAModulus() 给出的公钥（e = 65537）对 UTF-8 字节做 RSA 运算，结果为十六进制。
 */
public class PsdkEncrypt {

    public static final String SIGN_KEY = "qd_sc";

    private static final BigInteger PUBLIC_EXPONENT = BigInteger.valueOf(65537);

    private static final String IMG_VCODE_URL = "https://passport.example/apis/register/vcode.action";

    private PsdkEncrypt() {
    }

    /**
     * 给GET地址追加签名
     */
    public static String appendEncrypParams(String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        TreeMap<String, String> params = new TreeMap<>();
        // Everything after the first ? is parsed. A URL with no ? is signed over no parameters at
        // all.
        int index = url.indexOf('?');
        if (index >= 0) {
            for (String pair : url.substring(index + 1).split("&")) {
                int eq = pair.indexOf('=');
                // A pair without = is kept as a name with an empty value. A pair with an empty
                // name, such as one produced by a doubled &, is dropped.
                String name = decode(eq < 0 ? pair : pair.substring(0, eq));
                if (!name.isEmpty()) {
                    // A repeated name keeps its last value, because TreeMap.put replaces the
                    // earlier one.
                    params.put(name, eq < 0 ? "" : decode(pair.substring(eq + 1)));
                }
            }
        }
        // The original, still-encoded URL is kept, and the signature is appended to it.
        return PsdkUtils.appendUrlParam(url, SIGN_KEY + "=" + sign(params));
    }

    /**
     * 给POST参数追加签名，须在其他参数都加好之后调用
     */
    public static void appendEncrypParams(TreeMap<String, String> params) {
        // Calling this twice signs the same fields again, because qd_sc is excluded from signing,
        // and the old value is overwritten.
        params.put(SIGN_KEY, sign(params));
    }

    /**
     * 按名称排序的参数（不含 qd_sc）的签名
     */
    private static String sign(TreeMap<String, String> params) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (SIGN_KEY.equals(entry.getKey())) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('|');
            }
            // Null values are signed as empty. For example, ?b=2&a=%31&c gives the map a=1, b=2,
            // c= and the hashed text a=1|b=2|c=.
            sb.append(entry.getKey()).append('=').append(entry.getValue() == null ? "" : entry.getValue());
        }
        return PsdkUtils.md5(sb.toString());
    }

    private static String decode(String value) {
        try {
            return URLDecoder.decode(value, "UTF-8");
        } catch (Exception e) {
            // A malformed escape such as a lone % throws, and the raw text is then signed as it
            // stands.
            return value;
        }
    }

    /**
     * 手机号登录（运营商token）：与普通POST相同的签名
     */
    public static void appendParamsForMobileLogin(TreeMap<String, String> params) {
        appendEncrypParams(params);
    }

    /**
     * RSA公钥加密，空值返回空串
     */
    public static String encrypt(String value) {
        if (TextUtils.isEmpty(value)) {
            return "";
        }
        // The modulus string is parsed as a decimal number, since the one-argument BigInteger
        // constructor is used.
        BigInteger modulus = new BigInteger(Passport.getter().getRSAModulus());
        // Signum 1 reads the bytes as a positive number. The message must be smaller than the
        // modulus for the holder of the private key to recover it.
        BigInteger message = new BigInteger(1, value.getBytes(Charset.forName("UTF-8")));
        // The hex output drops leading zeros, so its length can vary.
        return message.modPow(PUBLIC_EXPONENT, modulus).toString(16);
    }

    /**
     * 图形验证码的地址
     *
     * @param isVerifyCode 是否为校验用的验证码（否则为登录/注册用）
     */
    public static String getImgVcodeUrl(boolean isVerifyCode) {
        String url = IMG_VCODE_URL + "?QC005=" + LoginManager.getInstance().getQC005()
                + "&type=" + (isVerifyCode ? 1 : 0) + "&t=" + System.currentTimeMillis();
        return CommonParams.appendForGet(url);
    }

    /**
     * 二维码内容：签名后的登录地址，server_ip 为扫码端要连的服务器
     */
    public static Uri getQrcodeURI(String loginUri, String serverIp) {
        String uri = loginUri;
        if (!TextUtils.isEmpty(serverIp)) {
            // server_ip is URL-encoded and added before signing, so qd_sc covers it as well.
            uri = PsdkUtils.appendUrlParam(uri, "server_ip=" + PsdkUtils.encoding(serverIp));
        }
        return Uri.parse(appendEncrypParams(uri));
    }
}
