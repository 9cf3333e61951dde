/*
 * Shows the wallet payment settings as a list: a password row first, then an optional fingerprint
 * row and an optional no-password row, each preceded by a shadow spacer. Which rows appear depends
 * on the wallet info: its password state, its supported pay ways and whether the device supports
 * fingerprints. loadPaySettings and updateOptionalRows compute the row positions into fields, and
 * the adapter compares list positions against them. Wallet notifications rebuild those positions
 * and refresh the list, and row clicks open the matching settings screen.
 */
package org.normebex.ui.walletactivities

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.normebex.messenger.AndroidUtilities
import org.normebex.messenger.ApplicationLoader
import org.normebex.messenger.ErrorLog
import org.normebex.messenger.FileLog
import org.normebex.messenger.LocaleController
import org.normebex.messenger.MessagesController
import org.normebex.messenger.NotificationCenter
import x260ky.m720gs.a2m0t.wz00h.R
import org.normebex.messenger.support.fingerprint.FingerprintSupport
import org.normebex.ui.ActionBar.ActionBarView
import org.normebex.ui.ActionBar.BaseFragment
import org.normebex.ui.ActionBar.Theme
import org.normebex.ui.Cells.ShadowCell
import org.normebex.ui.Cells.TextSettingsCell
import org.normebex.ui.FingerprintPaySettingsFragment
import org.normebex.ui.components.LayoutHelper
import org.normebex.ui.components.common.RecyclerListView
import org.normebex.ui.wallet.WalletPasswordSettingActivity
import org.normebex.ui.wallet.model.fetchMainInfo
import org.normebex.ui.wallet.model.getPaySettings
import org.normebex.ui.wallet.model.getWalletInfo
import org.normebex.ui.wallet.model.setPaySettings
import org.normebex.ui.wallet.model.WalletPaySetRes

class WalletPaySettingFragment : BaseFragment(), NotificationCenter.NotificationCenterDelegate {
    /**
     * Created in setupRecyclerView, so it stays null until onCreateView runs; calls that go
     * through it use safe calls for that reason.
     */
    private var adapter: PaySettingAdapter?= null
    /**
     * Set in onCreateView, and the adapter reads it when it creates cells.
     */
    private var context: Context? = null
    private var paymentStatus: WalletPaySetRes.Status? = null
    /**
     * Total number of list positions, both spacers and setting rows, counted up by loadPaySettings
     * and updateOptionalRows.
     */
    private var itemCount = 0
    private var passwordRow = 0
    /**
     * A value of -1 marks a row that is not shown, since no adapter position can equal it.
     */
    private var fingerprintRow = 0
    private var noPasswordRow = 0
    private var recyclerView: RecyclerListView? = null

    inner class PaySettingAdapter : RecyclerListView.SelectionAdapter() {
        /**
         * Only the three setting rows respond to clicks; the shadow spacers do not.
         */
        override fun isEnabled(holder: RecyclerView.ViewHolder): Boolean {
            val pos = holder.adapterPosition
            return pos == passwordRow || pos == noPasswordRow || pos == fingerprintRow
        }

        override fun getItemCount(): Int {
            return this@WalletPaySettingFragment.itemCount
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view: View?
            when (viewType) {
                0 -> {
                    view = ShadowCell(context)
                    view.setHeight(AndroidUtilities.dp(15f))
                }
                1 -> {
                    view = TextSettingsCell(context)
                    view.setCellHeight(49)
                    view.setBackgroundColor(Theme.getColor("key_paymentSettingItem"))
                    view.setLayoutParams(RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, AndroidUtilities.dp(49f)))
                }
                else -> view = null
            }
            return RecyclerListView.ListViewHolder(view)
        }

        /**
         * Type 1 is a text setting row and type 0 is a shadow spacer, matching the cases in
         * onCreateViewHolder.
         */
        override fun getItemViewType(position: Int): Int {
            return if (position == passwordRow || position == noPasswordRow || position == fingerprintRow) {
                1
            } else 0
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, i: Int) {
            if (holder.getItemViewType() == 1) {
                val textCell = holder.itemView as TextSettingsCell
                val position = i
                if (position == passwordRow) {
                    textCell.setText(LocaleController.getString("SetPwd", R.string.SetPwd), false)
                    // The badge is shown only when the wallet dot is not hidden and password_state
                    // is 1; in every other case it is off.
                    textCell.setShowBadge(if (!MessagesController.getInstance().walletDotHidden) getWalletInfo().password_state == 1 else false)
                } else if (position == noPasswordRow) {
                    textCell.setText(LocaleController.getString("PayWithoutPassword", R.string.PayWithoutPassword), false)
                } else if (position == fingerprintRow) {
                    textCell.setTextAndValue(LocaleController.getString("biologicalPayment", R.string.biologicalPayment),
                            LocaleController.getString("fingerprintPay", R.string.fingerprintPay), false)
                }
                textCell.setShowArrow(true)
            }
        }

    }

    /**
     * Any error from the fingerprint check is logged and counts as unavailable, so the fingerprint
     * row is simply left out.
     */
    private fun isFingerprintAvailable(): Boolean {
        return try {
            if (FingerprintSupport.from(ApplicationLoader.Companion.getAppContext()).isAvailable()) {
                FileLog.debug("checkFingerprintState--true")
                true
            } else {
                FileLog.debug("checkFingerprintState--false")
                false
            }
        } catch (ignored: Throwable) {
            FileLog.error(ignored)
            false
        }
    }

    private fun updateOptionalRows() {
        try {
            // Each supported pay way adds a shadow cell followed by its own row
            if (getWalletInfo().password_state == 1 && (getWalletInfo().support_payway.contains("fingerpay")
                || getWalletInfo().support_payway.contains("facepay"))) {
                // Fingerprint or face pay support alone is not enough; the device must also pass
                // the fingerprint check.
                if (isFingerprintAvailable()) {
                    itemCount++
                    fingerprintRow = itemCount++
                }
            }
            if (getWalletInfo().password_state == 1 && getWalletInfo().support_payway.contains("nosecrectpay")) {
                itemCount++
                noPasswordRow = itemCount++
            }
        } catch (e: Exception) {
            // Rows added before the exception keep their positions, and later rows stay at -1.
            ErrorLog.log("checkFullWalletInfo: ", e)
        }
    }

    private fun setupActionBar() {
        actionBar.setTitle(LocaleController.getString("wallet_pay_setting", R.string.wallet_pay_setting))
        actionBar.setBackButtonImage(R.drawable.ic_ab_back)
        actionBar.setActionBarMenuOnItemClick(object : ActionBarView.ActionBarMenuListener() {
            override fun onMenuItemClick(i: Int) {
                // -1 is the id this action bar listener receives for the back button.
                if (i == -1) {
                    finishFragment()
                }
            }
        })
    }

    private fun setupRecyclerView(frameLayout: FrameLayout) {
        recyclerView = RecyclerListView(frameLayout.context, null, null)
        val layout = LinearLayoutManager(frameLayout.context, RecyclerView.VERTICAL, false)
        recyclerView?.setLayoutManager(layout)
        adapter = PaySettingAdapter()
        recyclerView?.setAdapter(adapter)
        recyclerView?.setOnItemClickListener { view, i -> onRowClick(view, i) }
        frameLayout.addView(recyclerView, LayoutHelper.createFrame(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.MATCH_PARENT))
    }

    private fun onRowClick(view: View?, position: Int) {
        if (position == passwordRow) {
            // Without a password set (state other than 1), the row opens the setup flow instead of
            // the password settings.
            if (getWalletInfo().password_state == 1) {
                presentFragment(WalletPasswordSettingActivity())
            } else {
                openPasswordSetup()
            }
        } else if (position == noPasswordRow) {
            presentFragment(PayWithoutPasswordFragment())
        } else if (position == fingerprintRow) {
            presentFragment(FingerprintPaySettingsFragment())
        }
    }

    private fun openPasswordSetup() {
        val bundle = Bundle()
        // Type 0 is passed as given to WalletPasswordActivity.
        bundle.putInt("type", 0)
        presentFragment(WalletPasswordActivity(bundle))
    }

    /**
     * Resets the list to only the password row at position 0 before the optional rows are counted
     * again, so repeated calls never add duplicate rows.
     */
    private fun loadPaySettings() {
        itemCount = 0
        passwordRow = itemCount++
        noPasswordRow = -1
        fingerprintRow = -1

        // With no known pay ways, fetch the wallet info first and add the optional rows afterwards
        if (getWalletInfo()?.support_payway?.isEmpty() == true) {
            // The optional rows are added in the success callback, after the wallet info has been
            // fetched. The three empty lambdas ignore the other outcomes, so only the password row
            // is shown then.
            fetchMainInfo(
                currentAccount,
                { updateOptionalRows() },
                {},
                {},
                {}
            )
        } else {
            updateOptionalRows()
        }
    }

    /**
     * Observers are registered and rows computed before onCreateView, so the adapter has a valid
     * item count when it is first attached.
     */
    override fun onFragmentCreate(): Boolean {
        notificationCenter.addObserver(this, NotificationCenter.walletInfoDidLoad)
        notificationCenter.addObserver(this, NotificationCenter.walletPaySettingsDidLoad)
        notificationCenter.addObserver(this, NotificationCenter.walletPasswordStateChanged)
        loadPaySettings()
        return true
    }

    /**
     * Removes exactly the three observers added in onFragmentCreate.
     */
    override fun onFragmentDestroy() {
        super.onFragmentDestroy()
        notificationCenter.removeObserver(this, NotificationCenter.walletInfoDidLoad)
        notificationCenter.removeObserver(this, NotificationCenter.walletPaySettingsDidLoad)
        notificationCenter.removeObserver(this, NotificationCenter.walletPasswordStateChanged)
    }

    override fun onCreateView(context: Context?): View {
        this.context = context

        setupActionBar()

        // The host must pass a non-null context, or this throws.
        val frameLayout = FrameLayout(context!!)
        fragmentView = frameLayout

        setupRecyclerView(frameLayout)

        return fragmentView
    }

    override fun didReceivedNotification(id: Int, account: Int, vararg args: Any?) {
        if (id == NotificationCenter.walletInfoDidLoad) {
            // The row count may change, so the whole list is refreshed rather than a single row.
            loadPaySettings()
            adapter?.notifyDataSetChanged()
        } else if (id == NotificationCenter.walletPaySettingsDidLoad) {
            // Stores the received result for this account first, because the status is read back
            // from that stored copy.
            setPaySettings(currentAccount, args[0] as WalletPaySetRes)
            paymentStatus = getPaySettings(currentAccount).result.status
            loadPaySettings()
            adapter?.notifyDataSetChanged()
        } else if (id == NotificationCenter.walletPasswordStateChanged) {
            // Only the password row's badge depends on the password state, so only that row is
            // rebound.
            adapter?.notifyItemChanged(passwordRow)
        }
    }

    override fun onPause() {
        super.onPause()
        // Closes any open search field and hides the keyboard when leaving the screen.
        actionBar.closeSearchField()
        parentLayout.hideKeyboard()
    }
}
