/*
 * A dialog that shows a sender's avatar, name and message, with an open button and a close button.
 * init styles the views, wires the buttons and sets the content view at construction; bind then
 * fills in a particular user and message. Pressing open plays the animation and notifies listener,
 * while close dismisses the dialog.
 */
package org.normebex.ui.pwdRp

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import io.dalberia.app.databinding.PwdRpDialogBinding
import org.normebex.messenger.AndroidUtilities
import org.normebex.messenger.LocaleController
import org.normebex.messenger.UserObject
import org.normebex.tgnet.TLRPC
import org.normebex.ui.ActionBar.Theme
import org.normebex.ui.components.AvatarDrawable
import x260ky.m720gs.a2m0t.wz00h.R

class PwdRpDialog(context: Context) : Dialog(context, R.style.CustomDialog) {
    /**
     * Inflated with the dialog's context; init touches it first, so inflation happens during
     * construction.
     */
    private val binding: PwdRpDialogBinding by lazy { PwdRpDialogBinding.inflate(LayoutInflater.from(context), null, false) }
    /**
     * If no listener is set, open only plays the animation.
     */
    var listener: ClaimListener? = null

    fun bind(user: TLRPC.User, text: String?) {
        val b = binding
        b.avatarImageView.setImage(
            UserObject.getPhotoLocation(user, false),
            "100_100",
            AvatarDrawable().apply {
                setInfo(user)
                setTextSize(AndroidUtilities.dp(15f))
            }
        )
        b.nameView.text = LocaleController.formatString(R.string.PwdRpSendFrom, UserObject.getDisplayName(user, 5))
        b.messageView.text = text
    }

    init {
        val b = binding
        b.avatarImageView.setRoundRadius(AndroidUtilities.dp(30f))
        b.nameView.setTextColor(Theme.getColor("key_ffcb92"))
        b.messageView.setTextColor(Theme.getColor("key_ffcb92"))
        b.openButton.setOnClickListener {
            b.animationView.playAnimation()
            listener?.onClaim()
        }
        b.closeButton.setOnClickListener { dismiss() }

        // Resetting here keeps the animation on its initial frame until open is pressed.
        b.animationView.resetAnimation()

        setContentView(binding.root)
    }

    /**
     * Implemented by the caller to react when open is pressed; the dialog does not dismiss itself
     * on open.
     */
    interface ClaimListener {
        fun onClaim()
    }
}
