package org.normebex.messenger;

import android.text.TextUtils;

import org.normebex.tgnet.TLRPC;

import x260ky.m720gs.a2m0t.wz00h.R;

/** What the app works out from a user: its name, whether it is gone, its photo. */
public class UserObject {

    public static boolean isDeleted(TLRPC.User user) {
        return user == null || user instanceof TLRPC.UserEmpty || user.deleted;
    }

    public static boolean isContactUser(TLRPC.User user) {
        return user != null && (user.contact || user.mutual_contact);
    }

    public static boolean isUserSelf(TLRPC.User user) {
        return user != null && user.self;
    }

    public static boolean isBot(TLRPC.User user) {
        return user != null && user.bot;
    }

    public static boolean isValid(TLRPC.User user) {
        return user != null && user.id != 0 && !isDeleted(user);
    }

    public static boolean hasPhone(TLRPC.User user) {
        return user != null && !TextUtils.isEmpty(user.phone);
    }

    public static boolean hasEmail(TLRPC.User user) {
        return user != null && !TextUtils.isEmpty(user.email);
    }

    /** The name to show: first and last name, else the phone number; a gone user's is hidden. */
    public static String getUserName(TLRPC.User user) {
        if (isDeleted(user)) {
            return LocaleController.getString("HiddenName", R.string.HiddenName);
        }
        String name = formatName(user.first_name, user.last_name);
        return name.length() != 0 || TextUtils.isEmpty(user.phone) ? name : "+" + user.phone;
    }

    public static String getFirstName(TLRPC.User user) {
        return getFirstName(user, true);
    }

    /** The first name, else the last name, else the full name; allowShort isn't used to shorten. */
    public static String getFirstName(TLRPC.User user, boolean allowShort) {
        if (isDeleted(user)) {
            return LocaleController.getString("HiddenName", R.string.HiddenName);
        }
        String name = user.first_name;
        if (TextUtils.isEmpty(name)) {
            name = user.last_name;
        }
        return !TextUtils.isEmpty(name) ? name : getUserName(user);
    }

    /** The name contacts are ordered by, character by character: first and last name, "" for no user. */
    public static String getSearchName(TLRPC.User user) {
        return user == null ? "" : formatName(user.first_name, user.last_name);
    }

    /** The first letter of the search name in pinyin, which files the contact under its index letter. */
    public static String getSortName(TLRPC.User user) {
        String name = pinyin.PinyinHelper.toPinyin(getSearchName(user));
        return name.length() > 1 ? name.substring(0, 1) : name;
    }

    static String formatName(String firstName, String lastName) {
        StringBuilder result = new StringBuilder();
        if (!TextUtils.isEmpty(firstName)) {
            result.append(firstName.trim());
        }
        if (!TextUtils.isEmpty(lastName)) {
            if (result.length() > 0) {
                result.append(' ');
            }
            result.append(lastName.trim());
        }
        return result.toString();
    }

    /** The user's photo, big or small, or null when the user has none. */
    public static TLRPC.FileLocation getPhoto(TLRPC.User user, boolean big) {
        if (user == null || user.photo == null) {
            return null;
        }
        return big ? user.photo.photo_big : user.photo.photo_small;
    }

    /** The user's profile photo, the big or the small one; null without a photo. */
    public static TLRPC.FileLocation getAvatarLocation(TLRPC.User user, boolean big) {
        if (user == null || user.photo == null) {
            return null;
        }
        return big ? user.photo.photo_big : user.photo.photo_small;
    }

    public static TLRPC.FileLocation getPhotoLocation(TLRPC.User user, boolean big) {
        return getAvatarLocation(user, big);
    }

    public static TLRPC.FileLocation getUserPhoto(TLRPC.User user, boolean big) {
        return getAvatarLocation(user, big);
    }

    public static TLRPC.FileLocation getProfilePhoto(TLRPC.User user, boolean big) {
        return getAvatarLocation(user, big);
    }

    public static String getDisplayName(TLRPC.User user) {
        return getUserName(user);
    }

    /** The name to show, cut to maxLength characters with an ellipsis when longer. */
    public static String getDisplayName(TLRPC.User user, int maxLength) {
        String name = getUserName(user);
        return name.length() > maxLength ? name.substring(0, maxLength) + "\u2026" : name;
    }

    /** The service notifications' account (777000), which writes the app's own notices. */
    public static boolean isServiceUser(TLRPC.User user) {
        return user != null && user.id == 777000;
    }

    /** A phone number: an optional + and 5 to 15 digits, spaces, dashes and brackets aside. */
    public static boolean isValidPhone(String phone) {
        if (TextUtils.isEmpty(phone)) {
            return false;
        }
        String digits = phone.replaceAll("[\\s\\-()]", "");
        return digits.matches("\\+?\\d{5,15}");
    }

    /** The account's own user, whose chat is Saved Messages. */
    public static boolean isSavedMessages(TLRPC.User user) {
        return user != null && (user.self || user.id == UserConfig.getInstance(UserConfig.selectedAccount).getClientUserId());
    }

    /** The name to show in full. */
    public static String getDisplayName(TLRPC.User user, boolean full) {
        return getUserName(user);
    }

    /** The replies service: the bot that writes the replies to the user's channel posts. */
    public static boolean isReplyUser(TLRPC.User user) {
        return user != null && user.bot && "replies".equalsIgnoreCase(user.username);
    }

    /** Another user, neither deleted nor the app's service account, may be reported. */
    public static boolean canReport(TLRPC.User user) {
        return user != null && !isUserSelf(user) && !isDeleted(user) && !isServiceUser(user);
    }

    /** The user's name, cut to maxLength characters with an ellipsis when longer. */
    public static String getUserName(TLRPC.User user, int maxLength) {
        return getDisplayName(user, maxLength);
    }

    /** Whether the user has a phone number to show. */
    public static boolean isPhoneVisible(TLRPC.User user) {
        return user != null && !android.text.TextUtils.isEmpty(user.phone);
    }

    /** The custom status the user wears over the plain online status, or null. */
    public static org.normebex.tgnet.TLRPC2.OnlineStatus getCustomStatus(int account, TLRPC.User user) {
        return user != null && user.status instanceof org.normebex.tgnet.TLRPC2.OnlineStatus ? (org.normebex.tgnet.TLRPC2.OnlineStatus) user.status : null;
    }

    /** Whether the account gave the contact a note name of its own. */
    public static boolean hasUserName(UserNameInfo info) {
        return info != null && !(info.getFirstName().isEmpty() && info.getLastName().isEmpty());
    }

    /**
     * An account that is not an ordinary person: the app's service account or the account's own
     * user (its Saved Messages). Such users get no "both sides" choices and no contact actions.
     */
    public static boolean isSpecialUser(TLRPC.User user) {
        return isServiceUser(user) || isSavedMessages(user);
    }

    /** isSpecialUser for the given account: its own user or the service account. */
    public static boolean isSpecialUser(int account, TLRPC.User user) {
        return user != null && (isServiceUser(user) || user.self || user.id == UserConfig.getInstance(account).getClientUserId());
    }

    /** The note name the account gave a contact (first and last name joined), or null when none. */
    public static String getNickname(UserNameInfo info) {
        if (!hasUserName(info)) {
            return null;
        }
        return (info.getFirstName() + " " + info.getLastName()).trim();
    }

    /** The user's avatar photo (big or small) to load, or null when the user has none. */
    public static TLRPC.FileLocation getUserAvatar(TLRPC.User user, boolean big) {
        return getAvatarLocation(user, big);
    }

    /** A secret chat can be started with another real user: not the account itself, a bot, a deleted account or the service account. */
    public static boolean canStartSecretChat(TLRPC.User user) {
        return user != null && !isUserSelf(user) && !user.bot && !isDeleted(user) && !isServiceUser(user);
    }

    /**
     * The name to show; with withNote, the note name the current account gave the user (from
     * the user's loaded full profile) comes first when there is one.
     */
    public static String getUserName(TLRPC.User user, boolean withNote) {
        if (withNote && user != null && !isDeleted(user)) {
            org.normebex.tgnet.TLRPC2.UserFull full = MessagesController.getInstance(UserConfig.selectedAccount).getUserFull(user.id);
            String note = full == null ? null : getNickname(full.userNameInfo);
            if (!TextUtils.isEmpty(note)) {
                return note;
            }
        }
        return getUserName(user);
    }

    /** Whether the user of the account is the app's service account. */
    public static boolean isServiceUser(int account, int userId) {
        return userId == 777000 || isServiceUser(MessagesController.getInstance(account).getUser(userId));
    }

    /** Whether the user is the wallet's bot (AccountConfigController.WALLET_BOT_USERNAME). */
    public static boolean isBotWithWallet(TLRPC.User user) {
        return user != null && user.bot && AccountConfigController.WALLET_BOT_USERNAME.equalsIgnoreCase(user.username);
    }

    /** Whether the bot is a member of a group of the account whose members the account knows. */
    public static boolean isInBotGroup(int account, int botId) {
        MessagesController controller = MessagesController.getInstance(account);
        for (Long dialogId : controller.dialogs.keySet()) {
            TLRPC.ChatFull full = dialogId < 0 ? controller.getChatFull((int) -dialogId) : null;
            if (full != null && full.participants != null) {
                for (TLRPC.ChatParticipant participant : full.participants.participants) {
                    if (participant.user_id == botId) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
