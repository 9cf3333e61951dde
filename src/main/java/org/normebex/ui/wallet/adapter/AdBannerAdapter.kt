/*
 * Builds the row views for an abstract banner adapter over AdDetailInfo entries, inflating one
 * AdItemBinding per holder; a concrete subclass is needed before it can be used.
 */
package org.normebex.ui.wallet.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import io.dalberia.app.databinding.AdItemBinding
import org.normebex.messenger.ad.AdDetailInfo
import org.normebex.ui.banner.adapter.BannerBaseAdapter

abstract class AdBannerAdapter(mDatas: List<AdDetailInfo>?): BannerBaseAdapter<AdDetailInfo, AdBannerAdapter.AdViewHolder>(mDatas) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AdViewHolder {
        val binding = AdItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return AdViewHolder(binding)
    }

    /**
     * Being inner, each holder keeps a reference to the adapter that created it.
     */
    inner class AdViewHolder(val binding: AdItemBinding): RecyclerView.ViewHolder(binding.root)
}
