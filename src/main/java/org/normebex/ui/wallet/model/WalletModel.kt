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
    /** The push socket's token (header 21). */
    var token: String = ""
    /** USD per CNY, to turn pushed USD rates into CNY prices. */
    var cny_rate: String = "1"
    /** The running text under the balance. */
    var broadcast: AssetDetails? = null
    /** The function entries of the wallet home. */
    var control: WalletInfo = WalletInfo()
    /** 1 when coins can be bought, with the coins in buycoins_support_info. */
    var buycoins_support: Int = 0
    var buycoins_support_info: BuyCoinsSupportInfo = BuyCoinsSupportInfo()
    var buycoins_order_url: String = ""
    /** The pay ways the account may use: "fingerpay", "facepay", "nosecrectpay". */
    var support_payway: ArrayList<String> = ArrayList()
    var online_service_info: OnlineServiceInfo = OnlineServiceInfo()
    /** 1 or 2 when the bill page is open, at bill_url. */
    var bill_state: Int = 0
    var bill_url: String = ""
    var withdraw_tips: String = ""
    var exchange_maintain_tips: String = ""
    /** The rules of a coin purchase, shown when an order is cancelled. */
    var order_buy_note: String = ""

    /** A coin and what may be done with it (1 = allowed). */
    class CoinInfo {
        var coinType: String = ""
        var name: String = ""
        var showFlag: Int = 0
        var depositFlag: Int = 0
        var withdrawFlag: Int = 0
        var transferFlag: Int = 0
        /** 0 when transfers of the coin are closed. */
        var transferState: Int = 1
        var buyInfo: BuyInfo? = null

        class BuyInfo {
            var BUY_SUPPORT: Int = 0
        }

        /** The coin's name as the deposit screen reads it. */
        val coin: String get() = coinType

        /** What the asset page offers for the coin: 0 closed, 1 open, 2 under maintenance. */
        var buyStatus: Int = 0
        var sellStatus: Int = 0
        /** Swap in the page's lower part, and buy/sell exchange. */
        var swapStatus: Int = 0
        var exchangeStatus: Int = 0
        var depositStatus: Int = 0
        /** 2 while transfers are under maintenance. */
        var maintainStatus: Int = 0

        /** How the coin is bought: the pay ways offered and the channel that takes the order. */
        var payConfig: PayConfig? = null
        /** The chains the coin is delivered on, each with the amounts one order may buy. */
        var chainLimits: ArrayList<ChainLimit> = ArrayList()
        /** The coin's price in each fiat currency. */
        var rates: ArrayList<RateItem> = ArrayList()

        class PayConfig {
            var PAY_LIST: Array<PayMethod> = arrayOf()
            var PAY_SUPPORT: String = ""
        }

        /** A pay way: its name, icon and the number the order names it by. */
        class PayMethod {
            var name: String = ""
            var payIconUrl: String = ""
            var number: Int = 0
        }

        class ChainLimit {
            var CHAIN: String = ""
            var MIN: String = ""
            var MAX: String = ""
        }

        class RateItem {
            var currency: String = ""
            var rate: String = ""
        }

        /** The buy limits of the chain an order goes out on (the first), null when none is given. */
        fun findLimit(): ChainLimit? = chainLimits.firstOrNull()

        fun minAmount(): Float = findLimit()?.MIN?.toFloatOrNull() ?: 0f

        fun maxAmount(): Float = findLimit()?.MAX?.toFloatOrNull() ?: 0f

        /** The coin's price in the currency, null when the server gave none. */
        fun rateFor(currency: String): String? = rates.firstOrNull { it.currency == currency }?.rate

        /** The coin's ticker, as the transfer and withdraw screens key it. */
        var symbol: String = ""
        /** 1 when the coin can go to the user's outside wallet account (the transfer's account tab). */
        var flag: Int = 0
        /** Whether a withdrawal of the coin may carry a memo (tag). */
        var hasMemo: Boolean = false
        /** The smallest and largest amount of one transfer. */
        var range: ArrayList<String> = arrayListOf("0", "0")
        /** The coin's icon: a URL or a drawable name. */
        var iconName: String = ""
        var limits: Limits = Limits()
        /** The chains the coin can be withdrawn on, each with its fee and limits. */
        var chains: ArrayList<Chain> = ArrayList()

        class Limits {
            var SINGLE_LIMIT: String = "0"
            var DAY_LIMIT: String = "0"
            var SUM_LIMIT: String = "0"
        }

        /** A chain of a coin: a fixed fee (minFee) or a percentage (percentRate) kept between percentFeeMin and percentFeeMax. */
        class Chain {
            var name: String = ""
            var minFee: String = ""
            var percentRate: Double = 0.0
            var percentRatePrecision: Int = 0
            var percentMinFee: String = ""
            var percentFeeMin: Double = 0.0
            var percentFeeMax: Double = 0.0
            var minWithdraw: String = "0"
            var maxWithdraw: String = "0"
            /** 0 when the chain takes no memo; null counts as allowing one. */
            var usememo: Int? = null
        }
    }

    /** A fiat currency the balances can be shown in. */
    class CoinInfo2 {
        var currency: String = ""
        /** The currency's sign, e.g. "$". */
        var symbol: String = ""
    }

    /** The number of decimals kept for a coin. */
    class PrecisionInfo {
        var coin_type: String = ""
        var limit: String = "2"
    }

    class Assets : BaseResponse() {
        var balance: ArrayList<AssetBalance> = ArrayList()
        var sum: Sum = Sum()

        /** The total of all balances in the chosen fiat currency. */
        class Sum {
            var balance_sum: String = "0"
            var currency: String = ""
        }

        /**
         * One coin the account holds: its amount (balance, coin_sum), its price and opening price in
         * the fiat currency lc, its change and its fiat value.
         */
        class AssetBalance {
            var coinType: String = ""
            var coin_type: String = ""
            var coin: String = ""
            var symbol: String = ""
            var balance: String = "0"
            var coin_sum: String = "0"
            var lc: String = ""
            var price: String = "0"
            var open: String = "0"
            var trendsPercent: String = "0"
            var value: String = "0"
            var pic_url: String = ""
            var name: String = ""
            /** The coin's amount and its worth in the chosen fiat currency. */
            var amount: String = ""
            var fiat: String = ""
            var currency: String = ""
            /** 1 when the user follows the coin. */
            var focused: Int = 0
            /** 1 while transfers of the coin are open (walletCoinFocusChanged). */
            var transferState: Int = 0

            fun updateTransfer(state: Int) {
                transferState = state
            }

            /** The price's change since the opening price, in percent ("-1.5"). */
            var changePercent: String = "0"

            /** The coin's code with its chain ("USDT-TRC20"), as the premium screen's balance row picks it. */
            var currencyCode: String = ""
        }
    }

    /** The running text under the balance: state 1 shows it, each item for time seconds. */
    class AssetDetails {
        var state: Int = 0
        var time: Int = 5
        var info: ArrayList<AssetInfoItem> = ArrayList()

        class AssetInfoItem {
            var title: String = ""
            var link: String = ""
        }
    }

    /** The wallet home's function entries. */
    class WalletInfo {
        var info: ArrayList<ControlInfo> = ArrayList()

        /** An entry: its kind ("common" web page, "buycoins", "xiaobai_otc"), icon ({mode} = day or night) and page. */
        class ControlInfo {
            var type: String = ""
            var pic_url: String = ""
            var web_url: String = ""
        }
    }

    class BuyCoinsSupportInfo {
        var supportsymbol: ArrayList<SupportSymbol> = ArrayList()
    }

    /** A coin that can be bought, with its note and icon. */
    class SupportSymbol {
        var symbol: String = ""
        var asserttips: String = ""
        var pic_url: String = ""
    }

    /** The service group the wallet's help chat opens. */
    class OnlineServiceInfo {
        var group_id: Long = 0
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

        /**
         * A coin's price line as ChartView draws it: points of time x and price y inside the
         * bounds x_min..x_max and y_min..y_max, and the price the period started at (startPrice).
         */
        class ChartSeries {
            var x_min: Long = 0
            var x_max: Long = 0
            var y_min: Double = 0.0
            var y_max: Double = 0.0
            var startPrice: Double = 0.0
            var data: ArrayList<Point> = ArrayList()

            class Point {
                var x: Long = 0
                var y: Double = 0.0
            }
        }
    }

    /** Where the outside wallet app (the transfer's account) is downloaded. */
    var ptwallet_download: String = ""
}
