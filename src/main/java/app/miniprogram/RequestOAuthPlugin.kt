/*
 * Runs the interactive OAuth request for one mini program. process asks the host to show
 * openOauthDialog, or posts callUpLaunchActivityForOauth when the in-app path is not taken, and
 * the answer comes back as oauthResultReady. Results flagged silent are left to SilentOAuthPlugin,
 * which in turn ignores non-silent ones, so both can observe the same notification. A
 * closeOauthDialog for this appId sets authCancelled and stops a dialog that has not yet been
 * requested. registerObservers has to run before process for any result to reach the callback.
 */
package app.miniprogram

import android.content.Context
import x260ky.m720gs.a2m0t.wz00h.R
import com.jalvivo.mh.webapps.Plugin
import org.normebex.messenger.ApplicationLoader
import org.normebex.messenger.FileLog
import org.normebex.messenger.NotificationCenter
import org.normebex.messenger.OauthResult
import org.normebex.messenger.ToastUtils2
import org.normebex.ui.miniProgram.MiniProgramReporter
import org.normebex.ui.miniProgram.MiniProgramUtils
import org.normebex.ui.oauth.OauthController

/**
 *选择账号授权插件
 */
class RequestOAuthPlugin(
    private val currentAccount: Int,
    context: Context?,
    private var appId:String
) : Plugin("requestOAuth"), NotificationCenter.NotificationCenterDelegate {

    /**
     * Replaced by each process call and never cleared, so only the latest request's caller is
     * answered.
     */
    private var callback: PluginCallback? = null
    var context: Context? = context
    private var authCancelled = false

    fun registerObservers() {
        NotificationCenter.getInstance(currentAccount).addObserver(this, NotificationCenter.closeOauthDialog)
        NotificationCenter.getInstance(currentAccount).addObserver(this, NotificationCenter.oauthResultReady)
    }

    fun unregisterObservers() {
        NotificationCenter.getInstance(currentAccount).removeObserver(this, NotificationCenter.closeOauthDialog)
        NotificationCenter.getInstance(currentAccount).removeObserver(this, NotificationCenter.oauthResultReady)
    }

    override fun didReceivedNotification(id: Int, account: Int, vararg args: Any) {
        if (id == NotificationCenter.oauthResultReady) {
            // The result is at index 0, the app id at index 1 when present, and the silent flag at
            // index 2.
            val result = args[0] as OauthResult
            val calledAppId = if (args.size > 1) args[1] as String else ""
            val silent = args[2] as Boolean
            //静默 不处理消息
            if (silent) {
                return
            }
            // idApplyAuth is handled on its own: for this appId the top app is closed and
            // showUserInfo is posted, and the callback is not answered.
            if (result.code != OauthController.idApplyAuth) {
                // Answered for this instance's own app, and for failures posted without an app
                // id. Closing the app and saving the discovery also check that the id matches.
                if (calledAppId == appId || calledAppId.isEmpty()) callback?.response(result)
                // Posted with this instance's appId for every non-silent result other than
                // idApplyAuth, whatever app id came with it.
                NotificationCenter.getInstance(currentAccount)
                    .postNotificationName(NotificationCenter.miniProgramPluginFinished, appId)

                if (result.code != OauthController.idNone) {
                    // The failure toast appears for any code other than idNone, even when the
                    // result belongs to another app id.
                    ToastUtils2.showToast(
                        "oauthFailure",
                        R.string.oauthFailure,
                        ApplicationLoader.applicationContext,
                        0
                    )
                    if (calledAppId == appId) {
                        MiniProgramUtils.closeApp(appId)
                    }
                }
                if (result.code == OauthController.idNone && appId == calledAppId)
                    MiniProgramReporter.saveAppletDiscovery(currentAccount, calledAppId)
            } else {
                if (appId == calledAppId) {
                    MiniProgramUtils.closeTopApp()
                    NotificationCenter.getInstance(currentAccount).postNotificationName(
                        NotificationCenter.showUserInfo
                    )
                }
            }
        } else if (id == NotificationCenter.closeOauthDialog) {
            // Carries the app id whose dialog was dismissed. The flag blocks a pending dialog and
            // is cleared by the next request.
            val calledAppId = args[0] as String
            if (calledAppId == appId)
                authCancelled = true
        }
    }

    override fun process(authParams: String, fragment: PluginCallback?) {

        try {

            callback = fragment
            authCancelled = false
            // Only the assignments and the post run inside the try. The posted block runs later on
            // the application handler, outside it, and reads authCancelled at that moment.
            ApplicationLoader.applicationHandler.post {
                if (!authCancelled) {
                    // Same routing as the payment plugin: a null context counts as installed and
                    // takes the dialog path.
                    if (!MiniProgramUtils.useExternalBrowser && (context == null || MiniProgramUtils.isPotatoInstalled(
                            context
                        ))
                    ) {
                        NotificationCenter.getInstance(currentAccount)
                            .postNotificationName(NotificationCenter.openOauthDialog, authParams)
                    } else {
                        NotificationCenter.getInstance(currentAccount)
                            .postNotificationName(NotificationCenter.callUpLaunchActivityForOauth, authParams)
                    }
                }
            }

        } catch (e: Exception) {
            FileLog.d("Oauthtoken" + e.message)
        }
    }
}
