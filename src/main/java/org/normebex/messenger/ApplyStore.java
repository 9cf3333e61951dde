/*
 * Keeps each account slot's friend-request bookkeeping in a private SharedPreferences file of its
 * own: the id and date of the newest request seen, and an unread count. Instances are cached per
 * slot, and every getter returns 0 when nothing has been stored yet.
 */
package org.normebex.messenger;

import android.content.Context;
import android.content.SharedPreferences;

import kotlin.Pair;

/** Where the account keeps its friend-request state: the newest request seen and the unread count. */
public class ApplyStore {

    private static final ApplyStore[] Instance = new ApplyStore[UserConfig.MAX_ACCOUNT_COUNT];

    private final int currentAccount;

    /**
     * Builds the slot's store lazily under a class lock, checking again inside the lock so that
     * two threads cannot both create one; num must lie in 0..MAX_ACCOUNT_COUNT-1, or the array
     * index throws.
     */
    public static ApplyStore getInstance(int num) {
        ApplyStore localInstance = Instance[num];
        if (localInstance == null) {
            synchronized (ApplyStore.class) {
                localInstance = Instance[num];
                if (localInstance == null) {
                    Instance[num] = localInstance = new ApplyStore(num);
                }
            }
        }
        return localInstance;
    }

    public ApplyStore(int num) {
        currentAccount = num;
    }

    private SharedPreferences getPreferences() {
        // The file name carries the account number, so account 0 reads "applies0" and account 1
        // reads "applies1", and their values stay apart.
        return ApplicationLoader.applicationContext.getSharedPreferences("applies" + currentAccount, Context.MODE_PRIVATE);
    }

    /** The id and date of the newest friend request seen, where the next load resumes. */
    public Pair<Integer, Integer> getApplyRange() {
        SharedPreferences preferences = getPreferences();
        return new Pair<>(preferences.getInt("lastApplyId", 0), preferences.getInt("lastApplyDate", 0));
    }

    public void setLastApply(int applyId, int date) {
        getPreferences().edit().putInt("lastApplyId", applyId).putInt("lastApplyDate", date).apply();
    }

    public int getApplyUnreadCount() {
        return getPreferences().getInt("unreadCount", 0);
    }

    public void setApplyUnreadCount(int count) {
        getPreferences().edit().putInt("unreadCount", count).apply();
    }
}
