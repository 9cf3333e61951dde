/*
 * A FrameLayout holding a horizontal RecyclerView that snaps one page at a time, with an optional
 * CircleIndicator laid over its bottom edge. The adapter and indicator are set through chained
 * setters, and setData refills the adapter, resizes the indicator and jumps to page 0. While
 * running, turn moves current one page on and posts itself again after loopTime milliseconds.
 * After a manual swipe, current takes the page where scrolling settled, so the timer goes on from
 * the page the user left.
 */
package org.normebex.ui.banner

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import org.normebex.messenger.AndroidUtilities
import org.normebex.ui.banner.adapter.BannerBaseAdapter
import org.normebex.ui.banner.indicator.CircleIndicator

/**
 * A paged strip of items (ads) that turns to the next page every loop time while attached, with a
 * dot indicator at its bottom; a tap on a page goes to the banner listener with its item.
 */
class Banner<T, BA : BannerBaseAdapter<T, *>>(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    fun interface OnBannerListener {
        fun onBannerClick(data: Any?, position: Int)
    }

    private val pager = RecyclerView(context)
    private var adapter: BA? = null
    private var indicator: CircleIndicator? = null
    private var listener: OnBannerListener? = null
    /**
     * Milliseconds between turns; a new value applies from the next posting.
     */
    private var loopTime = 3000L
    private var current = 0
    private var running = false
    private val turn = object : Runnable {
        override fun run() {
            val count = adapter?.itemCount ?: 0
            // Wraps around: with 3 pages, current 2 goes to (2 + 1) % 3 = 0. With 0 or 1 page
            // nothing moves, but the timer keeps posting.
            if (count > 1) setCurrent((current + 1) % count)
            // Posts again only while running, so stop() ends the chain even if this run is already
            // in progress.
            if (running) postDelayed(this, loopTime)
        }
    }

    init {
        pager.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        PagerSnapHelper().attachToRecyclerView(pager)
        pager.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // Read only once scrolling stops; when no page is fully in view the position is -1
                // and is ignored.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    val lm = pager.layoutManager as LinearLayoutManager
                    val pos = lm.findFirstCompletelyVisibleItemPosition()
                    if (pos >= 0) {
                        current = pos
                        indicator?.current = pos
                    }
                }
            }
        })
        addView(pager, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    fun setAdapter(adapter: BA): Banner<T, BA> {
        this.adapter = adapter
        // listener is read at tap time, so a listener set after the adapter still receives the
        // taps.
        adapter.onItemClick = { data, position -> listener?.onBannerClick(data, position) }
        pager.adapter = adapter
        indicator?.count = adapter.itemCount
        return this
    }

    fun getAdapter(): BA? = adapter

    fun setIndicator(indicator: CircleIndicator): Banner<T, BA> {
        // An earlier indicator is removed first, so only one is ever shown.
        this.indicator?.let { removeView(it) }
        this.indicator = indicator
        addView(indicator, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
            Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL).apply { bottomMargin = AndroidUtilities.dp(8f) })
        // Sized from the adapter if one is already set; setAdapter sizes the indicator when the
        // calls come in the other order.
        indicator.count = adapter?.itemCount ?: 0
        return this
    }

    fun setIndicatorSpace(space: Int): Banner<T, BA> {
        indicator?.space = space
        return this
    }

    fun setLoopTime(time: Long): Banner<T, BA> {
        loopTime = time
        return this
    }

    fun setOnBannerListener(listener: OnBannerListener): Banner<T, BA> {
        this.listener = listener
        return this
    }

    /** Shows the given items from the first page on. */
    fun setData(datas: List<T>?) {
        adapter?.setDatas(datas)
        indicator?.count = adapter?.itemCount ?: 0
        setCurrent(0)
    }

    fun getCurrentItem(): Int = current

    private fun setCurrent(position: Int) {
        current = position
        indicator?.current = position
        pager.scrollToPosition(position)
    }

    fun start() {
        // Without this guard, a second posting of turn would double the turning speed.
        if (running) return
        running = true
        postDelayed(turn, loopTime)
    }

    fun stop() {
        running = false
        removeCallbacks(turn)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        start()
    }

    override fun onDetachedFromWindow() {
        stop()
        super.onDetachedFromWindow()
    }
}
