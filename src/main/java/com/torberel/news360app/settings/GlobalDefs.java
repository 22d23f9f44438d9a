/*
 * Holds process-wide configuration in static fields: server endpoints set through setServer, plus
 * site URLs, names and CDN hosts assigned from outside. The server getters build URLs from a
 * scheme chosen by isDevVersion. They throw RuntimeException until setServer has run, and again
 * after reset.
 */
package com.torberel.news360app.settings;

import java.net.MalformedURLException;
import java.net.URL;

public final class GlobalDefs {

    public final static long DEFAULT_EDITION_ID = 0L;

    private static String SERVER;
    private static String SERVICE;
    private static String SERVER_SERVICE;

    public static Market MARKET = Market.AndroidMarket;

    public static boolean isDevVersion = false;

    private static String getServer() {
        if( SERVER == null || SERVER.length() == 0 )
            throw new RuntimeException("Server is not specified");

        return SERVER;
    }

    public final static String YOUTUBE_DEVELOPER_KEY = "YOUR_YOUTUBE_DEVELOPER_KEY";

    /**
     * Only the service loses its slashes; the server is kept as given. For example, server
     * "api.example.com" with service "/news/" gives "api.example.com/v3/news". A null service
     * throws NullPointerException.
     */
    public static void setServer(String server, String service) {
        // removing all slashes
        String service2 = service.replace("/", "");

        SERVER = server;
        SERVICE = service2;
        SERVER_SERVICE = SERVER + "/v3/" + SERVICE;
    }

    /**
     * After this, every server getter throws until setServer is called again.
     */
    public static void reset() {
        SERVER = null;
        SERVICE = null;
        SERVER_SERVICE = null;
    }

    private static String getService() {
        return SERVICE;
    }

    private static String getServerService() {
        if( SERVER_SERVICE == null || SERVER_SERVICE.length() == 0 )
            throw new RuntimeException("Server is not specified");

        return SERVER_SERVICE;
    }

    /**
     * Plain http only when isDevVersion is set; otherwise https.
     */
    private static String getApiScheme() {
        return isDevVersion ? "http://" : "https://";
    }

    private static String getCommonServer() {
        return getApiScheme() + getServer();
    }

    public static String getV3Server() {
        return getApiScheme() + getServerService();
    }

    /**
     * V4, V5 and analytics all return the scheme plus the bare server, without the v3 service
     * path.
     */
    public static String getV4Server() {
        return getCommonServer();
    }

    public static String getV5Server() {
        return getCommonServer();
    }

    public static String getAnalyticsServer() {
        return getCommonServer();
    }

    public static String APP_WEBSITE;
    public static String APP_HOST;

    public static String APP_SHARING_URL;

    public static String GCM_SENDER_ID;

    public static String[] IMAGE_CDNS;

    public static String PRIVACY_POLICY_URL;
    public static String ABOUT_URL;
    public static String FAQ_URL;
    public static String USER_RULES_URL;
    public static String TERMS_OF_USE_URL;

    public static String APP_NAME;
    public static String USER_AGENT;
    public static String FEEDBACK_MAIL;

    public static String sessionUUID;

    /**
     * Builds an https URL on APP_HOST; for example, id 42 gives path "/article/42". Returns null
     * if the URL can't be built.
     */
    public static URL getArticleUrl(long articleId) {
        URL url = null;
        try {
            url = new URL("https", APP_HOST, "/article/" + Long.toString(articleId) );
        } catch (MalformedURLException e) {
        }
        return url;
    }

    /**
     * Substring match that returns true on the first CDN entry found in str; an empty IMAGE_CDNS
     * array gives false.
     */
    public static boolean isImageCDN(String str) {
        for (String cdn : IMAGE_CDNS )
            if( str.contains(cdn) )
                return true;
        return false;
    }

    public enum Market {
        AndroidMarket,
        AmazonAppStore,
        NookAppStore,
        SamsungApps
    }
}
