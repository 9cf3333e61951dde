/*
 * Shows an image captcha, reads the code the user types, and passes it on along one of three
 * paths. The fragment parses a JSON-wrapped base64 PNG from its arguments and draws it. The flags
 * thirdPartSignUp and loginType then pick where the typed code goes:
 * RegisterVerifyManager.checkCaptcha, performLogin, or straight back to the listener. Replies from
 * callbacks and from the captchaVerifyResult notification either swap in a new image in place or
 * close the screen and report to the listener. Every outcome is reported only through the nullable
 * listener, so setListener has to be called for any result to reach the caller.
 */
package org.normebex.ui

import android.app.Dialog
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.gms.common.util.Base64Utils
import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.normebex.messenger.AndroidUtilities
import org.normebex.messenger.ApplicationLoader
import org.normebex.messenger.LocaleController
import org.normebex.messenger.NotificationCenter
import org.normebex.tgnet.TLObject
import org.normebex.tgnet.TLRPC
import org.normebex.tgnet.TlRpcApi
import org.normebex.ui.ActionBar.ActionBarView
import org.normebex.ui.ActionBar.AlertDialog2
import org.normebex.ui.ActionBar.BaseFragment
import org.normebex.ui.ActionBar.Theme
import org.normebex.ui.components.LayoutHelper
import org.normebex.ui.registeverify.RegisterVerifyManager
import x260ky.m720gs.a2m0t.wz00h.R

class ImageVerifyActivity(bundle: Bundle) : BaseFragment(bundle), NotificationCenter.NotificationCenterDelegate {

    /**
     * Receives every outcome of this screen; all calls on it use ?., so while it is null, results
     * are dropped silently.
     */
    private var listener: RegisterVerifyManager.RegisterVerifyListener? = null
    /**
     * Starts as the "captcha_token" argument and is replaced whenever a reply carries a new image,
     * so each submission sends the token that belongs to the picture on screen.
     */
    private var captchaToken: String? = null
    private var account: String? = null
    /**
     * -1 and -2 send typed codes back to the listener, and on refresh they resend a phone code or
     * an email code; any other value goes through performLogin.
     */
    private var loginType = 0
    private var thirdPartSignUpType = 0
    private var loginPassword: String? = null
    private var thirdPartSignUp = false
    private var pendingFlag = false

    /**
     * Value of the "data" key from the last JSON that parsed; it may still carry a data-URL
     * prefix, and null makes the image view empty.
     */
    private var imageData: String? = null
    private var errorText: TextView? = null
    private var verifyImage: ImageView? = null
    private var codeInput: EditText? = null

    private val inputBackground: GradientDrawable = GradientDrawable().apply {
        cornerRadius = AndroidUtilities.dpf(10f).toFloat()
        setStroke(AndroidUtilities.dp(1f), Theme.getColor("key_dayededed_night1C1C1E"))
    }

    private val errorBackground: GradientDrawable = GradientDrawable().apply {
        cornerRadius = AndroidUtilities.dpf(10f).toFloat()
        setStroke(AndroidUtilities.dp(1f), -49602)
    }

    /**
     * Last string handed to parseImageData, stored before parsing, so it is kept even when the
     * JSON is invalid.
     */
    private var rawData: String = ""

    private fun onNextClicked(view: View) {
        // Before createView runs there is no input field, so a click does nothing.
        val inputText = codeInput?.text ?: return
        val code = inputText.toString()
        submitVerifyCode(code)
    }

    private fun onInputFocusChanged(
        input: EditText,
        enterTipsAnimator: AnimatorSet,
        tvEnterTips: TextView,
        view: View,
        hasFocus: Boolean
    ) {
        // The hint only animates while the field is empty. On focus it moves up 21dp, shrinks to
        // 70% and changes colour; on losing focus it goes back. When the field has text the hint
        // stays where it is.
        if (hasFocus && input.text.toString().isEmpty()) {
            enterTipsAnimator.playTogether(
                ObjectAnimator.ofFloat(tvEnterTips, "translationY", -AndroidUtilities.dpf(21f).toFloat()),
                ObjectAnimator.ofFloat(tvEnterTips, "scaleX", 0.7f),
                ObjectAnimator.ofFloat(tvEnterTips, "scaleY", 0.7f),
                ObjectAnimator.ofArgb(tvEnterTips, "textColor", Color.parseColor("#FF3e3e"))
            )
            enterTipsAnimator.start()
        } else if (!hasFocus && input.text.toString().isEmpty()) {
            enterTipsAnimator.playTogether(
                ObjectAnimator.ofFloat(tvEnterTips, "translationY", 0f),
                ObjectAnimator.ofFloat(tvEnterTips, "scaleX", 1f),
                ObjectAnimator.ofFloat(tvEnterTips, "scaleY", 1f),
                ObjectAnimator.ofArgb(tvEnterTips, "textColor", Theme.getColor("key_dayb2b2b2_night777777"))
            )
            enterTipsAnimator.start()
        }
    }

    /**
     * The first two codes are matched as substrings, so a code with a suffix such as
     * "FLOOD_WAIT_30" still matches; the restricted case must match exactly. Other errors show no
     * alert.
     */
    private fun handleRpcError(error: TLRPC.RpcError) {
        if (error.text.contains("FLOOD_WAIT")) {
            showAlert(LocaleController.getString("FloodWait", R.string.FloodWait))
        } else if (error.text.contains("PHONE_NUMBER_REPEATED_REG_LIMIT")) {
            showAlert(LocaleController.getString("PhoneNumberRepeatedRegLimit", R.string.PhoneNumberRepeatedRegLimit))
        } else if ("PHONE_NUMBER_RESTRICTED" == error.text) {
            showAlert(LocaleController.getString("PhoneNumberBanned", R.string.PhoneNumberBanned))
        }
    }

    /**
     * Only a captcha reply flagged as flood keeps this flow going. Type 2 loads the new image and
     * stays open; any other type goes to onCaptchaRequired and the fragment is taken off the
     * stack. Any other reply, null included, closes the screen and calls onStart.
     */
    private fun onCaptchaResponse(response: TLObject?) {
        if (response is TlRpcApi.PT_auth_sentCodeCaptcha && response.flood) {
            if (response.captcha_type != 2) {
                listener?.onCaptchaRequired(response)
                removeSelfFromStack()
            } else {
                val raw = response.captcha_para?.data ?: ""
                parseImageData(raw)
                captchaToken = response.captcha_token
                updateVerifyImage()
            }
        } else {
            finishFragment()
            listener?.onStart()
        }
    }

    /**
     * Called from the refresh menu item and when a captcha has expired. Clearing the input first
     * also disables Next through ButtonTextWatcher.
     */
    private fun sendVerificationRequest() {
        codeInput?.setText("")
        if (thirdPartSignUp) {
            // An empty code asks for a fresh captcha; the reply goes through the same handlers as
            // a real submission.
            RegisterVerifyManager.getInstance().checkCaptcha(currentAccount, captchaToken ?: "", thirdPartSignUpType, "") { response, error ->
                AndroidUtilities.runOnUIThread { if (error != null) handleRpcError(error) else onCaptchaResponse(response) }
            }
        } else {
            if (loginType == -1) {
                // These two calls pass no callback, so this method does not handle their results
                // itself.
                RegisterVerifyManager.getInstance().sendPhoneCode(currentAccount, account!!)
            } else if (loginType == -2) {
                val sliderData = RegisterVerifyManager.UpSliderData(0f)
                // The slider data is turned into a JSON string with Gson before it is passed on.
                RegisterVerifyManager.getInstance().sendEmailCodeWithCaptcha(currentAccount, account!!, null, Gson().toJson(sliderData), true)
            } else {
                // An empty code makes performLogin return a new captcha, and onSubmitResult
                // handles it.
                submitCode("")
            }
        }
    }

    private fun submitCode(code: String) {
        getMessagesController().performLogin(account, loginType, loginPassword, captchaToken, code) { objects ->
            onSubmitResult(objects)
        }
    }

    /**
     * Only the first element is read. Null or empty closes the screen and calls onError(null). An
     * AuthorizationResponse goes to onAuthorizationFailed, and a captcha of type 2 reloads the
     * image in place.
     */
    private fun onSubmitResult(objects: Array<Any?>?) {
        if (objects == null || objects.isEmpty()) {
            finishFragment(false)
            listener?.onError(null)
            return
        }
        val obj = objects[0]
        if (obj is TLRPC.AuthorizationResponse) {
            finishFragment(false)
            listener?.onAuthorizationFailed(obj)
        } else if (obj is TlRpcApi.PT_auth_sentCodeCaptcha) {
            if (obj.captcha_type == 2) {
                val data = obj.captcha_para.data
                parseImageData(data)
                captchaToken = obj.captcha_token
                updateVerifyImage()
            } else {
                listener?.onCodeSent(obj)
                removeSelfFromStack()
            }
        } else {
            // The safe cast turns any other type into null, so onError can receive null here as
            // well.
            val rpcError = obj as? TLRPC.RpcError
            // An expired captcha is refreshed automatically instead of closing the screen.
            if ("CAPTCHA_ERR_EXPIRED" == rpcError?.text) {
                sendVerificationRequest()
            } else {
                finishFragment(false)
                listener?.onError(rpcError)
            }
        }
    }

    /**
     * Does nothing until createView has set verifyImage. Decoding runs in applicationScope, and
     * only setImageBitmap is moved to the main thread.
     */
    private fun updateVerifyImage() {
        verifyImage?.run {
            ApplicationLoader.applicationScope.launch {
                if (imageData == null) {
                    setImageDrawable(null)
                } else {
                    runCatching {
                        // Strips the data-URL prefix, so "data:image/png;base64,…" leaves only the
                        // base64 part to decode.
                        val bytes = Base64Utils.decode(imageData?.removePrefix("data:image/png;base64,") ?: "")
                        val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
                        // the decoded image is shown on the main thread
                        launch(Dispatchers.Main) {
                            setImageBitmap(bitmap)
                        }
                    }.onFailure {
                        // Clears the view when decoding throws, for example on malformed base64.
                        setImageDrawable(null)
                    }
                }
            }
        }
    }

    /**
     * Follows the same three branches as sendVerificationRequest. For -1 and -2 the screen closes
     * and the listener receives the code and token through onCaptchaAnswer.
     */
    private fun submitVerifyCode(code: String) {
        if (thirdPartSignUp) {
            RegisterVerifyManager.getInstance().checkCaptcha(currentAccount, captchaToken ?: "", thirdPartSignUpType, code) { response, error ->
                AndroidUtilities.runOnUIThread { if (error != null) handleRpcError(error) else onCaptchaResponse(response) }
            }
        } else if (loginType != -1 && loginType != -2) {
            submitCode(code)
        } else {
            finishFragment(false)
            listener?.onCaptchaAnswer(code, captchaToken ?: "")
        }
    }

    fun getRawData(): String = rawData

    fun getListener(): RegisterVerifyManager.RegisterVerifyListener? = listener

    /**
     * Reads the arguments before any view exists; the parsed image is drawn later by the
     * updateVerifyImage call at the end of createView. The observer added here is removed in
     * onFragmentDestroy.
     */
    override fun onFragmentCreate(): Boolean {
        captchaToken = arguments.getString("captcha_token")
        loginType = arguments.getInt("login_type")
        thirdPartSignUpType = arguments.getInt("forThirdPartSignUpType")
        loginPassword = arguments.getString("login_pwd", null)
        account = arguments.getString("account")
        // A missing "data" argument becomes an empty string, which Gson parses to null, so
        // imageData stays null.
        parseImageData(arguments.getString("data") ?: "")
        thirdPartSignUp = arguments.getBoolean("forThirdPartSignUp", false)
        getNotificationCenter().addObserver(this, NotificationCenter.captchaVerifyResult)
        return true
    }

    override fun onFragmentDestroy() {
        super.onFragmentDestroy()
        getNotificationCenter().removeObserver(this, NotificationCenter.captchaVerifyResult)
    }

    /**
     * Expects a JSON object with a string "data" entry. For {"data":"data:image/png;base64,…"},
     * imageData becomes the whole "data:image/png;base64,…" string. JSON without "data" sets
     * imageData to null. Invalid JSON, or a "data" value that is not a string, throws into the
     * catch and leaves imageData unchanged.
     */
    fun parseImageData(value: String) {
        rawData = value
        try {
            val map = AndroidUtilities.gson.fromJson(value, HashMap::class.java)
            if (map != null) {
                imageData = map["data"] as String?
            }
        } catch (e: Throwable) {
            // ignore
        }
    }

    override fun createView(context: Context): View {
        hasOwnBackground = true
        actionBar.setBackButtonImage(R.drawable.ic_ab_back)
        // Menu id 1 is the refresh button handled below; -1 is the back button.
        actionBar.createMenu().addItem(1, R.drawable.btn_verification_refresh)
        actionBar.setActionBarMenuOnItemClick(object : ActionBarView.ActionBarMenuListener() {
            override fun onMenuItemClick(i: Int) {
                if (i == -1) {
                    finishFragment()
                } else if (i == 1) {
                    sendVerificationRequest()
                }
            }
        })

        errorText = TextView(context)
        val tvEnterTips = TextView(context)
        val button = Button(context)
        val enterTipsAnimator = AnimatorSet()

        val layout = LinearLayout(context)
        // A clickable root takes the touches itself, so they do not reach views beneath the
        // fragment.
        layout.isClickable = true
        layout.setBackgroundColor(Theme.getColor("windowBackgroundWhite"))
        layout.orientation = LinearLayout.VERTICAL
        layout.setPadding(AndroidUtilities.dp(20f), 0, AndroidUtilities.dp(20f), 0)

        val logo = TextView(context)
        logo.gravity = Gravity.CENTER_VERTICAL or Gravity.LEFT
        logo.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.icon_login_logo, 0, 0, 0)
        logo.setLineSpacing(AndroidUtilities.dp(7f).toFloat(), 1.0f)
        logo.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 30.0f)
        logo.compoundDrawablePadding = AndroidUtilities.dp(11f)
        logo.text = LocaleController.getString("AppName", R.string.AppName)
        logo.setTextColor(Theme.getColor(Theme.keyTextPrimary))
        layout.addView(logo)

        val hint = TextView(context)
        hint.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16.0f)
        hint.setTextColor(Theme.getColor(Theme.keyTextPrimary))
        hint.text = LocaleController.getString("EnterImageCode", R.string.EnterImageCode)
        layout.addView(hint, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, 0f, 10f, 0f, 0f))

        val image = ImageView(context)
        image.adjustViewBounds = true
        verifyImage = image
        // The height is fixed at 80dp, and adjustViewBounds lets the width follow the bitmap's
        // aspect ratio.
        layout.addView(image, LayoutHelper.createLinearWithGravity(LayoutHelper.WRAP_CONTENT, 80, Gravity.CENTER_HORIZONTAL, 0f, 20f, 0f, 0f))

        val input = EditText(context)
        input.setPadding(AndroidUtilities.dp(16f), AndroidUtilities.dp(13f), AndroidUtilities.dp(16f), AndroidUtilities.dp(13f))
        input.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16.0f)
        input.setTextColor(Theme.getColor(Theme.keyTextPrimary))
        input.maxLines = 1
        input.isSingleLine = true
        input.background = inputBackground
        input.addTextChangedListener(ButtonTextWatcher(button, input))
        input.setOnFocusChangeListener { view, hasFocus -> onInputFocusChanged(input, enterTipsAnimator, tvEnterTips, view, hasFocus) }
        codeInput = input

        val inputContainer = FrameLayout(context)
        // The input sits 8dp inside a 64dp container. The hint's top margin is 22dp, and the focus
        // animation moves it up 21dp, so the floated hint ends 1dp from the container top, across
        // the input's top border.
        inputContainer.addView(codeInput, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 48.0f, Gravity.CENTER_VERTICAL, 0.0f, 8.0f, 0.0f, 8.0f))

        tvEnterTips.setPadding(AndroidUtilities.dp(6f), 0, AndroidUtilities.dp(6f), 0)
        // The hint takes the window colour so that, once floated, it covers the input border
        // behind it.
        tvEnterTips.setBackgroundColor(Theme.getColor("windowBackgroundWhite"))
        tvEnterTips.maxLines = 1
        tvEnterTips.isSingleLine = true
        tvEnterTips.setTextColor(Theme.getColor("key_dayb2b2b2_night777777"))
        tvEnterTips.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16.0f)
        tvEnterTips.text = LocaleController.getString("ImageVerifyTitle", R.string.ImageVerifyTitle)
        tvEnterTips.pivotX = 0.0f
        tvEnterTips.pivotY = 0.0f
        inputContainer.addView(tvEnterTips, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, -2.0f, Gravity.TOP, 10.0f, 22.0f, 10.0f, 0.0f))
        layout.addView(inputContainer, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 64, 0f, 30f, 0f, 0f))

        val errorView = errorText?.apply {
            // Starts hidden; the warning icon and the text take the same tint.
            visibility = View.GONE
            compoundDrawablePadding = AndroidUtilities.dp(6f)
            setCompoundDrawablesRelativeWithIntrinsicBounds(Theme.getTintedDrawable(-56773, R.drawable.icon_login_warning), null, null, null)
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f)
            setTextColor(-56773)
            text = LocaleController.getString("ImageVerifyCodeError", R.string.ImageVerifyCodeError)
        }
        layout.addView(errorView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 16f, 8f, 16f, 0f))

        button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15.0f)
        button.gravity = Gravity.CENTER
        button.isEnabled = false
        button.text = LocaleController.getString("Next", R.string.Next)
        // The two state sets are each other's negation, so every button state matches exactly one
        // colour. The background StateListDrawable below uses the same pair.
        val textColors = ColorStateList(
            arrayOf(
                intArrayOf(16842910),
                intArrayOf(-16842910)
            ),
            intArrayOf(Theme.getColor(Theme.keyButtonText), Theme.getColor(Theme.keyButtonTextDisabled))
        )
        button.setTextColor(textColors)
        val enabledDrawable = GradientDrawable().apply {
            cornerRadius = AndroidUtilities.dpf(22.0f).toFloat()
            setColor(Theme.getColor("key_day007ee5_nightffffff"))
        }
        val disabledDrawable = GradientDrawable().apply {
            cornerRadius = AndroidUtilities.dpf(22.0f).toFloat()
            setColor(Theme.getColor(Theme.keyButtonDisabled))
        }
        val stateListDrawable = StateListDrawable().apply {
            addState(intArrayOf(16842910), enabledDrawable)
            addState(intArrayOf(-16842910), disabledDrawable)
        }
        button.background = stateListDrawable
        button.setOnClickListener { onNextClicked(it) }
        // Fixed 280dp wide and 44dp tall; the 22dp corner radius makes the ends fully round.
        layout.addView(button, LayoutHelper.createLinear(280, 44, 25.0f, 20.0f, 25.0f, 0.0f))

        fragmentView = layout
        // Draws the image parsed in onFragmentCreate, now that verifyImage exists.
        updateVerifyImage()
        return fragmentView
    }

    fun setListener(e: RegisterVerifyManager.RegisterVerifyListener?) {
        listener = e
    }

    override fun showAlert(str: String?): Dialog? {
        // Returns null and shows nothing when there is no message or no parent activity.
        if (str == null || getParentActivity() == null) return null
        val builder = AlertDialog2.AlertDialogBuilder(getParentActivity())
        builder.setTitle("Potato")
        builder.setMessage(str)
        builder.setPositiveButton(LocaleController.getString("OK", R.string.OK), null)
        return showDialog(builder.create())
    }

    /**
     * Only args[0] is read. A type-2 captcha swaps the image in place. Any other captcha closes
     * the screen with finishFragment(false), not removeSelfFromStack, and goes to onCodeSent. An
     * RpcError only raises an alert.
     */
    override fun didReceivedNotification(id: Int, accountIndex: Int, vararg args: Any?) {
        if (id == NotificationCenter.captchaVerifyResult) {
            val obj = args[0]
            if (obj is TlRpcApi.PT_auth_sentCodeCaptcha) {
                if (obj.captcha_type == 2) {
                    val data = obj.captcha_para?.data ?: ""
                    parseImageData(data)
                    captchaToken = obj.captcha_token
                    updateVerifyImage()
                } else {
                    finishFragment(false)
                    listener?.onCodeSent(obj)
                }
            } else if (obj is TLRPC.RpcError) {
                handleRpcError(obj)
            }
        }
    }

    /**
     * Keeps Next enabled only while the field has text. It reads the EditText directly rather than
     * the callback's charSequence, so setText("") in sendVerificationRequest disables the button
     * too.
     */
    class ButtonTextWatcher(private val button: Button, private val input: EditText) : TextWatcher {
        override fun afterTextChanged(editable: Editable?) {}

        override fun beforeTextChanged(charSequence: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {
            button.isEnabled = input.text.toString().isNotEmpty()
        }
    }
}
