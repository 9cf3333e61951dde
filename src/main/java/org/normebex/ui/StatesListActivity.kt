/*
 * Shows the preset statuses and the user's own statuses. The user can pick one and apply it, open
 * the editor for a new or existing status, delete a status, or clear the status. The fragment
 * registers for five notifications in onFragmentCreate and removes them in onFragmentDestroy. Each
 * of the three status-list notifications rebuilds, in updateList, a flat list of status objects
 * and marker ints, and ListAdapter turns that list into rows. A tap records selectedId and enables
 * Done. Done passes the matching status to sendStatus, and on success onStatusApplied rewrites the
 * local user's status and posts userStatusChanged. CloseNotifyHolder is the footer row after the
 * last entry: it holds the two switches and the clear action, and it shares closeNotify with the
 * fragment.
 */
package org.normebex.ui

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Checkable
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import x260ky.m720gs.a2m0t.wz00h.R
import org.normebex.messenger.AndroidUtilities
import org.normebex.messenger.LocaleController
import org.normebex.messenger.MessagesController
import org.normebex.messenger.NotificationCenter
import org.normebex.messenger.UserConfig
import org.normebex.messenger.query.MessagesQuery
import org.normebex.tgnet.TLRPC
import org.normebex.tgnet.TLRPC2
import org.normebex.ui.ActionBar.ActionBarMenuItem
import org.normebex.ui.ActionBar.ActionBarView
import org.normebex.ui.ActionBar.BaseFragment
import org.normebex.ui.ActionBar.Theme
import org.normebex.ui.components.LayoutHelper
import org.normebex.ui.components.Switch
import org.normebex.ui.components.common.RecyclerListView
import org.normebex.ui.components.dialog.LoadingDialog
import org.normebex.ui.myviews.CheckableManager
import org.normebex.ui.myviews.StatusView
import org.normebex.ui.myviews.slidelayout.SlideHelper
import org.normebex.ui.myviews.slidelayout.SlideLayout

class StatesListActivity: BaseFragment(), NotificationCenter.NotificationCenterDelegate {
    /**
     * Done menu item. It is enabled only when the tapped row is not the user's current status.
     */
    private var doneItem: ActionBarMenuItem? = null
    /**
     * Id offered to EditOnlineStatusFragment for a new status. updateList sets it to one above the
     * highest user status id.
     */
    private var newStatusId = 0
    /**
     * Follows sync2MomentSwitch. It is sent with every status change and passed to
     * EditOnlineStatusFragment.
     */
    private var closeNotify = false
    /**
     * Set by the checkSyncEnabled callback. It decides whether the sync row in the footer is
     * shown.
     */
    private var syncEnabled = false
    // Marker entries in the list for the "Customize" header row and the add row
    private val headerMarker = 0
    private val addMarker = 1
    /**
     * Created in setupList. Until then, the ?. calls in sendStatus and onStatusApplied do nothing.
     */
    private var progressDialog: LoadingDialog? = null
    private var statusList: RecyclerListView? = null
    private var adapter: ListAdapter? = null
    /**
     * Every check change for status rows, on tap and on bind, goes through this one manager rather
     * than through the view directly.
     */
    private val checkGroup = CheckableManager()

    /**
     * Shows the loading dialog and sends the status with the current closeNotify flag; a null
     * status clears the status. The reply goes to onStatusApplied, which closes the fragment on
     * success unless finishAfter is false.
     */
    private fun sendStatus(status: TLRPC2.OnlineStatus?, finishAfter: Boolean = true) {
        progressDialog?.show()
        messagesController.sendUserStatus(status, null, closeNotify) { res ->
            onStatusApplied(status, finishAfter, res)
        }
    }

    /**
     * The call counts as successful only when the first result element is a
     * TLRPC.LoginSuccessResponse. Any other result shows a failure toast and keeps the screen
     * open.
     */
    private fun onStatusApplied(status: TLRPC2.OnlineStatus?, finishAfter: Boolean, res: Array<Any?>) {
        progressDialog?.dismiss()
        if (res[0] is TLRPC.LoginSuccessResponse) {//修改成功
            val user = messagesController.getUser(userConfig.getClientUserId())
            val s = user.status
            // A new status wraps the previous base status. If the user's status already wraps one
            // (s.onlineStatus), that inner one is kept; otherwise s itself becomes the inner
            // status.
            if (status != null) {
                status.onlineStatus = s.onlineStatus ?: s
                user.status = status
                AndroidUtilities.showToast(LocaleController.getString("SetSuccessful", R.string.SetSuccessful))
            } else {
                user.status = s.onlineStatus ?: s
                AndroidUtilities.showToast(LocaleController.getString("ClearStatusSuccess", R.string.ClearStatusSuccess))
            }
            // Observers hear of the change only after the local user object has been updated.
            notificationCenter.postNotificationName(NotificationCenter.userStatusChanged)
            if (finishAfter) {
                finishFragment()
            }
        } else {
            AndroidUtilities.showToast(LocaleController.getString("ApplyStatusFailed", R.string.ApplyStatusFailed))
        }
    }

    /**
     * When enabled, Done uses the light theme color; when disabled, it uses the grey key that is
     * also used for durations and the header.
     */
    private fun updateDoneButton(enabled: Boolean) {
        doneItem?.isEnabled = enabled
        if (enabled) {
            doneItem?.textView?.setTextColor(Theme.getColor("key_global_light_color"))
        } else {
            doneItem?.textView?.setTextColor(Theme.getColor("key_dayb2b2b2_night979799"))
        }
    }

    private fun setupActionBar() {
        //设置标题栏
        actionBar.setTitle(LocaleController.getString("Status", R.string.Status))
        actionBar.showBackButton()
        // Id 1 is matched in onMenuItemClick below. Done starts disabled until onItemClick enables
        // it.
        doneItem = actionBar.getRightMenu().addItem(1, LocaleController.getString("Completed", R.string.Completed))
        updateDoneButton(false)
        actionBar.menuListener = object :ActionBarView.ActionBarMenuListener() {
            override fun onMenuItemClick(id: Int) {
                // -1 is the back button. Done (id 1) sends the entry whose id equals the adapter's
                // selectedId.
                if(id == -1){
                    finishFragment()
                }else if(id == 1){
                    sendStatus(adapter?.getSelectedStatus())
                }
            }
        }
    }

    /**
     * Drops cached statuses and asks the controller to reload the statuses and the sync state. The
     * list is rebuilt only when a status-list notification reaches didReceivedNotification, while
     * the sync-enabled answer comes back through the callback.
     */
    private fun refreshStatuses() {
        messagesController.resetStatusCache()
        messagesController.refreshUserStatus()
        messagesController.loadSyncStatus()
        messagesController.checkSyncEnabled { onSyncEnabledChanged(it) }
    }

    /**
     * Only the footer row depends on syncEnabled, so only that row is rebound.
     */
    private fun onSyncEnabledChanged(b : Boolean) {
        syncEnabled = b
        adapter?.refreshSyncItem()
    }

    /**
     * Builds the RecyclerView with its adapter, callbacks and click handling, creates the loading
     * dialog, and fills the list once from whatever statuses are already loaded.
     */
    private fun setupList(context: Context, layout: FrameLayout) {
        statusList = RecyclerListView(context,null,null)
        statusList?.setPadding(AndroidUtilities.dp(16f), AndroidUtilities.dp(7f), AndroidUtilities.dp(16f), AndroidUtilities.dp(16f))
        layout.addView(statusList, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT))
        adapter = ListAdapter()
        statusList?.setAdapter(adapter)
        statusList?.layoutManager = LinearLayoutManager(context)
        // The swipe-menu Edit action opens the editor for that status, passing the current
        // closeNotify value.
        adapter?.onSelect = {
            presentFragment(EditOnlineStatusFragment(it, closeNotify))
        }
        // The swipe-menu Delete action reloads the user statuses on success. No row is removed
        // here; the rows change only when updateList runs again.
        adapter?.onDelete = {
            messagesController.deleteUserStatus(it.id, null) {res ->
                if(res[0] is TLRPC.LoginSuccessResponse){
                    messagesController.refreshUserStatus()
                    AndroidUtilities.showToast(LocaleController.getString("DeleteSuccessed", R.string.DeleteSuccessed))
                }else{
                    AndroidUtilities.showToast(LocaleController.getString("DeleteFailed", R.string.DeleteFailed))
                }
            }
        }
        statusList?.setOnItemClickListener { view, position ->
            onItemClick(view, position)
        }
        progressDialog = LoadingDialog(context)
        updateList()
    }

    /**
     * Status rows and the add row both use StatusItemView. getStatusAt returns null for a marker
     * entry, so the add row, like any status without a title, opens the editor for a new status
     * with newStatusId.
     */
    private fun onItemClick(view: View, position: Int) {
        if (view is StatusItemView) {
            val status = adapter?.getStatusAt(position)
            if (!status?.title.isNullOrEmpty()) {
                // selectedId drives Done and decides which row bind checks, and checkGroup moves
                // the check mark at once. Done stays disabled when the tapped status is already
                // the user's current one.
                adapter?.selectedId = status?.id ?: -1
                checkGroup.setChecked(view, true)
                if(status?.id == userConfig.getCurrentStatus()?.id){
                    updateDoneButton(false)
                }else{
                    updateDoneButton(true)
                }
            } else {
                presentFragment(EditOnlineStatusFragment(null, closeNotify, newStatusId))
            }
        }
    }

    /**
     * Builds the item list in this order: default statuses, the header marker if the user has any
     * statuses, the user statuses, and the add marker while there are fewer than five user
     * statuses. For example, 3 defaults and user ids 2 and 7 give [d, d, d, H, s2, s7, A] and
     * newStatusId 8. With an empty user list there is no header, the add marker follows the
     * defaults, and newStatusId is 1. If userStatus is null, only defaults appear and newStatusId
     * keeps its old value.
     */
    private fun updateList() {
        val list = ArrayList<Any>()
        MessagesController.defaultUserStatus?.statuses?.let {
            list.addAll(it)
        }
        messagesController.userStatus?.statuses?.let {
            if(it.size > 0) {
                list.add(headerMarker)
            }
            list.addAll(list.size, it)
            if(it.size < 5) {
                list.add(addMarker)
            }
            newStatusId = (it.maxByOrNull { it.id }?.id ?: 0) + 1
        }
        adapter?.setItems(list)
    }

    /**
     * Starts loading before the view exists and subscribes to five notifications.
     * onFragmentDestroy removes exactly these five, so the two lists must change together.
     */
    override fun onFragmentCreate(): Boolean {
        refreshStatuses()
        notificationCenter.addObserver(this, NotificationCenter.userStatusNeedRefresh)
        notificationCenter.addObserver(this, NotificationCenter.statusListLoaded)
        notificationCenter.addObserver(this, NotificationCenter.statusListChanged)
        notificationCenter.addObserver(this, NotificationCenter.statusListUpdated)
        notificationCenter.addObserver(this, NotificationCenter.syncStatusChanged)
        return true
    }

    override fun onFragmentDestroy() {
        super.onFragmentDestroy()
        notificationCenter.removeObserver(this, NotificationCenter.userStatusNeedRefresh)
        notificationCenter.removeObserver(this, NotificationCenter.statusListLoaded)
        notificationCenter.removeObserver(this, NotificationCenter.statusListChanged)
        notificationCenter.removeObserver(this, NotificationCenter.statusListUpdated)
        notificationCenter.removeObserver(this, NotificationCenter.syncStatusChanged)
    }

    /**
     * Builds the action bar, then the list inside a FrameLayout, and then requests statuses
     * through MessagesQuery for the selected account.
     */
    override fun createView(context: Context): View {
        setupActionBar()
        fragmentView = FrameLayout(context)
        setupList(context, fragmentView as FrameLayout)
        MessagesQuery.getInstance(UserConfig.selectedAccount).loadStatuses(0,false,true)
        return fragmentView!!
    }

    /**
     * A refresh request reloads data, any of the three status-list notifications rebuilds the
     * items, and a sync change rebinds only the footer.
     */
    override fun didReceivedNotification(id: Int, account: Int, vararg args: Any) {
        if (id == NotificationCenter.userStatusNeedRefresh) {
            refreshStatuses()
        } else if (id == NotificationCenter.statusListLoaded || id == NotificationCenter.statusListUpdated || id == NotificationCenter.statusListChanged) {
            updateList()
        } else if (id == NotificationCenter.syncStatusChanged) {
            adapter?.refreshSyncItem()
        }
    }

    /**
     * Swipeable row used for both status rows and the add row. The inflated layout is the content,
     * and the Edit and Delete buttons are added as menu views in that order. setChecked shows or
     * hides the check mark.
     */
    class StatusItemView(context: Context, slideLayoutManager: SlideHelper) : SlideLayout(context),
        Checkable {
        val statusView: StatusView
        val nameView: TextView
        val divider: View
        val iconView: ImageView
        val checkIcon: ImageView
        private var checkedState = false
        val editButton: TextView
        val deleteButton: TextView
        /**
         * The item currently bound. The width check in onBindViewHolder compares against it, so a
         * recycled row is left alone.
         */
        var status: TLRPC.MessageStatus? = null

        init {
            setSlideHelper(slideLayoutManager)
            setContentView(LayoutInflater.from(context).inflate(R.layout.online_status_item_layout, null))
            statusView = contentView.findViewById(R.id.svStatus)
            nameView = contentView.findViewById(R.id.tvName)
            divider = contentView.findViewById(R.id.divider)
            iconView = contentView.findViewById(R.id.ivIcon)
            checkIcon = contentView.findViewById(R.id.ivCheck)
            checkIcon.setColorFilter(Theme.getColor(Theme.key_checkIcon))
            nameView.setTextColor(Theme.getColor("key_global_general_text_color"))
            // Aligns the name to the reading side in right-to-left locales.
            nameView.setGravity((if (LocaleController.isRTL) Gravity.RIGHT else Gravity.LEFT) or Gravity.CENTER_VERTICAL)
            divider.setBackgroundColor(Theme.getColor("divider_global"))
            setSlideEnabled(true)
            editButton = TextView(context)
            editButton.background = Theme.createSelectorDrawable(0f, Theme.getColor("key_global_theme_color"), Theme.getColor("key_global_disable_theme_color"))
            editButton.gravity = Gravity.CENTER
            editButton.setTextColor(-0x1)
            editButton.setPadding(AndroidUtilities.dp(11.5f), 0, AndroidUtilities.dp(11.5f), 0)
            editButton.text = LocaleController.getString("Edit", R.string.Edit)
            // Both menu buttons are 75dp wide and fill the row height.
            editButton.layoutParams = LinearLayout.LayoutParams(AndroidUtilities.dp(75f), ViewGroup.LayoutParams.MATCH_PARENT)
            addMenuView(editButton)
            deleteButton = TextView(context)
            deleteButton.background = Theme.createSelectorDrawable(0f, Theme.getColor("key_global_slide_item_delete_bg"), Theme.getColor("key_global_slide_item_delete_disable_bg"))
            deleteButton.gravity = Gravity.CENTER
            deleteButton.setTextColor(-0x1)
            deleteButton.setPadding(AndroidUtilities.dp(11.5f), 0, AndroidUtilities.dp(11.5f), 0)
            deleteButton.text = LocaleController.getString("Delete", R.string.Delete)
            deleteButton.layoutParams = LinearLayout.LayoutParams(AndroidUtilities.dp(75f), ViewGroup.LayoutParams.MATCH_PARENT)
            addMenuView(deleteButton)
        }

        /**
         * INVISIBLE, not GONE, so the icon still takes up its space.
         */
        fun hideIcon() {
            iconView.visibility = View.INVISIBLE
        }

        // true hides the divider
        fun setDividerVisible(visible: Boolean) {
            // Row binding passes true for the last row of a group and false for inner rows.
            divider.visibility = if (visible) View.GONE else View.VISIBLE
        }

        /**
         * Changes only the flag; unlike setChecked, it leaves the check icon as it is.
         */
        fun setCheckedState(checked: Boolean) {
            checkedState = checked
        }

        override fun isChecked(): Boolean {
            return checkedState
        }

        fun setDeleteVisible(visible: Boolean) {
            deleteButton.visibility = if (visible) View.VISIBLE else View.GONE
        }

        fun setSwipeEnabled(enabled: Boolean) {
            editButton.isEnabled = enabled
            deleteButton.isEnabled = enabled
        }

        /**
         * Keeps the flag and the check icon in step. INVISIBLE keeps the icon's space, so the row
         * text does not shift.
         */
        override fun setChecked(checked: Boolean) {
            checkedState = checked
            checkIcon.visibility = if (checked) View.VISIBLE else View.INVISIBLE
        }

        fun getCheckedState(): Boolean {
            return checkedState
        }

        override fun toggle() {
            setChecked(!checkedState)
        }
    }

    /**
     * Adapter over items plus one trailing footer row. Entries are either TLRPC2.OnlineStatus
     * objects or the marker ints. The view types are 0 for a status, 1 for the footer, 3 for the
     * header and 4 for the add row.
     */
    inner class ListAdapter : RecyclerListView.SelectionAdapter() {
        val items: ArrayList<Any> = ArrayList()
        /**
         * -1 means no row has been tapped yet on this screen; bind then checks the user's current
         * status instead.
         */
        var selectedId = -1
        var addIndex = -1
        /**
         * Position of the header marker, or -1 if there is none. onBindViewHolder uses it to split
         * the rows into two rounded groups.
         */
        var headerIndex = -1
        /**
         * One SlideHelper is shared by every StatusItemView this adapter creates.
         */
        val slideManager = SlideHelper()
        var onSelect : (TLRPC2.OnlineStatus)->Unit  = { }
        var onDelete : (TLRPC2.OnlineStatus)->Unit  = { }

        /**
         * Only status rows and the add row are clickable. The header, the footer at position
         * items.size and an unbound holder (position -1) are not.
         */
        override fun isEnabled(holder: RecyclerView.ViewHolder): Boolean {
            val i = holder.adapterPosition
            return i in items.indices && (items[i] is TLRPC2.OnlineStatus || items[i] == addMarker)
        }

        /**
         * Returns null for marker entries; onItemClick relies on this to recognize the add row.
         */
        fun getStatusAt(index: Int): TLRPC.MessageStatus? {
            return if (index in items.indices) {
                items[index] as? TLRPC.MessageStatus
            } else {
                null
            }
        }

        /**
         * Looks up the entry by id, so the selection survives setItems as long as that status is
         * still in the list.
         */
        fun getSelectedStatus(): TLRPC2.OnlineStatus? {
            return items.find {
                it is TLRPC2.OnlineStatus && it.id == selectedId
            } as? TLRPC2.OnlineStatus
        }

        /**
         * Replaces all entries and recomputes headerIndex and addIndex from the markers; each is
         * -1 when its marker is absent.
         */
        fun setItems(datas: List<Any>) {
            notifyItemRangeRemoved(0, items.size)
            items.clear()
            items.addAll(datas)
            headerIndex = datas.indexOf(headerMarker)
            addIndex = datas.indexOf(addMarker)
            notifyDataSetChanged()
        }

        /**
         * The footer sits at position items.size, right after the last entry.
         */
        fun refreshSyncItem() {
            notifyItemChanged(items.size)
        }

        override fun getItemCount(): Int {
            return 1 + items.size
        }

        /**
         * Type 2 is never returned. A position past the footer would give -1, and
         * onCreateViewHolder turns that into an empty view.
         */
        override fun getItemViewType(position: Int): Int {
            return if (position < items.size) {
                if (items[position] == headerMarker) {
                    3
                } else if (items[position] == addMarker) {
                    4
                } else {
                    0
                }
            } else if (position == items.size) {
                1
            } else {
                -1
            }
        }

        /**
         * Sets each entry row's background from its place in its group, then binds content by view
         * type. For example, with [d, d, d, H, s, s, A] and headerIndex 3, rows 0 and 4 get
         * rounded tops, rows 2 and 6 get rounded bottoms, row 3 gets a cleared background, and
         * rows 1 and 5 stay plain white.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, i: Int) {
            // Round the top of the first row of each group and the bottom of the last one
            if (i + 1 < items.size + 1) {
                // A row that opens a group is tested first, so a group of one row gets only the
                // rounded top.
                if (i != 0 && i != headerIndex + 1) {
                    if (i != items.size - 1 && (headerIndex == -1 || i != headerIndex - 1)) {
                        if(headerIndex != -1 && i == headerIndex) {
                            holder.itemView.background = null
                        }else {
                            if (holder.itemView is StatusItemView) {
                                val itemView = holder.itemView as StatusItemView
                                // Passing false shows the divider between inner rows.
                                itemView.setDividerVisible(false)
                            }
                            holder.itemView.setBackgroundColor(Theme.getColor("windowBackgroundWhite"))
                        }
                    } else {
                        // Last row of a group: it gets a rounded bottom and, through the inverted
                        // setter, no divider.
                        holder.itemView.background = Theme.getBackgroundDrawable(Theme.getColor("windowBackgroundWhite"), R.drawable.corner_bottom_left_right_10)
                        if (holder.itemView is StatusItemView) {
                            val itemView = holder.itemView as StatusItemView
                            itemView.setDividerVisible(true)
                        }
                    }
                } else {
                    holder.itemView.background = Theme.getBackgroundDrawable(Theme.getColor("windowBackgroundWhite"), R.drawable.corner_top_left_right_10)
                }
            }
            when (holder.itemViewType) {
                0 -> {
                    val itemView = holder.itemView
                    // The position and the entry type are checked again because only
                    // TLRPC2.OnlineStatus entries are bound here.
                    if (i in items.indices && itemView is StatusItemView) {
                        val item = items[i]
                        if (item is TLRPC2.OnlineStatus) {
                            itemView.hideIcon()
                            itemView.status = item
                            itemView.statusView.visibility = View.VISIBLE
                            itemView.statusView.setStatus(item)
                            // Default statuses keep Edit but hide Delete.
                            itemView.setDeleteVisible(!item.isDefault)
                            // The duration is prefixed with a dash and greyed over its whole
                            // length.
                            val time = SpannableStringBuilder("-  " + LocaleController.getInstance().formatDuration(item.duration))
                            time.setSpan(ForegroundColorSpan(Theme.getColor("key_dayb2b2b2_night979799")), 0, time.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                            val title = messagesController.getStatusTitle(item)
                            //把时间放到另一行
                            val nameStr = SpannableStringBuilder(title).append("    ").append(time)
                            // Puts the duration on a second line when the one-line text is wider
                            // than nameView. It does nothing if the view has been rebound to
                            // another item in the meantime.
                            val fitName = Runnable {
                                if (itemView.status === item && itemView.nameView.paint.measureText(nameStr, 0, nameStr.length) > itemView.nameView.measuredWidth) {
                                    nameStr.clear()
                                    itemView.nameView.text = nameStr.append(title).append("\r\n").append(time)
                                }
                            }
                            itemView.nameView.text = nameStr
                            // Before the first layout the measured width is 0, so the check is
                            // posted to run after layout rather than splitting every name at once.
                            if (itemView.nameView.measuredWidth > 0) fitName.run() else itemView.nameView.post(fitName)
                            // 0: edit, 1: delete
                            itemView.setOnDeleteListener { action: Int ->
                                when (action) {
                                    0 -> onSelect(item)
                                    1 -> onDelete(item)
                                }
                            }
                            // Each bind re-derives the check: it follows the current status until
                            // a row is tapped, then the tapped id.
                            if (selectedId == -1) {
                                val curStatus = userConfig.getCurrentStatus()
                                checkGroup.setChecked(itemView, curStatus != null && curStatus.id == item.id)
                            } else {
                                checkGroup.setChecked(itemView, item.id == selectedId)
                            }
                        }
                    }
                }
                // In the footer, the sync row is shown only when syncEnabled is set. The notify
                // switch reads as on only for a personal account that allows sync.
                1 -> if (holder is CloseNotifyHolder) {
                    holder.sync2MomentLayout.visibility = if (syncEnabled) View.VISIBLE else View.GONE
                    holder.closeNotifySwitch.isChecked = notificationsController.isSyncAllowed() && userConfig.isPersonalAccount()
                }
            }
        }

        /**
         * Both type 0 and type 4 build a StatusItemView, which is why onItemClick handles them the
         * same way.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return when (viewType) {
                0 -> {
                    val itemView = StatusItemView(parent.context, slideManager)
                    itemView.setPadding(AndroidUtilities.dp(15f), 0, 0, 0)
                    itemView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    return StatusItemHolder(itemView)
                }
                1 -> {
                    val view = LayoutInflater.from(parent.context).inflate(R.layout.states_activity_close_nofity_item_layout, parent, false)
                    val holder = CloseNotifyHolder(view)
                    // Visibility is also set here, not only in bind, so a new footer is already
                    // correct before its first bind.
                    holder.sync2MomentLayout.visibility = if (syncEnabled) View.VISIBLE else View.GONE
                    return holder
                }
                3 -> {
                    val textView = TextView(parent.context)
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
                    textView.setTextColor(Theme.getColor("key_dayb2b2b2_night979799"))
                    textView.maxLines = 1
                    textView.text = LocaleController.getString("Customize", R.string.Customize)
                    textView.setPadding(AndroidUtilities.dp(16f), AndroidUtilities.dp(14f), AndroidUtilities.dp(16f), AndroidUtilities.dp(14f))
                    textView.gravity = (if (LocaleController.isRTL) Gravity.RIGHT else Gravity.LEFT) or Gravity.CENTER_VERTICAL
                    textView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    return CustomizeTextHolder(textView)
                }
                4 -> {
                    // The add row has a fixed 49dp height, no swipe, the add icon and a
                    // light-colored Customize label.
                    val addItemView = StatusItemView(parent.context, slideManager)
                    addItemView.setPadding(AndroidUtilities.dp(16f), 0, AndroidUtilities.dp(16f), 0)
                    addItemView.setSlideEnabled(false)
                    addItemView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AndroidUtilities.dp(49f))
                    addItemView.iconView.setImageResource(R.drawable.icon_nav_add)
                    addItemView.statusView.showEmoji("\uD83D\uDE02")
                    // Given content and then hidden with INVISIBLE, so its space in the row is
                    // kept.
                    addItemView.statusView.visibility = View.INVISIBLE
                    val name = LocaleController.getString("Customize", R.string.Customize)
                    val nameStr = SpannableString(name)
                    nameStr.setSpan(ForegroundColorSpan(Theme.getColor("key_global_light_color")), 0, nameStr.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                    addItemView.nameView.text = nameStr
                    // Hides the check icon; bind never changes it for this row.
                    addItemView.setChecked(false)
                    return AddStatusHolder(addItemView)
                }
                else -> {
                    val view = View(parent.context)
                    return EmptyHolder(view)
                }
            }
        }
    }

    /**
     * Footer holder. As an inner class it reads and writes the fragment's closeNotify and calls
     * sendStatus directly.
     */
    inner class CloseNotifyHolder(view: View) : RecyclerView.ViewHolder(view) {
        val labelView: TextView = itemView.findViewById(R.id.tvLabel)
        val promptView: TextView = itemView.findViewById(R.id.tvPrompt)
        val closeNotifySwitch: Switch = itemView.findViewById(R.id.switch0)
        val divider: View = itemView.findViewById(R.id.divider)
        val sync2MomentView: TextView = itemView.findViewById(R.id.tvSync2Moment)
        val sync2MomentSwitch: Switch = itemView.findViewById(R.id.cbSync2Moment)
        val sync2MomentLayout: View = itemView.findViewById(R.id.layoutSync2Moment)
        var bottomLayout: View = itemView.findViewById(R.id.layoutBottom)
        var clearStatusView: TextView = itemView.findViewById(R.id.tvClearStatus)

        init {
            labelView.setTextColor(Theme.getColor("key_global_general_text_color"))
            promptView.setTextColor(Theme.getColor("key_item_right_text_gray_color"))
            divider.setBackgroundColor(Theme.getColor("divider_global"))
            labelView.text = LocaleController.getString("CloseNotify", R.string.CloseNotify)
            promptView.gravity = (if (LocaleController.isRTL) Gravity.RIGHT else Gravity.LEFT) or Gravity.CENTER
            promptView.text = LocaleController.getString("CloseNotifyPrompt", R.string.CloseNotifyPrompt)
            sync2MomentView.setTextColor(Theme.getColor("key_global_general_text_color"))
            sync2MomentView.text = LocaleController.getString("Sync2Moment", R.string.Sync2Moment)
            sync2MomentLayout.background = Theme.createRoundDrawable(AndroidUtilities.dp(16f), Theme.getColor("windowBackgroundWhite"))
            bottomLayout.background = Theme.createRoundDrawable(AndroidUtilities.dp(16f), Theme.getColor("windowBackgroundWhite"))
            clearStatusView.setTextColor(-49602)
            clearStatusView.gravity = (if (LocaleController.isRTL.not()) Gravity.LEFT else Gravity.RIGHT) or Gravity.CENTER
            clearStatusView.text = LocaleController.getString("ClearStatus", R.string.ClearStatus)
            closeNotifySwitch.setOnClickListener {
                onCloseNotifyClicked()
            }
            // Starts from the fragment's closeNotify, so a recreated footer shows the last choice
            // made on this screen.
            sync2MomentSwitch.setChecked(closeNotify, false)
            sync2MomentSwitch.setOnClickListener {
                onSync2MomentClicked()
            }
            // Sends a null status, which onStatusApplied handles by restoring the base status and
            // closing the screen.
            clearStatusView.setOnClickListener {
                sendStatus(null)
            }
        }

        /**
         * Only personal accounts may change this setting. The switch is flipped in code and its
         * new value is passed to setCloseNotify; other accounts get a toast instead.
         */
        private fun onCloseNotifyClicked() {
            if(userConfig.isPersonalAccount()) {
                closeNotifySwitch.isChecked = !closeNotifySwitch.isChecked
                messagesController.setCloseNotify(closeNotifySwitch.isChecked)
            }else{
                AndroidUtilities.showToast(LocaleController.getString("CantClosePersonalStatusNotifyText",R.string.CantClosePersonalStatusNotifyText))
            }
        }

        /**
         * Changes only the local flag. It takes effect with the next sendStatus, or with the next
         * editor opened from this screen.
         */
        private fun onSync2MomentClicked() {
            sync2MomentSwitch.setChecked(!sync2MomentSwitch.isChecked,true)
            closeNotify = sync2MomentSwitch.isChecked
        }
    }
}
