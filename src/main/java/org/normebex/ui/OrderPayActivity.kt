package org.normebex.ui

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.LinearLayoutManager
import x260ky.m720gs.a2m0t.wz00h.R
import org.spongycastle.jcajce.provider.asymmetric.ec.BCECPublicKey
import org.normebex.messenger.AndroidUtilities
import org.normebex.messenger.FileLog
import org.normebex.messenger.Utilities
import org.normebex.messenger.ExchgPubKey
import org.normebex.messenger.NotificationCenter
import org.normebex.messenger.config.AppConfigs
import org.normebex.messenger.KeyStoreHelper
import org.normebex.messenger.LocaleController
import org.normebex.messenger.RomUtils
import org.normebex.ui.ActionBar.ActionBarView
import org.normebex.ui.ActionBar.BaseFragment
import org.normebex.ui.ActionBar.Theme
import org.normebex.ui.Cells.TextSettingsCell
import org.normebex.ui.Cells.ShadowCell
import org.normebex.ui.components.ResultCallback
import org.normebex.ui.components.common.RecyclerListView
import org.normebex.ui.components.PaymentBottomSheet
import org.normebex.ui.components.LayoutHelper
import org.normebex.ui.myviews.LoadingView
import org.normebex.ui.transfer.PayMethodSelector
import org.normebex.ui.wallet.WalletActivity
import org.normebex.ui.wallet.model.ModifyNosecretTokenRes
import org.normebex.ui.wallet.model.PayRes
import org.normebex.ui.wallet.model.PayConfigRes
import org.normebex.ui.wallet.model.fetchMainInfo
import org.normebex.ui.wallet.model.CurrencyIconRes
import org.normebex.ui.wallet.model.OrderDetailRes
import org.normebex.ui.wallet.model.PaymentData
import org.normebex.ui.wallet.model.PaymentSignData
import org.normebex.ui.walletactivities.PaymentCodeVerifyFragment
import org.normebex.ui.walletactivities.WalletPaySettingFragment
import java.nio.charset.Charset
import java.security.KeyPair
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.security.Signature

/**
 * Fragment whose handlers are all driven by didReceivedNotification. It reads orderId, endType,
 * fromMiniProgram and miniProgramAppId from its argument bundle.
 */
class OrderPayActivity(args: Bundle) : BaseFragment(args), NotificationCenter.NotificationCenterDelegate {

    companion object {
        /**
         * resultState begins at PAY_STATE_IDLE; showBalanceNotEnough sets PAY_STATE_FAILED and
         * showPaymentSuccess sets PAY_STATE_DONE.
         */
        const val PAY_STATE_IDLE = 0
        const val PAY_STATE_PENDING = 1

        const val PWD_PAY_TYPE = "pwdpay"
        const val FINGER_PAY_TYPE = "fingerpay"
        const val NOSECRET_PAY_TYPE = "nosecrectpay"
        const val FACE_PAY_TYPE = "facepay"

        const val PAY_STATE_FAILED = 1
        const val PAY_STATE_DONE = 2
    }

    /**
     * Positions assigned by initRowIndexes; the adapter maps positions to view types through these
     * fields, and any position not named here renders as a shadow separator.
     */
    private var rowCount = 0
    private var amountRow = 0
    private var orderInfoRow = 0
    private var payTypeRow = 0
    private var actionRow = 0
    private var sideRow = 0

    private var listView: RecyclerListView? = null
    private var adapter: ListAdapter? = null
    private var context: Context? = null

    /**
     * Sent with every order query and pay request, and passed to cancelWalletSetting on destroy
     * when no payment succeeded.
     */
    private var orderId = ""
    /**
     * When this is empty and the order has no redirect URL, destroying the page posts
     * orderPayPageClosed.
     */
    private var endType = ""
    /**
     * onFragmentCreate overwrites this with the bundle value, which is false when the key is
     * absent, so the true initializer never takes effect.
     */
    private var fromMiniProgram = true
    private var miniProgramAppId: String? = null

    private var orderDetail: OrderDetailRes? = null
    private var payConfig: PayConfigRes? = null
    private var currencyIcons: CurrencyIconRes? = null

    private var loadingView: LoadingView? = null
    /**
     * A new pair is generated on every exchangeKeys call; its private half is combined with the
     * server's public key to produce sharedKey.
     */
    private var keyPair: KeyPair? = null
    /**
     * Must hold at least 16 bytes before submitPayment runs, because its first and last 16 bytes
     * are copied out as the two AES inputs.
     */
    private var sharedKey: ByteArray? = null
    /**
     * Identifier returned by the key exchange; it is sent with each pay request and each no-secret
     * token modification so the server can pair them with the exchanged key.
     */
    private var pubKeyId = 0
    /**
     * Supplied by the pay sheet on selection and used only for fingerprint payment, where it signs
     * the order data.
     */
    private var signature: Signature? = null
    /**
     * When true and a password payment succeeds, the entered code is sent to the server together
     * with the fingerprint token.
     */
    private var rememberPassword = false

    /**
     * Set by the pay sheet selection; it selects the branch in submitPayment and decides what is
     * saved after success.
     */
    private var payType: String = PWD_PAY_TYPE
    /**
     * Empty until a token modification response supplies a token; after that it takes precedence
     * over the PayWay token in submitPayment and in the 8014 handler.
     */
    private var nosecretToken: String? = null
    /**
     * Recorded by the no-secret branch of submitPayment so that the 8014 handler can fall back to
     * that way's token.
     */
    private var selectedPayWay: PayConfigRes.PayWay? = null

    private var payDialog: PaymentBottomSheet? = null
    private var successLayout: FrameLayout? = null
    private var statusIcon: ImageView? = null
    private var statusText: TextView? = null
    private var actionButton: TextView? = null
    private var rootLayout: FrameLayout? = null

    /**
     * Holds the window's input mode from before onCreateView forced ADJUST_PAN, so
     * onFragmentDestroy can put it back.
     */
    private var savedSoftInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
    private var resultState = PAY_STATE_IDLE
    /**
     * Set only by showPaymentSuccess; while it is false, destroying the page cancels the wallet
     * setting for the order.
     */
    private var isPaymentDone = false

    /**
     * Observers are registered here, before onCreateView issues the order and bind requests, so
     * those responses have a listener in place.
     */
    override fun onFragmentCreate(): Boolean {
        orderId = arguments?.getString("orderId") ?: ""
        endType = arguments?.getString("endType") ?: ""
        fromMiniProgram = arguments?.getBoolean("fromMiniProgram") ?: false
        miniProgramAppId = arguments?.getString("miniProgramAppId") ?: ""

        // The four callbacks are no-ops, so nothing on this page uses the result of this call.
        fetchMainInfo(currentAccount, {}, {}, {}, {})
        initRowIndexes()
        registerObservers()
        return true
    }

    /**
     * Undoes the page's side effects in a fixed order: it stops listening, cancels unfinished
     * orders, restores the input mode, notifies a mini program caller, and finally leaves through
     * a redirect URL or a close notification.
     */
    override fun onFragmentDestroy() {
        unregisterObservers()
        // Every exit without a successful payment reaches this line, including the back button,
        // failure panels and dialogs that finish the fragment.
        if (!isPaymentDone) {
            walletRequestManager.cancelWalletSetting(orderId)
        }

        parentActivity?.window?.setSoftInputMode(savedSoftInputMode)
        super.onFragmentDestroy()

        // Mini program callers receive two events, with the app id attached only to the finished
        // event.
        if (fromMiniProgram) {
            notificationCenter.postNotificationName(NotificationCenter.miniProgramPayFinished, miniProgramAppId)
            notificationCenter.postNotificationName(NotificationCenter.miniProgramPayClosed)
        }

        val redirectUrl = orderDetail?.data?.redirectUrl
        // A redirect URL takes precedence: it is launched as an Intent that carries only the URI
        // as its data, and in that case orderPayPageClosed is not posted even when endType is
        // empty.
        if (!redirectUrl.isNullOrEmpty()) {
            val intent = Intent().apply { data = Uri.parse(orderDetail?.data?.redirectUrl) }
            parentActivity?.startActivity(intent)
        } else if (endType.isEmpty()) {
            notificationCenter.postNotificationName(NotificationCenter.orderPayPageClosed)
        }
    }

    /**
     * Saves the current input mode, then forces ADJUST_PAN and portrait. setupViews must run
     * before showLoadingAndFetchOrder, because the query shows loadingView and that view is
     * created in setupViews.
     */
    override fun onCreateView(context: Context?): View {
        val activity = parentActivity
        savedSoftInputMode = activity?.window?.attributes?.softInputMode ?: WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
        parentActivity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        parentActivity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        this.context = context
        setupActionBar()
        rootLayout = FrameLayout(context!!).apply {
            setBackgroundColor(Theme.getColor("discoveryBackground"))
        }
        fragmentView = rootLayout

        setupViews(rootLayout!!)
        // The bind information answer is not handled by any case in didReceivedNotification.
        walletRequestManager.requestBindInfo()
        showLoadingAndFetchOrder()
        return fragmentView!!
    }

    override fun onPause() {
        super.onPause()
        // Lets the open pay sheet react to the page pausing.
        payDialog?.onParentPause()
    }

    /**
     * Each case casts args by position, so the poster must send them in the layout shown. For
     * orderPayResult, args[0] is the error code and args[2] is the PayRes when the code is
     * non-zero.
     */
    override fun didReceivedNotification(id: Int, account: Int, vararg args: Any?) {
        when (id) {
            // Rebinds every row with the order data, then asks for the currency icon, which
            // decides whether the buy-coin button is shown.
            NotificationCenter.orderDetailLoaded -> {
                loadingView?.visibility = View.GONE
                orderDetail = args[0] as OrderDetailRes
                adapter?.notifyDataSetChanged()
                requestCurrencyIcon()
            }
            NotificationCenter.payConfigLoaded -> {
                loadingView?.visibility = View.GONE
                payConfig = args[0] as PayConfigRes
                // A configuration without password support, or one missing entirely, shows the
                // set-password guide instead of the pay sheet.
                if (isPwdPaySupported()) showPayDialog() else showNoPasswordGuide()
            }
            NotificationCenter.orderPayResult -> {
                val errorCode = args[0] as Int
                if (errorCode == 0) {
                    // No-secret payment is never stored as the preferred pay type, so the stored
                    // preference keeps its previous value.
                    if (payType != NOSECRET_PAY_TYPE) {
                        AppConfigs.getOrCreate(currentAccount).setWalletPayType(payType)
                    }
                    if (payType == PWD_PAY_TYPE && rememberPassword) {
                        // Uses the code still held in the pay sheet and the first fingerprint
                        // token from payConfig, or an empty string when there is none.
                        walletRequestManager.sendPasswordUpdate(payDialog?.getCode().toString(), getFingerToken())
                    }
                    handlePayResult(null, errorCode)
                } else {
                    handlePayResult(args[2] as PayRes?, errorCode)
                }
            }
            NotificationCenter.nosecretTokenModified -> {
                val modify = args[0] as ModifyNosecretTokenRes
                if (TextUtils.isEmpty(nosecretToken) && !TextUtils.isEmpty(modify.result.token)) {
                    nosecretToken = modify.result.token
                    exchangeKeys()
                } else {
                    showPayFailed()
                }
            }
            NotificationCenter.currencyIconLoaded -> {
                currencyIcons = args[0] as CurrencyIconRes
                adapter?.notifyDataSetChanged()
            }
            // Posted from elsewhere to close this page, which also runs the cleanup in
            // onFragmentDestroy.
            NotificationCenter.orderPayClose -> finishFragment()
            NotificationCenter.orderPayError -> {
                loadingView?.visibility = View.GONE
                // The message is shown as an alert whose dismissal finishes the page, and also as
                // a toast.
                showAlertWithDismissListener(args[0] as String) { dialog -> onDialogCanceled(dialog) }
                AndroidUtilities.toastMessage(args[0] as String, parentActivity)
            }
        }
    }

    /**
     * The overlay stays visible until orderDetailLoaded or orderPayError hides it.
     */
    private fun showLoadingAndFetchOrder() {
        loadingView?.visibility = View.VISIBLE
        walletRequestManager.requestOrderQuery(orderId)
    }

    /**
     * Does nothing until order data has loaded. It shows the overlay and asks for the balance in
     * the order's currency and amount; a later handler such as payConfigLoaded hides the overlay.
     */
    private fun refreshAmount() {
        val order = orderDetail ?: return
        val data = order.data ?: return
        loadingView?.visibility = View.VISIBLE
        walletRequestManager.requestBalance(fromMiniProgram, data.currency, data.amount)
    }

    /**
     * The last pwdpay entry wins. For example, [pwdpay support=1, pwdpay support=0] gives false,
     * and a configuration with no pwdpay entry also gives false.
     */
    private fun isPwdPaySupported(): Boolean {
        val config = payConfig ?: return false
        val payWays = config.payway_get ?: return false
        var supported = false
        for (way in payWays) {
            if (way.type == PWD_PAY_TYPE) {
                supported = way.support == 1
            }
        }
        return supported
    }

    /**
     * Both getters return an empty string rather than null when order data is missing; the
     * fingerprint sign data uses them as is.
     */
    private fun getAmount(): String = orderDetail?.data?.amount ?: ""

    private fun getCurrency(): String = orderDetail?.data?.currency ?: ""

    /**
     * Returns the token of the first fingerpay entry, or an empty string when the configuration or
     * that entry is missing.
     */
    private fun getFingerToken(): String {
        val config = payConfig ?: return ""
        val payWays = config.payway_get ?: return ""
        for (way in payWays) {
            if (way.type == FINGER_PAY_TYPE) {
                return way.token
            }
        }
        return ""
    }

    /**
     * Fixed layout: amount 0, side 1, order info 2, pay type 3, an unnamed shadow row at 4, action
     * 5, so rowCount is 6. Adding a row means shifting the index increments here.
     */
    private fun initRowIndexes() {
        var index = 0
        amountRow = index++
        sideRow = index++
        orderInfoRow = index++
        payTypeRow = index++
        // shadow separator row
        index++
        actionRow = index++
        rowCount = index
    }

    /**
     * The sheet receives currencyIcons even if the icon request has not answered yet, in which
     * case it gets null.
     */
    private fun showPayDialog() {
        payDialog?.show()
        payDialog?.showCurrency(orderDetail?.data, currencyIcons, payConfig)
    }

    // Password hash is salted with "PCPAY" and encrypted with the exchanged key
    private fun buildPasswordHash(): String {
        // The code is hashed once, then hashed again with the salt appended: SHA-256(SHA-256(code)
        // followed by the salt bytes), because update feeds the first hash and digest adds the
        // salt before finishing.
        val passwordHash = Utilities.sha256(payDialog?.getCode()?.toByteArray())
        var doubleHash = passwordHash
        try {
            val digest = MessageDigest.getInstance("SHA-256")
            digest.update(passwordHash)
            doubleHash = digest.digest("PCPAY".toByteArray())
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
            FileLog.e("RPM-> SHA256 error")
        }

        // The AES inputs are sharedKey[0..15] and sharedKey[size-16..size-1]. With a 32-byte key
        // these are its two disjoint halves; with a 16-byte key both are the same bytes.
        val head = ByteArray(16)
        val tail = ByteArray(16)
        sharedKey?.let {
            System.arraycopy(it, 0, head, 0, 16)
            System.arraycopy(it, it.size - 16, tail, 0, 16)
        }
        // The ciphertext is sent as a hex string, two characters per byte.
        return Utilities.bytesToHex(Utilities.aesEncrypt(doubleHash, head, tail))
    }

    /**
     * Uses the same 16-byte split of sharedKey as buildPasswordHash. It is called only for the
     * no-secret token, which is encrypted raw without hashing.
     */
    private fun encryptPassword(password: String?): String {
        val head = ByteArray(16)
        val tail = ByteArray(16)
        sharedKey?.let {
            System.arraycopy(it, 0, head, 0, 16)
            System.arraycopy(it, it.size - 16, tail, 0, 16)
        }
        return Utilities.bytesToHex(Utilities.aesEncrypt(password?.toByteArray(), head, tail))
    }

    private fun exchangeKeys() {
        // In any connection state other than 3, the user gets a network toast and no key is
        // generated. On devices that RomUtils matches, the sheet's panel is also cleared.
        if (connectionsManager.getConnectionState() != 3) {
            if (RomUtils.isHuaweiOrHonor()) {
                payDialog?.getPanel()?.clear()
            }
            AndroidUtilities.toastMessage(LocaleController.getString("NetworkDisable", R.string.NetworkDisable), context)
            return
        }

        loadingView?.visibility = View.VISIBLE
        try {
            // A fresh key pair per attempt means a retry after a token modification never reuses
            // the earlier sharedKey.
            keyPair = Utilities.generateKeyPair()
            if (keyPair == null) {
                FileLog.e("RPM-> generate pubkey error 01")
                loadingView?.visibility = View.GONE
                return
            }
        } catch (e: Exception) {
            FileLog.e("RPM-> generate pubkey error 02$e")
            e.printStackTrace()
            return
        }

        // The public key is sent as the hex form of its compressed EC point encoding.
        val publicKey = Utilities.bytesToHex((keyPair?.public as BCECPublicKey).q.getEncoded(true))
        walletRequestManager.requestPublicKey(publicKey, object : ResultCallback {
            override fun onResult(vararg args: Any?) {
                // The callback is handed to the UI thread before it touches the views and the
                // sharedKey and pubKeyId fields.
                AndroidUtilities.runOnUIThread {
                    if (args.isNotEmpty()) {
                        val response = args[0] as ExchgPubKey
                        // Only "ERR_OK" with a derived key of at least 16 bytes continues to
                        // submitPayment; an empty response, any other errno or a short key ends in
                        // the failure panel.
                        if (response.errno == "ERR_OK") {
                            sharedKey = Utilities.computeSharedKey(keyPair?.private, response.data.publickey)
                            pubKeyId = response.data.pubkeyid
                            if ((sharedKey?.size ?: 0) >= 16) {
                                submitPayment()
                            } else {
                                loadingView?.visibility = View.GONE
                                showPayFailed()
                            }
                        } else {
                            loadingView?.visibility = View.GONE
                            showPayFailed()
                        }
                    } else {
                        FileLog.e("RPM_v2-> exchange pubkey error")
                        loadingView?.visibility = View.GONE
                        showPayFailed()
                    }
                }
            }
        })
    }

    /**
     * Walks the configured pay ways and acts on the first one whose type equals payType. It does
     * nothing when the configuration or its pay way list is missing, so the loading overlay is
     * left as it is.
     */
    private fun submitPayment() {
        val config = payConfig ?: return
        val payWays = config.payway_get ?: return

        for (way in payWays) {
            when {
                payType == PWD_PAY_TYPE && way.type == PWD_PAY_TYPE -> {
                    val hash = buildPasswordHash()
                    // A nonce of 0 from the server means none was issued, so a new one is taken
                    // from userConfig.
                    val nonce = if (way.nonce == 0L) userConfig.newNonce() else way.nonce
                    walletRequestManager.requestPayOrder(orderId, way.type, nonce, pubKeyId, hash)
                    return
                }
                payType == NOSECRET_PAY_TYPE && way.type == NOSECRET_PAY_TYPE -> {
                    selectedPayWay = way
                    // A token from an earlier modification takes precedence over the one in the
                    // configuration.
                    val token = if (TextUtils.isEmpty(nosecretToken)) way.token else nosecretToken
                    val nonce = if (way.nonce == 0L) userConfig.newNonce() else way.nonce
                    val encrypted = encryptPassword(token)
                    walletRequestManager.requestPayOrder(orderId, way.type, nonce, pubKeyId, encrypted)
                    return
                }
                // Fingerprint payment needs no key exchange. The same order id, type, nonce,
                // token, amount and currency go into a sign object and the object that is sent,
                // and only the sent object carries the signature.
                payType == FINGER_PAY_TYPE && way.type == FINGER_PAY_TYPE -> {
                    val signData = PaymentSignData()
                    val hidePassword = PaymentData()
                    signData.orderId = orderId
                    hidePassword.orderId = orderId
                    signData.payType = payType
                    hidePassword.payType = payType

                    val nonce = if (way.nonce == 0L) userConfig.newNonce() else way.nonce
                    signData.nonce = nonce
                    hidePassword.nonce = nonce

                    signData.token = way.token
                    hidePassword.token = way.token

                    signData.amount = getAmount()
                    hidePassword.amount = getAmount()

                    signData.coinType = getCurrency()
                    hidePassword.coinType = getCurrency()

                    // The signed bytes are the map string built from the sorted sign data, encoded
                    // in the platform default charset, and signed with the Signature handed over
                    // by the pay sheet.
                    val sorted = Utilities.sortJsonData(signData.toJson())
                    FileLog.d("payOrder--sortData-->")
                    val mapData = Utilities.buildMapData(sorted)
                    FileLog.d("payOrder mapData >> $mapData")

                    hidePassword.sign = KeyStoreHelper.getInstance().signWith(mapData.toByteArray(Charset.defaultCharset()), signature)
                    walletRequestManager.sendPaymentData(hidePassword)
                }
            }
        }
    }

    /**
     * Clears the sheet's input panel first, and does nothing more when the view has no context
     * yet. Otherwise it picks one reaction for the code.
     */
    private fun handlePayResult(payRes: PayRes?, errorCode: Int) {
        payDialog?.clearPanel()
        if (context != null) {
            // Result codes of the pay order request
            when (errorCode) {
                0 -> showPaymentSuccess()
                8006 -> showOrderInvalid()
                8014 -> {
                    val token = if (TextUtils.isEmpty(nosecretToken)) selectedPayWay?.token else nosecretToken
                    walletRequestManager.modifyNoSecretToken(pubKeyId, token)
                }
                // These codes get no reaction beyond hiding the overlay below.
                8015, 8019, 8020 -> {}
                8008 -> showBalanceNotEnough()
                8009 -> {
                    dismissPayDialog()
                    AndroidUtilities.showToast(LocaleController.getString("AccountLocked", R.string.AccountLocked))
                }
                8010 -> {
                    // The dialog appears only when the response carries data. remain and
                    // freezetime fill the template in that order.
                    payRes?.data?.let {
                        val template = LocaleController.getString("CantEnterPasswordHint", R.string.CantEnterPasswordHint)
                        val msg = String.format(template, it.remain, it.freezetime)
                        showConfirmDialog(
                            msg,
                            LocaleController.getString("RetryLater", R.string.RetryLater),
                            DialogInterface.OnClickListener { dialog, _ -> onPasswordRetryLater(dialog, 0) },
                            LocaleController.getString("ForgotPassword", R.string.ForgotPassword),
                            DialogInterface.OnClickListener { dialog, _ -> onPasswordLockedForgot(dialog, 0) }
                        )
                    }
                }
                8011 -> showNoPasswordGuide()
                8012 -> {
                    // Shows the remaining attempts and offers a recovery page or a retry with a
                    // cleared panel.
                    payRes?.data?.let {
                        val template = LocaleController.getString("PayPasswordError", R.string.PayPasswordError)
                        val msg = String.format(template, it.remain)
                        showConfirmDialog(
                            msg,
                            LocaleController.getString("ForgotPassword", R.string.ForgotPassword),
                            DialogInterface.OnClickListener { dialog, _ -> onPasswordErrorForgot(dialog, 0) },
                            LocaleController.getString("Retry", R.string.Retry),
                            DialogInterface.OnClickListener { dialog, _ -> onPasswordErrorRetry(dialog, 0) }
                        )
                    }
                }
                else -> showPayFailed()
            }

            // For 8014 the overlay stays up because a token modification and possibly a second
            // payment attempt are still running.
            if (errorCode != 8014) {
                loadingView?.visibility = View.GONE
            }
        }
    }

    private fun showPayDialogError(message: String) {
        if (payType == PWD_PAY_TYPE) {
            payDialog?.showError(message)
        }
    }

    /**
     * Dismisses the sheet and offers to open the pay settings page; the cancel button has no
     * listener, so it only closes the dialog.
     */
    private fun showNoPasswordGuide() {
        payDialog?.dismiss()
        showConfirmDialog(
            LocaleController.getString("", R.string.NoPasswordGuide),
            LocaleController.getString("", R.string.Set),
            DialogInterface.OnClickListener { _, _ -> presentFragment(WalletPaySettingFragment()) },
            LocaleController.getString("", R.string.cancel),
            null
        )
    }

    /**
     * Replaces the page with a clickable, full-size layer placed below the action bar, which
     * blocks touches to the list beneath it. The top margin falls back to 100 when there is no
     * action bar.
     */
    private fun showOrderInvalid() {
        val layout = rootLayout ?: return
        dismissPayDialog()
        actionBar?.setTitle(LocaleController.getString("", R.string.agentweb_tips))

        val invalidLayout = FrameLayout(layout.context).apply {
            setBackgroundColor(Theme.getColor("discoveryItemBackground"))
            isClickable = true
        }

        val invalidText = TextView(layout.context).apply {
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, AndroidUtilities.scaledTextSize(32).toFloat())
            setTextColor(Theme.getColor("key_day323232_nightffffff"))
            text = LocaleController.getString("", R.string.OrderInvalid)
        }

        invalidLayout.addView(invalidText, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, -2.0f, Gravity.CENTER_HORIZONTAL, 0.0f, 80.0f, 0.0f, 0.0f))
        layout.addView(invalidLayout, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, -1.0f, Gravity.TOP, 0.0f, actionBar?.getBarHeight()?.toFloat() ?: 100f, 0.0f, 0.0f))
    }

    /**
     * Reuses the result panel from setupViews, swapping in the orange failure icon and the balance
     * text, and relabels its button, which still only finishes the page.
     */
    private fun showBalanceNotEnough() {
        dismissPayDialog()
        resultState = PAY_STATE_FAILED
        successLayout?.visibility = View.VISIBLE

        val ctx = context!!
        val defeadIcon = Theme.createTintedDrawable(ctx, R.drawable.icon_transfer_defead_night, ContextCompat.getColor(ctx, R.color.colorff9700))
        defeadIcon.setBounds(0, 0, defeadIcon.intrinsicWidth, defeadIcon.intrinsicHeight)
        statusIcon?.setImageDrawable(defeadIcon)

        statusText?.text = LocaleController.getString("", R.string.BalanceNotEnough)
        actionButton?.text = LocaleController.getString("", R.string.BackToGame)
    }

    /**
     * Same panel and icon as the balance case, but resultState is left unchanged.
     */
    private fun showPayFailed() {
        dismissPayDialog()
        successLayout?.visibility = View.VISIBLE

        val ctx = context!!
        val defeadIcon = Theme.createTintedDrawable(ctx, R.drawable.icon_transfer_defead_night, ContextCompat.getColor(ctx, R.color.colorff9700))
        defeadIcon.setBounds(0, 0, defeadIcon.intrinsicWidth, defeadIcon.intrinsicHeight)
        statusIcon?.setImageDrawable(defeadIcon)

        statusText?.text = LocaleController.getString("PayFaile", R.string.PayFaile)
        actionButton?.text = LocaleController.getString("Back", R.string.Back)
    }

    /**
     * Keeps the success icon and text that setupViews gave the panel; setting isPaymentDone here
     * stops onFragmentDestroy from cancelling the order.
     */
    private fun showPaymentSuccess() {
        dismissPayDialog()
        resultState = PAY_STATE_DONE
        isPaymentDone = true
        successLayout?.visibility = View.VISIBLE
        actionBar?.setTitle(LocaleController.getString("", R.string.PotatoPayment))
    }

    private fun dismissPayDialog() {
        // Sets the inherited dismissingDialog flag before the sheet is dismissed.
        dismissingDialog = true
        payDialog?.dismiss()
    }

    /**
     * Must list the same events as unregisterObservers, or a destroyed page would keep receiving
     * events.
     */
    private fun registerObservers() {
        notificationCenter.addObserver(this, NotificationCenter.orderDetailLoaded)
        notificationCenter.addObserver(this, NotificationCenter.payConfigLoaded)
        notificationCenter.addObserver(this, NotificationCenter.orderPayResult)
        notificationCenter.addObserver(this, NotificationCenter.nosecretTokenModified)
        notificationCenter.addObserver(this, NotificationCenter.currencyIconLoaded)
        notificationCenter.addObserver(this, NotificationCenter.orderPayClose)
        notificationCenter.addObserver(this, NotificationCenter.orderPayStateChanged)
        notificationCenter.addObserver(this, NotificationCenter.orderPayError)
    }

    private fun unregisterObservers() {
        notificationCenter.removeObserver(this, NotificationCenter.orderDetailLoaded)
        notificationCenter.removeObserver(this, NotificationCenter.payConfigLoaded)
        notificationCenter.removeObserver(this, NotificationCenter.orderPayResult)
        notificationCenter.removeObserver(this, NotificationCenter.nosecretTokenModified)
        notificationCenter.removeObserver(this, NotificationCenter.currencyIconLoaded)
        notificationCenter.removeObserver(this, NotificationCenter.orderPayClose)
        notificationCenter.removeObserver(this, NotificationCenter.orderPayStateChanged)
        notificationCenter.removeObserver(this, NotificationCenter.orderPayError)
    }

    private fun setupActionBar() {
        actionBar.setAnimationsEnabled(false)
        actionBar.setTitle(LocaleController.getString("OrderConfirm", R.string.OrderConfirm))
        actionBar.setBackIconResource(R.drawable.ic_ab_back)
        // The only handled item is the back button, which finishes the page and runs the destroy
        // cleanup.
        actionBar.setMenuListener(object : ActionBarView.ActionBarMenuListener() {
            override fun onMenuItemClick(id: Int) {
                // -1 is the back button
                if (id == -1) {
                    finishFragment()
                }
            }
        })
    }

    /**
     * Children are added in drawing order: list, action bar, loading overlay, then the result
     * panel, so later views cover earlier ones. The result panel's top margin keeps the action bar
     * visible.
     */
    private fun setupViews(root: FrameLayout) {
        val listManager = RecyclerListView(root.context, null, null)
        listView = listManager
        val layoutManager = LinearLayoutManager(root.context, LinearLayoutManager.VERTICAL, false)
        listManager.layoutManager = layoutManager
        val cellAdapter = ListAdapter()
        adapter = cellAdapter
        listManager.adapter = cellAdapter
        root.addView(listManager, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT))
        listManager.setOnItemClickListener { _, _ -> }

        root.addView(actionBar)

        // The pay sheet is built only when a context exists, so every later use of payDialog is
        // null-safe.
        payDialog = context?.let { PaymentBottomSheet(it, this) }
        payDialog?.setDelegate(object : PayMethodSelector.PayListener {
            override fun onPaySelected(type: String, signature: Signature?, remember: Boolean) {
                payType = type
                rememberPassword = remember
                this@OrderPayActivity.signature = signature
                when (type) {
                    // Password and no-secret payment need a shared key first, so they go through
                    // exchangeKeys; fingerprint payment signs and submits directly. Any other type
                    // does nothing.
                    PWD_PAY_TYPE, NOSECRET_PAY_TYPE -> exchangeKeys()
                    FINGER_PAY_TYPE -> submitPayment()
                }
            }

            override fun onDismiss() {
                payDialog?.dismiss()
            }
        })

        // Hidden until a request shows it.
        loadingView = LoadingView(root.context).apply { visibility = View.GONE }
        root.addView(loadingView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.CENTER))

        successLayout = FrameLayout(root.context).apply {
            setBackgroundColor(Theme.getColor("discoveryItemBackground"))
        }

        // The icon starts as the blue success mark, and the failure views later overwrite it.
        statusIcon = ImageView(root.context)
        val iconContext = context!!
        val successIcon = Theme.createTintedDrawable(iconContext, R.drawable.icon_success, ContextCompat.getColor(iconContext, R.color.color007ee5))
        successIcon.setBounds(0, 0, successIcon.intrinsicWidth, successIcon.intrinsicHeight)
        statusIcon?.setImageDrawable(successIcon)
        successLayout?.addView(statusIcon, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, -2.0f, Gravity.CENTER_HORIZONTAL, 0.0f, 70.0f, 0.0f, 0.0f))

        statusText = TextView(root.context).apply {
            setTextColor(Theme.getColor("key_day323232_nightffffff"))
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, AndroidUtilities.scaledTextSize(30).toFloat())
            text = LocaleController.getString("PotatoRechargeSuccess", R.string.PotatoRechargeSuccess)
        }
        successLayout?.addView(statusText, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, -2.0f, Gravity.CENTER_HORIZONTAL, 0.0f, 157.0f, 0.0f, 0.0f))
        successLayout?.isClickable = true

        actionButton = TextView(root.context).apply {
            val drawable = GradientDrawable().apply {
                this.cornerRadius = AndroidUtilities.dp(5.0f).toFloat()
                setColor(ContextCompat.getColor(this@OrderPayActivity.context!!, R.color.color007ee5))
            }
            background = Theme.createSelectorDrawable(drawable)
            text = LocaleController.getString("Done2", R.string.Done2)
            setTextColor(-1)
            gravity = Gravity.CENTER
        }
        successLayout?.addView(actionButton, LayoutHelper.createFrame(157, 49.0f, Gravity.CENTER_HORIZONTAL, 0.0f, 318.0f, 0.0f, 0.0f))

        // Width -1 and height -1.0f mean match parent in LayoutHelper.
        val successWidth = -1
        val successHeight = -1.0f
        val successMargin = actionBar!!.getBarHeight().toFloat()
        root.addView(successLayout, LayoutHelper.createFrame(successWidth, successHeight, Gravity.TOP, 0.0f, successMargin, 0.0f, 0.0f))
        successLayout?.visibility = View.GONE

        actionButton?.setOnClickListener { onDoneClick(it) }
    }

    /**
     * The result panel's button always finishes the page, whatever result is shown.
     */
    private fun onDoneClick(view: View) {
        finishFragment()
    }

    private fun onDialogCanceled(dialog: DialogInterface) {
        finishFragment()
    }

    /**
     * Leaves the payment for the code verification page; the password error and password locked
     * choices behave the same way.
     */
    private fun onPasswordErrorForgot(dialog: DialogInterface, index: Int) {
        payDialog?.dismiss()
        presentFragment(PaymentCodeVerifyFragment())
    }

    /**
     * Keeps the sheet open with an empty panel so the user can enter the code again.
     */
    private fun onPasswordErrorRetry(dialog: DialogInterface, index: Int) {
        payDialog?.clearPanel()
        dialog.dismiss()
    }

    private fun onPasswordRetryLater(dialog: DialogInterface, index: Int) {
        payDialog?.clearPanel()
        dialog.dismiss()
    }

    private fun onPasswordLockedForgot(dialog: DialogInterface, index: Int) {
        payDialog?.dismiss()
        presentFragment(PaymentCodeVerifyFragment())
    }

    /**
     * Opens the wallet only once order data has loaded.
     */
    private fun openWalletPage() {
        if (orderDetail != null && orderDetail?.data != null) {
            presentFragment(WalletActivity())
        }
    }

    /**
     * Does nothing before order data arrives; the answer arrives as currencyIconLoaded.
     */
    private fun requestCurrencyIcon() {
        orderDetail?.data?.let { walletRequestManager.requestCoinInfo(it.currency) }
    }

    /**
     * Rows are display only: isEnabled is false for every holder and the list's click listener is
     * empty.
     */
    inner class ListAdapter : RecyclerListView.SelectionAdapter() {
        override fun isEnabled(holder: RecyclerView.ViewHolder?): Boolean = false

        override fun getItemCount(): Int = rowCount

        /**
         * Position 4 matches no named row and gets type -1, which builds a 30dp shadow separator.
         */
        override fun getItemViewType(position: Int): Int = when (position) {
            amountRow -> 0
            sideRow, orderInfoRow, payTypeRow -> 1
            actionRow -> 2
            else -> -1
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view: View?
            when (viewType) {
                -1 -> {
                    val cell = ShadowCell(context)
                    cell.setHeight(AndroidUtilities.dp(30.0f))
                    view = cell
                }
                0 -> {
                    val cell = AmountCell(context!!)
                    cell.setPadding(0, AndroidUtilities.dp(74.0f), 0, 0)
                    cell.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AndroidUtilities.dp(180.0f))
                    view = cell
                }
                1 -> {
                    val cell = TextSettingsCell(context)
                    cell.setTextSize(16)
                    cell.setValueTextSize(16)
                    cell.setValueTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteGrayText2))
                    cell.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText))
                    cell.setCellHeight(AndroidUtilities.dp(44.0f))
                    cell.setBackgroundColor(Theme.getColor("discoveryItemBackground"))
                    view = cell
                }
                2 -> {
                    val cell = ActionCell(context!!)
                    cell.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    view = cell
                }
                else -> view = null
            }
            return RecyclerListView.ListViewHolder(view)
        }

        /**
         * Rows stay blank until orderDetail has data, because each bind checks it first.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            when (holder.itemViewType) {
                0 -> {
                    val cell = holder.itemView as AmountCell
                    val data = orderDetail?.data
                    if (data != null) {
                        val value = data.amount
                        val currency = data.currency
                        // For amount "12.50" and currency "ABC", the text is "12.50ABC":
                        // characters 0 to 4 are drawn bold at 45sp and 5 to 7 at 15sp, all in one
                        // color.
                        val span = SpannableStringBuilder("$value$currency")
                        span.setSpan(AbsoluteSizeSpan(AndroidUtilities.sp(45.0f)), 0, value.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                        span.setSpan(AbsoluteSizeSpan(AndroidUtilities.sp(15.0f)), value.length, span.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                        span.setSpan(ForegroundColorSpan(Theme.getColor("key_day323232_nightffffff")), 0, span.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                        span.setSpan(StyleSpan(1), 0, value.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                        cell.amountText?.text = span
                    }
                }
                1 -> {
                    val cell = holder.itemView as TextSettingsCell
                    cell.setNeedDivider(false)
                    val data = orderDetail?.data
                    if (data != null) {
                        if (position == sideRow) {
                            cell.setTextAndValue(LocaleController.getString("CollectMoneySide", R.string.CollectMoneySide), data.appName, true)
                        } else if (position == orderInfoRow) {
                            cell.setTextAndValue(LocaleController.getString("OrderInfo", R.string.OrderInfo), data.title, true)
                        } else if (position == payTypeRow) {
                            val title = LocaleController.getString("PayType", R.string.PayType)
                            // The pay type row always shows the coin wallet label, whatever
                            // payType is.
                            val value = LocaleController.getString("CoinWallet", R.string.CoinWallet)
                            cell.setTextAndValue(title, value, false)
                        }
                    }
                }
                2 -> {
                    val cell = holder.itemView as ActionCell
                    currencyIcons?.icon_info?.let { infoList ->
                        if (infoList.isNotEmpty()) {
                            // Only the first icon entry decides the buy-coin button. An empty or
                            // missing list leaves the button in its initial disabled state.
                            val enabled = currencyIcons?.icon_info?.get(0)?.buy_coins_support == 1
                            cell.setActionEnabled(enabled)
                        }
                    }
                }
            }
        }

        /**
         * Holds one centered TextView for the amount; the adapter sets its padding and its fixed
         * 180dp height.
         */
        inner class AmountCell(context: Context) : FrameLayout(context) {
            var amountText: TextView? = null

            init {
                amountText = TextView(context)
                addView(amountText, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER))
            }
        }

        /**
         * Stacks the confirm button above the buy-coin button. The buy-coin button starts disabled
         * until currency icon data calls setActionEnabled.
         */
        inner class ActionCell(context: Context) : LinearLayout(context) {
            var actionButton: TextView? = null

            init {
                orientation = VERTICAL

                val confirmButton = TextView(context).apply {
                    text = LocaleController.getString("reward_confirm", R.string.reward_confirm)
                    val drawable = GradientDrawable().apply {
                        cornerRadius = AndroidUtilities.dp(10.0f).toFloat()
                        setColor(ContextCompat.getColor(this@OrderPayActivity.context!!, R.color.color007ee5))
                    }
                    background = Theme.createSelectorDrawable(drawable)
                    setTextColor(-1)
                    gravity = Gravity.CENTER
                    setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
                }
                addView(confirmButton, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 49, 40.0f, 40.0f, 40.0f, 0.0f))
                confirmButton.setOnClickListener { onConfirmClick(it) }

                actionButton = TextView(context).apply {
                    text = LocaleController.getString("BuyCoinForBalance", R.string.BuyCoinForBalance)
                    isEnabled = false
                    background = Theme.createRoundStrokeDrawable(
                        AndroidUtilities.dpf(10.0f),
                        Theme.getColor("key_global_light_color"),
                        AndroidUtilities.dp(1.5f),
                        0
                    )
                    setTextColor(Theme.getColor("key_global_theme_color"))
                    gravity = Gravity.CENTER
                    setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
                }
                addView(actionButton, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 49, 40.0f, 20.0f, 40.0f, 0.0f))
                actionButton?.setOnClickListener { onBuyCoinClick(it) }
            }

            /**
             * Confirming does not pay directly: it refreshes the balance for the order's amount.
             */
            private fun onConfirmClick(view: View) {
                refreshAmount()
            }

            private fun onBuyCoinClick(view: View) {
                openWalletPage()
            }

            /**
             * Hides the button when it is disabled, so it takes no space.
             */
            fun setActionEnabled(enabled: Boolean) {
                actionButton?.visibility = if (enabled) View.VISIBLE else View.GONE
                actionButton?.isEnabled = enabled
            }
        }
    }
}
