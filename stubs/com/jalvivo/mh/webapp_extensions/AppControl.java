// Stand-in for the web-app SDK (com.jalvivo.mh), which is not served: the SDK's record of one
// installed web app (its version in the "webapps" preferences) and its package under
// filesDir/webapps/<appId>.
package com.jalvivo.mh.webapp_extensions;

import android.content.Context;

import com.jalvivo.mh.webapp_extensions.fragments.MainFragment;

import java.io.File;

public class AppControl {
    static final String PREFS = "webapps";

    private final String appId;

    public AppControl(String appId) {
        this.appId = appId;
    }

    /** Forgets the app: its record, its package and its cache. */
    public void deleteApp() {
        Context context = WebApplication.getInstance().getApplication();
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().remove(appId).apply();
        MainFragment.deleteRecursively(new File(context.getFilesDir(), "webapps/" + appId));
        MainFragment.cleanCacheData(appId);
    }
}
