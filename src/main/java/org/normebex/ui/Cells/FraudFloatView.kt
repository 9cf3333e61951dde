/*
 * Banner view built on AnimatedExpandLayout that shows a fraud-warning message with a close button
 * and an optional report button. In init the binding is inflated detached and added
 * bottom-aligned, then theme colors, the localized Report label and a rounded button background
 * are applied. setFraud stores the alert that the close handler later uses, so a close tap does
 * nothing until it has been called; setMessage only changes the text. On close, MessagesController
 * is asked to close the alert for its chat, and the alert it returns goes to the caller's
 * callback.
 */
package org.normebex.ui.Cells

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import androidx.core.view.isVisible
import io.dalberia.app.databinding.FraudFloatBinding
import org.normebex.messenger.AndroidUtilities
import org.normebex.messenger.LocaleController
import org.normebex.messenger.MessagesController
import org.normebex.tgnet.TLRPC2
import org.normebex.tgnet.PTRPC2
import org.normebex.ui.ActionBar.Theme
import org.normebex.ui.components.LayoutHelper
import x260ky.m720gs.a2m0t.wz00h.R

class FraudFloatView
@JvmOverloads
constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    AnimatedExpandLayout(context, attrs, defStyleAttr) {
    private val binding: FraudFloatBinding = FraudFloatBinding.inflate(LayoutInflater.from(context), null, false)
    private var fraud: TLRPC2.FraudAlert? = null

    init {
        addView(binding.root, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.BOTTOM))
        binding.messageText.setTextColor(Theme.getColor("key_global_general_text_color"))
        // The close icon is tinted with the theme color using MULTIPLY.
        binding.closeButton.setColorFilter(PorterDuffColorFilter(Theme.getColor("chat_topPanelClose"), PorterDuff.Mode.MULTIPLY))
        binding.actionButton.text = LocaleController.getString("Report", R.string.Report)
        binding.actionButton.setTextColor(Theme.getColor(Theme.key_featuredStickers_buttonText))
        // Button background with an 11 radius, a 20% black fill (alpha 20*255/100 = 51), a 1dp
        // value, and -0x1, which equals 0xFFFFFFFF, as the last argument.
        binding.actionButton.background = Theme.createRoundRectDrawable(
            AndroidUtilities.dp2(11f),
            Color.argb(20 * 255 / 100, 0, 0, 0),
            AndroidUtilities.dp(1f),
            -0x1,
        )
    }

    fun centerText() {
        binding.messageText.gravity = Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL
    }

    fun hideClose() {
        binding.closeButton.visibility = View.GONE
    }

    // The click listener is replaced on every call, even when isShow is false, so a hidden button
    // keeps the latest callback.
    fun setActionButton(isShow: Boolean, call: () -> Unit) {
        binding.actionButton.isVisible = isShow
        binding.actionButton.setOnClickListener {
            call()
        }
    }

    fun setOnCloseListener(onClose: (TLRPC2.FraudAlert) -> Unit) {
        binding.closeButton.setOnClickListener {
            fraud?.let {
                // The chat is looked up by the negated channel id of the alert's peer; for
                // example, channel_id 123 looks up chat -123.
                val chatId: Int = -it.peer.channel_id
                MessagesController.getInstance().closeFraudAlert(
                    it.id,
                    MessagesController.getInstance().getChat(chatId),
                    {
                            // The first element of the result is passed to onClose as the closed
                            // alert.
                            data ->
                        onClose(data[0] as TLRPC2.FraudAlert)
                    },
                )
            }
        }
    }

    // Stores the alert for the close handler and shows its message.
    fun setFraud(fraud: TLRPC2.FraudAlert) {
        this.fraud = fraud
        binding.messageText.text = fraud.message
    }

    fun setMessage(message: String) {
        binding.messageText.text = message
    }

    fun setMessageColor(color: Int) {
        binding.messageText.setTextColor(color)
    }

    // The size is read in dp, the same unit AlbumCellView.setTitleTextSize uses.
    fun setMessageSize(size: Float) {
        binding.messageText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size)
    }
}
