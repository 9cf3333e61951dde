/*
 * Handles noFullScreen by posting NO_FULL_SCREEN on the UI thread with an appId taken from the
 * JSON parameter; the callback is never answered.
 */
package app.miniprogram

import com.jalvivo.mh.webapps.Plugin
import org.json.JSONObject
import org.normebex.messenger.AndroidUtilities
import org.normebex.messenger.ErrorLog
import org.normebex.messenger.NotificationCenter
import org.normebex.messenger.UserConfig

// js接口：
// 1.无全屏
class NoFullScreenPlugin : Plugin("noFullScreen") {
    override fun process(param: String?, callback: PluginCallback?) {
        try {
            val jsonObject = JSONObject(param)
            // The appId comes from the parameter, not from any constructor value; a missing key
            // yields an empty string.
            val appId = jsonObject.optString("appId")
            AndroidUtilities.runOnUIThread {
                postNoFullScreen(appId)
            }
        } catch (e: Exception) {
            // A parse failure is only logged, and nothing is posted.
            ErrorLog.logError("noFullScreen error:",e)
        }
    }

    companion object {
        private fun postNoFullScreen(appId: String) {
            NotificationCenter.getInstance(UserConfig.selectedAccount).postNotification(
                NotificationCenter.NO_FULL_SCREEN,
                appId,
            )
        }
    }
}
