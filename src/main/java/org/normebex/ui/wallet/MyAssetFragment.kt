/*
 * Shows the user's wallet assets. onCreateView registers for asset-loaded and currency-changed
 * notifications, sets up the action bar and the data-bound layout, then starts the asset load and
 * the currency-list load. The asset request passes through response checking and a timeout, and
 * the loading dialog is shown while it runs. Its result is stored in the wallet info and broadcast
 * as walletAssetsLoaded, which didReceivedNotification turns into view-model updates. The currency
 * list goes through a callback into the asset view model, and walletCurrencyChanged makes that
 * view model cycle its currency. onFragmentDestroy disposes the pending request and removes both
 * observers.
 */
package org.normebex.ui.wallet

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.dalberia.app.databinding.ActivityMyAssetBinding
import io.reactivex.disposables.Disposable
import org.normebex.messenger.AndroidUtilities
import org.normebex.messenger.LocaleController
import org.normebex.messenger.NotificationCenter
import org.normebex.tgnet.TLRPC
import org.normebex.tgnet.TLRPC2
import org.normebex.ui.ActionBar.ActionBarView
import org.normebex.ui.components.dialog.LoadingDialog
import org.normebex.ui.moment.util.RxTransformers
import org.normebex.ui.wallet.model.BaseRequest
import org.normebex.ui.wallet.model.CurrencyListResponse
import org.normebex.ui.wallet.model.WalletModel
import org.normebex.ui.wallet.model.getWalletInfo
import org.normebex.ui.wallet.model.openWalletUrl
import org.normebex.ui.wallet.utils.WalletActions
import org.normebex.ui.wallet.viewModel.AssetListViewModel
import org.normebex.ui.wallet.viewModel.AssetViewModel2
import org.normebex.ui.walletactivities.DigitalWalletActivity

class MyAssetFragment : WalletBaseFragment(), NotificationCenter.NotificationCenterDelegate {

    private val tag = "MyAssetActivity"

    private lateinit var binding: ActivityMyAssetBinding

    private lateinit var profile: DigitalWalletActivity.WalletResources
    private lateinit var assetListViewModel: AssetListViewModel

    private lateinit var dialog: LoadingDialog

    private lateinit var assetViewModel: AssetViewModel2

    /**
     * Holds the in-flight asset subscription so onFragmentDestroy can dispose it. It stays null
     * until loadAssets runs.
     */
    private var assetsRequest: Disposable? = null

    /**
     * The result is not applied to the views here. It is posted as walletAssetsLoaded, so every
     * observer of that notification gets it, including this fragment through
     * didReceivedNotification. Showing and hiding the loading dialog are wrapped in runOnUIThread,
     * so they run on the UI thread whatever thread the subscription callbacks use.
     */
    @SuppressLint("CheckResult")
    private fun loadAssets() {
        val de = TLRPC2.ConnectionRequest().apply {
            header = 3L
            data = BaseRequest().toJson()
        }
        assetsRequest = connectionsManager.sendRequestObservable(de, WalletModel.Assets::class.java)
            .compose(RxTransformers.responseCheckTransformer())
            .doOnSubscribe {
                AndroidUtilities.runOnUIThread {
                    showLoading()
                }
            }.doFinally {
                AndroidUtilities.runOnUIThread {
                    hideLoading()
                }
            }
            .compose { RxTransformers.applyTimeout(it) }
            .subscribe({ assets ->
                getWalletInfo().assets = assets
                notificationCenter.postNotificationName(NotificationCenter.walletAssetsLoaded, assets)
            }, { e ->
                AndroidUtilities.runOnUIThread {
                    // One specific error message gets the wallet error alert. Any other message,
                    // including null, gets an error dialog, and dismissing that dialog closes this
                    // fragment.
                    if (e.message == "100020") {
                        AndroidUtilities.showWalletErrorAlert(this@MyAssetFragment, null)
                    } else {
                        showErrorDialog(e.message) { dialog ->
                            finishFragment()
                        }
                    }
                }
            })
    }

    override fun onFragmentDestroy() {
        super.onFragmentDestroy()
        // Disposing the subscription stops its success and error callbacks from reaching a
        // destroyed fragment.
        assetsRequest?.dispose()
        notificationCenter.removeObserver(this, NotificationCenter.walletAssetsLoaded)
        notificationCenter.removeObserver(this, NotificationCenter.walletCurrencyChanged)
    }

    override fun onCreateView(context: Context): View {
        // These observers are added before loadAssets runs, so the walletAssetsLoaded posted by
        // its success path is received. onFragmentDestroy removes both.
        notificationCenter.addObserver(this, NotificationCenter.walletAssetsLoaded)
        notificationCenter.addObserver(this, NotificationCenter.walletCurrencyChanged)
        actionBar.setTitle(LocaleController.getString("myAssets", x260ky.m720gs.a2m0t.wz00h.R.string.wallet_my_asset))
        actionBar.setBackIconResource(x260ky.m720gs.a2m0t.wz00h.R.drawable.ic_ab_back)
        actionBar.setMenuListener(object : ActionBarView.ActionBarMenuListener() {
            private fun showVersionUpdate() {
                this@MyAssetFragment.showToast(
                    LocaleController.getString("VersionUpdate", x260ky.m720gs.a2m0t.wz00h.R.string.VersionUpdate)
                )
            }

            override fun onMenuItemClick(id: Int) {
                when (id) {
                    -1 -> finishFragment()
                    1 -> {
                        openWalletUrl(
                            getWalletInfo().bill_url,
                            this@MyAssetFragment,
                            singlePage = false,
                            coin = "ALL_C"
                        )
                    }
                }
            }
        })
        // The transactions item (id 1, handled by the menu listener above) is added only when
        // bill_state is 1 or 2.
        if (getWalletInfo().bill_state == 1 || getWalletInfo().bill_state == 2) {
            actionBar.rightMenu.addItem(
                1, LocaleController.getString(
                    "transactions",
                    x260ky.m720gs.a2m0t.wz00h.R.string.wallet_transactions
                )
            )
        }
        val li = LayoutInflater.from(context)
        fragmentView = li.inflate(x260ky.m720gs.a2m0t.wz00h.R.layout.activity_my_asset, null)
        // The layout must be a data-binding layout. Otherwise bind returns null and the !! throws.
        binding = DataBindingUtil.bind(fragmentView)!!

        binding.includedLayout.recyclerView.layoutManager = LinearLayoutManager(context)
        binding.includedLayout.recyclerView.addItemDecoration(SpaceDecoration())
        profile = DigitalWalletActivity.WalletResources(parentActivity)
        dialog = LoadingDialog(context)

        // assetListViewModel wraps assetViewModel, so assetViewModel must be created first. Both
        // must exist before they are bound and before any notification arrives.
        assetViewModel = AssetViewModel2(this, true)
        assetListViewModel = AssetListViewModel(this@MyAssetFragment, assetViewModel)

        binding.profile = profile
        binding.root.isClickable = true
        binding.assetListViewModel = assetListViewModel
        binding.assetViewModel = assetViewModel

        // Both loads start only after the view models are bound, because their results update
        // those view models.
        loadAssets()
        loadCurrencyList()

        return fragmentView
    }

    private fun loadCurrencyList() {
        WalletActions.fetchCurrencyList(accountId, this, this::onCurrencyListReceived)
    }

    private fun onCurrencyListReceived(data: Array<Any>?) {
        // Null or empty data is ignored, and so is a null first element. Only data[0] is used, and
        // it is cast to a list of CurrencyInfo.
        if (data != null && data.size > 0) {
            val currencies = data[0] ?: return
            currencies as ArrayList<CurrencyListResponse.CurrencyInfo>
            assetViewModel.setCurrencies(currencies)
        }
    }

    override fun didReceivedNotification(id: Int, account: Int, vararg args: Any?) {
        if (id == NotificationCenter.walletAssetsLoaded) {
            try {
                // A missing argument or a payload of another type throws here. The exception is
                // caught and printed, and the views stay unchanged.
                val assets = args[0] as WalletModel.Assets
                getWalletInfo().assets = assets
                assetViewModel.updateAssets(assets, null)
                assetListViewModel.setBalances(assets.balance)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else if (id == NotificationCenter.walletCurrencyChanged) {
            assetViewModel.cycleCurrency(this)
        }
    }

    /**
     * Adds a 10dp gap below every list item, converted to pixels with AndroidUtilities.dp.
     */
    class SpaceDecoration : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            super.getItemOffsets(outRect, view, parent, state)
            outRect.bottom = AndroidUtilities.dp(10f)
        }
    }

}
