/*
 * Drives a view's visibility from an ad list: shown when the list has entries, hidden otherwise,
 * and hidden before the first update.
 */
package org.normebex.ui.wallet.viewModel

import android.view.View
import androidx.databinding.ObservableInt
import org.normebex.messenger.ad.AdDetailInfo

class AdsVisibilityViewModel {
    var visibility: ObservableInt = ObservableInt(View.GONE)

    fun updateVisibility(ads: ArrayList<AdDetailInfo>) {
        if (ads.isEmpty()) {
            visibility.set(View.GONE)
            return
        }
        visibility.set(View.VISIBLE)
    }

}
