// Stand-in for the web-app SDK (com.jalvivo.mh), which is not served: the SDK's log, written to
// android.util.Log under the tag "webapp" unless one is given.
package com.jalvivo.mh.webapps.utils;

import android.util.Log;

public class Logger {
    private static final String TAG = "webapp";

    public static void i(String message) {
        Log.i(TAG, message);
    }

    public static void i(String tag, String message) {
        Log.i(tag, message);
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }
}
