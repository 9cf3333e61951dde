/*
 * Maps up to four control entries from a WalletInfo onto four observable slots that a data-bound
 * layout can read, each slot holding visibility, an image URL resolved for the current theme, a
 * web URL and a click handler. bindControls first resets every slot to hidden with a no-op click,
 * then fills slots only for lists of one to four entries. Each slot's bind installs a click
 * consumer that dispatches on the entry's type. The consumer uses the slot's fragment to open a
 * URL, push a fragment or branch on whether the selected account is activated.
 */
package org.normebex.ui.wallet.viewModel

import android.view.View
import androidx.core.util.Consumer
import androidx.databinding.ObservableBoolean
import androidx.databinding.ObservableField
import org.normebex.messenger.AndroidUtilities
import org.normebex.messenger.UserConfig
import org.normebex.ui.ActionBar.BaseFragment
import org.normebex.ui.ActionBar.Theme
import org.normebex.ui.wallet.WalletActivity
import org.normebex.ui.wallet.model.WalletModel
import org.normebex.ui.wallet.model.openWalletUrl
import org.normebex.ui.wallet.utils.WalletActions

class OtcControlsViewModel(val context: BaseFragment) {

    val third = ControlWrapper(context)
    val first = ControlWrapper(context)
    val fourth = ControlWrapper(context)
    val second = ControlWrapper(context)

    // Slots are filled in a fixed order that depends on how many controls there are
    fun bindControls(control: WalletModel.WalletInfo) {
        // Resetting first keeps a rebind with fewer entries from leaving earlier slots visible or
        // clickable; img and url keep their old values but their slots are hidden.
        listOf(first, second, third, fourth).forEach { it.visible.set(false); it.click.set(Consumer<View> { }) }
        // Entry order is third, fourth, then second, with first used only for four entries: three
        // entries put info[2] in second. An empty list or more than four entries matches no
        // branch, so all slots stay hidden.
        when (control.info.size) {
            1 -> {
                third.visible.set(true)
                third.bind(control.info[0])
            }
            2 -> {
                third.visible.set(true)
                third.bind(control.info[0])
                fourth.visible.set(true)
                fourth.bind(control.info[1])
            }
            3 -> {
                third.visible.set(true)
                third.bind(control.info[0])
                fourth.visible.set(true)
                fourth.bind(control.info[1])
                second.visible.set(true)
                second.bind(control.info[2])
            }
            4 -> {
                third.visible.set(true)
                third.bind(control.info[0])
                fourth.visible.set(true)
                fourth.bind(control.info[1])
                first.visible.set(true)
                first.bind(control.info[2])
                second.visible.set(true)
                second.bind(control.info[3])

            }
        }
    }

    /**
     * Per-slot observable state; the fields are vars, so a layout holding an old field instance
     * sees no later updates if one is replaced.
     */
    data class ControlWrapper(
        private val context: BaseFragment,
        var visible: ObservableBoolean = ObservableBoolean(false),
        var img: ObservableField<String> = ObservableField(""),
        var url: ObservableField<String> = ObservableField(""),
        var click: ObservableField<Consumer<View>> = ObservableField(Consumer<View> { })
    ) {

        companion object {

            /**
             * Unknown type strings fall through and do nothing; "common" reads the slot's url when
             * clicked, not when bound, and uses the fixed address only when that value is null.
             */
            private fun handleClick(controlInfo: WalletModel.WalletInfo.ControlInfo, wrapper: ControlWrapper, view: View) {
                when (controlInfo.type) {
                    "common" -> openWalletUrl(wrapper.url.get() ?: "https://chat.example", wrapper.context)
                    "buycoins" -> wrapper.context.presentFragment(WalletActivity())
                    "xchg_transfer" -> {}
                    "donothing" -> {}
                    "xiaobai_otc" -> if (UserConfig.getInstance(UserConfig.selectedAccount).isClientActivated) {
                        // Taken only when the selected account's client is activated; otherwise
                        // the login flow is shown from the same fragment.
                        WalletActions.openWalletApp(wrapper.context)
                    } else {
                        AndroidUtilities.showLogin(wrapper.context, null)
                    }
                }
            }
        }

        fun bind(controlInfo: WalletModel.WalletInfo.ControlInfo) {
            // The consumer captures this entry and this slot, so a later bind replaces both the
            // handler and the url it will read.
            click.set(Consumer { v -> handleClick(controlInfo, this, v) })
            // The theme is read once, at bind time, so "a/{mode}.png" becomes "a/night.png" under
            // the night theme; a theme switch takes effect only after rebinding.
            img.set(controlInfo.pic_url.replace("{mode}", if (Theme.isNightTheme()) "night"
            else "day"))
            url.set(controlInfo.web_url)
        }

    }
}
