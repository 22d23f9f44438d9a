/*
 * Shared static values: a log tag, an email pattern, HTTP status codes, impression delays, image
 * mode numbers and flags for the Android API level of the running device.
 */
package com.torberel.news360app.tools;

import android.os.Build;

public final class Constants {

    public static final String MODEL_LOG_TAG = "com.torberel.model";
    public static final String EMAIL_REGEXP = "^[^\\s@]+@[^\\s@]+\\.[^\\s@]+$";

    /**
     * The redirect codes are kept apart from the success and error codes below.
     */
    public static final int HTTP_MOVED_PERMANENTLY = 301;
    public static final int HTTP_RESPONSE_REDIRECT = 302;

    public static final int HTTP_RESPONSE_OK = 200;
    public static final int HTTP_RESPONSE_CREATED = 201;
    public static final int HTTP_BAD_REQUEST = 400;
    public static final int HTTP_RESPONSE_AUTHORIZATION_ERROR = 403;
    public static final int HTTP_GONE_ERROR = 410;
    public static final int HTTP_RESPONSE_PERSONALIZATION_NOT_COMPLETED = 408;
    public static final int HTTP_RESPONSE_USER_NOT_EXISTS = 409;
    public static final int HTTP_TOO_MANY_REQUESTS = 429;
    public static final int HTTP_INVALID_PIN = 464;
    public static final int HTTP_RETRY_ERROR = 449;

    public static final int HTTP_INTERNAL_SERVER_ERROR = 500;

    public static final int SMART_IMPRESSIONS_DELAY = 750;
    public static final int TV_IMPRESSIONS_DELAY = 2000;
    public static final int TABLET_IMPRESSIONS_DELAY = 3000;

    /**
     * These two are not final, so they can be reassigned at runtime.
     */
    public static int IMAGE_MODE_LONGRECT = 194;
    public static int IMAGE_MODE_SMALLRECT = 196;

    /**
     * Each flag is computed once, when the class is initialized, by comparing SDK_INT against the
     * named version code.
     */
    public static final boolean SUPPORT_KIT_KAT = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    public static final boolean SUPPORT_MARSHMALLOW = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    public static final boolean SUPPORT_NOUGAT = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    public static final boolean SUPPORT_NOUGAT_MR1 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1;
    public static final boolean SUPPORT_OREO = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;

    /**
     * Package-private constructor; every member of the class is static.
     */
    Constants() {
    }
}
