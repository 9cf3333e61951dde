/*
 * Banner adapter for the wallet home that binds only each ad's image.
 */
package org.normebex.ui.walletactivities

import org.normebex.messenger.ad.AdDetailInfo
import org.normebex.ui.wallet.adapter.AdBannerAdapter

/**
 * 钱包-banner适配器
 */
class WalletBannerAdapter :
    AdBannerAdapter(null) {

    override fun bindItem(
        holder: AdBannerAdapter.AdViewHolder?,
        obj: AdDetailInfo?,
        position: Int,
        realPosition: Int
    ) {
        // A null holder skips binding; a null ad passes a null image.
        holder?.binding?.image?.setImage(obj?.image, null, null)
    }


}
