package org.normebex.ui.wallet.model

/** The followed coins (reply to header 2: get, add or delete a follow) with the coins' price rows. */
class AssetData : BaseResponse() {
    var focus_list: ArrayList<AssetDetail> = ArrayList()
    var coin_detail: ArrayList<WalletModel.ChartModel> = ArrayList()

    /** A coin that may be followed; focus_status 1 = followed. */
    class AssetDetail {
        var coin_type: String = ""
        var pic_url: String = ""
        var focus_status: Int = 0
    }
}
