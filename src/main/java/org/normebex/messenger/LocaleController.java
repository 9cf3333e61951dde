/*
 * Builds the app's locale state from Locale.getDefault in applyLocale. That state is a LocaleInfo
 * whose code fields carry one lowercase language_country string, the right-to-left flags, the name
 * order, and the date formatters that formatDate and its siblings read. Texts come from Resources,
 * either by id through getString(int), which gives "" for 0 or a missing id, or by resource name
 * through getIdentifier. The format and plural helpers wrap String.format and getQuantityString
 * and return a "LOC_ERR" marker instead of throwing. Many public methods only forward to one of
 * these, and refreshLocale reruns applyLocale on the shared instance.
 */
package org.normebex.messenger;

import android.content.res.Resources;
import android.text.TextUtils;

import org.normebex.messenger.time.DateFormatter;
import org.normebex.tgnet.ConnectionsManager;
import org.normebex.tgnet.TLRPC;

import java.util.Calendar;
import java.util.Locale;

import x260ky.m720gs.a2m0t.wz00h.R;

/**
 * The app's texts and their formatting in the current locale. Texts come from the app's
 * resources: by resource id, or by the key that names the resource.
 */
public class LocaleController {

    /**
     * Both flags are assigned together in applyLocale and always hold the same value.
     */
    public static boolean isRTL = false;
    public static boolean isRtl = false;
    /**
     * 2 for Korean, Chinese and Japanese, and 1 for every other language.
     */
    public static int nameDisplayOrder = 1;

    /**
     * Each applyLocale replaces all of these formatters, using fixed patterns; only the locale
     * passed in differs between runs.
     */
    public DateFormatter formatter;
    public DateFormatter formatterDay;
    public DateFormatter formatterWeekday;
    public DateFormatter formatterMonth;
    public DateFormatter formatterMonthWithYear;
    public DateFormatter formatterYear;
    public DateFormatter formatterDateTime;
    public DateFormatter formatterDateTimeWithYear;
    public DateFormatter dateFormatter;
    public DateFormatter generalFormatter;

    private LocaleInfo currentLocaleInfo;

    /**
     * Volatile, as the double-checked locking in getInstance requires, so that other threads see a
     * fully constructed instance.
     */
    private static volatile LocaleController Instance;

    /** A language: its code as the server and the settings spell it, and its name. */
    public static class AccountInfo {
        /**
         * Gets the language's English display name. languageCode, localeCode and code are copies
         * of shortName, while langCode holds only the language.
         */
        public String name;
        public String shortName;
        public String langCode;
        public String languageCode;
        public String localeCode;
        public String code;
    }

    public static class LocaleInfo extends AccountInfo {
    }

    public static LocaleController getInstance() {
        LocaleController localInstance = Instance;
        if (localInstance == null) {
            synchronized (LocaleController.class) {
                localInstance = Instance;
                if (localInstance == null) {
                    Instance = localInstance = new LocaleController();
                }
            }
        }
        return localInstance;
    }

    /**
     * Applies the default locale during construction, so every field is set before getInstance
     * returns the instance.
     */
    public LocaleController() {
        applyLocale(Locale.getDefault());
    }

    private void applyLocale(Locale locale) {
        LocaleInfo info = new LocaleInfo();
        info.langCode = locale.getLanguage();
        // Example: language "pt" with country "BR" gives "pt_br"; a locale with no country keeps
        // only the language, such as "de".
        info.shortName = TextUtils.isEmpty(locale.getCountry()) ? info.langCode : (info.langCode + "_" + locale.getCountry()).toLowerCase(Locale.US);
        info.languageCode = info.shortName;
        info.localeCode = info.shortName;
        info.code = info.shortName;
        info.name = locale.getDisplayLanguage(Locale.ENGLISH);
        currentLocaleInfo = info;
        // Direction comes from the first character of the locale's name in its own language, with
        // 'a' as a left-to-right fallback for an empty name. Arabic's name starts with an Arabic
        // letter and yields DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC.
        int direction = Character.getDirectionality(locale.getDisplayName(locale).isEmpty() ? 'a' : locale.getDisplayName(locale).charAt(0));
        isRTL = isRtl = direction == Character.DIRECTIONALITY_RIGHT_TO_LEFT || direction == Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC;
        nameDisplayOrder = "ko".equals(info.langCode) || "zh".equals(info.langCode) || "ja".equals(info.langCode) ? 2 : 1;
        formatter = DateFormatter.getInstance("yyyy-MM-dd HH:mm", locale);
        formatterDay = DateFormatter.getInstance("HH:mm", locale);
        formatterWeekday = DateFormatter.getInstance("EEE", locale);
        formatterMonth = DateFormatter.getInstance("MMM d", locale);
        formatterMonthWithYear = DateFormatter.getInstance("MMM yyyy", locale);
        formatterYear = DateFormatter.getInstance("dd.MM.yy", locale);
        formatterDateTime = DateFormatter.getInstance("MMM d, HH:mm", locale);
        formatterDateTimeWithYear = DateFormatter.getInstance("MMM d yyyy, HH:mm", locale);
        dateFormatter = DateFormatter.getInstance("yyyy-MM-dd", locale);
        generalFormatter = DateFormatter.getInstance("yyyy-MM-dd HH:mm:ss", locale);
    }

    /** Reads the system locale again (a WebView may have changed it). */
    public static void refreshLocale() {
        // Replaces the formatters and static flags in place; code that kept a formatter object
        // from before still formats with the old locale.
        getInstance().applyLocale(Locale.getDefault());
    }

    /**
     * These four getters return the same object, which each applyLocale replaces.
     */
    public LocaleInfo getCurrentLocaleInfo() {
        return currentLocaleInfo;
    }

    public LocaleInfo getCurrentLocale() {
        return currentLocaleInfo;
    }

    public LocaleInfo getCurrentLanguage() {
        return currentLocaleInfo;
    }

    public LocaleInfo getAccountInfo() {
        return currentLocaleInfo;
    }

    public static String getCurrentLanguageName() {
        return getInstance().currentLocaleInfo.name;
    }

    public static String getLanguageName() {
        return getCurrentLanguageName();
    }

    private static Resources resources() {
        return ApplicationLoader.applicationContext.getResources();
    }

    /**
     * A null or empty key gives 0 without a lookup, and getIdentifier itself returns 0 for a name
     * that has no resource.
     */
    private static int identifier(String key, String type) {
        if (TextUtils.isEmpty(key)) {
            return 0;
        }
        return resources().getIdentifier(key, type, ApplicationLoader.applicationContext.getPackageName());
    }

    public static String getString(int res) {
        // 0 means no resource and gives "" without a lookup; an unknown id is logged and also
        // gives "".
        if (res == 0) {
            return "";
        }
        try {
            return resources().getString(res);
        } catch (Resources.NotFoundException e) {
            FileLog.e("no string for resource " + res);
            return "";
        }
    }

    /** The text of the resource; the key names it when the id is not given. */
    public static String getString(String key, int res) {
        // A nonzero id wins, and the key is then not looked up at all.
        if (res == 0) {
            return getStringByKey(key, 0);
        }
        return getString(res);
    }

    public static String getString(String key, int res, Object... args) {
        return formatString(key, res, args);
    }

    public static String getStringWithKey(String key, int res) {
        return getString(key, res);
    }

    /** The text of the resource that the key names, else of the given resource. */
    public static String getStringByKey(String key, int res) {
        // Here the key wins over the id, the reverse of getString(String, int). When neither is
        // found the result is "LOC_ERR:" plus the key, or "LOC_ERR:null" for a null key.
        int id = identifier(key, "string");
        if (id != 0) {
            return getString(id);
        }
        if (res != 0) {
            return getString(res);
        }
        return "LOC_ERR:" + key;
    }

    public static String getStringRes(int res) {
        return getString(res);
    }

    public static String getResString(int res) {
        return getString(res);
    }

    public static String getStringById(int res) {
        return getString(res);
    }

    public static String getText(int res) {
        return getString(res);
    }

    public static String formatString(String key, int res, Object... args) {
        String value = getString(key, res);
        try {
            // Formats with Locale.getDefault through locale(), not with currentLocaleInfo, so
            // number formatting follows the device locale.
            return String.format(getInstance().locale(), value, args);
        } catch (Exception e) {
            FileLog.e(e);
            // Catches mismatched format arguments, such as %d given a String. The marker here has
            // a space after the colon, unlike the others.
            return "LOC_ERR: " + key;
        }
    }

    public static String formatString(int res, Object... args) {
        // With a null key and res 0, the chain runs getStringByKey(null, 0), which yields
        // "LOC_ERR:null"; that text is then formatted unchanged.
        return formatString(null, res, args);
    }

    public static String formatStringById(int res, Object... args) {
        return formatString(res, args);
    }

    public static String getFormatString(String key, int res, Object... args) {
        return formatString(key, res, args);
    }

    public static String getFormatString(int res, Object... args) {
        return formatString(res, args);
    }

    public static String getFormattedString(String key, int res, Object... args) {
        return formatString(key, res, args);
    }

    /** The plural form of the key's text for the count, with the count (or the given args) filled in. */
    public static String formatPluralString(String key, int plural, Object... args) {
        int id = identifier(key, "plurals");
        // Without args the count itself fills the text: formatPluralString("Minutes", 5) passes 5
        // as the only argument.
        Object[] values = args != null && args.length > 0 ? args : new Object[]{plural};
        if (id == 0) {
            FileLog.e("no plurals for " + key);
            return "LOC_ERR:" + key;
        }
        try {
            // The device locale's plural rules pick the quantity form from the count; a format
            // error lands in the catch.
            return resources().getQuantityString(id, plural, values);
        } catch (Exception e) {
            FileLog.e(e);
            return "LOC_ERR:" + key;
        }
    }

    public static String getPluralString(String key, int plural) {
        // Passing no extra arguments reaches formatPluralString as an empty array, so the count is
        // filled in.
        return formatPluralString(key, plural);
    }

    private Locale locale() {
        return Locale.getDefault();
    }

    /** A count shortened with K and M; result[0] gets the number that picks the plural form. */
    public static String formatShortNumber(int number, int[] result) {
        // Truncates rather than rounds. Example: 1500 gives unit 1000, whole 1 and tenth 500 / 100
        // = 5, so "1.5K" with result 1500. 1999 gives "1.9K". 1049 gives tenth 0, so "1K" with
        // result 1000. 2_345_678 gives "2.3M" with result 2_300_000. Counts below 1000, negatives
        // included, use unit 1 and print unchanged.
        String suffix = "";
        int unit = 1;
        if (number >= 1_000_000) {
            suffix = "M";
            unit = 1_000_000;
        } else if (number >= 1_000) {
            suffix = "K";
            unit = 1_000;
        }
        int whole = number / unit;
        int tenth = unit == 1 ? 0 : (number % unit) / (unit / 10);
        if (result != null) {
            result[0] = whole * unit + tenth * (unit / 10);
        }
        if (tenth != 0) {
            return String.format(Locale.US, "%d.%d%s", whole, tenth, suffix);
        }
        return String.format(Locale.US, "%d%s", whole, suffix);
    }

    /** A time given in seconds: the time of day for today, the day for this year, else the date. */
    public static String formatDate(long date) {
        return formatDate(date, false);
    }

    public static String formatDate(long date, boolean dayOnly) {
        try {
            // Converts seconds to milliseconds in long arithmetic, so the product does not
            // overflow.
            long millis = date * 1000;
            Calendar rightNow = Calendar.getInstance();
            // Today's day and year are read before the same Calendar is moved to the given time.
            int day = rightNow.get(Calendar.DAY_OF_YEAR);
            int year = rightNow.get(Calendar.YEAR);
            rightNow.setTimeInMillis(millis);
            int dateDay = rightNow.get(Calendar.DAY_OF_YEAR);
            int dateYear = rightNow.get(Calendar.YEAR);
            LocaleController controller = getInstance();
            if (dateDay == day && year == dateYear && !dayOnly) {
                return controller.formatterDay.format(millis);
            } else if (dateDay + 1 == day && year == dateYear) {
                return getString("Yesterday", R.string.Yesterday);
            } else if (year == dateYear) {
                return controller.formatterMonth.format(millis);
            }
            // Dates in other years, past or future, use the "dd.MM.yy" pattern.
            return controller.formatterYear.format(millis);
        } catch (Exception e) {
            FileLog.e(e);
            return "LOC_ERR: formatDate";
        }
    }

    /** How the user's presence reads: online, when last seen, or how long ago roughly. */
    public static String formatUserStatus(int account, TLRPC.User user) {
        // The checks run in this order: missing user, bot, missing status, the three coarse
        // statuses, and only then the expiry time.
        if (user == null) {
            return getString("ALongTimeAgo", R.string.ALongTimeAgo);
        }
        if (user.bot) {
            return getString("Bot", R.string.Bot);
        }
        TLRPC.UserStatus status = user.status;
        if (status == null) {
            return getString("ALongTimeAgo", R.string.ALongTimeAgo);
        }
        if (status instanceof TLRPC.StatusRecently) {
            return getString("Lately", R.string.Lately);
        } else if (status instanceof TLRPC.StatusLastWeek) {
            return getString("WithinAWeek", R.string.WithinAWeek);
        } else if (status instanceof TLRPC.StatusLongAgo) {
            return getString("ALongTimeAgo", R.string.ALongTimeAgo);
        }
        // The user's own account always reads Online; others do while their status expiry is later
        // than the account's current time from ConnectionsManager.
        if (user.self || status.expires > ConnectionsManager.getInstance(account).getCurrentTime()) {
            return getString("Online", R.string.Online);
        }
        // A zero or negative expiry with no coarse status leaves no date to show.
        if (status.expires <= 0) {
            return getString("ALongTimeAgo", R.string.ALongTimeAgo);
        }
        // The date part is formatDate's text: a time for today, "Yesterday", a day this year, or a
        // full date.
        return formatString("LastSeenDate", R.string.LastSeenDate, formatDate(status.expires));
    }

    /** The day heading of a chat: month and day, with the year when it isn't this year. */
    public static String formatDateChat(long date) {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        // Same year test as in formatDate, done after the calendar is moved to the given time.
        calendar.setTimeInMillis(date * 1000);
        if (year == calendar.get(Calendar.YEAR)) {
            return getInstance().formatterMonth.format(date * 1000);
        }
        return getInstance().formatterMonthWithYear.format(date * 1000);
    }

    public static String formatDateForBan(long date) {
        // Always includes the year and time, whatever the date.
        return getInstance().formatterDateTimeWithYear.format(date * 1000);
    }

    /** A duration in seconds in its largest whole unit. */
    public static String formatDuration(int seconds) {
        // Each step truncates to the largest whole unit. Example: 90 gives 1 minute, 3599 gives 59
        // minutes, and 691200 (8 days) gives 1 week. Negative values stay in the seconds branch.
        if (seconds < 60) {
            return formatPluralString("Seconds", seconds);
        } else if (seconds < 60 * 60) {
            return formatPluralString("Minutes", seconds / 60);
        } else if (seconds < 60 * 60 * 24) {
            return formatPluralString("Hours", seconds / 60 / 60);
        } else if (seconds < 60 * 60 * 24 * 7) {
            return formatPluralString("Days", seconds / 60 / 60 / 24);
        } else if (seconds < 60 * 60 * 24 * 365) {
            return formatPluralString("Weeks", seconds / 60 / 60 / 24 / 7);
        }
        // Counts years as 365 days.
        return formatPluralString("Years", seconds / 60 / 60 / 24 / 365);
    }

    public static String formatTTLString(int ttl) {
        return formatDuration(ttl);
    }

    public static String formatTtl(int ttl) {
        return formatDuration(ttl);
    }

    /** The Latin spelling of a text, for search. */
    public String getTranslitString(String src) {
        if (src == null) {
            return null;
        }
        // NFD splits accented letters into a base letter and combining marks, which \p{M} then
        // removes, so "Café" becomes "cafe". Letters of non-Latin scripts keep their script and
        // lose only their marks.
        String latin = java.text.Normalizer.normalize(src, java.text.Normalizer.Form.NFD).replaceAll("\\p{M}", "");
        return latin.toLowerCase(Locale.US);
    }

    public String getTranslit(String src) {
        return getTranslitString(src);
    }

    public String transliterate(String src) {
        return getTranslitString(src);
    }

    /** How long a status is worn: "never cleared" for 0, else the duration. */
    public String formatDuration(long seconds) {
        // 0 maps to the "never clear" text before any unit is chosen. Other values are cast to
        // int, so amounts beyond the int range wrap.
        if (seconds == 0) {
            return getString("NeverClear1", R.string.NeverClear1);
        }
        return formatDuration((int) seconds);
    }

    /** The string of res with its format arguments filled in, in the form Context.getString takes. */
    public static String getString(int res, Object... args) {
        // A call of getString(res) with no extra arguments still resolves to the non-varargs
        // getString(int), which does no formatting.
        return formatString(res, args);
    }
}
