/*
 * Builds a screen for sending a coin transfer to one user, with a fraud banner, the recipient's
 * avatar and name, an amount field with a coin selector, a submit button and a full-screen result
 * overlay. createView asks for the coin list. The transferConfigLoaded notification stores it in
 * transferConfig and picks a coin. Each edit to the amount is filtered and then checked, and the
 * check turns the button on or off. Tapping the button sets requestPending and asks for balance
 * data; the payConfigLoaded reply then opens the PaymentBottomSheet. Choosing a pay method either
 * signs and sends the request at once or first runs a key exchange (startPayment) before
 * submitTransfer. Results come back as NotificationCenter events, which are registered in
 * onFragmentCreate and removed in onFragmentDestroy.
 */
package org.normebex.ui.transfer

import android.content.Context
import android.content.DialogInterface
import android.content.pm.ActivityInfo
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextUtils
import android.text.TextWatcher
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import org.spongycastle.jcajce.provider.asymmetric.ec.BCECPublicKey
import org.normebex.messenger.AndroidUtilities
import org.normebex.messenger.config.AppConfigs
import org.normebex.messenger.ExchgPubKey
import org.normebex.messenger.FileLog
import org.normebex.messenger.KeyStoreHelper
import org.normebex.messenger.LocaleController
import org.normebex.messenger.MessagesUtilsHelper
import org.normebex.messenger.NotificationCenter
import x260ky.m720gs.a2m0t.wz00h.R
import org.normebex.messenger.RomUtils
import org.normebex.messenger.UserObject
import org.normebex.messenger.Utilities
import org.normebex.tgnet.TLRPC2
import org.normebex.tgnet.PTRPC2
import org.normebex.tgnet.TLRPC
import org.normebex.ui.ActionBar.ActionBarView
import org.normebex.ui.ActionBar.AlertDialog2
import org.normebex.ui.ActionBar.Theme
import org.normebex.ui.Cells.FraudFloatView
import org.normebex.ui.components.AvatarDrawable
import org.normebex.ui.components.BackupImageView
import org.normebex.ui.components.LayoutHelper
import org.normebex.ui.components.PaymentBottomSheet
import org.normebex.ui.components.ResultCallback
import org.normebex.ui.components.dialog.LoadingDialog
import org.normebex.ui.myviews.LoadingView
import org.normebex.ui.wallet.WalletActivity
import org.normebex.ui.wallet.WalletBaseFragment
import org.normebex.ui.wallet.model.PayConfigRes
import org.normebex.ui.wallet.model.QrCodeTransferRequest
import org.normebex.ui.wallet.model.TransferConfigRes
import org.normebex.ui.wallet.model.TransferRequest
import org.normebex.ui.walletactivities.PaymentCodeVerifyFragment
import org.normebex.ui.walletactivities.WalletPaySettingFragment
import java.nio.charset.Charset
import java.security.KeyPair
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.security.Signature

class ChatTransferFragment : WalletBaseFragment(), NotificationCenter.NotificationCenterDelegate {
    private var popupLayout: FrameLayout? = null
    private var fraudView: FraudFloatView? = null
    private var loadingDialog: AlertDialog2? = null
    private var submitButton: TextView? = null
    private var buttonBackground: GradientDrawable? = null
    private var user: TLRPC.User? = null
    private var avatarView: BackupImageView? = null
    private var context: Context? = null
    /**
     * Copied from the travelFlow flag that the pay sheet reports. When it is true and a pwdpay
     * transfer succeeds, the entered code is verified once more and the flag is cleared.
     */
    private var needsPassword: Boolean = false
    /**
     * Key id returned by the public-key exchange in startPayment. It is sent with every password
     * and QR-code request so the other side can find the matching shared secret.
     */
    private var pubKeyId: Int = 0
    private var alertDialog: LoadingDialog? = null
    private var errorText: TextView? = null
    private var successLayout: FrameLayout? = null
    private var resultIcon: ImageView? = null
    private var resultTitle: TextView? = null
    private var resultButton: TextView? = null
    private var fraudAlert: TLRPC2.FraudAlert? = null
    private var payDialog: PaymentBottomSheet? = null
    private var amountInput: EditText? = null
    private var rootLayout: FrameLayout? = null
    private var loadingView: LoadingView? = null
    /**
     * Set by requestTransferQuote and cleared by the payConfigLoaded handler, so the pay sheet
     * opens only after the user has tapped transfer.
     */
    private var requestPending: Boolean = false
    /**
     * Fresh EC key pair made for each startPayment call; its private half is combined with the
     * other side's public key to form secretKey.
     */
    private var keyPair: KeyPair? = null
    private var selectedCoin: TransferConfigRes.Data? = null
    /**
     * Shared secret from the key exchange. computePassword takes its first 16 and last 16 bytes as
     * the two cipher keys, which is why submitTransfer runs only when it has at least 16 bytes.
     */
    private var secretKey: ByteArray? = null
    /**
     * Coin list reply. Its data drives the coin picker and its token is sent as transfertoken.
     */
    private var transferConfig: TransferConfigRes? = null
    private var coinAdapter: CoinAdapter? = null
    private var buyCoinButton: TextView? = null
    private var coinTypeView: TextView? = null
    /**
     * Signature object handed over by the pay sheet; fingerpay requests are signed with it.
     */
    private var signature: Signature? = null
    private var userId: Int = 0
    private var guid: String = ""
    private var userName: String = ""
    /**
     * Coin named in the launch arguments. It is used only in qrcode_pay mode, where the user
     * cannot change the coin.
     */
    private var coinType: String = ""

    companion object {
        const val FLAG_OFF: Int = 0
        const val FLAG_ON: Int = 1
    }
    /**
     * Used as the Retry action after a password error: it clears the digits typed in the pay sheet
     * and closes only the alert, so the sheet stays open for another try.
     */
    private fun cancelPayDialog(dialog: DialogInterface) {
        payDialog?.clearPanel()
        dialog.dismiss()
    }
    /**
     * Shows the coin list in a PayMethodSelector dialog. The adapter is built on the first call,
     * from transferConfig data and the current coin. Later calls reuse it, and
     * transferConfigLoaded pushes fresh data into it.
     */
    private fun showCoinPicker() {
        if (transferConfig == null || transferConfig!!.data == null) return
        if(coinAdapter == null){
            if (transferConfig?.data == null){
                AndroidUtilities.showToast(LocaleController.getString("INTERNAL", R.string.INTERNAL))
                requestPayConfig()
                return
            }
            // With no coin selected yet there is nothing to mark as current, so the picker is not
            // shown.
            val coin = selectedCoin ?: return
            coinAdapter = CoinAdapter(context!!, transferConfig!!.data!!.toMutableList(), coin)
            coinAdapter?.setListener(object : CoinAdapter.Listener {
                // A chosen index at or past the list size is ignored. Picking a coin clears the
                // amount because decimal places and limits depend on the coin; validateAmount then
                // sees empty text and disables the button.
                override fun onCoinChosen(index: Int) {
                    val coins = transferConfig?.data ?: return
                    if (index < coins.size) {
                        val picked = coins[index]
                        amountInput?.setText("")
                        selectCoin(picked)
                        validateAmount(getAmountText())
                        refreshWallet()
                    }
                }
            })
        }
        // The dialog cannot be closed with back or an outside touch, so it stays up until the
        // adapter or selector closes it.
        val builder = PayMethodSelector.Builder(parentActivity, false)
        val dialog1 = builder.create()
        builder.setAdapter(coinAdapter)
        builder.setCancelable(false)
        builder.setCanceledOnTouchOutside(false)
        dialog1.setFullWidth(false)
        dialog1.setShowAsWhite(true)
        showDialog(dialog1)
    }
    /**
     * transId holds the numeric code from errorCodeReceived, and errorCode holds the message text
     * shown to the user. Nothing happens before the view exists. For example, code 400 with
     * "ErrRpmPrivacyDenied" shows the cannot-receive alert, while any other 400 text shows the
     * failure overlay.
     */
    private fun handleErrorCode(errorCode: String, transId: Int) {
        if (rootLayout == null) return
        when(transId) {
            400 -> {
                if (errorCode == "ErrRpmPrivacyDenied") {
                    showReceiveError()
                } else {
                    showFailure()
                }
            }
            // Locked account: a toast, then the pay sheet closes.
            100004 -> {
                AndroidUtilities.showToast(LocaleController.getString("AccountLocked", R.string.AccountLocked))
                dismissPayDialog()
            }
            // Offers two actions: Retry later, which clears the entered code, and Forgot password,
            // which opens code verification.
            100005 -> {
                showConfirmDialog(
                    errorCode,
                    LocaleController.getString("RetryLater", R.string.RetryLater),
                    DialogInterface.OnClickListener{ dialog, which ->
                        onRetryClick(dialog)
                    },
                    LocaleController.getString("ForgotPassword", R.string.ForgotPassword),
                    DialogInterface.OnClickListener { dialog, which ->
                        onSetupPasswordClick(dialog)
                    }
                )
            }
            100006 -> showNoPasswordDialog()
            // In QR-code mode this code ends in the failure overlay; otherwise it is treated as a
            // wrong password.
            100009 -> {
                if (payType == "qrcode_pay") {
                    showFailure()
                } else {
                    showPasswordError(errorCode)
                }
            }
            // The server message is shown as it is, and the sheet is closed.
            100020, 100021 -> {
                AndroidUtilities.showToast(errorCode)
                dismissPayDialog()
            }
            100010 -> showPasswordError(errorCode)
            else -> showFailure()
        }
    }
    /**
     * The only place selectedCoin changes. It keeps the picker's check mark, the coin label and
     * the buy button in step.
     */
    private fun selectCoin(coin: TransferConfigRes.Data) {
        selectedCoin = coin
        coinAdapter?.setSelected(coin)
        coinTypeView?.text = selectedCoin?.COIN_TYPE
        updateBuyCoinVisibility()
    }
    private fun onRetryClick(dialog: DialogInterface?) {
        payDialog?.clearPanel()
        dialog?.dismiss()
    }
    /**
     * Same effect as onForgotPasswordClick: the sheet closes and code verification opens on top.
     */
    private fun onSetupPasswordClick(dialog: DialogInterface?) {
        payDialog?.dismiss()
        presentFragment(PaymentCodeVerifyFragment())
    }
    /**
     * Empty text hides the error strip, so callers clear the error by passing "".
     */
    private fun showErrorText(message: String) {
        if (message.isEmpty()) {
            errorText?.visibility = View.GONE
            return
        }
        errorText?.visibility = View.VISIBLE
        errorText?.text = message
    }
    private fun submitTransfer() {
        val request = TransferRequest()
        request.coin_type = selectedCoin?.COIN_TYPE ?: ""
        request.transfertoken = transferConfig?.token ?: ""
        request.amount = getAmountText()
        request.to = userId
        request.pubkeyid = pubKeyId
        request.payType = payType
        val payConfig = getPayConfig()
        payConfig?.payway_get?.also {
            for (method in it) {
                    // Password payments do not use the prepared request object; the fields are
                    // passed one by one together with the encrypted code.
                    if (payType == "pwdpay" && method.type == "pwdpay") {
                        val pwd = computePassword()
                        walletRequestManager.requestPayment(selectedCoin?.COIN_TYPE ?: "", transferConfig?.token ?: "", getAmountText(), userId, pwd, pubKeyId)
                        return
                    }
                    if (payType == "nosecrectpay" && method.type == "nosecrectpay") {
                        return
                    }
                    if (payType == "fingerpay" && method.type == "fingerpay") {
                        request.token = method.token
                        request.nonce = method.nonce
                        // The request is turned into JSON, serialized, and then flattened by
                        // toMapData. The bytes of that text, in the default charset, are what the
                        // key store signs, and the result goes into request.sign.
                        val data = request.toJson()
                        val text =  Utilities.serializeData(data)
                        val signData = Utilities.toMapData(text)
                        val keyStore = KeyStoreHelper.getInstance()
                        val signBytes = keyStore.signWith(signData.toByteArray(Charset.defaultCharset()),signature)
                        request.sign = signBytes
                        walletRequestManager.sendWithdrawRequest(request)
                    } else if (payType == "qrcode_pay") {
                        val pwd = computePassword()
                        val qrcodeRequest = QrCodeTransferRequest()
                        qrcodeRequest.amount = getAmountText()
                        qrcodeRequest.coin_type = selectedCoin?.COIN_TYPE?:""
                        // The current time in milliseconds gives each QR request its own dedup
                        // value.
                        qrcodeRequest.dedup = System.currentTimeMillis()
                        qrcodeRequest.guid = guid
                        // QR transfers always declare "pwdpay", because the user authorises them
                        // with the encrypted payment code.
                        qrcodeRequest.payType = "pwdpay"
                        qrcodeRequest.origin = "origin"
                        qrcodeRequest.pubkeyid = pubKeyId
                        qrcodeRequest.pwd = pwd
                        qrcodeRequest.username = userName
                        walletRequestManager.sendQrCodeTransfer(qrcodeRequest)
                        return
                    }

                }

            }

    }
    /**
     * Saves the transferred coin and the pay type in this account's AppConfigs; the coin list
     * handler later reads the saved coin to preselect it. Then it shows the result overlay, which
     * still holds the success content from addSuccessView.
     */
    private fun setupFingerprintKey() {
        val appConfig = AppConfigs.getOrCreate(accountId)
        appConfig.setTransferCoin(selectedCoin?.COIN_TYPE)
        val appConfig2 = AppConfigs.getOrCreate(accountId)
        appConfig2.setWalletPayType(payType)
        successLayout?.visibility = View.VISIBLE
    }
    /**
     * The banner collapses when there is no alert, when the alert is a TLRPC2.ChatAlert, or when
     * it was closed. Otherwise it takes the alert and expands.
     */
    private fun updateFraudView() {
        val alert = fraudAlert
        if (alert == null || alert is TLRPC2.ChatAlert || alert.closed) {
            fraudView?.collapse(false) {}
        } else {
            fraudView?.setFraud(alert)
            fraudView?.expand(true) {}
        }
    }
    /**
     * These six events must match unregisterObservers one for one, or the fragment keeps getting
     * callbacks after it is destroyed.
     */
    private fun registerObservers() {
        notificationCenter.addObserver(this, NotificationCenter.transferConfigLoaded)
        notificationCenter.addObserver(this, NotificationCenter.payConfigLoaded)
        notificationCenter.addObserver(this, NotificationCenter.paymentSuccess)
        notificationCenter.addObserver(this, NotificationCenter.transferError)
        notificationCenter.addObserver(this, NotificationCenter.errorCodeReceived)
        notificationCenter.addObserver(this, NotificationCenter.walletNotActivated)
    }
    private fun unregisterObservers() {
        notificationCenter.removeObserver(this, NotificationCenter.transferConfigLoaded)
        notificationCenter.removeObserver(this, NotificationCenter.payConfigLoaded)
        notificationCenter.removeObserver(this, NotificationCenter.paymentSuccess)
        notificationCenter.removeObserver(this, NotificationCenter.transferError)
        notificationCenter.removeObserver(this, NotificationCenter.errorCodeReceived)
        notificationCenter.removeObserver(this, NotificationCenter.walletNotActivated)
    }
    /**
     * Opens the wallet page for the selected coin, with its type passed as the "coinType"
     * argument.
     */
    private fun openWalletPage() {
        if (selectedCoin == null) return
        val fragment = WalletActivity()
        val bundle = Bundle()
        bundle.putString("coinType", selectedCoin!!.COIN_TYPE)
        fragment.setArguments(bundle)
        presentFragment(fragment)
    }
    /**
     * Button state 1 means disabled and 0 means enabled. The balance is checked before the limits.
     * With BALANCE "5", TRANSFER_MIN "1" and TRANSFER_MAX "100": input "6" shows the balance
     * error, "0.5" shows the range message, and "3" enables the button. Values are compared as
     * Float.
     */
    private fun validateAmount(input: String) {
        try {
            if (input.isEmpty()) {
                showErrorText("")
                setButtonEnabled(1)
                return
            }
            val amount = input.toFloat()
            // With no coin selected, a non-empty amount leaves the button in whatever state it was
            // in.
            val coin = selectedCoin ?: return
            val max = coin.TRANSFER_MAX.toFloat()
            val min = coin.TRANSFER_MIN.toFloat()
            if (amount > coin.BALANCE.toFloat()) {
                showErrorText(LocaleController.getString("BalanceNotEnough", R.string.BalanceNotEnough))
                setButtonEnabled(1)
            } else if (amount < min || amount > max) {
                setButtonEnabled(1)
                val fmt = LocaleController.getString("amountRange", R.string.amountRange)
                showErrorText(String.format(fmt, coin.TRANSFER_MIN, coin.TRANSFER_MAX))
            } else {
                setButtonEnabled(0)
                showErrorText("")
            }
        } catch (e: Exception) {
            // Text that does not parse, such as "1.2.3", is wiped. The wipe runs the text watcher
            // again with empty input, which disables the button.
            amountInput?.setText("")
        }
    }
    // Strips leading zeros and extra decimal digits; returns false when the text was changed.
    private fun filterAmountInput(input: Editable): Boolean {
        // Each edit to the Editable runs afterTextChanged again, so one pass removes one character
        // and only the final, unchanged pass returns true. For example, "005" becomes "05" and
        // then "5".
        if (input.startsWith("00")) {
            input.delete(0, 1)
            return false
        }
        // A leading zero before a non-zero digit is dropped only when the text has exactly two
        // characters, so "07" becomes "7" but "0.7" is kept.
        if (input.length == 2 && input.startsWith("0") && "123456789".contains(input[1])) {
            input.delete(0, 1)
            return false
        }
        val i = input.indexOf(".")
        val maxD = getDecimalPlaces()
        // Removes the first digit past the coin's precision. For USDT (6 places), "1.1234567" has
        // i = 1 and 9 - 1 - 1 = 7 > 6, so the character at index 8 is deleted, leaving "1.123456".
        if (i >= 0 && input.length - i - 1 > maxD) {
            input.delete(i + maxD + 1, i + maxD + 2)
            return false
        }
        // A lone "." is removed so the amount never starts with the decimal point.
        if (input.toString() == ".") {
            input.delete(0, 1)
            return false
        }
        return true
    }
    /**
     * Starts a password or QR payment. Any connection state other than 3 only shows the network
     * toast; on Huawei or Honor devices the sheet's panel is cleared first. Otherwise it shows the
     * loading dialog and makes a key pair. It sends the compressed, encoded EC public point to
     * requestPublicKey, and on "ERR_OK" it stores the shared secret and pubkeyid before calling
     * submitTransfer.
     */
    private fun startPayment() {
        if (connectionsManager.connectionState != 3) {
            if (RomUtils.isHuaweiOrHonor()) payDialog?.getPanel()?.clear()
            AndroidUtilities.showToastWithContext(LocaleController.getString("NetworkDisable", R.string.NetworkDisable), context)
        } else {
            showLoadingDialog()
            try {
                keyPair = Utilities.generateKeyPair()
                if (keyPair == null) {
                    FileLog.w("RPM-> generate pubkey error 01")
                    dismissLoadingDialog()
                    return
                }
            } catch (e: Exception) {
                FileLog.w("RPM-> generate pubkey error 02$e")
                e.printStackTrace()
            }
            // The cast requires the BouncyCastle EC key type; getEncoded(true) gives the
            // compressed point form.
            val publicKey = keyPair?.public as BCECPublicKey
            val data = publicKey.q.getEncoded(true)
            val pubKey = Utilities.encodeBytes(data)
            walletRequestManager.requestPublicKey(pubKey, object : ResultCallback {
                override fun onResult(vararg args: Any) {
                    // The reply is handled on the UI thread because it changes dialogs and fields.
                    AndroidUtilities.runOnUIThread {
                        if (args.isNotEmpty()) {
                            val response = args[0] as ExchgPubKey
                            if (response.errno == "ERR_OK") {
                                secretKey = Utilities.computeSharedSecret(keyPair?.private, response.data.publickey)
                                pubKeyId = response.data.pubkeyid
                                // computePassword copies 16 bytes from each end of the secret, so
                                // a shorter secret stops the flow here.
                                if (secretKey != null && secretKey!!.size >= 16) {
                                    submitTransfer()
                                }
                            } else {
                                // On any errno other than "ERR_OK" the loading dialog closes and
                                // the errno text is shown.
                                dismissLoadingDialog()
                                AndroidUtilities.showToast(response.errno)
                            }
                        } else {
                            FileLog.w("RPM_v2-> exchange pubkey error")
                        }
                    }
                }
            })
        }
    }
    private fun createRoundedBackground(): GradientDrawable {
        val drawable = GradientDrawable()
        drawable.cornerRadius = AndroidUtilities.dp(10f).toFloat()
        drawable.setColor(Theme.getColor("key_dayffffff_night1C1C1E"))
        return drawable
    }
    /**
     * The coin type is matched case-insensitively. USDT allows 6 decimals, EOS and POC allow 4,
     * and anything else, including having no coin, allows 8. filterAmountInput trims input to this
     * count.
     */
    private fun getDecimalPlaces(): Int {
        val coin = selectedCoin ?: return 8
        val type = coin.COIN_TYPE ?: return 8
        return when (type.lowercase()) {
            "usdt" -> 6
            "eos", "poc" -> 4
            else -> 8
        }
    }
    private fun getAmountText(): String {
        return amountInput?.text?.toString() ?: ""
    }
    /**
     * Returns the token of the first fingerpay entry in the pay config, or "" when there is none.
     * It is passed to verifyPassword after a successful pwdpay.
     */
    private fun getFingerPayToken(): String {
        val payConfig = getPayConfig()
        payConfig?.payway_get?.also {
            for (method in it) {
                if (method.type == "fingerpay") {
                    return method.token
                }
            }
        }
        return ""
    }
    private fun dismissLoadingDialog() {
        loadingDialog?.dismiss()
    }
    /**
     * The reply goes to onFraudAlertReceived, which refreshes the banner.
     */
    private fun requestFraudAlert() {
        val args = messagesController.getInputUser(userId)
        messagesController.requestFraudAlert(2, args) { response -> onFraudAlertReceived(response) }
    }
    private fun onFraudAlertReceived(response: Array<Any>) {
        // response[0] must be a TLRPC2.FraudAlert, otherwise the cast throws.
        fraudAlert = response[0] as TLRPC2.FraudAlert
        updateFraudView()
    }
    // Hashes the entered password and encodes it with the exchanged session key.
    private fun computePassword(): String {
        val code = payDialog?.getCode()
        // The typed code is first run through deriveBytes. If the sheet gives no code, the null is
        // passed through unchanged.
        var dat = Utilities.deriveBytes(code?.toByteArray())
        try {
            val digest = MessageDigest.getInstance("SHA-256")
            digest.update(dat)
            // digest(input) adds "PCPAY" after the derived bytes, so the result is SHA-256 of the
            // derived bytes followed by "PCPAY". If SHA-256 is not available, the derived bytes
            // are used as they are.
            dat = digest.digest("PCPAY".toByteArray())
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
            FileLog.w("RPM-> SHA256 error")
        }
        // k1 takes the first 16 bytes of the secret and k2 the last 16. With a 32-byte secret
        // these are its two halves; with exactly 16 bytes both keys are equal.
        val k1 = ByteArray(16)
        val k2 = ByteArray(16)
        val secret = secretKey
        if (secret != null) {
            System.arraycopy(secret, 0, k1, 0, 16)
            System.arraycopy(secret, secret.size - 16, k2, 0, 16)
        }
        val sb = Utilities.encryptBytes(dat, k1,k2)
        // Encoded with the same encodeBytes used for the public key in startPayment.
        return Utilities.encodeBytes(sb)
    }
    /**
     * Asks for balance data for the selected coin and amount, with the loading view shown. The
     * flag set here makes the next payConfigLoaded event open the pay sheet.
     */
    private fun requestTransferQuote() {
        val coin = selectedCoin ?: return
        loadingView?.visibility = View.VISIBLE
        walletRequestManager.requestBalance(false, coin.COIN_TYPE, getAmountText())
        requestPending = true
    }
    /**
     * Asks for the coin list; the transferConfigLoaded event delivers it and hides the loading
     * view again.
     */
    private fun requestPayConfig() {
        loadingView?.visibility = View.VISIBLE
        walletRequestManager.requestCoinList()
    }
    private fun dismissPayDialog() {
        payDialog?.dismiss()
    }
    private fun setupActionBar() {
        actionBar.setBackButtonImage(R.drawable.ic_ab_back)
        actionBar.setTitle(LocaleController.getString("Transfer", R.string.Transfer))
        actionBar.setAllowOverlayTitle(true)
        actionBar.setActionBarMenuOnItemClick(object : ActionBarView.ActionBarMenuOnItemClick() {
            override fun onItemClick(id: Int) {
                // Id -1 is the back arrow set just above.
                if (id == -1) {
                    finishFragment()
                }
            }
        })
    }
    /**
     * Added hidden; updateBuyCoinVisibility shows it once a coin that supports buying is selected.
     */
    private fun addBuyCoinButton(root: LinearLayout) {
        buyCoinButton = TextView(context)
        buyCoinButton?.setTextColor(Theme.getColor(Theme.KEY_ACCENT))
        buyCoinButton?.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AndroidUtilities.sp(32).toFloat())
        buyCoinButton?.text = LocaleController.getString("BuyCoinTitle", R.string.BuyCoinTitle)
        root.addView(buyCoinButton, LayoutHelper.createLinear(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL, 0, 14, 0, 0))
        buyCoinButton?.visibility = View.GONE
        buyCoinButton?.setOnClickListener(View.OnClickListener { onBuyCoinClick(it) })
    }
    private fun onBuyCoinClick(view: View?) {
        openWalletPage()
    }
    private fun addLoadingView(parent: FrameLayout) {
        loadingView = LoadingView(parent.context)
        loadingView?.visibility = View.GONE
        parent.addView(loadingView, LayoutHelper.createFrame(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER))
    }
    private fun createPayDialog(parent: FrameLayout) {
        payDialog = if (context != null) PaymentBottomSheet(context!!, this) else null
        if (payType == "qrcode_pay") payDialog?.setInteractive(true)
        payDialog?.setDelegate(object : PayMethodSelector.PayListener {
            override fun onPaySelected(payType: String, signature: Signature?, travelFlow: Boolean) {
                if (this@ChatTransferFragment.payType != "qrcode_pay") setPayType(payType)
                needsPassword = travelFlow
                this@ChatTransferFragment.signature = signature
                if (payType == "fingerpay") {
                    submitTransfer()
                } else if (payType in listOf("pwdpay","qrcode_pay")) {
                    startPayment()
                }
            }
            override fun onDismiss() {
                payDialog?.dismiss()
            }
        })
    }
    /**
     * Also builds the 33dp error strip that sits just below the fraud banner. Closing the banner
     * passes the closed alert back through updateFraudView.
     */
    private fun addFraudView(root: LinearLayout) {
        fraudView = FraudFloatView(root.context)
        fraudView?.setBackgroundColor(Theme.getColor("key_chat_potato_rpm_prompt_color"))
        fraudView?.setMessageColor(Theme.getColor("key_chat_potato_rpm_button_default_color"))
        fraudView?.centerText()
        fraudView?.setMessageSize(14f)
        root.addView(fraudView)
        fraudView?.collapse(false) {}
        fraudView?.setOnCloseListener { alert ->
            fraudAlert = alert
            updateFraudView()
        }
        errorText = TextView(root.context)
        errorText?.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
        errorText?.setBackgroundColor(Theme.getColor("key_chat_potato_rpm_prompt_color"))
        errorText?.gravity = Gravity.CENTER
        errorText?.setTextColor(Theme.getColor("key_chat_potato_rpm_button_default_color"))
        root.addView(errorText, LayoutHelper.createLinear(ViewGroup.LayoutParams.MATCH_PARENT, 33))
        errorText?.visibility = View.GONE
    }
    /**
     * The button starts disabled and stays that way until validateAmount accepts an amount. A tap
     * asks for balance data rather than paying at once.
     */
    private fun addTransferButton(root: LinearLayout) {
        submitButton = TextView(root.context)
        submitButton?.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AndroidUtilities.sp(30).toFloat())
        submitButton?.text = LocaleController.getString("Transfer", R.string.Transfer)
        submitButton?.setTextColor(Theme.getColor("key_dayffffff_night323232"))
        submitButton?.gravity = Gravity.CENTER
        buttonBackground = GradientDrawable()
        buttonBackground?.cornerRadius = AndroidUtilities.dp(10f).toFloat()
        submitButton?.background = Theme.createSelectorDrawable(buttonBackground)
        setButtonEnabled(1)
        root.addView(submitButton, LayoutHelper.createLinear(ViewGroup.LayoutParams.MATCH_PARENT, 49, 20f, 40f, 20f, 0f))
        submitButton?.setOnClickListener(View.OnClickListener { onTransferClick(it) })
    }
    private fun onTransferClick(view: View?) {
        requestTransferQuote()
    }
    /**
     * Builds one full-screen result overlay used for both success and failure; showFailure later
     * swaps the icon and texts. It is clickable so touches do not reach the form below, and its
     * button closes the fragment.
     */
    private fun addSuccessView(parent: FrameLayout) {
        successLayout = FrameLayout(parent.context)
        successLayout?.setBackgroundColor(Theme.getColor("discoveryItemBackground"))
        resultIcon = ImageView(parent.context)
        val resId = R.drawable.icon_transfer_success_night
        val drawable = Theme.createDrawable(context, resId, Theme.getColor(Theme.KEY_ACCENT)).mutate()
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight())
        resultIcon?.setImageDrawable(drawable)
        successLayout?.addView(resultIcon, LayoutHelper.createFrame(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT.toFloat(), Gravity.CENTER_HORIZONTAL, 0f, 70f, 0f, 0f))
        resultTitle = TextView(parent.context)
        resultTitle?.setTextColor(Theme.getColor("key_day323232_nightffffff"))
        resultTitle?.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AndroidUtilities.sp(30).toFloat())
        resultTitle?.text = LocaleController.getString("PotatoTransferSuccess", R.string.PotatoTransferSuccess)
        successLayout?.addView(resultTitle, LayoutHelper.createFrame(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT.toFloat(), Gravity.CENTER_HORIZONTAL, 0f, 157f, 0f, 0f))
        successLayout?.isClickable = true
        resultButton = TextView(parent.context)
        val drawable2 = GradientDrawable()
        drawable2.cornerRadius = AndroidUtilities.dp(5f).toFloat()
        drawable2.setColor(Theme.getColor(Theme.KEY_ACCENT))
        resultButton?.background = Theme.createSelectorDrawable(drawable2)
        resultButton?.text = LocaleController.getString("", R.string.Completed)
        resultButton?.setTextColor(Theme.getColor("key_dayffffff_night323232"))
        resultButton?.gravity = Gravity.CENTER
        successLayout?.addView(resultButton, LayoutHelper.createFrame(157, 49f, Gravity.CENTER_HORIZONTAL, 0f, 318f, 0f, 0f))
        parent.addView(successLayout, LayoutHelper.createFrame(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        successLayout?.visibility = View.GONE
        resultButton?.setOnClickListener(View.OnClickListener { onSuccessClick(it) })
    }
    /**
     * The popup content is built once and kept in popupLayout, but each call wraps it in a new
     * non-cancelable, full-screen AlertDialog2. dismissLoadingDialog closes only the latest one.
     */
    private fun showLoadingDialog() {
        if (popupLayout == null) {
            popupLayout = DotsLayout(context!!)
            popupLayout?.setWillNotDraw(false)
            val drawable = GradientDrawable()
            drawable.cornerRadius = AndroidUtilities.dp(5f).toFloat()
            drawable.setColor(-16777216)
            drawable.alpha = 102
            popupLayout?.background = drawable
            val logo = ImageView(context!!)
            logo.setImageResource(R.drawable.logo_login)
            popupLayout?.addView(logo, LayoutHelper.createFrame(30, 30f, Gravity.CENTER_HORIZONTAL, 0f, 15f, 0f, 0f))
            val text = TextView(context!!)
            text.setTextColor(Color.WHITE)
            text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AndroidUtilities.sp(28).toFloat())
            text.text = LocaleController.getString("", R.string.PotatoPayment)
            text.minWidth = AndroidUtilities.dp(110f)
            text.gravity = Gravity.CENTER
            popupLayout?.addView(text, LayoutHelper.createFrame(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT.toFloat(), Gravity.CENTER_HORIZONTAL, 0f, 58f, 0f, 0f))
            popupLayout?.layoutParams = LayoutHelper.createLinear(ViewGroup.LayoutParams.WRAP_CONTENT, 114, Gravity.CENTER_HORIZONTAL)
        }
        val builder = AlertDialog2.Builder(context)
        builder.setView(popupLayout)
        builder.setCancelable(false)
        loadingDialog = builder.create()
        loadingDialog?.setCancelable(false)
        loadingDialog?.setCanceledOnTouchOutside(false)
        loadingDialog?.setFullScreen(true)
        loadingDialog?.show()
    }
    private fun onSuccessClick(view: View?) {
        finishFragment()
    }
    /**
     * The amount watcher filters first and validates only on the pass where the filter left the
     * text unchanged. The coin label always opens the picker in non-QR mode. The arrow is added
     * only in non-QR mode, because in QR mode the coin comes fixed from the arguments.
     */
    private fun addAmountSection(root: LinearLayout) {
        val section = LinearLayout(root.context)
        section.setGravity(Gravity.CENTER_VERTICAL)
        section.setOrientation(LinearLayout.VERTICAL)
        section.setBackground(createRoundedBackground())
        val label = TextView(root.context)
        label.setText(LocaleController.getString("PotatoTransferAmount", R.string.PotatoTransferAmount))
        label.setTextColor(Theme.getColor("key_day414141_nightffffff"))
        label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AndroidUtilities.sp(32).toFloat())
        section.addView(label, LayoutHelper.createLinear(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL, 23, 0, 0, 0))
        val amountRow = DividerLayout(root.context)
        // A FrameLayout skips onDraw by default; this lets DividerLayout draw its bottom line.
        amountRow.setWillNotDraw(false)
        amountInput = EditText(root.context)
        amountInput?.setBackground(null)
        amountInput?.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL or InputType.TYPE_CLASS_NUMBER)
        amountInput?.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AndroidUtilities.sp(32).toFloat())
        amountInput?.setTextColor(Theme.getColor("key_day414141_nightffffff"))
        amountInput?.hint = LocaleController.getString("transfer_amount_hint", R.string.transfer_amount_hint)
        amountInput?.setHintTextColor(Theme.getColor("key_daye9e9e9_night414141"))
        amountInput?.setGravity(Gravity.CENTER_VERTICAL or if (LocaleController.isRTL) Gravity.RIGHT else Gravity.LEFT)
        amountRow.addView(amountInput, LayoutHelper.createFrame(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT.toFloat(), Gravity.CENTER_VERTICAL, 0f, 0f, 70f, 0f))
        amountInput?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                if (s != null && filterAmountInput(s)) {
                    validateAmount(s.toString())
                }
            }
        })
        coinTypeView = TextView(root.context)
        coinTypeView?.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AndroidUtilities.sp(32).toFloat())
        coinTypeView?.setTextColor(Theme.getColor("key_day007ee5_nightffffff"))
        amountRow.addView(coinTypeView, LayoutHelper.createFrame(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.RIGHT or Gravity.CENTER_VERTICAL))
        coinTypeView?.setOnClickListener(View.OnClickListener { onCoinLabelClick(it) })
        if (payType != "qrcode_pay") {
            coinTypeView?.setPadding(0, 0, AndroidUtilities.dp(20f), 0)
            val arrow = ImageView(root.context)
            val drawable = Theme.createDrawable(root.context, R.drawable.btn_arrow_r, Theme.getColor("key_day007ee5_nightffffff")).mutate()
            arrow.setImageDrawable(drawable)
            amountRow.addView(arrow, LayoutHelper.createFrame(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.RIGHT or Gravity.CENTER_VERTICAL))
            arrow.setOnClickListener(View.OnClickListener { onCoinArrowClick(it) })
        }
        section.addView(amountRow, LayoutHelper.createLinear(ViewGroup.LayoutParams.MATCH_PARENT, 50, 20f, 10f, 20f, 0f))
        root.addView(section, LayoutHelper.createLinear(ViewGroup.LayoutParams.MATCH_PARENT, 126, 20f, 20f, 20f, 0f))
    }
    private fun onCoinArrowClick(view: View?) {
        if (payType != "qrcode_pay") {
            showCoinPicker()
        }
    }
    private fun onCoinLabelClick(view: View?) {
        if (payType != "qrcode_pay") {
            showCoinPicker()
        }
    }
    /**
     * Shows the recipient's avatar and name. When the user is not found, a generic payment label
     * is shown instead of the name.
     */
    private fun addRecipientSection(root: LinearLayout) {
        val section = LinearLayout(root.context)
        section.setOrientation(LinearLayout.VERTICAL)
        section.setGravity(Gravity.CENTER)
        root.addView(section, LayoutHelper.createLinear(ViewGroup.LayoutParams.MATCH_PARENT, 134, 0f, 21f, 0f, 0f))
        avatarView = BackupImageView(root.context)
        avatarView?.setRoundRadius(AndroidUtilities.dp(50f))
        section.addView(avatarView, LayoutHelper.createLinear(100, 100))
        loadAvatar()
        val nameView = TextView(root.context)
        nameView.setTextColor(Theme.getColor("key_day414141_nightffffff"))
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AndroidUtilities.sp(32).toFloat())
        if (user == null) {
            nameView.setText(LocaleController.getString("PotatoPaymentLower", R.string.PotatoPaymentLower))
        } else {
            nameView.setText(UserObject.getUserName(user!!))
        }
        nameView.setSingleLine()
        nameView.setEllipsize(TextUtils.TruncateAt.END)
        section.addView(nameView, LayoutHelper.createLinear(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER, 10, 10, 10, 0))
    }
    /**
     * An unknown user gets a default image picked for the dark or light theme. Otherwise the small
     * profile photo is loaded, with an AvatarDrawable built from the user as placeholder.
     */
    private fun loadAvatar() {
        if (user == null) {
            val resId = if (Theme.isDark()) R.drawable.ic_transfer_avatar_def_night else R.drawable.ic_transfer_avatar_def
            avatarView?.setImageResource(resId)
            return
        }
        val drawable = AvatarDrawable()
        drawable.setInfo(user)
        val smallPhoto = user?.photo?.photo_small
        avatarView?.setImage(smallPhoto, "50_50", drawable)
    }
    /**
     * State 1 gives the pale colour and disables the button; any other value gives the accent
     * colour and enables it.
     */
    private fun setButtonEnabled(state: Int) {
        if (state == 1) {
            buttonBackground?.setColor(Theme.getColor("key_dayd6edff_night1c1c1e"))
            submitButton?.isEnabled = false
        } else {
            buttonBackground?.setColor(Theme.getColor("key_day007ee5_nightffffff"))
            submitButton?.isEnabled = true
        }
    }
    /**
     * Value 1 is ActivityInfo.SCREEN_ORIENTATION_PORTRAIT. Swipe-back is turned off too, and
     * onFragmentDestroy resets the orientation to unspecified.
     */
    private fun lockPortrait() {
        swipeBackEnabled = false
        parentActivity?.setRequestedOrientation(1)
    }
    /**
     * The button shows only when the coin's BUY_COINS is present with BUY_SUPPORT equal to 1. With
     * no coin its state is left as it was, and in QR mode it is always hidden.
     */
    private fun updateBuyCoinVisibility() {
        if (selectedCoin != null) {
            val visibility = selectedCoin?.BUY_COINS != null && selectedCoin?.BUY_COINS?.BUY_SUPPORT == 1
            if (visibility) {
                buyCoinButton?.visibility = View.VISIBLE
            } else {
                buyCoinButton?.visibility = View.GONE
            }
        }
        if (payType == "qrcode_pay") {
            buyCoinButton?.visibility = View.GONE
        }
    }
    /**
     * Reuses the result overlay: the sheet closes, and a red failure icon, the failure title and a
     * Back label replace the success content.
     */
    private fun showFailure() {
        dismissPayDialog()
        successLayout?.visibility = View.VISIBLE
        val drawable = Theme.createDrawable(context, R.drawable.icon_transfer_defead_night, Theme.getColor(Theme.KEY_RED))
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight())
        resultIcon?.setImageDrawable(drawable)
        resultTitle?.text = LocaleController.getString("TransferFaile", R.string.TransferFaile)
        resultButton?.text = LocaleController.getString("", R.string.Back)
    }
    /**
     * Set opens the wallet pay settings; cancel leaves the transfer screen.
     */
    private fun showNoPasswordDialog() {
        dismissPayDialog()
        showConfirmDialog(
            LocaleController.getString("", R.string.NoPasswordGuide),
            LocaleController.getString("", R.string.Set),
            DialogInterface.OnClickListener { dialog, which ->
                    val wallpaySettingFragment = WalletPaySettingFragment()
                    presentFragment(wallpaySettingFragment, true)
                  },
            LocaleController.getString("", R.string.cancel),
            DialogInterface.OnClickListener { dialog, which ->
                finishFragment()
            })
    }
    /**
     * The sheet is shown first and then filled with the recipient, amount, coin and the pay config
     * just loaded.
     */
    private fun showPayDialog() {
        val dialog = payDialog ?: return
        dialog.show()
        dialog.showTransfer(user, getAmountText(), selectedCoin, getPayConfig())
    }
    /**
     * Only the entered code is cleared, so the sheet stays open behind the alert.
     */
    private fun showReceiveError() {
        payDialog?.clearPanel()
        val builder = AlertDialog2.Builder(parentActivity)
        builder.setTitle(LocaleController.getString("AppName", R.string.AppName))
        builder.setMessage(LocaleController.getString("", R.string.UserNotReceiveMsg))
        builder.setPositiveButton(LocaleController.getString("", R.string.OK), null)
        showDialog(builder.create())
    }
    /**
     * Only password-based payments (pwdpay and qrcode_pay) get the Forgot password / Retry dialog;
     * other pay types show nothing here.
     */
    private fun showPasswordError(msg: String) {
        if (payType == "pwdpay" || payType == "qrcode_pay") {
            showConfirmDialog(msg, LocaleController.getString("ForgotPassword", R.string.ForgotPassword),
                    DialogInterface.OnClickListener { dialog, which ->
                        onForgotPasswordClick(dialog, which)
                    },
                    LocaleController.getString("Retry", R.string.Retry),
                    DialogInterface.OnClickListener { dialog, which ->
                        cancelPayDialog(dialog)
                    })
        }
    }
    private fun onForgotPasswordClick(dialog: DialogInterface?, which: Int) {
        payDialog?.dismiss()
        presentFragment(PaymentCodeVerifyFragment())
    }
    /**
     * Reads the recipient, guid, pay type (default "pwdpay"), user name and coin type from the
     * arguments. Observers are registered before any request is sent, so early replies are not
     * missed.
     */
    override fun onFragmentCreate(): Boolean {
        val args = arguments
        if (args != null) {
            userId = args.getInt("user_id")
            guid = args.getString("guid") ?: ""
            setPayType(args.getString("currentPayType", "pwdpay"))
            userName = args.getString("userName", "")
            coinType = args.getString("coinType", "")
        }
        user = messagesController.getUser(userId)
        registerObservers()
        requestFraudAlert()
        return true
    }
    /**
     * Removes the observers added in onFragmentCreate and undoes the portrait lock.
     */
    override fun onFragmentDestroy() {
        super.onFragmentDestroy()
        unregisterObservers()
        parentActivity?.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
    }
    /**
     * Child views are added in order to the vertical LinearLayout, so they stack from the top. The
     * loading view and the result overlay are added later to the outer FrameLayout, so they cover
     * the form, with the result overlay on top. The coin list is requested last, once every view
     * its handler touches exists.
     */
    override fun createView(context: Context): View {
        lockPortrait()
        this.context = context
        setupActionBar()
        rootLayout = FrameLayout(context)
        val root = LinearLayout(context)
        rootLayout?.addView(root, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        root.orientation = LinearLayout.VERTICAL
        root.setBackgroundColor(Theme.getColor("key_chat_transfer_bg"))
        fragmentView = rootLayout
        addFraudView(root)
        addRecipientSection(root)
        addAmountSection(root)
        addTransferButton(root)
        addBuyCoinButton(root)
        createPayDialog(rootLayout!!)
        addLoadingView(rootLayout!!)
        addSuccessView(rootLayout!!)
        alertDialog = LoadingDialog(context)
        requestPayConfig()
        return fragmentView!!
    }
    override fun onResume() {
        super.onResume()
        // Refreshes the pay sheet's contents each time the screen comes back.
        payDialog?.refresh()
    }
    override fun onPause() {
        super.onPause()
        // Switches the window's keyboard mode to pan when the screen is paused.
        parentActivity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
    }
    /**
     * Handles the events registered in registerObservers; each branch casts args to the type that
     * event carries.
     */
    override fun didReceivedNotification(id: Int, account: Int, vararg args: Any) {
        if (id == NotificationCenter.transferConfigLoaded) {
            loadingView?.visibility = View.GONE
            transferConfig = args[0] as TransferConfigRes
            if (transferConfig?.data != null && coinAdapter != null) {
                coinAdapter?.setData(transferConfig!!.data!!.toMutableList())
            }
            if (transferConfig?.data != null) {
                // With an empty list no coin is selected.
                if (transferConfig == null || transferConfig!!.data?.isEmpty() == true) return
                val pwdSetState = transferConfig?.pwdSetState
                // A pwdSetState of 0 shows the set-password guide and stops before any coin is
                // chosen.
                if(pwdSetState == 0){
                    showNoPasswordDialog()
                    return
                }
                var selected = false
                // Outside QR mode, the coin saved by the last successful transfer is selected
                // again if it is still in the list.
                for (coin in transferConfig!!.data!!) {
                    if (coin.COIN_TYPE == AppConfigs.getOrCreate(accountId).getTransferCoin() && payType != "qrcode_pay") {
                        selectCoin(coin)
                        selected = true
                        break
                    }
                }
                // In QR mode the coin from the arguments is chosen. The loop does not break, so
                // the last match wins, and with no match nothing is selected.
                if (payType == "qrcode_pay") {
                    for (coin in transferConfig!!.data!!) {
                        if (coin.COIN_TYPE == coinType) {
                            selectCoin(coin)
                        }
                    }
                } else if (!selected) {
                    // With no saved coin found, the first coin in the list is the default.
                    val first = transferConfig!!.data!![0]
                    selectCoin(first)
                }
            }
        } else if (id == NotificationCenter.payConfigLoaded) {
            // Ignored unless the user tapped transfer, so an event with no pending request never
            // opens the sheet.
            if (requestPending) {
                loadingView?.visibility = View.GONE
                setPayConfig(args[0] as PayConfigRes)
                showPayDialog()
                requestPending = false
            }
        } else if (id == NotificationCenter.paymentSuccess) {
            // Both dialogs close, the coin and pay type are saved, and the success overlay
            // appears.
            dismissLoadingDialog()
            dismissPayDialog()
            setupFingerprintKey()
            // A pwdpay run with travelFlow set checks the code once more against the fingerpay
            // token, and the flag is cleared so this happens only once.
            if (payType == "pwdpay" && needsPassword) {
                needsPassword = false
                walletRequestManager.verifyPassword(payDialog?.getCode().toString(), getFingerPayToken())
            }
        } else if (id == NotificationCenter.transferError) {
            loadingView?.visibility = View.GONE
            dismissPayDialog()
            // args[0] is the message shown as a toast.
            AndroidUtilities.showToastWithContext(args[0] as String, parentActivity)
        } else if (id == NotificationCenter.errorCodeReceived) {
            dismissLoadingDialog()
            val errorCode = args[0] as String
            // args[1] is the numeric code; handleErrorCode branches on it.
            val transId = args[1] as Int
            handleErrorCode(errorCode, transId)
        } else if (id == NotificationCenter.walletNotActivated) {
            dismissLoadingDialog()
            dismissPayDialog()
            val walletNotActivatedTip = LocaleController.getString("WalletNotActivatedTip", R.string.WalletNotActivatedTip)
            MessagesUtilsHelper.showAlert(this, walletNotActivatedTip)
        }
    }
    /**
     * Draws a 1-pixel line along its bottom edge, under the amount field. The paint is set up
     * once, on the first draw.
     */
    class DividerLayout(context: Context?) : FrameLayout(context) {
        val paint: Paint = Paint()
        var paintInitialized: Boolean = false
        protected override fun onDraw(canvas: Canvas) {
            super.onDraw(canvas)
            if (!paintInitialized) {
                paintInitialized = true
                paint.setAntiAlias(true)
                paint.setStrokeWidth(1f)
                paint.setColor(Theme.getColor("key_dayededed_night414141"))
            }
            canvas.drawLine(0f, height.toFloat(), width.toFloat(), height.toFloat(), paint)
        }
    }
    // Draws three dots under the payment label of the loading dialog.
    class DotsLayout(context: Context) : FrameLayout(context) {
        val paint: Paint = Paint()
        var paintInitialized: Boolean = false
        protected override fun onDraw(canvas: Canvas) {
            super.onDraw(canvas)
            if (!paintInitialized) {
                paint.setAntiAlias(true)
                paint.setStyle(Paint.Style.FILL)
                paint.setStrokeWidth(5f)
                paint.setColor(-0x1)
            }

            // Three dots of radius 5 px, 90dp from the top: one at the horizontal centre and one
            // 30 px to each side.
            canvas.drawCircle(getWidth() / 2f, AndroidUtilities.dp(90f).toFloat(), 5f, paint)
            canvas.drawCircle(getWidth() / 2f + 30f, AndroidUtilities.dp(90f).toFloat(), 5f, paint)
            canvas.drawCircle(getWidth() / 2f - 30f, AndroidUtilities.dp(90f).toFloat(), 5f, paint)
        }
    }
}
