/*
 * Declares the device requests: reading main-device info and protection status, setting the main
 * device, and taking a device offline or deleting it. Each method returns an HttpRequest of
 * JSONObject whose verb, address and field names come from its annotations, with parameters bound
 * to fields in declared order. Every method takes the user's authcookie as its first field.
 */
package com.iqiyi.passportsdk.mdevice;

import com.iqiyi.passportsdk.external.http.HttpRequest;
import com.iqiyi.passportsdk.http.annotation.Method;
import com.iqiyi.passportsdk.http.annotation.Param;
import com.iqiyi.passportsdk.http.annotation.Url;

import org.json.JSONObject;

/**
 * 主设备与设备管理的接口
 */
public interface IMdeviceApi {

    /**
     * These two are read with GET, while the three after them are POST.
     */
    @Method(0)
    @Url("https://passport.example/apis/mdevice/info.action")
    HttpRequest<JSONObject> getMdeviceInfo(@Param("authcookie") String authcookie);

    @Method(0)
    @Url("https://passport.example/apis/mdevice/protect_status.action")
    HttpRequest<JSONObject> getDeviceProtectStatus(@Param("authcookie") String authcookie);

    /**
     * Setting the main device sends authCode together with area_code and cellphoneNumber.
     */
    @Method(1)
    @Url("https://passport.example/apis/mdevice/set_master.action")
    HttpRequest<JSONObject> setMdevice(@Param("authcookie") String authcookie,
                                       @Param("authCode") String authCode,
                                       @Param("area_code") String areaCode,
                                       @Param("cellphoneNumber") String cellphoneNumber);

    /**
     * Sends the same six fields in the same order as deleteDevice, and only the address differs.
     */
    @Method(1)
    @Url("https://passport.example/apis/mdevice/offline_device.action")
    HttpRequest<JSONObject> offlineDevice(@Param("authcookie") String authcookie,
                                          @Param("device_id") String deviceId,
                                          @Param("cellphoneNumber") String cellphoneNumber,
                                          @Param("authCode") String authCode,
                                          @Param("serviceId") String serviceId,
                                          @Param("requestType") String requestType);

    /**
     * serviceId and requestType are strings here, whereas the logout API declares requestType as
     * an int.
     */
    @Method(1)
    @Url("https://passport.example/apis/mdevice/delete_device.action")
    HttpRequest<JSONObject> deleteDevice(@Param("authcookie") String authcookie,
                                         @Param("device_id") String deviceId,
                                         @Param("cellphoneNumber") String cellphoneNumber,
                                         @Param("authCode") String authCode,
                                         @Param("serviceId") String serviceId,
                                         @Param("requestType") String requestType);
}
