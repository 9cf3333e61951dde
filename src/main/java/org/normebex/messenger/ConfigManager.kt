package org.normebex.messenger

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import org.normebex.messenger.config.AppConfigs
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
}
