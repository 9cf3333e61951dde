package org.normebex.ui.main

import android.content.SharedPreferences
import android.graphics.Rect
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import java.util.ArrayList
import java.util.Timer
import org.normebex.CollectMessage
import org.normebex.messenger.AndroidUtilities
import org.normebex.messenger.DiscoveryAppletsData
import org.normebex.messenger.DiscoveryGameCenterData
import org.normebex.messenger.DiscoveryGameLiveData
import org.normebex.messenger.DiscoveryMoment
import org.normebex.messenger.DiscoveryNearByData
import org.normebex.messenger.DiscoveryRobotsData
import org.normebex.messenger.DiscoveryStickerData
import org.normebex.messenger.LocaleController
import org.normebex.messenger.MessagesController
import org.normebex.messenger.NotificationCenter
import org.normebex.messenger.OrderApi
import org.normebex.messenger.ad.AdDetailInfo
import org.normebex.messenger.ad.AdManager
import org.normebex.messenger.browser.BrowserLauncher
import org.normebex.ui.ActionBar.Theme
import org.normebex.ui.Adapters.AdAdapter
import org.normebex.ui.banner.Banner
import org.normebex.ui.components.LayoutHelper
import org.normebex.ui.components.common.RecyclerListView
import org.normebex.ui.fans.FansXAgentWeb
import org.normebex.ui.fans.FansXSettings
import org.normebex.ui.miniProgram.MiniProgramAdData
import org.normebex.ui.ptactivities.MainActivity_V2
import org.normebex.ui.wallet.viewModel.AdsVisibilityViewModel
import report.AdReportEvent
import x260ky.m720gs.a2m0t.wz00h.R

/**
 * Discovery panel of the main activity. Section flags come from the account's preferences once, at
 * construction, and the panel receives NotificationCenter events as a delegate.
 */
class DiscoveryView(mainActivity: MainActivity_V2) : MainPanelView(mainActivity), NotificationCenter.NotificationCenterDelegate {
    private var adCallback: OrderApi.AdCallback? = null
    private var bannerHeight2 = 0f
    private var bannerHeight = -1
    private var bannerLoaded = false
    private var bannerPosition = -1
    private var bannerRow = -1
    private var bannerView: Banner<AdDetailInfo, AdAdapter>? = null
    private val cacheKey: String = "DiscoveryView"
    private var discoveryAd: AdDetailInfo? = null
    private var adContainer: FrameLayout? = null
    private var adContainer2: FrameLayout? = null
    private var emptyContainer: FrameLayout? = null
    private var emptyImage: ImageView? = null
    private var emptyText: TextView? = null
    private var emptyLayoutParams: ViewGroup.LayoutParams? = null
    private var adImage: ImageView? = null
    private var momentAdapter: DiscoveryAdapter? = null
    private var momentList: ArrayList<DiscoveryMoment>? = null
    private var momentsLoaded = false
    private var momentLastUid = 0
    private var miniProgramEnabled = false
    private var miniProgramView: MiniProgramAdData? = null
    private var gameCenterAdapter: EnterNowAdapter? = null
    private var headerAdapter: HeaderAdapter? = null
    private var gameLiveAdapter: ItemAdapter? = null
    private var robotsAdapter: DiscoveryStickerListener? = null
    private var appletListener: AppletTouchListener? = null
    private var liveListener: SpacingHolder? = null
    private val accountId: Int
    private var scanPosition = -1
    private var nearbyEnabled = false
    private var nearbyPeopleShown = false
    private var momentEnabled = false
    private var showUserMoment = false
    private var gameCenterEnabled = false
    private var vclubEnabled = false
    private var liveStreamingShown = false
    private var gameLiveEnabled = false
    private var knockKnockEnabled = false
    private var botMallEnabled = false
    private var emptyPosition = -1
    private var botMallPosition = -1
    private var chatItemId = -1
    private var botPosition = -1
    private var adPosition = -1
    private var collectItemId = -1
    private var cameraItemId = -1
    private var adSlotIndex = -1
    private var botSquareItemId = -1
    private lateinit var walletViewModel: AdsVisibilityViewModel

    private var preferences: SharedPreferences? = null
    private var preferencesEditor: SharedPreferences.Editor? = null
    private var lastRefreshTime = 0L
    private var refreshTimer: Timer? = null
    private val clickTracker = CollectMessage.ClickTracker()
    private val collectCallback = CollectMessage.CollectCallback()
    private var firstLoad = true
    private var itemDecoration: RecyclerView.ItemDecoration? = null
    private var lastVisible = -1
    private var discoveryMode = 0
    private var arrowViews: MutableMap<Int, ImageView> = mutableMapOf()
    private var expandedStates: MutableMap<Int, Boolean> = mutableMapOf()
    private var defaultMode = 1
    private val nearByItems = mutableListOf<DiscoveryNearByData>()
    private var hallRow = -1
    private val columnCount = 3
    private var emptyRow = -1
    private val gameCenterItems = mutableListOf<DiscoveryGameCenterData>()
    private val appletItems = mutableListOf<DiscoveryAppletsData>()
    private val robotItems = mutableListOf<DiscoveryRobotsData>()
    private val stickerItems = mutableListOf<DiscoveryStickerData>()
    private var gameLiveData: List<DiscoveryGameLiveData> = ArrayList()
    private var addStickerRow = -1
    private var gameCenterRow = -1
    private var botRow = -1
    private var footerRow = -1
    private var firstCompleteItem = -1
    private var lastItemCount = -1
    private lateinit var listView: RecyclerListView
    private var adapter: RecyclerListView.SelectionAdapter? = null
    private var discoveryMode2 = 1
    private var loadedCount = 0
    private var knockKnockRow = -1
    private lateinit var scrollView: NestedScrollView
    private var adLoaded = false
    private lateinit var coordinatorLayout: CoordinatorLayout
    private lateinit var fansXWeb: FansXAgentWeb
    private var bottomOffset = -1
    private var recyclerView: RecyclerView? = null
    private var showStory = true
    private var spacingDecoration: SpacingDecoration? = null
    private var showScan = true
    private var layoutManager: LinearLayoutManager? = null
    private var showBot = true
    private var appMarketEnabled = true
    private var fansXShown = false
    private var fansXEnabled = false
    private var showWallet = false
    private var sectionsVisible = false
    private var gameCenterShown = false
    private var appletShown = false
    private var liveLoading = false
    private var callback: ActionListener? = null
    private var gameCenterLoaded = false

    private var screenWidthDp = 0f
    private var expanded = true


    init {
        accountId = mainActivity.accountId
        val statusBarHeight = mainActivity.systemBarHelper.statusBarHeight
        // Top padding equals the status bar height so the content starts below the status bar
        // rather than under it.
        setPadding(0, statusBarHeight, 0, 0)
        preferences = mainActivity.getConfig().preferences
        preferencesEditor = preferences?.edit()

        // Each flag below is false when its key is absent or when there are no preferences at all.
        showBot = preferences?.getBoolean("showBot", false) ?: false
        appMarketEnabled = preferences?.getBoolean("appMarketSwitch", false) ?: false
        showWallet = preferences?.getBoolean("showWallet", false) ?: false
        liveLoading = preferences?.getBoolean("wallet_enabled_v2", false) ?: false
        knockKnockEnabled = preferences?.getBoolean("discovery_knockknock", false) ?: false
        miniProgramEnabled = preferences?.getBoolean("enableMiniprogram", false) ?: false
        nearbyEnabled = preferences?.getBoolean("enableNearby", false) ?: false
        momentEnabled = preferences?.getBoolean("enableMomment", false) ?: false
        momentLastUid = preferences?.getInt("momentLastUid", 0) ?: 0
        gameCenterEnabled = preferences?.getBoolean("enableGameCenter", false) ?: false
        vclubEnabled = preferences?.getBoolean("vclubEnabled", false) ?: false
        gameLiveEnabled = preferences?.getBoolean("gameliveEnabled", false) ?: false
        botMallEnabled = preferences?.getBoolean("showBotMall", false) ?: false
        gameCenterLoaded = preferences?.getBoolean("showMarket", false) ?: false
        appletShown = preferences?.getBoolean("showApplet", false) ?: false
        nearbyPeopleShown = preferences?.getBoolean("showNearbyPeople", false) ?: false
        showUserMoment = preferences?.getBoolean("showUserMoment", false) ?: false
        gameCenterShown = preferences?.getBoolean("showGameCenter", false) ?: false
        liveStreamingShown = preferences?.getBoolean("showLiveStreaming", false) ?: false
        bannerLoaded = preferences?.getBoolean("showSticker", false) ?: false
        fansXShown = preferences?.getBoolean("showFansX", false) ?: false
        fansXEnabled = preferences?.getBoolean("fansXEnabled", false) ?: false
        showStory = preferences?.getBoolean("showStory", false) ?: false
        showScan = preferences?.getBoolean("showScan", false) ?: false
        // With FansX disabled the mode is forced to 0 and the stored value is ignored. Otherwise
        // the stored mode is used, defaulting to 1.
        discoveryMode2 = if (fansXEnabled) preferences?.getInt("discoveryMode", 1) ?: 1 else 0
        loadModeConfig()


        MessagesController.getInstance(accountId).loadConfig()
        // Publishes the stored unread moment count (0 when absent) and the last moment uid right
        // away.
        NotificationCenter.getInstance(mainActivity.accountId).postNotificationName(
            NotificationCenter.momentUnreadEvent, preferences?.getInt("momentUnreadMessageCount", 0) ?: 0, momentLastUid
        )
        walletViewModel = AdsVisibilityViewModel()

        listView = RecyclerListView(context, null, null).apply {
            isVerticalScrollBarEnabled = false
            overScrollMode = View.OVER_SCROLL_NEVER
            setGlowColor(Theme.getColor("avatar_backgroundActionBarBlue"))

            // Rounded background with a 16dp corner radius, drawn in the theme's item background
            // colour.
            background = GradientDrawable().apply {
                setColor(Theme.getColor("global_item_background"))
                cornerRadius = AndroidUtilities.dp(16f).toFloat()
            }
        }

        emptyContainer = FrameLayout(context)
        emptyImage = ImageView(context)
        emptyText = TextView(context)
        adImage = ImageView(context)

        emptyImage?.setImageResource(R.drawable.icon_discover_default)
        emptyText?.text = LocaleController.getString("NoContent", R.string.NoContent)
        emptyText?.setTextColor(Theme.getColor(Theme.key_emptyText))

        // Gravity 81 is BOTTOM | CENTER_HORIZONTAL, so the image sits above the text with a 16dp
        // bottom margin. -2 is WRAP_CONTENT.
        emptyContainer?.addView(emptyImage, LayoutHelper.createFrame(-2, -2f, 81, 0f, 0f, 0f, 16f))
        emptyContainer?.addView(emptyText, LayoutHelper.createFrame(-2, -2, 81))
        // Gravity 17 centres the empty placeholder within this view.
        addView(emptyContainer, LayoutHelper.createFrame(-2, -2, 17))

        val inflatedView = View.inflate(context, R.layout.discovery_coordinator_layout, null)
        val mainLayout: CoordinatorLayout = inflatedView.findViewById(R.id.main)
        val collapsingToolbarLayout: CollapsingToolbarLayout = inflatedView.findViewById(R.id.toolbar)
        val appBarLayout: AppBarLayout = inflatedView.findViewById(R.id.appBarLayout)
        // A colour of 0 makes the app bar transparent.
        appBarLayout.setBackgroundColor(0)

        // This runs before the container is built because adContainer is added to it just below.
        // It must already be assigned at that point.
        setupLayout()
        val container = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            // -1 is MATCH_PARENT and 48 is TOP. The ad sits above the list with 20dp above it and
            // 10dp below it.
            addView(adContainer, LayoutHelper.createLinear(-1, -2, 48, 0, 20, 0, 10))
            addView(listView, LayoutHelper.createLinear(-1, -2, 48, 0, 0, 0, 0))
        }
        scrollView = NestedScrollView(context, null).apply {
            addView(container)
        }
        // The scrolling content lives inside the collapsing toolbar, so it scrolls together with
        // the app bar.
        collapsingToolbarLayout.addView(scrollView, LayoutHelper.createFrame(-1, -2))
        coordinatorLayout = mainLayout

        // This must come after coordinatorLayout is assigned, because attach() receives it.
        fansXWeb = FansXAgentWeb(context, mainActivity, appBarLayout).apply {
            attach(coordinatorLayout, FansXSettings.getDefault())
            // FansX is active only when it is enabled and the mode equals defaultMode (1). Mode 0
            // from a disabled FansX therefore always leaves it inactive.
            setActive(fansXEnabled && discoveryMode2 == defaultMode)
        }
        addView(coordinatorLayout, LayoutHelper.createFrame(-1, -1))

        val metrics = resources.displayMetrics
        // Converts pixels to dp. For example, 1080px at density 3 gives 360dp.
        screenWidthDp = metrics.widthPixels / metrics.density
        // Banner height uses a 686:180 ratio applied to the width minus 32dp. For example, 360dp
        // gives (360 - 32) * 180 / 686 ≈ 86.06dp.
        bannerHeight2 = (screenWidthDp - 32) * 180 / 686

        // This must run after bannerHeight2 has been computed above.
        setupBanner()

        setMode(discoveryMode2, true)

        listView.setOnItemClickListener { view, position ->
            handleItemClick(mainActivity, this, view, position)
        }
        // The click tracker receives every touch on the list, alongside the item click listener
        // set just above.
        listView.setOnTouchListener(clickTracker)
    }

    // Opens the link of the tapped banner ad.
    private fun onBannerClick(banner: Banner<AdDetailInfo, AdAdapter>, data: Any?, position: Int) {
        // Throws ClassCastException if the banner supplies data that is not an AdDetailInfo.
        BrowserLauncher.openUrl(banner.context, (data as AdDetailInfo).href)
    }

    // Hides the discovery ad, records it as closed and reports the close when the ad has an id.
    private fun onAdCloseClick(view: View) {
        adContainer2?.visibility = View.GONE
        val placement = AdManager.AdPlacement.DISCOVERY_AD
        // When there is no ad or it has no id, the close is still recorded, with an empty id.
        activity.adManager.closeAd(activity.userConfig.clientUserId.toLong(), placement, discoveryAd?.id ?: "")
        updateAdVisibility()
        if (discoveryAd?.id != null) {
            activity.adManager.report(
                AdReportEvent(
                    activity.adManager.reportTag,
                    discoveryAd?.id ?: "",
                    3,
                    activity.userConfig.clientUserId,
                    AdReportEvent.nextId(),
                    placement.ordinal
                )
            )
        }
    }

    /**
     * Adds right-hand spacing after every item except the last, so there is no trailing gap at the
     * end of a row. If the parent has no adapter, no item counts as last and all items get the
     * spacing.
     */
    class SpacingDecoration(private var spacingPx: Int) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            val position = parent.getChildAdapterPosition(view)
            val isLast = (position == parent.adapter?.itemCount?.minus(1))
            if (!isLast) {
                outRect.right = spacingPx
            }
        }

        fun getSpacing(): Int = spacingPx

        /**
         * Only stores the new value and does not relayout. Existing items keep their old offsets
         * until the decorations are next measured.
         */
        fun setSpacing(spacingPx: Int) {
            this.spacingPx = spacingPx
        }
    }

    interface ActionListener {
        fun onAction()
    }

}
