/*
 * Shows one folder's dialogs as a filterable list and turns taps, long presses and action-bar
 * calls into opened chats, action sheets or actions on many dialogs at once. FilterAdapter
 * rebuilds its rows from the messages controller's list for folderId on each reload, search or
 * chat-type switch, narrowing by title and by the sign of the id and appending the server's search
 * finds. Picked dialogs live in selectedIds and picked ad rows in selectedAds; every change to
 * them goes through updateSelectionState, which pushes counts and menu flags to the listeners.
 * Actions on the picks go to DialogActionsController, whose ChatListener callbacks mostly end in
 * onActionDone, closing the sheet and the selection and rebinding the list.
 */
package org.normebex.ui.main

import android.animation.ValueAnimator
import android.os.Bundle
import android.view.View
import android.view.Gravity
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.core.widget.doAfterTextChanged
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.normebex.messenger.AndroidUtilities
import org.normebex.messenger.ChatListener
import org.normebex.messenger.DialogActionsController
import org.normebex.messenger.LocaleController
import org.normebex.messenger.NotificationCenter
import org.normebex.messenger.UserObject
import org.normebex.tgnet.TLObject
import org.normebex.tgnet.TLRPC
import org.normebex.ui.ActionBar.Theme
import org.normebex.ui.Adapters.SearchAdapterHelper
import org.normebex.ui.ChatActivity
import org.normebex.ui.Cells.DialogCell
import org.normebex.ui.components.LayoutHelper
import org.normebex.ui.components.common.RecyclerListView
import org.normebex.ui.main.operatePopupWindow.DialogOperatePopupWindow
import org.normebex.ui.ptactivities.ArchivedDialogsActivity
import org.normebex.ui.ptactivities.MainActivity_V2
import x260ky.m720gs.a2m0t.wz00h.R

/**
 * The chat list page. dialogsType is the folder it shows: 0 the chats, 1 the archived chats. A tap
 * opens the chat, a long press the dialog's action sheet; in select mode taps pick dialogs for the
 * action bar's actions. The actions go through DialogActionsController, which calls back through
 * ChatListener.
 */
class DialogsView(mainActivity: MainActivity_V2, private val dialogsType: Int) :
    MainPanelView(mainActivity), ChatListener {

    /**
     * Receives the number of picked dialogs and ad rows together, after every selection change.
     */
    fun interface OnSelectedCountListener {
        fun onSelectedCountChanged(count: Int)
    }

    /**
     * Receives the same picked count as OnSelectedCountListener, from the same call of
     * updateSelectionState.
     */
    fun interface PositionCallback {
        fun onPositionChanged(action: Int)
    }

    /**
     * MainActivity_V2 and ArchivedDialogsActivity listen under two sets of names; each event is
     * sent under both.
     */
    interface DialogsViewListener {
        /**
         * Every method has an empty body, so a listener overrides only the events it uses.
         */
        fun onActionModeChanged() {}
        fun onArchiveStateChanged(isArchive: Boolean) {}
        fun onArchiveItemShown() {}
        fun onClearCacheStateChanged(canClearCacheFlag: Boolean) {}
        fun onReadStateChanged(isReadDialog: Boolean) {}
        fun onHiddenStateChanged(canToHiddenFlag: Boolean) {}
        fun onSetReadStateChanged(canToSetRead: Boolean) {}
        fun onUnreadCountChanged(count: Int) {}
        fun onFirstVisibleItemChanged(firstVisibleItemU: Int) {}
        fun onScrolled(firstVisibleItemId: Int, rcv: RecyclerView?) {}
        fun onSelectionChanged(selectedCount: Int, archive: Boolean, hasAds: Boolean) {}
        fun onChatTypeChanged(showMenu: Boolean, isGroup: Boolean) {}
        fun onMuteStateChanged(showMute: Boolean) {}
        fun onPinStateChanged(isShowPin: Boolean, selectedCount: Int) {}

        /**
         * Second names for the events above, fed the same values: onItemChanged with
         * onSelectionChanged, onCountChanged with the unread total, onItemClicked with the first
         * visible row, onLayoutChanged with onChatTypeChanged (its second flag is the reverse of
         * isGroup), onDragChanged with the mute flag, onMenuUpdate with the pin flag and picked
         * count, onEditModeChanged with the clear-cache flag, onFolderChanged(Boolean) with the
         * read flag, onActionsChanged with the set-read flag and onRefreshingChanged with the
         * hidden flag.
         */
        fun onItemChanged(count: Int, isAds: Boolean, changed: Boolean) {}
        fun onHideActions() {}
        fun onCountChanged(count: Int) {}
        fun onItemClicked(count: Int, view: RecyclerView?) {}
        fun onLayoutChanged(multi: Boolean, private_: Boolean) {}
        fun onDragChanged(dragged: Boolean) {}
        fun onFolderChanged(folderId: Int) {}
        fun onMenuUpdate(isUnpin: Boolean, isArchived: Int) {}
        fun onEditModeChanged(enter: Boolean) {}
        fun onFolderChanged(show: Boolean) {}
        fun onSelectionCleared() {}
        fun onActionsChanged(unread: Boolean) {}
        fun onEnableActions(enable: Boolean) {}
        fun onRefreshingChanged(refreshing: Boolean) {}
    }

    /**
     * The account whose controllers, dialogs and search this view uses; fixed at construction.
     */
    val accountId: Int = mainActivity.getCurrentAccount()
    /**
     * Same number as dialogsType, used as the folder for loading, listing and archive actions.
     */
    private val folderId = dialogsType
    /**
     * Ids of picked ordinary dialogs; ad rows are kept apart in selectedAds as objects, and both
     * lists add up to the picked total.
     */
    private val selectedIds = ArrayList<Long>()
    private val selectedAds = ArrayList<TLRPC.AdItem>()
    /**
     * The rows: every dialog of the folder (with the archive's row in the chats) unless a search
     * or a chat type narrows them.
     */
    private val searchAdapter = FilterAdapter()

    /** The list's adapter, which the row notify actions reach. */
    val adapter: RecyclerView.Adapter<*>?
        get() = listView.adapter
    /**
     * Shared with the scroll listener and scrollToNextUnread, which read the first visible
     * position from it.
     */
    private val layoutManager = LinearLayoutManager(context)
    private val listView = RecyclerListView(context)
    /**
     * Receives the selection, menu and scroll events; each send is skipped while it is null.
     */
    private var listener: DialogsViewListener? = null
    private var selectedCountListener: OnSelectedCountListener? = null
    private var positionCallback: PositionCallback? = null
    /**
     * True while taps pick dialogs instead of opening them; set by enterSelectMode, cleared by
     * exitSelectMode.
     */
    private var selectMode = false
    /**
     * While true, typing in searchField reruns the search.
     */
    private var searchMode = false
    /**
     * The text FilterAdapter matches titles against; empty means no title filter.
     */
    private var searchQuery = ""
    /** The field the search is typed in, and what shows when it finds nothing; shown while searching. */
    private val searchField = EditText(context)
    private val emptyView = TextView(context)
    /** The server's users and groups of the query. */
    private val searchHelper = SearchAdapterHelper(accountId)
    /** 0 shows every dialog, 1 private chats only, 2 groups and channels only. */
    private var chatType = 0
    /**
     * Set through setIgnoreScroll; while true the scroll listener reports nothing.
     */
    private var dragDisabled = false
    /**
     * The open action sheet, kept so onActionDone can dismiss it.
     */
    private var popup: DialogOperatePopupWindow? = null
    /**
     * The running scroll-to-top animation, cancelled when another one starts.
     */
    private var scrollAnimator: ValueAnimator? = null

    init {
        // The rows start below the main screen's action bar, which lies over the pages (as the contacts page does).
        setPadding(0, mainActivity.getActionBar().getTotalHeight(), 0, 0)
        listView.layoutManager = layoutManager
        listView.isVerticalScrollBarEnabled = false
        // The rows are built before the adapter is set, so the list's first layout already has the
        // folder's dialogs.
        searchAdapter.update()
        listView.adapter = searchAdapter
        applyBottomPadding(listView)
        addView(listView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT.toFloat()))
        searchField.hint = LocaleController.getString("Search", R.string.Search)
        searchField.setSingleLine(true)
        searchField.setTextColor(Theme.getColor("windowBackgroundWhiteBlackText"))
        searchField.setBackgroundColor(Theme.getColor("windowBackgroundWhite"))
        searchField.visibility = View.GONE
        // Edits search only in search mode, so the setText("") in closeSearch does not start a new
        // search.
        searchField.doAfterTextChanged { if (searchMode) search(it.toString()) }
        // A 48dp field at the top; search() gives the list the same 48dp as top margin so rows
        // start below it.
        addView(searchField, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 48f, Gravity.TOP))
        emptyView.text = LocaleController.getString("NoResult", R.string.NoResult)
        emptyView.setTextColor(Theme.getColor("windowBackgroundWhiteGrayText"))
        emptyView.gravity = Gravity.CENTER
        emptyView.visibility = View.GONE
        // The no-result text is 96dp tall and sits 48dp down, just under the search field.
        addView(emptyView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 96f, Gravity.TOP, 0f, 48f, 0f, 0f))
        searchHelper.setDelegate(object : SearchAdapterHelper.SearchAdapterHelperDelegate {
            // When the server's results arrive the rows are rebuilt, so FilterAdapter can append
            // them.
            override fun onDataChanged() = showFiltered()
            override fun onHashtagsLoaded(list: ArrayList<SearchAdapterHelper.RecentHashtag>?, map: HashMap<String, SearchAdapterHelper.RecentHashtag>?) {}
        })
        listView.setOnItemClickListener { view, position -> onItemClick(view, position) }
        listView.setOnItemLongClickListener { view, position -> onItemLongClick(view, position) }
        listView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                if (dragDisabled) {
                    return
                }
                // The same first visible position goes out under three event names.
                val first = layoutManager.findFirstVisibleItemPosition()
                listener?.onFirstVisibleItemChanged(first)
                listener?.onScrolled(first, recyclerView)
                listener?.onItemClicked(first, recyclerView)
            }
        })
    }

    fun recyclerView(): RecyclerView? = listView

    /**
     * Each read fetches the account's shared controller and points it at this screen and this
     * view, so the ChatListener callbacks of the call that follows come back here; the !! throws
     * if getInstance gives null.
     */
    private val actions: DialogActionsController
        get() {
            val controller = DialogActionsController.getInstance(accountId)!!
            controller.setBaseFragment(activity)
            controller.setListener(this)
            return controller
        }

    /**
     * Read afresh on each call and possibly null, so every filter and count sees the latest load.
     */
    fun getDialogList(): ArrayList<TLRPC.Dialog2>? = activity.messagesController.getDialogs(folderId)

    /********************************* lifecycle *********************************/

    override fun onHide2() {
        // Registers the four dialog-list events that didReceivedNotification turns into reload;
        // onBack removes the same four, so the two lists must stay alike.
        val center = activity.notificationCenter
        center.addObserver(this, NotificationCenter.dialogsNeedReload)
        center.addObserver(this, NotificationCenter.dialogsDidLoad)
        center.addObserver(this, NotificationCenter.updateInterfaces)
        center.addObserver(this, NotificationCenter.dialogsDeleted)
        // Asks the messages controller for 100 dialogs of this folder; their arrival comes back as
        // one of the events above.
        activity.messagesController.loadDialogs(folderId, 100, true)
    }

    override fun onBack() {
        val center = activity.notificationCenter
        center.removeObserver(this, NotificationCenter.dialogsNeedReload)
        center.removeObserver(this, NotificationCenter.dialogsDidLoad)
        center.removeObserver(this, NotificationCenter.updateInterfaces)
        center.removeObserver(this, NotificationCenter.dialogsDeleted)
    }

    override fun didReceivedNotification(id: Int, account: Int, vararg args: Any?) {
        // Any of the four registered events rebuilds the whole list; the arguments are not read.
        if (id == NotificationCenter.dialogsNeedReload || id == NotificationCenter.dialogsDidLoad ||
            id == NotificationCenter.updateInterfaces || id == NotificationCenter.dialogsDeleted
        ) {
            reload()
        }
    }

    override fun onBackPressed(): Boolean {
        // Select mode is left before search, so with both open one press ends only the selection.
        if (selectMode) {
            exitSelectMode(0)
            return false
        }
        if (searchMode) {
            closeSearch()
            return false
        }
        return true
    }

    /**
     * Rebinds the rows from the controller's lists and reports the unread total.
     */
    private fun reload() {
        searchAdapter.update()
        var unread = 0
        // Archive header rows are skipped and every other dialog's unread_count is summed, e.g. 3,
        // 0 and 5 give 8, sent under both names.
        getDialogList()?.forEach { if (it !is TLRPC.TgDialogHeader) unread += it.unread_count }
        listener?.onUnreadCountChanged(unread)
        listener?.onCountChanged(unread)
        // In the chats folder a header at index 0 means the archive row is listed, which the
        // listener hears on every reload.
        if (folderId == 0 && getDialogList()?.firstOrNull() is TLRPC.TgDialogHeader) {
            listener?.onArchiveItemShown()
        }
    }

    fun refreshAfterDialog() = reload()

    fun updateConnectionState(animated: Boolean) = reload()

    /**
     * Closing the search also rebuilds the rows without a query.
     */
    fun updateListVisibility() = closeSearch()

    /********************************* rows *********************************/

    private fun itemAt(position: Int): Any? =
        searchAdapter.items.getOrNull(position)

    private fun onItemClick(view: View, position: Int) {
        // Rows that are not a Dialog2, or positions past the rows, are ignored.
        val dialog = itemAt(position) as? TLRPC.Dialog2 ?: return
        if (selectMode) {
            // The archive header cannot be picked; a tap on it in select mode does nothing.
            if (dialog !is TLRPC.TgDialogHeader) {
                toggleSelected(dialog)
            }
            return
        }
        if (dialog is TLRPC.TgDialogHeader) {
            // The header row opens the archived chats screen instead of a chat.
            activity.presentFragment(ArchivedDialogsActivity())
        } else {
            openChat(dialog.id)
        }
    }

    private fun onItemLongClick(view: View, position: Int): Boolean {
        val dialog = itemAt(position) as? TLRPC.Dialog2 ?: return false
        if (selectMode) {
            // In select mode a long press is not consumed and opens no sheet.
            return false
        }
        showOperatePopup(dialog)
        return true
    }

    private fun openChat(dialogId: Long) {
        // The sign of the id picks the argument, e.g. 777 opens user_id 777 and -42 opens chat_id
        // 42.
        val lowerId = dialogId.toInt()
        val args = Bundle()
        if (lowerId > 0) {
            args.putInt("user_id", lowerId)
        } else {
            args.putInt("chat_id", -lowerId)
        }
        activity.presentFragment(ChatActivity(args))
    }

    /**
     * The sheet's items call DialogActionsController, which reports back through ChatListener;
     * the sheet closes there.
     */
    private fun showOperatePopup(dialog: TLRPC.Dialog2) {
        // Read only for its side effect: the controller's listener becomes this view before the
        // sheet triggers an action.
        actions
        val sheet = DialogOperatePopupWindow(context)
        sheet.baseFragment = activity
        sheet.bindDialog(dialog)
        sheet.show()
        popup = sheet
    }

    /********************************* select mode *********************************/

    fun isSelectMode(): Boolean = selectMode

    fun getSelectionArmed(): Boolean = selectMode

    private fun enterSelectMode() {
        // Already selecting: no events are sent again.
        if (selectMode) {
            return
        }
        selectMode = true
        listener?.onActionModeChanged()
        listener?.onHideActions()
        updateSelectionState()
    }

    fun exitSelectMode(reason: Int) {
        // The picks are dropped even when select mode is already off, before the early return.
        selectedIds.clear()
        selectedAds.clear()
        if (!selectMode) {
            return
        }
        selectMode = false
        listener?.onActionModeChanged()
        listener?.onHideActions()
        // onSelectionCleared goes out only when select mode ends, not when it starts.
        listener?.onSelectionCleared()
        updateSelectionState()
    }

    fun clearSelectionState(reason: Int) = exitSelectMode(reason)

    private fun toggleSelected(dialog: TLRPC.Dialog2) {
        // Ads are tracked by object, others by id; a present entry is removed and a missing one
        // added, so a second tap undoes the first.
        if (dialog is TLRPC.AdItem) {
            if (!selectedAds.remove(dialog)) selectedAds.add(dialog)
        } else if (!selectedIds.remove(dialog.id)) {
            selectedIds.add(dialog.id)
        }
        refreshSelection()
    }

    /**
     * Every dialog of the folder except archive headers, ads included; taken from the controller's
     * list, not from the filtered rows.
     */
    private fun selectableDialogs(): List<TLRPC.Dialog2> =
        getDialogList()?.filter { it !is TLRPC.TgDialogHeader } ?: emptyList()

    fun isAllSelected(): Boolean {
        val selectable = selectableDialogs()
        // Compares counts only: picks, ids and ads together, at least as many as selectable
        // dialogs; an empty folder never counts as all picked.
        return selectable.isNotEmpty() && selectedIds.size + selectedAds.size >= selectable.size
    }

    fun selectAll() {
        selectedIds.clear()
        selectedAds.clear()
        // Fills from the whole folder, not just the rows a search shows.
        selectableDialogs().forEach { if (it is TLRPC.AdItem) selectedAds.add(it) else selectedIds.add(it.id) }
        refreshSelection()
    }

    fun selectVisibleDialogs() = selectAll()

    fun unselectAll() {
        selectedIds.clear()
        selectedAds.clear()
        refreshSelection()
    }

    fun clearSelection() = unselectAll()

    fun refreshSelection() {
        // Rebinds every row so the check boxes follow the picks, then reports the new state.
        searchAdapter.notifyDataSetChanged()
        updateSelectionState()
    }

    /**
     * Tells the listeners what the selection allows: pin or unpin, mute or unmute, read, and the
     * chat type when one dialog is picked.
     */
    private fun updateSelectionState() {
        // The count includes ad rows, but the flags below look only at ordinary dialogs found in
        // dialogsDict; ids missing there are left out.
        val count = selectedIds.size + selectedAds.size
        val controller = activity.messagesController
        val dialogs = selectedIds.mapNotNull { controller.dialogsDict[it] }
        val hasAds = selectedAds.isNotEmpty()
        selectedCountListener?.onSelectedCountChanged(count)
        positionCallback?.onPositionChanged(count)
        listener?.onSelectionChanged(count, folderId == 1, hasAds)
        listener?.onItemChanged(count, hasAds, true)
        // Outside select mode only the counts go out.
        if (!selectMode) {
            return
        }
        // Pin is offered while any picked dialog is unpinned, e.g. one pinned and one unpinned
        // give true.
        val showPin = dialogs.any { !it.pinned }
        listener?.onPinStateChanged(showPin, count)
        listener?.onMenuUpdate(showPin, count)
        val showMute = dialogs.any { !controller.isDialogMuted(it.id) }
        listener?.onMuteStateChanged(showMute)
        listener?.onDragChanged(showMute)
        // True when every picked dialog has no unread messages and no unread mark; with no dialogs
        // found, all() gives true.
        val allRead = dialogs.all { it.unread_count == 0 && !it.unread_mark }
        listener?.onReadStateChanged(allRead)
        listener?.onFolderChanged(allRead)
        listener?.onSetReadStateChanged(!allRead)
        listener?.onActionsChanged(!allRead)
        listener?.onClearCacheStateChanged(dialogs.isNotEmpty())
        listener?.onEditModeChanged(dialogs.isNotEmpty())
        val hidden = activity.messagesController.hiddenDialogIds
        // Needs at least one dialog, so an empty selection is never reported as hidden.
        val allHidden = dialogs.isNotEmpty() && dialogs.all { hidden.contains(it.id) }
        listener?.onHiddenStateChanged(allHidden)
        listener?.onRefreshingChanged(allHidden)
        // Only a single pick with a negative id counts as a group.
        val isGroup = dialogs.size == 1 && dialogs[0].id < 0
        listener?.onChatTypeChanged(dialogs.size == 1, isGroup)
        listener?.onLayoutChanged(dialogs.size == 1, !isGroup)
    }

    fun onEditClick() = enterSelectMode()

    fun onSelectClick() {
        // In select mode this picks everything; otherwise it only starts selecting.
        if (selectMode) selectAll() else enterSelectMode()
    }

    fun onOptionClick() {
        if (selectMode) exitSelectMode(0) else enterSelectMode()
    }

    /**
     * With one dialog picked, opens its action sheet.
     */
    fun onMoreClick() {
        // Acts only when exactly one id is picked and the controller knows it; the dialog is
        // fetched before exitSelectMode clears the ids.
        val dialog = selectedIds.singleOrNull()?.let { activity.messagesController.dialogsDict[it] } ?: return
        exitSelectMode(0)
        showOperatePopup(dialog)
    }

    fun openFirstSelected() {
        // The id is read before exitSelectMode clears the picks.
        val dialogId = selectedIds.firstOrNull() ?: return
        exitSelectMode(0)
        openChat(dialogId)
    }

    /********************************* actions on the selection *********************************/

    private fun selection(): ArrayList<Long> = ArrayList(selectedIds)

    fun toggleArchive() {
        // The chats folder archives the picks and any other folder unarchives them; the listener
        // hears which one was done.
        if (folderId == 0) archiveSelected() else unarchiveSelected()
        listener?.onArchiveStateChanged(folderId == 0)
    }

    fun archiveSelected() = actions.archiveDialogs(folderId, selection())

    fun unarchiveSelected() = actions.unarchiveDialogs(folderId, selection())

    fun hideSelected() {
        // Each picked id gets its own HideDialogAction, run over a copy of the ids.
        selection().forEach { HideDialogAction(this, it, true).invoke() }
        exitSelectMode(0)
        reload()
    }

    fun hideSelectedAds() {
        // Passes a copy, since exitSelectMode clears selectedAds right after.
        activity.messagesController.removeDialogAds(ArrayList(selectedAds))
        exitSelectMode(0)
        reload()
    }

    fun clearCache() = actions.showClearHistoryConfirm(selection())

    /**
     * Picked ads go to the delete confirmation along with the ordinary dialogs.
     */
    fun deleteSelected() = actions.showDeleteConfirm(selection(), ArrayList(selectedAds))

    fun markAsRead() = actions.markDialogsRead(selection(), folderId)

    fun setRead() = markAsRead()

    fun markSelectedRead() = markAsRead()

    fun applySelectionState() = markAsRead()

    /**
     * Marks the picked dialogs unread.
     */
    fun applySelectedAction() = actions.markDialogsUnread(selection())

    fun readAll() {
        val unread = ArrayList<Long>()
        // Ignores the picks: every dialog of the folder with unread messages or an unread mark is
        // sent, e.g. counts 0, 2 and a marked 0 give two ids.
        selectableDialogs().forEach { if (it.unread_count > 0 || it.unread_mark) unread.add(it.id) }
        actions.markDialogsRead(unread, folderId)
    }

    fun savePendingIds() = readAll()

    /**
     * Pins the picked dialogs; stopAnimating unpins them.
     */
    fun startAnimating() = actions.pinSelectedDialogs(selection())

    fun stopAnimating() = actions.unpinSelectedDialogs(selection())

    /********************************* ChatListener *********************************/

    /**
     * Every finished action closes the sheet and the selection, then rebinds the list.
     */
    private fun onActionDone() {
        popup?.dismiss()
        popup = null
        exitSelectMode(0)
        reload()
    }

    /**
     * Only onResume just rebuilds; each callback after it ends the action through onActionDone.
     */
    override fun onResume() = reload()
    override fun onPause() = onActionDone()
    override fun onStop() = onActionDone()
    override fun onStart() = onActionDone()
    override fun onDetach() = onActionDone()
    override fun onHide() = onActionDone()
    override fun onAttach() = onActionDone()
    override fun onIdsChanged(item: ArrayList<Long>) = onActionDone()
    override fun onRefresh() = onActionDone()
    override fun onReset() = onActionDone()
    override fun onDismiss() = onActionDone()
    override fun onClear() = onActionDone()
    override fun onEnterSelection() = onActionDone()
    override fun onSelectionCleared() = onActionDone()

    override fun onItemsUpdated(ids: ArrayList<Long>, item: ArrayList<TLRPC.AdItem>, hasTopSpaceChanged: Boolean) {
        // Passed back to the controller instead of closing the selection.
        actions.onDialogsChanged(ids, item, hasTopSpaceChanged)
    }

    override fun onItemsRemoved(ids: ArrayList<Long>?, item: ArrayList<TLRPC.AdItem>?, hasTopSpaceChanged: Boolean) =
        onActionDone()

    /**
     * The clear-history dialog was confirmed: the picked dialogs' messages go.
     */
    override fun onStateChanged(showError: Boolean) {
        // The picks are used before onActionDone clears them, so this order must stay.
        selection().forEach { activity.messagesController.deleteDialog(it, 2) }
        onActionDone()
    }

    /********************************* search and filters *********************************/

    fun isSearchMode(): Boolean = searchMode

    fun openSearch() = startSearch(null)

    fun enterSearchMode() = startSearch(null)

    fun startSearch(query: String?) {
        // A null query searches for the empty string, which shows the field and every dialog.
        searchMode = true
        search(query ?: "")
    }

    /** Filters the loaded chats by title and asks the server for the users and groups of the query. */
    fun search(query: String) {
        searchQuery = query
        searchMode = true
        // The field and the list margin change only on first entry, so typing does not trigger a
        // relayout each time.
        if (searchField.visibility != View.VISIBLE) {
            searchField.visibility = View.VISIBLE
            (listView.layoutParams as ViewGroup.MarginLayoutParams).topMargin = AndroidUtilities.dp(48f)
            listView.requestLayout()
            searchField.requestFocus()
        }
        // An empty query is passed on as null.
        searchHelper.search(query.ifEmpty { null }, true, true, true, false, 0, false)
        // Loaded chats are filtered at once; server finds are added later through the helper's
        // delegate.
        showFiltered()
    }

    fun filterDialogs(query: String) = search(query)

    fun closeSearch() {
        // Cleared before the field is emptied, so its text watcher does not search again.
        searchMode = false
        searchQuery = ""
        searchField.setText("")
        searchField.visibility = View.GONE
        (listView.layoutParams as ViewGroup.MarginLayoutParams).topMargin = 0
        listView.requestLayout()
        showFiltered()
    }

    /**
     * Switches between all dialogs, private chats only, and groups and channels only.
     */
    fun toggleChatType() {
        // Cycles 0, 1, 2, then back to 0.
        chatType = (chatType + 1) % 3
        showFiltered()
    }

    fun onFilterClick() = toggleChatType()

    private fun showFiltered() {
        searchAdapter.update()
        // The no-result text appears only for a non-empty query that leaves no rows; an empty list
        // without a query shows nothing.
        emptyView.visibility = if (searchMode && searchQuery.isNotEmpty() && searchAdapter.items.isEmpty()) View.VISIBLE else View.GONE
    }

    private fun titleOf(dialog: TLRPC.Dialog2): String {
        // Positive ids are users and negative ones chats under the negated id; an unknown user or
        // chat gives an empty title, which no query matches.
        val lowerId = dialog.id.toInt()
        return if (lowerId > 0) {
            UserObject.getUserName(activity.messagesController.getUser(lowerId)) ?: ""
        } else {
            activity.messagesController.getChat(-lowerId)?.title ?: ""
        }
    }

    private inner class FilterAdapter : RecyclerListView.SelectionAdapter() {
        val items = ArrayList<TLRPC.Dialog2>()

        /**
         * Rebuilds the rows from scratch on each call and rebinds the whole list.
         */
        fun update() {
            items.clear()
            getDialogList()?.forEach {
                // Ad rows never appear here, so only selectAll can pick them.
                if (it is TLRPC.AdItem) return@forEach
                // The archive header is hidden while a query or a chat type narrows the list.
                if (it is TLRPC.TgDialogHeader && (searchQuery.isNotEmpty() || chatType != 0)) return@forEach
                // Type 1 drops negative ids (groups and channels), type 2 drops positive ids
                // (users).
                if (chatType == 1 && it.id < 0 || chatType == 2 && it.id > 0) return@forEach
                // A case-insensitive substring match, e.g. "ann" matches "Joanne".
                if (searchQuery.isNotEmpty() && !titleOf(it).contains(searchQuery, true)) return@forEach
                items.add(it)
            }
            // Server finds are merged only when the helper's last query is this one lowercased, so
            // an older query's results are not mixed in; e.g. "Ann" needs lastSearchQuery "ann".
            if (searchQuery.isNotEmpty() && searchHelper.lastSearchQuery == searchQuery.lowercase()) {
                // The server's finds for this query not already listed, as rows of their chats.
                searchHelper.searchResults.forEach { found: TLObject ->
                    val dialog = TLRPC.Dialog2()
                    // A found user becomes a row with its positive id; anything else is taken as a
                    // chat and gets the negated id; ids already listed are skipped.
                    dialog.id = if (found is TLRPC.User) found.id.toLong() else -(found as TLRPC.Chat).id.toLong()
                    if (items.none { it.id == dialog.id }) items.add(dialog)
                }
            }
            notifyDataSetChanged()
        }

        override fun isEnabled(holder: RecyclerView.ViewHolder): Boolean = true

        override fun getItemCount(): Int = items.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val cell = DialogCell(accountId, context, true)
            cell.searchMode = true
            cell.layoutParams = RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT)
            return RecyclerListView.Holder(cell)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val cell = holder.itemView as DialogCell
            val dialog = items[position]
            cell.setDialog(dialog, position, 0, folderId)
            // The check box shows in select mode and is ticked from selectedIds without animation.
            cell.setCheckBoxVisible(selectMode)
            cell.setChecked(selectedIds.contains(dialog.id), false)
        }
    }

    /********************************* scrolling *********************************/

    fun scrollToTop() {
        // Any previous animation is cancelled so two don't drive the scroll at once.
        scrollAnimator?.cancel()
        val start = listView.computeVerticalScrollOffset().toFloat()
        val animator = ValueAnimator.ofFloat(0f, 1f)
        // Animates a fraction from 0 to 1 over 250 ms; ScrollAnimatorListener gets the start
        // offset and the target 0.
        animator.addUpdateListener(ScrollAnimatorListener(start, 0f, this))
        animator.duration = 250
        animator.start()
        scrollAnimator = animator
    }

    /**
     * Moves the next dialog with unread messages below the first visible row to the top, wrapping
     * round to the first one.
     */
    fun scrollToNextUnread() {
        val dialogs = searchAdapter.items
        val first = layoutManager.findFirstVisibleItemPosition()
        // Indices into the filtered rows, not the full folder list.
        val unread = dialogs.indices.filter { dialogs[it] !is TLRPC.TgDialogHeader && dialogs[it].unread_count > 0 }
        // E.g. unread rows at 2, 7 and 15 with row 7 first visible give 15; with row 20 first it
        // wraps to 2; with no unread rows nothing moves.
        val target = unread.firstOrNull { it > first } ?: unread.firstOrNull() ?: return
        layoutManager.scrollToPositionWithOffset(target, 0)
    }

    /** Rows here don't swipe open, so there is nothing to close. */
    fun closeSwipedItems() {}

    fun openGuide() = scrollToTop()

    fun getDragDisabled(): Boolean = dragDisabled

    fun setIgnoreScroll(disabled: Boolean) {
        dragDisabled = disabled
    }

    /********************************* listeners *********************************/

    fun setListener(listener: DialogsViewListener?) {
        // Replaces any previous listener; null stops the events.
        this.listener = listener
    }

    fun setActionListener(listener: DialogsViewListener?) = setListener(listener)

    fun setOnSelectedCountListener(listener: OnSelectedCountListener?) {
        selectedCountListener = listener
    }

    fun setSelectionListener(callback: PositionCallback?) {
        positionCallback = callback
    }
}
