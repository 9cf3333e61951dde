/*
 * Shows the current user's red packet history for one year, either sent or received, with a totals
 * header above a paged list. createView builds the action bar, binds the views and calls
 * setType(type, true). setType writes placeholders and hands off to resetAndShow, which either
 * shows a cached year or starts loadData. loadData fetches one page from pwdRpController at offset
 * dataCount and stores or appends it in sentCache or recvCache, and updateSummary then copies the
 * selected history into the header and the adapter. The menu switches between sent and received,
 * the year label opens a dialog whose choice changes year, and scrolling near the end fetches the
 * next page.
 */
package org.normebex.ui

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import x260ky.m720gs.a2m0t.wz00h.R
import io.dalberia.app.databinding.PwdRpHistoryBinding
import java.util.Calendar
import org.normebex.messenger.AndroidUtilities
import org.normebex.messenger.LocaleController
import org.normebex.messenger.UserObject
import org.normebex.messenger.pwdRp.RedPacketDetail
import org.normebex.messenger.pwdRp.RedPacketHistory
import org.normebex.ui.ActionBar.ActionBarMenuItem
import org.normebex.ui.ActionBar.ActionBarView
import org.normebex.ui.ActionBar.BaseFragment
import org.normebex.ui.ActionBar.Theme
import org.normebex.ui.components.AlertsCreator
import org.normebex.ui.components.AvatarDrawable
import org.normebex.ui.components.LayoutHelper
import org.normebex.ui.components.common.RecyclerListView
import org.normebex.ui.pwdRp.PwdRpDetailActivity
import org.normebex.ui.wallet.view.RedPacketItemView

class PwdRpHistoryFragment : BaseFragment {
    /**
     * Set in createView; setType, updateSummary and the dialog callback all write to it, so none
     * of them may run before createView.
     */
    private lateinit var binding : PwdRpHistoryBinding

    /**
     * Which history is shown: recvType (0) or sentType (1). It is set from the "type" argument and
     * changed from the menu.
     */
    private var type = 0
    private var adapter: RedPacketAdapter? = null
    private var layoutManager: LinearLayoutManager? = null
    /**
     * Number of rows already loaded for the shown history; loadData uses it as the offset of the
     * next page.
     */
    private var dataCount = 0
    /**
     * True when the shown history has no rows; it stops the scroll listener from fetching.
     */
    private var isEmpty = false
    /**
     * Key "type:year:offset" of the request in flight, e.g. "sent:Y:20". A second loadData call
     * with the same key is dropped.
     */
    private var pendingRequest: String? = null

    private val recvType = 0
    private val sentType = 1
    private var currentHistory: RedPacketHistory? = null
    /**
     * Id of the overflow menu item; its sub items 11 and 12 switch to received and to sent.
     */
    private val menuId = 10
    /**
     * Starts at the current year. Both caches and every fetch use this year, and the
     * password dialog's selection changes it.
     */
    private var year = Calendar.getInstance().get(Calendar.YEAR)

    /**
     * Maps each year to its history for one type. The stored value is the year's first page, and
     * later pages are appended to its data list in place.
     */
    private val sentCache = HashMap<Int, RedPacketHistory?>()
    private val recvCache = HashMap<Int, RedPacketHistory?>()

    constructor(bundle: Bundle?) : super(bundle)

    private class RedPacketAdapter(private val context: Context) :
        RecyclerListView.SelectionAdapter() {
        private var items= ArrayList<RedPacketDetail>()
        private var type = 0
        fun getContext(): Context {
            return context
        }

        // Positions past the list give an empty string instead of throwing.
        fun getRpmidAt(position: Int): String {
            return if (position < items.size) {
                items[position].rpmid
            } else ""
        }

        // Returns true for every row.
        override fun isEnabled(holder: RecyclerView.ViewHolder?): Boolean {
            return true
        }

        fun setData(
            items : ArrayList<RedPacketDetail>,
            type: Int
        ) {
            this.type = type
            // Holds the given list, not a copy. loadData appends later pages to this same cached
            // list and then calls setData again.
            this.items = items
            notifyDataSetChanged()
        }

        override fun getItemCount(): Int {
            return items.size
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view = RedPacketItemView(context)
            // Each row is 52dp tall.
            view.layoutParams =
                LayoutHelper.createLinear(ViewGroup.LayoutParams.MATCH_PARENT, 52)
            return RecyclerListView.ListViewHolder(view)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, i: Int) {
            val view = holder.itemView as RedPacketItemView
            val rp = items[i]
            // The row view gets the list's type along with the packet.
            view.bindRedPacket(rp, type)
        }
    }

    constructor() : this(null)



    private fun resetAndShow() {
        // Resets paging so the next page starts at offset 0. A history cached for the current type
        // and year is shown without any request.
        dataCount = 0
        isEmpty = false
        currentHistory = if (type == sentType) sentCache.get(year) else if (type == recvType) recvCache.get(year) else null
        if (currentHistory != null) updateSummary() else loadData()
    }

    override fun onFragmentCreate(): Boolean {
        val args = arguments
        if (args != null) {
            // If the argument is missing, the type stays recvType.
            type = args.getInt("type", recvType)
        }
        return true
    }

    override fun createView(context: Context): View {
        setupActionBar()
        binding = PwdRpHistoryBinding.inflate(LayoutInflater.from(context))
        setupViews()
        setupClicks()
        // reload=true gets past setType's same-type check, so the header and the first data are
        // set even though type has not changed.
        setType(type, true)
        fragmentView = binding.root
        return fragmentView
    }

    private fun setupActionBar() {
        actionBar.setTitle(LocaleController.getString(R.string.PwdRpSend1))
        actionBar.setBackgroundColor(Color.parseColor("#FF3E3E"))
        actionBar.setBackIconResource(R.drawable.icon_nav_close)
        actionBar.setBackIconTint(Theme.getColor(Theme.keyActionBarIcon))
        actionBar.setTitleColor(Theme.getColor("key_ffcb92"))

        val moreIcon = ContextCompat.getDrawable(actionBar.context, R.drawable.icon_nav_more)
        val item: ActionBarMenuItem = actionBar.createMenu().addItem(menuId, moreIcon)
        item.setIconColor(Color.WHITE)
        // Sub item 11 shows received packets and 12 shows sent ones; both are handled in the
        // listener below.
        item.addSubItem(11, LocaleController.getString(R.string.PwdRpReceive1))
        item.addSubItem(12, LocaleController.getString(R.string.PwdRpSend1))

        actionBar.setMenuListener(object : ActionBarView.ActionBarMenuListener() {
            override fun onMenuItemClick(id: Int) {
                when (id) {
                    11 -> setType(recvType, false)
                    12 -> setType(sentType, false)
                    -1 -> finishFragment()
                }
            }
        })
    }

    private fun setupClicks() {
        // Tapping the year label opens the year picker built by createPasswordDialog.
        binding.m.setOnClickListener { view ->
            showPasswordDialog(
                view
            )
        }
    }

    private fun showPasswordDialog(view: View?) {
        val dialog =
            AlertsCreator.createPasswordDialog(getParentActivity(), year, PwdRpDialogCallback(this)).create()
        showDialog(dialog)
    }

    private fun setupViews() {
        val currentUser = getUserConfig().currentUser
        adapter = RedPacketAdapter(getParentActivity())
        layoutManager = LinearLayoutManager(getParentActivity())
        binding.c.setRoundRadius(AndroidUtilities.dp(30f))
        val smallImage = UserObject.getUserPhoto(currentUser, false)
        val drawable = AvatarDrawable()
        drawable.setInfo(currentUser)
        binding.c.setImage(smallImage, "100_100", drawable)
        val icon = ContextCompat.getDrawable(getParentActivity(), R.drawable.icon_arrow_down)
        // mutate() makes the tint apply to this drawable only, not to other users of the same
        // resource.
        val drawable1 = icon?.mutate()
        if (drawable1 != null) {
            drawable1.setColorFilter(
                PorterDuffColorFilter(
                    Theme.getColor(Theme.keyArrowTint),
                    PorterDuff.Mode.SRC_IN
                )
            )
        }
        // The tinted arrow is drawn below the year text.
        binding.m.setCompoundDrawablesWithIntrinsicBounds(null, null, null, drawable1)
        binding.g.setTextColor(Theme.getColor(Theme.keyTextPrimary))
        binding.b.setTextColor(Theme.getColor(Theme.keyTextPrimary))
        binding.l.setTextColor(Theme.getColor(Theme.keyTextPrimary))
        binding.k.setTextColor(Theme.getColor(Theme.keyTextPrimary))
        binding.i.setTextColor(Theme.getColor(Theme.keyTextPrimary))
        binding.e.setTextColor(Theme.getColor(Theme.keyTextPrimary))
        binding.j.setTextColor(Theme.getColor(Theme.keyTextSecondary))
        binding.f.setTextColor(Theme.getColor(Theme.keyTextSecondary))
        binding.d.adapter = adapter
        binding.d.layoutManager = layoutManager
        binding.d.setOnItemClickListener { view, i -> onItemClick(view, i) }
        binding.d.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                if (layoutManager != null && adapter != null && !isEmpty) {
                    val lastVisiblePosition = layoutManager!!.findLastVisibleItemPosition()
                    // Example: with 20 rows, a last visible position of 19 (greater than 18)
                    // requests the page at offset 20. isEmpty stops this for an empty history.
                    if (lastVisiblePosition > adapter!!.itemCount - 2) loadData()
                }
            }
        })
        binding.m.text = year.toString()
        binding.j.text = LocaleController.getString(R.string.PwdRpReceive)
        binding.f.text = LocaleController.getString(R.string.PwdRpRecvLucky)
        binding.l.text = "USD"
    }

    private fun onItemClick(view: View?, i: Int) {
        val rpmidAt = if (adapter != null) adapter!!.getRpmidAt(i) else null
        if (rpmidAt != null) {
            // The packet id reaches the detail screen under the "rpId" key.
            val bundle = Bundle()
            bundle.putString("rpId", rpmidAt)
            presentFragment(PwdRpDetailActivity(bundle))
        }
    }

    private fun loadData() {
        val str = if (type == sentType) "sent" else "recv"
        val api = pwdRpController
        val offset = dataCount
        val y = year
        val key = "$str:$y:$offset"
        // A scroll event that fires while the same page is still loading returns here.
        if (key == pendingRequest) return
        pendingRequest = key
        api.loadHistory(str, y.toString() + "", offset, { history ->
                if (pendingRequest == key) pendingRequest = null
                // The first page replaces the cached history of the year, later pages are appended to it
                if (offset == 0) {
                    if (str == "sent") sentCache[y] = history
                    else if (str == "recv") recvCache[y] = history
                }

                // A later page is appended only if the year's first page is cached for that type;
                // otherwise the page is dropped.
                if (offset > 0){
                    if (str == "sent") {
                        val lst = history?.data ?: null
                        lst?.let { x ->
                            run {
                                sentCache[y]?.data?.addAll(x)
                            }
                        }
                    } else if (str == "recv") {
                        val lst = history?.data ?: null
                        lst?.let { x ->
                            run {
                                recvCache[y]?.data?.addAll(x)
                            }
                        }
                    }
            }

            // Reads the cache for the type and year selected now, not for str and y, so a reply
            // that arrives after the selection changed still refreshes what is on screen.
            currentHistory = if (type == sentType) sentCache[year] else if (type == recvType) recvCache[year] else null
                updateSummary()
            }, { code: Int, msg: String ->
                if (pendingRequest == key) pendingRequest = null
                // On failure only pendingRequest is cleared, so the same page can be requested
                // again.
                IgnoreErrorHandler(code, msg)
            })
    }

    private fun updateSummary() {
        val t = currentHistory ?: return

        // Both values come from the rows now held, so the next loadData offset equals this count.
        dataCount = t.data.size
        isEmpty = t.data.size == 0

        // Sent shows the total amount and a count label followed by the count in orange. Received
        // puts the amount, the count and the best luck count into b, i and e.
        if (type == sentType){
        binding.also { theView ->
                    theView.b.setText(t.totalAmount.toString())
                    val sb =
                        SpannableStringBuilder(LocaleController.getString(R.string.PwdRpSendCount))
                    sb.append(" ")
                    val text = t.totalCount.toString()
                    val span = SpannableString(text)
                    val orange = Theme.getColor("key_ffa94b")
                    // The span covers only the count digits, so the label keeps its default color.
                    span.setSpan(
                        ForegroundColorSpan(orange),
                        0,
                        text.length,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    sb.append(span)
                    theView.k.text = sb
        }
        } else if (type == recvType) {
            binding.also { theView ->
                theView.b.setText(t.totalAmount.toString())
                theView.i.setText(t.totalCount.toString())
                theView.e.setText(t.bestluckCount.toString())
            }
        }

        adapter?.setData(t.data, type)
    }

    private fun setType(type: Int, reload: Boolean) {
        // Picking the type that is already shown from the menu does nothing.
        if (type == this.type && !reload) return

        this.type = type
        val name = UserObject.getDisplayName(getUserConfig().currentUser)

        if (type == sentType) {
            actionBar.setTitle(LocaleController.getString(R.string.PwdRpSend1))
            binding.g.text =
                LocaleController.getFormatString(R.string.PwdRpTotalSend, name)
            // Dashes are placeholders until updateSummary has data. k and h swap visibility so
            // only the active type's block shows.
            binding.b.setText("-")
            binding.k.setText(LocaleController.getString(R.string.PwdRpSendCount))
            binding.h.visibility = View.GONE
            binding.k.visibility = View.VISIBLE
        } else if (type == recvType) {
            actionBar.setTitle(LocaleController.getString(R.string.PwdRpReceive1))
            binding.g.text =
                LocaleController.getFormatString(R.string.PwdRpTotalReceive, name)
            binding.b.setText("-")
            binding.i.setText("-")
            binding.e.setText("-")
            binding.k.visibility = View.GONE
            binding.h.visibility = View.VISIBLE
        }
        resetAndShow()
    }

    private class PwdRpDialogCallback(private val fragment: PwdRpHistoryFragment) :
        AlertsCreator.PasswordListener {
        override fun onSelected(i: Int) {
            // The dialog is dismissed before the year changes and the new data loads.
            fragment.dismissCurrentDialog()
            // The dialog lists the years from 2019 on, so index 0 is 2019.
            fragment.year = 2019 + i
            fragment.binding.m.text = fragment.year.toString()
            // The type stays as it is; the new year's cache is shown, or its first page is loaded.
            fragment.resetAndShow()
        }

        override fun onClose() {
            fragment.dismissCurrentDialog()
        }
    }

    /**
     * Passed as the failure callback of loadHistory, after pendingRequest has been cleared.
     */
    private object IgnoreErrorHandler : (Int, String) -> Unit {
        override fun invoke(i: Int, errorMsg: String) {
            // Load errors are ignored
        }
    }
}
