/*
 * Drives a payment confirmation screen. It reads the payee id, amount and remark from its
 * arguments, requests the wallet balance, and waits for a six-digit payment password. When six
 * digits are entered, it creates an EC key pair, sends the compressed public key to the wallet
 * server, and combines the returned key and key id with the password into an encrypted value that
 * goes into the pay request. Results arrive as NotificationCenter events: a balance event fills in
 * the balance text, a success event shows a dialog, and a failure event shows an alert. Call
 * withUserId, withAmount and withRemark before the fragment is created, because onFragmentCreate
 * reads their values.
 */
package org.normebex.ui.walletactivities

import android.content.Context
import android.content.DialogInterface
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.google.gson.Gson
import java.math.BigDecimal
import java.security.KeyPair
import kotlin.jvm.internal.Ref
import org.spongycastle.jcajce.provider.asymmetric.ec.BCECPublicKey
import org.normebex.messenger.AndroidUtilities
import org.normebex.messenger.ExchgPubKey
import org.normebex.messenger.LocaleController
import org.normebex.messenger.ModelReq
import org.normebex.messenger.NotificationCenter
import org.normebex.messenger.PayFailureInfo
import org.normebex.messenger.Utilities
import org.normebex.messenger.WalletBalanceInfo
import org.normebex.messenger.wallet.RequestKeys
import org.normebex.messenger.wallet.WalletErrors
import org.normebex.ui.ActionBar.ActionBarView
import org.normebex.ui.ActionBar.BaseFragment
import org.normebex.ui.ActionBar.Theme
import org.normebex.ui.components.AlertsCreator
import org.normebex.ui.myviews.pwlib.PasswordInput
import org.normebex.ui.walletactivities.model.PayConfirmInfo
import x260ky.m720gs.a2m0t.wz00h.R

/**
 * Adds an observer for four wallet events in onFragmentCreate and removes the same four in
 * onFragmentDestroy. Any event added to one list must also be added to the other.
 */
class PayConfirmActivity : BaseFragment(), NotificationCenter.NotificationCenterDelegate {
    private lateinit var iv_icon: ImageView
    private lateinit var tv_pay_amount: TextView
    private lateinit var tv_blance: TextView
    private lateinit var tv_title: TextView
    private lateinit var tv_pin_money: TextView
    private var passwordInput: PasswordInput? = null
    /**
     * Key id returned by the key exchange. It is sent next to aeskey in the pay request.
     */
    private var pubkeyid = 0
    private var mContext: Context? = null
    private var userId = 0
    /**
     * Amount in yuan as a float. sendPayRequest converts it to an integer number of cents.
     */
    private var amount = 0f
    /**
     * The bundle becomes the fragment's arguments as soon as the object is built. This means the
     * with* builders write into the same bundle that onFragmentCreate reads later.
     */
    private var argument = Bundle().apply {
        arguments = this
    }
    private var remark = ""
    /**
     * The six digits, copied at the moment the input is complete. The input field is cleared right
     * after this copy.
     */
    private var password = ""
    /**
     * Encrypted password value built from the key exchange. An empty string means the derivation
     * failed.
     */
    private var aeskey = ""

    /**
     * If a key is missing, the defaults apply: userId 0, amount 0f and an empty remark.
     */
    override fun onFragmentCreate(): Boolean {
        arguments?.let {
            userId = it.getInt("userId", 0)
            amount = it.getFloat("amount", 0f)
            remark = it.getString("remark", "")
        }
        notificationCenter.addObserver(this, NotificationCenter.walletBalanceLoaded)
        notificationCenter.addObserver(this, NotificationCenter.walletBalanceLoadFailed)
        notificationCenter.addObserver(this, NotificationCenter.walletPaySucceeded)
        notificationCenter.addObserver(this, NotificationCenter.walletPayFailed)
        return true
    }

    override fun onFragmentDestroy() {
        super.onFragmentDestroy()
        notificationCenter.removeObserver(this, NotificationCenter.walletBalanceLoaded)
        notificationCenter.removeObserver(this, NotificationCenter.walletBalanceLoadFailed)
        notificationCenter.removeObserver(this, NotificationCenter.walletPaySucceeded)
        notificationCenter.removeObserver(this, NotificationCenter.walletPayFailed)
    }

    /**
     * Menu id -1 is the back item and closes the screen. The balance is requested at the end of
     * this method, and its text is filled in later by walletBalanceLoaded.
     */
    override fun onCreateView(context: Context?): View {
        mContext = context
        actionBar.setBackDrawable(Theme.backButtonDrawable)
        actionBar.setAllowTitleUpdates(false)
        actionBar.setAnimationsEnabled(true)
        actionBar.setTitle(LocaleController.getString("PayConfirm", R.string.PayConfirm))
        actionBar.showDivider()
        actionBar.setMenuListener(object : ActionBarView.ActionBarMenuListener() {
            override fun onMenuItemClick(id: Int) {
                if (id == -1) {
                    finishFragment()
                }
            }
        })
        fragmentView = View.inflate(context, R.layout.activity_confirm_pay_layout, null)
        bindViews(fragmentView)
        fragmentView.setBackgroundColor(Theme.getColor("background_global"))
        requestBalance()
        return fragmentView
    }

    /**
     * Must run after mContext is set in onCreateView, because the icon tint reads it with a
     * non-null assertion.
     */
    private fun bindViews(view: View) {
        iv_icon = view.findViewById<ImageView>(R.id.ivIcon).apply {
            setColorFilter(PorterDuffColorFilter(mContext!!.resources.getColor(R.color.color007ee5), PorterDuff.Mode.MULTIPLY))
        }

        tv_pay_amount = view.findViewById<TextView>(R.id.tvPayAmount).apply {
            // Shows the float's default string form, so 12.5f appears as "¥ 12.5".
            text = "¥ $amount"
        }

        tv_blance = view.findViewById(R.id.tvBlance)

        tv_title = view.findViewById<TextView>(R.id.tvTitle).apply {
            text = LocaleController.getString("PayToPerson", R.string.PayToPerson)
        }

        tv_pin_money = view.findViewById<TextView>(R.id.tvPinMoney).apply {
            text = LocaleController.getString("PinMoney", R.string.PinMoney)
        }

        passwordInput = view.findViewById(R.id.inputPassword)
        passwordInput?.requestFocus()
        passwordInput?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // The exchange starts only when the text is exactly 6 characters long. Shorter or
            // longer input does nothing.
            override fun afterTextChanged(s: Editable?) {
//                发送请求获取aeskey
                if (s != null && s.length == 6) {
                    // The Ref holders let the nested lambdas below read and replace the key pair
                    // and the key string.
                    val kp = Ref.ObjectRef<KeyPair?>()
                    val pubKey = Ref.ObjectRef<String>().apply { element = "" }
                    try {
                        kp.element = Utilities.generateKeyPair()
                        // If no key pair is produced, this attempt is abandoned and no request is
                        // sent.
                        if (null == kp.element) return
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    // The server receives the local public EC point in compressed form, encoded as
                    // hex.
                    pubKey.element = Utilities.bytesToHex((kp.element?.public as BCECPublicKey).q.getEncoded(true))

                    Thread {
                        // wait until the password input has finished updating
                        while (passwordInput?.isInputComplete == false) {

                        }

                        // The length is checked again on the UI thread because the text may have
                        // changed while the background thread was waiting.
                        AndroidUtilities.runOnUiThread {
                            if (passwordInput?.length() == 6) {
                                password = passwordInput!!.text.toString()
                                // The callback returns on a background path, so it switches back
                                // to the UI thread before touching fields or showing toasts.
                                // objects[0] is expected to be an ExchgPubKey.
                                walletRequestManager.requestPublicKey(pubKey.element) { objects ->
                                    AndroidUtilities.runOnUiThread {
                                        val exchgResp = objects[0] as ExchgPubKey
                                        if (exchgResp.errno == "ERR_OK") {
                                            pubkeyid = exchgResp.data.pubkeyid
                                            // The same holder now stores the server's public key
                                            // in place of the local one. This server key is what
                                            // the derivation uses.
                                            pubKey.element = exchgResp.data.publickey
                                            // Combines the saved password, the server key and the
                                            // local key pair. An empty result shows a toast and
                                            // stops before any pay request is sent.
                                            aeskey = Utilities.getAesPwdKey(password, pubKey.element, kp.element)
                                            if ("" == aeskey) {
                                                Toast.makeText(parentActivity, "aesCbcEncryptFailed", Toast.LENGTH_SHORT).show()
                                                return@runOnUiThread
                                            }
                                            sendPayRequest()
                                        } else {
                                            Toast.makeText(parentActivity, exchgResp.errno, Toast.LENGTH_LONG).show()
                                        }
                                    }
                                }
                                // Runs right after the key request is sent, not when the reply
                                // arrives. The password was already copied at the start of this
                                // block, so clearing the field does not affect the derivation.
                                passwordInput?.clear()
                            }
                        }
                    }.start()
                }
            }
        })
        // Shows the keyboard after a 500 ms delay instead of immediately.
        AndroidUtilities.runOnUiThread({
            AndroidUtilities.showKeyboard(passwordInput)
        }, 500)
    }

    private fun requestBalance() {
        // The header uses a fixed request code, and the body carries only the auth key id. The
        // reply comes back as a NotificationCenter event, not as a callback.
        val head = RequestKeys.createHead(2855361163L)
        val balanceReq = ModelReq.InfoReq(connectionsManager.authKeyId)
        walletRequestManager.sendRequest(head, Gson().toJson(balanceReq))
    }

    /**
     * Each builder returns this so the calls can be chained, for example
     * PayConfirmActivity().withUserId(7).withAmount(1.5f).withRemark("x").
     */
    fun withAmount(amount: Float) = this.apply { argument.putFloat("amount", amount) }

    fun withRemark(remark: String) = this.apply { argument.putString("remark", remark) }

    fun withUserId(userId: Int) = this.apply { argument.putInt("userId", userId) }

    /**
     * Handles balance loaded, pay succeeded and pay failed. Events with other ids fall through
     * without any action.
     */
    override fun didReceivedNotification(id: Int, account: Int, vararg args: Any?) {
        when (id) {
            NotificationCenter.walletBalanceLoaded -> {
                if (args.isNotEmpty()) {
                    (args[0] as? WalletBalanceInfo)?.let {
                        // Updates the text only when the first argument really is a
                        // WalletBalanceInfo. Any other type is ignored.
                        tv_blance.text =
                            LocaleController.getString("Balance", R.string.Balance) + ": ${WalletErrors.formatMoney(it.money)}"
                    }
                }
            }

            NotificationCenter.walletPaySucceeded -> {
                showAlertDialog(
                    LocaleController.getString("PaySuccessful", R.string.PaySuccessful),
                    LocaleController.getString("OK", R.string.OK),
                    DialogInterface.OnClickListener { dialog, which ->
                        actionBarLayout.closeLastFragments(2) },
                    null,
                    null
                )
            }

            NotificationCenter.walletPayFailed -> {
                // Expects args[0] to be the error number and args[1] the failure details. Without
                // details, a generic bank error alert is shown for the number.
                val errno = args[0] as? Int
                val payFailur = args[1] as? PayFailureInfo
                if (null == payFailur) {
                    AlertsCreator.showErrorAlert(currentAccount, this, WalletErrors.formatBankErrorInfo(errno))
                } else {
                    handlePayError(payFailur)
                }
            }
        }
    }

    private fun handlePayError(payFailur: PayFailureInfo) {
        val errno = payFailur.resultCode
        // Codes 17, 27 and 28 get the password-error dialogs. Every other code gets the generic
        // bank error alert.
        if (errno == 17 || errno == 27 || errno == 28) {
            // Any count other than exactly 5 shows the count, for example "3" when errortimes is
            // 3, with Forgot Password and Retry buttons. Retry only dismisses the dialog so the
            // user can type again.
            if (payFailur.errortimes != 5) {
                showAlertDialog(
                    String.format(
                        LocaleController.getString(
                            "PayPasswordError",
                            R.string.PayPasswordError
                        ), payFailur.errortimes
                    ), //满5次冻结账户
                    LocaleController.getString("ForgotPassword", R.string.ForgotPassword),
                    DialogInterface.OnClickListener { _: DialogInterface?, _: Int ->
                        presentFragment(PaymentCodeVerifyFragment(), true)
                    },
                    LocaleController.getString("Retry", R.string.Retry),
                    DialogInterface.OnClickListener { dialog: DialogInterface?, which: Int -> dialog?.dismiss() }
                )
            } else {
                // At exactly 5 errors the message includes both the count and freezeTime. Here the
                // first button dismisses the visible dialog and the second opens password reset.
                showAlertDialog(
                    String.format(
                        LocaleController.getString(
                            "CantEnterPasswordHint",
                            R.string.CantEnterPasswordHint
                        ),
                        payFailur.errortimes, payFailur.freezeTime
                    ),
                    LocaleController.getString("RetryLater", R.string.RetryLater),
                    DialogInterface.OnClickListener { dialog: DialogInterface?, which: Int -> visibleDialog?.dismiss() },
                    LocaleController.getString("ForgotPassword", R.string.ForgotPassword),
                    DialogInterface.OnClickListener { _: DialogInterface?, _: Int ->
                        presentFragment(PaymentCodeVerifyFragment(), true)
                    }
                )
            }
        } else {
            AlertsCreator.showErrorAlert(
                currentAccount, this, WalletErrors.formatBankErrorInfo(errno)
            )
        }
    }

    private fun sendPayRequest() {
        // Converts through the float's string to get cents, so 12.34f becomes "12.34" and then
        // 1234. intValueExact throws ArithmeticException if a fraction of a cent remains or the
        // result is outside the Int range.
        val amount100: Int = BigDecimal(amount.toString()).multiply(BigDecimal.valueOf(100)).intValueExact().toInt()
        val head = RequestKeys.createHead(359555602L)
        // An empty remark is replaced with the localized "Product" text. The field itself is
        // changed, so the new value stays for later requests.
        if(remark==""){
            remark= LocaleController.getString("Product", R.string.Product)
        }
        //aes加密
        val payconfim = org.normebex.ui.walletactivities.model.PayConfirmInfo(
            userId, amount100, aeskey, pubkeyid,
            connectionsManager.authKeyId, remark, connectionsManager.currentTime.toLong()*1000
        )
        // The body carries userId, the amount in cents, aeskey, pubkeyid, the auth key id, the
        // remark, and connectionsManager.currentTime multiplied by 1000. The result comes back
        // through walletPaySucceeded or walletPayFailed.
        walletRequestManager.sendRequest(head, Gson().toJson(payconfim))
    }

    companion object {
        private const val TAG = "PayConfirmActivity"
    }
}
