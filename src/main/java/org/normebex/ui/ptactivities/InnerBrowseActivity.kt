/*
 * Shows a web page inside the app through AgentWeb and, when opened for a captcha check, drives a
 * login or sign-up step from the answer the page reports. onFragmentCreate reads the launch
 * arguments, and createView builds the action bar and then either a web view or a plain text of
 * the url. After each page load the web client injects a bridge script so the page can call
 * postMessage on the "invokeHandler" object. A "ReportAnswer" message is routed by
 * forThirdPartSignUp and loginType to a captcha check request, to loginCallback, or to
 * performLogin. The replies come back through handleSentCode or handleAuthError, which can reload
 * the page with a new captcha token or close the screen.
 */
package org.normebex.ui.ptactivities

import agent.AgentWeb
import agent.DefaultWebClient
import agent.MiddlewareWebChromeBase
import agent.MiddlewareWebClientBase
import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.JsPromptResult
import android.webkit.JsResult
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.TextView
import androidx.annotation.RequiresApi
import x260ky.m720gs.a2m0t.wz00h.R
import com.google.gson.Gson
import org.normebex.messenger.AndroidUtilities
import org.normebex.messenger.BuildVars
import org.normebex.messenger.LocaleController
import org.normebex.messenger.NotificationCenter
import org.normebex.messenger.NotificationCenter.NotificationCenterDelegate
import org.normebex.messenger.SendMessagesHelper
import org.normebex.messenger.VerifyData
import org.normebex.messenger.browser.BrowserLauncher
import org.normebex.messenger.ToastUtils2
import org.normebex.tgnet.TlRpcApi
import org.normebex.tgnet.TLObject
import org.normebex.tgnet.TLRPC
import org.normebex.ui.ActionBar.ActionBarMenuItem
import org.normebex.ui.ActionBar.ActionBarView
import org.normebex.ui.ActionBar.AlertDialog2
import org.normebex.ui.ActionBar.BaseFragment
import org.normebex.ui.ActionBar.BottomSheet
import org.normebex.ui.ActionBar.Theme
import org.normebex.ui.LaunchActivity
import org.normebex.ui.ShareFragment
import org.normebex.ui.components.LayoutHelper
import org.normebex.ui.components.dialog.LoadingDialog
import org.normebex.ui.moment.messenger.TextLinkifier
import org.normebex.ui.moment.ui.MomentsSendActivity
import org.normebex.ui.myviews.WebShareAlertView
import org.normebex.ui.registeverify.RegisterVerifyManager

/**
 * Observes captchaVerifyResult from onFragmentCreate until onFragmentDestroy, so captcha results
 * posted elsewhere also reach this screen through didReceivedNotification.
 */
class InnerBrowseActivity(args: Bundle) : BaseFragment(args), NotificationCenterDelegate {
    /**
     * onLoadResult receives 0 after each page finishes loading and 1 when the WebResourceRequest
     * overload of onReceivedError fires; the older error overload does not report.
     */
    interface InnerBrowseActivityDelegate {
        fun onLoadResult(status: Int)
    }

    /**
     * Receives each outcome of the verification flow. It gets onFinish from the back item, then
     * onCaptchaAnswer, onCodeSent, onCaptchaRequired, onStart, onError or onAuthorizationFailed;
     * every call site checks it for null first.
     */
    var loginCallback: RegisterVerifyManager.RegisterVerifyListener? = null

    private var moreMenuItem: ActionBarMenuItem? = null
    private var refreshMenuItem: ActionBarMenuItem? = null
    /**
     * Replaced with a new dialog each time showLoadingDialog runs, after a forward or a moments
     * share.
     */
    private var progressDialog: LoadingDialog? = null
    private var delegate: InnerBrowseActivityDelegate? = null
    private var source = 0
    /**
     * Read again from the assets on every page finish, so the field always holds the latest copy
     * injected.
     */
    private var bridgeScript: String? = null
    /**
     * When set, the screen is locked to portrait while shown and the action bar gets the refresh
     * item that requests a new captcha.
     */
    private var isGoogleVerify = false
    private var forThirdPartSignUp = false
    private var account: String? = null
    /**
     * Captcha token sent with answers. handleSentCode and handleCaptchaResponse replace it when a
     * type-3 captcha arrives, so later answers and refreshes carry the newest token.
     */
    private var token: String? = null
    private var loginPwd: String? = null
    private var signin = false
    private var url: String? = null
    private var title: String? = null
    private var hideTitle = false
    private var hideMenu = false
    private var agentWeb: AgentWeb? = null
    private var showNav = true
    /**
     * Pending answer for the older single-uri file chooser hook. It is set in openFileChooser and
     * cleared once answered, with null on cancel, so a later chooser can open.
     */
    private var fileCallback: ValueCallback<Uri>? = null
    /**
     * Pending answer for onShowFileChooser. When both callbacks are set, onActivityResult answers
     * this one first.
     */
    private var fileCallbackLollipop: ValueCallback<Array<Uri>>? = null
    private val FILE_CHOOSER_REQUEST_CODE = 1

    /**
     * Action bar item ids, kept apart from -1, which the menu listener treats as closing the
     * screen.
     */
    private val VIEW_ID_MORE = -2

    private val VIEW_ID_REFRESH = 1

    /**
     * Picks the verification path: -1 is the phone code path, -2 the email code path, and any
     * other value goes through performLogin with the captcha answer.
     */
    private var loginType = -1
    /**
     * Sent as check_type in the captcha check request used for third-party sign-up.
     */
    private var signUpType = -1

    fun setDelegate(innerBrowseActivityDelegate: InnerBrowseActivityDelegate) {
        delegate = innerBrowseActivityDelegate
    }

    /**
     * Does nothing for a null message or when the fragment has no parent activity; otherwise it
     * shows a one-button alert.
     */
    fun showError(error: String?) {
        if (error == null || parentActivity == null) {
            return
        }
        val builder = AlertDialog2.AlertDialogBuilder(parentActivity)
        builder.setTitle("Larkspur")
        builder.setMessage(error)
        builder.setPositiveButton(LocaleController.getString("OK", R.string.OK), null)
        showDialog(builder.create())
    }

    /**
     * Adjust-resize mode is requested again for this screen's classGuid first, as onResume does.
     * Any result other than RESULT_OK answers both pending file callbacks with null. Only request
     * code 21, which openFileChooser3 uses, is handled after that.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        AndroidUtilities.requestAdjustResize(parentActivity, classGuid)
        if (resultCode != Activity.RESULT_OK) {
            cancelFileCallbacks()
            return
        }
        if (requestCode == 21) {
            if (fileCallbackLollipop == null && fileCallback == null) {
                return
            }
            val result: Uri? = data?.data
            // The array callback takes priority; the single-uri callback gets data.data, which may
            // be null.
            if (fileCallbackLollipop != null) {
                handleLollipopFileResult(requestCode, resultCode, data)
            } else if (fileCallback != null) {
                fileCallback!!.onReceiveValue(result)
                fileCallback = null
            }
        }
    }

    /**
     * Answers each pending chooser with null so the page sees a cancellation, then clears it so it
     * can't be answered twice.
     */
    private fun cancelFileCallbacks() {
        if (fileCallbackLollipop != null) {
            fileCallbackLollipop!!.onReceiveValue(null)
            fileCallbackLollipop = null
        }
        if (fileCallback != null) {
            fileCallback!!.onReceiveValue(null)
            fileCallback = null
        }
    }

    /**
     * Returning false when AgentWeb steps back in its history keeps the fragment open; only when
     * there is no history does the default back handling close the screen.
     */
    override fun onBackPressed(): Boolean {
        if (agentWeb != null) {
            if (agentWeb!!.back()) {
                return false
            }
        }
        return super.onBackPressed()
    }

    override fun onFragmentPause() {
        super.onFragmentPause()
    }

    /**
     * Launch arguments with defaults: url "", showNav true, hideTitle false, login_type -1 (the
     * phone path) and forThirdPartSignUpType 0. The account, token and login_pwd arguments stay
     * null when absent.
     */
    override fun onFragmentCreate(): Boolean {
        if (arguments != null) {
            url = arguments!!.getString("url", "")
            source = arguments!!.getInt("source", 0)
        }
        showNav = arguments!!.getBoolean("showNav", true)
        hideTitle = arguments!!.getBoolean("hideTitle", false)
        // Back swipe is turned off, leaving the back key and the action bar item as the ways to
        // leave.
        swipeBackEnabled = false
        title = arguments!!.getString("title", "")
        isGoogleVerify = arguments!!.getBoolean("isGoogleVerify")
        forThirdPartSignUp = arguments!!.getBoolean("forThirdPartSignUp")
        account = arguments!!.getString("account")
        token = arguments!!.getString("token")
        loginType = arguments!!.getInt("login_type", -1)
        signUpType = arguments!!.getInt("forThirdPartSignUpType")
        loginPwd = arguments!!.getString("login_pwd")
        hideMenu = arguments!!.getBoolean("hideMenu")
        signin = arguments!!.getBoolean("signin", false)
        // The observer added here is removed in onFragmentDestroy; both use the same notification
        // id.
        notificationCenter.addObserver(this, NotificationCenter.captchaVerifyResult)
        return true
    }

    /**
     * Tears down the web view lifecycle, undoes the portrait lock set in createView, and removes
     * the observer and the adjust-resize request that this screen registered.
     */
    override fun onFragmentDestroy() {
        super.onFragmentDestroy()
        if (agentWeb != null && agentWeb!!.webLifeCycle != null) {
            agentWeb!!.webLifeCycle!!.onDestroy()
        }
        //临时起来验证用的界面, 回收也把屏幕旋转回来
        if (isGoogleVerify) {
            parentActivity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        }
        notificationCenter.removeObserver(this, NotificationCenter.captchaVerifyResult)
        AndroidUtilities.removeAdjustResize(parentActivity, classGuid)
    }

    @RequiresApi(Build.VERSION_CODES.M)
    @SuppressLint(
        "SetTextI18n", "SetJavaScriptEnabled", "DefaultLocale",
        "RtlHardcoded"
    )
    /**
     * Posts browserViewCreated before building anything, then sets the orientation and the toolbar
     * before the content view.
     */
    override fun createView(context: Context): View? {
        notificationCenter.postNotificationName(NotificationCenter.browserViewCreated)
        //临时起来验证用的界面, 强制竖屏
        restoreOrientation()
        initToolbar(context)
        val frameLayout = FrameLayout(context)
        fragmentView = frameLayout
        //url为链接或域名, 或<ip>:<port>/path
        if (!TextUtils.isEmpty(url)) {
            if (url != null && url!!.contains(".")) {
                if (!url!!.startsWith(".") && !url!!.endsWith(".")) {
                    initAgentWeb(frameLayout, context)
                    return frameLayout
                }
            }
            // A url that fails the dot test is shown as text in a 16dp label instead of being
            // loaded.
            val tips = TextView(parentActivity)
            tips.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
            tips.text = "" + url
            tips.setTextColor(Theme.getColor("key_walletWithdrawCoinTip"))
            frameLayout.addView(
                tips, LayoutHelper.createFrameWithMargins(
                    LayoutHelper.MATCH_PARENT, -2f, 3, 5f, 5f,
                    5f, 5f
                )
            )
            return frameLayout
        }
        // An empty url still creates the web view and calls go with the empty string.
        initAgentWeb(frameLayout, context)
        return frameLayout
    }

    @RequiresApi(Build.VERSION_CODES.M)
    private fun initAgentWeb(rootView: FrameLayout, context: Context) {
        val mClient: MiddlewareWebClientBase = object : MiddlewareWebClientBase() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // The web lifecycle is resumed on every finished page, not only in onResume.
                if (agentWeb != null && agentWeb!!.webLifeCycle != null) {
                    agentWeb!!.webLifeCycle!!.onResume()
                }
                // Injecting after each page finish gives every new document its own bridge, so
                // postMessage keeps working after navigation or a reload.
                injectBridgeScript()
                if (delegate != null) {
                    delegate!!.onLoadResult(0)
                }
            }

            override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
                super.onReceivedError(view, errorCode, description, failingUrl)
            }

            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                // Out-parameter filled by isInternalUri; its value is not read here.
                val realUrl = booleanArrayOf(false)
                // Internal links are not loaded in the web view. The progress bar is set to full,
                // and the intent goes to LaunchActivity.handleIntent after 300 ms. Returning true
                // cancels the web load, and the cast requires the parent activity to be a
                // LaunchActivity.
                if (url != null && BrowserLauncher.isInternalUri(Uri.parse(url), realUrl)) {
                    agentWeb?.indicatorController!!.setProgress(100)
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    AndroidUtilities.runOnUIThreadDelayed(
                        { (parentActivity as LaunchActivity).handleIntent(intent) },
                        300
                    )
                    return true
                }
                return super.shouldOverrideUrlLoading(view, url)
            }

            // Only this overload reports a failure to the delegate, with status 1.
            override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                super.onReceivedError(view, request, error)
                if (delegate != null) {
                    delegate!!.onLoadResult(1)
                }
            }

            @SuppressLint("NewApi")
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                if (request != null && request.url != null) {
                    val realUrl = booleanArrayOf(false)
                    if (BrowserLauncher.isInternalUri(request.url, realUrl)) {
                        agentWeb?.indicatorController!!.setProgress(100)
                        val intent = Intent(Intent.ACTION_VIEW, request.url)
                        AndroidUtilities.runOnUIThreadDelayed(
                            { (parentActivity as LaunchActivity).handleIntent(intent) },
                            300
                        )
                        return true
                    }
                    // startsWith("http") already matches "https", so both schemes reach the apk
                    // check and otherwise fall through to the default loading.
                    if (request.url.scheme != null && request.url.scheme!!.startsWith("http") || request.url.scheme != null && request.url.scheme!!.startsWith(
                            "https"
                        )
                    ) {
                        //访问的是http或https协议则继续跳转网页
                        val urlString = request.url.toString()
                        if (urlString.endsWith(".apk")) { //为Android应用下载的apk包
                            val intent = Intent(Intent.ACTION_VIEW, request.url)
                            intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
                            parentActivity.startActivity(intent)
                            return true
                        }
                    } else {
                        // Other schemes, such as "mailto:" or "tel:", are sent to an external app
                        // with request code 500, but only when the parent is a LaunchActivity. A
                        // missing handler is just logged, and true is returned in every case, so
                        // the web view never loads these urls.
                        try {
                            val intent = Intent(Intent.ACTION_VIEW, request.url)
                            val fragment = parentActivity
                            if (fragment is LaunchActivity) {
                                fragment.startActivityForResult(intent, 500)
                            }
                        } catch (e: ActivityNotFoundException) {
                            e.printStackTrace()
                        }
                        //访问非http或https协议则跳转到其它程序
                        return true
                    }
                }
                // Also reached when the request or its url is null.
                return super.shouldOverrideUrlLoading(view, request)
            }
        }
        val webChromeClient: MiddlewareWebChromeBase = object : MiddlewareWebChromeBase() {
            // Alerts, confirms and prompts are confirmed at once with no dialog shown, so page
            // scripts never wait on user input.
            override fun onJsAlert(view: WebView?, url: String?, message: String?, result: JsResult?): Boolean {
                result!!.confirm()
                return true
            }

            override fun onJsConfirm(view: WebView?, url: String?, message: String?, result: JsResult?): Boolean {
                result!!.confirm()
                return true
            }

            override fun onCloseWindow(window: WebView?) {
                super.onCloseWindow(window)
            }

            override fun onJsPrompt(view: WebView?, url: String?, message: String?, defaultValue: String?, result: JsPromptResult?): Boolean {
                result!!.confirm()
                return true
            }

            // Stores the callback before opening the picker; returning true tells WebView that the
            // app will answer it through onActivityResult.
            override fun onShowFileChooser(webView: WebView?, filePathCallback: ValueCallback<Array<Uri>>?,
                                           fileChooserParams: WebChromeClient.FileChooserParams?): Boolean {
                fileCallbackLollipop = filePathCallback!!
                openFileChooser3(fileChooserParams?.acceptTypes)
                return true
            }

            // Older chooser hook with a single accept type, wrapped in a one-element array for the
            // same picker.
            override fun openFileChooser(valueCallback: ValueCallback<Uri>, acceptType: String, capture: String) {
                fileCallback = valueCallback
                openFileChooser3(arrayOf(acceptType))
            }
        }

        //创建webView
        agentWeb =
            AgentWeb.with(parentActivity) //传入Activity or Fragment
                .setAgentWebParent(rootView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT))
                .useDefaultIndicator() //使用默认进度条
                .useMiddlewareWebClient(mClient)
                .useMiddlewareWebChrome(webChromeClient)
                .setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays.DISALLOW)
                .setPermissionInterceptor { url, permissions, action ->
                    grantPermission(
                        url,
                        permissions,
                        action
                    )
                }
                .createAgentWeb().ready().go(url)
        // Registers the bridge object right after the load has started; the script injected on
        // page finish relies on "invokeHandler" being present.
        addJsInterface(context)

        // Downloads are not fetched here: downloadFile only opens the url in another app, and the
        // user agent, disposition, mime type and length are ignored.
        agentWeb?.webCreator?.webView?.setDownloadListener { url1: String?, userAgent: String?, contentDisposition: String?, mimetype: String?, contentLength: Long ->
            downloadFile(
                context, url1, userAgent,
                contentDisposition, mimetype, contentLength
            )
        }
        // Remote debugging of web contents is turned on only when BuildVars.DEBUG_VERSION is true.
        WebView.setWebContentsDebuggingEnabled(BuildVars.DEBUG_VERSION)
    }

    /**
     * Only the intent's dataString becomes the answer: a pick with a data uri gives a one-element
     * array, and anything else gives null, which the page treats as a cancel.
     */
    private fun handleLollipopFileResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode != 21) {
            return
        }
        if (fileCallbackLollipop == null) {
            return
        }
        var results: Array<Uri>? = null
        if (resultCode == Activity.RESULT_OK && data != null) {
            val dataString = data.dataString
            val clipData = data.clipData
            if (clipData != null) {
                for (i in 0 until clipData.itemCount) {
                    clipData.getItemAt(i)
                }
            }
            if (dataString != null) results = arrayOf(Uri.parse(dataString))
        }
        fileCallbackLollipop!!.onReceiveValue(results)
        // Both callbacks are cleared so neither can be answered a second time.
        fileCallback = null
        fileCallbackLollipop = null
    }

    private fun handleFileResult(data: Intent?, requestCode: Int, resultCode: Int) {
        if (fileCallbackLollipop == null && fileCallback == null) {
            return
        }
        val result: Uri? = data?.data
        if (fileCallbackLollipop != null) {
            handleFileChooserResult(requestCode, resultCode, data)
        } else if (fileCallback != null) {
            fileCallback!!.onReceiveValue(result)
            fileCallback = null
        }
    }

    /**
     * With showNav false the action bar is only made invisible, which still keeps its space in the
     * layout. The right-menu items below are still added.
     */
    private fun initToolbar(context: Context) {
        if (!showNav) {
            actionBar!!.visibility = View.INVISIBLE
        } else {
            actionBar!!.setBackIconResource(R.drawable.ic_ab_back)
            actionBar!!.setAnimationsEnabled(true)
            actionBar!!.setAllowTitleUpdates(true)
            if (hideTitle) {
                actionBar!!.setTitle("")
            } else {
                if (TextUtils.isEmpty(title)) {
                    actionBar!!.setTitle(LocaleController.getString("webpage", R.string.webpage))
                } else {
                    actionBar!!.setTitle(title)
                }
            }
            actionBar!!.setMenuListener(object : ActionBarView.ActionBarMenuListener() {
                override fun onMenuItemClick(id: Int) {
                    // The back item tells loginCallback onFinish before closing, so the caller
                    // learns that the verification was abandoned.
                    if (id == -1) {
                        if (loginCallback != null) {
                            loginCallback!!.onFinish()
                        }
                        finishFragment()
                    } else if (id == VIEW_ID_MORE) {
                        showMoreMenu(context)
                    } else if (id == VIEW_ID_REFRESH) {
                        // Refresh depends on the flow. Third-party sign-up sends an empty captcha
                        // answer, loginType -1 asks for a new phone code, and -2 asks for a new
                        // email code with a zero slider value. Other types call performLogin with
                        // an empty answer. The -1 and -2 paths need the account argument.
                        if (forThirdPartSignUp) {
                            sendCaptchaAnswer("")
                        } else if (loginType == -1) {
                            RegisterVerifyManager.getInstance().sendPhoneCode(currentAccount, account!!)
                        } else if (loginType == -2) {
                            RegisterVerifyManager.getInstance().sendEmailCodeWithCaptcha(
                                currentAccount, account!!, null,
                                Gson().toJson(RegisterVerifyManager.UpSliderData(0f)), signin
                            )
                        } else {
                            sendCodeRequested("")
                        }
                    }
                }
            })
        }
        val menu = actionBar!!.getRightMenu()
        // The more item appears only for an activated client when hideMenu is false; the refresh
        // item appears only for isGoogleVerify.
        if (userConfig.isClientActivated() && !hideMenu) {
            moreMenuItem = menu.addItem(VIEW_ID_MORE, R.drawable.btn_bar_nav_more)
        }
        if (isGoogleVerify) {
            refreshMenuItem = menu.addItem(
                VIEW_ID_REFRESH,
                R.drawable.btn_verification_refresh
            )
        }
    }

    private fun showMoreMenu(context: Context) {
        // url is overwritten with the page currently shown, so copy, forward and moments share use
        // where the user navigated and not the launch url. Nothing opens when the web view has no
        // url.
        url = agentWeb?.webCreator?.webView?.url
        if (url.isNullOrEmpty()) {
            return
        }
        val builder = BottomSheet.Builder(context, false)
        val webShareAlertView = WebShareAlertView(context)
        webShareAlertView.setOptionListener(object : WebShareAlertView.OptionListener {
            override fun onCancel() {
                dismissCurrentDialog()
            }

            override fun onOption0() {
                showForwardDialog()
            }

            override fun onOption1() {
                shareToMoments()
            }

            override fun onOption2() {
                copyLink()
            }

            // The fourth option has no action.
            override fun onOption3() {}
        })
        builder.setApplyTopPadding(false)
        builder.setApplyBottomPadding(false)
        builder.setCustomView(webShareAlertView)
        val sheet = builder.create()
        sheet.setCanDismissWithSwipe(false)
        // Alpha 51 of 255 gives about a 20% black dim behind the sheet.
        val dim = ColorDrawable(Color.BLACK)
        dim.alpha = 51
        sheet.getSheetContainer().setBackgroundDrawable(dim)
        showDialog(sheet)
    }

    /**
     * The toast appears only if the clipboard write succeeded; the sheet is dismissed in either
     * case.
     */
    private fun copyLink() {
        if (AndroidUtilities.addToClipboard(url)) {
            ToastUtils2.showToast("LinkCopied", R.string.LinkCopied, parentActivity, 0)
        }
        dismissCurrentDialog()
    }

    //转发
    private fun showForwardDialog() {
        // Opens the share picker with an empty argument bundle; the ids it returns go to
        // forwardToDialogs.
        val fragment = ShareFragment()
        val args = Bundle()
        fragment.setArguments(args)
        fragment.setSelectionCallback { stateIds -> forwardToDialogs(this, stateIds) }
        presentFragment(fragment)
    }

    /**
     * Sends the current url as a text message to each selected id, then shows the loading dialog.
     * A null selection sends nothing and shows no dialog.
     */
    private fun forwardToDialogs(browse: InnerBrowseActivity, stateIds: ArrayList<Long>?) {
        if (stateIds != null) {
            for (stateId in stateIds) {
                SendMessagesHelper.getInstance(browse.currentAccount).sendMessage(browse.url, stateId, null, null, null)
            }
            browse.showLoadingDialog()
        }
    }

    //转发至朋友圈
    private fun shareToMoments() {
        // The moments composer gets the value as "url" when TextLinkifier finds a link in it,
        // otherwise as plain "text".
        momentsController.prepareShare()
        val args = Bundle()
        args.putBoolean("shared", true)
        if (TextLinkifier.containsUrl(url)) args.putString("url", url) else args.putString("text", url)
        val fragment = MomentsSendActivity(args)
        fragment.setDelegate { refreshAfterMoment(this) }
        presentFragment(fragment)
    }

    private fun refreshAfterMoment(browse: InnerBrowseActivity) {
        browse.showLoadingDialog()
    }

    private fun showLoadingDialog() {
        val activity = parentActivity
        progressDialog = LoadingDialog(activity)
        showDialog(progressDialog)
        progressDialog?.restartAnimation()
    }

    private fun shareText() {
        if (url.isNullOrEmpty()) {
            return
        }
        val intent = Intent()
        intent.action = Intent.ACTION_SEND
        intent.type = "text/plain"
        intent.putExtra(Intent.EXTRA_TEXT, url)
        startActivityForResult(Intent.createChooser(intent, LocaleController.getString("share", R.string.share)), 500)
    }

    private fun openFileChooser3(mimeTypes: Array<String>?) {
        val fileechooser = Intent(Intent.ACTION_GET_CONTENT)
        fileechooser.addCategory(Intent.CATEGORY_OPENABLE)
        if (mimeTypes != null) {
            fileechooser.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes)
            fileechooser.type = "*/*"
        } else {
            fileechooser.type = "image/*"
        }
        startActivityForResult(Intent.createChooser(fileechooser, "Image Chooser"), 21)
    }

    private fun handleFileChooserResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == FILE_CHOOSER_REQUEST_CODE && fileCallbackLollipop != null) {
            val results = if (resultCode == Activity.RESULT_OK) {
                parseResultUris(data, null)
            } else null
            this.fileCallbackLollipop!!.onReceiveValue(results)
            fileCallbackLollipop = null
        }
    }

    private fun parseResultUris(intent: Intent?, results: Array<Uri>?): Array<Uri>? {
        var results = results
        if (intent != null) {
            val dataString = intent.dataString
            val clipData = intent.clipData
            if (clipData != null) {
                for (i in 0 until clipData.itemCount) {
                    val item = clipData.getItemAt(i)
                    if (results != null) {
                        results[i] = item.uri
                    }
                }
            }
            if (dataString != null) results = arrayOf(Uri.parse(dataString))
        }
        return results
    }

    /**
     * JavascriptInterface methods run on a WebView background thread, so postMessage hands the
     * work to a main-looper Handler.
     */
    inner class JsInvokeHandler(val agent: AgentWeb, val context: Context) {
        private val handler = Handler(Looper.getMainLooper())

        /**
         * Called from JavaScript through the "invokeHandler" object; the work is done on the main thread.
         */
        @JavascriptInterface
        fun postMessage(method: String, arguments: String, id: String, timestamp: Long) {
            handler.post { dispatchMethod(method, this, arguments) }
        }

        /**
         * Only "ReportAnswer" acts; any other method name is ignored.
         */
        private fun dispatchMethod(method: String, handler: JsInvokeHandler, arguments: String) {
            if ("ReportAnswer" == method) {
                handler.reportAnswer(arguments)
            } else if ("close" == method) {
                // nothing is done on close
            }
        }

        /**
         * Adds a further 300 ms delay on the UI thread before the answer is handled.
         */
        private fun reportAnswer(args: String) {
            AndroidUtilities.runOnUIThreadDelayed({
                handleReportAnswer(this@InnerBrowseActivity, args)
            }, 300)
        }

        /**
         * Routing order: third-party sign-up sends a captcha check. loginType -1 or -2 hands the
         * answer and the current token to loginCallback, which needs a non-null token. Any other
         * type, such as 0, goes through performLogin with the answer.
         */
        private fun handleReportAnswer(browse: InnerBrowseActivity, args: String) {
            if (browse.forThirdPartSignUp) {
                browse.sendCaptchaAnswer(args)
                return
            }
            if ((browse.loginType == -1) || (browse.loginType == -2)) {
                loginCallback?.onCaptchaAnswer(args, token!!)
                return
            }
            browse.sendCodeRequested(args)
        }
    }

    /**
     * Sends the stored account, login type, password and token with the captcha answer; the reply
     * array goes to handleSendCodeResult.
     */
    private fun sendCodeRequested(captchaAnswer: String) {
        messagesController.performLogin(account, loginType, loginPwd, token, captchaAnswer) { response -> handleSendCodeResult(response) }
    }

    /**
     * A null or empty reply closes the screen and reports onError(null). Only the first element is
     * inspected: an authorization closes the screen and goes to onAuthorizationFailed, and a new
     * captcha keeps the screen through handleSentCode. Anything else closes it and passes on the
     * error, or null if the element is not an RpcError.
     */
    private fun handleSendCodeResult(response: Array<Any?>?) {
        if (response.isNullOrEmpty()) {
            finishFragment(false)
            if (loginCallback != null) loginCallback!!.onError(null)
            return
        }
        val o = response[0]
        when (o) {
            is TLRPC.TL_auth_authorization -> {
                finishFragment(false)
                if (loginCallback != null) loginCallback!!.onAuthorizationFailed(o)
            }
            is TlRpcApi.PT_auth_sentCodeCaptcha -> handleSentCode(o)
            else -> {
                finishFragment(false)
                if (loginCallback != null) loginCallback!!.onError(o as? TLRPC.RpcError)
            }
        }
    }

    /**
     * The current token and signUpType go with the answer; the refresh item sends an empty answer
     * through here to get a new captcha.
     */
    private fun sendCaptchaAnswer(captchaAnswer: String) {
        val req = TlRpcApi.CheckCaptchaRequest()
        req.captcha_token = token
        req.check_type = signUpType
        val captcha = TLRPC.CaptchaData()
        captcha.data = captchaAnswer
        req.captcha_answer = captcha
        connectionsManager.sendRequest(req, { o, error -> onCaptchaAnswerResult(o, error) }, 8)
    }

    /**
     * The connection callback may arrive off the UI thread, so both results are handled on it;
     * errors go to the same handler as captchaVerifyResult notifications.
     */
    private fun onCaptchaAnswerResult(response: TLObject?, error: TLRPC.RpcError?) {
        AndroidUtilities.runOnUIThread {
            if (error != null) {
                handleAuthError(error)
            } else {
                handleCaptchaResponse(response)
            }
        }
    }

    /**
     * A flood reply with captcha_type 3 loads the new captcha page with the new token and keeps
     * the screen. Other flood replies go to onCaptchaRequired and remove this screen. A non-flood
     * reply, or a reply of another type, closes the screen and calls onStart.
     */
    private fun handleCaptchaResponse(response: TLObject?) {
        if (response is TlRpcApi.PT_auth_sentCodeCaptcha) {
            if (response.flood) {
                if (response.captcha_type == 3) {
                    val data = Gson().fromJson(
                        response.captcha_para.data,
                        VerifyData::class.java
                    )
                    token = response.captcha_token
                    agentWeb?.webCreator?.webView?.loadUrl(data.href)
                    agentWeb?.webCreator?.webView?.loadUrl("javascript:window.location.reload( true )")
                    return
                }
                if (loginCallback != null) loginCallback!!.onCaptchaRequired(response)
                removeSelfFromStack()
                return
            }
        }
        finishFragment()
        if (loginCallback != null) {
            loginCallback!!.onStart()
        }
    }

    /**
     * The bridge is read from the asset "coin/init_bridge_android.txt" and run in the current
     * page.
     */
    private fun injectBridgeScript() {
        bridgeScript = AndroidUtilities.readAssetFile(parentActivity, "coin/init_bridge_android.txt")
        agentWeb?.jsAccessEntrace?.callJs(bridgeScript)
    }

    /**
     * Exposes JsInvokeHandler to page scripts as "invokeHandler"; it requires agentWeb to be set
     * already.
     */
    private fun addJsInterface(context: Context) {
        agentWeb?.jsInterfaceHolder?.addJavaObject(
            "invokeHandler",
            JsInvokeHandler(agentWeb!!, context)
        )
    }

    override fun onPause() {
        super.onPause()
        if (agentWeb != null && agentWeb!!.webLifeCycle != null) {
            agentWeb!!.webLifeCycle!!.onPause()
        }
    }

    /**
     * A new captcha in args[0] goes to handleSentCode and an RpcError goes to handleAuthError;
     * other payloads are ignored.
     */
    override fun didReceivedNotification(id: Int, account: Int, vararg args: Any?) {
        if (id == NotificationCenter.captchaVerifyResult) {
            if (args[0] is TlRpcApi.PT_auth_sentCodeCaptcha) {
                handleSentCode((args[0] as TlRpcApi.PT_auth_sentCodeCaptcha))
            } else if (args[0] is TLRPC.RpcError) {
                handleAuthError((args[0] as TLRPC.RpcError))
            }
        }
    }

    /**
     * Prefix matches cover variants such as "FLOOD_WAIT_60", while "PHONE_NUMBER_RESTRICTED" must
     * match exactly. Any other error text shows nothing.
     */
    private fun handleAuthError(error: TLRPC.RpcError) {
        if (error.text.startsWith("FLOOD_WAIT")) {
            showError(LocaleController.getString("FloodWait", R.string.FloodWait))
        } else if (error.text.startsWith("PHONE_NUMBER_REPEATED_REG_LIMIT")) {
            showError(
                LocaleController.getString(
                    "PhoneNumberRepeatedRegLimit",
                    R.string.PhoneNumberRepeatedRegLimit
                )
            )
        } else if ("PHONE_NUMBER_RESTRICTED" == error.text) {
            showError(
                LocaleController.getString(
                    "PhoneNumberBanned",
                    R.string.PhoneNumberBanned
                )
            )
        }
    }

    /**
     * Resumes the web view and asks again for adjust-resize, which onFragmentDestroy removes for
     * this classGuid.
     */
    override fun onResume() {
        super.onResume()
        if (agentWeb != null && agentWeb!!.webLifeCycle != null) {
            agentWeb!!.webLifeCycle!!.onResume()
        }
        AndroidUtilities.requestAdjustResize(parentActivity, classGuid)
    }

    /**
     * Public so that other flows can feed a new captcha in. Type 3 swaps the token and reloads the
     * captcha page in place; any other type reports onCodeSent and removes this screen from the
     * stack.
     */
    fun handleSentCode(sentCode: TlRpcApi.PT_auth_sentCodeCaptcha) {
        if (sentCode.captcha_type == 3) {
            val data = Gson().fromJson(sentCode.captcha_para.data, VerifyData::class.java)
            token = sentCode.captcha_token
            agentWeb?.webCreator?.webView?.loadUrl(data.href)
            agentWeb?.webCreator?.webView?.loadUrl("javascript:window.location.reload( true )")
            return
        }
        if (loginCallback != null) loginCallback!!.onCodeSent(sentCode)
        removeSelfFromStack()
    }

    /**
     * Locks portrait only for isGoogleVerify; onFragmentDestroy sets the orientation back to
     * unspecified.
     */
    private fun restoreOrientation() {
        if (isGoogleVerify) {
            parentActivity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
    }

    companion object {
        const val TAG = "InnerBrowseActivity"

        private fun alwaysGrant(url: String?, permissions: Array<String>?, action: String?): Boolean {
            return true
        }

        fun grantPermission(url: String?, permissions: Array<String>?, action: String?): Boolean {
            return true
        }

        /**
         * Opens the url in any app that can browse it. runCatching swallows every failure, such as
         * a null url, for which Uri.parse throws, or no matching activity.
         */
        private fun downloadFile(context: Context, url: String?, userAgent: String?, contentDisposition: String?,
                                 mimetype: String?,
                                 contentLength: Long) {
            runCatching {
                val uri = Uri.parse(url)
                val intent = Intent(Intent.ACTION_VIEW, uri)
                intent.addCategory(Intent.CATEGORY_BROWSABLE)
                context.startActivity(intent)
            }
        }
    }
}
