/*
 * Runs the wallet settings screen. On view creation it inflates a data-bound layout, attaches a
 * view model and a shared ThemeResources instance, and requests the currency list from the server.
 * Loading the list and changing the currency both send a ConnectionRequest with a JSON body as an
 * Rx observable. Each shows a loading indicator on subscribe, hides it on termination and handles
 * errors on the UI thread. Between onFragmentCreate and onFragmentDestroy the fragment listens for
 * two wallet notifications and shows or hides a dot counter from walletDotHidden and
 * password_state.
 */
package org.normebex.ui.wallet

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.ActivityInfo
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import androidx.databinding.DataBindingUtil
import x260ky.m720gs.a2m0t.wz00h.R
import io.dalberia.app.databinding.WalletSettingBinding
import org.normebex.messenger.AndroidUtilities
import org.normebex.messenger.ApplicationLoader
import org.normebex.messenger.LocaleController
import org.normebex.messenger.MessagesController
import org.normebex.messenger.NotificationCenter
import org.normebex.tgnet.TLRPC2
import org.normebex.ui.ActionBar.ActionBarView
import org.normebex.ui.ActionBar.BaseFragment
import org.normebex.ui.ActionBar.Theme
import org.normebex.ui.moment.util.RxTransformers
import org.normebex.ui.wallet.model.ChangeCurrencyResponse
import org.normebex.ui.wallet.model.CurrencyListResponse
import org.normebex.ui.wallet.model.CurrencyRequest
import org.normebex.ui.wallet.model.WalletStateRequest
import org.normebex.ui.wallet.model.getWalletInfo
import org.normebex.ui.wallet.viewModel.WalletSettingViewModel

class WalletSettingActivity : WalletBaseFragment(), NotificationCenter.NotificationCenterDelegate {

    /**
     * Assigned in createView. loadCurrencyList's success path, changeCurrency's success path and
     * didReceivedNotification all use the binding or view model, so these fields must be set
     * before those paths run.
     */
    private lateinit var mBinding: WalletSettingBinding
    private lateinit var mViewModel: WalletSettingViewModel

    companion object {
        /**
         * Built once per process from the application context and shared by every instance of this
         * screen. The cache getter below returns this same object.
         */
        @SuppressLint("StaticFieldLeak")
        private val resourceCache: ThemeResources = ThemeResources(ApplicationLoader.getAppContext())

        val cache: ThemeResources
            get() = resourceCache
    }

    @SuppressLint("CheckResult")
    fun loadCurrencyList(context: BaseFragment) {
        val req = TLRPC2.ConnectionRequest()
        // The request has header 1 and a serialized WalletStateRequest as its body. changeCurrency
        // builds its request the same way.
        req.header = 1
        req.data = WalletStateRequest().toJson()

        getConnectionsManager().sendRequestObservable(
            req,
            CurrencyListResponse::class.java
        )
            .compose(RxTransformers.responseCheckTransformer())
            .doOnSubscribe {
                // The subscribe hook may run off the main thread, so the loading indicator is
                // posted to the UI thread.
                AndroidUtilities.runOnUIThread { showLoading() }
            }
            .doOnTerminate {
                // doOnTerminate fires on both completion and error, so the indicator is hidden
                // whichever way the request ends.
                AndroidUtilities.runOnUIThread { hideLoading() }
            }
            .compose(RxTransformers::applyTimeout)
            .subscribe(
                {
                    // Passes the returned currency_list to the view model, which backs the bound
                    // layout.
                    mViewModel.setCurrencies(it.currency_list)
                },
                {
                    AndroidUtilities.runOnUIThread {
                        // Message "100020" shows the wallet error alert. Any other message,
                        // including null, reaches the else branch, which shows an error dialog
                        // whose callback closes this screen.
                        when (it.message) {
                            "100020" -> AndroidUtilities.showWalletErrorAlert(context, null)
                            else -> showErrorDialog(it.message) { this.finishFragment() }
                        }
                    }
                })
    }

    override fun onFragmentCreate(): Boolean {
        // Two observers are registered here, and onFragmentDestroy removes exactly the same two.
        // Add or remove notifications in both places together.
        getNotificationCenter().addObserver(this, NotificationCenter.walletStateChanged)
        getNotificationCenter().addObserver(this, NotificationCenter.walletSettingsChanged)

        return true
    }

    override fun onFragmentDestroy() {
        getNotificationCenter().removeObserver(this, NotificationCenter.walletStateChanged)
        getNotificationCenter().removeObserver(this, NotificationCenter.walletSettingsChanged)
        // The observers are removed before the base class tears the fragment down.
        super.onFragmentDestroy()
    }

    override fun createView(context: Context?): View {
        actionBar.setTitle(LocaleController.getString("Settings", R.string.settings))
        actionBar.setBackIconResource(R.drawable.ic_ab_back)
        actionBar.setActionBarMenuListener(object : ActionBarView.ActionBarMenuListener() {
            override fun onMenuItemClick(i: Int) {
                // Only menu id -1 is handled; it closes the screen. Every other id is ignored.
                if (i == -1) {
                    this@WalletSettingActivity.finishFragment()
                }
            }
        })


        val layoutInflater = LayoutInflater.from(context)
        fragmentView = layoutInflater.inflate(R.layout.activity_wallet_setting, null)
        // A clickable root consumes taps that land on its empty areas.
        fragmentView.isClickable = true

        // DataBindingUtil.bind returns null when the inflated layout is not a data-binding layout.
        // The !! then throws right here instead of failing later.
        mBinding = DataBindingUtil.bind(fragmentView)!!
        mViewModel = WalletSettingViewModel(this)
        mBinding.setViewModel(mViewModel)
        // The layout reads colours, strings, drawables and the initial dot visibility from the
        // shared ThemeResources passed as profile.
        mBinding.setProfile(cache)

        val dot = mBinding.dotCounter
        dot.setAlertColor()
        dot.resetSize()

        // A fresh currency list is requested every time the view is created.
        loadCurrencyList(this)

        return fragmentView
    }


    override fun didReceivedNotification(id: Int, account: Int, vararg args: Any) {
        // Both notifications lead to the same check. walletDotHidden set to true always hides the
        // dot. Otherwise the dot shows only when password_state is 1. For example, hidden false
        // with state 1 gives VISIBLE, and hidden false with state 0 gives GONE.
        if (id == NotificationCenter.walletStateChanged || id == NotificationCenter.walletSettingsChanged) {
            mBinding.dotCounter.visibility =
                if (MessagesController.getInstance().walletDotHidden)
                    View.GONE
                else
                    if (getWalletInfo().password_state == 1)
                        View.VISIBLE
                    else
                        View.GONE
        }
    }

    override fun onResume() {
        super.onResume()
        // The status bar is switched to the non-light style and the orientation locked to portrait
        // on every resume, not just the first.
        AndroidUtilities.setLightStatusBar(getParentActivity().window, false)
        getParentActivity()?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        // Wallet state is refreshed on every resume.
        getWalletController().refreshState()
    }

    @SuppressLint("CheckResult")
    fun changeCurrency(context: BaseFragment, currency: String) {
        val req = TLRPC2.ConnectionRequest()
        req.header = 1
        // The body carries only the chosen currency code.
        req.data = CurrencyRequest(currency = currency).toJson()

        getConnectionsManager().sendRequestObservable(
            req,
            ChangeCurrencyResponse::class.java
        )
            .compose(RxTransformers.responseCheckTransformer())
            .doOnSubscribe {
                AndroidUtilities.runOnUIThread { showLoading() }
            }
            .doOnTerminate {
                AndroidUtilities.runOnUIThread { hideLoading() }
            }
            .compose(RxTransformers::applyTimeout)
            .map {
                // A response whose result is false becomes an Exception("Failed"). That sends it
                // to the error handler, where "Failed" is not "100020" and so goes to
                // showErrorMessage.
                if (it.result)
                    it
                else
                    throw Exception("Failed")
            }
            .subscribe(
                {
                    // The view model's selected currency changes only after the server confirms.
                    // Then walletCurrencyChanged is posted with the returned coin_detail for other
                    // observers.
                    mViewModel.selectedCurrency.set(currency)
                    getNotificationCenter().postNotificationName(
                        NotificationCenter.walletCurrencyChanged,
                        it.coin_detail

                    )
                },
                {
                    AndroidUtilities.runOnUIThread {
                        // Unlike loadCurrencyList, errors here other than "100020" show a message
                        // without closing the screen.
                        when (it.message) {
                            "100020" -> AndroidUtilities.showWalletErrorAlert(context, null)
                            else -> showErrorMessage(it.message)
                        }
                    }
                })
    }

    /**
     * Every getter reads the theme, locale or wallet state at call time, so values reflect
     * whatever is current when the binding evaluates them.
     */
    open class ThemeResources(private val context: Context) {
        fun getContext(): Context = context

        fun getPaymentItemColor(): Int {
            return Theme.getColor("key_paymentSettingItem")
        }

        fun getChargeDividerColor(): Int {
            return Theme.getColor("key_walletChargeDividerDarker")
        }

        fun getWalletBackgroundColor(): Int {
            return Theme.getColor("key_walletBg")
        }

        fun getPasswordVisibility(): Int {
            // Uses the same rule as didReceivedNotification. The binding uses this for the dot's
            // first value, and notifications update it afterwards.
            return if (MessagesController.getInstance().walletDotHidden)
                View.GONE
             else
                if (getWalletInfo().password_state == 1)
                    View.VISIBLE
                else
                    View.GONE

        }

        fun getPayEmailSettingText(): String {
            return LocaleController.getString(
                "PayEmailSetting",
                R.string.PayEmailSetting
            )
        }

        fun getPayWithoutPasswordText(): String {
            return LocaleController.getString(
                "PayWithoutPassword",
                R.string.PayWithoutPassword
            )
        }

        fun getGreenUpText(): String {
            return LocaleController.getString(
                "greenUp",
                R.string.wallet_green_up
            )
        }

        fun getRedUpText(): String {
            return LocaleController.getString(
                "redUp",
                R.string.wallet_red_up
            )
        }

        fun getCurrencyUnitText(): String {
            return LocaleController.getString(
                "currencyUnit",
                R.string.wallet_currency_symbol
            )
        }

        fun getStyleSettingText(): String {
            return LocaleController.getString(
                "style",
                R.string.wallet_style_setting
            )
        }


        fun getResetPasswordText(): String {
            return LocaleController.getString(
                "resetPassword",
                R.string.ForgotPwd
            )
        }

        fun getSetPasswordText(): String {
            return LocaleController.getString(
                "setPassword",
                R.string.SetPwd
            )
        }

        fun getWalletPaySettingText(): String {
            return LocaleController.getString(
                "wallet_pay_setting",
                R.string.wallet_pay_setting
            )
        }

        fun getModifyPasswordText(): String {
            return LocaleController.getString(
                "modifyPassword",
                R.string.ChangePwd
            )
        }

        fun getSupportText(): String {
            return LocaleController.getString(
                "support",
                R.string.wallet_support
            )
        }

        fun getForgotPasswordText(): String {
            return LocaleController.getString(
                "ForgotPwd",
                R.string.ForgotPwd
            )
        }

        fun getSettingTextHintColor(): Int {
            return Theme.getColor("key_walletSettingTextHint")
        }

        fun getSettingIconColor(): Int {
            return Theme.getColor("key_walletSettingIcon")
        }

        fun getSettingTextColor(): Int {
            return Theme.getColor("key_walletSettingText")
        }

        fun getAssetsArrowDrawable(): Drawable {
            // mutate() gives this drawable its own state, so the colour filter does not tint other
            // users of the same resource. SRC_IN paints the icon's shape in the hint colour.
            val drawable = context.resources.getDrawable(R.drawable.btn_dw_home_assets_arrow).mutate()
            drawable.colorFilter =
                PorterDuffColorFilter(
                    getSettingTextHintColor(),
                    PorterDuff.Mode.SRC_IN
                )

            return drawable
        }

        fun getUadIconDrawable(): Drawable {
            // The settings icons are tinted with the icon colour, not the hint colour used for the
            // arrow.
            val drawable = context.resources.getDrawable(R.drawable.icon_dw_settings_uad).mutate()
            drawable.colorFilter =
                PorterDuffColorFilter(
                    getSettingIconColor(),
                    PorterDuff.Mode.SRC_IN
                )

            return drawable
        }

        fun getUnitIconDrawable(): Drawable {
            val drawable = context.resources.getDrawable(R.drawable.icon_dw_settings_unit).mutate()
            drawable.colorFilter =
                PorterDuffColorFilter(
                    getSettingIconColor(),
                    PorterDuff.Mode.SRC_IN
                )

            return drawable
        }

        fun getSafetyIconDrawable(): Drawable {
            val drawable = context.resources.getDrawable(R.drawable.icon_dw_settings_safety).mutate()
            drawable.colorFilter =
                PorterDuffColorFilter(
                    getSettingIconColor(),
                    PorterDuff.Mode.SRC_IN
                )

            return drawable
        }

        fun getOnlineServiceIconDrawable(): Drawable {
            // Built the same way as the other settings icons: loaded, mutated and tinted with
            // getSettingIconColor using SRC_IN.
            val drawable = context.resources.getDrawable(R.drawable.icon_dw_online_service).mutate()
            drawable.colorFilter =
                PorterDuffColorFilter(
                    getSettingIconColor(),
                    PorterDuff.Mode.SRC_IN
                )

            return drawable
        }
    }
}
