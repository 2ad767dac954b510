package com.iqiyi.pushservice;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The push channels. value() is the channel number the broadcasts and pingbacks carry; a vendor
 * channel also holds the app's id, key and secret at that vendor. toString() gives the type as
 * JSON, which valueOfJson reads back.
 */
public enum PushType {
    TIGASE_PUSH(2),
    MI_PUSH(4),
    HW_PUSH(5),
    FLYME_PUSH(7),
    OP_PUSH(8),
    VIVO_PUSH(9),
    PEC(10);

    private final int value;
    private String id;
    private String key;
    private String secret;

    PushType(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getSecret() {
        return secret;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    /**
     * The type with the JSON's "value"; its id, key and secret are set from the JSON. Null when no
     * type has that value.
     */
    public static PushType valueOfJson(JSONObject json) {
        int value = json.optInt("value", -1);
        for (PushType type : values()) {
            if (type.value == value) {
                type.id = json.optString("id", null);
                type.key = json.optString("key", null);
                type.secret = json.optString("secret", null);
                return type;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        JSONObject json = new JSONObject();
        try {
            json.put("value", value);
            json.put("id", id);
            json.put("key", key);
            json.put("secret", secret);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
