/*
 * Answers getAppVersion with BuildVars.versionName() under "result"; the parameter is ignored, and
 * a null callback gets nothing.
 */
package app.miniprogram

import com.jalvivo.mh.webapps.Plugin
import com.google.gson.JsonObject
import org.normebex.messenger.BuildVars

// js接口：
// 【getAppVersion】 获取 App 的版本
class AppVersionPlugin : Plugin("getAppVersion") {
    override fun process(param: String?, callback: PluginCallback?) {
        val result = JsonObject()
        result.addProperty("result", BuildVars.versionName())
        callback?.response(result)
    }
}
