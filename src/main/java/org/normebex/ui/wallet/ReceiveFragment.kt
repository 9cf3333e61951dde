/*
 * Shows the coins that can be followed in a full-screen list whose adapter comes from
 * CoinFollowViewModel. The fragment builds the list, hands itself to the model, and puts in each
 * adapter the model publishes through its items field. A row tap reaches the model through the
 * single FocusDetail from getFocusDetail, which passes the row's data to toggleFollow.
 */
package org.normebex.ui.wallet

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import androidx.databinding.Observable
import androidx.recyclerview.widget.LinearLayoutManager
import org.normebex.messenger.LocaleController
import org.normebex.ui.ActionBar.ActionBarView
import org.normebex.ui.ActionBar.Theme
import org.normebex.ui.components.LayoutHelper
import org.normebex.ui.components.common.RecyclerListView
import org.normebex.ui.wallet.viewModel.AssetItemViewModel
import org.normebex.ui.wallet.viewModel.CoinFollowViewModel
import x260ky.m720gs.a2m0t.wz00h.R

/**
 * The coins the wallet home may follow (opened from its followed-coins list): each with its follow
 * mark; a tap follows or unfollows it (header 2) and the home's list follows the reply.
 */
class ReceiveFragment : WalletBaseFragment() {

    /** What a row's tap does: follow the coin, or unfollow it when followed. */
    class FocusDetail {
        /**
         * Passes the row's data on unchanged; toggleFollow alone decides whether this follows or
         * unfollows.
         */
        fun toggle(viewModel: CoinFollowViewModel, item: AssetItemViewModel) {
            viewModel.toggleFollow(item.data)
        }
    }

    private var viewModel: CoinFollowViewModel? = null

    override fun createView(context: Context): View {
        actionBar.setBackIconResource(R.drawable.ic_ab_back)
        actionBar.setTitle(LocaleController.getString("AddFocus", R.string.AddFocus))
        actionBar.setMenuListener(object : ActionBarView.ActionBarMenuListener() {
            override fun onMenuItemClick(id: Int) {
                // Id -1 closes the screen; every other menu id is ignored.
                if (id == -1) {
                    finishFragment()
                }
            }
        })
        val frame = FrameLayout(context)
        frame.setBackgroundColor(Theme.getColor("key_dayffffff_night1C1C1E"))
        val listView = RecyclerListView(context)
        listView.layoutManager = LinearLayoutManager(context)
        frame.addView(listView, LayoutHelper.createFrame(-1, -1f))
        fragmentView = frame
        val model = CoinFollowViewModel(this)
        // The adapter is set on each change of items, not read now, so the list has no adapter
        // until the model sets items after this callback is added.
        model.items.addOnPropertyChangedCallback(object : Observable.OnPropertyChangedCallback() {
            override fun onPropertyChanged(sender: Observable?, propertyId: Int) {
                listView.adapter = model.items.get()
            }
        })
        viewModel = model
        return frame
    }

    companion object {
        /**
         * One FocusDetail is shared by every ReceiveFragment, since it holds no state.
         */
        private val focusDetail = FocusDetail()

        @JvmStatic
        fun getFocusDetail(): FocusDetail = focusDetail
    }
}
