// Stand-in for the web-app SDK (com.jalvivo.mh), which is not served: dp conversion, the maker of
// the device, and the full size of its screen.
package com.jalvivo.mh.webapp_extensions.utils;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.view.WindowManager;

import com.jalvivo.mh.webapp_extensions.WebApplication;

public class DeviceUtils {
    private static Context context() {
        return WebApplication.getInstance().getApplication();
    }

    public static int dp(float dp) {
        return (int) Math.ceil(dp * context().getResources().getDisplayMetrics().density);
    }

    private static boolean madeBy(String maker) {
        return Build.MANUFACTURER != null && Build.MANUFACTURER.toLowerCase().contains(maker);
    }

    public static boolean isVivo() {
        return madeBy("vivo");
    }

    public static boolean isLenovo() {
        return madeBy("lenovo");
    }

    public static boolean isOppo() {
        return madeBy("oppo");
    }

    public static Point getRealScreenSize() {
        WindowManager wm = (WindowManager) context().getSystemService(Context.WINDOW_SERVICE);
        android.graphics.Rect bounds = wm.getMaximumWindowMetrics().getBounds();
        return new Point(bounds.width(), bounds.height());
    }
}
