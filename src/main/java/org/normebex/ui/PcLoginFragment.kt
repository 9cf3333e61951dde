/*
 * Shows a screen that confirms a login from a scanned token, with its whole layout built in code.
 * When the view is created, the token from the fragment arguments is Base64-decoded and sent in an
 * import request. A LoginSuccessResponse clears tokenExpired and shows the prompt; any other
 * result shows the expired state. While tokenExpired is clear, the login button sends an export
 * request with the same token; while it is set, the button reopens the QR scanner. Between resume
 * and pause the fragment observes loginCheckResult notifications, which can show a blocking alert
 * or replay a login tap.
 */
package org.normebex.ui

import android.content.Context
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.util.Base64
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import org.normebex.messenger.AndroidUtilities
import org.normebex.messenger.LocaleController
import org.normebex.messenger.MessagesController
import org.normebex.messenger.NotificationCenter
import org.normebex.tgnet.TLObject
import org.normebex.tgnet.TLRPC
import org.normebex.tgnet.TLRPC2
import org.normebex.ui.ActionBar.ActionBarView
import org.normebex.ui.ActionBar.AlertDialog2
import org.normebex.ui.ActionBar.BaseFragment
import org.normebex.ui.ActionBar.Theme
import org.normebex.ui.components.LayoutHelper
import org.normebex.ui.components.dialog.LoadingDialog
import org.normebex.ui.moment.messenger.MomentMediaHelper
import org.normebex.ui.moment.view.MomentTextView
import org.normebex.ui.ptactivities.QrScanActivity

import x260ky.m720gs.a2m0t.wz00h.R

class PcLoginFragment : BaseFragment(), NotificationCenter.NotificationCenterDelegate {
    /**
     * URL-safe Base64 text read from the "token" argument; checkLoginState and exportLoginToken
     * each decode it again for their own request.
     */
    var token: String? = null
    var currentContext: Context? = null
    var progressDialog: AlertDialog2? = null
    var qrImage: ImageView? = null
    var titleView: TextView? = null
    var descriptionView: MomentTextView? = null
    var loginButton: TextView? = null
    var successView: TextView? = null
    var successLayout: FrameLayout? = null
    var cancelButton: TextView? = null
    /**
     * Starts true, so the login button opens the scanner until the import request answers with
     * LoginSuccessResponse. Example: the import succeeds and the flag becomes false; a tap sends
     * the export; the export returns something other than LoginTokenPending and the flag becomes
     * true again; the next tap goes to QrScanActivity.
     */
    var tokenExpired = true
    /**
     * Makes onFragmentResume show loadingDialog and hide the loading overlay only on the first
     * resume, not on every return from pause.
     */
    private var shownBefore = false
    private var loadingDialog: LoadingDialog? = null

    override fun onFragmentCreate(): Boolean {
        // Read before any view exists; both network requests later decode this value.
        token = arguments.getString("token")
        notificationCenter.addObserver(this, NotificationCenter.loginCheckResult)
        return true
    }

    private fun setupActionBar() {
        actionBar.setAnimationsEnabled(false)
        actionBar.setBackgroundColor(Color.TRANSPARENT)
        actionBar.setIconColor(Theme.getColor("key_day333333_nightffffff"), false)
        actionBar.setBackIconResource(R.drawable.ic_ard_loading_close)
        actionBar.setMenuListener(object : ActionBarView.ActionBarMenuListener() {
            override fun onMenuItemClick(id: Int) {
                // -1 is the back button
                if (id == -1) {
                    finishFragment()
                }
            }
        })
    }

    override fun onCreateView(context: Context): View {
        currentContext = context
        setupActionBar()
        fragmentView = buildLayout(context)
        // Runs after buildLayout, so the views that showLoginPrompt and showTokenExpired change
        // already exist when the response arrives.
        checkLoginState()

        // Outside touches are ignored; onFragmentResume shows this dialog the first time the
        // fragment resumes.
        loadingDialog = LoadingDialog(context).apply { setCanceledOnTouchOutside(false) }
        return fragmentView!!
    }

    override fun onFragmentDestroy() {
        super.onFragmentDestroy()
        dismissCurrentDialog()
    }


    /**
     * Set once the connection alert has been shown. After that, a notification that reports
     * connected or withUrl replays a tap on the login button, which repeats whichever action
     * tokenExpired currently selects.
     */
    private var alertShown = false
    override fun didReceivedNotification(id: Int, account: Int, vararg args: Any?) {
        if (id == NotificationCenter.loginCheckResult) {
            dismissCurrentDialog()
            // The notification payload must carry two Booleans in this order; any other payload
            // makes these casts throw.
            val isConnected = args[0] as Boolean
            val withUrl = args[1] as Boolean
            if (isConnected || withUrl) {
                if (alertShown) {
                    loginButton?.performClick()
                }
            } else {
                // In this branch both flags are false, so the alert receives false for them; its
                // confirm callback closes the fragment.
                alertShown = true
                AndroidUtilities.showAlertWithConfirm(this, isConnected, withUrl,
                    !AndroidUtilities.isNetworkOnline(parentActivity), false) { _, _ -> finishFragment() }
            }
        }
    }

    private fun buildLayout(context: Context): View {
        val fragmentView = FrameLayout(context)
        fragmentView.background = Theme.getThemedDrawable(context, R.drawable.img_loading_bg,
            Theme.getColor("key_dayffffff_night1C1C1E"))

        successLayout = FrameLayout(context).apply {
            val successText = TextView(context).apply {
                setTextSize(TypedValue.COMPLEX_UNIT_DIP, AndroidUtilities.dp(28).toFloat())
                setText(LocaleController.getString("LoginSuccess", R.string.LoginSuccess))
                setTextColor(Theme.getColor("key_day323232_nightffffff"))
                val drawable = ContextCompat.getDrawable(context, R.drawable.ic_ard_loading_success)
                drawable?.apply {
                    setBounds(0, 0, intrinsicWidth, intrinsicHeight)
                    compoundDrawablePadding = AndroidUtilities.dp(3f)
                    setCompoundDrawables(this, null, null, null)
                }
            }

            background = GradientDrawable().apply {
                cornerRadius = AndroidUtilities.dpf2(10f).toFloat()
                setColor(Theme.getColor("key_dayF5F5F5_night323232"))
            }

            addView(successText, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER))
        }
        // Every child sits in one FrameLayout at a fixed top margin (105, 216, 325, 370, 507,
        // 587), so changing one view's height can mean shifting the margins of the views below it.
        fragmentView.addView(successLayout, LayoutHelper.createFrame(180,60f,Gravity.CENTER_HORIZONTAL,0f,105f,0f,0f))
        // Stays hidden until showLoginSuccess makes it visible.
        successLayout?.visibility = View.GONE


        //添加ic_ard_loading_cumputer
        qrImage = ImageView(context).apply {
            setImageDrawable(Theme.getThemedDrawable(context, R.drawable.ic_ard_loading_cumputer,
                Theme.getColor("key_day1b1b1b_night999999")))
        }
        fragmentView.addView(qrImage, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, -2f, Gravity.CENTER_HORIZONTAL, 0f, 216f, 0f, 0f))

        //添加Confirm text
        titleView = TextView(context).apply {
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, AndroidUtilities.dp(36).toFloat())
            typeface = Typeface.DEFAULT_BOLD
            setText(LocaleController.getString("PCLoginConfirm", R.string.PCLoginConfirm))
            setTextColor(Theme.getColor("key_day1b1b1b_nightffffff"))
        }

        fragmentView.addView(titleView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, -2f, Gravity.CENTER_HORIZONTAL, 0f, 325f, 0f, 0f))

        //description
        descriptionView = MomentTextView(context).apply {
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, AndroidUtilities.dp(28).toFloat())
            setText(LocaleController.getString("PCLoginDes", R.string.PCLoginDes))
            setMaxWidth(AndroidUtilities.dp(295f))
            setTextColor(ContextCompat.getColor(context, R.color.color999999))
        }
        fragmentView.addView(descriptionView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT,-2f, Gravity.CENTER_HORIZONTAL, 0f, 370f, 0f,0f))

        //add login button
        loginButton = TextView(context).apply {
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, AndroidUtilities.dp(30).toFloat())
            setText(LocaleController.getString("Login", R.string.Login))
            background = GradientDrawable().apply{
                cornerRadius = AndroidUtilities.dpf2(5f).toFloat()
                setColor(ContextCompat.getColor(context, R.color.color007ee5))
            }.let { Theme.createSelectorDrawable(it) }
            gravity = Gravity.CENTER
            isClickable = true
            setTextColor(-0x1)
            // tokenExpired is read at tap time, and showTokenExpired can set it between taps, so
            // the same button switches from exporting to rescanning.
            setOnClickListener { view: View? ->
                if (tokenExpired) {
                    presentFragment(QrScanActivity(), true)
                } else {
                    exportLoginToken()
                }
            }
        }

        fragmentView.addView(loginButton, LayoutHelper.createFrame(180,40f, Gravity.CENTER_HORIZONTAL,0f, 507f, 0f, 0f))

        //add cancel button
        cancelButton = TextView(context).apply {
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, AndroidUtilities.dp(30).toFloat())
            setText(LocaleController.getString("CancelLogin", R.string.CancelLogin))
            background = Theme.createSelectorDrawable(null)
            gravity = Gravity.CENTER
            isClickable = true
            setTextColor(Theme.getColor("key_day676A75_night999999"))
            setOnClickListener { view: View? -> finishFragment() }
        }
        fragmentView.addView(cancelButton, LayoutHelper.createFrame(180,40f,Gravity.CENTER_HORIZONTAL, 0f, 587f, 0f, 0f))

        //successView
        successView = TextView(context).apply {
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, AndroidUtilities.dp(30).toFloat())
            setText(LocaleController.getString("LoginSuccess", R.string.LoginSuccess))
            background = GradientDrawable().apply {
                cornerRadius = AndroidUtilities.dpf2(5f).toFloat()
                setColor(Theme.getColor("key_dayF5F5F5_night323232"))
            }
            gravity = Gravity.CENTER
            setTextColor(Theme.getColor("key_day323232_nightffffff"))
        }
        // Takes the same 180 by 60 slot at top margin 105 as successLayout.
        fragmentView.addView(successView, LayoutHelper.createFrame(180,60f,Gravity.CENTER_HORIZONTAL, 0f, 105f, 0f, 0f))


        successView?.visibility = View.GONE
        // Added last so the transparent action bar draws above every other child of the
        // FrameLayout and its close icon stays on top.
        fragmentView.addView(actionBar)
        return fragmentView
    }

    private fun showLoginSuccess() {
        successLayout?.visibility = View.VISIBLE
        MomentMediaHelper.getInstance().showToast(LocaleController.getString("LoginSuccess", R.string.LoginSuccess))
        // The 500 ms delay keeps the success banner and toast on screen briefly before the
        // fragment closes.
        AndroidUtilities.runOnUIThread(Runnable {
            finishFragment()
        },500)
    }

    private fun showLoginPrompt() {
        // Restores the gray color, because showTokenExpired may already have turned the
        // description red.
        descriptionView?.let { descriptionView ->
            descriptionView.context?.let { context ->
                descriptionView.setTextColor(ContextCompat.getColor(context, R.color.color999999))
            }
        }
        descriptionView?.text = LocaleController.getString("PCLoginDes", R.string.PCLoginDes)
        loginButton?.text = LocaleController.getString("Login", R.string.Login)
        cancelButton?.visibility = View.VISIBLE
    }

    private fun showTokenExpired() {
        // Setting the flag here makes the next login tap open the scanner instead of repeating the
        // export.
        tokenExpired = true
        descriptionView?.setTextColor(Color.RED)
        descriptionView?.text = LocaleController.getString("loginTokenExpired", R.string.loginTokenExpired)
        loginButton?.text = LocaleController.getString("reScan", R.string.reScan)
        cancelButton?.visibility = View.GONE
        // currentContext is assigned in onCreateView, so this method must run only after the view
        // has been created.
        qrImage?.let { qrImage ->
            qrImage.setImageDrawable(Theme.getThemedDrawable(currentContext!!, R.drawable.ic_ard_loading_cumputer_time,
                Theme.getColor("key_day1b1b1b_night999999")))
        }
    }

    private fun exportLoginToken() {
        val exportLoginToken = TLRPC2.ExportLoginTokenRequest()
        // URL_SAFE decoding expects the '-' and '_' alphabet in the token text.
        exportLoginToken.token = Base64.decode(token, Base64.URL_SAFE)
        connectionsManager.sendRequest(exportLoginToken) { response: TLObject?, error: TLRPC.RpcError? ->
            AndroidUtilities.runOnUIThread {
                // Only LoginTokenPending counts as success. Any other response object, or a null
                // response that comes with an error, shows the expired state; the error itself is
                // not inspected.
                if (response is TLRPC2.LoginTokenPending) {
                    showLoginSuccess()
                } else {
                    showTokenExpired()
                }
            }
        }
    }

    private fun checkLoginState() {
        currentContext?.let {
            // Built only while currentContext is set, and neither a touch nor the back key can
            // cancel it; the response callback below dismisses it.
            progressDialog = AlertDialog2(parentActivity, 1).apply {
                setMessage(LocaleController.getString("Loading", R.string.Loading))
                setCanceledOnTouchOutside(false)
                setCancelable(false)
            }
        }

        val tokenBase: ByteArray = Base64.decode(token, Base64.URL_SAFE)
        val importLoginTokenRequest = TLRPC2.ImportLoginTokenRequest()
        importLoginTokenRequest.token = tokenBase
        connectionsManager.sendRequest(importLoginTokenRequest) { response: TLObject?, error: TLRPC.RpcError? ->
            AndroidUtilities.runOnUIThread {
                progressDialog?.dismiss()
                // Any response other than LoginSuccessResponse, including a null response on
                // error, is treated as an expired token, which sets tokenExpired and changes the
                // button to rescan.
                if (response is TLRPC.LoginSuccessResponse) {
                    tokenExpired = false
                    showLoginPrompt()
                } else {
                    showTokenExpired()
                }
            }
        }
    }

    override fun onFragmentResume() {
        // Portrait is locked only while this fragment is resumed; onFragmentPause releases the
        // lock.
        parentActivity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        notificationCenter.addObserver(this, NotificationCenter.loginCheckResult)
        if(!shownBefore) {
            shownBefore = true
            showDialog(loadingDialog)
            parentLayout.hideLoadingOverlay()
        }
    }

    override fun onFragmentPause() {
        // The orientation lock is released before the base pause logic runs.
        parentActivity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        super.onFragmentPause()
        // The observer is removed here on pause and added again in onFragmentResume.
        notificationCenter.removeObserver(this, NotificationCenter.loginCheckResult)
    }
}
