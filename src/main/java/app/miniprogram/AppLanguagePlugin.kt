/*
 * Answers the getAppLanguage call with the current locale's short name under "result", or an empty
 * string when no locale info is available.
 */
package app.miniprogram

import com.jalvivo.mh.webapps.Plugin
import com.google.gson.JsonObject
import org.normebex.messenger.LocaleController

// js接口：
// 【getAppLanguage】 获取 App 的当前语言
class AppLanguagePlugin() : Plugin("getAppLanguage") {
    override fun process(url: String?, callback: PluginCallback?) {
        val language = LocaleController.getInstance().getCurrentLocaleInfo()?.shortName ?: ""
        val result = JsonObject()
        result.addProperty("result", language)
        callback?.response(result)
    }
}
