/*
 * Handles shareToAppMessage and also relays mini-app visibility events back to the page. process
 * keeps the callback and, on the UI thread, records the top mini program's id; only when that id
 * matches this plugin's appId does it report the applet download and save the share info. As an
 * observer of four notifications on its account, it answers the stored callback with "true" or
 * "false" on shown, ready and hidden events. It also re-posts share requests under the event id
 * they carry. registerObservers must run before events arrive, and unregisterObservers must use
 * the same account to detach.
 */
package app.miniprogram

import com.jalvivo.mh.webapps.Plugin
import com.google.gson.JsonObject
import org.json.JSONObject
import org.normebex.messenger.AndroidUtilities
import org.normebex.messenger.ApplicationLoader
import org.normebex.messenger.NotificationCenter
import org.normebex.messenger.NotificationCenter.NotificationCenterDelegate
import org.normebex.ui.miniProgram.MiniProgramReporter
import org.normebex.ui.miniProgram.MiniProgramUtils

// js接口：
// 【shareToAppMessage】发起分享小程序请求
class ShareToAppMessagePlugin(
    private val appId: String = "",
    private var accountId: Int
) : Plugin("shareToAppMessage"), NotificationCenterDelegate {

    // 返回结果
    var callBack: PluginCallback? = null

    /**
     * Holds the top app id as read in checkAndNotify. It stays empty until then, so sendResult
     * stays silent unless appId is also empty.
     */
    private var appIdInTop = ""

    /**
     * Changing the account after registerObservers makes unregisterObservers remove this observer
     * from a different account's center.
     */
    var account: Int
        get() {
            return accountId
        }
        set(value) { accountId = value }

    fun registerObservers() {
        NotificationCenter.getInstance(accountId)
            .addObserver(this, NotificationCenter.SHARE_TO_APP_MESSAGE)
        NotificationCenter.getInstance(accountId)
            .addObserver(this, NotificationCenter.MINI_APP_SHOWN)
        NotificationCenter.getInstance(accountId)
            .addObserver(this, NotificationCenter.MINI_APP_READY)
        NotificationCenter.getInstance(accountId)
            .addObserver(this, NotificationCenter.MINI_APP_HIDDEN)
    }

    fun unregisterObservers() {
        NotificationCenter.getInstance(accountId)
            .removeObserver(this, NotificationCenter.SHARE_TO_APP_MESSAGE)
        NotificationCenter.getInstance(accountId)
            .removeObserver(this, NotificationCenter.MINI_APP_SHOWN)
        NotificationCenter.getInstance(accountId)
            .removeObserver(this, NotificationCenter.MINI_APP_READY)
        NotificationCenter.getInstance(accountId)
            .removeObserver(this, NotificationCenter.MINI_APP_HIDDEN)
    }

    override fun didReceivedNotification(id: Int, account: Int, vararg args: Any?) {
        if (id == NotificationCenter.SHARE_TO_APP_MESSAGE) {
            // args[0], args[2] and args[3] are read below
            if (args.size < 4) {
                return
            }
            // These casts throw if args hold other types, and args[1] is not read. After 70 ms on
            // the application handler, the share is re-posted as a notification whose id is
            // eventId, carrying gameInfo and isShow.
            val gameInfo = args[0] as String
            val eventId = args[2] as Int
            val isShow = args[3] as Boolean
            ApplicationLoader.applicationHandler.postDelayed(
                { sendShareInfo(account, eventId, gameInfo, isShow)},
                70
            )
        } else if (id == NotificationCenter.MINI_APP_SHOWN) {
            // Shown and ready both answer "true" and hidden answers "false", so the same stored
            // callback can be answered many times.
            sendResult("true")
        } else if (id == NotificationCenter.MINI_APP_READY) {
            sendResult("true")
        } else if (id == NotificationCenter.MINI_APP_HIDDEN) {
            sendResult("false")
        }
    }

    private fun sendResult(result: String) {
        // Responds only through a callback stored by process, and only if this plugin's app was on
        // top at the last check.
        if (callBack != null && appIdInTop == appId) {
            val obj = JsonObject()
            obj.addProperty("result", result)
            callBack?.response(obj)
        }
    }

    override fun process(param: String?, callback: PluginCallback?) {

        // A null or malformed param throws out of process uncaught. A missing shareInfo becomes an
        // empty string and a missing isShow becomes false.
        val jsonObject = JSONObject(param)
        val shareInfo = jsonObject.optString("shareInfo")
        val isShow = jsonObject.optBoolean("isShow")
        // The newest callback replaces any earlier one, so later events answer only the latest
        // request.
        callBack = callback
        AndroidUtilities.runOnUIThread {
            checkAndNotify(
                this@ShareToAppMessagePlugin,
                isShow,
                shareInfo
            )
        }

    }

    companion object {
        private fun sendShareInfo(
            account : Int,
           id: Int,
            gameInfo: String,
            isShow: Boolean
        ) {
            NotificationCenter.getInstance(account).postNotification(
                id,
                gameInfo,
                isShow
            )
        }

        private fun checkAndNotify(
            plugin: ShareToAppMessagePlugin,
            isShow: Boolean,
            shareInfo: String
        ) {
            plugin.appIdInTop = MiniProgramUtils.getTopAppId()
            // When another app is on top, nothing is reported or saved, but the callback stored
            // above is kept.
            if (plugin.appIdInTop == plugin.appId) {
                MiniProgramReporter.downloadApplet(
                    plugin.accountId,
                    plugin.appId,
                    false,
                    isShow,
                )
                MiniProgramReporter.saveShareInfo(
                    plugin.accountId,
                    plugin.appId,
                    shareInfo
                )
            }
        }
    }
}
