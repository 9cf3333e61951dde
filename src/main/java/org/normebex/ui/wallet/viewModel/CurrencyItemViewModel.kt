/*
 * Presents one address book entry as a selectable row. Title and subtitle are copied once at
 * construction, and the check mark shows only when isSelected is true. Colors and the icon are
 * computed on each read from whether the current theme is dark.
 */
package org.normebex.ui.wallet.viewModel

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.view.View
import androidx.databinding.ObservableField
import org.normebex.messenger.qrcode.util.DrawableUtils
import org.normebex.ui.ActionBar.Theme
import org.normebex.ui.wallet.model.AddressBook
import x260ky.m720gs.a2m0t.wz00h.R

class CurrencyItemViewModel (
    val context: Context,
    val data: AddressBook.Address,
    val isSelected: Boolean
){
    val title = ObservableField<String>("")
    val subtitle = ObservableField<String>("")
    val checkVisibility = if(isSelected) View.VISIBLE else View.GONE
    init {
        title.set(data.title)
        subtitle.set(data.subtitle)
    }

    /**
     * These getters have no backing field, so a theme switch takes effect the next time the
     * binding reads them.
     */
    val secondaryTextColor: Int
        get() = if (Theme.isCurrentThemeDark()) Color.parseColor("#87839F") else context.resources.getColor(R.color.color787878)

    val borderColor: Int
        get() = if (Theme.isCurrentThemeDark()) Color.parseColor("#4A4C63") else Color.parseColor("#E6E6E6")

    val backgroundColor: Int
        get() = if (Theme.isCurrentThemeDark()) Color.parseColor("#312F4F") else context.resources.getColor(R.color.colorffffff)

    val primaryTextColor: Int
        get() = if (Theme.isCurrentThemeDark()) context.resources.getColor(R.color.colorffffff) else context.resources.getColor(R.color.color323232)

    /**
     * In the light theme the select icon is tinted with a fixed color; in the dark theme it is
     * returned untinted.
     */
    val iconDrawable: Drawable
        get() = if (!Theme.isCurrentThemeDark())
            DrawableUtils.tintDrawable(context.resources.getDrawable(R.drawable.icon_dw_currency_select), Color.parseColor("#007EE5"))
        else
            context.resources.getDrawable(R.drawable.icon_dw_currency_select)
}
