package org.normebex.ui.wallet.view

import android.content.Context
import android.util.TypedValue
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView
import org.normebex.messenger.AndroidUtilities
import org.normebex.messenger.LocaleController
import org.normebex.messenger.MessagesController
import org.normebex.messenger.UserConfig
import org.normebex.messenger.pwdRp.PwdRpItem
import org.normebex.ui.ActionBar.Theme
import org.normebex.ui.components.AvatarDrawable
import org.normebex.ui.components.BackupImageView
import org.normebex.ui.components.LayoutHelper
import x260ky.m720gs.a2m0t.wz00h.R

/** One share of a red packet: who took it and when, the amount, and the best-luck mark. */
class RedPacketDetailCell(context: Context) : FrameLayout(context) {
    private val avatarView = BackupImageView(context)
    private val nameView = TextView(context)
    private val dateView = TextView(context)
    private val amountView = TextView(context)
    private val luckView = TextView(context)

    init {
        avatarView.setRoundRadius(AndroidUtilities.dp(18f))
        addView(avatarView, LayoutHelper.createFrame(36, 36f, Gravity.LEFT or Gravity.CENTER_VERTICAL, 16f, 0f, 0f, 0f))
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
        nameView.setTextColor(Theme.getColor(Theme.key_primaryText))
        addView(nameView, LayoutHelper.createFrame(-2, -2f, Gravity.LEFT or Gravity.TOP, 64f, 7f, 0f, 0f))
        dateView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f)
        dateView.setTextColor(Theme.getColor(Theme.key_secondaryText))
        addView(dateView, LayoutHelper.createFrame(-2, -2f, Gravity.LEFT or Gravity.BOTTOM, 64f, 0f, 0f, 7f))
        amountView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
        amountView.setTextColor(Theme.getColor(Theme.key_primaryText))
        addView(amountView, LayoutHelper.createFrame(-2, -2f, Gravity.RIGHT or Gravity.TOP, 0f, 7f, 16f, 0f))
        luckView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f)
        luckView.setTextColor(Theme.getColor("key_ffa94b"))
        luckView.text = LocaleController.getString("BestLuckText", R.string.BestLuckText)
        addView(luckView, LayoutHelper.createFrame(-2, -2f, Gravity.RIGHT or Gravity.BOTTOM, 0f, 0f, 16f, 7f))
    }

    fun bindRecord(item: PwdRpItem, currency: String) {
        val user = MessagesController.getInstance(UserConfig.selectedAccount).getUser(item.uid)
        val avatar = AvatarDrawable()
        if (user != null) {
            avatar.setInfo(user)
        }
        avatarView.setImageDrawable(avatar)
        nameView.text = item.name
        dateView.text = LocaleController.formatDate(item.date)
        amountView.text = "${item.number} $currency"
        luckView.visibility = if (item.bestluck == 1) VISIBLE else GONE
    }
}
