/*
 * Runs a web game page inside a fragment and connects it to the app's share, payment, QR scan,
 * orientation and OAuth screens. onCreateView sets up a WebView, loads the game URL, reads
 * orientation and full-screen hints from that URL, and injects a bridge script after each page
 * finishes loading. Page script calls MessageBridge.postMessage, which moves to the WebView's
 * thread, checks the current page's host against siteHost, and sends the method name to a JsBridge
 * handler. Handlers answer the page through buildScript, which calls one page function with a
 * callback id and a JSON string. Some handlers save callback ids and arguments in fields, so that
 * later permission results, OAuth notifications or the share sheet can reply to the page or reuse
 * them.
 */
package org.normebex.ui

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.util.Base64
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.webkit.JavascriptInterface
import android.webkit.URLUtil
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.Keep
import androidx.annotation.RequiresApi
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import x260ky.m720gs.a2m0t.wz00h.R
import com.google.gson.Gson
import java.io.File
import java.io.FileOutputStream
import java.io.Serializable
import java.net.URLDecoder
import java.net.URLEncoder
import java.util.ArrayList
import java.util.Locale
import kotlin.math.min
import slider.SliderData
import org.normebex.ui.TextAppender
import org.normebex.messenger.AndroidUtilities
import org.normebex.messenger.ApplicationLoader
import org.normebex.messenger.BuildVars
import org.normebex.messenger.FileLog
import org.normebex.messenger.LocaleController
import org.normebex.messenger.MessageObject
import org.normebex.messenger.MessagesController
import org.normebex.messenger.MomentsProtoController
import org.normebex.messenger.NotificationCenter
import org.normebex.messenger.OauthParams
import org.normebex.messenger.OauthResult
import org.normebex.messenger.OrientationRequest
import org.normebex.messenger.OrientationState
import org.normebex.messenger.ThirdPartyShareData
import org.normebex.messenger.ToastUtils2
import org.normebex.messenger.UserConfig
import org.normebex.messenger.Utilities
import org.normebex.messenger.browser.BrowserLauncher
import org.normebex.messenger.config.AppConfigs2
import org.normebex.tgnet.TgStream
import org.normebex.ui.ActionBar.ActionBarMenuItem
import org.normebex.ui.ActionBar.ActionBarView
import org.normebex.ui.ActionBar.BaseFragment
import org.normebex.ui.ActionBar.BottomSheet
import org.normebex.ui.ActionBar.Theme
import org.normebex.ui.ActionBar.ThemeDescription
import org.normebex.ui.Adapters.DialogsAdapter
import org.normebex.ui.components.ContextProgressView
import org.normebex.ui.components.LayoutHelper
import org.normebex.ui.components.ShareAlert
import org.normebex.ui.components.Web.websocket.WebSocketFactory
import org.normebex.ui.moment.MomentManager
import org.normebex.ui.oauth.OauthController
import org.normebex.ui.oauth.OauthLoginFragment
import org.normebex.ui.ptactivities.QrScanActivity

/**
 * Fragment built from the starting page URL, bot name, action bar title, start parameter and an
 * optional game message. The message drives the typing poll and the share menu item. When it is
 * null, the poll stops on its first run and the share item returns without doing anything.
 */
@RequiresApi(Build.VERSION_CODES.KITKAT)
class GameWebView(
    url: String,
    private val botName: String,
    private val gameName: String,
    private val startParam: String,
    private var messageObject: MessageObject?,
) :
    BaseFragment(), NotificationCenter.NotificationCenterDelegate {

    /**
     * Serializable holder for share metadata. Its defaults make every field an empty string or
     * false when it is built without arguments.
     */
    data class ShareGameData(
        var type: String = "",
        var title: String = "",
        var desc: String = "",
        var link: String = "",
        var icon: String = "",
        var friendIcon: String = "",
        var isSupportVersion: Boolean = false
    ) : Serializable

    /**
     * Shape that Gson fills from the ShareToAppMessage JSON by field name, so the JSON keys must
     * match exactly, for example lowercase "friendicon". Only icon and title are read in this
     * file.
     */
    data class ShareGameDataForJson(
        var type: String = "",
        var title: String = "",
        var desc: String = "",
        var link: String = "",
        var icon: String = "",
        var logo:String ="",
        var friendicon: String = ""
    ) : SliderData
    /**
     * Receives the OAuth result posted through NotificationCenter. args[0] is the result and
     * args[2] is a flag; when the flag is true the event is ignored. A code equal to
     * OauthController.idApplyAuth closes this fragment after 500 ms. Any other result is turned
     * into JSON and sent to the page under the callback id saved by requestOauth. The observer is
     * added only in onFragmentPause, so results reach this method only after the fragment has been
     * paused at least once, for example when the login fragment is pushed on top of it.
     */
    override fun didReceivedNotification(id: Int, account: Int, vararg args: Any?) {
        if (id == NotificationCenter.oauthResult) {
            val statusCode = args[0] as OauthResult
            var model = args[2] as Boolean
            if (model)
                return
            FileLog.debug("oauthresult " + statusCode.code)
            if (statusCode.code == OauthController.idApplyAuth) {
                ApplicationLoader.applicationHandler.postDelayed(
                    {
                        finishFragment()
                    },
                    500
                )
            } else {
                // The whole OauthResult object becomes the payload; buildScript escapes it so it
                // stays inside one JavaScript string literal.
                val untyped = Gson().toJson(statusCode)
                var script = buildScript(oauthCallbackId, untyped)
                org.normebex.messenger.FileLog.d("Oauthtoken " + script)
                webView!!.evaluateJavascript(script) {
                    org.normebex.messenger.FileLog.d("Oauthtoken to js " + it)
                }
            }

        }
    }

    private val logTag = "GameWebView "
    private var webView: WebView? = null
    private var webSocketFactory: WebSocketFactory? = null
    private var context: Context? = null
    /**
     * Put in front of every generated script. Inside evaluateJavascript, JavaScript reads
     * "javascript:" as a statement label, so the call after it still runs.
     */
    private val javascriptPrefix = "javascript:"
    /**
     * Page function that receives every reply, as (callbackId, jsonString).
     */
    private val bridgeMethodName = "window.PotatoJSBridge._handleMessageFromPotato"
    /**
     * Name under which messageBridge is exposed to page script, so pages call
     * invokeHandler.postMessage(method, args, callbackId, time).
     */
    private val invokeHandlerName = "invokeHandler"
    private val jsBridge = JsBridge()
    /**
     * Either "v" or "h", read from the URL in onCreateView. The value "h" forces landscape there,
     * in onResume, after back navigation and when a friend share completes.
     */
    private var orientation = "v"
    /**
     * Updated by onPageStarted to the page being loaded, so onResume and the score share use the
     * latest address. siteHost stays fixed to the first URL.
     */
    private var url = url
    // Host of the game's page: only its pages may use the bridge
    private val siteHost = Uri.parse(url).host
    private val gameUrl =
        "https://" + MessagesController.linkPrefix + "/" + botName + if (TextUtils.isEmpty(startParam)) "" else "?game=" + startParam
    private var shareItem: ActionBarMenuItem? = null
    private var progressView: ContextProgressView? = null
    private var selectedDialogIds: ArrayList<Long>? = null
    /**
     * Four characters read after "options=" in the URL. Only the exact text "true" hides the
     * action bar and switches to full screen.
     */
    private var options = "false"
    private var loading = true
    private var gameIcon = ""
    private var gameTitle = ""
    /**
     * Raw JSON arguments of the last ShareToAppMessage call. The share sheet sends this text to
     * chosen dialogs and parses it for moments.
     */
    private var gameToken = ""
    private var extraData = ""
    private val messageBridge = MessageBridge()
    /**
     * Arguments of the last ScanQR call, handed to the scanner. They are kept here so a camera
     * permission granted later can still use them.
     */
    private var scanJson = ""
    private var scanCallbackId = ""
    /**
     * Arguments and callback id of the last third-party share, so the result for permission
     * request code 21 can replay the call.
     */
    private var shareArgs = ""
    private var shareCallbackId = ""
    var actionState = 0
    private var oauthCallbackId = ""
    private val shareMenuId = 1
    private val shareTimelineMenuId = 2
    /**
     * Each run sends a typing action to the game message's dialog and then re-posts itself 25
     * seconds later. This continues only while a message exists and the fragment has an activity.
     * onResume cancels any pending run before starting again, so only one chain runs.
     * onFragmentDestroy cancels the task and sets it to null.
     */
    var pollTask: Runnable? = object : Runnable {
        override fun run() {
            if (messageObject != null && getParentActivity() != null) {
                messagesController.sendTyping(messageObject!!.getDialogId(), 6, 0)
                AndroidUtilities.runOnUIThreadDelayed(this, 25000)
            }
        }
    }

    /**
     * Builds the action bar, the WebView, both script interfaces and the page client, starts the
     * first load, then applies orientation and full-screen hints from the URL. The share item
     * shows a progress view with its icon hidden until onPageFinished swaps them.
     */
    @SuppressLint("JavascriptInterface")
    override fun onCreateView(context: Context): View {
        actionBar.setBackIconResource(R.drawable.ic_ab_back)
        actionBar.setAllowTitleUpdates(true)
        actionBar.setTitle(gameName)
        actionBar.setMenuListener(object : ActionBarView.ActionBarMenuListener() {
            override fun onMenuItemClick(id: Int) {
                // -1 is the back button's id in this menu listener.
                if (id == -1) {
                    finishFragment()
                } else if (id == shareMenuId) {
                    if (messageObject == null) {
                        return
                    }
                    messageObject!!.messageOwner.with_my_score = false
                    showDialog(ShareAlert.createShareAlert(currentAccount,
                        getParentActivity(),
                        messageObject,
                        null,
                        false,
                        gameUrl,
                        false))
                } else if (id == shareTimelineMenuId) {
                    ShareScoreHelper.shareScore(currentAccount, url, messageObject!!, getParentActivity(), startParam, botName)
                }
            }

        })
        // Only shareMenuId is added to the right menu; the progress view fills the item while the
        // page loads.
        shareItem = actionBar.getRightMenu().addItemWithWidth(shareMenuId, R.drawable.share, AndroidUtilities.dp(54f))
        progressView = ContextProgressView(context, 1)
        shareItem!!.addView(progressView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT))
        shareItem!!.iconView.visibility = View.INVISIBLE
        this.context = context
        val fragmentLayout = FrameLayout(context)
        this.fragmentView = fragmentLayout
        webView = WebView(context)
        LocaleController.getInstance()
        webView?.settings?.javaScriptEnabled = true
        webView?.settings?.domStorageEnabled = true
        webView?.settings?.domStorageEnabled = true
        webView?.settings?.loadsImagesAutomatically = true
        webView?.settings?.javaScriptCanOpenWindowsAutomatically = true
        webView?.settings?.allowFileAccess = true
        webView?.settings?.allowFileAccessFromFileURLs = true
        webView?.settings?.databaseEnabled = true
        // Remote debugging of page content is turned on only in debug builds.
        WebView.setWebContentsDebuggingEnabled(BuildVars.DEBUG_VERSION)
        webView?.settings?.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        // Exposes messageBridge to every page this WebView shows. The host check in postMessage
        // limits which pages are acted on.
        webView?.addJavascriptInterface(messageBridge, invokeHandlerName)
        // The factory is also kept in webSocketFactory so onFragmentDestroy can close its sockets.
        // Handler() binds to the looper of the thread running onCreateView.
        webView?.addJavascriptInterface(
            WebSocketFactory(
                Handler(),
                webView!!
            ).also { webSocketFactory = it }, "WebSocketFactory"
        )
        webView?.setWebViewClient(object : WebViewClient() {
            @SuppressLint("NewApi")
            override fun onReceivedError(
                view: WebView?,
                errorCode: Int,
                description: String?,
                failingUrl: String?
            ) {
                super.onReceivedError(view, errorCode, description, failingUrl)
                // On a load error the WebView is still made visible, so the error page shows.
                webView?.visibility = View.VISIBLE
                org.normebex.messenger.FileLog.d(StringBuilder("errorCode:").append(errorCode).append(" des:").append(description).append(" url:").append(failingUrl).toString())
            }
            // Read once from the asset file when the client is created, then run again after every
            // finished page, because each navigation starts a new script context.
            val initBridgeScript =
                AndroidUtilities.readAssetText(getParentActivity(), "coin/init_bridge_android.txt")
            override fun onPageFinished(view: WebView?, url: String?) {
                webView?.evaluateJavascript(initBridgeScript) {
                    org.normebex.messenger.FileLog.d("onPageFinished:" + it)
                }
                shareItem!!.iconView.visibility = View.VISIBLE
                shareItem!!.isEnabled = true
                progressView!!.visibility = View.INVISIBLE
                loading = false
                webView?.visibility = View.VISIBLE
                org.normebex.messenger.FileLog.d("onPageFinished: " + url)
            }

            // Keeps url pointing at the page now loading; siteHost does not change.
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                org.normebex.messenger.FileLog.d("onPageStarted url = " + url)
                if (url != null) {
                    this@GameWebView.url = url
                }
            }

            // http and https links load in this same WebView, and returning true stops the default
            // handling. mailto links go to an email app. Other schemes fall through to the
            // default. Example: "mailto:?subject=Hi%20there&body=Text" splits after "subject="
            // into "Hi%20there&body=Text". This decodes to "Hi there&body=Text" and splits on
            // "&body=" into subject "Hi there" and body "Text".
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                if (url!!.startsWith("http:") || url.startsWith("https:")) {
                    webView!!.loadUrl(url)
                    return true
                }else if (url.startsWith("mailto:")) {
                    val intent = Intent(Intent.ACTION_SENDTO)
                    intent.data = Uri.parse(url)
                    if (url.contains("subject=", true)) {
                        val subject = url.split("subject=", ignoreCase = true)[1]
                        if (subject.isNotEmpty()) {
                            val decodeStr = URLDecoder.decode(subject, "UTF-8")
                            val contentArray = decodeStr.split("&body=")
                            // Once a subject is parsed, the data becomes a bare "mailto:" and
                            // EXTRA_EMAIL is empty, so no recipient is carried over.
                            intent.data = Uri.parse("mailto:")
                            intent.putExtra(Intent.EXTRA_SUBJECT, contentArray[0])
                            // A subject without a body has no second part
                            intent.putExtra(Intent.EXTRA_TEXT, contentArray.getOrElse(1) { "" })
                            intent.putExtra(Intent.EXTRA_EMAIL, "")
                        }
                    }
                    // When no app handles ACTION_SENDTO, a toast is shown instead of starting the
                    // intent.
                    if (intent.resolveActivity(context.packageManager) != null) {
                        getParentActivity().startActivity(intent)
                    } else {
                        ToastUtils2.showToast("NoInstallEmail", R.string.NoInstallEmail, this@GameWebView.context, 1)
                    }
                    return true
                }
                return super.shouldOverrideUrlLoading(view, url)
            }
        })
        AndroidUtilities.runOnUIThread {
            webView?.loadUrl(url)
        }
        fragmentLayout.addView(webView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT))
        // indexOf finds the start of "orientation", position +11 is the "=", and +12 up to +13 is
        // the one letter after it. For example, "...?orientation=h" gives "h". Any other letter
        // leaves portrait.
        val indexOf = url.indexOf("orientation")
        if (indexOf != -1) {
            orientation = url.substring(indexOf + 12, indexOf + 13)
        }
        getParentActivity().requestedOrientation =
            if (orientation == "h")
                ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            else
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        // Same scheme for "options": +7 is the "=", and +8 up to +12 takes four characters. So
        // "options=true" gives "true", and "options=false" gives "fals", which keeps the action
        // bar.
        val oIndexOf = url.indexOf("options")
        if (oIndexOf != -1) {
            options = url.substring(oIndexOf + 8, oIndexOf + 12)
        }
        // Full screen hides the action bar and adds FLAG_FULLSCREEN, which onFragmentDestroy
        // clears. Otherwise adjust-resize is requested under classGuid, and onFragmentDestroy
        // removes it.
        if (options == "true") {
            actionBar.visibility = View.GONE
            getParentActivity().window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        } else
            AndroidUtilities.requestAdjustResize(getParentActivity(), classGuid)
        return this.fragmentView!!
    }

    /**
     * Object exposed to page script. Android calls JavascriptInterface methods on a WebView
     * background thread, so postMessage only logs the call and posts the real work to the
     * WebView's UI thread. The time argument is only logged, and unknown method names are ignored.
     */
    inner class MessageBridge {
        @JavascriptInterface
        fun postMessage(method: String, args: String, callback_id: String, time: Long) {
            try {
                FileLog.debug("postMessage: method:$method args:$args callback_id:$callback_id time:$time")
                webView?.post {
                    try {
                    // The check runs inside the posted block because WebView methods such as url
                    // must be called on the UI thread. A page whose host differs from siteHost,
                    // compared without case, is ignored and gets no reply.
                    if (!Uri.parse(webView?.url ?: "").host.equals(siteHost, true)) {
                        return@post
                    }
                    when (method) {
                        "close" -> jsBridge.closeGame(callback_id)
                        "version" -> jsBridge.sendVersion(callback_id)
                        "ShareToThirdParty" -> jsBridge.shareToThirdParty(
                            callback_id,
                            args
                        )
                        "payment" -> jsBridge.openPayment(
                            callback_id,
                            args
                        )
                        "orientation" -> jsBridge.setOrientation(
                            callback_id,
                            args
                        )
                        "ScanQR" -> {
                            // Arguments and id are saved before the permission check so that
                            // onRequestPermissionsResultFragment can resume the scan with them.
                            scanJson = args
                            scanCallbackId = callback_id
                            jsBridge.checkCameraAndScan(callback_id)
                        }
                        "ShareToTimeline" -> jsBridge.shareToTimeline(
                            callback_id,
                            args
                        )
                        "ShareToAppMessage" -> jsBridge.shareToAppMessage(
                            callback_id,
                            args
                        )
                        "RequestOAuth" -> jsBridge.requestOauth(callback_id, args)
                    }
                    } catch (e: Exception) {
                        // A throwing handler, for example on malformed JSON, is only logged here;
                        // the page gets no reply.
                        FileLog.warn("postMessage exception:" + e.message)
                    }
                }
            } catch (e: Exception) {
                // Covers only the logging and the post call; handler errors are caught inside the
                // posted block.
                FileLog.warn("postMessage exception:" + e.message)
            }
        }
    }

    /**
     * Handlers behind postMessage, all run on the UI thread. closeGame, setOrientation and
     * sendVersion reply at once. requestOauth replies later through didReceivedNotification.
     * openPayment passes the callback id on in its bundle. The share and scan handlers open other
     * screens without replying here.
     */
    inner class JsBridge {

        /**
         * Also reached from startGame with an empty id. Stores the raw arguments as gameToken,
         * takes icon and title from them, and opens the share sheet, which reads gameToken.
         */
        fun shareToAppMessage(id: String, args: String) {
            gameToken = args
            val gameData = gson.fromJson(args, ShareGameDataForJson::class.java)
            gameIcon = gameData.icon
            gameTitle = gameData.title
            FileLog.debug(logTag + "gamePhotoFileToken:" + gameIcon)
            FileLog.debug(logTag + "gameTitle:" + gameTitle)
            showShareDialog()
        }

        fun shareToTimeline(id: String, args: String) {
        }

        /**
         * Arguments look like {"action":"lock","orientation":"landscape"}. "lock" with "landscape"
         * forces landscape, and "lock" with anything else forces portrait. "unlock" clears the
         * request, and any other action leaves it unchanged. The reply gives the requested
         * orientation, or the current one from AndroidUtilities.isLandscape when none is sent.
         * Example: "unlock" without an orientation on a landscape screen replies landscape,
         * unlocked.
         */
        fun setOrientation(callback_id: String, args: String) {
            try {
                val bean = Gson().fromJson(args, OrientationRequest::class.java)
                var screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
                var isLocked = false
                val state = OrientationState()
                if (bean.action == "lock") {
                    screenOrientation =//指定方向，
                        if (bean.orientation == "landscape")//0 横屏
                            ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                        else
                            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT//1 竖屏
                    getParentActivity().requestedOrientation = screenOrientation
                } else if (bean.action == "unlock") {
                    getParentActivity().requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
                }
                state.setOrientation(if (bean.orientation == null) (if (AndroidUtilities.isLandscape()) "landscape" else "portrait") else bean.orientation)
                // The locked flag is read back from the activity, not from the request. So
                // "unlock" reports false, and an unknown action reports whatever was set before.
                isLocked = getParentActivity().requestedOrientation!=ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
                state.setLocked(isLocked)

                val json = Gson().toJson(state)
                webView?.evaluateJavascript(
                    buildScript(callback_id, json)
                ) {
                }
            } catch (e: Exception) {
                FileLog.debug("js set orientation err : " + e.message)
            }

        }

        /**
         * Arguments carry "order", which is appended to the payment base URL; for example, base
         * "B" and order "42" give "B42". The callback id travels in the bundle under "callbackId",
         * with from set to "game".
         */
        fun openPayment(callback_id: String, args: String) {
            val bundle = Bundle()
            val data = gson.fromJson(args, JsBean::class.java)
            val url = MomentManager.getInstance().getPaymentBaseUrl() + data.order
            bundle.putString("from", "game")
            bundle.putString("callbackId", callback_id)
            bundle.putString("url", url)
            val ac = VirtualCurrencyActivity(bundle)
            presentFragment(ac)
        }


        /**
         * Builds an ACTION_SEND chooser from ThirdPartyShareData. For type "imgData", content is a
         * data URL such as "data:image/png;base64,XYZ". The decoded bytes are written to share.png
         * in the app's external files folder and shared through FileProvider with read permission.
         * The title becomes EXTRA_SUBJECT and the description EXTRA_TEXT. A network imgUrl
         * replaces the stream. When nothing is shareable, a toast is shown and no chooser opens.
         */
        fun shareToThirdParty(id: String, args: String) {
            try {
                // Saved so that the result for permission request code 21 can replay this same
                // call.
                shareArgs = args
                shareCallbackId = id
                val intent = Intent(
                    Intent.ACTION_SEND
                )

                var imgDateData = Gson().fromJson(args, ThirdPartyShareData::class.java)
                val tempFilePath = if (imgDateData?.type == "imgData"){
                    intent.type = "image/*"
                    var content = imgDateData?.content
                    content?.let {
                        var finalPath = ""
                        // The header is the text between the first ":" and the first ";" (for
                        // example "image/png"). The encoding is the text between ";" and ",", and
                        // the rest is the payload. An encoding other than base64 leaves imageData
                        // null, so no file is written and the path stays empty.
                        val imgHenaderType =
                            it.substring(it.indexOf(":") + 1, it.indexOf(";"))
                        val encodeFormat = it.substring(it.indexOf(";") + 1, it.indexOf(","))
                        val encodeStr = it.substring(it.indexOf(",") + 1, it.length)
                        val mfilePath = context?.getExternalFilesDir(null)
                        var imageData:ByteArray?=null
                        if ("base64".equals(encodeFormat, true)) {
                            imageData = Base64.decode(encodeStr, Base64.DEFAULT)
                        }
                        imageData?.let {
                            // The file extension is the part of the header after "/", so
                            // "image/png" gives "png".
                            val imgFormat = imgHenaderType.substring(
                                imgHenaderType.indexOf("/") + 1,
                                imgHenaderType.length
                            )
                            // The file name is fixed, so each share overwrites the last image with
                            // the same extension.
                            val fileName = "${"share"}.${imgFormat}"
                            val shareFile = File(mfilePath, fileName)
                            val fileOutputStream =
                                FileOutputStream(shareFile)
                            fileOutputStream.write(it)
                            fileOutputStream.flush()
                            fileOutputStream.close()
                            if (shareFile.exists()){
                                finalPath = shareFile.absolutePath
                            }else{
                                finalPath = ""
                            }
                        }
                            finalPath
                    }?: let {
                        ""
                    }
                }else{
                    ""
                }
                var hasContent = false
                if (tempFilePath.isNotEmpty()) {
                    val imageFile = File(tempFilePath)
                    // Assigning flags replaces any earlier flags; read permission lets the
                    // receiving app open the content URI.
                    intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                    intent.putExtra(
                        Intent.EXTRA_STREAM,
                        FileProvider.getUriForFile(
                            getParentActivity(),
                            "x260ky.m720gs.a2m0t.wz00h.provider",
                            imageFile
                        )
                    )
                    hasContent = true
                }
                if(!imgDateData?.title.isNullOrEmpty()){
                    hasContent = true
                    intent.putExtra(Intent.EXTRA_SUBJECT, imgDateData?.title)
                }
                if(!imgDateData?.desc.isNullOrEmpty()){
                    hasContent = true
                    intent.putExtra(Intent.EXTRA_TEXT, imgDateData?.desc)
                }
                // Only a web address is shared as given; the app's own files go out only as the image data above
                if(URLUtil.isNetworkUrl(imgDateData?.imgUrl)){
                    intent.type = "image/*"
                    // When both are present, this replaces the FileProvider stream set from the
                    // data URL.
                    intent.putExtra(Intent.EXTRA_STREAM,  Uri.parse(imgDateData?.imgUrl))
                    hasContent = true
                }else if (tempFilePath.isEmpty()){
                    // Text-only share when there is neither a written image file nor a web image.
                    intent.type = "text/plain"
                }
                // A share needs at least one of: image file, title, description or web image.
                if (hasContent) {
                    intent.putExtra("walletShare", true)
                    getParentActivity().startActivityForResult(
                        Intent.createChooser(intent, imgDateData?.title?:""),
                        500
                    )
                }else{
                    Toast.makeText(getParentActivity(), LocaleController.getString("ShareInfoError", R.string.ShareInfoError), Toast.LENGTH_SHORT).show()
                }
            } catch (e: Exception) {
                // Any exception while parsing the data URL or writing the file ends here with the
                // same error toast.
                FileLog.error(e)
                ToastUtils2.showToast("ShareInfoError", R.string.ShareInfoError, getParentActivity(), 0)

            }
        }

        /**
         * Saves the callback id for didReceivedNotification, then opens the login fragment for the
         * given appid. If parsing fails, the error is only logged: nothing opens and the page gets
         * no reply.
         */
        fun requestOauth(callback_id: String, args: String) {
            try {
                val oauthRequest = Gson().fromJson(args, OauthParams::class.java)
                oauthCallbackId = callback_id
                val fragment = OauthLoginFragment(oauthRequest.appid)
                presentFragment(fragment)
            } catch (e: Exception) {
                FileLog.debug("Oauthtoken" + e.message)
            }


        }

        /**
         * Shared by shareToAppMessage and openPayment; the other handlers create their own Gson.
         */
        var gson = Gson()
        /**
         * Replies with an empty payload and finishes the fragment only in the script's result
         * callback, so the reply is evaluated before teardown begins.
         */
        fun closeGame(id: String) {
            webView?.run {
                var script = buildScript(id, "")
                evaluateJavascript(script){
                    FileLog.debug("close$it")
                    finishFragment()
                }
            }
        }

        /**
         * A missing permission is requested with code 20. onRequestPermissionsResultFragment then
         * calls scanQr with the saved scanCallbackId when the first result is granted.
         */
        fun checkCameraAndScan(id: String) {
            val checkSelfPermission =
                getParentActivity()?.checkSelfPermission(Manifest.permission.CAMERA)
            if (checkSelfPermission == PackageManager.PERMISSION_GRANTED) {
                scanQr(id)
            } else {
                getParentActivity().requestPermissions(
                    arrayOf(Manifest.permission.CAMERA),
                    20
                )
            }
        }

        /**
         * Opens the scanner with the saved scanJson under "scanJson" and isBtc set to true.
         */
        fun scanQr(id: String) {
            val qrScan = QrScanActivity()
            val bundle = Bundle()
            bundle.putBoolean("isBtc", true)
            bundle.putString("scanJson", scanJson)
            qrScan.setArguments(bundle)
            presentFragment(qrScan)
        }

        /**
         * Replies with a fixed version value in a "result" field, sent as a JSON string.
         */
        fun sendVersion(callback_id: String) {
            val script = buildScript(
                callback_id,
                "{\"result\":\"30023\"}"
            )
            webView?.evaluateJavascript(script) {
                org.normebex.messenger.FileLog.d("result:" + it)
            }
        }
    }


    /**
     * Example: id "7" and JSON {"a":"b"} give "javascript:" followed by the bridge function and
     * ("7","{\"a\":\"b\"}");.
     */
    private fun buildScript(callbackId: String, json: String): String {
        val callbackScriptEncodedStr = buildCallArgs(callbackId, json)
        return String.format(
            Locale.US,
            "%s%s%s",
            javascriptPrefix,
            bridgeMethodName,
            callbackScriptEncodedStr
        )
    }

    /**
     * Backslashes must be doubled before quotes are escaped. In the reverse order, a quote would
     * first become \" and then \\", which would end the string literal early.
     */
    private fun escapeJs(jsonStr: String): String {
        val result = jsonStr.replace("\\", "\\\\").replace("\"", "\\\"")
        return result
    }

    private fun buildCallArgs(callbackId: String, json: String): String {
        return String.format(
            Locale.US,
            "(\"%s\",\"%s\");",
            escapeJs(callbackId),
            escapeJs(json)
        )
    }

    /**
     * Code 20 resumes the QR scan and code 21 replays the third-party share. Only the first grant
     * result is checked, and a denial does nothing and sends no reply.
     */
    override fun onRequestPermissionsResultFragment(
        requestCode: Int,
        permissions: Array<out String>?,
        grantResults: IntArray?
    ) {
        super.onRequestPermissionsResultFragment(requestCode, permissions, grantResults)
        if (requestCode == 20) {
            if (grantResults != null && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                jsBridge.scanQr(scanCallbackId)
            }
        } else if (requestCode == 21) {
            if (grantResults != null && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                jsBridge.shareToThirdParty(shareCallbackId, shareArgs)
            }
        }
    }

    /**
     * Cancelling before run keeps a single poll chain alive. Landscape is applied again when the
     * game is "h" and the current URL still has "orientation=h", because the share sheet switches
     * to portrait.
     */
    override fun onResume() {
        super.onResume()
        AndroidUtilities.cancelRunOnUIThread(pollTask)
        pollTask?.run()
        if(orientation == "h" && url.indexOf("orientation=h")!=-1)
            getParentActivity().requestedOrientation=ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
    }

    /**
     * Theme keys for the background, action bar colors and the share item's progress view.
     */
    override fun getThemeDescriptions(): Array<ThemeDescription> {
        return arrayOf(
            ThemeDescription(
                fragmentView,
                ThemeDescription.FLAG_BACKGROUND,
                null,
                null,
                null,
                null,
                "windowBackgroundWhite"
            ), ThemeDescription(
                actionBar,
                ThemeDescription.FLAG_BACKGROUND, null, null, null, null, "actionBarDefault"
            ), ThemeDescription(
                actionBar,
                ThemeDescription.FLAG_AB_ITEMSCOLOR, null, null, null, null, "actionBarDefaultIcon"
        ),
            ThemeDescription(
                actionBar, ThemeDescription.FLAG_AB_TITLECOLOR,
                null,
                null,
                null,
                null,
                "actionBarDefaultTitle"
            ),
            ThemeDescription(actionBar, ThemeDescription.FLAG_AB_SELECTORCOLOR, null, null, null, null, "actionBarDefaultSelector"),
            ThemeDescription(
                actionBar, ThemeDescription.FLAG_AB_SUBMENUBACKGROUND,
                null,
                null,
                null,
                null,
                "actionBarDefaultSubmenuBackground"
            ),
            ThemeDescription(
                actionBar, ThemeDescription.FLAG_AB_SUBMENUITEM, null,
                null,
                null,
                null,
                "actionBarDefaultSubmenuItem"
            ),
            ThemeDescription(progressView, 0, null, null, null, null, "contextProgressInner2"),
            ThemeDescription(progressView, 0, null, null, null, null, "contextProgressOuter2")
        )
    }

    /**
     * While the page has history, steps back in it and returns false instead of the base result,
     * applying landscape again for "h" games. Without history, the base handling runs.
     */
    override fun onBackPressed(): Boolean {
        if (webView!!.canGoBack()) {
            webView?.goBack()
            if(orientation == "h")
                getParentActivity().requestedOrientation=ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            return false
        }
        return super.onBackPressed()
    }

    override fun onFragmentPause() {
        // Registration happens here, on pause, and is removed in onFragmentDestroy.
        getNotificationCenter().addObserver(this, NotificationCenter.oauthResult)
    }

    /**
     * Restores the orientation and window flags changed in onCreateView, closes the sockets, then
     * detaches and destroys the WebView. webView is set to null, so later ?. calls on it do
     * nothing. pollTask is set to null, so onResume's run does nothing.
     */
    override fun onFragmentDestroy() {
        getParentActivity().requestedOrientation=ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        getParentActivity().window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        getNotificationCenter().removeObserver(this, NotificationCenter.oauthResult)
        webSocketFactory?.closeAll()
        try {
            if(webView?.parent!=null)
                (webView?.parent!! as FrameLayout).removeView(webView)
            webView?.stopLoading()
            webView?.loadUrl("about:blank")
            webView?.destroy()
            webView = null
        } catch (e: Exception) {
            FileLog.error(e)
        }
        AndroidUtilities.cancelRunOnUIThread(pollTask)
        pollTask = null
        AndroidUtilities.removeAdjustResize(getParentActivity(), classGuid)
    }


    /**
     * Opens the share sheet for the given arguments with an empty callback id; context is set
     * first because the sheet is built from it.
     */
    fun startGame(args: String, context: Context) {
        this.context = context
        jsBridge.shareToAppMessage("", args)
    }

    fun showShareDialog() {
        buildShareDialog()
    }
    /**
     * Bottom sheet with two options in one rounded row, plus a cancel button below. Friends
     * switches an "h" game to portrait, opens ShareFragment, sends gameToken to the chosen
     * dialogs, and switches back to landscape when that finishes. Moments parses gameToken and
     * does nothing when the parse returns null.
     */
    private fun buildShareDialog() {
        var builder=BottomSheet.BottomSheetBuilder(context,false)
         var linearlayout = LinearLayout(context)
        linearlayout.orientation = LinearLayout.VERTICAL

        var linearRow = LinearLayout(context)
        linearRow.orientation = LinearLayout.HORIZONTAL
        var itemView = TextView(context)
        itemView.gravity = (Gravity.CENTER)
        itemView.setPadding(0, AndroidUtilities.dp(20f), 0, AndroidUtilities.dp(20f))
        itemView.setTextColor(Theme.getColor("moment_itemContentText"))
        itemView.text = LocaleController.getString("sendtofriends",R.string.sendtofriends)
        var friendsIcon = ContextCompat.getDrawable(context!!,R.drawable.btn_game_share_friend)!!
        friendsIcon.setBounds(0,0,friendsIcon.intrinsicWidth,friendsIcon.intrinsicHeight)
        itemView.setCompoundDrawables(null,friendsIcon,null,null)
        itemView.compoundDrawablePadding = AndroidUtilities.dp(10f)
        itemView.setOnClickListener {
            if(orientation == "h")
                getParentActivity().requestedOrientation=ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            dismissCurrentDialog()
            var shareFragment = ShareFragment()
            val bundle = Bundle()
            bundle.putInt("dialogsType", DialogsAdapter.getShareDialogsType())
            shareFragment.setArguments(bundle)
            shareFragment.setSelectionCallback { dids ->
                selectedDialogIds = dids
                AndroidUtilities.sendGameShare(UserConfig.selectedAccount,0,gameToken, dids) {
                    if(getParentActivity()!=null && orientation == "h")
                        getParentActivity().requestedOrientation=ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                }

            }
            presentFragment(shareFragment)
        }

        linearRow.addView(itemView, LayoutHelper.createLinearWeighted(0, LayoutHelper.WRAP_CONTENT, 1f, Gravity.CENTER_VERTICAL))

        var momentsItemView = TextView(context)
        momentsItemView.gravity = (Gravity.CENTER)
        momentsItemView.setPadding(0, AndroidUtilities.dp(20f), 0, AndroidUtilities.dp(20f))
        momentsItemView.setTextColor(Theme.getColor("moment_itemContentText"))
        momentsItemView.text = LocaleController.getString("sendtomoments",R.string.sendtomoments)
        var momentsIcon = ContextCompat.getDrawable(context!!,R.drawable.btn_game_share_moments)!!
        momentsIcon.setBounds(0,0,momentsIcon.intrinsicWidth,momentsIcon.intrinsicHeight)
        momentsItemView.setCompoundDrawables(null,momentsIcon,null,null)
        momentsItemView.compoundDrawablePadding = AndroidUtilities.dp(10f)
        momentsItemView.setOnClickListener {
            if(orientation == "h")
                getParentActivity().requestedOrientation=ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            dismissCurrentDialog()
            val data = AndroidUtilities.parseShareGameData(gameToken)
            data?.let {
                MomentsProtoController.getInstance(UserConfig.selectedAccount).shareGameToMoments(it, this)
            }
        }

        linearRow.addView(momentsItemView, LayoutHelper.createLinearWeighted(0, LayoutHelper.WRAP_CONTENT, 1f, Gravity.CENTER_VERTICAL))
        var linearRowDrawable = GradientDrawable()
        linearRowDrawable.cornerRadius = AndroidUtilities.dp(10f).toFloat()
        linearRowDrawable.setColor(Theme.getColor("actionBarDefault"))
        linearRow.background = linearRowDrawable

        linearlayout.addView(linearRow, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT))


        var cancelView = TextView(context)
        cancelView.gravity = Gravity.CENTER
        cancelView.text = LocaleController.getString("cancel", R.string.cancel)
        cancelView.setTextColor(Theme.getColor("moment_itemContentText"))
        var cancelBg = GradientDrawable()
        cancelBg.cornerRadius = AndroidUtilities.dp(10f).toFloat()
        cancelView.background = cancelBg
        cancelBg.setColor(Theme.getColor("actionBarDefault"))
        cancelView.setOnClickListener {
            dismissCurrentDialog()
        }
        linearlayout.addView(cancelView, LayoutHelper.createLinearWithMargins(LayoutHelper.MATCH_PARENT,50,0f,10f,0f,0f))

        // Width uses the shorter screen side in dp, so the sheet is equally wide in landscape. For
        // example, 2340×1080 px gives 1080 px before conversion.
        val shorterDimension = min(AndroidUtilities.displayMetrics.widthPixels, AndroidUtilities.displayMetrics.heightPixels)
        builder.setCustomView(linearlayout,LayoutHelper.createFrameWithGravity(AndroidUtilities.pxToDp(shorterDimension.toFloat()),
        -2f,1))

        var showDialog = builder.create()
        showDialog.setCanDismissWithSwipe(false)
        // Removing the container background leaves only the rounded backgrounds of the row and the
        // cancel button visible.
        showDialog.getSheetContainer().setBackgroundDrawable(null)
        this.showDialog(showDialog)
    }

    /**
     * shareScore looks up a ref stored under the message id and makes 20 random letters when none
     * is found. It appends "ShareScoreUrl=" plus the URL-encoded scheme prefix and the ref to the
     * game URL. It stores the time, the serialized message and the game link under keys derived
     * from the ref, then opens the result in a browser. Errors are only logged.
     */
    companion object ShareScoreHelper {
        fun shareScore(accountId:Int,urlStr: String, messageObject: MessageObject, parentActivity: Activity?, short_name: String, username: String) {
            try {
                val prefs: SharedPreferences = AppConfigs2.getInstance(accountId).getPreferences()

                val key: String = messageObject.getId().toString() + ""
                val ref: String? = prefs.getString(key, null)


                val refString = java.lang.StringBuilder(ref?:"")
                var statsParams = java.lang.StringBuilder("ShareScoreUrl=" + URLEncoder.encode("ptb://share_game_score?hash=",
                    "UTF-8"))

                if (ref == null) {
                    val chars = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray()
                    for (a in 0..19) {
                        refString.append(chars[Utilities.random.nextInt(chars.size)])
                    }
                }
                statsParams.append(refString)
                val sharingUrl: String
                // No "#" gives "u#params". A fragment with "=" or "?" gets "&params", and another
                // non-empty fragment gets "?params". Example: "p#play" becomes
                // "p#play?ShareScoreUrl=…". A trailing empty "#" gets the params appended
                // directly.
                val index = urlStr.indexOf('#')
                if (index < 0) {
                    sharingUrl = "$urlStr#$statsParams"
                } else {
                    val hash = urlStr.substring(index + 1)
                    sharingUrl = if (hash.indexOf('=') >= 0 || hash.indexOf('?') >= 0) {
                        "$urlStr&$statsParams"
                    } else if (hash.length > 0) {
                        "$urlStr?$statsParams"
                    } else {
                        "$urlStr$statsParams"
                    }
                }

                val edit = prefs.edit()
                // The time is stored in seconds. The message is serialized into a buffer sized to
                // its object size and stored as hex. apply writes the changes asynchronously.
                edit.putInt("$refString" + "_date", (System.currentTimeMillis() / 1000).toInt())
                val game = TgStream(messageObject.messageOwner.getObjectSize())
                messageObject.messageOwner.serializeToStream(game)
                edit.putString("$refString" + "_m", Utilities.bytesToHex(game.toByteArray()))
                val share_game_url = "https://" +
                        MessagesController.linkPrefix + "/" + username + if (TextUtils.isEmpty(short_name)) "" else "?game=$short_name"
                edit.putString("$refString" + "_link", share_game_url)
                edit.apply()
                BrowserLauncher.openUrl(parentActivity, sharingUrl, false)
            } catch (e: java.lang.Exception) {
                FileLog.error(e)
            }

        }

        /**
         * Returns false only when both the manufacturer and the model match that pair.
         */
        fun isNotExcludedDevice(): Boolean=
            Build.MANUFACTURER != "samsung" || Build.MODEL != "GT-I9500"
    }

    @Keep
    class JsBean {
        var order: String = ""
    }

}
