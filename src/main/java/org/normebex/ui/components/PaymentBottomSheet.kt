/*
 * Shows a payment method selector in a bottom sheet dialog and forwards every call to it. Callers
 * pick a show method to fill the selector with what is being paid, such as a fan order, currency,
 * premium tier, red packet, exchange, withdrawal or transfer, each with its pay configuration.
 * They register a PayListener through setDelegate and read or clear the code held by the
 * selector's CodeInputView. setInteractive and showError let the caller lock the sheet and report
 * failures while a payment is handled.
 */
package org.normebex.ui.components

import android.content.Context
import android.os.Build
import androidx.annotation.RequiresApi
import com.google.android.material.bottomsheet.BottomSheetDialog
import org.normebex.messenger.pwdRp.PendingRedPacket
import org.normebex.tgnet.TLRPC
import org.normebex.ui.ActionBar.BaseFragment
import org.normebex.ui.fans.FansOrder
import org.normebex.ui.myviews.CodeInputView
import org.normebex.ui.premium.PremiumTier
import org.normebex.ui.redpacket.jsondata.SendRedPacketRequest
import org.normebex.ui.transfer.PayMethodSelector
import org.normebex.ui.wallet.model.CoinInfo
import org.normebex.ui.wallet.model.CurrencyIconRes
import org.normebex.ui.wallet.model.CurrencyOrder
import org.normebex.ui.wallet.model.PayConfigRes
import org.normebex.ui.wallet.model.TransferConfigRes
import org.normebex.ui.wallet.model.WithdrawInfo
import x260ky.m720gs.a2m0t.wz00h.R

class PaymentBottomSheet(context: Context, private val fragment: BaseFragment) : BottomSheetDialog(context, R.style.BottomDialogStyle) {
    /**
     * Assigned only in init and private, so after construction the safe calls below always reach
     * the selector.
     */
    private var contentView: PayMethodSelector? = null

    init {
        contentView = PayMethodSelector(context,fragment)
        // The selector becomes the whole content of the dialog.
        setContentView(contentView!!)
    }

    fun clearPanel(){
        contentView?.getCodeInputView()?.clear()
    }

    @RequiresApi(Build.VERSION_CODES.M)
    fun refresh(){
        contentView?.refresh()
    }

    /**
     * Returns whatever the selector's code input holds, or null if the selector gives no code
     * input.
     */
    fun getCode(): String? {
        return contentView?.getCodeInputView()?.getCode()
    }

    fun getPanel(): CodeInputView? {
        return contentView?.getCodeInputView()
    }

    fun setInteractive(interactive: Boolean){
        contentView?.setInteractive(interactive)
    }

    fun setDelegate(delegate: PayMethodSelector.PayListener){
        contentView?.setDelegate(delegate)
    }

    fun showError(err: String){
        contentView?.showError(context,"",err)
    }

    fun showOrder(order: FansOrder, config: PayConfigRes?){
        contentView?.showOrder(order,config)
    }

    fun showCurrency(order: CurrencyOrder.Data?, currencyIcon: CurrencyIconRes?, config: PayConfigRes?){
        contentView?.showCurrency(order,currencyIcon,config)
    }

    fun showPremium(tier: PremiumTier?, config: PayConfigRes?){
        contentView?.showPremium(tier,config)
    }

    fun showPendingRedPacket(redPacket: PendingRedPacket?, config: PayConfigRes?){
        contentView?.showPendingRedPacket(redPacket,config)
    }

    fun showRedPacket(redPacket: SendRedPacketRequest?, config: PayConfigRes?){
        contentView?.showRedPacket(redPacket,config)
    }

    fun showExchange(user: TLRPC.User?, amount: String, name: CoinInfo?, config: PayConfigRes?){
        contentView?.showExchange(user,amount,name,config)
    }

    fun showWithdraw(user: TLRPC.User?, amount: String, coin: WithdrawInfo.Coin?, config: PayConfigRes?){
        contentView?.showWithdraw(user,amount,coin,config)
    }

    override fun show() {
        super.show()
    }

    /** The screen under the sheet pauses: the keyboard of the password boxes goes away. */
    fun onParentPause() {
        org.normebex.messenger.AndroidUtilities.hideKeyboard(currentFocus)
    }

    fun showTransfer(user: TLRPC.User?, amount: String, coin: TransferConfigRes.Data?, config: PayConfigRes?){
        contentView?.showTransfer(user,amount,coin,config)
    }
}
