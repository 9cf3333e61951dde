package org.normebex.ui.moment;

import org.normebex.messenger.ApplicationLoader;
import org.normebex.ui.miniProgram.MiniProgramReporter;

import x260ky.m720gs.a2m0t.wz00h.R;

/** Where the app's web pages live; the base address is a setting (R.string.web_base_url). */
public class MomentManager {

    private static volatile MomentManager instance;

    public static MomentManager getInstance() {
        MomentManager local = instance;
        if (local == null) {
            synchronized (MomentManager.class) {
                local = instance;
                if (local == null) {
                    instance = local = new MomentManager();
                }
            }
        }
        return local;
    }

    public String getBaseUrl() {
        return ApplicationLoader.applicationContext.getString(R.string.web_base_url);
    }

    /** The user agreement the login screens link to. */
    public String getUrl() {
        return getBaseUrl() + "/agreement";
    }

    /** A host the code names only hidden; it stays undecoded (Utilities.text). */
    public String getUrl(String hidden) {
        return org.normebex.messenger.Utilities.text(hidden);
    }

    // ---- The mini-program and OAuth server: paths under the same base address ----

    /** Where the mini-program SDK and its pages talk to. */
    public String getApiHost() {
        return getBaseUrl();
    }

    /** The page of a mini program that its web container loads. */
    public String webAppUrl(String appId) {
        return getBaseUrl() + "/webapp/" + appId + "/index.html";
    }

    /** The game center tab's mini program, as a webapp:// link (a setting). */
    public String getGameCenterUrl() {
        return ApplicationLoader.applicationContext.getString(R.string.game_center_link);
    }

    private String applet(String path) {
        return getBaseUrl() + MiniProgramReporter.APPLET_PATH + path;
    }

    public String appOpenReportUrl() {
        return getBaseUrl() + MiniProgramReporter.PROGRAM_PATH + MiniProgramReporter.SAVE_PROGRAM_USER_STATISTIC_APP_PATH;
    }

    public String appUsedUrl() {
        return applet(MiniProgramReporter.USED_PATH);
    }

    public String recentUseListUrl() {
        return applet(MiniProgramReporter.FINE_USED_LIST_PATH);
    }

    public String appCollectedUrl() {
        return applet(MiniProgramReporter.DEL_MRU_PATH);
    }

    public String appletInfoUrl() {
        return applet(MiniProgramReporter.GET_BY_NAME_PATH);
    }

    public String recommendListUrl() {
        return applet(MiniProgramReporter.FIND_APPLET_RECOMMEND_LIST_PATH);
    }

    public String recentAppsUrl() {
        return applet(MiniProgramReporter.FIND_APP_AD_LIST_PATH);
    }

    public String searchAppletsUrl() {
        return applet("/search");
    }

    public String userSettingsUrl() {
        return applet(MiniProgramReporter.SHARE_INFO_PATH);
    }

    public String saveShareInfoUrl() {
        return applet(MiniProgramReporter.SAVE_SHARE_INFO_PATH);
    }

    public String discoveryFlagsUrl() {
        return applet(MiniProgramReporter.GET_APPLET_DISCOVERY_PATH);
    }

    public String appletDiscoveryUrl() {
        return applet(MiniProgramReporter.SAVE_APPLET_DISCOVERY_PATH);
    }

    public String getAuthorizeUrl() {
        return getBaseUrl() + "/oauth/authorize";
    }

    public String getTokenUrl() {
        return getBaseUrl() + "/oauth/token";
    }

    public String getClientInfoUrl() {
        return getBaseUrl() + "/oauth/client/";
    }

    /** Where the app asks whether a newer build exists. */
    public String getAppCheckUpdateUrl() {
        return getBaseUrl() + "/app/checkUpdate";
    }

    /** The third-party SDK login API ("login", "get_login_info") under the web server. */
    public String getSdkApiUrl() {
        return getBaseUrl() + "/sdk/";
    }

    /** A test server's address is given with its trailing slash. */
    public boolean isTestUrl(String url) {
        return url != null && url.endsWith("/");
    }

    /** The game tab's entry: the game center's link; the main screen shows the tab while it is set. */
    public String getEntryUrl() {
        return getGameCenterUrl();
    }

    /** The web wallet's home page, opened when the wallet page is asked for without an address. */
    public String getHomeUrl() {
        return getBaseUrl() + "/wallet/index.html";
    }

    /** The web server that renders pages for codes scanned from pictures (render?content=...). */
    public String getServerUrl() {
        return getBaseUrl() + "/";
    }

    /** The product's web site, linked from the about page. */
    public String getWebsiteUrl() {
        return getBaseUrl() + "/site";
    }

    /** The feedback page; the caller appends the language, the entry and the user's phone. */
    public String getFeedbackBaseUrl() {
        return getBaseUrl() + "/feedback?lang=";
    }

    /** Where the desktop client is downloaded, linked from the devices list. */
    public String getDesktopLink() {
        return getBaseUrl() + "/desktop";
    }

    /** The customer service page the Me tab opens. */
    public String getShareUrl() {
        return getBaseUrl() + "/service";
    }

    /** The product introduction's help pages. */
    public org.normebex.messenger.MomentInfo getMomentInfo() {
        return new org.normebex.messenger.MomentInfo(getBaseUrl());
    }

    /** The wallet's push socket on the same server (ws for http); the caller appends "token=...". */
    public String getWalletPushUrl() {
        return getBaseUrl().replaceFirst("^http", "ws") + "/wallet/push?";
    }

    /** The page the app is downloaded from, which the download QR code holds. */
    public String getDownloadLink() {
        return getBaseUrl() + "/download";
    }

    /** The payment page of an order: the order id goes after this address. */
    public String getPaymentBaseUrl() {
        return getBaseUrl() + "/pay?order=";
    }

    /** The web client id Google sign-in asks an id token for (a setting). */
    public static String getServerClientId() {
        return ApplicationLoader.applicationContext.getString(R.string.google_server_client_id);
    }

    /**
     * The moments web page: the feedback screen adds its query ("?lang=..."), the Discover entry
     * its parameters.
     */
    public String getMomentUrl() {
        return getBaseUrl() + "/moment";
    }

    /** The game live page; the callers append the room and app parameters with "&". */
    public String getGameLiveUrl() {
        return getBaseUrl() + "/gamelive?client=android";
    }

    /** The web wallet's virtual currency page, which VirtualCurrencyActivity shows. */
    public String getVirtualCurrencyUrl() {
        return getBaseUrl() + "/wallet/currency";
    }

    /** The web page the Discover tab's web entry opens in the browser. */
    public String getWebPageUrl() {
        return getBaseUrl() + "/web";
    }

    /** The web page's address with its "{theme}" set to the app's theme: "night" or "day". */
    public static String checkThemeParam(String url) {
        return url.replace("{theme}", org.normebex.ui.ActionBar.Theme.isDarkTheme() ? "night" : "day");
    }
}
