/*
 * Holds process-wide settings as static fields: compile-time constants for build options, hosts
 * and asset folder names, plus mutable fields filled from the package manifest by setup. A static
 * initializer parses DEFAULT_WEB_HOST into DEFAULT_WEB_URL and only logs if parsing fails. Until
 * setup(Context) runs, the manifest-backed fields keep their declared defaults, null or 0.
 * EntryActivity reads INIT_GAME_URL, TAB_GAME_LABEL and CLIENTTYPE, so setup must run before it.
 * setup ends by calling RR.setup().
 */
package com.jalvedex.base;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.jalvedex.utils.LogUtils;
import com.jalvedex.web.WebConstants;

import java.net.URL;

/**
 * Global configuration settings
 * 1. Build parameters
 * 2. Dynamically read from Manifest
 */
public class PapayaConfig {

    //----------------
    // Build options
    public static final String  TAG             = "papaya";
    /**
     * Drives the two options below: with false, logging starts at INFO and line numbers are off.
     */
    public static final boolean DEV_BUILD       = false;
    public static final int     MIN_LOG_LEVEL   = DEV_BUILD ? Log.VERBOSE : Log.INFO;
    public static final boolean LOG_LINE_NUMBER = DEV_BUILD;

    public static final String PPY_PREFERENCE   = "ppy_preferences";

    // ---------------
    // Manifest
    // ---------------
    public static final int MODEL = 6;
    public static final String SUB_VERSION = "android_143";
    public static final int DEFAULT_VERSION = 144;

    /**
     * Starts at DEFAULT_VERSION and is replaced by the "version" metadata value in setup, which
     * falls back to the same default.
     */
    public static int VERSION = DEFAULT_VERSION;
    public static String SOURCE = "market";

    public static final String LANG        = "zh_CN";             // language
    public static CharSequence APP_LABEL;                     // app label in Manifest
    public static String PACKAGE_NAME;
    /**
     * Stays 0 or null until setup reads the package info.
     */
    public static int MANIFEST_VERSION_CODE =0 ;
    public static String MANIFEST_VERSION_NAME = null;
    public static String ID_STR;
    public static String INIT_GAME_URL;                       // initial URL of the game tab
    public static int CLIENTTYPE;
    public static String TAB_GAME_LABEL = "";                         // text displayed on the game tab
    public static boolean ENABLE_NOTIFICATION = false;
    public static final String FACEBOOK_APPID = "YOUR_FACEBOOK_APP_ID";
    public static String MARKET_LINK_FORMAT   = "android";    // format of app store links

    public static final boolean ENABLE_WEB_DEBUG = false;
    public static final boolean ENABLE_WEB_REMOTE_LOG = false;


    public static String FLURRY_KEY;
    public static String GA_KEY;
    public static String OFFER_KEY;
    public static String TAPJOY_KEY;

    public static final String DEFAULT_HOST             = "cn.portal.example";                           // default host
    public static final String DEFAULT_WEB_ADDRESS      = "http://" + DEFAULT_HOST + ":80/";           // default web address
    public static final boolean ENABLE_LOCAL_PAGE_DB    = true;

    public static final String ASSETS_WEB               = "web-resources";
    public static final String ASSETS_GAME              = "game-resources";
    public static final boolean DEFAULT_WEBVIEW_REUSABLE = true;
    public static final boolean DEFAULT_WEBVIEW_GLOBAL_REUSABLE = false;

    public static boolean IN_APP_BILLING = false;

    public static Bundle MANIFEST_METADATA = null;

    /**
     * Built by string concatenation at class load. The game resource prefix ends with a "path="
     * query parameter, so a path appended to it completes the query.
     */
    public static final String DEFAULT_WEB_HOST     = DEFAULT_WEB_ADDRESS + "a/";
    public static final String DEFAULT_WEB_GAME_RES = DEFAULT_WEB_HOST + "getgameresource?path=";

    /**
     * Stays null if the URL constructor throws in the static block below.
     */
    public static URL DEFAULT_WEB_URL = null;
    static {
        try {
            DEFAULT_WEB_URL = new URL(DEFAULT_WEB_HOST);
        } catch (Exception e) {
            LogUtils.e("invalid url string for default_web_url: %s", DEFAULT_WEB_HOST);
        }
    }

    /**
     * All reads sit in one try block. The first exception, for example a missing package or a null
     * metaData bundle, is logged and skips every later assignment, while earlier ones remain.
     * getString keys without a default yield null when absent, and a missing "clientType" yields
     * 0.
     */
    public static void setup(Context context) {
        PACKAGE_NAME = context.getPackageName();
        try {

            PackageInfo pi = context.getPackageManager().getPackageInfo(PACKAGE_NAME, 0);
            MANIFEST_VERSION_CODE = pi.versionCode ;
            MANIFEST_VERSION_NAME = pi.versionName ;
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(PACKAGE_NAME, PackageManager.GET_META_DATA);
            MANIFEST_METADATA = ai.metaData;
            APP_LABEL = context.getPackageManager().getApplicationLabel(ai);

            ID_STR = MANIFEST_METADATA.getString("idstr");
            WebConstants.CONTENT_WEB_CACHE_PREFIX = "content://" + MANIFEST_METADATA.getString("webcache") + "/cache/";
            INIT_GAME_URL = MANIFEST_METADATA.getString("initurl");
            CLIENTTYPE = MANIFEST_METADATA.getInt("clientType");
            // Keys read with a default keep the field's current value when absent; for example, a
            // missing "source" leaves SOURCE at its declared value.
            TAB_GAME_LABEL = MANIFEST_METADATA.getString("appname", TAB_GAME_LABEL);
            // Only a value above 0 enables the feature: 1 gives true, while 0 or a missing key
            // gives false. The billing flag below works the same way.
            ENABLE_NOTIFICATION = (MANIFEST_METADATA.getInt("enable_notification", 0) > 0);
            SOURCE = MANIFEST_METADATA.getString("source", SOURCE);
            MARKET_LINK_FORMAT = MANIFEST_METADATA.getString("market_link_format", MARKET_LINK_FORMAT);
            VERSION = MANIFEST_METADATA.getInt("version", DEFAULT_VERSION);
            IN_APP_BILLING = MANIFEST_METADATA.getInt("enable_in_app_billing", 0) > 0;

            FLURRY_KEY = MANIFEST_METADATA.getString("flurry_key");
            GA_KEY = MANIFEST_METADATA.getString("ga_key");
            OFFER_KEY = MANIFEST_METADATA.getString("offer_key");
            TAPJOY_KEY = MANIFEST_METADATA.getString("tapjoy_key");

        } catch (Exception e) {
            LogUtils.e(e, "Failed to getApplicationInfo");
        }

        // Runs whether or not the manifest reads above succeeded.
        RR.setup();
    }

    /**
     * Private and empty, because the class holds only static members.
     */
    private PapayaConfig() {
    }
}
