/*
 * Shows a consent screen for a third-party app's authorization request and reports the outcome
 * through NotificationCenter. When the view is created, the fragment asks OauthController for the
 * client's info and shows a spinner until an oauthClientInfoLoaded notification brings in the
 * app's icon, name, permission text and the Cancel/Allow buttons. Allow starts a chain:
 * authorizeClient leads to oauthApplyAuthLoaded, which shows the spinner again and calls
 * applyAuthDefault, whose oauthTokenLoaded result fills resultModel. A token success, a failure,
 * Cancel and back each post oauthResultReady with resultModel and close the fragment. Observers
 * added in onFragmentCreate are removed in onFragmentDestroy, which also restores the orientation
 * that createView forced to portrait.
 */
package org.normebex.ui.oauth

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import io.reactivex.Observable
import org.normebex.messenger.ApplicationLoader
import org.normebex.messenger.AndroidUtilities
import org.normebex.messenger.LocaleController
import org.normebex.messenger.NotificationCenter
import x260ky.m720gs.a2m0t.wz00h.R
import org.normebex.messenger.OauthResult
import org.normebex.messenger.browser.DrawableUtils
import org.normebex.ui.ActionBar.ActionBarView
import org.normebex.ui.ActionBar.BaseFragment
import org.normebex.ui.ActionBar.Theme
import org.normebex.ui.Cells.LayoutUtils
import org.normebex.ui.components.BackupImageView
import org.normebex.ui.components.LayoutHelper
import org.normebex.ui.components.dialog.TextFormatter
import org.normebex.ui.floating.FloatWindowManager
import org.normebex.ui.moment.cells.DividerCell
import org.normebex.ui.moment.util.RxTransformers
import org.normebex.ui.oauth.model.AuthToken
import org.normebex.ui.oauth.model.OAuthModels

class OauthLoginFragment(appid: String) : BaseFragment(), NotificationCenter.NotificationCenterDelegate {

    companion object {
        const val TAG = "OauthActivity"
    }

    /**
     * Holds the activity's orientation from before createView forced portrait, and
     * onFragmentDestroy writes it back. The default of 1 only applies if the fragment is destroyed
     * before createView runs.
     */
    var savedOrientation: Int = 1
    var appId: String = ""
    var appTitle: String = ""
    /**
     * A single instance is mutated and posted on every outcome, so listeners on oauthResultReady
     * receive this same object each time.
     */
    var resultModel: OauthResult = OauthResult()

    //region Views
    var avatarView: BackupImageView? = null
    /**
     * Set from the first client-info notification, even when that response failed. It stays null
     * until then, and the Allow button passes it as is to authorizeClient.
     */
    var thirdPartyClient: OAuthModels.ThirdPartyClientResponse? = null
    /**
     * Starts as GONE, and setLoadingState keeps it and loadingLayout mutually exclusive.
     */
    var contentLayout: LinearLayout? = null
    var loadingLayout: LinearLayout? = null
    var progressBar: ProgressBar? = null
    var loadingText: TextView? = null
    var titleView: TextView? = null
    //endregion

    init {
        appId = appid
    }


    /**
     * reportResult already calls finishFragment before the base back handling runs. The cancel is
     * reported with the apply-auth code and this fragment's appId.
     */
    override fun onBackPressed(): Boolean {
        reportResult("Oauth Cancel", OauthController.idApplyAuth, appId)
        FloatWindowManager.showFloatWindow()
        return super.onBackPressed()
    }

    /**
     * Each of the six events is dispatched in didReceivedNotification. They must be registered
     * here, before createView starts the client-info request, or the reply could be missed.
     */
    override fun onFragmentCreate(): Boolean {
        notificationCenter.addObserver(this, NotificationCenter.oauthClientInfoLoaded)
        notificationCenter.addObserver(this, NotificationCenter.oauthApplyAuthLoaded)
        notificationCenter.addObserver(this, NotificationCenter.oauthTokenLoaded)
        notificationCenter.addObserver(this, NotificationCenter.oauthAvatarLoaded)
        notificationCenter.addObserver(this, NotificationCenter.oauthCloseRequested)
        notificationCenter.addObserver(this, NotificationCenter.oauthLoadingFinished)

        return true
    }

    override fun onFragmentDestroy() {
        super.onFragmentDestroy()
        // Restores the orientation saved in createView. This uses parentActivity, so it assumes
        // the fragment is still attached.
        parentActivity.requestedOrientation = savedOrientation
        notificationCenter.removeObserver(this, NotificationCenter.oauthClientInfoLoaded)
        notificationCenter.removeObserver(this, NotificationCenter.oauthApplyAuthLoaded)
        notificationCenter.removeObserver(this, NotificationCenter.oauthTokenLoaded)
        notificationCenter.removeObserver(this, NotificationCenter.oauthAvatarLoaded)
        notificationCenter.removeObserver(this, NotificationCenter.oauthCloseRequested)
        notificationCenter.removeObserver(this, NotificationCenter.oauthLoadingFinished)
    }


    /**
     * Builds two full-size layers in one FrameLayout: a loading column that starts visible and a
     * content column that starts GONE. It then fires the client-info request whose reply drives
     * the rest of the flow.
     */
    override fun createView(context: Context): View {
        savedOrientation = parentActivity.requestedOrientation
        parentActivity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        actionBar.setBackIconResource(R.drawable.ic_ab_back)
        actionBar.setAllowTitleUpdates(true)
        actionBar.setMenuListener(object : ActionBarView.ActionBarMenuListener() {

            override fun onMenuItemClick(id: Int) {
                // An id of -1 comes from the back icon set above. It reports a cancel in the same
                // way as the hardware back button.
                if (id == -1) {
                    FloatWindowManager.showFloatWindow()
                    reportResult("Oauth Cancel", OauthController.idApplyAuth, appId)
                }
            }

        })

        // A FrameLayout lets the loading and content layers overlap, and visibility alone picks
        // which one is shown.
        fragmentView = FrameLayout(context)



        //region Loading
        loadingLayout = LinearLayout(context)
        loadingLayout!!.orientation = LinearLayout.VERTICAL
        progressBar = ProgressBar(context)
        loadingLayout!!.addView(progressBar, LayoutHelper.createLinear(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        loadingText = TextView(context)
        loadingText!!.text = "Loading..."
        loadingLayout!!.addView(loadingText, LayoutHelper.createLinear(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        (fragmentView as FrameLayout).addView(loadingLayout, LayoutHelper.createFrame(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        //endregion

        //region Content
        contentLayout = LinearLayout(context)
        contentLayout!!.orientation = LinearLayout.VERTICAL
        val btn = LinearLayout(context)
        btn.setPadding(0, AndroidUtilities.dp(20f), 0, AndroidUtilities.dp(20f))
        btn.orientation = LinearLayout.HORIZONTAL
        avatarView = BackupImageView(context)
        avatarView!!.setRoundRadius(AndroidUtilities.dp(22f))
        // The 44dp avatar with a 22dp round radius is drawn as a circle. The icon bitmap arrives
        // later from didReceivedNotification.
        btn.addView(avatarView, LayoutHelper.createLinear(44, 44, Gravity.CENTER_VERTICAL, 30f, 0f, 0f, 0f))
        titleView = TextView(context)
        titleView!!.text = appTitle
        titleView!!.setTextColor(Theme.getColor("moment_itemContentText"))
        titleView!!.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
        btn.addView(titleView, LayoutHelper.createLinear(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL, 10f, 0f, 0f, 0f))
        contentLayout!!.addView(btn)
        var dividerCell = DividerCell(context)
        dividerCell.setDividerColor(Theme.getColor("divider"))
        contentLayout!!.addView(dividerCell, LayoutHelper.createLinear(ViewGroup.LayoutParams.MATCH_PARENT, 1, 30.0f, 0.0f, 0.0f, 0.0f))


        val textView = TextView(context)
        textView.setPadding(0, AndroidUtilities.dp(10f), 0, AndroidUtilities.dp(10f))
        textView.text = LocaleController.getString("gameNeedInfo", R.string.gameneedinfo)
        textView.typeface = Typeface.DEFAULT_BOLD
        textView.setTextColor(Theme.getColor("moment_itemContentText"))
        // Adds the header text and returns a fresh TextView for the permission line
        val textView1 = LayoutUtils.addTextView(contentLayout!!, textView, LayoutHelper.createLinear(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 30.0f, 0.0f, 0.0f, 0.0f), context)

        // Per the comment above, textView1 is a new view returned by LayoutUtils.addTextView and
        // not yet in any parent, so it is added to contentLayout explicitly below.
        textView1.text = LocaleController.getString("gameNeedInfos", R.string.gameneedinfos)
        var drawable = ContextCompat.getDrawable(parentActivity, R.drawable.btn_select)
        // setCompoundDrawables does not size drawables itself, so the bounds must be set to the
        // intrinsic size or the icon would not show.
        drawable!!.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
        textView1.setCompoundDrawables(drawable, null, null, null)
        textView1.compoundDrawablePadding = AndroidUtilities.dp(2f)
        textView1.setTextColor(Theme.getColor("moment_itemContentText"))
        contentLayout!!.addView(textView1, LayoutHelper.createLinear(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,  60.0f,10.0f, 0.0f, 10.0f))


        dividerCell = DividerCell(context)
        dividerCell.setDividerColor(Theme.getColor("divider"))
        contentLayout!!.addView(dividerCell, LayoutHelper.createLinear(ViewGroup.LayoutParams.MATCH_PARENT, 1, 30.0f, 0.0f, 0.0f, 0.0f))


        var btnGroup = LinearLayout(context)
        btnGroup.orientation = LinearLayout.HORIZONTAL
        btnGroup.setPadding(AndroidUtilities.dp(30f), 0, AndroidUtilities.dp(30f), 0)
        val countryCancel = TextView(context)
        countryCancel.gravity = Gravity.CENTER
        val countryCancelShape = GradientDrawable()
        countryCancelShape.cornerRadius = DrawableUtils.applyColorAndGetRadius("moment_commentBackgroundColor", countryCancelShape, 5f)
        countryCancel.background = countryCancelShape
        countryCancel.text = LocaleController.getString("Cancel", R.string.Cancel)
        countryCancel.setTextColor(Color.GRAY)


        val countryDone = TextView(context)
        countryDone.gravity = Gravity.CENTER
        val countryDoneShape = GradientDrawable()
        countryDoneShape.cornerRadius = DrawableUtils.applyColorAndGetRadius("location_momentLocationCancle", countryDoneShape, 5f)
        countryDone.background = countryDoneShape
        countryDone.text = LocaleController.getString("Allowoauth", R.string.Allowoauth)
        countryDone.setTextColor(Theme.getColor("key_oauthLogin"))

        // Both buttons use width 0 with weight 1, so they split the row equally, with a 10dp gap
        // built from each side's margin.
        btnGroup.addView(countryCancel, LayoutHelper.createLinear(0, 40, 1.0f, 0f, 0f, 10f, 0f))
        btnGroup.addView(countryDone, LayoutHelper.createLinear(0, 40, 1.0f, 10f, 0f, 0f, 0f))
        contentLayout!!.addView(btnGroup, LayoutHelper.createLinear(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0.0f, 30.0f, 0.0f, 0.0f))



        countryCancel.setOnClickListener {
            FloatWindowManager.showFloatWindow()
            reportResult("Cancel Oauth", OauthController.idApplyAuth, appId)
        }

        // Only starts authorization. The screen changes only when the oauthApplyAuthLoaded
        // notification arrives.
        countryDone.setOnClickListener {
            OauthController.getInstance().authorizeClient(currentAccount, thirdPartyClient, false)
        }


        contentLayout!!.visibility = View.GONE
        (fragmentView as FrameLayout).addView(contentLayout, LayoutHelper.createFrame(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        //endregion


        OauthController.getInstance().fetchClientInfoDefault(currentAccount, appId)
        return fragmentView
    }

    @SuppressLint("CheckResult")
    override fun didReceivedNotification(id: Int, account: Int, vararg args: Any?) {
        // Expects args as (response, clientId, flag). When the flag is true the event is ignored
        // entirely.
        if (id == NotificationCenter.oauthClientInfoLoaded) {//loadClientInfo
            val response = args[0] as OAuthModels.ThirdPartyClientResponse
            val clientId = if (args.size > 1) args[1] as String else ""
            val isCanceled = args[2] as Boolean
            if (isCanceled) return
            thirdPartyClient = response
            // A failed lookup closes the screen with the client-load code and the clientId from
            // the event, not appId.
            if (!response.success) {
                reportResult("ClientInfo failed", OauthController.idClientLoad, clientId)
                return
            }
            setLoadingState(false, null)




            titleView?.let {
                // Fills the permission string's format placeholder with the client name, replacing
                // the empty appTitle placeholder set in createView.
                it.text = String.format(LocaleController.getString("oauthPermission", R.string.oauthPermission), response.clientName)

            }
            actionBar.setTitle(response.clientName)

            // Glide's submit().get() blocks, so the load runs inside map, which the
            // ioMainTransformer presumably moves off the main thread before delivering the bitmap
            // to the view. The icon is requested at 300×300 px. Errors are only printed, which
            // leaves the avatar empty.
            Observable.just(ApplicationLoader.applicationContext)
                    .map {
                        return@map Glide.with(it).asBitmap().load(response.clientIcon).submit(300, 300).get()
                    }
                    .compose(RxTransformers.ioMainTransformer())
                    .subscribe({
                        avatarView?.setImageBitmap(it)
                    }) {
                        it.printStackTrace()
                    }

        } else if (id == NotificationCenter.oauthApplyAuthLoaded) {//applyAuth
            // Here args are (response, flag) with no clientId, so failures go through
            // reportFailure with an empty clientId.
            val response = args[0] as OAuthModels.ApplyAuthResponse
            val isCanceled = args[1] as Boolean
            if (isCanceled) return
            if (!response.success) {
                reportFailure("SessionId failed", OauthController.idTokenLoad)
                return
            }
            // Switches back to the spinner with a login message while applyAuthDefault fetches the
            // token that arrives as oauthTokenLoaded.
            setLoadingState(true, LocaleController.getString("oauthlogin", R.string.oauthlogin))
            OauthController.getInstance().applyAuthDefault(currentAccount, response, userConfig.currentAccount)
        } else if (id == NotificationCenter.oauthTokenLoaded) {//loadToken
            // Same argument layout as the client-info event: (token, clientId, flag).
            val response = args[0] as AuthToken
            val clientId = if (args.size > 1) args[1] as String else ""
            val isCanceled = args[2] as Boolean
            if (isCanceled) return
            if (!response.success) {
                reportFailure("Token failed", OauthController.idTokenLoad)
                return
            }

            resultModel.code = response.code
            resultModel.message = response.message
            resultModel.data = response

            // On success the result is posted before finishFragment. reportResult does the same
            // two steps in the opposite order.
            notificationCenter.postNotificationName(NotificationCenter.oauthResultReady, resultModel, clientId, false)
            finishFragment()
        } else if (id == NotificationCenter.oauthAvatarLoaded) {
            // Anything that is not a Bitmap is swallowed, so a bad payload leaves the current
            // avatar unchanged.
            try {
                val imgForAvatar = args[0] as Bitmap
                avatarView?.setImageBitmap(imgForAvatar)
            } catch (ignore: Exception) {

            }
        } else if (id == NotificationCenter.oauthCloseRequested) {
            // Closes without posting oauthResultReady, unlike every other exit path in this class.
            finishFragment()
        } else if (id == NotificationCenter.oauthLoadingFinished) {
            // Shows the content layer no matter which step is pending.
            setLoadingState(false, null)
        }
    }

    /**
     * Used by the apply-auth and token steps, which have no clientId at hand, so listeners receive
     * an empty string.
     */
    fun reportFailure(msg: String, code: Int) {
        reportResult(msg, code, "")
    }
    /**
     * Overwrites code and message on the shared resultModel but leaves data from any earlier token
     * untouched. It closes the fragment before posting, so listeners get the result after
     * finishFragment has been called.
     */
    fun reportResult(msg: String, code: Int, clientId: String) {
        resultModel.code = code
        resultModel.message = msg
        finishFragment()
        notificationCenter.postNotificationName(NotificationCenter.oauthResultReady, resultModel, clientId, false)
    }

    /**
     * A null text keeps the previous loading message. For example, oauthLoadingFinished passes
     * (false, null), which hides the spinner and leaves the text as it was.
     */
    fun setLoadingState(loading: Boolean, text: String?) {
        loadingLayout?.visibility = if (loading) View.VISIBLE else View.GONE
        contentLayout?.visibility = if (loading) View.GONE else View.VISIBLE
        text?.run { loadingText?.text = this }
    }

}
