/*
 * Resolves string colour keys to ARGB ints, then builds the app's shared paints, placeholder
 * drawables and many small drawable factories from those colours. getColor tries a runtime
 * override from setColor, then a registered day/night pair, then a pair written into the key, then
 * a pair guessed from the key's words, and caches whatever pair it found; the day or night half is
 * picked on each call from the system's night mode. Loading the class fills the default pairs
 * first and then builds the divider paint and the shared paints and drawables, which keep the
 * colours of that moment until reloadAllResources replaces them. Theme files are read as key=value
 * lines into ThemeInfo records, and the chat wallpaper comes from a file in the app's files
 * directory or falls back to a colour.
 */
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
import android.text.TextPaint;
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

    /**
     * Lets a screen supply colours of its own: getColor(key, provider) hands the whole lookup to
     * it, so its answers bypass the overrides, the default pairs and the key parsing below.
     */
    public interface ResourcesProvider {
        int getColor(String key);
    }

    /** A theme loaded from a file: its name and whether it is dark. */
    public static class ThemeInfo {
        /**
         * Taken by loadThemeInfo from the file's name without its extension; the two built-in
         * radioStates entries use fixed names instead.
         */
        public String name;
        /**
         * Absolute path of the file that was read; it stays null for the two built-in entries.
         */
        public String pathToFile;
        /**
         * Set from the brightness of windowBackgroundWhite in the file, and stays false when the
         * file has no such key.
         */
        public boolean isDark;

        public String getName() {
            return name;
        }

        public boolean isDark() {
            return isDark;
        }
    }

    /**
     * Many of these constants hold the same string (COLOR_ACCENT, KEY_ACCENT and key_accent are
     * all "accent"; KEY_DIVIDER_COLOR and DIVIDER_COLOR_KEY are both "dividerColor"), so they
     * share one colour and one override. Only a few, such as key_actionBarDefault and
     * key_dialogButton, have a putDefault entry; the others resolve through the words in their
     * string, e.g. "dividerColor" reaches the divider rule and gives 0xffe5e5ea by day and
     * 0xff38383a by night.
     */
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
    /**
     * "red" reaches the red rule of colorsFromWords: 0xffe53935 by day and 0xffef5350 by night;
     * KEY_WARNING ("warning") lands on the same pair.
     */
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
    /**
     * "tabUnselectedBackground" skips the accent rule because "unselected" is excluded there, and
     * no earlier rule matches, so it reaches the background rule: white by day, 0xff1c1c1e by
     * night.
     */
    public static final String keyTabUnselectedBackground = "tabUnselectedBackground";
    /**
     * "textAccent" holds both "text" and "accent"; the accent rule is tested first, so it resolves
     * to 0xff007ee5 by day rather than to the text colour.
     */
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
    /**
     * "hintText" reaches the grey rule before the text rule: 0xff8e8e93 by day and 0xff98989d by
     * night.
     */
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
    // Colour keys under the names some screens use.
    public static final String colorKeyBalance = "colorKeyBalance";
    public static final String colorText = "colorText";
    /**
     * None of these four has a default pair. actionButtonColor reaches the accent rule through
     * "button" and colorKeyLink through "link", colorText gets the dark text pair through "text",
     * and colorKeyBalance matches no rule and takes the final dark text pair.
     */
    public static final String actionButtonColor = "actionButtonColor";
    public static final String colorKeyLink = "colorKeyLink";

    // The shared paints and drawables; a drawable the app has no art for is a plain shape in its own colour.
    public static TextPaint chatTextPaint;
    /**
     * All the TextPaints in this group are made the same way in createCommonResources
     * (anti-aliased, 15dp, the "windowBackgroundWhiteBlackText" colour, which resolves to
     * 0xff1b1b1b by day and white by night); only their names set them apart.
     */
    public static TextPaint chat_voiceToTextButtonPaint;
    public static TextPaint chat_voiceToTextDotInactivePaint;
    public static TextPaint chat_voiceToTextDotPaint;
    public static TextPaint chat_voiceToTextHintPaint;
    public static TextPaint emojiTextPaint;
    public static TextPaint headerPaint;
    /**
     * Both highlightPaint and linkSelectionPaint take "windowBackgroundWhiteBlueText": after the
     * prefix is stripped, "bluetext" reaches the accent rule, giving 0xff007ee5 by day and
     * 0xff0a84ff by night.
     */
    public static Paint highlightPaint;
    public static Paint linePaint;
    public static Paint linkSelectionPaint;
    public static TextPaint messageTextPaint;
    public static TextPaint replyNameMeasurePaint;
    public static TextPaint replyNamePaint;
    public static TextPaint replyPrefixPaint;
    public static TextPaint textPaint;
    /**
     * Apart from listSelectorDrawable, each drawable field from here on is filled by placeholder
     * with a 24dp circle whose hue comes from its field name, and createCommonResources replaces
     * every one of them on each call.
     */
    public static Drawable AVATAR_BACKGROUND_A;
    public static Drawable AVATAR_BACKGROUND_B;
    public static Drawable AVATAR_DRAWABLE_1;
    public static Drawable AVATAR_DRAWABLE_2;
    public static Drawable AVATAR_DRAWABLE_3;
    public static Drawable AVATAR_ICON_1;
    public static Drawable AVATAR_ICON_2;
    public static Drawable AVATAR_ICON_3;
    public static Drawable ICON_BTC;
    public static Drawable ICON_CNY;
    public static Drawable ICON_RIGHT;
    public static Drawable aboutIconDrawable;
    public static Drawable actionBarBackDrawable;
    public static Drawable addContactChatDrawable;
    public static Drawable addContactDrawable;
    public static Drawable addMemberDrawable;
    public static Drawable addMemberIcon;
    public static Drawable addToGroupIconDrawable;
    public static Drawable adminBadgeDrawable;
    public static Drawable albumArrowDrawable;
    public static Drawable anonymousGroupIcon;
    public static Drawable anonymousGroupIconDrawable;
    public static Drawable anonymousIcon;
    public static Drawable archiveDrawable;
    public static Drawable arrowDrawable;
    public static Drawable arrowRightIcon;
    public static Drawable avatarBroadcastDrawable;
    public static Drawable avatarGhostDrawable;
    public static Drawable avatarPrimaryDrawable;
    public static Drawable avatarSavedDrawable;
    public static Drawable avatarSecondaryDrawable;
    public static Drawable backArrowDrawable;
    public static Drawable backButtonDrawable;
    public static Drawable backDrawable;
    public static Drawable backIcon;
    public static Drawable backIconDrawable;
    public static Drawable bestLuckDrawable;
    public static Drawable blacklistIconDrawable;
    public static Drawable broadcastIcon;
    public static Drawable cardDrawable;
    public static Drawable channelIcon;
    public static Drawable channelIconDrawable;
    /** An empty drawable, for rows that keep an icon's place without showing one. */
    public static Drawable transparent = new ColorDrawable(0);
    public static Drawable channelTypeDrawable;
    public static Drawable chatAvatarDrawable;
    public static Drawable chatHistoryHiddenDrawable;
    public static Drawable chatHistoryVisibleDrawable;
    public static Drawable chatIcon;
    public static Drawable chat_sideButtonDrawable;
    public static Drawable chat_voiceToTextIconInDrawable;
    public static Drawable chat_voiceToTextIconInNightDrawable;
    public static Drawable chat_voiceToTextIconOutDrawable;
    public static Drawable chat_voiceToTextIconOutNightDrawable;
    public static Drawable chat_voiceToTextResultInDrawable;
    public static Drawable chat_voiceToTextResultOutDrawable;
    public static Drawable chat_voiceToTextStartInDrawable;
    public static Drawable chat_voiceToTextStartOutDrawable;
    public static Drawable clearCacheDrawable;
    public static Drawable clearHistoryDrawable;
    public static Drawable coinPlaceholder;
    public static Drawable collectionCodeDrawable;
    public static Drawable commentBackgroundDrawable;
    public static Drawable contactIconDrawable;
    public static Drawable createGroupDrawable;
    public static Drawable creatorBadgeDrawable;
    public static Drawable defaultGroupIcon;
    public static Drawable deleteDrawable;
    public static Drawable deleteIcon;
    public static Drawable dialogsVerifiedBackground;
    public static Drawable dialogsVerifiedCheck;
    public static Drawable discoveryEnterDrawable;
    public static Drawable discoveryMoreDrawable;
    public static Drawable dividerDrawable;
    public static Drawable enterLobbyBackground;
    public static Drawable forumIcon;
    public static Drawable gigagroupIcon;
    public static Drawable groupIcon;
    public static Drawable groupIconDrawable;
    public static Drawable headerBackgroundDrawable;
    public static Drawable headerShadowDrawable;
    public static Drawable iconAdd;
    public static Drawable iconBackspace;
    public static Drawable iconEmoji;
    public static Drawable iconGif;
    public static Drawable iconLove;
    public static Drawable iconSettings;
    public static Drawable iconTab1;
    public static Drawable iconTab2;
    public static Drawable iconTab3;
    public static Drawable iconTab4;
    public static Drawable iconTab5;
    public static Drawable iconTab6;
    public static Drawable iconTab7;
    public static Drawable iconTab8;
    public static Drawable iconTab9;
    public static Drawable imagePlaceholder;
    public static Drawable inviteDrawable;
    public static Drawable leaveDrawable;
    public static Drawable likeIcon;
    /**
     * Filled by createSelectorDrawable from "listSelector", which the selector rule maps to
     * 0x0f000000 by day (black at alpha 15 of 255, about 6%) and 0x0fffffff by night.
     */
    public static Drawable listSelectorDrawable;
    public static Drawable lockDrawable;
    public static Drawable markReadDrawable;
    public static Drawable markUnreadDrawable;
    public static Drawable megaGroupIconDrawable;
    public static Drawable megagroupIcon;
    public static Drawable momentLikeDrawable;
    public static Drawable muteDrawable;
    public static Drawable nearbyEmptyBackground;
    public static Drawable newChannelDrawable;
    public static Drawable newGroupDrawable;
    public static Drawable newSecretChatDrawable;
    public static Drawable notificationIconDrawable;
    public static Drawable otherVisitDrawable;
    public static Drawable photoPlaceholderDrawable;
    public static Drawable pinDrawable;
    public static Drawable placeholderDrawable;
    public static Drawable playIconDrawable;
    public static Drawable premiumDrawable;
    public static Drawable readDrawable;
    public static Drawable recordTimerCancelDrawable;
    public static Drawable recordTimerDrawable;
    public static Drawable recordTimerKnockDrawable;
    public static Drawable redPacketHeaderBackground;
    public static Drawable redpacketDetailDrawable;
    public static Drawable reportDrawable;
    public static Drawable scanDrawable;
    public static Drawable searchDrawable;
    public static Drawable searchIconDrawable;
    public static Drawable secretChatDrawable;
    public static Drawable secretChatIcon;
    public static Drawable shareFriendDrawable;
    public static Drawable shareLinkIcon;
    public static Drawable shareMomentsDrawable;
    public static Drawable sharedMediaIconDrawable;
    public static Drawable slideDeleteDrawable;
    public static Drawable starFriendIconDrawable;
    public static Drawable starIconDrawable;
    public static Drawable stickerCardBackground;
    public static Drawable stickerEmptyBackground;
    public static Drawable tabEndBackgroundDrawable;
    public static Drawable trendIcon;
    public static Drawable unarchiveDrawable;
    public static Drawable unmuteDrawable;
    public static Drawable unpinDrawable;
    public static Drawable unreadDrawable;
    public static Drawable usernameIconDrawable;
    public static Drawable verifiedBackground;
    public static Drawable verifiedBackgroundDrawable;
    public static Drawable verifiedCheckDrawable;
    public static Drawable verifiedDrawable;
    public static Drawable verifiedForeground;
    public static Drawable verifiedIcon;
    public static Drawable webAddToDesktopDrawable;
    public static Drawable webCopyLinkDrawable;
    public static Drawable webReportDrawable;
    public static Drawable webShareFloatingDrawable;
    public static Drawable webShareFriendDrawable;
    public static Drawable webShareIcon1;
    public static Drawable webShareIcon2;
    public static Drawable webShareIcon3;
    public static Drawable webShareIcon4;
    public static Drawable webShareMomentsDrawable;

    /**
     * Runtime overrides from setColor, read before anything else; an entry stays until setColor is
     * called for the key with useDefault.
     */
    private static final HashMap<String, Integer> currentColors = new HashMap<>();
    /**
     * Day ([0]) and night ([1]) colours per key: the putDefault entries, plus every pair getColor
     * has worked out, so each key is parsed only on its first look-up. Java runs static
     * initialisers in textual order, so both maps must be declared above the static block that
     * writes into them.
     */
    private static final HashMap<String, int[]> defaultColors = new HashMap<>();

    /**
     * Created in the static block before createCommonResources; setColor and commitThemeChanges
     * recolour this one object in place, so any code holding a reference sees the new divider
     * colour.
     */
    public static Paint dividerPaint;
    /**
     * The same Paint object as dividerPaint under a second name, so it changes along with it.
     */
    public static Paint DIVIDER_PAINT;
    /**
     * Read only through context(); it stays null until setContext is called.
     */
    private static Context context;

    static {
        // Day first, night second. A pair registered here wins over anything parsed from the key,
        // and all of them must be in place before the paints below read their colours.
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
        putDefault("location_momentLocationCancle", 0xff007ee5, 0xff0a84ff);
        putDefault("key_oauthLogin", 0xffffffff, 0xffffffff);
        putDefault("buttonTextDisabled", 0xffffffff, 0xffffffff);
        putDefault("key_paymentSettingItem", 0xffffffff, 0xff1c1c1e);
        putDefault("featuredStickers_addButton", 0xff007ee5, 0xff0a84ff);
        putDefault("featuredStickers_buttonText", 0xffffffff, 0xffffffff);
        putDefault("key_allfile_main_tab_checked_text_color", 0xffffffff, 0xffffffff);
        putDefault("key_allfile_main_tab_checked_bg_color", 0xff007ee5, 0xff0a84ff);
        putDefault("key_share_media_tab_color_1", 0xff007ee5, 0xff0a84ff);
        putDefault("key_share_media_tab_color_2", 0xffffffff, 0xff1c1c1e);
        // "divider" has no default pair, so getColor derives it from the divider rule: 0xffe5e5ea
        // by day and 0xff38383a by night, in whichever mode is active while the class loads.
        dividerPaint = new Paint();
        dividerPaint.setStrokeWidth(1);
        dividerPaint.setColor(getColor("divider"));
        DIVIDER_PAINT = dividerPaint;
        // Runs last, so every getColor call inside it already sees the default pairs above.
        createCommonResources();
    }

    /** Makes the shared paints and drawables; called once when Theme loads. */
    private static void createCommonResources() {
        // Each call creates new objects and assigns them to the fields, reading colours for the
        // night mode in force at that moment; code that kept an earlier object keeps its old
        // colour.
        chatTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        chatTextPaint.setTextSize(AndroidUtilities.dp(15));
        chatTextPaint.setColor(getColor("windowBackgroundWhiteBlackText"));
        chat_voiceToTextButtonPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        chat_voiceToTextButtonPaint.setTextSize(AndroidUtilities.dp(15));
        chat_voiceToTextButtonPaint.setColor(getColor("windowBackgroundWhiteBlackText"));
        chat_voiceToTextDotInactivePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        chat_voiceToTextDotInactivePaint.setTextSize(AndroidUtilities.dp(15));
        chat_voiceToTextDotInactivePaint.setColor(getColor("windowBackgroundWhiteBlackText"));
        chat_voiceToTextDotPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        chat_voiceToTextDotPaint.setTextSize(AndroidUtilities.dp(15));
        chat_voiceToTextDotPaint.setColor(getColor("windowBackgroundWhiteBlackText"));
        chat_voiceToTextHintPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        chat_voiceToTextHintPaint.setTextSize(AndroidUtilities.dp(15));
        chat_voiceToTextHintPaint.setColor(getColor("windowBackgroundWhiteBlackText"));
        emojiTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        emojiTextPaint.setTextSize(AndroidUtilities.dp(15));
        emojiTextPaint.setColor(getColor("windowBackgroundWhiteBlackText"));
        headerPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        headerPaint.setTextSize(AndroidUtilities.dp(15));
        headerPaint.setColor(getColor("windowBackgroundWhiteBlackText"));
        highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        highlightPaint.setColor(getColor("windowBackgroundWhiteBlueText"));
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setColor(getColor("divider"));
        linkSelectionPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linkSelectionPaint.setColor(getColor("windowBackgroundWhiteBlueText"));
        messageTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        messageTextPaint.setTextSize(AndroidUtilities.dp(15));
        messageTextPaint.setColor(getColor("windowBackgroundWhiteBlackText"));
        replyNameMeasurePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        replyNameMeasurePaint.setTextSize(AndroidUtilities.dp(15));
        replyNameMeasurePaint.setColor(getColor("windowBackgroundWhiteBlackText"));
        replyNamePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        replyNamePaint.setTextSize(AndroidUtilities.dp(15));
        replyNamePaint.setColor(getColor("windowBackgroundWhiteBlackText"));
        replyPrefixPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        replyPrefixPaint.setTextSize(AndroidUtilities.dp(15));
        replyPrefixPaint.setColor(getColor("windowBackgroundWhiteBlackText"));
        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(AndroidUtilities.dp(15));
        textPaint.setColor(getColor("windowBackgroundWhiteBlackText"));
        // Each placeholder is named after its field, so a drawable gets the same hue after every
        // reload.
        AVATAR_BACKGROUND_A = placeholder("AVATAR_BACKGROUND_A");
        AVATAR_BACKGROUND_B = placeholder("AVATAR_BACKGROUND_B");
        AVATAR_DRAWABLE_1 = placeholder("AVATAR_DRAWABLE_1");
        AVATAR_DRAWABLE_2 = placeholder("AVATAR_DRAWABLE_2");
        AVATAR_DRAWABLE_3 = placeholder("AVATAR_DRAWABLE_3");
        AVATAR_ICON_1 = placeholder("AVATAR_ICON_1");
        AVATAR_ICON_2 = placeholder("AVATAR_ICON_2");
        AVATAR_ICON_3 = placeholder("AVATAR_ICON_3");
        ICON_BTC = placeholder("ICON_BTC");
        ICON_CNY = placeholder("ICON_CNY");
        ICON_RIGHT = placeholder("ICON_RIGHT");
        aboutIconDrawable = placeholder("aboutIconDrawable");
        actionBarBackDrawable = placeholder("actionBarBackDrawable");
        addContactChatDrawable = placeholder("addContactChatDrawable");
        addContactDrawable = placeholder("addContactDrawable");
        addMemberDrawable = placeholder("addMemberDrawable");
        addMemberIcon = placeholder("addMemberIcon");
        addToGroupIconDrawable = placeholder("addToGroupIconDrawable");
        adminBadgeDrawable = placeholder("adminBadgeDrawable");
        albumArrowDrawable = placeholder("albumArrowDrawable");
        anonymousGroupIcon = placeholder("anonymousGroupIcon");
        anonymousGroupIconDrawable = placeholder("anonymousGroupIconDrawable");
        anonymousIcon = placeholder("anonymousIcon");
        archiveDrawable = placeholder("archiveDrawable");
        arrowDrawable = placeholder("arrowDrawable");
        arrowRightIcon = placeholder("arrowRightIcon");
        avatarBroadcastDrawable = placeholder("avatarBroadcastDrawable");
        avatarGhostDrawable = placeholder("avatarGhostDrawable");
        avatarPrimaryDrawable = placeholder("avatarPrimaryDrawable");
        avatarSavedDrawable = placeholder("avatarSavedDrawable");
        avatarSecondaryDrawable = placeholder("avatarSecondaryDrawable");
        backArrowDrawable = placeholder("backArrowDrawable");
        backButtonDrawable = placeholder("backButtonDrawable");
        backDrawable = placeholder("backDrawable");
        backIcon = placeholder("backIcon");
        backIconDrawable = placeholder("backIconDrawable");
        bestLuckDrawable = placeholder("bestLuckDrawable");
        blacklistIconDrawable = placeholder("blacklistIconDrawable");
        broadcastIcon = placeholder("broadcastIcon");
        cardDrawable = placeholder("cardDrawable");
        channelIcon = placeholder("channelIcon");
        channelIconDrawable = placeholder("channelIconDrawable");
        channelTypeDrawable = placeholder("channelTypeDrawable");
        chatAvatarDrawable = placeholder("chatAvatarDrawable");
        chatHistoryHiddenDrawable = placeholder("chatHistoryHiddenDrawable");
        chatHistoryVisibleDrawable = placeholder("chatHistoryVisibleDrawable");
        chatIcon = placeholder("chatIcon");
        chat_sideButtonDrawable = placeholder("chat_sideButtonDrawable");
        chat_voiceToTextIconInDrawable = placeholder("chat_voiceToTextIconInDrawable");
        chat_voiceToTextIconInNightDrawable = placeholder("chat_voiceToTextIconInNightDrawable");
        chat_voiceToTextIconOutDrawable = placeholder("chat_voiceToTextIconOutDrawable");
        chat_voiceToTextIconOutNightDrawable = placeholder("chat_voiceToTextIconOutNightDrawable");
        chat_voiceToTextResultInDrawable = placeholder("chat_voiceToTextResultInDrawable");
        chat_voiceToTextResultOutDrawable = placeholder("chat_voiceToTextResultOutDrawable");
        chat_voiceToTextStartInDrawable = placeholder("chat_voiceToTextStartInDrawable");
        chat_voiceToTextStartOutDrawable = placeholder("chat_voiceToTextStartOutDrawable");
        clearCacheDrawable = placeholder("clearCacheDrawable");
        clearHistoryDrawable = placeholder("clearHistoryDrawable");
        coinPlaceholder = placeholder("coinPlaceholder");
        collectionCodeDrawable = placeholder("collectionCodeDrawable");
        commentBackgroundDrawable = placeholder("commentBackgroundDrawable");
        contactIconDrawable = placeholder("contactIconDrawable");
        createGroupDrawable = placeholder("createGroupDrawable");
        creatorBadgeDrawable = placeholder("creatorBadgeDrawable");
        defaultGroupIcon = placeholder("defaultGroupIcon");
        deleteDrawable = placeholder("deleteDrawable");
        deleteIcon = placeholder("deleteIcon");
        dialogsVerifiedBackground = placeholder("dialogsVerifiedBackground");
        dialogsVerifiedCheck = placeholder("dialogsVerifiedCheck");
        discoveryEnterDrawable = placeholder("discoveryEnterDrawable");
        discoveryMoreDrawable = placeholder("discoveryMoreDrawable");
        dividerDrawable = placeholder("dividerDrawable");
        enterLobbyBackground = placeholder("enterLobbyBackground");
        forumIcon = placeholder("forumIcon");
        gigagroupIcon = placeholder("gigagroupIcon");
        groupIcon = placeholder("groupIcon");
        groupIconDrawable = placeholder("groupIconDrawable");
        headerBackgroundDrawable = placeholder("headerBackgroundDrawable");
        headerShadowDrawable = placeholder("headerShadowDrawable");
        iconAdd = placeholder("iconAdd");
        iconBackspace = placeholder("iconBackspace");
        iconEmoji = placeholder("iconEmoji");
        iconGif = placeholder("iconGif");
        iconLove = placeholder("iconLove");
        iconSettings = placeholder("iconSettings");
        iconTab1 = placeholder("iconTab1");
        iconTab2 = placeholder("iconTab2");
        iconTab3 = placeholder("iconTab3");
        iconTab4 = placeholder("iconTab4");
        iconTab5 = placeholder("iconTab5");
        iconTab6 = placeholder("iconTab6");
        iconTab7 = placeholder("iconTab7");
        iconTab8 = placeholder("iconTab8");
        iconTab9 = placeholder("iconTab9");
        imagePlaceholder = placeholder("imagePlaceholder");
        inviteDrawable = placeholder("inviteDrawable");
        leaveDrawable = placeholder("leaveDrawable");
        likeIcon = placeholder("likeIcon");
        // The only drawable here that is not a placeholder: a bounded ripple in the "listSelector"
        // colour.
        listSelectorDrawable = createSelectorDrawable(getColor("listSelector"));
        lockDrawable = placeholder("lockDrawable");
        markReadDrawable = placeholder("markReadDrawable");
        markUnreadDrawable = placeholder("markUnreadDrawable");
        megaGroupIconDrawable = placeholder("megaGroupIconDrawable");
        megagroupIcon = placeholder("megagroupIcon");
        momentLikeDrawable = placeholder("momentLikeDrawable");
        muteDrawable = placeholder("muteDrawable");
        nearbyEmptyBackground = placeholder("nearbyEmptyBackground");
        newChannelDrawable = placeholder("newChannelDrawable");
        newGroupDrawable = placeholder("newGroupDrawable");
        newSecretChatDrawable = placeholder("newSecretChatDrawable");
        notificationIconDrawable = placeholder("notificationIconDrawable");
        otherVisitDrawable = placeholder("otherVisitDrawable");
        photoPlaceholderDrawable = placeholder("photoPlaceholderDrawable");
        pinDrawable = placeholder("pinDrawable");
        placeholderDrawable = placeholder("placeholderDrawable");
        playIconDrawable = placeholder("playIconDrawable");
        premiumDrawable = placeholder("premiumDrawable");
        readDrawable = placeholder("readDrawable");
        recordTimerCancelDrawable = placeholder("recordTimerCancelDrawable");
        recordTimerDrawable = placeholder("recordTimerDrawable");
        recordTimerKnockDrawable = placeholder("recordTimerKnockDrawable");
        redPacketHeaderBackground = placeholder("redPacketHeaderBackground");
        redpacketDetailDrawable = placeholder("redpacketDetailDrawable");
        reportDrawable = placeholder("reportDrawable");
        scanDrawable = placeholder("scanDrawable");
        searchDrawable = placeholder("searchDrawable");
        searchIconDrawable = placeholder("searchIconDrawable");
        secretChatDrawable = placeholder("secretChatDrawable");
        secretChatIcon = placeholder("secretChatIcon");
        shareFriendDrawable = placeholder("shareFriendDrawable");
        shareLinkIcon = placeholder("shareLinkIcon");
        shareMomentsDrawable = placeholder("shareMomentsDrawable");
        sharedMediaIconDrawable = placeholder("sharedMediaIconDrawable");
        slideDeleteDrawable = placeholder("slideDeleteDrawable");
        starFriendIconDrawable = placeholder("starFriendIconDrawable");
        starIconDrawable = placeholder("starIconDrawable");
        stickerCardBackground = placeholder("stickerCardBackground");
        stickerEmptyBackground = placeholder("stickerEmptyBackground");
        tabEndBackgroundDrawable = placeholder("tabEndBackgroundDrawable");
        trendIcon = placeholder("trendIcon");
        unarchiveDrawable = placeholder("unarchiveDrawable");
        unmuteDrawable = placeholder("unmuteDrawable");
        unpinDrawable = placeholder("unpinDrawable");
        unreadDrawable = placeholder("unreadDrawable");
        usernameIconDrawable = placeholder("usernameIconDrawable");
        verifiedBackground = placeholder("verifiedBackground");
        verifiedBackgroundDrawable = placeholder("verifiedBackgroundDrawable");
        verifiedCheckDrawable = placeholder("verifiedCheckDrawable");
        verifiedDrawable = placeholder("verifiedDrawable");
        verifiedForeground = placeholder("verifiedForeground");
        verifiedIcon = placeholder("verifiedIcon");
        webAddToDesktopDrawable = placeholder("webAddToDesktopDrawable");
        webCopyLinkDrawable = placeholder("webCopyLinkDrawable");
        webReportDrawable = placeholder("webReportDrawable");
        webShareFloatingDrawable = placeholder("webShareFloatingDrawable");
        webShareFriendDrawable = placeholder("webShareFriendDrawable");
        webShareIcon1 = placeholder("webShareIcon1");
        webShareIcon2 = placeholder("webShareIcon2");
        webShareIcon3 = placeholder("webShareIcon3");
        webShareIcon4 = placeholder("webShareIcon4");
        webShareMomentsDrawable = placeholder("webShareMomentsDrawable");
    }

    /** A solid circle 24dp across in a colour of its own, for a drawable the app has no art for. */
    private static Drawable placeholder(String name) {
        // A new GradientDrawable per call, so tinting or resizing one placeholder leaves the
        // others unchanged.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        // hashCode can be negative; clearing the sign bit keeps the remainder in 0..359, so a
        // given name always maps to the same hue.
        float hue = (name.hashCode() & 0x7fffffff) % 360;
        // Saturation 0.55 and value 0.85 are fixed, so placeholders differ only in hue.
        drawable.setColor(Color.HSVToColor(new float[]{hue, 0.55f, 0.85f}));
        int size = AndroidUtilities.dp(24);
        drawable.setSize(size, size);
        // Bounds are set here so the circle draws at 24dp even when a caller draws it straight
        // onto a canvas without setting bounds.
        drawable.setBounds(0, 0, size, size);
        return drawable;
    }

    /**
     * A later call for the same key replaces the earlier pair.
     */
    private static void putDefault(String key, int day, int night) {
        defaultColors.put(key, new int[]{day, night});
    }

    /**
     * Optional; while it is null, context() falls back to the application context from
     * ApplicationLoader.
     */
    public static void setContext(Context ctx) {
        context = ctx;
    }

    private static Context context() {
        return context != null ? context : ApplicationLoader.applicationContext;
    }

    /** True while the system is in night mode. */
    public static boolean isDarkTheme() {
        // With no context at all, for example before the application context exists, day colours
        // are used.
        Context ctx = context();
        if (ctx == null) {
            return false;
        }
        // The mask keeps only the night bits of uiMode; UI_MODE_NIGHT_NO and
        // UI_MODE_NIGHT_UNDEFINED both count as day.
        int mode = ctx.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return mode == Configuration.UI_MODE_NIGHT_YES;
    }

    /**
     * This alias and the three below all read the live system mode through isDarkTheme, never a
     * loaded ThemeInfo.
     */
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
        // 29 is Build.VERSION_CODES.Q.
        return android.os.Build.VERSION.SDK_INT >= 29;
    }

    /**
     * Trace for "divider": there is no override and no default pair, colorsInKey rejects the
     * seven-letter part, and colorsFromWords returns {0xffe5e5ea, 0xff38383a}, which is cached.
     * The day or night half is picked only after that, so one cached pair serves both modes when
     * the system switches.
     */
    public static int getColor(String key) {
        if (key == null) {
            // A null key gives opaque black without any look-up.
            return 0xff000000;
        }
        Integer set = currentColors.get(key);
        if (set != null) {
            // An override is a single colour and applies in day and night alike.
            return set;
        }
        boolean night = isDarkTheme();
        int[] pair = defaultColors.get(key);
        if (pair == null) {
            pair = colorsInKey(key);
        }
        if (pair == null) {
            // colorsFromWords always returns a pair, so pair is non-null from here on.
            pair = colorsFromWords(key);
        }
        // Also writes pairs that came from defaultColors itself, which simply puts the same array
        // back.
        defaultColors.put(key, pair);
        return night ? pair[1] : pair[0];
    }

    public static int getThemeColor(String key) {
        return getColor(key);
    }

    /**
     * With a null provider this is the global look-up.
     */
    public static int getColor(String key, ResourcesProvider provider) {
        return provider != null ? provider.getColor(key) : getColor(key);
    }

    public static void setColor(String key, int color, boolean useDefault) {
        // With useDefault the color argument is ignored and the key goes back to its default or
        // derived pair on the next look-up.
        if (useDefault) {
            currentColors.remove(key);
        } else {
            currentColors.put(key, color);
        }
        // Only the exact key "divider" recolours the shared divider paint; "dividerColor"
        // (KEY_DIVIDER_COLOR) is a separate key and does not.
        if ("divider".equals(key)) {
            dividerPaint.setColor(getColor(key));
        }
    }

    public static void setThemeColor(String key, int color, boolean useDefault) {
        setColor(key, color, useDefault);
    }

    /**
     * Reads a theme file: lines of key=colour (a number, or #AARRGGBB). Null when the file holds no
     * colour. Its name is the file's name without the extension; it is dark when its white
     * background colour is dark.
     */
    public static ThemeInfo loadThemeInfo(java.io.File file, long mediaId, boolean temporary) {
        // Reads the whole file once; an I/O error inside leaves the map empty or partly filled,
        // and an empty map makes this return null.
        java.util.HashMap<String, Integer> colors = readThemeColors(file);
        if (colors.isEmpty()) {
            return null;
        }
        ThemeInfo info = new ThemeInfo();
        String name = file.getName();
        // lastIndexOf must be above 0: "ocean.attheme" becomes "ocean", while ".hidden" keeps its
        // whole name because its only dot is at index 0.
        info.name = name.lastIndexOf('.') > 0 ? name.substring(0, name.lastIndexOf('.')) : name;
        info.pathToFile = file.getAbsolutePath();
        Integer background = colors.get("windowBackgroundWhite");
        // Weighted brightness with the Rec. 601 luma weights, compared with half of 255. Worked:
        // 0xff1c1c1e gives 0.299·28 + 0.587·28 + 0.114·30 ≈ 28.2, so dark; 0xffffffff gives 255,
        // so light.
        info.isDark = background != null && (0.299 * android.graphics.Color.red(background) + 0.587 * android.graphics.Color.green(background) + 0.114 * android.graphics.Color.blue(background)) < 128;
        return info;
    }

    /** The colours a theme file sets, by key. */
    public static java.util.HashMap<String, Integer> readThemeColors(java.io.File file) {
        java.util.HashMap<String, Integer> colors = new java.util.HashMap<>();
        // try-with-resources closes the reader even when a read throws.
        try (java.io.BufferedReader reader = new java.io.BufferedReader(new java.io.FileReader(file))) {
            for (String line; (line = reader.readLine()) != null; ) {
                int eq = line.indexOf('=');
                // Skips lines with no '=' (-1) and lines whose key would be empty (0).
                if (eq <= 0) {
                    continue;
                }
                String value = line.substring(eq + 1).trim();
                try {
                    // Decimal values go through Integer.parseInt, so signed forms such as "-1" are
                    // accepted. Hex values go through Long because eight digits such as ffffffff
                    // exceed the int range, and the cast keeps the low 32 bits, so "#ff1c1c1e"
                    // gives 0xff1c1c1e. A repeated key keeps its last value, and an unparsable one
                    // is dropped.
                    colors.put(line.substring(0, eq).trim(), value.startsWith("#") ? (int) Long.parseLong(value.substring(1), 16) : Integer.parseInt(value));
                } catch (NumberFormatException ignored) {
                }
            }
        } catch (java.io.IOException e) {
            // The error is logged and the colours read before it are still returned.
            org.normebex.messenger.FileLog.e(e);
        }
        return colors;
    }

    /** Keeps the colours set so far; the next look-ups read them. */
    public static void commitThemeChanges() {
        // Only the divider paint is refreshed here; the other shared paints keep their colour
        // until reloadAllResources rebuilds them.
        dividerPaint.setColor(getColor("divider"));
    }

    /** The day and night colours written in a key such as key_dayffffff_night1C1C1E or key_E3E4E5_393A3D. */
    private static int[] colorsInKey(String key) {
        // The "key_" prefix is dropped first, so "key_E3E4E5_393A3D" splits into "E3E4E5" and
        // "393A3D".
        String name = key.startsWith("key_") ? key.substring(4) : key;
        int[] found = new int[2];
        int count = 0;
        for (String part : name.split("_")) {
            String lower = part.toLowerCase(Locale.US);
            // "night" is tried before "nigh" so that "night1C1C1E" loses all five letters; with
            // "nigh" first it would leave "t1C1C1E", which fails the hex check. "nigh" on its own
            // catches parts such as "nigh1C1C1E".
            for (String prefix : new String[]{"night", "nigh", "day"}) {
                if (lower.startsWith(prefix)) {
                    part = part.substring(prefix.length());
                    break;
                }
            }
            // A bare prefix such as "day" leaves nothing and is skipped rather than rejected.
            if (part.isEmpty()) {
                continue;
            }
            Integer color = parseHex(part);
            if (color == null) {
                // Any other part that is not six or eight hex digits rejects the whole key, so
                // ordinary words like "divider" or "badge" move on to colorsFromWords.
                return null;
            }
            // Only the first two colours are kept; further hex parts are checked but ignored.
            if (count < 2) {
                found[count++] = color;
            }
        }
        if (count == 0) {
            return null;
        }
        if (count == 1) {
            // One colour serves both modes: "key_ffa94b" gives 0xffffa94b by day and by night.
            found[1] = found[0];
        }
        return found;
    }

    private static Integer parseHex(String s) {
        // Only six or eight digits pass, so "1C1C1E" and "801C1C1E" are accepted and "fff" is not.
        if (s.length() != 6 && s.length() != 8) {
            return null;
        }
        for (int i = 0; i < s.length(); i++) {
            // Checking each digit first means Long.parseLong below cannot throw.
            if (Character.digit(s.charAt(i), 16) < 0) {
                return null;
            }
        }
        long value = Long.parseLong(s, 16);
        if (s.length() == 6) {
            // Six digits get full alpha ("E3E4E5" becomes 0xffe3e4e5); eight digits are taken as
            // ARGB unchanged.
            value |= 0xff000000L;
        }
        return (int) value;
    }

    /** A colour for a key that names none, from the words in it. */
    private static int[] colorsFromWords(String key) {
        // Lower-cased with Locale.US so the substring tests below do not depend on the device
        // language, where for example a Turkish locale would turn "I" into a dotless ı.
        String k = key.toLowerCase(Locale.US);
        // The longest prefix is tested first and the loop stops at the first match.
        // "windowBackgroundWhiteBlackText" thus leaves "blacktext", which the text rule maps to
        // 0xff1b1b1b; were "windowbackground" tried first, it would leave "whiteblacktext", and
        // the text rule would see "white" and return white.
        for (String prefix : new String[]{"windowbackgroundwhite", "windowbackgroundgray", "windowbackground"}) {
            if (k.startsWith(prefix)) {
                String rest = k.substring(prefix.length());
                // A remainder of digits only, including an empty one, means the key names the page
                // background itself, e.g. "windowBackgroundWhite" or "windowBackgroundGray1".
                if (rest.matches("\\d*")) {
                    // The page itself (windowBackgroundGray1): a light grey under white rows, or white.
                    return prefix.endsWith("gray") ? new int[]{0xfff2f2f7, 0xff000000} : new int[]{0xffffffff, 0xff1c1c1e};
                }
                // From here on the rules test only the remainder: "windowBackgroundWhiteGrayText2"
                // goes on as "graytext2" and reaches the grey rule, 0xff8e8e93 by day.
                k = rest;
                break;
            }
        }
        // The rules below are tested in order and the first match wins; each test looks for its
        // word anywhere in the key.
        if (k.contains("transparent")) {
            return new int[]{0, 0};
        }
        if (k.contains("selector") || k.contains("pressed") || k.contains("ripple")) {
            // An alpha of 0x0f is 15 of 255, about 6%: a faint black tint by day and a faint white
            // one by night.
            return new int[]{0x0f000000, 0x0fffffff};
        }
        if (k.contains("bubble") && !k.contains("shadow")) {
            // A message's bubble: light under the dark message text, the own ones green.
            return k.contains("out") ? new int[]{0xffdcf8c6, 0xff2b5278} : new int[]{0xffffffff, 0xff2c2c2e};
        }
        if (k.contains("wallpaper")) {
            // Tested before the colour-word rules, so a key such as "chatWallpaperGray" still gets
            // the wallpaper pair.
            return new int[]{0xffdfe6ec, 0xff0e1621};
        }
        if (k.contains("counter")) {
            // An unread counter: white digits on an accent badge.
            return k.contains("text") ? new int[]{0xffffffff, 0xffffffff} : new int[]{0xff007ee5, 0xff0a84ff};
        }
        // Tested before the grey and accent rules, so "deleteButton" comes out red even though it
        // contains "button".
        if (k.contains("red") || k.contains("error") || k.contains("delete") || k.contains("warning") || k.contains("logout")) {
            return new int[]{0xffe53935, 0xffef5350};
        }
        // Tested before the accent and text rules, so "subtitleText" or "hintText" come out grey
        // rather than in the text colour.
        if (k.contains("hint") || k.contains("gray") || k.contains("grey") || k.contains("secondary") || k.contains("sub")
                || k.contains("disable") || k.contains("tip") || k.contains("empty") || k.contains("date") || k.contains("time")) {
            return new int[]{0xff8e8e93, 0xff98989d};
        }
        // "unselected" is excluded so that keys like "tabUnselectedBackground" move on to the
        // background rule instead of taking the accent.
        if (k.contains("blue") || k.contains("accent") || k.contains("theme") || k.contains("link") || k.contains("button")
                || k.contains("checked") || (k.contains("selected") && !k.contains("unselected")) || k.contains("active") || k.contains("checkbox")
                || k.contains("radio") || k.contains("value") || k.contains("send")) {
            return new int[]{0xff007ee5, 0xff0a84ff};
        }
        boolean text = k.contains("text") || k.contains("title") || k.contains("name");
        if (text) {
            // Keys naming white text stay white in both modes; all other text keys are near-black
            // by day and white by night.
            return k.contains("white") ? new int[]{0xffffffff, 0xffffffff} : new int[]{0xff1b1b1b, 0xffffffff};
        }
        // Icon keys get a mid grey, 0xff5f6368 by day and 0xffb0b0b5 by night, unless they name a
        // background, which goes to the background rule.
        if (k.contains("icon") && !k.contains("background") && !k.contains("bg")) {
            return new int[]{0xff5f6368, 0xffb0b0b5};
        }
        if (k.contains("divider") || k.contains("line") || k.contains("border") || k.contains("stroke") || k.contains("separator") || k.contains("shadow")) {
            // Lines and borders: 0xffe5e5ea by day, 0xff38383a by night.
            return new int[]{0xffe5e5ea, 0xff38383a};
        }
        // Surfaces get white by day and 0xff1c1c1e by night; a key ending in "default" lands here
        // too, unless an earlier word matched first.
        if (k.endsWith("default") || k.endsWith("layout") || k.contains("background") || k.contains("bg") || k.contains("container") || k.contains("panel") || k.contains("card")) {
            return new int[]{0xffffffff, 0xff1c1c1e};
        }
        if (k.contains("icon")) {
            return new int[]{0xff5f6368, 0xffb0b0b5};
        }
        // Keys matching no word, such as "colorKeyBalance", get the dark text pair.
        return new int[]{0xff1b1b1b, 0xffffffff};
    }

    /**
     * Returns the shared instance, so changing its width or colour changes it for every user.
     */
    public static Paint getDividerPaint() {
        return dividerPaint;
    }

    /** The divider paint with the given stroke width. */
    public static Paint getDividerPaint(float width) {
        // The copy is taken now, so later divider colour changes through setColor do not reach it.
        Paint paint = new Paint(dividerPaint);
        paint.setStrokeWidth(width);
        return paint;
    }

    /**
     * The radius is in pixels and applies to all four corners; each call returns a new
     * GradientDrawable.
     */
    public static Drawable createRoundRectDrawable(int rad, int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(rad);
        drawable.setColor(color);
        return drawable;
    }

    /**
     * The float is truncated, so 7.9 becomes a 7-pixel radius.
     */
    public static Drawable createRoundedDrawable(float rad, int color) {
        return createRoundRectDrawable((int) rad, color);
    }

    public static Drawable createRoundDrawable(float rad, int color) {
        return createRoundRectDrawable((int) rad, color);
    }

    public static Drawable createTopBottomRoundedDrawable(int topRad, int bottomRad, int color) {
        GradientDrawable drawable = new GradientDrawable();
        // GradientDrawable reads the radii as x/y pairs clockwise from top-left, so the first four
        // values round both top corners and the last four both bottom corners.
        drawable.setCornerRadii(new float[]{topRad, topRad, topRad, topRad, bottomRad, bottomRad, bottomRad, bottomRad});
        drawable.setColor(color);
        return drawable;
    }

    /** A ripple in the given colour over a transparent, bounded background. */
    public static Drawable createSelectorDrawable(int color) {
        // Mask type 1, so the ripple stays inside the view.
        return createSelectorDrawable(color, 1);
    }

    /** maskType 1 keeps the ripple in the view's bounds; 2 lets it spread as a circle. */
    public static Drawable createSelectorDrawable(int color, int maskType) {
        Drawable mask = null;
        // Any maskType other than 1, not only 2, leaves the mask null; with no content layer
        // either, the ripple has nothing to clip it.
        if (maskType == 1) {
            mask = new ColorDrawable(0xffffffff);
        }
        // A single-entry list keyed by WILD_CARD gives the ripple one colour in every state; the
        // opaque white mask acts only through its alpha, as a clip.
        return new RippleDrawable(new ColorStateList(new int[][]{StateSet.WILD_CARD}, new int[]{color}), null, mask);
    }

    /** A rounded background in normalColor that shows pressedColor while pressed. */
    public static Drawable createSelectorDrawable(float radius, int normalColor, int pressedColor) {
        StateListDrawable drawable = new StateListDrawable();
        // StateListDrawable picks the first entry whose states match, so the WILD_CARD entry has
        // to come last; a selected view shows the pressed colour too.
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
        // With whiteBackground false there is no content layer; the white mask below still keeps
        // the ripple inside the view.
        Drawable background = whiteBackground ? new ColorDrawable(getColor("windowBackgroundWhite")) : null;
        // "listSelectorSDK21" has no default pair and reaches the selector rule: 0x0f000000 by
        // day, 0x0fffffff by night.
        return new RippleDrawable(new ColorStateList(new int[][]{StateSet.WILD_CARD}, new int[]{getColor("listSelectorSDK21")}),
                background, new ColorDrawable(0xffffffff));
    }

    /** A list row's background: the white cell colour under the pressed ripple. */
    public static Drawable getBackgroundDrawable(boolean whiteBackground) {
        // Builds a new ripple on each call through getSelectorDrawable, so rows never share one.
        return getSelectorDrawable(whiteBackground);
    }

    public static Drawable getBackgroundDrawable() {
        return getSelectorDrawable(true);
    }

    /** The shape drawable painted in the colour. */
    public static Drawable getBackgroundDrawable(int color, int shapeRes) {
        // The resource is loaded through context(), copied by mutate and tinted with SRC_IN.
        return createTintedDrawable(context(), shapeRes, color);
    }

    public static void setSelectorDrawableColor(Drawable drawable, int color, boolean selected) {
        // A ripple only changes its ripple colour and keeps its content; any other drawable gets
        // an SRC_IN filter that recolours all of its visible pixels.
        if (drawable instanceof RippleDrawable) {
            ((RippleDrawable) drawable).setColor(ColorStateList.valueOf(color));
        } else if (drawable != null) {
            drawable.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        }
    }

    public static void setDrawableColor(Drawable drawable, int color) {
        if (drawable != null) {
            // SRC_IN keeps the drawable's alpha and replaces its colour, so an icon keeps its
            // shape and takes the new colour. The filter is set on the instance passed in, with no
            // copy made.
            drawable.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        }
    }

    public static Drawable createTintedDrawable(Context context, int resId, int color) {
        // Returns null when no drawable comes back, and callers must allow for that.
        Drawable drawable = ContextCompat.getDrawable(context, resId);
        if (drawable == null) {
            return null;
        }
        // mutate gives this drawable its own state, so the filter does not spread to other
        // drawables loaded from the same resource.
        drawable = drawable.mutate();
        setDrawableColor(drawable, color);
        return drawable;
    }

    /**
     * The colour comes first and the resource second here, the reverse of the Context overloads;
     * getTintedDrawable(int, int) and getIcon(int, int) follow the same order.
     */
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

    /**
     * Size is in pixels and only sets the intrinsic size; the view that draws it still supplies
     * the bounds.
     */
    public static Drawable createCircleDrawable(int size, int color) {
        ShapeDrawable drawable = new ShapeDrawable(new OvalShape());
        drawable.setIntrinsicWidth(size);
        drawable.setIntrinsicHeight(size);
        drawable.getPaint().setColor(color);
        return drawable;
    }

    /** A rounded rectangle of the fill colour with a 1dp border of the stroke colour. */
    public static GradientDrawable createRoundRect(int rad, int color, int strokeColor) {
        // The border is 1dp wide, converted to pixels by AndroidUtilities.dp.
        return createRoundRectWithStroke(rad, color, AndroidUtilities.dp(1), strokeColor);
    }

    public static GradientDrawable createRoundRect(int rad, int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(rad);
        drawable.setColor(color);
        return drawable;
    }

    public static GradientDrawable createRoundRectWithStroke(int rad, int color, int strokeWidth, int strokeColor) {
        GradientDrawable drawable = createRoundRect(rad, color);
        drawable.setStroke(strokeWidth, strokeColor);
        return drawable;
    }

    /** The theme choices of the chat settings, by their string keys: the system's night mode, or dark. */
    public static final java.util.ArrayList<ThemeInfo> radioStates = new java.util.ArrayList<>();

    static {
        // The entries stay in this order: index 0 follows the system with isDark false, and index
        // 1 is dark. Neither has a pathToFile.
        ThemeInfo system = new ThemeInfo();
        system.name = "FollowSystem";
        radioStates.add(system);
        ThemeInfo dark = new ThemeInfo();
        dark.name = "DarkTheme";
        dark.isDark = true;
        radioStates.add(dark);
    }

    /** The built-in themes (the system's and dark) bring no wallpaper of their own. */
    public static boolean hasThemeWallpaper() {
        // Always false, whatever theme is active.
        return false;
    }

    /**
     * The chat background: the picture kept as wallpaper.jpg (wallpaper_for_other.jpg in the dark
     * theme, when there is one), else the "chat_wallpaper" colour.
     */
    public static android.graphics.drawable.Drawable createWallpaperDrawable(boolean forPreview) {
        // Both file names are resolved in the app's files directory from ApplicationLoader.
        java.io.File dir = ApplicationLoader.getFilesDirectory();
        java.io.File file = new java.io.File(dir, "wallpaper.jpg");
        java.io.File other = new java.io.File(dir, "wallpaper_for_other.jpg");
        // In night mode the dark copy wins only when it exists; otherwise night mode, like day
        // mode, uses wallpaper.jpg.
        if (isDarkTheme() && other.exists()) {
            file = other;
        }
        if (file.exists()) {
            // Decodes the full-size image on the calling thread; if decoding returns null, the
            // colour fallback below is used.
            android.graphics.Bitmap bitmap = android.graphics.BitmapFactory.decodeFile(file.getAbsolutePath());
            if (bitmap != null) {
                return new android.graphics.drawable.BitmapDrawable(context().getResources(), bitmap);
            }
        }
        // "chat_wallpaper" has a default pair: 0xffe6ebee by day and 0xff101010 by night.
        return new ColorDrawable(getColor("chat_wallpaper"));
    }

    /** Drops the dark theme's own copy of the wallpaper, so both themes show wallpaper.jpg. */
    public static void resetCustomWallpaper() {
        // The result of delete is ignored, so a missing file is simply a no-op.
        new java.io.File(ApplicationLoader.getFilesDirectory(), "wallpaper_for_other.jpg").delete();
    }

    /** The main button: theme colour, darker while pressed, faded while disabled. */
    public static Drawable createButtonDrawable() {
        // "key_global_theme_color" has no default pair, and "global" is not hex, so colorsInKey
        // rejects it; the words rule then finds "theme" and gives 0xff007ee5 by day and 0xff0a84ff
        // by night.
        int color = getColor("key_global_theme_color");
        StateListDrawable drawable = new StateListDrawable();
        // The disabled entry comes first, so a disabled button never shows another state. Its
        // alpha is replaced by 0x66 (102 of 255, about 40%), so 0xff007ee5 becomes 0x66007ee5.
        drawable.addState(new int[]{-android.R.attr.state_enabled}, createRoundRectDrawable(AndroidUtilities.dp(10), (color & 0x00ffffff) | 0x66000000));
        drawable.addState(new int[]{android.R.attr.state_pressed}, createRoundRectDrawable(AndroidUtilities.dp(10), getColor(key_button_pressed)));
        // The WILD_CARD entry comes last because StateListDrawable uses the first matching entry.
        drawable.addState(StateSet.WILD_CARD, createRoundRectDrawable(AndroidUtilities.dp(10), color));
        return drawable;
    }

    /** A toast's dark, rounded background. */
    public static Drawable createToastBackground(float radius) {
        // An alpha of 0xcc is 204 of 255, so the toast is black at about 80% opacity.
        return createRoundRectDrawable((int) radius, 0xcc000000);
    }

    /** The list selector's ripple over the given background (none when null). */
    public static Drawable createSelectorDrawable(Drawable background) {
        // With a background, the mask stays null and the ripple is clipped to the background's own
        // shape; without one, the white mask keeps it inside the view.
        return new RippleDrawable(new ColorStateList(new int[][]{StateSet.WILD_CARD}, new int[]{getColor("listSelectorSDK21")}),
                background, background == null ? new ColorDrawable(0xffffffff) : null);
    }

    /** Light themes draw dividers in the plain "divider" colour; dark ones use the global divider key. */
    public static boolean useDefaultDivider() {
        return !isDarkTheme();
    }

    /** The voice players' play ([0]) and pause ([1]) icons: [][0] for received audio, [][1] for sent. */
    public static Drawable[][] playPauseDrawables = createPlayPauseDrawables();

    /**
     * Runs while the class loads, after the first static block, since static initialisers run in
     * textual order.
     */
    private static Drawable[][] createPlayPauseDrawables() {
        Drawable[][] drawables = new Drawable[2][2];
        // Each side and kind gets its own ShapeDrawable, so tinting the received icon leaves the
        // sent one unchanged.
        for (int side = 0; side < 2; side++) {
            for (int kind = 0; kind < 2; kind++) {
                android.graphics.Path path = new android.graphics.Path();
                if (kind == 0) {
                    // A right-pointing triangle in a 24-by-24 unit space, with its tip at (22,
                    // 12).
                    path.moveTo(4, 2);
                    path.lineTo(22, 12);
                    path.lineTo(4, 22);
                    path.close();
                } else {
                    // Two bars 6 units wide with a 4-unit gap between them, in the same 24-by-24
                    // space.
                    path.addRect(4, 2, 10, 22, android.graphics.Path.Direction.CW);
                    path.addRect(14, 2, 20, 22, android.graphics.Path.Direction.CW);
                }
                android.graphics.drawable.ShapeDrawable drawable = new android.graphics.drawable.ShapeDrawable(
                        new android.graphics.drawable.shapes.PathShape(path, 24, 24));
                // PathShape scales the 24-by-24 space to the drawable's bounds, and the intrinsic
                // size is 16dp.
                drawable.setIntrinsicWidth(org.normebex.messenger.AndroidUtilities.dp(16));
                drawable.setIntrinsicHeight(org.normebex.messenger.AndroidUtilities.dp(16));
                // Drawn in plain white; any other colour must come from a tint or filter set by
                // the caller.
                drawable.getPaint().setColor(0xffffffff);
                // Indexed [kind][side]: kind 0 is play, 1 is pause; side 0 is received, 1 is sent.
                drawables[kind][side] = drawable;
            }
        }
        return drawables;
    }

    /** The grey window background a full-screen card lies on. */
    public static Drawable getRootBackgroundDrawable() {
        // "windowBackgroundGray" has a default pair: 0xfff2f2f7 by day and black by night.
        return new ColorDrawable(getColor("windowBackgroundGray"));
    }

    /** A rounded shape in the given colour, its radius in pixels. */
    public static Drawable createRoundDrawable(int rad, int color) {
        // The int goes to float and back to int, so the result matches createRoundRectDrawable
        // with the same radius.
        return createRoundDrawable((float) rad, color);
    }

    /** A rounded background in normalColor that shows pressedColor while pressed, its radius in pixels. */
    public static Drawable createRoundSelectorDrawable(int radius, int normalColor, int pressedColor) {
        return createSelectorDrawable((float) radius, normalColor, pressedColor);
    }

    /** Makes the shared paints and drawables again, after a setting they follow changed. */
    public static void reloadAllResources() {
        // Replaces every shared paint and placeholder with new objects coloured for the current
        // night mode; views still holding the old objects keep the old colours.
        createCommonResources();
    }

    /** A white card with rounded corners, behind a group of rows. */
    public static Drawable getCardBackgroundDrawable() {
        // 8dp corners on "windowBackgroundWhite", white by day and 0xff1c1c1e by night.
        return createRoundRectDrawable(AndroidUtilities.dp(8), getColor("windowBackgroundWhite"));
    }

    /** Makes sure the shared paints and drawables exist before a cell draws with them. */
    public static void initResources() {
        // chatTextPaint serves as the marker; the static block has already run
        // createCommonResources, so normally nothing happens here.
        if (chatTextPaint == null) {
            createCommonResources();
        }
    }

    public static void initResources(Context context) {
        initResources();
    }

    /** A rounded rectangle filled with one colour and outlined with another. */
    public static Drawable createRoundStrokeDrawable(float rad, int strokeColor, int strokeWidth, int fillColor) {
        // Note the argument order: stroke colour and width come before the fill here, the reverse
        // of createRoundRectDrawable(int, int, int, int), which takes the fill first.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(rad);
        drawable.setColor(fillColor);
        drawable.setStroke(strokeWidth, strokeColor);
        return drawable;
    }

    /** A ripple selector over a plain background of the given colour. */
    public static Drawable createSelectorWithBackground(int color) {
        return createSelectorDrawable(new ColorDrawable(color));
    }

    /** The drawable tinted with the colour of the theme key. */
    public static Drawable getDrawable(Context context, int resId, String colorKey) {
        return createTintedDrawable(context, resId, getColor(colorKey));
    }

    /** A rounded rectangle filled with color and outlined strokeWidth pixels wide in strokeColor. */
    public static Drawable createRoundRectDrawable(int rad, int color, int strokeWidth, int strokeColor) {
        // The cast holds because createRoundRectDrawable(int, int) always builds a
        // GradientDrawable.
        GradientDrawable drawable = (GradientDrawable) createRoundRectDrawable(rad, color);
        drawable.setStroke(strokeWidth, strokeColor);
        return drawable;
    }

    /** An edit field's background: a line under the text, in the dialogs' colour for alerts. */
    public static Drawable createEditTextDrawable(Context context, boolean alert) {
        // Neither "dialogInputField" nor the remainder "inputfield" matches any word rule, so the
        // line takes the final dark text pair: 0xff1b1b1b by day and white by night.
        android.graphics.drawable.LayerDrawable drawable = new android.graphics.drawable.LayerDrawable(new Drawable[]{
                new android.graphics.drawable.ColorDrawable(getColor(alert ? "dialogInputField" : "windowBackgroundWhiteInputField"))});
        // Layer gravity and height pin the colour to a full-width band 1dp tall at the bottom of
        // the field.
        drawable.setLayerGravity(0, android.view.Gravity.BOTTOM | android.view.Gravity.FILL_HORIZONTAL);
        drawable.setLayerHeight(0, AndroidUtilities.dp(1));
        return drawable;
    }
}
