/*
 * Runs a full-screen captcha page whose views are built in createView: the picture, an answer
 * field, a hidden error line and a Next button that stays disabled while the field is empty. The
 * current challenge is held as mutable state; setCaptcha swaps it, clears the answer and redraws,
 * and showImage turns its captcha_para into a bitmap. Submitting and refreshing send nothing from
 * this class: both go through the Callback, so setCallback must come before the user acts.
 */
package org.normebex.ui.verification

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.Color
import android.text.Editable
import android.text.TextWatcher
import android.util.Base64
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import org.normebex.messenger.AndroidUtilities
import org.normebex.messenger.LocaleController
import org.normebex.tgnet.TLRPC
import org.normebex.tgnet.TlRpcApi
import org.normebex.ui.ActionBar.ActionBarView
import org.normebex.ui.ActionBar.BaseFragment
import org.normebex.ui.ActionBar.Theme
import org.normebex.ui.components.LayoutHelper
import x260ky.m720gs.a2m0t.wz00h.R

/**
 * The image captcha asked before a code is sent: shows the challenge's picture (captcha_para's
 * JSON {"data": "data:image/png;base64,..."}), takes the answer and hands it with the challenge's
 * token to the callback; the refresh item asks for a new challenge. The opener answers with
 * setCaptcha (a new challenge; flood marks the answer as wrong), handleError or finishFragment.
 */
class ManMachineVerification(private var captcha: TlRpcApi.PT_auth_sentCodeCaptcha) : BaseFragment() {

    interface Callback {
        fun onSubmit(token: String, answer: String)
        fun onRefresh()
    }

    private var callback: Callback? = null
    /**
     * The views stay null until createView runs, so setCaptcha before then only swaps the
     * challenge, and the ?. calls skip the views.
     */
    private var imageView: ImageView? = null
    private var answerField: EditText? = null
    private var errorView: TextView? = null
    private var submitButton: TextView? = null

    fun setCallback(callback: Callback) {
        this.callback = callback
    }

    fun setCaptcha(captcha: TlRpcApi.PT_auth_sentCodeCaptcha) {
        this.captcha = captcha
        answerField?.setText("")
        // A flood flag on the new challenge marks the last answer as rejected, so the error shows;
        // otherwise any old error is cleared.
        showError(if (captcha.flood) LocaleController.getString("ImageVerifyCodeError", R.string.ImageVerifyCodeError) else null)
        showImage()
    }

    /** Shows a flood wait on the page; any other error is left to the opener (false). */
    fun handleError(error: TLRPC.RpcError): Boolean {
        // Matches any error text starting with FLOOD_WAIT, for example FLOOD_WAIT_30; a null text
        // never counts as a flood wait.
        if (error.text != null && error.text.startsWith("FLOOD_WAIT")) {
            showError(LocaleController.getString("FloodWait", R.string.FloodWait))
            return true
        }
        return false
    }

    override fun createView(context: Context): View {
        actionBar.setBackButtonImage(R.drawable.ic_ab_back)
        actionBar.setTitle(LocaleController.getString("ImageVerifyTitle", R.string.ImageVerifyTitle))
        actionBar.createMenu().addItem(1, R.drawable.btn_verification_refresh)
        actionBar.setActionBarMenuOnItemClick(object : ActionBarView.ActionBarMenuListener() {
            override fun onMenuItemClick(id: Int) {
                // -1 is the back button's id, and 1 is the refresh item added above.
                if (id == -1) {
                    finishFragment()
                } else if (id == 1) {
                    callback?.onRefresh()
                }
            }
        })

        val layout = LinearLayout(context)
        layout.orientation = LinearLayout.VERTICAL
        layout.setBackgroundColor(Theme.getColor("windowBackgroundWhite"))
        // Clickable, so taps on empty space are taken by this page rather than passing through to
        // what lies below.
        layout.isClickable = true

        val image = ImageView(context)
        image.scaleType = ImageView.ScaleType.FIT_CENTER
        // Tapping the picture also asks for a new challenge, just like the refresh item.
        image.setOnClickListener { callback?.onRefresh() }
        imageView = image
        layout.addView(image, LayoutHelper.createLinear(200, 80, Gravity.CENTER_HORIZONTAL, 0, 32, 0, 0))

        val field = EditText(context)
        field.hint = LocaleController.getString("EnterImageCode", R.string.EnterImageCode)
        field.setTextColor(Theme.getColor("key_global_general_text_color"))
        field.setSingleLine(true)
        field.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // Next is enabled only while the field has text, so the button never sends an
                // empty answer.
                submitButton?.isEnabled = !s.isNullOrEmpty()
            }
        })
        answerField = field
        layout.addView(field, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 24f, 24f, 24f, 0f))

        val error = TextView(context)
        error.setTextColor(Theme.getColor("windowBackgroundWhiteRedText"))
        error.visibility = View.GONE
        errorView = error
        layout.addView(error, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 24f, 8f, 24f, 0f))

        val button = TextView(context)
        button.gravity = Gravity.CENTER
        button.setTextColor(Color.WHITE)
        button.text = LocaleController.getString("Next", R.string.Next)
        button.background = Theme.createButtonDrawable()
        button.isEnabled = false
        button.setOnClickListener {
            // The token is read when the button is clicked, so after setCaptcha the answer goes
            // with the new challenge's token. A missing token or text is sent as an empty string.
            callback?.onSubmit(captcha.captcha_token ?: "", answerField?.text?.toString() ?: "")
        }
        submitButton = button
        layout.addView(button, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 48, 24f, 24f, 24f, 0f))

        fragmentView = layout
        // Drawn here as well because setCaptcha may have been called before this view existed.
        showImage()
        return layout
    }

    private fun showError(text: String?) {
        errorView?.text = text
        errorView?.visibility = if (text == null) View.GONE else View.VISIBLE
    }

    private fun showImage() {
        // There is nothing to draw into until createView has made the image view.
        val view = imageView ?: return
        val data = try {
            // A missing para, unparsable JSON or a data value that is not a string all end up as
            // null.
            AndroidUtilities.gson.fromJson(captcha.captcha_para?.data ?: "", HashMap::class.java)?.get("data") as String?
        } catch (e: Exception) {
            null
        }
        val bytes = try {
            // Keeps only what follows "base64,"; without that marker substringAfter returns the
            // whole string, and text that cannot be decoded becomes an empty array.
            Base64.decode(data?.substringAfter("base64,") ?: "", Base64.DEFAULT)
        } catch (e: IllegalArgumentException) {
            ByteArray(0)
        }
        // decodeByteArray returns null for empty or unreadable bytes, which leaves the picture
        // empty.
        view.setImageBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.size))
    }
}
