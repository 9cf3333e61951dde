package org.normebex.messenger

import org.normebex.messenger.config.AppConfigs

/** The settings the server hands the app, as the selected account keeps them. */
object ConfigManager {

    class CurrentConfig(@JvmField val official_host: String)

    /** official_host is the account's official web address. */
    fun getCurrentConfig(): CurrentConfig =
        CurrentConfig(AppConfigs.getOrCreate(UserConfig.selectedAccount).getOfficialWeb())
}
