/*
 * Keeps one wallet model as shared state and offers top-level helpers around it. fetchMainInfo
 * requests the main info, copies its precision and currency lists into precisionMap and
 * currencyConfMap, and then stores the model as walletInfo. The coin-list getters, formatForCoin,
 * setAmountFilter, isWalletReady, isLocked and getBlockedHint all read that state, so they reflect
 * the latest successful fetch. fetchQuotes sends its own request and parses a list of quotes.
 * encryptPassword creates a key pair, sends its compressed public key to the server, and passes
 * the AES-encrypted password and the server's key id to a callback.
 */
@file:JvmName("WalletModelKt")

package org.normebex.ui.wallet.model

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.InputFilter
import android.widget.EditText
import android.widget.Toast
import x260ky.m720gs.a2m0t.wz00h.R
import com.google.gson.Gson
import java.math.BigDecimal
import java.math.MathContext
import java.math.RoundingMode
import java.security.KeyPair
import java.text.DecimalFormat
import org.spongycastle.jcajce.provider.asymmetric.ec.BCECPublicKey
import org.normebex.messenger.AndroidUtilities
import org.normebex.messenger.DecimalDigitsInputFilter
import org.normebex.messenger.ExchgPubKey
import org.normebex.messenger.FileLog
import org.normebex.messenger.LocaleController
import org.normebex.messenger.UserConfig
import org.normebex.messenger.Utilities
import org.normebex.messenger.wallet.WalletRequestManager
import org.normebex.tgnet.BankTypes.HeadData
import org.normebex.tgnet.ConnectionsManager
import org.normebex.tgnet.TLRPC.CaptchaAnswer
import org.normebex.tgnet.TLRPC2.ConnectionRequest
import org.normebex.ui.ActionBar.BaseFragment
import org.normebex.ui.ActionBar.Theme
import org.normebex.ui.VirtualCurrencyActivity
import org.normebex.ui.moment.util.RxTransformers
import org.normebex.ui.wallet.model.WalletModel.CoinInfo
import org.normebex.ui.wallet.model.WalletModel.CoinInfo2
import org.normebex.ui.wallet.model.WalletModel.PrecisionInfo
import org.normebex.ui.wallet.utils.WalletActions
import org.normebex.ui.walletactivities.WalletPasswordActivity

const val ACCOUNT_TYPE: String = "19"


/** The callers' getter names for the maps, the coin settings and the chosen currency. */
fun getCoinConf(): List<CoinInfo> = coinConf

fun getBuySupportedCoins(): List<CoinInfo> = buySupportedCoins

fun getCurrentCurrency(): String = currentCurrency

fun setCurrentCurrency(currency: String) {
    currentCurrency = currency
}

/**
 * Reads and writes the backing `wallet`; Java callers reach it as currentWalletInfo and
 * replaceWalletInfo.
 */
var walletInfo: WalletModel
    @JvmName("currentWalletInfo") get() = wallet
    @JvmName("replaceWalletInfo") set(value) {
        wallet = value
    }


/**
 * Starts empty and holds whatever string was last set through setCurrentCurrency or
 * chooseCurrency.
 */
var currentCurrency = ""
    @JvmName("chosenCurrency") get
    @JvmName("chooseCurrency") set


/**
 * Rounds half up to the coin's limit and falls back to 2 places for a coin without a precision
 * entry. For example, "1.005" becomes "1.01" and "0.5" with limit 3 becomes "0.500", because
 * setScale pads. A non-numeric src makes BigDecimal throw NumberFormatException.
 */
fun formatForCoin(src: String, coin: String): String {
    val result = BigDecimal(src)
    val limit = precisionMap[coin]?.limit?.toInt() ?: 2
    return result.setScale(limit, RoundingMode.HALF_UP).toPlainString()
}


/**
 * Reads walletInfo on every access, so the filtered lists below are rebuilt each time and follow
 * the latest stored model.
 */
val coinConf: List<CoinInfo>
    @JvmName("coinConfs") get() = walletInfo.coin_conf

fun findCoinConf(coinType: String): CoinInfo? = walletInfo.coin_conf.firstOrNull { it.coinType == coinType }

/**
 * Each filter keeps coin_conf order and accepts only a flag exactly equal to 1.
 */
val shownCoins: List<CoinInfo>
    get() = walletInfo.coin_conf.filter { it.showFlag == 1 }

val depositCoins: List<CoinInfo>
    get() = walletInfo.coin_conf.filter { it.depositFlag == 1 }

val withdrawCoins: List<CoinInfo>
    get() = walletInfo.coin_conf.filter { it.withdrawFlag == 1 }

val transferCoins: List<CoinInfo>
    get() = walletInfo.coin_conf.filter { it.transferFlag == 1 }

val buySupportedCoins: List<CoinInfo>
    /**
     * A coin with null buyInfo counts as not supported.
     */
    @JvmName("buySupported") get() = coinConf.filter { it.buyInfo?.BUY_SUPPORT == 1 }

@SuppressLint("CheckResult")
fun fetchQuotes(success: (ArrayList<Quote>) -> Unit) {
    val req = ConnectionRequest()
    req.header = 0x21L
    req.data = BaseRequest().toJson()
    // success is called only when the response is a CaptchaAnswer; an error or any other response
    // type never calls it.
    ConnectionsManager.getInstance(UserConfig.selectedAccount).sendRequest(req) { response, error ->
        if (response is CaptchaAnswer) {
            // on a parse failure the caller still gets an empty list before the error is rethrown
            val quotes = try {
                Gson().fromJson(response.data, QuotesResponse::class.java)?.quotes
            } catch (e: Throwable) {
                success.invoke(ArrayList())
                throw e
            }
            // A null parsed object or a null quotes field still gives the caller an empty list.
            success.invoke(quotes ?: ArrayList())
        }
    }
}

/**
 * The default coin is computed at call time: the first balance entry's coinType, or "BTC" when the
 * balance list is empty.
 */
fun openWalletUrl(url: String, context: BaseFragment, singlePage: Boolean = false, coin: String = walletInfo.assets.balance.firstOrNull()?.coinType ?: "BTC") {
    FileLog.d("openWalletUrl-- $url")
    val args = Bundle()
    // Example: "pay/{symbol}/{theme}" with coin "ETH" and the dark theme becomes "pay/ETH/night".
    args.putString("url", url.replace("{symbol}", coin).replace("{theme}", if (Theme.isDarkTheme()) "night" else "day"))
    context.presentFragment(VirtualCurrencyActivity(args), singlePage)
}

private fun showVersionUpdateMessage(context: BaseFragment) {
    context.showToast(LocaleController.getString("VersionUpdate", R.string.VersionUpdate))
}

fun showVersionUpdate(context: BaseFragment) {
    showVersionUpdateMessage(context)
}

/**
 * Parses the toString form. 12 gives 12 and "abc" gives 0, while the next function gives 1 for
 * "abc".
 */
fun toBigDecimalOrZero(any: Any) = any.toString().toBigDecimalOrNull() ?: BigDecimal.ZERO
fun toBigDecimalOrOne(any: Any) = any.toString().toBigDecimalOrNull() ?: BigDecimal.ONE

@SuppressLint("CheckResult")
fun openWalletOrSetup(context: BaseFragment) {
    // The password flag is read for the currently selected account.
    if (UserConfig.getAccountConfig(UserConfig.selectedAccount).isWalletPasswordSet()) {
        WalletActions.openWalletApp(context)
    } else {
        AndroidUtilities.presentWalletSetup(context, null)
    }
}

@SuppressLint("CheckResult")
fun fetchMainInfo(
        userAccount: Int,
        onSuccess: (WalletModel) -> Unit,
        onFailure: (Throwable) -> Unit,
        doOnStart: (Int) -> Unit,
        doOnTerminate: () -> Unit) {
    val req = ConnectionRequest()
    req.header = 6L
    req.data = MainInfoRequest().toJson()
    ConnectionsManager.getInstance(userAccount).sendRxRequest(req, WalletModel::class.java)
            .doOnTerminate {
                doOnTerminate()
            }
            .filter {
                // doOnStart receives the request id unless it is -1. Emissions with null data are
                // dropped, so the maps below never see null.
                if (it.requestID != -1) {
                    doOnStart.invoke(it.requestID)
                }
                it.data != null
            }
            .map {
                it.data
            }
            .map {
                // Entries overwrite earlier ones with the same key. Keys missing from this
                // response stay in the maps from earlier fetches.
                it.precision.forEach { pr ->
                    precisionMap[pr.coin_type] = pr
                }
                it.currency_conf.forEach { cc ->
                    currencyConfMap[cc.currency] = cc
                }
                it
            }
            .compose(RxTransformers.timeoutTransformer())
            .compose(RxTransformers::applyResponseCheck)
            .subscribe({
                // walletInfo is replaced only after the response check passes, so a failure keeps
                // the previous model.
                walletInfo = it
                onSuccess.invoke(it)
            }, {
                onFailure.invoke(it)
            })
}

fun isWalletReady(context: BaseFragment): Boolean {
    // Password state is checked before email, and only one dialog is shown per call. "Set" opens
    // the password screen with type 0 here and type 2 below, while "Cancel" closes the fragment.
    if (walletInfo.password_state == 0) {
        context.showConfirmDialog(
                LocaleController.getString("NoPasswordGuide", R.string.NoPasswordGuide),
                LocaleController.getString("Set", R.string.Set),
                { dia, wh ->
                    val args = Bundle()
                    args.putInt("type", 0)
                    args.putBoolean("isfromsend", true)
                    context.presentFragment(WalletPasswordActivity(args))
                },
                LocaleController.getString("Cancel", R.string.Cancel),
                { dia, wh ->
                    context.finishFragment()
                }
        )
        return false
    }
    if (walletInfo.email_state.isEmpty()) {
        context.showConfirmDialog(
                LocaleController.getString("NoEmailGuide", R.string.NoEmailGuide),
                LocaleController.getString("Set", R.string.Set),
                { dia, wh ->
                    val args = Bundle()
                    args.putInt("type", 2)
                    args.putBoolean("isfromsend", true)
                    context.presentFragment(WalletPasswordActivity(args))
                },
                LocaleController.getString("Cancel", R.string.Cancel),
                { dia, wh ->
                    context.finishFragment()
                }
        )
        return false
    }
    return true
}

/**
 * Only a locked value of exactly 1 counts as locked.
 */
fun isLocked() = walletInfo.locked == 1

fun getBlockedHint(): String {
    // An unban_time of 0 gives the hint without a time. Any other value is formatted as a duration
    // into the timed hint.
    val text = if (walletInfo.unban_time == 0L) LocaleController.getString("WalletBlockedHint", R.string.WalletBlockedHint)
    else String.format(LocaleController.getString("WalletBlockedHintWithTime", R.string.WalletBlockedHintWithTime), AndroidUtilities.formatDuration(walletInfo.unban_time.toString(), LocaleController.getString("TimeFormat", R.string.TimeFormat)))
    // The literal "un1" in the hint is replaced by the supportBotText string.
    return text.replace("un1", LocaleController.getString("", R.string.supportBotText))
}


fun setAmountFilter(view: EditText, coin: String) {
    val precision = precisionMap[coin]
    // A coin without a precision entry allows 5 decimal digits, not the 2 that formatForCoin uses.
    // Assigning the filters replaces any that the view had before.
    view.filters = arrayOf<InputFilter>(DecimalDigitsInputFilter().setDecimalDigits(precision?.limit?.toInt() ?: 5))
}

fun encryptPassword(password: String, context: BaseFragment, callback: (String, Int) -> Unit) {
    var pubKeyId = 0
    var pwd: String? = null

    var keyPair: KeyPair? = null
    // If key generation fails or returns null, the function returns without calling callback.
    try {
        keyPair = Utilities.generateKeyPair()
        if (keyPair == null) {
            FileLog.w("Wallet-> generate pubkey error 01")
            return
        }
    } catch (e: Exception) {
        FileLog.w("Wallet-> generate pubkey error 02$e")
        e.printStackTrace()
        return
    }
    // The hex of the compressed EC point of the local public key; the cast requires a
    // BCECPublicKey.
    var pubKey = Utilities.bytesToHex((keyPair?.public as BCECPublicKey).q.getEncoded(true))
    WalletRequestManager.getManager(context.currentAccount).requestPublicKey(pubKey) {
        // The reply is handled on the UI thread, and only errno "ERR_OK" continues. Any other
        // errno ends without calling callback.
        AndroidUtilities.runOnUiThread {
            val resp = it[0] as ExchgPubKey
            if (resp.errno == "ERR_OK") {
                pubKeyId = resp.data.pubkeyid
                // The server's public key replaces the local one and, together with the local key
                // pair, is passed to getAesPwdKey.
                pubKey = resp.data.publickey
                pwd = password

                //此处请传入用户输入密码AES加密密码
                val base64EncPwd = Utilities.getAesPwdKey(password, pubKey, keyPair)

                // An empty encryption result shows a toast and stops before callback.
                if (base64EncPwd.isEmpty()) {
                    Toast.makeText(context.parentActivity, "aesCbcEncryptFailed", Toast.LENGTH_SHORT).show()
                    return@runOnUiThread
                }
                HeadData().head = 1731575203L

                // The callback receives the base64 encrypted password and the key id from the
                // server.
                callback.invoke(base64EncPwd, pubKeyId)
            }
        }
    }
}
