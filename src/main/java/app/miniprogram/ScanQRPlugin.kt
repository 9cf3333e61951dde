/*
 * Opens the host's QR scanner for a mini program and returns the scanned text through the stored
 * callback. process posts, on the application handler, an observer for scanQRResult and then
 * openQRScanner with the args and appId. The first result that finds a callback is answered as
 * {"result": text}. The observer is then removed and miniProgramPluginFinished is posted, so each
 * process call waits for one result.
 */
package app.miniprogram

import com.jalvivo.mh.webapps.Plugin
import com.google.gson.JsonObject
import org.normebex.messenger.ApplicationLoader
import org.normebex.messenger.NotificationCenter

/**
 * A plugin to process QR-code scanning.
 */
class ScanQRPlugin(
    private val currentAccount: Int,
    private var appId:String
) : Plugin("scanQR"), NotificationCenter.NotificationCenterDelegate {

    var callback: PluginCallback? = null

    override fun didReceivedNotification(id: Int, account: Int, vararg args: Any?) {
        if (id == NotificationCenter.scanQRResult) {
            if (callback != null) {
                // No app id is checked, so any scan result arriving while registered is taken as
                // this plugin's answer.
                val qr = args[0] as String
                val paramsObj = JsonObject()
                paramsObj.addProperty("result", qr)
                callback?.let {
                    it.response(paramsObj)
                    NotificationCenter.getInstance(currentAccount).removeObserver(this, NotificationCenter.scanQRResult)
                    NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.miniProgramPluginFinished, appId)
                }
            }
        }
    }

    override fun process(args: String?, fragment: PluginCallback?) {
        callback = fragment
        ApplicationLoader.applicationHandler.post {
            NotificationCenter.getInstance(currentAccount).addObserver(this, NotificationCenter.scanQRResult)
            NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.openQRScanner, args, appId)
        }
    }
}
