package org.normebex.ui.myviews

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import org.normebex.messenger.AndroidUtilities
import org.normebex.tgnet.TLRPC2
import org.normebex.ui.ActionBar.Theme

/**
 * One command of a bot's floating menu, a 44 dp chip with the command's text. Position 1 is the
 * command the folded menu shows, position 2 one shown only while the menu is unfolded.
 */
class BotFloatMenuItemView(context: Context, val info: TLRPC2.BotCommandInfo) : TextView(context) {
    private var itemPosition: Byte = 0

    init {
        text = if (TextUtils.isEmpty(info.description)) info.command else info.description
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f)
        setTextColor(Theme.getColor("key_chat_bot_menu_text"))
        gravity = Gravity.CENTER
        setSingleLine(true)
        ellipsize = TextUtils.TruncateAt.END
        layoutParams = LinearLayout.LayoutParams(AndroidUtilities.dp(44f), LinearLayout.LayoutParams.MATCH_PARENT)
    }

    fun setPosition(position: Int) {
        itemPosition = position.toByte()
    }

    fun getPosition(): Byte = itemPosition

    fun show() {
        visibility = View.VISIBLE
        alpha = 1f
        translationX = 0f
    }

    fun hide() {
        visibility = View.GONE
    }

    /** Fades and slides the chip in from the side the menu unfolds from. */
    fun animateExpand(reversed: Boolean): ValueAnimator {
        val animator = ValueAnimator.ofFloat(if (itemPosition == 1.toByte()) 1f else 0f, 1f)
        animator.duration = 200
        animator.addUpdateListener { slide(it.animatedValue as Float, reversed) }
        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                visibility = View.VISIBLE
            }
        })
        return animator
    }

    /** The folded menu keeps its position 1 chip; the others fade and slide out to the fold side. */
    fun animateCollapse(reversed: Boolean): ValueAnimator {
        val animator = ValueAnimator.ofFloat(1f, if (itemPosition == 1.toByte()) 1f else 0f)
        animator.duration = 200
        animator.addUpdateListener { slide(it.animatedValue as Float, reversed) }
        return animator
    }

    private fun slide(shown: Float, reversed: Boolean) {
        alpha = shown
        translationX = (1f - shown) * AndroidUtilities.dp(20f) * if (reversed) 1 else -1
    }
}
