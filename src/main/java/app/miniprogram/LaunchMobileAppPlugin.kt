/*
 * Handles launchMobileApp by starting the launch activity of the package named in the JSON
 * parameter. It answers with "result" true only when startActivity returned without throwing.
 */
package app.miniprogram

import android.content.Context
import com.jalvivo.mh.webapps.Plugin
import com.google.gson.JsonObject
import org.json.JSONObject
import org.normebex.messenger.ErrorLog

// js接口：
// 【launchMobileApp】此函数用于跳转另一个APP
class LaunchMobileAppPlugin(private var context: Context?) : Plugin("launchMobileApp") {

    override fun process(param: String?, callback: PluginCallback?) {
        var res = false
        try {
            val jsonObject = JSONObject(param)
            val packageName = jsonObject.getString("packageName")
            // The result stays false for an empty packageName, a null context or a package with no
            // launch intent. getString throws when the key is missing, and the catch logs that.
            if (packageName != ""){
                context?.let {
                    val launchIntent = it.packageManager?.getLaunchIntentForPackage(packageName)
                    if (launchIntent != null) {
                        context?.startActivity(launchIntent)
                        res = true
                    }
                }
            }
        } catch (e: Exception) {
            ErrorLog.logError("launchMobileApp error:",e)
        }
        val result = JsonObject()
        result.addProperty("result", res)
        callback?.response(result)
    }

}
