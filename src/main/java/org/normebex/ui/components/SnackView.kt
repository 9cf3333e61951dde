package org.normebex.ui.components

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.TypedValue
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import org.normebex.messenger.AndroidUtilities
import org.normebex.messenger.LocaleController
import org.normebex.tgnet.TLRPC
import org.normebex.ui.ActionBar.Theme
import x260ky.m720gs.a2m0t.wz00h.R

/**
 * A bar at the bottom of a screen that tells what just happened. With undo, the action runs when
 * the bar goes away unless the user taps Undo first.
 */
class SnackView @JvmOverloads constructor(context: Context, attrs: android.util.AttributeSet? = null) : FrameLayout(context, attrs) {

    /** What the message is about; picks its mark. */
    enum class Type { COPY_TEXT, SAVE_IMAGE }

    private val textView = TextView(context)
    private val undoView = TextView(context)
    private var pendingAction: Runnable? = null
    private val hideRunnable = Runnable { hide(true) }

    init {
        visibility = GONE
        val row = LinearLayout(context)
        row.gravity = Gravity.CENTER_VERTICAL
        row.background = Theme.createRoundRectDrawable(AndroidUtilities.dp(8f), Theme.getColor("undo_background"))
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
        textView.setTextColor(0xffffffff.toInt())
        textView.compoundDrawablePadding = AndroidUtilities.dp(10f)
        row.addView(textView, LayoutHelper.createLinear(0, LayoutHelper.WRAP_CONTENT, 1f, 16f, 12f, 16f, 12f))
        undoView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
        undoView.setTextColor(Theme.getColor("undo_cancelColor"))
        undoView.text = LocaleController.getString("Undo", R.string.Undo)
        undoView.setOnClickListener {
            pendingAction = null
            hide(false)
        }
        row.addView(undoView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, 0f, 0f, 16f, 0f))
        addView(row, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, -2f, Gravity.BOTTOM, 8f, 0f, 8f, 8f))
    }

    fun show(text: CharSequence?, type: Type) {
        val icon = if (type == Type.COPY_TEXT) Theme.getTintedDrawable(0xffffffff.toInt(), R.drawable.icon_contact_copy)
        else Theme.getTintedDrawable(0xffffffff.toInt(), R.drawable.icon_a_save)
        show(text, icon, null, false, null)
    }

    /** Shows the text for a few seconds; with undo, action runs then unless Undo was tapped. */
    fun show(text: CharSequence?, icon: Drawable?, actionText: CharSequence?, undo: Boolean, action: Runnable?) {
        AndroidUtilities.cancelRunOnUIThread(hideRunnable)
        pendingAction?.run()
        pendingAction = if (undo) action else null
        textView.text = text
        textView.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null)
        undoView.visibility = if (undo) VISIBLE else GONE
        if (actionText != null) {
            undoView.text = actionText
        }
        visibility = VISIBLE
        AndroidUtilities.runOnUIThread(hideRunnable, if (undo) 5000L else 2500L)
        if (!undo) {
            action?.run()
        }
    }

    /** Hides the bar; runAction runs a pending action that was not undone. */
    fun hide(runAction: Boolean) {
        AndroidUtilities.cancelRunOnUIThread(hideRunnable)
        visibility = GONE
        val action = pendingAction
        pendingAction = null
        if (runAction) {
            action?.run()
        }
    }

    companion object {
        @JvmStatic
        fun show(snackView: SnackView?, text: CharSequence?, type: Type) {
            snackView?.show(text, type)
        }

        /** Shows the message in the screen's view: in its snack bar, added at its bottom the first time. */
        @JvmStatic
        fun show(parent: android.view.View?, text: CharSequence?, type: Type) {
            val group = parent as? android.view.ViewGroup ?: return
            var snackView: SnackView? = null
            for (i in 0 until group.childCount) {
                (group.getChildAt(i) as? SnackView)?.let { snackView = it }
            }
            if (snackView == null) {
                snackView = SnackView(group.context)
                group.addView(snackView, android.widget.FrameLayout.LayoutParams(android.widget.FrameLayout.LayoutParams.MATCH_PARENT, android.widget.FrameLayout.LayoutParams.WRAP_CONTENT, android.view.Gravity.BOTTOM))
            }
            snackView?.show(text, type)
        }
    }

    /** Shows a message about an item that can be undone. */
    object SnackViewHelper {
        /**
         * Shows the text with Undo: action runs when the bar goes away, onUndo instead when Undo is
         * tapped. The document is the item the message is about.
         */
        @JvmStatic
        fun show(snackView: SnackView?, text: CharSequence?, actionText: CharSequence?, document: TLRPC.Document?,
                 undo: Boolean, action: () -> Unit, onUndo: () -> Unit) {
            val view = snackView ?: return
            view.show(text, null, actionText, undo, Runnable { action() })
            view.undoView.setOnClickListener {
                view.pendingAction = null
                view.hide(false)
                onUndo()
                view.undoView.setOnClickListener {
                    view.pendingAction = null
                    view.hide(false)
                }
            }
        }
    }
}
