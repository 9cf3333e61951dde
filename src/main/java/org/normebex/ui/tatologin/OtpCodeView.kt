/*
 * Shows an email one-time-code screen in which an EditText holds the typed code and a row of
 * TextView boxes mirrors it, one character per box. showCodeSentTo must run before input does
 * anything: it sets codeLength, rebuilds the boxes and starts both timers, and while codeLength is
 * 0 the text watcher neither redraws boxes nor reports a code. Each text change redraws the boxes,
 * and once the text reaches codeLength characters it is passed to codeCompleteListener. A resend
 * countdown gates resendListener, and a separate 30-second timer reveals the cannot-access button.
 * Both timers stop only through cancelTimers or release.
 */
package org.normebex.ui.tatologin

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.os.CountDownTimer
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.isVisible
import org.normebex.messenger.AndroidUtilities
import org.normebex.messenger.LocaleController
import org.normebex.ui.ActionBar.Theme
import org.normebex.ui.components.BaseFrameLayout
import x260ky.m720gs.a2m0t.wz00h.R

class OtpCodeView(
    context: Context,
) : BaseFrameLayout(context) {

    private val subtitle: TextView
    private val codeInput: EditText
    private val resendButton: TextView
    private val codeTip: TextView
    private val cannotAccessButton: TextView
    private val nextButton: TextView
    private val otpBoxes: LinearLayout
    private val codeBoxes: MutableList<TextView> = mutableListOf()
    private var resendCountdown: CountDownTimer? = null
    private var recoveryTipTimer: CountDownTimer? = null
    /**
     * Is false while the resend countdown runs and becomes true in its onFinish; the click handler
     * checks this flag as well as the button's enabled state.
     */
    private var resendEnabled: Boolean = false
    /**
     * Stays 0 until showCodeSentTo runs; the text watcher reads 0 as meaning no boxes have been
     * built yet.
     */
    private var codeLength: Int = 0

    /**
     * Is called each time the text reaches full length, so deleting a character and typing it
     * again fires it again.
     */
    var codeCompleteListener: ((String) -> Unit)? = null
    var cannotAccessListener: (() -> Unit)? = null
    var resendListener: (() -> Unit)? = null

    init {
        View.inflate(context, R.layout.view_tato_otp_code, this)
        // This assumes the inflated layout's first child is a LinearLayout, because the next
        // button is appended to it below.
        val root = getChildAt(0) as LinearLayout
        val title = findViewById<TextView>(R.id.tv_title)
        subtitle = findViewById(R.id.tv_subtitle)
        codeInput = findViewById(R.id.et_code)
        resendButton = findViewById(R.id.tv_resend)
        codeTip = findViewById(R.id.tv_code_tip)
        codeTip.isVisible = false
        cannotAccessButton = findViewById(R.id.tv_not_received)
        otpBoxes = findViewById(R.id.ll_otp_boxes)

        title.text = LocaleController.getString("EmailVerificationTitle", R.string.EmailVerificationTitle)
        codeInput.hint = LocaleController.getString("TatoOtpHint", R.string.TatoOtpHint)
        resendButton.text = LocaleController.getString("resendVcode", R.string.resendVcode)
        codeTip.text = LocaleController.getString("emailNotTip", R.string.emailNotTip)
        cannotAccessButton.text =
            LocaleController.getString("RecoveryEmailCannotAccess", R.string.RecoveryEmailCannotAccess)
        cannotAccessButton.setTextColor(Theme.getColor("mainColor"))
        cannotAccessButton.isVisible = false

        // The next button is built in code, added to the root and hidden; nothing in this class
        // shows it again.
        nextButton = TextView(context).apply {
            gravity = Gravity.CENTER
            textSize = 15f
            setTypeface(typeface, Typeface.BOLD)
            text = LocaleController.getString("PhoneNextStep", R.string.PhoneNextStep)
            background = GradientDrawable().apply { cornerRadius = AndroidUtilities.dp(12f).toFloat() }
        }
        root.addView(nextButton, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AndroidUtilities.dp(44f)).apply {
            topMargin = AndroidUtilities.dp(20f)
            bottomMargin = AndroidUtilities.dp(20f)
            marginStart = AndroidUtilities.dp(24f)
            marginEnd = AndroidUtilities.dp(24f)
        })
        nextButton.isVisible = false

        resendButton.setOnClickListener {
            if (!resendEnabled) return@setOnClickListener
            // Clearing the input resets the boxes through the text watcher before resendListener
            // runs.
            codeInput.setText("")
            resendListener?.invoke()
        }
        cannotAccessButton.setOnClickListener {
            cannotAccessListener?.invoke()
        }
        codeInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
            override fun afterTextChanged(s: Editable?) {
                val code = s?.toString().orEmpty()
                if (codeLength > 0) {
                    refreshCodeBoxes(code)
                }
                if (codeLength > 0 && code.length == codeLength) {
                    codeCompleteListener?.invoke(code)
                }
            }
        })
    }

    // Reveals the "cannot access" option once 30 seconds have passed.
    private fun startRecoveryTipTimer() {
        // Cancelling the old timer first makes the 30 seconds count from the latest call rather
        // than from an earlier one.
        recoveryTipTimer?.cancel()
        // The tick interval equals the total time, so only onFinish does any work.
        recoveryTipTimer = object : CountDownTimer(30_000L, 30_000L) {
            override fun onTick(millisUntilFinished: Long) = Unit
            override fun onFinish() {
                cannotAccessButton.isVisible = true
            }
        }.start()
    }

    private fun rebuildCodeBoxes() {
        otpBoxes.removeAllViews()
        codeBoxes.clear()
        val gap = AndroidUtilities.dp(8f)
        val totalHorizontalPadding = AndroidUtilities.dp(48f)
        // Example: with a 1080 px screen where dp(48f) is 144 and dp(8f) is 24, six boxes leave
        // 1080-144-120=816 px. boxWidth is then min(dp(44f)=132, 136)=132. On narrow screens the
        // boxes shrink instead of wrapping. The division has a nonzero divisor because
        // showCodeSentTo keeps codeLength at least 1.
        val availableWidth = context.resources.displayMetrics.widthPixels - totalHorizontalPadding - gap * (codeLength - 1)
        val boxWidth = minOf(AndroidUtilities.dp(44f), availableWidth / codeLength)
        repeat(codeLength) { index ->
            val box = TextView(context).apply {
                layoutParams = LinearLayout.LayoutParams(
                    boxWidth,
                    AndroidUtilities.dp(52f),
                ).apply {
                    // The last box gets no end margin, so the row matches the gap count used in
                    // the width sum.
                    if (index < codeLength - 1) marginEnd = gap
                }
                gravity = Gravity.CENTER
                textSize = 22f
                setTextColor(Color.parseColor("#222222"))
                // Only the first box starts highlighted, marking where the first character will
                // go.
                background = createBoxBackground(index == 0)
            }
            codeBoxes.add(box)
            otpBoxes.addView(box)
        }
    }

    /**
     * A fresh drawable is made for every box on every refresh, so no two boxes share one mutable
     * background.
     */
    private fun createBoxBackground(active: Boolean): GradientDrawable {
        return GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            setColor(Color.WHITE)
            cornerRadius = AndroidUtilities.dp(12f).toFloat()
            setStroke(
                AndroidUtilities.dp(1.5f),
                Color.parseColor(if (active) "#007EE5" else "#CCCCCC"),
            )
        }
    }

    // Highlights the filled boxes and the next one to be filled.
    private fun refreshCodeBoxes(code: String) {
        codeBoxes.forEachIndexed { index, box ->
            val filled = index < code.length
            box.text = if (filled) code[index].toString() else ""
            // Each filled box is highlighted, plus the next empty one while the code is still
            // short. Example: with codeLength 6 and code "123", boxes 0 to 3 are highlighted and
            // boxes 4 and 5 are plain. With a full code, only the six filled boxes are
            // highlighted.
            box.background = createBoxBackground(filled || index == code.length && code.length < codeLength)
        }
    }

    fun focusCodeInput() {
        codeInput.requestFocus()
        AndroidUtilities.showKeyboard(codeInput)
    }

    fun showCodeSentTo(emailPattern: String, resendSeconds: Int, length: Int = 6) {
        // A non-positive length falls back to 6, and the length filter stops the EditText from
        // taking more characters than there are boxes.
        codeLength = length.takeIf { it > 0 } ?: 6
        codeInput.filters = arrayOf(InputFilter.LengthFilter(codeLength))
        rebuildCodeBoxes()
        val mask = AndroidUtilities.maskEmail(emailPattern)
        subtitle.text = LocaleController.formatString("VerificationCodeSent", R.string.VerificationCodeSent, mask)
        codeInput.setText("")
        cannotAccessButton.isVisible = false
        // A non-positive resendSeconds falls back to 60.
        startResendCountdown(resendSeconds.takeIf { it > 0 } ?: 60)
        startRecoveryTipTimer()
    }

    /**
     * This is public, so a caller can restart the countdown by itself without rebuilding the boxes
     * or restarting the recovery timer.
     */
    fun startResendCountdown(seconds: Int) {
        resendCountdown?.cancel()
        resendEnabled = false
        resendButton.isEnabled = false
        resendButton.setTextColor(Color.parseColor("#979799"))
        resendCountdown = object : CountDownTimer(seconds * 1000L, 1000L) {
            override fun onTick(millisUntilFinished: Long) {
                // Adding 1 rounds the remaining time up. Example: 59,400 ms left gives 59+1=60, so
                // the label never reads 0 while time remains.
                val sec = (millisUntilFinished / 1000L + 1L).toInt()
                resendButton.text = LocaleController.formatString(
                    "TatoOtpResendWithCount",
                    R.string.TatoOtpResendWithCount,
                    LocaleController.getString("resendVcode", R.string.resendVcode),
                    sec,
                )
            }

            override fun onFinish() {
                resendEnabled = true
                resendButton.isEnabled = true
                resendButton.text = LocaleController.getString("resendVcode", R.string.resendVcode)
                resendButton.setTextColor(Theme.getColor("mainColor"))
            }
        }.also { it.start() }
    }

    /**
     * The references are nulled after cancelling, so repeated calls do nothing further.
     */
    fun cancelTimers() {
        resendCountdown?.cancel()
        resendCountdown = null
        recoveryTipTimer?.cancel()
        recoveryTipTimer = null
    }

    override fun release() {
        cancelTimers()
    }

    fun clearCode() {
        codeInput.setText("")
        // With empty text this leaves every box blank and highlights only the first one, provided
        // boxes exist.
        refreshCodeBoxes("")
    }
}
