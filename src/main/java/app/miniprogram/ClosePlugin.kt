/*
 * Handles close by posting CLOSE_MINI_APP to the selected account's notification center. The post
 * is routed through the application handler, so it runs on that handler's thread, and the callback
 * is never answered.
 */
package app.miniprogram

import com.jalvivo.mh.webapps.Plugin
import org.normebex.messenger.ApplicationLoader
import org.normebex.messenger.NotificationCenter
import org.normebex.messenger.UserConfig

// js接口：
// 【close】关闭当前小程序
class ClosePlugin(private val appId: String) : Plugin("close") {
    override fun process(param: String?, callback: PluginCallback?) {
        ApplicationLoader.applicationHandler.post {
            postClose()
        }
    }

    companion object {
        private fun postClose() {
            NotificationCenter.getInstance(UserConfig.selectedAccount).postNotification(
                NotificationCenter.CLOSE_MINI_APP,
            )
        }
    }
}
