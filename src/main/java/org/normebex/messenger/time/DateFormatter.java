/*
 * Formats dates with a fixed pattern and locale. Each thread gets its own SimpleDateFormat,
 * because that class keeps internal state while formatting.
 */
package org.normebex.messenger.time;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** A date pattern in a locale that can be used from any thread. */
public class DateFormatter {

    private final ThreadLocal<SimpleDateFormat> format;

    private DateFormatter(String pattern, Locale locale) {
        // The formatter for a thread is built the first time that thread calls format and is then
        // reused by that thread.
        format = ThreadLocal.withInitial(() -> new SimpleDateFormat(pattern, locale));
    }

    public static DateFormatter getInstance(String pattern, Locale locale) {
        // Every call creates a new object with its own ThreadLocal, so callers who want reuse
        // should keep the returned instance.
        return new DateFormatter(pattern, locale);
    }

    public String format(long millis) {
        return format.get().format(new Date(millis));
    }

    public String format(Date date) {
        return format.get().format(date);
    }

    public String formatDate(Date date) {
        return format(date);
    }
}
