/*
 * Builds and runs the wallet home screen. onCreateView inflates a data-bound layout beneath an
 * overlaid action bar, creates the view models that feed it, and wires the buy-coin list, the ad
 * banner and the scroll-driven action bar tint. updateTheme switches the screen between active and
 * inactive states. It stores that state in isResumed, starts or stops the push socket, the data
 * fetch and banner autoplay, and picks whether the native wallet layout or the web3 view is
 * visible. While observers are registered, NotificationCenter events push wallet data, assets,
 * connection changes and ad lists into the view models and the banner. WalletResources supplies
 * themed text, colors and drawables to the bindings.
 */
package org.normebex.ui.walletactivities

import android.animation.AnimatorSet
import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson

import io.dalberia.app.databinding.ActivityWalletMainBinding

import kotlin.jvm.internal.Ref

import bridge.AppStateProvider
import org.normebex.messenger.AndroidUtilities
import org.normebex.messenger.FileLog
import org.normebex.messenger.LocaleController
import org.normebex.messenger.NotificationCenter
import org.normebex.messenger.ad.AdDetailInfo
import org.normebex.messenger.ad.AdImageLoaderHolder
import org.normebex.messenger.ad.AdTimelineInfo
import org.normebex.messenger.browser.BrowserLauncher
import org.normebex.ui.ActionBar.ActionBarMenuItem
import org.normebex.ui.ActionBar.ActionBarView
import org.normebex.ui.ActionBar.BaseFragment
import org.normebex.ui.ActionBar.Theme
import org.normebex.ui.DrawableUtils
import org.normebex.ui.banner.indicator.CircleIndicator
import org.normebex.ui.components.LayoutHelper
import org.normebex.ui.components.common.RecyclerListView
import org.normebex.ui.moment.view.likeView.ColorEvaluator
import org.normebex.ui.wallet.AssetDetailActivity
import org.normebex.ui.wallet.WalletSettingActivity
import org.normebex.ui.wallet.adapter.BuyCoinAssetAdapter
import org.normebex.ui.wallet.model.WalletModel
import org.normebex.ui.wallet.model.getWalletInfo
import org.normebex.ui.wallet.model.setWalletInfo
import org.normebex.ui.wallet.utils.WalletPush
import org.normebex.ui.wallet.view.PayTypeSwitchView
import org.normebex.ui.wallet.viewModel.AssetViewModel
import org.normebex.ui.wallet.viewModel.BuyCoinAssetViewModel
import org.normebex.ui.wallet.viewModel.AdsVisibilityViewModel
import org.normebex.ui.wallet.viewModel.OtcControlsViewModel
import org.normebex.ui.wallet.viewModel.WalletHomeViewModel
import org.normebex.ui.wallet.viewModel.WalletListViewModel
import org.normebex.ui.web3.Web3View
import x260ky.m720gs.a2m0t.wz00h.R

/**
 * 钱包-首页
 */
class DigitalWalletActivity : BaseFragment(), NotificationCenter.NotificationCenterDelegate,
    PayTypeSwitchView.PayTypeSwitchListener {
    /**
     * Nothing here starts this animator; updateWeb3View only ends it, when the web3 view is torn
     * down.
     */
    private var walletAnimator: AnimatorSet? = null

    /**
     * One instance is shared by the layout binding, the watch-list view model and the buy-coin
     * adapter, so all three read the same themed resources.
     */
    private lateinit var mProfile: WalletResources

    // 数据体
    private lateinit var mWalletViewMode: WalletHomeViewModel

    // 承载布局
    private lateinit var frameLayout: FrameLayout

    // 布局试图
    private lateinit var potatoWalletViewBinding: ActivityWalletMainBinding

    // 是否在显示当前钱包
    private var isResumed = false

    // 顶部切换类型tab
    private lateinit var changeWalletTabView: PayTypeSwitchView

    //设置
    private var settingsMenuItem: ActionBarMenuItem? = null

    // web3
    private var web3View: Web3View? = null

    // 是否正在显示web3钱包
    private var isWalletShown: Boolean = false

    // 数据模型
    private lateinit var mAssetViewModel: AssetViewModel
    /**
     * Owns the horizontal buy-coin adapter that initBuyCoinList attaches to its RecyclerView.
     */
    private lateinit var mBuyCoinViewModel: BuyCoinAssetViewModel
    /**
     * Receives the filtered ad list from the WALLET_ADS_LOADED handler to decide banner
     * visibility.
     */
    private lateinit var mAdBannerViewModel: AdsVisibilityViewModel

    //关注列表-viewModel
    private lateinit var mFocusViewModel: WalletListViewModel

    // 功能操作组件
    private lateinit var mFunctionViewModel: OtcControlsViewModel

    // 当前布局的背景色
    private  var actionBarColor = Theme.getColor(Theme.ACTION_BAR_KEY)

    /**
     * Builds the view tree once. The order matters: initBuyCoinList and initBanner need the view
     * models created above them, and updateWeb3View needs frameLayout. updateTheme(true) runs last
     * while isResumed is still false, so it counts as a state change and starts the fetch, socket
     * and banner if the wallet is enabled.
     */
    override fun onCreateView(context: Context): View? {
        actionBar.setAnimationsEnabled(false)

        actionBar.setMenuListener(object : ActionBarView.ActionBarMenuListener() {
            override fun onMenuItemClick(id: Int) {
                // Id -1 is the back button; id 1 matches the settings item added below.
                when (id) {
                    -1 -> {
                        finishFragment()
                    }
                    1 -> {
                        presentFragment(WalletSettingActivity())
                    }
                }
            }
        })

        val settingItemMenu = actionBar.rightMenu
        // The item id 1 is what routes taps to WalletSettingActivity in the listener above.
        settingsMenuItem = settingItemMenu.addItem(
            1, R.drawable.icon_dropdown_menu_setting
        )
        settingsMenuItem?.setIconColor(Color.WHITE)
        actionBar.setTitle(LocaleController.getString("Wallet", R.string.Wallet))
        actionBar.setTitleColor(Color.WHITE)


        changeWalletTabView = PayTypeSwitchView(context)
        changeWalletTabView.listener = this
        // Starts hidden, and every updateTheme call sets it to GONE again.
        changeWalletTabView.visibility = View.GONE

        // The bottom margin is half of the action bar height minus 32 dp; for example, a 56 dp bar
        // gives a 12 dp margin.
        val props = LayoutHelper.createFrame(
            -1, -2f,
            Gravity.BOTTOM, 0f, 0f, 0f,
            ((ActionBarView.getActionBarHeightDp() - 32) / 2.0f)
        )

        actionBar.addView(changeWalletTabView, props)

        val layView = LayoutInflater.from(context)
            .inflate(R.layout.activity_wallet_main, null)

        // The inflated layout must be a data binding layout; otherwise bind returns null and the
        // !! throws.
        potatoWalletViewBinding =
            DataBindingUtil.bind<ActivityWalletMainBinding>(layView)!!


        // 设置顶部模块整体高度
        val walletTopLayoutParams =
            potatoWalletViewBinding.newWalletAsset.viewWalletTop.getLayoutParams() as FrameLayout.LayoutParams
        // The top block grows by the action bar height because the action bar is drawn over the
        // content rather than placed above it.
        walletTopLayoutParams.height = AndroidUtilities.dp(227f) + actionBar.totalHeight
        potatoWalletViewBinding.newWalletAsset.viewWalletTop.setPadding(
            0,
            AndroidUtilities.dp(72f) + actionBar.totalHeight, 0, 0
        )

        //设置关注列表布局
        potatoWalletViewBinding.walletFocus.recyclerView.setLayoutManager(
            LinearLayoutManager(context))


        //设置余额文本边距
        val amountTextLayoutParams =
            potatoWalletViewBinding.newWalletAsset.tvAmount.layoutParams as ConstraintLayout.LayoutParams
        // The balance text is pushed down by the same action bar height so it stays below the
        // overlaid bar.
        amountTextLayoutParams.setMargins(0, AndroidUtilities.dp(77f) + actionBar.totalHeight, 0, 0)


        frameLayout = FrameLayout(context)

        // The FrameLayout becomes the fragment's root; the web3 view is later added into it as
        // well.
        fragmentView = frameLayout

        // The content is shifted up by 72 dp, which the extra 72 dp of top padding on the top
        // block offsets.
        frameLayout.addView(
            layView,
            LayoutHelper.createFrame(
                -1, -1f,
                Gravity.TOP, 0f, -72f, 0f, 0f
            )
        )

        // Added after the content, so the FrameLayout draws the action bar on top of it.
        frameLayout.addView(
            actionBar, LayoutHelper.createFrame(
                -1, -2
            )
        )

        //资源 加载
        mProfile = WalletResources(context)
        //初始化-数据模型
        mAssetViewModel = AssetViewModel(this, false)
        // Balance visibility starts from the account's showWalletBalance setting.
        mAssetViewModel.isVisible.set(getMessagesController().showWalletBalance)
        mFocusViewModel = WalletListViewModel(this, mProfile)
        mFunctionViewModel = OtcControlsViewModel(this)
        //购币资产体
        val buyCoinAdapter = BuyCoinAssetAdapter(context, mProfile)
        mBuyCoinViewModel = BuyCoinAssetViewModel(this, buyCoinAdapter)
        // 广告banner
        mAdBannerViewModel = AdsVisibilityViewModel()
        // The home model receives all five sub-models; the notification handlers, onResume and
        // updateTheme go through it for wallet-wide fetches and updates.
        mWalletViewMode = WalletHomeViewModel(
            this,
            mAssetViewModel,
            mFocusViewModel,
            mBuyCoinViewModel,
            mAdBannerViewModel,
            mFunctionViewModel
        )

        //设置渲染数据
        potatoWalletViewBinding.setWalletActivityModel(mProfile)
        //阻止触控器穿透
        potatoWalletViewBinding.root.setClickable(true)

        // The root binding is given the home model, not the buy-coin model alone.
        potatoWalletViewBinding.setBuyCoinViewModel(mWalletViewMode)
        potatoWalletViewBinding.newWalletAsset.setWalletViewModel(mAssetViewModel)

        // Item and layout animations are disabled on the watch list, so data changes redraw
        // without animating.
        potatoWalletViewBinding.walletFocus.recyclerView.setItemAnimator(null)
        potatoWalletViewBinding.walletFocus.recyclerView.setLayoutAnimation(null)
        potatoWalletViewBinding.walletFocus.setViewModel(mFocusViewModel)
        potatoWalletViewBinding.walletFunction.setViewModel(mFunctionViewModel)

        initBuyCoinList()

        initBanner()

        // Holds the blend fraction between scroll callbacks. When scrollY falls between
        // totalHeightDp and totalHeightDp plus one dp, neither branch runs and the last fraction
        // is kept.
        val flickerHeight = Ref.FloatRef()
        potatoWalletViewBinding.walletScroll.getClipToPadding();
        potatoWalletViewBinding.walletScroll.setOnScrollChangeListener(fun(
            v: NestedScrollView,
            scrollX: Int,
            scrollY: Int,
            oldScrollX: Int,
            oldScrollY: Int
        ) {
            // Up to totalHeightDp pixels of scroll, the fraction rises linearly. For example, with
            // totalHeightDp 80 and scrollY 40 it is 0.5. Past totalHeightDp plus one dp, it is
            // pinned at 1.
            if (actionBar.totalHeightDp >= scrollY.toFloat()) {
                flickerHeight.element = scrollY.toFloat() / actionBar.totalHeightDp
            }
            if (scrollY > actionBar.totalHeightDp + AndroidUtilities.dp(1f)) {
                flickerHeight.element = 1.0f;
            }

            // Blends from the theme action bar color at fraction 0 toward the dark theme action
            // bar color, or the fixed light color, at 1. The result is stored in actionBarColor so
            // updateTheme and updateWeb3View can reapply it.
            actionBarColor = ColorEvaluator.getInstance().evaluate(
                flickerHeight.element,
                Theme.getColor(Theme.ACTION_BAR_KEY),
                if (Theme.isDarkTheme()) {
                    Theme.getColor("actionBarDefault")
                } else {
                    Color.parseColor("#FF5C85FF")
                }
            ) as Int
            actionBar.setBackgroundColor(actionBarColor)
        })

        // Creates the hidden web3 view now if that feature is already enabled.
        updateWeb3View()

        updateTheme(true)

        return fragmentView
    }

    /**
     * The banner receives data only from the WALLET_ADS_LOADED handler, which passes AdDetailInfo
     * lists, so the click cast matches; a click opens the ad's href in the browser.
     */
    private fun initBanner() {
        potatoWalletViewBinding.adBannerAsset.setViewModel(mAdBannerViewModel)
        val adBanner = potatoWalletViewBinding.adBannerAsset.banner
        adBanner.setIndicator(CircleIndicator(adBanner.getContext()))
        adBanner.setIndicatorSpace(AndroidUtilities.dp2(10))
        adBanner.setAdapter(WalletBannerAdapter())
        adBanner.setOnBannerListener { obj, position ->
            val ab = obj as AdDetailInfo
            BrowserLauncher.openUrl(adBanner.getContext(), ab.href)
        }
    }

    // 初始化购币列表
    private fun initBuyCoinList() {

        val recyclerView = potatoWalletViewBinding.buyCoinAsset.buyCoinListView

        //设置购币列表横向布局
        val linearLayoutManager: LinearLayoutManager =
            LinearLayoutManager(recyclerView.getContext())
        linearLayoutManager.setOrientation(RecyclerView.HORIZONTAL)
        recyclerView.setLayoutManager(linearLayoutManager)
        // The adapter is the same instance given to mBuyCoinViewModel in onCreateView.
        recyclerView.setAdapter(mBuyCoinViewModel.adapter)
        // Every coin except the first gets 18 dp of left spacing.
        recyclerView.addItemDecoration(ItemSpacingDecoration(AndroidUtilities.dp(18f)))
        recyclerView.setOnItemClickListener(object : RecyclerListView.OnItemClickListener {
            override fun onItemClick(view: View?, position: Int) {
                val coinDetailFragment = AssetDetailActivity()
                val bundle = Bundle()
                // The clicked coin's adapter item is passed to the detail screen under the
                // "coinType" key.
                bundle.putString(
                    "coinType",
                    mBuyCoinViewModel.getAdapterItem(position)
                )
                coinDetailFragment.setArguments(bundle)

                presentFragment(coinDetailFragment)
            }

        })

    }

    /**
     * Adds spaceWidth pixels of left offset to every item except adapter position 0, so gaps
     * appear only between items. A view reporting NO_POSITION (-1) is offset too, since only 0 is
     * excluded.
     */
    class ItemSpacingDecoration(private val spaceWidth: Int) :
        RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect, view: View,
            parent: RecyclerView, state: RecyclerView.State
        ) {
            val position = parent.getChildAdapterPosition(view)
            // 第一个item不设置左侧间距
            if (position != 0) {
                outRect.left = spaceWidth
            }
        }
    }

    override fun onWeb3Selected() {

    }

    /**
     * Subscribes to five notification ids. unregisterObservers removes exactly the same five, so a
     * new id belongs in both lists.
     */
    fun registerObservers() {
        //数据更新，刷新数据
        getNotificationCenter().addObserver(
            this,
            NotificationCenter.WALLET_MAIN_INFO
        )
        //资产数据推送
        getNotificationCenter().addObserver(
            this,
            NotificationCenter.WALLET_ASSETS
        )
        getNotificationCenter().addObserver(
            this,
            NotificationCenter.WALLET_INFO_UPDATED
        )
        //长链接接收广播
        getNotificationCenter().addObserver(
            this,
            NotificationCenter.CONNECTION_STATE_CHANGED
        )
        // 广告banner数据更新
        getNotificationCenter().addObserver(
            this,
            NotificationCenter.WALLET_ADS_LOADED
        )
    }

    //获取布局色
    fun getActionBarColor() : Int{
        return  actionBarColor
    }

    override fun onBackPressed(): Boolean {
        registerObservers()
        return true
    }

    /**
     * Keeps the web3 view in step with isWeb3Enabled. When the feature is enabled and no view
     * exists, one is created hidden, added full-screen over the content, and the centered title is
     * cleared. When the feature is disabled and a view exists, the animator is ended, the title
     * and native layout are restored, and actionBarColor is reapplied only if web3 was the visible
     * page. The view is then detached and dropped. Repeated calls with no change in the setting do
     * nothing.
     */
    fun updateWeb3View() {
        //钱包状态
        if (getMessagesController().isWeb3Enabled()) {
            if (web3View == null) {
                web3View = Web3View(this).apply {
                    visibility = View.GONE
                }
                frameLayout.addView(web3View, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.TOP))
                actionBar.setCenterTitle("")
            }
        } else {
            if (web3View != null) {
                walletAnimator?.end()
                actionBar.setCenterTitle(LocaleController.getString("Wallet", R.string.Wallet))
                potatoWalletViewBinding.root.visibility = View.VISIBLE
                if (web3View?.visibility == View.VISIBLE) {
                    actionBar.setBackgroundColor(actionBarColor)
                }
                web3View?.visibility = View.GONE
                frameLayout.removeView(web3View)
                web3View = null
            }
        }
    }

    override fun onPotatoSelected() {
    }


    /**
     * Unregisters observers, then calls onStop, which closes the push socket only when the screen
     * is not in the active state.
     */
    override fun onPause() {
        super.onPause()
        unregisterObservers()
        onStop()
    }

    // 当前是否是钱包界面
    fun isWalletShown () : Boolean{
        return  isWalletShown
    }

    //刷新钱包dapp
    fun refreshWeb3() {
        // Does nothing when no web3 view exists.
        web3View?.reload()
    }

    fun stopBannerAutoPlay() {
        potatoWalletViewBinding.adBannerAsset.banner.stop()
    }

    fun startBannerAutoPlay() {
        potatoWalletViewBinding.adBannerAsset.banner.start()
    }

    /**
     * Closes the socket only when isResumed is false; while the screen is active, the socket is
     * left open.
     */
    fun onStop() {
        if (!isResumed){
            WalletPush.closeSocket()
        }
    }

    /**
     * The three wallet branches read args[0] inside try blocks. A wrong type or a missing argument
     * is caught and only printed, so the previous data stays on screen.
     */
    override fun didReceivedNotification(id: Int, account: Int, vararg args: Any) {

        if (id == NotificationCenter.WALLET_MAIN_INFO) {
            try {
                val walletInfo = args[0] as WalletModel
                mWalletViewMode.applyWalletData(walletInfo)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else if (id == NotificationCenter.WALLET_ASSETS) {
            try {
                val walletAssets = args[0] as WalletModel.Assets
                // The assets are written into the wallet info returned by getWalletInfo before the
                // asset model is refreshed, with null as its second argument.
                getWalletInfo().assets = walletAssets
                mAssetViewModel.setData(walletAssets, null)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else if (id == NotificationCenter.WALLET_INFO_UPDATED) {
            try {
                val walletInfo = args[0] as WalletModel
                // Unlike WALLET_MAIN_INFO, this payload is stored with setWalletInfo before it is
                // applied to the view models.
                setWalletInfo(walletInfo)
                mWalletViewMode.applyWalletData(walletInfo)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else if (id == NotificationCenter.CONNECTION_STATE_CHANGED) {
            FileLog.log("WalletPush-didUpdatedConnectionState-" + getConnectionsManager().connectionState)

            // A refetch happens only when the connection state equals 3 and the screen is active.
            if (getConnectionsManager()
                    .connectionState == 3 && isResumed
            ) {
                mWalletViewMode.fetchWalletInfo()
            }
        } else if (id == NotificationCenter.WALLET_ADS_LOADED) {
            val args0 = args[0]
            // Only a non-empty string reaches loadAds; any other argument is ignored.
            if (args0 is String &&
                args0.isNotEmpty()
            ) {
                val filterAds = ArrayList<AdDetailInfo>()
                getAccountInstance().getAdImageLoaderHolder().loadAds(args0) { adTimelineInfo: AdTimelineInfo? ->
                    if (adTimelineInfo?.wallet.isNullOrEmpty()) {
                        return@loadAds
                    }
                    val filterWalletAds =
                        getAccountInstance().getAdImageLoaderHolder().filterAds(adTimelineInfo!!.wallet)
                    val mGson = Gson()
                    for (adDetail: AdDetailInfo in filterWalletAds) {
                        val jsonString = mGson.toJson(adDetail)
                        // An ad is kept if it is already cached for WALLET_AD. Because of the
                        // short-circuit, cacheAd runs only for uncached ads, and the ad is kept if
                        // that call returns true. Every kept ad is then saved with its JSON.
                        val isIntercepted = getAccountInstance().getAdImageLoaderHolder().isAdCached(
                            AdImageLoaderHolder.AdPlacement.WALLET_AD, adDetail.id
                        ) || getAccountInstance().getAdImageLoaderHolder().cacheAd(
                            jsonString, AdImageLoaderHolder.AdPlacement.WALLET_AD, adDetail.id
                        )
                        if (isIntercepted) {
                            filterAds.add(adDetail)
                            getAccountInstance().getAdImageLoaderHolder().saveAd(
                                jsonString, AdImageLoaderHolder.AdPlacement.WALLET_AD, adDetail.id
                            )
                        }
                    }
                    // The kept list, which may be empty, drives both banner visibility and banner
                    // content.
                    mAdBannerViewModel.updateVisibility(filterAds)

                    potatoWalletViewBinding.adBannerAsset.banner.setData(filterAds)
                }
            }
        }
    }

    /**
     * Switches between the active state (potato true) and the inactive state. The tab view is
     * always hidden and the web3 view synced first. The socket, fetch and banner change only when
     * the state flips. Going active starts them only if the wallet is enabled; otherwise the
     * socket is closed, the banner stopped and the frame background cleared. Page selection below
     * runs only when active.
     */
    fun updateTheme(potato: Boolean) {
        actionBar.showBackButton()
        actionBar.setBackIconTint(Color.WHITE)
        actionBar.centerText?.setTextColor(if (potato) Color.parseColor("#FFFFFF") else Theme.getColor("actionBarDefaultTitle"))
        // Active uses the scroll-derived actionBarColor; inactive uses the theme default and shows
        // the overlay.
        actionBar.setBackgroundColor(if (potato) actionBarColor else Theme.getColor("actionBarDefault"))
        actionBar.setOverlayVisible(!potato)

        val potatoEnabled = getMessagesController().isWalletEnabled()
        val web3Enabled = getMessagesController().isWeb3Enabled()

        changeWalletTabView.visibility = View.GONE
        updateWeb3View()

        if (potato != isResumed) {
            isResumed = potato
            if (potato && potatoEnabled) {
                mWalletViewMode.fetchWalletInfo()
                WalletPush.ensureConnected()
                startBannerAutoPlay()
            } else {
                WalletPush.closeSocket()
                stopBannerAutoPlay()
                frameLayout.setBackgroundResource(0)
            }
        }

        if (!potato) return

        // With both features on, the tab selection picks the page. With one on, that page is shown
        // and the pay type is set to 0 for the wallet or 1 for web3. With neither on, visibility
        // is left as it was. isWalletShown is true exactly when web3 is chosen.
        if (potatoEnabled && web3Enabled) {
            if (changeWalletTabView.isWeb3Checked()) {
                potatoWalletViewBinding.root.visibility = View.GONE
                web3View?.visibility = View.VISIBLE
                applyActionBarStyle()
                isWalletShown = true
            } else {
                actionBar.setBackgroundColor(actionBarColor)
                potatoWalletViewBinding.root.visibility = View.VISIBLE
                web3View?.visibility = View.GONE
                isWalletShown = false
            }
        } else if (potatoEnabled) {
            actionBar.setBackgroundColor(actionBarColor)
            potatoWalletViewBinding.root.visibility = View.VISIBLE
            web3View?.visibility = View.GONE
            changeWalletTabView.setPayType(0)
            isWalletShown = false
        } else if (web3Enabled) {
            applyActionBarStyle()
            web3View?.visibility = View.VISIBLE
            potatoWalletViewBinding.root.visibility = View.GONE
            changeWalletTabView.setPayType(1)
            isWalletShown = true
        }
    }

    /**
     * The dark theme uses a fixed solid color; the light theme uses a drawable background instead.
     */
    private fun applyActionBarStyle() {
        if (Theme.isDarkTheme()) {
            actionBar.setBackgroundColor(0xFF1C1C1E.toInt())
        } else {
            actionBar.setBackgroundResource(R.drawable.bg_web3_actionbar_bg)
        }
    }

    fun unregisterObservers() {
        getNotificationCenter().removeObserver(
            this,
            NotificationCenter.WALLET_MAIN_INFO
        )
        getNotificationCenter().removeObserver(
            this,
            NotificationCenter.WALLET_ASSETS
        )
        getNotificationCenter().removeObserver(
            this,
            NotificationCenter.WALLET_INFO_UPDATED
        )
        getNotificationCenter().removeObserver(
            this,
            NotificationCenter.CONNECTION_STATE_CHANGED
        )
        getNotificationCenter().removeObserver(
            this,
            NotificationCenter.WALLET_ADS_LOADED
        )
    }

    /**
     * Re-registers observers and refetches only while active. If a web3 view exists, it is sent an
     * "appActived" event with the current app state.
     */
    override fun onResume() {
        registerObservers()
        if (isResumed) {
            mWalletViewMode.fetchWalletInfo()
        }
        web3View?.sendEvent(
            "appActived",
            AppStateProvider.getAppState(parentActivity)
        )
    }

    fun setWalletShown(walletShown: Boolean) {
        // Changes only the flag, not which page is visible.
        isWalletShown = walletShown
    }

    fun showWalletTab() {
        if (getMessagesController().isWalletEnabled()) {
            // Applies only when the wallet is enabled, selecting pay type 2 with false as the
            // second argument.
            changeWalletTabView.setPayType(2, false)
        }
    }

    fun showAssetsTab() {
        // Applies only when web3 is enabled, selecting pay type 1 with false as the second
        // argument.
        if (getMessagesController().isWeb3Enabled()) {
            changeWalletTabView.setPayType(1, false)
        }
    }

    /**
     * Feeds the layout bindings localized text, theme colors and drawables. Most getters read
     * Theme on each call, so they follow the current theme. roundRectDrawable and dividerColor are
     * read once at construction and keep the colors from that moment.
     */
    open class WalletResources constructor(var context: Context) {
        private val roundRectDrawable: Drawable =
            Theme.createRoundRectDrawable(0, Theme.getColor("key_dayffffff_night1C1C1E"))
        private val dividerColor: Int = Theme.getColor("key_global_divider")

        fun getTotalAssetsText(): String {
            return LocaleController.getString("totalAssets", R.string.wallet_total_asset)
        }

        fun getWalletTitle(): String {
            return LocaleController.getString("Wallet", R.string.Wallet)
        }

        /**
         * Each call loads the drawable again and applies a MULTIPLY filter with a fixed color.
         */
        fun getAssetsCoinIcon(): Drawable {
            return context.let {
                DrawableUtils.loadMutableDrawable(
                    it, R.drawable.btn_dw_home_assets_coin,
                    "context.resources.getDra\u2026ome_assets_coin).mutate()"
                ).apply {
                    colorFilter = PorterDuffColorFilter(0xFFFFBA64.toInt(), PorterDuff.Mode.MULTIPLY)
                }
            }
        }

        fun getWithdrawText(): String {
            return LocaleController.getString("withdraw", R.string.wallet_withdraw)
        }

        fun getAssetConversionText(): String {
            return LocaleController.getString("assetConversion", R.string.wallet_asset_conversion)
        }

        fun getAssetDividerColor(): Int {
            return Theme.getColor("key_walletAssetDivider")
        }

        fun getAssetTextColor(): Int {
            return Theme.getColor("key_walletAssetText")
        }

        fun getWalletBgColor(): Int {
            return Theme.getColor("key_walletBg")
        }

        fun getBuyCoinAssetBackground(): GradientDrawable {

            return GradientDrawable().apply {
                setColor(Theme.getColor("key_buyCoinAssetBgColor"))
                setCornerRadius(AndroidUtilities.dp2(10f).toFloat())
            }
        }

        fun getDepositText(): String {
            return LocaleController.getString("deposit", R.string.wallet_deposit)
        }

        fun getDividerColor(): Int {
            return dividerColor
        }

        /**
         * SRC_IN replaces the drawable's colors with the card color while keeping its shape; the
         * bottom corner and corner background drawables do the same.
         */
        fun getTopCornerDrawable(): Drawable {
            return context.let {
                DrawableUtils.loadMutableDrawable(
                    it, R.drawable.corner_top_left_right_14,
                    "context.resources.getDra\u2026p_left_right_14).mutate()"
                ).apply {
                    colorFilter = PorterDuffColorFilter(
                        Theme.getColor("key_dayffffff_night1C1C1E"),
                        PorterDuff.Mode.SRC_IN
                    )
                }
            }
        }

        fun getAddIconDrawable(): Drawable {
            return context.let {
                DrawableUtils.loadMutableDrawable(
                    it,
                    R.drawable.ic_add,
                    "context.resources.getDra\u2026drawable.ic_add).mutate()"
                ).apply {
                    colorFilter = PorterDuffColorFilter(
                        Theme.getColor(Theme.WALLET_ACCENT_KEY),
                        PorterDuff.Mode.SRC_IN
                    )
                }
            }
        }

        fun getFocusAddIconBg(): Int {
            return Theme.getColor("key_walletFocusAddIconBg")
        }

        fun getRoundRectDrawable(): Drawable {
            return roundRectDrawable
        }

        fun getFocusTipColor(): Int {
            return Theme.getColor("key_walletFocusTip")
        }

        fun getFollowTipText(): String {
            return LocaleController.getString("followTip", R.string.wallet_follow_tip)
        }

        /**
         * Returns a drawable resource id, not a color, chosen by the dark theme flag.
         */
        fun getFunctionBtnBg(): Int {

            val isDarkTheme: Boolean = Theme.isDarkTheme()
            return if (isDarkTheme) R.drawable.wallet_function_btn_bg_dark else R.drawable.wallet_function_btn_bg_normal
        }

        fun getGeneralTextColor(): Int {
            return Theme.getColor("key_global_general_text_color")
        }

        fun getCornerBgDrawable(): Drawable {
            return context.let {
                DrawableUtils.loadMutableDrawable(
                    it, R.drawable.wallet_corner_bg,
                    "context.resources.getDra\u2026allet_corner_bg).mutate()"
                ).apply {
                    colorFilter = PorterDuffColorFilter(
                        Theme.getColor("key_dayffffff_night1C1C1E"),
                        PorterDuff.Mode.SRC_IN
                    )
                }
            }
        }

        fun getFocusItemBgColor(): Int {
            return Theme.getColor("key_walletFocusItemBg")
        }

        fun getFocusItemNameColor(): Int {
            return Theme.getColor("key_walletFocusItemName")
        }

        fun getFocusItemValueColor(): Int {
            return Theme.getColor("key_walletFocusItemValue")
        }

        fun getBottomCornerDrawable(): Drawable {
            return context.let {
                DrawableUtils.loadMutableDrawable(
                    it, R.drawable.corner_bottom_left_right_14,
                    "context.resources.getDra\u2026m_left_right_14).mutate()"
                ).apply {
                    colorFilter = PorterDuffColorFilter(
                        Theme.getColor("key_dayffffff_night1C1C1E"),
                        PorterDuff.Mode.SRC_IN
                    )
                }
            }
        }

        fun getWalletAccentColor(): Int {
            return Theme.getColor(Theme.WALLET_ACCENT_KEY)
        }

        fun getReceivedMoneyText(): String {
            return LocaleController.getString("ReceivedMoney", R.string.ReceivedMoney)
        }

        fun getRechargeIcon(): Drawable {
            return context.let {
                DrawableUtils.loadMutableDrawable(
                    it, R.drawable.btn_dw_home_assets_recharge,
                    "context.resources.getDra\u2026assets_recharge).mutate()"
                ).apply {
                    colorFilter = PorterDuffColorFilter(0xFF83D679.toInt(), PorterDuff.Mode.MULTIPLY)
                }
            }
        }

        fun getScanText(): String {
            return LocaleController.getString("Scan", R.string.Scan)
        }

        fun getScanIcon(): Drawable {
            return context.let {
                DrawableUtils.loadMutableDrawable(
                    it, R.drawable.icon_a_scan,
                    "context.resources.getDra\u2026ble.icon_a_scan).mutate()"
                ).apply {
                    // Multiplies the icon with the theme's light color rather than replacing it as
                    // SRC_IN would.
                    colorFilter = PorterDuffColorFilter(
                        Theme.getColor("key_global_light_color"),
                        PorterDuff.Mode.MULTIPLY
                    )
                }
            }
        }
    }

}
