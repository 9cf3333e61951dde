/*
 * Shows a test screen with four button rows, and tapping a row sends a fixed order request through
 * OrderApi and logs the reply. createView sets up the action bar, then the back handler, then the
 * list. The adapter reads rowCount and the row index fields, and both are filled only by
 * assignRowIndexes. That method is called from onBackPressed, so the list has no rows until it has
 * run.
 */
package org.normebex.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.normebex.ui.TextAppender
import org.normebex.messenger.LocaleController
import org.normebex.messenger.OrderApi
import org.normebex.tgnet.TLRPC
import org.normebex.ui.ActionBar.ActionBarView
import org.normebex.ui.ActionBar.BaseFragment
import org.normebex.ui.Cells.TextButtonCell
import org.normebex.ui.components.common.RecyclerListView
import x260ky.m720gs.a2m0t.wz00h.R

class SchemeTestFragment : BaseFragment() {

    /**
     * Doubles as the adapter's item count and as the next position to hand out.
     */
    private var rowCount = 0
    /**
     * A value of -1 means not yet assigned, and it matches no adapter position.
     */
    private var buyMoneyRow = -1
    private var createOrderRow = -1
    private var cancelOrderRow = -1
    private var paymentConfirmRow = -1

    private lateinit var schemeTestRecyclerView: RecyclerListView

    /**
     * Hands out consecutive positions in this order, starting from the current rowCount. On the
     * first call from 0 the rows get 0, 1, 2 and 3 and rowCount ends at 4. A second call continues
     * at 4.
     */
    private fun assignRowIndexes() {
        buyMoneyRow = rowCount++

        createOrderRow = rowCount++

        cancelOrderRow = rowCount++

        paymentConfirmRow = rowCount++
    }

    private fun setupActionBar() {
        actionBar.setTitle(LocaleController.getString("SchemeTest", R.string.SchemeTest))
        actionBar.setBackIconResource(R.drawable.ic_ab_back)
    }

    private fun setBackListener() {
        actionBar.setMenuListener(object : ActionBarView.ActionBarMenuListener() {
            override fun onMenuItemClick(id: Int) {
                // Only menu id -1 closes the fragment; every other id is ignored.
                if (id == -1) {
                    finishFragment()
                }
            }
        })
    }

    private fun setupRecyclerView(context: Context) {
        val inflater = LayoutInflater.from(context)
        fragmentView = inflater.inflate(x260ky.m720gs.a2m0t.wz00h.R.layout.activity_scheme_test, null)

        schemeTestRecyclerView = fragmentView.findViewById(x260ky.m720gs.a2m0t.wz00h.R.id.recyclerView)

        schemeTestRecyclerView.adapter = SchemeTestAdapter(context)
        schemeTestRecyclerView.layoutManager = LinearLayoutManager(context)
        // Each tap compares the position with the row fields. buyMoneyRow has no branch here, so
        // tapping it sends no request.
        schemeTestRecyclerView.setOnItemClickListener(object : RecyclerListView.OnItemClickListener {
                override fun onItemClick(view: View, position: Int) {
                    // A new OrderApi bound to the parent activity is created for each tap.
                    val orderApi = OrderApi(parentActivity)
                    if (position == createOrderRow) {
                        val buyMoneyRequest = OrderApi.BuyMoneyRequest(
                            "DEMOAPP", 10.0f, 2, "zh_cn"
                        )
                        // Each branch sends a hard-coded request, and the callback passes all
                        // three result values to the same logger.
                        orderApi.buyMoney(buyMoneyRequest) { tlError, buyMoneyError, data ->
                            logBuyMoneyResult(tlError, buyMoneyError, data)
                        }
                    } else if (position == cancelOrderRow) {
                        val createOrderRequest = OrderApi.CreateOrderRequest("zh_cn", "bcoins602930068863329287")
                        orderApi.createOrder(createOrderRequest) { tlError, buyMoneyError, data ->
                            logBuyMoneyResult(tlError, buyMoneyError, data)
                        }
                    } else if (position == paymentConfirmRow) {
                        val paymentConfirmRequest = OrderApi.PaymentConfirmRequest(
                            "小明", "123456", "bcoins26491001363234905", "zh_cn"
                        )
                        orderApi.paymentConfirm(paymentConfirmRequest) { tlError, buyMoneyError, data ->
                            logBuyMoneyResult(tlError, buyMoneyError, data)
                        }
                    }
                }
            })
    }

    /**
     * Declared inner so that it can read the fragment's current rowCount and row index fields.
     */
    inner class SchemeTestAdapter(val context: Context) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun getItemCount(): Int {
            return rowCount
        }

        /**
         * Every row uses the same full-width TextButtonCell, so viewType is not used.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val textButtonCell = TextButtonCell(context).apply {
                layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            }
            return RecyclerListView.ListViewHolder(textButtonCell)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // A when with no else leaves the cell unchanged for a position that matches no row.
            when (position) {
                buyMoneyRow -> (holder.itemView as? TextButtonCell)?.setHighlightedTitle("Buy Money")

                createOrderRow -> (holder.itemView as? TextButtonCell)?.setNormalTitle("Create Order")

                cancelOrderRow -> (holder.itemView as? TextButtonCell)?.setNormalTitle("Cancle Order")

                paymentConfirmRow -> (holder.itemView as? TextButtonCell)?.setNormalTitle("Payment Confirm")
            }
        }
    }

    override fun onBackPressed(): Boolean {
        // Increments rowCount, but does not notify the adapter.
        assignRowIndexes()
        return true
    }

    companion object {
        /**
         * Kept in the companion so it does not capture the fragment. Builds one log line in which
         * any null part is appended as "null".
         */
        private fun logBuyMoneyResult(tlError: TLRPC.RpcError?, buyMoneyError: OrderApi.ApiError?, data: Any?) {
            org.normebex.messenger.FileLog.d(StringBuilder("Buy Money Result tlError:")
                    .append(tlError?.toString()).append(" buyMoneyError:")
                    .append(buyMoneyError?.toString()).append(" data:").append(data?.toString()).toString())
        }
    }

    override fun createView(context: Context): View {
        // The action bar is set up before the list, and setupRecyclerView must run before the
        // return because it is what assigns fragmentView.
        setupActionBar()

        setBackListener()

        setupRecyclerView(context)

        return fragmentView
    }
}
