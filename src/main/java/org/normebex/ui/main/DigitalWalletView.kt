/*
 * Hosts one main-screen panel that shows one of two contents: a data-bound wallet screen inflated
 * from a layout, or a Web3View that exists only while web3 is enabled. A PayTypeSwitchView added
 * to the action bar picks between them. The constructor builds the view models, binds them and
 * sets up the horizontal asset list, the ad banner and a scroll listener that tints the action
 * bar. That tint is kept in toolbarColor and restored whenever the wallet content comes back.
 * setVisible chooses the content from the two enable flags and the switch, while notifications
 * registered in onHide2 feed wallet data and ads into the view models and banner.
 */
package org.normebex.ui.main

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.graphics.Color
import android.graphics.Rect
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

import bridge.AppStateProvider

import com.google.gson.Gson
import x260ky.m720gs.a2m0t.wz00h.R

import io.dalberia.app.databinding.ActivityWalletMainBinding

import java.util.ArrayList

import org.normebex.messenger.FileLog
import org.normebex.messenger.AndroidUtilities
import org.normebex.messenger.LocaleController
import org.normebex.messenger.NotificationCenter
import org.normebex.messenger.ad.AdDetailInfo
import org.normebex.messenger.ad.AdImageLoaderHolder
import org.normebex.messenger.ad.AdTimelineInfo
import org.normebex.messenger.browser.BrowserLauncher
import org.normebex.ui.ActionBar.ActionBarView
import org.normebex.ui.ActionBar.BaseFragment
import org.normebex.ui.ActionBar.Theme
import org.normebex.ui.banner.indicator.CircleIndicator
import org.normebex.ui.components.LayoutHelper
import org.normebex.ui.components.common.RecyclerListView
import org.normebex.ui.moment.view.likeView.ColorEvaluator
import org.normebex.ui.ptactivities.MainActivity_V2
import org.normebex.ui.wallet.AssetDetailActivity
import org.normebex.ui.wallet.adapter.AdBannerAdapter
import org.normebex.ui.wallet.adapter.BuyCoinAssetAdapter
import org.normebex.ui.wallet.model.WalletModel
import org.normebex.ui.wallet.model.getWalletInfo
import org.normebex.ui.wallet.model.setWalletInfo
import org.normebex.ui.wallet.utils.WalletPush
import org.normebex.ui.wallet.view.PayTypeSwitchView
import org.normebex.ui.wallet.viewModel.AdsVisibilityViewModel
import org.normebex.ui.wallet.viewModel.AssetViewModel
import org.normebex.ui.wallet.viewModel.BuyCoinAssetViewModel
import org.normebex.ui.wallet.viewModel.OtcControlsViewModel
import org.normebex.ui.wallet.viewModel.WalletHomeViewModel
import org.normebex.ui.wallet.viewModel.WalletListViewModel
import org.normebex.ui.walletactivities.DigitalWalletActivity
import org.normebex.ui.web3.Web3View

/**
 * Acts as its own notification delegate and as the switch's listener, so switch selections arrive
 * in onWeb3Selected and onPotatoSelected.
 */
class DigitalWalletView(mainActivity: MainActivity_V2) :
    MainPanelView(mainActivity),
    NotificationCenter.NotificationCenterDelegate,
    PayTypeSwitchView.PayTypeSwitchListener {

    /**
     * Lives in the action bar, not in this view, so its visibility is driven by setVisible rather
     * than by this view's own visibility.
     */
    private val bottomSheet: PayTypeSwitchView
    /**
     * Holds the last combined welcome animation so a new selection or web3 teardown can end() it
     * first, which jumps to its end state and runs its end listeners.
     */
    private var transitionAnimator: AnimatorSet? = null
    /**
     * Null whenever web3 is disabled; the selection handlers return early in that case.
     */
    private var web3View: Web3View? = null
    /**
     * The visibility last applied by setVisible; comparing against it makes fetch, socket and
     * banner changes happen once per transition, and it gates refetches in onShow and on
     * connection changes.
     */
    private var walletShown = false
    /**
     * True while the Web3View is the chosen content, false while the data-bound wallet screen is.
     */
    private var walletVisible = false
    /**
     * The last blended action bar color from the scroll listener, starting at the theme default.
     */
    private var toolbarColor = Theme.getColor(Theme.key_actionBarDefault)

    protected var contentView: View
    private var binding: ActivityWalletMainBinding
    private var coinListModel: DigitalWalletActivity.WalletResources
    private var walletViewModel: AssetViewModel
    private var assetsViewModel: WalletListViewModel
    private var transactionViewModel: OtcControlsViewModel
    private var adsViewModel: BuyCoinAssetViewModel
    private var adsBanner: AdsVisibilityViewModel
    private var walletPresenter: WalletHomeViewModel

    init {
        bottomSheet = PayTypeSwitchView(context)
        bottomSheet.listener = this
        bottomSheet.setVisibility(GONE)
        // The bottom margin is half of the action bar height minus 32 dp; a 56 dp bar gives 12 dp.
        mainActivity.getActionBarView().addView(
            bottomSheet, LayoutHelper.createFrame(
                LayoutHelper.MATCH_PARENT, -2f, Gravity.BOTTOM, 0f, 0f, 0f,
                (ActionBarView.getActionBarHeightDp() - 32) / 2f
            )
        )

        val inflater = LayoutInflater.from(context)
        // Inflated without a parent, so its layout params come from the addView call below.
        contentView = inflater.inflate(R.layout.activity_wallet_main, null)
        // The non-null assertion throws if the inflated layout carries no data binding.
        binding = DataBindingUtil.bind<ActivityWalletMainBinding>(contentView)!!
        (binding.newWalletAsset.headerBackground.layoutParams as FrameLayout.LayoutParams).height =
            AndroidUtilities.dp(227f) + mainActivity.getActionBarView().getTotalHeight()

        // The content is added with a -72 dp top margin, so the 72 dp padding here, the 77 dp
        // container margin and the 227 dp header height each add the action bar's total height to
        // sit below the bar.
        binding.newWalletAsset
            .headerBackground
            .setPadding(0, AndroidUtilities.dp(72f) + mainActivity.getActionBarView().getTotalHeight(), 0, 0)
        binding.walletFocus.recyclerView.setLayoutManager(LinearLayoutManager(context))
        (binding.newWalletAsset
            .assetContainer
            .layoutParams as ConstraintLayout.LayoutParams)
            .setMargins(0, AndroidUtilities.dp(77f) + mainActivity.getActionBarView().getTotalHeight(), 0, 0)
        addView(contentView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, -1f, Gravity.TOP, 0f, -72f, 0f, 0f))

        // walletPresenter aggregates the other five view models, so they must all exist before it
        // is built.
        coinListModel = DigitalWalletActivity.WalletResources(context)
        walletViewModel = AssetViewModel(mainActivity, false)
        // The balance starts shown or hidden according to the messages controller's
        // showWalletBalance setting.
        walletViewModel.isVisible.set(mainActivity.getMessagesController().showWalletBalance)
        assetsViewModel = WalletListViewModel(mainActivity, coinListModel)
        transactionViewModel = OtcControlsViewModel(mainActivity)

        val mAdapter = BuyCoinAssetAdapter(context, coinListModel)
        // The adapter created here is the one setupAssetsList later attaches through
        // adsViewModel.adapter.
        adsViewModel = BuyCoinAssetViewModel(mainActivity, mAdapter)
        adsBanner = AdsVisibilityViewModel()
        walletPresenter = WalletHomeViewModel(
            mainActivity, walletViewModel, assetsViewModel,
            adsViewModel, adsBanner, transactionViewModel
        )

        binding.setWalletActivityModel(coinListModel)
        binding.root.setClickable(true)
        binding.setBuyCoinViewModel(walletPresenter)
        binding.newWalletAsset.setWalletViewModel(walletViewModel)
        // With no item animator or layout animation, list updates redraw in place without
        // animating.
        binding.walletFocus.recyclerView.setItemAnimator(null)
        binding.walletFocus.recyclerView.setLayoutAnimation(null)

        binding.walletFocus.setViewModel(assetsViewModel)
        binding.walletFunction.setViewModel(transactionViewModel)

        // Both setup calls read view models created above, so they must stay after those
        // assignments.
        setupAssetsList()
        setupBanner()

        // Captured by the scroll listener and kept between scroll events, holding the blend
        // fraction from 0 to 1.
        var mScrollY = 0f

        binding.walletScroll.clipToPadding
        // Blends the action bar color as the page scrolls past the action bar height
        binding.walletScroll.setOnScrollChangeListener(
            NestedScrollView.OnScrollChangeListener { v: NestedScrollView, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int ->

                if (mainActivity.getActionBarView().getTotalHeightDp() >= scrollY) {
                    // With a total height of 80 and scrollY 40 the fraction is 0.5; scroll values
                    // just past the height and within dp(1) keep the previous fraction.
                    mScrollY = (scrollY.toFloat() / mainActivity.getActionBarView().getTotalHeightDp()).toFloat()
                }

                // Once the scroll is past the bar height the blend is clamped fully to the end
                // color.
                if (scrollY > mainActivity.getActionBarView().getTotalHeightDp() + AndroidUtilities.dp(1f)) {
                    mScrollY = 1f
                }

                // A fraction of 0 yields the theme default and 1 yields the end color; the result
                // is stored so later content switches can restore the same tint.
                toolbarColor = ColorEvaluator.getInstance().evaluate(
                    mScrollY,
                    Theme.getColor(Theme.key_actionBarDefault),
                    if (Theme.isDarkTheme()) Theme.getColor("actionBarDefault") else Color.parseColor(
                        "#FF5C85FF"
                    )
                ) as Int
                mainActivity.getActionBarView().setBackgroundColor(toolbarColor)
            })
        // Adding the Web3View after contentView stacks it on top of the wallet screen.
        updateWeb3View()
    }

    /**
     * Configures the ad banner; its data arrives later from the walletAdsDidLoad notification.
     */
    private fun setupBanner() {
        binding.adBannerAsset.setViewModel(adsBanner)
        val mAdapter = binding.adBannerAsset.banner
        mAdapter.setIndicator(CircleIndicator(mAdapter.context))
        mAdapter.setIndicatorSpace(AndroidUtilities.dpInt(10))
        mAdapter.setAdapter(AdBannerCallback())
        // The cast holds because the banner's data is only ever set from AdDetailInfo lists in
        // didReceivedNotification.
        mAdapter.setOnBannerListener { ad: Any?, pos: Int ->
            val item = ad as AdDetailInfo
            BrowserLauncher.openUrl(mAdapter.context, item.href)
        }
    }


    /**
     * Sets up the horizontal asset list with 18 dp gaps; a tap opens AssetDetailActivity with the
     * tapped item's value under "coinType".
     */
    private fun setupAssetsList() {
        val adapter = binding.buyCoinAsset.buyCoinListView
        val mLayoutManager = LinearLayoutManager(adapter.context)
        mLayoutManager.setOrientation(RecyclerView.HORIZONTAL)
        adapter.setLayoutManager(mLayoutManager)
        adapter.setAdapter(adsViewModel.adapter)
        adapter.addItemDecoration(SpaceItemDecoration(AndroidUtilities.dp(18f)))
        adapter.setOnItemClickListener(object : RecyclerListView.OnItemClickListener {
            override fun onItemClick(view: View?, position: Int) {
                val mActivity: BaseFragment = AssetDetailActivity()
                val bundle = Bundle()
                bundle.putString("coinType", adsViewModel.getAdapterItem(position))
                mActivity.setArguments(bundle)
                mainActivity.presentFragment(mActivity)
            }
        })
    }

    /**
     * The flag set here can be overwritten by the next setVisible or switch selection.
     */
    fun setWalletVisibleFlag(p: Boolean) {
        this.walletVisible = p
    }


    /**
     * Used whenever web3 content is shown; the light theme uses a drawable, so toolbarColor is not
     * applied in that state.
     */
    private fun applyWalletActionBar() {
        if (Theme.isDarkTheme()) {
            mainActivity.getActionBarView().setBackgroundColor(-14935010)
        } else {
            mainActivity.getActionBarView().setBackgroundResource(R.drawable.bg_web3_actionbar_bg)
        }
    }

    /**
     * Refetches only if the page is already shown, since the first fetch happens in setVisible;
     * the Web3View, when present, gets an "appActived" event carrying the app state.
     */
    override fun onShow() {
        if (walletShown) {
            walletPresenter.fetchWalletInfo()
        }
        web3View?.sendEvent("appActived", AppStateProvider.getAppState(context))
    }

    /**
     * Applies the action bar styling for this page, toggles the push socket and banner on
     * visibility changes, then shows the content that the enable flags and the switch select.
     */
    override fun setVisible(visible: Boolean) {
        this.visible = visible
        val toolbar = mainActivity.getActionBarView()
        if (toolbar.getBackButton() != null) {
            // The back button is hidden while this page is visible and restored when it is not.
            toolbar.getBackButton().setVisibility(if (visible) GONE else VISIBLE)
        }
        if (toolbar.getCenterText() != null) {
            toolbar.getCenterText().setTextColor(if (visible) Color.parseColor("#FFFFFF") else Theme.getColor("actionBarDefaultTitle"))
        }
        // The visible page gets the blended scroll tint; a hidden page returns the bar to the
        // theme default.
        toolbar.setBackgroundColor(if (visible) toolbarColor else Theme.getColor("actionBarDefault"))
        toolbar.setOverlayVisible(!visible)

        val walletEnabled = mainActivity.getMessagesController().isWalletEnabled()
        val potatoEnabled = mainActivity.getMessagesController().isWeb3Enabled()
        bottomSheet.setVisibility(if (visible) VISIBLE else GONE)
        // Creating or removing the Web3View first means the branches below see a web3View that
        // matches the current flag.
        updateWeb3View()

        // Only a change of visibility reaches here; the else branch also runs when the page
        // becomes visible with the wallet disabled, which closes the socket.
        if (visible != walletShown) {
            walletShown = visible
            if (visible && walletEnabled) {
                walletPresenter.fetchWalletInfo()
                WalletPush.ensureConnected()
                showBanner()
            } else {
                WalletPush.closeSocket()
                hideBanner()
                setBackgroundResource(0)
            }
        }

        // Both enabled lets the switch decide; only the wallet forces pay type 0; only web3 forces
        // pay type 1; with neither enabled no content is changed.
        if (visible) {
            if (walletEnabled && potatoEnabled) {
                if (bottomSheet.isWeb3Checked()) {
                    binding.root.setVisibility(GONE)
                    web3View?.setVisibility(VISIBLE)
                    applyWalletActionBar()
                    walletVisible = true
                } else {
                    mainActivity.getActionBarView().setBackgroundColor(toolbarColor)
                    binding.root.setVisibility(VISIBLE)
                    web3View?.setVisibility(GONE)
                    walletVisible = false
                }
            } else if (walletEnabled) {
                mainActivity.getActionBarView()
                    .setBackgroundColor(toolbarColor)
                binding.root.setVisibility(VISIBLE)
                web3View?.setVisibility(GONE)
                bottomSheet.setPayType(0)
                walletVisible = false
            } else if (potatoEnabled) {
                applyWalletActionBar()
                web3View?.setVisibility(VISIBLE)
                binding.root.setVisibility(GONE)
                bottomSheet.setPayType(1)
                walletVisible = true
            }
            mainActivity.refreshActionBar()
        }
    }

    /**
     * Observers are removed here, as the page goes (MainPanelView.onDestroy): the same five that
     * onHide2 registers when the page list is built.
     */
    override fun onBack() {
        mainActivity.getNotificationCenter().removeObserver(this, NotificationCenter.walletInfoDidLoad)
        mainActivity.getNotificationCenter().removeObserver(this, NotificationCenter.walletAssetsDidUpdate)
        mainActivity.getNotificationCenter().removeObserver(this, NotificationCenter.walletInfoDidUpdate)
        mainActivity.getNotificationCenter().removeObserver(this, NotificationCenter.didUpdateConnectionState)
        mainActivity.getNotificationCenter().removeObserver(this, NotificationCenter.walletAdsDidLoad)
    }

    /**
     * Registers the five notifications handled in didReceivedNotification; onBack removes the same
     * set, so the two lists must stay in step.
     */
    override fun onHide2() {
        mainActivity.getNotificationCenter().addObserver(this, NotificationCenter.walletInfoDidLoad)
        mainActivity.getNotificationCenter().addObserver(this, NotificationCenter.walletAssetsDidUpdate)
        mainActivity.getNotificationCenter().addObserver(this, NotificationCenter.walletInfoDidUpdate)
        mainActivity.getNotificationCenter().addObserver(this, NotificationCenter.didUpdateConnectionState)
        mainActivity.getNotificationCenter().addObserver(this, NotificationCenter.walletAdsDidLoad)
    }

    /**
     * Ends any running switch animation, styles the bar for web3, then plays a 600 ms fade-in of
     * the welcome overlay followed by a 400 ms fade-out, swapping the content while the overlay is
     * fully shown.
     */
    override fun onWeb3Selected() {
        if (web3View == null) {
            return
        }
        this.walletVisible = true
        transitionAnimator?.end()
        applyWalletActionBar()
        mainActivity.refreshActionBar()

        val transitionAnimator1 = AnimatorSet()
        // The keyframes 0, 1, 1 bring the overlay to full alpha by the midpoint, 300 ms in, and
        // hold it there, while the content slides up 30 dp into place.
        transitionAnimator1.playTogether(
            ObjectAnimator.ofFloat(mainActivity.web3WelcomeView, "alpha", 0.0f, 1.0f, 1.0f),
            ObjectAnimator.ofFloat(
                mainActivity.web3WelcomeContent,
                "translationY",
                AndroidUtilities.dpFloat(30f),
                0.0f,
                0.0f
            )
        )
        // Making the overlay visible on start lets its alpha ramp be seen from the first frame.
        transitionAnimator1.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
                mainActivity.web3WelcomeView.setVisibility(VISIBLE)
            }

            override fun onAnimationEnd(animation: Animator) {
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationRepeat(animation: Animator) {
            }
        })

        transitionAnimator1.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
            }

            // The swap happens at the end of stage one, while the opaque overlay hides it.
            override fun onAnimationEnd(animation: Animator) {
                web3View?.setVisibility(VISIBLE)
                binding.root.setVisibility(GONE)
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationRepeat(animation: Animator) {
            }
        })
        transitionAnimator1.setDuration(600)

        val transitionAnimator2 = AnimatorSet()
        // Stage two mirrors stage one: full alpha holds until the midpoint, then fades out while
        // the content slides a further 30 dp up.
        transitionAnimator2.playTogether(
            ObjectAnimator.ofFloat(mainActivity.web3WelcomeView, "alpha", 1.0f, 1.0f, 0.0f),
            ObjectAnimator.ofFloat(
                mainActivity.web3WelcomeContent,
                "translationY",
                0.0f, 0.0f, -AndroidUtilities.dpFloat(30f)
            )
        )
        transitionAnimator2.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
            }

            override fun onAnimationEnd(animation: Animator) {
                mainActivity.web3WelcomeView.setVisibility(GONE)
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationRepeat(animation: Animator) {
            }
        })

        transitionAnimator2.setDuration(400)
        val transitionAnimation = AnimatorSet()
        // before() chains the stages, so the whole transition takes 1000 ms.
        transitionAnimation.play(transitionAnimator1).before(transitionAnimator2)
        transitionAnimation.start()
        this.transitionAnimator = transitionAnimation
    }

    /**
     * Mirrors onWeb3Selected with the other welcome overlay and restores the wallet screen at the
     * end of stage one.
     */
    override fun onPotatoSelected() {
        if (web3View == null) {
            return
        }
        this.walletVisible = false
        transitionAnimator?.end()
        // This color lasts only until stage one ends, when the end listener applies toolbarColor.
        mainActivity.getActionBarView()
            .setBackgroundColor(if (Theme.isDarkTheme()) Theme.getColor("actionBarDefault") else -10713601)
        mainActivity.refreshActionBar()

        val transitionAnimator1 = AnimatorSet()
        transitionAnimator1.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
                mainActivity.ptWelcomeView.setVisibility(VISIBLE)
            }

            override fun onAnimationEnd(animation: Animator) {
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationRepeat(animation: Animator) {
            }
        })
        transitionAnimator1.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
            }

            // Restoring toolbarColor here returns the bar to the scroll tint the wallet screen had
            // before.
            override fun onAnimationEnd(animation: Animator) {
                binding.root.setVisibility(VISIBLE)
                web3View?.setVisibility(GONE)
                mainActivity.getActionBarView().setBackgroundColor(toolbarColor)
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationRepeat(animation: Animator) {
            }
        })
        transitionAnimator1.playTogether(
            ObjectAnimator.ofFloat(mainActivity.ptWelcomeView, "alpha", 0.0f, 1.0f, 1.0f),
            ObjectAnimator.ofFloat(
                mainActivity.ptWelcomeContent,
                "translationY",
                AndroidUtilities.dpFloat(30f),
                0.0f,
                0.0f
            )
        )
        transitionAnimator1.setDuration(600)

        val transitionAnimator2 = AnimatorSet()
        transitionAnimator2.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
            }

            override fun onAnimationEnd(animation: Animator) {
                mainActivity.ptWelcomeView.setVisibility(GONE)
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationRepeat(animation: Animator) {
            }
        })
        transitionAnimator2.playTogether(
            ObjectAnimator.ofFloat(mainActivity.ptWelcomeView, "alpha", 1.0f, 1.0f, 0.0f),
            ObjectAnimator.ofFloat(
                mainActivity.ptWelcomeContent,
                "translationY",
                0.0f,
                0.0f,
                -AndroidUtilities.dpFloat(30f)
            )
        )
        transitionAnimator2.setDuration(400)

        val t = AnimatorSet()
        t.play(transitionAnimator1).before(transitionAnimator2)
        t.start()
        transitionAnimator = t
    }

    /**
     * Returns the last blended color from the scroll listener, or the theme default if no scroll
     * has happened.
     */
    fun getToolbarColorValue(): Int {
        return this.toolbarColor
    }

    /**
     * Creating the view is idempotent while web3 is enabled; disabling it tears the view down and
     * returns the page to the wallet screen.
     */
    fun updateWeb3View() {
        if (mainActivity.getMessagesController().isWeb3Enabled()) {
            if (web3View != null) {
                return
            }
            web3View = Web3View(mainActivity)
            web3View!!.setVisibility(GONE)
            addView(web3View, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.TOP))
            if (mainActivity.isWalletPageCurrent()) {
                // The center title is cleared only when the wallet page is the current one.
                mainActivity.getActionBarView().setCenterTitle("")
            }
        } else {
            web3View?.let {
                // Ending the animation first keeps its end listeners from touching the view after
                // it is removed.
                transitionAnimator?.end()
                if (mainActivity.isWalletPageCurrent()) {
                    mainActivity.getActionBarView().setCenterTitle(LocaleController.getString("Wallet", R.string.Wallet))
                }
                binding.root.setVisibility(VISIBLE)
                // The bar color is restored only if the Web3View was the content on screen.
                if (it.getVisibility() == VISIBLE) {
                    mainActivity.getActionBarView().setBackgroundColor(toolbarColor)
                }
                it.setVisibility(GONE)
                removeView(it)
                web3View = null
            }
        }
    }


    fun isWalletVisible(): Boolean {
        return walletVisible
    }

    /**
     * Does nothing while no Web3View exists.
     */
    fun refreshWeb3() {
        if (web3View != null) {
            web3View!!.reload()
        }
    }


    /**
     * The socket is kept open while the page is shown and closed only when it is not.
     */
    fun onLeaveWallet() {
        if (!this.walletShown) {
            WalletPush.closeSocket()
        }
    }

    /**
     * Each branch casts args[0]; a failed cast is caught and printed, so that notification leaves
     * state unchanged.
     */
    override fun didReceivedNotification(id: Int, account: Int, vararg args: Any) {
        if (id == NotificationCenter.walletInfoDidLoad) {
            try {
                // walletInfoDidLoad only applies the data, while walletInfoDidUpdate also stores
                // it through setWalletInfo.
                val walletInfo = args[0] as WalletModel
                walletPresenter.applyWalletData(walletInfo)
            } catch (e: Exception) {
                e.printStackTrace()
            }

        } else if (id == NotificationCenter.walletAssetsDidUpdate) {
            try {
                val assets = args[0] as WalletModel.Assets
                // New assets are written into the stored wallet info as well as pushed to the
                // balance view model.
                getWalletInfo().assets = assets
                walletViewModel.setData(assets, null)
            } catch (e: Exception) {
                e.printStackTrace()
            }

        } else if (id == NotificationCenter.walletInfoDidUpdate) {
            try {
                val walletInfo = args[0] as WalletModel
                setWalletInfo(walletInfo)
                walletPresenter.applyWalletData(walletInfo)
            } catch (e: Exception) {
                e.printStackTrace()
            }

        } else if (id == NotificationCenter.didUpdateConnectionState) {
            FileLog.d("WalletPush-didUpdatedConnectionState-" + mainActivity.getConnectionsManager().getConnectionState())
            // Refetches only while the page is shown, so connection changes in the background send
            // no request.
            if (mainActivity.getConnectionsManager().getConnectionState() == 3 && walletShown) {
                walletPresenter.fetchWalletInfo()
            }

        } else if (id == NotificationCenter.walletAdsDidLoad && args[0] is String) {

            // An empty URL is ignored and the banner keeps its current data.
            if (((args[0] as String).isNotEmpty())) {
                val url = args[0] as String
                val adList = ArrayList<AdDetailInfo>()
                mainActivity.getAccountInstance().getAdImageLoaderHolder()
                    .loadAds(url) { adTimelineInfo: AdTimelineInfo? ->
                        if (adTimelineInfo?.wallet.isNullOrEmpty()) {
                            return@loadAds
                        }

                        mainActivity.getAccountInstance().getAdImageLoaderHolder()
                            .filterAds(adTimelineInfo!!.wallet).forEach { ad: AdDetailInfo ->
                                val adDetail = Gson().toJson(ad)
                                // The check short-circuits: an ad already cached skips cacheAd,
                                // and otherwise only an ad that caches successfully is shown and
                                // saved.
                                if (mainActivity.getAccountInstance().getAdImageLoaderHolder().isAdCached(
                                        AdImageLoaderHolder.AdPlacement.WALLET_AD,
                                        ad.id
                                    ) || mainActivity.getAccountInstance().getAdImageLoaderHolder().cacheAd(
                                        adDetail,
                                        AdImageLoaderHolder.AdPlacement.WALLET_AD,
                                        ad.id
                                    )
                                ) {
                                    adList.add(ad)
                                    mainActivity.getAccountInstance().getAdImageLoaderHolder().saveAd(
                                        adDetail,
                                        AdImageLoaderHolder.AdPlacement.WALLET_AD,
                                        ad.id
                                    )
                                }
                            }
                        // Visibility follows the filtered list, so if every ad is dropped an empty
                        // list is what gets passed here.
                        adsBanner.updateVisibility(adList)
                        binding.adBannerAsset.banner.setData(adList)
                    }

            }
        }
    }

    /**
     * Called when the page hides and from release, pairing with showBanner when the page becomes
     * shown.
     */
    fun hideBanner() {
        binding.adBannerAsset.banner.stop()
    }

    fun showBanner() {
        binding.adBannerAsset.banner.start()
    }

    /**
     * Moves the switch to pay type 0, the value setVisible forces when only the wallet is enabled,
     * and only if the wallet is enabled.
     */
    fun showFloatingWallet() {
        if (mainActivity.getMessagesController().isWalletEnabled()) {
            bottomSheet.setPayType(0, false)
        }
    }

    /**
     * Moves the switch to pay type 1, the value setVisible forces when only web3 is enabled, and
     * only if web3 is enabled.
     */
    fun showFloatingPotato() {
        if (mainActivity.getMessagesController().isWeb3Enabled()) {
            bottomSheet.setPayType(1, false)
        }
    }

    /**
     * Offsets every item except position 0, so spacing appears only between items; three items get
     * two 18 dp gaps.
     */
    class SpaceItemDecoration(private val spaceWidth: Int) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State,
        ) {
            if (parent.getChildAdapterPosition(view) != 0) {
                outRect.left = spaceWidth
            }
        }
    }

    /**
     * Binds only each ad's image; a null holder or ad is skipped through the safe calls.
     */
    private class AdBannerCallback : AdBannerAdapter(null) {
        override fun bindItem(
            vh: AdBannerAdapter.AdViewHolder?,
            adDetailInfo: AdDetailInfo?,
            p: Int,
            count: Int
        ) {
            val binding = vh?.binding
            binding?.image?.setImage(adDetailInfo?.image, null, null)
        }
    }

    /** The main screen is gone: the wallet's push socket closes and the banner stops. */
    fun release() {
        // Unlike onLeaveWallet, this closes the socket regardless of walletShown and leaves that
        // flag unchanged.
        WalletPush.closeSocket()
        hideBanner()
    }
}
