/*
 * Caches a device fingerprint and device environment info in two parallel stores: shared
 * preferences (plus a large-string store for environment info) and files under the app's files
 * directory. The fingerprint readers check expiry before returning anything. A ttl in seconds,
 * counted from the stored last-fetch time, takes precedence over an absolute expiry timestamp, and
 * a record with neither counts as expired. An expired cached fingerprint raises
 * FingerPrintExpiredException rather than returning null. File readers look in the files-directory
 * root first and then in the finger subfolder, while the writers pass the finger subfolder path.
 */
package com.velreren.security.fingerprint.cache;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.velreren.security.fingerprint.entity.FingerPrintData;
import com.velreren.security.fingerprint.exception.FingerPrintExpiredException;
import com.velreren.security.fingerprint.utils.FingerPrintUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;
import org.velreren.android.corejar.debug.DebugLog;
import org.velreren.android.gps.BiSharedPreferencesHelper;
import org.velreren.basecore.io.sp.SPBigStringFileFactory;
import org.velreren.basecore.utils.SharedPreferencesFactory;

public class LocalFingerPrintCacheHelper {

    private static final String LOG_TAG = "LocalFingerPrintCacheHelper";


    /**
     * Every public method checks this for null first, returning null or doing nothing, so a helper
     * built with a null context is inert.
     */
    private Context context;

    public LocalFingerPrintCacheHelper(Context context) {
        this.context = context;
    }

    /**
     * 读取SharedPreference中的指纹
     */
    public String readFingerPrintFromSP() throws FingerPrintExpiredException {
        if (context == null) {
            return null;
        }

        // These four keys are the ones writeFingerPrintToSP writes. A missing last-get time reads
        // as 0, which only matters when a ttl is present.
        String value = SharedPreferencesFactory.get(context, "DFP_DEV_FP", null);
        String expTime = SharedPreferencesFactory.get(context, "DFP_FP_EXP_TIME", null);
        String ttl = SharedPreferencesFactory.get(context, "DFP_TTL", null);
        long lastgetTime = SharedPreferencesFactory.get(context, "DFP_LAST_GET_TIME", 0l);
        // Only a non-empty fingerprint is checked for expiry; if the fingerprint is missing, the
        // method returns null even when expiry fields are stored.
        if (!TextUtils.isEmpty(value)) {
            if (isDfpExpired(ttl, expTime, lastgetTime)) {
                throw new FingerPrintExpiredException("FingerPrint is expired");
            }
            return value;
        } else {
            return null;
        }
    }

    /**
     * 写入指纹到SP
     */
    public void writeFingerPrintToSP(FingerPrintData data, long lastModifyTime) {
        if (context == null || data == null) {
            return;
        }
        // The stored lastModifyTime is the base that the ttl is added to on read, so it should be
        // the time the fingerprint was obtained.
        SharedPreferencesFactory.set(context, "DFP_DEV_FP", data.getFingerPrint());
        SharedPreferencesFactory.set(context, "DFP_FP_EXP_TIME", data.getExpireTime());
        SharedPreferencesFactory.set(context, "DFP_TTL", data.getTtl());
        SharedPreferencesFactory.set(context, "DFP_LAST_GET_TIME", lastModifyTime);
        //将指纹同步写入BiSharedPreferences
        BiSharedPreferencesHelper.getInstance(context).putStringValue("BI_FINGER_PRINT", data.getFingerPrint());
    }

    /**
     * 读取磁盘文件中的指纹
     */
    public String readFingerPrintFromFile() throws FingerPrintExpiredException {
        if (context == null) {
            return null;
        }

        String result = null;
        FileReader fileReader = null;
        BufferedReader bufferedReader = null;
        try {
            // The root location is tried before the finger subfolder, so a file in the root wins
            // whenever both exist.
            File file = new File(context.getFilesDir(), "fingerprint");
            if (!file.exists()) {
                file = new File(context.getFilesDir() + File.separator + "finger", "fingerprint");
                if (!file.exists()) {
                    return null;
                }
            }

            fileReader = new FileReader(file);
            bufferedReader = new BufferedReader(fileReader);

            // Only the first line is decoded, which matches the single-line NO_WRAP Base64 that
            // writeFingerPrintToFile produces. Both sides use the platform default charset.
            String json = new String(Base64.decode(bufferedReader.readLine(), Base64.NO_WRAP));
            result = parse(json);

        } catch (FingerPrintExpiredException e) {
            throw e;
        } catch (Exception e) {
            DebugLog.e(LOG_TAG, "Read FingerPrint from file exception e : ", e.getMessage());
        } finally {
            // Both readers are closed independently, so a failure closing one still lets the other
            // be closed.
            if (fileReader != null) {
                try {
                    fileReader.close();
                } catch (IOException e) {
                    DebugLog.e(LOG_TAG, "Read fingerprint from file failed, IOException e : ", e.getMessage());
                }
            }

            if (bufferedReader != null) {

                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    DebugLog.log(LOG_TAG, e.getMessage());
                }
            }
        }

        return result;
    }

    /**
     * 存入磁盘文件
     * finger/fingerprint
     */
    public void writeFingerPrintToFile(FingerPrintData data, long lastModifyTime) {
        if (context == null || data == null) {
            return;
        }

        String jsonStr = null;
        try {
            JSONObject json = new JSONObject();
            // These keys must match the ones parse reads back with optString and optLong.
            json.put("dfp", data.getFingerPrint());
            json.put("exp_time", data.getExpireTime());
            json.put("ttl", data.getTtl());
            json.put("last_time", lastModifyTime);
            jsonStr = json.toString();
        } catch (Exception e) {
            DebugLog.log(LOG_TAG, e.getMessage());
            FingerPrintUtils.saveErrDateToFile(context, data.getFingerPrint(), 3,
                    "convert date to Json exception" + e.getMessage());
            return;
        }

        String path = context.getFilesDir() + File.separator + "finger";
        // The JSON is Base64 encoded without line wraps so the whole record sits on one line for
        // the reader.
        FingerPrintUtils.savaToFile(context, path, "fingerprint", Base64.encodeToString(jsonStr.getBytes(), Base64.NO_WRAP), false, true, data.getFingerPrint());
    }

    /**
     * 写入环境信息到SharedPreference
     */
    public void writeDevInfoDataToBigSP(String value) {
        // An empty value is ignored, so the previously stored environment info is kept.
        if (context == null || TextUtils.isEmpty(value)) {
            return;
        }

        SPBigStringFileFactory.getInstance(context).addKeyAsync("DFP_DEV_ENV_INFO", value);
    }

    /**
     * 读取SharedPreference中的环境信息
     */
    public String readDevInfoDataFromBigSP() {
        if (context == null) {
            return null;
        }

        return SPBigStringFileFactory.getInstance(context).getKeyMergeFromSPSync("DFP_DEV_ENV_INFO", null, "default_sharePreference");
    }

    /**
     * 存入环境信息到文件
     * finger/dev_env_data
     */
    public void writeDevInfoDataToFile(String value) {
        if (context == null || TextUtils.isEmpty(value)) {
            return;
        }

        String devFolder = context.getFilesDir() + File.separator + "finger";
        // Unlike the fingerprint file, environment info is written as raw text with no Base64
        // layer and no fingerprint argument.
        FingerPrintUtils.savaToFile(context, devFolder, "dev_env_data", value, false, false, null);
    }

    /**
     * 读取文件中的环境信息
     */
    public String readDevInfoDataFromFile() {
        if (context == null) {
            return null;
        }

        String result = null;
        StringBuilder sb = new StringBuilder();
        FileReader fileReader = null;
        BufferedReader bufferedReader = null;
        try {
            File file = new File(context.getFilesDir(), "dev_env_data");
            if (!file.exists()) {
                file = new File(context.getFilesDir() + File.separator + "finger", "dev_env_data");
                if (!file.exists()) {
                    return null;
                }
            }

            fileReader = new FileReader(file);
            bufferedReader = new BufferedReader(fileReader);

            String lineStr = null;
            // Lines are joined without separators, so any line breaks in the stored value are lost
            // on read.
            while ((lineStr = bufferedReader.readLine()) != null) {
                sb.append(lineStr);
            }

            result = sb.toString();
            // An empty file yields null, the same as a missing file or a read failure.
            if (TextUtils.isEmpty(result)) {
                return null;
            }

        } catch (Exception e) {
            DebugLog.log(LOG_TAG, e.getMessage());
        } finally {
            if (fileReader != null) {
                try {
                    fileReader.close();
                } catch (IOException e) {
                    DebugLog.log(LOG_TAG, e.getMessage());
                }
            }

            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    DebugLog.log(LOG_TAG, e.getMessage());
                }
            }
        }
        return result;
    }

    /**
     * 解析json格式的指纹信息，返回其中未过期的指纹
     */
    private String parse(String json) throws FingerPrintExpiredException {
        if (TextUtils.isEmpty(json)) {
            return null;
        }

        try {

            JSONObject jsonObject = new JSONObject(json);
            // Missing string fields come back as empty strings and a missing last_time as 0, so
            // incomplete records fall through to the fallbacks in isDfpExpired.
            String dfp = jsonObject.optString("dfp");
            String expTime = jsonObject.optString("exp_time");
            String ttl = jsonObject.optString("ttl");
            long lastgetTime = jsonObject.optLong("last_time");
            if (!TextUtils.isEmpty(dfp)) {
                if (isDfpExpired(ttl, expTime, lastgetTime)) {
                    throw new FingerPrintExpiredException("FingerPrint is expired");
                }
                return dfp;
            } else {
                return null;
            }
        } catch (JSONException e) {
            DebugLog.log(LOG_TAG, e.getMessage());
        }

        return null;
    }

    /**
     * Precedence is ttl first, then expTime. For example, with ttl "3600" and any expTime, only
     * the ttl path is used.
     */
    private boolean isDfpExpired(String ttl, String expTime, long lastgetTime) {
        if (!TextUtils.isEmpty(ttl)) {
            return isExpiredNew(ttl, lastgetTime);
        } else if (!TextUtils.isEmpty(expTime)) {
            return isExpired(expTime);
        }
        // With neither field present, the fingerprint is always treated as expired.
        return true;
    }

    private boolean isExpiredNew(String ttl, long lastgetTime) {
        boolean isExpired = true;
        long currentTime = System.currentTimeMillis();
        // If the current time is earlier than lastgetTime, the check is skipped and the result
        // stays expired. For example, with lastgetTime 1,000,000 and ttl "60", the fingerprint is
        // valid up to 1,060,000 ms and expired after that.
        if (currentTime >= lastgetTime) {
            try {
                // The ttl is in seconds and converted to milliseconds. A non-numeric ttl throws
                // inside the try and leaves the result expired.
                isExpired = currentTime > lastgetTime + Long.valueOf(ttl, 10) * 1000;
            } catch (Exception e) {
                DebugLog.d(LOG_TAG, "[isExpiredNew exception] : ", e.getMessage());
            }
        }

        return isExpired;
    }

    private boolean isExpired(String time) {
        boolean isExpired = true;
        try {
            // expTime is compared directly with the current epoch milliseconds. An unparsable
            // value leaves the result expired.
            isExpired = System.currentTimeMillis() > Long.valueOf(time, 10);
        } catch (Exception e) {
            DebugLog.d(LOG_TAG, "[isExpiredNew exception] : ", e.getMessage());
        }
        return isExpired;
    }

    /**
     * 从SharedPreference中读取出具体的内容
     */
    public String readSharedPreference(String key) {
        if (context == null) {
            return null;
        }

        // This uses the same store that holds the DFP_ keys, so a caller passing one of those keys
        // reads the cached fingerprint fields directly. A missing key gives null.
        return SharedPreferencesFactory.get(context, key, null);
    }

    /**
     * 写入SharedPreference
     */
    public void writeSharedPreference(String key, String value) {
        if (context == null) {
            return;
        }

        // Writes to the same store as writeFingerPrintToSP, so using a DFP_ key here overwrites
        // the cached fingerprint data.
        SharedPreferencesFactory.set(context, key, value);
    }
}
