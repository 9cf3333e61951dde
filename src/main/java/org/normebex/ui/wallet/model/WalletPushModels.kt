package org.normebex.ui.wallet.model

/**
 * Frames of the wallet push socket: every frame carries its action in "active"; a subscription
 * frame names the channel in "param", a push carries its payload in "data".
 */
class SendData(val active: String, val param: Any? = null)

/** The channel a quote subscription asks for, e.g. tick_data_btc. */
class SymbolParam(val channel: String)

/** A frame sent on the socket with only its action (ping). */
class WalletPushReq(val active: String)

/** The action of a received frame, read first to route the frame to its subscribers. */
class WalletPushResp {
    var active: String = ""
}

/** A pushed quote channel frame; data is read again as [ChannelData]. */
class PushEvent {
    var active: String = ""
    var data: Any? = null
}

/** A channel's ticks: kdata holds rows of [price, gain, ..., ..., amount]. */
class ChannelData {
    var channel: String = ""
    var kdata: Any? = null
}

/** A coin's pushed rate in USD, its opening rate and its change in percent. */
class RateQuote {
    var rate: Double = 0.0
    var open: String = "0"
    var trendsper: String = "0"
}

/** The rates push (get_rate_ex): coin to rate. */
class RateUpdateEvent {
    var active: String = ""
    var data: HashMap<String, RateQuote> = HashMap()
}

/** The push token request (header 21). */
class WalletCurrentUserInfoReq : BaseRequest()
