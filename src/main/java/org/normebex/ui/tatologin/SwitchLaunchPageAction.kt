/*
 * When invoked, switches the launch activity to account num if needed, then closes the login
 * fragment.
 */
package org.normebex.ui.tatologin

import org.normebex.messenger.UserConfig
import org.normebex.ui.LaunchActivity

internal class SwitchLaunchPageAction(
    private val num: Int,
    private val fragment: TatoLoginFragment
) : () -> Unit {
    override fun invoke() {
        val parent = fragment.getParentActivity()
        // Switches only when num differs from the selected account and the host is a
        // LaunchActivity; finishFragment runs in every case.
        if (UserConfig.selectedAccount != num && parent is LaunchActivity) {
            parent.switchToAccount(num)
        }
        fragment.finishFragment()
    }
}
