/*
 * Handles openUrl by reading a url from the JSON parameter and opening it through one of three
 * MiniProgramUtils routes, chosen by the URL's text. The callback gets a boolean "result". Invite
 * and resolve-domain links must first pass checkFloatingAndOpen, which caps floating windows and
 * may bring the top mini program forward or hand the URL to a floating window instead.
 * Notifications go on the UI thread to the notification center of the account given at
 * construction.
 */
package app.miniprogram

import android.content.Context
import android.provider.Settings
import com.jalvivo.mh.webapps.Plugin
import com.google.gson.JsonObject
import org.json.JSONObject
import org.normebex.messenger.AndroidUtilities
import org.normebex.messenger.ErrorLog
import org.normebex.messenger.FileLog
import org.normebex.messenger.LocaleController
import org.normebex.messenger.NotificationCenter
import org.normebex.ui.floating.FloatWindowManager
import org.normebex.ui.miniProgram.MiniProgram
import org.normebex.ui.miniProgram.MiniProgramUtils
import x260ky.m720gs.a2m0t.wz00h.R

class OpenUrlPlugin(
    private val accountId: Int,
    private var context: Context?,
    private val appId: String,
) : Plugin("openUrl") {

    fun getAccount(): Int {
        return accountId
    }

    /**
     * Returns whether the caller should go on to open url. On false, the callback has already been
     * answered with false, so the caller must return without responding again.
     */
    private fun checkFloatingAndOpen(url: String, callback: PluginCallback?): Boolean {
        // At five or more floating windows the open is refused, and a toast shows the limit.
        if (FloatWindowManager.getFloatingCount() >= 5) {
            sendResult(callback, false)
            AndroidUtilities.showToast(
                LocaleController.getString("MaxFloatingItemForMiniProgram",
                    R.string.MaxFloatingItemForMiniProgram
                )
            )
            return false
        }
        val miniProgram: MiniProgram? = MiniProgramUtils.getTopAppObject()
        if (miniProgram != null) {
            // Acts only when the top mini program is this plugin's own app; another app on top, or
            // no app at all, lets the open proceed with true.
            if (miniProgram.appId.equals(appId)){
                FileLog.debug("OpenUrlPlugin appIdInTop:${miniProgram.appId}")
                // Without overlay permission, the URL goes to OPEN_URL_FLOATING and the open stops
                // here. With a null context this check is skipped, and OPEN_MINI_APP_TOP is
                // posted.
                if (context != null && !Settings.canDrawOverlays(context)){
                    AndroidUtilities.runOnUIThread{
                        postOpenFloating(this@OpenUrlPlugin,miniProgram,url)
                    }
                    sendResult(callback, false)
                    return false
                }
                AndroidUtilities.runOnUIThread {
                    postOpenTop(this@OpenUrlPlugin,miniProgram)
                }
            }
        } else {
            FileLog.debug("OpenUrlPlugin appInTop is null")
        }
        return true
    }


    override fun process(param: String?, callback: PluginCallback?) {
        var res = true
        //解析化json数据
        try {
            val jsonObject = JSONObject(param)
            val url = jsonObject.getString("url")
            val index = url.indexOf("/joinchat/")
            if (index != -1) {
                // Returns without calling sendResult because checkFloatingAndOpen has already sent
                // false.
                if (!checkFloatingAndOpen(url, callback)) return
                MiniProgramUtils.openExternalUrl(context,url)
            }else if (
                url.contains("pt:resolve?domain")||url.contains("pt://resolve?domain")
                || url.contains("tt:resolve?domain")||url.contains("tt://resolve?domain")
                ) {
                if (!checkFloatingAndOpen(url, callback)) return
                MiniProgramUtils.openUrlOrBrowser(context,url)
            }else {
                MiniProgramUtils.openUrlWithPendingFlag(context,url)
            }
        } catch (e: Exception) {
            // A JSON error, a missing url key or a throw from any open call all yield false.
            res = false
            ErrorLog.logError("openUrl error:",e)
        }
        sendResult(callback, res)
    }

    private fun sendResult(callback: PluginCallback?, res: Boolean) {
        val result = JsonObject()
        result.addProperty("result", res)
        callback?.response(result)
    }

    companion object {
        private fun postOpenFloating(
            openUrlPlugin: OpenUrlPlugin,
            miniProgram: MiniProgram,
            url: String,
        ) {
            NotificationCenter.getInstance(openUrlPlugin.accountId).postNotification(
                NotificationCenter.OPEN_URL_FLOATING,
                miniProgram,
                url,
            )
        }

        private fun postOpenTop(
            openUrlPlugin: OpenUrlPlugin,
            miniProgram: MiniProgram,
        ) {
            NotificationCenter.getInstance(openUrlPlugin.accountId).postNotification(
                NotificationCenter.OPEN_MINI_APP_TOP,
                miniProgram,
            )
        }
    }
}
