/*
 * Holds the build's version, API credentials and debug switches as static values.
 */
package org.normebex.messenger;

/** The build's identity and switches. */
public class BuildVars {

    public static boolean DEBUG_VERSION = false;
    /**
     * DEBUG and LOGS_ENABLED copy DEBUG_VERSION once, when the class loads, so setting
     * DEBUG_VERSION later leaves them unchanged.
     */
    public static boolean DEBUG = DEBUG_VERSION;
    public static boolean LOGS_ENABLED = DEBUG_VERSION;
    public static boolean isPlayStoreBuild = false;
    public static boolean disableCdnDownload = false;

    public static final int APP_ID = 6;
    public static final String APP_HASH = "eb06d4abfb49dc3eeb1aeb98ae0f581e";
    /**
     * apiId and apiHash are the same values as APP_ID and APP_HASH under other names.
     */
    public static final int apiId = APP_ID;
    public static final String apiHash = APP_HASH;

    public static final String VERSION_NAME = "3.01.200104";
    public static final int BUILD_VERSION = 30023;

    public static boolean isDebugBuild() {
        return DEBUG_VERSION;
    }

    /**
     * Update checks are skipped in Play Store builds; hasUpdateCheck gives the same answer.
     */
    public static boolean canCheckUpdate() {
        return !isPlayStoreBuild;
    }

    public static boolean hasUpdateCheck() {
        return canCheckUpdate();
    }

    public static String getVersionName() {
        return VERSION_NAME;
    }

    public static String versionName() {
        return VERSION_NAME;
    }

    public static int getVersion() {
        return BUILD_VERSION;
    }

    /** The version as the settings rows show it: name and build number. */
    public static String getDetailText() {
        // With the values above this gives "3.01.200104 (30023)".
        return VERSION_NAME + " (" + BUILD_VERSION + ")";
    }
}
