package com.iqiyi.lemon.service.data;

/**
 * The app's backend: its base URL and the key and secret that LemonInterceptor signs requests
 * with. name keeps each backend's device token apart in the preferences.
 */
public class Config {

    public static class ServerConfig {
        public final String name;
        public final String baseUrl;
        public final String signKey;
        public final String signSecret;

        public ServerConfig(String name, String baseUrl, String signKey, String signSecret) {
            this.name = name;
            this.baseUrl = baseUrl;
            this.signKey = signKey;
            this.signSecret = signSecret;
        }
    }

    public static final ServerConfig lemonServerConfig = new ServerConfig(
            "online", "https://lemon-api.example/", "lemon_android", "lemon_android_secret");
}
