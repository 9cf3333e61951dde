/*
 * Fills a localized format string with one number through LocaleController and shows it as a toast
 * for the given duration.
 */
package org.normebex.messenger;

import android.content.Context;
import android.widget.Toast;

public final class ToastUtils2 {
    public static void showToast(String messageKey, int number, Context context, int time) {
        Toast.makeText(context, LocaleController.formatString(messageKey, number), time).show();
    }
}
