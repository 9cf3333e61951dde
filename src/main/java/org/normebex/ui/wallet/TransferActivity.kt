/*
 * Builds a coin-transfer screen: it sets up the action bar, inflates and binds the layout, creates
 * a TransferViewModel and asks it to fetch assets, then preselects a coin. The coin is chosen from
 * the "coinType" argument, searching the primary coin list when it has entries and the fallback
 * list otherwise. A found coin gets an amount input filter for its symbol and is passed to the
 * view model. WalletResources, held in one shared companion instance, feeds theme colors, tinted
 * drawables and localized labels to the binding as its handler. Back navigation is refused while
 * isLocked() is true, and refreshData reselects the current coin once main info reloads.
 */
package org.normebex.ui.wallet

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import android.graphics.drawable.StateListDrawable
import android.view.LayoutInflater
import android.view.View
import androidx.databinding.DataBindingUtil
import io.dalberia.app.databinding.TransferBinding
import org.normebex.messenger.ApplicationLoader
import org.normebex.messenger.LocaleController.getString
import org.normebex.messenger.NotificationCenter
import org.normebex.ui.ActionBar.ActionBarView
import org.normebex.ui.ActionBar.Theme
import org.normebex.ui.components.dialog.LoadingDialog
import org.normebex.ui.wallet.model.fetchMainInfo
import org.normebex.ui.wallet.model.getBlockedHint
import org.normebex.ui.wallet.model.getAccountCoins as getFallbackCoins
import org.normebex.ui.wallet.model.getAssetCoins as getPrimaryCoins
import org.normebex.ui.wallet.model.isLocked
import org.normebex.ui.wallet.model.setAmountFilter
import org.normebex.ui.wallet.viewModel.TransferViewModel
import x260ky.m720gs.a2m0t.wz00h.R

class TransferActivity : WalletBaseFragment() {

    /**
     * resourceCache is a reassignable static var built from the application context when the
     * companion is first touched; it holds a Context in a static field, hence the StaticFieldLeak
     * suppression.
     */
    companion object {
        // resourceCache可以在多个Activity之间共享
        @SuppressLint("StaticFieldLeak")
        var resourceCache: WalletResources = WalletResources(ApplicationLoader.applicationContext)
    }

    /**
     * Theme-based getters call Theme.getColor on every call, so a caller that asks again after a
     * theme change gets the new color; values already handed out are not updated.
     */
    open class WalletResources(private val context: Context) {
        fun getWithdrawDividerColor(): Int {
            return Theme.getColor("key_walletWithdrawDivider")
        }

        fun getWithdrawErrorColor(): Int {
            return Theme.getColor("key_walletWithdrawError")
        }


        fun getBackgroundColor(): Int {
            return Theme.getColor("key_walletBg")
        }

        fun getWithdrawErrorBgColor(): Int {
            return Theme.getColor("key_walletWithdrawErrorBg")
        }

        fun getCoinTextColor(): Int {
            return Theme.getColor("key_walletTransferTextCoin")
        }

        fun getWithdrawSymbolColor(): Int {
            return Theme.getColor("key_walletWithdrawSymbol")
        }

        fun getInputHintColor(): Int {
            return Theme.getColor("key_walletTransferInputHint")
        }

        fun getTransferTextNormalColor(): Int {
            return Theme.getColor("key_walletTransferTextNormal")
        }

        fun getTransferTextHintColor(): Int {
            return Theme.getColor("key_walletTransferTextHint")
        }

        fun getTransferTextHintDarkerColor(): Int {
            return Theme.getColor("key_walletTransferTextHintDarker")
        }

        fun getButtonTextColor(): Int {
            return Theme.getColor("key_walletBtnText")
        }

        /**
         * mutate() gives this drawable its own state, so the SRC_IN filter does not tint other
         * users of wallet_corner_bg; SRC_IN keeps the shape's alpha and replaces its color with
         * the theme color.
         */
        fun getCornerBackground(): Drawable {
            return context.resources.getDrawable(R.drawable.wallet_corner_bg)
                .mutate().apply {
                    colorFilter =
                        PorterDuffColorFilter(
                            Theme.getColor(
                                "key_walletFocusItemBg"
                            ), PorterDuff.Mode.SRC_IN
                        )
                }
        }

        fun getNoPocTipsBackground(): Drawable {
            return context.resources.getDrawable(R.drawable.wallet_no_poc_tips_bg).mutate()
        }

        /**
         * From and to dots inflate the same wallet_dot resource, and mutate() is what lets them
         * carry different tints at the same time.
         */
        fun getDotFromDrawable(): Drawable {
            return context.resources.getDrawable(R.drawable.wallet_dot).mutate()
                .apply {
                    colorFilter =
                        PorterDuffColorFilter(
                            Theme.getColor(
                                "key_walletTransferDotFrom"
                            ), PorterDuff.Mode.SRC_IN
                        )
                }
        }

        fun getDotToDrawable(): Drawable {
            return context.resources.getDrawable(R.drawable.wallet_dot).mutate()
                .apply {
                    colorFilter =
                        PorterDuffColorFilter(
                            Theme.getColor(
                                "key_walletTransferDotTo"
                            ), PorterDuff.Mode.SRC_IN
                        )
                }
        }

        /**
         * Tinted with getCoinTextColor(), so the arrow matches the coin text color.
         */
        fun getAssetsArrowDrawable(): Drawable {
            return context.resources.getDrawable(R.drawable.btn_dw_home_assets_arrow)
                .mutate().apply {
                    colorFilter = PorterDuffColorFilter(getCoinTextColor(), PorterDuff.Mode.SRC_IN)
                }
        }

        // Button background for pressed, normal and disabled states, following the night theme
        fun getButtonBackground(): StateListDrawable {
            // A StateListDrawable uses the first added state set that matches, so order matters:
            // pressed+enabled, then enabled and not pressed, then any not-enabled state. The theme
            // is read once here, so a new call is needed after a night/day switch.
            val drawable = StateListDrawable()
            drawable.addState(
                intArrayOf(android.R.attr.state_pressed, android.R.attr.state_enabled),
                context.resources.getDrawable(
                    if (Theme.isDarkTheme()) R.drawable.wallet_btn_bg_night else R.drawable.wallet_btn_bg
                )
            )
            // Under either theme this picks the same resource as the pressed state above, so
            // pressed and unpressed enabled buttons share one background.
            drawable.addState(
                intArrayOf(-android.R.attr.state_pressed, android.R.attr.state_enabled),
                context.resources.getDrawable(
                    if (!Theme.isDarkTheme()) R.drawable.wallet_btn_bg else R.drawable.wallet_btn_bg_night
                )
            )
            // -state_enabled matches any disabled view, pressed or not, so disabled always falls
            // through to this entry.
            drawable.addState(
                intArrayOf(-android.R.attr.state_enabled),
                context.resources.getDrawable(
                    if (Theme.isDarkTheme()) R.drawable.wallet_btn_bg_disable_night else R.drawable.wallet_btn_bg_disable
                )
            )
            return drawable
        }

        fun getContext(): Context {
            return context
        }

        /**
         * The gray, red and blue colors come from fixed color resources rather than Theme keys, so
         * they do not follow theme changes.
         */
        fun getGrayColor(): Int {
            return context.resources.getColor(R.color.colorb2b2b2)
        }

        fun getRedColor(): Int {
            return context.resources.getColor(R.color.colorff3b30)
        }

        fun getBlueColor(): Int {
            return context.resources.getColor(R.color.color007ee5)
        }

        // string

        fun getTransferFullLabel(): String {
            return getString("transferFull", R.string.wallet_transfer)
        }

        fun getTransferLabel(): String {
            return getString("transfer", R.string.wallet_transfer_short)
        }

        fun getAllLabel(): String {
            return getString("all", R.string.wallet_all)
        }

        fun getAvailableLabel(): String {
            return getString(
                "available",
                R.string.wallet_available
            )
        }

        fun getSelectCoinLabel(): String {
            return getString(
                "selectCoin",
                R.string.wallet_choose_currency
            )
        }

        fun getFromLabel(): String {
            return getString("from", R.string.wallet_from)
        }

        fun getToLabel(): String {
            return getString("to", R.string.wallet_to)
        }

        fun getWalletAccountLabel(): String {
            return getString("walletAccount", R.string.wallet_account)
        }

        fun getOtcAccountLabel(): String {
            return getString("otcAccount", R.string.wallet_otc_account)
        }

        fun getPocAccountLabel(): String {
            return getString("wallet_poc_account", R.string.wallet_poc_account)
        }

        fun getTransferAmountLabel(): String {
            return getString("transferAmount", R.string.wallet_transfer_amount)
        }

        fun getTransferEnterTip(): String {
            return getString("transferEnterTip", R.string.wallet_transfer_amount_tips)
        }

        fun getTransferTip(): String {
            return getString("transferTip", R.string.wallet_transfer_tips)
        }

        fun getNoAddressLabel(): String {
            return getString("wallet_no_address", R.string.wallet_no_address)
        }

        fun getNoPocTipsLabel(): String {
            return getString("wallet_no_poc_tips", R.string.wallet_no_poc_tips)
        }

        fun getGoDownloadLabel(): String {
            return getString("wallet_go_download", R.string.wallet_go_download)
        }

        fun getChooseAddressLabel(): String {
            return getString("wallet_choose_address", R.string.wallet_choose_address)
        }
    }

    /**
     * These lateinit fields are set only in onCreateView; applyCoinSymbol and refreshData read
     * them and throw if called before it.
     */
    private lateinit var mBinding: TransferBinding
    private lateinit var mViewModel: TransferViewModel
    private lateinit var dialog: LoadingDialog

    override fun onBackPressed(): Boolean {
        // While locked, the hint is posted through the global notification center and false is
        // returned; otherwise true is returned with no side effect.
        if (isLocked()) {
            getGlobalNotificationCenter()
                .postNotificationName(
                    NotificationCenter.showHint,
                    2,
                    getBlockedHint()
                )
            return false
        }
        return true
    }

    override fun onCreateView(context: Context): View {
        actionBar.setTitle(resourceCache.getTransferLabel())
        actionBar.setBackgroundColor(resourceCache.getBackgroundColor())
        actionBar.setBackIconResource(R.drawable.ic_ab_back)
        actionBar.setMenuListener(object : ActionBarView.ActionBarMenuListener() {
            override fun onMenuItemClick(id: Int) {
                // Only menu id -1 is handled, and it finishes the fragment; every other id is
                // ignored.
                if (id == -1) {
                    finishFragment()
                }
            }
        })

        val inflater = LayoutInflater.from(context)
        // A null parent means the root's layout_ attributes are not applied here.
        fragmentView = inflater.inflate(R.layout.activity_transfer, null)
        // The !! throws if the inflated layout is not a data-binding layout.
        mBinding = DataBindingUtil.bind(fragmentView)!!
        mViewModel = TransferViewModel(this)

        // The coin lookup below reads the coin lists immediately and nothing here waits for this
        // fetch.
        mViewModel.fetchAssets()

        // The fallback list is searched only when the primary list is empty; for example, coinType
        // "X" with a non-empty primary list that lacks "X" yields null, so nothing is preselected
        // even if the fallback list has "X".
        val coinType = arguments.getString("coinType", "")
        val coin = if (coinType.isNotEmpty()) {
            if (getPrimaryCoins().isNotEmpty()) {
                getPrimaryCoins().firstOrNull { it.symbol == coinType }
            } else {
                getFallbackCoins().firstOrNull { it.symbol == coinType }
            }
        } else {
            if (getPrimaryCoins().isNotEmpty()) {
                // When no symbol is given, first() picks the top entry. If the fallback list is
                // also empty, no coin is preselected.
                getPrimaryCoins().first()
            } else {
                getFallbackCoins().firstOrNull()
            }
        }

        // A null coin leaves the amount input without a symbol filter and the view model with no
        // selection.
        if (coin != null) {
            // The input filter is set before the view model learns of the selection, both keyed by
            // the same coin.
            applyCoinSymbol(coin.symbol)
            mViewModel.selectCoin(coin)
        }

        mBinding.setViewModel(mViewModel)
        // The handler is the shared resourceCache, so bound views read colors, drawables and
        // labels from that single instance.
        mBinding.setHandler(resourceCache)
        dialog = LoadingDialog(context)

        return fragmentView
    }

    /** Loads the wallet again after a transfer and shows the selected coin's new balance. */
    fun refreshData() {
        // Only the first of the four callbacks does anything: it passes the currently selected
        // coin back to selectCoin, or does nothing if none is selected.
        fetchMainInfo(currentAccount, {
            mViewModel.selectedCoin.get()?.let { coin -> mViewModel.selectCoin(coin) }
        }, {}, {}, {})
    }

    fun applyCoinSymbol(symbol: String) {
        // The filter for the amount field is chosen by the symbol string alone.
        setAmountFilter(mBinding.amountInput, symbol)
    }
}
