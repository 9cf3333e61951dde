/*
 * Asks the user for a six-digit payment password while turning on fingerprint or no-secret
 * payment, and hands the digits to a caller-supplied PasswordCallback. onFragmentCreate reads the
 * pay type and amount from the arguments before createView uses them for the title and hint text.
 * The result of the setting arrives as a notification: success closes the page, and failure shows
 * an alert that clears the input. setDelegate must be called before the sixth digit is typed,
 * since the delegate is lateinit.
 */
package org.normebex.ui.walletactivities

import android.content.Context
import android.content.DialogInterface
import android.graphics.Typeface
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import org.normebex.messenger.AndroidUtilities
import org.normebex.messenger.LocaleController
import org.normebex.messenger.NotificationCenter
import org.normebex.ui.ActionBar.ActionBarView
import org.normebex.ui.ActionBar.BaseFragment
import org.normebex.ui.ActionBar.Theme
import org.normebex.ui.myviews.pwlib.PasswordInput
import org.normebex.ui.wallet.model.WalletPaySetRes
import x260ky.m720gs.a2m0t.wz00h.R

class PayPasswordVerifyFragment : BaseFragment(), NotificationCenter.NotificationCenterDelegate {

    interface PasswordCallback {
        fun onPasswordComplete(pwd: String)
    }

    private lateinit var verifyHintView: TextView
    private lateinit var verifyHintView1: TextView
    private lateinit var passwordInputView: PasswordInput
    private lateinit var delegate: PasswordCallback
    /**
     * payType is compared with these two values; the default of -1 matches neither, so no title is
     * set.
     */
    private val fingerprintType: Int = 0
    private val nosecretType: Int = 1
    private var payType: Int = -1
    private var nosecretAmount: String = ""

    private fun goBackFromPage() {
        finishFragment()
    }

    private fun onForgotPasswordClicked(di: DialogInterface, i: Int) {
        passwordInputView.clearPassword()
        presentFragment(PaymentCodeVerifyFragment())
    }

    private fun onRetryClicked(dialog: DialogInterface, i: Int) {
        passwordInputView.clearPassword()
        dialog.dismiss()
    }

    /**
     * Used as the OK action of the plain failure alert, so the user can type a new password.
     */
    private fun onOkClicked(di: DialogInterface) {
        passwordInputView.clearPassword()
    }
    private fun setupActionBar() {
        // Depends on payType, which onFragmentCreate sets before createView calls this.
        if (payType == fingerprintType) {
            actionBar.setTitle(LocaleController.getString("openFingerprintPay", R.string.openFingerprintPay))
        } else if (payType == nosecretType) {
            actionBar.setTitle(LocaleController.getString("openNosecretPay", R.string.openNosecretPay))
        }
        actionBar.setBackgroundColor(Theme.getColor("key_walletBg"))
        actionBar.setBackIconResource(R.drawable.ic_ab_back)
        actionBar.setMenuListener(object : ActionBarView.ActionBarMenuListener() {
            override fun onMenuItemClick(i: Int) {
                when (i) {
                    -1 -> {
                        finishFragment()
                    }
                }
            }
        })
    }
    private fun addPasswordWatcher() {
        passwordInputView.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // Fires each time the text reaches exactly six characters. Deleting one digit and
                // typing another fires the callback again, while clearPassword brings the length
                // to 0 and fires nothing.
                if (s?.length == 6) {
                    delegate.onPasswordComplete(s.toString())
                }
            }
        })
    }

    private fun bindViews(view: View) {
        verifyHintView = view.findViewById(R.id.verifyHintView)
        verifyHintView1 = view.findViewById(R.id.verifyHintView1)
        passwordInputView = view.findViewById(R.id.passwordInputView)
        verifyHintView.setTextColor(Theme.getColor("key_pay_password_verify_hint"))
        verifyHintView1.setTextColor(Theme.getColor("key_dayb2b2b2_nightffffff"))
        verifyHintView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD))
        verifyHintView.setText(LocaleController.getString("verifyPwd", R.string.verifyPwd))
        passwordInputView.requestFocus()
        passwordInputView.setBorderColor(Theme.getColor("key_walletTransferTextNormal"))
        passwordInputView.setDotColor(Theme.getColor("key_walletTransferTextNormal"))
        // The amount line is shown only for no-secret payment; otherwise it keeps the visibility
        // given in the layout.
        if (payType == nosecretType) {
            verifyHintView1.visibility = View.VISIBLE
            verifyHintView1.text = nosecretAmount
        }
       // The keyboard is shown 200 ms later on the UI thread, after focus has already been
       // requested for the input.
       AndroidUtilities.runOnUIThreadDelayed({ AndroidUtilities.showKeyboard(passwordInputView) }, 200)
    }

    override fun onFragmentCreate(): Boolean {
        payType = arguments!!.getInt("type")
        nosecretAmount = arguments!!.getString("nosecretamout","")
        notificationCenter.addObserver(this, NotificationCenter.walletPaySetSucceeded)
        notificationCenter.addObserver(this, NotificationCenter.walletPaySetFailed)
        return true
    }

    override fun onFragmentDestroy() {
        notificationCenter.removeObserver(this, NotificationCenter.walletPaySetSucceeded)
        notificationCenter.removeObserver(this, NotificationCenter.walletPaySetFailed)
        // The observers added in onFragmentCreate are removed before the base class is destroyed.
        super.onFragmentDestroy()
    }

    override fun createView(context: Context?): View {
        // The action bar is set up first, and the inflated view is then bound and given the
        // password watcher, which needs passwordInputView to be bound.
        setupActionBar()
        fragmentView = LayoutInflater.from(context).inflate(
            R.layout.layou_pay_passwrod_verify, null, false
        )
        fragmentView.setBackgroundColor(Theme.getColor("key_walletBg"))
        bindViews(fragmentView)
        addPasswordWatcher()
        return fragmentView as View
    }

    fun setDelegate(delegate: PayPasswordVerifyFragment.PasswordCallback) {
        this.delegate = delegate
    }

    override fun didReceivedNotification(id: Int, account: Int, vararg args: Any) {
        if (id == NotificationCenter.walletPaySetSucceeded) {
            // Closing is posted to the UI thread, so it works whatever thread the notification
            // arrives on.
            AndroidUtilities.runOnUIThread { goBackFromPage() }
        } else if (id == NotificationCenter.walletPaySetFailed) {
            // args[0] is the failed response; its code e chooses which alert is shown.
            val response = args[0] as WalletPaySetRes
            // These error codes offer a forgotten-password option besides retrying
            if (response.e == 100010 || response.e == 100005) {
           // Forgot password clears the input and opens PaymentCodeVerifyFragment; Retry clears
           // the input and dismisses the dialog.
           showRetryAlert(
           response.message,
           LocaleController.getString("ForgotPassword", R.string.ForgotPassword),
           { dialog: DialogInterface, which: Int -> onForgotPasswordClicked(dialog, which) },
           LocaleController.getString("Retry", R.string.Retry),
           { dialog: DialogInterface, which: Int -> onRetryClicked(dialog, which) })

            } else {
         // Any other failure code shows the server message with a single button that clears the
         // input.
         showSuccessAlert(response.message) { onOkClicked(it) }

            }
        }
    }
}
