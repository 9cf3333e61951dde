/*
 * Shows a list of AssetDetail rows in data-bound item_add_focus views, each bound to a new
 * AssetItemViewModel plus the one CoinFollowViewModel passed in. onCreateViewHolder inflates the
 * view and attaches its binding. onBindViewHolder later fetches that same binding back from the
 * item view, so the two methods must keep using the same binding type.
 */
package org.normebex.ui.wallet.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import io.dalberia.app.databinding.ItemAddFocusBinding
import org.normebex.ui.wallet.ReceiveFragment
import org.normebex.ui.wallet.model.AssetData
import org.normebex.ui.wallet.viewModel.AssetItemViewModel
import org.normebex.ui.wallet.viewModel.CoinFollowViewModel
import x260ky.m720gs.a2m0t.wz00h.R

/**
 * data is a public var, so a caller that replaces or edits it must also call a notify method for
 * the list to redraw.
 */
class AddFocusAdapter(val context: Context, var data: ArrayList<AssetData.AssetDetail>, val viewModel: CoinFollowViewModel) : RecyclerView.Adapter<AddFocusAdapter.ViewHolder>() {

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        /**
         * A null binding skips the row and leaves it blank rather than throwing.
         */
        val binding: ItemAddFocusBinding? = DataBindingUtil.getBinding(holder.itemView)
        binding?.apply {
            data[position].let {
                item = AssetItemViewModel(it)
                // The focus handler is fetched again on every bind rather than kept in the
                // adapter.
                focusHandler = ReceiveFragment.getFocusDetail()
                viewModel = this@AddFocusAdapter.viewModel
                // Applies the new values at once, so a recycled view does not briefly show the
                // previous row.
                executePendingBindings()
            }
        }
    }

    @SuppressLint("InflateParams")
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Passing attachToRoot false lets RecyclerView add the view itself, and the !! turns a
        // null binding into an immediate crash.
        val binding = DataBindingUtil.bind<ItemAddFocusBinding>(LayoutInflater.from(context).inflate(
                R.layout.item_add_focus,
                parent,false))!!
        return ViewHolder(binding.root)
    }

    override fun getItemCount() = data.size
}
