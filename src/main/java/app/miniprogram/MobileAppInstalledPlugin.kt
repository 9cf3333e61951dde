/*
 * Answers checkMobileAppInstalled with whether PackageManager finds the package named in the JSON
 * parameter.
 */
package app.miniprogram

import android.content.Context
import com.jalvivo.mh.webapps.Plugin
import com.google.gson.JsonObject
import org.json.JSONObject

// js接口：
// 【checkMobileAppInstalled】检查原生是否安装了这个应用
class MobileAppInstalledPlugin(private var context: Context?) : Plugin("checkMobileAppInstalled") {

    override fun process(param: String?, callback: PluginCallback?) {
        // The result starts true and turns false only when something throws: a parse error, a
        // missing packageName, or getPackageInfo not finding the package. With a null context no
        // lookup happens, so true is sent.
        var res = true
        try {
            val jsonObject = JSONObject(param)
            val packageName = jsonObject.getString("packageName")
            context?.packageManager?.getPackageInfo(packageName, 0)
        } catch (e: Exception) {
            res = false
        }
        val result = JsonObject()
        result.addProperty("result", res)
        callback?.response(result)

    }

}
