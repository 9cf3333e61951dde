package org.normebex.PhoneFormat;

import org.json.JSONArray;
import org.json.JSONObject;
import org.normebex.messenger.ApplicationLoader;
import org.normebex.messenger.FileLog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

/**
 * Formats international phone numbers for display: "+8613812345678" becomes "+86 138 1234 5678".
 * The dial codes and their grouping patterns come from the countries.json asset, whose "en" rows
 * read "code;shortName;name;pattern" with X for a digit and a space between groups.
 */
public class PhoneFormatter {

    private static volatile PhoneFormatter instance;

    private final HashMap<String, String> patterns = new HashMap<>();

    public static PhoneFormatter getInstance() {
        PhoneFormatter local = instance;
        if (local == null) {
            synchronized (PhoneFormatter.class) {
                local = instance;
                if (local == null) {
                    instance = local = new PhoneFormatter();
                }
            }
        }
        return local;
    }

    private PhoneFormatter() {
        try (InputStream in = ApplicationLoader.applicationContext.getAssets().open("countries.json")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            JSONArray rows = new JSONObject(out.toString(StandardCharsets.UTF_8.name())).getJSONArray("en");
            for (int i = 0; i < rows.length(); i++) {
                String[] fields = rows.getString(i).split(";");
                if (fields.length > 3) {
                    patterns.put(fields[0], fields[3]);
                }
            }
        } catch (Exception e) {
            FileLog.e(e);
        }
    }

    /** The digits of the text, in order; everything else is dropped. */
    public static String stripExceptNumbers(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder digits = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c >= '0' && c <= '9') {
                digits.append(c);
            }
        }
        return digits.toString();
    }

    /** The digits: the form numbers are compared and stored in, as the server's users carry their phones. */
    public static String normalizePhone(String phone) {
        return stripExceptNumbers(phone);
    }

    /** "+" and the digits: the international form a number is formatted from. */
    public String normalizeNumber(String phone) {
        return phone == null ? null : "+" + stripExceptNumbers(phone);
    }

    /**
     * Splits off the longest known dial code and groups the rest by that country's pattern; digits
     * past the pattern stay in its last group. A number with no known code is returned as given.
     */
    public String format(String phone) {
        String digits = stripExceptNumbers(phone);
        if (digits == null || digits.isEmpty()) {
            return phone;
        }
        for (int length = Math.min(4, digits.length()); length > 0; length--) {
            String pattern = patterns.get(digits.substring(0, length));
            if (pattern == null) {
                continue;
            }
            StringBuilder result = new StringBuilder("+").append(digits, 0, length).append(' ');
            String rest = digits.substring(length);
            int used = 0;
            for (int i = 0; i < pattern.length() && used < rest.length(); i++) {
                if (pattern.charAt(i) == ' ') {
                    result.append(' ');
                } else {
                    result.append(rest.charAt(used++));
                }
            }
            return result.append(rest.substring(used)).toString();
        }
        return phone;
    }
}
