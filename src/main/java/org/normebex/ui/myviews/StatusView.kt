/*
 * Shows a status as either a sticker image or an animated emoji drawable, and hides itself when
 * there is neither. setStatus picks the mode, with a sticker taking priority over emoji.
 * showSticker loads through setImage, while showEmoji swaps in an animated drawable and sizes it
 * through updateSize. The emoji and sticker fields hold the current mode, and every measure pass
 * resizes and reloads from them through refresh.
 */
package org.normebex.ui.myviews

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import org.normebex.messenger.AndroidUtilities
import org.normebex.messenger.EmojiUtils
import org.normebex.messenger.config.AppConfig
import org.normebex.tgnet.TLObject
import org.normebex.tgnet.TLRPC
import org.normebex.ui.components.BackupImageView

class StatusView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BackupImageView(context, attrs, defStyleAttr) {

    /**
     * showEmoji, showSticker and clear each leave at most one of emoji and sticker non-null.
     */
    var emoji: CharSequence? = null

    var sticker: TLRPC.StickerDocument? = null

    fun clear() {
        emoji = null
        sticker = null
        // clear old drawable
        setImage(null, null, null, null)
    }

    fun showEmoji(emoji: CharSequence?) {
        this.emoji = emoji
        sticker = null
        updateSize()
        val oldDrawable = getAnimatedDrawable()
        if (oldDrawable is EmojiUtils.WebPageInfo) {
            // Detaches the previous drawable from this view before it is replaced.
            oldDrawable.setCallback(null)
        }
        setAnimatedDrawable(null)
        if (emoji.isNullOrEmpty()) return
        val lottieDrawable = EmojiUtils.getEmojiDrawable(EmojiUtils.prepareEmoji(emoji))
            ?: return
        // The callback routes the drawable's invalidations to invalidateDrawable, which redraws
        // the whole view.
        lottieDrawable.setCallback(this)
        setAnimatedDrawable(lottieDrawable)
    }

    fun showSticker(sticker: TLRPC.StickerDocument) {
        emoji = null
        this.sticker = sticker
        // With the full-sticker setting on, the whole document is the load location; otherwise
        // only its thumbnail's location is used.
        val thumbLocation = if (AppConfig.isFullStickerEnabled()) sticker else sticker.thumb.location
        setImage(thumbLocation, "", "", null)
    }

    fun setStatus(ib: TLRPC.MessageStatus?) {

        if (ib?.sticker_doc_desc != null) {
            emoji = null
            sticker = ib.sticker_doc_desc
            showSticker(ib.sticker_doc_desc!!)
            visibility = VISIBLE
        } else if (!ib?.emoji.isNullOrEmpty()) {
            emoji = ib?.emoji
            sticker = null
            showEmoji(ib?.emoji)
            visibility = VISIBLE
        } else {
            clear()
            // No sticker and a null or empty emoji: both fields are cleared and the view takes no
            // layout space.
            visibility = GONE
        }
    }

    override fun invalidateDrawable(drawable: Drawable) {
        invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        updateSize()
        // Reloads the current sticker or emoji from the stored fields on every measure pass.
        refresh()
    }

    override fun setImage(
        location: Any?,
        key: String?,
        filter: String?,
        drawable: Any?
    ) {
        // reset size, let updateSize() decide later
        setSize(-1, -1)
        super.setImage(location, key, filter, drawable)

    }

    private fun updateSize() {
        // only size it if we have emoji and not a sticker
        val sizePx = if (sticker == null && emoji != null && isAutoSize()) {
            // Emoji size is 70% of the width minus half the padding size; for example, width 100
            // and padding size 20 give 70 - 10 = 60 px.
            if (measuredWidth > 0) {
                (0.7f * measuredWidth - 0.5f * getPaddingSize()).toInt()

            } else {
                // Before the first measure there is no width, so the size falls back to
                // getLastSize().
                getLastSize()

            }
        } else {
            -1

        }
        // -1 is used for stickers, for the empty state and when auto-size is off, the same value
        // setImage uses for a reset.
        setSize(sizePx, sizePx)
        invalidate()
    }

    /**
     * Re-applies whichever mode the fields hold, preferring the sticker; with neither, it clears
     * the image.
     */
    private fun refresh() {
        if (sticker != null)
            showSticker(sticker!!)

        else if (!emoji.isNullOrEmpty())
            showEmoji(emoji)

        else
            clear()
    }
    /**
     * Gives the view a white rounded card with a light grey border and uneven padding, all sizes
     * converted from dp.
     */
    fun applyDefaultStyle() {
        setRounded(true)

        setRoundRadius(AndroidUtilities.dp(4f))
        setBackgroundColor(Color.WHITE)
        setBorderColor(0xFFEDEDED.toInt())

        setPadding(
            AndroidUtilities.dp(4.5f),
            AndroidUtilities.dp(3f),
            AndroidUtilities.dp(4.5f),
            AndroidUtilities.dp(4f)
        )
    }
}
