package com.iqiyi.passportsdk.internal;

import android.net.Uri;
import android.text.TextUtils;

import com.iqiyi.passportsdk.Passport;
import com.iqiyi.passportsdk.http.CommonParams;
import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.utils.PsdkUtils;

import java.math.BigInteger;
import java.nio.charset.Charset;
import java.util.Map;
import java.util.TreeMap;

/**
 * 请求签名与敏感字段加密
 * <p>
 * 签名：参数 qd_sc 为其余参数的md5。GET 请求对 "?" 之后的查询串（按发送时的样子）签名，
 * POST 请求对按名称排序的 "name=value" 以 "|" 连接后签名。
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
        int index = url.indexOf('?');
        String query = index < 0 ? "" : url.substring(index + 1);
        return PsdkUtils.appendUrlParam(url, SIGN_KEY + "=" + PsdkUtils.md5(query));
    }

    /**
     * 给POST参数追加签名，须在其他参数都加好之后调用
     */
    public static void appendEncrypParams(TreeMap<String, String> params) {
        params.remove(SIGN_KEY);
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (sb.length() > 0) {
                sb.append('|');
            }
            sb.append(entry.getKey()).append('=').append(entry.getValue() == null ? "" : entry.getValue());
        }
        params.put(SIGN_KEY, PsdkUtils.md5(sb.toString()));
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
        BigInteger modulus = new BigInteger(Passport.getter().getRSAModulus());
        BigInteger message = new BigInteger(1, value.getBytes(Charset.forName("UTF-8")));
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
            uri = PsdkUtils.appendUrlParam(uri, "server_ip=" + PsdkUtils.encoding(serverIp));
        }
        return Uri.parse(appendEncrypParams(uri));
    }
}
