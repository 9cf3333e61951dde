package org.normebex.ui.wallet

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import io.dalberia.app.databinding.ConfirmPaymentBuyCoinBinding
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import org.normebex.messenger.LocaleController
import org.normebex.ui.ActionBar.ActionBarView
import org.normebex.ui.ActionBar.BaseFragment
import org.normebex.ui.wallet.model.BuyCoinParams
import org.normebex.ui.wallet.viewModel.ConfirmPaymentBuyCoinViewModel
import x260ky.m720gs.a2m0t.wz00h.R
import kotlin.coroutines.CoroutineContext

/**
 * The payment of a coin purchase (args: "buyInfo", the order's BuyCoinParams): the order's
 * details from the server, the time left to pay, and confirming or cancelling the payment, as
 * ConfirmPaymentBuyCoinViewModel drives them. Its countdown runs in this screen's scope and ends
 * with it.
 */
class WalletFragment(args: Bundle? = null) : BaseFragment(args), CoroutineScope {

    private val job = SupervisorJob()
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.IO + job

    private var viewModel: ConfirmPaymentBuyCoinViewModel? = null

    override fun createView(context: Context): View {
        actionBar.setBackIconResource(R.drawable.ic_ab_back)
        actionBar.setTitle(LocaleController.getString("PaymentConfirmation", R.string.PaymentConfirmation))
        actionBar.setMenuListener(object : ActionBarView.ActionBarMenuListener() {
            override fun onMenuItemClick(id: Int) {
                if (id == -1) {
                    viewModel?.showLeavePayDialog()
                }
            }
        })
        val binding = ConfirmPaymentBuyCoinBinding.inflate(LayoutInflater.from(context))
        val model = ConfirmPaymentBuyCoinViewModel(this, binding)
        (arguments?.getSerializable("buyInfo") as? BuyCoinParams)?.let { model.coinParams = it }
        viewModel = model
        fragmentView = binding.root
        // The order's amount, price and coin count show as the model sets them.
        show(model.amountText, binding.root.findViewById(R.id.buyAmountText))
        show(model.priceText, binding.root.findViewById(R.id.buyPriceText))
        show(model.coinCountText, binding.root.findViewById(R.id.buyCoinCountText))
        model.fetchOrderDetail()
        return fragmentView
    }

    /** Leaving before the payment is confirmed asks first. */
    override fun onBackPressed(): Boolean {
        viewModel?.showLeavePayDialog()
        return false
    }

    override fun onFragmentDestroy() {
        viewModel?.cancelTimer()
        cancel()
        super.onFragmentDestroy()
    }

    private fun show(field: androidx.databinding.ObservableField<String>, view: android.widget.TextView) {
        view.text = field.get()
        field.addOnPropertyChangedCallback(object : androidx.databinding.Observable.OnPropertyChangedCallback() {
            override fun onPropertyChanged(sender: androidx.databinding.Observable?, propertyId: Int) {
                view.text = field.get()
            }
        })
    }

    /** A message with an OK button. */
    fun showMessage(message: String) = showErrorMessage(message)

    /** An alert with an OK button; onDismiss runs as it closes. */
    fun showAlert(message: String, onDismiss: () -> Unit) {
        showAlertWithDismissListener(message) { onDismiss() }
    }
}
