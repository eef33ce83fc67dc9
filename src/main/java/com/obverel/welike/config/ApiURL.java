package com.obverel.welike.config;

/**
 * Addresses of the backend. All of them come from one setting, the system property
 * "welike.server" (default http://localhost:8086, this machine), read once when the class loads.
 */
public class ApiURL {
    private static final String BASE = trimSlash(System.getProperty("welike.server", "http://localhost:8086"));

    // Retrofit base urls end with a slash
    public static final String AuthAPI = BASE + "/";
    public static final String WebAPI = BASE + "/";
    public static final String StorageAPI = BASE + "/";
    public static final String ShopAPI = BASE + "/";

    public static final String cdnURL = BASE + "/cdn";
    public static final String DomainURL = BASE;
    public static final String ShopURL = BASE + "/shop";
    // 版本检查地址
    public static final String WwwURL = BASE + "/api/Upgrade/Android/UpdateV2";

    private static String trimSlash(String url) {
        while (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }
        return url;
    }
}
