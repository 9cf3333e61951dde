/*
 * setAccount looks up the account's current user through UserConfig. It passes that user to the
 * AvatarDrawable, which serves as the placeholder while the 50_50 avatar image loads, writes the
 * user's name and shows the mark only when the account is UserConfig.selectedAccount. Drawing is
 * switched on so onDraw can add a top divider once showTopDivider has been called.
 */
package org.normebex.ui.Cells

import android.content.Context
import android.graphics.Canvas
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView
import org.normebex.messenger.AndroidUtilities
import org.normebex.messenger.UserConfig
import org.normebex.messenger.UserObject
import org.normebex.ui.ActionBar.Theme
import org.normebex.ui.components.AvatarDrawable
import org.normebex.ui.components.BackupImageView
import org.normebex.ui.components.LayoutHelper

/**
 * A logged-in account on the Me tab: its avatar and name, marked when it is the selected account;
 * tapping it switches to that account.
 */
class SelfAccoutCell(context: Context) : FrameLayout(context) {
    /**
     * A 20dp radius on the 40dp view makes the avatar a circle.
     */
    private val avatarView = BackupImageView(context).apply { setRoundRadius(AndroidUtilities.dp(20f)) }
    private val avatarDrawable = AvatarDrawable()
    private val nameView = TextView(context).apply {
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
        setTextColor(Theme.getColor("windowBackgroundWhiteBlackText"))
        isSingleLine = true
        ellipsize = TextUtils.TruncateAt.END
        gravity = Gravity.START or Gravity.CENTER_VERTICAL
    }
    private val checkView = TextView(context).apply {
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
        setTextColor(Theme.getColor("key_global_light_color"))
        // The fixed mark character; setAccount only changes its visibility.
        text = "\u2713"
    }
    /**
     * Only showTopDivider changes this, and it only sets it to true.
     */
    private var topDivider = false

    /** The account shown, or -1 before setAccount. */
    var account = -1
        private set

    init {
        // FrameLayout skips onDraw by default, and without drawing switched on the top divider
        // would never appear.
        setWillNotDraw(false)
        addView(avatarView, LayoutHelper.createFrame(40, 40f, Gravity.START or Gravity.CENTER_VERTICAL, 16f, 0f, 0f, 0f))
        // A start margin of 68dp is the avatar's 16dp inset plus its 40dp width plus a 12dp gap.
        // The 48dp end margin keeps the name clear of the mark.
        addView(nameView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, -2f, Gravity.START or Gravity.CENTER_VERTICAL, 68f, 0f, 48f, 0f))
        addView(checkView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, -2f, Gravity.END or Gravity.CENTER_VERTICAL, 0f, 0f, 20f, 0f))
    }

    fun showTopDivider() {
        topDivider = true
        invalidate()
    }

    fun setAccount(account: Int) {
        this.account = account
        val user = UserConfig.getInstance(account).getCurrentUser()
        // The drawable is filled before setImage so the placeholder shows this user while the
        // image loads.
        avatarDrawable.setInfo(user)
        avatarView.setImage(UserObject.getAvatarLocation(user, false), "50_50", avatarDrawable)
        nameView.text = UserObject.getUserName(user)
        // This is checked only when setAccount runs, so a change of selected account shows only
        // after setAccount is called again.
        checkView.visibility = if (account == UserConfig.selectedAccount) VISIBLE else INVISIBLE
    }

    override fun onDraw(canvas: Canvas) {
        // Draws a full-width line along the top pixel row, and only when the theme's divider paint
        // exists.
        if (topDivider && Theme.dividerPaint != null) {
            canvas.drawLine(0f, 0f, measuredWidth.toFloat(), 0f, Theme.dividerPaint)
        }
    }
}
