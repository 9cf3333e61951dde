/*
 * Builds a WebView for one mini program and connects its page to native plugins. onCreateView
 * settles the app id, puts every plugin in a map under its name, then creates the WebView with
 * JavaScript on and the Bridge installed, and loads the page. Page calls arrive at Bridge.jsCall,
 * are looked up in that map, and are answered through answer, which moves to the UI thread. Three
 * plugins register observers when the view is created and unregister them in onDestroyView, before
 * the WebView is destroyed and cleared.
 */
package org.normebex.ui.miniProgram.activity

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.webkit.WebViewClient
import app.miniprogram.AppLanguagePlugin
import app.miniprogram.AppUrlPlugin
import app.miniprogram.AppVersionPlugin
import app.miniprogram.LaunchMiniProgramPlugin
import app.miniprogram.ClosePlugin
import app.miniprogram.LaunchMobileAppPlugin
import app.miniprogram.MobileAppInstalledPlugin
import app.miniprogram.NoFullScreenPlugin
import app.miniprogram.OpenUrlPlugin
import app.miniprogram.PaymentPlugin
import app.miniprogram.RequestOAuthPlugin
import app.miniprogram.ScanQRPlugin
import app.miniprogram.ShareToAppMessagePlugin
import app.miniprogram.SystemConfigPlugin
import com.jalvivo.mh.webapp_extensions.fragments.MainFragment
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.jalvivo.mh.webapps.Plugin
import org.json.JSONObject
import org.normebex.messenger.AndroidUtilities
import org.normebex.messenger.UserConfig
import org.normebex.ui.moment.MomentManager

/**
 * The web container of one mini program: loads the app's page from the mini-program server and
 * answers the page's bridge calls, messageHandlers.jsCall(name, param), with the plugin of that
 * name; the answer reaches the page as onNativeResponse(name, result).
 */
class MiniProgramFragment : MainFragment() {
    /**
     * Set by setAppID before the view is created; otherwise onCreateView fills it from the
     * arguments.
     */
    private var appId: String? = null
    private var closeButtonHidden = false
    private var onBackPressedListener: (() -> Unit)? = null
    /**
     * Keyed by each plugin's name; since the list is put in order, a later plugin with the same
     * name replaces an earlier one.
     */
    private val plugins = HashMap<String, Plugin>()
    /**
     * Kept apart from the map because these three hold observers that onDestroyView must
     * unregister.
     */
    private var oauthPlugin: RequestOAuthPlugin? = null
    private var paymentPlugin: PaymentPlugin? = null
    private var sharePlugin: ShareToAppMessagePlugin? = null
    /**
     * Null before onCreateView and after onDestroyView, so every caller reaches it through a safe
     * call.
     */
    var webView: WebView? = null
        private set

    fun setAppID(appId: String?) {
        this.appId = appId
    }

    fun setCloseButtonHidden(hidden: Boolean) {
        closeButtonHidden = hidden
    }

    fun setOnBackPressedListener(listener: () -> Unit) {
        onBackPressedListener = listener
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The setter wins over the app_id_key_ argument; with neither, the id is the empty string,
        // and every plugin and the page URL get that empty id.
        val id = appId ?: arguments?.getString("app_id_key_") ?: ""
        appId = id
        val account = UserConfig.selectedAccount
        @Suppress("UNCHECKED_CAST")
        val initParams = arguments?.getSerializable("initParams") as? HashMap<String, String>
        val appUrl = initParams?.get("app_url") ?: ""
        listOf(
            AppLanguagePlugin(), AppUrlPlugin(appUrl), AppVersionPlugin(), ClosePlugin(id),
            LaunchMobileAppPlugin(context), MobileAppInstalledPlugin(context), NoFullScreenPlugin(),
            OpenUrlPlugin(account, context, id), ScanQRPlugin(account, id), SystemConfigPlugin(account, context, id), LaunchMiniProgramPlugin(context, id),
            RequestOAuthPlugin(account, context, id).also { it.registerObservers(); oauthPlugin = it },
            PaymentPlugin(account, context, id).also { it.registerObservers(); paymentPlugin = it },
            ShareToAppMessagePlugin(id, account).also { it.registerObservers(); sharePlugin = it }
        ).forEach { plugins[it.name] = it }

        val web = WebView(requireContext())
        web.settings.javaScriptEnabled = true
        web.webViewClient = WebViewClient()
        // Installed before loadUrl so that the first page load can already call
        // messageHandlers.jsCall.
        web.addJavascriptInterface(Bridge(), "messageHandlers")
        web.loadUrl(MomentManager.getInstance().webAppUrl(id))
        webView = web
        return web
    }

    /**
     * JavascriptInterface methods run on a WebView background thread, not the UI thread, which is
     * why replies go through answer.
     */
    inner class Bridge {
        @JavascriptInterface
        fun jsCall(name: String, param: String?) {
            // An unknown name still gets a reply, an error object, so every call is answered.
            val plugin = plugins[name] ?: return answer(name, JSONObject().put("error", "unknown").toString())
            // A null param is passed on as an empty JSON object. A result already in JSON form (a
            // Gson JsonElement or a JSONObject) is sent as its text; anything else is serialised
            // by Gson.
            plugin.process(param ?: "{}") { result ->
                answer(name, if (result is JsonElement || result is JSONObject) result.toString() else Gson().toJson(result))
            }
        }
    }

    private fun answer(name: String, result: String) {
        AndroidUtilities.runOnUIThread {
            // The name is quoted as a string literal, while the result is spliced in as a JSON
            // expression: for name n and result {"ok":true} the page runs onNativeResponse("n",
            // {"ok":true}). If the view is already gone, the reply is dropped.
            webView?.evaluateJavascript("onNativeResponse(${JSONObject.quote(name)}, $result)", null)
        }
    }

    fun resumeAppAudio() {
        webView?.onResume()
    }

    fun pauseAppAudio() {
        webView?.onPause()
    }

    /** The page has no native video view in this container. */
    fun showingVideoViewInWeb(): Boolean = false

    fun floatingVideoView() {}

    fun screenOrientationChange(landscape: Boolean) {
        // The Kotlin Boolean is written into the script as true or false.
        webView?.evaluateJavascript("onOrientationChange && onOrientationChange($landscape)", null)
    }

    override fun onDestroyView() {
        // Observers are removed first, while the plugins still exist. The WebView is then
        // destroyed and the reference cleared, so any later answer, resume, pause or orientation
        // call does nothing.
        oauthPlugin?.unregisterObservers()
        paymentPlugin?.unregisterObservers()
        sharePlugin?.unregisterObservers()
        webView?.destroy()
        webView = null
        super.onDestroyView()
    }
}
