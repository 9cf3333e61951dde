package org.normebex.messenger;

import android.content.SharedPreferences;

/**
 * The full privacy screen's switches for one account: how others may find the user (by username,
 * phone, email, group, QR code), friend recommendations, the business card and the sensitive
 * content filter. Each is kept in the account's preferences as soon as it is set; the fields hold
 * the values the screen shows. The clear methods drop what is cached here or in the controllers so
 * the screen shows what is stored (or what the server answers) when it opens.
 */
public class PrivacyState extends AccountAccessor {

    private static final PrivacyState[] instances = new PrivacyState[UserConfig.MAX_ACCOUNT_COUNT];

    public boolean lookupByPhone;
    public boolean lookupByUsername;
    public boolean emailLookup;
    public boolean groupLookup;
    public boolean recommendFriend;
    public boolean businessCard;
    public boolean sensitiveFilter;
    public boolean qrCode;

    public static PrivacyState getInstance(int num) {
        PrivacyState local = instances[num];
        if (local == null) {
            synchronized (PrivacyState.class) {
                local = instances[num];
                if (local == null) {
                    instances[num] = local = new PrivacyState(num);
                    local.resetState();
                }
            }
        }
        return local;
    }

    public PrivacyState(int num) {
        super(num);
    }

    private SharedPreferences preferences() {
        return ApplicationLoader.applicationContext.getSharedPreferences("privacystate" + accountId, android.content.Context.MODE_PRIVATE);
    }

    private void store(String key, boolean value) {
        preferences().edit().putBoolean(key, value).apply();
    }

    public void setLookupByPhone(boolean value) {
        lookupByPhone = value;
        store("lookupByPhone", value);
    }

    public void setLookupByUsername(boolean value) {
        lookupByUsername = value;
        store("lookupByUsername", value);
    }

    public void setEmail(boolean value) {
        emailLookup = value;
        store("emailLookup", value);
    }

    public void setGroupLookup(boolean value) {
        groupLookup = value;
        store("groupLookup", value);
    }

    public void setRecommendFriend(boolean value) {
        recommendFriend = value;
        store("recommendFriend", value);
    }

    public void setBusinessCard(boolean value) {
        businessCard = value;
        store("businessCard", value);
    }

    public void setSensitiveFilter(boolean value) {
        sensitiveFilter = value;
        store("sensitiveFilter", value);
    }

    public void setQrCode(boolean value) {
        qrCode = value;
        store("qrCode", value);
    }

    /** Reads every switch from storage; all are on until the user turns them off. */
    public void resetState() {
        SharedPreferences preferences = preferences();
        lookupByPhone = preferences.getBoolean("lookupByPhone", true);
        lookupByUsername = preferences.getBoolean("lookupByUsername", true);
        emailLookup = preferences.getBoolean("emailLookup", true);
        groupLookup = preferences.getBoolean("groupLookup", true);
        recommendFriend = preferences.getBoolean("recommendFriend", true);
        businessCard = preferences.getBoolean("businessCard", true);
        sensitiveFilter = preferences.getBoolean("sensitiveFilter", true);
        qrCode = preferences.getBoolean("qrCode", true);
    }

    /** Forgets the privacy rules loaded so far, so the next load asks the server again. */
    public void clearPendingRules() {
        getContactsController().resetPrivacyRules();
    }

    /** Forgets the blocked users known here and asks the server for them again. */
    public void clearBlockedUsers() {
        getMessagesController().blockedUsers.clear();
        getUserConfig().loadBlockedUsers();
    }

    public void clearUsernameRule() {
        lookupByUsername = preferences().getBoolean("lookupByUsername", true);
    }

    public void clearRecommendRule() {
        recommendFriend = preferences().getBoolean("recommendFriend", true);
    }

    public void clearEmailRule() {
        emailLookup = preferences().getBoolean("emailLookup", true);
    }

    public void clearGroupRule() {
        groupLookup = preferences().getBoolean("groupLookup", true);
    }

    public void clearPhoneRule() {
        lookupByPhone = preferences().getBoolean("lookupByPhone", true);
    }

    /** Tells the screens showing the switches to show the values held here. */
    public void applyState() {
        getNotificationCenter().postNotificationName(NotificationCenter.EVENT_SETTINGS_CHANGED);
    }
}
