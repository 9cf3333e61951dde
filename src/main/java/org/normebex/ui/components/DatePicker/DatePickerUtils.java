package org.normebex.ui.components.DatePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** Dates as the profile keeps them: "yyyy-MM-dd" text for the rows, seconds for the server. */
public class DatePickerUtils {

    private static SimpleDateFormat format() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        format.setLenient(false);
        return format;
    }

    /** The day of a time in seconds, as "yyyy-MM-dd". */
    public static String formatDate(long seconds) {
        return format().format(new Date(seconds * 1000));
    }

    /** The start of a "yyyy-MM-dd" day in seconds; 0 for text that is no date. */
    public static long toTimestamp(String date) {
        try {
            return format().parse(date).getTime() / 1000;
        } catch (ParseException | NullPointerException e) {
            return 0;
        }
    }

    /** Year, month (1-12) and day of a "yyyy-MM-dd" text. */
    public static List<Integer> splitDate(String date) {
        List<Integer> parts = new ArrayList<>(3);
        for (String part : date.split("-")) {
            parts.add(Integer.parseInt(part.trim()));
        }
        return parts;
    }
}
