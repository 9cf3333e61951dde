/*
 * Manages the user's followed coins for a ReceiveFragment. Building the object starts loading the
 * followed-coin list. toggleFollow adds or removes one coin, then rebuilds the adapter from the
 * returned list, shows a toast and publishes the updated wallet info. Both requests use the same
 * pipeline: response check, timeout, a loading indicator shown on subscribe and hidden on
 * terminate, and shared error handling. Any request result replaces the adapter in items, and
 * bound views follow that change.
 */
package org.normebex.ui.wallet.viewModel

import android.annotation.SuppressLint
import android.widget.Toast
import androidx.databinding.ObservableField
import x260ky.m720gs.a2m0t.wz00h.R
import org.normebex.messenger.AndroidUtilities
import org.normebex.messenger.LocaleController
import org.normebex.messenger.NotificationCenter
import org.normebex.tgnet.ConnectionsManager
import org.normebex.tgnet.TLRPC2
import org.normebex.ui.moment.util.RxTransformers
import org.normebex.ui.wallet.ReceiveFragment
import org.normebex.ui.wallet.adapter.AddFocusAdapter
import org.normebex.ui.wallet.model.AssetData
import org.normebex.ui.wallet.model.WalletRequest
import org.normebex.ui.wallet.model.setWalletInfo

/**
 * Both requests discard the Disposable returned by subscribe, and this annotation silences the
 * lint check for that.
 */
@SuppressLint("CheckResult")
class CoinFollowViewModel(val host: ReceiveFragment) {

    val items = ObservableField<AddFocusAdapter>()

    /**
     * Read once at construction, so every request uses the host's account as it was then.
     */
    private val accountId:Int = host.currentAccount

    /**
     * Constructing the view model sends a request right away and calls host.showLoading, so the
     * host must be ready when this object is created.
     */
    init {
        loadFocusList()
    }

    private fun loadFocusList() {
        val request = TLRPC2.ConnectionRequest()
        request.header = 2L
        request.data = WalletRequest("get").toJson()
        // Because doOnTerminate runs on success and on error, the loading indicator is hidden in
        // both cases.
        ConnectionsManager.getInstance(accountId).sendRequestObservable(request, AssetData::class.java)
                .compose(RxTransformers.responseCheckTransformer())
                .compose { RxTransformers.applyTimeout(it) }
                .doOnSubscribe { AndroidUtilities.runOnUIThread({ host.showLoading() }) }
                .doOnTerminate { AndroidUtilities.runOnUIThread({ host.hideLoading() }) }
                .subscribe({ response: AssetData ->
                    items.set(AddFocusAdapter(host.parentActivity, response.focus_list, this@CoinFollowViewModel))
                }, { e ->
                    AndroidUtilities.runOnUIThread({
                        // error code "100020" gets a dialog, any other error its message
                        if ("100020" == e.message) AndroidUtilities.showWalletErrorAlert(host, null)
                        else host.showError(e.message)
                    })
                })
    }

    /**
     * The action depends on the coin's current focus_status. A value of 1 means the coin is
     * followed and gives "delete". Any other value, such as 0, gives "add".
     */
    fun toggleFollow(coin: AssetData.AssetDetail) {
        val action = if (coin.focus_status == 1) "delete" else "add"
        val request = TLRPC2.ConnectionRequest()
        request.header = 2L
        request.data = WalletRequest(action, coin.coin_type).toJson()
        ConnectionsManager.getInstance(accountId).sendRequestObservable(request, AssetData::class.java)
                .compose(RxTransformers.responseCheckTransformer())
                .compose { RxTransformers.applyTimeout(it) }
                .doOnSubscribe { AndroidUtilities.runOnUIThread({ host.showLoading() }) }
                .doOnTerminate { AndroidUtilities.runOnUIThread({ host.hideLoading() }) }
                .subscribe({ response: AssetData ->
                    items.set(AddFocusAdapter(host.parentActivity, response.focus_list, this@CoinFollowViewModel))
                    // This reads the same coin object as the action choice did. So focus_status 1
                    // picks the unfollowed text and any other value picks the follow-success text.
                    val toastTextId = if (coin.focus_status == 1)
                        LocaleController.getString("unfollowed", R.string.wallet_unfollowed)
                    else LocaleController.getString("followSuccess", R.string.wallet_follow_success)
                    Toast.makeText(host.parentActivity, toastTextId, Toast.LENGTH_SHORT).show()
                    // Wallet info is stored first, and then the walletInfoUpdated notification
                    // carries the same coin_detail to observers on this account.
                    setWalletInfo(response.coin_detail)
                    NotificationCenter.getInstance(accountId).postNotificationName(NotificationCenter.walletInfoUpdated, response.coin_detail)
                }, { e ->
                    AndroidUtilities.runOnUIThread({
                        if ("100020" == e.message) AndroidUtilities.showWalletErrorAlert(host, null)
                        else host.showError(e.message)
                    })
                })
    }
}
