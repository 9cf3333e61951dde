/*
 * Shows a searchable list of banks and returns the user's pick to the rest of the app through a
 * notification. onFragmentCreate subscribes to the load, failure and error notifications and sends
 * the list request. didReceivedNotification either fills the list and the side letter index or
 * shows a retry dialog. Each edit of the filter text schedules a FilterTask on a fresh Timer; the
 * task filters off the UI thread and swaps the adapter data on it. Tapping a row posts
 * bankSelected with that row's data and closes the page.
 */
package org.normebex.ui.walletactivities

import android.content.Context
import android.content.DialogInterface
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import java.util.ArrayList
import java.util.Timer
import java.util.TimerTask
import org.normebex.messenger.AndroidUtilities
import org.normebex.messenger.BankListData
import org.normebex.messenger.FileLog
import org.normebex.messenger.KeyId
import org.normebex.messenger.LocaleController
import org.normebex.messenger.NotificationCenter
import org.normebex.messenger.wallet.RequestKeys
import org.normebex.messenger.wallet.WalletErrors
import org.normebex.ui.ActionBar.AlertDialog2
import org.normebex.ui.ActionBar.ActionBarView
import org.normebex.ui.ActionBar.BaseFragment
import org.normebex.ui.ListItemHolders
import org.normebex.ui.components.common.RecyclerListView
import org.normebex.ui.myviews.ClearEditText
import org.normebex.ui.myviews.SideBar
import x260ky.m720gs.a2m0t.wz00h.R

class BankListFragment : BaseFragment(), NotificationCenter.NotificationCenterDelegate {
    /**
     * Holds the full, unfiltered list; each bankListLoaded replaces the whole object rather than
     * editing it, so filter tasks read whichever list was current when they ran.
     */
    private var bankList: ArrayList<BankListData> = ArrayList()
    /**
     * Starts out sharing the empty bankList; from then on adapter.data is either bankList itself
     * (empty filter) or a new filtered list from filterBanks.
     */
    private val adapter: BankListAdapter = BankListAdapter(bankList)
    private lateinit var listView: RecyclerListView
    private lateinit var loadingView: ProgressBar
    private lateinit var filterEdit: ClearEditText
    private lateinit var dialogView: TextView
    /**
     * At most one Timer is kept; it is cancelled and replaced on every text change and cancelled
     * on destroy, so no filter task is scheduled after the page is gone.
     */
    private var filterTimer: Timer? = null
    private lateinit var sideBar: SideBar


    /**
     * Filters on the Timer's background thread; the filtered list replaces the adapter's data on
     * the UI thread, with its notifyDataSetChanged, so the list never lays out data it was not told of.
     */
    private class FilterTask(
        private val fragment: BankListFragment,
        private val sequence: CharSequence?
    ) : TimerTask() {
        private fun refreshAdapter(fragment: BankListFragment) {

            fragment.adapter.notifyDataSetChanged()
        }

        override fun run() {
            // Runs on the Timer thread, so filterBanks reads bankList off the UI thread; only the
            // result is handed back.
            val filtered = fragment.filterBanks(sequence.toString())
            AndroidUtilities.runOnUIThread {
                fragment.adapter.data = filtered
                refreshAdapter(fragment)
            }
        }
    }

    /**
     * Keeps a bank when its name contains the filter, ignoring case, or when the filter contains
     * its shortName. For example, filter "ab" keeps a bank named "Cab Bank", and filter "xab"
     * keeps a bank whose shortName is "AB".
     */
    private fun filterBanks(filter: String?): java.util.ArrayList<BankListData> {
        var results: java.util.ArrayList<BankListData> = java.util.ArrayList()
        if (filter == null || filter.isEmpty()) {
            // A null or empty filter returns bankList itself, not a copy, so the adapter and the
            // fragment then share one list.
            results = bankList
        } else {
            // results was just created, so this clear leaves it empty as it already was.
            results.clear()
            for (bank in bankList) {
                if (bank.name.indexOf(filter, 0, true) != -1 || filter.indexOf(
                        bank.shortName,
                        0,
                        true
                    ) != -1
                ) {
                    results.add(bank)
                }
            }
        }
        FileLog.debug(results.toString())
        return results
    }

    private fun initViews() {
        listView = fragmentView.findViewById(R.id.listView)
        loadingView = fragmentView.findViewById(R.id.loadingView)
        filterEdit = fragmentView.findViewById(R.id.filter_edit)
        dialogView = fragmentView.findViewById(R.id.dialog)
        sideBar = fragmentView.findViewById(R.id.sidrbar)
        filterEdit.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                FileLog.debug("beforeTextChanged:" + s)
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Cancelling and purging the old Timer drops a filter task that has not started
                // yet, so only the newest text is scheduled.
                if (filterTimer != null) {
                    filterTimer!!.cancel()
                    filterTimer!!.purge()
                    filterTimer = null
                }
                filterTimer = Timer()
                // A delay of 0 means the task runs as soon as the new Timer thread starts; there
                // is no wait between keystrokes.
                filterTimer!!.schedule(FilterTask(this@BankListFragment, s), 0)
                FileLog.debug("onTextChanged:" + s)

            }

            override fun afterTextChanged(s: Editable?) {
                FileLog.debug("afterTextChanged:" + s)
            }
        })
        listView.setAdapter(adapter)
        listView.setLayoutManager(LinearLayoutManager(parentActivity, LinearLayoutManager.VERTICAL, false))
        sideBar.setDialogView(dialogView)
        sideBar.setOnLetterChangedListener(object : SideBar.LetterChangedListener {
            override fun onLetterChanged(letter: String?) {
                // The side bar reports the touched letter, and the list jumps to the first row of
                // that section.
                scrollToLetter(letter!!)
            }
        })
        // The index refers to adapter.data, so after filtering it picks from the filtered list,
        // not from bankList.
        listView.setOnItemClickListener { view, i -> onBankClicked(view, i) }
    }

    private fun scrollToLetter(letter: String) {
        // Passes the code of the letter's first character. For "B" that is 66, which matches the
        // first row whose flag starts with "b" or "B", because findSectionPosition uppercases the
        // flag.
        val position = adapter.findSectionPosition(letter.get(0).code)
        if (position != -1) {
            listView.scrollToPosition(position)
        }
    }

    private fun onBankClicked(view: View, i: Int) {
        val data = adapter.data[i]
        // The selected BankListData goes out as the first argument, with 0 as the second, before
        // the page closes.
        notificationCenter.postNotificationName(NotificationCenter.bankSelected, data, 0)
        finishFragment()
    }

    // Requests the bank list; the answer arrives as a notification
    private fun requestBankList() {
        // The request body is JSON built from the connection's authKeyId; the reply is not
        // returned here and arrives later as one of the notifications observed in
        // onFragmentCreate.
        val headData = RequestKeys.buildRequestHead(950719628L)
        walletRequestManager.sendRequest(headData, Gson().toJson(KeyId(connectionsManager.authKeyId)))
    }

    private fun showReloadDialog() {
        val dialog = AlertDialog2.AlertDialogBuilder(parentActivity)
        dialog.setMessage("银行列表加载失败,是否重新加载?")
        // Cancel closes the whole page; OK sends the request again while the loading view stays
        // up.
        dialog.setNegativeButton(LocaleController.getString("Cancel", R.string.Cancel)) { di, which ->
            onCancelReload(
                di,
                which
            )
        }
        dialog.setPositiveButton(LocaleController.getString("Ok", R.string.OK)) { di, which ->
            onRetryReload(
                di,
                which
            )
        }
        showDialog(
            dialog.create()
        )
    }

    private fun onCancelReload(di: DialogInterface, which: Int) {
        finishFragment()
    }

    private fun onRetryReload(di: DialogInterface, which: Int) {
        requestBankList()
    }

    override fun onFragmentCreate(): Boolean {
        // The observers are added before requestBankList runs, so every reply to that request has
        // a listener.
        notificationCenter.addObserver(this, NotificationCenter.bankListLoaded)
        notificationCenter.addObserver(this, NotificationCenter.bankListLoadFailed)
        notificationCenter.addObserver(this, NotificationCenter.walletRequestError)
        requestBankList()
        return true
    }

    override fun onFragmentDestroy() {
        // Stops any pending filter task so it cannot post data to an adapter whose page is closed.
        if (filterTimer != null) {
            filterTimer!!.cancel()
            filterTimer!!.purge();
            filterTimer = null
        }
        // Removes exactly the three observers added in onFragmentCreate.
        notificationCenter.removeObserver(this, NotificationCenter.bankListLoaded)
        notificationCenter.removeObserver(this, NotificationCenter.bankListLoadFailed)
        notificationCenter.removeObserver(this, NotificationCenter.walletRequestError)


    }

    override fun createView(context: Context?): View {
        fragmentView = View.inflate(context, R.layout.activity_bank_list, null)
        actionBar.setCenterTitle(LocaleController.getString("Back", R.string.Back))
        actionBar.setTitle("选择银行")
        actionBar.setBackIconResource(R.drawable.ic_ab_back)
        actionBar.setAllowTitleUpdates(true)
        actionBar.setMenuListener(object : ActionBarView.ActionBarMenuListener() {
            override fun onMenuItemClick(i: Int) {
                // Only item -1 is handled; it closes the page, and every other id is ignored.
                when (i) {
                    -1 -> {
                        finishFragment()
                    }
                }
            }
        })
        initViews()
        return fragmentView as View
    }

    /**
     * Both a load failure and a general wallet request error lead to the same reload dialog.
     */
    override fun didReceivedNotification(id: Int, account: Int, vararg args: Any) {
        if (id == NotificationCenter.bankListLoadFailed) {
            showReloadDialog()
        } else if (id == NotificationCenter.bankListLoaded) {
            // args[0] is the bank list and args[2] the side bar letters; args[1] is not read here.
            bankList = args[0] as ArrayList<BankListData>
            sideBar.setLetters(args[2] as ArrayList<String>)
            sideBar.invalidate()
            // The text already typed in the filter is applied again, so a search entered while
            // loading still holds once the list arrives.
            adapter.data = filterBanks(filterEdit.text?.toString())
            WalletErrors.switchToContent(loadingView, listView)
            // The adapter is notified after its data has been swapped, on the thread this
            // notification arrives on.
            adapter.notifyDataSetChanged()
        } else if (id == NotificationCenter.walletRequestError) {
            showReloadDialog()
        }
    }

    /**
     * Rows marked isGroup show a section header (the flag) above the bank name; other rows hide
     * the header container.
     */
    inner class BankListAdapter(var data: ArrayList<BankListData>) : RecyclerListView.SelectionAdapter() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view = View.inflate(parentActivity, R.layout.bank_item, null)
            return ListItemHolders.createListHolder(
                RecyclerView.LayoutParams.MATCH_PARENT,
                RecyclerView.LayoutParams.WRAP_CONTENT,
                view,
                view
            )
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val bankBean = data[position]
            val itemView = holder.itemView
            val groupView = itemView.findViewById<TextView>(R.id.groupView)
            val bankNameView = itemView.findViewById<TextView>(R.id.bankNameView)
            val groupContainerView = itemView.findViewById<LinearLayout>(R.id.groupContainerView)
            val driveLineView = itemView.findViewById<View>(R.id.driveLineView)
            if (bankBean.isGroup) {
                groupView.visibility = View.VISIBLE
                groupContainerView.visibility = View.VISIBLE
                groupView.text = bankBean.flag
                bankNameView.visibility = View.VISIBLE
                bankNameView.text = bankBean.name
            } else {
                groupView.visibility = View.GONE
                groupContainerView.visibility = View.GONE
                bankNameView.visibility = View.VISIBLE
                driveLineView.visibility = View.VISIBLE
                bankNameView.text = bankBean.name
            }
            // The divider under a row is hidden when the next row starts a new group, so no line
            // is drawn right above a section header. The last row keeps whatever visibility it was
            // last given.
            if ((position + 1) < data.size) {
                val nextData = data[position + 1]
                if (nextData.isGroup) {
                    driveLineView.visibility = View.GONE
                } else {
                    driveLineView.visibility = View.VISIBLE

                }

            }

        }

        override fun getItemCount(): Int = data.size
        /**
         * Every row is clickable, group rows included.
         */
        override fun isEnabled(holder: RecyclerView.ViewHolder?): Boolean {
            return true
        }

        /**
         * Linear scan from the top, so the first matching row wins; returns -1 when no flag starts
         * with that letter, and scrollToLetter then does nothing.
         */
        fun findSectionPosition(section: Int): Int {
            for (index in 0 until itemCount) {
                if (data[index].flag.uppercase().get(0).code == section) {
                    return index
                }
            }
            return -1
        }
    }
}
