/*
 * Keeps a quote list live: each listed symbol gets a push subscription to its tick channel, and
 * each incoming tick is written into the matching Quote, which the adapter then highlights.
 * Subscriptions are held in a map keyed by symbol. updateSubscriptions reconciles that map against
 * each new list, and unsubscribeAll empties it. Sorting state lives in sortDirection and is handed
 * to the adapter on each toggle, while tapping a quote opens its detail screen.
 */
package org.normebex.ui.wallet.viewModel

import android.os.Bundle
import androidx.databinding.ObservableInt
import com.google.gson.Gson
import java.util.Locale
import kotlin.math.absoluteValue
import org.normebex.ui.ActionBar.BaseFragment
import org.normebex.ui.wallet.AssetDetailActivity
import org.normebex.ui.wallet.adapter.QuotesAdapter
import org.normebex.ui.wallet.model.ChannelData
import org.normebex.ui.wallet.model.PushEvent
import org.normebex.ui.wallet.model.Quote
import org.normebex.ui.wallet.model.SendData
import org.normebex.ui.wallet.model.SymbolParam
import org.normebex.ui.wallet.utils.WalletPush

class QuotesViewModel(
    val fragment: BaseFragment
) {
    var quotesAdapter: QuotesAdapter? = null
    val sortDirection = ObservableInt(0) // magnitude selects the column, sign the direction

    private val gson = Gson()

    /**
     * Maps each symbol to its active subscription; it is the only record of what to unsubscribe
     * later.
     */
    private val pushSubscribeMap = HashMap<String, WalletPush.Subscription<*>>()
    /**
     * Tapping the current column flips the sign, while a new column starts positive for 1 and
     * negative otherwise. From 0, toggleSort(2) gives -2, a second toggleSort(2) gives 2, and then
     * toggleSort(1) gives 1.
     */
    fun toggleSort(column: Int) {
        if (sortDirection.get().absoluteValue == column.absoluteValue) {
            sortDirection.set(-sortDirection.get())
        } else {
            if (column.absoluteValue == 1) {
                sortDirection.set(column)
            } else {
                sortDirection.set(-column)
            }
        }
        quotesAdapter?.sortQuotes(sortDirection.get())
    }

    fun openCoinDetail(quote: Quote) {
        val fragment0 = AssetDetailActivity().also {
            it.arguments = Bundle()
            it.arguments.putString("coin_type", quote.symbol)
            it.arguments.putBoolean("focused", quote.focus == 1)
        }
        fragment.presentFragment(fragment0)
    }

    fun unsubscribeAll() {
        pushSubscribeMap.values.forEach { WalletPush.unsubscribe(it) }
        pushSubscribeMap.clear()
    }

    /**
     * The subscribe and unsubscribe payloads both name the channel tick_data_ plus the lower-cased
     * symbol, with Locale.ROOT keeping the case change independent of the device language.
     */
    fun subscribeQuote(quote: Quote) {
        val subscription = WalletPush.Subscription(
            type = "subscribe",
            subscribeJson = WalletPush.gson.toJson(
                SendData(
                    "subscribe", SymbolParam("tick_data_${quote.symbol.lowercase(
                    Locale.ROOT
                )}")
                )
            ),
            unsubscribeJson = WalletPush.gson.toJson(
                SendData(
                    "unsubscribe",
                    SymbolParam("tick_data_${quote.symbol.lowercase(Locale.ROOT)}")
                )
            ),
            eventClass = PushEvent::class.java,
            onMessage = { event ->
                try {
                    if (event is PushEvent) {
                        // The event payload is serialized again and parsed as ChannelData. Any
                        // failure here or in the casts below falls into the empty catch, and the
                        // tick is dropped.
                        val jsonData = gson.toJson(event.data)
                        val data = gson.fromJson(jsonData, ChannelData::class.java)
                        if (data.channel.startsWith("tick_data_")
                            && data.channel == "tick_data_${quote.symbol.lowercase(Locale.ROOT)}") {
                            val dataArray = data.kdata as? ArrayList<Any>
                            if (!dataArray.isNullOrEmpty()) {
                                // Only the first row is read: index 0 is the price, 1 is the gain
                                // as a number and 4 is the amount, so rows with fewer than five
                                // entries are ignored.
                                val dataItem = dataArray[0] as? ArrayList<Any>
                                if (dataItem != null && dataItem.size >= 5) {
                                    quote.curprice = dataItem[0].toString()
                                    quote.gain = dataItem[1].toString().toDouble()
                                    quote.amount = dataItem[4].toString()
                                    quotesAdapter?.highlightQuote(quote)
                                }
                            }
                        }
                    }
                } catch (_: Exception) {
                    // Ignore parsing errors
                }
            }
        )

        WalletPush.subscribe(subscription)
        pushSubscribeMap[quote.symbol] = subscription
    }

    fun updateSubscriptions(quotes: ArrayList<Quote>) {
        val currentMap = pushSubscribeMap.keys
        val newMap = quotes.map { it.symbol }

        // subtract copies the result into a new set, so removing map entries in the loop below
        // does not alter the set being iterated.
        val toRemove = currentMap subtract newMap
        toRemove.forEach {
            pushSubscribeMap[it]?.let { sub -> WalletPush.unsubscribe(sub) }
            pushSubscribeMap.remove(it)
        }

        // Only symbols not yet in the map are subscribed, so a repeated call with the same list
        // sends nothing new.
        quotes.forEach { quote ->
            if (!pushSubscribeMap.containsKey(quote.symbol))
                subscribeQuote(quote)
        }

        quotesAdapter?.updateQuotes(quotes)
    }
}
