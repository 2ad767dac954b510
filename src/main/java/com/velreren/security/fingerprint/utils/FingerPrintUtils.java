/*
 * Static helpers shared by the device fingerprint requests. calcHmac signs request data with
 * HMAC-SHA256 as lowercase hex. getCloudIpList resolves DFP_HOST on its own thread and hands the
 * addresses to a Callback, while setCloudIp and getCloudIp keep a cached copy for the DNS policy.
 * saveErrDateToFile appends errors as JSON lines to a file under the app's files directory, and
 * checkFingerPrinterErrorDate logs those lines and then deletes the file.
 */
package com.velreren.security.fingerprint.utils;

import android.content.Context;

import com.velreren.security.fingerprint.action.Callback;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;
import org.velreren.android.corejar.debug.DebugLog;

/**
 * 设备指纹的工具：请求签名、备用IP、缓存文件和错误记录
 */
public class FingerPrintUtils {

    private static final String TAG = "FingerPrintUtils";

    /**
     * 设备指纹服务的域名，备用IP由它解析得到
     */
    public static final String DFP_HOST = "api.example";

    /**
     * 请求签名 sig 的 HMAC-SHA256 密钥，服务端用同一密钥校验
     */
    private static final String HMAC_KEY = "dfp-sign-6.0";

    /**
     * Relative to context.getFilesDir(); savaToFile creates the finger subdirectory on the first
     * write.
     */
    private static final String ERR_FILE = "finger" + File.separator + "dfp_err";

    /**
     * The list is guarded by its own lock; cloudIpNum is a separate value that nothing here keeps
     * in step with it.
     */
    private static final List<String> cloudIp = Collections.synchronizedList(new ArrayList<String>());
    private static volatile int cloudIpNum;

    private FingerPrintUtils() {
    }

    /**
     * HMAC-SHA256，十六进制小写
     */
    public static String calcHmac(String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            // A new Mac is made on each call, so concurrent callers share no state.
            mac.init(new SecretKeySpec(HMAC_KEY.getBytes(Charset.forName("UTF-8")), "HmacSHA256"));
            byte[] bytes = mac.doFinal(data.getBytes(Charset.forName("UTF-8")));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                // Masking to 0..255 gives two hex digits per byte, so a 32-byte digest becomes 64
                // characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            DebugLog.log(TAG, "calcHmac", e);
            // Any failure yields an empty string instead of an exception.
            return "";
        }
    }

    /**
     * 在后台解析设备指纹服务的全部IP
     */
    public static void getCloudIpList(final Callback<List<String>> callback) {
        new Thread("DFPCloudIp") {
            @Override
            public void run() {
                List<String> ips = new ArrayList<>();
                try {
                    // Runs off the caller's thread because the lookup blocks on the network.
                    for (InetAddress address : InetAddress.getAllByName(DFP_HOST)) {
                        ips.add(address.getHostAddress());
                    }
                } catch (IOException e) {
                    DebugLog.log(TAG, "getCloudIpList", e);
                    // UnknownHostException is an IOException, so a failed lookup ends here with no
                    // list.
                    callback.onFailed();
                    return;
                }
                // Both callbacks run on this background thread, not on the caller's thread.
                callback.onSuccess(ips);
            }
        }.start();
    }

    public static int getCloudIpNum() {
        return cloudIpNum;
    }

    public static void setCloudIpNum(int num) {
        cloudIpNum = num;
    }

    public static List<String> getCloudIp() {
        synchronized (cloudIp) {
            // Returns a copy so callers can read it while setCloudIp replaces the contents.
            return new ArrayList<>(cloudIp);
        }
    }

    public static void setCloudIp(List<String> ips) {
        // Clear and refill happen under one lock, so getCloudIp never sees a half-filled list.
        synchronized (cloudIp) {
            cloudIp.clear();
            cloudIp.addAll(ips);
        }
    }

    /**
     * 写文件，目录不存在时创建；失败且 recordError 时记一条错误（类型2）
     */
    public static void savaToFile(Context context, String dirPath, String fileName, String content, boolean append,
                                  boolean recordError, String dfp) {
        File dir = new File(dirPath);
        // A failed mkdirs is only logged; the write below then fails and takes the error path.
        if (!dir.exists() && !dir.mkdirs()) {
            DebugLog.log(TAG, "mkdirs failed: ", dirPath);
        }
        // append false replaces the file; try-with-resources closes the writer on both paths.
        try (FileWriter writer = new FileWriter(new File(dir, fileName), append)) {
            writer.write(content);
        } catch (IOException e) {
            DebugLog.log(TAG, "savaToFile", e);
            if (recordError) {
                saveErrDateToFile(context, dfp, 2, "save " + fileName + " failed: " + e.getMessage());
            }
        }
    }

    /**
     * 追加一条错误记录（一行json：时间、类型、指纹、说明）
     */
    public static void saveErrDateToFile(Context context, String dfp, int type, String msg) {
        // With a null context nothing is recorded and no exception is thrown.
        if (context == null) {
            return;
        }
        try {
            JSONObject record = new JSONObject();
            record.put("time", System.currentTimeMillis());
            record.put("type", type);
            record.put("dfp", dfp == null ? "" : dfp);
            record.put("msg", msg);
            File file = new File(context.getFilesDir(), ERR_FILE);
            // recordError is false, so a failure to write the error file cannot recurse back into
            // this method.
            savaToFile(context, file.getParent(), file.getName(), record.toString() + "\n", true, false, dfp);
        } catch (Exception e) {
            DebugLog.log(TAG, "saveErrDateToFile", e);
        }
    }

    /**
     * 把记下的错误写入日志并清空
     */
    public static void checkFingerPrinterErrorDate(Context context) {
        if (context == null) {
            return;
        }
        File file = new File(context.getFilesDir(), ERR_FILE);
        if (!file.exists()) {
            return;
        }
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            String line;
            while ((line = reader.readLine()) != null) {
                DebugLog.log(TAG, "dfp error: ", line);
            }
        } catch (IOException e) {
            DebugLog.log(TAG, "checkFingerPrinterErrorDate", e);
        }
        // Deleting after reading means each record is logged once.
        if (!file.delete()) {
            DebugLog.log(TAG, "delete failed: ", file.getPath());
        }
    }
}
