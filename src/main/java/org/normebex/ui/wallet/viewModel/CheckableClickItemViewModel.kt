/*
 * Backs a checkable list item for data binding. A click on the bound view marks this item checked
 * through a listener, stores the view's tag as the shared position, then runs the supplied
 * callback. Checked state lives in an observable boolean, so bound layouts follow setChecked and
 * toggle.
 */
package org.normebex.ui.wallet.viewModel

import android.view.View
import android.widget.Checkable
import androidx.databinding.DataBindingUtil
import androidx.databinding.ObservableBoolean
import androidx.databinding.ObservableField
import io.dalberia.app.databinding.CoinItemBinding
import org.normebex.ui.ActionBar.Theme
import org.normebex.ui.myviews.CheckableManager

class CheckableClickItemViewModel(var position: ObservableField<Int>,
                                  val onClick: () -> Unit) : Checkable {
    val lightColor: Int = Theme.getColor("key_global_light_color")
    val hintTextColor: Int = Theme.getColor("key_buy_coin_hint_text")

    /**
     * The listener call and the position update run only when v has a CoinItemBinding. The view's
     * tag must be a non-null Int or the cast throws. The callback runs either way.
     */
    fun onClick(v: View) {
        DataBindingUtil.findBinding<CoinItemBinding>(v)?.run {
            listener?.setChecked(this@CheckableClickItemViewModel, true)
            position.set(v.tag as Int)
        }
        onClick.invoke()
    }

    var state = 0
        private set

    var checked = ObservableBoolean(false)

    var listener: CheckableManager? = null

    override fun isChecked(): Boolean {
        return checked.get()
    }

    override fun setChecked(value: Boolean) {
        checked.set(value)
    }

    override fun toggle() {
        isChecked = !isChecked
    }
}
