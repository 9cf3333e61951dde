/*
 * Drives a wallet security settings screen in which each open method presents a fragment through
 * host. Two of them choose their target from MessagesController's emailBindEnabled flag together
 * with the wallet's password_state. passwordEnabled is set to password_state == 1 at construction.
 * It changes only when refreshPasswordState reads the wallet info again.
 */
package org.normebex.ui.wallet.viewModel

import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.databinding.ObservableBoolean
import org.normebex.messenger.LocaleController
import org.normebex.messenger.MessagesController
import org.normebex.ui.wallet.WalletBaseFragment
import org.normebex.ui.wallet.model.getWalletInfo
import org.normebex.ui.walletactivities.EmailChangeFragment
import org.normebex.ui.walletactivities.PayWithoutPasswordFragment
import org.normebex.ui.walletactivities.PaymentCodeVerifyFragment
import org.normebex.ui.walletactivities.WalletPasswordActivity
import x260ky.m720gs.a2m0t.wz00h.R

class WalletSecurityViewModel(context: WalletBaseFragment) {
    private val host: WalletBaseFragment = context

    private val passwordEnabled = ObservableBoolean(getWalletInfo().password_state == 1)

    fun openPasswordSetup() {
        // Both conditions must hold to open the payment code check. Otherwise an EmailNotSet
        // dialog appears, whose BindEmail button opens WalletPasswordActivity with type 3, and its
        // Cancel button has no listener.
        if (MessagesController.getInstance().emailBindEnabled && getWalletInfo().password_state == 1) {
            host.presentFragment(PaymentCodeVerifyFragment())
        } else {
            host.showConfirmDialog(LocaleController.getString(
                "EmailNotSet",
                R.string.EmailNotSet
            ), LocaleController.getString(
                "BindEmail",
                R.string.BindEmail
            ), { _, _ ->
                run {
                    host.presentFragment(WalletPasswordActivity(Bundle().also { args ->
                        args.putInt("type", 3)
                    }), true)
                }
            },
                LocaleController.getString("Cancel", R.string.Cancel),
                null
            )

        }

    }

    fun openEmailVerify() {
        // openVerifyPhone passes type 0 here, while openPasswordSetup and openSecurityVerify pass
        // type 3.
        host.presentFragment(WalletPasswordActivity(bundleOf("type" to 2)))
    }

    fun openPasswordPage() {
        host.presentFragment(PayWithoutPasswordFragment())
    }

    fun openVerifyPhone() {
        host.presentFragment(WalletPasswordActivity(bundleOf("type" to 0)))
    }

    /**
     * Uses the same condition as openPasswordSetup, but its fallback opens type 3 directly, with
     * no dialog.
     */
    fun openSecurityVerify() {
        if (MessagesController.getInstance().emailBindEnabled && getWalletInfo().password_state == 1) {
            host.presentFragment(EmailChangeFragment())
        } else {
            host.presentFragment(WalletPasswordActivity(bundleOf("type" to 3)))
        }
    }

    fun refreshPasswordState() {
        passwordEnabled.set(getWalletInfo().password_state == 1)
    }


    fun getPasswordEnabled(): ObservableBoolean = passwordEnabled

    fun getContext(): WalletBaseFragment = host
}
