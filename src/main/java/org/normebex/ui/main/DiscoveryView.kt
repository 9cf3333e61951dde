/*
 * Builds the discover tab of the main screen. Per-account preference flags decide which entries
 * appear, updateRows turns the shown ones into consecutive list positions, and handleItemClick
 * maps a tapped position back to the page it opens. setMode picks how those positions are drawn:
 * either ListAdapter's vertical tiles, with expandable inner lists and a moments strip, or
 * LiveTouchListener's horizontal icon row. Observers added in onHide2 and removed in onBack
 * re-read the flags when configuration or entry notifications arrive, then recompute the positions
 * and refresh the list. Discovery ads arrive through adConfigLoaded into a banner at the bottom of
 * the view, and its visibility decides the bottom margin that updateBottomMargin keeps free under
 * the coordinator layout, which holds the list and the FansX web page.
 */
package org.normebex.ui.main

import android.Manifest
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.animation.doOnEnd
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.Gson
import java.util.ArrayList
import java.util.Timer
import kotlin.jvm.internal.Ref
import org.normebex.CollectMessage
import org.normebex.CollectMessage.CollectBlock
import org.normebex.CollectMessage.CollectGroup
import org.normebex.CollectMessage.CollectMessageListener
import org.normebex.CollectMessage.CollectMessageTask
import org.normebex.logstatistic.StatRecord14
import org.normebex.logstatistic.StatisticLogger
import org.normebex.messenger.AndroidUtilities
import org.normebex.messenger.DiscoveryAppletsData
import org.normebex.messenger.DiscoveryGameCenterData
import org.normebex.messenger.DiscoveryGameLiveData
import org.normebex.messenger.DiscoveryMoment
import org.normebex.messenger.DiscoveryNearByData
import org.normebex.messenger.DiscoveryRobotsData
import org.normebex.messenger.DiscoveryStickerData
import org.normebex.messenger.ImageReceiver
import org.normebex.messenger.LocaleController
import org.normebex.messenger.MessagesController
import org.normebex.messenger.MomentsProtoController
import org.normebex.messenger.NotificationCenter
import org.normebex.messenger.OrderApi
import org.normebex.messenger.UserConfig
import org.normebex.messenger.UserObject
import org.normebex.messenger.ad.AdDetailInfo
import org.normebex.messenger.ad.AdImageLoaderHolder
import org.normebex.messenger.NotificationDotController
import org.normebex.messenger.ad.AdTimelineInfo
import org.normebex.messenger.browser.BrowserLauncher
import org.normebex.messenger.browser.DrawableUtils
import org.normebex.messenger.exoplayer2.util.Log
import org.normebex.messenger.hide
import org.normebex.messenger.openAdPage
import org.normebex.messenger.openGameLive
import org.normebex.messenger.openMiniProgramCenter
import org.normebex.messenger.openMomentPage
import org.normebex.messenger.openMomentPageForApp
import org.normebex.messenger.openVirtualCurrency
import org.normebex.messenger.show
import org.normebex.tgnet.ConnectionsManager
import org.normebex.tgnet.TLRPC
import org.normebex.ui.ActionBar.AlertDialog2
import org.normebex.ui.ActionBar.Theme
import org.normebex.ui.Adapters.AdAdapter
import org.normebex.ui.BotSquare.BotSquareFragment
import org.normebex.ui.Cells.HeaderCell
import org.normebex.ui.Cells.SpacerView
import org.normebex.ui.ChatActivity
import org.normebex.ui.NearbyPeopleActivity
import org.normebex.ui.Stories.ui.StoriesFragment
import org.normebex.ui.banner.Banner
import org.normebex.ui.banner.indicator.CircleIndicator
import org.normebex.ui.components.AvatarDrawable
import org.normebex.ui.components.BackupImageView
import org.normebex.ui.components.Interpolators
import org.normebex.ui.components.LayoutHelper
import org.normebex.ui.components.ResultCallback
import org.normebex.ui.components.common.RecyclerListView
import org.normebex.ui.components.shadowlayout.ShadowLayout
import org.normebex.ui.fans.FansXAgentWeb
import org.normebex.ui.fans.FansXSettings
import org.normebex.ui.knockknock.MatchActivity
import org.normebex.ui.miniProgram.MiniProgramAdData
import org.normebex.ui.miniProgram.MiniProgramReporter
import org.normebex.ui.miniProgram.MiniProgramUtils
import org.normebex.ui.miniProgram.activity.MiniProgramCenterFragment
import org.normebex.ui.miniProgram.activity.MiniProgramHomeActivity
import org.normebex.ui.moment.messenger.MomentMediaHelper
import org.normebex.ui.moment.ui.MomentDetailFragment
import org.normebex.ui.moment.ui.MomentFragment
import org.normebex.ui.moment.ui.MomentsSendActivity
import org.normebex.ui.myviews.DiscoveryStatusHelper
import org.normebex.ui.myviews.DotCounterView
import org.normebex.ui.nearby.ui.SetGenderFragment
import org.normebex.ui.ptactivities.DiscoverySettingActivity
import org.normebex.ui.ptactivities.MainActivity_V2
import org.normebex.ui.ptactivities.QrScanActivity
import org.normebex.ui.sticker.StickerStoreFragment
import org.normebex.ui.wallet.viewModel.AdsVisibilityViewModel
import org.normebex.ui.walletactivities.WalletFragment
import report.AdReportEvent
import x260ky.m720gs.a2m0t.wz00h.R

class DiscoveryView(mainActivity: MainActivity_V2) : MainPanelView(mainActivity), NotificationCenter.NotificationCenterDelegate {
    /**
     * Set from the live data of the last successful requestGameLiveData call. Its roomlist fills
     * gameLiveData, and its smallapp is passed to the mini program, game live and moments openers.
     * While it is null, requestGameLiveData ignores its 30 s throttle.
     */
    private var adCallback: OrderApi.AdCallback? = null
    /**
     * Banner height in dp, derived from the screen width as (screenWidthDp - 32) * 180 / 686; a
     * 360 dp wide screen gives 328 * 180 / 686 ≈ 86.07 dp. initBanner uses it for the banner's
     * height, and updateBottomMargin converts it to pixels for the margin kept free under the
     * list.
     */
    private var bannerHeight2 = 0f
    private var bannerHeight = -1
    /**
     * Holds the "showSticker" preference rather than a load state; updateRows gives the sticker
     * store row (addStickerRow) a position only while it is true.
     */
    private var bannerLoaded = false
    private var bannerPosition = -1
    private var bannerRow = -1
    /**
     * Ad carousel created in initBanner and filled by the adConfigLoaded handler. onBackDelayed
     * stops it half a second after onBack.
     */
    private var bannerView: Banner<AdDetailInfo, AdAdapter>? = null
    /**
     * Used only as the log tag in loadMiniProgramAd.
     */
    private val cacheKey: String = "DiscoveryView"
    /**
     * Overwritten for every ad the adConfigLoaded handler walks through, so after a load it holds
     * the last ad processed, or the one whose caching failed. onAdCloseClick and
     * updateBottomMargin read its id to close the ad and to ask whether it is still open.
     */
    private var discoveryAd: AdDetailInfo? = null
    /**
     * Frame holding the item_discovery_moment layout, built by createMomentHeader and placed above
     * listView inside the scrolling container. createMomentHeader must therefore run before that
     * container is built.
     */
    private var adContainer: FrameLayout? = null
    /**
     * The same FrameLayout as bannerContainer (both are set in initBanner); updateAdVisibility
     * keeps room under the list only while it is VISIBLE.
     */
    private var adContainer2: FrameLayout? = null
    /**
     * Empty-state frame centred in this view. updateRows shows it when rowCount is at most 1,
     * which means only the always-present "More" row is left.
     */
    private var emptyContainer: FrameLayout? = null
    private var emptyImage: ImageView? = null
    private var emptyText: TextView? = null
    /**
     * Holder reused for coordinatorLayout's layout params in updateBottomMargin. The casts there
     * need FrameLayout.LayoutParams, which coordinatorLayout gets from LayoutHelper.createFrame
     * when init adds it.
     */
    private var emptyLayoutParams: ViewGroup.LayoutParams? = null
    private var adImage: ImageView? = null
    /**
     * Adapter of the horizontal moments strip. createMomentHeader and every bind of ListAdapter's
     * moments row replace it with a new instance, so requestMoments and the expand animations
     * reach only the most recently created strip.
     */
    private var momentAdapter: DiscoveryAdapter? = null
    /**
     * Null until requestMoments succeeds, after which it is replaced rather than appended to.
     * DiscoveryAdapter treats null and empty alike and then shows only its trailing "myCircle"
     * entry.
     */
    private var momentList: ArrayList<DiscoveryMoment>? = null
    /**
     * Set after the first successful moments load. setVisible requests moments only while it is
     * false, so a failed load is retried the next time the tab becomes visible.
     */
    private var momentsLoaded = false
    /**
     * Starts from the "momentLastUid" preference and is replaced by the second argument of each
     * momentUnreadChanged notification; init posts it with momentUnreadEvent.
     */
    private var momentLastUid = 0
    /**
     * Holds "enableMiniprogram"; together with appletShown it decides whether the mini program row
     * (adSlotIndex) gets a position.
     */
    private var miniProgramEnabled = false
    private var miniProgramView: MiniProgramAdData? = null
    /**
     * Each adapter field below holds the instance most recently attached by
     * ListAdapter.onBindViewHolder to a tile's inner rcy_expand list. A new instance is made on
     * every bind, so the fill functions notify only the latest one. This field serves the game
     * center row (botRow).
     */
    private var gameCenterAdapter: EnterNowAdapter? = null
    /**
     * Serves the mini program row (adSlotIndex); it draws the gameCenterItems entries plus a
     * trailing "More" cell.
     */
    private var headerAdapter: HeaderAdapter? = null
    /**
     * Serves the live row (lastItemCount); it draws gameLiveData plus a trailing "more" cell.
     */
    private var gameLiveAdapter: ItemAdapter? = null
    /**
     * Serves the robot mall row (botSquareItemId) as a two-column grid: an entry cell, then
     * robotItems.
     */
    private var robotsAdapter: DiscoveryStickerListener? = null
    /**
     * Serves the nearby row (nearbyItemPosition): an entry cell, then nearByItems.
     */
    private var appletListener: AppletTouchListener? = null
    /**
     * Serves the sticker store row (addStickerRow): an entry cell, then stickerItems.
     */
    private var liveListener: StickerListener? = null
    /**
     * Account of the main activity, fixed at construction; used for the controllers, the clock in
     * click logging and the adult check.
     */
    private val accountId: Int
    /**
     * Position of the wallet row, given only while showWallet and liveLoading are both true; a tap
     * opens WalletFragment.
     */
    private var scanPosition = -1
    private var nearbyEnabled = false
    /**
     * Holds "showNearbyPeople" and is re-read on discoveryEntriesLoaded; the nearby row needs both
     * this flag and nearbyEnabled.
     */
    private var nearbyPeopleShown = false
    /**
     * Holds "enableMomment"; together with showUserMoment it gives momentPosition, the row that
     * ListAdapter draws as the moments header.
     */
    private var momentEnabled = false
    private var showUserMoment = false
    /**
     * Holds "enableGameCenter"; together with gameCenterShown it gates the game center row,
     * botRow.
     */
    private var gameCenterEnabled = false
    /**
     * Holds "vclubEnabled" and alone gates botPosition, whose tap calls openVirtualCurrency.
     */
    private var vclubEnabled = false
    /**
     * Holds "showLiveStreaming"; together with gameLiveEnabled it gates the live row,
     * lastItemCount.
     */
    private var liveStreamingShown = false
    /**
     * Holds "gameliveEnabled". Besides gating the live row, it also gates requestGameLiveData.
     */
    private var gameLiveEnabled = false
    /**
     * Holds "discovery_knockknock" and alone gates hallRow, whose tap opens MatchActivity.
     */
    private var knockKnockEnabled = false
    /**
     * Holds "showBotMall"; together with showBot it gates the robot mall row.
     */
    private var botMallEnabled = false
    /**
     * Position of the "MyStory" row, given while showStory is true; a tap opens StoriesFragment
     * for the user's own id with type 1.
     */
    private var emptyPosition = -1
    private var botMallPosition = -1
    /**
     * Position of the "More" row. updateRows always gives it the last position, and a tap opens
     * DiscoverySettingActivity.
     */
    private var chatItemId = -1
    /**
     * Position of the FansX row, given only while FansX is both enabled and shown and restricted
     * mode is off.
     */
    private var fansPosition = -1
    /**
     * Position of the row gated by vclubEnabled alone.
     */
    private var botPosition = -1
    /**
     * Position of the "AppMarket" row; a tap calls openAdPage with the main activity's parent
     * layout.
     */
    private var adPosition = -1
    private var collectItemId = -1
    /**
     * Position of the "Scan" row; a tap opens QrScanActivity once the camera permission is
     * granted.
     */
    private var cameraItemId = -1
    /**
     * Position of the "MiniProgram" row; loadMiniProgramAd refreshes it whenever the promotion
     * result arrives.
     */
    private var adSlotIndex = -1
    /**
     * Position of the "RobotMall" row. ListAdapter gives only this tile's inner list 16 dp side
     * margins and the divider decoration.
     */
    private var botSquareItemId = -1
    /**
     * Receives the list of discovery ads after every fully walked adConfigLoaded load.
     */
    private lateinit var walletViewModel: AdsVisibilityViewModel

    /**
     * Per-account preferences from which init and the notification handlers read every discover
     * flag; a null value makes each flag read false.
     */
    private var preferences: SharedPreferences? = null
    /**
     * Created once and reused by setMode, which commits the chosen mode immediately.
     */
    private var preferencesEditor: SharedPreferences.Editor? = null
    /**
     * Time of the last successful live data load; requestGameLiveData waits at least 30 000 ms
     * after it before asking again.
     */
    private var lastRefreshTime = 0L
    private var refreshTimer: Timer? = null
    /**
     * Touch listener set on listView; getCollectBlock also returns it.
     */
    private val clickTracker = CollectMessage.ClickTracker()
    /**
     * Passed to CollectMessageTask when the collect row is tapped, and returned by
     * getCollectGroup.
     */
    private val collectCallback = CollectMessage.CollectCallback()
    private var firstLoad = true
    /**
     * Built on the first tile bind and reused afterwards. ListAdapter removes it from each tile's
     * inner list and adds it back only for the robot mall tile.
     */
    private var itemDecoration: RecyclerView.ItemDecoration? = null
    private var lastVisible = -1
    /**
     * Set only by the discoveryConfigLoaded handler and 0 until then. isDefaultMode reads this
     * field, while the layout follows discoveryMode2.
     */
    private var discoveryMode = 0
    /**
     * Arrow image of each bound tile, keyed by list position; toggleArrow animates it.
     */
    private var arrowViews: MutableMap<Int, ImageView> = mutableMapOf()
    /**
     * Expanded flag per list position. Every tile bind that has an arrow resets it to true, and
     * toggleArrow flips it.
     */
    private var expandedStates: MutableMap<Int, Boolean> = mutableMapOf()
    /**
     * Mode value that selects the horizontal icon row; any other value gives the vertical list. It
     * is 1 unless setHorizontalMode changes it.
     */
    private var defaultMode = 1
    /**
     * Entries of the nearby inner list; only their count is used when the cells are drawn.
     */
    private val nearByItems = mutableListOf<DiscoveryNearByData>()
    /**
     * Position of the knock-knock row.
     */
    private var hallRow = -1
    private val columnCount = 3
    private var emptyRow = -1
    /**
     * Sets the cell counts of both EnterNowAdapter and HeaderAdapter.
     */
    private val gameCenterItems = mutableListOf<DiscoveryGameCenterData>()
    private val appletItems = mutableListOf<DiscoveryAppletsData>()
    private val robotItems = mutableListOf<DiscoveryRobotsData>()
    private val stickerItems = mutableListOf<DiscoveryStickerData>()
    /**
     * Rebuilt by requestGameLiveData from at most the first 10 rooms; ItemAdapter draws one cell
     * per entry.
     */
    private var gameLiveData: ArrayList<DiscoveryGameLiveData> = ArrayList()
    /**
     * Position of the sticker store row.
     */
    private var addStickerRow = -1
    private var gameCenterRow = -1
    /**
     * Position of the "GameCenter" row; its dot comes from NotificationDotController under
     * "game_center".
     */
    private var botRow = -1
    private var footerRow = -1
    private var firstCompleteItem = -1
    /**
     * Position of the "GirlLive" row, whose tap opens the mini program center for adults.
     * setLastItemCount can overwrite it until the next updateRows.
     */
    private var lastItemCount = -1
    /**
     * List of discover entries. setMode swaps its layout manager and adapter, and both adapters
     * use the positions from updateRows.
     */
    private lateinit var listView: RecyclerListView
    /**
     * The current list adapter: a new LiveTouchListener or ListAdapter from each setMode call. The
     * refresh helpers notify whichever one is set.
     */
    private var adapter: RecyclerListView.SelectionAdapter? = null
    /**
     * Mode applied to the list, saved under "discoveryMode". init sets it to 0 when FansX is off,
     * so the vertical list is used then.
     */
    private var discoveryMode2 = 1
    private var loadedCount = 0
    private var knockKnockRow = -1
    private lateinit var scrollView: NestedScrollView
    /**
     * While true, refreshAdapter defers every refresh by 10 ms instead of notifying.
     */
    private var adLoaded = false
    /**
     * Root of discovery_coordinator_layout. It holds the scrolling list in its collapsing toolbar
     * and the FansX page; setMode sets its side padding and updateBottomMargin its bottom margin.
     */
    private lateinit var coordinatorLayout: CoordinatorLayout
    private lateinit var fansXWeb: FansXAgentWeb
    private var bottomOffset = -1
    /**
     * The horizontal moments list found last, either by createMomentHeader or by a bind of
     * ListAdapter's moments row. The expand animations move the small icon only while this is set.
     */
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
    /**
     * True while a delayed refreshAdapter retry is queued, so repeated calls during a layout pass
     * queue only one retry.
     */
    private var sectionsVisible = false
    private var gameCenterShown = false
    private var appletShown = false
    /**
     * Holds "wallet_enabled_v2"; together with showWallet it gates the wallet row.
     */
    private var liveLoading = false
    /**
     * Notified after every applied mode change, before the new adapter is set.
     */
    private var callback: ActionListener? = null
    /**
     * Holds "showMarket"; together with appMarketEnabled it gates the app market row.
     */
    private var gameCenterLoaded = false

    /**
     * Screen width in dp, from widthPixels / density; set in init and in resetLayout.
     */
    private var screenWidthDp = 0f
    private var expanded = true


    init {
        accountId = mainActivity.accountId
        // The content starts below the main screen's action bar, which lies over the pages (as the
        // chats and contacts pages do).
        setPadding(0, mainActivity.getActionBar().getTotalHeight(), 0, 0)
        // The account's preferences supply every discover flag read below; the editor is kept for
        // setMode.
        preferences = mainActivity.getAccountInstance().getPreferences()
        preferencesEditor = preferences?.edit()

        // Each flag defaults to false when its key is missing, and the elvis turns a null
        // preferences object into false as well. The two notification handlers read the same keys
        // again, split between discoveryConfigLoaded (account switches) and discoveryEntriesLoaded
        // (shown entries).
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
        // The saved mode (default 1) applies only when FansX is on. With FansX off the mode is 0,
        // which differs from defaultMode 1, so setMode below picks the vertical list.
        discoveryMode2 = if (fansXEnabled) preferences?.getInt("discoveryMode", 1) ?: 1 else 0
        // Must run before setMode below, because it creates spacingDecoration, which setMode
        // dereferences. emptyContainer is still null here, so the empty view's visibility is set
        // by the updateRows that setMode triggers later.
        updateRows()


        // Asks the controller to load its config. This view's handlers run only for notifications
        // posted after onHide2 has registered it.
        MessagesController.getInstance(accountId).loadConfig()
        // Publishes the saved unread moment count ("momentUnreadMessageCount", default 0) and the
        // last moment uid, so observers have the stored badge state before fresh data arrives.
        NotificationCenter.getInstance(mainActivity.accountId).postNotificationName(
            NotificationCenter.momentUnreadEvent, preferences?.getInt("momentUnreadMessageCount", 0) ?: 0, momentLastUid
        )
        walletViewModel = AdsVisibilityViewModel()

        listView = RecyclerListView(context, null, null).apply {
            isVerticalScrollBarEnabled = false
            overScrollMode = View.OVER_SCROLL_NEVER
            setGlowColor(Theme.getColor("avatar_backgroundActionBarBlue"))

            // Rounded 16 dp background in the item colour; the list keeps it in both modes.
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

        // 81 is Gravity.BOTTOM | CENTER_HORIZONTAL. Both views sit at the bottom of the frame, and
        // the image's 16 dp bottom margin keeps it above the text.
        emptyContainer?.addView(emptyImage, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, -2f, 81, 0f, 0f, 0f, 16f))
        emptyContainer?.addView(emptyText, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, 81))
        addView(emptyContainer, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER))

        // The coordinator layout supplies the app bar, whose collapsing toolbar carries the
        // scrolling list. The bar is made transparent, so only the list's own background shows.
        val inflatedView = View.inflate(context, R.layout.discovery_coordinator_layout, null)
        val mainLayout: CoordinatorLayout = inflatedView.findViewById(R.id.main)
        val collapsingToolbarLayout: CollapsingToolbarLayout = inflatedView.findViewById(R.id.toolbar)
        val appBarLayout: AppBarLayout = inflatedView.findViewById(R.id.appBarLayout)
        appBarLayout.setBackgroundColor(0)

        // Creates adContainer, which the container below adds above the list.
        createMomentHeader()
        val container = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(adContainer, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.TOP, 0, 20, 0, 10))
            addView(listView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.TOP, 0, 0, 0, 0))
        }
        // The ad header and the list are wrapped in one NestedScrollView inside the collapsing
        // toolbar, so they scroll as a single column.
        scrollView = NestedScrollView(context, null).apply {
            addView(container)
        }
        collapsingToolbarLayout.addView(scrollView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT))
        coordinatorLayout = mainLayout

        // The FansX page attaches to the coordinator layout. It is active only when FansX is
        // enabled and the mode is the horizontal one (discoveryMode2 == defaultMode).
        fansXWeb = FansXAgentWeb(context, mainActivity, appBarLayout).apply {
            attach(coordinatorLayout, FansXSettings.getDefault())
            setActive(fansXEnabled && discoveryMode2 == defaultMode)
        }
        addView(coordinatorLayout, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT))

        val metrics = resources.displayMetrics
        screenWidthDp = metrics.widthPixels / metrics.density
        bannerHeight2 = (screenWidthDp - 32) * 180 / 686

        // Adds the banner frame after the coordinator layout, so it is drawn above it at the
        // bottom edge; the frame starts hidden.
        initBanner()

        // force is true because discoveryMode2 already equals the mode; without it, setMode would
        // return before setting any adapter.
        setMode(discoveryMode2, true)

        // Both adapters use the same positions, so one click handler serves either mode.
        listView.setOnItemClickListener { view, position ->
            handleItemClick(mainActivity, this, view, position)
        }
        listView.setOnTouchListener(clickTracker)
    }

    // Opens the link of the tapped banner ad.
    private fun onBannerClick(banner: Banner<AdDetailInfo, AdAdapter>, data: Any?, position: Int) {
        // data must be an AdDetailInfo: the cast throws for anything else, including null. The
        // banner supplies the context for opening its href.
        BrowserLauncher.openUrl(banner.context, (data as AdDetailInfo).href)
    }

    // Hides the discovery ad, records it as closed and reports the close when the ad has an id.
    private fun onAdCloseClick(view: View) {
        adContainer2?.visibility = View.GONE
        val placement = AdImageLoaderHolder.AdPlacement.DISCOVERY_AD
        // The close is stored per client user id, placement and ad id (empty when there is no ad);
        // updateBottomMargin later asks isAdClosed for the same placement and id.
        activity.getAccountInstance().getAdImageLoaderHolder().closeAd(activity.userConfig.clientUserId.toLong(), placement, discoveryAd?.id ?: "")
        // Runs after the frame is hidden, so updateAdVisibility takes its else branch and clears
        // the bottom margin.
        updateAdVisibility()
        if (discoveryAd?.id != null) {
            // The report carries the holder's tag, the ad id, event code 3, the client user id, a
            // fresh event id and the placement's ordinal.
            activity.getAccountInstance().getAdImageLoaderHolder().report(
                AdReportEvent(
                    activity.getAccountInstance().getAdImageLoaderHolder().reportTag,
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
     * Gives every child a right offset of spacingPx except the adapter's last item, so the icons
     * of the horizontal row are evenly spaced and nothing trails the last one. A view with no
     * adapter position (-1), or a null adapter, is not treated as last and still gets the gap.
     * updateRows keeps a single instance and changes its spacing through setSpacing.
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

        fun setSpacing(spacingPx: Int) {
            this.spacingPx = spacingPx
        }
    }

    /**
     * Set through setCallback; setMode calls onAction on every applied mode change.
     */
    interface ActionListener {
        fun onAction()
    }

    // ---- from piece 2 ----


    // Header 容器（放 RecyclerView）

    // 发现顶部横滑 RecyclerView

    // 列表 Adapter

    // Header 中的横滑 Adapter




    private val tag = "DiscoveryView"


    // -------------------------------------------------------------------------
    // 动态布局 Position
    // -------------------------------------------------------------------------
    private var rowCount: Int = 0
    private var style: Int = 0
    private var extraRow: Int = -1
    private var nearbyRow: Int = -1
    private var stickerRow: Int = -1
    private var vclubRow: Int = -1
    private var nearbyItemPosition: Int = 0
    private var appMarketRow: Int = -1
    private var miniProgramRow: Int = -1
    private var momentRow: Int = -1
    private var addStickerItemId: Int = 0

    // -------------------------------------------------------------------------
    // 显隐状态
    // -------------------------------------------------------------------------
    private var showSticker: Boolean = false


    private var miniProgramShown: Boolean = false
    private var momentsShown: Boolean = false
    private var appMarketShown: Boolean = false
    private var vclubShown: Boolean = false

    // 展开状态缓存



    // Adds spacing to the right of every item except the last one

    // =========================================================================
    // Header（动态）
    // =========================================================================
    private fun createMomentHeader() {
        // Builds the moments header inside adContainer: a "create" button, a link to the moments
        // page, and a horizontal strip that folds into a small icon as it scrolls. The locals
        // expend and scrollState are shared by the listeners below: expend records whether the
        // icon is in its expanded place, and scrollState holds the strip's latest scroll state.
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
            // Radii come as x,y pairs for top-left, top-right, bottom-right and bottom-left. Only
            // the top-left corner is a full 17 dp curve; the bottom-right has a 17 dp x radius
            // with a 0 y radius, and the other corners are square.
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
        // Opens the moment composer with empty arguments.
        adContainer?.findViewById<LinearLayout>(R.id.add_moment)?.setOnClickListener {
            activity.presentFragment(MomentsSendActivity(Bundle()))
        }

        // One 200 ms animator serves both directions; expend decides which way each run goes.
        val expandAnimator = ValueAnimator.ofFloat(0f, 1f)
        expandAnimator.duration = 200

        // At the end the shadow is hidden. After a collapse it comes back 100 ms later; after an
        // expansion it stays hidden.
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
            // A collapse replays the fraction backwards, from 1 to 0. At full expansion the icon
            // is shifted by -(65 - 12 - 50) = -3 dp horizontally and -(97 - 23 - 50) = -24 dp
            // vertically, and it grows from 26 dp to 50 dp. At 0.5 it is 38 dp wide, shifted by
            // -1.5 dp and -12 dp, and the strip's label is at alpha 0.5.
            val animatedFraction = if (expend) it.animatedFraction else 1 - it.animatedFraction
            if (recyclerView != null) {
                val translationX = (((-(AndroidUtilities.dpf2(65f) - AndroidUtilities.dpf2(12f) - AndroidUtilities.dpf2(50f))) - 0f) * animatedFraction + 0f)
                val translationY = (((-(AndroidUtilities.dpf2(97f) - AndroidUtilities.dpf2(23f) - AndroidUtilities.dpf2(50f))) - 0f) * animatedFraction + 0f)
                smallMomentsView?.translationX = translationX
                smallMomentsView?.translationY = translationY
                val layoutParams = smallMomentsView?.layoutParams
                val minSize = AndroidUtilities.dpf2(26f)
                val size = (AndroidUtilities.dpf2(50f) - minSize) * animatedFraction + minSize
                layoutParams?.width = size.toInt()
                layoutParams?.height = size.toInt()
                smallMomentsView?.layoutParams = layoutParams
                momentAdapter?.setExpandProgress(animatedFraction)
            }
        }

        //点击动态跳转朋友圈列表
        adContainer?.findViewById<View>(R.id.line_moments)?.setOnClickListener {
            // Logs event 1 before opening the moments list.
            StatisticLogger.report(1)
            activity.presentFragment(MomentFragment(Bundle()))
        }
        // The header's strip becomes recyclerView; a later bind of ListAdapter's moments row can
        // replace it.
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

            // Runs on every scroll and, per RecyclerView, once with zero deltas after a layout.
            // When the trailing "myCircle" entry is fully visible (position 3 of 4 with three
            // moments), the icon expands if the user is scrolling; any other position collapses it
            // if it was expanded. At idle, the end position restores the big entry image and hides
            // the shadow and small icon; other positions hide the big image and show the shadow
            // and small icon.
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val layoutManager = this@DiscoveryView.recyclerView?.layoutManager
                if (layoutManager is LinearLayoutManager) {
                    val lastCompletelyVisibleItemPosition =
                        layoutManager.findLastCompletelyVisibleItemPosition()
                    if (lastCompletelyVisibleItemPosition == layoutManager.itemCount - 1) {
                        // A layout pass reports idle state 0, so it never starts the expansion;
                        // only an actual scroll does.
                        if (!expend && scrollState != 0) {
                            expend = true
                            expandAnimator.start()
                        }
                        if (scrollState == 0) {
                            // The visibility switch is posted to the UI thread instead of running
                            // inside the scroll callback.
                            AndroidUtilities.runOnUIThread {
                                hideMoment(
                                    this@DiscoveryView,
                                    shadowMot,
                                    smallMomentsView
                                )
                            }
                        }
                    } else {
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
                // 0 is RecyclerView.SCROLL_STATE_IDLE, which the checks in onScrolled treat as
                // resting.
                scrollState = newState
            }
        })

        // Keeps the parent from intercepting touches while the horizontal list is touched
        recyclerView?.addOnItemTouchListener(object : RecyclerView.OnItemTouchListener {
            override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {}

            // On ACTION_DOWN, the parent of the view's current recyclerView is asked not to
            // intercept, so a horizontal drag is not taken by the vertical scroll; UP and CANCEL
            // hand interception back. Returning false leaves every event to the strip.
            override fun onInterceptTouchEvent(rv: RecyclerView, event: MotionEvent): Boolean {
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        val rcy = recyclerView
                        val parent = rcy?.parent
                        parent?.requestDisallowInterceptTouchEvent(true)
                    }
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

    /** The game center was opened: its row is redrawn without its dot. */
    private fun onGameCenterClicked() {
        refreshItemAt(botRow)
    }

    /** The collected messages were asked for: their row is redrawn. */
    private fun onCollectClicked() {
        refreshItemAt(collectItemId)
    }

    /** Whether the mini program row shows the promoted mini program; hidden when the backend names none. */
    private fun setMiniProgramAdHidden(hidden: Boolean) {
        promoDismissed = hidden
    }

    /** The list was laid out anew for a mode: the row spacing follows the screen again. */
    private fun applyModeLayout() {
        updateRows()
    }

    /** Runs after the tab was left: its refresh timer and banner stop. */
    private fun onBackDelayed() {
        stopTimer()
        bannerView?.stop()
    }

    /**
     * Notifying while RecyclerView computes a layout throws, so during a layout pass a single-item
     * change is posted for afterwards. Otherwise the whole list is refreshed through
     * refreshAdapter, and the position is not needed.
     */
    private fun refreshItemAt(position: Int) {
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
    fun refreshAdapter() {
        // adLoaded also defers the refresh. sectionsVisible keeps at most one retry queued: two
        // calls during a layout pass queue one retry and the second does nothing. After 10 ms,
        // refreshAfterDelay clears the flag and tries again, queuing another retry if layout is
        // still running.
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

    /**
     * Clears the guard first, so the retry can queue a further one.
     */
    private fun refreshAfterDelay() {
        sectionsVisible = false
        refreshAdapter()
    }

    // =========================================================================
    // 计算Position
    // =========================================================================
    private fun updateRows() {
        // Restricted mode forces FansX off before positions are handed out, so the FansX row gets
        // no position and isDarkMode turns false.
        if (AndroidUtilities.restrictedMode) {
            fansXEnabled = false
            fansXShown = false
        }
        // Every call recounts from zero; extraRow and collectItemId are cleared along with the
        // count.
        rowCount = 0
        extraRow = -1
        collectItemId = -1
        // The postfix rowCount++ hands out positions in this order and skips hidden rows: a tile
        // shows when the account's discover flag and the user's discover setting are both on.
        // For example, moments shown, mini program hidden and nearby shown give momentPosition 0
        // and nearbyItemPosition 1. Hidden rows stay -1.
        momentPosition = if (momentEnabled && showUserMoment) rowCount++ else -1
        fansPosition = if (fansXEnabled && fansXShown) rowCount++ else -1
        lastItemCount = if (gameLiveEnabled && liveStreamingShown) rowCount++ else -1
        botRow = if (gameCenterEnabled && gameCenterShown) rowCount++ else -1
        emptyPosition = if (showStory) rowCount++ else -1
        cameraItemId = if (showScan) rowCount++ else -1
        nearbyItemPosition = if (nearbyEnabled && nearbyPeopleShown) rowCount++ else -1
        adSlotIndex = if (miniProgramEnabled && appletShown) rowCount++ else -1
        botSquareItemId = if (showBot && botMallEnabled) rowCount++ else -1
        addStickerRow = if (bannerLoaded) rowCount++ else -1
        adPosition = if (appMarketEnabled && gameCenterLoaded) rowCount++ else -1
        hallRow = if (knockKnockEnabled) rowCount++ else -1
        botPosition = if (vclubEnabled) rowCount++ else -1
        scanPosition = if (showWallet && liveLoading) rowCount++ else -1
        // The last row ("More") opens the discover settings and is always there.
        chatItemId = rowCount++

        // The empty view is shown when at most one row is left
        if (rowCount <= 1) {
            emptyContainer?.visibility = View.VISIBLE
        } else {
            emptyContainer?.visibility = View.GONE
        }

        // spacingDecoration is created on the first call and only updated afterwards, so setMode
        // always adds and removes the same instance.
        val spacing = calculateItemSpacing()
        val decoration = spacingDecoration
        if (decoration == null) {
            spacingDecoration = SpacingDecoration(spacing)
        } else {
            decoration.setSpacing(spacing)
        }
    }

    /** True when a birthday is set and more than 567648000 s (18 * 365 days) have passed since it. */
    private fun isAdult(): Boolean {
        val userFull = MessagesController.getInstance(accountId).getSelfUserFull()
        val birthday = userFull?.userDetailInfo?.birthday ?: 0L
        return birthday != 0L && System.currentTimeMillis() / 1000 - birthday - 567648000 > 0L
    }

    private fun openDiscoveryMomentPage(mainActivity: MainActivity_V2) {
        openMomentPage(mainActivity)
    }

    private fun openMomentPageWithAd(mainActivity: MainActivity_V2) {
        openMomentPageForApp(mainActivity, null, adCallback?.smallapp, 2, null)
    }

    /** Hides the nearby "new" badge and opens SetGenderFragment when the user's nearby state is 2, else the nearby page. */
    private fun setupBannerItems() {
        // findViewByPosition returns null when the nearby row is not laid out; the badge is then
        // left as it is.
        val itemView = listView.layoutManager?.findViewByPosition(nearbyItemPosition)
        val newText = itemView?.findViewById<TextView>(R.id.nearbyNewText)
        newText?.visibility = View.GONE
        val userFull = activity.messagesController.getSelfUserFull()
        if (userFull?.userDetailInfo?.nearbyState == 2) {
            activity.presentFragment(SetGenderFragment())
        } else {
            activity.presentFragment(NearbyPeopleActivity())
        }
    }

    /** 初始化 applets 数据 */
    private fun buildAppletItems() {
        // Adds six identical entries with fixed values. headerAdapter is notified only if a mini
        // program tile has been bound.
        appletItems.clear()
        repeat(6) {
            appletItems.add(DiscoveryAppletsData("200", "签名"))
        }
        headerAdapter?.notifyDataSetChanged()
    }
    // ---- from piece 3 ----



















    private var rotationAnimatorMap: MutableMap<Int, ImageView> = mutableMapOf()


    /**
     * Maps a tapped list position to its page, and does nothing while UserConfig.appLocked is set.
     * Each row field is compared in turn. Hidden rows hold -1, which no tapped position equals,
     * and a position without a branch, such as momentPosition, does nothing. The game center and
     * live rows open their pages after 100 ms, and the live row first has to pass isAdult.
     */
    private fun handleItemClick(mainActivity: MainActivity_V2, discovery: DiscoveryView, view: View, position: Int) {
        if (UserConfig.appLocked) {
            return
        }
        if (position == discovery.chatItemId) {
            mainActivity.presentFragment(DiscoverySettingActivity())
        } else if (position == discovery.addStickerRow) {
            StatisticLogger.onEvent(5)
            mainActivity.presentFragment(StickerStoreFragment())
        } else if (position == discovery.adSlotIndex) {
            StatisticLogger.onEvent(6)
            // Sets firstLoad and marks the mini program area entered before posting
            // miniProgramOpened with false and opening MiniProgramHomeActivity.
            discovery.firstLoad = true
            MiniProgramReporter.markEntered()
            NotificationCenter.getInstance(mainActivity.getCurrentAccount()).postNotification(NotificationCenter.miniProgramOpened, false)
            mainActivity.presentFragment(MiniProgramHomeActivity())
        } else if (position == discovery.botRow) {
            // The "game_center" dot is marked visited before the row is redrawn.
            NotificationDotController.getInstance(mainActivity.getCurrentAccount()).markVisited("game_center")
            discovery.onGameCenterClicked()
            // StatRecord14 takes the current time from ConnectionsManager, the client user id, and
            // 0 for this row; the live row sends 1.
            StatisticLogger.report(StatRecord14(ConnectionsManager.getInstance(discovery.accountId).getCurrentTime(),
                mainActivity.getUserConfig().getClientUserId(),0))
            AndroidUtilities.runOnUIThread({ openGameCenter(mainActivity) }, 100L)
        } else if (position == discovery.botPosition) {
            openVirtualCurrency(mainActivity)
        } else if (position == discovery.emptyPosition) {
            var args = Bundle()
            args.putLong("dialog_id", mainActivity.getUserConfig().getClientUserId().toLong())
            args.putInt("type", 1)
            mainActivity.presentFragment(StoriesFragment(args, null))
        } else if (position == discovery.botSquareItemId) {
            StatisticLogger.onEvent(4)
            mainActivity.presentFragment(BotSquareFragment())
        } else if (position == discovery.extraRow) {
            var chatArgs = Bundle()
            chatArgs.putInt("user_id", mainActivity.getUserConfig().getClientUserId())
            mainActivity.presentFragment(ChatActivity(chatArgs))
        } else if (position == discovery.cameraItemId) {
            StatisticLogger.onEvent(2)
            // 0 is PackageManager.PERMISSION_GRANTED. Without the grant, the camera permission is
            // requested with request code 20, and the scanner is not opened on this tap.
            if (mainActivity.getParentActivity().checkSelfPermission(Manifest.permission.CAMERA) != 0) {
                mainActivity.getParentActivity().requestPermissions(arrayOf(Manifest.permission.CAMERA), 20)
            } else {
                mainActivity.presentFragment(QrScanActivity())
            }
        } else if (position == discovery.lastItemCount) {
            // Without a birthday more than 18 * 365 days old, showUnderageWarning(0) is shown
            // instead; with id 0, its positive button opens the mini program center.
            if (discovery.isAdult()) {
                StatisticLogger.report(StatRecord14(ConnectionsManager.getInstance(discovery.accountId).getCurrentTime(),
                    mainActivity.getUserConfig().getClientUserId(),1))
                AndroidUtilities.runOnUIThread({ openMiniProgramCenter(mainActivity, smallapp = adCallback?.smallapp) }, 100L)
            } else {
                discovery.showUnderageWarning(0L)
            }
        } else if (position == discovery.adPosition) {
            openAdPage(mainActivity.parentLayout)
        } else if (position == discovery.hallRow) {
            StatisticLogger.onEvent(9)
            mainActivity.presentFragment(MatchActivity())

            // Recorded so the knock-knock tile hides its "new" badge on its next bind.
            DiscoveryStatusHelper.setMatchOpened(true)
        } else if (position == discovery.collectItemId) {
            CollectMessageTask().execute(discovery.collectCallback)
            StatisticLogger.onEvent(3)
            discovery.onCollectClicked()

        } else if (position == discovery.nearbyItemPosition) {
            discovery.setupBannerItems()
        } else if (position == discovery.scanPosition) {
            StatisticLogger.onEvent(8)
            mainActivity.presentFragment(WalletFragment())
        }
    }

    /**
     * Adds six identical entries with fixed values. EnterNowAdapter and HeaderAdapter both size
     * themselves from this list, but only gameCenterAdapter is notified here.
     */
    private fun fillGameCenterData() {
        gameCenterItems.clear()
        repeat(6) {
            val data = DiscoveryGameCenterData("200", "签名")
            gameCenterItems.add(data)
        }
        gameCenterAdapter?.notifyDataSetChanged()
    }



    /**
     * Asks only while live streaming is enabled and either no live data has arrived yet or at
     * least 30 000 ms have passed since the last success. 20 s after a success it does nothing; 31
     * s after, it asks again.
     */
    private fun requestGameLiveData() {
        if (gameLiveEnabled && (adCallback == null || System.currentTimeMillis() - lastRefreshTime >= 30 * 1000)) {
            OrderApi(accountId).requestLiveData { respose, error, orderList ->
                if (respose != null) {
                    mainActivity.showErrorMessage(respose.text)
                    return@requestLiveData
                } else if (error != null) {

                    return@requestLiveData
                }
                // Only a success stamps the time and replaces adCallback.
                lastRefreshTime = System.currentTimeMillis()
                adCallback = orderList?.livedata

                with(gameLiveData){
                    clear()
                    var list = ArrayList<OrderApi.LiveRoom>()

                    // Indexes 0 to 9 are kept: 25 rooms give 10 entries, 4 rooms give 4.
                    adCallback?.roomlist?.forEachIndexed{index,room-> // 只显示前10条
                        if (index < 10) {
                            list.add(room);
                        }
                    }
                    list.forEach {
                        add(DiscoveryGameLiveData(it.coverUrl, it.currentHot, it.nickName, it.id,it.title,
                            it.feeType, it.gameIcon))
                    }
                }
                // Only the most recently bound ItemAdapter is notified.
                gameLiveAdapter?.notifyDataSetChanged()
            }
        }
    }

    /**
     * Loads moments with the arguments (true, 0L, 0). On success, MomentMediaHelper rebuilds the
     * list, the strip is notified, and only then momentsLoaded is set. Failures go to
     * MomentErrorCallback and leave the flag false, so setVisible retries.
     */
    private fun requestMoments() {
        mainActivity.getMomentsController().loadMoments(true,0L,0,{list->
            momentList?.clear()
            momentList=MomentMediaHelper.getInstance().buildDiscoveryMoments(list)
            momentAdapter?.notifyDataSetChanged()
            momentsLoaded=true
        },MomentErrorCallback)
    }

    /**
     * Six identical entries; the nearby adapter draws them after its entry cell.
     */
    private fun fillNearByData(){
        nearByItems.clear()
        repeat(6){
            val data=DiscoveryNearByData(null,"200",  "签名")
            nearByItems.add(data)
        }
        appletListener?.notifyDataSetChanged()
    }

    /**
     * Five identical entries; in the robot mall's two-column grid they follow the entry cell,
     * giving six cells in three rows.
     */
    private fun fillRobotData(){
        robotItems.clear()
        repeat(5){
            val data=DiscoveryRobotsData("200", "签名")
            robotItems.add(data)
        }
        robotsAdapter?.notifyDataSetChanged()
    }

    /**
     * Six identical entries for the sticker store's inner list.
     */
    private fun fillStickerData(){
        stickerItems.clear()
        repeat(6){
            val data=DiscoveryStickerData( "200", "签名")
            stickerItems.add(data)
        }
        liveListener?.notifyDataSetChanged()
    }

    /**
     * Rounded 6 dp background in the item colour; the nested adapters apply it on every bind.
     */
    private fun applyRoundedBackground(view: android.view.View) {
        val drawable = android.graphics.drawable.GradientDrawable()
        drawable.cornerRadius = AndroidUtilities.dp(6f).toFloat()
        drawable.setColor(Theme.getColor("global_item_background"))
        view.background = drawable
    }

    /**
     * Shows a warning dialog to users rejected by isAdult. smallappUserId decides what the
     * positive button opens after 100 ms: a non-zero id opens that game live room, and 0 opens the
     * mini program center. The negative button cancels the UnderageCountDown running on it. The
     * dialog can be closed neither by Back nor by an outside tap, so only the two buttons close
     * it.
     */
    @SuppressLint("SetTextI18n")
    private fun showUnderageWarning(smallappUserId: Long) {
        // 加载自定义布局
        val dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_warning, null) as LinearLayout

        // 获取布局中的控件
        val msg1 = dialogView.findViewById<TextView>(R.id.msg1)
        val msg2 = dialogView.findViewById<TextView>(R.id.msg2)
        val title = dialogView.findViewById<ImageView>(R.id.title)
        val negativeButton = dialogView.findViewById<TextView>(R.id.negativetv)
        val positiveButton = dialogView.findViewById<TextView>(R.id.positivetv)

        // 构建对话框
        val alertDialog = AlertDialog2.AlertDialogBuilder(context)
            .setView(dialogView)
            .create()

        // 启动倒计时
        val countDownTimer=UnderageCountDown(negativeButton,alertDialog).start()

        // 设置标题图片
        var assets = context.assets
        // The title image is read from the app's assets, and the stream is closed right after
        // decoding.
        val inputStream = assets.open("emoji/6_86.png") // 获取表情图片的输入流
        val bitmap = android.graphics.BitmapFactory.decodeStream(inputStream) // 将输入流解码为 Bitmap
        inputStream.close() // 关闭输入流
        title?.setImageBitmap(bitmap)

        // 设置消息文本
        msg1?.text = LocaleController.getString("UnderageWarning", R.string.UnderageWarning)
        msg1?.setTextColor(Theme.getColor("windowBackgroundWhiteBlackText"))
        msg1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)

        msg2?.text = "(${LocaleController.getString("SettingBirth", R.string.SettingBirth)})"
        msg2?.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteGrayText3))
        msg2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
        // The text is right-aligned in RTL locales and left-aligned otherwise.
        msg2.gravity = if (LocaleController.isRTL) Gravity.RIGHT else Gravity.LEFT

        // 设置按钮文本
        positiveButton?.text = LocaleController.getString("IKnow", R.string.IKnow)
        positiveButton?.setTextColor(Theme.getColor(Theme.key_dialogIcon))
        positiveButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)

        // 设置确定按钮点击事件
        positiveButton.setOnClickListener {
            alertDialog.dismiss()
            if (smallappUserId != 0L) {
                AndroidUtilities.runOnUIThread({ openGameLive(mainActivity, smallappUserId, adCallback?.smallapp) }, 100L)
            } else {
                AndroidUtilities.runOnUIThread({ openMiniProgramCenter(mainActivity, smallapp = adCallback?.smallapp) }, 100L)
            }
        }

        // 设置取消按钮点击事件
        negativeButton?.setOnClickListener {
            countDownTimer.cancel()
            alertDialog.dismiss()
        }

        // 显示对话框
        alertDialog.show()
        alertDialog.setCanceledOnTouchOutside(false)
        alertDialog.setCancelable(false)

    }

    // ---- from piece 4 ----



    fun isDefaultMode(): Boolean {
        // Reads discoveryMode, which only discoveryConfigLoaded sets. Before that notification the
        // field is 0, so with defaultMode 1 this returns false.
        return discoveryMode == defaultMode
    }



    private var maxColumns = 0



    private var marketShown = false

    /**
     * Guard that keeps one getMiniProgramAd request running at a time; the callback clears it
     * first, whatever the result.
     */
    private var gettingMiniProgramRecommendData = false

    private var gameLiveLoaded = false




    private var headerContainer: FrameLayout? = null
    /**
     * Last mini program promotion received; bindMiniProgramPromo reads it on each bind of the mini
     * program row.
     */
    private var miniProgramAdData: MiniProgramAdData? = null
    private var horizontalListView: RecyclerView? = null
    private var headerCell: HeaderCell? = null
    private var orderInfo: OrderApi.OrderInfo? = null
    private var bannerContainer: FrameLayout? = null
    /**
     * Banner width in dp, equal to the screen width; initBanner subtracts 32 dp from it when
     * sizing the carousel.
     */
    private val bannerWidth: Float
        get() = screenWidthDp

    fun setCallback(listener: ActionListener?) {
        callback = listener
    }

    /**
     * Resumes the FansX page's web lifecycle; the ?. calls do nothing when no agent web exists.
     */
    override fun onShow() {
        fansXWeb.getAgentWeb()
            ?.webLifeCycle?.onResume()

    }

    /**
     * Showing the tab logs it, asks for the mini program promotion, loads moments the first time,
     * and posts discoveryViewVisibilityChanged with DiscoveryStatusHelper's current state. Hiding
     * posts the same notification with 0.
     */
    override fun setVisible(visible: Boolean) {
        super.setVisible(visible)
        if (visible) {
            StatisticLogger.onDiscoveryShow()
            loadMiniProgramAd()
            if (!momentsLoaded) {
                requestMoments()
            }
            activity.getNotificationCenter().postNotification(NotificationCenter.discoveryViewVisibilityChanged, this, DiscoveryStatusHelper.getCurrentState())
        } else {
            activity.getNotificationCenter().postNotification(NotificationCenter.discoveryViewVisibilityChanged, this, 0)
        }
    }

    override fun onHide2() {
        // Registers the view for each notification that didReceivedNotification handles.
        activity.getNotificationCenter().addObserver(this, NotificationCenter.discoveryConfigLoaded)
        activity.getNotificationCenter().addObserver(this, NotificationCenter.momentUnreadChanged)
        activity.getNotificationCenter().addObserver(this, NotificationCenter.discoveryEntriesLoaded)
        activity.getNotificationCenter().addObserver(this, NotificationCenter.collectionUpdated)
        activity.getNotificationCenter().addObserver(this, NotificationCenter.momentUsersLoaded)
        activity.getNotificationCenter().addObserver(this, NotificationCenter.discoveryDataChanged)
        activity.getNotificationCenter().addObserver(this, NotificationCenter.botsUpdated)
        activity.getNotificationCenter().addObserver(this, NotificationCenter.discoveryListChanged)
        activity.getNotificationCenter().addObserver(this, NotificationCenter.adConfigLoaded)
    }

    fun reloadFansX() {
        fansXWeb.reload()
    }

    /**
     * With FansX enabled, this entry opens the mode chooser; otherwise it opens the discover
     * settings page.
     */
    fun openSettings() {
        if (fansXEnabled) {
            showModeDialog()
        } else {
            activity.presentFragment(DiscoverySettingActivity())
        }
    }

    /**
     * The dialog starts on discoveryMode2 and passes the choice to setMode without force, so
     * confirming the current mode changes nothing.
     */
    fun showModeDialog() {
        val dialog = ModeSelectDialog(context, discoveryMode2, object : ModeSelectDialog.ModeSelectListener {
            override fun onModeSelected(discoveryMode: Int) {
                setMode(discoveryMode, false)
            }
        })
        activity.showDialog(dialog)
    }

    /**
     * Overwrites the live row's position directly; the next updateRows recomputes it.
     */
    fun setLastItemCount(count: Int) {
        lastItemCount = count
    }

    // Extra spacing per item so that the 65dp items fill the screen width
    private fun calculateItemSpacing(): Int {
        // Counts how many 65 dp icons fit, keeps a 32.5 dp allowance, and divides the rest among
        // the columns; when the count reaches maxColumns, no extra spacing is given. At 1000 px
        // and density 3, 1000 / 195 gives 5 columns. 1000 minus about 1073 px is negative, so one
        // 195 px column is handed back: 122 px over 4 columns, 30 px each.
        val widthPixels = AndroidUtilities.displayMetrics.widthPixels
        var columns = widthPixels / AndroidUtilities.dp(65F)
        if (columns >= maxColumns) {
            return 0
        }
        var remaining = widthPixels - AndroidUtilities.dp(columns * 65F + 32.5F)
        if (remaining < 0) {
            remaining += AndroidUtilities.dp(65F)
            columns--
        }
        return remaining / columns
    }

    /**
     * Does nothing until a tile with an arrow has been bound. The rotation follows the state
     * before the flip: an expanded entry turns to 180 degrees over 220 ms, and its state becomes
     * false. The position must have an entry in expandedStates, since both lookups use !!.
     */
    private fun toggleArrow(view: View, position: Int) {
        if (expandedStates.isNotEmpty() && arrowViews.isNotEmpty()) {
            val rotation = if (expandedStates[position]!!) 180F else 0F
            arrowViews[position]?.animate()
                ?.rotation(rotation)
                ?.setDuration(220L)
                ?.setInterpolator(Interpolators.DEFAULT)
                ?.start()
            expandedStates[position] = !expandedStates[position]!!
        }
    }

    /**
     * Asks MiniProgramReporter for the current promotion, at most one request at a time. An empty
     * result or a null first value leaves the row as it was; otherwise the value must be a
     * MiniProgramAdData. A non-null app_id shows the promotion and a null one hides it. Either way
     * the mini program row is refreshed, and miniProgramAdStateChanged is posted with the shown
     * state.
     */
    private fun loadMiniProgramAd() {
        if (gettingMiniProgramRecommendData) {
            return
        }
        gettingMiniProgramRecommendData = true
        Log.d(cacheKey, "start getMiniProgramAd")
        MiniProgramReporter.getMiniProgramAd(object : ResultCallback {
            override fun onResult(vararg args: Any?) {
                gettingMiniProgramRecommendData = false
                Log.d(cacheKey, "gettingMiniProgramRecommendData to false")
                if (args.isNotEmpty()) {
                    val data = args[0]
                    if (data == null) {
                        Log.d(cacheKey, "args[0] == null")
                        return
                    }
                    miniProgramAdData = data as MiniProgramAdData
                    if (miniProgramAdData == null) {
                        Log.d(cacheKey, "miniProgramAdData == null")
                        return
                    }
                    if (miniProgramAdData?.app_id != null) {
                        setMiniProgramAdHidden(false)
                        refreshItemAt(adSlotIndex)
                        NotificationCenter.getInstance(activity.getCurrentAccount())
                            .postNotification(NotificationCenter.miniProgramAdStateChanged, true)
                    } else {
                        setMiniProgramAdHidden(true)
                        refreshItemAt(adSlotIndex)
                        NotificationCenter.getInstance(activity.getCurrentAccount())
                            .postNotification(NotificationCenter.miniProgramAdStateChanged, false)
                    }
                }
            }
        })
    }

    /**
     * Builds the bottom ad banner: a carousel with a 15 000 ms loop time and a circle indicator,
     * plus a close button in the top-right corner (53 is Gravity.TOP | RIGHT) with 4 dp margins.
     * On a 360 dp screen the carousel is 328 by about 86 dp. The frame starts GONE at the bottom
     * centre of this view, and only the adConfigLoaded handler shows it.
     */
    private fun initBanner() {
        val banner = Banner<AdDetailInfo, AdAdapter>(context, null).apply {
            setIndicator(CircleIndicator(context))
            setIndicatorSpace(AndroidUtilities.dpToPx(10))
            setAdapter(DiscoveryBannerAdapter())
            setLoopTime(15000L)
            setOnBannerListener { ad, position -> onBannerClick(this, ad, position) }
        }
        bannerView = banner
        val container = FrameLayout(context)
        bannerContainer = container
        adContainer2 = container
        container.addView(bannerView, LayoutHelper.createFrame(bannerWidth.toInt() - 32, bannerHeight2.toInt(), 0))
        val closeView = ImageView(context)
        closeView.setImageResource(R.drawable.stickerset_close)
        closeView.setOnClickListener { view -> onAdCloseClick(view) }
        bannerContainer?.setVisibility(GONE)
        bannerContainer?.addView(closeView, LayoutHelper.createFrameWithMargins(LayoutHelper.WRAP_CONTENT, -2F, 53, 0F, 4F, 4F, 0F))
        addView(bannerContainer, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, 81))
    }

    /**
     * Handles the notifications registered in onHide2. Both flag notifications recompute the
     * positions with updateRows and refresh the whole list; discoveryConfigLoaded first reapplies
     * the mode with force, which sets a new adapter. Single-row events go through refreshItemAt.
     */
    override fun didReceivedNotification(id: Int, account: Int, vararg args: Any?) {
        when (id) {
            NotificationCenter.discoveryConfigLoaded -> {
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
                // With FansX off the mode becomes 0; otherwise it is the value setMode last saved,
                // or 1 if none was saved. init has already saved its own mode, so turning FansX on
                // later restores 0 if FansX had been off at start.
                this.discoveryMode = if (this.fansXEnabled) {
                    preferences?.getInt("discoveryMode", 1) ?: 1
                } else {
                    0
                }

                // Forced, so the adapter is rebuilt even when the mode is unchanged, and new
                // adapters pick up the new flags.
                setMode(discoveryMode, true)

                updateRows()
                refreshAdapter()
            }

            // The user's choices of shown entries; together with the account flags above, they
            // decide which rows exist.
            NotificationCenter.discoveryEntriesLoaded -> {
                this.botMallEnabled = preferences?.getBoolean("showBotMall", false) ?: false

                this.gameCenterLoaded = preferences?.getBoolean("showMarket", false) ?: false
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
                refreshAdapter()
            }

            NotificationCenter.discoveryDataChanged -> {
                refreshAdapter()
            }

            NotificationCenter.collectionUpdated -> {
                refreshItemAt(collectItemId)
            }

            NotificationCenter.botsUpdated -> {
                refreshItemAt(botRow)
            }

            NotificationCenter.discoveryListChanged -> {
                refreshAdapter()
            }

            NotificationCenter.momentUsersLoaded -> {
                if (args.isNotEmpty()) {
                    // args[0] must be a List of TLRPC.User. It is copied into an ArrayList before
                    // putUsers stores it.
                    MessagesController.getInstance(activity.getCurrentAccount())
                        .putUsers(ArrayList(args[0] as List<TLRPC.User>), false)
                }
            }

            NotificationCenter.momentUnreadChanged -> {
                // Needs at least two values. args[0] must be an Int, since the cast throws
                // otherwise, but its value is not kept; args[1] becomes momentLastUid.
                if (args.size >= 2) {
                    args[0] as Int
                    momentLastUid = args[1] as Int
                    refreshItemAt(loadedCount)
                }
            }

            NotificationCenter.adConfigLoaded -> {
                // args[0] is read without a size check, so this notification must carry at least
                // one value. Only a non-empty String user id starts a load.
                val data = args[0]
                if (data is String) {
                    val userId = data
                    if (userId.isNullOrEmpty()) return
                    val bannerInfoList = ArrayList<AdDetailInfo>()
                    activity.getAccountInstance().getAdImageLoaderHolder().loadAds(userId) { infoDataWrapper: AdTimelineInfo? ->
                        if (infoDataWrapper?.discovery.isNullOrEmpty()) {
                            // With no discovery ads, the banner is hidden and updateAdVisibility
                            // clears the bottom margin.
                            bannerContainer?.setVisibility(GONE)
                            updateAdVisibility()
                            return@loadAds
                        }
                        infoDataWrapper?.discovery?.let {
                            // Each ad is cached once. If an ad fails to cache, the banner is
                            // hidden and the load ends, so none of the ads collected so far reach
                            // the carousel.
                            val iterator = it.iterator()
                            while (iterator.hasNext()) {
                                val bannerInfo = iterator.next()
                                discoveryAd = bannerInfo
                                val jsonData = Gson().toJson(bannerInfo)
                                val isCached = activity.getAccountInstance().getAdImageLoaderHolder().isAdCached(AdImageLoaderHolder.AdPlacement.DISCOVERY_AD, bannerInfo.id)
                                // An ad that can't be cached hides the banner and stops the loading
                                if (!isCached) {
                                    val result = activity.getAccountInstance().getAdImageLoaderHolder().cacheAd(jsonData, AdImageLoaderHolder.AdPlacement.DISCOVERY_AD, bannerInfo.id)
                                    if (!result) {
                                        bannerContainer?.setVisibility(GONE)
                                        return@loadAds
                                    }
                                }
                                bannerInfoList.add(bannerInfo)
                                // Saved on every pass, whether the ad was cached just now or
                                // earlier.
                                activity.getAccountInstance().getAdImageLoaderHolder().saveAd(jsonData, AdImageLoaderHolder.AdPlacement.DISCOVERY_AD, bannerInfo.id)
                            }
                        }
                        // Only a fully walked list reaches the view model and the carousel; then
                        // the frame is shown and the bottom margin is reserved.
                        walletViewModel.updateVisibility(bannerInfoList)
                        bannerView?.setData(bannerInfoList)
                        bannerContainer?.setVisibility(VISIBLE)
                        updateAdVisibility()
                    }
                }
            }
        }
    }
    // ---- from piece 5 ----



    private var listLine = 0




    /**
     * Changes which mode value counts as horizontal. The change takes effect at the next setMode
     * call, such as relayout.
     */
    fun setHorizontalMode(mode: Int) {
        defaultMode = mode
    }

    /**
     * Applies a mode; unless forced, asking for the current mode does nothing. The mode is saved
     * with commit(), a synchronous write, and then callback is told. The horizontal mode shows
     * LiveTouchListener's icon row with spacingDecoration and no padding; any other mode shows
     * ListAdapter's vertical tiles with 16 dp side padding. spacingDecoration must already exist,
     * since both branches use !!.
     */
    fun setMode(mode: Int, force: Boolean) {
        if (discoveryMode2 == mode && !force) {
            return
        }
        discoveryMode2 = mode
        preferencesEditor?.putInt("discoveryMode", mode)?.commit()
        callback?.onAction()
        if (discoveryMode2 == defaultMode) {
            adContainer?.visibility = GONE
            fansXWeb.setHorizontalLayout(true)
            listView.setLayoutManager(LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false))
            // Removed before it is added, so repeated calls never stack the same decoration.
            listView.removeItemDecoration(spacingDecoration!!)
            listView.addItemDecoration(spacingDecoration!!)
            coordinatorLayout.setPadding(0, 0, 0, 0)
            applyScrollPadding(scrollView, true)
            adapter = LiveTouchListener()
        } else {
            // The list's moments row (momentPosition) is the one shown, the one the moments fields and
            // refreshes serve; this copy above the list stays hidden.
            adContainer?.visibility = GONE
            fansXWeb.setHorizontalLayout(false)
            listView.setLayoutManager(LinearLayoutManager(context))
            listView.removeItemDecoration(spacingDecoration!!)
            coordinatorLayout.setPadding(AndroidUtilities.dp(16.0f), 0, AndroidUtilities.dp(16.0f), 0)
            applyScrollPadding(scrollView, false)
            adapter = ListAdapter()
        }
        // Recomputes the positions and spacing before the new adapter is set, so its first bind
        // sees them.
        applyModeLayout()
        listView.setAdapter(adapter)
    }

    /**
     * Cancels refreshTimer when one exists. A cancelled java.util.Timer cannot be scheduled again.
     */
    fun stopTimer() {
        if (refreshTimer != null) {
            refreshTimer?.cancel()
        }
    }

    fun updateBottomMargin(show: Boolean) {
        // show is true when no banner needs room, and then the margin is always cleared. With an
        // open ad, a bannerHeight2 of about 86.07 dp reserves about 258 px at density 3.
        emptyLayoutParams = coordinatorLayout.layoutParams as FrameLayout.LayoutParams
        if (!show) {
            val hasOpenAd = discoveryAd?.id?.let {
                !mainActivity.getAccountInstance().getAdImageLoaderHolder().isAdClosed(AdImageLoaderHolder.AdPlacement.DISCOVERY_AD, it)
            } ?: false
            // With an open ad, the panel reserves bannerHeight2 at the bottom. Otherwise the
            // margin is cleared.
            if (hasOpenAd) {
                (emptyLayoutParams as FrameLayout.LayoutParams).bottomMargin = AndroidUtilities.dp(bannerHeight2)
            } else {
                (emptyLayoutParams as FrameLayout.LayoutParams).bottomMargin = 0
            }
        } else {
            (emptyLayoutParams as FrameLayout.LayoutParams).bottomMargin = 0
        }
        coordinatorLayout.setLayoutParams(emptyLayoutParams)
    }

    fun updateAdVisibility() {
        // Room is kept only while the banner frame exists, is VISIBLE, and the account has not
        // disabled ads. Keeping room calls updateBottomMargin(false); clearing it calls
        // updateBottomMargin(true).
        if (adContainer2 != null && adContainer2!!.visibility == VISIBLE && !MessagesController.getInstance(accountId).adsDisabled) {
            updateBottomMargin(false)
        } else {
            updateBottomMargin(true)
        }
    }

    fun getModeListener(): ActionListener? = callback
    fun getPrimaryMode(): Int = loadedCount
    fun getHorizontalMode(): Int = defaultMode

    /**
     * Removes every observer that onHide2 added. The refresh timer and the banner are stopped 500
     * ms later.
     */
    override fun onBack() {
        mainActivity.getNotificationCenter().removeObserver(this, NotificationCenter.discoveryConfigLoaded)
        mainActivity.getNotificationCenter().removeObserver(this, NotificationCenter.momentUnreadChanged)
        mainActivity.getNotificationCenter().removeObserver(this, NotificationCenter.discoveryEntriesLoaded)
        mainActivity.getNotificationCenter().removeObserver(this, NotificationCenter.collectionUpdated)
        mainActivity.getNotificationCenter().removeObserver(this, NotificationCenter.momentUsersLoaded)
        mainActivity.getNotificationCenter().removeObserver(this, NotificationCenter.discoveryDataChanged)
        mainActivity.getNotificationCenter().removeObserver(this, NotificationCenter.botsUpdated)
        mainActivity.getNotificationCenter().removeObserver(this, NotificationCenter.discoveryListChanged)
        mainActivity.getNotificationCenter().removeObserver(this, NotificationCenter.adConfigLoaded)
        AndroidUtilities.runDelayed({ onBackDelayed() }, 500L)
        mainActivity.getNotificationCenter().removeObserver(this, NotificationCenter.themeUpdated)
    }

    fun getCollectBlock(): CollectBlock = clickTracker
    fun getCollectGroup(): CollectGroup = collectCallback

    /**
     * The mini program tile's inner list: one cell per gameCenterItems entry plus a trailing
     * "More" cell. With six entries, positions 0 to 5 are type 1 and position 6 is type 2. Tapping
     * that cell logs event 6, sets gameLiveLoaded, fetches the discovery flags, posts
     * miniProgramBadgeUpdated with false, and opens MiniProgramCenterFragment.
     */
    private inner class HeaderAdapter : RecyclerListView.SelectionAdapter() {
        override fun isEnabled(holder: RecyclerView.ViewHolder?): Boolean = true

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            // Cells are 64 by 90 dp with a 16 dp left margin.
            val layoutParams: RecyclerView.LayoutParams = RecyclerView.LayoutParams(AndroidUtilities.dp(64.0f), AndroidUtilities.dp(90.0f))
            var view = View.inflate(context, R.layout.item_discovery_gamecenter, null)
            layoutParams.leftMargin = AndroidUtilities.dp(16.0f)
            view?.setLayoutParams(layoutParams)
            return CellHolder(view)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val cell = holder as CellHolder
            if (cell.getItemViewType() == 2) {
                cell.imgGameCenter?.setBackground(Theme.discoveryMoreDrawable)
                cell.tvGameCenterName?.setText(LocaleController.getString("More", R.string.More))
                cell.tvGameCenterName?.setTextColor(Theme.getColor("key_day262626_nightffffff"))
                cell.itemView?.setOnClickListener { view ->
                    StatisticLogger.onEvent(6)
                    gameLiveLoaded = true
                    MiniProgramReporter.fetchDiscoveryFlags()
                    NotificationCenter.getInstance(mainActivity.getCurrentAccount())
                        .postNotification(NotificationCenter.miniProgramBadgeUpdated, false)
                    mainActivity.presentFragment(MiniProgramCenterFragment())
                }
            } else if (cell.getItemViewType() == 1) {
                cell.tvGameCenterName?.setTextColor(Theme.getColor(Theme.colorText))
            }
        }

        override fun getItemCount(): Int = gameCenterItems.size + 1

        override fun getItemViewType(position: Int): Int {
            // index is 0 only at the last position, position == size.
            val index = gameCenterItems.size - position
            return if (index == 0) 2 else 1
        }
    }

    /**
     * The game center tile's inner list. Position 0 is the type 1 "enterNow" cell, and the rest
     * are type 2 cells for gameCenterItems: six entries give seven cells. The count is always size
     * + 1, so positions past 0 exist only when the list is not empty.
     */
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
                cell.imgGameCenter?.setBackground(Theme.discoveryEnterDrawable)
                cell.tvGameCenterName?.setText(LocaleController.getString("enterNow", R.string.enterNow))
                cell.tvGameCenterName?.setTextColor(Theme.getColor("key_day262626_nightffffff"))
                cell.itemView.setOnClickListener { }
            } else if (cell.getItemViewType() == 2) {
                cell.tvGameCenterName?.setTextColor(Theme.getColor(Theme.colorText))
            }
        }

        override fun getItemCount(): Int {
            val itemCount = gameCenterItems.size + 1
            return itemCount
        }

        override fun getItemViewType(position: Int): Int {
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

    /**
     * The live tile's inner list: one type 2 cell per gameLiveData entry and a trailing type 1
     * "moreGameLive" cell, each 118 by 110 dp. With 10 rooms there are 11 cells, and position 10
     * is the trailing one. isEnabled accepts positions 0 to 3 and the last position.
     */
    private inner class ItemAdapter : RecyclerListView.SelectionAdapter() {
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
                    val itemView = (holder as CellHolder).itemView
                    val emptyText = itemView.findViewById<TextView>(R.id.emty_text)
                    val containerView = itemView.findViewById<FrameLayout>(R.id.live_emty_background)
                    emptyText.setText(LocaleController.getString("moreGameLive", R.string.moreGameLive))
                    emptyText.setTextColor(Theme.getColor("dialogTextBlack"))
                }
                2 -> {
                    val itemView = (cell as CellHolder).itemView
                    val imageView = itemView.findViewById<BackupImageView>(R.id.img_game_live)
                    val titleText = itemView.findViewById<TextView>(R.id.livetitle)
                    val nameText = itemView.findViewById<TextView>(R.id.livepeople)
                    val personText = itemView.findViewById<TextView>(R.id.liveusername)
                    val hotIcon = itemView.findViewById<ImageView>(R.id.hotIcon)
                    val typeIcon = itemView.findViewById<BackupImageView>(R.id.livetype)
                    // The hot icon is tinted opaque white.
                    hotIcon.setColorFilter(0xffffffff.toInt())
                    // Type 2 positions run from 0 to size - 1, so the index is always in range.
                    val liveData = gameLiveData[position]
                    imageView.setRoundRadius(AndroidUtilities.dp(6.0f))
                    // The cover and the game icon are requested with the "110_110" and "30_30"
                    // filters.
                    imageView.setImage(liveData.coverUrl, "110_110", null)
                    titleText.setText(liveData.title)
                    nameText.setText(liveData.currentHot.toString())
                    personText.setText(liveData.nickName)
                    typeIcon.setImage(liveData.gameIcon, "30_30", null)
                    itemView.setOnClickListener { view -> onLiveClick(liveData) }
                }
            }
        }

        /**
         * An adult opens the room at once. Others get showUnderageWarning with the room id, and
         * its positive button then opens the same room, or the mini program center when the id is
         * 0.
         */
        private fun onLiveClick(data: DiscoveryGameLiveData) {
            val gameId = data.id
            if (isAdult()) {
                openGameLive(mainActivity, gameId, adCallback?.smallapp)
            } else {
                showUnderageWarning(gameId)
            }
        }

        override fun getItemCount(): Int = gameLiveData.size + 1

        override fun getItemViewType(position: Int): Int {
            if (position == itemCount - 1) return 1
            val count = gameLiveData.size
            return if (count > 0) 2 else 0
        }
    }
    // ---- from piece 6 ----

    private var layoutHelper: LinearLayoutManager? = null
    private var listAdapter: RecyclerListView.SelectionAdapter? = null
    /**
     * Position of the moments header row, given while momentEnabled and showUserMoment are both
     * true. ListAdapter draws it as type 0 and disables taps on it.
     */
    private var momentPosition = -1
    private val itemSpacing: Int = 0
    private var momentsRow = 0
    private var robotsRow = 0
    private var shareRow = 0
    private var moreRow = 0
    private var inviteRow = 0
    private var topShadowRow = 0
    private var sectionShadowRow = 0
    private var bottomShadowRow = 0
    private var nearbyListRow = 0
    private var gameCenterListRow = 0
    private var robotsListRow = 0
    private val itemSize: Int = 0
    private var isLoaded = false
    private var isExpanded = false
    private var needRefresh = false
    private var isAttached = false
    private var isFirstLayout = false
    /**
     * Set by setMiniProgramAdHidden; while it is true, bindMiniProgramPromo keeps the promotion
     * hidden.
     */
    private var promoDismissed = false
    private var isScrolling = false

    /**
     * Holder shared by the nested adapters. It looks up every view id that any of their layouts
     * may have, and an id missing from the inflated layout leaves its field null.
     */
    inner class CellHolder(itemView: View?) : RecyclerListView.ListViewHolder(itemView) {
        var emptyImage: ImageView? = itemView?.findViewById(R.id.img_nearby_emty)
        var robotsImage: ImageView? = itemView?.findViewById(R.id.img_robots)
        var emptyMoreText: TextView? = itemView?.findViewById(R.id.tv_nearby_emty_more)
        var imgGameCenter: ImageView? = itemView?.findViewById(R.id.img_game_center)
        var addStickerImage: ImageView? = itemView?.findViewById(R.id.img_add_sticker)
        var tvGameCenterName: TextView? = itemView?.findViewById(R.id.tv_game_center_name)
        var enterHallText: TextView? = itemView?.findViewById(R.id.tv_enter_the_hall)
        var botNameText: TextView? = itemView?.findViewById(R.id.tv_bot_name)
        var botDscText: TextView? = itemView?.findViewById(R.id.tv_bot_dsc)
    }


    /**
     * The vertical discover list: the moments header at momentPosition (type 0) and a tile at
     * every other position (type 1). Each tile bind first resets its indicators, then sets icon,
     * label, badge and inner list by comparing the position with the row fields. The same
     * positions therefore decide both what a tile shows and what handleItemClick opens.
     */
    private inner class ListAdapter : RecyclerListView.SelectionAdapter() {

        /**
         * Each tile holder owns an ImageReceiver, used to load the game center's dot icon.
         */
        inner class ImageHolder(view: View) : RecyclerView.ViewHolder(view) {
            val imageReceiver = ImageReceiver()
        }

        // Shows the mini program promo text and logo when promo data is available and not dismissed.
        private fun bindMiniProgramPromo(dotView: DotCounterView?, iconView: ImageView?, textView: TextView?) {
            // Everything is hidden first, so a reused holder drops an old promotion. It shows
            // again only when app_id and discovery_pro are both non-empty, the activity exists,
            // and promoDismissed is false. The app icon comes from MiniProgramUtils when
            // available; otherwise Glide loads the logo with a circle crop and passes it to
            // LogoLoadListener, because submit() is not tied to a view.
            if (dotView != null && iconView != null && textView != null) {
                dotView.hide()
                textView.visibility = View.GONE
                iconView.visibility = View.GONE
                val adData = miniProgramAdData
                if (adData != null && activity.getParentActivity() != null && adData.app_id != ""
                    && adData.discovery_pro != "" && !promoDismissed
                ) {
                    textView.visibility = View.VISIBLE
                    dotView.show(AndroidUtilities.dp(3f))
                    textView.text = adData.discovery_pro
                    if (this@DiscoveryView.context != null) {
                        iconView.visibility = View.VISIBLE
                        val bitmap: Bitmap? = MiniProgramUtils.getAppIcon(adData.app_id)
                        if (bitmap != null) {
                            iconView.setImageBitmap(bitmap)
                        } else {
                            Glide.with(this@DiscoveryView.context).asBitmap().listener(LogoLoadListener(iconView))
                                .load(adData.logo).apply(RequestOptions.circleCropTransform()).submit()
                        }
                    }
                }
            }
        }

        private fun openMomentsSend(view: View?) {
            activity.presentFragment(MomentsSendActivity(Bundle()))
        }

        /**
         * ImageReceiver reports its result through this delegate, and the bitmap is set on the UI
         * thread.
         */
        private fun onLogoImageSet(view: ImageView?, receiver: ImageReceiver, set: Boolean, thumb: Boolean) {
            AndroidUtilities.runOnUIThread {
                view?.setImageBitmap(receiver.getBitmap())
            }
        }

        // Moves and resizes the icon between its collapsed and expanded place while the list expands or collapses.
        private fun onExpandAnimationUpdate(expend: Ref.BooleanRef, view: ImageView, animator: ValueAnimator) {
            // The same motion as in createMomentHeader's animator; expend carries the direction
            // read at the current frame.
            val animatedFraction = if (expend.element) {
                animator.animatedFraction
            } else {
                1 - animator.animatedFraction
            }
            if (recyclerView != null) {
                val translationX = (-(AndroidUtilities.dp(65.0f) - AndroidUtilities.dp(12.0f) - AndroidUtilities.dp(50.0f)) - 0.0f) *
                    animatedFraction + 0.0f
                val translationY = (-(AndroidUtilities.dp(97.0f) - AndroidUtilities.dp(23.0f) - AndroidUtilities.dp(50.0f)) - 0.0f) *
                    animatedFraction + 0.0f
                view.translationX = translationX
                view.translationY = translationY
                val layoutParams = view.layoutParams
                val startSize = AndroidUtilities.dp(26.0f).toFloat()
                val size = ((AndroidUtilities.dp(50.0f) - startSize) * animatedFraction + startSize).toInt()
                layoutParams.width = size
                layoutParams.height = size
                view.layoutParams = layoutParams
                momentAdapter?.setExpandProgress(animatedFraction)
            }
        }

        private fun openMoments(view: View?) {
            StatisticLogger.report(1)
            activity.presentFragment(MomentFragment(Bundle()))
        }

        override fun isEnabled(holder: RecyclerView.ViewHolder?): Boolean {
            val position = holder?.adapterPosition
            // A null holder gives a null position, which matches no row, so it is disabled; the
            // moments header handles its own taps.
            return position != null && position != momentPosition && position < rowCount
        }

        override fun getItemCount(): Int {
            return rowCount
        }

        override fun getItemViewType(position: Int): Int {
            return when (position) {
                // Type 0 is the moments header; every other row is a tile (type 1).
                momentPosition -> 0
                else -> 1
            }
        }

        /**
         * Each bind of the moments row (type 0) creates a new strip adapter, animator and
         * listeners and points recyclerView and momentAdapter at them. Tile binds (type 1) start
         * from a reset state, because holders are reused across positions.
         */
        override fun onBindViewHolder(
            viewHolder: RecyclerView.ViewHolder,
            position: Int
        ) {
            
                when (viewHolder.itemViewType) {
                0 -> {

                    val item = viewHolder.itemView
                    // isExpanded and scrolledX belong to this bind and are shared by the listeners
                    // it creates below.
                    var isExpanded = false
                    var scrolledX = 0

                      val shadowLayout = item.findViewById<ShadowLayout>(R.id.shadow_mot)
                        val textView = item.findViewById<TextView>(R.id.tv_moment_tip)
                        val shadowStartView = item.findViewById<View>(R.id.shadowStartView)
                        
                        val smallMomentsView = item.findViewById<ImageView>(R.id.smallMomentsView)
                        val line_moments = item.findViewById<View>(R.id.line_moments)

                        val shape3 = GradientDrawable()

                        //圆角，颜色
                        shape3.setColor(Theme.getColor("key_dayffffff_night3c3c3e"))
                        shape3.cornerRadii = floatArrayOf(
                            AndroidUtilities.dpf(17f),
                            AndroidUtilities.dpf(17f),
                            0f,
                            0f,
                            AndroidUtilities.dpf(
                                17f
                            ),
                            0f,
                            0f,
                            0f
                        )

                        line_moments.background = shape3


                        textView?.let {
                            it.text=LocaleController.getString(
                                "createDynamic",
                                R.string.createDynamic
                            )
                        }

                        textView?.setTextColor(Theme.getColor("key_day666666_nightbbbbbb"))

                        val add_moment = item.findViewById<LinearLayout>(R.id.add_moment);
                        add_moment?.let {
                            it.setOnClickListener { view -> openMomentsSend(view) }
                        }
                        val valueAnimator = ValueAnimator.ofFloat(0.0f, 1f)
                        valueAnimator.duration = 200
                        // When expanded, the shadow stays hidden; when collapsed, it shows again.
                        valueAnimator.doOnEnd {
                            shadowLayout?.visibility = if (isExpanded) View.GONE else View.VISIBLE
                        }
                        // A new Ref is made at each frame from the current isExpanded, so a
                        // direction change shows up at once.
                        valueAnimator.addUpdateListener{  valueAnimator: ValueAnimator ->
                            onExpandAnimationUpdate(Ref.BooleanRef().apply { element = isExpanded }, smallMomentsView, valueAnimator)
                        }
                        line_moments.setOnClickListener { view -> openMoments(view) }

                        val rcy_moment =
                            item.findViewById<RecyclerView>(R.id.rcy_moment)
                        recyclerView = rcy_moment
                        val gridLayoutManager = LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false)

                        recyclerView?.layoutManager = gridLayoutManager
                        momentAdapter = DiscoveryAdapter()
                        recyclerView?.adapter = momentAdapter

                        // 横向滑动后展开，回到起点时收起
                        recyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {

                            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                                super.onScrolled(recyclerView, dx, dy)

                                // scrolledX sums the horizontal deltas, so it is the strip's
                                // offset from its start: a 40 px drag right expands the icon, and
                                // dragging the same 40 px back collapses it. While the animator
                                // runs, a change is skipped and picked up by a later scroll event.
                                scrolledX += dx
                                val shouldExpand = scrolledX > 0
                                if (shouldExpand != isExpanded && !valueAnimator.isRunning) {
                                    isExpanded = shouldExpand
                                    shadowLayout?.visibility = View.VISIBLE
                                    smallMomentsView?.visibility = View.VISIBLE
                                    valueAnimator.start()
                                }
                            }
                        })

                        recyclerView?.addOnItemTouchListener(object : RecyclerView.OnItemTouchListener {

                            // No event is claimed, so the strip handles its own drags and taps
                            // still reach the items.
                            override fun onInterceptTouchEvent(recyclerView: RecyclerView, motionEvent: MotionEvent): Boolean {
                                return false
                            }

                            override fun onTouchEvent(recyclerView: RecyclerView, motionEvent: MotionEvent) {
                            }

                            override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {
                            }
                        })




                }

                1 -> {

                    // onCreateViewHolder always returns an ImageHolder for tile rows, so this cast
                    // holds.
                    val imageHolder = viewHolder as ImageHolder
                    val item = viewHolder.itemView
                    val textView: TextView? =
                        item.findViewById(R.id.tvTips)
                    val itemDotView: DotCounterView? =
                        item.findViewById(R.id.dotView)
                    val nearbyDotCounterView: DotCounterView? =
                        item.findViewById(R.id.nearbydotView)
                    val layoutIcon: LinearLayout? = item.findViewById(R.id.layoutIcon)
                    val iconV2: ImageView? = layoutIcon?.findViewById<ImageView>(R.id.icon2)
                    val imageView3: ImageView? = layoutIcon?.findViewById<ImageView>(R.id.iconForMiniProgram)
                    val frame_dot: DotCounterView? = item.findViewById(R.id.stickerDotView)
                    val miniprogramDotView : DotCounterView? = item.findViewById(R.id.miniprogramDotView)
                    val layout_discovery: LinearLayout? = item.findViewById(R.id.layout_discovery)
                    // handle arrow
                    val arrowImg: ImageView? = item.findViewById(R.id.arrowImg)

                    arrowImg?.let {
                        // The arrow is tinted with the theme's arrow colour using MULTIPLY.
                        val filter = PorterDuffColorFilter(Theme.getColor(Theme.key_arrowColor), PorterDuff.Mode.MULTIPLY)
                        arrowImg.colorFilter = filter
                    }

                    val recycler_view_expider_default = item.findViewById<RecyclerView>(R.id.rcy_expand)

                    // Nested scrolling is turned off on the inner list, and its tag records the
                    // tile's list position.
                    recycler_view_expider_default?.isNestedScrollingEnabled = false
                    recycler_view_expider_default?.tag = position

                    // Built once, capturing the inner list of that first bind for its parent
                    // check. Afterwards it is removed from every tile's list and added back only
                    // for the robot mall.
                    if (itemDecoration == null) {
                        itemDecoration = object : RecyclerView.ItemDecoration() {
                            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                                super.getItemOffsets(outRect, view, parent, state)
                                if (parent == recycler_view_expider_default) {
                                    outRect.bottom = AndroidUtilities.dp(1f)
                                }
                            }
                        }
                    }
                    if (itemDecoration != null && recycler_view_expider_default != null) {
                        recycler_view_expider_default.removeItemDecoration(itemDecoration!!)
                    }
                    // The cast requires the inner list's parent in item_discovery to be a
                    // LinearLayout.
                    val lp1 = recycler_view_expider_default?.layoutParams as LinearLayout.LayoutParams
                    if (position == botSquareItemId) {
                        lp1.leftMargin = AndroidUtilities.dp(16f)
                        lp1.rightMargin = AndroidUtilities.dp(16f)
                        if (itemDecoration != null) {
                            recycler_view_expider_default.addItemDecoration(itemDecoration!!)
                        }
                    } else {
                        lp1.leftMargin = 0
                        lp1.rightMargin = 0
                    }

                    //============收集ImageView ================
                    if (arrowImg != null) {
                        // Each bound tile with an arrow is recorded by position and marked
                        // expanded, overwriting what an earlier bind stored.
                        arrowViews[position] = arrowImg
                        expandedStates[position] = true
                    }
                    
                    // From here every badge, dot and extra icon is reset before the position's own
                    // branch turns on what it needs, since a reused holder keeps the previous
                    // row's state.
                    val frame_miniApplet  = item.findViewById<FrameLayout>(R.id.frame_dot)
                    // 重置红点数，默认隐藏
                    miniprogramDotView?.clearText()
                    nearbyDotCounterView?.clearText()
                    nearbyDotCounterView?.setAlertColor()
                    nearbyDotCounterView?.setTextSize(AndroidUtilities.dp(12f))
                    nearbyDotCounterView?.setTextColor(Color.parseColor("#ffffff"))
                    layoutIcon?.visibility= View.VISIBLE
                    itemDotView?.visibility = View.GONE
                    textView?.visibility = View.GONE
                    iconV2?.visibility = View.GONE
                    frame_miniApplet?.visibility = View.GONE
                    imageView3?.visibility = View.GONE
                    frame_dot?.clearText()

                    // 分割线颜色
                    val dividerView = item.findViewById<View>(R.id.dividerView)
                    dividerView?.setBackgroundColor(Theme.getColor("divider_global"))



                    val iconImg: ImageView? = item.findViewById(R.id.iconImg)
                    val textName: TextView? = item.findViewById(R.id.textName)
                    val newText = item.findViewById<TextView>(R.id.newText)
                    val nearbyNewText = item.findViewById<TextView>(R.id.nearbyNewText)
                    val shape2 = GradientDrawable()

                    // Colours shape2 from the theme key and returns the corner radius set on it
                    // below.
                    val ops = DrawableUtils.applyColorAndGetRadius(
                        "key_greeter_nearbypeo_newtext",
                        shape2,
                        5f
                    )
                    shape2.cornerRadius = ops
                    nearbyNewText?.setTextColor(if (!Theme.isDarkTheme()) Color.BLACK else Color.WHITE)
                    nearbyNewText?.background = shape2
                    textName?.setTextColor(Theme.getColor("windowBackgroundWhiteBlackText"))

                    // Inner lists start hidden with the arrow at 270 degrees; the branches below
                    // that set an inner adapter leave it hidden.
                    recycler_view_expider_default.visibility = View.GONE
                    arrowImg?.rotation = 270f
                    if (position == collectItemId) {
                        iconImg?.setImageResource(R.drawable.icon_discover_shake)
                        textName?.text = LocaleController.getString(
                            "ShakeMoment",
                            R.string.ShakeMoment
                        )


                    } else if (position == cameraItemId) {
                        iconImg?.setImageResource(R.drawable.icon_discover_scan)
                        textName?.text = LocaleController.getString("Scan", R.string.Scan)

                    } else if (position == chatItemId) {
                        iconImg?.setImageResource(R.drawable.icon_discover_more)
                        textName?.text = LocaleController.getString("More", R.string.More)

                    }

                    else if (position == hallRow) { // knock
                        val bm: Drawable? = Theme.getTintedDrawable(
                            context,
                            R.drawable.icon_discover_knocktalk_door,
                            Theme.getColor("listMenuIconColor")
                        )
                        iconImg?.setImageDrawable(bm)
                        textName?.text = LocaleController.getString(
                            "knock",
                            R.string.knockknock
                        )


                        // The "new" badge stays until handleItemClick records that the match page
                        // was opened.
                        if (DiscoveryStatusHelper.isMatchOpened()) {
                            nearbyNewText?.hide()
                        } else {
                            nearbyNewText?.show()
                        }
                    } else if (position == fansPosition) {
                        // FansX shows only the dot frame and gets a horizontal manager for its
                        // inner list, without an adapter.
                        iconImg?.setImageResource(R.drawable.icon_discover_fans)
                        textName?.text = LocaleController.getString("FansX", R.string.FansX)
                        frame_miniApplet?.visibility = View.VISIBLE
                        recycler_view_expider_default.layoutManager = LinearLayoutManager(context,LinearLayoutManager.HORIZONTAL,false )

                    } else if(position==lastItemCount){
                        iconImg?.setImageResource(R.drawable.icon_discover_gamevlog)
                        textName?.text = LocaleController.getString("GirlLive", R.string.GirlLive)
                        // Each bind replaces gameLiveAdapter with a new ItemAdapter.
                        gameLiveAdapter = ItemAdapter()
                        val recycler = recycler_view_expider_default
                        recycler.visibility = View.GONE
                        val layoutManager =  LinearLayoutManager(recycler.context,LinearLayoutManager.HORIZONTAL, false )
                        recycler.layoutManager = layoutManager
                        recycler.adapter = gameLiveAdapter
                    }
                    else if (position == nearbyItemPosition){ //nearbypoeple
                        // The nearby controller's unread data sets the dot count; without data,
                        // the count is 0.
                        val miniAppletEntity = activity.getAccountInstance().getNearbyController().getUnreadData()
                        frame_miniApplet?.visibility = View.VISIBLE

                        miniAppletEntity?.let {
                            nearbyDotCounterView?.setCount(it.count)
                        } ?: run {
                            nearbyDotCounterView?.setCount(0)
                        }

                        iconImg?.setImageResource(R.drawable.icon_discover_peoplenearby)
                        textName?.text = LocaleController.getString("NearbyPeoples", R.string.NearbyPeoples)
                        val recycler = recycler_view_expider_default
                        val layoutManager =  LinearLayoutManager(context,LinearLayoutManager.HORIZONTAL, false )
                        recycler.layoutManager = layoutManager
                        appletListener = AppletTouchListener()
                        recycler.adapter = appletListener

                    }
                    else if (position == extraRow ){   //MyCloudDisk
                        textName?.text = LocaleController.getString("MyCloudDisk", R.string.MyCloudDisk)
                        val bm: Drawable? = Theme.getTintedDrawable(
                            context,
                            R.drawable.icon_discover_cloud,
                            Theme.getColor("listMenuIconColor")
                        )
                        iconImg?.setImageDrawable(bm)
                    }
                    else if (position == addStickerRow ){
                        iconImg?.setImageResource(R.drawable.icon_discover_stickers)
                        textName?.text = LocaleController.getString("StickerStore", R.string.StickerStore)
                        // The dot frame shows only while the user has favourite stickers.
                        val favSticker = activity.getMediaDataController().getFavoriteStickers(true)
                        if (favSticker.size > 0) {
                            frame_miniApplet?.visibility = View.VISIBLE
                            nearbyDotCounterView?.resetSize()
                        }else{
                            frame_miniApplet?.visibility = View.GONE
                        }
                        val recycler = recycler_view_expider_default
                        val layoutManager =  LinearLayoutManager(context,LinearLayoutManager.HORIZONTAL, false )
                        recycler.layoutManager = layoutManager
                        liveListener = StickerListener()
                        recycler.adapter = liveListener

                    }
                    else if (position == adSlotIndex) {
                        iconImg?.setImageResource(R.drawable.icon_discover_applet)
                        textName?.text = LocaleController.getString("MiniProgram", R.string.MiniProgram)
                        // The promotion is bound before the dot frame is made visible.
                        bindMiniProgramPromo(miniprogramDotView, imageView3, textView)
                        frame_miniApplet?.visibility = View.VISIBLE
                        val recycler = recycler_view_expider_default
                        val layoutManager =  LinearLayoutManager(context,LinearLayoutManager.HORIZONTAL, false )
                        recycler.layoutManager = layoutManager
                        headerAdapter = HeaderAdapter()
                        recycler.adapter = headerAdapter
                    }
                    else if (position == botRow){   //游戏中心
                        iconImg?.setImageResource(R.drawable.icon_discover_gamecenter)
                        textName?.text = LocaleController.getString("GameCenter", R.string.GameCenter)
                        //right reddot
                        val tipsInfo = NotificationDotController.getInstance(activity.getCurrentAccount()).getDotData("game_center")
                        // getDotData returns a pair: first says whether a dot is due, and second
                        // carries its data. Style 2 replaces the dot with an icon, either loaded
                        // through the holder's ImageReceiver from a file location whose volume_id
                        // is iconId, or the built-in "new" icon when iconId is 0. Any other style
                        // shows the dot frame.
                        if (tipsInfo.first) {
                            val notificationDotData = tipsInfo.second
                            if (notificationDotData != null) {
                                if (notificationDotData.style == 2) {
                                    frame_miniApplet?.visibility = View.GONE
                                    iconV2?.visibility = View.VISIBLE
                                    if (notificationDotData.iconId != 0L) {
                                        imageHolder.imageReceiver.setDelegate { imageReceiver, set, thumb ->
                                            onLogoImageSet(iconV2, imageReceiver, set, thumb)
                                        }

                                        val receiver = imageHolder.imageReceiver
                                        val locationThumb = TLRPC.FileLocationImpl()
                                        locationThumb.volume_id =
                                            notificationDotData.iconId
                                        locationThumb.canCdn = true
                                        receiver.setImage(
                                            locationThumb,
                                            null,
                                            null,
                                            null, 0
                                        )

                                    } else {
                                        iconV2?.setImageResource(R.drawable.icon_new)
                                    }

                                } else {
                                    nearbyDotCounterView?.resetSize()
                                    frame_miniApplet?.visibility = View.VISIBLE
                                }
                            }
                        }
                        val recycler = recycler_view_expider_default
                        val layoutManager =  LinearLayoutManager(context,LinearLayoutManager.HORIZONTAL, false )
                        recycler.layoutManager = layoutManager
                        gameCenterAdapter = EnterNowAdapter()
                        recycler.adapter = gameCenterAdapter
                    }
                    else if (position == adPosition) {
                        iconImg?.setImageResource(R.drawable.icon_discover_app)
                        textName?.text = LocaleController.getString("AppMarket", R.string.AppMarket)

                    } else if (position == emptyPosition) {
                        iconImg?.setImageResource(R.drawable.icon_discover_dynamic)
                        textName?.text = LocaleController.getString("MyStory", R.string.MyStory)

                    } else if (position == botSquareItemId) {
                        iconImg?.setImageResource(R.drawable.icon_discover_robot)
                        textName?.text = LocaleController.getString("RobotMall", R.string.RobotMall)

                        val recycler = recycler_view_expider_default

                        var rows =  2
                        // The robot mall's inner list is a two-column grid; five robots plus the
                        // entry cell fill three rows.
                        val layoutManager =  GridLayoutManager(context,rows)
                        recycler.layoutManager = layoutManager
                        robotsAdapter = DiscoveryStickerListener()
                        recycler.adapter = robotsAdapter


                        rows = (robotItems.size + 2) / 2

                    }
                    else if (position == scanPosition) {
                        val bm: Drawable? = Theme.getTintedDrawable(
                            context,
                            R.drawable.icon_discover_money,
                            Theme.getColor("listMenuIconColor")
                        )
                        iconImg?.setImageDrawable(bm)
                        textName?.text = LocaleController.getString(
                            "LegalWallet",
                            R.string.LegalWallet
                        )

                    }

                }


            }
        }

        /**
         * Type 0 is the moments header frame, and type 1 a tile returned as ImageHolder.
         * getItemViewType returns only 0 and 1, so the spacer branch (type 2) and other values are
         * not reached through it.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view: View?
            when (viewType) {
                0 -> {
                    view = FrameLayout(context)
                    View.inflate(context, R.layout.item_discovery_moment, view as FrameLayout?)
                    view.setLayoutParams(
                        RecyclerView.LayoutParams(
                            RecyclerView.LayoutParams.MATCH_PARENT,
                            RecyclerView.LayoutParams.WRAP_CONTENT
                        )
                    )
                }

                1 -> {
                    view = FrameLayout(context)
                    View.inflate(context, R.layout.item_discovery, view as FrameLayout?)
                    view.setLayoutParams(
                        RecyclerView.LayoutParams(
                            RecyclerView.LayoutParams.MATCH_PARENT,
                            RecyclerView.LayoutParams.WRAP_CONTENT
                        )
                    )
                    return ImageHolder(view)
                }

                2 -> {
                    view = SpacerView(context, null)
                    view.setLayoutParams(
                        RecyclerView.LayoutParams(
                            RecyclerView.LayoutParams.MATCH_PARENT,
                            RecyclerView.LayoutParams.WRAP_CONTENT
                        )
                    )
                }

                else -> view = null
            }
            return RecyclerListView.ListViewHolder(view)
        }
    }
    // ---- from piece 7 ----

    private var linearLayoutManager: LinearLayoutManager? = null

    private val initialValue: Int = 0


    private var editor: SharedPreferences.Editor? = null



  

  


    // ---- from piece 8 ----






    private class ModeSelectDialog(
        context: Context,
        mode: Int,
        delegate: ModeSelectDialog.ModeSelectListener
    ) :
        BottomSheetDialog(context, R.style.BottomDialogStyle) {
        /**
         * A bottom sheet offering two discover modes, option 0 (FansModeList) and option 1
         * (FansModeSocial). Tapping an option only moves the selection kept in mode. The confirm
         * button passes mode to the listener and dismisses, so closing the sheet any other way
         * applies nothing.
         */
        private var functionOption: ModeOption
        private var socialOption: ModeOption
        /**
         * The selection shown in the sheet, starting at the mode the caller passed.
         */
        private var mode = 0
        val confirmButton: TextView


        init {
            this.mode = mode
            val layout = android.widget.LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
            val background = GradientDrawable()
            background.setColor(Theme.getColor("key_ffefeef3_ff1b1d1c"))
            // Only the two top corners are rounded, by 14 dp.
            background.cornerRadii = floatArrayOf(
                AndroidUtilities.dpFloat(14.0f),
                AndroidUtilities.dpFloat(14.0f),
                AndroidUtilities.dpFloat(14.0f),
                AndroidUtilities.dpFloat(14.0f),
                0.0f,
                0.0f,
                0.0f,
                0.0f
            )
            layout.background = background

            val title = TextView(context)
            title.setTextColor(Theme.getColor(Theme.KEY_TEXT_COLOR))
            title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18f)
            title.gravity = Gravity.CENTER
            title.text =
                LocaleController.getStringRes(R.string.FansModeSelect)

            val confirm = TextView(context)
            confirm.setTextColor(Color.WHITE)
            confirm.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17f)
            confirm.gravity = Gravity.CENTER
            confirm.text =
                LocaleController.getStringRes(R.string.FansModeConfirm)
            confirm.setOnClickListener { view: View? ->
                delegate.onModeSelected(
                    this.mode
                )
                this.dismiss()
            }
            val buttonBackground = GradientDrawable()
            buttonBackground.setColor(Theme.getColor("mainColor"))
            buttonBackground.cornerRadius = AndroidUtilities.dpFloat(8f)
            confirm.background = buttonBackground
            confirmButton = confirm

            val optionContainer = LinearLayout(context)
            optionContainer.orientation = LinearLayout.HORIZONTAL
            optionContainer.gravity = Gravity.CENTER_HORIZONTAL
            val padding = AndroidUtilities.dp(20f)
            optionContainer.setPadding(padding, padding, padding, padding)
            optionContainer.setBackgroundColor(Theme.getColor("key_ffefeef3_ff1b1d1c"))
            functionOption = ModeOption(context, 0)
            socialOption = ModeOption(context, 1)
            functionOption.updateSelection(mode)
            socialOption.updateSelection(mode)

            functionOption.setOnClickListener { view: View? ->
                this.setMode(
                    0
                )
            }
            socialOption.setOnClickListener { view: View? ->
                this.setMode(
                    1
                )
            }
            optionContainer.addView(functionOption, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL, 0, 0, 0, 0))
            // The second option sits 35 dp to the right of the first.
            optionContainer.addView(socialOption, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL, 35, 0, 0, 0))

            layout.addView(title, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 44, Gravity.CENTER_HORIZONTAL, 0, 20, 0, 0))
            layout.addView(optionContainer, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL, 0, 0, 0, 0))
            layout.addView(
                confirm,
                LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 52, Gravity.CENTER_HORIZONTAL, 16, 0, 16, 30)
            )
            this.setContentView(layout)
        }

        /**
         * A tap on the current option is ignored; otherwise both options redraw, so only the
         * tapped one shows its check.
         */
        private fun setMode(mode: Int) {
            if (this.mode == mode) {
                return
            }
            this.mode = mode
            functionOption.updateSelection(mode)
            socialOption.updateSelection(this.mode)
        }


        /**
         * An option card: a 130 by 170 dp icon frame, with a 20 dp check mark in its bottom-right
         * corner (5 dp inset), above a label. Mode 0 is labelled FansModeList and any other mode
         * FansModeSocial.
         */
        internal inner class ModeOption
            (context: Context, val mode: Int) : LinearLayout(context) {
            val iconView: ImageView = ImageView(context)
            val checkIcon: ImageView
            val labelView: TextView
            val iconFrame: FrameLayout

            init {
                this.orientation = VERTICAL
                this.gravity = Gravity.CENTER_HORIZONTAL

                checkIcon = ImageView(context)
                checkIcon.setImageResource(R.drawable.btn_checkbox_select)

                labelView = TextView(context)
                labelView.setTextColor(Theme.getColor(Theme.KEY_TEXT_COLOR))
                labelView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
                labelView.text = LocaleController.getStringRes(
                    if (mode == 0) R.string.FansModeList else R.string.FansModeSocial
                )

                iconFrame = FrameLayout(context)
                iconFrame.addView(iconView)
                iconFrame.addView(
                    checkIcon,
                    LayoutHelper.createFrame(20f, 20f, Gravity.BOTTOM or Gravity.RIGHT, 0f, 0f, 5f, 5f)
                )

                this.addView(iconFrame, LayoutHelper.createSize(130, 170))
                this.addView(labelView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL, 0, 8, 0, 0))
            }

            // Switches the icon between its selected and normal drawables, and shows the check
            // only when selectedMode equals this option's mode.
            fun updateSelection(selectedMode: Int) {
                val selected = selectedMode == mode
                when (mode) {
                    0 -> iconView.setImageResource(if (selected) R.drawable.icon_discover_style_function_select else R.drawable.icon_discover_style_function_normal)
                    1 -> iconView.setImageResource(if (selected) R.drawable.icon_discover_style_socialize_select else R.drawable.icon_discover_style_socialize_normal)
                }
                checkIcon.visibility = if (selected) VISIBLE else GONE
            }
        }

        /**
         * Called by the confirm button with the selected mode; DiscoveryView passes it to setMode.
         */
        internal interface ModeSelectListener {
            fun onModeSelected(discoveryMode: Int)
        }
    }

    interface Callback {
        fun onCallback()
    }


    /**
     * The moments strip: one type 1 cell per momentList entry and a trailing type 2 "myCircle"
     * cell. With three moments there are four cells, and position 3 is the trailing one. hidden
     * decides whether the trailing cell's big image shows. headerImage and headerTitle point at
     * that cell's views once it is bound, so the scroll and animation callbacks can change them
     * without a rebind.
     */
    private inner class DiscoveryAdapter : RecyclerListView.SelectionAdapter() {
        private var headerImage: BackupImageView? = null
        private var headerTitle: TextView? = null
        private var hidden = false

        fun getHidden(): Boolean {
            return hidden
        }

        fun setHidden(hidden: Boolean) {
            this.hidden = hidden
        }

        /**
         * Logs event 1 and opens the moments list; discovery supplies the activity.
         */
        private fun openMomentFragment(discovery: DiscoveryView, view: View) {
            StatisticLogger.report(1)
            discovery.activity.presentFragment(
                MomentFragment(Bundle())
            )
        }

        /**
         * Opens the moment's detail page with its mid and uid, the uid narrowed to Int.
         */
        private fun openMoment(moment: DiscoveryMoment, discovery: DiscoveryView, view: View) {
            val bundle = Bundle()
            bundle.putLong("mid", moment.mid)
            bundle.putInt("uid", moment.uid.toInt())
            discovery.activity.presentFragment(
                MomentDetailFragment(bundle)
            )
        }

        /**
         * INVISIBLE keeps the image's space, so the strip's layout does not shift.
         */
        fun hideImage() {
            if (headerImage != null) {
                headerImage!!.visibility = View.INVISIBLE
            }
        }

        fun showImage() {
            if (headerImage != null) {
                headerImage!!.visibility = View.VISIBLE
            }
        }

        fun setLabelAlpha(alpha: Float) {
            if (headerTitle != null) {
                headerTitle!!.alpha = alpha
            }
        }

        /** While the strip folds into the small moments icon (0 open .. 1 folded) the entry's label fades. */
        fun setExpandProgress(progress: Float) {
            setLabelAlpha(1f - progress)
        }

        /** Folded (true): the entry's big image gives way to the small moments icon. */
        fun setActive(active: Boolean) {
            setHidden(active)
        }

        fun onShown() {
            hideImage()
        }

        fun onHidden() {
            showImage()
        }

        override fun getItemCount(): Int {
            // There is always at least one cell, the trailing entry, even when momentList is null
            // or empty.
            return 1 + if (momentList.isNullOrEmpty()) {
                0
            } else {
                momentList?.size!!
            }
        }

        override fun getItemViewType(position: Int): Int {
            return if ((itemCount - 1) == position) {
                2
            } else {
                1
            }
        }

        override fun isEnabled(holder: RecyclerView.ViewHolder?): Boolean {
            return true
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view = FrameLayout(context)
            View.inflate(
                context,
                R.layout.item_discovery_moment_top,
                view as FrameLayout?
            )
            return RecyclerListView.ListViewHolder(view)
        }


        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val itemView = holder.itemView
            val img = itemView.findViewById<BackupImageView>(R.id.img_user_header)
            val momentTip = itemView.findViewById<TextView>(R.id.tv_moment_tip)
            val momentTime = itemView.findViewById<TextView>(R.id.tv_moment_time)
            momentTime.visibility = View.GONE
            val size = AndroidUtilities.dp(26f)
            img.setRoundRadius(size)
            // Only the first cell gets a 15 dp left inset; the others reset it, because holders
            // are reused.
            if (position == 0) {
                itemView.setPadding(AndroidUtilities.dp(15f), 0, 0, 0)
            } else itemView.setPadding(0, 0, 0, 0)
            when (holder.itemViewType) {
                2 -> {
                    momentTime.visibility = View.GONE
                    // hidden is read here, so a rebind keeps the state set through setActive.
                    img.visibility = if (this.hidden) View.INVISIBLE else View.VISIBLE
                    img.setImageResource(R.drawable.icon_discover_moments_big)
                    headerImage = img
                    headerTitle = momentTip
                    momentTip.text =
                        LocaleController.getString("myCircle", R.string.myCircle)
                    momentTip.setTextColor(if (Theme.isDarkTheme()) Color.parseColor("#ffffff") else Color.parseColor(
                        "#000000"
                    ))
                    itemView.setOnClickListener { view: View ->
                        openMomentFragment(this@DiscoveryView, view)
                    }
                }

                1 -> {
                    // Type 1 positions run from 0 to size - 1, matching the momentList indexes.
                    val moment = momentList?.get(position)
                    val flags = moment?.flags
                    // flags must equal one value exactly: 2 gives postSignature, 4 or 8 give
                    // postStatus, and anything else, including 6 or null, gives postDynamic.
                    val momentType = if (flags == 2) {
                        LocaleController.getString(
                            "postSignature",
                            R.string.postSignature
                        )
                    } else {
                        if ((flags == 4) or (flags == 8)) {
                            LocaleController.getString("postStatus", R.string.postStatus)
                        } else {
                            LocaleController.getString(
                                "postDynamic",
                                R.string.postDynamic
                            )
                        }
                    }
                    momentTip.text = momentType
                    momentTip.setTextColor(Theme.getColor("key_day666666_nightbbbbbb"))
                    momentTime.visibility = View.VISIBLE
                    momentTime.text = moment?.timeTip
                    momentTime.setTextColor(if (Theme.isDarkTheme()) Color.parseColor("#777777") else Color.parseColor(
                        "#A6A8AC"
                    ))
                    // The avatar and the tap handler are set only when the moment has a user.
                    if (moment?.user != null) {
                        img.setImage(
                            UserObject.getPhoto(
                                moment.user,
                                false
                            ), "50_50", AvatarDrawable(moment.user, false)
                        )
                        itemView.setOnClickListener { view: View ->
                            openMoment(
                                moment,
                                this@DiscoveryView,
                                view
                            )
                        }
                    }
                }

                else -> {}
            }
        }
    }
    // ---- from piece 9 ----







    private inner class LiveTouchListener : RecyclerListView.SelectionAdapter() {
        /**
         * The icon row of the horizontal mode has rowCount cells, each a 65 dp wide SocialCell.
         * Each position is matched against the row fields to pick its label and icon; a position
         * that no branch names gets an empty label and keeps the "more" icon.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view = SocialCell(context)
            view.layoutParams = LayoutHelper.createLayoutParams(
                65,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            return RecyclerListView.ListViewHolder(view)
        }

        override fun isEnabled(holder: RecyclerView.ViewHolder?): Boolean {
            return true
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val socialCell = holder.itemView as SocialCell
            var iconRes = R.drawable.icon_discover_more
            // Branches are tried in order. Hidden rows hold -1, so they never match a real
            // position.
            val label = when (position) {
                chatItemId -> {
                    LocaleController.getString(R.string.More)
                }

                fansPosition -> {
                    iconRes = R.drawable.icon_discover_fans
                    LocaleController.getString(R.string.FansX)
                }

                lastItemCount -> {
                    iconRes = R.drawable.icon_discover_gamevlog
                    LocaleController.getString(R.string.GirlLive)
                }

                adPosition -> {
                    iconRes = R.drawable.icon_discover_app
                    LocaleController.getString(R.string.AppMarket)
                }

                emptyPosition -> {
                    iconRes = R.drawable.icon_discover_dynamic
                    LocaleController.getString(R.string.MyStory)
                }

                addStickerRow -> {
                    iconRes = R.drawable.icon_discover_stickers
                    LocaleController.getString(R.string.StickerStore)
                }

                adSlotIndex -> {
                    iconRes = R.drawable.icon_discover_applet
                    LocaleController.getString(R.string.MiniProgram)
                }

                botRow -> {
                    iconRes = R.drawable.icon_discover_gamecenter
                    LocaleController.getString(R.string.GameCenter)
                }

                botSquareItemId -> {
                    iconRes = R.drawable.icon_discover_robot
                    LocaleController.getString(R.string.RobotMall)
                }

                scanPosition -> {
                    iconRes = R.drawable.icon_discover_money
                    LocaleController.getString(R.string.LegalWallet)
                }

                cameraItemId -> {
                    iconRes = R.drawable.icon_discover_scan
                    LocaleController.getString(R.string.Scan)
                }

                else -> ""
            }

            socialCell.bind(
                label,
                iconRes
            )
        }

        override fun getItemCount(): Int {
            return rowCount
        }
    }


    /**
     * The sticker store tile's inner list. Position 0 is an entry cell that uses the nearby empty
     * layout with "enterStickerStore" text, followed by one type 2 card per stickerItems entry.
     * Cells are 115 by 152 dp with a 16 dp left margin. Type 0 would need a position past 0 with
     * an empty list, which the size + 1 count never gives.
     */
    private inner class StickerListener : RecyclerListView.SelectionAdapter() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val params = RecyclerView.LayoutParams(
                AndroidUtilities.dpToPx(115.0f),
                AndroidUtilities.dpToPx(152.0f)
            )
            var view = when (viewType) {
                1 -> View.inflate(
                    getContext(),
                    R.layout.item_discovery_nearby_emty,
                    null
                )

                2 -> View.inflate(
                    getContext(),
                    R.layout.item_discovery_sticker,
                    null
                )

                else -> null
            }
            params.leftMargin = AndroidUtilities.dpToPx(16.0f)
            if (view != null) view.layoutParams = params
            return CellHolder(view)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val itemViewType = holder.itemViewType
            val cellHolder: CellHolder
            if (itemViewType == 1) {
                // Leading entry cell that opens the sticker store
                cellHolder = holder as CellHolder
                if (cellHolder.emptyImage != null) {
                    cellHolder.emptyImage!!.background = Theme.stickerEmptyBackground
                }
                if (cellHolder.emptyMoreText != null) {
                    cellHolder.emptyMoreText!!.text = LocaleController.getString("enterStickerStore", R.string.enterStickerStore)
                }
                if (cellHolder.emptyMoreText != null) {
                    cellHolder.emptyMoreText!!.setTextColor(Theme.getColor(Theme.secondaryTextKey))
                }
                applyRoundedBackground(cellHolder.itemView)
                cellHolder.itemView.setOnClickListener { }
            } else if (holder.itemViewType == 2) {
                cellHolder = holder as CellHolder
                if (cellHolder.addStickerImage != null) {
                    cellHolder.addStickerImage!!.background = Theme.stickerCardBackground
                }
                if (cellHolder.addStickerImage != null) {
                    cellHolder.addStickerImage!!.setOnClickListener { }
                }
                applyRoundedBackground(cellHolder.itemView)
            }
        }

        override fun getItemCount(): Int {
            return stickerItems.size + 1
        }

        override fun isEnabled(holder: RecyclerView.ViewHolder?): Boolean {
            return true
        }

        override fun getItemViewType(position: Int): Int {
            return if (position == 0) 1 else if (stickerItems.size > 0) 2 else 0
        }
    }

    /**
     * Icon above label for the horizontal row: a 30 dp icon and a single-line label ellipsized at
     * the end, with 5 dp padding above and below. From API 26, the label shrinks to fit, between 3
     * and 12 dp in 2 dp steps.
     */
    private class SocialCell(context: Context) : LinearLayout(context) {
        val iconView: ImageView
        val titleView: TextView

        init {
            orientation = VERTICAL
            gravity = Gravity.CENTER
            iconView = ImageView(context)
            titleView = TextView(context).apply {
                setTextColor(
                    Theme.getColor(
                        Theme.secondaryTextKey
                    )
                )
                setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f)
                setSingleLine()
                ellipsize = TextUtils.TruncateAt.END
                gravity = Gravity.BOTTOM

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    setAutoSizeTextTypeWithDefaults(TextView.AUTO_SIZE_TEXT_TYPE_UNIFORM)

                    setAutoSizeTextTypeUniformWithConfiguration(
                        3,
                        12,
                        2,
                        TypedValue.COMPLEX_UNIT_DIP
                    )
                }
            }

            setPadding(0, AndroidUtilities.dpToPx(5f), 0, AndroidUtilities.dpToPx(5f))
            addView(iconView, LayoutHelper.createLinear(30, 30))
            addView(
                titleView,
                LayoutHelper.createLinear(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL, 0, 6, 0, 0)
            )
        }

        /**
         * Sets the label and the icon; LiveTouchListener calls it on every bind.
         */
        fun bind(value: String, iconRes: Int) {
            titleView.text = value
            iconView.setImageResource(iconRes)
        }
    }

    /**
     * The nearby tile's inner list. Position 0 is the "moreNearBy" entry cell with a 16 dp left
     * margin, and later positions are nearby cards with a 12 dp margin; every cell is 115 by 152
     * dp.
     */
    private inner class AppletTouchListener : RecyclerListView.SelectionAdapter() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            var view: View? = null
            val p = RecyclerView.LayoutParams(
                AndroidUtilities.dpToPx(115.0f),
                AndroidUtilities.dpToPx(152.0f)
            )
            if (viewType != 1) {
                if (viewType == 2) {
                    view = View.inflate(
                        getContext(),
                        R.layout.item_discovery_nearby,
                        null
                    )
                    p.leftMargin = AndroidUtilities.dpToPx(12.0f)
                }
            } else {
                view = View.inflate(
                    getContext(),
                    R.layout.item_discovery_nearby_emty,
                    null
                )
                p.leftMargin = AndroidUtilities.dpToPx(16.0f)
            }
            if (view != null) {
                view.layoutParams = p
            }
            return CellHolder(view)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val itemViewType = holder.itemViewType
            val cellHolder: CellHolder
            if (itemViewType == 1) {
                // Leading entry cell that opens the nearby list
                cellHolder = holder as CellHolder
                if (cellHolder.emptyImage != null) {
                    cellHolder.emptyImage!!.background = Theme.nearbyEmptyBackground
                }
                if (cellHolder.emptyMoreText != null) {
                    cellHolder.emptyMoreText!!.text = LocaleController.getString("moreNearBy", R.string.moreNearBy)
                }
                if (cellHolder.emptyMoreText != null) {
                    cellHolder.emptyMoreText!!.setTextColor(Theme.getColor("key_day262626_nightffffff"))
                }
                applyRoundedBackground(cellHolder.itemView)
                cellHolder.itemView.setOnClickListener { }
            } else if (holder.itemViewType == 2) {
                cellHolder = holder as CellHolder
                applyRoundedBackground(cellHolder.itemView)
            }
        }

        override fun getItemCount(): Int {
            // Both branches give nearByItems.size + 1, so six entries give seven cells.
            return (if (nearByItems.isEmpty()) 0 else nearByItems.size) + 1
        }

        override fun isEnabled(holder: RecyclerView.ViewHolder?): Boolean {
            return true
        }

        override fun getItemViewType(position: Int): Int {
            return if (position == 0) 1 else if (nearByItems.size > 0) 2 else 0
        }
    }

    /**
     * The robot mall tile's grid of full-width 62 dp rows. Position 0 is the "enterLobby" entry
     * cell, which shows only its lobby text; later cells show a name and a description. Every cell
     * gets the 6 dp rounded background.
     */
    private inner class DiscoveryStickerListener : RecyclerListView.SelectionAdapter() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view: View?
            val params = RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.MATCH_PARENT,
                AndroidUtilities.dpToPx(62.0f)
            )
            view = View.inflate(
                getContext(),
                R.layout.item_discovery_robots,
                null
            )
            if (view != null) view.layoutParams = params
            return CellHolder(view)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val cellHolder = holder as CellHolder
            applyRoundedBackground(cellHolder.itemView)
            cellHolder.itemView.setOnClickListener {
                (holder as CellHolder).itemViewType
            }
            val viewType = cellHolder.itemViewType
            if (viewType == 1) {
                // Leading entry cell that opens the robots lobby
                if (cellHolder.enterHallText != null) {
                    cellHolder.enterHallText!!.visibility = View.VISIBLE
                }
                if (cellHolder.botDscText != null) {
                    cellHolder.botDscText!!.visibility = View.GONE
                }
                if (cellHolder.botNameText != null) {
                    cellHolder.botNameText!!.visibility = View.GONE
                }
                if (cellHolder.robotsImage != null) {
                    cellHolder.robotsImage!!.background = Theme.enterLobbyBackground
                }
                if (cellHolder.enterHallText != null) {
                    cellHolder.enterHallText!!.text = LocaleController.getString(
                        "enterLobby",
                        R.string.enterLobby
                    )
                }
                if (cellHolder.enterHallText != null) {
                    cellHolder.enterHallText!!.setTextColor(Theme.getColor(Theme.enterLobbyTextKey))
                }
                cellHolder.itemView.setOnClickListener { }
            } else if (viewType == 2) {
                if (cellHolder.enterHallText != null) {
                    cellHolder.enterHallText!!.visibility = View.GONE
                }
                if (cellHolder.botDscText != null) {
                    cellHolder.botDscText!!.visibility = View.VISIBLE
                }
                if (cellHolder.botNameText != null) {
                    cellHolder.botNameText!!.visibility = View.VISIBLE
                }
            }
        }

        override fun getItemCount(): Int {
            return robotItems.size + 1
        }

        override fun isEnabled(holder: RecyclerView.ViewHolder?): Boolean {
            return true
        }

        override fun getItemViewType(position: Int): Int {
            return if (position == 0) 1 else if (robotItems.size > 0) 2 else 0
        }
    }

    /**
     * The FansX page fills the tab (FansX on, in its horizontal mode): the main screen's bar takes
     * the page's colour and swiping stays inside the page.
     */
    fun isDarkMode(): Boolean = fansXEnabled && discoveryMode2 == defaultMode

    /** After a configuration change: the banner's size from the new screen width. */
    fun resetLayout() {
        val metrics = resources.displayMetrics
        screenWidthDp = metrics.widthPixels / metrics.density
        // A 411 dp wide screen gives (411 - 32) * 180 / 686 ≈ 99.45 dp.
        bannerHeight2 = (screenWidthDp - 32) * 180 / 686
    }

    /** Lays the entries out again in the current mode. */
    fun relayout() = setMode(discoveryMode2, true)

    /** The main screen is gone: the refresh timer stops. */
    fun release() = stopTimer()
}
