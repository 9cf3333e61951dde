/*
 * Answers getAppUrl with the URL given at construction under "result"; the call's own parameter is
 * ignored.
 */
package app.miniprogram

import com.jalvivo.mh.webapps.Plugin
import com.google.gson.JsonObject

// js接口：
// 【getAppUrl】 获取 App 的URL
class AppUrlPlugin(private val url: String) : Plugin("getAppUrl") {
    override fun process(param: String?, callback: PluginCallback?) {
        val result = JsonObject()
        result.addProperty("result", url)
        callback?.response(result)
    }
}
