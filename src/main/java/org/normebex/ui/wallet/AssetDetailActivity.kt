/*
 * Shows the balance screen for a single coin. onFragmentCreate reads the coin type and focus flag
 * from the arguments and subscribes to three wallet notifications, then createView builds the
 * action bar, binds the layout to a view model and a shared resources object, and requests that
 * coin's balance. A balance reaches the view model's setCoin either from that request or from a
 * notification. Observers are added in onFragmentCreate and removed in onFragmentDestroy, so the
 * two lists must stay matched. Request errors show an alert, and dismissing it closes the screen;
 * one error code shows a separate wallet alert instead.
 */
package org.normebex.ui.wallet

import android.content.Context
import android.content.DialogInterface
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import android.annotation.SuppressLint
import io.dalberia.app.databinding.ActivityAssetDetailBinding
import org.normebex.messenger.AndroidUtilities
import org.normebex.messenger.ApplicationLoader
import org.normebex.messenger.LocaleController
import org.normebex.messenger.NotificationCenter
import org.normebex.messenger.UserConfig
import org.normebex.messenger.config.AppConfigs
import org.normebex.tgnet.TLRPC2
import org.normebex.ui.ActionBar.ActionBarView
import org.normebex.ui.ActionBar.Theme
import org.normebex.ui.moment.util.RxTransformers
import org.normebex.ui.wallet.model.CoinListRequest
import org.normebex.ui.wallet.model.WalletModel
import org.normebex.ui.wallet.model.findCoinConf
import org.normebex.ui.wallet.model.getWalletInfo
import org.normebex.ui.wallet.model.openWalletUrl
import org.normebex.ui.wallet.viewModel.AssetDetailViewModel
import x260ky.m720gs.a2m0t.wz00h.R

class AssetDetailActivity : WalletBaseFragment(), NotificationCenter.NotificationCenterDelegate {
    companion object {
        /**
         * One AssetDetailResources instance, built on the application context, is shared by every
         * instance of this screen. Its getters read the theme and locale on each access, so
         * sharing it holds no stale values.
         */
        @SuppressLint("StaticFieldLeak")
        private val resources = AssetDetailResources(ApplicationLoader.applicationContext)

        fun getInstance(): AssetDetailResources {
            return resources
        }

    }

    /**
     * Initial focus state from the arguments. It is handed to the view model in createView; after
     * that, only walletCoinFocusChanged changes the view model's focus.
     */
    private var focused = false
    /**
     * Stays empty until onFragmentCreate reads the argument. It is used for the title, the balance
     * request, and matching entries in notification payloads.
     */
    private var coinType: String = ""
    private lateinit var mBinding: ActivityAssetDetailBinding
    private lateinit var mViewModel: AssetDetailViewModel

    override fun onFragmentCreate(): Boolean {
        // Creation succeeds only when a non-empty coinType argument is present.
        coinType = arguments.getString("coinType", "")
        focused = arguments.getBoolean("focused", false)
        getNotificationCenter().addObserver(this, NotificationCenter.walletAssetsLoaded)
        getNotificationCenter().addObserver(this, NotificationCenter.walletInfoUpdated)
        getNotificationCenter().addObserver(this, NotificationCenter.walletCoinFocusChanged)
        return coinType.isNotEmpty()
    }

    override fun onFragmentDestroy() {
        super.onFragmentDestroy()
        getNotificationCenter().removeObserver(this, NotificationCenter.walletAssetsLoaded)
        getNotificationCenter().removeObserver(this, NotificationCenter.walletInfoUpdated)
        getNotificationCenter().removeObserver(this, NotificationCenter.walletCoinFocusChanged)
    }

    override fun createView(context: Context): View {
        // The title is the coin type, a space, then the localized asset word.
        ScreenHelper.setTitle(coinType + " " + LocaleController.getString("asset", R.string.wallet_assets))
        ScreenHelper.setBackIconResource(R.drawable.ic_ab_back)
        ScreenHelper.setMenuListener(object : ActionBarView.ActionBarMenuListener() {
            override fun onMenuItemClick(id: Int) {
                // Id -1 is the back action. Id 1 is the transactions item, which exists only when
                // the bill_state check below adds it; it opens the wallet's bill_url for this
                // coin.
                when (id) {
                    -1 -> {
                        finishFragment()
                    }
                    1 -> {
                        val billUrl = getWalletInfo().bill_url
                        openWalletUrl(billUrl, this@AssetDetailActivity, coin = coinType)
                    }
                }
            }

            private fun showVersionUpdate() {
                showErrorDialog(LocaleController.getString("VersionUpdate", R.string.VersionUpdate))
            }
        })
        // The transactions item is added only for bill_state 0 or 2. In any other state there is
        // no item with id 1, so that branch above never runs.
        if (getWalletInfo().bill_state == 0 ||
            getWalletInfo().bill_state == 2) {
            ScreenHelper.getRightMenu().addItem(1, LocaleController.getString("transactions",
                R.string.wallet_transactions))
        }
        val inflater = LayoutInflater.from(context)
        fragmentView = inflater.inflate(R.layout.activity_asset_detail, null)
        fragmentView.setClickable(true)

        // The !! throws if the layout yields no binding, so activity_asset_detail must stay a
        // data-binding layout of this binding type.
        mBinding = DataBindingUtil.bind<ViewDataBinding>(fragmentView)!! as ActivityAssetDetailBinding
        mViewModel = AssetDetailViewModel(this)
        mViewModel.setFocused(focused)
        // Transfer is disabled only when the coin's config has transferState exactly 0. If
        // findCoinConf returns null, the comparison is false and transfer stays enabled.
        mViewModel.getTransferEnabled().set(!(findCoinConf(coinType)?.transferState == 0))
        mBinding.assetDetailHandler = getInstance()
        mBinding.viewModel = mViewModel
        // This runs last because the request's subscriber calls mViewModel, which must already be
        // assigned.
        loadAssets()
        return fragmentView
    }

    override fun didReceivedNotification(id: Int, account: Int, vararg args: Any?) {
        if (id == NotificationCenter.walletAssetsLoaded) {
            try {
                // For walletAssetsLoaded, args[0] must be WalletModel.Assets. A wrong type or
                // missing argument is caught and printed. The assets are stored, and the view
                // model is updated only if they contain this coin.
                val assets = args[0] as WalletModel.Assets
                getWalletInfo().assets = assets
                val assetBalance = assets.balance.find { it.coinType == coinType }
                assetBalance?.let { mViewModel.setCoin(it) }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else if (id == NotificationCenter.walletInfoUpdated) {
            // walletInfoUpdated carries no payload, so the stored assets are searched again for
            // this coin.
            val assetBalance =
                    getWalletInfo().assets.balance.find { it.coinType == coinType }
            assetBalance?.let { mViewModel.setCoin(it) }
        } else if (id == NotificationCenter.walletCoinFocusChanged) {
            // args[0] is a coin type and args[1] a Boolean. This local coinType shadows the field.
            // updateTransfer is applied to whichever coin is named, but the view model's focus
            // changes only for this screen's coin. Example: ("BTC", true) on the BTC screen calls
            // updateTransfer(1) and setFocused(true); on another coin's screen only
            // updateTransfer(1) runs.
            val coinType = args[0] as String
            val open = (args[1] as Boolean)
            val assetBalance =
                    getWalletInfo().assets.balance.find { it.coinType == coinType }
            assetBalance?.updateTransfer(if (open) 1 else 0)
            if (coinType == this.coinType) assetBalance?.let { mViewModel.setFocused(open) }
        }
    }

    @SuppressLint("CheckResult")
    fun loadAssets() {
        // The request has header 3 and JSON data naming just this coin, and the response is parsed
        // as WalletModel.Assets. Loading is shown on subscribe and hidden when the upstream
        // completes or fails. The map takes balance[0], so a reply with an empty list raises an
        // error that goes to onError. The Disposable is not kept, which is why CheckResult is
        // suppressed.
        getConnectionsManager().sendRequestObservable(TLRPC2.ConnectionRequest().apply {
            header = 3
            data = CoinListRequest(listOf(coinType)).toJson()
        }, WalletModel.Assets::class.java)
            .compose(RxTransformers.responseCheckTransformer())
            .doOnSubscribe { AndroidUtilities.runOnUIThread { showLoading() } }
            .doOnTerminate { postRefreshPage() }
            .map { it.balance[0] }
            .compose(RxTransformers::applyTimeout)
            .subscribe({ mViewModel.setCoin(it) }) { onError(it) }
    }

    private fun postRefreshPage() {
        // doOnTerminate runs on whatever thread ends the stream. hideLoading touches views, so it
        // is posted to the UI thread.
        AndroidUtilities.runOnUIThread {
            refreshPage()
        }
    }

    private fun refreshPage() {
        hideLoading()
    }


    private fun onError(error: Throwable) {
        // Errors also arrive off the main thread, so showing the dialog is posted to the UI
        // thread.
        AndroidUtilities.runOnUIThread {
            showError(error, this)
        }
    }

    private fun showError(error: Throwable, activity: AssetDetailActivity) {
        // Only the exact message "100020" gets the wallet error alert. Any other message,
        // including null, gets a plain alert that closes the screen when dismissed.
        if ("100020" == error.message) {
            AndroidUtilities.showWalletErrorAlert(activity, null)
        } else
            activity.showErrorAlert(error.message) {
                onErrorDismissed(activity, it)
            }
    }

    /**
     * Every dismissal finishes the fragment, whatever the dialog.
     */
    private fun onErrorDismissed(activity: AssetDetailActivity, dialog: DialogInterface) {
        activity.finishFragment()
    }

    /**
     * Acts as the binding's assetDetailHandler. Each getter computes its value on access, and
     * nothing is cached. Drawables are mutated before tinting so the color filter does not spread
     * to other users of the same resource.
     */
    open class AssetDetailResources(val context: Context) {

        val depositText: String
            get() = LocaleController.getString("deposit", R.string.wallet_deposit)

        val coinIcon: Drawable
            get() {
                val drawable = context.resources.getDrawable(R.drawable.btn_dw_home_assets_coin).mutate()
                drawable.setColorFilter(PorterDuffColorFilter(valueColor, PorterDuff.Mode.SRC_IN))
                return drawable
            }
        val rechargeIcon: Drawable
            get() {
                val drawable = context.resources.getDrawable(R.drawable.btn_dw_home_assets_recharge).mutate()
                drawable.setColorFilter(PorterDuffColorFilter(valueColor, PorterDuff.Mode.SRC_IN))
                return drawable
            }
        val withdrawText: String
            get() = LocaleController.getString("withdraw", R.string.wallet_withdraw)
        val otcText: String
            get() = LocaleController.getString("otc", R.string.wallet_otc)
        val transferText: String
            get() = LocaleController.getString("transfer", R.string.wallet_transfer)
        val availableText: String
            get() = LocaleController.getString("available", R.string.wallet_available)
        val pendingText: String
            get() = LocaleController.getString("pending", R.string.wallet_asset_pending)
        val assetConversionText: String
            get() = LocaleController.getString("assetConversion", R.string.wallet_asset_conversion)
        val noColor: Int
            get() = -0x1
        val valueColor: Int
            get() = Theme.getColor("key_walletAssetDetailValue")
        val dividerColor: Int
            get() = Theme.getColor("key_walletAssetDetailDivider")
        val textColor: Int
            get() = Theme.getColor("key_walletAssetDetailText")
        val hintColor: Int
            get() = Theme.getColor("key_walletAssetDetailHint")
        val backgroundColor: Int
            get() = Theme.getColor("key_walletBg")
        /**
         * Unlike the icons, this background is tinted with the focus item background color rather
         * than valueColor.
         */
        val cornerBgDrawable: Drawable
            get() {
                val drawable = context.resources.getDrawable(R.drawable.wallet_corner_bg).mutate()
                drawable.setColorFilter(PorterDuffColorFilter(Theme.getColor("key_walletFocusItemBg"), PorterDuff.Mode.SRC_IN))
                return drawable
            }
        val focusItemBgColor: Int
            get() = Theme.getColor("key_walletFocusItemBg")
        val transferIcon: Drawable
            get() {
                val drawable = context.resources.getDrawable(R.drawable.btn_dw_transfer).mutate()
                drawable.setColorFilter(PorterDuffColorFilter(valueColor, PorterDuff.Mode.SRC_IN))
                return drawable
            }
        val otcIcon: Drawable
            get() {
                val drawable = context.resources.getDrawable(R.drawable.icon_dw_otc).mutate()
                drawable.setColorFilter(PorterDuffColorFilter(valueColor, PorterDuff.Mode.SRC_IN))
                return drawable
            }
        /**
         * With themeMode 1 quotations are green; with any other value they are red.
         * invertedQuotationColor always returns the opposite of this.
         */
        val quotationColor: Int
            get() = Theme.getColor(if (themeMode == 1) "key_walletFocusItemQuotationGreen" else "key_walletFocusItemQuotationRed")
        val invertedQuotationColor: Int
            get() = Theme.getColor(if (themeMode == 1) "key_walletFocusItemQuotationRed" else "key_walletFocusItemQuotationGreen")
        /**
         * Read from the selected account's config on every access, so switching accounts or
         * changing the setting takes effect the next time a binding reads a color.
         */
        private val themeMode: Int
            private get() = AppConfigs.getOrCreate(UserConfig.selectedAccount).getWalletQuotation()
    }
}
