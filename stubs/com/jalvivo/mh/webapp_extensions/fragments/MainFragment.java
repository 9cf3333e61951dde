// Stand-in for the web-app SDK (com.jalvivo.mh), which is not served: the page that runs a web app
// from its package in filesDir/webapps/<appId>, with the SDK's account settings (setup), its
// server (setApiHost), when packages are fetched again, and the apps' caches under
// cacheDir/webapps.
package com.jalvivo.mh.webapp_extensions.fragments;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.jalvivo.mh.webapp_extensions.WebApplication;
import com.jalvivo.mh.webapp_extensions.listener.DOWNLOAD_MODE;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class MainFragment extends Fragment {
    private static final Map<String, String> settings = new HashMap<>();
    private static String apiHost;
    private static DOWNLOAD_MODE downloadMode = DOWNLOAD_MODE.NORMAL;

    private String originalUrl;

    public static void setup(Map<String, String> params) {
        settings.clear();
        settings.putAll(params);
    }

    public static void setApiHost(String host) {
        apiHost = host;
    }

    public static String getApiHost() {
        return apiHost;
    }

    public static void setWeakUpdate(DOWNLOAD_MODE mode) {
        downloadMode = mode;
    }

    public static DOWNLOAD_MODE getDownloadMode() {
        return downloadMode;
    }

    public static void cleanCacheData(String appId) {
        deleteRecursively(new File(cacheRoot(), appId));
    }

    public static void cleanAll() {
        deleteRecursively(cacheRoot());
    }

    private static File cacheRoot() {
        Context context = WebApplication.getInstance().getApplication();
        return new File(context.getCacheDir(), "webapps");
    }

    public static void deleteRecursively(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        file.delete();
    }

    /** The URL of the app's first page, file:// into its package. */
    public String getOriginalUrl() {
        if (originalUrl == null && getArguments() != null) {
            String appId = getArguments().getString("appId");
            Context context = WebApplication.getInstance().getApplication();
            originalUrl = "file://" + new File(context.getFilesDir(), "webapps/" + appId + "/index.html").getPath();
        }
        return originalUrl;
    }
}
