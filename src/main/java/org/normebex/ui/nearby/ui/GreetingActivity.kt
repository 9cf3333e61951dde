/*
 * Presents a one-field editor for composing a short greeting to another user, configured from
 * fragment arguments, and either sends the text through NearbyController or hands the trimmed text
 * to a callback. onFragmentCreate reads the arguments, and onCreateView builds the action bar item
 * and the input box. The send item is enabled only when the text differs from defaultText and,
 * unless canEmpty is set, is non-blank. Sending sets the sending flag. The GREETING_RESULT
 * notification then either shows a toast and a loading dialog that closes the fragment, or shows
 * the error text and clears the flag so the user can try again.
 */
package org.normebex.ui.nearby.ui

import android.content.Context
import android.content.res.Resources
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import org.normebex.messenger.AndroidUtilities
import org.normebex.messenger.LocaleController
import org.normebex.messenger.NotificationCenter
import org.normebex.messenger.UserObject
import org.normebex.tgnet.TLRPC
import org.normebex.tgnet.TLRPC2
import org.normebex.ui.ActionBar.ActionBarView
import org.normebex.ui.ActionBar.BaseFragment
import org.normebex.ui.ActionBar.Theme
import org.normebex.ui.components.Switch
import org.normebex.ui.components.LayoutHelper
import org.normebex.ui.components.dialog.LoadingDialog
import org.normebex.ui.moment.db.dbmodel.SettingDM
import org.normebex.ui.moment.messenger.MomentMediaHelper
import org.normebex.ui.nearby.ContactTextHelper
import org.normebex.ui.nearby.NearbyController
import x260ky.m720gs.a2m0t.wz00h.R

class GreetingActivity : BaseFragment, NotificationCenter.NotificationCenterDelegate {

    /**
     * The no-argument form delegates with a null user and a distance of 0.0.
     */
    constructor() : this(null, 0.0)

    /**
     * Menu ids: 2 routes to sendGreeting, while -2 falls into the callback branch of the menu
     * listener, which matches the literal 2, so the two must stay in step.
     */
    val positiveId = 2
    val negativeId = -2

    /**
     * Passed unchanged to requestDialogUpdate when the greeting is sent.
     */
    var distance: Double? = null
    var callback: GreetingCallback? = null

    var title: String? = null
    var menuItemText: String? = null
    var defaultText: String? = null
    var defaultHintText: String? = null
    /**
     * Drives the input LengthFilter, the remaining-characters counter and the truncation of
     * defaultText. onFragmentCreate overwrites it from the arguments, falling back to 60.
     */
    var maxLength: Int = 60
    var breakLine: Boolean = false
    /**
     * When false, text that is blank after trimming disables the send item. sendGreeting rejects
     * blank text whatever this flag says.
     */
    var canEmpty: Boolean = false
    var forAnonymousChat: Boolean = false
    var user: TLRPC.User? = null
    var setting: SettingDM? = null

    var editText: EditText? = null
    var counterView: TextView? = null
    var sendButton: TextView? = null

    var switchView: Switch? = null
    /**
     * Set just before the request and cleared only when an RpcError arrives, so repeated taps
     * cannot send twice.
     */
    var sending = false
    var switchChecked = false
    var switchType = 0

    constructor(user: TLRPC.User?, dis: Double?) : super() {
        this.user = user
        this.distance = dis
    }

    override fun onFragmentCreate(): Boolean {
        // Registered here and in onResume and removed in onFragmentPause, so a greeting result is
        // only handled while the fragment is active.
        notificationCenter.addObserver(this, NotificationCenter.GREETING_RESULT)
        // Every argument is optional: a missing bundle leaves the strings null and keeps the
        // defaults below, so maxLength becomes 60 and the flags become false.
        val args = arguments
        title = args?.getString("title")
        menuItemText = args?.getString("menuItemText")
        defaultText = args?.getString("defaultText")
        defaultHintText = args?.getString("defaultHintText")
        maxLength = args?.getInt("maxLength", 60) ?: 60
        breakLine = args?.getBoolean("breakLine", false) ?: false
        canEmpty = args?.getBoolean("canEmpty", false) ?: false
        forAnonymousChat = args?.getBoolean("forAnonymousChat", false) ?: false
        return true
    }

    override fun onFragmentPause() {
        notificationCenter.removeObserver(this, NotificationCenter.GREETING_RESULT)
        super.onFragmentPause()
    }

    override fun onResume() {
        super.onResume()
        notificationCenter.addObserver(this, NotificationCenter.GREETING_RESULT)
    }

    override fun onCreateView(context: Context): View {
        actionBar.setBackIconResource(R.drawable.ic_ab_back)
        actionBar.setBackgroundColor(Theme.getColor("key_greeter_userinfo_bg"))

        if (title.isNullOrEmpty())
            actionBar.setTitle(LocaleController.getString("NearbyGreeting", R.string.NearbyGreeting))
        else
            actionBar.setTitle(title)

        val menu = actionBar.rightMenu
        sendButton = TextView(context)
        if (menuItemText.isNullOrEmpty())
            sendButton?.text = LocaleController.getString("Send", R.string.Send)
        else
            sendButton?.text = menuItemText

        sendButton?.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
        sendButton?.setTextColor(Theme.getColor("key_greeter_location_tipcolor"))
        sendButton?.gravity = Gravity.CENTER_VERTICAL
        // With no menuItemText the item gets id 2 and sends directly. With custom text it gets -2,
        // and the else branch returns the text via callback and closes the screen.
        menu.addItemWithView(if (menuItemText.isNullOrEmpty()) positiveId else negativeId, sendButton)
        actionBar.setActionBarMenuListener(object : ActionBarView.ActionBarMenuListener() {
            override fun onMenuItemClick(id: Int) {
                when (id) {
                    -1 -> finishFragment()
                    2 -> sendGreeting()
                    else -> {
                        // A custom menu item hands the text back to the caller instead of sending it
                        callback?.onGreet(editText?.text!!.toString().trim())
                        finishFragment()
                    }
                }
            }
        })

        val linearLayout = LinearLayout(context)
        fragmentView = linearLayout
        linearLayout.orientation = LinearLayout.VERTICAL
        linearLayout.setBackgroundColor(Theme.getColor("key_greeter_userinfo_bg"))

        val frameLayout = FrameLayout(context)
        val drawable = GradientDrawable()
        drawable.setColor(Theme.getColor("key_ffffffff_ff1B1D1C"))
        drawable.setCornerRadius(AndroidUtilities.dp(10f).toFloat())

        frameLayout.background = drawable

        editText = EditText(context)
        // Caps typed and pasted input at maxLength characters, which keeps the counter from going
        // below zero while typing.
        editText?.filters = arrayOf<InputFilter>(
            InputFilter.LengthFilter(maxLength)
        )
        editText?.background = null

        editText?.setTextColor(Theme.getColor("moment_sendTextColor"))
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            editText?.isFocusable = true
        }
        editText?.isFocusableInTouchMode = true
        editText?.requestFocus()
        editText?.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
        editText?.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                s?.let {
                    // Shows the characters left. For example, with maxLength 60 and 12 characters
                    // typed, it shows 48.
                    counterView?.text = "" + (maxLength - it.length)
                    // && binds tighter than ||, so the item is disabled when the text equals
                    // defaultText exactly (untrimmed), or when empty text is disallowed and the
                    // trimmed text is blank.
                    if (it.toString().equals(defaultText) || !canEmpty && TextUtils.isEmpty(it.toString().trim())) {
                        sendButton?.setTextColor(Theme.getColor("key_greeter_location_tipcolor"))
                        sendButton?.isEnabled = false
                    } else {
                        sendButton?.setTextColor(Theme.getColor("key_greeter_userinfo_reply"))
                        sendButton?.isEnabled = true
                    }
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        editText?.setOnEditorActionListener(object : TextView.OnEditorActionListener{
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // Swallow the enter key unless line breaks are allowed
                if (event != null && event.keyCode == KeyEvent.KEYCODE_ENTER && !breakLine) {
                    return true
                }
                // Any other editor action falls through to the default handling.
                return false
            }
        })
        frameLayout.addView(editText, LayoutHelper.createFrameWithMargins(LayoutHelper.MATCH_PARENT, -2f, Gravity.LEFT, 20f, 5f, 40f, 5f))

        counterView = TextView(context)
        counterView?.text = maxLength.toString()
        counterView?.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
        var resources: Resources? = context.resources
        resources?.let {
            counterView?.setTextColor(it.getColor(R.color.rpm_event_hint))
        }
        frameLayout.addView(counterView, LayoutHelper.createFrameWithMargins(LayoutHelper.WRAP_CONTENT, -2f, Gravity.CENTER_VERTICAL or Gravity.RIGHT, 0f, 0f, 20f, 0f))

        if (!defaultHintText.isNullOrEmpty() && defaultHintText?.length!! > 0) {
            editText?.setHintTextColor(Theme.getColor("key_C9CACD_909097"))
            editText?.hint = defaultHintText
        }

        // Without default text, the send item starts disabled. With it, setText fires
        // afterTextChanged, which also disables the item because the text equals defaultText.
        if (defaultText.isNullOrEmpty()) {
            sendButton?.isEnabled = false
        } else {
            // A 75-character default with maxLength 60 keeps its first 60 characters. Because
            // defaultText itself is reassigned, the equality check in afterTextChanged compares
            // against the truncated value.
            if (defaultText!!.length > maxLength) {
                defaultText = defaultText!!.substring(0, maxLength)
            }
            editText?.setText(defaultText)

            // Places the cursor after the default text.
            editText?.setSelection(defaultText!!.length)
            counterView?.text = (maxLength - defaultText!!.length).toString()
        }
        linearLayout.addView(frameLayout, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 16f, 20f, 16f, 0f))

        // The keyboard is opened 300 ms later rather than during view creation.
        AndroidUtilities.runOnUIThread({
            AndroidUtilities.showKeyboard(editText)
        }, 300)

        return fragmentView
    }

    override fun didReceivedNotification(id: Int, account: Int, vararg args: Any?) {
        if (id == NotificationCenter.GREETING_RESULT) {
            // The first argument is the response. Any type other than the two handled here is
            // ignored, which leaves sending set.
            val response = args[0]
            if (response is TLRPC2.SuccessResult) {
                MomentMediaHelper.getInstance().showToast(LocaleController.getString("SmsSendSuccess", R.string.SmsSendSuccess))
                val loadingDialog = LoadingDialog(parentActivity)
                showDialog(loadingDialog)
                loadingDialog.restartAnimation()
                loadingDialog.setCancelable(false)
                loadingDialog.setCanceledOnTouchOutside(false)
                // The fragment closes only when the dialog's end action runs. The dialog cannot be
                // cancelled or dismissed by touch.
                loadingDialog.setOnEndAction {
                    finishFragment()
                }
            } else if (response is TLRPC.RpcError) {
                // Clearing the flag lets sendGreeting run again after a failure.
                sending = false
                MomentMediaHelper.getInstance().showToast(response.text)
            }
        }
    }

    fun sendGreeting() {
        if (sending) {
            return
        }
        // The emptiness test uses the trimmed text, but the untrimmed text is what gets sent as
        // content.
        val text = editText?.text.toString()
        val trimmedText = text.trim()
        // Returns before sending is set, so a blank attempt leaves no state behind.
        if (trimmedText.isEmpty()) {
            return
        }
        sending = true

        // Update the stranger setting when the switch changed or the current type requires it
        switchView?.let { view ->
            if (view.isChecked != switchChecked || switchType == 3 || switchType == 4) {
                // 0 is sent when the switch is checked and 1 when it is not.
                ContactTextHelper.sendStrangerRequest(user?.id, if (view.isChecked) 0 else 1)
            }
        }

        val psa = TLRPC2.DialogInfo()
        psa.target_name = UserObject.getUserName(this.user)
        psa.caller_name = UserObject.getFirstName(userConfig.currentUser, true)
        psa.content = text
        psa.uid = userConfig.clientUserId
        // A user is required here. With the no-argument constructor this throws.
        psa.to_uid = this.user?.id!!
        psa.dialog_id = ""

        // Mode 1 plus the distance; the outcome comes back asynchronously as a GREETING_RESULT
        // notification.
        NearbyController.getInstance(currentAccount).requestDialogUpdate(psa, 1, distance)
    }

    /**
     * Receives the trimmed text when a custom menu item was configured.
     */
    interface GreetingCallback {
        fun onGreet(text: String)
    }
}
