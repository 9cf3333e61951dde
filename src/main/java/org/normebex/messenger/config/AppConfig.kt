/*
 * Wraps one SharedPreferences file per account, plus one app-wide file used by INSTANCE. Every
 * write goes through apply. load caches five settings in fields when the object is built, and
 * their setters update the field and the file together; every other setting is read from the file
 * on each call. The companion's wallet and other helpers go through INSTANCE.preferences, whatever
 * account is in use.
 */
package org.normebex.messenger.config

import android.content.Context
import android.content.SharedPreferences
import org.normebex.messenger.ApplicationLoader

/**
 * Settings of the app's look and behaviour: chat wallpaper, text size, send key, sticker and media
 * playback, one-time hints, and the wallet's remembered choices. INSTANCE holds the app-wide ones;
 * getInstance(account) gives an account's own.
 */
class AppConfig private constructor(account: Int) {

    /**
     * Account 0 and any negative account use the file named appconfig, and account 2 uses
     * appconfig2. getInstance(0) and INSTANCE are separate objects over the same file, so neither
     * sees the other's cached values until load is called again.
     */
    val preferences: SharedPreferences = ApplicationLoader.getAppContext().getSharedPreferences(
        if (account <= 0) "appconfig" else "appconfig$account", Context.MODE_PRIVATE
    )

    val sharedPreferences: SharedPreferences
        get() = preferences

    /**
     * Cached copies. Only load and the matching setters write them, and their defaults must match
     * the defaults that load uses.
     */
    private var wallpaperType = 0
    private var wallpaperColor = 0
    private var useThemeWallpaper = true
    private var sendByEnter = false
    private var fontSize = 16

    init {
        load()
    }

    /** Reads the settings kept in memory from the preferences. */
    fun load() {
        // These keys must match the ones the setters write, so changing one means changing both.
        wallpaperType = preferences.getInt("wallpaperType", 0)
        wallpaperColor = preferences.getInt("wallpaperColor", 0)
        useThemeWallpaper = preferences.getBoolean("useThemeWallpaper", true)
        sendByEnter = preferences.getBoolean("send_by_enter", false)
        fontSize = preferences.getInt("fons_size", 16)
    }

    fun getWallpaperType(): Int = wallpaperType

    fun setWallpaperType(type: Int) {
        wallpaperType = type
        preferences.edit().putInt("wallpaperType", type).apply()
    }

    fun getWallpaperColor(): Int = wallpaperColor

    fun setWallpaperColor(color: Int) {
        wallpaperColor = color
        preferences.edit().putInt("wallpaperColor", color).apply()
    }

    fun isUseThemeWallpaper(): Boolean = useThemeWallpaper

    fun setUseThemeWallpaper(use: Boolean) {
        useThemeWallpaper = use
        preferences.edit().putBoolean("useThemeWallpaper", use).apply()
    }

    fun isSendByEnter(): Boolean = sendByEnter

    fun setSendByEnter(value: Boolean) {
        sendByEnter = value
        preferences.edit().putBoolean("send_by_enter", value).apply()
    }

    fun getFontSize(): Int = fontSize

    fun setFontSize(size: Int) {
        fontSize = size
        preferences.edit().putInt("fons_size", size).apply()
    }

    /**
     * Only read here; nothing in this class writes the theme key.
     */
    fun getThemeName(): String = preferences.getString("theme", "Default") ?: "Default"

    fun isStickerLoopEnabled(): Boolean = preferences.getBoolean("loopStickers", true)

    fun setStickerLoopEnabled(enabled: Boolean) = flag("loopStickers", enabled)

    fun isAutoPlay(): Boolean = preferences.getBoolean("autoplay_gif", true)

    fun isImageOptimized(): Boolean = preferences.getBoolean("imageOptimized", true)

    fun shouldUseDocumentLoader(): Boolean = preferences.getBoolean("useDocumentLoader", false)

    fun isHintHidden(): Boolean = preferences.getBoolean("attachHintHidden", false)

    fun isPermissionRequested(): Boolean = preferences.getBoolean("permissionRequested", false)

    fun setPermissionRequested(requested: Boolean) = flag("permissionRequested", requested)

    fun setRestartPending(pending: Boolean) = flag("restartPending", pending)

    fun setCreateGroupTip(show: Boolean) = flag("createGroupTip", show)

    fun isLabelCreateNew(): Boolean = preferences.getBoolean("labelCreateNew", true)

    fun setLabelCreateNew(isNew: Boolean) = flag("labelCreateNew", isNew)

    fun isLocationCreateNew(): Boolean = preferences.getBoolean("locationCreateNew", true)

    fun setLocationCreateNew(isNew: Boolean) = flag("locationCreateNew", isNew)

    /**
     * Writes without touching any cached field; each key it writes is read back from the file by
     * its getter.
     */
    private fun flag(key: String, value: Boolean) {
        preferences.edit().putBoolean(key, value).apply()
    }

    companion object {
        /**
         * One object per account, created lazily under the map's lock. INSTANCE is not stored
         * here, so getInstance(-1) builds a second object over the app-wide file.
         */
        private val instances = HashMap<Int, AppConfig>()

        @JvmField
        val INSTANCE = AppConfig(-1)

        /**
         * The same object as INSTANCE, under another name.
         */
        @JvmField
        val instance = INSTANCE

        @JvmStatic
        fun getInstance(account: Int): AppConfig = synchronized(instances) {
            instances.getOrPut(account) { AppConfig(account) }
        }

        private val global: SharedPreferences
            get() = INSTANCE.preferences

        /** The coin the wallet's charge screen shows. */
        var selectedCoin: String
            get() = global.getString("selectedCoin", "") ?: ""
            set(value) = global.edit().putString("selectedCoin", value).apply()

        @JvmStatic
        fun getCoinType(): String = global.getString("coinType", "BTC") ?: "BTC"

        /**
         * Passing null to putString removes the key, so getCoinType then falls back to BTC.
         */
        @JvmStatic
        fun setCoinType(coinType: String?) = global.edit().putString("coinType", coinType).apply()

        @JvmStatic
        fun getSelectedCoinSymbol(): String = global.getString("selectedCoinSymbol", "") ?: ""

        @JvmStatic
        fun setSelectedCoinSymbol(symbol: String?) = global.edit().putString("selectedCoinSymbol", symbol).apply()

        @JvmStatic
        fun setWithdrawCoin(symbol: String?) = global.edit().putString("withdrawCoin", symbol).apply()

        @JvmStatic
        fun setMomentsPrivacyChanged(changed: Boolean) = global.edit().putBoolean("momentsPrivacyChanged", changed).apply()

        /** The message text size, as the chat settings keep it. */
        @JvmStatic
        fun setMessageSize(size: Int) = INSTANCE.setFontSize(size)

        @JvmStatic
        fun getFloatingIconMap(): String? = global.getString("floatingIconMap", null)

        @JvmStatic
        fun setFloatingIconMap(json: String?) = global.edit().putString("floatingIconMap", json).apply()

        /**
         * Keyed per user id, so user 42 uses buyerName_42. A user with nothing saved gets an empty
         * string.
         */
        @JvmStatic
        fun getBuyerName(userId: Int): String = global.getString("buyerName_$userId", "") ?: ""

        /**
         * A null name removes the key, so getBuyerName returns an empty string again.
         */
        @JvmStatic
        fun saveBuyerName(userId: Int, name: String?) = global.edit().putString("buyerName_$userId", name).apply()

        @JvmStatic
        fun isFullStickerEnabled(): Boolean = global.getBoolean("fullSticker", false)
    }
}
