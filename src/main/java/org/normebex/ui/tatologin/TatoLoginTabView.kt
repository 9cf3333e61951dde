/*
 * Builds a login screen whose header of tab icons, indicator dots and title sits above an
 * endlessly wrapping ViewPager2 of login pages. The pager's adapter repeats four page slots, two
 * per logical tab, over a huge position range, and turns each position into a logical tab. Page
 * selection, tab clicks and horizontal drags in the header all go through selectTab, which redraws
 * the header. The two copies of each form copy their state to each other on every change. Submits
 * and clicks from the pages are forwarded to the public callback properties.
 */
package org.normebex.ui.tatologin

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import x260ky.m720gs.a2m0t.wz00h.R
import org.normebex.messenger.AndroidUtilities
import org.normebex.ui.components.BaseFrameLayout

class TatoLoginTabView(context: Context) : BaseFrameLayout(context) {
    /**
     * Ties one persistent page view to the logical tab it shows; several slots may share a tab.
     */
    private data class PageSlot(val logicalTab: Int, val page: LoginTab)

    // Endless paging: positions wrap around the slot list.
    private class TabPagerAdapter(private val slots: List<PageSlot>) : RecyclerView.Adapter<TabPagerAdapter.PageViewHolder>() {
        inner class PageViewHolder(view: View) : RecyclerView.ViewHolder(view)

        /**
         * Middle of the range, rounded down to a multiple of the slot count so it maps to slot 0:
         * with 4 slots, 1073741823 - 3 = 1073741820.
         */
        val startPosition: Int = Int.MAX_VALUE / 2 - (Int.MAX_VALUE / 2) % slots.size

        fun getTabAt(position: Int): Int = slots[position % slots.size].logicalTab

        /**
         * Looks outward one step at a time, checking forward before backward, and returns the
         * first position showing targetTab. From 1073741820 (slot 0, TAB_LEFT), TAB_CENTER is
         * found at +1. If no slot holds the tab, the position is returned unchanged.
         */
        fun findNearestPosition(currentPosition: Int, targetTab: Int): Int {
            for (distance in 1..slots.size) {
                if (getTabAt(currentPosition + distance) == targetTab) return currentPosition + distance
                if (getTabAt(currentPosition - distance) == targetTab) return currentPosition - distance
            }
            return currentPosition
        }

        override fun getItemCount(): Int = Int.MAX_VALUE
        /**
         * Each slot is its own view type, so each holder is built around that slot's single page
         * view.
         */
        override fun getItemViewType(position: Int): Int = position % slots.size
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PageViewHolder {
            // A view can have only one parent, so the page is detached from wherever it was before
            // being handed to the new holder.
            val page = slots[viewType].page.view
            (page.parent as? ViewGroup)?.removeView(page)
            page.layoutParams = RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.MATCH_PARENT)
            return PageViewHolder(page)
        }

        override fun onBindViewHolder(holder: PageViewHolder, position: Int) {
            // Pages are persistent instances.
        }
    }

    var onPhoneChanged: ((String, String) -> Unit)? = null
    var onCodeChanged: ((String) -> Unit)? = null
    var onUrlClick: ((String) -> Unit)? = null
    var onNext: (() -> Unit)? = null
    var onBack: (() -> Unit)? = null
    private var currentPosition = 0

    private val phoneTabLeft = EmailLoginView(context)
    private val phoneTabRight = EmailLoginView(context)
    private val codeTabLeft = TatoPhonePageView(context)
    private val codeTabRight = TatoPhonePageView(context)
    private val revealTab = MoreLoginView(context)
    private val phoneTabs = listOf(phoneTabLeft, phoneTabRight)
    private val codeTabs = listOf(codeTabLeft, codeTabRight)
    private val tabOrder = listOf(TAB_LEFT, TAB_CENTER)
    /**
     * Tabs alternate across the slots, so the pages on either side of any page are different view
     * instances of the other tab.
     */
    private val pageSlots = listOf(
        PageSlot(TAB_LEFT, phoneTabLeft),
        PageSlot(TAB_CENTER, codeTabLeft),
        PageSlot(TAB_LEFT, phoneTabRight),
        PageSlot(TAB_CENTER, codeTabRight),
    )

    init {
        View.inflate(context, R.layout.view_tato_login_tab, this)
    }

    private val tabLeft: LinearLayout = findViewById(R.id.tab_left)
    private val tabCenter: LinearLayout = findViewById(R.id.tab_center)
    private val tabRight: LinearLayout = findViewById(R.id.tab_right)
    private val leftIcon: ImageView = findViewById(R.id.iv_tab_left)
    private val centerIcon: ImageView = findViewById(R.id.iv_tab_center)
    private val rightIcon: ImageView = findViewById(R.id.iv_tab_right)
    private val dotLeft: View = findViewById(R.id.dot_0)
    private val dotCenter: View = findViewById(R.id.dot_1)
    private val dotRight: View = findViewById(R.id.dot_2)
    private val titleView: TextView = findViewById(R.id.tv_tab_title)
    private val subtitleView: TextView = findViewById(R.id.tv_tab_subtitle)
    private val viewPager: ViewPager2 = findViewById(R.id.view_pager)

    var currentTab: Int = TAB_LEFT
        private set

    /**
     * Picks the instance whose icon, title and tip the header shows; unknown ids fall back to the
     * phone page.
     */
    private fun getPageFor(tab: Int): LoginTab {
        return when (tab) {
            TAB_LEFT -> phoneTabLeft
            TAB_CENTER -> codeTabLeft
            TAB_RIGHT -> revealTab
            else -> phoneTabLeft
        }
    }

    private fun selectTab(tab: Int) {
        currentTab = tab
        // With two tabs the left slot is hidden: the centre shows the selected tab and the right
        // shows the other. For tab LEFT, index 0 gives hiddenTab = tabOrder[1] = CENTER.
        if (tabOrder.size == 2) {
            val hiddenTab = tabOrder[(tabOrder.indexOf(tab) + 1) % tabOrder.size]
            tabLeft.visibility = View.INVISIBLE
            centerIcon.setImageResource(getPageFor(tab).iconRes)
            centerIcon.isSelected = true
            rightIcon.setImageResource(getPageFor(hiddenTab).iconRes)
            rightIcon.isSelected = false
        } else {
            tabLeft.visibility = View.VISIBLE
            val index = tabOrder.indexOf(tab)
            // Adding size before the modulo keeps the index non-negative when the selected tab is
            // first.
            val leftTab = tabOrder[(index - 1 + tabOrder.size) % tabOrder.size]
            val rightTab = tabOrder[(index + 1) % tabOrder.size]
            leftIcon.setImageResource(getPageFor(leftTab).iconRes)
            leftIcon.isSelected = false
            rightIcon.setImageResource(getPageFor(rightTab).iconRes)
            rightIcon.isSelected = false
            centerIcon.setImageResource(getPageFor(tab).iconRes)
            centerIcon.isSelected = true
        }
        val selectedIconSize = AndroidUtilities.dp(72f)
        val idleIconSize = AndroidUtilities.dp(36f)
        listOf(leftIcon, centerIcon, rightIcon).forEach { icon ->
            icon.layoutParams.apply {
                // Size follows the isSelected flag set just above: 72 dp for the selected icon, 36
                // dp for the others.
                width = if (icon.isSelected) selectedIconSize else idleIconSize
                height = width
            }.also(icon::setLayoutParams)
        }
        val activeDotWidth = AndroidUtilities.dp(20f)
        val inactiveDotWidth = AndroidUtilities.dp(4f)
        val dotHeight = AndroidUtilities.dp(4f)
        val activeDotColor = Color.parseColor("#8C8C8C")
        val inactiveDotColor = Color.parseColor("#CDCDCD")
        listOf(dotLeft, dotCenter, dotRight).forEachIndexed { index, dot ->
            dot.visibility = if (index < tabOrder.size) View.VISIBLE else View.GONE
            if (index < tabOrder.size) {
                val isActive = tabOrder[index] == tab
                dot.layoutParams.apply {
                    width = if (isActive) activeDotWidth else inactiveDotWidth
                    height = dotHeight
                }.also(dot::setLayoutParams)
                dot.background = GradientDrawable().apply {
                    if (isActive) {
                        cornerRadius = AndroidUtilities.dp(2f).toFloat()
                        setColor(activeDotColor)
                    } else {
                        shape = GradientDrawable.OVAL
                        setColor(inactiveDotColor)
                    }
                }
            }
        }
        val currentPage = getPageFor(tab)
        titleView.text = currentPage.title
        subtitleView.text = currentPage.tip
    }

    companion object {
        private const val DEBUG_ENABLED = false
        private const val NO_LIMIT = Int.MAX_VALUE
        const val TAB_LEFT = 0
        const val TAB_CENTER = 1
        const val TAB_RIGHT = 2
    }

    /**
     * Copies the changed form into every other copy. The identity check keeps the source from
     * restoring its own state.
     */
    private fun syncPhoneState(source: EmailLoginView) {
        val state = source.formState
        phoneTabs.forEach { tab -> if (tab !== source) tab.restoreState(state) }
    }

    private fun syncCodeState(source: TatoPhonePageView) {
        val state = source.getState()
        codeTabs.forEach { tab -> if (tab !== source) tab.restoreState(state) }
    }

    init {
        phoneTabs.forEach { tab ->
            tab.onEmailSubmit = { onCodeChanged?.invoke(it) }
            tab.onUrlClick = { onUrlClick?.invoke(it) }
            tab.onFormChanged = { syncPhoneState(tab) }
        }
        codeTabs.forEach { page ->
            page.onSubmit = { phone, code -> onPhoneChanged?.invoke(phone, code) }
            page.onCountryClick = { onNext?.invoke() }
            page.onUrlClick = { onUrlClick?.invoke(it) }
            page.onChanged = { syncCodeState(page) }
        }
        revealTab.onMoreClick = { onBack?.invoke() }
        val pagerAdapter = TabPagerAdapter(pageSlots)
        viewPager.adapter = pagerAdapter
        (viewPager.getChildAt(0) as? RecyclerView)?.setItemViewCacheSize(0)
        // Starting mid-range leaves room to swipe either way; the same value is stored so
        // resetCurrentPage and moveToTab begin in agreement with the pager.
        currentPosition = pagerAdapter.startPosition
        viewPager.setCurrentItem(currentPosition, false)
        viewPager.isUserInputEnabled = true
        viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageScrollStateChanged(state: Int) {
                // Each time scrolling settles, the page now on screen is told it was shown.
                if (state == ViewPager2.SCROLL_STATE_IDLE) resetCurrentPage()
            }

            override fun onPageSelected(position: Int) {
                // Stored so later tab jumps can search outward from the visible position.
                currentPosition = position
                selectTab(pagerAdapter.getTabAt(position))
            }
        })
        tabLeft.setOnClickListener(::onLeftClick)
        tabCenter.setOnClickListener(::onCenterClick)
        tabRight.setOnClickListener(::onRightClick)
        // With only two tabs the third dot stays hidden; selectTab applies the same rule.
        dotRight.visibility = if (tabOrder.size > 2) View.VISIBLE else View.GONE
        selectTab(TAB_LEFT)
    }

    private fun onLeftClick(v: View) {
        // With two tabs the left slot is invisible, so its clicks do nothing.
        if (tabOrder.size > 2) {
            moveToTab(tabOrder[(tabOrder.indexOf(currentTab) - 1 + tabOrder.size) % tabOrder.size])
        }
    }

    private fun onCenterClick(v: View) {
    }

    private fun onRightClick(v: View) {
        // Cycles forward through tabOrder; with two tabs this toggles between them.
        moveToTab(tabOrder[(tabOrder.indexOf(currentTab) + 1) % tabOrder.size])
    }

    fun setCountry(code: String, name: String, shortName: String) {
        codeTabs.forEach { it.setCountry(code, name, shortName) }
    }

    fun setCode(code: String) {
        codeTabs.forEach { it.setCountryByCode(code) }
    }

    fun resetCurrentPage() {
        // Maps the virtual position back to its slot, the same way the adapter does.
        pageSlots[currentPosition % pageSlots.size].page.onShown()
    }

    fun moveToTab(tab: Int) {
        // Ids not in tabOrder, such as TAB_RIGHT, and the tab already shown are ignored.
        if (tab !in tabOrder || currentTab == tab) return
        // Ends any header drag still in progress before the pager jumps.
        if (viewPager.isFakeDragging) viewPager.endFakeDrag()
        val pagerAdapter = viewPager.adapter as? TabPagerAdapter ?: return
        // Jumps to the nearest copy of the tab rather than a fixed one, so the pager stays near
        // where it was.
        val target = pagerAdapter.findNearestPosition(currentPosition, tab)
        selectTab(tab)
        currentPosition = target
        viewPager.setCurrentItem(target, false)
    }

    /**
     * Y of the last ACTION_DOWN; it decides whether the rest of the gesture is treated as a header
     * drag.
     */
    private var touchY = 0f

    private val gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        // Acts only for gestures that began above the pager. distanceX is the previous position
        // minus the current one, so its negation moves the pages with the finger.
        override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
            if (touchY >= viewPager.top) {
                return false
            }
            if (!viewPager.isFakeDragging) {
                viewPager.beginFakeDrag()
            }
            viewPager.fakeDragBy(-distanceX)
            return true
        }

    })

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (ev.action == MotionEvent.ACTION_DOWN) {
            touchY = ev.y
        }

        // Touches starting in the header feed the gesture detector and still reach the children,
        // so header clicks keep working. Returning true keeps the whole gesture coming to this
        // view, and lifting or cancelling ends the fake drag.
        if (touchY < viewPager.top) {
            gestureDetector.onTouchEvent(ev)
            if ((ev.action == MotionEvent.ACTION_UP || ev.action == MotionEvent.ACTION_CANCEL) && viewPager.isFakeDragging) {
                viewPager.endFakeDrag()
            }

            super.dispatchTouchEvent(ev)
            return true
        }

        return super.dispatchTouchEvent(ev)
    }
}
