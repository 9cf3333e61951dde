/*
 * Shows a web page inside a fragment and lets the user share its link from an action bar menu.
 * onFragmentCreate reads "from", "url" and "phone" from the arguments. createView then calls
 * buildUrl, which rebuilds url from MomentManager's moment address with language, app version and
 * device query parameters and a '#' part. After that it sets up a WebView and loads the page.
 * FeedbackWebViewClient and FeedbackDownloadListener share one progress bar through a
 * Ref.ObjectRef, and the client sends some links to LaunchActivity or to outside apps. File inputs
 * on the page store their callback, start an image chooser with request code 21, and
 * onActivityResult hands the picked Uri back. The sharing options all use getBaseUrl, which cuts
 * the query off the current page address.
 */
package org.normebex.ui.ptactivities

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.webkit.CookieManager
import android.webkit.DownloadListener
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.annotation.RequiresApi

import kotlin.jvm.internal.Ref

import org.normebex.messenger.ApplicationLoader
import org.normebex.messenger.AndroidUtilities
import org.normebex.messenger.BuildVars
import org.normebex.messenger.FileLog
import org.normebex.messenger.LocaleController
import org.normebex.messenger.browser.BrowserLauncher
import org.normebex.ui.ActionBar.ActionBarMenuItem
import org.normebex.ui.ActionBar.ActionBarView
import org.normebex.ui.ActionBar.BaseFragment
import org.normebex.ui.ActionBar.BottomSheet
import org.normebex.ui.LaunchActivity
import org.normebex.ui.ShareFragment
import org.normebex.ui.components.EmptyStateView
import org.normebex.ui.components.LayoutHelper
import org.normebex.ui.components.dialog.LoadingDialog
import org.normebex.ui.moment.MomentManager
import org.normebex.ui.moment.messenger.TextLinkifier
import org.normebex.ui.moment.ui.MomentsSendActivity
import org.normebex.ui.myviews.WebShareAlertView

import x260ky.m720gs.a2m0t.wz00h.R

/**
 * Argument "from" picks the URL shape: 0 gives the country variant, 2 adds refer=about, and any
 * other value gives the plain feedback entry. "phone" is appended after #phone=. "url" is read
 * from the arguments but is overwritten by buildUrl in createView.
 */
class FeedbackFragment(args: Bundle):BaseFragment(args) {
    /**
     * Uses -2 so it cannot clash with -1, which onItemClick treats as the back button.
     */
    private val moreMenuId = -2
    /**
     * Set by showLoadingDialog after a link has been sent to chats or posted as a moment.
     */
    private var loadingDialog: LoadingDialog? = null

    private var moreMenuItem: ActionBarMenuItem? = null
    private var webView: WebView? = null
    private var emptyView: EmptyStateView? = null
    /**
     * Multi-Uri callback from onShowFileChooser. It is kept until onActivityResult or
     * handleFileChooserResult answers it, then set to null so it is answered only once.
     */
    private var filePathCallback: ValueCallback<Array<Uri>>? = null
    /**
     * Single-Uri callback set by the openFileChooser variants. It is answered and cleared in
     * onActivityResult.
     */
    private var valueCallback: ValueCallback<Uri>? = null
    /**
     * Holds the argument value, then the address built by buildUrl, and finally the WebView's
     * current address once showOptionsPopup runs.
     */
    private var url = ""
    private var from: Int?  = -1
    private var urlParams: String = ""
    private var phone: String = ""
    private var country: String = ""

    /**
     * Example: with locale zh_tw, from = 2 and phone "123", url becomes momentUrl +
     * "?lang=zh&os=a&v=<version>&device=<brand model>&display=<sdk
     * display>&refer=about&entry=feedback#phone=123".
     */
    private fun buildUrl() {
        val localeCode = LocaleController.getInstance().currentLocale.localeCode

        val info = "&os=a&v=" + BuildVars.getVersionName() + "&device=" + Build.BRAND + ' ' + Build.MODEL + "&display=" + Build.VERSION.SDK_INT + ' ' + Build.DISPLAY
        // Only zh_cn and zh_tw map to lang=zh; every other locale code, including other Chinese
        // variants, gets lang=en.
        urlParams = when (localeCode) {
            "zh_cn", "zh_tw" -> {
                "?lang=zh" + info
            }
            else -> {
                "?lang=en" + info
            }
        }
        // For from = 0 the URL carries only #country=<code>, with no entry, refer or phone parts.
        url = when (from) {
            0 -> {
                // Reads the country from the host activity's configuration, so this needs the
                // fragment to be attached; createView, the only caller, runs when it is.
                country = parentActivity.resources.configuration.locale.country
                MomentManager.getInstance().momentUrl + urlParams + "#country=" + country
            }
            else -> MomentManager.getInstance().momentUrl + urlParams + (if (from == 2) "&refer=about" else "") + "&entry=feedback#phone=" + phone
        }
    }

    /**
     * Copies the link without its query and closes the whole fragment. If any step throws, the
     * error is logged and the fragment stays open.
     */
    private fun copyLinkToClipboard() {
        try {
            val clipboard = ApplicationLoader.applicationContext.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val clip = ClipData.newPlainText("label", getBaseUrl())
            clipboard.setPrimaryClip(clip)
            Toast.makeText(parentActivity, LocaleController.getString("LinkCopied", R.string.LinkCopied), Toast.LENGTH_SHORT).show()
            finishFragment()
        } catch (e: Exception) {
            FileLog.e(e)
        }
    }

    /**
     * Takes the address from the WebView first, so the shared link follows any navigation made
     * inside the page. If no page is loaded yet, no sheet is shown.
     */
    private fun showOptionsPopup(context: Context) {
        url = webView?.url ?: ""
        if (url.isEmpty()) {
            return
        }
        val popupDialog = BottomSheet.BottomSheetBuilder(context, false)
        val shareAlert = WebShareAlertView(context)
        val popupLayout = shareAlert
        // Options 0, 1 and 2 send the link to chats, post it as a moment, or copy it. Cancel
        // finishes the fragment itself, not only the sheet.
        popupLayout.setOptionListener(object : WebShareAlertView.OptionListener {
            override fun onOption0() {
                showChatPickerDialog()
            }

            override fun onOption1() {
                shareAsMoment()
            }

            override fun onOption2() {
                copyLinkToClipboard()
            }

            override fun onOption3() {
            }

            override fun onCancel() {
                finishFragment()
            }
        })
        popupDialog.setApplyTopPadding(false)
        popupDialog.setApplyBottomPadding(false)
        popupDialog.setCustomView(popupLayout)
        // Outside taps are ignored, so the sheet closes only through an option or cancel. The
        // backdrop is black with alpha 255 / 5 = 51, about 20% opacity.
        showDialog(popupDialog.create().also {
            it.setCanceledOnTouchOutside(false)
            val bgColor = Color.BLACK
            val bgDrw = ColorDrawable(bgColor).also { d ->
                d.alpha = 255 / 5
            }
            it.getSheetContainer().background = bgDrw
        })
    }

    /**
     * Acts only for request code 21 while a multi-Uri callback is waiting. The result is null
     * unless the chooser returned OK with a data string, in which case it holds exactly that one
     * Uri.
     */
    private fun handleFileChooserResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        if (requestCode == 21 && filePathCallback != null) {
            var results: Array<Uri>? = null
            if (resultCode == Activity.RESULT_OK && intent != null) {
                val dataString = intent.dataString
                val clipData = intent.clipData
                if (clipData != null) {
                    for (i in 0 until clipData.itemCount) {
                        clipData.getItemAt(i)
                    }
                }
                if (dataString != null) {
                    results = arrayOf(Uri.parse(dataString))
                }
            }
            // Clearing after delivery lets the page open the chooser again with a fresh callback.
            filePathCallback?.onReceiveValue(results)
            filePathCallback = null
        }
    }

    /**
     * Request code 21 must match the checks in onActivityResult and handleFileChooserResult, or
     * the picked image never reaches the page.
     */
    private fun openFileChooserIntent() {
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        intent.type = "image/*"
        startActivityForResult(Intent.createChooser(intent, "Image Chooser"), 21)
    }

    /**
     * Sends the query-less link to each selected id, then shows the loading dialog. A null
     * selection sends nothing and shows no dialog.
     */
    private fun showChatPickerDialog() {
        presentFragment(ShareFragment().also {
            it.arguments = Bundle()
            it.setSelectionCallback { ids ->
                if (ids != null) {
                    ids.forEach {id->
                        messagesController.sendUrl(getBaseUrl(), id)
                    }
                    showLoadingDialog()
                }
            }
        })
    }

    /**
     * If the query-less link is recognised as a URL, the full url, query included, goes under
     * "url"; otherwise it goes under "text". The loading dialog appears only when the send screen
     * calls its delegate.
     */
    private fun shareAsMoment() {
        hideKeyboard()

        val bundle = Bundle()
        bundle.putBoolean("shared", true)
        if (TextLinkifier.containsUrl(getBaseUrl())) {
            bundle.putString("url", url)
        } else {
            bundle.putString("text", url)
        }
        presentFragment(MomentsSendActivity(bundle).also {
            it.setDelegate {
                showLoadingDialog()
            }
        })
    }

    /**
     * Shown in place of the WebView when the address does not start with http. The text is centred
     * in a 25dp by 25dp frame.
     */
    private fun showNotFoundMessage(layout: FrameLayout) {
        parentActivity ?: return
        val c = TextView(parentActivity)
        c.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
        c.text = LocaleController.getString("WebPageNotFound", R.string.WebPageNotFound)
        layout.addView(c, LayoutHelper.createFrame(AndroidUtilities.dp(25f), AndroidUtilities.dp(25f), Gravity.CENTER))
    }

    private fun showLoadingDialog() {
        loadingDialog = LoadingDialog(parentActivity).also { dialog ->
            showDialog(dialog)
            dialog.restartAnimation()
        }
    }

    private fun getBaseUrl(): String {
        return url?.let { url ->
            url.indexOf("?")
                .takeIf { it >= 0 }
                ?.let { url.substring(0, it) } ?: url
        } ?: ""
    }

    /**
     * Any non-OK result answers both pending callbacks with null, whatever the request code, so
     * the page is never left waiting. An OK result acts only for code 21.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode != Activity.RESULT_OK) {
            filePathCallback?.also { it.onReceiveValue(null); filePathCallback = null }
            valueCallback?.also { it.onReceiveValue(null); valueCallback = null }
        } else {
            if (requestCode == 21) {
                // Returns when no callback is pending, for example after a second result arrives
                // for an already answered request.
                if (filePathCallback == null) {
                    if (valueCallback == null) {
                        return
                    }
                }
                val uri = data?.data
                // The multi-Uri callback takes priority; the single-Uri callback gets data.data
                // only when no multi-Uri callback is waiting.
                if (filePathCallback != null) {
                    handleFileChooserResult(requestCode, resultCode, data)
                } else {
                    valueCallback?.also { it.onReceiveValue(uri); valueCallback = null }
                }
            }
        }
    }

    /**
     * A missing key falls back to -1 or an empty string. Returning true lets fragment creation go
     * on.
     */
    override fun onFragmentCreate(): Boolean {
        arguments?.also {
            from = it.getInt("from", -1)
            url = it.getString("url", "") ?: ""
            phone = it.getString("phone", "") ?: ""
        }
        return true
    }

    override fun onResume() {
        super.onResume()
        // Paired with removeAdjustResize in onPause, so the resize mode is active only while this
        // fragment is in front.
        AndroidUtilities.requestAdjustResize(parentActivity, classGuid)
    }

    /**
     * buildUrl must run before the http check and loadUrl below, since both read url.
     */
    @SuppressLint("SetJavaScriptEnabled")
    override fun createView(context: Context): View? {
        actionBar.setBackIconResource(R.drawable.btn_bar_nav_cancel)
        actionBar.setAnimationsEnabled(true)
        actionBar.setAllowTitleUpdates(true)
        val title = LocaleController.getString("Suggestion", R.string.Suggestion)

        buildUrl()

        actionBar.setTitle(title)

        val menu = actionBar.getRightMenu()
        // The more item exists only for activated clients, so only they can reach the options
        // sheet.
        if (userConfig.isClientActivated) {
            moreMenuItem = menu.addItem(moreMenuId, R.drawable.btn_bar_nav_more)
        }

        actionBar.setActionBarMenuOnItemClick(object : ActionBarView.ActionBarMenuOnItemClick() {
            override fun onItemClick(id: Int) {
                if (id == -1)
                    onBackPressed()
                else if (id == moreMenuId) {
                    showOptionsPopup(context)
                }
            }
        })

        val container = FrameLayout(context)
        fragmentView = container

        emptyView = EmptyStateView(parentActivity).also {
            it.showLoading()
            it.setText(LocaleController.getString("NoData", R.string.NoData))
            it.show()
        }
        webView = WebView(context)

        LocaleController.refreshLocale()

        // An empty url still goes on to load. A non-empty url whose scheme is not http or https
        // gets the not-found text instead, and the WebView is never attached or loaded.
        if (!TextUtils.isEmpty(url) && !url.lowercase().startsWith("http")) {
            showNotFoundMessage(container)
            return container
        }

        container.addView(webView!!, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, -1f))

        // A Ref.ObjectRef lets the client and the download listener toggle the same bar. The bar
        // is centred over the WebView.
        val progressBar = Ref.ObjectRef<ProgressBar?>().also {
            it.element = ProgressBar(parentActivity).also {
                container.addView(it, LayoutHelper.createFrame(AndroidUtilities.dp(25f), AndroidUtilities.dp(25f), Gravity.CENTER))
            }
        }

        webView?.also { webView ->

            webView.settings.javaScriptEnabled = true
            webView.settings.blockNetworkImage = false
            webView.settings.loadsImagesAutomatically = true
            // Page scripts may open windows without a user gesture.
            webView.settings.javaScriptCanOpenWindowsAutomatically = true
            // Pages cannot read local files through file URLs.
            webView.settings.allowFileAccess = false

            webView.settings.domStorageEnabled = true

            ApplicationLoader.applicationContext.getDir("cache", Context.MODE_PRIVATE).path

            webView.settings.displayZoomControls = false
            webView.settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS
            webView.settings.loadWithOverviewMode = true
            webView.settings.defaultTextEncodingName = "UTF-8"
            webView.settings.useWideViewPort = true

            // Shows the bar while a page loads and hides it on finish or error; also decides where
            // tapped links go.
            webView.webViewClient = FeedbackWebViewClient(progressBar)
            webView.webChromeClient = object : WebChromeClient() {

                // Returning true tells the WebView the app will answer the callback. A new request
                // replaces any callback still stored.
                override fun onShowFileChooser(
                    webView: WebView?,
                    filePathCallback: ValueCallback<Array<Uri>>?,
                    fileChooserParams: FileChooserParams?
                ): Boolean {
                    this@FeedbackFragment.filePathCallback = filePathCallback
                    openFileChooserIntent()
                    return true
                }

                // File chooser callbacks that deliver a single Uri
                fun openFileChooser(uploadMsg: ValueCallback<Uri>) {
                    valueCallback = uploadMsg
                    openFileChooserIntent()
                }

                fun openFileChooser(uploadMsg: ValueCallback<Uri>, acceptType: String) {
                    valueCallback = uploadMsg
                    openFileChooserIntent()
                }

                // Three-argument legacy form; like the others, it stores a single-Uri callback and
                // opens the image chooser.
                override fun openFileChooser(uploadMsg: ValueCallback<Uri>, acceptType: String, capture: String) {
                    valueCallback = uploadMsg
                    openFileChooserIntent()
                }
            }

            webView.setDownloadListener(FeedbackDownloadListener(progressBar))
            // The log message names the login page whatever the value of from.
            webView.loadUrl(url)
            FileLog.d("Go to the feedback page from the login page with url \"$url\"")
        }

        // Runs even when the block above did not, as long as webView is set. It lets https pages
        // load http resources, and lets this WebView accept third-party cookies.
        webView?.settings?.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true)

        return container
    }

    override fun onPause() {
        super.onPause()
        AndroidUtilities.removeAdjustResize(parentActivity, classGuid)
    }

    /**
     * Inner, so it can reach parentActivity.
     */
    inner class FeedbackWebViewClient(private val progressBar: Ref.ObjectRef<ProgressBar?>) : WebViewClient() {

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            progressBar?.element?.visibility = View.GONE
        }

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            progressBar?.element?.visibility = View.VISIBLE
        }

        @SuppressLint("NewApi")
        override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
            super.onReceivedError(view, request, error)
            progressBar?.element?.visibility = View.GONE
        }

        @SuppressLint("NewApi")
        @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
        override fun onReceivedHttpError(view: WebView?, request: WebResourceRequest?, errorResponse: WebResourceResponse?) {
            super.onReceivedHttpError(view, request, errorResponse)
            errorResponse?.also {
                Log.d("innerweb", "httperror=${it.statusCode}")
            }
            // A failed favicon request for a sub-frame hides the bar and returns early; every
            // other error also ends with the bar hidden.
            request?.let { request ->
                if (!request.isForMainFrame) {
                    val urlPath = request.url.path
                    if (urlPath != null && urlPath.endsWith("/favicon.ico")) {
                        progressBar?.element?.visibility = View.GONE
                        return
                    }
                }
            }
            progressBar?.element?.visibility = View.GONE
        }

        /**
         * Checks in order. Internal URIs go to LaunchActivity and return true. http(s) links
         * ending in ".apk" open in an outside app and return true. Other http(s) links use the
         * default handling, so the WebView loads them. Any other scheme, such as "tel:123", opens
         * through an outside activity with request code 500 and returns true even if no activity
         * is found.
         */
        @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
            request?.also {r->
                r.url?.also {
                    if (BrowserLauncher.isInternalUri(it, booleanArrayOf(false))) {
                        val intentView = Intent(Intent.ACTION_VIEW, request.url)
                        // After a 300 ms delay the intent is passed to the host, which must be a
                        // LaunchActivity or the cast throws.
                        AndroidUtilities.runOnUIThread({
                            (parentActivity as LaunchActivity).handleIntent(intentView)
                        }, 300)
                        return true
                    }
                    r.url?.scheme?.also { scl ->
                        if (scl.startsWith("http") || scl.startsWith("https")) {
                            r.url?.also { ur ->
                                if (ur.toString().endsWith(".apk")) {
                                    val intent = Intent(Intent.ACTION_VIEW, ur).also {
                                        // NEW_TASK and SINGLE_TOP start the viewer in its own
                                        // task.
                                        it.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP
                                    }
                                    parentActivity.startActivity(intent)
                                    return true
                                }
                            }
                            return super.shouldOverrideUrlLoading(view, request)
                        }
                    }

                    try {
                        val intent = Intent(Intent.ACTION_VIEW, r.url)
                        (parentActivity as LaunchActivity).startActivityForResult(intent, 500)
                    } catch (e: ActivityNotFoundException) {
                        e.printStackTrace()
                    }
                    return true
                }
            }
            return super.shouldOverrideUrlLoading(view, request)
        }
    }

    /**
     * Hides the bar when the page starts a download.
     */
    class FeedbackDownloadListener(private val progressBar: Ref.ObjectRef<ProgressBar?>) : DownloadListener {
        override fun onDownloadStart(url: String?, userAgent: String?, contentDisposition: String?, mimetype: String?, contentLength: Long) {
            // Nothing is downloaded here.
            progressBar?.element?.visibility = View.GONE
        }
    }
}
