package org.normebex.messenger

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import org.normebex.messenger.config.AppConfigs
import org.normebex.ui.floating.FloatingModels
import org.normebex.ui.miniProgram.LaunchAppData

/** The settings the server hands the app, as the selected account keeps them. */
object ConfigManager {

    class CurrentConfig(@JvmField val official_host: String)

    /** official_host is the account's official web address. */
    fun getCurrentConfig(): CurrentConfig =
        CurrentConfig(AppConfigs.getOrCreate(UserConfig.selectedAccount).getOfficialWeb())

    /** Which host activity class each running mini program of the selected account uses. */
    fun getAppIdAndTaskIdMap(): HashMap<String, LaunchAppData> {
        val type = object : TypeToken<HashMap<String, LaunchAppData>>() {}.type
        return runCatching {
            Gson().fromJson<HashMap<String, LaunchAppData>>(AppConfigs.getOrCreate(UserConfig.selectedAccount).getMiniProgramLaunchDataMap(), type)
        }.getOrNull() ?: HashMap()
    }

    /** Whether the home-screen shortcut tip still shows after a shortcut is made. */
    fun isShortcutTipEnabled(): Boolean = AppConfigs.getOrCreate(UserConfig.selectedAccount).isMiniProgramShortCutTipsShow()

    fun setShortcutTipEnabled(enabled: Boolean) {
        AppConfigs.getOrCreate(UserConfig.selectedAccount).setMiniProgramShortCutTipsShow(enabled)
    }

    /** The developer center's config; null until the server hands one. */
    var developerCenterConfig: DeveloperCenterConfig? = null

    /** Where the floating bubble stood and what it held, as it was last saved; null when never. */
    fun getFloatingViewData(): FloatingModels.FloatingViewData? =
        floatingPrefs().getString("floating_view_data", null)?.let {
            Gson().fromJson(it, FloatingModels.FloatingViewData::class.java)
        }

    fun setFloatingViewData(data: FloatingModels.FloatingViewData) {
        runCatching { Gson().toJson(data) }.onSuccess {
            floatingPrefs().edit().putString("floating_view_data", it).apply()
        }
    }

    private fun floatingPrefs() =
        ApplicationLoader.applicationContext.getSharedPreferences("floating", android.content.Context.MODE_PRIVATE)
}
