// Stand-in for the web-app SDK (com.jalvivo.mh), which is not served: dp conversion and the
// resolution of a page's relative path against the URL of the page that names it.
package com.jalvivo.mh.webapps.utils;

import android.content.Context;
import android.net.Uri;

public class Utils {
    public static float d2p(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    /**
     * A path beside the page: "img/a.png" against "file:///data/app/index.html" gives
     * "/data/app/img/a.png"; a path starting with "/" stays as it is.
     */
    public static String getRealPath(String pageUrl, String path) {
        if (path.startsWith("/")) {
            return path;
        }
        String base = pageUrl != null ? Uri.parse(pageUrl).getPath() : null;
        if (base == null) {
            return path;
        }
        int slash = base.lastIndexOf('/');
        String dir = slash >= 0 ? base.substring(0, slash + 1) : "";
        String p = path.startsWith("./") ? path.substring(2) : path;
        while (p.startsWith("../") && dir.length() > 1) {
            p = p.substring(3);
            dir = dir.substring(0, dir.lastIndexOf('/', dir.length() - 2) + 1);
        }
        return dir + p;
    }
}
