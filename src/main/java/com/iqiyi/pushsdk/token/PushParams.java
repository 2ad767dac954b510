/*
 * Mutable holder for the push SDK's configuration: device and app identity, per-vendor app
 * credentials, server host strings, numeric switches and two channel flags. Each field is reached
 * only through a plain getter and setter pair that stores or returns the value with no checks, so
 * a reader sees whatever was last set. The constructor sets the three host fields to empty strings
 * and both flags to false; other strings start null, other ints start 0, and pp_msg_sw starts at
 * -1.
 */
package com.iqiyi.pushsdk.token;

public class PushParams {
    private String device_id;
    private String app_ver;
    private String uid;
    /**
     * The app_xiaomi_*, app_oppo_* and app_vivo_* credential strings are kept exactly as set and
     * stay null until a setter runs.
     */
    private String app_xiaomi_id;
    private String app_xiaomi_key;
    private String app_oppo_id;
    private String app_oppo_key;
    private String app_oppo_secret;
    /**
     * These three hosts start as empty strings, not null, so code can call String methods on them
     * before any setter runs; a setter can still store null.
     */
    private String connectorHost;
    private String apiHost;
    private String historyHost;

    private String app_vivo_id;

    private String app_vivo_key;

    private String app_vivo_secret;

    private String key;

    /**
     * platform and client_id are plain ints with no range check, so an unset value reads as 0.
     */
    private int platform;

    private int client_id;

    private String os_ver;

    private String os_lan;

    private String ua;

    private int app_id;

    /**
     * region_sw and msg_sw default to 0 when never set.
     */
    private int region_sw;

    private int msg_sw;

    /**
     * Starts at -1 rather than the int default of 0, so a value never set stays distinct from one
     * explicitly set to 0.
     */
    private int pp_msg_sw = -1;

    private String quid;

    private String token_sign_key;

    private String business;

    /**
     * Both channel flags default to false; the constructor's explicit assignments give the same
     * result as the field defaults.
     */
    private boolean push_default_qiyi_channel;

    private boolean start_pec_channel;

    /**
     * Only the host strings and the two flags get values here; every other field keeps its Java
     * default until a setter is called.
     */
    public PushParams() {
        connectorHost = "";
        apiHost = "";
        historyHost = "";
        push_default_qiyi_channel = false;
        start_pec_channel = false;
    }

    public String getDevice_id() {
        return device_id;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public String getApp_ver() {
        return app_ver;
    }

    public void setApp_ver(String app_ver) {
        this.app_ver = app_ver;
    }


    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }


    public String getApp_xiaomi_id() {
        return app_xiaomi_id;
    }

    public void setApp_xiaomi_id(String app_xiaomi_id) {
        this.app_xiaomi_id = app_xiaomi_id;
    }

    public String getApp_xiaomi_key() {
        return app_xiaomi_key;
    }

    public void setApp_xiaomi_key(String app_xiaomi_key) {
        this.app_xiaomi_key = app_xiaomi_key;
    }

    public String getApp_oppo_id() {
        return app_oppo_id;
    }

    public void setApp_oppo_id(String app_oppo_id) {
        this.app_oppo_id = app_oppo_id;
    }

    public String getApp_oppo_key() {
        return app_oppo_key;
    }

    public void setApp_oppo_key(String app_oppo_key) {
        this.app_oppo_key = app_oppo_key;
    }

    public String getApp_oppo_secret() {
        return app_oppo_secret;
    }

    public void setApp_oppo_secret(String app_oppo_secret) {
        this.app_oppo_secret = app_oppo_secret;
    }

    public String getConnectorHost() {
        return connectorHost;
    }

    public void setConnectorHost(String connectorHost) {
        this.connectorHost = connectorHost;
    }

    public String getApiHost() {
        return apiHost;
    }

    public void setApiHost(String apiHost) {
        this.apiHost = apiHost;
    }

    public String getHistoryHost() {
        return historyHost;
    }

    public void setHistoryHost(String historyHost) {
        this.historyHost = historyHost;
    }

    public String getApp_vivo_id() {
        return app_vivo_id;
    }

    public void setApp_vivo_id(String app_vivo_id) {
        this.app_vivo_id = app_vivo_id;
    }

    public String getApp_vivo_key() {
        return app_vivo_key;
    }

    public void setApp_vivo_key(String app_vivo_key) {
        this.app_vivo_key = app_vivo_key;
    }

    public String getApp_vivo_secret() {
        return app_vivo_secret;
    }

    public void setApp_vivo_secret(String app_vivo_secret) {
        this.app_vivo_secret = app_vivo_secret;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public int getPlatform() {
        return platform;
    }

    public void setPlatform(int platform) {
        this.platform = platform;
    }

    public int getClient_id() {
        return client_id;
    }

    public void setClient_id(int client_id) {
        this.client_id = client_id;
    }

    public String getOs_ver() {
        return os_ver;
    }

    public void setOs_ver(String os_ver) {
        this.os_ver = os_ver;
    }

    public String getOs_lan() {
        return os_lan;
    }

    public void setOs_lan(String os_lan) {
        this.os_lan = os_lan;
    }

    public String getUa() {
        return ua;
    }

    public void setUa(String ua) {
        this.ua = ua;
    }

    public int getApp_id() {
        return app_id;
    }

    public void setApp_id(int app_id) {
        this.app_id = app_id;
    }

    public int getRegion_sw() {
        return region_sw;
    }

    public void setRegion_sw(int region_sw) {
        this.region_sw = region_sw;
    }

    public int getMsg_sw() {
        return msg_sw;
    }

    public void setMsg_sw(int msg_sw) {
        this.msg_sw = msg_sw;
    }

    public int getPp_msg_sw() {
        return pp_msg_sw;
    }

    /**
     * Accepts any int, including -1, so the "never set" value can be stored again.
     */
    public void setPp_msg_sw(int pp_msg_sw) {
        this.pp_msg_sw = pp_msg_sw;
    }

    public String getQuid() {
        return quid;
    }

    public void setQuid(String quid) {
        this.quid = quid;
    }

    public String getToken_sign_key() {
        return token_sign_key;
    }

    /**
     * Stores the signing key string as given; nothing here derives or validates it.
     */
    public void setToken_sign_key(String token_sign_key) {
        this.token_sign_key = token_sign_key;
    }

    public String getBusiness() {
        return business;
    }

    public void setBusiness(String business) {
        this.business = business;
    }

    /**
     * Boolean getters in this class use the get prefix rather than is.
     */
    public boolean getPush_default_qiyi_channel() {
        return push_default_qiyi_channel;
    }

    public void setPush_default_qiyi_channel(boolean push_default_qiyi_channel) {
        this.push_default_qiyi_channel = push_default_qiyi_channel;
    }

    public boolean getStart_pec_channel() {
        return start_pec_channel;
    }

    /**
     * Like every setter here, this only overwrites the field; no other field changes.
     */
    public void setStart_pec_channel(boolean start_pec_channel) {
        this.start_pec_channel = start_pec_channel;
    }
}
