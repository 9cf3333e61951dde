/*
 * Hosts a web page inside a fragment and lets that page call native features through a JavaScript
 * bridge named DalbeRiaJSBridge. Page calls arrive in JsBridge.invoke, which checks the page's
 * host against the host of the opening URL and then dispatches by name to JsBridgeHandler. Each
 * handler answers by evaluating a javascript: URL built by buildJsCall, keyed by the callback id
 * the page passed. Some answers arrive later and rely on state saved in fields: scan and share
 * requests keep their data and callback id for the permission result or for a NotificationCenter
 * event. File-chooser callbacks from the WebView are held until the photo picker, the system
 * picker, onActivityResult or the next onResume answers them.
 */
package org.normebex.ui

import agent.AgentWeb
import agent.DefaultWebClient
import agent.MiddlewareWebChromeBase
import agent.MiddlewareWebClientBase
import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.DownloadManager
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.graphics.Bitmap
import android.hardware.biometrics.BiometricPrompt
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.CancellationSignal
import android.os.Environment
import android.text.TextUtils
import android.util.Base64
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.DownloadListener
import android.webkit.JavascriptInterface
import android.webkit.JsPromptResult
import android.webkit.JsResult
import android.webkit.URLUtil
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.annotation.Keep
import androidx.core.content.FileProvider
import androidx.fragment.app.FragmentActivity
import x260ky.m720gs.a2m0t.wz00h.R
import com.google.gson.Gson
import org.json.JSONObject
import org.normebex.messenger.AndroidUtilities
import org.normebex.messenger.ApplicationLoader
import org.normebex.messenger.BiometricAuthentication
import org.normebex.messenger.BuildVars
import org.normebex.messenger.ClipboardArgs
import org.normebex.messenger.FileLog
import org.normebex.messenger.FriendInfo
import org.normebex.messenger.LaunchMiniProgram
import org.normebex.messenger.LocaleController
import org.normebex.messenger.MediaController
import org.normebex.messenger.NotificationCenter
import org.normebex.messenger.NotificationCenter.NotificationCenterDelegate
import org.normebex.messenger.OpenUrlArgs
import org.normebex.messenger.OpenViewArgs
import org.normebex.messenger.ShareArgs
import org.normebex.messenger.ToastUtils2
import org.normebex.messenger.UserObject
import org.normebex.messenger.camera.CameraController
import org.normebex.messenger.support.fingerprint.FingerprintSupport
import org.normebex.networkHealth.ui.BulletinHelper
import org.normebex.tgnet.TLRPC
import org.normebex.tgnet.TLRPC2
import org.normebex.ui.ActionBar.ActionBarView
import org.normebex.ui.ActionBar.BaseFragment
import org.normebex.ui.ActionBar.Theme
import org.normebex.ui.components.LayoutHelper
import org.normebex.ui.components.PasscodeVirtualView
import org.normebex.ui.miniProgram.MiniProgramReporter
import org.normebex.ui.miniProgram.MiniProgramUtils
import org.normebex.ui.moment.MomentManager
import org.normebex.ui.moment.ui.PhotoAlbumPicker
import org.normebex.ui.ptactivities.QrScanActivity
import org.normebex.ui.wallet.WalletActivity
import org.normebex.ui.wallet.WalletFragment
import org.normebex.ui.wallet.model.BuyCoinParams
import java.io.File
import java.io.FileOutputStream
import java.net.URLDecoder
import java.util.Locale
import java.util.concurrent.Executor

class VirtualCurrencyActivity(args: Bundle) : BaseFragment(args), NotificationCenterDelegate {
    private var context: Context? = null
    private var agentWeb: AgentWeb? = null
    /**
     * URL from the "url" argument, kept as given; currentUrl starts from it but follows later
     * navigation.
     */
    var originalUrl: String? = null
    /**
     * Updated on every intercepted navigation; the back handling and the "alipays" branch of the
     * action-bar back button read it.
     */
    var currentUrl: String? = null
    // Host of the page this screen was opened on: only its pages may use the bridge
    private var siteHost: String? = null
    private var pageTitle: String? = null

    /**
     * jsPrefix, bridgeFunction and the escaped arguments are joined by buildJsCall into one
     * javascript: URL that calls the page-side reply function.
     */
    private val jsPrefix = "javascript:"
    private val bridgeFunction = "window.DalbeRiaJSBridge._handleMessageFromDalbeRia"
    /**
     * Window property name under which jsBridge is exposed; the wrapper injected in onPageFinished
     * must use the same name.
     */
    private val bridgeName = "DalbeRiaJSBridge"
    private val jsBridgeHandler = JsBridgeHandler()
    private val jsBridge = JsBridge()
    private lateinit var passcodeView: PasscodeVirtualView
    /**
     * Last second argument forwarded for resetWalletPassword; a repeat that differs only in letter
     * case is not forwarded again.
     */
    private var lastScreenState = ""
    /**
     * scanJson and scanCallbackId are saved by "ScanQR" so the QR screen gets its options and the
     * later btcScanResult notification reaches the right page callback.
     */
    private var scanJson = ""
    private var scanCallbackId = ""
    /**
     * Kept so a share can be retried with the same data from onRequestPermissionsResultFragment
     * (request code 21).
     */
    private var shareArgs = ""
    private var shareCallbackId = ""
    /**
     * Sent back as "mode" in every auth result; authenticate sets it to "1" before the passcode
     * overlay is shown.
     */
    private var authMode = ""
    private var title = ""
    private var thirdParty = false
    private var showNav = true
    private var isOtc = false
    private var miniProgramAppId = ""
    private var fromMiniProgram = false
    private var fromBuyCoin = false
    private var webViewName = "WebView"
    private var enableMultiSelect = false

    /**
     * Set by onPageFinished and cleared by onReceivedError; openUrl reports it as errno one second
     * after opening a child screen.
     */
    private var pageLoaded = true
    /**
     * When true, onFragmentPause clears the WebView cache, including disk files.
     */
    var screenCaptureEnabled = false
    /**
     * fileUploadCallback serves the older single-file openFileChooser path; fileUploadCallbacks
     * serves onShowFileChooser. Each must get exactly one onReceiveValue and then be cleared.
     */
    private var fileUploadCallback: ValueCallback<Uri>? = null


    private var statusBarView: View? = null
    private var fileUploadCallbacks: ValueCallback<Array<Uri>>? = null
    var recordingBlocked = false
    /**
     * Bit 0x1 means a fingerprint sensor was found; bit 0x2 is set when the camera reports at
     * least one camera. The value goes to the page as a decimal string.
     */
    var biometricFlags = 0
    /**
     * Set before a "pt" link is handed to LaunchActivity and reset on every onResume.
     */
    private var resumeFromExternal = false
    var fullscreen = false


    /**
     * Answers a chooser callback that is still pending. For the multi-file form it passes -1
     * (equal to Activity.RESULT_OK) with no photos, so the page gets an empty array. The single
     * form gets null.
     */
    private fun clearFileChooser() {
        if (fileUploadCallbacks != null || fileUploadCallback != null) {
            if (fileUploadCallbacks != null) {
                onFileChooserResult(11, -1, null)
            } else if (fileUploadCallback != null) {
                fileUploadCallback!!.onReceiveValue(null)
                fileUploadCallback = null
            }
        }
    }

    private fun showBiometricPrompt() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val builder = BiometricPrompt.Builder(getParentActivity())
            builder.setTitle("recog")
            builder.setDescription("....")
            builder.setNegativeButton(
                "cancel",
                Executor { },
                DialogInterface.OnClickListener { _, _ -> }
            )
            val prompt = builder.build()
            val signal = CancellationSignal()
            signal.setOnCancelListener { }
            val callback = object : BiometricPrompt.AuthenticationCallback() {}
            prompt.authenticate(signal, Executor { }, callback)
        }
    }

    /**
     * Posted on every pause of a screen opened with fromBuyCoin, not only when it closes.
     */
    private fun notifyFinish() {
        getNotificationCenter().postNotificationName(NotificationCenter.buyCoinFinished)
    }

    /**
     * Tells mini-program listeners that this app id's screen is going away: first closeMiniProgram
     * with the id, then the general miniProgramClosed.
     */
    private fun notifyRefresh() {
        getNotificationCenter().postNotificationName(NotificationCenter.closeMiniProgram, miniProgramAppId)
        getNotificationCenter().postNotificationName(NotificationCenter.miniProgramClosed)
    }


    /**
     * FLAG_SECURE keeps the window out of screenshots, screen recording and the recents preview.
     * Errors, such as having no parent activity, are only printed.
     */
    private fun setSecureFlag(secure: Boolean) {
        try {
            if (secure) {
                getParentActivity().window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE)
            } else {
                getParentActivity().window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    @SuppressLint("CheckResult")
    fun applySecureWebViewAnnotated(webView: WebView) {
    }

    /**
     * Handles the system image picker started by onPickerClosed with request 11. Any non-OK result
     * answers both callback kinds with null. An OK result wraps the single returned Uri in a
     * one-element array for the multi-file callback, or passes it as-is to the single one.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode != Activity.RESULT_OK) {
            if (fileUploadCallbacks != null) {
                fileUploadCallbacks!!.onReceiveValue(null)
                fileUploadCallbacks = null
            }
            if (fileUploadCallback != null) {
                fileUploadCallback!!.onReceiveValue(null)
                fileUploadCallback = null
            }
        } else if (requestCode == 11) {
            val uri = data?.data
            if (fileUploadCallbacks != null) {
                fileUploadCallbacks!!.onReceiveValue(if (uri != null) arrayOf(uri) else null)
                fileUploadCallbacks = null
            }
            if (fileUploadCallback != null) {
                fileUploadCallback!!.onReceiveValue(uri)
                fileUploadCallback = null
            }
        }
    }

    /**
     * Mini-program screens always close on back after notifying listeners. Otherwise an open
     * passcode overlay is hidden first, and only then does the WebView history get a turn.
     */
    override fun onBackPressed(): Boolean {
        if (fromMiniProgram) {
            notifyRefresh()
            finishFragment()
            return true
        }

        if (passcodeView.visibility == View.VISIBLE) {
            passcodeView.visibility = View.GONE
            return false
        }

        // The history item is read before agentWeb.back() runs, so the comparison below uses the
        // page shown before going back.
        val web = agentWeb?.webCreator?.webView
        val list = web?.copyBackForwardList()
        val item = list?.currentItem
        val originalUrl = item?.originalUrl

        if (agentWeb != null && agentWeb!!.back() && currentUrl + "#/home" != originalUrl) {
            return false
        }

        return super.onBackPressed()
    }

    /**
     * Steps back in history, then reloads after 100 ms so the earlier page is fetched again rather
     * than shown from its saved state.
     */
    fun goBackWeb() {
        agentWeb?.webCreator?.webView?.goBack()
        fragmentView.postDelayed({
            reloadWeb()
        }, 100)
    }

    /**
     * Every observer added here has a matching removal in onFragmentDestroy; cameraInitialized
     * uses the global center in both places.
     */
    override fun onFragmentCreate(): Boolean {
        getGlobalNotificationCenter().addObserver(this, NotificationCenter.cameraInitialized)
        getNotificationCenter().addObserver(this, NotificationCenter.btcScanResult)

        getNotificationCenter().addObserver(this, NotificationCenter.resetWalletPassword)
        getNotificationCenter().addObserver(this, NotificationCenter.screenCaptured)
        getNotificationCenter().addObserver(this, NotificationCenter.screenRecording)
        return true
    }

    /**
     * Clears FLAG_SECURE on every pause so screens shown over or after this one are not left
     * secured; setSlideable3 can turn it back on.
     */
    override fun onFragmentPause() {
        if (screenCaptureEnabled) {
            agentWeb?.webCreator?.webView?.clearCache(true)
        }
        setSecureFlag(false)

        if (getParentActivity() != null) {
            AndroidUtilities.removeAdjustResize(getParentActivity(), classGuid)
        }
        if (fromBuyCoin) notifyFinish()
    }

    // The page and its observers stay while a screen it opened (a scanner, a picker) is on top
    override fun onFragmentDestroy() {
        agentWeb?.webLifeCycle?.onDestroy()
        getGlobalNotificationCenter().removeObserver(this, NotificationCenter.cameraInitialized)
        getNotificationCenter().removeObserver(this, NotificationCenter.btcScanResult)
        getNotificationCenter().removeObserver(this, NotificationCenter.resetWalletPassword)
        getNotificationCenter().removeObserver(this, NotificationCenter.screenCaptured)
        getNotificationCenter().removeObserver(this, NotificationCenter.screenRecording)
        super.onFragmentDestroy()
    }

    /**
     * Reads the arguments, sets up the action bar, and builds the layout, the WebView clients, the
     * AgentWeb instance with the bridge, and the passcode overlay. The first URL is loaded before
     * the method returns.
     */
    @SuppressLint("JavascriptInterface")
    override fun onCreateView(context: Context?): View {

        // The action bar stays frozen unless the title/nav check below unfreezes it.
        this.actionBar.freezeLayout()

        // ── Parse intent arguments — action bar visibility and menu ──
        val args = arguments
        if (args != null) {
            isOtc = args.getBoolean("isOTC", false)
            showNav = args.getBoolean("showNav", true)
            thirdParty = args.getBoolean("thirdParty", false)
            fromMiniProgram = args.getBoolean("fromMiniProgram", false)
            fromBuyCoin = args.getBoolean("fromBuyCoin", false)
            miniProgramAppId = args.getString("miniProgramAppId", "")
            swipeBackEnabled = args.getBoolean("swipeBackEnabled", true)
            title = args.getString("title", "")
            enableMultiSelect = args.getBoolean("enableMultilSelectFile", false)
        }



        // The bar is shown either when showNav is set and a title was given, or for third-party
        // pages. Example: showNav true with an empty title and thirdParty false leaves it frozen.
        if ((showNav && title.isNotEmpty())
            || thirdParty) {

            this.actionBar.unfreezeLayout()


            this.actionBar.setBackIconResource(R.drawable.ic_ab_back)
            this.actionBar.setAllowTitleUpdates(true)
            if (title.isEmpty() && thirdParty) title =
                LocaleController.getString("", R.string.webpage)
            this.actionBar.setTitle(title)

            this.actionBar.setMenuListener(object : ActionBarView.ActionBarMenuListener() {
                override fun onMenuItemClick(i: Int) {
                    // Item -1 is the back icon. On an "alipays" URL it steps back in the WebView
                    // and clears currentUrl instead of closing, so the next press closes the
                    // screen.
                    when (i) {
                        -1 -> {
                            if (currentUrl != null) {
                                if (currentUrl?.startsWith("alipays") == true) {
                                    val web = agentWeb?.webCreator?.webView
                                    if (web!!.canGoBack()) {
                                        agentWeb?.webCreator?.webView?.goBack()
                                    }
                                    currentUrl = ""
                                    return
                                }
                            }
                            finishFragment()
                        }
                    }
                }
            })
        }

        this.context = context

        val layout = View.inflate(context, R.layout.activity_virtual_currency, null) as LinearLayout
        layout.orientation = LinearLayout.VERTICAL
        fragmentView = layout

        // When no action bar is shown, a view of status-bar height sits above the WebView so the
        // page does not draw under the status bar.
        if (this.actionBar.getVisibility() == View.GONE && AndroidUtilities.statusBarHeight != 0) {
            statusBarView = View(context)
            statusBarView!!.setBackgroundResource(R.drawable.currency_statusbar_bg)
            val layoutParams =
                RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AndroidUtilities.statusBarHeight)
            layout.addView(statusBarView, layoutParams)
        }


        // Remote WebView debugging follows the build's debug flag.
        WebView.setWebContentsDebuggingEnabled(BuildVars.DEBUG_VERSION)

        val webViewClient: MiddlewareWebClientBase = object : MiddlewareWebClientBase() {
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            }

            // The injected script wraps the native bridge object in a plain JS object. invoke
            // still forwards to Java, and _handleMessageFromDalbeRia looks up
            // window._bridgeCallbacks[id], calls it once and deletes it. The wrapper is skipped
            // when the native object is absent or already wrapped.
            override fun onPageFinished(view: WebView?, url: String?) {
                pageLoaded = true

                // Inject JavaScript bridge wrapper — idempotent, safe for re-injection
                view?.evaluateJavascript(
                    """(function() {
    var _n = window.DalbeRiaJSBridge;
    if (!_n || window.DalbeRiaJSBridge._handleMessageFromDalbeRia) return;
    window.DalbeRiaJSBridge = {
        invoke: function(m, a, id, t) { return _n.invoke(m, a, id, t); },
        _handleMessageFromDalbeRia: function(id, data) {
            var fn = window._bridgeCallbacks && window._bridgeCallbacks[id];
            if (fn) { fn(data); delete window._bridgeCallbacks[id]; }
        }
    };
    window._bridgeCallbacks = {};
})();""",
                    null
                )
            }

            @SuppressLint("NewApi")
            override fun onReceivedError(
                view: WebView?,
                request: Int,
                description: String?,
                failingUrl: String?
            ) {
                super.onReceivedError(view, request, description, failingUrl)
                // Marks the load as failed for the delayed errno report in openUrl.
                pageLoaded = false
            }

            @SuppressLint("NewApi")
            override fun shouldOverrideUrlLoading(
                view: WebView?,
                request: WebResourceRequest?,
            ): Boolean {
                // Every intercepted URL becomes currentUrl, including ones handed to other apps.
                val url = request?.url.toString()
                currentUrl = url
                // http and https URLs are loaded again through AgentWeb's loader; every other
                // scheme leaves the WebView and is answered with true.
                if (!url.startsWith("http:") && !url.startsWith("https:")) {
                    if (url.startsWith("mailto:")) {
                        val i = Intent(Intent.ACTION_SENDTO)
                        i.data = Uri.parse(url)
                        if (url.contains("subject=", true)) {
                            // Example: "mailto:x?subject=Hi%20there&body=Text" gives
                            // "Hi%20there&body=Text", which decodes to "Hi there&body=Text" and
                            // splits into subject "Hi there" and text "Text". The intent data is
                            // then replaced by a bare "mailto:".
                            val tli = url.split("subject=", ignoreCase = true)[1]
                            if (tli.isNotEmpty()) {
                                val reciveUrl = URLDecoder.decode(tli, "UTF-8")
                                val thus = reciveUrl.split("&body=")
                                i.data = Uri.parse("mailto:")
                                i.putExtra(Intent.EXTRA_SUBJECT, thus[0])
                                if (thus.size > 1) {
                                    i.putExtra(Intent.EXTRA_TEXT, thus[1])
                                }
                                i.putExtra(Intent.EXTRA_EMAIL, "")
                            }

                        }
                        // The intent is started only if some app can handle it; otherwise a toast
                        // is shown.
                        if (i.resolveActivity(this@VirtualCurrencyActivity.context?.packageManager!!) != null) {
                            getParentActivity().startActivity(i)
                        } else {
                            ToastUtils2.showToast(
                                "NoInstallEmail",
                                R.string.NoInstallEmail,
                                this@VirtualCurrencyActivity.context,
                                1
                            )
                        }
                        return true
                    } else if (!TextUtils.isEmpty(url)) {
                        val uri = Uri.parse(url)
                        // The "pt" scheme is handed back into this app through
                        // LaunchActivity.handleIntent; any other scheme goes to an outside app.
                        if (uri != null && "pt" == uri.scheme) {
                            try {
                                resumeFromExternal = true
                                val intent = Intent(Intent.ACTION_VIEW, uri)
                                (getParentActivity() as LaunchActivity).handleIntent(intent)
                            } catch (e: Exception) {
                                FileLog.e(e)
                            }
                        } else {
                            try {
                                val intent = Intent(Intent.ACTION_VIEW, uri)
                                (getParentActivity() as LaunchActivity).startActivity(intent)
                                // After a successful hand-off the WebView steps back, except for
                                // "weixin" links, so the page that triggered the link stays in
                                // front.
                                if (!url.startsWith("weixin")) {
                                    val web = agentWeb?.webCreator?.webView
                                    if (web!!.canGoBack()) {
                                        agentWeb?.webCreator?.webView?.goBack()
                                    }
                                }
                            } catch (e: Exception) {
                                if (url.startsWith("weixin")) {
                                    ToastUtils2.showToast(
                                        "NoInstallWeChat",
                                        R.string.NoInstallWeChat,
                                        this@VirtualCurrencyActivity.context,
                                        1
                                    )
                                }

                            }
                            return true
                        }
                        return true
                    }
                } else {
                    agentWeb?.urlLoader?.loadUrl(url)
                    return true
                }
                return super.shouldOverrideUrlLoading(view, request)
            }
        }
        val webChromeClient: MiddlewareWebChromeBase = object : MiddlewareWebChromeBase() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
            }

            override fun onCloseWindow(window: WebView?) {
                super.onCloseWindow(window)
            }

            // Alerts, prompts and confirms are answered right away with confirm() and nothing is
            // shown. A prompt therefore returns no typed value, and a confirm always counts as
            // accepted.
            override fun onJsAlert(
                view: WebView?,
                url: String?,
                message: String?,
                result: JsResult?
            ): Boolean {
                // 屏蔽js的 alert
                result!!.confirm()
                return true
            }

            override fun onJsPrompt(
                view: WebView?,
                url: String?,
                message: String?,
                defaultValue: String?,
                result: JsPromptResult?
            ): Boolean {
                result!!.confirm()
                return true
            }

            override fun onJsConfirm(
                view: WebView?,
                url: String?,
                message: String?,
                result: JsResult?
            ): Boolean {
                // 屏蔽js confirm
                result!!.confirm()
                return true
            }

            // The multi-file callback is stored until the picker, onActivityResult or
            // clearFileChooser answers it; returning true tells the WebView the chooser is being
            // handled.
            override fun onShowFileChooser(
                webView: WebView?,
                filePathCallback: ValueCallback<Array<Uri>>?,
                fileChooserParams: WebChromeClient.FileChooserParams?
            ): Boolean {
                fileUploadCallbacks = filePathCallback!!
                launchImagePicker()
                return true
            }

            override fun openFileChooser(
                uploadMsg: ValueCallback<Uri>,
                acceptType: String,
                capture: String
            ) {
                fileUploadCallback = uploadMsg
                launchImagePicker()
            }
        }
        // With no "url" argument the moment home URL is used; siteHost is taken after this
        // fallback.
        originalUrl = arguments.getString("url")
        currentUrl = originalUrl
        if (currentUrl == null) {
            currentUrl =
                MomentManager.getInstance().getHomeUrl()

        }
        // Only the host is kept: a page on the same host with another path or scheme still passes
        // the bridge check in JsBridge.invoke.
        siteHost = Uri.parse(currentUrl ?: "").host
        if (isOtc) {
            this.actionBar.setBackIconResource(R.drawable.ic_clean)
        }


        // jsBridge is registered as window.DalbeRiaJSBridge before the first load. DISALLOW keeps
        // links from opening pages outside this WebView.
        agentWeb = AgentWeb.with(getParentActivity())
            .setAgentWebParent(layout, LayoutHelper.createLinear(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            .useDefaultIndicator()
            .useMiddlewareWebClient(webViewClient)
            .useMiddlewareWebChrome(webChromeClient)
            .setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays.DISALLOW)
            .addJavascriptInterface(bridgeName, jsBridge)
            .setPermissionInterceptor { _, _, _ -> false }
            .createAgentWeb()
            .ready()
            .go(currentUrl)

        // Only URLs ending in ".apk" are acted on; other downloads offered by the page are
        // ignored.
        agentWeb?.webCreator?.webView?.setDownloadListener(ApkDownloadListener())


        passcodeView = fragmentView.findViewById(R.id.passcodeView)
        // Every outcome of the passcode overlay is sent to the page through sendAuthResult, using
        // the callback id saved by authenticate.
        passcodeView.setDelegate(object : PasscodeVirtualView.PasscodeDelegate {
            override fun onSuccess() {
                jsBridgeHandler.sendAuthResult("success")
            }

            // Always false, so the overlay itself never accepts a typed passcode through this
            // delegate.
            override fun onCheckPasscode(passcode: String?): Boolean {
                return false
            }

            override fun onLocked(errorStage: Int) {
                jsBridgeHandler.sendAuthResult("locked")
            }

            override fun cancel() {
                jsBridgeHandler.sendAuthResult("cancel")
            }

            override fun onFailed() {
                jsBridgeHandler.sendAuthResult("failed")
            }
        })
        passcodeView.visibility = View.GONE

        return fragmentView
    }

    /**
     * Forwards native events to the page. Scan results go to the id saved by "ScanQR"; wallet and
     * screen events go to the fixed id "notify".
     */
    override fun didReceivedNotification(id: Int, account: Int, vararg args: Any) {
        if (id == NotificationCenter.cameraInitialized) {
            if (CameraController.getInstance().getCameraCount() > 0){
                // Sets only bit 0x2; sendFingerprintSupport later resets the whole value to 0.
                biometricFlags = biometricFlags or 0x2
            }
        } else if (id == NotificationCenter.btcScanResult) {
            // The result text is placed inside the JSON without escaping; only the whole payload
            // is escaped by buildJsCall.
            val result = args[0] as String
            val formatResultJson = """{"result":"$result"}"""

            val callback = buildJsCall(scanCallbackId, formatResultJson)
            agentWeb?.jsAccessEntrace?.callJs(callback) { s -> org.normebex.messenger.FileLog.d("btcScanResult:" + s) }
        } else if (id == NotificationCenter.resetWalletPassword) {

            val jsonData = args[0] as String
            val pass = args[1] as String

            // Example: "on" followed by "ON" forwards only the first, because the comparison
            // ignores case.
            if (!lastScreenState.equals(pass, ignoreCase = true)){
                lastScreenState = pass

                val callback = buildJsCall("notify", jsonData)
                agentWeb?.jsAccessEntrace?.callJs(callback) { s -> org.normebex.messenger.FileLog.d("resetWalletPassword:" + s) }
            }


        } else if (id == NotificationCenter.screenCaptured) {
            // Only the event type goes to the page; the path argument is not sent.
            val path = args[0] as String
            val formatResultJson = """{"type":"screen_capture"}"""
            val callback = buildJsCall("notify", formatResultJson)
            agentWeb?.jsAccessEntrace?.callJs(callback) { s -> org.normebex.messenger.FileLog.d("screenCapcherNotify:" + s) }
        } else if (id == NotificationCenter.screenRecording) {
            val path = args[0] as String
            val formatResultJson = """{"type":"screen_recording"}"""
            val callback = buildJsCall("notify", formatResultJson)
            agentWeb?.jsAccessEntrace?.callJs(callback) { s -> org.normebex.messenger.FileLog.d("recordScreenNotify:" + s) }
        }
    }

    private fun reloadWeb() {
        agentWeb?.webCreator?.webView?.reload()
    }

    /**
     * Request 20 is the camera request from scanQr, and request 21 retries the saved share. A
     * denial does nothing and leaves the page's callback unanswered.
     */
    override fun onRequestPermissionsResultFragment(requestCode: Int, permissions: Array<String>?, grantResults: IntArray?) {
        super.onRequestPermissionsResultFragment(requestCode, permissions, grantResults)
        if (requestCode == 20) {
            if (grantResults != null && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                jsBridgeHandler.openQrScanner()
            }
        } else if (requestCode == 21) {
            if (grantResults != null && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                jsBridgeHandler.shareToThirdParty(shareCallbackId, shareArgs)
            }
        }
    }

    /**
     * Each resume locks portrait, reapplies adjust-resize and the status-bar style, and answers
     * any chooser callback still waiting.
     */
    override fun onResume() {
        super.onResume()
        resumeFromExternal = false
        agentWeb?.webLifeCycle?.onResume()
        if (getParentActivity() != null) {
            AndroidUtilities.requestAdjustResize(getParentActivity(), classGuid)
        }
        AndroidUtilities.applyStatusBarStyle(getParentActivity())
        getParentActivity().requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        clearFileChooser()
    }

    /**
     * Builds the argument list ("id","data"); for example id "7" and data {"a":"b"} become
     * ("7","{\"a\":\"b\"}");.
     */
    private fun buildJsArgs(callbackId: String, rspData: String): String {
        return String.format(
            Locale.US,
            "(\"%s\",\"%s\");",
            escapeJs(callbackId),
            escapeJs(rspData)
        )
    }

    /**
     * Result has the form
     * javascript:window.DalbeRiaJSBridge._handleMessageFromDalbeRia("id","data");, ready for
     * callJs.
     */
    private fun buildJsCall(callbackId: String, rspData: String): String {
        return String.format(
            Locale.US,
            "%s%s%s",
            jsPrefix,
            bridgeFunction,
            buildJsArgs(callbackId, rspData)
        )
    }

    /**
     * Backslashes are doubled before quotes are escaped; the other order would double the
     * backslashes just added in front of quotes.
     */
    private fun escapeJs(s: String): String {
        return s.replace("\\", "\\\\").replace("\"", "\\\"")
    }

    private fun onFileChooserResult(flags: Int, resultCode: Int, photos: List<String>?) {
        if (flags == 11 && fileUploadCallbacks != null) {
            val uris = ArrayList<Uri>()
            if (resultCode == Activity.RESULT_OK && photos != null) {
                for (i in photos.indices) {
                    val file = File(photos[i])
                    uris.add(Uri.fromFile(file))
                }
            }

            // An empty array, not null, is what the page receives when no photos were passed.
            fileUploadCallbacks!!.onReceiveValue(uris.filterNotNull().toTypedArray())

            fileUploadCallbacks = null
            fileUploadCallback = null
        }
    }

    private fun openImagePicker() {
        launchImagePicker()
    }

    /**
     * Opens the in-app album picker for either chooser form. Closing it without choosing falls
     * back to the system image picker.
     */
    private fun launchImagePicker() {
        val fragment = PhotoAlbumPicker(true, false, false, null)
        fragment.setDelegate(object : PhotoAlbumPicker.PhotoAlbumPickerListener {
            override fun onPhotosSelected(
                photos: ArrayList<String>?,
                captions: ArrayList<String>?,
                ids: ArrayList<Int>?,
                videos: ArrayList<MediaController.MediaEntry>?,
                groupedMedia: ArrayList<ArrayList<TLRPC.MessageEntity>>?,
                gifs: ArrayList<MediaController.PhotoEntry>?,
                uphoto: HashMap<Int, MediaController.MediaEntry>?
            ) {
                // A null list answers nothing. The single-file form gets the first path parsed
                // as-is, without a file scheme, and an empty list would fail on index 0.
                if (photos != null) {
                    val chooseResult = photos.toList()
                    if (fileUploadCallbacks == null && fileUploadCallback == null) {
                        return
                    } else if (fileUploadCallbacks != null) {
                        onFileChooserResult(11, -1, chooseResult)
                    } else if (fileUploadCallback != null) {
                        fileUploadCallback!!.onReceiveValue(Uri.parse(chooseResult[0]))
                        fileUploadCallback = null
                    }
                }
            }

            // Starts the system picker with request 11; its result arrives in onActivityResult.
            override fun onPickerClosed() {
                try {
                    val intent = Intent(Intent.ACTION_PICK)
                    intent.type = "image/*"
                    val chooser = Intent.createChooser(intent, null as String?)
                    startActivityForResult(chooser, 11)
                } catch (e: Exception) {
                    FileLog.e(e)
                }
            }
        })
        presentFragment(fragment)
    }






    /**
     * Hands .apk links to the system DownloadManager, saved under public Downloads with a name
     * guessed from the URL, content disposition and MIME type.
     */
    inner class ApkDownloadListener : DownloadListener {
        override fun onDownloadStart(
            url: String?,
            userAgent: String?,
            contentDisposition: String?,
            mimetype: String?,
            contentLength: Long
        ) {
            if (url != null && url.endsWith(".apk")) {
                val req = DownloadManager.Request(Uri.parse(url))

                req.allowScanningByMediaScanner()
                req.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                req.setDestinationInExternalPublicDir(
                    Environment.DIRECTORY_DOWNLOADS,
                    URLUtil.guessFileName(url, contentDisposition, mimetype)
                ) //Name of file
                val dm = this@VirtualCurrencyActivity.context!!
                    .getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager

                dm.enqueue(req)
                ToastUtils2.showToast(
                    "Downloading",
                    R.string.Downloading,
                    this@VirtualCurrencyActivity.context,
                    1
                )

                // Steps the WebView back after enqueueing so the page that started the download
                // stays shown.
                val web = agentWeb?.webCreator?.webView
                if (web!!.canGoBack()) {
                    agentWeb?.webCreator?.webView?.goBack()
                }
            }
        }
    }

    /**
     * Gson fills these fields by name from the setSlideable payload, so the exact keys "slideable"
     * and "NoCapture" must match; missing keys leave false.
     */
    @Keep
    class JsBean {
        var slideable:Boolean=false
        var NoCapture: Boolean = false
    }

    /**
     * Holds one handler per bridge method. Each reads its JSON data with the shared Gson and
     * replies through buildJsCall to the callback id it was given.
     */
    inner class JsBridgeHandler() {

        private var gson: Gson = Gson()
        private var biometricAuthentication: BiometricAuthentication?=null
        private var callbackId:String=""
        fun getGson(): Gson {
            return gson
        }

        fun setGson(gson: Gson) {
            this.gson = gson
        }

        fun getAuthCallbackId(): String {
            return callbackId
        }

        fun setAuthCallbackId(authCallbackId: String) {
            this.callbackId = authCallbackId
        }

        /**
         * Saves the callback id, sets mode "1" and shows the passcode overlay with the page's
         * tips. A device that has a sensor but no enrolled fingerprints gets "notset" instead.
         * Parse errors are only logged, and the page then gets no answer.
         */
        fun authenticate(callback: String, data: String) {
            try {
                biometricAuthentication = gson.fromJson(data, BiometricAuthentication::class.java)
                callbackId = callback
                val support = FingerprintSupport.from(ApplicationLoader.applicationContext)

                authMode = "1"
                if (support.isHardwareDetected()) {
                    if (!support.hasEnrolledFingerprints()) {
                        sendAuthResult("notset")
                        return
                    }
                }

                if ("1" == authMode) {
                    passcodeView.showAuth(biometricAuthentication!!.auth_tips)
                }
            } catch (e: Exception) {
                FileLog.e(e)
            }
        }
        /**
         * Builds {"result":"<result>","mode":"<authMode>"}, for example
         * {"result":"cancel","mode":"1"}, and sends it to the id saved by authenticate.
         */
        fun sendAuthResult(result: String) {
            val argBuilder = StringBuilder()
            argBuilder.append("{")
            argBuilder.append("\"result\":\"").append(result).append("\"")
            argBuilder.append(",")
            argBuilder.append("\"mode\":\"").append(authMode).append("\"")
            argBuilder.append("}")
            agentWeb?.jsAccessEntrace?.callJs(
                buildJsCall(
                    callbackId,
                    argBuilder.toString()
                )
            ){s -> org.normebex.messenger.FileLog.d("checkAuthentication: " + s)}
        }


        /**
         * Closes only after the empty reply to the page has been evaluated, because finishing runs
         * inside the callJs result callback. A "from" of "game" also posts gameWebViewClosed with
         * the opener's callbackId.
         */
        fun closeView(s: String) {
            agentWeb?.jsAccessEntrace?.callJs(
                buildJsCall(
                    s,
                    ""
                )
            ){
                if (arguments.getString("from") == "game") {
                    getNotificationCenter().postNotificationName(
                        NotificationCenter.gameWebViewClosed,
                        arguments.getString("callbackId")
                    )
                }
                if (fromMiniProgram) {
                    notifyRefresh()
                }
                finishFragment()
            }
        }


        /**
         * Acts only on target "POTATO" with path "/buyCoin". For example "/buyCoin?orderID=42"
         * opens WalletFragment with orderNo "42", while a missing or empty orderID opens
         * WalletActivity with the coinType query value. Other inputs get no reply.
         */
        fun openView(callback: String, data: String) {
            val args: OpenViewArgs = gson.fromJson(data, OpenViewArgs::class.java)
            if ("POTATO" == args.target) {
                val u = Uri.parse(args.href)
                if ("/buyCoin" == u.path) {
                    val orderID = u.getQueryParameter("orderID")
                    if (orderID == null ||  orderID.isEmpty()) {
                        val walletActivity = WalletActivity()
                        val args = Bundle()
                        args.putString(
                            "coinType",
                            u.getQueryParameter("coinType")
                        )
                        walletActivity.setArguments(args)
                        presentFragment(walletActivity)
                    } else {
                        val params = Bundle()
                        val buyParams = BuyCoinParams()
                        buyParams.orderNo = orderID
                        params.putSerializable("buyInfo", buyParams)
                        val fragment = WalletFragment()
                        fragment.setArguments(params)
                        presentFragment(fragment)
                    }
                    agentWeb?.jsAccessEntrace?.callJs(
                        buildJsCall(
                            callback,
                            ""
                        )
                    ) { s -> org.normebex.messenger.FileLog.d("openURL result:" + s) }
                }
            }
        }

        /**
         * Opens the mini program by id and name, records the open, and then replies with empty
         * data; a null parse result gets no reply.
         */
        fun launchMiniProgram(callback: String, data: String) {
            val argBase = gson.fromJson(data, LaunchMiniProgram::class.java)
            if(argBase!=null){
                MiniProgramUtils.openMiniProgramByName(getParentActivity() as FragmentActivity, argBase.appId, argBase.appName)
                MiniProgramReporter.reportAppOpen(argBase.appId, 19)
                agentWeb?.jsAccessEntrace?.callJs(
                    buildJsCall(
                        callback,
                        ""
                    )
                ){s -> org.normebex.messenger.FileLog.d("launchMiniProgram result:" + s)}

            }

        }

        /**
         * Reports "true" whenever no exception is thrown, even if the clipboard service could not
         * be obtained.
         */
        @SuppressLint("MissingPermission")
        fun setClipboardData(callbackId: String, data: String) {
            try {
                val clipJson = gson.fromJson(data, ClipboardArgs::class.java)
                val clipboardManager = context?.getSystemService(Context.CLIPBOARD_SERVICE)
                val cm = clipboardManager as? ClipboardManager
                cm?.setPrimaryClip(ClipData.newPlainText(clipJson.type, clipJson.data))
                agentWeb?.jsAccessEntrace?.callJs(
                    buildJsCall(
                        callbackId,
                        "{\"result\":\"${ true }\"}"
                    )
                ){s -> org.normebex.messenger.FileLog.d("setClipboardData result:" + s)}
            } catch (e: Exception) {
                FileLog.e(e)
            }

        }

        /**
         * Answers only when a context is present, with the online state as a quoted "true" or
         * "false".
         */
        fun sendNetworkState(callback: String) {
            if (this@VirtualCurrencyActivity.context != null) {
                val formatResultJson = """{"result":"${AndroidUtilities.isNetworkOnline(
                    this@VirtualCurrencyActivity.context
                )}"}"""
                FileLog.d("netWorkConnected result:" + AndroidUtilities.isNetworkOnline(this@VirtualCurrencyActivity.context))
                agentWeb?.jsAccessEntrace?.callJs(
                    buildJsCall(
                        callback,
                        formatResultJson
                    )
                ){s -> org.normebex.messenger.FileLog.d("netWorkConnected:" + s)}
            }
        }

        fun sendVersion(callback: String) {
            val formatResultJson = """{"result":"${BuildVars.getVersion()}"}"""
            agentWeb?.jsAccessEntrace?.callJs(
                buildJsCall(
                    callback,
                    formatResultJson
                )
            ){s -> org.normebex.messenger.FileLog.d("result:" + s)}
        }

        /**
         * Sends the phone only when the user's phone is visible, otherwise "". A null phone or
         * user ends up as the text "null", for example {"phoneNumber":"null"}.
         */
        fun sendPhoneNumber(callback: String) {
            val phone: String?
            phone = if (UserObject.isPhoneVisible(getUserConfig().getCurrentUser())) {
                if (getUserConfig().getCurrentUser() == null) {
                    null
                } else {
                    getUserConfig().getCurrentUser()?.phone
                }
            } else {
                ""
            }
            val formatResultJson = """{"phoneNumber":"$phone"}"""
            agentWeb?.jsAccessEntrace?.callJs(
                buildJsCall(
                    callback,
                    formatResultJson
                )
            ){s -> org.normebex.messenger.FileLog.d("getUserPhoneNumber" + s)}
        }

        /**
         * Looks up the "user_id" argument (default 0) and answers only if that user is known, with
         * id and names serialized by Gson.
         */
        fun sendFriendInfo(callback: String) {
            val userId = arguments?.getInt("user_id", 0)
            val user = getMessagesController().getUser(userId)
            if (user != null) {
                val id = user.id
                val firstName = user.first_name
                val lastName = user.last_name
                val friendInfo = FriendInfo(id, firstName, lastName)
                val formatResultJson = Gson().toJson(friendInfo)
                agentWeb?.jsAccessEntrace?.callJs(
                    buildJsCall(
                        callback,
                        formatResultJson
                    )
                ){s -> org.normebex.messenger.FileLog.d("getFriendInfo: " + s)}
            }
        }

        fun openQrScanner() {
            val scanActivity = QrScanActivity()
            val bundle = Bundle()
            bundle.putBoolean("isBtc", true)
            bundle.putString("scanJson", scanJson)
            scanActivity.setArguments(bundle)
            presentFragment(
                scanActivity
            )
        }

        /**
         * Without camera permission it asks with request code 20 and returns.
         * onRequestPermissionsResultFragment then opens the scanner if the permission is granted.
         */
        fun scanQr(callback: String) {
            if (getParentActivity()?.checkSelfPermission(
                    Manifest.permission.CAMERA
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                getParentActivity().requestPermissions(
                    arrayOf(Manifest.permission.CAMERA),
                    20
                )
                return
            }
            openQrScanner()
        }

        /**
         * Builds one ACTION_SEND intent from an inline image, title, description and web image
         * address. It saves data and callback first for a permission retry. The finally block
         * always replies with an empty result, whether the share started, failed or had nothing to
         * send.
         */
        fun shareToThirdParty(callback: String, data: String) {
            try {
                shareArgs = data
                shareCallbackId = callback
                var filePath = ""
                var canShare = false
                val shareIntent = Intent(Intent.ACTION_SEND)
                val shareJs = gson.fromJson(
                    data,
                    ShareArgs::class.java
                )
                val isPic =
                    "imgData" == shareJs?.type
                if (isPic) {
                    shareIntent.type = "image/*"
                    // Example: "data:image/png;base64,<payload>" gives format "image/png" and
                    // encoding "base64". The payload after the comma is decoded and written as
                    // "share.png" in the app's external files folder, replacing any earlier file
                    // of that name. Missing ":" ";" or "," markers throw, and the catch below
                    // handles that.
                    val fileFormat = shareJs.content
                        .substring(shareJs.content.indexOf(":") + 1, shareJs.content.indexOf(";"))
                    val encodingStr = shareJs.content.substring(shareJs.content.indexOf(";") + 1, shareJs.content
                        .indexOf(","))
                    val encodeStr = shareJs.content.substring(
                        shareJs.content.indexOf(",") + 1,
                        shareJs.content.length
                    )
                    val cache = context?.getExternalFilesDir(
                        null
                    )
                    var bytes: ByteArray? = null
                    // Only base64 content is decoded; any other encoding leaves no file, and the
                    // share continues with the remaining fields.
                    if ("base64".equals(encodingStr, ignoreCase = true)) {
                        bytes = Base64.decode(encodeStr, Base64.DEFAULT)
                    }
                    if (bytes != null) {
                        val imgFormat = fileFormat.substring(fileFormat.indexOf("/") + 1, fileFormat.length)
                        val picFile = File(cache, "share.$imgFormat")
                        val os = FileOutputStream(picFile)
                        os.write(bytes)
                        os.flush()
                        os.close()
                        if (picFile.exists()) {
                            filePath = picFile.absolutePath
                        }
                    }
                }
                if (filePath.isNotEmpty()) {
                    val shareFile = File(filePath)
                    // The file goes out through a FileProvider Uri with read permission; the
                    // authority string must match the provider declared for the app.
                    shareIntent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                    shareIntent.putExtra(
                        Intent.EXTRA_STREAM,
                        FileProvider.getUriForFile(getParentActivity(), "x260ky.m720gs.a2m0t.wz00h.provider", shareFile)
                    )
                    canShare = true
                }
                if (!shareJs?.title.isNullOrEmpty()) {
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, shareJs?.title)
                    canShare = true
                }
                if (!shareJs?.desc.isNullOrEmpty()) {
                    shareIntent.putExtra(Intent.EXTRA_TEXT, shareJs?.desc)
                    canShare = true
                }
                // Only a web address is shared as given; the app's own files go out only as the image data above
                if (URLUtil.isNetworkUrl(shareJs?.imgUrl)) {
                    // Set after the file Uri, so a web image address replaces the inline image as
                    // EXTRA_STREAM when both are given.
                    shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(shareJs?.imgUrl))
                    canShare = true
                }
                // With none of file, title, description or web image present, a toast is shown
                // instead of the chooser.
                if (canShare) {
                    shareIntent.putExtra("walletShare", true)
                    getParentActivity().startActivityForResult(
                        Intent.createChooser(shareIntent, shareJs?.title ?: ""),
                        500
                    )
                } else {
                    Toast.makeText(getParentActivity(), LocaleController.getString("ShareInfoError", R.string.ShareInfoError), Toast.LENGTH_SHORT)
                        .show()
                }
            } catch (e: Exception) {
                FileLog.e(e)
                Toast.makeText(getParentActivity(), LocaleController.getString("ShareInfoError", R.string.ShareInfoError), Toast.LENGTH_SHORT).show()
            } finally {
                agentWeb?.jsAccessEntrace?.callJs(
                    buildJsCall(
                        callback,
                        "{\"result\":\"${""}\"}"
                    )
                ){s -> FileLog.d("shareToThirdParty.")}
            }
        }


        /**
         * Sends the page's data wrapped in a captcha answer and returns the receipt's data to the
         * page as the raw payload.
         */
        fun requestToken(callback: String, data: String) {
            val req = TLRPC2.TokenRequest()
            req.header = 1073545517L
            val captchaAnswer = TLRPC.CaptchaAnswer()
            captchaAnswer.data = data
            req.data = captchaAnswer
            getConnectionsManager().sendRequest(
                req
            ) { response, error ->
                AndroidUtilities.runOnUIThread {
                    if (response != null && error == null) {
                        try {
                            // A response that arrives after another fragment has been pushed on
                            // top is dropped and not sent to the page.
                            if (actionBarLayout != null && actionBarLayout.getLastFragment() != this@VirtualCurrencyActivity) {
                                return@runOnUIThread
                            }
                        } catch (e : Exception) {
                        }
                        // The cast assumes the reply is a PaymentReceipt; a different type throws
                        // on the UI thread.
                        val resp = response as TLRPC2.PaymentReceipt
                        agentWeb?.jsAccessEntrace?.callJs(
                            buildJsCall(
                                callback,
                                resp.data.data
                            )
                        ) { }
                    } else {
                        FileLog.d("requestToken error:" + error?.code + " " + error?.text)
                        // Any error or empty response gives the page {"error":"network error"}.
                        agentWeb?.jsAccessEntrace?.callJs(buildJsCall(callback, "{\"error\":\"network error\"}"))
                    }
                }
            }
        }


        /**
         * Target "app" (any case) launches another app by package name. Anything else opens a new
         * instance of this screen for href with the given title, nav and swipe-back settings.
         */
        fun openUrl(callback: String, data: String) {

            try {
                val args = gson.fromJson(
                    data,
                    OpenUrlArgs::class.java
                )
                val target = args.target
                val href = args.href
                if (target != null && "app" == target.lowercase(Locale.getDefault())) {
                    openApp(callback, href)
                    return
                }
                val title = args.title
                // showNav and enableGestureClosure are numbers in the JSON; any value other than 0
                // counts as true.
                val showNav = args.showNav != 0
                val enableGestureClosure = args.enableGestureClosure!=0
                val extras = Bundle()
                extras.putString("title", title)
                extras.putString("url", href)
                extras.putBoolean("showNav", showNav)
                extras.putBoolean("swipeBackEnabled", enableGestureClosure)
                val intent = VirtualCurrencyActivity(extras)
                presentFragment(intent)
                ApplicationLoader.applicationHandler
                    .postDelayed({
                        // Reads this screen's pageLoaded, not the new screen's, one second after
                        // presenting it; "1" means the last load here failed.
                        val result = if (!pageLoaded) "{\"errno\":\"1\"}" else "{\"errno\":\"0\"}"
                        agentWeb?.jsAccessEntrace?.callJs(
                            buildJsCall(
                                callback,
                                result
                            )
                        ){s -> org.normebex.messenger.FileLog.d("openURL result:" + s)}
                    }, 1000)
            } catch (e: Exception) {
                FileLog.e(e)
            }
        }

        /**
         * Returns without any reply when there is no context or the package name is null or empty.
         * Otherwise it replies with errno "0" or "1" after 500 ms, depending on whether a launch
         * intent exists.
         */
        private fun openApp(callback: String, appName: String?) {
            if (this@VirtualCurrencyActivity.context==null|| appName==null||appName==""||this@VirtualCurrencyActivity.context==null){
                return
            }

            val intent = this@VirtualCurrencyActivity.context?.packageManager?.getLaunchIntentForPackage(appName)
            if (null != intent) {
                this@VirtualCurrencyActivity.context?.startActivity(intent)
                ApplicationLoader.applicationHandler.postDelayed(
                    { agentWeb?.jsAccessEntrace?.callJs(
                        buildJsCall(
                            callback,
                            "{\"errno\":\"0\"}"
                        ),
                    ){s -> org.normebex.messenger.FileLog.d("openURL result:" + s)} }, 500
                )
            } else {
                ApplicationLoader.applicationHandler.postDelayed(
                    { agentWeb?.jsAccessEntrace?.callJs(
                        buildJsCall(
                            callback,
                            "{\"errno\":\"1\"}"
                        )
                    ){s -> org.normebex.messenger.FileLog.d("openURL result:" + s)} }, 500
                )
            }
        }

        /**
         * Reads "href" with optString, so a missing key gives "". This screen closes only when
         * some activity can open the URL, and the URL is launched right after.
         */
        fun switchApp(data: String) {
            if (getParentActivity()==null){
                return
            }
            val jsonObject = JSONObject(data)
            val url = jsonObject.optString("href")
            val intent: Intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            val list: List<ResolveInfo> = getParentActivity().packageManager.queryIntentActivities(intent, 0)
            // With no matching activity the screen stays open and a tip is shown.
            if (list.isNotEmpty()) {
                finishFragment()
                getParentActivity().startActivity(intent)
            } else {
                BulletinHelper.showTip(
                    "appNotFound",
                    R.string.appNotFound,
                    getParentActivity(),
                    1
                )
            }
        }


        /**
         * Recomputes the flags from scratch. For example, a device with a sensor gets "1" even if
         * the camera bit 0x2 was set earlier.
         */
        fun sendFingerprintSupport(s: String){

            biometricFlags = 0
            try {
                val fingerprintSupport =
                    FingerprintSupport.from(ApplicationLoader.applicationContext)
                if (fingerprintSupport.isHardwareDetected()) {
                    biometricFlags = biometricFlags or 0x1
                }
                agentWeb?.jsAccessEntrace?.callJs(
                    buildJsCall(
                        s,
                        "{\"result\":\"$biometricFlags\"}"
                    )
                ) { }

            } catch (e: Throwable) {
                FileLog.e(e)
            }
        }


        /**
         * Echoes the data back to the page and applies it only after that call returns. It also
         * reapplies adjust-resize.
         */
        fun setSlideable3(callback: String, data: String){
            if (agentWeb?.jsAccessEntrace != null) {
                agentWeb!!.jsAccessEntrace.callJs(
                    buildJsCall(callback, data)){
                    loadBean(data, this@VirtualCurrencyActivity)
                }
            }
            if (getParentActivity() != null) {
                AndroidUtilities.requestAdjustResize(getParentActivity(), classGuid)
            }
        }


        /**
         * Applies swipe-back and FLAG_SECURE from the JSON. Any failure, including empty input
         * that Gson reads as null, turns swipe-back off and leaves the secure flag unchanged.
         */
        private fun  loadBean( result: String, fragment: VirtualCurrencyActivity){
            try {
                val bean = gson.fromJson(result, JsBean::class.java)
                fragment.swipeBackEnabled= bean.slideable
                fragment.setSecureFlag(bean.NoCapture)
                fragment.applySecureWebViewAnnotated(fragment.agentWeb!!.webCreator!!.webView)
            } catch (e: Exception) {
                e.printStackTrace()
                fragment.swipeBackEnabled= false

            }

        }



        /**
         * Sends language, dark theme and device id as strings; a locale lookup failure sends ""
         * for language.
         */
        fun sendConfig(callback: String){

            var language:String?
            try {
                language = LocaleController.getInstance().currentLocaleInfo.shortName
            }catch (e: Exception){
                language = ""
            }
            val argsBuilder = StringBuilder()
            argsBuilder.append("{")
            argsBuilder.append("\"language\":\"").append(language).append("\"").append(",")
            argsBuilder.append("\"isDark\":\"").append(Theme.isCurrentThemeDark()).append("\"")
            argsBuilder.append(",")
            argsBuilder.append("\"deviceId\":\"").append(AndroidUtilities.getDeviceId()).append("\"")
            argsBuilder.append("}")
            agentWeb?.jsAccessEntrace?.callJs(buildJsCall(callback, argsBuilder.toString())){
                    s -> org.normebex.messenger.FileLog.d("getConfig result:" + s)
            }
        }
    }


    inner class JsBridge{
        // Routes JS bridge messages to handler methods

        @JavascriptInterface
        operator fun invoke(funcName: String, data: String, callback: String, time: Long) {
            FileLog.d("postMessage: method:$funcName args:$data callback_id:$callback time:$time")
            // Moves to the UI thread first, because the WebView's current URL and the handlers
            // need the main thread.
            AndroidUtilities.runOnUIThread {
                try {
                    // Drops the call without any reply when the page now shown is on a different
                    // host from the one the screen was opened on; the host comparison ignores
                    // case.
                    if (!Uri.parse(agentWeb?.webCreator?.webView?.url ?: "").host.equals(siteHost, true)) {
                        return@runOnUIThread
                    }
                    // Names are matched exactly, and unknown names are ignored. "ShareToTimeline"
                    // and "ShareToThirdParty" go to the same handler.
                    when (funcName) {
                        "launchMiniProgram" ->
                            jsBridgeHandler.launchMiniProgram(callback, data)
                        "ScanQR" -> {
                            // Stored before the permission check so a scan started after the
                            // permission prompt still uses this data and id.
                            scanJson = data
                            scanCallbackId = callback
                            jsBridgeHandler.scanQr(scanCallbackId)
                        }
                        "version" -> jsBridgeHandler.sendVersion(callback)
                        "netWorkConnected" ->
                            jsBridgeHandler.sendNetworkState(callback)
                        "switchApp" -> jsBridgeHandler.switchApp(data)
                        "ShareToThirdParty" ->
                            jsBridgeHandler.shareToThirdParty(callback, data)
                        "openURL" -> jsBridgeHandler.openUrl(callback, data)
                        "openView" ->
                            jsBridgeHandler.openView(callback, data)
                        "close" -> jsBridgeHandler.closeView(callback)
                        "setClipboardData" ->
                            jsBridgeHandler.setClipboardData(callback, data)
                        "BiometricAuthentication" ->
                            jsBridgeHandler.authenticate(callback, data)
                        "setSlideable" ->
                            jsBridgeHandler.setSlideable3(callback, data)
                        "getUserPhoneNumber" ->
                            jsBridgeHandler.sendPhoneNumber(callback)
                        "getImConfig" ->
                            jsBridgeHandler.sendConfig(callback)
                        "requestToken" ->
                            jsBridgeHandler.requestToken(callback, data)
                        "GetFriendInfo" ->
                            jsBridgeHandler.sendFriendInfo(callback)
                        "getSupportBAMode" ->
                            jsBridgeHandler.sendFingerprintSupport(callback)
                        "ShareToTimeline" ->
                            jsBridgeHandler.shareToThirdParty(callback, data)
                        else ->{}
                    }
                } catch (e: Exception) {
                    FileLog.w("postMessage exception:" + e.message)
                }
            }
        }
    }
}
