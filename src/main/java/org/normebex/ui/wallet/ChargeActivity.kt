/*
 * Shows a wallet deposit screen. It makes sure wallet metadata and the coinsByFlagX list are
 * loaded, settles on a selected coin, asks the server for that coin's deposit address and passes
 * it to a ChargeViewModel bound into the inflated layout. onCreateView picks the path: with an
 * empty coinsByFlagX it loads the full wallet info, and that success callback then calls
 * fetchAddress; otherwise loadCoinAddress goes straight to fetchAddress. AppConfig.selectedCoin is
 * the shared selection, and several methods read and overwrite it. The nested ChargeTheme supplies
 * colors and drawables to the binding, and captureQrImage renders the scroll content to a PNG
 * file.
 */
package org.normebex.ui.wallet

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import android.net.Uri
import android.provider.Settings
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import x260ky.m720gs.a2m0t.wz00h.R
import io.dalberia.app.databinding.ChargeBinding
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import org.normebex.messenger.AndroidUtilities
import org.normebex.messenger.ApplicationLoader
import org.normebex.messenger.DialogTextHelper
import org.normebex.messenger.FileLog
import org.normebex.messenger.LocaleController
import org.normebex.messenger.config.AppConfig
import org.normebex.tgnet.TLRPC2.ConnectionRequest
import org.normebex.ui.ActionBar.ActionBarView.ActionBarMenuListener
import org.normebex.ui.ActionBar.AlertDialog2.AlertDialogBuilder
import org.normebex.ui.ActionBar.Theme
import org.normebex.ui.components.LayoutHelper
import org.normebex.ui.moment.util.RxTransformers
import org.normebex.ui.wallet.model.AddressResponse
import org.normebex.ui.wallet.model.CoinListRequest
import org.normebex.ui.wallet.model.MainInfoRequest
import org.normebex.ui.wallet.model.WalletModel
import org.normebex.ui.wallet.model.coinsByFlagX
import org.normebex.ui.wallet.model.currencyConfMap
import org.normebex.ui.wallet.model.precisionMap
import org.normebex.ui.wallet.model.setWalletInfo
import org.normebex.ui.wallet.viewModel.ChargeViewModel

class ChargeActivity : WalletBaseFragment() {
    /**
     * One theme instance is shared by every fragment instance. It is built from the application
     * context, so it holds no fragment or activity context. Its plain fields read their colors
     * once at creation, while its getter properties read the theme again on every access.
     */
    companion object {
        @SuppressLint("StaticFieldLeak")
        val theme: ChargeTheme =
            ChargeTheme(ApplicationLoader.instance.applicationContext)
    }

    @SuppressLint("CheckResult")
    private fun loadFullWalletInfoForCharge() {
        val data = MainInfoRequest().toJson()

        val requestHeader = ConnectionRequest()
        requestHeader.header = 6
        requestHeader.data = data

        // The loading indicator is shown on subscribe. Disposal always calls removeSelfFromStack,
        // and both are posted to the UI thread because the request may not run there.
        connectionsManager
            .sendRequestObservable(requestHeader, WalletModel::class.java)
            .compose(RxTransformers.responseCheckTransformer())
            .doOnSubscribe { AndroidUtilities.runOnUIThread { showLoading() } }
            .doOnDispose { AndroidUtilities.runOnUIThread { removeSelfFromStack() } }
            .map {
                // These are keyed maps, so a later entry with the same coin_type or currency
                // overwrites an earlier one.
                it.precision.forEach { pcs ->
                    precisionMap[pcs.coin_type] = pcs
                }
                it.currency_conf.forEach { pcs ->
                    currencyConfMap[pcs.currency] = pcs
                }
                it
            }
            .compose(RxTransformers::applyTimeout)
            .subscribe({
                // coinsByFlagX is read after setWalletInfo has stored the response.
                setWalletInfo(it)
                // check selected exist.
                var coin = AppConfig.selectedCoin

                if (!coinsByFlagX.isNullOrEmpty()) {
                    // If the stored selection is not in the list, the last coin becomes the
                    // selection and is saved. For example, selectedCoin "X" with the list [A, B]
                    // becomes B before B's address is requested.
                    if (coinsByFlagX.find { c -> c.coin == coin } == null) {
                        coin = coinsByFlagX.last().coin
                        AppConfig.selectedCoin = coin
                    }
                    fetchAddress(coin)
                    return@subscribe
                }
                // An empty or null list means no coin can be charged, so the user is told and the
                // fragment finishes once the dialog is closed.
                val message = LocaleController.getString(
                    "notSupport",
                    R.string.wallet_charge_not_supported
                )
                showAlertDialog(message) {
                    finishFragment()
                }
                FileLog.w("does not support charge.")
            }, {
                // Errors are logged, then handled on the UI thread. A message equal to "100020"
                // gets the wallet error alert and leaves the fragment open. Any other message is
                // shown and the fragment finishes.
                FileLog.y(it)
                AndroidUtilities.runOnUIThread {
                    if ("100020" == it.message) {
                        AndroidUtilities.showWalletErrorAlert(this, null)
                    } else {
                        showAlertDialog(it.message) {
                            finishFragment()
                        }
                    }
                }
            })
    }

    /**
     * Highlights a tab with a 0.5dp stroke in the global theme color over the copy background
     * fill, and sets the theme color as the text color. A null view is ignored.
     */
    private fun applySelectedStyle(textView: View?) {
        textView?.let {
            val shape = Theme.createRoundStrokeDrawable(
                0f,
                Theme.getColor("key_global_theme_color"),
                AndroidUtilities.dp(0.5f),
                Theme.getColor("key_walletChargeCopyBg")
            )
            it.background = shape
        }
        (textView as TextView?)?.setTextColor(Theme.getColor("key_global_theme_color"))
    }

    /**
     * Uses a zero stroke width and color, so only the copy background fill shows, and resets the
     * text color to the general text color.
     */
    private fun applyNormalStyle(textView: View?) {
        textView?.let {
            val shape = Theme.createRoundStrokeDrawable(
                0f,
                0,
                0,
                Theme.getColor("key_walletChargeCopyBg")
            )
            it.background = shape
        }
        (textView as TextView?)?.setTextColor(Theme.getColor("key_global_general_text_color"))
    }

    /**
     * Assigned in onCreateView. Any method that touches it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mBinding: ChargeBinding

    /** The address line that the view model fills when an address arrives. */
    var addressText: TextView? = null

    override fun onCreateView(context: Context): View {
        // Menu id -1 is the back icon and simply finishes the fragment.
        actionBar.setTitle(LocaleController.getString("charge", R.string.wallet_deposit))
        actionBar.setBackIconResource(R.drawable.ic_ab_back)
        actionBar.setMenuListener(object : ActionBarMenuListener() {
            override fun onMenuItemClick(id: Int) {
                if (id == -1) {
                    finishFragment()
                }
            }
        })

        mBinding = ChargeBinding.inflate(LayoutInflater.from(context))
        fragmentView = mBinding.root

        // The view model is created and bound before any request starts, because fetchAddress's
        // success path calls mViewModel.applyAddress.
        mViewModel = ChargeViewModel(this)
        mBinding.viewModel = mViewModel
        mBinding.theme = theme

        addressText = mBinding.addressText
        // A missing arguments bundle or key gives null or "", and both leave the saved selection
        // unchanged.
        val coinType = arguments?.getString("coinType", "")
        if (!coinType.isNullOrEmpty()) {
            AppConfig.selectedCoin = coinType
        }

        // Without a cached coin list, the full wallet info must be loaded first. Otherwise the
        // address can be requested right away for the cached list.
        if (coinsByFlagX.isNullOrEmpty()) {
            loadFullWalletInfoForCharge()
        } else {
            loadCoinAddress(true)
        }
        return fragmentView
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // Only request code 201 is handled. Any other code is ignored here.
        if (requestCode == 201) {
            // all() on an empty grantResults array returns true, so a cancelled request with no
            // results goes to refresh rather than to the denial dialog.
            val allow = grantResults.all { it == PackageManager.PERMISSION_GRANTED }
            if (!allow) {
                val builder: AlertDialogBuilder = AlertDialogBuilder(parentActivity)
                builder.setPositiveButton(
                    DialogTextHelper.resolveText(
                        "AppName", R.string.AppName, builder,
                        "PermissionStorage", R.string.PermissionStorage,
                        "PermissionOpenSettings", R.string.PermissionOpenSettings
                    )
                ) { _, _ ->
                    try {
                        // Opens this app's system details page through a package: URI, where the
                        // user can grant the permission. A failure to start it is only logged.
                        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                        val uri =
                            Uri.parse("package:${ApplicationLoader.instance.applicationContext.packageName}")
                        intent.data = uri
                        parentActivity!!.startActivity(intent)
                    } catch (e: Exception) {
                        FileLog.y(e)
                    }
                }
                // The negative button has no listener, so it only dismisses the dialog.
                builder.setNegativeButton(LocaleController.getString("OK", R.string.OK), null)
                builder.show()
            } else {
                mViewModel.refresh()
            }
        }
    }

    private lateinit var mViewModel: ChargeViewModel

    /**
     * Adds one coin tab. It is drawn selected only when selectedIndex is 0, since the method is
     * not told the new tab's own position. A click restyles every child of coinContainer as
     * normal, highlights the clicked view and forwards the coin name to the view model.
     */
    fun addCoinTab(name: String, selectedIndex: Int) {
        val tv = TextView(parentActivity).apply {
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13f)
            text = name
            setPadding(
                AndroidUtilities.dp(20f),
                AndroidUtilities.dp(5f),
                AndroidUtilities.dp(20f),
                AndroidUtilities.dp(5f)
            )
            if (selectedIndex == 0) {
                applySelectedStyle(this)
            } else {
                applyNormalStyle(this)
            }
            setOnClickListener { view ->
                for (i in 0..mBinding.coinContainer.childCount) {
                    applyNormalStyle(mBinding.coinContainer.getChildAt(i))
                }

                applySelectedStyle(view)

                mViewModel.selectCoin(name)
            }
        }

        mBinding.coinContainer.addView(
            tv,
            LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, 0f, 0f, 15f, 0f)
        )
    }

    /**
     * Removes every tab, so callers can rebuild the row with addCoinTab.
     */
    fun clearCoinList() {
        mBinding.coinContainer.removeAllViews()
    }

    @SuppressLint("CheckResult")
    fun fetchAddress(coin: String) {
        val data = CoinListRequest(listOf(coin)).toJson()
        val requestHeader = ConnectionRequest()
        requestHeader.header = 4
        requestHeader.data = data

        connectionsManager
            .sendRequestObservable(requestHeader, AddressResponse::class.java)
            .compose(RxTransformers.responseCheckTransformer())
            .doOnSubscribe { AndroidUtilities.runOnUIThread { showLoading() } }
            .doOnDispose { AndroidUtilities.runOnUIThread { removeSelfFromStack() } }
            .compose(RxTransformers::applyTimeout)
            .subscribe({
                mViewModel.applyAddress(it.address[0])
            }, {
                AndroidUtilities.runOnUIThread {
                    if ("100020" == it.message) {
                        AndroidUtilities.showWalletErrorAlert(this, null)
                    } else {
                        showAlertDialog(it.message) {
                            finishFragment()
                        }
                    }
                }
            })
    }

    /**
     * An empty selection falls back to the last cached coin. A selection that is missing from the
     * list triggers a full reload only when isInit is true. Otherwise the call does nothing, so a
     * later tab switch cannot restart the load.
     */
    fun loadCoinAddress(isInit: Boolean) {
        if (AppConfig.selectedCoin.isEmpty()) {
            AppConfig.selectedCoin = coinsByFlagX.last().coin
        }
        val target = AppConfig.selectedCoin
        val found = coinsByFlagX.find { c ->
            c.coin == target
        }
        if (found == null) {
            if (isInit) {
                loadFullWalletInfoForCharge()
            }
            return
        } else {
            fetchAddress(target)
        }

    }

    /**
     * 保存二维码的view，成矩形
     */
    fun captureQrImage(): Pair<Bitmap, File> {
        // The image height is the sum of the scroll view's direct child heights, not the scroll
        // view's visible height, so content scrolled out of view is included.
        val scrollView: ViewGroup = mBinding.scrollView
        var contentHeight = 0
        for (i in 0 until scrollView.childCount) {
            val childView = scrollView.getChildAt(i)
            contentHeight += childView.height
        }
        // For example, children 400px and 600px tall on a 1080px-wide fragment give a 1080x1000
        // bitmap.
        val dst = Bitmap.createBitmap(
            fragmentView.width,
            contentHeight,
            Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(dst).apply {
            // The canvas is filled with the wallet background first, because the areas children
            // leave uncovered would otherwise stay transparent in the PNG.
            drawColor(theme.getWalletBgColor())
        }
        var top = 0f
        // Children are stacked top to bottom at their own left offsets, each drawn after a
        // translate that is undone by save and restore. With heights 400 and 600, the second child
        // starts at y=400.
        for (i in 0 until scrollView.childCount) {
            val childView = scrollView.getChildAt(i)
            canvas.save()
            canvas.translate(childView.left.toFloat(), top)
            childView.draw(canvas)
            canvas.restore()
            top += childView.height
        }
        val fileName =
            "tmpQrCode-${System.currentTimeMillis()}.png"

        // getExternalFilesDir creates the "qrCode" folder under app-specific external storage when
        // needed. A timestamped name keeps repeated captures from overwriting each other.
        val absolutePath =
            ApplicationLoader.instance.applicationContext.getExternalFilesDir("qrCode")
        val tmpQrCode = File(absolutePath, fileName).also { file ->
            val oss = ByteArrayOutputStream()
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            dst.compress(Bitmap.CompressFormat.PNG, 100, oss)
            FileOutputStream(file).use { oss.writeTo(it) }
            oss.flush()
            oss.close()
        }

        // The caller receives both the in-memory bitmap and the written file, and owns both.
        return dst to tmpQrCode
    }

    /**
     * Exposes the colors and drawables used by the layout binding. The val drawables are built
     * once with the theme colors of that moment. The getter-backed properties and functions query
     * Theme on every call, so only they follow later theme changes.
     */
    open class ChargeTheme(val context: Context) {
        val addressBackground = AndroidUtilities.dp(10f).let { radius ->
            Theme.createRoundRectDrawable(
                radius,
                Theme.getColor("key_walletChargeAddressBg")
            )
        }
        /**
         * Built with the same radius and color as addressBackground but as a separate Drawable
         * object, so the two backgrounds can sit on different views at the same time.
         */
        private val addressBackgroundAlt = AndroidUtilities.dp(10f).let { radius ->
            Theme.createRoundRectDrawable(
                radius,
                Theme.getColor("key_walletChargeAddressBg")
            )
        }

        fun getAddressBackgroundSwitched() = addressBackgroundAlt

        val copyBackground = AndroidUtilities.dp(10f).let { radius ->
            Theme.createRoundRectDrawable(
                radius,
                Theme.getColor("key_walletChargeCopyBg")
            )
        }
        val copyBackgroundAlt = AndroidUtilities.dp(10f).let { radius ->
            Theme.createRoundRectDrawable(
                radius,
                Theme.getColor("key_walletChargeCopyBg")
            )
        }
        val copyBackgroundPressed = AndroidUtilities.dp(10f).let { radius ->
            Theme.createRoundRectDrawable(
                radius,
                Theme.getColor("key_walletChargeCopyBg")
            )
        }
        val copyBackgroundDisabled = AndroidUtilities.dp(10f).let { radius ->
            Theme.createRoundRectDrawable(
                radius,
                Theme.getColor("key_walletChargeCopyBg")
            )
        }

        fun getTextColor() = Theme.getColor("key_global_general_text_color")
        fun getAddressSwitchNormalColor() =
            Theme.getColor("key_walletChargeAddressSwitchNormal")

        fun getAddressSwitchSelectedColor() =
            Theme.getColor("key_walletChargeAddressSwitchSelected")

        fun getWalletBgColor() = Theme.getColor("key_walletBg")
        fun getLabelTextColor() = Theme.getColor("key_global_general_text_color")
        fun getCoinTipColor() = Theme.getColor("key_walletChargeCoinTip")
        fun getCopyBgColor() = Theme.getColor("key_walletChargeCopyBg")

        /**
         * mutate() gives this drawable its own state, so the SRC_IN tint does not recolor other
         * users of the same resource. A new drawable is created on each call.
         */
        fun getCopyIconDrawable() =
            context.resources.getDrawable(R.drawable.icon_wallet_copycode).mutate().also {
                it.colorFilter =
                    PorterDuffColorFilter(
                        Theme.getColor("key_global_general_text_color"),
                        PorterDuff.Mode.SRC_IN
                    )
            }

        /**
         * Despite its get-prefixed name, this is a property. Every read inflates and tints a fresh
         * drawable in the general text color.
         */
        val getSaveIconDrawable: Drawable
            get() = context.resources.getDrawable(R.drawable.icon_wallet_savecode).mutate().also {
                it.colorFilter =
                    PorterDuffColorFilter(
                        Theme.getColor("key_global_general_text_color"),
                        PorterDuff.Mode.SRC_IN
                    )
            }
        val iconColor: Int
            get() = Theme.getColor("key_global_general_text_color")
        /**
         * The corner background is tinted with the address-switch selected color, looked up again
         * on each read.
         */
        val cornerBgDrawable: Drawable
            get() = context.resources.getDrawable(R.drawable.wallet_corner_bg).mutate().also {
                it.colorFilter =
                    PorterDuffColorFilter(
                        getAddressSwitchSelectedColor(),
                        PorterDuff.Mode.SRC_IN
                    )
            }
        val getMemoColor: Int
            get() = Theme.getColor("key_walletChargeMemo")
        /**
         * This tint is a fixed color literal rather than a theme key, so the arrow keeps the same
         * color in every theme.
         */
        val arrowDrawable: Drawable
            get() = context.resources.getDrawable(R.drawable.btn_dw_home_assets_arrow).mutate().also {
                it.colorFilter =
                    PorterDuffColorFilter(
                        0xFFB2B2B2.toInt(),
                        PorterDuff.Mode.SRC_IN
                    )
            }
        val ruleContentColor: Int
            get() = Theme.getColor("key_walletChargeRuleContent")
        val ruleTitleColor: Int
            get() = Theme.getColor("key_walletChargeRuleTitle")
    }

}
