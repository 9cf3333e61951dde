/*
 * A horizontal bot-command menu that sits as a small pill showing only the first command and
 * unfolds into a scrollable row of every command. The second constructor places rightLabel, then
 * the scroll view holding container (unfoldIcon, one item per command, foldIcon), then leftLabel,
 * after init has styled them. toggle, expand and collapse share the expanded and reversed flags,
 * the animators list and collapseSet: they resize the scroll view, swap which end icon or side
 * label is visible, and start staggered per-item animations. Listener hears about selections,
 * expansion and closing, and dispatchTouchEvent keeps horizontal drags inside the row when it can
 * scroll.
 */
package org.normebex.ui.myviews

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.LayoutTransition
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.constraintlayout.utils.widget.ImageFilterView
import org.normebex.messenger.AndroidUtilities
import org.normebex.tgnet.TLRPC2
import org.normebex.ui.ActionBar.Theme
import org.normebex.ui.wallet.view.createBorderedDrawable
import x260ky.m720gs.a2m0t.wz00h.R
import kotlin.math.abs
import kotlin.math.min

class BotFloatMenuView : LinearLayout {
    /**
     * Optional callback; each call site checks it for null first.
     */
    var listener: Listener? = null
    /**
     * Set by expand and collapse. toggle, setReversed and dispatchTouchEvent read it.
     */
    private var expanded = false
    /**
     * Picks which side label shows when expanded and which end icon shows when folded.
     */
    private var reversed = false
    /**
     * Raw screen coordinates from the last ACTION_DOWN, compared against in ACTION_MOVE; the
     * public getters and setters expose them.
     */
    private var touchStartX = 0f
    private var touchStartY = 0f

    var keepOpen = false
    /**
     * One view per command, in the order of the data list; collapse walks a reversed copy.
     */
    private var itemViews: MutableList<BotFloatMenuItemView?> = ArrayList<BotFloatMenuItemView?>()
    private val unfoldIcon: ImageView = ImageView(getContext())
    private val foldIcon: ImageView = ImageView(getContext())
    private val leftLabel: ImageFilterView = ImageFilterView(getContext())
    private val rightLabel: ImageFilterView = ImageFilterView(getContext())
    private val container: LinearLayout = LinearLayout(getContext())
    private val scrollView: HorizontalScrollView = HorizontalScrollView(getContext())
    /**
     * Shared scratch list for expand and collapse, cleared at the start of each.
     */
    private var animators: MutableList<Animator?> = ArrayList<Animator?>()
    /**
     * The running collapse animation, kept so expand can cancel it.
     */
    private var collapseSet: AnimatorSet? = null
    /**
     * The second argument is half the scroll view height in each state: 25dp for the 50dp expanded
     * row, 20dp for the 40dp folded pill.
     */
    private val expandedBackground: GradientDrawable =
        createBorderedDrawable(Theme.getColor("key_chat_bot_menu_bg"), AndroidUtilities.dp(25f).toFloat())
    private val collapsedBackground: GradientDrawable =
        createBorderedDrawable(Theme.getColor("key_chat_bot_menu_bg"), AndroidUtilities.dp(20f).toFloat())

    /**
     * Delegates to the two-argument constructor, so the fields and init block are ready before
     * this body adds the children.
     */
    constructor(context: Context, data: MutableList<TLRPC2.BotCommandInfo>) : this(context, null as AttributeSet?) {
        addView(rightLabel)
        container.addView(unfoldIcon)
        var i = 0
        val size = data.size
        while (i < size) {
            val info = data.get(i)
            val v = BotFloatMenuItemView(context, info)
            // Only the first command starts at position 1 and visible; every later one starts at
            // position 2 and hidden.
            if (i != 0) {
                v.setPosition(2)
                v.hide()
            } else {
                v.setPosition(1)
                v.show()
            }
            // Each listener captures its own info, so a tap reports the command of that item.
            v.setOnClickListener(OnClickListener {
                if (listener != null) {
                    listener!!.onItemSelected(info)
                }
            })
            // Must follow setOnClickListener, which makes the view clickable again; while items
            // are not clickable, taps fall through to container and toggle the menu.
            v.setClickable(false)
            itemViews.add(v)
            container.addView(v)
            i++
        }
        container.addView(foldIcon)
        scrollView.addView(container)
        addView(scrollView)
        // Added last, so this label sits after the scroll view in the row.
        addView(leftLabel)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    /**
     * Only acts when expanded with more than four items, because expand caps the width at four
     * items and only then can the row scroll. DOWN claims the gesture, MOVE keeps it while the
     * drag is mostly horizontal, and UP or CANCEL hands it back. Both branches still dispatch
     * normally.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (expanded && itemViews.size > 4) {
            when (ev.getAction()) {
                MotionEvent.ACTION_DOWN -> {
                    touchStartX = ev.getRawX()
                    touchStartY = ev.getRawY()
                    getParent().requestDisallowInterceptTouchEvent(true)
                }

                MotionEvent.ACTION_UP -> getParent().requestDisallowInterceptTouchEvent(false)
                MotionEvent.ACTION_MOVE -> {
                    val deltaX = touchStartX - ev.getRawX()
                    val deltaY = touchStartY - ev.getRawY()
                    // For example, a drag of 30px sideways and 10px down keeps the gesture; 10px
                    // sideways and 30px down releases it so the parent can scroll vertically.
                    if (abs(deltaX) > abs(deltaY)) {
                        getParent().requestDisallowInterceptTouchEvent(true)
                    } else {
                        getParent().requestDisallowInterceptTouchEvent(false)
                    }
                }

                MotionEvent.ACTION_CANCEL -> getParent().requestDisallowInterceptTouchEvent(
                    false
                )
            }
            return super.dispatchTouchEvent(ev)
        } else {
            return super.dispatchTouchEvent(ev)
        }
    }

    init {
        this.setOrientation(HORIZONTAL)
        this.setGravity(Gravity.CENTER_VERTICAL)

        container.setOrientation(HORIZONTAL)
        container.setGravity(Gravity.CENTER_VERTICAL)
        container.setOnClickListener(View.OnClickListener { v: View? ->
            toggle()
        })

        scrollView.setHorizontalScrollBarEnabled(false)
        scrollView.setBackground(collapsedBackground)
        scrollView.setOverScrollMode(OVER_SCROLL_NEVER)
        this.setGravity(Gravity.CENTER_VERTICAL)
        scrollView.setPadding(AndroidUtilities.dp(10f), 0, AndroidUtilities.dp(10f), 0)
        scrollView.setLayoutParams(
            LayoutParams(
                LayoutParams.WRAP_CONTENT,
                AndroidUtilities.dp(40f)
            )
        )


        // One LayoutTransition instance serves all three layouts, so any setDuration call through
        // one of them changes all three.
        val layoutTransition = LayoutTransition()
        this.setLayoutTransition(layoutTransition)
        container.setLayoutTransition(layoutTransition)
        scrollView.setLayoutTransition(layoutTransition)

        // Both side labels fold the menu.
        leftLabel.setOnClickListener(View.OnClickListener { view: View? ->
            collapse()
        })
        rightLabel.setOnClickListener(View.OnClickListener { view: View? ->
            collapse()
        })

        unfoldIcon.setImageDrawable(
            Theme.getTintedDrawable(
                Theme.getColor("key_chat_bot_menu_icon"),
                R.drawable.icon_auxiliaryrobot_unfold
            )
        )
        unfoldIcon.setLayoutParams(
            LayoutParams(
                AndroidUtilities.dp(26f),
                AndroidUtilities.dp(20f)
            )
        )
        unfoldIcon.setPadding(0, 0, AndroidUtilities.dp(6f), 0)

        foldIcon.setImageDrawable(
            Theme.getTintedDrawable(
                Theme.getColor("key_chat_bot_menu_icon"),
                R.drawable.icon_auxiliaryrobot_fold
            )
        )
        foldIcon.setLayoutParams(
            LayoutParams(
                AndroidUtilities.dp(26f),
                AndroidUtilities.dp(20f)
            )
        )
        foldIcon.setPadding(AndroidUtilities.dp(6f), 0, 0, 0)
        // Starts hidden because a new menu is not reversed, so unfoldIcon is the one shown.
        foldIcon.setVisibility(View.GONE)

        leftLabel.setImageDrawable(
            Theme.getTintedDrawable(
                Theme.getColor("key_chat_bot_menu_text"),
                R.drawable.icon_auxiliaryrobot_fold
            )
        )
        leftLabel.setLayoutParams(
            LayoutParams(
                AndroidUtilities.dp(40f),
                AndroidUtilities.dp(40f)
            )
        )
        (leftLabel.getLayoutParams() as LayoutParams).setMargins(
            AndroidUtilities.dp(5f), 0, AndroidUtilities.dp(5f), 0
        )
        leftLabel.setSaturation(1f)
        leftLabel.setBackgroundColor(Theme.getColor("key_chat_bot_menu_bg"))
        leftLabel.setScaleType(ImageView.ScaleType.CENTER)
        // Side labels stay hidden until expand shows one of them.
        leftLabel.setVisibility(View.GONE)

        rightLabel.setImageDrawable(
            Theme.getTintedDrawable(
                Theme.getColor("key_chat_bot_menu_text"),
                R.drawable.icon_auxiliaryrobot_unfold
            )
        )
        rightLabel.setLayoutParams(
            LayoutParams(
                AndroidUtilities.dp(40f),
                AndroidUtilities.dp(40f)
            )
        )
        (rightLabel.getLayoutParams() as LayoutParams).setMargins(
            AndroidUtilities.dp(5f), 0, AndroidUtilities.dp(5f), 0
        )
        rightLabel.setSaturation(1f)
        rightLabel.setBackgroundColor(Theme.getColor("key_chat_bot_menu_bg"))
        rightLabel.setScaleType(ImageView.ScaleType.CENTER)
        rightLabel.setVisibility(View.GONE)
    }


    fun toggle() {
        if (this.expanded) {
            this.collapse()
        } else {
            this.expand()
        }
    }

    /**
     * Swaps which side label shows (expanded) or which end icon shows (folded). The shared
     * transition runs at 100ms for the swap and is left at 300ms afterwards, whatever it was
     * before.
     */
    fun setReversed(reversed: Boolean) {
        if (this.reversed == reversed) {
            return
        }
        container.getLayoutTransition().setDuration(100)
        this.reversed = reversed
        if (this.expanded) {
            if (reversed) {
                rightLabel.setVisibility(View.VISIBLE)
                leftLabel.setVisibility(View.GONE)
            } else {
                rightLabel.setVisibility(View.GONE)
                leftLabel.setVisibility(View.VISIBLE)
            }
        } else if (reversed) {
            foldIcon.setVisibility(View.VISIBLE)
            unfoldIcon.setVisibility(View.GONE)
        } else {
            foldIcon.setVisibility(View.GONE)
            unfoldIcon.setVisibility(View.VISIBLE)
        }
        container.getLayoutTransition().setDuration(300)
    }

    /**
     * Uses a slower 600ms transition. It shows the end icon again, shrinks the scroll view back to
     * wrap by 40dp, and plays each item's collapse animation. The collapsed background is restored
     * only when the whole set ends.
     */
    private fun collapse() {
        this.getLayoutTransition().setDuration(600)
        this.animators.clear()
        val animatorSet = AnimatorSet()
        collapseSet = animatorSet
        var collapseDelay: Long = 0
        if (this.reversed) {
            rightLabel.setVisibility(View.GONE)
            foldIcon.setVisibility(View.VISIBLE)
        } else {
            leftLabel.setVisibility(View.GONE)
            unfoldIcon.setVisibility(View.VISIBLE)
        }
        var tmp = scrollView
        tmp.getLayoutParams().width = LayoutParams.WRAP_CONTENT
        tmp.getLayoutParams().height = AndroidUtilities.dp(40f)
        // Collapse from the last item back towards the first; the first item starts at once
        var tempItemViews: List<BotFloatMenuItemView?> = this.itemViews.reversed()
        for (broadcastMessageView2 in tempItemViews) {
            broadcastMessageView2!!.setClickable(false)
            val reverse = broadcastMessageView2.animateCollapse(this.reversed)
            // With three items the reversed walk gives the third item 0ms, the second 100ms, and
            // the first, at position 1, 0ms instead of 200ms.
            if (broadcastMessageView2.getPosition() == 1.toByte()) {
                reverse.setStartDelay(0)
            } else {
                reverse.setStartDelay(collapseDelay)
            }
            collapseDelay += 100
            this.animators.add(reverse)
        }
        // Cleared before the animations run, so a toggle during them expands again.
        this.expanded = false

        animatorSet.playTogether(this.animators)
        animatorSet.start()
        // Items past the first are marked gone as soon as the animations start.
        for (hiddenView in this.itemViews) {
            if (hiddenView!!.getPosition() == 2.toByte()) {
                hiddenView.setVisibility(View.GONE)
            }
        }
        // Added after start(), but it still receives the end of this run.
        animatorSet.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animationToNext: Animator) {
            }

            override fun onAnimationEnd(animationToNext: Animator) {
                scrollView.setBackground(collapsedBackground)
            }

            override fun onAnimationCancel(animationToNext: Animator) {
            }

            override fun onAnimationRepeat(animationToNext: Animator) {
            }
        })
        // Called right away, not after the animation finishes.
        if (this.listener != null) {
            this.listener!!.onClose()
        }
    }

    /**
     * Sizes the row for at most four items: 6 items give dp(4*44+20) = dp(196) wide, and 2 items
     * give dp(108). It then starts every item's expand animation at 0, 100, 200ms and so on, and
     * makes the items clickable so taps reach the listener instead of toggling.
     */
    private fun expand() {
        this.getLayoutTransition().setDuration(300)
        this.animators.clear()
        // Must come before the expanded background is set. A cancelled AnimatorSet still reports
        // onAnimationEnd, and the collapse listener would restore the collapsed background.
        collapseSet?.cancel()
        collapseSet = null
        val animatorSet = AnimatorSet()
        var collapseDelay: Long = 0
        var tmp = scrollView
        tmp.getLayoutParams().width =
            AndroidUtilities.dp(min(4, this.itemViews.size) * 44 + 20f)
        tmp.setBackground(this.expandedBackground)
        tmp.getLayoutParams().height = AndroidUtilities.dp(50f)
        tmp.setPadding(AndroidUtilities.dp(10f), 0, AndroidUtilities.dp(10f), 0)
        if (this.reversed) {
            foldIcon.setVisibility(View.GONE)
            rightLabel.setVisibility(View.VISIBLE)
        } else {
            unfoldIcon.setVisibility(View.GONE)
            leftLabel.setVisibility(View.VISIBLE)
        }
        for (broadcastMessageView2 in this.itemViews) {
            val reverse: ValueAnimator = broadcastMessageView2!!.animateExpand(this.reversed)
            reverse.setStartDelay(collapseDelay)
            collapseDelay += 100
            this.animators.add(reverse)
            broadcastMessageView2.setClickable(true)
        }
        // Set without waiting for the animations, matching collapse.
        this.expanded = true
        animatorSet.playTogether(this.animators)
        animatorSet.start()
        // Also fires immediately, as soon as the animations are started.
        if (this.listener != null) {
            this.listener!!.onExpand()
        }
    }

    /**
     * Implemented by the owner of the menu. onItemSelected only fires from an item that is
     * clickable, which is while expanded.
     */
    interface Listener {
        fun onItemSelected(command: TLRPC2.BotCommandInfo)
        fun onExpand()
        fun onClose()
    }

    /**
     * These accessors read and overwrite the ACTION_DOWN coordinates that the next ACTION_MOVE
     * measures its drag against.
     */
    fun getTouchStartX(): Float {
        return this.touchStartX
    }

    fun getTouchStartY(): Float {
        return this.touchStartY
    }

    fun setTouchStartX(touchStartX: Float) {
        this.touchStartX = touchStartX
    }

    fun setTouchStartY(touchStartY: Float) {
        this.touchStartY = touchStartY
    }

    /**
     * Can only open the menu. It does not check expanded, so calling it on an open menu restarts
     * the expand animations and fires onExpand again.
     */
    fun expandIf(toggleByLongClick: Boolean) {
        if (toggleByLongClick) {
            this.expand()
        }
    }
}
