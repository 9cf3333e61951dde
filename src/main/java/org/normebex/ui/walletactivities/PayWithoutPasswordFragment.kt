/*
 * Shows one switch row for small-amount password-free payment and turns that setting on or off
 * through the wallet manager. The view requests the current setting on creation, and each
 * walletPaySetUpdated notification stores it in paySetResult and redraws the row. Tapping the row
 * while the setting is off opens PayPasswordVerifyFragment; the password it returns goes through
 * exchangePubKey and encryptPassword and is sent with sendPasswordSetting. Tapping it while on
 * asks for confirmation and then calls cancelWalletSetting. Observers are added in
 * onFragmentCreate and removed in onFragmentDestroy, so notifications reach the fragment across
 * its whole life.
 */
package org.normebex.ui.walletactivities

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import java.security.KeyPair
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import org.spongycastle.jcajce.provider.asymmetric.ec.BCECPublicKey
import x260ky.m720gs.a2m0t.wz00h.R
import org.normebex.messenger.AndroidUtilities
import org.normebex.messenger.ExchgPubKey
import org.normebex.messenger.FileLog
import org.normebex.messenger.LocaleController
import org.normebex.messenger.NotificationCenter
import org.normebex.messenger.Utilities
import org.normebex.ui.ActionBar.ActionBarMenu
import org.normebex.ui.ActionBar.ActionBarView
import org.normebex.ui.ActionBar.AlertDialogBuilder
import org.normebex.ui.ActionBar.Theme
import org.normebex.ui.Cells.TextCheckCell
import org.normebex.ui.components.LayoutHelper
import org.normebex.ui.components.ResultCallback
import org.normebex.ui.components.common.RecyclerListView
import org.normebex.ui.components.dialog.LoadingDialog
import org.normebex.ui.wallet.WalletBaseFragment
import org.normebex.ui.wallet.model.WalletPaySetRes

/**
 * 小额免密支付
 */
class PayWithoutPasswordFragment : WalletBaseFragment(),
        NotificationCenter.NotificationCenterDelegate {

    /**
     * Number of rows the adapter reports; resetState sets it to 1, so the list holds just the
     * switch row.
     */
    private var rowCount = 0
    /**
     * Adapter position of the switch row; only clicks at this position act, and
     * refreshSelectedItem redraws this position.
     */
    private var selectedPosition = 0

    private var recyclerView: RecyclerListView? = null
    private var adapter: PaySwitchAdapter? = null

    private var context: Context? = null

    /**
     * Latest setting from walletPaySetUpdated; while it is null, row clicks do nothing and the
     * switch keeps its default state.
     */
    private var paySetResult: WalletPaySetRes? = null
    private var loadingDialog: LoadingDialog? = null

    private var actionBarMenu: ActionBarMenu? = null

    /**
     * Time of the last accepted tap that opened the close dialog, used for a 500 ms debounce.
     */
    private var lastClickTime: Long = 0

    /**
     * Taps within 500 ms of the last accepted one are ignored, and only accepted taps move
     * lastClickTime: a tap at 1000 ms opens the dialog, one at 1300 ms is dropped, and one at 1600
     * ms opens it again. Confirming calls finishWalletPay, whose outcome arrives later as a
     * notification.
     */
    private fun showCloseConfirmDialog() {
        if (System.currentTimeMillis() - lastClickTime < 500) {
            return
        }
        lastClickTime = System.currentTimeMillis()
        val builder = AlertDialogBuilder(parentActivity)
        builder.setBackgroundColor(Theme.getColor("key_fingerprint_alert_bg"))
        builder.setTitleColor(Theme.getColor("mainColor"))
        builder.setMessageColor(Theme.getColor("key_dialog_message_text_without_dark"))
        builder.setDividerColor(Theme.getColor("key_fingerprint_alert_divider"))
        builder.setMessage(LocaleController.getString("ConfirmCloseNosecretpay", R.string.ConfirmCloseNosecretpay))
        builder.setNegativeButton(LocaleController.getString("cancel", R.string.cancel))
        builder.setPositiveButton(LocaleController.getString("OK", R.string.OK))
        builder.buttonListener = object: AlertDialogBuilder.ButtonListener {
            override fun onConfirm() {
                builder.dismiss()
                finishWalletPay()
            }

            override fun onCancel() {
                builder.dismiss()
            }
        }
        showDialog(builder)
    }

    /**
     * Rebinding reads paySetResult again, so the switch shows the newly stored state.
     */
    private fun refreshSelectedItem() {
        adapter?.notifyItemChanged(selectedPosition)
    }

    /**
     * Rows are reset and observers registered before onCreateView sends its first request, so its
     * reply cannot arrive before the fragment listens.
     */
    override fun onFragmentCreate(): Boolean {
        resetState()
        registerNotifications()
        return true
    }

    private fun resetState() {
        rowCount = 1
        selectedPosition = 0
    }

    private fun registerNotifications() {
        notificationCenter.addObserver(this, NotificationCenter.walletPaySetUpdated)
        notificationCenter.addObserver(this, NotificationCenter.walletPayPasswordEntered)
        notificationCenter.addObserver(this, NotificationCenter.walletPaySetFailed)
        notificationCenter.addObserver(this, NotificationCenter.walletPayRequestFinished)
    }

    /**
     * Removes the same four observers that registerNotifications added.
     */
    override fun onFragmentDestroy() {
        super.onFragmentDestroy()
        unregisterNotifications()
    }

    /**
     * Changes no UI here; the result comes back through the observed notifications.
     */
    private fun finishWalletPay() {
        walletManager().cancelWalletSetting()
    }

    /**
     * Generates a key pair, sends the public key to requestPublicKey, and on ERR_OK derives a
     * shared secret from the server's key and this pair's private key, then sends the encrypted
     * password with the returned pubkeyid. The reply is handled on the UI thread. Early failures
     * and a non-OK errno hide the loading dialog here.
     */
    private fun exchangePubKey(password: String) {
        // Key exchange only starts when the account is connected (state 3). Otherwise the entered password is
        // discarded and no request is made.
        if (accountController.accountState != 3) {
            hideLoading()
            return
        }
        var keyPair: KeyPair? = null
        try {
            keyPair = Utilities.generateKeyPair()
            if (keyPair == null) {
                FileLog.w("RPM-> generate pubkey error 01")
                hideLoading()
                return
            }
        } catch (e: Exception) {
            FileLog.w("RPM-> generate pubkey error 02$e")
            e.printStackTrace()
            hideLoading()
            return
        }
        // The compressed encoding of the public point is sent as hex; the private half of this
        // same pair must later build the shared secret.
        val publicKey = keyPair?.public as BCECPublicKey
        val pubKeyHex = Utilities.bytesToHex(publicKey.q.getEncoded(true))
        walletManager().requestPublicKey(pubKeyHex, object: ResultCallback {
            override fun onResult(vararg args: Any) {
                AndroidUtilities.runOnUiThread {
                    if (args.isNotEmpty()) {
                        val res = args[0] as ExchgPubKey
                        if (res.errno == "ERR_OK") {
                            // The callback captures keyPair, so the secret pairs with the public
                            // key that was just sent.
                            val sharedSecret = Utilities.computeSharedSecret(keyPair?.private, res.data.publickey)
                            val pubkeyId = res.data.pubkeyid
                            if (sharedSecret == null || sharedSecret.size < 16) {
                                return@runOnUiThread
                            }
                            val passwordEnc = encryptPassword(password, sharedSecret)
                            walletManager().sendPasswordSetting(pubkeyId, passwordEnc, "")
                        } else {
                            hideLoading()
                            // The server's errno string is shown to the user unchanged.
                            AndroidUtilities.showToast(res.errno, context)
                        }
                    } else {
                        FileLog.w("RPM_v2-> exchange pubkey error")
                    }
                }
            }
        })
    }

    /**
     * Hashes the bytes from Utilities.prepareBytes followed by the bytes of "PCPAY", since update
     * then digest(input) hashes their concatenation. If SHA-256 is unavailable, the prepared bytes
     * are encrypted unchanged. The result is AES-encrypted with a key and IV cut from shareKey and
     * returned as hex.
     */
    private fun encryptPassword(pwd: String, shareKey: ByteArray?): String {
        val pwdBytes = pwd.toByteArray()
        val sha256Result = Utilities.prepareBytes(pwdBytes)
        var result = sha256Result
        try {
            val md = MessageDigest.getInstance("SHA-256")
            md.update(sha256Result)
            result = md.digest("PCPAY".toByteArray())
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
            FileLog.w("RPM-> SHA256 error")
        }

        // With a 32-byte secret the IV is bytes 0 to 15 and the key bytes 16 to 31; with exactly
        // 16 bytes the key and IV are the same bytes.
        val keyBytes = ByteArray(16)
        val ivBytes = ByteArray(16)
        // The IV is the first 16 bytes of the shared secret and the key is the last 16, as the
        // wallet service reads every pay password. The caller rejects secrets shorter than 16
        // bytes, so neither copy can read out of bounds.
        if (shareKey != null) {
            System.arraycopy(shareKey, 0, ivBytes, 0, 16)
            System.arraycopy(shareKey, shareKey.size - 16, keyBytes, 0, 16)
        }
        val encryptedBytes  = Utilities.encryptAes(result, keyBytes, ivBytes)
        return Utilities.bytesToHex(encryptedBytes)
    }

    /**
     * Keeps the context for the adapter's cells and for toasts, then shows loading and asks for
     * bind info; the dialog stays until an observed notification hides it.
     */
    override fun onCreateView(context: Context?): View {
        this.context = context
        setupActionBar()

        // Throws if the platform passes a null context.
        val rootView = FrameLayout(context!!)
        rootView.setBackgroundColor(Theme.getColor("key_walletBg"))
        fragmentView = rootView

        setupRecyclerView(rootView)

        showLoading()
        walletManager().requestBindInfo()
        return fragmentView
    }

    private fun setupActionBar() {
        actionBar.setTitle(LocaleController.getString("PayWithoutPassword", R.string.PayWithoutPassword))
        actionBar.setBackgroundColor(Theme.getColor("key_walletBg"))
        actionBar.setBackIconResource(R.drawable.ic_ab_back)
        actionBar.setMenuListener(object: ActionBarView.ActionBarMenuListener() {
            override fun onMenuItemClick(id: Int) {
                // -1 is the back button
                if (id == -1) {
                    finishFragment()
                }
            }
        })
    }

    private fun setupRecyclerView(rootView: FrameLayout) {
        recyclerView = RecyclerListView(rootView.context, null, null)
        recyclerView?.layoutManager = LinearLayoutManager(rootView.context, RecyclerView.VERTICAL, false)
        adapter = PaySwitchAdapter()
        recyclerView?.adapter = adapter
        rootView.addView(recyclerView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT))
        // Clicks on any position other than selectedPosition are ignored.
        recyclerView?.setOnItemClickListener(RecyclerListView.OnItemClickListener { view, position ->
            if (position == selectedPosition) {
                onPasswordRowClicked()
            }
        })
        this.loadingDialog = LoadingDialog(rootView.context)
    }


    /**
     * Runs the observed wallet events. After a "cancel" update the row and loading dialog are left
     * as they are and bind info is requested again. Any other action stores the result, hides
     * loading and redraws the row; only "set" also shows a success toast.
     */
    override fun didReceivedNotification(id: Int, account: Int, vararg args: Any) {
        if (id == NotificationCenter.walletPaySetUpdated) {
            paySetResult = args[0] as WalletPaySetRes
            if ("cancel" == paySetResult?.action) {
                walletManager().requestBindInfo()
                AndroidUtilities.showToast(LocaleController.getString("", R.string.CloseSuccess), parentActivity)
            } else {
                if ("set" == paySetResult?.action) {
                    AndroidUtilities.showToast(LocaleController.getString("", R.string.OpenSuccess), parentActivity)
                }
                hideLoading()
                refreshSelectedItem()
            }
        } else if (id == NotificationCenter.walletPayPasswordEntered) {
            // Handles a password that arrives as a notification the same way as the verify
            // fragment's callback.
            showLoading()
            exchangePubKey(args[0] as String)
        } else if (id == NotificationCenter.walletPaySetFailed) {
            // A first argument that is not a WalletPaySetRes yields null, so only loading is
            // hidden and no toast appears.
            val error = (args[0] as? WalletPaySetRes)?.message
            hideLoading()
            if (error != null && error.isNotEmpty()) {
                AndroidUtilities.showToast(error, this.context)
            }
        } else if (id == NotificationCenter.walletPayRequestFinished) {
            hideLoading()
        }
    }

    private fun unregisterNotifications() {
        notificationCenter.removeObserver(this, NotificationCenter.walletPaySetUpdated)
        notificationCenter.removeObserver(this, NotificationCenter.walletPayPasswordEntered)
        notificationCenter.removeObserver(this, NotificationCenter.walletPaySetFailed)
        notificationCenter.removeObserver(this, NotificationCenter.walletPayRequestFinished)
    }

    private fun onPasswordRowClicked() {
        val result = paySetResult?.result ?: return
        if (result.status.nosecrectpay == 0) {
            val args = Bundle().apply {
                putInt("type", 1)
                putString("nosecretamout", result.extention.nopwd_single_limit_tips)
            }
            val passVerifyFragment = PayPasswordVerifyFragment()
            passVerifyFragment.arguments = args
            passVerifyFragment.setDelegate(object: PayPasswordVerifyFragment.PasswordCallback {
                override fun onPasswordComplete(pwd: String) {
                    showLoading()
                    exchangePubKey(pwd)
                }
            })
            presentFragment(passVerifyFragment)
        } else {
            showCloseConfirmDialog()
        }
    }

    /**
     * Every row is an enabled TextCheckCell switch; with rowCount at 1 there is one.
     */
    inner class PaySwitchAdapter : RecyclerListView.SelectionAdapter() {

        override fun isEnabled(holder: RecyclerView.ViewHolder?): Boolean {
            return true
        }

        override fun getItemCount(): Int {
            return rowCount
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val cell = TextCheckCell(context)
            cell.showSwitch()
            cell.setBackgroundColor(Theme.getColor("key_walletAssetDetailContentBg"))
            cell.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AndroidUtilities.dp(59f))
            return RecyclerListView.Holder(cell)
        }

        /**
         * The checked state is set only when a status is present; otherwise the cell keeps
         * whatever state it already had.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            with((holder.itemView as TextCheckCell)) {
                val title = LocaleController.getString("PayWithoutPassword", R.string.PayWithoutPassword)
                val value = LocaleController.getString("payForMiniprogram", R.string.payForMiniprogram)
                this.setTextAndValue(title, value, false)
                paySetResult?.result?.status?.let {
                    this.setChecked(it.nosecrectpay != 0)
                }
            }
        }
    }
}
