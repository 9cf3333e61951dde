package org.normebex.ui.main

import org.normebex.messenger.ad.AdDetailInfo
import org.normebex.ui.Adapters.AdAdapter

/** The discover tab's banner pages: each shows its ad's image. */
class DiscoveryBannerAdapter : AdAdapter(null) {
    override fun bindItem(holder: AdViewHolder?, obj: AdDetailInfo?, position: Int, realPosition: Int) {
        holder?.binding?.image?.setImage(obj?.image, null, null)
    }
}
