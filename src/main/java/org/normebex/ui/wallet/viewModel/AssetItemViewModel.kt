/*
 * Exposes one asset's picture URL, coin type and focus state as bindable fields. focused is true
 * only when focus_status is 1.
 */
package org.normebex.ui.wallet.viewModel

import androidx.databinding.ObservableBoolean
import androidx.databinding.ObservableField
import org.normebex.ui.wallet.model.AssetData

class AssetItemViewModel(val data: AssetData.AssetDetail) {
    val picUrl = ObservableField<String>(data.pic_url)
    val coinType = ObservableField<String>(data.coin_type)
    val focused = ObservableBoolean(data.focus_status == 1)
}
