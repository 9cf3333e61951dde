package org.normebex.ui.components.qrCode

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.drawable.Drawable
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel
import org.normebex.messenger.ApplicationLoader
import org.normebex.messenger.FileLog
import org.normebex.tgnet.TLRPC
import org.normebex.ui.components.ValueCallback2
import java.io.File
import java.io.FileOutputStream

/**
 * Makes the app's QR codes with zxing: plain codes, and styled codes of a link with an avatar in
 * the middle (high error correction keeps them readable). Styles 1 to 5 have their own colour;
 * any other style is black on white.
 */
object QrCodeUtils {

    private val styleColors = intArrayOf(0xff2f6fd6.toInt(), 0xff1e9e5a.toInt(), 0xffd6512f.toInt(), 0xff8a3fd6.toInt(), 0xffd69a1e.toInt())

    private fun styleColor(styleId: Int): Int =
        if (styleId in 1..styleColors.size) styleColors[styleId - 1] else Color.BLACK

    private fun encode(text: String, size: Int, color: Int, logo: Bitmap?): Bitmap {
        val hints = mapOf(
            EncodeHintType.CHARACTER_SET to "UTF-8",
            EncodeHintType.ERROR_CORRECTION to ErrorCorrectionLevel.H,
            EncodeHintType.MARGIN to 1
        )
        val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size, hints)
        val w = matrix.width
        val h = matrix.height
        val pixels = IntArray(w * h)
        for (y in 0 until h) {
            for (x in 0 until w) {
                pixels[y * w + x] = if (matrix.get(x, y)) color else Color.WHITE
            }
        }
        val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h)
        if (logo != null) {
            val side = w / 5
            Canvas(bitmap).drawBitmap(logo, null, RectF((w - side) / 2f, (h - side) / 2f, (w + side) / 2f, (h + side) / 2f), Paint(Paint.FILTER_BITMAP_FLAG))
        }
        return bitmap
    }

    /** A black-on-white code of the text, size pixels wide. */
    @JvmStatic
    fun generateQrCode(text: String, size: Int): Bitmap = encode(text, size, Color.BLACK, null)

    /** A code of the text, or null when it can't be encoded. */
    @JvmStatic
    fun createQrCodeBitmap(text: String, size: Int): Bitmap? = try {
        encode(text, size, Color.BLACK, null)
    } catch (e: Exception) {
        FileLog.e(e)
        null
    }

    /**
     * The link in its style's colour with the avatar (the bitmap, else the drawable) in the middle;
     * the callback gets null when the link can't be encoded.
     */
    @JvmStatic
    fun generateQrCode(context: Context?, link: String?, styleId: Int, size: Int, avatar: Drawable?, avatarBitmap: Bitmap?, callback: (Bitmap?) -> Unit) {
        if (link.isNullOrEmpty()) {
            callback(null)
            return
        }
        val side = maxOf(size, 1) / 5
        var logo = avatarBitmap
        if (logo == null && avatar != null && side > 0) {
            logo = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888)
            avatar.setBounds(0, 0, side, side)
            avatar.draw(Canvas(logo))
        }
        callback(try {
            encode(link, size, styleColor(styleId), logo?.let { decorateLogo(makeRounded(it, true)) })
        } catch (e: Exception) {
            FileLog.e(e)
            null
        })
    }

    /** generateQrCode for Java callers. */
    @JvmStatic
    fun createQrCode(context: Context?, link: String?, styleId: Int, size: Int, avatar: Drawable?, callback: ValueCallback2<Bitmap?>) {
        generateQrCode(context, link, styleId, size, avatar, null) { callback.onValue(it) }
    }

    /** The code's dark modules in the colour; white stays white and transparency stays. */
    @JvmStatic
    fun tintBitmap(bitmap: Bitmap, color: Int): Bitmap {
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        for (i in pixels.indices) {
            val p = pixels[i]
            if (Color.alpha(p) != 0 && p != Color.WHITE) {
                pixels[i] = color
            }
        }
        val out = Bitmap.createBitmap(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)
        out.setPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        return out
    }

    /** The logo on a white rounded frame, a tenth of its width wide, so it stands out of the code. */
    @JvmStatic
    fun modifyLogo(bitmap: Bitmap): Bitmap {
        val border = maxOf(bitmap.width / 10, 1)
        val out = Bitmap.createBitmap(bitmap.width + border * 2, bitmap.height + border * 2, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(out)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.color = Color.WHITE
        canvas.drawRoundRect(RectF(0f, 0f, out.width.toFloat(), out.height.toFloat()), border * 2f, border * 2f, paint)
        canvas.drawBitmap(bitmap, border.toFloat(), border.toFloat(), null)
        return out
    }

    /** modifyLogo's frame, for the logos of the user's own card. */
    @JvmStatic
    fun decorateLogo(bitmap: Bitmap?): Bitmap? = bitmap?.let { modifyLogo(it) }

    /** The bitmap cut to a circle (circle) or to corners rounded by a fifth of its width. */
    @JvmStatic
    fun makeRounded(bitmap: Bitmap, circle: Boolean): Bitmap {
        val out = Bitmap.createBitmap(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.shader = BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        val rect = RectF(0f, 0f, bitmap.width.toFloat(), bitmap.height.toFloat())
        if (circle) {
            Canvas(out).drawOval(rect, paint)
        } else {
            val r = bitmap.width / 5f
            Canvas(out).drawRoundRect(rect, r, r, paint)
        }
        return out
    }

    /** Saves the code as PNG under the app's pictures folder, named after the user and the date; null on failure. */
    @JvmStatic
    fun saveQrCodeImage(context: Context, name: String?, user: TLRPC.User?, date: Int, bitmap: Bitmap): File? = try {
        val dir = File(context.getExternalFilesDir(null) ?: context.filesDir, "qrcode")
        dir.mkdirs()
        val file = File(dir, (name ?: "qrcode_${user?.id ?: 0}_$date") + ".png")
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        file
    } catch (e: Exception) {
        FileLog.e(e)
        null
    }

    /**
     * The square scan window on screen, in pixels: seven tenths of the narrower side, centred
     * across, its top a third of the way down the height left over. The overlay draws it and the
     * camera decodes that part of a frame first.
     */
    @JvmStatic
    fun getScanArea(context: Context?): Rect {
        val metrics = (context ?: ApplicationLoader.applicationContext).resources.displayMetrics
        val size = minOf(metrics.widthPixels, metrics.heightPixels) * 7 / 10
        val left = (metrics.widthPixels - size) / 2
        val top = (metrics.heightPixels - size) / 3
        return Rect(left, top, left + size, top + size)
    }
}
