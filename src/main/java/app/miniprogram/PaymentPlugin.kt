/*
 * Bridges a mini program's payment request to the host app through NotificationCenter and sends
 * the outcome back through the stored PluginCallback. process saves the callback, asks listeners
 * to drop the launcher, and posts either openPayForMiniProgram or callUpLaunchActivityForPayment.
 * It chooses between them by MiniProgramUtils.useExternalBrowser and by whether isPotatoInstalled
 * holds for the context. After registerObservers, a callPotatoLaunchActivityForPayment for this
 * appId is re-posted as openPayForMiniProgram, and PaymentConfirmed is answered with result "true"
 * while this app is on top. The processing flag stops calls made within one second from starting a
 * second flow.
 */
package app.miniprogram

import android.content.Context
import android.util.Log
import com.jalvivo.mh.webapps.Plugin
import com.google.gson.JsonObject
import org.normebex.messenger.AndroidUtilities
import org.normebex.messenger.FileLog
import org.normebex.messenger.NotificationCenter
import org.normebex.ui.miniProgram.MiniProgramUtils

class PaymentPlugin(
    private val currentAccount: Int,
    context: Context?,
    private var appId: String
) : Plugin("payment"), NotificationCenter.NotificationCenterDelegate {
    val tag = "PaymentPlugin"

    /**
     * Set by process and cleared on the UI thread 1000 ms later whatever happens, so it limits
     * repeat requests by time rather than by a payment outcome.
     */
    private var processing: Boolean = false
    /**
     * Replaced on every process call, even one dropped by the processing check, so the newest
     * caller receives the next confirmation. It is never cleared, so a later PaymentConfirmed
     * reaches it again.
     */
    var callback: PluginCallback? = null
    var context: Context? = context

    /**
     * Answers only when a callback exists and MiniProgramUtils.getTopAppId() equals this appId, so
     * a plugin whose app sits behind another gets nothing. The payload is a JSON object such as
     * {"result":"true"}.
     */
    private fun callbackToMiniProgram(result: String) {
        if (callback != null) {
            val topAppId: String = MiniProgramUtils.getTopAppId()
            if (topAppId == appId) {
                FileLog.d("$tag callbackToMiniProgram to appId:$appId, result:$result")
                val paramsObj = JsonObject()
                paramsObj.addProperty("result", result)
                callback?.let {
                    it.response(paramsObj)
                }
            }
        }
    }


    override fun didReceivedNotification(id: Int, account: Int, vararg args: Any) {

        // PaymentConfirmed carries no app id here, so the top-app check inside
        // callbackToMiniProgram is the only filter.
        if (id == NotificationCenter.PaymentConfirmed) {
            callbackToMiniProgram("true")
        } else if (id == NotificationCenter.callPotatoLaunchActivityForPayment) {
            Log.d(
                "MiniProgramActivity ",
                "callPotatoLaunchActivityForPayment,in PaymentPlugin"
            )
            // Expects the payment parameters at index 0 and the app id at index 1. Requests for
            // other app ids are ignored.
            val param = args[0].toString()
            val calledAppId = args[1].toString()
            if (calledAppId == appId) {
                Log.d(
                    "MiniProgramActivity ",
                    "callPotatoLaunchActivityForPayment,calledAppId:$calledAppId"
                )
                Log.d(
                    "MiniProgramActivity ",
                    "callPotatoLaunchActivityForPayment,currentAppId:$appId"
                )
                // Re-posts the same parameters as openPayForMiniProgram on the UI thread after a
                // 70 ms delay, tagged with this appId.
                AndroidUtilities.runOnUIThread({
                    NotificationCenter.getInstance(currentAccount).postNotificationName(
                        NotificationCenter.openPayForMiniProgram,
                        param,
                        appId
                    )
                }, 70)
            }
        }
    }

    /**
     * Must be paired with unregisterObservers on the same account's NotificationCenter. Until it
     * runs, neither payment notification reaches this plugin.
     */
    fun registerObservers() {
        NotificationCenter.getInstance(currentAccount).addObserver(
            this,
            NotificationCenter.callPotatoLaunchActivityForPayment
        )
        NotificationCenter.getInstance(currentAccount).addObserver(this, NotificationCenter.PaymentConfirmed)
    }

    fun unregisterObservers() {
        NotificationCenter.getInstance(currentAccount).removeObserver(
            this,
            NotificationCenter.callPotatoLaunchActivityForPayment
        )
        NotificationCenter.getInstance(currentAccount).removeObserver(this, NotificationCenter.PaymentConfirmed)
    }


    override fun process(args: String?, fragment: PluginCallback?) {
        callback = fragment
        if (processing) {
            return
        }
        processing = true
        // Delayed by 150 ms, so it runs after the undelayed block below has already posted the
        // payment request.
        AndroidUtilities.runOnUIThread({
            NotificationCenter.getGlobalInstance().postNotificationName(
                NotificationCenter.didRemoveLauncherIcon
            )

            NotificationCenter.getInstance(currentAccount).postNotificationName(
                NotificationCenter.onLauncherClosed
            )
        }, 150)

        AndroidUtilities.runOnUIThread {
            FileLog.d(tag + " launchActivityWasDestroy:" + MiniProgramUtils.useExternalBrowser + ", " + (if (context == null) "context is null" else "context not null") + ", checkPTIfInTask:" + MiniProgramUtils.isPotatoInstalled(context))
            // A null context counts as installed and takes the in-app openPayForMiniProgram path.
            // Only useExternalBrowser being true or a failed isPotatoInstalled check routes to
            // callUpLaunchActivityForPayment. Example: useExternalBrowser false with a null
            // context gives openPayForMiniProgram.
            if (!MiniProgramUtils.useExternalBrowser && (context == null || MiniProgramUtils.isPotatoInstalled(context))) {
                FileLog.d("$tag, send openPayForMiniProgram")
                NotificationCenter.getInstance(
                    currentAccount
                )
                    .postNotificationName(
                        NotificationCenter.openPayForMiniProgram,
                        args,
                        appId
                    )
                FileLog.d(
                    "$tag args:" + args + ", appId:" + appId
                )
            } else {
                FileLog.d("$tag, send callUplaunchActivityForPayment")
                NotificationCenter.getInstance(
                    currentAccount
                )
                    .postNotificationName(
                        NotificationCenter.callUpLaunchActivityForPayment,
                        args,
                        appId
                    )
            }
        }

        AndroidUtilities.runOnUIThread({ processing = false }, 1000)
    }
}
