/*
 * Runs the wallet password setting screen, binding a WalletSecurityViewModel with
 * WalletSettingActivity.cache as handler. It observes two notifications from onCreateView until
 * onFragmentDestroy: walletSecurityUpdated makes the view model refresh the password state, and
 * walletInfoUpdated shows or hides the payemail dot. On pause it also tells the parent activity.
 */
package org.normebex.ui.wallet

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import androidx.databinding.DataBindingUtil
import io.dalberia.app.databinding.WalletPasswordSettingBinding
import org.normebex.messenger.LocaleController
import org.normebex.messenger.MessagesController
import org.normebex.messenger.NotificationCenter
import org.normebex.ui.ActionBar.ActionBarView
import org.normebex.ui.wallet.model.getWalletInfo
import org.normebex.ui.wallet.viewModel.WalletSecurityViewModel
import x260ky.m720gs.a2m0t.wz00h.R

class WalletPasswordSettingActivity : WalletBaseFragment(), NotificationCenter.NotificationCenterDelegate {

    private lateinit var mBinding: WalletPasswordSettingBinding
    private lateinit var mViewModel: WalletSecurityViewModel

    override fun onFragmentDestroy() {
        super.onFragmentDestroy()
        // Removes both observers added in onCreateView, so no notification reaches the fragment
        // after its views are gone.
        getNotificationCenter()
            .removeObserver(
                this,
                NotificationCenter.walletInfoUpdated
            )
        getNotificationCenter().removeObserver(this, NotificationCenter.walletSecurityUpdated)
    }

    override fun onCreateView(context: Context?): View {
        getNotificationCenter().addObserver(this, NotificationCenter.walletInfoUpdated)
        getNotificationCenter().addObserver(this, NotificationCenter.walletSecurityUpdated)

        actionBar.setTitle(LocaleController.getString(
            "SetPwd",
            R.string.SetPwd
        ))
        actionBar.setBackIconResource(R.drawable.ic_ab_back)
        actionBar.setMenuListener(object : ActionBarView.ActionBarMenuListener() {
            override fun onMenuItemClick(id: Int) {
                if (id == -1) {
                    finishFragment()
                }
            }
        })
        val inflater = LayoutInflater.from(context)
        fragmentView = inflater.inflate(R.layout.activity_wallet_password_setting, null)
        // A clickable root consumes touches, so they do not pass to views beneath this screen.
        fragmentView.isClickable = true
        mBinding = DataBindingUtil.bind(fragmentView)!!

        mViewModel = WalletSecurityViewModel(this)
        // The handler is WalletSettingActivity's shared cache, not TransferActivity's
        // resourceCache.
        mBinding.setHandler(WalletSettingActivity.cache)
        mBinding.setViewModel(mViewModel)

        // Set up the dot view
        mBinding.payemailDotView.setAlertColor()
        mBinding.payemailDotView.resetSize()

        return fragmentView
    }

    /**
     * The account and args are ignored; only the notification id decides what runs.
     */
    override fun didReceivedNotification(id: Int, account: Int, vararg args: Any?) {
        if (id == NotificationCenter.walletSecurityUpdated) {
            mViewModel.refreshPasswordState()
        } else if (id == NotificationCenter.walletInfoUpdated) {
            // Shown only when walletDotHidden is false and password_state is exactly 1; for
            // example, hidden false with state 0 gives GONE. Before the first walletInfoUpdated,
            // the layout's own visibility applies.
            mBinding.payemailDotView.setVisibility(
                if (!MessagesController.getInstance().walletDotHidden && getWalletInfo().password_state == 1)
                    View.VISIBLE
                else
                    View.GONE
            )
        }
    }

    override fun onPause() {
        super.onPause()
        // The parent activity is told only after super.onPause() has run.
        getParentActivity().onFragmentPaused()
    }
}
