/*
 * Runs the screen for withdrawing a coin. createView builds the binding, the view model and the
 * loading dialog, then picks the coin from the fragment arguments, the saved symbol in AppConfig
 * or the first withdrawable coin, and fetches the wallet's main info when no coin fits. Chain
 * buttons are added to chainLayout from outside, and a tap passes the chosen chain to the view
 * model. An address picked elsewhere arrives through the global walletAddressSelected
 * notification. The three lateinit fields are first set in createView, so every method that uses
 * them needs createView to have run first.
 */
package org.normebex.ui.wallet

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import android.graphics.drawable.StateListDrawable
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import x260ky.m720gs.a2m0t.wz00h.R
import io.dalberia.app.databinding.FragmentWithdrawBinding
import org.normebex.messenger.AndroidUtilities
import org.normebex.messenger.FileLog
import org.normebex.messenger.LocaleController
import org.normebex.messenger.NotificationCenter
import org.normebex.messenger.config.AppConfig
import org.normebex.ui.ActionBar.ActionBarView
import org.normebex.ui.ActionBar.AlertDialog2
import org.normebex.ui.ActionBar.BaseFragment
import org.normebex.ui.ActionBar.Theme
import org.normebex.ui.components.LayoutHelper
import org.normebex.ui.components.dialog.LoadingDialog
import org.normebex.ui.wallet.model.WalletModel
import org.normebex.ui.wallet.model.fetchMainInfo
import org.normebex.ui.wallet.model.getBlockedHint
import org.normebex.ui.wallet.model.getWithdrawCoins
import org.normebex.ui.wallet.model.isLocked
import org.normebex.ui.wallet.model.setAmountFilter
import org.normebex.ui.wallet.viewModel.WithdrawViewModel

/**
 * 提币页面
 */
class WithdrawActivity : BaseFragment(), NotificationCenter.NotificationCenterDelegate {
    /**
     * Inflated in createView; holds the chain layout, the scroll view and the three inputs that
     * the methods below work on.
     */
    private lateinit var mBinding: FragmentWithdrawBinding
    private lateinit var mViewModel: WithdrawViewModel
    private lateinit var loadingDialog: LoadingDialog

    /**
     * The button at index 0 starts out selected and every other one starts plain, so the first
     * chain shown is the highlighted one until the user taps another.
     */
    fun addChainButton(chain: WalletModel.CoinInfo.Chain, index: Int) {
        val tv = TextView(parentActivity)
        tv.text = chain.name
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13.0f)
        tv.setPadding(
            AndroidUtilities.dp(20.0f),
            AndroidUtilities.dp(5.0f),
            AndroidUtilities.dp(20.0f),
            AndroidUtilities.dp(5.0f),
        )
        if (index == 0) {
            selectChainButton(tv)
        } else {
            deselectChainButton(tv)
        }

        // The listener keeps this button's chain, so a tap reports the chain it was built for.
        tv.setOnClickListener { onChainClicked(chain, it) }
        mBinding.let {
            it.chainLayout.addView(
                tv,
                LayoutHelper.createLinear(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    0.0f,
                    0.0f,
                    15.0f,
                    0.0f,
                ),
            )
        }
    }

    /**
     * Clears the highlight from the chain buttons before marking the tapped view, so exactly one
     * button looks selected, and then tells the view model which chain was chosen.
     */
    private fun onChainClicked(chain: WalletModel.CoinInfo.Chain, v: View) {
        for (i in 0..mBinding.let { it.chainLayout.childCount }) {
            deselectChainButton(mBinding.let { it.chainLayout.getChildAt(i) })
        }
        selectChainButton(v)
        mViewModel.onChainChanged(chain)
    }

    fun clearChainButtons() {
        mBinding.let { it.chainLayout.removeAllViews() }
    }

    /**
     * Cancels the current dialog and builds a new one, so the next showLoading shows a fresh
     * dialog and not the cancelled one.
     */
    fun resetLoadingDialog() {
        loadingDialog.cancel()
        loadingDialog = LoadingDialog(parentActivity)
    }

    /**
     * While isLocked() is true, this posts walletWithdrawError with code 2 and the blocked hint
     * and returns false; otherwise it returns true.
     */
    override fun onBackPressed(): Boolean =
        if (isLocked()) {
            NotificationCenter.getInstance(currentAccount)
                .postNotificationName(NotificationCenter.walletWithdrawError, 2, getBlockedHint())
            false
        } else {
            true
        }

    override fun onPause() {
        super.onPause()
        // Hides the soft keyboard so it does not stay open after the screen loses focus.
        AndroidUtilities.hideKeyboard(parentActivity, windowView)
    }

    override fun onFragmentDestroy() {
        super.onFragmentDestroy()
        // Pairs with the addObserver call in createView so the destroyed fragment stops getting
        // address updates.
        NotificationCenter.getGlobalInstance().removeObserver(this, NotificationCenter.walletAddressSelected)
    }

    override fun createView(context: Context): View {
        // Registered on every createView and removed at destroy, so an address picked on a screen
        // opened above this one still arrives.
        NotificationCenter.getGlobalInstance().addObserver(this, NotificationCenter.walletAddressSelected)
        actionBar.setTitle(LocaleController.getString("withdraw", R.string.wallet_withdraw))
        actionBar.setBackIconResource(R.drawable.ic_ab_back)
        actionBar.setMenuListener(
            object : ActionBarView.ActionBarMenuListener() {
                override fun onMenuItemClick(id: Int) {
                    if (id == -1) {
                        finishFragment()
                    }
                }
            },
        )

        // The binding root becomes fragmentView here and is also the value this method returns.
        mBinding = FragmentWithdrawBinding.inflate(LayoutInflater.from(context)).also { this.fragmentView = it.root }
        mViewModel = WithdrawViewModel(this)
        mBinding.viewModel = mViewModel
        mBinding.drawables = WithdrawDrawables(context)
        // Built from the createView context, while resetLoadingDialog later rebuilds it from
        // parentActivity.
        loadingDialog = LoadingDialog(context)

        // 从 arguments 读取 coinType 作为选中币种
        arguments?.getString("coinType", "")?.takeIf { it.isNotEmpty() }?.let {
            AppConfig.setSelectedCoinSymbol(it)
        }

        // Coin choice: if the saved symbol is in the list, that coin is used. If the list is
        // empty, or the saved symbol is missing from it, the main info is fetched first. If no
        // symbol is saved, the first coin is used and saved. Example: with "ABC" saved and no ABC
        // in the list, loadWalletMainInfo runs.
        val fromWallet = getWithdrawCoins()
        val hadInitialCoins = fromWallet.isNotEmpty()
        if (hadInitialCoins) {
            if (AppConfig.getSelectedCoinSymbol().isNotEmpty()) {
                val symbol = AppConfig.getSelectedCoinSymbol()
                val selectedCoin =
                    fromWallet.firstOrNull { it.symbol == symbol }

                if (selectedCoin == null) {
                    loadWalletMainInfo()
                } else {
                    // The amount filter is set for the coin's symbol before the view model is told
                    // about the coin.
                    setAmountSymbol(selectedCoin.symbol)
                    mViewModel.onCoinSelected(selectedCoin)
                }
            } else {
                val firstCoin = fromWallet.first()
                AppConfig.setSelectedCoinSymbol(firstCoin.symbol)
                setAmountSymbol(firstCoin.symbol)
                mViewModel.onCoinSelected(firstCoin)
            }
        } else {
            loadWalletMainInfo()
        }

        AndroidUtilities.observeKeyboard(parentActivity, windowView)

        // One listener serves all three inputs; onAmountFocusChanged tells them apart by view id.
        val listener =
            View.OnFocusChangeListener { v, hasFocus ->
                onAmountFocusChanged(v, hasFocus)
            }
        mBinding.let {
            it.addressInput.onFocusChangeListener = listener
            it.memoInput.onFocusChangeListener = listener
            it.amountInput.onFocusChangeListener = listener
        }

        return mBinding.root
    }

    /**
     * The cancelable flag is set on the dialog itself and also passed to showDialog.
     */
    fun showLoading(cancelable: Boolean = true) {
        loadingDialog.setCancelable(cancelable)
        showDialog(
            loadingDialog,
            true,
            cancelable,
        ) {}
    }

    override fun didReceivedNotification(
        id: Int,
        account: Int,
        vararg args: Any?,
    ) {
        if (id == NotificationCenter.walletAddressSelected) {
            try {
                // A first argument that is missing or not a String throws here; the error is
                // logged and the address stays as it was.
                mViewModel.setAddress(args[0] as String)
            } catch (e: Exception) {
                FileLog.e(e)
            }
        }
    }

    fun setAmountSymbol(symbol: String) {
        setAmountFilter(mBinding.amountInput, symbol)
    }

    /**
     * Only the amount field, or any other view using this listener, causes the delayed scroll.
     */
    private fun onAmountFocusChanged(v: View, hasFocus: Boolean) {
        if (hasFocus) {
            // 地址框/备注框不需要整体滚动。
            val id = v.id
            if (id == R.id.addressInput || id == R.id.memoInput) return

            // 延迟 200ms 后再滚动
            AndroidUtilities.runOnUIThread({
                scrollToFocusedView()
            }, 200)
        }
    }

    private fun scrollToFocusedView() {
        // 直接滚到底部
        mBinding.scrollView.smoothScrollTo(0, fragmentView.height)
    }

    /**
     * In the first callback the coin list is read again: the saved symbol wins, then the first
     * coin, which is also saved. If the list is still empty, it returns and selects nothing. The
     * other three callbacks are empty.
     */
    private fun loadWalletMainInfo() {
        fetchMainInfo(
            currentAccount,
            {
                val symbol = AppConfig.getSelectedCoinSymbol()
                val selectedCoin =
                    getWithdrawCoins().firstOrNull { it.symbol == symbol }
                        ?: getWithdrawCoins().firstOrNull()?.also {
                            AppConfig.setSelectedCoinSymbol(it.symbol)
                        }
                        ?: return@fetchMainInfo

                setAmountSymbol(selectedCoin.symbol)
                mViewModel.onCoinSelected(selectedCoin)
            },
            {},
            {},
            {},
        )
    }

    /**
     * Picks the dark or light selected background to match the current theme. The cast needs the
     * view to be a TextView, like the buttons built in addChainButton, and a null view is skipped.
     */
    private fun selectChainButton(v: View?) {
        v?.setBackgroundResource(
            if (Theme.isCurrentThemeDark()) {
                R.drawable.wallet_chain_type_selected_night
            } else {
                R.drawable.wallet_chain_type_selected
            },
        )
        (v as TextView?)?.setTextColor(Theme.getColor("key_walletWithdrawCoinName"))
    }

    /**
     * Counterpart of selectChainButton: uses the normal background for the theme and a fixed dark
     * grey text color.
     */
    private fun deselectChainButton(v: View?) {
        v?.setBackgroundResource(
            if (Theme.isCurrentThemeDark()) {
                R.drawable.wallet_chain_type_normal_night
            } else {
                R.drawable.wallet_chain_type_normal
            },
        )
        (v as TextView?)?.setTextColor(Color.parseColor("#323232"))
    }

    /** A titled message with an OK button (the coin's withdraw limits). */
    fun showAlert(title: String, message: String) {
        val builder = AlertDialog2.AlertDialogBuilder(parentActivity ?: return)
        builder.setTitle(title)
        builder.setMessage(message)
        builder.setPositiveButton(LocaleController.getString("OK", R.string.OK), null)
        showDialog(builder.create())
    }

    /**
     * A null sheet is ignored, so callers may pass a sheet that could not be built.
     */
    fun showBottomSheet(sheet: Dialog?) {
        sheet?.let { showDialog(it) }
    }

    /** Loads the wallet again after a withdrawal, so the coin's balance is the new one. */
    fun refreshData() = loadWalletMainInfo()

    /**
     * Set on the binding as drawables, so the layout can use the card background, the button
     * states and the question icon.
     */
    class WithdrawDrawables(val context: Context) {
        val background: Drawable =
            Theme.createRoundRectDrawable(
                AndroidUtilities.dp(10.0f),
                Theme.getColor("key_dayffffff_night1C1C1E"),
            )

        // Button
        fun createStateDrawable(): StateListDrawable =
            StateListDrawable().apply {
                // A StateListDrawable uses the first entry that matches. Both enabled entries use
                // the same blue, so pressing gives no change in color, and any view that is not
                // enabled falls through to the themed color in the last entry.
                addState(
                    intArrayOf(android.R.attr.state_pressed, android.R.attr.state_enabled),
                    Theme.createRoundRectDrawable(AndroidUtilities.dp(10.0f), 0xFF007EE5.toInt()),
                )
                addState(
                    intArrayOf(-android.R.attr.state_pressed, android.R.attr.state_enabled),
                    Theme.createRoundRectDrawable(AndroidUtilities.dp(10.0f), 0xFF007EE5.toInt()),
                )
                // This entry matches any state set without state_enabled, and so covers a disabled
                // button whether or not it is pressed.
                addState(
                    intArrayOf(-android.R.attr.state_enabled),
                    Theme.createRoundRectDrawable(
                        AndroidUtilities.dp(10.0f),
                        Theme.getColor("key_dayd6edff_night1c1c1e"),
                    ),
                )
            }

        // Icon
        fun getQuestionIcon(): Drawable =
            context.resources
                .getDrawable(R.drawable.btn_dw_digitalwallet_question, null)
                .mutate()
                .also { it.colorFilter = PorterDuffColorFilter(0xFF979799.toInt(), PorterDuff.Mode.SRC_IN) }
    }
}
