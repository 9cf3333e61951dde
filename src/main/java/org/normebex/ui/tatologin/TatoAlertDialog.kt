/*
 * Builds a centred, fixed-width alert from its constructor values: a title, a message whose links
 * become clickable when enableUrl is set, a confirm button that is always shown, and an optional
 * cancel button. Each button dismisses the dialog first and then runs its callback.
 */
package org.normebex.ui.tatologin

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.Gravity
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import androidx.core.view.isVisible
import org.normebex.messenger.AndroidUtilities
import org.normebex.messenger.LocaleController
import org.normebex.ui.ActionBar.Theme
import x260ky.m720gs.a2m0t.wz00h.R

class TatoAlertDialog(
    context: Context,
    private val title: String,
    private val message: CharSequence,
    private val confirmText: String? = null,
    private val onConfirm: (() -> Unit)? = null,
    private val cancelText: String? = null,
    private val onCancel: (() -> Unit)? = null,
    private val enableUrl: Boolean = false,
) : Dialog(context) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This must come before setContentView, because Android rejects window feature requests
        // once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_tato_alert)

        window?.apply {
            // The transparent window background lets the layout's own shape show, while
            // FLAG_DIM_BEHIND with 0.5 darkens the screen behind it.
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setDimAmount(0.5f)
            addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            val width = AndroidUtilities.dp(312f)
            setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)
            setGravity(Gravity.CENTER)
        }

        findViewById<TextView>(R.id.tv_dialog_title).text = title
        findViewById<TextView>(R.id.tv_dialog_message).apply {
            text = message
            if (enableUrl) movementMethod = LinkMovementMethod.getInstance()
        }

        val mainColor = Theme.getColor("mainColor")
        findViewById<TextView>(R.id.btn_dialog_confirm).apply {
            // A null confirmText falls back to the localised OK string.
            text = confirmText ?: LocaleController.getString("OK", R.string.OK)
            setTextColor(mainColor)
            setOnClickListener {
                dismiss()
                onConfirm?.invoke()
            }
        }
        // The cancel button appears only when cancelText is given; passing onCancel without it has
        // no effect.
        if (cancelText != null) {
            findViewById<TextView>(R.id.btn_dialog_cancel).apply {
                isVisible = true
                text = cancelText
                setTextColor(mainColor)
                setOnClickListener {
                    dismiss()
                    onCancel?.invoke()
                }
            }
        }
    }
}
