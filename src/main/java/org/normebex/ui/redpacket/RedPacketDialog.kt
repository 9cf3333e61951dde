/*
 * Shows a bottom sheet where the user picks a red packet type, and reports the choice through a
 * listener. The four-argument constructor does the setup. It inflates the layout and gives the
 * sheet a background with rounded top corners. It shows only the rows whose type codes appear in
 * config, then colours and labels all three rows. Finally it ties each row's click to a fixed type
 * code (2, 3 or 4) that goes to the delegate. The delegate must be assigned before any row can be
 * tapped, and hideExclusiveItem can remove the exclusive row after construction whatever config
 * said.
 */
package org.normebex.ui.redpacket

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import com.google.android.material.bottomsheet.BottomSheetDialog
import io.dalberia.app.databinding.RedPacketTypeBinding
import org.normebex.messenger.AndroidUtilities
import org.normebex.messenger.LocaleController
import org.normebex.ui.ActionBar.Theme
import org.normebex.ui.redpacket.jsondata.RedPacketTypeInfo
import x260ky.m720gs.a2m0t.wz00h.R

class RedPacketDialog : BottomSheetDialog {
   interface OnTypeSelectedListener {
      fun onTypeSelected(type: Int)
   }

   private lateinit var binding: RedPacketTypeBinding
   /**
    * Must be set by the caller before a row is clicked. It is lateinit, so a click with no
    * delegate throws UninitializedPropertyAccessException.
    */
   lateinit var delegate: OnTypeSelectedListener

   /**
    * This constructor never inflates binding, so hideExclusiveItem on a dialog built this way
    * throws.
    */
   constructor(context: Context) : super(context)

   constructor(context: Context, theme: Int, config: ArrayList<RedPacketTypeInfo>, canPrivateChat: Boolean) : super(context, theme) {
      val inflater = LayoutInflater.from(context)
      this.binding = RedPacketTypeBinding.inflate(inflater, null, false)
      this.setContentView(this.binding.root)
      val gradientDrawable = GradientDrawable()
      gradientDrawable.setColor(Theme.getColor("key_rpm_type_select_bg_color"))
      // The radii come in x/y pairs for top-left, top-right, bottom-right and bottom-left. The
      // first four values are 14dp, so only the top two corners are rounded and the bottom edge
      // stays square.
      gradientDrawable.setCornerRadii(floatArrayOf(AndroidUtilities.dp(14.0f).toFloat(), AndroidUtilities.dp(14.0f).toFloat(), AndroidUtilities.dp(14.0f).toFloat(), AndroidUtilities.dp(14.0f).toFloat(), 0.0f, 0.0f, 0.0f, 0.0f))
      this.binding.getRoot().setBackground(gradientDrawable)
      // 2: common, 3: lucky, 4: exclusive (shown only when private chat is allowed)
      for (item in config) {
         // Type codes other than 2, 3 and 4 are ignored. A row whose code never appears in config
         // keeps the visibility it has in the layout.
         when (item.type) {
            3 -> this.binding.luckyType.visibility = View.VISIBLE
            // Even when config offers type 4, the exclusive row is hidden unless canPrivateChat is
            // true.
            4 -> if (canPrivateChat) {
               this.binding.exclusiveType.visibility = View.VISIBLE
            } else {
               this.binding.exclusiveType.visibility = View.GONE
            }

            2 -> this.binding.commonType.visibility = View.VISIBLE
         }
      }
      this.binding.commonType.setTextColor(Theme.getColor("key_chat_potato_rpm_event_text_color"))
      this.binding.luckyType.setTextColor(Theme.getColor("key_chat_potato_rpm_event_text_color"))
      this.binding.exclusiveType.setTextColor(Theme.getColor("key_chat_potato_rpm_event_text_color"))
      this.binding.firstDivider.setBackgroundColor(Theme.getColor("key_rpm_type_select_divider_color"))
      this.binding.secondDivider.setBackgroundColor(Theme.getColor("key_rpm_type_select_divider_color"))
      this.binding.commonType.setText(LocaleController.getString("CurrentCommonType", R.string.CurrentCommonType))
      this.binding.luckyType.setText(LocaleController.getString("CurrentLuckyType", R.string.CurrentLuckyType))
      this.binding.exclusiveType.setText(LocaleController.getString("CurrentExclusiveType", R.string.CurrentExclusiveType))
      // These codes match the ones tested in the config loop: 2 for common, 3 for lucky and 4 for
      // exclusive.
      this.binding.commonType.setOnClickListener(View.OnClickListener { v: View? -> onTypeTwoClicked(v) })
      this.binding.luckyType.setOnClickListener(View.OnClickListener { v: View? -> onTypeThreeClicked(v) })
      this.binding.exclusiveType.setOnClickListener(View.OnClickListener { v: View? -> onTypeFourClicked(v) })
   }

   private fun onTypeTwoClicked(v: View?) {
      this.delegate.onTypeSelected(2)
   }

   private fun onTypeThreeClicked(v: View?) {
      this.delegate.onTypeSelected(3)
   }

   private fun onTypeFourClicked(v: View?) {
      this.delegate.onTypeSelected(4)
   }

   /**
    * This overrides any visibility the constructor gave the exclusive row, and it needs the
    * binding that only the four-argument constructor creates.
    */
   fun hideExclusiveItem() {
      this.binding.exclusiveType.visibility = View.GONE
   }
}
