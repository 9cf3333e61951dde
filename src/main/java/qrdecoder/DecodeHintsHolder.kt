/*
 * QR decoding behind one shared hints map. decodeFile and decodeUri open a stream, decode it into
 * a Bitmap and pass it to decodeQRCode. That method turns the pixels into a luminance source,
 * binarizes it with HybridBinarizer and runs MultiFormatReader with the hints.
 */
package qrdecoder

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import com.google.zxing.BarcodeFormat
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.MultiFormatReader
import com.google.zxing.NotFoundException
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer

/**
 * The zxing hints every QR scan uses (camera frames, picked images, saved files), and decoding of
 * a whole image. A decode that finds no code throws NotFoundException.
 */
object DecodeHintsHolder {
    /**
     * Only QR codes are looked for, with a slower, more thorough search, and the text is read as
     * UTF-8.
     */
    val hints: Map<DecodeHintType, Any> = mapOf(
        DecodeHintType.POSSIBLE_FORMATS to listOf(BarcodeFormat.QR_CODE),
        DecodeHintType.TRY_HARDER to true,
        DecodeHintType.CHARACTER_SET to "UTF-8"
    )

    @JvmStatic
    fun decodeQRCode(bitmap: Bitmap?): String {
        // A null bitmap, as BitmapFactory gives for data it cannot read, throws the same exception
        // as an image with no code.
        if (bitmap == null) throw NotFoundException.getNotFoundInstance()
        // One int per pixel: a 640×480 image needs 307,200 entries.
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        val source = RGBLuminanceSource(bitmap.width, bitmap.height, pixels)
        val reader = MultiFormatReader()
        return reader.decode(BinaryBitmap(HybridBinarizer(source)), hints).text
    }

    @JvmStatic
    fun decodeFile(path: String): String = java.io.FileInputStream(path).use { decodeQRCode(BitmapFactory.decodeStream(it)) }

    @JvmStatic
    fun decodeUri(uri: Uri, context: Context?): String {
        // A null context or a null stream throws NotFoundException, the same as no code found.
        val stream = context?.contentResolver?.openInputStream(uri) ?: throw NotFoundException.getNotFoundInstance()
        return stream.use { decodeQRCode(BitmapFactory.decodeStream(it)) }
    }
}
