package org.normebex.messenger;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Patterns;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;

/**
 * Emoji for the keyboard and the texts: the recent emoji and the chosen skin tones of each account,
 * kept in preferences, and drawables of single emoji. Emoji are drawn by the system font.
 */
public class EmojiUtils {

    private static final int MAX_RECENT = 48;

    @SuppressWarnings("unchecked")
    public static final ArrayList<String>[] recent = new ArrayList[UserConfig.MAX_ACCOUNT_COUNT];
    public static final ArrayList<String>[] recentEmoji = recent;
    @SuppressWarnings("unchecked")
    public static final HashMap<String, String>[] skinTones = new HashMap[UserConfig.MAX_ACCOUNT_COUNT];
    public static final HashMap<String, String>[] emojiColor = skinTones;
    private static final boolean[] loaded = new boolean[UserConfig.MAX_ACCOUNT_COUNT];

    static {
        for (int a = 0; a < UserConfig.MAX_ACCOUNT_COUNT; a++) {
            recent[a] = new ArrayList<>();
            skinTones[a] = new HashMap<>();
        }
    }

    private static SharedPreferences preferences() {
        return ApplicationLoader.applicationContext.getSharedPreferences("emoji" + UserConfig.selectedAccount, Context.MODE_PRIVATE);
    }

    /** Loads the recent emoji and skin tones of the selected account once. */
    public static void init() {
        int account = UserConfig.selectedAccount;
        if (loaded[account]) {
            return;
        }
        loaded[account] = true;
        SharedPreferences preferences = preferences();
        recent[account].clear();
        String recentText = preferences.getString("recent", "");
        if (!TextUtils.isEmpty(recentText)) {
            for (String code : recentText.split(",")) {
                if (!code.isEmpty()) {
                    recent[account].add(code);
                }
            }
        }
        skinTones[account].clear();
        String colors = preferences.getString("color", "");
        if (!TextUtils.isEmpty(colors)) {
            for (String pair : colors.split(",")) {
                String[] parts = pair.split("=");
                if (parts.length == 2) {
                    skinTones[account].put(parts[0], parts[1]);
                }
            }
        }
    }

    public static void loadRecentEmoji() {
        init();
    }

    public static void updateRecent() {
        init();
    }

    /** Forgets the loaded lists, so that the next use reads them from the preferences again. */
    public static void clearRecent() {
        loaded[UserConfig.selectedAccount] = false;
    }

    /** Puts the emoji first among the recent ones. */
    public static void addRecentEmoji(String code) {
        init();
        ArrayList<String> list = recent[UserConfig.selectedAccount];
        list.remove(code);
        list.add(0, code);
        while (list.size() > MAX_RECENT) {
            list.remove(list.size() - 1);
        }
    }

    public static void saveRecents() {
        preferences().edit().putString("recent", TextUtils.join(",", recent[UserConfig.selectedAccount])).apply();
    }

    public static void saveRecentEmoji() {
        saveRecents();
    }

    public static void saveSkinTones() {
        StringBuilder sb = new StringBuilder();
        for (HashMap.Entry<String, String> entry : skinTones[UserConfig.selectedAccount].entrySet()) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(entry.getKey()).append('=').append(entry.getValue());
        }
        preferences().edit().putString("color", sb.toString()).apply();
    }

    public static void saveEmojiColor() {
        saveSkinTones();
    }

    /** The emoji with the skin tone modifier after its first character. */
    public static String addColorToCode(String code, String color) {
        if (TextUtils.isEmpty(color) || TextUtils.isEmpty(code)) {
            return code;
        }
        int end = code.offsetByCodePoints(0, 1);
        return code.substring(0, end) + color + code.substring(end).replace("\uFE0F", "");
    }

    /** The emoji without the presentation selector, as it is stored and compared. */
    public static String prepareEmoji(CharSequence emoji) {
        return emoji == null ? null : emoji.toString().replace("\uFE0F", "");
    }

    /** The emoji as it is sent: a lone old-style symbol gets the emoji presentation selector. */
    public static String fixEmoji(String emoji) {
        if (emoji == null) {
            return null;
        }
        String code = prepareEmoji(emoji);
        if (code.length() == 1 && code.charAt(0) >= 0x2000 && code.charAt(0) <= 0x3300) {
            return code + "\uFE0F";
        }
        return code;
    }

    public static String getEmojiCode(String emoji) {
        return fixEmoji(emoji);
    }

    /** The first emoji of the text, or null. */
    public static String getFirstEmoji(String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        int start = -1;
        int end = 0;
        for (int a = 0; a < text.length(); ) {
            int codePoint = text.codePointAt(a);
            int next = a + Character.charCount(codePoint);
            boolean emojiPart = AndroidUtilities.isEmoji(text.substring(a, next));
            if (start < 0 && emojiPart && codePoint != 0x200D && codePoint != 0xFE0F) {
                start = a;
            } else if (start >= 0 && !emojiPart) {
                break;
            }
            end = next;
            a = next;
        }
        return start < 0 ? null : text.substring(start, end);
    }

    /** A drawable of one emoji, or null for an empty one. */
    public static Drawable getEmojiDrawable(CharSequence emoji) {
        if (TextUtils.isEmpty(emoji)) {
            return null;
        }
        return new TextDrawable(emoji.toString());
    }

    /** Emoji are drawn by the system font, so the text stays as it is. */
    public static CharSequence replaceEmoji(CharSequence text, Paint.FontMetricsInt fontMetrics, int size, boolean createNew) {
        return text;
    }

    public static CharSequence applyEmojiSpans(CharSequence text, Paint.FontMetricsInt fontMetrics, int size, boolean createNew) {
        return replaceEmoji(text, fontMetrics, size, createNew);
    }

    public static boolean useSystemEmoji() {
        return true;
    }

    public static boolean isEmojiEnabled() {
        return true;
    }

    public static boolean isEnabled() {
        return isEmojiEnabled();
    }

    public static boolean shouldDisableLinkPreviews() {
        return false;
    }

    /** The first web address in the text, or null. */
    public static String extractLink(String text) {
        if (text == null) {
            return null;
        }
        Matcher matcher = Patterns.WEB_URL.matcher(text);
        return matcher.find() ? matcher.group() : null;
    }

    /** The preview of a link: a card that shows the link's host. Null without a link. */
    public static WebPageInfo getWebPageInfo(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        return new WebPageInfo(url);
    }

    /** Draws a short text centred in its bounds. */
    public static class TextDrawable extends Drawable {

        protected final String text;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Rect textBounds = new Rect();

        public TextDrawable(String text) {
            this.text = text;
            paint.setTextAlign(Paint.Align.CENTER);
        }

        @Override
        public void draw(Canvas canvas) {
            Rect bounds = getBounds();
            paint.setTextSize(Math.min(bounds.width(), bounds.height()) * 0.8f);
            paint.getTextBounds(text, 0, text.length(), textBounds);
            canvas.drawText(text, bounds.exactCenterX(), bounds.exactCenterY() - textBounds.exactCenterY(), paint);
        }

        @Override
        public int getIntrinsicWidth() {
            return AndroidUtilities.dp(20);
        }

        @Override
        public int getIntrinsicHeight() {
            return AndroidUtilities.dp(20);
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }

    /** A link's preview card; it shows the link's host. */
    public static class WebPageInfo extends TextDrawable {

        public final String url;

        public WebPageInfo(String url) {
            super(hostOf(url));
            this.url = url;
        }

        private static String hostOf(String url) {
            String host = Uri.parse(url.contains("://") ? url : "http://" + url).getHost();
            return host != null ? host : url;
        }
    }
}
