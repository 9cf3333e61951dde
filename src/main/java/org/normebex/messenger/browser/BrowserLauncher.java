package org.normebex.messenger.browser;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import org.normebex.messenger.ApplicationLoader;
import org.normebex.messenger.FileLog;

/**
 * Opens links: the app's own tt:// links go to the app's main activity, which routes them; web
 * links go to the browser.
 */
public class BrowserLauncher {

    private static final String APP_SCHEME = "tt";

    /** Whether the app handles the link itself; realUrl[0] tells whether it must still be opened as a web page. */
    public static boolean isInternalUri(Uri uri, boolean[] realUrl) {
        if (realUrl != null && realUrl.length > 0) {
            realUrl[0] = false;
        }
        return uri != null && APP_SCHEME.equalsIgnoreCase(uri.getScheme());
    }

    public static void openUrl(Context context, String url) {
        openUrl(context, url, true);
    }

    /** Opens the link; an app link is routed inside the app when allowed. */
    public static void openUrl(Context context, String url, boolean allowInternal) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Context ctx = context != null ? context : ApplicationLoader.applicationContext;
        Uri uri = Uri.parse(url.contains("://") ? url : "http://" + url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        if (allowInternal && isInternalUri(uri, null)) {
            intent.setPackage(ctx.getPackageName());
        }
        if (!(ctx instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            ctx.startActivity(intent);
        } catch (Exception e) {
            FileLog.e(e);
        }
    }

    public static void open(Context context, String url) {
        openUrl(context, url, true);
    }
}
