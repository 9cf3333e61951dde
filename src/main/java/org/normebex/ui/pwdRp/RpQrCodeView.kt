package org.normebex.ui.pwdRp

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import org.normebex.messenger.AndroidUtilities
import org.normebex.ui.components.qrCode.QrCodeUtils

/** The QR code of a password red packet's claim password, as PwdRpFragment shows it. */
class RpQrCodeView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ImageView(context, attrs) {

    fun setCode(code: String) {
        setImageBitmap(QrCodeUtils.createQrCodeBitmap(code, AndroidUtilities.dp(200f)))
    }
}
