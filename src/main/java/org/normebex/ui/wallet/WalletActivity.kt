package org.normebex.ui.wallet

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.databinding.DataBindingUtil
import io.dalberia.app.databinding.ActivityWalletBinding
import org.normebex.messenger.LocaleController
import org.normebex.tgnet.TLRPC
import org.normebex.ui.ActionBar.ActionBarView
import org.normebex.ui.ActionBar.Theme
import org.normebex.ui.wallet.model.fetchMainInfo
import org.normebex.ui.wallet.model.getBuySupportedCoins
import org.normebex.ui.wallet.viewModel.BuyCoinViewModel
import x260ky.m720gs.a2m0t.wz00h.R

/**
 * Buying coins with money (the wallet home's "buycoins" entry and the web wallet's /buyCoin link):
 * the coins, the amount and the payer's name of BuyCoinViewModel; "coinType" picks the coin shown
 * first.
 */
class WalletActivity(args: Bundle? = null) : WalletBaseFragment(args) {

    /** The signed-in user, whose name the last order remembers. */
    val account: TLRPC.User
        get() = userConfig.currentUser

    private var viewModel: BuyCoinViewModel? = null

    override fun createView(context: Context): View {
        actionBar.setBackIconResource(R.drawable.ic_ab_back)
        actionBar.setTitle(LocaleController.getString("BuyCoinTitle", R.string.BuyCoinTitle))
        actionBar.setMenuListener(object : ActionBarView.ActionBarMenuListener() {
            override fun onMenuItemClick(id: Int) {
                if (id == -1) {
                    finishFragment()
                }
            }
        })
        val binding = DataBindingUtil.inflate<ActivityWalletBinding>(
            LayoutInflater.from(context), R.layout.activity_wallet, null, false
        )
        val model = BuyCoinViewModel(this, binding)
        binding.setViewModel(model)
        viewModel = model
        // the coins the wallet sells, the one asked for (args: "coinType") first chosen; fetched
        // first when no screen has loaded the wallet's main info
        val coinType = arguments?.getString("coinType") ?: ""
        if (getBuySupportedCoins().isEmpty()) {
            fetchMainInfo(currentAccount, { model.bindCoinList(getBuySupportedCoins(), coinType) }, {}, {}, {})
        } else {
            model.bindCoinList(getBuySupportedCoins(), coinType)
        }
        fragmentView = binding.root
        fragmentView.setBackgroundColor(Theme.getColor("key_dayffffff_night1C1C1E"))
        return fragmentView
    }
}
