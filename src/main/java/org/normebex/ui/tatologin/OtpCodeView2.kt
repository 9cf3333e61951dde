/*
 * Shows a verification-code screen where one EditText holds the code and a row of generated
 * TextView boxes mirrors it digit by digit. bind must run first: it sets the code length, rebuilds
 * the boxes, fills the texts for email or phone mode, and starts both timers. Each text change
 * redraws the boxes and cancels the email hint timer once anything is typed. It also fires
 * onCodeEntered when the length reaches codeLength. The resend countdown gates onResendClick, and
 * cancelTimers, also run on detach, stops both countdowns.
 */
package org.normebex.ui.tatologin

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.CountDownTimer
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import org.normebex.PhoneFormat.PhoneFormatter
import org.normebex.messenger.AndroidUtilities
import org.normebex.messenger.LocaleController
import org.normebex.ui.ActionBar.Theme
import org.normebex.ui.components.BaseFrameLayout
import x260ky.m720gs.a2m0t.wz00h.R

class OtpCodeView2(context: Context) : BaseFrameLayout(context) {
    var onCodeEntered: ((String) -> Unit)? = null
    var onResendClick: (() -> Unit)? = null
    var onNotReceivedClick: (() -> Unit)? = null
    /**
     * Replaced on each startResendTimer call, after the previous countdown is cancelled.
     */
    private var resendTimer: CountDownTimer? = null
    private var hintTimer: CountDownTimer? = null
    /**
     * Becomes true only when the resend countdown finishes; the click listener ignores taps while
     * it is false.
     */
    private var resendEnabled: Boolean = false
    /**
     * Set by bind before it calls startHintTimer, which reads it to decide whether to start at
     * all.
     */
    private var emailMode: Boolean = false
    private val boxViews = mutableListOf<TextView>()
    /**
     * Used until bind runs; bind also falls back to 5 when given a non-positive length.
     */
    private var codeLength: Int = 5
    
    init {
        View.inflate(context, R.layout.view_tato_otp_code, this)
    }
    
    /**
     * These lookups must come after the first init block, because Kotlin runs property
     * initializers and init blocks in declaration order; placed above the inflate, they would find
     * no views.
     */
    private val titleView: TextView = findViewById(R.id.tv_title)
    private val subtitleView: TextView = findViewById(R.id.tv_subtitle)
    private val codeInput: EditText = findViewById(R.id.et_code)
    private val resendView: TextView = findViewById(R.id.tv_resend)
    private val tipView: TextView = findViewById(R.id.tv_code_tip)
    private val notReceivedView: TextView = findViewById(R.id.tv_not_received)
    private val boxesLayout: LinearLayout = findViewById(R.id.ll_otp_boxes)
    
    init {
        notReceivedView.text = LocaleController.getString("emailNotReceived", R.string.emailNotReceived)
        notReceivedView.setTextColor(Theme.getColor("mainColor"))
        resendView.setOnClickListener {
            if (resendEnabled) {
                // Clearing the input first resets the boxes through the text watcher, so the next
                // code starts from the first box.
                codeInput.setText("")
                onResendClick?.invoke()
            }
        }
        notReceivedView.setOnClickListener { onNotReceivedClick?.invoke() }
        codeInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                val text = s?.toString() ?: ""
                updateBoxes(text)
                // Any typed character stops the hint timer and hides the not-received link;
                // deleting back to empty does not restart the timer.
                if (text.isNotEmpty()) {
                    hintTimer?.cancel()
                    notReceivedView.visibility = View.GONE
                }
                // Fires each time the text reaches exactly codeLength characters, for example on
                // the sixth digit when codeLength is 6. The LengthFilter set in bind keeps the
                // text from growing past that.
                if (codeLength > 0 && text.length == codeLength) {
                    onCodeEntered?.invoke(text)
                }
            }
        })
    }
    
    /**
     * Builds a fresh rounded white background for one box; focused switches the stroke to the
     * highlight color instead of the neutral one.
     */
    private fun createBoxDrawable(focused: Boolean): GradientDrawable {
        return GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            setColor(Color.WHITE)
            cornerRadius = AndroidUtilities.dp(12f).toFloat()
            val strokeColor = Color.parseColor(if (focused) "#007EE5" else "#CCCCCC")
            setStroke(AndroidUtilities.dp(1.5f), strokeColor)
        }
    }
    
    // Fills each box with its digit and highlights the filled boxes plus the next empty one.
    private fun updateBoxes(code: String) {
        boxViews.forEachIndexed { index, box ->
            box.text = if (index < code.length) code[index].toString() else ""
            // With codeLength 5 and code "12", boxes 0 and 1 show digits and are highlighted, box
            // 2 is highlighted as the next slot, and boxes 3 and 4 stay plain. With a full code,
            // no extra box is highlighted.
            box.background = createBoxDrawable(index < code.length || (index == code.length && code.length < codeLength))
        }
    }
    
    private fun buildBoxes() {
        // Clears the previous boxes so that rebinding with another length leaves no stale views in
        // boxViews or the layout.
        boxesLayout.removeAllViews()
        boxViews.clear()
        val spacing = AndroidUtilities.dp(10f)
        val padding = AndroidUtilities.dp(48f)
        val totalSpacing = spacing * (codeLength - 1)
        val availableWidth = context.resources.displayMetrics.widthPixels - padding - totalSpacing
        // Width is capped at 44dp but shrinks on narrow screens. At 3 px per dp on a 1080 px
        // screen with 6 boxes, 1080 − 144 padding − 150 for the gaps leaves 786, and 786 / 6 =
        // 131, which is below 132, so each box is 131 px wide.
        val boxWidth = Math.min(AndroidUtilities.dp(44f), availableWidth / codeLength)
        val boxHeight = AndroidUtilities.dp(52f)
        
        for (i in 0 until codeLength) {
            val box = TextView(context).apply {
                layoutParams = LinearLayout.LayoutParams(boxWidth, boxHeight).apply {
                    // The last box gets no trailing margin, so the row uses exactly codeLength − 1
                    // gaps, matching totalSpacing.
                    if (i < codeLength - 1) marginEnd = spacing
                }
                gravity = Gravity.CENTER
                textSize = 22f
                setTextColor(Color.parseColor("#222222"))
                // Only the first box starts highlighted, which is the same look updateBoxes gives
                // an empty code.
                background = createBoxDrawable(i == 0)
            }
            boxViews.add(box)
            boxesLayout.addView(box)
        }
    }
    
    fun focusInput() {
        codeInput.requestFocus()
        AndroidUtilities.showKeyboard(codeInput)
    }
    
    fun bind(account: String, codeType: Int, length: Int, nextTimeout: Int) {
        codeLength = if (length > 0) length else 5
        val filterArray = arrayOf<InputFilter>(InputFilter.LengthFilter(codeLength))
        // The filter is set after codeLength is final, so typed input can never exceed the number
        // of boxes.
        codeInput.filters = filterArray
        buildBoxes()
        // Resets any code left over from a previous bind, so the new boxes start empty.
        codeInput.setText("")
        // Only MODE_EMAIL is tested, so any other codeType value is handled as a phone number.
        val displayIdentifier = if (codeType == MODE_EMAIL) {
            AndroidUtilities.formatEmail(account)
        } else {
            // The number is formatted for display, and its dashes are shown as spaces.
            PhoneFormatter.getInstance().format(account).replace("-", " ")
        }
        tipView.visibility = View.GONE
        if (codeType == MODE_EMAIL) {
            subtitleView.text = LocaleController.formatString("VerificationCodeSent", R.string.VerificationCodeSent, displayIdentifier)
            tipView.text = LocaleController.getString("emailNotTip", R.string.emailNotTip)
        } else {
            subtitleView.text = LocaleController.formatString("VerificationCodeSentPhone", R.string.VerificationCodeSentPhone, displayIdentifier)
            tipView.text = LocaleController.getString("phoneNotTip", R.string.phoneNotTip)
        }
        emailMode = codeType == MODE_EMAIL
        titleView.text = if (codeType == MODE_EMAIL) {
            LocaleController.getString("TatoOtpEmailTitle", R.string.TatoOtpEmailTitle)
        } else {
            LocaleController.getString("TatoOtpTitle", R.string.TatoOtpTitle)
        }
        notReceivedView.visibility = View.GONE
        // A nextTimeout of zero or less falls back to a 60-second countdown.
        val timeoutValue = if (nextTimeout > 0) nextTimeout else 60
        startResendTimer(timeoutValue)
        // Must follow the emailMode assignment above, because startHintTimer returns early outside
        // email mode.
        startHintTimer()
    }
    
    // In email mode, shows the "not received" link if no code was typed within 30 seconds.
    private fun startHintTimer() {
        hintTimer?.cancel()
        if (!emailMode) return
        // The interval equals the total length, so onTick has nothing to do and only onFinish
        // acts, after 30 seconds.
        hintTimer = object : CountDownTimer(30_000, 30_000) {
            override fun onTick(millisUntilFinished: Long) {}
            override fun onFinish() {
                // The link appears only if the input is still empty when the timer ends.
                if (codeInput.text.isNullOrEmpty()) {
                    notReceivedView.visibility = View.VISIBLE
                }
            }
        }.start()
    }
    
    fun startResendTimer(seconds: Int) {
        resendTimer?.cancel()
        // Resend is disabled and greyed out at the start of every countdown, including when the
        // host calls this directly after a resend.
        resendEnabled = false
        resendView.isEnabled = false
        resendView.setTextColor(Color.parseColor("#979799"))
        resendTimer = object : CountDownTimer(seconds * 1000L, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // Adds one so the label starts at the full count. For 60 seconds, the first tick
                // sees slightly under 60000 ms and shows 60 rather than 59.
                val remaining = ((millisUntilFinished / 1000) + 1).toInt()
                resendView.text = LocaleController.formatString(
                    "TatoOtpResendWithCount",
                    R.string.TatoOtpResendWithCount,
                    LocaleController.getString("resendVcode", R.string.resendVcode),
                    remaining
                )
            }
            override fun onFinish() {
                resendEnabled = true
                resendView.isEnabled = true
                resendView.text = LocaleController.getString("resendVcode", R.string.resendVcode)
                resendView.setTextColor(Theme.getColor("mainColor"))
            }
        }.start()
    }
    
    /**
     * Clearing the references after cancelling makes repeated calls harmless.
     */
    fun cancelTimers() {
        resendTimer?.cancel()
        resendTimer = null
        hintTimer?.cancel()
        hintTimer = null
    }
    
    /**
     * Stopping the timers on detach keeps their callbacks from updating views after this view
     * leaves the window.
     */
    override fun onDetach() {
        cancelTimers()
    }
    
    fun clearCode() {
        codeInput.setText("")
        // Redraws the boxes in the empty state: the first box is highlighted and the rest are
        // plain.
        updateBoxes("")
    }
    
    companion object {
        const val MODE_EMAIL = 0
        const val MODE_PHONE = 1
    }
}
