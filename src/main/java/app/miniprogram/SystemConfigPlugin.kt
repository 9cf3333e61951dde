/*
 * Handles system_config by forwarding a method and value pair from the JSON parameter as a
 * SYSTEM_CONFIG notification. The notification also carries this plugin's appId and goes on the UI
 * thread to the account's notification center. The callback is then answered with a boolean
 * "result".
 */
package app.miniprogram

import android.content.Context
import com.jalvivo.mh.webapps.Plugin
import com.google.gson.JsonObject
import org.json.JSONObject
import org.normebex.messenger.AndroidUtilities
import org.normebex.messenger.ErrorLog
import org.normebex.messenger.FileLog
import org.normebex.messenger.NotificationCenter

// js接口：
// 【system_config】转发系统配置
class SystemConfigPlugin(private val accountId : Int, private var context: Context?, private val appId: String) :
    Plugin("system_config") {

    fun getAccount(): Int {
        return accountId
    }

    companion object {
        /**
         * Posts the arguments in the order method, value, appId.
         */
        private fun postConfig(plugin: SystemConfigPlugin, method: String, value: String) {
            NotificationCenter.getInstance(plugin.accountId).postNotification(
                NotificationCenter.SYSTEM_CONFIG,
                method,
                value,
                plugin.appId
            )
        }
    }

    override fun process(param: String?, callback: PluginCallback?) {
        FileLog.warning("process config $param}")

        // A null parameter returns without answering the callback.
        if (param == null) return

        var res = true
        //解析化json数据
        try {
            val jsonObject = JSONObject(param)
            val method = jsonObject.getString("method")
            val value = jsonObject.getString("value")
            // An empty method or value posts nothing yet still answers true; only a parse error or
            // a missing key answers false.
            if (method.isNotEmpty() && value.isNotEmpty()){
                AndroidUtilities.runOnUIThread {
                    postConfig(this,method,value)
                }
            }
        } catch (e: Exception) {
            res = false
            ErrorLog.logError("config error:",e)
        }
        sendResult(callback,res)
    }

    private fun sendResult(callback: PluginCallback?, res: Boolean) {
        val result = JsonObject()
        result.addProperty("result", res)
        callback?.response(result)
    }
}
