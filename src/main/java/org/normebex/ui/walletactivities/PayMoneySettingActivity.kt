/*
 * A payment-entry screen where the user types an amount, and optionally a remark, to pay another
 * user, then moves on to PayConfirmActivity. Values passed through the with* builders land in the
 * arguments bundle and are read back in onFragmentCreate. onCreateView inflates the layout and
 * calls initViews, which starts the red-packet info check and the payee lookup, and then sends the
 * auth key request. Notifications fill in the min/max limits or, on a matching request error,
 * close the screen. The limits are checked live while typing and again when Confirm is tapped.
 */
package org.normebex.ui.walletactivities

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.Spanned
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.google.gson.Gson
import java.text.DecimalFormat
import org.normebex.messenger.AndroidUtilities
import org.normebex.messenger.ApplicationLoader
import org.normebex.messenger.KeyId
import org.normebex.messenger.LocaleController.getString
import org.normebex.messenger.NotificationCenter
import org.normebex.messenger.PayLimitInfo
import org.normebex.messenger.UserObject
import org.normebex.messenger.WalletBalanceInfo
import org.normebex.messenger.wallet.RequestKeys
import org.normebex.messenger.wallet.WalletErrors
import org.normebex.tgnet.RequestCallback
import org.normebex.tgnet.PTRPC2
import org.normebex.tgnet.TLRPC
import org.normebex.ui.ActionBar.ActionBarView
import org.normebex.ui.ActionBar.AlertDialog2
import org.normebex.ui.ActionBar.BaseFragment
import org.normebex.ui.ActionBar.Theme
import org.normebex.ui.components.AvatarDrawable
import org.normebex.ui.components.BackupImageView
import org.normebex.ui.redpacket.jsondata.RedPacketInfo
import x260ky.m720gs.a2m0t.wz00h.R

/**
 * Observes wallet notifications through NotificationCenter. The four observers are added in
 * onFragmentCreate and removed in onFragmentDestroy.
 */
class PayMoneySettingActivity : BaseFragment(), NotificationCenter.NotificationCenterDelegate {
    /**
     * Starts false, so the first tap on layoutAddReason shows the remark input and the next tap
     * hides it.
     */
    private var reasonVisible = false
    /**
     * minAmount and maxAmount are in display units, after dividing by scale. Both stay 0 until
     * walletBalanceUpdated delivers a PayLimitInfo, and while either is 0 no range check is made
     * anywhere.
     */
    private var minAmount = 0.0f
    private var maxAmount = 0.0f

    private var rpmInfo: RedPacketInfo.GetRpmResult? = null

    private lateinit var avatarView: BackupImageView
    private lateinit var tvMoneyIcon: TextView
    private lateinit var etAmount: EditText
    private lateinit var etReason: EditText
    private lateinit var tvConfirm: TextView
    private lateinit var tvError: TextView
    private lateinit var tvPayTo: TextView
    private lateinit var tvAmount: TextView
    private lateinit var tvReason: TextView
    private lateinit var tvWithin: TextView
    private lateinit var layoutAddReason: LinearLayout
    private lateinit var layoutEnterReason: LinearLayout

    /**
     * Set in onCreateView before initViews runs; the amount watcher dereferences it with !! to
     * load button drawables.
     */
    private var context: Context? = null
    private var userId = 0
    private var amount = 0f
    private var accessHash: Long = 0
    /**
     * Attached to the fragment in init. The with* builders write into this same instance before
     * onFragmentCreate reads the values back.
     */
    private val arguments = Bundle()
    private var remark = ""
    private val avatarDrawable = AvatarDrawable()
    /**
     * Server limits are divided by this, so a raw maxAmount of 50000 becomes 500.0.
     */
    private val scale = 100.0f
    /**
     * The maximum formatted to two decimals for the error text, so 500.0 shows as "500.00". The
     * minimum is shown with Float.toString instead.
     */
    private var maxAmountText = ""

    init {
        setArguments(arguments)
    }

    /**
     * Returns silently when the text is empty or not a number. Both bounds are inclusive: with
     * limits 1.0 and 500.0, 500 submits and 500.01 shows the max error. When no limits have
     * arrived yet, the amount is submitted without a range check.
     */
    private fun onConfirmClicked(view: View?) {
        val inputAmount = etAmount.text.toString().toFloatOrNull() ?: return

        if (minAmount > 0 && maxAmount > 0) {
            if (!(inputAmount >= minAmount && inputAmount <= maxAmount)) {
                tvError.visibility = View.VISIBLE
                if (inputAmount < minAmount)
                    tvError.text =
                        String.format(
                            getString("MoneyLimitMin", R.string.MoneyLimitMin),
                            minAmount.toString()
                        )
                else if (inputAmount > maxAmount)
                    tvError.text =
                        String.format(
                            getString("MoneyLimitMax", R.string.MoneyLimitMax),
                            maxAmountText
                        )
            } else {
                tvError.visibility = View.GONE
                submitPayment()
            }
        } else
            submitPayment()
    }

    /**
     * Hiding the remark layout does not clear etReason, so a remark typed earlier is still sent by
     * submitPayment.
     */
    private fun onReasonToggleClicked(view: View?) {
        if (reasonVisible) {
            layoutEnterReason.visibility = View.GONE
        } else {
            layoutEnterReason.visibility = View.VISIBLE
            etReason.requestFocus()
        }
        reasonVisible = !reasonVisible
    }

    private fun sendAuthKeyId(){
        // same request type is matched on the error notification in didReceivedNotification
        val headData = RequestKeys.requestType(14902525L)
        // Serializes the current connection's auth key id as JSON with Gson. It is sent under the
        // same request type that didReceivedNotification checks for errors.
        val request: String = Gson().toJson(
            KeyId(
                connectionsManager.authKeyId
            )
        )
        walletRequestManager.sendInputPayment(headData, request, 1)
    }

    /**
     * Builds a stub user carrying only id and accessHash for loadFullUser to resolve. On success,
     * the first result must be a TL_userFullPt, since the cast is unchecked. Errors are ignored,
     * so the avatar and "pay to" text are left as they are.
     */
    private fun loadPayeeInfo() {
        var user: TLRPC.User = TLRPC.TLUserStub()
        user.id = userId
        user.access_hash = accessHash

        messagesController.loadFullUser(
            user,
            0,
            true,
            object : RequestCallback {
                override fun onSuccess(vararg objects: Any?) {
                    if (objects.isNotEmpty()) {
                        val userFull = objects[0] as PTRPC2.TL_userFullPt
                        if (userFull.user_full != null && userFull.user_full!!.user != null) {
                            val userInfo = userFull.user_full!!.user
                            avatarDrawable.setInfo(userInfo)

                            // Prefers the small photo and falls back to the big one. Without any
                            // photo, only the avatar drawable built by setInfo is shown.
                            if (userInfo!!.photo != null) {
                                val photo: TLRPC.FileLocation? =
                                    if (userInfo.photo?.photo_small != null)
                                        userInfo.photo!!.photo_small
                                    else
                                        userInfo.photo!!.photo_big
                                avatarView.setImage(photo, "50_50", null, avatarDrawable)
                            } else
                                avatarView.setImageDrawable(avatarDrawable)

                            val username = UserObject.getUserName(userInfo, false)
                            // The label and username are concatenated with no separator added
                            // here.
                            tvPayTo.text = getString("PayTo", R.string.PayTo) + username
                        }
                    }
                }

                override fun onError(messge: String) {}
            })
    }

    /**
     * Any payPassword value other than "1", including a null wbalance, shows the set-password
     * guide.
     */
    private fun checkPayPassword(wbalance: WalletBalanceInfo?) {
        if (wbalance?.payPassword != "1") {
            val alertDialog = AlertDialog2.Builder(parentActivity)
            alertDialog.setMessage(
                getString("NoPasswordGuide", R.string.NoPasswordGuide)
            )
            alertDialog.setNegativeButton(
                getString("Cancel", R.string.Cancel)
            ) { dialog, which -> onPasswordGuideCancel(dialog, which) }
            alertDialog.setPositiveButton(
                getString("Ok", R.string.OK)
            ) { dialog, which -> onPasswordGuideOk(dialog, which) }
            showDialog(alertDialog.create())
        }
    }

    private fun onPasswordGuideCancel(dialog: DialogInterface, which: Int) {
        finishFragment();
    }

    /**
     * Opens WalletPasswordActivity with type 0, then removes this fragment from the stack and
     * finishes it.
     */
    private fun onPasswordGuideOk(dialog: DialogInterface, which: Int) {
        val bun = Bundle()
        bun.putInt("type", 0)
        presentFragment(WalletPasswordActivity(bun))
        removeSelfFromStack()
        finishFragment()
    }

    private fun finishDelayed() {
        finishFragment()
    }

    private fun observeRpmInfo() {
        // The result is handed to onRpmResult, which moves handling onto the UI thread before any
        // dialog is built.
        rpmController.loadRpmInfo { args -> onRpmResult(args) }
    }

    private fun onRpmResult(args: Array<out Any?>?) {
        AndroidUtilities.runOnUIThread { handleRpmResult(args) }

    }

    /**
     * Acts only when the first argument is a GetRpmResult. The password check comes first, so at
     * most one guide dialog is posted: the email dialog appears only when a pay password exists.
     * Each dialog is posted with a 200 ms delay on the application handler.
     */
    private fun handleRpmResult(args: Array<out Any?>?) {
        if (args != null && args.isNotEmpty()) {
            if (args[0] is RedPacketInfo.GetRpmResult) {
                rpmInfo = args[0] as RedPacketInfo.GetRpmResult
                if (!rpmInfo!!.hasPayPassword()) {
                    val runnable = Runnable {
                        showNoPasswordDialog()
                    }
                    ApplicationLoader.applicationHandler.postDelayed(runnable, 200)
                } else if (!rpmInfo!!.hasEmail()) {
                    val runnable = Runnable {
                        showNoEmailDialog()
                    }
                    ApplicationLoader.applicationHandler.postDelayed(runnable, 200)
                }
            }
        }
    }

    private fun showNoPasswordDialog() {
        val alertDialog = AlertDialog2.Builder(parentActivity)
        alertDialog.setMessage(
            getString("NoPasswordGuide", R.string.NoPasswordGuide)
        )
        alertDialog.setNegativeButton(
            getString("Cancel", R.string.Cancel)
        ) { dialog, which -> onNoPasswordCancel(dialog, which) }
        alertDialog.setPositiveButton(
            getString("Ok", R.string.OK)
        ) { dialog, which -> onNoPasswordOk(dialog, which) }
        // The dialog is made non-cancelable after showDialog, so the user must pick Cancel (close
        // this screen) or Ok (set a password). showNoEmailDialog does not set these flags.
        val alert = alertDialog.create()
        showDialog(alert)
        alert.setCanceledOnTouchOutside(false)
        alert.setCancelable(false)
    }

    private fun onNoPasswordCancel(dialog: DialogInterface, which: Int) {
        finishFragment();
    }

    private fun onNoPasswordOk(dialog: DialogInterface, which: Int) {
        val bun = Bundle()
        bun.putInt("type", 0)
        presentFragment(WalletPasswordActivity(bun))
        removeSelfFromStack()
        finishFragment()
    }

    private fun showNoEmailDialog() {
        val alertDialog = AlertDialog2.Builder(parentActivity)
        alertDialog.setMessage(
            getString("NoEmailGuide", R.string.NoEmailGuide)
        )
        alertDialog.setNegativeButton(
            getString("Cancel", R.string.Cancel)
        ) { dialog, which -> onNoEmailCancel(dialog, which) }
        alertDialog.setPositiveButton(
            getString("Ok", R.string.OK)
        ) { dialog, which -> onNoEmailOk(dialog, which) }
        showDialog(alertDialog.create())
    }

    private fun onNoEmailCancel(dialog: DialogInterface, which: Int) {
        finishFragment();
    }

    /**
     * Same flow as the password Ok button, but with type 2 and the isfromsend flag set.
     */
    private fun onNoEmailOk(dialog: DialogInterface, which: Int) {
        val bun = Bundle()
        bun.putInt("type", 2)
        bun.putBoolean("isfromsend",true)
        presentFragment(WalletPasswordActivity(bun))
        removeSelfFromStack()
        finishFragment()
    }

    /**
     * The plain toFloat here relies on onConfirmClicked having already parsed the text with
     * toFloatOrNull. Only amount, remark and userId are forwarded; accessHash is not.
     */
    private fun submitPayment() {
        val activity = PayConfirmActivity()
        activity.withAmount(etAmount.text.toString().toFloat())
            .withRemark(etReason.text.toString()).withUserId(userId)
        presentFragment(activity)
    }

    private fun initViews(v: View) {
        avatarView = v.findViewById<View>(R.id.avatar) as BackupImageView
        avatarView.setSize(AndroidUtilities.dp(50f))
        layoutEnterReason = v.findViewById<View>(R.id.layoutEnterReason) as LinearLayout
        tvMoneyIcon = v.findViewById<View>(R.id.tvMoneyIcon) as TextView
        etAmount = v.findViewById<View>(R.id.etAmount) as EditText
        // Limits the amount to two digits after the decimal point; see AmountInputFilter.
        etAmount.filters = arrayOf<InputFilter>(AmountInputFilter())
        etAmount.hint =
            getString("PleaseEnterAmount", R.string.PleaseEnterAmount)
        etAmount.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            // Empty or unparsable text counts as 0. For example, "." throws in toFloat and becomes
            // 0; its length is 1, so with limits set the min error is shown and Confirm is
            // disabled.
            override fun afterTextChanged(s: Editable?) {
                var inputAmount = 0f
                try {
                    inputAmount = if (s.toString().equals("")) 0f else s.toString().toFloat()
                } catch (e: Exception) {
                    inputAmount = 0f
                }

                val amountLength = s!!.length

                // Without limits, Confirm is enabled even for an empty field; onConfirmClicked
                // then returns because nothing parses.
                if (minAmount > 0 && maxAmount > 0) {
                    if (amountLength <= 0 || !(inputAmount >= minAmount && inputAmount <= maxAmount)) {
                        tvConfirm.setEnabled(false)
                        tvConfirm.setBackgroundDrawable(context!!.getResources().getDrawable(R.drawable.btn_confirm_blue_bg))
                        if (amountLength > 0) {
                            tvError.visibility = View.VISIBLE
                            if (inputAmount < minAmount)
                                tvError.text =
                                    String.format(
                                        getString("MoneyLimitMin", R.string.MoneyLimitMin),
                                        minAmount.toString()
                                    )
                            else if (inputAmount > maxAmount)
                                tvError.text =
                                    String.format(
                                        getString("MoneyLimitMax", R.string.MoneyLimitMax),
                                        maxAmountText
                                    )
                        } else {
                            // An empty field clears the error and also hides the money icon, which
                            // reappears only once a value is in range.
                            tvError.visibility = View.GONE
                            tvMoneyIcon.visibility = View.GONE
                        }
                    } else {
                        tvMoneyIcon.visibility = View.VISIBLE
                        tvConfirm.setEnabled(true)
                        tvConfirm.setBackgroundDrawable(context!!.getResources().getDrawable(R.drawable.btn_confirm_blue_bg_ok))
                        tvError.visibility = View.GONE
                    }
                }else{
                    tvConfirm.setEnabled(true)
                    tvConfirm.setBackgroundDrawable(context!!.getResources().getDrawable(R.drawable.btn_confirm_blue_bg_ok))
                }
            }
        })
        etReason = v.findViewById<View>(R.id.etReason) as EditText
        etReason.hint = getString("PleaseEnterNote", R.string.PleaseEnterNote)

        tvError = v.findViewById<View>(R.id.tvError) as TextView

        tvConfirm = v.findViewById<View>(R.id.tvConfirm) as TextView
        tvConfirm.text = getString("PayConfirm", R.string.PayConfirm)
        tvConfirm.setOnClickListener { view -> onConfirmClicked(view) }
        layoutAddReason = v.findViewById<View>(R.id.layoutAddReason) as LinearLayout
        layoutAddReason.setOnClickListener { view -> onReasonToggleClicked(view) }
        tvPayTo = v.findViewById<View>(R.id.tvPayTo) as TextView
        tvAmount = v.findViewById<View>(R.id.tvAmount) as TextView
        tvAmount.text = getString("PayAmount", R.string.PayAmount)
        tvReason = v.findViewById<View>(R.id.tvReson) as TextView
        tvReason.setText(getString("AddRemark", R.string.AddRemark))
        tvWithin = v.findViewById<View>(R.id.tvWithIn) as TextView
        tvWithin.setText(getString("withIn", R.string.withIn))

        // This must stay after tvError and tvConfirm are assigned. setText fires afterTextChanged,
        // which touches both, and lateinit fields read earlier would throw. A preset amount is
        // shown and locked against editing.
        if (amount > 0f) {
            etAmount.setText(amount.toString())
            etAmount.isEnabled = false
        }

        observeRpmInfo()
        loadPayeeInfo()
    }

    /**
     * The builders return this for chaining. They only take effect if called before
     * onFragmentCreate reads the arguments.
     */
    fun withAccessHash(accessHash: Long): PayMoneySettingActivity {
        arguments.putLong("accessHash", accessHash)
        return this
    }

    fun withAmount(amount: Float): PayMoneySettingActivity {
        arguments.putFloat("amount", amount)
        return this
    }

    fun withRemark(remark: String): PayMoneySettingActivity {
        arguments.putString("remark", remark)
        return this
    }

    fun withUserId(userId: Int): PayMoneySettingActivity {
        arguments.putInt("userId", userId)
        return this
    }

    /**
     * Missing arguments default to 0 or an empty remark. Of the four registered events,
     * didReceivedNotification acts only on walletBalanceUpdated and walletRequestError.
     */
    override fun onFragmentCreate(): Boolean {
        notificationCenter.addObserver(this, NotificationCenter.walletStatusUpdated)
        notificationCenter.addObserver(this, NotificationCenter.walletBalanceUpdated)
        notificationCenter.addObserver(this, NotificationCenter.walletRequestError)
        notificationCenter.addObserver(this, NotificationCenter.walletLimitUpdated)

        val args = getArguments()
        if (args != null) {
            userId = args.getInt("userId", 0)
            amount = args.getFloat("amount", 0f)
            remark = args.getString("remark", "")
            accessHash = args.getLong("accessHash", 0)
        }
        return true
    }


    /**
     * Removes exactly the four observers added in onFragmentCreate.
     */
    override fun onFragmentDestroy() {
        super.onFragmentDestroy()
        notificationCenter.removeObserver(this, NotificationCenter.walletStatusUpdated)
        notificationCenter.removeObserver(this, NotificationCenter.walletBalanceUpdated)
        notificationCenter.removeObserver(this, NotificationCenter.walletRequestError)
        notificationCenter.removeObserver(this, NotificationCenter.walletLimitUpdated)
    }

    override fun onCreateView(context: Context?): View {
        // Stored before initViews, because the amount watcher needs it for drawables.
        this.context = context
        actionBar.setBackDrawable(Theme.backIconDrawable)
        actionBar.setAllowTitleUpdates(false)
        actionBar.setAnimationsEnabled(true)
        actionBar.setTitle(getString("Pay", R.string.Pay))
        actionBar.showDivider()
        actionBar.setMenuListener(object : ActionBarView.ActionBarMenuListener() {
            override fun onMenuItemClick(id: Int) {
                // Id -1 is the back button set by setBackDrawable; it closes the screen.
                if (id == -1) {
                    finishFragment()
                }
            }
        })


        val v = View.inflate(context, R.layout.activity_pay_money_setting, null)
        fragmentView = v


        initViews(v)

        v.setBackgroundColor(Theme.getColor("background_global"))
        // Sent after the views exist, so an error reply can show its toast and close the screen.
        sendAuthKeyId()
        return v
    }

    override fun didReceivedNotification(id: Int, account: Int, vararg args: Any?) {
        // Limits arrive with this event when its first argument is a PayLimitInfo. A raw min of
        // 100 and max of 50000 give 1.0 and 500.0. The current text is not re-validated here, so
        // the Confirm state updates on the next edit or tap.
        if (id == NotificationCenter.walletBalanceUpdated) {
            if (args.isNotEmpty()) {
                val limitInfo = if (args[0] as? PayLimitInfo != null) args[0] as PayLimitInfo else null
                if (limitInfo != null) {
                    minAmount = limitInfo.minAmount / scale
                    maxAmount = limitInfo.maxAmount / scale

                    // 小数点後のスケールを指定
                    val df = DecimalFormat("0.00")
                    maxAmountText = df.format(maxAmount)
                }
            }
        }else if(id == NotificationCenter.walletRequestError){
            // ウォレットリクエストエラーチェック
            if(args.size == 4){
                // Error events carry four arguments: the error code at index 2 and the request
                // type at index 3. Only the type sent by sendAuthKeyId is handled.
                val type = args[3] as? Long
                if (type != null && type == 14902525L) {
                    val errorCode = if (args[2] as? Int != null) args[2] as Int else null
                    if (errorCode != null) {
                        Toast.makeText(
                            parentActivity,
                            WalletErrors.getErrorMessage(errorCode), Toast.LENGTH_SHORT
                        )
                            .show()
                        // The toast is shown first, then the screen closes 300 ms later on the UI
                        // thread.
                        AndroidUtilities.runOnUIThread({ finishDelayed() }, 300)
                    }
                }
            }
        }
    }

    override fun onFragmentPause() {
        super.onFragmentPause()
    }

    /**
     * Decides acceptance only from the text already in the field, not from the inserted source or
     * its position. Text without a dot accepts anything. With a dot, input is accepted while fewer
     * than two digits follow it: "12.3" takes one more character and "12.34" takes none. Deletions
     * pass because their empty source maps to an empty result.
     */
    internal class AmountInputFilter : InputFilter {
        override fun filter(
            source: CharSequence?,
            start: Int,
            end: Int,
            dest: Spanned?,
            dstart: Int,
            dend: Int
        ): CharSequence {
            val MAX_DECIMAL = 2
            if (dest != null && dest.isNotEmpty()) {
                if (!dest!!.contains(".")) {
                    return source ?: ""
                } else {
                    // Kotlin's String split is literal, not a regex. "5." splits into "5" and "",
                    // so a digit can still follow the dot.
                    val split = dest.split(".")
                    val formatedStr = split[1]
                    if ((formatedStr!!.length < MAX_DECIMAL)) {
                        return source ?: ""
                    }
                    return ""
                }
            }
            return source ?: ""
        }
    }
}
