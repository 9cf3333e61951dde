package org.normebex.ui.main

import android.animation.ValueAnimator
import android.graphics.Rect
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.animation.doOnEnd
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.normebex.logstatistic.StatisticLogger
import org.normebex.messenger.AndroidUtilities
import org.normebex.messenger.DiscoveryAppletsData
import org.normebex.messenger.DiscoveryConfig
import org.normebex.messenger.DiscoveryNearByData
import org.normebex.messenger.DiscoveryRobotsData
import org.normebex.messenger.DiscoveryStickerData
import org.normebex.messenger.LocaleController
import org.normebex.messenger.MessagesController
import org.normebex.messenger.NotificationCenter
import org.normebex.messenger.UserConfig
import org.normebex.messenger.ad.AdDetailInfo
import org.normebex.messenger.openMomentPage
import org.normebex.messenger.openMomentPageForApp
import org.normebex.ui.ActionBar.Theme
import org.normebex.ui.NearbyPeopleActivity
import org.normebex.ui.components.common.RecyclerListView
import org.normebex.ui.components.shadowlayout.ShadowLayout
import org.normebex.ui.moment.ui.MomentsSendActivity
import org.normebex.ui.moment.ui.MomentFragment
import org.normebex.ui.nearby.ui.SetGenderFragment
import org.normebex.ui.ptactivities.MainActivity_V2
import x260ky.m720gs.a2m0t.wz00h.R

class DiscoveryView : MainPanelView(), NotificationCenter.NotificationCenterDelegate {

    private var discoveryMode: Int = 0

    // Header 容器（放 RecyclerView）
    private var adContainer: FrameLayout? = null

    // 发现顶部横滑 RecyclerView
    private var recyclerView: RecyclerView? = null
    private var layoutManager: LinearLayoutManager? = null

    // 列表 Adapter
    private var adapter: RecyclerListView.SelectionAdapter? = null

    // Header 中的横滑 Adapter
    private var momentAdapter: DiscoveryAdapter? = null
    private var headerAdapter: AppletsAdapter? = null
    private var robotsAdapter: RobotsAdapter? = null
    private var stickerAdapter: StickerAdapter? = null

    private var spacingDecoration: SpacingDecoration? = null

    private var adCallback: DiscoveryConfig.AdCallback? = null

    private var discoveryAd: AdDetailInfo? = null

    private val tag = "DiscoveryView"

    /**
     * This is read once at construction, so a later account switch does not change which account
     * this view queries.
     */
    private val accountId = UserConfig.selectedAccount

    // -------------------------------------------------------------------------
    // 动态布局 Position
    // -------------------------------------------------------------------------
    private var rowCount: Int = 0
    private var style: Int = 0
    private var addStickerRow: Int = -1
    private var extraRow: Int = -1
    private var nearbyRow: Int = -1
    private var stickerRow: Int = -1
    private var vclubRow: Int = -1
    private var cameraItemId: Int = 0
    private var nearbyItemPosition: Int = 0
    private var collectItemId: Int = 0
    private var botSquareItemId: Int = 0
    private var appMarketRow: Int = -1
    private var gameCenterRow: Int = -1
    private var miniProgramRow: Int = -1
    private var momentRow: Int = -1
    private var botRow: Int = -1
    private var footerRow: Int = -1
    private var addStickerItemId: Int = 0

    // -------------------------------------------------------------------------
    // 显隐状态
    // -------------------------------------------------------------------------
    private var adLoaded: Boolean = false
    private var sectionsVisible: Boolean = false
    private var showBot: Boolean = false
    private var showSticker: Boolean = false

    private var fansXEnabled: Boolean = false
    private var miniProgramEnabled: Boolean = false
    private var nearbyEnabled: Boolean = false
    private var momentEnabled: Boolean = false
    private var appMarketEnabled: Boolean = false
    private var vclubEnabled: Boolean = false
    private var gameCenterEnabled: Boolean = false
    private var gameLiveEnabled: Boolean = false

    private var nearbyPeopleShown: Boolean = false
    private var miniProgramShown: Boolean = false
    private var momentsShown: Boolean = false
    private var appMarketShown: Boolean = false
    private var vclubShown: Boolean = false
    private var gameCenterShown: Boolean = false
    private var liveStreamingShown: Boolean = false
    private var fansXShown: Boolean = false

    // 展开状态缓存
    private var expandedStates: MutableMap<Int, Boolean> = mutableMapOf()

    private val nearByItems = mutableListOf<DiscoveryNearByData>()  // 附近列表数据源
    private val appletItems = mutableListOf<DiscoveryAppletsData>()
    private val robotItems = mutableListOf<DiscoveryRobotsData>()
    private val stickerItems = mutableListOf<DiscoveryStickerData>()

    private lateinit var listView: RecyclerListView
    private var emptyContainer: FrameLayout? = null

    // Adds spacing to the right of every item except the last one
    class SpacingDecoration(var spacingPx: Int) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            val pos = parent.getChildAdapterPosition(view)
            // With no adapter the comparison is false and spacing is applied. With itemCount 0 it
            // compares against -1, which matches NO_POSITION.
            if (pos == parent.adapter?.itemCount?.minus(1)) return
            outRect.right = spacingPx
        }
    }

    // =========================================================================
    // Header（动态）
    // =========================================================================
    private fun createMomentHeader() {
        adContainer = FrameLayout(context)
        View.inflate(context, R.layout.item_discovery_moment, adContainer)

        var expend = false
        var scrollState = 0
        val tvMomentTip = adContainer?.findViewById<TextView>(R.id.tv_moment_tip)
        adContainer?.findViewById<View>(R.id.shadowStartView)
        val shadowMot = adContainer?.findViewById<ShadowLayout>(R.id.shadow_mot)
        val smallMomentsView = adContainer?.findViewById<ImageView>(R.id.smallMomentsView)
        val lineMoments = adContainer?.findViewById<View>(R.id.line_moments)
        if (lineMoments != null) {
            val drawable = GradientDrawable()
            drawable.setColor(Theme.getColor("key_dayffffff_night3c3c3e"))
            // GradientDrawable reads x/y radius pairs in the order top-left, top-right,
            // bottom-right, bottom-left.
            drawable.cornerRadii = floatArrayOf(
                AndroidUtilities.dpf2(17f), AndroidUtilities.dpf2(17f),
                0F, 0F,
                AndroidUtilities.dpf2(17f), 0F,
                0F, 0F
            )
            lineMoments.background = drawable
        }
        tvMomentTip?.text = LocaleController.getString("createDynamic", R.string.createDynamic)
        tvMomentTip?.setTextColor(Theme.getColor("key_day666666_nightbbbbbb"))
        adContainer?.findViewById<LinearLayout>(R.id.add_moment)?.setOnClickListener {
            activity.presentFragment(MomentsSendActivity(Bundle()))
        }

        // 200 ms per direction.
        val expandAnimator = ValueAnimator.ofFloat(0f, 1f)
        expandAnimator.duration = 200

        // The shadow is always hidden when the animation ends. After a collapse it comes back 100
        // ms later.
        expandAnimator.doOnEnd {
            shadowMot?.visibility = View.GONE
            if (!expend) {
                AndroidUtilities.runOnUIThreadDelayed({
                    shadowMot?.visibility = View.VISIBLE
                }, 100)
            }
        }
        // Moves and scales the small moments icon between its collapsed and expanded state
        expandAnimator.addUpdateListener {
            // One 0→1 animator serves both directions. While collapsing, the fraction is mirrored
            // so values run from expanded back to collapsed.
            val animatedFraction = if (expend) it.animatedFraction else 1 - it.animatedFraction
            if (recyclerView != null) {
                // The first argument works out to -3 dp (65 - 12 - 50).
                val translationX = (((-(AndroidUtilities.dpf2(65f) - AndroidUtilities.dpf2(12f) - AndroidUtilities.dpf2(50f))) - 0f) * animatedFraction + 0f)
                // The first argument works out to -24 dp (97 - 23 - 50).
                val translationY = (((-(AndroidUtilities.dpf2(97f) - AndroidUtilities.dpf2(23f) - AndroidUtilities.dpf2(50f))) - 0f) * animatedFraction + 0f)
                smallMomentsView?.translationX = translationX
                smallMomentsView?.translationY = translationY
                val layoutParams = smallMomentsView?.layoutParams
                val minSize = AndroidUtilities.dpf2(26f)
                // The size goes from 26 dp at fraction 0 to 50 dp at 1, for example 38 dp at 0.5.
                // toInt truncates.
                val size = (AndroidUtilities.dpf2(50f) - minSize) * animatedFraction + minSize
                layoutParams?.width = size.toInt()
                layoutParams?.height = size.toInt()
                smallMomentsView?.layoutParams = layoutParams
                momentAdapter?.setExpandProgress(animatedFraction)
            }
        }

        //点击动态跳转朋友圈列表
        adContainer?.findViewById<View>(R.id.line_moments)?.setOnClickListener {
            StatisticLogger.report(1)
            activity.presentFragment(MomentFragment(Bundle()))
        }
        recyclerView = adContainer?.findViewById(R.id.rcy_moment)
        val momentLayoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        recyclerView?.layoutManager = momentLayoutManager
        momentAdapter = DiscoveryAdapter()
        recyclerView?.adapter = momentAdapter
        recyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            //显示moment
            private fun showMoment(
                discoveryView: DiscoveryView,
                shadowMot: ShadowLayout?,
                smallMomentsView: ImageView?
            ) {
                discoveryView.momentAdapter?.setActive(true)
                discoveryView.momentAdapter?.onShown()
                shadowMot?.visibility = View.VISIBLE
                smallMomentsView?.visibility = View.VISIBLE
            }

            //隐藏moment
            private fun hideMoment(
                discoveryView: DiscoveryView,
                shadowMot: ShadowLayout?,
                smallMomentsView: ImageView?
            ) {
                discoveryView.momentAdapter?.setActive(false)
                discoveryView.momentAdapter?.onHidden()
                shadowMot?.visibility = View.GONE
                smallMomentsView?.visibility = View.GONE
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val layoutManager = this@DiscoveryView.recyclerView?.layoutManager
                if (layoutManager is LinearLayoutManager) {
                    val lastCompletelyVisibleItemPosition =
                        layoutManager.findLastCompletelyVisibleItemPosition()
                    // With an empty list both sides are -1, so an empty list counts as scrolled to
                    // the end.
                    if (lastCompletelyVisibleItemPosition == layoutManager.itemCount - 1) {
                        // Expand only on a user or fling scroll (state not idle), and only once
                        // per visit to the end. The expend flag keeps the animator from restarting
                        // on every scroll callback.
                        if (!expend && scrollState != 0) {
                            expend = true
                            expandAnimator.start()
                        }
                        // Idle-state callbacks, such as those after a layout pass, only toggle
                        // visibility and never animate.
                        if (scrollState == 0) {
                            AndroidUtilities.runOnUIThread {
                                hideMoment(
                                    this@DiscoveryView,
                                    shadowMot,
                                    smallMomentsView
                                )
                            }
                        }
                    } else {
                        // Leaving the end collapses once. The update listener reads expend to
                        // choose the direction.
                        if (expend) {
                            expend = false
                            expandAnimator.start()
                        }
                        if (scrollState == 0) {
                            AndroidUtilities.runOnUIThread {
                                showMoment(
                                    this@DiscoveryView,
                                    shadowMot,
                                    smallMomentsView
                                )
                            }
                        }
                    }
                }
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // 0 is RecyclerView.SCROLL_STATE_IDLE. onScrolled compares against it.
                scrollState = newState
            }
        })

        // Keeps the parent from intercepting touches while the horizontal list is touched
        recyclerView?.addOnItemTouchListener(object : RecyclerView.OnItemTouchListener {
            override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {}

            // Returning false leaves every event with the child items. This only stops the parent
            // from stealing horizontal drags between DOWN and UP/CANCEL.
            override fun onInterceptTouchEvent(rv: RecyclerView, event: MotionEvent): Boolean {
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        // recyclerView here is the DiscoveryView field, not the rv parameter.
                        val rcy = recyclerView
                        val parent = rcy?.parent
                        parent?.requestDisallowInterceptTouchEvent(true)
                    }
                    // Release on CANCEL as well as UP, or the parent stays unable to intercept
                    // after an aborted gesture.
                    MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                        val rcy = recyclerView
                        val parent = rcy?.parent
                        parent?.requestDisallowInterceptTouchEvent(false)
                    }
                }
                return false
            }

            override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {}
        })

    }

    private fun refreshItemAt(position: Int) {
        // Notifying the adapter while RecyclerView computes a layout throws IllegalStateException,
        // so that case is posted to run after the pass. Otherwise the whole list is refreshed, not
        // just this position.
        if (listView.isComputingLayout) {
            listView.post { notifyItemChangedAt(position) }
        } else {
            refreshAdapter()
        }
    }

    private fun notifyItemChangedAt(position: Int) {
        adapter?.notifyItemChanged(position)
    }

    // Refreshes the list now, or retries after 10 ms while a layout pass is running
    private fun refreshAdapter() {
        // This retries when adLoaded is true as well as during layout. sectionsVisible marks a
        // queued retry, so only one 10 ms callback is pending at a time. The retry repeats every
        // 10 ms until both conditions clear.
        if (!listView.isComputingLayout && !adLoaded) {
            sectionsVisible = false
            AndroidUtilities.runOnUIThread { notifyAdapterChanged() }
        } else if (!sectionsVisible) {
            sectionsVisible = true
            AndroidUtilities.runOnUIThreadDelayed({ refreshAfterDelay() }, 10)
        }
    }

    private fun notifyAdapterChanged() {
        adapter?.notifyDataSetChanged()
    }

    private fun refreshAfterDelay() {
        // Clear the pending flag before re-entering refreshAdapter, or it would neither refresh
        // nor queue another retry.
        sectionsVisible = false
        refreshAdapter()
    }

    // =========================================================================
    // 计算Position
    // =========================================================================
    private fun computeLayoutPositions() {
        if (AndroidUtilities.restrictedMode) {
            // Restricted mode forces both fansX flags off on every recompute, whatever was set
            // before.
            fansXEnabled = false
            fansXShown = false
        }
        rowCount = 0
        extraRow = -1
        addStickerRow = -1
        // The postfix rowCount++ hands out positions in this order and skips hidden rows. For
        // example, moments shown, mini program hidden and nearby shown give momentRow 0 and
        // nearbyRow 1. Hidden rows stay -1.
        momentRow = if (momentEnabled && momentsShown) rowCount++ else -1
        miniProgramRow = if (miniProgramEnabled && miniProgramShown) rowCount++ else -1
        nearbyRow = if (nearbyEnabled && nearbyPeopleShown) rowCount++ else -1
        botRow = if (showBot) rowCount++ else -1
        appMarketRow = if (appMarketEnabled && appMarketShown) rowCount++ else -1
        vclubRow = if (vclubEnabled && vclubShown) rowCount++ else -1
        stickerRow = if (showSticker) rowCount++ else -1
        gameCenterRow = if (gameCenterEnabled && gameCenterShown) rowCount++ else -1
        // The footer depends only on momentEnabled, not momentsShown, so it can be the only row
        // left.
        footerRow = if (momentEnabled) rowCount++ else -1

        // The empty view is shown when at most one row is left
        if (rowCount <= 1) {
            emptyContainer?.visibility = View.VISIBLE
        } else {
            emptyContainer?.visibility = View.GONE
        }

        val spacing = computeItemSpacing()
        val decoration = spacingDecoration
        // The decoration is built once and then updated in place, so repeated calls never stack
        // spacing.
        if (decoration == null) {
            spacingDecoration = SpacingDecoration(spacing)
        } else {
            decoration.spacingPx = spacing
        }
    }

    /** True when a birthday is set and more than 567648000 s (18 * 365 days) have passed since it. */
    private fun isUnderage(): Boolean {
        val userFull = MessagesController.getInstance(accountId).userFull
        val birthday = userFull?.userDetailInfo?.birthday ?: 0L
        // Both sides are in seconds, so birthday is epoch seconds and 0 means unset. 567648000 is
        // 18 * 365 * 86400 with no leap days, so the check turns true four or five days before the
        // 18th calendar anniversary.
        return birthday != 0L && System.currentTimeMillis() / 1000 - birthday - 567648000 > 0L
    }

    private fun openDiscoveryMomentPage(mainActivity: MainActivity_V2) {
        openMomentPage(mainActivity)
    }

    private fun openMomentPageWithAd(mainActivity: MainActivity_V2) {
        // smallapp is passed as null when no adCallback is set.
        openMomentPageForApp(mainActivity, null, adCallback?.smallapp, 2, null)
    }

    /** Hides the nearby "new" badge and opens SetGenderFragment when the user's nearby state is 2, else the nearby page. */
    private fun setupBannerItems() {
        // findViewByPosition returns null when that item is not laid out. The badge then stays as
        // it is while navigation still happens.
        val itemView = layoutManager?.findViewByPosition(nearbyItemPosition)
        val newText = itemView?.findViewById<TextView>(R.id.nearbyNewText)
        newText?.visibility = View.GONE
        val userFull = activity.messagesController.userFull
        if (userFull?.userDetailInfo?.nearbyState == 2) {
            activity.presentFragment(SetGenderFragment())
        } else {
            activity.presentFragment(NearbyPeopleActivity())
        }
    }

    /** 初始化 applets 数据 */
    private fun buildAppletItems() {
        // Clear first so repeated calls replace the list instead of growing it. It always ends
        // with six identical entries.
        appletItems.clear()
        repeat(6) {
            appletItems.add(DiscoveryAppletsData("200", "签名"))
        }
        headerAdapter?.notifyDataSetChanged()
    }
}
