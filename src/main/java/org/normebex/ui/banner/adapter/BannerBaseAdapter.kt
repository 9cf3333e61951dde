/*
 * Copies the given items into its own list, so later changes to the caller's list show only after
 * setDatas is called again. Each bind passes the item to bindItem with the same position twice and
 * sets a click listener that hands onItemClick the item and its position.
 */
package org.normebex.ui.banner.adapter

import androidx.recyclerview.widget.RecyclerView

/** Adapter of a Banner's pages: one page per item; taps go to the banner's listener. */
abstract class BannerBaseAdapter<T, VH : RecyclerView.ViewHolder>(datas: List<T>?) : RecyclerView.Adapter<VH>() {
    private val items = ArrayList<T>()
    internal var onItemClick: ((T?, Int) -> Unit)? = null

    init {
        if (datas != null) items.addAll(datas)
    }

    fun setDatas(datas: List<T>?) {
        items.clear()
        if (datas != null) items.addAll(datas)
        notifyDataSetChanged()
    }

    /**
     * Returns null for a position out of range instead of throwing.
     */
    fun getData(position: Int): T? = items.getOrNull(position)

    abstract fun bindItem(holder: VH?, obj: T?, position: Int, realPosition: Int)

    override fun onBindViewHolder(holder: VH, position: Int) {
        val item = items.getOrNull(position)
        bindItem(holder, item, position, position)
        holder.itemView.setOnClickListener { onItemClick?.invoke(item, position) }
    }

    override fun getItemCount(): Int = items.size
}
