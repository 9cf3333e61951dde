/*
 * Renders one row of a red packet list in two forms. bindRedPacket shows a packet either as a
 * person entry with an avatar or as a summary with a claim count, and bindRecord shows one
 * person's claim with an optional best-luck badge. Rows may be rebound, so each path sets the
 * visibility and end drawables it relies on instead of trusting the previous state. Names come
 * from the locally cached user when one exists and fall back to the name in the data.
 */
package org.normebex.ui.wallet.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout

import io.dalberia.app.databinding.RedPacketItemBinding

import org.normebex.messenger.AndroidUtilities
import org.normebex.messenger.LocaleController.getString
import org.normebex.messenger.MessagesController
import org.normebex.messenger.UserConfig
import org.normebex.messenger.UserObject
import org.normebex.messenger.pwdRp.PwdRpItem
import org.normebex.messenger.pwdRp.RedPacketDetail
import org.normebex.ui.ActionBar.Theme
import org.normebex.ui.components.AvatarDrawable

import x260ky.m720gs.a2m0t.wz00h.R

class RedPacketItemView (context: Context): FrameLayout(context) {

  /**
   * Inflated without attaching, then added once by the init block as this frame's only child.
   */
  private val binding by lazy {
    RedPacketItemBinding.inflate(LayoutInflater.from(context), this, false)
  }

  init {
    binding.avatar.setRoundRadius(AndroidUtilities.dp(18f))
    binding.nameText.setTextColor(Theme.getColor(Theme.KEY_TEXT_PRIMARY))
    binding.timeText.setTextColor(Theme.getColor(Theme.KEY_TEXT_SECONDARY))
    binding.amountText.setTextColor(Theme.getColor(Theme.KEY_TEXT_PRIMARY))
    binding.statusText.setTextColor(Theme.getColor(Theme.KEY_TEXT_SECONDARY))
    binding.divider.setBackgroundColor(Theme.getColor(Theme.KEY_DIVIDER))
    addView(binding.root)
  }

  /**
   * Type 0 shows the packet's user with an avatar, plus a lucky sign when rpm_type is 3. Any other
   * type hides the avatar and shows a labelled summary with a status line.
   */
  fun bindRedPacket(data: RedPacketDetail, type: Int = 0) {

    var name: String

    if (type == 0) {
      name = data.name
      val user = MessagesController.getInstance(UserConfig.selectedAccount).getUser(data.uid)
      if (user != null) {
        name = UserObject.getUserName(user)
      }
      val img = AvatarDrawable()
      img.setTextSize(AndroidUtilities.dp(15f))
      if (user != null) {
        img.setInfo(user)
      }
      else {
        img.setInfo(data.uid.toLong(), data.name, "", false)
      }
      binding.statusText.visibility = View.GONE
      binding.avatar.visibility = View.VISIBLE
      binding.avatar.setImage(
          UserObject.getPhotoLocation(user, false),
          "100_100",
          img)
      if (data.rpm_type == 3) {
        binding.nameText.compoundDrawablePadding = AndroidUtilities.dp(4f)
        binding.nameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_redpacket_sign_lucky, 0)
      }
      else {
        binding.nameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
      }
    }
    else {
      // Only rpm_type 2 gets the normal label; every other value is labelled lucky.
      name = if (data.rpm_type == 2) {
        getString(R.string.PwdRpNormal)
      }
      else {
        getString(R.string.PwdRpLucky)
      }
      binding.nameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
      binding.avatar.visibility = View.GONE
      binding.statusText.visibility = View.VISIBLE
      val sb = StringBuilder()
      // Fully received is checked before expired, so at most one status prefix is added.
      if (data.isAllReceived) {
        sb.append(getString(R.string.PwdRpStatusEnd1))
        sb.append(" ")
      }
      else if (data.isExpired) {
        sb.append(getString(R.string.PwdRpStatusExpire1))
        sb.append(" ")
      }
      // The claimed count is total minus remaining. For example, totalnum 10 with remainnum 3
      // passes 7 and 10 to the format string.
      sb.append(getString(R.string.PwdRpStatus1, data.totalnum - data.remainnum, data.totalnum))
      binding.statusText.text = sb
    }

    binding.nameText.text = name
    binding.timeText.text = AndroidUtilities.formatDate(data.time.toString(), getString("ReceivedTime", R.string.PwdRpItemTime))
    // Amount and coin type are joined with one space and no number formatting.
    binding.amountText.text = "${data.amount} ${data.coin_type}"
  }

  fun bindRecord(data: PwdRpItem, symbol: String) {
    var name = data.name
    val user = MessagesController.getInstance(UserConfig.selectedAccount).getUser(data.uid)
    if (user != null) {
      name = UserObject.getUserName(user)
    }
    val img = AvatarDrawable()
    if (user != null) {
      img.setInfo(user)
    }
    else {
      img.setInfo(data.uid.toLong(), name, "", false)
    }
    binding.statusText.visibility = View.GONE
    binding.avatar.visibility = View.VISIBLE
    binding.avatar.setImage(
      UserObject.getPhotoLocation(user, false),
      "100_100",
      img)
    binding.nameText.text = name
    binding.timeText.text = AndroidUtilities.formatDate(data.date.toString(), getString("ReceivedTime", R.string.PwdRpItemTime))
    binding.amountText.text = "${data.number} $symbol"
    // A bestluck value of 1 turns the status line into a coloured label with an icon on its left;
    // any other value hides the line.
    if (data.bestluck == 1) {
      val tv = binding.statusText
      tv.visibility = View.VISIBLE
      tv.setTextColor(Theme.getColor("key_ffa94b"))
      tv.text = getString(R.string.PwdRpRecvLucky)
      tv.compoundDrawablePadding = AndroidUtilities.dp(4f)
      tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_redpacket_best, 0, 0, 0)
    }
    else {
      binding.statusText.visibility = View.GONE
    }
  }

}
