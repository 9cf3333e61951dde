/*
 * Draws a sample block of reaction chips on a half-transparent black background. The first chip
 * shows a heart and the current user's avatar, and the others show a fixed emoji with counts 2 to
 * 11. draw lays the chips out left to right and wraps into rows, stopping when the next row would
 * not fit the bounds. The drawable listens to the first chip's image loading and invalidates
 * itself when the avatar arrives, and its intrinsic width is that of all chips in one row.
 */
package org.normebex.ui.components

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import org.normebex.messenger.AndroidUtilities
import org.normebex.messenger.EmojiUtils
import org.normebex.messenger.ImageReceiver
import org.normebex.messenger.UserConfig
import org.normebex.messenger.UserObject
import org.normebex.tgnet.TLRPC
import java.util.ArrayList
import kotlin.math.ceil

class ReactionsDrawable:Drawable() ,ImageReceiver.ImageLoadCallback{

    private val items = ArrayList<ReactionItem>()
    init {
        // Count -1 makes drawItem show the avatar instead of a number.
        items.add(ReactionItem("\u2764\ufe0f",-1))
        val user = UserConfig.getInstance(UserConfig.selectedAccount).currentUser
        items[0].loadAvatar(user)
        // Only this chip loads an image, so only its receiver needs the callback.
        items[0].imageReceiver.setDelegate(this)
        items.add(ReactionItem("😂",2))
        items.add(ReactionItem("😂",3))
        items.add(ReactionItem("😂",4))
        items.add(ReactionItem("😂",5))
        items.add(ReactionItem("😂",6))
        items.add(ReactionItem("😂",7))
        items.add(ReactionItem("😂",8))
        items.add(ReactionItem("😂",9))
        items.add(ReactionItem("😂",10))
        items.add(ReactionItem("😂",11))

    }
    val itemPadding = AndroidUtilities.dpf(7f)
    val rowSpacing = AndroidUtilities.dpf(3.5f)

    override fun draw(canvas: Canvas) {
        val su = bounds.left.toFloat()
        val sv = bounds.top.toFloat()
        val eu = bounds.right.toFloat()
        val ev = bounds.bottom.toFloat()
        canvas.drawRect(su,sv,eu,ev, Paint().apply { color = 0x7f000000 })
        canvas.save()
        canvas.translate(bounds.left.toFloat(),bounds.top.toFloat())
        val count = items.size
        var x = 0f
        var y = 0f
        // lay the items out left to right, wrapping into rows until the bounds are full
        for (i in 0 until count){
            canvas.save()
            val item = items[i]
            canvas.translate(x,y)
            item.drawItem(canvas)
            canvas.restore()
            x += item.width + itemPadding
            // Wraps when one more chip plus its padding would pass the width. With bounds 210 dp
            // wide, after two chips x is 134 and 134 + 67 fits; after three, x is 201 and 268 does
            // not, so three chips go per row.
            if (x + item.width + itemPadding > bounds.width()){
                y += item.height + rowSpacing
                // Stops once the next row would overflow the height, leaving the remaining chips
                // undrawn.
                if (y + item.height + rowSpacing > bounds.height()) break
                x = 0f
            }
        }
        canvas.restore()
    }

    override fun setAlpha(alpha: Int) {

    }

    override fun setColorFilter(colorFilter: ColorFilter?) {

    }

    override fun getOpacity(): Int {
        return PixelFormat.UNKNOWN
    }

    override fun onImageSet(receiver: ImageReceiver?, set: Boolean, temp: Boolean) {
        invalidateSelf()
    }

    override fun getIntrinsicWidth(): Int {
        // All chip widths plus the gaps between them: 11 chips of 60 dp with 7 dp gaps give 11 ×
        // 67 − 7 = 730 dp.
        return ceil(items.sumOf { (it.width + itemPadding).toDouble() } - itemPadding).toInt()
    }

    private inner class ReactionItem(
        var emoji:CharSequence,
        var count: Int
    ){
        val width = AndroidUtilities.dpf(60f)
        val height = AndroidUtilities.dpf(25f)
        private val textPaint = Paint().apply {
            textSize  = AndroidUtilities.dpf(15f).toFloat()
            color = 0xffff0000.toInt()
        }
        private val avatarDrawable = AvatarDrawable().apply { setTextSize(AndroidUtilities.dp(12f)) }
        private val padding = AndroidUtilities.dpf(7f)
        /**
         * Half the height makes the chip ends fully round.
         */
        private val corner = height/2f
        val imageReceiver = ImageReceiver()

        init {
            val size = AndroidUtilities.dpf(18f)
            // An 18 dp avatar square sits at the right edge inside the padding, centred vertically
            // in the 25 dp chip.
            imageReceiver.setImageCoords(width-padding-size,(height-size)/2f, size,size)
        }

        fun drawItem(canvas: Canvas){
            canvas.drawRoundRect(0f,0f,width,height,corner,corner,whitePaint)
            val emojiText = EmojiUtils.replaceEmoji(emoji.toString(),
                textPaint.fontMetricsInt,textPaint.textSize.toInt(),false)
            canvas.drawText(emojiText,0,emojiText.length,padding,AndroidUtilities.dpf(18.5f),textPaint)
            // a negative count shows the avatar instead of a number
            if (count < 0)imageReceiver.draw(canvas)
            else {
                val countText = count.toString()
                // The count is right-aligned by subtracting its measured width from the inner
                // right edge.
                val textWidth = textPaint.measureText(countText)
                canvas.drawText(countText,0,countText.length,width-padding-textWidth,AndroidUtilities.dpf(18.5f),textPaint)
            }
        }
        fun loadAvatar(u: TLRPC.User){
            // The AvatarDrawable filled from the user is handed to setImage with the photo
            // location; when the image is set, onImageSet redraws the whole drawable.
            avatarDrawable.setInfo(u)
            imageReceiver.setImage(
                UserObject.getAvatarLocation(u, false),
                "${imageReceiver.getImageSize()}_${imageReceiver.getImageSize()}",
                avatarDrawable,
                null,
                0
            )
        }
    }
    companion object{
        private val semiWhitePaint = Paint().apply { color = 0x7fffffff }
        private val redPaint = Paint().apply { color = 0xffff0000.toInt() }
        private val whitePaint = Paint().apply { color = 0xffffffff.toInt() }
    }
}
