package org.normebex.ui.components;

import android.app.Activity;
import android.text.TextUtils;

import org.normebex.messenger.browser.BrowserLauncher;

/** Opens a link's page preview: its embedded player when it has one, else the page itself. */
public class WebPageOpener {

    public static void open(Activity activity, String siteName, String description, String url, String embedUrl, int embedWidth, int embedHeight) {
        if (activity == null) {
            return;
        }
        BrowserLauncher.openUrl(activity, !TextUtils.isEmpty(embedUrl) ? embedUrl : url);
    }
}
