package org.normebex.ui.main

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import android.graphics.Rect
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.gson.Gson
import org.normebex.logstatistic.StatisticLogger
import org.normebex.messenger.AndroidUtilities
import org.normebex.messenger.DiscoveryGameLiveData
import org.normebex.messenger.DiscoveryMoment
import org.normebex.messenger.DiscoveryRobotsData
import org.normebex.messenger.NotificationCenter
import org.normebex.messenger.OrderApi
import org.normebex.messenger.MomentsProtoController
import org.normebex.messenger.ad.AdDetailInfo
import org.normebex.messenger.ad.AdManager
import org.normebex.messenger.ad.AdTimelineInfo
import x260ky.m720gs.a2m0t.wz00h.R
import org.normebex.messenger.exoplayer2.util.Log
import org.normebex.tgnet.TLRPC
import org.normebex.ui.Adapters.AdBannerAdapter
import org.normebex.ui.banner.Banner
import org.normebex.ui.banner.indicator.CircleIndicator
import org.normebex.ui.components.Interpolators
import org.normebex.ui.components.LayoutHelper
import org.normebex.ui.components.ResultCallback
import org.normebex.ui.components.common.RecyclerListView
import org.normebex.ui.fans.FansXAgentWeb
import org.normebex.ui.miniProgram.MiniProgramAdData
import org.normebex.ui.miniProgram.MiniProgramReporter
import org.normebex.ui.myviews.DiscoveryStatusHelper
import org.normebex.ui.ptactivities.DiscoverySettingActivity
import org.normebex.ui.wallet.viewModel.AdsVisibilityViewModel

@SuppressLint("ViewConstructor")
class DiscoveryView(context: Context?, currentAccount: Int) : MainPanelView(context, currentAccount), NotificationCenter.NotificationCenterDelegate {
    private val accountId: Int
    private var listView: RecyclerListView
    private var callback: ActionListener? = null
    private var discoveryMode = 0
    private var defaultMode = 2
    private var preferences: SharedPreferences? = null

    private var walletViewModel: AdsVisibilityViewModel

    interface ActionListener {
        fun onAction()
    }

    fun isDefaultMode(): Boolean {
        // defaultMode is 2, so this is true only while mode 2 is selected.
        return discoveryMode == defaultMode
    }

    fun refreshAdapter() {
        // Only the item at position 0 is redrawn.
        adapter?.notifyItemChanged(0)
    }

    class SpacingDecoration(private var spacingPx: Int) : RecyclerView.ItemDecoration() {
        fun setSpacing(px: Int) {
            spacingPx = px
        }

        fun getSpacing(): Int = spacingPx

        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            val position = parent.getChildAdapterPosition(view)
            val lastPosition = parent.adapter?.let { it.itemCount - 1 }
            // The last item gets no right offset, so the row ends flush. With no adapter
            // lastPosition is null, and every item gets the spacing.
            if (position != lastPosition) {
                outRect.right = spacingPx
            }
        }
    }

    private var emptyRow = 0
    private var botRow = 0
    private var addStickerRow = 0
    private var hallRow = 0
    private var collectItemId = 0
    private var scanPosition = 0
    private var adSlotIndex = 0
    private var botMallPosition = 0
    private var lastItemCount = 0
    private var adPosition = 0
    private var maxColumns = 0
    private val cacheKey: String

    private var showWallet = false  //支付
    private var showBot = false
    private val robotItems: List<DiscoveryRobotsData> = ArrayList<DiscoveryRobotsData>()
    private var appMarketEnabled = false
    private var liveLoading = false

    private var fansXEnabled = false
    private var knockKnockEnabled = false
    private var miniProgramEnabled = false
    private var nearbyEnabled = false
    private var momentEnabled = false
    private var gameCenterEnabled = false
    private var vclubEnabled = false
    private var gameLiveEnabled = false

    private var botMallEnabled = false
    private var marketShown = false

    private var gettingMiniProgramRecommendData = false

    private var bannerLoaded = false
    private var fansXShown = false
    private var nearbyPeopleShown = false
    private var showUserMoment = false
    private var momentLastUid = 0
    private var gameCenterShown = false
    private var liveStreamingShown = false
    private var appletShown = false

    private var momentsLoaded = false
    private var momentList: ArrayList<DiscoveryMoment>? = null
    private var momentAdapter: DiscoveryAdapter? = null

    private var gameLiveData: List<DiscoveryGameLiveData> = ArrayList()
    private var gameLiveAdapter: ItemAdapter? = null
    private var layoutManager: LinearLayoutManager? = null
    private var loadedCount = 0
    private var showStory = false
    private var showScan = false
    private var fansXWeb: FansXAgentWeb = FansXAgentWeb()
    private var arrowViews: MutableMap<Int, ImageView> = HashMap()
    private var expandedStates: MutableMap<Int, Boolean> = HashMap()

    private var itemDecoration: RecyclerView.ItemDecoration? = null
    private var headerContainer: FrameLayout? = null
    private var miniProgramAdData: MiniProgramAdData? = null
    private var horizontalListView: RecyclerView? = null
    private var adapter: RecyclerListView.ListAdapter? = null
    private var headerCell: HeaderCell? = null
    private var orderInfo: OrderApi.OrderInfo? = null
    private var bannerView: Banner<AdDetailInfo, AdBannerAdapter>? = null
    private var bannerContainer: FrameLayout? = null
    private var bannerWidth: Float
    private var bannerHeight: Float

    fun setCallback(listener: ActionListener?) {
        callback = listener
    }

    override fun onShow() {
        fansXWeb.getAgentWeb()
            ?.webLifeCycle?.onResume()

    }

    override fun onVisibilityChanged(visible: Boolean) {
        if (visible) {
            StatisticLogger.onDiscoveryShow()
            loadMiniProgramAd()
            // Moments are requested on every show until momentsLoaded becomes true.
            if (!momentsLoaded) {
                loadMoments()
            }
            // Observers get the current state when shown and 0 when hidden.
            activity.getNotificationCenter().postNotification(NotificationCenter.discoveryViewVisibilityChanged, this, DiscoveryStatusHelper.getCurrentState())
        } else {
            activity.getNotificationCenter().postNotification(NotificationCenter.discoveryViewVisibilityChanged, this, 0)
        }
    }

    override fun onHide2() {
        // This list must match every notification the view observes, or the delegate stays
        // registered after hiding.
        activity.getNotificationCenter().removeObserver(this, NotificationCenter.discoveryConfigLoaded)
        activity.getNotificationCenter().removeObserver(this, NotificationCenter.momentUnreadChanged)
        activity.getNotificationCenter().removeObserver(this, NotificationCenter.discoveryEntriesLoaded)
        activity.getNotificationCenter().removeObserver(this, NotificationCenter.collectionUpdated)
        activity.getNotificationCenter().removeObserver(this, NotificationCenter.momentUsersLoaded)
        activity.getNotificationCenter().removeObserver(this, NotificationCenter.discoveryDataChanged)
        activity.getNotificationCenter().removeObserver(this, NotificationCenter.botsUpdated)
        activity.getNotificationCenter().removeObserver(this, NotificationCenter.discoveryListChanged)
        activity.getNotificationCenter().removeObserver(this, NotificationCenter.adConfigLoaded)
    }

    fun reloadFansX() {
        fansXWeb.reload()
    }

    fun openSettings() {
        // The mode dialog is offered only when FansX is enabled. Otherwise the settings screen
        // opens.
        if (fansXEnabled) {
            showModeDialog()
        } else {
            activity.presentFragment(DiscoverySettingActivity())
        }
    }

    fun showModeDialog() {
        val dialog = DiscoveryModeDialog(context, discoveryMode, object : DiscoveryModeDialog.OnModeSelectedListener {
            override fun onModeSelected(mode: Int) {
                setMode(mode)
            }
        })
        activity.showDialog(dialog)
    }

    fun setLastItemCount(count: Int) {
        lastItemCount = count
    }

    // Extra spacing per item so that the 65dp items fill the screen width
    private fun calculateItemSpacing(): Int {
        val widthPixels = AndroidUtilities.displayMetrics.widthPixels
        var columns = widthPixels / AndroidUtilities.dp(65F)
        // Once the screen fits maxColumns or more 65dp items, no extra spacing is added.
        if (columns >= maxColumns) {
            return 0
        }
        // Leftover width after the whole columns plus a 32.5dp margin. On a 380dp screen 5 columns
        // take 325dp, so 380 - 357.5 = 22.5dp is shared out, 4.5dp per column.
        var remaining = widthPixels - AndroidUtilities.dp(columns * 65F + 32.5F)
        // On a 340dp screen 340 - 357.5 = -17.5dp, so one column is dropped. That leaves 47.5dp
        // over 4 columns, about 11.9dp each.
        if (remaining < 0) {
            remaining += AndroidUtilities.dp(65F)
            columns--
        }
        return remaining / columns
    }

    private fun toggleArrow(view: View, position: Int) {
        if (expandedStates.isNotEmpty() && arrowViews.isNotEmpty()) {
            // While expandedStates is non-empty it must hold an entry for every toggled position,
            // or the !! throws. A true state turns the arrow to 180 degrees.
            val rotation = if (expandedStates[position]!!) 180F else 0F
            arrowViews[position]?.animate()
                ?.rotation(rotation)
                ?.setDuration(220L)
                ?.setInterpolator(Interpolators.DEFAULT)
                ?.start()
            expandedStates[collectItemId] = !expandedStates[position]!!
        }
    }

    private fun loadMiniProgramAd() {
        // Only one request runs at a time. The flag clears only inside the callback, so a callback
        // that never arrives blocks every later load.
        if (gettingMiniProgramRecommendData) {
            return
        }
        gettingMiniProgramRecommendData = true
        Log.d(cacheKey, "start getMiniProgramAd")
        MiniProgramReporter.getMiniProgramAd(object : ResultCallback {
            override fun onResult(vararg args: Any?) {
                gettingMiniProgramRecommendData = false
                Log.d(cacheKey, "gettingMiniProgramRecommendData to false")
                // An empty result leaves the current ad row and notification state untouched.
                if (args.isNotEmpty()) {
                    val data = args[0]
                    if (data == null) {
                        Log.d(cacheKey, "args[0] == null")
                        return
                    }
                    // Any non-null value that is not MiniProgramAdData throws here.
                    miniProgramAdData = data as MiniProgramAdData
                    if (miniProgramAdData == null) {
                        Log.d(cacheKey, "miniProgramAdData == null")
                        return
                    }
                    // A missing app_id hides the ad slot. Either way the row is redrawn, and
                    // listeners learn whether an ad is shown.
                    if (miniProgramAdData?.app_id != null) {
                        setMiniProgramAdHidden(false)
                        notifyRowChanged(adSlotIndex)
                        NotificationCenter.getInstance(activity.getCurrentAccount())
                            .postNotification(NotificationCenter.miniProgramAdStateChanged, true)
                    } else {
                        setMiniProgramAdHidden(true)
                        notifyRowChanged(adSlotIndex)
                        NotificationCenter.getInstance(activity.getCurrentAccount())
                            .postNotification(NotificationCenter.miniProgramAdStateChanged, false)
                    }
                }
            }
        })
    }

    private fun initBanner() {
        val banner = Banner<AdDetailInfo, AdBannerAdapter>(context, null).apply {
            setIndicator(CircleIndicator(context))
            setIndicatorSpacing(AndroidUtilities.dpToPx(10))
            setAdapter(DiscoveryBannerAdapter())
            // 15000 ms, so each ad stays on screen for 15 seconds.
            setLoopTime(15000L)
            setOnBannerListener { ad, position -> onBannerItemClick(this, ad, position) }
        }
        bannerView = banner
        val container = FrameLayout(context)
        bannerContainer = container
        // The banner is 32 narrower than bannerWidth, which leaves room at the sides.
        container.addView(bannerView, LayoutHelper.createFrame(bannerWidth.toInt() - 32, bannerHeight.toInt(), 0))
        val closeView = ImageView(context)
        closeView.setImageResource(R.drawable.stickerset_close)
        closeView.setOnClickListener { view -> onBannerCloseClick(view) }
        // The banner stays hidden until adConfigLoaded delivers at least one ad.
        bannerContainer?.setVisibility(GONE)
        // -2 is WRAP_CONTENT and gravity 53 is top|right, so the close button sits in the banner's
        // top-right corner, 4 in from the top and right edges.
        bannerContainer?.addView(closeView, LayoutHelper.createFrameWithMargins(-2, -2F, 53, 0F, 4F, 4F, 0F))
        // Gravity 81 is bottom|center_horizontal, so the banner sits centred at the bottom of the
        // view.
        addView(bannerContainer, LayoutHelper.createFrame(-2, -2, 81))
    }

    override fun didReceivedNotification(id: Int, account: Int, vararg args: Any?) {
        when (id) {
            NotificationCenter.discoveryConfigLoaded -> {
                // Missing keys, or missing preferences, read as false, so every entry stays off
                // until the config turns it on.
                this.showWallet = preferences?.getBoolean("showWallet", false) ?: false
                this.showBot = preferences?.getBoolean("showBot", false) ?: false
                this.appMarketEnabled = preferences?.getBoolean("appMarketSwitch", false) ?: false
                this.liveLoading = preferences?.getBoolean("wallet_enabled_v2", false) ?: false
                this.knockKnockEnabled = preferences?.getBoolean("discovery_knockknock", false) ?: false
                this.miniProgramEnabled = preferences?.getBoolean("enableMiniprogram", false) ?: false
                this.nearbyEnabled = preferences?.getBoolean("enableNearby", false) ?: false
                this.momentEnabled = preferences?.getBoolean("enableMomment", false) ?: false
                this.gameCenterEnabled = preferences?.getBoolean("enableGameCenter", false) ?: false
                this.vclubEnabled = preferences?.getBoolean("vclubEnabled", false) ?: false
                this.gameLiveEnabled = preferences?.getBoolean("gameliveEnabled", false) ?: false
                this.fansXEnabled = preferences?.getBoolean("fansXEnabled", false) ?: false
                // Modes other than 0 apply only when FansX is enabled. A stored mode that is
                // missing reads as 1.
                this.discoveryMode = if (this.fansXEnabled) {
                    preferences?.getInt("discoveryMode", 1) ?: 1
                } else {
                    0
                }

                setMode(discoveryMode, true)

                updateRows()
                updateList()
            }

            NotificationCenter.discoveryEntriesLoaded -> {
                this.botMallEnabled = preferences?.getBoolean("showBotMall", false) ?: false

                this.marketShown = preferences?.getBoolean("showMarket", false) ?: false
                this.appletShown = preferences?.getBoolean("showApplet", false) ?: false
                this.nearbyPeopleShown = preferences?.getBoolean("showNearbyPeople", false) ?: false
                this.showUserMoment = preferences?.getBoolean("showUserMoment", false) ?: false
                this.gameCenterShown = preferences?.getBoolean("showGameCenter", false) ?: false
                this.liveStreamingShown = preferences?.getBoolean("showLiveStreaming", false) ?: false
                this.bannerLoaded = preferences?.getBoolean("showSticker", false) ?: false
                this.fansXShown = preferences?.getBoolean("showFansX", false) ?: false
                this.showStory = preferences?.getBoolean("showStory", false) ?: false
                this.showScan = preferences?.getBoolean("showScan", false) ?: false
                updateRows()
                updateList()
            }

            NotificationCenter.discoveryDataChanged -> {
                updateList()
            }

            NotificationCenter.collectionUpdated -> {
                notifyRowChanged(collectItemId)
            }

            NotificationCenter.botsUpdated -> {
                notifyRowChanged(botRow)
            }

            NotificationCenter.discoveryListChanged -> {
                updateList()
            }

            NotificationCenter.momentUsersLoaded -> {
                if (args.isNotEmpty()) {
                    MomentsProtoController.getInstance(activity.getCurrentAccount())
                        .notifyUsersChanged(args[0] as List<TLRPC.User>)
                }
            }

            NotificationCenter.momentUnreadChanged -> {
                if (args.size >= 2) {
                    // The cast only checks that the first argument is an Int. Its value is not
                    // used.
                    args[0] as Int
                    momentLastUid = args[1] as Int
                    // Redraws the row at loadedCount, so loadedCount must point at the moments
                    // row.
                    notifyRowChanged(loadedCount)
                }
            }

            NotificationCenter.adConfigLoaded -> {
                // This notification must carry at least one argument. Only a non-empty String user
                // id starts loading; other types are ignored.
                val data = args[0]
                if (data is String) {
                    val userId = data
                    if (userId.isNullOrEmpty()) return
                    // Built fresh for each notification and filled inside the callback, so the
                    // banner only gets ads that passed the caching step.
                    val bannerInfoList = ArrayList<AdDetailInfo>()
                    activity.getAdManager().loadAds(userId) { infoDataWrapper: AdTimelineInfo? ->
                        if (infoDataWrapper?.getDiscovery().isNullOrEmpty()) {
                            bannerContainer?.setVisibility(GONE)
                            onBannerChanged()
                            return@loadAds
                        }
                        infoDataWrapper?.discovery?.let {
                            val iterator = it.iterator()
                            while (iterator.hasNext()) {
                                val bannerInfo = iterator.next()
                                setRoomInfo(bannerInfo)
                                val jsonData = Gson().toJson(bannerInfo)
                                val isCached = activity.getAdManager().isAdCached(AdManager.AdPlacement.DISCOVERY_AD, bannerInfo.getId())
                                // An ad that can't be cached hides the banner and stops the loading
                                if (!isCached) {
                                    val result = activity.getAdManager().cacheAd(jsonData, AdManager.AdPlacement.DISCOVERY_AD, bannerInfo.getId())
                                    if (!result) {
                                        bannerContainer?.setVisibility(GONE)
                                        return@loadAds
                                    }
                                }
                                bannerInfoList.add(bannerInfo)
                                // saveAd runs for every ad, including ones that were already
                                // cached.
                                activity.getAdManager().saveAd(jsonData, AdManager.AdPlacement.DISCOVERY_AD, bannerInfo.getId())
                            }
                        }
                        // A caching failure returns before this line, so the banner is never given
                        // a partial list.
                        walletViewModel.setDiscoveryAds(bannerInfoList)
                        bannerView?.setData(bannerInfoList)
                        bannerContainer?.setVisibility(VISIBLE)
                        onBannerChanged()
                    }
                }
            }
        }
    }
}
