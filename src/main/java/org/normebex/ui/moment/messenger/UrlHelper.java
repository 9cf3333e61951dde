/*
 * Maps every input, empty or not, to an empty string.
 */
package org.normebex.ui.moment.messenger;

import android.text.TextUtils;

public class UrlHelper {

    public static String resolveUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        return "";
    }
}
