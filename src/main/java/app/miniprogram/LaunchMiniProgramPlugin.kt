package app.miniprogram

import android.content.Context
import android.net.Uri
import android.util.Log
import com.jalvivo.mh.webapps.Plugin
import org.json.JSONObject
import org.normebex.messenger.AndroidUtilities
import org.normebex.messenger.NotificationCenter
import org.normebex.messenger.UserConfig
import org.normebex.ui.miniProgram.MiniProgramUtils

// js接口：
// 【launchMiniProgram】此函数用于跳转另一个小程序
class LaunchMiniProgramPlugin(var context: Context?, private val appId: String) :
    Plugin("launchMiniProgram") {
    override fun process(param: String?, callback: PluginCallback?) {
        // A null parameter returns at once, before MiniProgramUtils.active is set.
        if (param == null) {
            return
        }
        val miniProgramUtils = MiniProgramUtils
        // active is set before parsing, so it stays true even if JSONObject throws on malformed
        // input; that exception is not caught here.
        miniProgramUtils.active = true
        val jsonObject = JSONObject(param)
        // optString gives an empty string for a missing key, so an absent field becomes an empty
        // query value.
        val launchAppId = jsonObject.optString("appId")
        miniProgramUtils.sessionToken = launchAppId
        val appName = jsonObject.optString("appName")
        val appIcon = jsonObject.optString("icon")
        val attach = jsonObject.optString("attach")

        val parentId = jsonObject.optString("parentAppId")
        Log.d("launchMiniProgram", "parentAppId:$parentId")
        // A blank or whitespace-only parentAppId falls back to the id of the top mini program.
        miniProgramUtils.signingKey = (
                if (("" == parentId.trim())) MiniProgramUtils.getTopAppId() else parentId
        )

        var url = "webapp://game?appid="
            url += Uri.encode(launchAppId)
            url += "&appName="
            url += Uri.encode(appName)
            url += "&appIcon="
            url += Uri.encode(appIcon)
            url += "&attach="
            url += Uri.encode(attach)
        //新小程序是否使用外部浏览器的判定
        val currentContext = context
        // LAUNCH_MINI_APP_FALLBACK is chosen when useExternalBrowser is off and either no context
        // is held or isPotatoInstalled returns true; every other case posts LAUNCH_MINI_APP_URL.
        // The mutable context is copied to a local so that the null check smart-casts and the same
        // value is passed on.
        if (!miniProgramUtils.useExternalBrowser && (currentContext == null || MiniProgramUtils.isPotatoInstalled(
                currentContext
            ))
        ) {
            val launchUrl = url
            // Both branches post after a 5 ms delay on the UI thread.
            AndroidUtilities.runOnUIThread(
                { postLaunchUrlFallback(launchUrl) },
                5L
            )
        } else {
            val launchUrl = url
            AndroidUtilities.runOnUIThread(
                { postLaunchUrl(launchUrl) },
                5L
            )
        }
    }


    companion object {
        private fun postLaunchUrl(url: String) {
            NotificationCenter.getInstance(UserConfig.selectedAccount).postNotification(
                NotificationCenter.LAUNCH_MINI_APP_URL,
                url,
            )
        }

        private fun postLaunchUrlFallback(url: String) {
            NotificationCenter.getInstance(UserConfig.selectedAccount).postNotification(
                NotificationCenter.LAUNCH_MINI_APP_FALLBACK,
                url,
            )
        }
    }
}
