/*
 * Reads and writes per-dialog notification settings for one account in the notifications
 * preferences file, keyed as a prefix plus the dialog id. The notify2_ value holds the mode (0
 * default, 2 muted with no end, 3 muted until the time stored under notifyuntil_). applyMute,
 * muteUntil and refreshMute combine those writes with changes to the in-memory dialog, local
 * storage and the server notification settings. Instances are cached per account in a five-slot
 * array reached through getOrCreate.
 */
package org.normebex.messenger.config

import android.content.SharedPreferences

import org.normebex.messenger.AccountAccessor
import org.normebex.messenger.LocaleController
import org.normebex.tgnet.ConnectionsManager
import org.normebex.tgnet.TLRPC

import x260ky.m720gs.a2m0t.wz00h.R

import java.util.HashMap

class NotifyConfig private constructor(num: Int) : AccountAccessor(num) {

    val accountId3: Int = num
    /**
     * appConfigs2, like messagesController, notificationsController, messagesStorage and
     * connectionsManager below, is resolved through AccountAccessor for this account.
     */
    private val preferences: SharedPreferences = appConfigs2.notificationsConfig
    /**
     * A dialog with no stored state counts as allowed; isNotifyAllowedForDialog applies the same
     * test.
     */
    fun isNotifyAllowed(id: Long): Boolean = preferences.getInt("notify2_$id", 0) == 0
    fun getGlobalSound(): String {
        // The localized default name is used only when no GlobalSound string is stored.
        return preferences.getString("GlobalSound", null)
            ?: LocaleController.getString("SoundDefault", R.string.SoundDefault)
    }

    fun getGlobalSoundPath(): String? {
        return preferences.getString("GlobalSoundPath", "")
    }

    fun getNotifyUntil(dialogId: Long): Int {
        return preferences.getInt("notifyuntil_$dialogId", 0)
    }

    fun getNotifyState(dialogId: Long): Int {
        return preferences.getInt("notify2_$dialogId", 0)
    }

    fun isCloseNotifyWithPersonalizedStatus(): Boolean {
        return preferences.getBoolean("closeNotifyWithPersonalizedStatus", true)
    }

    fun isCustomNotify(dialogId: Long): Boolean {
        return preferences.getBoolean("custom_$dialogId", false)
    }

    fun isEnableAll(): Boolean {
        return preferences.getBoolean("EnableAll", true)
    }

    fun isGlobalNotifyEnabled(): Boolean {
        // Reads the same EnableAll key with the same default as isEnableAll.
        return preferences.getBoolean("EnableAll", true)
    }

    fun isIncludeMutedBadgeRow(): Boolean {
        return preferences.getBoolean("includeMutedBadgeRow", false)
    }

    fun isNotifyAllowedForDialog(did: Long): Boolean {
        return preferences.getInt("notify2_$did", 0) == 0
    }

    fun isPreviewEnabled(dialogId: Long): Boolean {
        return preferences.getBoolean("preview_$dialogId", true)
    }

    fun isSilent(dialogId: Long): Boolean {
        return preferences.getBoolean("silent_$dialogId", false)
    }

    fun hasNotifyState(dialogId: Long): Boolean {
        // Tells an explicitly stored 0 apart from an absent key, which getNotifyState cannot,
        // since both read as 0.
        return preferences.contains("notify2_$dialogId")
    }

    fun clearNotifyState(dialogId: Long) {
        preferences.edit().remove("notify2_$dialogId").apply()
    }

    fun setMutedState(dialogId: Long) {
        // 2 is NOTIFY_NEVER, and no notifyuntil_ value is written with it.
        preferences.edit().putInt("notify2_$dialogId", 2).apply()
    }

    fun setNotifyDefault(dialogId: Long) {
        preferences.edit().putInt("notify2_$dialogId", 0).apply()
    }

    fun setNotifyState(dialogId: Long, state: Int) {
        preferences.edit().putInt("notify2_$dialogId", state).apply()
    }

    fun setNotifyUntil(dialogId: Long, until: Int) {
        preferences.edit().putInt("notifyuntil_$dialogId", until).apply()
    }

    fun setSilent(dialogId: Long, value: Boolean) {
        preferences.edit().putBoolean("silent_$dialogId", value).apply()
    }

    fun setCloseNotifyWithPersonalizedStatus(value: Boolean) {
        preferences.edit().putBoolean("closeNotifyWithPersonalizedStatus", value).apply()
    }

    fun setIncludeMutedBadgeRow(value: Boolean) {
        preferences.edit().putBoolean("includeMutedBadgeRow", value).commit()
    }

    /**
     * Collects dialogs whose notify2_ value is 2 or 3 into a map from dialog id to a packed flag;
     * every other state is left out.
     */
    fun getNotifyExceptions(): HashMap<Long, Long> {
        val map = HashMap<Long, Long>()
        val all = preferences.all
        for (entry in all.entries) {
            val key = entry.key
            if (key.startsWith("notify2_")) {
                val value = entry.value as Int
                if (value == 2 || value == 3) {
                    // Removing the prefix leaves the dialog id as text.
                    val id = key.replace("notify2_", "")
                    // Low bit marks the exception, the upper 32 bits carry the mute-until time.
                    var flag = 1L
                    // State 2, or state 3 without a notifyuntil_ entry, keeps flag 1. Example:
                    // state 3 with until 100 gives 1 or (100 shl 32) = 429496729601.
                    if (value != 2) {
                        val untill = all["notifyuntil_$id"]
                        if (untill != null) {
                            flag = 1L or ((untill as Int).toLong() shl 32)
                        }
                    }
                    // A suffix that is not a valid number makes toLong throw; the entry is logged
                    // and skipped while the loop goes on.
                    try {
                        map.put(id.toLong(), flag)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
        return map
    }

    fun applyMute(id: Long, muted: Boolean): Boolean {
        // The dialog may be absent from dialogsDict, in which case only preferences, storage and
        // the server settings are updated.
        val dialog = messagesController.dialogsDict[id]
        val value: Boolean
        val state: Int
        // Muting stores state 2, clears shown notifications, marks the dialog muted until
        // Int.MAX_VALUE and stores flag 1. Unmuting stores 0, gives the dialog empty settings and
        // stores flag 0.
        if (muted) {
            setMutedState(id)
            notificationsController.removeNotificationsForDialog(id)
            if (dialog != null) {
                dialog.notify_settings = TLRPC.NotifySettings().apply {
                    mute_until = Int.MAX_VALUE
                }
            }
            state = 1
            value = false
        } else {
            setNotifyDefault(id)
            if (dialog != null) {
                dialog.notify_settings = TLRPC.NotifySettings()
            }
            state = 0
            value = true
        }
        messagesStorage.setDialogFlags(id, state)
        notificationsController.updateServerNotificationsSettings(id)
        // Returns true when notifications are now allowed, the inverse of muted.
        return value
    }

    fun isMuted(id: Long): Boolean {
        val isCustomNotify = isCustomNotify(id)
        val hasNotifyState = hasNotifyState(id)
        val state = getNotifyState(id)
        val until = getNotifyUntil(id)
        // A dialog with custom settings always returns false, whatever its stored state.
        if (isCustomNotify) {
            return false
        }
        if (state != 3 || until == Int.MAX_VALUE) {
            if (state == 0) {
                // With no stored key the EnableAll flag decides, and both branches read that same
                // key; toInt keeps only the low 32 bits of the id for the sign test.
                return if (hasNotifyState) true else
                    if (id.toInt() < 0) isGlobalNotifyEnabled() else isEnableAll()
            } else {
                return state == 1
            }
        }
        // Example for state 3: with until 5000, a clock of 4000 leaves 1000 and returns false,
        // while a clock of 6000 gives -1000 and returns true.
        return until - connectionsManager.currentTime <= 0
    }

    fun muteUntil(id: Long, delayTime: Int): Boolean {
        val dialog = messagesController.dialogsDict[id]
        // The end time is the server clock plus delayTime, so delayTime must be in the same unit
        // as currentTime.
        val time = ConnectionsManager.getInstance(accountId).currentTime + delayTime
        setNotifyState(id, 3)
        setNotifyUntil(id, time)
        notificationsController.removeNotificationsForDialog(id)
        if (dialog != null) {
            dialog.notify_settings = TLRPC.NotifySettings().apply {
                mute_until = time
            }
        }
        messagesStorage.setDialogFlags(id, 1)
        notificationsController.updateServerNotificationsSettings(id)
        // Always returns false, the value applyMute returns after muting.
        return false
    }

    fun refreshMute(id: Long): Boolean {
        // isMuted's result goes straight into applyMute, so true stores state 2 and false stores
        // 0; either way, any timed mute state 3 is replaced.
        return applyMute(id, isMuted(id))
    }

    companion object {
        private val instances: Array<NotifyConfig?> = arrayOfNulls<NotifyConfig>(
            5
        )
        /**
         * These match the values written by setNotifyDefault and setMutedState.
         */
        const val NOTIFY_DEFAULT = 0
        const val NOTIFY_NEVER = 2

        fun getOrCreate(num: Int): NotifyConfig {
            // The unlocked read returns an existing instance, and the second read under the
            // companion lock lets racing threads build only one instance per slot, for account
            // numbers 0 to 4.
            return instances[num] ?: synchronized(this) {
                instances[num] ?: NotifyConfig(num).also { instances[num] = it }
            }
        }
    }
}
