/*
 * Creates the view holders for a banner adapter over AdDetailInfo items. Each holder inflates an
 * AdItemBinding row and keeps the binding so the row's views can be reached later.
 */
package org.normebex.ui.Adapters

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import io.dalberia.app.databinding.AdItemBinding

import org.normebex.messenger.ad.AdDetailInfo
import org.normebex.ui.banner.adapter.BannerBaseAdapter

abstract class AdAdapter(mDatas: List<AdDetailInfo>?):
    BannerBaseAdapter<AdDetailInfo, AdAdapter.AdViewHolder>(mDatas) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AdViewHolder {
        // Passing false lets the RecyclerView attach the row itself, while parent still supplies
        // the layout params.
        val binding = AdItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return AdViewHolder(binding)
    }

    inner class AdViewHolder(val binding: AdItemBinding) : RecyclerView.ViewHolder(binding.root)
}
