/*
 * Shows the wallet home screen: a balance line, entry points for top-up, withdrawal, receiving by
 * QR code and wallet details, and a menu item that opens settings. createView builds the action
 * bar and layout, assigns views through bindViews, attaches click handlers, then sends a record
 * request, a key-info request and an exchange-rate request. onResume adds the observers again and
 * re-sends the balance and key-info requests. Results arrive later through NotificationCenter in
 * didReceivedNotification, which fills the shared fields walletInfo, bindInfoList, errorMessage,
 * loadErrorMessage, isLoaded and isAddVerified. The click handlers read those fields to choose
 * between a loading toast, a retry dialog, a password guide or the next screen. Each request token
 * goes into requestList, which is handed to walletRequestManager.enableTokens on pause, where the
 * observers are also removed and the secure-window flag is cleared.
 */
package org.normebex.ui.walletactivities

import android.app.Activity
import android.content.Context
import android.content.pm.ActivityInfo
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.google.gson.Gson

import org.normebex.messenger.AndroidUtilities
import org.normebex.messenger.FileLog
import org.normebex.messenger.KeyId
import org.normebex.messenger.LocaleController
import org.normebex.messenger.ModelReq
import org.normebex.messenger.NotificationCenter
import org.normebex.messenger.OrderApi.PayChannel
import org.normebex.messenger.QueryBindInfoData
import org.normebex.messenger.ToastUtils2
import org.normebex.messenger.WalletBalanceInfo
import org.normebex.messenger.wallet.RequestKeys
import org.normebex.messenger.wallet.WalletErrors
import org.normebex.messenger.wallet.WalletSession
import org.normebex.tgnet.BankTypes
import org.normebex.ui.ActionBar.ActionBarView
import org.normebex.ui.ActionBar.AlertDialog2
import org.normebex.ui.ActionBar.BaseFragment
import org.normebex.ui.ActionBar.Theme
import org.normebex.ui.wallet.CollectQrCodeActivity

import x260ky.m720gs.a2m0t.wz00h.R

/**
 * Acts as its own NotificationCenter delegate, so this same instance must be registered for every
 * id that didReceivedNotification branches on.
 */
class WalletFragment : BaseFragment(), NotificationCenter.NotificationCenterDelegate {
    /**
     * Latest balance info; null until a walletBalanceLoaded carrying a WalletBalanceInfo arrives,
     * and the withdraw handler treats null as still loading. Its payPassword is compared with "1"
     * to decide whether a pay password exists.
     */
    private var walletInfo: WalletBalanceInfo? = null
    /**
     * Starts at "0" and becomes "1" once walletStatusChanged arrives with at least one argument;
     * no shown code sets it back.
     */
    private var statusFlag = "0"
    /**
     * Bound accounts from the last bindInfoLoaded, replaced rather than merged on each load. It is
     * empty until then, so hasBindType returns false for both ways before the first load.
     */
    private var bindInfoList: MutableList<QueryBindInfoData> = ArrayList()
    /**
     * Bind-info load error text. When it is non-empty, a withdraw tap offers a retry of
     * requestKeyInfo; the next bindInfoLoaded clears it.
     */
    private var errorMessage = ""
    /**
     * Balance load error text, also shown in place of the balance. When it is non-empty, a
     * withdraw tap offers a retry of requestWalletInfo; the next successful balance clears it.
     */
    private var loadErrorMessage = ""
    /**
     * Filled from type-2 entries of the bind list, and read only when hasBindType(1) finds such an
     * entry.
     */
    private var bankNumber = ""
    private var bankName = ""
    /**
     * Becomes true on the first bind list and is never set back, so a later load failure leaves it
     * true while errorMessage becomes non-empty.
     */
    private var isLoaded = false
    /**
     * Set by bindVerified and cleared by the next bindInfoLoaded. While it is true, a withdraw tap
     * re-requests key info and shows a loading toast instead of opening the amount screen.
     */
    private var isAddVerified = false
    private var bundl: Bundle? = null
    /**
     * Dismissed, when present, if walletAuthFailed reports 1.
     */
    private var progressDialog: AlertDialog2? = null
    /**
     * Context passed to createView, kept for toasts shown from click handlers and notifications.
     */
    private var context: Context? = null
    /**
     * These lateinit views are assigned in bindViews or createView. didReceivedNotification writes
     * coinBagView, so a balance notification must not arrive before createView has run.
     */
    private lateinit var coinBagView: TextView
    private lateinit var rechargeButton: TextView
    private lateinit var receiveView: TextView
    private lateinit var withdrawButton: TextView
    private lateinit var myWalletView: TextView
    private lateinit var walletContainer: LinearLayout
    private lateinit var rechargeAndWithdrawContainer: RelativeLayout
    private lateinit var dividerView: View
    private lateinit var rechargeIcon: ImageView
    private lateinit var withdrawIcon: ImageView
    private lateinit var rechargeLayout: RelativeLayout
    private lateinit var withdrawLayout: RelativeLayout
    /**
     * Holds the token of each request sent by this screen. It only grows during the fragment's
     * life, and the whole list goes to enableTokens on pause.
     */
    private val requestList: ArrayList<Int> = ArrayList()

    /**
     * Because of &&, observers are added only when base creation succeeds; registerObservers
     * itself always returns true.
     */
    override fun onFragmentCreate(): Boolean = super.onFragmentCreate() && registerObservers()

    /**
     * Adds this fragment for twelve ids. onFragmentPause removes the same twelve, so the two lists
     * must be kept in step.
     */
    fun registerObservers(): Boolean {
        this.notificationCenter.addObserver(this, NotificationCenter.bindInfoLoaded)
        this.notificationCenter.addObserver(this, NotificationCenter.bindInfoLoadFailed)
        this.notificationCenter.addObserver(this, NotificationCenter.walletRequestFailed)
        this.notificationCenter.addObserver(this, NotificationCenter.walletBalanceLoaded)
        this.notificationCenter.addObserver(this, NotificationCenter.walletBalanceLoadFailed)
        this.notificationCenter.addObserver(this, NotificationCenter.walletResultReceived)
        this.notificationCenter.addObserver(this, NotificationCenter.payPasswordSet)
        this.notificationCenter.addObserver(this, NotificationCenter.bindVerified)
        this.notificationCenter.addObserver(this, NotificationCenter.walletAccountChanged)
        this.notificationCenter.addObserver(this, NotificationCenter.walletAuthFailed)
        this.notificationCenter.addObserver(this, NotificationCenter.walletRequestError)
        this.notificationCenter.addObserver(this, NotificationCenter.walletStatusChanged)
        return true
    }

    /**
     * Hands the collected tokens to enableTokens before the base pause runs. It then removes every
     * observer added by registerObservers, clears the manager's wallet info and clears the secure
     * flag that onResume set.
     */
    override fun onFragmentPause() {
        this.walletRequestManager.enableTokens(this.requestList)
        super.onFragmentPause()
        this.notificationCenter.removeObserver(this, NotificationCenter.bindInfoLoaded)
        this.notificationCenter.removeObserver(this, NotificationCenter.bindInfoLoadFailed)
        this.notificationCenter.removeObserver(this, NotificationCenter.walletRequestFailed)
        this.notificationCenter.removeObserver(this, NotificationCenter.walletBalanceLoaded)
        this.notificationCenter.removeObserver(this, NotificationCenter.walletBalanceLoadFailed)
        this.notificationCenter.removeObserver(this, NotificationCenter.walletResultReceived)
        this.notificationCenter.removeObserver(this, NotificationCenter.payPasswordSet)
        this.notificationCenter.removeObserver(this, NotificationCenter.bindVerified)
        this.notificationCenter.removeObserver(this, NotificationCenter.walletAccountChanged)
        this.notificationCenter.removeObserver(this, NotificationCenter.walletAuthFailed)
        this.notificationCenter.removeObserver(this, NotificationCenter.walletRequestError)
        this.notificationCenter.removeObserver(this, NotificationCenter.walletStatusChanged)
        this.walletRequestManager.clearWalletInfo()
        AndroidUtilities.clearFlagSecure(this.parentActivity)
    }

    /**
     * Builds the action bar and layout, wires the clicks, then starts the first requests. The
     * returned view becomes the fragment's content.
     */
    override fun createView(context: Context?): View {
        this.context = context
        this.ScreenHelper.setBackButtonImage(R.drawable.ic_ab_back)
        this.ScreenHelper.setAllowOverlayTitle(true)
        this.ScreenHelper.setCastShadows(true)
        this.ScreenHelper.setOccupyStatusBar(false)
        val string = LocaleController.getString("PinMoney", R.string.PinMoney)
        this.ScreenHelper.setTitle(string)
        this.ScreenHelper.applyTitleStyle()
        FileLog.d("userId:" + this.userConfig.clientUserId)
        Theme.commitThemeChanges()
        // Menu item id 1 opens the settings page through openPasswordPage.
        this.ScreenHelper.createMenu().addItem(1, R.drawable.ic_ab_other)
        this.ScreenHelper.setMenuListener(object : ActionBarView.ActionBarMenuListener() {
            override fun onItemClick(i: Int) {
                // Id -1 is the back button: walletClosed is posted before the fragment finishes.
                if (i == -1) {
                    this@WalletFragment.notificationCenter.postNotificationName(NotificationCenter.walletClosed)
                    this@WalletFragment.finishFragment()
                } else if (i == 1) {
                    this@WalletFragment.openPasswordPage()
                }
            }
        })

        val inflater = LayoutInflater.from(context)
        // Inflated with no parent; the view is stored as fragmentView before bindViews reads it.
        val frameLayout = inflater.inflate(R.layout.activity_wallet_layout_v2, null)
        fragmentView = frameLayout
        frameLayout.setBackgroundColor(Theme.getColor("fragmentBackground"))
        fragmentView!!.apply {
            // bindViews must run first because it assigns rechargeButton and withdrawButton, which
            // the next lines style.
            this@WalletFragment.bindViews(this)
            this@WalletFragment.rechargeLayout = this.findViewById(R.id.layoutRecharge)
            this@WalletFragment.rechargeButton.setTextColor(Theme.getColor("key_rechargeTextColor"))
            this@WalletFragment.withdrawButton.setTextColor(Theme.getColor("key_rechargeTextColor"))
            this@WalletFragment.rechargeButton.text = LocaleController.getString("Topup", R.string.Topup)
            // Checks run in order: blocked hint, missing account, then no pay channels, and only
            // after all three does RechargeFragment open. When hasBalance is true the manager's
            // blocked hint is shown instead; withdraw and receive have the same guard.
            this@WalletFragment.rechargeLayout.setOnClickListener {
                if(walletRequestManager.hasBalance()){
                    showRemoteError()
                    return@setOnClickListener
                }
                val walletAccount = walletRequestManager.walletAccount
                if (walletAccount == null) {
                    this@WalletFragment.showAlert(LocaleController.getString("LoadWalletFailed", R.string.LoadWalletFailed))
                    return@setOnClickListener
                }
                // A null or empty channel list stops the tap here. The parsed notice is shown if
                // it has text, otherwise the generic load-failed alert.
                val channels = walletAccount.channels as Collection<PayChannel>?
                if (channels.isNullOrEmpty()) {
                    val msg = WalletErrors.parseNotice(walletAccount.notice)
                    if (msg.isBlank()) {
                        this@WalletFragment.showAlert(LocaleController.getString("LoadWalletFailed", R.string.LoadWalletFailed))
                    } else {
                        this@WalletFragment.showAlert(msg)
                    }
                    return@setOnClickListener
                }
                this@WalletFragment.presentFragment(RechargeFragment())
            }
            this@WalletFragment.withdrawLayout = this.findViewById(R.id.layoutWithdraw)
            this@WalletFragment.withdrawButton = this.findViewById(R.id.btnWithDraw)
            this@WalletFragment.withdrawButton.setText(LocaleController.getString("WithDraw", R.string.WithDraw) )
            // Gates run in order: blocked hint, loading toast, bind-info retry, balance retry,
            // missing pay password, pending verification, then the choice of bound account. The
            // first gate that matches ends the tap.
            this@WalletFragment.withdrawLayout.setOnClickListener {
                if(walletRequestManager.hasBalance()){
                    showRemoteError()
                    return@setOnClickListener
                }
                // Withdraw needs both the bind list (isLoaded) and the balance (walletInfo). Until
                // both have arrived, and no bind-info error is pending, only a loading toast is shown.
                if(errorMessage.isEmpty() && ((!this@WalletFragment.isLoaded ) || this@WalletFragment.walletInfo == null )) {
                    ToastUtils2.showToast( "Loading", R.string.Loading, this@WalletFragment.context, Toast.LENGTH_SHORT)
                    return@setOnClickListener
                } else {
                    if (errorMessage.length > 0) {
                        val builder =AlertDialog2. AlertDialogBuilder(this@WalletFragment.parentActivity)
                        builder.setMessage(LocaleController.getString("LoadingFail", R.string.LoadingFail) )
                        builder.setNegativeButton(LocaleController.getString("Cancel", R.string.Cancel), null)
                        // OK only resends the key-info request; it does not open withdraw again.
                        builder.setPositiveButton(LocaleController.getString("Ok", R.string.OK) ) { dialog, which -> requestKeyInfo() }
                        this@WalletFragment.showDialog(builder.create())
                        return@setOnClickListener
                    }
                    if (loadErrorMessage.length > 0) {
                        val builder = AlertDialog2.AlertDialogBuilder(this@WalletFragment.parentActivity)
                        builder.setMessage(LocaleController.getString("LoadingFail", R.string.LoadingFail) )
                        builder.setNegativeButton(LocaleController.getString("Cancel", R.string.Cancel), null)
                        // OK only resends the balance request.
                        builder.setPositiveButton(LocaleController.getString("Ok", R.string.OK) ) { dialog, which -> requestWalletInfo() }
                        this@WalletFragment.showDialog(builder.create())
                        return@setOnClickListener
                    }
                    // errorMessage is empty at this point, so the loading gate has already ensured
                    // isLoaded and a non-null walletInfo. Any payPassword other than "1", such as
                    // "0", opens the guide.
                    if( !this@WalletFragment.walletInfo?.payPassword.equals("1") ) {
                        val builder = AlertDialog2.AlertDialogBuilder(this@WalletFragment.parentActivity)
                        builder.setMessage(LocaleController.getString("NoPasswordGuide", R.string.NoPasswordGuide) )
                        builder.setNegativeButton(LocaleController.getString("Cancel", R.string.Cancel), null)
                        builder.setPositiveButton(LocaleController.getString("Ok", R.string.OK) ) { dialog, which ->
                            val bundle = Bundle()
                            // Type 0 goes to WalletPasswordActivity, while the withdraw path below
                            // passes type 1 to its own screen.
                            bundle.putInt("type", 0)
                            this@WalletFragment.presentFragment( WalletPasswordActivity(bundle) )
                        }
                        this@WalletFragment.showDialog(builder.create() )
                        return@setOnClickListener
                    }
                    // A binding was just verified but the list is not yet refreshed, so key info
                    // is fetched again and the user must tap once more.
                    if (isAddVerified){
                        requestKeyInfo()

                        ToastUtils2.showToast("Loading", R.string.Loading, this@WalletFragment.parentActivity, Toast.LENGTH_SHORT)
                        return@setOnClickListener
                    } else {
                        // The flags tell WithdrawAmountActivity which accounts exist. For example,
                        // a list with only a type-1 entry sets aliBind alone, while a type-2 entry
                        // adds bankBind plus the bank number and name.
                        val bundle = Bundle()
                        bundle.putInt("type", 1)
                        if (hasBindType(0)) {
                            bundle.putBoolean("aliBind", true)
                        }
                        if (hasBindType(1)) {
                            bundle.putBoolean("bankBind", true)
                            bundle.putString("bankNum", this@WalletFragment.bankNumber)
                            bundle.putString("bankName", this@WalletFragment.bankName)
                        }
                        // With neither binding, an unbind prompt is shown, and its OK opens the
                        // settings page where accounts can be bound.
                        if (!hasBindType(0) && !hasBindType(1)) {
                            val string2 = LocaleController.getString("Unbind", R.string.Unbind)
                            val builder =
                                AlertDialog2.AlertDialogBuilder(this@WalletFragment.parentActivity)
                            builder.setMessage(string2)
                            builder.setNegativeButton(LocaleController.getString("Cancel", R.string.Cancel), null)
                            builder.setPositiveButton(LocaleController.getString("OK", R.string.OK) ) {dialog, which -> this@WalletFragment.openPasswordPage() }
                            builder.create().show()
                            return@setOnClickListener
                        }else{
                            this@WalletFragment.presentFragment(WithdrawAmountActivity( bundle ) )
                            return@setOnClickListener
                        }
                    }

                }
            }
            // Details are not gated by the blocked check or the load state.
            this@WalletFragment.myWalletView.setOnClickListener {
                this@WalletFragment.presentFragment(MoneyDetailFragment(0))
            }
            // Receiving has the same blocked guard as recharge and withdraw, but needs no loaded
            // data.
            this@WalletFragment.receiveView.setOnClickListener {
                if(walletRequestManager.hasBalance()){
                    showRemoteError()
                    return@setOnClickListener
                }
                this@WalletFragment.presentFragment( CollectQrCodeActivity() )
            }
        }

        // This head value is also in the error filter of didReceivedNotification, so failures of
        // this record request show as toasts.
        val headData = BankTypes.HeadData()

        headData.head = 1248181452L
        // Built from the auth key id and the current year, month and timezone that WalletErrors
        // supplies, with a trailing 0.
        val recordRequest = ModelReq.RecordReq(this.connectionsManager.authKeyId, WalletErrors.getYear(), WalletErrors.getMonth(), WalletErrors.getTimezone(), 0)
        val gson = Gson()
        // The token is kept so it can be handed to enableTokens on pause.
        this.requestList.add(this.walletRequestManager.sendInputPayment(headData, gson.toJson(recordRequest), 1 ) )
        // Key info is also requested from onResume, while the balance is requested only from
        // onResume.
        this.requestKeyInfo()
        this.walletRequestManager.requestExchangeRate()
        return this.fragmentView!!
    }

     /**
      * Branches on the notification id. Argument positions differ per id: index 0 holds payloads
      * and error text, index 1 the auth result, index 2 an error code and index 3 the request
      * head.
      */
     override fun didReceivedNotification(id: Int, account: Int, vararg args: Any?) {
        if (id == NotificationCenter.walletBalanceLoaded) {
            // An empty argument array changes nothing, and the Loading text stays.
            if (args.isNotEmpty()) {
                val walletBalanceInfo = args[0] as? WalletBalanceInfo
                if (walletBalanceInfo != null) {
                    this.coinBagView.text = "\uffe5" + WalletErrors.formatMoney(walletBalanceInfo.money )
                    this.walletInfo = walletBalanceInfo
                    this.loadErrorMessage = ""
                } else if (this.walletInfo != null) {
                    this.walletInfo = this.walletRequestManager.balanceInfo
                    this.coinBagView.text = "\uffe5" + WalletErrors.formatMoney(this.walletInfo!!.money)
                }
            }
        } else if (id == NotificationCenter.walletStatusChanged) {
            if (args.isNotEmpty()) {
                this.statusFlag = "1"
            }
        } else if (id == NotificationCenter.walletBalanceLoadFailed) {
            // The error text from args[0] replaces the balance on screen and is kept so that
            // withdraw offers a retry.
            this.loadErrorMessage = args[0] as String
            this.coinBagView.text = this.loadErrorMessage
            this.showAlert(LocaleController.getString("LoadWalletFailed", R.string.LoadWalletFailed) )
        } else if (id == NotificationCenter.walletResultReceived) {
            val intValue = args[1] as Int
        } else if (id == NotificationCenter.walletRequestFailed) {
            // args[3] is compared with one fixed value. On a match the WalletSession returns to
            // its default state and a failure toast is shown.
            val longValue = args[3] as? Long
            if (longValue != null && longValue == 14902525L) {
                WalletSession.getInstance().setState(WalletSession.defaultState() )
                ToastUtils2.showToast("LoadingFail", R.string.LoadingFail, this.parentActivity, Toast.LENGTH_SHORT)
            }
        } else if (id == NotificationCenter.bindInfoLoadFailed) {
            // The error is kept so that withdraw shows the retry dialog, and isLoaded is left as
            // it was.
            this.errorMessage = args[0] as String
            Toast.makeText(this.parentActivity, this.errorMessage, Toast.LENGTH_SHORT).show()
        } else if (id == NotificationCenter.bindInfoLoaded) {
            // The list is replaced as a whole. isLoaded and errorMessage change together so that
            // withdraw moves past its loading and retry gates.
            this.bindInfoList = args[0] as MutableList<QueryBindInfoData>
            this.isLoaded = true
            this.errorMessage = ""
            if (this.isAddVerified) {
                this.isAddVerified = false
            }
            // If several type-2 entries exist, the last one in the list supplies the bank number
            // and name.
            val iterator = this.bindInfoList.iterator()
            while (iterator.hasNext()) {
                val info = iterator.next()
                if (info.bindType.toInt() == 2) {
                    this.bankNumber = info.accountNumber
                    this.bankName = info.bankName
                }
            }
        } else if (id == NotificationCenter.payPasswordSet) {
            // Marks the password as set on the held balance so withdraw skips the guide without a
            // reload; if walletInfo is null this does nothing.
            this.walletInfo?.payPassword = "1"
        } else if (id == NotificationCenter.bindVerified) {
            this.isAddVerified = true
        } else if (id == NotificationCenter.walletAuthFailed) {
            // Only result 1 is handled: pending data is dropped, any progress dialog closes, a
            // failure toast is shown and the session returns to its default state.
            val intValue2 = args[1] as? Int
            if (intValue2 == 1) {
                this.bundl = null
                val alertDialog = this.progressDialog
                alertDialog?.dismiss()
                ToastUtils2.showToast("LoadingFail", R.string.LoadingFail, this.context, Toast.LENGTH_SHORT)
                WalletSession.getInstance().setState(WalletSession.defaultState())
            }
        } else if (id == NotificationCenter.walletRequestError && args.size == 4) {
            val longVal = args[3] as? Long
            // Only errors of requests sent from this screen are shown
            if (longVal == 2855361163L || longVal == 2582187914L || longVal == 3116000524L || longVal == 1248181452L) {
                // args[2] is turned into a message by WalletErrors.getErrorMessage; a value that
                // is not an Int shows nothing.
                val integerVal = args[2] as? Int
                integerVal?.let {
                    Toast.makeText(this.parentActivity, WalletErrors.getErrorMessage(it ), Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // This flag is cleared again in onFragmentPause, so it is set only while this screen is
        // resumed.
        AndroidUtilities.setFlagSecure(this.parentActivity)
        val activity: Activity = this.parentActivity
        // Each resume locks the activity to portrait.
        activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        // The observers removed on pause come back, so the balance, password state and bound
        // accounts stay current (an account bound from a screen above shows once it closes).
        this.registerObservers()
        // The balance is fetched on every resume, which refreshes walletInfo and the balance text
        // after returning from other screens.
        this.requestWalletInfo()
        this.requestKeyInfo()
    }

    /**
     * Passes the current password flag, the bind error text, the load state and the bind list to
     * WalletSettingsActivity. payPassword is null when no balance has loaded.
     */
    private fun openPasswordPage() {
        val bundle = Bundle()
        bundle.putString("pwd", this.walletInfo?.payPassword )
        bundle.putString("error", this.errorMessage )
        bundle.putBoolean("isLoad", this.isLoaded )
        this.presentFragment( WalletSettingsActivity(bundle, this.bindInfoList) )
    }

    // way 0 checks for a binding of type 1, way 1 for a bank card binding (type 2)
    private fun hasBindType(way: Int): Boolean {
        // Returns on the first match; an empty list gives false for both ways.
        for (info in this.bindInfoList ) {
            if (way == 0 && info.bindType == 1) {
                return true
            }
            if (way == 1 && info.bindType == 2) {
                return true
            }
        }
        return false
    }

    /**
     * Sends the balance request under a fresh head built from a value listed in the error filter,
     * and keeps the token for pause.
     */
    private fun requestWalletInfo() {
        requestList.add(
            this.walletRequestManager.sendWalletRequest(RequestKeys.newHead(2855361163L), Gson().toJson(ModelReq.InfoReq( connectionsManager.authKeyId ) ) ) )
    }

    /**
     * Sends the key-info request with the auth key id and the same trailing 1 as the record
     * request in createView, and keeps the token.
     */
    private fun requestKeyInfo() {
        requestList.add(walletRequestManager.sendInputPayment(RequestKeys.newHead(3116000524L), Gson().toJson(KeyId(this.connectionsManager.authKeyId)), 1 ) )
    }

    /**
     * Shows the manager's blocked hint; recharge, withdraw and receive use it when hasBalance is
     * true.
     */
    private fun showRemoteError() {
        this.showAlert(walletRequestManager.getBlockedHint())
    }

    companion object {
        private const val DEFAULT_TYPE = 1
    }

    /**
     * Assigns and themes the views that the handlers and notifications use, so it must run before
     * any of them touches these fields. The balance view shows Loading until a balance or a load
     * failure replaces it.
     */
    fun bindViews(view: View) {
        coinBagView = view.findViewById(R.id.coinBagView)
        rechargeButton = view.findViewById(R.id.btnRecharge)
        withdrawButton = view.findViewById(R.id.btnWithDraw)
        myWalletView = view.findViewById(R.id.tvWallet)
        receiveView = view.findViewById(R.id.tvReceive)
        walletContainer = view.findViewById(R.id.walletContainer)
        rechargeAndWithdrawContainer = view.findViewById(R.id.rechargeAndWithdrawContainer)
        dividerView = view.findViewById(R.id.dividerView)

        walletContainer.background = AndroidUtilities.createRoundedBackground(5f, Theme.getColor("key_walletContainerBg"))
        rechargeAndWithdrawContainer.setBackgroundColor(Theme.getColor("key_walletRechargeContainerBg"))
        dividerView.setBackgroundColor(Theme.getColor("key_rechargeDivider"))
        rechargeIcon = view.findViewById(R.id.ivRecharge)
        // MULTIPLY multiplies each icon pixel by the theme color: white parts take the color and
        // transparent parts stay clear.
        rechargeIcon.setColorFilter(PorterDuffColorFilter(Theme.getColor("key_rechargeButtonBg"), PorterDuff.Mode.MULTIPLY))
        withdrawIcon = view.findViewById(R.id.ivWithdraw)
        withdrawIcon.setColorFilter(PorterDuffColorFilter(Theme.getColor("key_rechargeButtonBg"), PorterDuff.Mode.MULTIPLY))

        coinBagView.text = LocaleController.getString("Loading", R.string.Loading)
        receiveView.text = LocaleController.getString("ReceivedMoney", R.string.ReceivedMoney)
        myWalletView.text = LocaleController.getString("Wallet", R.string.Wallet)
    }
}
