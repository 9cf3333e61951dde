package org.normebex.ui.components.DatePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/** A birthday as the profile keeps it: "yyyy-MM-dd" on screen, seconds (UTC midnight) on the server. */
public class DatePickerUtils {

    private static SimpleDateFormat format() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        format.setLenient(false);
        return format;
    }

    /** "1990-03-07" for the seconds of that day. */
    public static String formatDate(long seconds) {
        return format().format(new Date(seconds * 1000L));
    }

    /** The seconds of the day "yyyy-MM-dd" names; 0 for text that is no such date. */
    public static long toTimestamp(String date) {
        try {
            return format().parse(date).getTime() / 1000L;
        } catch (ParseException | NullPointerException e) {
            return 0L;
        }
    }

    /** Year, month (1 to 12) and day of "yyyy-MM-dd". */
    public static List<Integer> splitDate(String date) {
        List<Integer> parts = new ArrayList<>();
        for (String part : date.split("-")) {
            parts.add(Integer.parseInt(part.trim()));
        }
        return parts;
    }
}
