package org.normebex.ui.wallet.model

/**
 * The wallet's main info (reply to header 6): coin settings, precisions, fiat currencies, the
 * account's assets and its password, email and lock state.
 */
class WalletModel : BaseResponse() {
    var coin_conf: ArrayList<CoinInfo> = ArrayList()
    var precision: ArrayList<PrecisionInfo> = ArrayList()
    var currency_conf: ArrayList<CoinInfo2> = ArrayList()
    var assets: Assets = Assets()
    /** 1 once a pay password is set. */
    var password_state: Int = 0
    /** The bound email, empty when none is. */
    var email_state: String = ""
    var locked: Int = 0
    var unban_time: Long = 0
    /** The coins' prices in the chosen fiat currency, as the quote rows show them. */
    var coin_detail: ArrayList<ChartModel> = ArrayList()

    /** A coin and what may be done with it (1 = allowed). */
    class CoinInfo {
        var coinType: String = ""
        var showFlag: Int = 0
        var depositFlag: Int = 0
        var withdrawFlag: Int = 0
        var transferFlag: Int = 0
        var buyInfo: BuyInfo? = null

        class BuyInfo {
            var BUY_SUPPORT: Int = 0
        }
    }

    /** A fiat currency the balances can be shown in. */
    class CoinInfo2 {
        var currency: String = ""
    }

    /** The number of decimals kept for a coin. */
    class PrecisionInfo {
        var coin_type: String = ""
        var limit: Int = 2
    }

    class Assets : BaseResponse() {
        var balance: ArrayList<AssetBalance> = ArrayList()

        class AssetBalance {
            var coinType: String = ""
        }
    }

    /**
     * A coin's price row: price and opening price in the fiat currency lc, its change (trends,
     * trends_percent, trends_state 1 = up), the user's balance of it and its icon.
     */
    class ChartModel {
        var coin: String = ""
        var price: String = ""
        var open: String = ""
        var usd_rate: String = ""
        var lc: String = ""
        var balance: String = ""
        var trends: String = ""
        var trends_percent: String = ""
        var trends_state: Int = 0
        var pic_url: String = ""
    }
}
