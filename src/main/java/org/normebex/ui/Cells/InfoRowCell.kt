/*
 * Shows one row made of a label, a content text and an optional icon. Each show method picks a
 * different arrangement of these views, and resetViews hides all three and restores the default
 * colors so a reused cell starts from a known state. Tapping the content copies its text only
 * after setCopyable(true). While attached to a window, the cell listens for the global
 * layout-change notification and for account 0's layout-change notification, and recomputes the
 * label width on either. onDraw paints a bottom divider only while isShowDivider is set.
 */
package org.normebex.ui.Cells

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import io.dalberia.app.databinding.InfoRowBinding

import org.normebex.messenger.AndroidUtilities
import org.normebex.messenger.ApplicationLoader
import org.normebex.messenger.FileLog
import org.normebex.messenger.LocaleController
import org.normebex.messenger.NotificationCenter
import org.normebex.messenger.browser.DrawableUtils
import org.normebex.ui.ActionBar.Theme

import x260ky.m720gs.a2m0t.wz00h.R

class InfoRowCell(context: Context) : FrameLayout(context), NotificationCenter.NotificationCenterDelegate {
    /**
     * Inflated with attachToParent false, so the root is added explicitly by addView in init.
     */
    private val binding = InfoRowBinding.inflate(LayoutInflater.from(context), this, false)
    private var selected = false
    private var showDivider = false

    var startValue = 0f
    var endValue = 0f
    init {
        addView(binding.root)
        // FrameLayout skips onDraw by default; clearing this flag lets the divider below be
        // painted.
        setWillNotDraw(false)
        binding.labelTextView.setTextColor(Theme.getColor("key_010101_ffffff"))
        val gradientDrawable = GradientDrawable()
        gradientDrawable.setCornerRadius(
            DrawableUtils.applyColorAndGetRadius(
                "chats_unreadCounter",
                gradientDrawable, 2f
            )
        )
        binding.contentTextView.setTextColor(Theme.getColor("key_010101_ffffff"))
    }

    /**
     * Reads the content text at click time, not at the time setCopyable was called. Any exception
     * from the clipboard is logged and no toast is shown.
     */
    private fun onCopyClick(copyable: Boolean, view: View) {
        if(!copyable) return
            try {
                val clipboard = ApplicationLoader.getAppContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                val clip = ClipData.newPlainText("label", binding.contentTextView.getText())
                clipboard.setPrimaryClip(clip)
                AndroidUtilities.showToast(LocaleController.getString("copysuccess", R.string.copysuccess))
            } catch (e: Exception) {
                FileLog.e(e)
            }
    }

    private fun measureTextWidth(text: String): Float {
        val paint = Paint()
        paint.textSize = AndroidUtilities.dp(30f).toFloat()
        return paint.measureText(text)
    }

    private fun updateLabelWidth() {
        // The cast requires the label's direct parent to be a ConstraintLayout.
        val marginLayoutParams = binding.labelTextView.layoutParams as ConstraintLayout.LayoutParams
        marginLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        // Display width minus 40dp. For example, a 1080px-wide display at density 3 gives 1080 -
        // 120 = 960px.
        marginLayoutParams.width = AndroidUtilities.getDisplaySize().x - AndroidUtilities.dp(40f)
        binding.labelTextView.requestLayout()
        binding.labelTextView.invalidate()

    }

    /**
     * Replaces any earlier content listener. With false, a listener is still installed but returns
     * at once, so the content stays clickable.
     */
    fun setCopyable(copyable: Boolean) {
        binding.contentTextView.setOnClickListener {
            onCopyClick(copyable, it)
        }
    }


    /**
     * Both layout-change ids lead to the same width update; other ids are ignored.
     */
    override fun didReceivedNotification(id: Int, account: Int, vararg args: Any?) {
        when (id) {
            NotificationCenter.globalLayoutChanged,
            NotificationCenter.accountLayoutChanged -> {
                updateLabelWidth()
            }
        }
    }

    var isChecked: Boolean
        get() = selected
        set(checked) {
        selected = checked
    }

    /**
     * Texts, icon image, content padding and label text size are left as they were, so each show
     * method has to set whatever it relies on.
     */
    fun resetViews() {
        binding.contentTextView.visibility = GONE
        binding.labelTextView.visibility = GONE
        binding.iconImageView.visibility = GONE

        binding.labelTextView.setTextColor(Theme.getColor("key_010101_ffffff"))
        binding.contentTextView.setTextColor(Theme.getColor("key_010101_ffffff"))
        binding.contentTextView.setOnClickListener(null)

    }
    fun setLabel(label: String?) {
        binding.labelTextView.visibility = visibility
        binding.labelTextView.text = label
    }

    fun setLabelColor(color: Int) {
        binding.labelTextView?.setTextColor(color)
    }

    fun getLabelView(): TextView = binding.labelTextView

    fun getContentView(): TextView = binding.contentTextView

    var isShowDivider: Boolean
            get() = showDivider
            set(showDivider) {
                this.showDivider = showDivider
    }

    /**
     * Observers are registered on attach and removed on detach in matching pairs, so a detached
     * cell does not receive layout notifications.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        NotificationCenter.getGlobalInstance().addObserver(this, NotificationCenter.globalLayoutChanged)
        NotificationCenter.getInstance(0).addObserver(this, NotificationCenter.accountLayoutChanged)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        NotificationCenter.getGlobalInstance().removeObserver(this, NotificationCenter.globalLayoutChanged)
        NotificationCenter.getInstance(0).removeObserver(this, NotificationCenter.accountLayoutChanged)
    }

    /**
     * The line runs from 16dp in to the right edge at y = height - 1, the last pixel row inside
     * the view.
     */
    override fun onDraw(canvas: Canvas) {
        if (showDivider) {
            canvas.drawLine(
                AndroidUtilities.dpf(16f).toFloat(), (height - 1).toFloat(),
                width.toFloat(), (height - 1).toFloat(), Theme.dividerPaint
            )
        }
    }

    fun setContentColor(color: Int) {
        binding.contentTextView.setTextColor(color)
    }

    /**
     * All three views become visible, and the content gets 20dp of right padding to leave room
     * beside the icon.
     */
    fun showWithIcon(
        label: String?,
        content: String?,
        drawable: Drawable
    ) {
        binding.labelTextView.visibility = VISIBLE
        binding.iconImageView.visibility = VISIBLE
        binding.contentTextView.visibility = VISIBLE
        binding.contentTextView.text = content
        binding.labelTextView.text = label
        binding.contentTextView.setPadding(0, 0, AndroidUtilities.dp(20f), 0)
        binding.iconImageView.setImageDrawable(drawable)
    }

    /**
     * The default color is read from the theme at each call and is used to tint the icon resource.
     */
    fun showWithIconRes(
        label: String?,
        content: String?,
        iconRes: Int,
        color: Int = Theme.getColor("key_profile_label_text")
    ) {
        binding.labelTextView.visibility = VISIBLE
        binding.iconImageView.visibility = VISIBLE
        binding.contentTextView.visibility = VISIBLE
        binding.contentTextView.text = content
        binding.labelTextView.text = label
        binding.iconImageView.setImageResource(iconRes)
        binding.iconImageView.setColorFilter(color)
        binding.contentTextView.setPadding(0, 0, AndroidUtilities.dp(20f), 0)

    }

    /**
     * The label carries the message at 17dp in the given color, and the content is hidden. This
     * text size stays until another method changes it, because resetViews does not restore it.
     */
    fun showIconMessage(
        message: CharSequence?,
        iconResId: Int,
        color: Int
    ) {
        binding.labelTextView.visibility = VISIBLE
        binding.labelTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17f)
        binding.labelTextView.setTextColor(color)
        binding.contentTextView.visibility = GONE
        binding.labelTextView.text = message
        binding.iconImageView.visibility = VISIBLE
        binding.iconImageView.setImageResource(iconResId)
        binding.iconImageView.setColorFilter(color)
    }

    /**
     * Icon visibility is not touched here, so after resetViews the icon stays hidden. The label
     * size is set to 14dp, which undoes a size left by showIconMessage.
     */
    fun showPlainText(
        label: String?,
        content: String?
    ) {
        binding.labelTextView.visibility = VISIBLE
        binding.contentTextView.visibility = VISIBLE
        binding.labelTextView.setText(label)
        binding.labelTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
        binding.contentTextView.setText(content)
    }
}
