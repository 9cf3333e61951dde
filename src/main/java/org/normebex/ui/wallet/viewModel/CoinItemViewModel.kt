/*
 * Builds the display model for one coin row. The name, value, icon URL and the visibility flags
 * are computed once from CoinData and the selected flag when the object is created. Colors and
 * drawables are getters, so they read the current theme each time they are accessed.
 */
package org.normebex.ui.wallet.viewModel

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.view.View
import androidx.databinding.ObservableField
import x260ky.m720gs.a2m0t.wz00h.R
import org.normebex.messenger.qrcode.util.DrawableUtils
import org.normebex.ui.ActionBar.Theme
import org.normebex.ui.wallet.model.CoinData

class CoinItemViewModel(val context: Context,
                        val selected: Boolean,
                        val data: CoinData) {
    private var resourceContext: Context? = context
    val iconUrl = ObservableField<String>(data.pic_url)
    /**
     * A pic_url starting with "icon_" hides the icon view and shows the check view. Any other URL,
     * or a null one, does the opposite.
     */
    val iconVisibility = if (iconUrl.get()?.startsWith("icon_") == true) View.GONE else View.VISIBLE
    val checkVisibility = if (iconUrl.get()?.startsWith("icon_") == true) View.VISIBLE else View.GONE
    val name = ObservableField<String>(data.coin_name)
    val value = ObservableField<String>(data.value)
    val selectedVisibility = if (selected) View.VISIBLE else View.GONE
    /**
     * A null value counts as -1 and hides the value view. A value like "0.5" parses to 0.5 and
     * shows it. A value that is not a number throws during construction.
     */
    val valueVisibility = if ((if (value.get() == null) -1.0 else value.get()!!.toDouble()) >= 0) View.VISIBLE else View.GONE


    var stateFlag = 0
        private set

    val icon: Drawable
        get() = with(resourceContext!!) {
            // The icon URL is looked up as a drawable name in the app package. When no such
            // drawable exists the id is 0, and icon_default is used instead.
            val id = resources.getIdentifier(iconUrl.get(), "drawable", packageName)
            resources.getDrawable(if (id == 0) R.drawable.icon_default else id)
        }

    val checkColor: Int
        get() = context.resources.getColor(if (Theme.isDarkTheme()) {
            R.color.color787878
        } else R.color.colorb2b2b2)

    val borderColor: Int
        get() = Color.parseColor(if (Theme.isDarkTheme()) "#4A4C63" else "#E6E6E6")
    val textColor: Int
        get() = context.resources.getColor(if (Theme.isDarkTheme()) R.color.colorffffff else R.color.color323232)
    val selectedIcon: Drawable
        get() = if (Theme.isDarkTheme()) context.resources.getDrawable(R.drawable.icon_dw_currency_select) else
            DrawableUtils.tintDrawable(context.resources.getDrawable(R.drawable.icon_dw_currency_select),Color.parseColor("#007EE5"))

}
