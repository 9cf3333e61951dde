/*
 * Shows a 270dp-wide dialog that lists the given pay types through CoinTypeSelectAdapter and
 * reports the picked type to an optional listener before closing. The adapter is built with the
 * dialog itself, and onItemSelected is the path from a chosen row back to the listener.
 */
package org.normebex.ui.wallet.view

import android.app.Dialog
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.WindowManager

import androidx.recyclerview.widget.LinearLayoutManager

import io.dalberia.app.databinding.DialogPayTypeSelectBinding

import org.normebex.messenger.ApplicationLoader
import org.normebex.messenger.AndroidUtilities
import org.normebex.ui.ActionBar.Theme
import org.normebex.ui.wallet.adapter.BuyCoinPayType
import org.normebex.ui.wallet.adapter.CoinTypeItem
import org.normebex.ui.wallet.adapter.CoinTypeSelectAdapter

import x260ky.m720gs.a2m0t.wz00h.R

class CoinTypeDialog(context: Context, val currentSelectTypes: ArrayList<BuyCoinPayType>) : Dialog(context) {

  /**
   * Set only in onCreate, so touching it before the dialog is first shown throws.
   */
  lateinit var binding: DialogPayTypeSelectBinding
  /**
   * Built at construction, before onCreate, so it exists before the list it is attached to.
   */
  var typeAdapter: CoinTypeSelectAdapter = CoinTypeSelectAdapter(currentSelectTypes, this)
  var listener: OnTypeSelectedListener? = null

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Clears both the window and the decor backgrounds so that only the bordered root background,
    // set at the end of onCreate, is visible around the content.
    window?.setBackgroundDrawable(ColorDrawable(0))
    window?.decorView?.setBackgroundColor(0)
    val wlp = window?.attributes
    wlp?.width = AndroidUtilities.dp(270f)
    wlp?.height = WindowManager.LayoutParams.WRAP_CONTENT
    // Reassigning the attributes is what applies the new width and height to the window.
    window?.attributes = wlp
    binding = DialogPayTypeSelectBinding.inflate(LayoutInflater.from(context))
    binding.listener = CloseButtonStyle()
    setContentView(binding.root)
    val rv = binding.payTypeList
    rv.layoutManager = LinearLayoutManager(rv.context)
    rv.adapter = typeAdapter
    binding.closeImage.setOnClickListener { this.dismiss() }
    binding.root.background = createBorderedDrawable(Theme.getColor("key_white_black_text_color"))
  }

  inner class CloseButtonStyle {
    val closeIcon: Drawable? = ApplicationLoader.applicationContext.getDrawable(
        if (Theme.isDarkTheme()) R.drawable.icon_buycoins_close_white else R.drawable.icon_buycoins_close)
    val textColor: Int = Theme.getColor("key_buy_coin_main_text")
  }

  interface OnTypeSelectedListener {
    fun onTypeSelected(payType: BuyCoinPayType)
  }

  /**
   * With no listener set, the dialog just closes.
   */
  fun onItemSelected(itemVm: CoinTypeItem) {
    listener?.onTypeSelected(itemVm.payType)
    dismiss()
  }
}
