package org.normebex.ui.ActionBar;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.StateSet;

import androidx.core.content.ContextCompat;

import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.ApplicationLoader;

import java.util.HashMap;
import java.util.Locale;

/**
 * The app's colours and shared paints. A colour is looked up by its key: a colour set with
 * setColor, else the day or night value the key names ("key_dayffffff_night1C1C1E",
 * "key_E3E4E5_393A3D", "key_ffa94b"), else the default for the key, else one worked out from the
 * key's words (background, text, hint, divider, icon, accent, red). Night follows the system's
 * night mode.
 */
public class Theme {

    public interface ResourcesProvider {
        int getColor(String key);
    }

    /** A theme loaded from a file: its name and whether it is dark. */
    public static class ThemeInfo {
        public String name;
        public String pathToFile;
        public boolean isDark;

        public String getName() {
            return name;
        }

        public boolean isDark() {
            return isDark;
        }
    }

    public static final String ACTION_BAR_KEY = "actionBar";
    public static final String AKEY_cellIcon = "cellIcon";
    public static final String AKEY_windowBackgroundWhiteGrayText2 = "windowBackgroundWhiteGrayText2";
    public static final String BACKGROUND_COLOR_KEY = "backgroundColor";
    public static final String BUTTON_TEXT_KEY = "buttonText";
    public static final String COLOR_ACCENT = "accent";
    public static final String COLOR_ACTION_BAR_TITLE = "actionBarTitle";
    public static final String COLOR_ICON = "icon";
    public static final String COLOR_ON_ACCENT = "onAccent";
    public static final String COLOR_STROKE = "stroke";
    public static final String DIVIDER_COLOR_KEY = "dividerColor";
    public static final String HINT_TEXT_KEY = "hintText";
    public static final String ICON_COLOR_KEY = "iconColor";
    public static final String KEY_ACCENT = "accent";
    public static final String KEY_ACCENT_TEXT = "accentText";
    public static final String KEY_ACTION_BAR_BACKGROUND = "actionBarBackground";
    public static final String KEY_BACKGROUND = "background";
    public static final String KEY_BADGE_BACKGROUND = "badgeBackground";
    public static final String KEY_BUTTON_DISABLED = "buttonDisabled";
    public static final String KEY_BUTTON_ENABLED = "buttonEnabled";
    public static final String KEY_BUTTON_TEXT = "buttonText";
    public static final String KEY_COUNTER_TEXT_COLOR = "counterTextColor";
    public static final String KEY_DIVIDER = "divider";
    public static final String KEY_DIVIDER_COLOR = "dividerColor";
    public static final String KEY_HINT_TEXT = "hintText";
    public static final String KEY_LINK = "link";
    public static final String KEY_LINK_TEXT = "linkText";
    public static final String KEY_POPUP_BACKGROUND = "popupBackground";
    public static final String KEY_POPUP_SPACER = "popupSpacer";
    public static final String KEY_PRIMARY_TEXT = "primaryText";
    public static final String KEY_PWD_TEXT = "pwdText";
    public static final String KEY_RED = "red";
    public static final String KEY_SECONDARY = "secondary";
    public static final String KEY_SUBTITLE_TEXT = "subtitleText";
    public static final String KEY_TAB_ACTIVE = "tabActive";
    public static final String KEY_TAB_CHECKED = "tabChecked";
    public static final String KEY_TAB_INDICATOR = "tabIndicator";
    public static final String KEY_TAB_TEXT = "tabText";
    public static final String KEY_TAB_TEXT_NORMAL = "tabTextNormal";
    public static final String KEY_TEXT = "text";
    public static final String KEY_TEXT_COLOR = "textColor";
    public static final String KEY_TEXT_PRIMARY = "textPrimary";
    public static final String KEY_TEXT_SECONDARY = "textSecondary";
    public static final String KEY_TITLE_COLOR = "titleColor";
    public static final String KEY_TITLE_COLOR_DIM = "titleColorDim";
    public static final String KEY_TITLE_TEXT = "titleText";
    public static final String KEY_WARNING = "warning";
    public static final String PROFILE_SUBTITLE_KEY = "profileSubtitle";
    public static final String WALLET_ACCENT_KEY = "walletAccent";
    public static final String actionTextColorKey = "actionText";
    public static final String backgroundColorKey = "background";
    public static final String checkBoxCheckColorKey = "checkBoxCheck";
    public static final String checkBoxFillColorKey = "checkBoxFill";
    public static final String deletedTextColorKey = "deletedText";
    public static final String enterLobbyTextKey = "enterLobbyText";
    public static final String iconColorKey = "icon";
    public static final String keyActionBarIcon = "actionBarIcon";
    public static final String keyActionItemText = "actionItemText";
    public static final String keyArrowTint = "arrowTint";
    public static final String keyButtonBackground = "buttonBackground";
    public static final String keyButtonDisabled = "buttonDisabled";
    public static final String keyButtonText = "buttonText";
    public static final String keyButtonTextDisabled = "buttonTextDisabled";
    public static final String keyCellBackground = "cellBackground";
    public static final String keyCellText = "cellText";
    public static final String keyProfileValueText = "profileValueText";
    public static final String keySelected = "selected";
    public static final String keyTabUnselectedBackground = "tabUnselectedBackground";
    public static final String keyTextAccent = "textAccent";
    public static final String keyTextColor = "textColor";
    public static final String keyTextPrimary = "textPrimary";
    public static final String keyTextSecondary = "textSecondary";
    public static final String keyUsernameText = "usernameText";
    public static final String key_ICON_TINT = "ICON_TINT";
    public static final String key_accent = "accent";
    public static final String key_accentColor = "accentColor";
    public static final String key_accentText = "accentText";
    public static final String key_actionBarBackground = "actionBarBackground";
    public static final String key_actionBarDefault = "actionBarDefault";
    public static final String key_actionBarDefaultIcon = "actionBarDefaultIcon";
    public static final String key_actionBarIcon = "actionBarIcon";
    public static final String key_actionBarSearchIcon = "actionBarSearchIcon";
    public static final String key_actionBarTitle = "actionBarTitle";
    public static final String key_actionText = "actionText";
    public static final String key_arrowColor = "arrowColor";
    public static final String key_badge = "badge";
    public static final String key_border = "border";
    public static final String key_bottomBarBorderEnd = "bottomBarBorderEnd";
    public static final String key_bottomBarBorderStart = "bottomBarBorderStart";
    public static final String key_bottomButtonText = "bottomButtonText";
    public static final String key_buttonBackground = "buttonBackground";
    public static final String key_buttonText_color = "buttonText_color";
    public static final String key_button_pressed = "button_pressed";
    public static final String key_button_stroke = "button_stroke";
    public static final String key_cancelText = "cancelText";
    public static final String key_cardBackground = "cardBackground";
    public static final String key_cellBackground = "cellBackground";
    public static final String key_chatTypeIcon = "chatTypeIcon";
    public static final String key_chats_nameMessage_threeLines = "chats_nameMessage_threeLines";
    public static final String key_checkIcon = "checkIcon";
    public static final String key_descriptionText = "descriptionText";
    public static final String key_dialogBackground = "dialogBackground";
    public static final String key_dialogButton = "dialogButton";
    public static final String key_dialogCancelButton = "dialogCancelButton";
    public static final String key_dialogCardBackground = "dialogCardBackground";
    public static final String key_dialogIcon = "dialogIcon";
    public static final String key_dialogTextBlack = "dialogTextBlack";
    public static final String key_dialogTextBlue = "dialogTextBlue";
    public static final String key_dialogTextGray = "dialogTextGray";
    public static final String key_dialogTextGray2 = "dialogTextGray2";
    public static final String key_dialogTextPrimary = "dialogTextPrimary";
    public static final String key_dialogTextSecondary = "dialogTextSecondary";
    public static final String key_disabled = "disabled";
    public static final String key_disabledText = "disabledText";
    public static final String key_divider = "divider";
    public static final String key_emptyText = "emptyText";
    public static final String key_featuredStickers_buttonText = "featuredStickers_buttonText";
    public static final String key_free = "free";
    public static final String key_headerIcon = "headerIcon";
    public static final String key_hintColor = "hintColor";
    public static final String key_hintText = "hintText";
    public static final String key_hintTextColor = "hintTextColor";
    public static final String key_icon = "icon";
    public static final String key_icon_tint = "icon_tint";
    public static final String key_inputBorder = "inputBorder";
    public static final String key_lightText = "lightText";
    public static final String key_lock_color = "lock_color";
    public static final String key_menuBackground = "menuBackground";
    public static final String key_menuDividerBackground = "menuDividerBackground";
    public static final String key_menuPopupBackground = "menuPopupBackground";
    public static final String key_miniProgramBackIcon = "miniProgramBackIcon";
    public static final String key_miniProgramRecentIcon = "miniProgramRecentIcon";
    public static final String key_momentHeaderText = "momentHeaderText";
    public static final String key_momentLocationText = "momentLocationText";
    public static final String key_momentMoreBackground = "momentMoreBackground";
    public static final String key_momentPopupBackground = "momentPopupBackground";
    public static final String key_momentWaveform = "momentWaveform";
    public static final String key_onAccentText = "onAccentText";
    public static final String key_pageBackground = "pageBackground";
    public static final String key_participantNameText = "participantNameText";
    public static final String key_passcodeText = "passcodeText";
    public static final String key_picker_separator = "picker_separator";
    public static final String key_player_actionBarTitle = "player_actionBarTitle";
    public static final String key_popupDivider = "popupDivider";
    public static final String key_primaryText = "primaryText";
    public static final String key_profileActionButton = "profileActionButton";
    public static final String key_profileName = "profileName";
    public static final String key_profileTitle = "profileTitle";
    public static final String key_profile_lockIconColor = "profile_lockIconColor";
    public static final String key_profile_status = "profile_status";
    public static final String key_profile_title = "profile_title";
    public static final String key_promptText = "promptText";
    public static final String key_prompt_text = "prompt_text";
    public static final String key_pwdDigitColor = "pwdDigitColor";
    public static final String key_requestsSentText = "requestsSentText";
    public static final String key_searchIconColor = "searchIconColor";
    public static final String key_secondaryText = "secondaryText";
    public static final String key_sectionHeaderText = "sectionHeaderText";
    public static final String key_sectionText = "sectionText";
    public static final String key_selectedBackground = "selectedBackground";
    public static final String key_selectedText = "selectedText";
    public static final String key_sendItemHintText = "sendItemHintText";
    public static final String key_sendItemIcon = "sendItemIcon";
    public static final String key_settingsTipText = "settingsTipText";
    public static final String key_stickerHeaderIcon = "stickerHeaderIcon";
    public static final String key_sticker_addBackground = "sticker_addBackground";
    public static final String key_strokeColor = "strokeColor";
    public static final String key_tipText = "tipText";
    public static final String key_userNameText = "userNameText";
    public static final String key_valueText = "valueText";
    public static final String key_voiceTextIcon = "voiceTextIcon";
    public static final String key_walletActionText = "walletActionText";
    public static final String key_windowBackgroundGray = "windowBackgroundGray";
    public static final String key_windowBackgroundWhiteBlackText = "windowBackgroundWhiteBlackText";
    public static final String key_windowBackgroundWhiteGrayText2 = "windowBackgroundWhiteGrayText2";
    public static final String key_windowBackgroundWhiteGrayText3 = "windowBackgroundWhiteGrayText3";
    public static final String key_windowBackgroundWhiteHintText = "windowBackgroundWhiteHintText";
    public static final String listFooterTextColorKey = "listFooterText";
    public static final String radioTabCheckedColorKey = "radioTabChecked";
    public static final String secondaryTextKey = "secondaryText";
    public static final String textColorKey = "text";
    public static final String textPrimaryKey = "textPrimary";
    public static final String walletLinkColorKey = "walletLink";
    private static final HashMap<String, Integer> currentColors = new HashMap<>();
    private static final HashMap<String, int[]> defaultColors = new HashMap<>();

    public static Paint dividerPaint;
    public static Paint DIVIDER_PAINT;
    private static Context context;

    static {
        putDefault("windowBackgroundWhite", 0xffffffff, 0xff1c1c1e);
        putDefault("windowBackgroundGray", 0xfff2f2f7, 0xff000000);
        putDefault("actionBarDefault", 0xffffffff, 0xff1c1c1e);
        putDefault("actionBarDefaultTitle", 0xff1b1b1b, 0xffffffff);
        putDefault("actionBarDefaultSubtitle", 0xff8e8e93, 0xff999999);
        putDefault("actionBarDefaultIcon", 0xff1b1b1b, 0xffffffff);
        putDefault("actionBarIcon", 0xff1b1b1b, 0xffffffff);
        putDefault("actionBarActionModeDefault", 0xffffffff, 0xff1c1c1e);
        putDefault("actionBarActionModeDefaultIcon", 0xff1b1b1b, 0xffffffff);
        putDefault("actionBarDefaultSubmenuBackground", 0xffffffff, 0xff2c2c2e);
        putDefault("actionBarDefaultSubmenuItem", 0xff1b1b1b, 0xffffffff);
        putDefault("dialogBackground", 0xffffffff, 0xff2c2c2e);
        putDefault("dialogTextBlack", 0xff1b1b1b, 0xffffffff);
        putDefault("dialogButton", 0xff007ee5, 0xff0a84ff);
        putDefault("lock_color", 0xff1b1b1b, 0xffffffff);
        putDefault("text_white", 0xffffffff, 0xffffffff);
        putDefault("checkboxCheck", 0xffffffff, 0xffffffff);
        putDefault("chat_wallpaper", 0xffe6ebee, 0xff101010);
        putDefault("switchTrack", 0xffc7c7cc, 0xff48484a);
        putDefault("graySection", 0xfff2f2f7, 0xff2c2c2e);
        putDefault("checkboxDisabled", 0xffc7c7cc, 0xff48484a);
        putDefault("checkboxSquareUnchecked", 0xff8e8e93, 0xff98989d);
        dividerPaint = new Paint();
        dividerPaint.setStrokeWidth(1);
        dividerPaint.setColor(getColor("divider"));
        DIVIDER_PAINT = dividerPaint;
    }

    private static void putDefault(String key, int day, int night) {
        defaultColors.put(key, new int[]{day, night});
    }

    public static void setContext(Context ctx) {
        context = ctx;
    }

    private static Context context() {
        return context != null ? context : ApplicationLoader.applicationContext;
    }

    /** True while the system is in night mode. */
    public static boolean isDarkTheme() {
        Context ctx = context();
        if (ctx == null) {
            return false;
        }
        int mode = ctx.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return mode == Configuration.UI_MODE_NIGHT_YES;
    }

    public static boolean isCurrentThemeDark() {
        return isDarkTheme();
    }

    public static boolean isDark() {
        return isDarkTheme();
    }

    public static boolean isNightTheme() {
        return isDarkTheme();
    }

    public static boolean isCurrentThemeNight() {
        return isDarkTheme();
    }

    /** The theme follows the system's night mode, which Android has had since Q. */
    public static boolean isSystemThemeAvailable() {
        return android.os.Build.VERSION.SDK_INT >= 29;
    }

    public static int getColor(String key) {
        if (key == null) {
            return 0xff000000;
        }
        Integer set = currentColors.get(key);
        if (set != null) {
            return set;
        }
        boolean night = isDarkTheme();
        int[] pair = defaultColors.get(key);
        if (pair == null) {
            pair = colorsInKey(key);
        }
        if (pair == null) {
            pair = colorsFromWords(key);
        }
        defaultColors.put(key, pair);
        return night ? pair[1] : pair[0];
    }

    public static int getThemeColor(String key) {
        return getColor(key);
    }

    public static int getColor(String key, ResourcesProvider provider) {
        return provider != null ? provider.getColor(key) : getColor(key);
    }

    public static void setColor(String key, int color, boolean useDefault) {
        if (useDefault) {
            currentColors.remove(key);
        } else {
            currentColors.put(key, color);
        }
        if ("divider".equals(key)) {
            dividerPaint.setColor(getColor(key));
        }
    }

    public static void setThemeColor(String key, int color, boolean useDefault) {
        setColor(key, color, useDefault);
    }

    /** Keeps the colours set so far; the next look-ups read them. */
    public static void commitThemeChanges() {
        dividerPaint.setColor(getColor("divider"));
    }

    /** The day and night colours written in a key such as key_dayffffff_night1C1C1E or key_E3E4E5_393A3D. */
    private static int[] colorsInKey(String key) {
        String name = key.startsWith("key_") ? key.substring(4) : key;
        int[] found = new int[2];
        int count = 0;
        for (String part : name.split("_")) {
            String lower = part.toLowerCase(Locale.US);
            for (String prefix : new String[]{"night", "nigh", "day"}) {
                if (lower.startsWith(prefix)) {
                    part = part.substring(prefix.length());
                    break;
                }
            }
            if (part.isEmpty()) {
                continue;
            }
            Integer color = parseHex(part);
            if (color == null) {
                return null;
            }
            if (count < 2) {
                found[count++] = color;
            }
        }
        if (count == 0) {
            return null;
        }
        if (count == 1) {
            found[1] = found[0];
        }
        return found;
    }

    private static Integer parseHex(String s) {
        if (s.length() != 6 && s.length() != 8) {
            return null;
        }
        for (int i = 0; i < s.length(); i++) {
            if (Character.digit(s.charAt(i), 16) < 0) {
                return null;
            }
        }
        long value = Long.parseLong(s, 16);
        if (s.length() == 6) {
            value |= 0xff000000L;
        }
        return (int) value;
    }

    /** A colour for a key that names none, from the words in it. */
    private static int[] colorsFromWords(String key) {
        String k = key.toLowerCase(Locale.US);
        for (String prefix : new String[]{"windowbackgroundwhite", "windowbackgroundgray", "windowbackground"}) {
            if (k.startsWith(prefix) && k.length() > prefix.length()) {
                k = k.substring(prefix.length());
                break;
            }
        }
        if (k.contains("selector") || k.contains("pressed") || k.contains("ripple")) {
            return new int[]{0x0f000000, 0x0fffffff};
        }
        if (k.contains("red") || k.contains("error") || k.contains("delete") || k.contains("warning") || k.contains("logout")) {
            return new int[]{0xffe53935, 0xffef5350};
        }
        if (k.contains("hint") || k.contains("gray") || k.contains("grey") || k.contains("secondary") || k.contains("sub")
                || k.contains("disable") || k.contains("tip") || k.contains("empty") || k.contains("date") || k.contains("time")) {
            return new int[]{0xff8e8e93, 0xff98989d};
        }
        if (k.contains("blue") || k.contains("accent") || k.contains("theme") || k.contains("link") || k.contains("button")
                || k.contains("checked") || k.contains("selected") || k.contains("active") || k.contains("checkbox")
                || k.contains("radio") || k.contains("value")) {
            return new int[]{0xff007ee5, 0xff0a84ff};
        }
        boolean text = k.contains("text") || k.contains("title") || k.contains("name");
        if (text) {
            return k.contains("white") ? new int[]{0xffffffff, 0xffffffff} : new int[]{0xff1b1b1b, 0xffffffff};
        }
        if (k.contains("divider") || k.contains("line") || k.contains("border") || k.contains("stroke") || k.contains("separator") || k.contains("shadow")) {
            return new int[]{0xffe5e5ea, 0xff38383a};
        }
        if (k.contains("background") || k.contains("bg") || k.contains("container") || k.contains("panel") || k.contains("card")) {
            return new int[]{0xffffffff, 0xff1c1c1e};
        }
        if (k.contains("icon")) {
            return new int[]{0xff5f6368, 0xffb0b0b5};
        }
        return new int[]{0xff1b1b1b, 0xffffffff};
    }

    public static Paint getDividerPaint() {
        return dividerPaint;
    }

    /** The divider paint with the given stroke width. */
    public static Paint getDividerPaint(float width) {
        Paint paint = new Paint(dividerPaint);
        paint.setStrokeWidth(width);
        return paint;
    }

    public static Drawable createRoundRectDrawable(int rad, int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(rad);
        drawable.setColor(color);
        return drawable;
    }

    public static Drawable createRoundedDrawable(float rad, int color) {
        return createRoundRectDrawable((int) rad, color);
    }

    public static Drawable createRoundDrawable(float rad, int color) {
        return createRoundRectDrawable((int) rad, color);
    }

    public static Drawable createTopBottomRoundedDrawable(int topRad, int bottomRad, int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadii(new float[]{topRad, topRad, topRad, topRad, bottomRad, bottomRad, bottomRad, bottomRad});
        drawable.setColor(color);
        return drawable;
    }

    /** A ripple in the given colour over a transparent, bounded background. */
    public static Drawable createSelectorDrawable(int color) {
        return createSelectorDrawable(color, 1);
    }

    /** maskType 1 keeps the ripple in the view's bounds; 2 lets it spread as a circle. */
    public static Drawable createSelectorDrawable(int color, int maskType) {
        Drawable mask = null;
        if (maskType == 1) {
            mask = new ColorDrawable(0xffffffff);
        }
        return new RippleDrawable(new ColorStateList(new int[][]{StateSet.WILD_CARD}, new int[]{color}), null, mask);
    }

    /** A rounded background in normalColor that shows pressedColor while pressed. */
    public static Drawable createSelectorDrawable(float radius, int normalColor, int pressedColor) {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_pressed}, createRoundRectDrawable((int) radius, pressedColor));
        drawable.addState(new int[]{android.R.attr.state_selected}, createRoundRectDrawable((int) radius, pressedColor));
        drawable.addState(StateSet.WILD_CARD, createRoundRectDrawable((int) radius, normalColor));
        return drawable;
    }

    public static Drawable getSelectorDrawable() {
        return getSelectorDrawable(true);
    }

    /** The list selector; with whiteBackground it lies over the white cell colour. */
    public static Drawable getSelectorDrawable(boolean whiteBackground) {
        Drawable background = whiteBackground ? new ColorDrawable(getColor("windowBackgroundWhite")) : null;
        return new RippleDrawable(new ColorStateList(new int[][]{StateSet.WILD_CARD}, new int[]{getColor("listSelectorSDK21")}),
                background, new ColorDrawable(0xffffffff));
    }

    public static void setSelectorDrawableColor(Drawable drawable, int color, boolean selected) {
        if (drawable instanceof RippleDrawable) {
            ((RippleDrawable) drawable).setColor(ColorStateList.valueOf(color));
        } else if (drawable != null) {
            drawable.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        }
    }

    public static void setDrawableColor(Drawable drawable, int color) {
        if (drawable != null) {
            drawable.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        }
    }

    public static Drawable createTintedDrawable(Context context, int resId, int color) {
        Drawable drawable = ContextCompat.getDrawable(context, resId);
        if (drawable == null) {
            return null;
        }
        drawable = drawable.mutate();
        setDrawableColor(drawable, color);
        return drawable;
    }

    public static Drawable createTintedDrawable(int color, int resId) {
        return createTintedDrawable(context(), resId, color);
    }

    public static Drawable getTintedDrawable(int color, int resId) {
        return createTintedDrawable(context(), resId, color);
    }

    public static Drawable getTintedDrawable(Context context, int resId, int color) {
        return createTintedDrawable(context, resId, color);
    }

    public static Drawable getThemedDrawable(Context context, int resId, int color) {
        return createTintedDrawable(context, resId, color);
    }

    public static Drawable createDrawable(Context context, int resId, int color) {
        return createTintedDrawable(context, resId, color);
    }

    public static Drawable getIcon(int color, int resId) {
        return createTintedDrawable(context(), resId, color);
    }

    public static Drawable getIcon(Context context, int resId, int color) {
        return createTintedDrawable(context, resId, color);
    }

    public static Drawable createCircleDrawable(int size, int color) {
        ShapeDrawable drawable = new ShapeDrawable(new OvalShape());
        drawable.setIntrinsicWidth(size);
        drawable.setIntrinsicHeight(size);
        drawable.getPaint().setColor(color);
        return drawable;
    }
}
