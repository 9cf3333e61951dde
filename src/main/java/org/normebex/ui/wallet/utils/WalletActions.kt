/*
 * Sends wallet requests for a given account through ConnectionsManager and turns the replies into
 * callbacks, shared state or screen navigation. Each public method builds a ConnectionRequest with
 * its own header value and a JSON body, then runs the same Rx chain: response check, a
 * walletLoadingFinished notification when the stream ends, a timeout, and a subscribe. Errors go
 * to a toast or message, except the "100020" message, which opens the wallet error alert.
 * fetchAssets writes into the shared walletInfo model. openWalletApp uses the returned AppLink to
 * choose between an H5 page and a mini program.
 */
package org.normebex.ui.wallet.utils

import android.os.Bundle
import android.annotation.SuppressLint
import java.util.HashMap
import kotlin.jvm.JvmStatic
import org.normebex.messenger.AndroidUtilities
import org.normebex.messenger.NotificationCenter
import org.normebex.tgnet.ConnectionsManager
import org.normebex.tgnet.TLRPC2
import org.normebex.ui.ActionBar.BaseFragment
import org.normebex.ui.VirtualCurrencyActivity
import org.normebex.ui.components.ResultCallback
import org.normebex.ui.miniProgram.MiniProgram
import org.normebex.ui.miniProgram.MiniProgramReporter
import org.normebex.ui.miniProgram.MiniProgramUtils
import org.normebex.ui.moment.util.RxTransformers
import org.normebex.ui.wallet.model.AddressBook
import org.normebex.ui.wallet.model.AddressRequest
import org.normebex.ui.wallet.model.AppLink
import org.normebex.ui.wallet.model.BaseRequest
import org.normebex.ui.wallet.model.ChangeCurrencyResponse
import org.normebex.ui.wallet.model.CurrencyListResponse
import org.normebex.ui.wallet.model.CurrencyRequest
import org.normebex.ui.wallet.model.WalletModel
import org.normebex.ui.wallet.model.WalletStateRequest
import org.normebex.ui.wallet.model.walletInfo

/**
 * 钱包操作工具对象，封装地址查询、资产拉取、币种查询、页面跳转等操作。
 */
object WalletActions {

    /**
     * 获取指定币种的钱包地址。
     */
    @JvmStatic
    @SuppressLint("CheckResult")
    fun fetchAddress(currentAccount: Int, coin_type: String, callback: ResultCallback) {
        // The header value selects the wallet call, and the body carries its parameters;
        // fetchCurrencyList and exchangeCurrency share a header value and differ only in their
        // body type.
        val request = TLRPC2.ConnectionRequest().apply {
            header = 18L
            data = AddressRequest(coin_type).toJson()
        }
        // responseCheckTransformer comes first, so a rejected response reaches the error handler,
        // and doOnTerminate posts walletLoadingFinished on both success and error.
        ConnectionsManager.getInstance(currentAccount).sendRequestObservable(request, AddressBook::class.java)
            .compose(RxTransformers.responseCheckTransformer()).doOnSubscribe {
                AndroidUtilities.runOnUIThread {
                }
            }.doOnTerminate {
                AndroidUtilities.runOnUIThread {
                    NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.walletLoadingFinished)
                }
            }.compose(RxTransformers::applyTimeout)
            .subscribe({
                // Only the address string is passed on; the rest of the AddressBook reply is
                // dropped.
                callback?.onResult(it.address)
            }, {
                AndroidUtilities.runOnUIThread {
                    // Every error here becomes a toast; unlike the other methods, this one has no
                    // "100020" alert branch.
                    AndroidUtilities.showToast(it.message)
                }
            })
    }

    /**
     * 拉取资产信息并更新全局钱包模型，同时发送通知。
     */
    @JvmStatic
    @SuppressLint("CheckResult")
    fun fetchAssets(currentAccount: Int, context: BaseFragment) {
        val request = TLRPC2.ConnectionRequest().apply {
            header = 3L
            data = BaseRequest().toJson()
        }
        ConnectionsManager.getInstance(currentAccount).sendRequestObservable(request, WalletModel.Assets::class.java)
            .compose(RxTransformers.responseCheckTransformer()).doOnSubscribe {
                AndroidUtilities.runOnUIThread {
                }
            }.doOnTerminate {
                AndroidUtilities.runOnUIThread {
                    NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.walletLoadingFinished)
                }
            }.compose(RxTransformers::applyTimeout)
            .subscribe({
                // The shared walletInfo model has its assets replaced entirely by the new reply,
                // so readers of walletInfo see the fresh data before observers are told.
                val walletModel = walletInfo
                walletModel.assets = it
                // Unlike the terminate hook, this post is not wrapped in runOnUIThread, so
                // walletAssetsLoaded is sent on whatever thread delivers the subscribe result.
                NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.walletAssetsLoaded, it)
            }, {
                AndroidUtilities.runOnUIThread {
                    // The literal sits on the left, so a null exception message falls through to
                    // the toast branch instead of matching.
                    if ("100020" == it.message) {
                        AndroidUtilities.showWalletErrorAlert(context, null)
                    } else {
                        AndroidUtilities.showToast(it.message)
                    }
                }
            })
    }

    /**
     * 拉取币种列表。
     */
    @JvmStatic
    @SuppressLint("CheckResult")
    fun fetchCurrencyList(currentAccount: Int, context: BaseFragment, callback: ResultCallback) {
        val request = TLRPC2.ConnectionRequest().apply {
            header = 1L
            data = WalletStateRequest().toJson()
        }
        ConnectionsManager.getInstance(currentAccount).sendRequestObservable(request, CurrencyListResponse::class.java)
            .compose(RxTransformers.responseCheckTransformer()).doOnSubscribe {
                AndroidUtilities.runOnUIThread {
                }
            }.doOnTerminate {
                AndroidUtilities.runOnUIThread {
                    NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.walletLoadingFinished)
                }
            }.compose(RxTransformers::applyTimeout)
            .subscribe({
                // The callback receives only the currency_list field, not the whole response.
                callback?.onResult(it.currency_list)
            }, {
                AndroidUtilities.runOnUIThread {
                    if ("100020" == it.message) {
                        AndroidUtilities.showWalletErrorAlert(context, null)
                    } else {
                        AndroidUtilities.showToast(it.message)
                    }
                }
            })
    }

    /**
     * 切换币种。
     */
    @SuppressLint("CheckResult")
    fun exchangeCurrency(currentAccount: Int, context: BaseFragment, currency: String, callback: ResultCallback) {
        val request = TLRPC2.ConnectionRequest().apply {
            header = 1L
            data = CurrencyRequest(currency = currency).toJson()
        }
        ConnectionsManager.getInstance(currentAccount).sendRequestObservable(request, ChangeCurrencyResponse::class.java)
            .compose(RxTransformers.responseCheckTransformer()).doOnSubscribe {
            }.doOnTerminate {
                AndroidUtilities.runOnUIThread {
                    NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.walletLoadingFinished)
                }
            }.compose(RxTransformers::applyTimeout)
            .map {
                // This runs after the timeout, so a reply that arrives with result false is turned
                // into an error. The callback then sees only successful changes, and a refused
                // change shows a "Failed" toast.
                if (it.result) {
                    it
                } else {
                    throw Exception("Failed")
                }
            }
            .subscribe({
                callback?.onResult(it)
            }, {
                AndroidUtilities.runOnUIThread {
                    if ("100020" == it.message) {
                        AndroidUtilities.showWalletErrorAlert(context, null)
                    } else {
                        AndroidUtilities.showToast(it.message)
                    }
                }
            })
    }

    /**
     * 打开钱包主应用入口。
     */
    @SuppressLint("CheckResult")
    fun openWalletApp(context: BaseFragment) {
        val currentAccount = context.currentAccount
        val request = TLRPC2.ConnectionRequest().apply {
            header = 9L
            data = BaseRequest().toJson()
        }
        ConnectionsManager.getInstance(currentAccount).sendRequestObservable(request, AppLink::class.java)
            .compose(RxTransformers.responseCheckTransformer()).doOnSubscribe {
                AndroidUtilities.runOnUIThread {
                    // Only openWalletApp posts walletLoadingStarted, so only here does a start
                    // notification come before the finished one.
                    NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.walletLoadingStarted)
                }
            }.doOnTerminate {
                AndroidUtilities.runOnUIThread {
                    NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.walletLoadingFinished)
                }
            }.compose(RxTransformers::applyTimeout)
            .subscribe({
                // A null response or a null app_id collapses to "". For example, app_id "" opens
                // the H5 page, while any non-empty app_id launches a mini program.
                when (it?.app_id ?: "") {
                    "" -> {// 虚拟币页面
                        openVirtualCurrencyActivity(context, it)
                    }
                    else -> {// 小程序
                        openMiniProgramApp(it)
                    }
                }
            }, {
                AndroidUtilities.runOnUIThread {
                    NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.walletLoadingFinished)
                    if ("100020" == it.message) {
                        AndroidUtilities.showWalletErrorAlert(context, null)
                    } else {
                        // Non-"100020" errors here use showErrorMessage rather than the toast used
                        // elsewhere.
                        AndroidUtilities.showErrorMessage(it.message)
                    }
                }
            })
    }

    /**
     * 跳转到虚拟币交易 H5 页面。
     */
    private fun openVirtualCurrencyActivity(context: BaseFragment?, appLink: AppLink) {
        val bundle = Bundle()
        bundle.putString("url", appLink.href)
        bundle.putString("title", appLink.title)
        // Each flag is true only when the field equals exactly "1"; for example, showNav "0" or
        // null gives isOTC false.
        bundle.putBoolean("isOTC", appLink.showNav == "1")
        bundle.putBoolean("swipeBackEnabled", appLink.enableGestureClosure == "1")
        // If the fragment is null, nothing is presented and the call returns silently.
        context?.presentFragment(VirtualCurrencyActivity(bundle))
    }

    /**
     * 启动小程序。
     */
    private fun openMiniProgramApp(appLink: AppLink) {
        val app_id = appLink.app_id
        // The session id is set to the app id before the launch, so it is in place when the mini
        // program starts.
        MiniProgramUtils.sessionId = app_id
        val app_name = appLink.app_name
        val app_icon = appLink.app_icon
        val miniProgram = MiniProgram(app_id, app_name, "", app_icon)
        // The capacity of 5 matches the five entries put below. Null values from the AppLink are
        // stored as they are.
        val initialState = HashMap<String, String?>(5)
        initialState["uid"] = appLink.uid
        initialState["token"] = appLink.token
        initialState["deviceId"] = appLink.device_id
        initialState["source"] = appLink.source
        // The flag is passed as the string "false" because every value in this map is a String.
        initialState["app_can_share_and_floating_key_"] = "false"
        // The open is reported before the mini program is posted for launch.
        MiniProgramReporter.reportAppOpen(app_id, 13)
        @Suppress("UNCHECKED_CAST")
        MiniProgramUtils.postMiniProgramWithParams(miniProgram, initialState as HashMap<String, String>)
    }
}
