/*
 * Performs OAuth without user interaction by chaining OauthController calls through
 * NotificationCenter, each flagged silent. process parses the parameters and calls
 * fetchClientInfo. Client info then goes to authorizeClient, and an apply-auth response goes to
 * applyAuthAsync with the current user's id. A token is turned into an oauthResultReady post,
 * which this same class receives and passes to the callback. Every handler drops notifications
 * whose silent flag is false, leaving them to RequestOAuthPlugin, which builds its Plugin with the
 * same "requestOAuth" name. registerObservers must run first so that each step of the chain is
 * heard.
 */
package app.miniprogram

import android.content.Context
import com.jalvivo.mh.webapp_extensions.fragments.JsonUtils
import com.jalvivo.mh.webapps.Plugin
import org.normebex.messenger.ApplicationLoader
import org.normebex.messenger.FileLog
import org.normebex.messenger.NotificationCenter
import org.normebex.messenger.OauthParams
import org.normebex.messenger.OauthResult
import org.normebex.messenger.UserConfig
import org.normebex.ui.miniProgram.MiniProgramReporter
import org.normebex.ui.oauth.OauthController
import org.normebex.ui.oauth.model.AuthToken
import org.normebex.ui.oauth.model.OAuthModels

/**
 * 静默授权插件
 * 系统静默授权服务接口
 */
class SilentOAuthPlugin(
    private val currentAccount: Int,
    context: Context?,
    private var appId:String
) : Plugin("requestOAuth"), NotificationCenter.NotificationCenterDelegate {

    /**
     * Set by process and never cleared. Both the oauthResultReady handler and answerFailure answer
     * it.
     */
    private var callback: PluginCallback? = null
    var context: Context? = context
    private var cancelled = false

    fun registerObservers() {
        NotificationCenter.getInstance(currentAccount).addObserver(this, NotificationCenter.oauthResultReady)
        NotificationCenter.getInstance(currentAccount).addObserver(this, NotificationCenter.oauthClientInfoLoaded)
        NotificationCenter.getInstance(currentAccount).addObserver(this, NotificationCenter.oauthApplyAuthLoaded)
        NotificationCenter.getInstance(currentAccount).addObserver(this, NotificationCenter.oauthTokenLoaded)
    }

    fun unregisterObservers() {
        NotificationCenter.getInstance(currentAccount).removeObserver(this, NotificationCenter.oauthResultReady)
        NotificationCenter.getInstance(currentAccount).removeObserver(this, NotificationCenter.oauthClientInfoLoaded)
        NotificationCenter.getInstance(currentAccount).removeObserver(this, NotificationCenter.oauthApplyAuthLoaded)
        NotificationCenter.getInstance(currentAccount).removeObserver(this, NotificationCenter.oauthTokenLoaded)
    }

    override fun didReceivedNotification(id: Int, account: Int, vararg args: Any) {
        // Uses the same argument layout as RequestOAuthPlugin: result at index 0, app id at index
        // 1, silent flag at index 2.
        if (id == NotificationCenter.oauthResultReady) {
            val result = args[0] as OauthResult
            val calledAppId = if (args.size > 1) args[1] as String else ""
            val silent = args[2] as Boolean
            //非静默 不处理消息
            if (!silent) {
                return
            }
            // idApplyAuth results and results for other app ids are not answered here.
            if (result.code != OauthController.idApplyAuth && appId == calledAppId) {
                callback?.response(result)

                // Failures are only logged: no toast is shown and the app is not closed, unlike
                // the interactive plugin.
                if (result.code != OauthController.idNone) {
                    FileLog.d("silence oauth failed: code=${result.code} msg=${result.message}")
                }
                // Only a success for this appId is recorded with saveAppletDiscovery.
                if (result.code == OauthController.idNone && appId == calledAppId)
                    MiniProgramReporter.saveAppletDiscovery(currentAccount, calledAppId)
            }
        } else if (id == NotificationCenter.oauthClientInfoLoaded) {
            //appID获取成功
            val response = args[0] as OAuthModels.ThirdPartyClientResponse
            // In this notification the silent flag is at index 2, while oauthApplyAuthLoaded
            // carries it at index 1.
            val silent = args[2] as Boolean
            //非静默 不处理消息
            if (!silent) {
                return
            }
            OauthController.getInstance().authorizeClient(
                currentAccount,
                response,
                true
            )
        } else if (id == NotificationCenter.oauthApplyAuthLoaded) {
            //授权完成
            val response = args[0] as OAuthModels.ApplyAuthResponse
            val silent = args[1] as Boolean
            //非静默 不处理消息
            if (!silent) {
                return
            }
            // A failed apply-auth step becomes an idClientLoad result posted under
            // response.clientId. It reaches the callback only when that client id equals appId.
            if (!response.success) {
                val res = OauthResult()
                res.code = OauthController.idClientLoad
                res.message = "SessionId failed"
                NotificationCenter.getInstance(currentAccount)
                    .postNotificationName(NotificationCenter.oauthResultReady, res, response.clientId, true)
            } else {
                // Continues the chain with the current user of this account and silent set to
                // true.
                OauthController.getInstance().applyAuthAsync(
                    currentAccount,
                    response,
                    UserConfig.getInstance(
                        currentAccount
                    ).currentUser.id, true
                )
            }
        } else if (id == NotificationCenter.oauthTokenLoaded) {
            val response: AuthToken = args[0] as AuthToken
            // The app id at index 1 is passed on unchanged to the oauthResultReady post below.
            val calledAppId: String = if (args.size > 1) args[1] as String else ""
            val silent = args[2] as Boolean
            //非静默 不处理消息
            if (!silent) {
                return
            }
            //授权失败
            if (!response.success) {
                // Both outcomes become oauthResultReady posts, so the callback is answered only
                // through the handler at the top, never directly here.
                val res = OauthResult()
                res.code = OauthController.idClientLoad
                res.message = "Token failed"
                NotificationCenter.getInstance(currentAccount)
                    .postNotificationName(NotificationCenter.oauthResultReady, res, calledAppId, true)
            } else {
                val result = OauthResult()
                // The token's code string becomes the result code, and toInt throws if it is not a
                // decimal integer. The whole token is attached as data.
                result.code = response.code.toInt()
                result.message = response.message
                result.data = response
                NotificationCenter.getInstance(currentAccount)
                    .postNotificationName(NotificationCenter.oauthResultReady, result, calledAppId, true)
            }
        }
    }

    override fun process(authParams: String, fragment: PluginCallback?) {

        try {

            // Replaces any earlier caller. The outer try covers only this assignment and the post.
            callback = fragment
            ApplicationLoader.applicationHandler.post {
                // With empty parameters nothing is requested and the callback gets a failure.
                if (authParams.isEmpty()) {
                    answerFailure("Params empty")
                    return@post
                }
                // Only appid from the parsed parameters is used. Parsing runs later inside the
                // posted block, with its own try.
                val req: OauthParams = try {
                    JsonUtils.fromJson(authParams, OauthParams::class.java)
                } catch (e: Exception) {
                    FileLog.d("Oauthtoken" + e.message)
                    answerFailure("Params invalid")
                    return@post
                }
                // Starts the chain with the parsed appid and the silent flag set.
                OauthController.getInstance().fetchClientInfo(
                    currentAccount, req.appid,
                    true
                )
            }

        } catch (e: Exception) {
            FileLog.d("Oauthtoken" + e.message)
        }
    }

    /**
     * Answers the callback directly with idClientLoad and skips oauthResultReady, so no discovery
     * is saved and other listeners hear nothing. Example: empty authParams gives code idClientLoad
     * with message "Params empty".
     */
    private fun answerFailure(message: String) {
        val res = OauthResult()
        res.code = OauthController.idClientLoad
        res.message = message
        callback?.response(res)
    }
}
