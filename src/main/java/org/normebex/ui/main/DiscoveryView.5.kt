package org.normebex.ui.main

import android.content.Context
import android.content.SharedPreferences
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import x260ky.m720gs.a2m0t.wz00h.R
import java.util.Timer
import org.normebex.CollectMessage.CollectBlock
import org.normebex.CollectMessage.CollectGroup
import org.normebex.logstatistic.StatisticLogger
import org.normebex.messenger.AndroidUtilities
import org.normebex.messenger.DiscoveryGameLiveData
import org.normebex.messenger.DiscoveryRobotsData
import org.normebex.messenger.GameLiveHelper
import org.normebex.messenger.LocaleController
import org.normebex.messenger.MessagesController
import org.normebex.messenger.NotificationCenter
import org.normebex.messenger.ad.AdDetailInfo
import org.normebex.messenger.ad.AdImageLoaderHolder
import org.normebex.ui.ActionBar.Theme
import org.normebex.ui.components.BackupImageView
import org.normebex.ui.components.common.RecyclerListView
import org.normebex.ui.fans.FansXAgentWeb
import org.normebex.ui.miniProgram.MiniProgramReporter
import org.normebex.ui.miniProgram.activity.MiniProgramCenterFragment

class DiscoveryView(context: Context) : MainPanelView(context), NotificationCenter.NotificationCenterDelegate {

    private var discoveryMode2 = 0
    private var defaultMode = 0
    private var momentEnabled = false
    private var showUserMoment = false
    private var loadedCount = 0
    private val accountId: Int
    private var discoveryAd: AdDetailInfo? = null
    private var nearbyEnabled = false
    private var momentAdapter: DiscoveryAdapter? = null
    private var adapter: RecyclerListView.SelectionAdapter? = null
    private var layoutManager: LinearLayoutManager? = null
    private var miniProgramEnabled = false
    private var appletShown = false
    private var callback: ActionListener? = null
    private var spacingDecoration: SpacingDecoration? = null
    private var adContainer: FrameLayout? = null
    private var adContainer2: FrameLayout? = null
    private var emptyText: TextView? = null
    private var refreshTimer: Timer? = null
    private var lastVisible = 0
    private var appMarketEnabled = false

    private var bottomOffset = 0
    private var emptyRow = 0
    private var bannerHeight2 = 0f
    private var headerAdapter: HeaderAdapter? = null
    private var addStickerRow = 0
    private var botSquareItemId = 0
    private var emptyLayoutParams: ViewGroup.LayoutParams? = null
    private var cameraItemId = 0
    private var bannerRow = 0
    private var extraRow = 0
    private var chatItemId = 0
    private var preferencesEditor: SharedPreferences.Editor? = null

    private val collectCallback: CollectGroup
    private val clickTracker: CollectBlock
    private var listLine = 0
    private var momentLastUid = 0
    private val robotItems: List<DiscoveryRobotsData>

    private lateinit var listView: RecyclerListView
    private lateinit var scrollView: NestedScrollView
    private lateinit var coordinatorLayout: CoordinatorLayout
    private lateinit var fansXWeb: FansXAgentWeb

    /**
     * Called on every applied mode change, after the mode is stored.
     */
    interface ActionListener {
        fun onAction()
    }

    /**
     * Adds right spacing between horizontal items. The spacing can be changed later through
     * setSpacing.
     */
    class SpacingDecoration(private var spacing: Int) : RecyclerView.ItemDecoration() {
        fun getSpacing(): Int = spacing
        fun setSpacing(value: Int) { spacing = value }

        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            val position = parent.getChildAdapterPosition(view)
            val adapter = parent.adapter
            // No spacing after the last item
            if (!(adapter != null && position == adapter.itemCount - 1)) {
                outRect.right = spacing
            }
        }
    }

    /**
     * This only records which mode counts as horizontal. The layout changes on the next setMode
     * call.
     */
    fun setHorizontalMode(mode: Int) {
        defaultMode = mode
    }

    fun setMode(mode: Int, force: Boolean) {
        // Returns early when the mode is unchanged. Pass force to reapply layout, adapter and the
        // stored preference anyway.
        if (discoveryMode2 == mode && !force) {
            return
        }
        discoveryMode2 = mode
        // The mode is written synchronously with commit before the layout changes. Nothing is
        // stored when no editor is set.
        preferencesEditor?.putInt("discoveryMode", mode)?.commit()
        callback?.onAction()
        if (discoveryMode2 == defaultMode) {
            adContainer?.visibility = GONE
            fansXWeb.setHorizontalLayout(true)
            listView.setLayoutManager(LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false))
            // Removing before adding keeps the decoration attached once. RecyclerView accepts the
            // same decoration twice, which would double the right-hand spacing after repeated mode
            // switches.
            listView.removeItemDecoration(spacingDecoration!!)
            listView.addItemDecoration(spacingDecoration!!)
            // The horizontal list runs edge to edge. The vertical list gets 16 dp side padding
            // instead.
            coordinatorLayout.setPadding(0, 0, 0, 0)
            applyScrollPadding(scrollView, true)
            adapter = LiveTouchListener()
        } else {
            // The ad container shows only when both moment flags are set and the mode equals
            // loadedCount, the value returned by getPrimaryMode.
            adContainer?.visibility = if (momentEnabled && showUserMoment && discoveryMode2 == loadedCount) VISIBLE else GONE
            fansXWeb.setHorizontalLayout(false)
            listView.setLayoutManager(LinearLayoutManager(context))
            // Vertical mode only removes the decoration, so the spacing applies only to the
            // horizontal list.
            listView.removeItemDecoration(spacingDecoration!!)
            coordinatorLayout.setPadding(AndroidUtilities.dp(16.0f), 0, AndroidUtilities.dp(16.0f), 0)
            applyScrollPadding(scrollView, false)
            adapter = ListAdapter()
        }
        applyModeLayout()
        // The adapter is attached last, after the layout manager and padding for the new mode are
        // in place.
        listView.setAdapter(adapter)
    }

    fun stopTimer() {
        // A cancelled java.util.Timer cannot schedule again. Any later refresh needs a new Timer.
        if (refreshTimer != null) {
            refreshTimer?.cancel()
        }
    }

    fun updateBottomMargin(show: Boolean) {
        // This cast assumes the coordinator's parent is a FrameLayout and throws otherwise.
        emptyLayoutParams = coordinatorLayout.layoutParams as FrameLayout.LayoutParams
        if (!show) {
            // This is false when there is no ad or it has no id. It is true only when the ad
            // manager reports that ad as not closed.
            val hasOpenAd = discoveryAd?.id?.let {
                !mainActivity.getAdManager().isAdClosed(AdImageLoaderHolder.AdPlacement.DISCOVERY_AD, it)
            } ?: false
            // With no open ad, the panel reserves bannerHeight2 at the bottom. Otherwise the
            // margin is cleared.
            if (!hasOpenAd) {
                (emptyLayoutParams as FrameLayout.LayoutParams).bottomMargin = AndroidUtilities.dp(bannerHeight2)
            } else {
                (emptyLayoutParams as FrameLayout.LayoutParams).bottomMargin = 0
            }
        } else {
            (emptyLayoutParams as FrameLayout.LayoutParams).bottomMargin = 0
        }
        // Reassigning the params makes the new bottom margin take effect.
        coordinatorLayout.setLayoutParams(emptyLayoutParams)
    }

    fun updateAdVisibility() {
        // The margin is recomputed only while the second ad container is visible and ads are
        // enabled for this account. Otherwise it is always cleared.
        if (adContainer2 != null && adContainer2!!.visibility == VISIBLE && !MessagesController.getInstance(accountId).adsDisabled) {
            updateBottomMargin(false)
        } else {
            updateBottomMargin(true)
        }
    }

    fun getModeListener(): ActionListener? = callback
    fun getPrimaryMode(): Int = loadedCount
    fun getHorizontalMode(): Int = defaultMode

    override fun onBack() {
        mainActivity.getNotificationCenter().removeObserver(this, NotificationCenter.discoveryConfigUpdated)
        mainActivity.getNotificationCenter().removeObserver(this, NotificationCenter.discoveryRobotsUpdated)
        mainActivity.getNotificationCenter().removeObserver(this, NotificationCenter.discoveryGamesUpdated)
        mainActivity.getNotificationCenter().removeObserver(this, NotificationCenter.discoveryLiveUpdated)
        mainActivity.getNotificationCenter().removeObserver(this, NotificationCenter.discoveryMomentsUpdated)
        mainActivity.getNotificationCenter().removeObserver(this, NotificationCenter.discoveryAdUpdated)
        mainActivity.getNotificationCenter().removeObserver(this, NotificationCenter.miniProgramsUpdated)
        mainActivity.getNotificationCenter().removeObserver(this, NotificationCenter.fansStateUpdated)
        // All discovery observers are removed before the delayed work runs, so no update reaches
        // this view during the 500 ms wait.
        AndroidUtilities.runDelayed({ onBackDelayed() }, 500L)
        mainActivity.getNotificationCenter().removeObserver(this, NotificationCenter.themeUpdated)
    }

    fun getCollectBlock(): CollectBlock = clickTracker
    fun getCollectGroup(): CollectGroup = collectCallback

    private inner class HeaderAdapter : RecyclerListView.SelectionAdapter() {
        override fun isEnabled(holder: RecyclerView.ViewHolder?): Boolean = true

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val layoutParams: RecyclerView.LayoutParams = RecyclerView.LayoutParams(AndroidUtilities.dp(64.0f), AndroidUtilities.dp(90.0f))
            var view = View.inflate(context, R.layout.item_discovery_gamecenter, null)
            layoutParams.leftMargin = AndroidUtilities.dp(16.0f)
            view?.setLayoutParams(layoutParams)
            return CellHolder(view)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val cell = holder as CellHolder
            if (cell.getItemViewType() == 2) {
                cell.getGameCenterImage()?.setBackground(Theme.discoveryMoreDrawable)
                cell.getGameCenterNameText()?.setText(LocaleController.getString("More", R.string.More))
                cell.getGameCenterNameText()?.setTextColor(Theme.getColor("key_day262626_nightffffff"))
                // Tapping "More" marks game-live data as loaded, refetches flags and clears the
                // mini-program badge before opening the center.
                cell.itemView?.setOnClickListener { view ->
                    StatisticLogger.logEvent(6)
                    gameLiveLoaded = true
                    MiniProgramReporter.fetchDiscoveryFlags()
                    NotificationCenter.getInstance(mainActivity.getCurrentAccount())
                        .postNotification(NotificationCenter.miniProgramBadgeUpdated, false)
                    mainActivity.openFragment(MiniProgramCenterFragment())
                }
            } else if (cell.getItemViewType() == 1) {
                // Regular tiles only get their text color here; their image and name are not set
                // in this method.
                cell.getGameCenterNameText()?.setTextColor(Theme.getColor(Theme.colorText))
            }
        }

        /**
         * One slot is reserved for the "More" tile, so an empty list still has a count of 1.
         */
        override fun getItemCount(): Int = gameCenterItems.size + 1

        override fun getItemViewType(position: Int): Int {
            // The tile at position == size is the trailing "More" tile (type 2). For example, 3
            // items give a count of 4: positions 0 to 2 are type 1 and position 3 is type 2.
            val index = gameCenterItems.size - position
            return if (index == 0) 2 else 1
        }
    }

    private inner class EnterNowAdapter : RecyclerListView.SelectionAdapter() {
        override fun isEnabled(holder: RecyclerView.ViewHolder?): Boolean = true

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val layoutParams: RecyclerView.LayoutParams = RecyclerView.LayoutParams(AndroidUtilities.dp(64.0f), AndroidUtilities.dp(90.0f))
            var view = View.inflate(context, R.layout.item_discovery_gamecenter, null)
            layoutParams.leftMargin = AndroidUtilities.dp(16.0f)
            view?.setLayoutParams(layoutParams)
            return CellHolder(view)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val cell = holder as CellHolder
            if (cell.getItemViewType() == 1) {
                cell.getGameCenterImage()?.setBackground(Theme.discoveryEnterDrawable)
                cell.getGameCenterNameText()?.setText(LocaleController.getString("enterNow", R.string.enterNow))
                cell.getGameCenterNameText()?.setTextColor(Theme.getColor("key_day262626_nightffffff"))
                cell.itemView.setOnClickListener { }
            } else if (cell.getItemViewType() == 2) {
                cell.getGameCenterNameText()?.setTextColor(Theme.getColor(Theme.colorText))
            }
        }

        override fun getItemCount(): Int {
            val itemCount = gameCenterItems.size + 1
            return itemCount
        }

        override fun getItemViewType(position: Int): Int {
            // Position 0 is always the enter tile, whatever gameCenterItems holds.
            if (position == 0) {
                return 1
            }
            val count = gameCenterItems.size
            if (count > 0) {
                return 2
            }
            return 0
        }
    }

    private inner class ItemAdapter : RecyclerListView.SelectionAdapter() {
        /**
         * Only positions 0 to 3 and the last (the "more live" tile) are enabled; the rest ignore
         * selection.
         */
        override fun isEnabled(holder: RecyclerView.ViewHolder?): Boolean {
            val position = holder?.getAdapterPosition()
            return ((position != null && position == 0) || (position != null && position == 1)) ||
                    ((position != null && position == 2) || (position != null && position == 3)) ||
                    (position != null && position == itemCount - 1)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            var view: View? = null
            val layoutParams: RecyclerView.LayoutParams = RecyclerView.LayoutParams(AndroidUtilities.dp(118.0f), AndroidUtilities.dp(110.0f))
            when (viewType) {
                1 -> view = View.inflate(context, R.layout.item_discovery_live_emty, null)
                2 -> view = View.inflate(context, R.layout.item_discovery_live, null)
            }
            view?.setLayoutParams(layoutParams)
            return CellHolder(view)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val cell = holder
            when (cell.getItemViewType()) {
                1 -> {
                    val holder2 = (holder as CellHolder).itemView
                    val emptyText = holder2.findViewById<TextView>(R.id.emty_text)
                    val containerView = holder2.findViewById<FrameLayout>(R.id.live_emty_background)
                    emptyText.setText(LocaleController.getString("moreGameLive", R.string.moreGameLive))
                    emptyText.setTextColor(Theme.getColor("dialogTextBlack"))
                }
                2 -> {
                    val holder3 = (cell as CellHolder).itemView
                    val imageView = holder3.findViewById<BackupImageView>(R.id.img_game_live)
                    val titleText = holder3.findViewById<TextView>(R.id.livetitle)
                    val nameText = holder3.findViewById<TextView>(R.id.livepeople)
                    val personText = holder3.findViewById<TextView>(R.id.liveusername)
                    val hotIcon = holder3.findViewById<ImageView>(R.id.hotIcon)
                    val typeIcon = holder3.findViewById<BackupImageView>(R.id.livetype)
                    // Opaque white ARGB. The tint is reapplied on every bind because views are
                    // recycled.
                    hotIcon.setColorFilter(0xffffffff.toInt())
                    // Type 2 occurs only before the last slot, so position is always below
                    // gameLiveData.size here.
                    val data1 = gameLiveData[position]
                    imageView.setCornerRadius(AndroidUtilities.dp(6.0f))
                    imageView.setImageUrl(data1.coverUrl, "110_110", null)
                    titleText.setText(data1.title)
                    nameText.setText(data1.currentHot.toString())
                    personText.setText(data1.nickName)
                    typeIcon.setImageUrl(data1.gameIcon, "30_30", null)
                    holder3.setOnClickListener { view -> onLiveClick(data1) }
                }
            }
        }

        private fun onLiveClick(data: DiscoveryGameLiveData) {
            val gameId = data.id
            // In game-live mode the stream opens directly. Otherwise a warning is shown for that
            // game id.
            if (isGameLiveMode) {
                GameLiveHelper.openGameLive(mainActivity, gameId, reloadListener?.smallapp)
            } else {
                showWarning(gameId)
            }
        }

        override fun getItemCount(): Int = gameLiveData.size + 1

        override fun getItemViewType(position: Int): Int {
            // The last slot is always the "more live" tile. For example, 2 lives give a count of
            // 3: positions 0 and 1 are type 2 and position 2 is type 1.
            if (position == itemCount - 1) return 1
            val count = gameLiveData.size
            return if (count > 0) 2 else 0
        }
    }
}
