/*
 * Shows a scrolling grid of emoji and sticker sections and reports what the user picks through
 * onStickerSelectedListener. Sections go in this order: an optional recent-emoji section, one
 * section per EmojiData.data category, then one per usable sticker pack. Each section starts with
 * a header row. EmojiAdapter maps flat adapter positions to sections by adding up section sizes.
 * Long-pressing a colourable emoji opens a PopupWindow holding SkinToneBar; EmojiCell then tracks
 * the finger to pick a tone and commits it on release. The emojiColor map stores the chosen tone
 * per account, and onBindViewHolder reads it back when drawing cells.
 */
package org.normebex.ui.myviews

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.text.SpannableStringBuilder
import android.util.AttributeSet
import android.util.TypedValue
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.PopupWindow
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import org.normebex.messenger.AndroidUtilities
import org.normebex.messenger.BaseFrameView
import org.normebex.messenger.EmojiData
import org.normebex.messenger.EmojiUtils
import org.normebex.messenger.LocaleController
import org.normebex.messenger.UserConfig
import org.normebex.messenger.query.MediaDataController
import org.normebex.tgnet.TLRPC
import org.normebex.ui.ActionBar.Theme
import org.normebex.ui.Cells.StickerEmojiCell

import x260ky.m720gs.a2m0t.wz00h.R

/**
 * Grid of emoji and sticker sections. The section index given to onPageChangedListener and taken
 * by scrollToSection always counts the recent section as slot 0, even when it is hidden.
 */
class EmojiPickerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : RecyclerView(context, attrs, defStyleAttr) {
    private val skinToneBar: SkinToneBar = SkinToneBar(context)
    /**
     * PopupWindow's constructor takes width then height, so the value from computePopupHeight
     * becomes the popup's width and computePopupWidth its height.
     */
    private val skinTonePopup = PopupWindow(skinToneBar,
            computePopupHeight(),
            computePopupWidth())
    /**
     * Scratch buffer for getLocationOnScreen, reused by the view, every EmojiCell and the skin
     * tone mapping, so its contents are only valid right after a call.
     */
    private val screenLocation = IntArray(2)

    private val emojiAdapter: EmojiAdapter
    private val gridLayoutManager: GridLayoutManager
    private var onPageChangedListener: ((Int) -> Unit)? = null
    private var onStickerSelectedListener: ((Any) -> Unit)? = null

    /**
     * Documents of all listed packs, flattened in section order; sticker rows index into it by
     * adapter position.
     */
    private val stickerDocuments = ArrayList<TLRPC.StickerDocument>()
    /**
     * Keyed by the adapter section index of each sticker pack, so getSectionSize can look up sizes
     * for sections past the emoji categories.
     */
    private val stickersBySection = HashMap<Int, ArrayList<TLRPC.StickerDocument>>()
    /**
     * Adapter position of the first sticker of the first pack, one past that pack's header;
     * positions at or after it bind as stickers.
     */
    private var stickerStartPosition = 0



    init {
        skinTonePopup.isOutsideTouchable = true
        skinTonePopup.isClippingEnabled = true
        skinTonePopup.inputMethodMode = PopupWindow.INPUT_METHOD_NOT_NEEDED
        skinTonePopup.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED
        skinTonePopup.contentView.isFocusableInTouchMode = true
        skinTonePopup.contentView.setOnKeyListener(::dismissPopupOnMenuKey)
        // Provisional span count; onSizeChanged replaces it and the span lookup once the real
        // width is known.
        gridLayoutManager = GridLayoutManager(getContext(), AndroidUtilities.displaySize.x / computeColumnWidth())
        emojiAdapter = EmojiAdapter()
        addOnScrollListener(object : OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                val firstVisiblePosition = gridLayoutManager.findFirstVisibleItemPosition()

                // Obtém a seção correspondente à primeira posição visível
                var sticker= emojiAdapter.getSectionForPosition(firstVisiblePosition)

                // Without recents the adapter's section 0 is the first category, so adding 1 keeps
                // reported indices stable whether or not recents exist.
                if (!emojiAdapter!!.hasRecentEmojis()) {
                    sticker = sticker + 1

                }

                onPageChangedListener?.invoke(sticker)

            }
        })
        layoutManager = gridLayoutManager
        adapter = emojiAdapter
    }

    /**
     * Consumes only the first release of the MENU key, and only while the skin tone popup is
     * showing; all other keys pass through.
     */
    private fun dismissPopupOnMenuKey(v: View, keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode != KeyEvent.KEYCODE_MENU || event.repeatCount != 0
                || event.action != KeyEvent.ACTION_UP) {
            return false
        }
        if (skinTonePopup!!.isShowing) {
            skinTonePopup!!.dismiss()
            return true
        }
        return false
    }

    private fun computeEmojiSize(): Int {
        return AndroidUtilities.dp((if (AndroidUtilities.isTablet()) 40 else 32).toFloat())
    }

    private fun computeColumnWidth(): Int {
        return AndroidUtilities.dp((if (AndroidUtilities.isTablet()) 60 else 50).toFloat())
    }

    private fun computePopupWidth(): Int {
        return AndroidUtilities.dp((if (AndroidUtilities.isTablet()) 64 else 56).toFloat()) //64 : 56
    }

    private fun computePopupHeight(): Int {
        // Six emoji slots plus 30dp of padding: 222dp on phones and 270dp on tablets, used as the
        // popup's horizontal size.
        return AndroidUtilities.dp(((if (AndroidUtilities.isTablet()) 40 else 32) * 6 + 10 + 20).toFloat())
    }

    private fun computeTabWidth(): Int {
        return AndroidUtilities.dp((if (AndroidUtilities.isTablet()) 90 else 82).toFloat()) //90 :  82
    }

    /**
     * Inverse of the scroll listener's mapping: removes the recent-slot shift when there are no
     * recents, then jumps so the section header is at the top.
     */
    fun scrollToSection(sticker: Int) {
        var sticker = sticker
        if (!emojiAdapter!!.hasRecentEmojis()) sticker--
        var position = emojiAdapter.getSectionOffset(sticker)
        // getSectionOffset returns -1 for an unknown section, which is clamped to 0; indices past
        // the end are clamped to the last item.
        if (position < 0) position = 0 else if (position >= emojiAdapter.getItemCount() - 1) position = emojiAdapter.getItemCount() - 1
        gridLayoutManager.scrollToPositionWithOffset(position, 0)
    }

    fun setOnPageChangedListener(onPageChangedListener: ((Int) -> Unit)?) {
        this.onPageChangedListener = onPageChangedListener
    }

    fun setOnStickerSelectedListener(listener: ((Any) -> Unit)?) {
        onStickerSelectedListener = listener
    }

    override fun onSizeChanged(width: Int, height: Int, oldWidth: Int, oldHeight: Int) {
        super.onSizeChanged(width, height, oldWidth, oldHeight)
        // The span count is the product of two quotients, so each view type can take a whole
        // divisor of it. Example: 1080px wide at density 3 gives a column width of 150px (7 fit)
        // and a tab width of 246px (4 fit), so 28 spans.
        gridLayoutManager!!.setSpanCount(width / computeColumnWidth() * (width / computeTabWidth()))
        // Using the example above, headers take all 28 spans, emoji cells take 4 (7 per row) and
        // sticker cells take 7 (4 per row).
        gridLayoutManager!!.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return when (emojiAdapter!!.getItemViewType(position)) {
                    0 -> gridLayoutManager!!.spanCount
                    1 -> width / computeTabWidth()
                    else -> width / computeColumnWidth()
                }
            }
        }
        // Section sizes and the sticker positions are rebuilt on every size change.
        emojiAdapter!!.reloadEmojis()
    }








    fun isNotAtFirstItem(): Boolean {
        // When no item is fully visible the layout manager returns -1, which also counts as not
        // being at the first item.
        var firstItem = gridLayoutManager.findFirstCompletelyVisibleItemPosition()
        return firstItem != 0
    }

    fun isSecondItemVisibleFirst(): Boolean {
        val firstVisibleItemPosition = gridLayoutManager.findFirstVisibleItemPosition()
        return firstVisibleItemPosition == 1
    }

    fun getOnPageChangedListener(): ((Int) -> Unit)? {
        return onPageChangedListener
    }

    fun getOnStickerSelectedListener(): ((Any) -> Unit)? {
        return onStickerSelectedListener
    }







    /**
     * One emoji in the grid; its tag holds the base emoji without a tone, which the tone lookup
     * uses as its key.
     */
    private inner class EmojiCell(context: Context) : AppCompatImageView(context) {
        private var tracking = false
        private var touchX = 0f
        private var touchY = 0f
        var downX = 0f
        var downY = 0f
        /**
         * Set for recent-section cells: their tone choice is committed as it is and is not stored
         * in the per-account map.
         */
        var isSkinToneLocked = false
        private fun onEmojiTapped(v: View) {
            commitEmoji(null)
        }



        /**
         * Only emojis listed in EmojiData.emojiColored open the popup; returning false for the
         * others lets the long press fall through.
         */
        private fun onEmojiLongPressed(v: View): Boolean {
            val emoji = v.tag as String
            if (EmojiData.emojiColored.contains(emoji)) {
                tracking = true
                downX = touchX
                downY = touchY
                // Turns the stored tone into a bar index from 1 to 5, or 0 when none is stored;
                // any other stored value leaves the bar's previous tone unchanged.
                when (EmojiUtils.emojiColor[UserConfig.selectedAccount].get(emoji)) {
                    "\ud83c\udffb" -> skinToneBar!!.setSelectedTone(1)
                    "\ud83c\udffc" -> skinToneBar!!.setSelectedTone(2)
                    "\ud83c\udffd" -> skinToneBar!!.setSelectedTone(3)
                    "\ud83c\udffe" -> skinToneBar!!.setSelectedTone(4)
                    "\ud83c\udfff" -> skinToneBar!!.setSelectedTone(5)
                    null -> skinToneBar!!.setSelectedTone(0)
                }
                v.getLocationOnScreen(screenLocation)
                // Shifts the popup left so that the currently selected tone slot sits over the
                // pressed cell. Example on a phone at density 3 with tone 2: 96*2 + dp(7) = 192 +
                // 21 = 213px.
                var screenOffset = computeEmojiSize()
                        .times(skinToneBar!!.getSelectedTone())
                screenOffset += AndroidUtilities
                        .dp((4 * skinToneBar!!.getSelectedTone()
                                - if (AndroidUtilities.isTablet()) 5 else 1).toFloat())
                // Keeps the popup 5dp inside the screen. If the left edge would fall under 5dp,
                // the offset becomes left minus 5dp; if the right edge would pass the display
                // width minus 5dp, the offset grows by the overflow.
                if (screenLocation[0] - screenOffset < AndroidUtilities.dp(5f)) screenOffset += screenLocation[0] - screenOffset - AndroidUtilities.dp(5f) else if (screenLocation[0] - screenOffset + computePopupHeight() > AndroidUtilities.displaySize.x - AndroidUtilities.dp(5f))
                    screenOffset += screenLocation[0] - screenOffset + computePopupHeight() - (AndroidUtilities.displaySize.x - AndroidUtilities.dp(5f))
                val offsetX = -screenOffset
                // A drop-down anchors below the view, so moving up by the cell height plus the
                // popup height places the bar above the cell.
                val offsetY = -v.measuredHeight - computePopupWidth()
                // A negative top means the cell is partly scrolled above the list; subtracting it
                // moves the popup down by that amount.
                val top = if (v.top < 0) v.top else 0
                // Arrow x inside the bar, measured from the bar's left edge: the shift plus a
                // small constant, so the arrow points at the pressed cell.
                skinToneBar!!.selectEmoji(emoji, AndroidUtilities.dp((if (AndroidUtilities.isTablet()) 30 else 22).toFloat()) - offsetX + AndroidUtilities.dpFloat(0.5f).toInt())
                skinTonePopup.isFocusable = true
                skinTonePopup.showAsDropDown(v, offsetX, offsetY + (v.measuredHeight - computeEmojiSize()) / 2 - top)
                // Stops the RecyclerView from taking over the gesture as a scroll while the finger
                // drags across tones.
                v.getParent().requestDisallowInterceptTouchEvent(true)
                return true
            }
            return false
        }

        /**
         * With null it commits the cell's tag, adds the saved tone unless the cell is locked, and
         * records it in recents. A non-null emoji goes straight to the listener and is not added
         * to recents.
         */
        private fun commitEmoji(emoji: String?) {
            var code = emoji
            val content = SpannableStringBuilder()
            if (code == null) code = tag as String
            content.append(code)
            if (emoji == null) {
                if (!isSkinToneLocked) {
                    val skinTone = EmojiUtils.emojiColor[UserConfig.selectedAccount].get(code)
                    if (skinTone != null) {
                        code = EmojiUtils.addColorToCode(code, skinTone)
                    }
                }
                EmojiUtils.addRecentEmoji(code)
                EmojiUtils.saveRecentEmoji()
                onStickerSelectedListener?.invoke(EmojiUtils.fixEmoji(code))
            } else {
                onStickerSelectedListener?.invoke(EmojiUtils.fixEmoji(emoji))


            }
        }

        public override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
            // Height is fixed at 40dp whatever the layout params ask for; width follows the
            // parent.
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
                    AndroidUtilities.dp(40f))
        }

        @SuppressLint("ClickableViewAccessibility")
        override fun onTouchEvent(event: MotionEvent): Boolean {
            // Tracking starts only after a long press on a colourable emoji opened the popup.
            if (tracking) {


                if (event.action == MotionEvent.ACTION_UP
                        || event.action == MotionEvent.ACTION_CANCEL) {
                    if (skinTonePopup.isShowing) {
                        skinTonePopup.dismiss()
                        // Reverses the long-press mapping: indices 1 to 5 become tone modifiers,
                        // and 0 means no tone.
                        val selectedSkinTone = when (skinToneBar!!.getSelectedTone()) {
                            1 -> "\ud83c\udffb"
                            2 -> "\ud83c\udffc"
                            3 -> "\ud83c\udffd"
                            4 -> "\ud83c\udffe"
                            5 -> "\ud83c\udfff"
                            else -> null
                        }
                        val emoji = tag as String
                        if (!isSkinToneLocked) {
                            if (selectedSkinTone != null) {
                                // Stores or clears the tone for this account and redraws the cell
                                // at once; commitEmoji(null) then reads the tone it just stored.
                                EmojiUtils.emojiColor[UserConfig.selectedAccount].put(emoji, selectedSkinTone)
                                setImageDrawable(EmojiUtils.getEmojiDrawable(EmojiUtils.addColorToCode(emoji, selectedSkinTone)))
                            } else {
                                EmojiUtils.emojiColor[UserConfig.selectedAccount].remove(emoji)
                                setImageDrawable(EmojiUtils.getEmojiDrawable(emoji))
                            }
                            commitEmoji(null)
                            EmojiUtils.saveEmojiColor()
                        } else if (selectedSkinTone != null) {
                            commitEmoji(EmojiUtils
                                    .addColorToCode(emoji, selectedSkinTone))
                        } else {
                            commitEmoji(emoji)
                        }
                    }
                    // -10000 is a sentinel meaning the finger has left the dead zone and now
                    // drives the tone choice.
                    tracking = false
                    downX = -10000f
                    downY = -10000f
                } else if (event.action == MotionEvent.ACTION_MOVE) {
                    if (downX != -10000f) {
                        // A 0.2cm dead zone around the press point keeps the initial tone until
                        // the finger clearly moves.
                        if (Math.abs(downX - event.x) > AndroidUtilities.cmToPixels(0.2f, true)
                                || Math.abs(downY - event.y) > AndroidUtilities.cmToPixels(0.2f, false)) {
                            downX = -10000f
                            downY = -10000f
                        }
                    }
                    if (downX == -10000f) {
                        var selectedTone = 0
                        getLocationOnScreen(screenLocation)
                        // Finger x on screen minus the bar's left edge and 3dp, divided by the
                        // slot pitch, then clamped to 0..5. Example at density 3: (250 - 9) / (96
                        // + 12) = 2.
                        selectedTone += ((screenLocation[0] + event.x).toInt()).toInt()
                        skinToneBar!!.getLocationOnScreen(screenLocation)
                        selectedTone -= AndroidUtilities.dp(3f) + screenLocation[0]
                        selectedTone /= (computeEmojiSize() + AndroidUtilities.dp(4f)).toInt()
                        if (selectedTone < 0) selectedTone = 0 else if (selectedTone > 5) selectedTone = 5
                        skinToneBar!!.setSelectedTone(selectedTone)
                    }
                }
            }
            // Remembered for onEmojiLongPressed, which has no MotionEvent of its own.
            touchX = event.x
            touchY = event.y
            // Always delegating keeps the framework's click and long-click detection working.
            return super.onTouchEvent(event)
        }

        init {
            setOnClickListener(::onEmojiTapped)
            setOnLongClickListener(::onEmojiLongPressed)
            setBackgroundDrawable(Theme.getSelectorDrawable(false))
            setScaleType(ScaleType.CENTER)
        }
    }


    /**
     * Items form sections of one header plus their entries. Every position lookup walks the
     * sections and adds up getSectionSize, so it costs time in proportion to the number of
     * sections.
     */
    private inner class EmojiAdapter : RecyclerView.Adapter<ViewHolder>() {
        private val recentEmojis: MutableList<String> = ArrayList()
        private val sectionTitles: MutableList<String>

        private var itemCount = 0
        private var baseTitleCount = 0
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view: View
            when (viewType) {



                1 -> {
                    view = EmojiCell(parent.context)
                    val layoutParams = RecyclerView.LayoutParams(LayoutParams.MATCH_PARENT, computeEmojiSize())
                    view.setLayoutParams(layoutParams)
                }



                2 -> {
                    view = StickerCell(context)
                }
                else -> {
                    view = TextView(parent.context).apply {
                        typeface = Typeface.DEFAULT_BOLD
                        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f)
                        setPadding(
                            AndroidUtilities.dp(7f),
                            AndroidUtilities.dp(3f),
                            AndroidUtilities.dp(7f),
                            AndroidUtilities.dp(3f)
                        )
                        setTextColor(Theme.getColor("key_section_text_color1"))
                        layoutParams = RecyclerView.LayoutParams(
                            RecyclerView.LayoutParams.MATCH_PARENT,
                            RecyclerView.LayoutParams.WRAP_CONTENT
                        )

                    }
                }

            }






            return EmojiViewHolder(view)
        }

        override fun getItemCount(): Int {
            return itemCount
        }

        /**
         * Position 0 of any section is a header (0). Non-header positions at or after
         * stickerStartPosition are stickers (2); the rest are emojis (1).
         */
        override fun getItemViewType(position: Int): Int {
            val positionInSection = getPositionInSection(position)
            if (positionInSection == 0) {
                return 0
            }
            // Se a posição for maior ou igual ao startPosition, use StickerCell
            if (position >= stickerStartPosition) {
                return 2
            }
            // Caso contrário, use EmojiCell
            return 1
        }




        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val itemView = holder.itemView
            when (getItemViewType(position)) {
                0 -> {
                    val textView = itemView as TextView
                    textView.text = getSectionTitle(getSectionForPosition(position))

                }
                1 -> if (itemView is EmojiCell) {


                    var sticker = getSectionForPosition(position)
                    // Minus 1 skips the section header.
                    var itemPosition = getPositionInSection(position) - 1
                    if (sticker < 0 || position < 0) return
                    // After this, -1 means the recent section and any other value indexes
                    // EmojiData.data.
                    if (recentEmojis.size > 0) sticker--
                    var emoji: String
                    var baseEmoji: String
                    if (sticker == -1) {
                        emoji = recentEmojis[itemPosition]
                        baseEmoji = emoji
                        // Recent entries already hold their tone, so they are shown as they are
                        // and locked.
                        itemView.isSkinToneLocked = true
                    } else {
                        baseEmoji = EmojiData.data[sticker][itemPosition]
                        val skinTone = EmojiUtils.emojiColor[UserConfig.selectedAccount][baseEmoji]
                        emoji = if (skinTone != null) {
                            EmojiUtils.addColorToCode(baseEmoji, skinTone!!)
                        } else {
                            baseEmoji
                        }
                        itemView.isSkinToneLocked = false
                    }
                    itemView.setImageDrawable(EmojiUtils.getEmojiDrawable(emoji))
                    // The tag stays the untoned base, so tone lookups and long presses key on the
                    // base emoji.
                    itemView.setTag(baseEmoji)
                }

                2 -> {
                    // Gives -1 for the first pack, 0 for the second and so on; subtracting it plus
                    // 1 removes one header per earlier pack. Example: start 500 and a first pack
                    // of 3 put the second pack's first sticker at 504, and 504 - 500 - 0 - 1 = 3.
                    val sectionIndex = getSectionForPosition(position) - (EmojiData.data.size + if (recentEmojis.size > 0) 1 else 0) - 1
                    val stickerDocument = stickerDocuments[position - stickerStartPosition - sectionIndex - 1]
                    val stickerView = holder.itemView as StickerEmojiCell
                    stickerView.setSticker(stickerDocument, false)
                    stickerView.setOnClickListener { view -> onStickerClicked(stickerDocument, view) }

                }

            }
        }


        private fun onStickerClicked(stickerDocument: TLRPC.StickerDocument, view: View) {
            onStickerSelectedListener?.invoke(stickerDocument)
        }


        private inner class StickerCell(context: Context) : StickerEmojiCell(context){

            // Altura fixa de 82dp
            override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
                val reducedHeight = MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(82f), MeasureSpec.EXACTLY)
                super.onMeasure(widthMeasureSpec, reducedHeight)
            }
        }


        /**
         * Returns -1 for a section outside the range, which scrollToSection clamps.
         */
        fun getSectionOffset(section: Int): Int {
            if (section < 0 || section > getTotalSectionCount() - 1) return -1
            var offset = 0
            for (i in 0 until section) offset += getSectionSize(i)
            return offset
        }



        fun getTotalSectionCount(): Int {
            return EmojiData.data.size + stickersBySection.size + if (recentEmojis.size > 0) 1 else 0
        }

        fun getSectionSize(section: Int): Int {
            if (section < 0 || section > getTotalSectionCount() - 1) return 0
            var size: Int
            if (recentEmojis.size > 0) {
                // With recents, section 0 is recents, sections 1 to data.size are categories, and
                // later sections are sticker packs. Without recents everything moves down by one.
                if (section == 0) size = recentEmojis.size else if (section > EmojiData.data.size) size = stickersBySection.get(section)!!.size else size = EmojiData.data[section - 1].size
            } else {
                if (section > EmojiData.data.size - 1) size = stickersBySection.get(section)!!.size else size = EmojiData.data[section].size
            }
            // Adds one row for the section header.
            size++
            return size
        }


        fun getPositionInSection(position: Int): Int {
            val section = getSectionForPosition(position)
            if (section < 0) return -1
            var offset = 0
            for (i in 0 until section) offset += getSectionSize(i)
            return position - offset
        }

        /**
         * Example with 10 recents: the first section covers 0..10, so position 11 gives 11 < 11
         * false, and the next sum of 112 gives section 1, at position-in-section 0, which is its
         * header.
         */
        fun getSectionForPosition(position: Int): Int {
            if (position < 0) return -1
            var offset = 0
            for (i in 0 until getTotalSectionCount()) {
                offset += getSectionSize(i)
                if (position < offset) return i
            }
            return -1
        }




        /**
         * Rebuilds the recent list, the item count, the sticker documents, the section map and the
         * pack titles in one pass, then refreshes the whole list. Sections are numbered in the
         * same order that getSectionSize expects.
         */
        fun reloadEmojis() {
            EmojiUtils.loadRecentEmoji()
            recentEmojis.clear()
            recentEmojis.addAll(EmojiUtils.recentEmoji[UserConfig.selectedAccount])
            var itemCount = 0
            var sectionCount = -1
            if (recentEmojis.size > 0) {
                itemCount += recentEmojis.size + 1
                sectionCount++
            }
            var i = 0
            val len = EmojiData.data.size
            while (i < len) {
                itemCount += EmojiData.data[i].size + 1
                sectionCount++
                i++
            }
            stickerDocuments.clear()

            stickersBySection.clear()
            // Drops pack titles from the last reload and keeps the fixed category titles.
            sectionTitles.subList(baseTitleCount, sectionTitles.size).clear()
            val stickerSets = MediaDataController.getInstance(UserConfig.selectedAccount).getStickerPacks(0)
            // itemCount here covers only the emoji sections, so the first pack's header lands at
            // itemCount and its first sticker one past it.
            stickerStartPosition = itemCount + 1
            for (stickerSet in stickerSets) {
                // Archived packs and packs without documents get no section.
                if (!stickerSet.set.archived && stickerSet.documents != null && stickerSet.documents.isNotEmpty()) {

                    sectionCount += 1
                    stickerDocuments.addAll(stickerSet.documents)
                    stickersBySection[sectionCount] = stickerSet.documents
                    val stickersTitle = stickerSet.set.title
                    sectionTitles.add(stickersTitle) // Add sticker set title as a section title
                    itemCount += stickerSet.documents.size + 1
                }
            }
            this.itemCount = itemCount
            notifyDataSetChanged()
        }

        private fun getSectionTitle(section: Int): String {
            if (section < 0) {
                return ""
            }

            // Title 0 belongs to the recent section; without recents the index moves up by one to
            // skip it. Out-of-range sections get an empty title.
            if (recentEmojis.size > 0 && section < sectionTitles.size) {
                return sectionTitles[section]
            } else if (recentEmojis.size <= 0 && section + 1 < sectionTitles.size) {
                return sectionTitles[section + 1]
            }

            return ""
        }

        fun hasRecentEmojis(): Boolean {
            return recentEmojis.isNotEmpty()
        }

        init {
            // Fixed order: the recent title first, then one title per category; baseTitleCount
            // marks where pack titles begin.
            sectionTitles = mutableListOf(
                LocaleController.getString("FrequentlyUsed", R.string.FrequentlyUsed),
                LocaleController.getString("SmileysAndPeople", R.string.SmileysAndPeople),
                LocaleController.getString("AnimalsAndNature", R.string.AnimalsAndNature),
                LocaleController.getString("FoodAndDrink", R.string.FoodAndDrink),
                LocaleController.getString("Sport", R.string.Sport),
                LocaleController.getString("TravelAndPlaces", R.string.TravelAndPlaces),
                LocaleController.getString("Flags", R.string.Flags),
                LocaleController.getString("Symbols", R.string.Symbols),
                LocaleController.getString("Objects", R.string.Objects)
            )
            baseTitleCount = sectionTitles.size




        }
    }

    private class EmojiViewHolder(itemView: View) : ViewHolder(itemView)



    /**
     * Popup content: draws the background, an arrow at selectedX and six variants of
     * selectedEmoji, with the selected tone highlighted.
     */
    private inner class SkinToneBar(context: Context?) : View(context) {
        var selectedEmoji: String? = null
            private set
        private var selectedX = 0
        private var selectedTone = 0
        private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        private val highlightRect = RectF()
        private val backDrawable: Drawable
        private val arrowDrawable: Drawable
        fun selectEmoji(emoji: String?, selectedX: Int) {
            selectedEmoji = emoji
            this.selectedX = selectedX
            paint.color = 0x2F000000
            invalidate()
        }

        fun getSelectedTone(): Int {
            return selectedTone
        }

        fun setSelectedTone(tone: Int) {
            // Redraws only when the tone actually changes, since move events call this repeatedly.
            if (selectedTone == tone) return
            selectedTone = tone
            invalidate()
        }

        override fun onDraw(canvas: Canvas) {
            val width = measuredWidth
            // The background uses a fixed height of 52dp or 60dp rather than the measured height.
            val height = AndroidUtilities.dp((if (AndroidUtilities.isTablet()) 60 else 52).toFloat())
            backDrawable.setBounds(0, 0, width, height)
            backDrawable.draw(canvas)
            arrowDrawable.setBounds(selectedX - AndroidUtilities.dp(9f),
                    AndroidUtilities
                            .dp((if (AndroidUtilities.isTablet()) 51f + 4.5f else 47f + 0.5f)),
                    selectedX + AndroidUtilities.dp(9f),
                    AndroidUtilities
                            .dp(if (AndroidUtilities.isTablet()) 51f + 4.5f + 8f else 47f + 0.5f + 8f))
            arrowDrawable.draw(canvas)
            if (selectedEmoji != null) {
                val margin = AndroidUtilities.dp(9f)
                for (i in 0..5) {
                    // Slot i starts at i*emojiSize + dp(4i+5). At density 3 on a phone, slot 2
                    // starts at 192 + 39 = 231px. This is the same pitch the touch mapping divides
                    // by.
                    var xOffset = i * computeEmojiSize()
                    xOffset += AndroidUtilities
                            .dp((4 * i + 5).toFloat())
                    val yOffset = margin
                    if (selectedTone == i) {
                        highlightRect[xOffset.toFloat(), (yOffset - AndroidUtilities
                                .dpFloat(3.5f).toInt()).toFloat(), (xOffset + computeEmojiSize()).toFloat()] = (yOffset + computeEmojiSize() + AndroidUtilities
                                .dp(3f)).toFloat()
                        canvas.drawRoundRect(highlightRect, AndroidUtilities.dp(4f).toFloat(), AndroidUtilities.dp(4f).toFloat(), paint)
                    }
                    var emoji: String?
                    emoji = when (i) {
                        1 -> EmojiUtils
                                .addColorToCode(selectedEmoji, "\ud83c\udffb")
                        2 -> EmojiUtils
                                .addColorToCode(selectedEmoji, "\ud83c\udffc")
                        3 -> EmojiUtils
                                .addColorToCode(selectedEmoji, "\ud83c\udffd")
                        4 -> EmojiUtils
                                .addColorToCode(selectedEmoji, "\ud83c\udffe")
                        5 -> EmojiUtils
                                .addColorToCode(selectedEmoji, "\ud83c\udfff")
                        else -> selectedEmoji
                    }
                    val drawable = EmojiUtils.getEmojiDrawable(emoji)
                    if (drawable != null) {
                        drawable.setBounds(xOffset, yOffset, xOffset + computeEmojiSize(), yOffset + computeEmojiSize())
                        drawable.draw(canvas)
                    }
                }
            }
        }

        init {
            backDrawable = resources.getDrawable(R.drawable.stickers_back_all)
            arrowDrawable = resources.getDrawable(R.drawable.stickers_back_arrow)
        }
    }

}
