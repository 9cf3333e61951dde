/*
 * Distributes up to four control entries from a WalletInfo into four observable slots for a
 * data-bound layout. bindControls hides every slot and clears its click, then fills the slots in a
 * layout that depends on the entry count. Each slot's bind stores a theme-resolved image URL and
 * the web URL, and installs a click consumer that acts on the entry's type through the owning
 * fragment.
 */
package org.normebex.ui.wallet.viewModel

import android.view.View
import androidx.core.util.Consumer
import androidx.databinding.ObservableBoolean
import androidx.databinding.ObservableField
import org.normebex.ui.ActionBar.BaseFragment
import org.normebex.ui.ActionBar.Theme
import org.normebex.ui.wallet.WalletActivity
import org.normebex.ui.wallet.model.WalletModel
import org.normebex.ui.wallet.model.openWalletUrl
import org.normebex.ui.wallet.model.openWalletOrSetup

class WalletControlsViewModel(val context: BaseFragment) {
    val first = ControlWrapper(context)
    val second = ControlWrapper(context)
    val third = ControlWrapper(context)
    val fourth = ControlWrapper(context)

    // Slots are filled in a fixed order that depends on how many controls there are
    fun bindControls(control: WalletModel.WalletInfo) {
        // Hiding and clearing every slot first means stale entries from a previous, longer list
        // never stay visible or clickable.
        listOf(first, second, third, fourth).forEach { it.visible.set(false); it.click.set(Consumer<View> { }) }
        // One entry goes to first, two to first and third, three add fourth for info[2]. Four
        // entries put info[2] in second and info[3] in fourth. Any other size leaves all slots
        // hidden.
        when (control.info.size) {
            1 -> {
                first.visible.set(true)
                first.bind(control.info[0])
            }
            2 -> {
                first.visible.set(true)
                first.bind(control.info[0])
                third.visible.set(true)
                third.bind(control.info[1])
            }
            3 -> {
                first.visible.set(true)
                first.bind(control.info[0])
                third.visible.set(true)
                third.bind(control.info[1])
                fourth.visible.set(true)
                fourth.bind(control.info[2])
            }
            4 -> {
                first.visible.set(true)
                first.bind(control.info[0])
                third.visible.set(true)
                third.bind(control.info[1])
                second.visible.set(true)
                second.bind(control.info[2])
                fourth.visible.set(true)
                fourth.bind(control.info[3])
            }
        }
    }

    data class ControlWrapper(
        private val context: BaseFragment,
        var visible: ObservableBoolean = ObservableBoolean(false),
        var img: ObservableField<String> = ObservableField(""),
        var url: ObservableField<String> = ObservableField(""),
        var click: ObservableField<Consumer<View>> = ObservableField(Consumer<View> { })
    ) {

        companion object {

            /**
             * Types other than the listed strings do nothing; "common" falls back to the fixed
             * address only when the slot's url field holds null at click time.
             */
            private fun handleClick(controlInfo: WalletModel.WalletInfo.ControlInfo, wrapper: ControlWrapper, view: View) {
                when (controlInfo.type) {
                    "common" -> openWalletUrl(wrapper.url.get() ?: "https://chat.example", wrapper.context)
                    "buycoins" -> wrapper.context.presentFragment(WalletActivity())
                    "xchg_transfer" -> {}
                    "donothing" -> {}
                    "xiaobai_otc" -> openWalletOrSetup(wrapper.context)
                }
            }
        }

        fun bind(controlInfo: WalletModel.WalletInfo.ControlInfo) {
            click.set(Consumer { v -> handleClick(controlInfo, this, v) })
            // "{mode}" becomes "night" or "day" from the theme at bind time, e.g. "x/{mode}.png" →
            // "x/day.png"; a later theme change needs a rebind.
            img.set(controlInfo.pic_url.replace("{mode}", if (Theme.isNightTheme()) "night"
            else "day"))
            url.set(controlInfo.web_url)
        }
    }
}
