/*
 * Gives each account its own set of SharedPreferences files, plus two files that all accounts
 * share. getInstance keeps one object per account slot and builds it on first request. Each
 * per-account property opens its file through getPrefs, which derives the file name from
 * accountId. clearAll empties one account's files but leaves the shared files untouched.
 */
package org.normebex.messenger.config

import android.content.Context
import android.content.SharedPreferences
import org.normebex.messenger.AccountAccessor
import org.normebex.messenger.ApplicationLoader
import org.normebex.messenger.UserConfig

class AppConfigs2 private constructor(accountAccessor: Int) : AccountAccessor(accountAccessor) {

    /**
     * Each property opens its file only on first access and then reuses that SharedPreferences
     * object; lazy is synchronized by default, so concurrent first reads share one initialization.
     */
    val mainConfig by lazy { getPrefs("mainconfig") }
    val notificationsConfig by lazy { getPrefs("Notifications") }
    val emojiConfig by lazy { getPrefs("emoji") }
    val uploadInfoConfig by lazy { getPrefs("uploadinfo") }
    val userPtConfig by lazy { getPrefs("userpt") }
    val statsConfig by lazy { getPrefs("stats") }
    val userConfig2 by lazy { getPrefs("userconfing") }
    val collectedDialogConfig by lazy { getPrefs("collectedDialog") }
    val appChannelConfig by lazy { getPrefs("APP_CHANNEL_CONFIG") }
    val draftsConfig by lazy { getPrefs("drafts") }
    val articlesConfig by lazy { getPrefs("articles") }
    val acticleConfig by lazy { getPrefs("acticle") }
    val momConfig by lazy { getPrefs("momconfig") }
    val botShareConfig by lazy { getPrefs("botshare") }
    val userAlbumConfig by lazy { getPrefs("userAlbum") }
    val adConfig by lazy { getPrefs("adConfig") }
    val userGroupAndChannelConfig by lazy { getPrefs("userGroupAndChannel") }
    val sendDeviceIdConfig by lazy { getPrefs("sendDeviceIdSuccess") }
    val notificationDotConfig by lazy { getPrefs("notificationDotData") }


    // Account 0 uses the plain file name; other accounts get their number appended.
    private fun getPrefs(name: String): SharedPreferences {
        return if (accountId == 0) {
            ApplicationLoader.getAppContext().getSharedPreferences(name, Context.MODE_PRIVATE)
        } else {
            // For example, "drafts" with accountId 2 opens the file "drafts2", kept apart from
            // account 0's "drafts".
            ApplicationLoader.getAppContext().getSharedPreferences(
                "$name$accountId",
                Context.MODE_PRIVATE
            )
        }
    }

    /**
     * Each line touches its lazy property, so a file never opened before is created just to be
     * cleared; apply returns before the writes reach disk.
     */
    fun clearAll() {
        mainConfig.edit().clear().apply()
        notificationsConfig.edit().clear().apply()
        emojiConfig.edit().clear().apply()
        uploadInfoConfig.edit().clear().apply()
        userPtConfig.edit().clear().apply()
        statsConfig.edit().clear().apply()
        userConfig2.edit().clear().apply()
        collectedDialogConfig.edit().clear().apply()
        appChannelConfig.edit().clear().apply()
        draftsConfig.edit().clear().apply()
        articlesConfig.edit().clear().apply()
        acticleConfig.edit().clear().apply()
        momConfig.edit().clear().apply()
        botShareConfig.edit().clear().apply()
        userAlbumConfig.edit().clear().apply()
        adConfig.edit().clear().apply()
        userGroupAndChannelConfig.edit().clear().apply()
        sendDeviceIdConfig.edit().clear().apply()
        notificationDotConfig.edit().clear().apply()

    }

    companion object {
        /**
         * One slot per account index, so only indices 0 to 4 are valid; any other value makes
         * getInstance throw ArrayIndexOutOfBoundsException.
         */
        private val instances = arrayOfNulls<AppConfigs2>(5)

        fun getInstance(accountAccessor: Int): AppConfigs2 {
            // The first read takes no lock; the second read under the class lock means two racing
            // threads still build only one object per slot.
            var appConfigs2 = instances[accountAccessor]
            if (appConfigs2 == null) {
                synchronized(AppConfigs2::class.java) {
                    appConfigs2 = instances[accountAccessor]
                    if (appConfigs2 == null) {
                        appConfigs2 = AppConfigs2(accountAccessor)
                        instances[accountAccessor] = appConfigs2
                    }
                }
            }
            return appConfigs2!!
        }

        /**
         * Reads the selected account on every call, so the result follows whichever account is
         * selected at that moment.
         */
        fun getDefault() = getInstance(UserConfig.selectedAccount)

        /**
         * This file and autoStartupConfig live in the companion, so their names carry no account
         * suffix, all accounts share them, and clearAll does not empty them.
         */
        val loginInfo by lazy {
            ApplicationLoader.getAppContext()
                .getSharedPreferences("logininfo2", Context.MODE_PRIVATE)
        }

        val autoStartupConfig by lazy {
            ApplicationLoader.getAppContext()
                .getSharedPreferences("APP_AUTO_STARTUP_CONFIG", Context.MODE_PRIVATE)
        }


    }
}
