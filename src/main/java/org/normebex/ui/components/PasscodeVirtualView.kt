package org.normebex.ui.components

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.hardware.fingerprint.FingerprintManagerCompat
import androidx.core.os.CancellationSignal
import org.normebex.messenger.LocaleController
import org.normebex.ui.ActionBar.Theme
import x260ky.m720gs.a2m0t.wz00h.R

/**
 * The fingerprint check a web page asks for, drawn over the page: it shows the page's tips and
 * listens to the sensor until a finger is recognised (onSuccess), the sensor locks after too
 * many tries (onLocked) or the user cancels. Each unrecognised finger reports onFailed.
 */
class PasscodeVirtualView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    interface PasscodeDelegate {
        fun onSuccess()
        fun onCheckPasscode(passcode: String?): Boolean
        fun onLocked(errorStage: Int)
        fun cancel()
        fun onFailed()
    }

    private var delegate: PasscodeDelegate? = null
    private var cancellationSignal: CancellationSignal? = null
    private val tipsView = TextView(context)

    init {
        setBackgroundColor(Theme.getColor("windowBackgroundWhite"))
        isClickable = true
        val layout = LinearLayout(context)
        layout.orientation = LinearLayout.VERTICAL
        addView(layout, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, -2f, Gravity.CENTER, 32f, 0f, 32f, 0f))
        tipsView.gravity = Gravity.CENTER
        tipsView.setTextColor(Theme.getColor(Theme.key_passcodeText))
        layout.addView(tipsView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT))
        val cancelView = TextView(context)
        cancelView.gravity = Gravity.CENTER
        cancelView.setTextColor(Theme.getColor(Theme.key_passcodeText))
        cancelView.text = LocaleController.getString("Cancel", R.string.Cancel)
        cancelView.setOnClickListener {
            stopListening()
            visibility = View.GONE
            delegate?.cancel()
        }
        layout.addView(cancelView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 48, 0f, 24f, 0f, 0f))
    }

    fun setDelegate(delegate: PasscodeDelegate) {
        this.delegate = delegate
    }

    /** Shows the view with the tips and starts listening to the fingerprint sensor. */
    fun showAuth(tips: String?) {
        tipsView.text = tips
        visibility = View.VISIBLE
        stopListening()
        val signal = CancellationSignal()
        cancellationSignal = signal
        FingerprintManagerCompat.from(context).authenticate(null, 0, signal, object : FingerprintManagerCompat.AuthenticationCallback() {
            override fun onAuthenticationSucceeded(result: FingerprintManagerCompat.AuthenticationResult?) {
                cancellationSignal = null
                visibility = View.GONE
                delegate?.onSuccess()
            }

            override fun onAuthenticationFailed() {
                delegate?.onFailed()
            }

            override fun onAuthenticationError(errMsgId: Int, errString: CharSequence?) {
                if (cancellationSignal !== signal) return
                cancellationSignal = null
                visibility = View.GONE
                if (errMsgId == FINGERPRINT_ERROR_LOCKOUT || errMsgId == FINGERPRINT_ERROR_LOCKOUT_PERMANENT) {
                    delegate?.onLocked(errMsgId)
                } else {
                    delegate?.cancel()
                }
            }
        }, null)
    }

    private fun stopListening() {
        cancellationSignal?.cancel()
        cancellationSignal = null
    }

    override fun setVisibility(visibility: Int) {
        // Hiding the view while it listens (the back key) cancels the check, and the page hears
        // it here: the late error of a stopped session is ignored.
        if (visibility != View.VISIBLE && cancellationSignal != null) {
            stopListening()
            delegate?.cancel()
        }
        super.setVisibility(visibility)
    }

    private companion object {
        const val FINGERPRINT_ERROR_LOCKOUT = 7
        const val FINGERPRINT_ERROR_LOCKOUT_PERMANENT = 9
    }
}
