package org.normebex.ui.moment;

import org.normebex.messenger.ApplicationLoader;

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

    /** Where the app asks whether a newer build exists. */
    public String getAppCheckUpdateUrl() {
        return getBaseUrl() + "/app/checkUpdate";
    }
}
