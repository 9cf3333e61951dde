/*
 * Shows one user's profile settings as a scrolling list of rows: switches for mute, star,
 * blacklist and the two id lists held in settingDM, and tappable rows that open other fragments or
 * confirmation dialogs. computeRows gives each row that applies a position, and rowCount sets the
 * list length. ProfileListAdapter maps those positions to view types and binds them, and
 * onItemClick dispatches taps by the same positions. onFragmentCreate must run before createView,
 * because computeRows reads userId and dialog and runs before the adapter is created. Privacy
 * settings arrive asynchronously into settingDM, and toggles rewrite its id lists and save them
 * through MomentsProtoController. Observers registered in onFragmentCreate and removed in
 * onFragmentDestroy keep inBlackList, currentUser and userFull current and trigger rebinding or
 * recomputing rows.
 */
package org.normebex.ui.chat

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import org.normebex.messenger.AndroidUtilities
import org.normebex.messenger.ChatObject
import org.normebex.messenger.DialogMarkRequest
import org.normebex.messenger.FileLog
import org.normebex.messenger.LocaleController
import org.normebex.messenger.LocaleFormatter
import org.normebex.messenger.MessageObject
import org.normebex.messenger.MomentsProtoController
import org.normebex.messenger.NotificationCenter
import org.normebex.messenger.UserObject
import org.normebex.messenger.config.AppConfig
import org.normebex.tgnet.TLRPC
import org.normebex.ui.ActionBar.AlertDialog2
import org.normebex.ui.ActionBar.ActionBarView
import org.normebex.ui.ActionBar.BaseFragment
import org.normebex.ui.ActionBar.Theme
import org.normebex.ui.Cells.CheckBoxCell2
import org.normebex.ui.Cells.ShadowCell
import org.normebex.ui.Cells.RoundedIconTextCell
import org.normebex.ui.ChatActivity
import org.normebex.ui.AutoDeleteFragment
import org.normebex.ui.CommonGroupsFragment
import org.normebex.ui.EditContactFragment
import org.normebex.ui.ProfileEditFragment
import org.normebex.ui.components.AlertsCreator
import org.normebex.ui.components.AvatarDrawable
import org.normebex.ui.components.BackupImageView
import org.normebex.ui.components.EncryptionKeyHelper
import org.normebex.ui.components.LayoutHelper
import org.normebex.ui.components.SnackView
import org.normebex.ui.components.common.RecyclerListView
import org.normebex.ui.moment.db.dbmodel.SettingDM
import org.normebex.ui.nearby.ContactTextHelper

import srv.contact.Contact

import x260ky.m720gs.a2m0t.wz00h.R

/**
 * Reads user_id, dialog_id and privateBanned from the arguments; creation is refused unless
 * user_id is non-zero and messagesController already has that user.
 */
class ProfileSettingActivity(args: Bundle) : BaseFragment(args), NotificationCenter.NotificationCenterDelegate {
    private var listView: RecyclerListView? = null
    private var adapter: RecyclerListView.SelectionAdapter? = null

    /**
     * These mirror the two switches' checked state: each bind sets them from settingDM, and each
     * toggle flips them. A toggle relies on its row having been bound first.
     */
    private var invisibleToggled = false
    private var notViewToggled = false
    /**
     * Read from messagesController.blockedUsers on create and on each blockedUsersDidLoad;
     * onItemClick never changes it.
     */
    private var inBlackList = false
    /**
     * When true, computeRows leaves out the blacklist row.
     */
    private var privateBanned = false

    private var currentUser: TLRPC.User? = null
    private var userFull: TLRPC.UserFull? = null

    /**
     * Set from the star switch's inverted state on tap, then passed to setShowMoment.
     */
    private var showMoment = false

    private var userId = 0
    /**
     * Non-zero only for a secret chat; the encrypted chat id sits in its high 32 bits, and rows
     * that need a dialog fall back to userId when it is 0.
     */
    private var dialogId = 0L
    private var dialog: TLRPC.EncryptedChat? = null
    /**
     * Null until loadSettings delivers a result, and toggles that need it do nothing until then.
     * Toggles also edit it locally before the server replies.
     */
    private var settingDM: SettingDM? = null
    private val tag = "ProfileSettingActivity"
    /**
     * One builder is reused by every save, so each toggle overwrites userId, both id lists,
     * visibleRange and strangerView before calling saveSettings.
     */
    private var privateSettingBuilder: Contact.PrivateSetting.Builder = Contact.PrivateSetting.newBuilder()
    /**
     * Total number of list positions, including shadow separators; positions not claimed by a row
     * index bind as shadows.
     */
    private var rowCount = 0

    /**
     * Each row index is a list position, or -1 when the row is absent. No position is negative, so
     * -1 never matches in getItemViewType or onItemClick.
     */
    private var rowDetail = -1
    private var rowStarFriend = -1
    private var rowNotView = -1
    private var rowInvisible = -1
    private var rowBlackList = -1
    private var rowReport = -1
    private var rowMessageLifetime = -1
    private var rowEncryptionKey = -1
    private var rowAddShortcut = -1
    private var rowNotifications = -1
    private var rowRemoveFriend = -1
    private var rowCommonGroups = -1
    private var rowChatSettings = -1
    private var rowEditNote = -1
    private var rowClearHistory = -1
    private var rowAutoDelete = -1
    private var rowAvatar = -1

    private fun registerNotifications() {
        notificationCenter.addObserver(this, NotificationCenter.blockedUsersDidLoad)
        notificationCenter.addObserver(this, NotificationCenter.didReceiveNewMessages)
        notificationCenter.addObserver(this, NotificationCenter.updateInterfaces)
        notificationCenter.addObserver(this, NotificationCenter.needRefreshFragment)
        notificationCenter.addObserver(this, NotificationCenter.userInfoDidLoad)
    }

    /**
     * False when the list is null, either because no notView string was loaded yet or because it
     * is empty; otherwise checks membership among ids whose users are known locally.
     */
    private fun isNotViewUser(userId: Int): Boolean {
        val notViewList = getNotViewList() ?: return false
        return notViewList.contains(userId)
    }

    private fun isInvisibleUser(userId: Int): Boolean {
        val invisibleList = getInvisibleList() ?: return false
        return invisibleList.contains(userId)
    }

    /**
     * Builds and shows a confirm dialog, doing nothing when context is null. The delete-for-both
     * checkbox is added only in the case checked below.
     */
    private fun showClearHistoryDialog(context: Context?) {
        context?.let {
            val builder = AlertDialog2.Builder(parentActivity)
            val cell = CheckBoxCell2(context)
            cell.setPadding(0, 0, 0, AndroidUtilities.dp(20f))
            cell.setOnClickListener {
                cell.setChecked(!cell.isChecked, true)
            }
            val name = currentUser?.let { UserObject.getUserName(it) }

            builder.setMessage(LocaleController.getString("AreYouSureClearHistory", R.string.AreYouSureClearHistory))

            // The checkbox appears only for a plain chat (no encrypted dialog) with a user who is
            // not special, service or deleted. Otherwise the cell is never shown, keeps its
            // unchecked state, and the clear runs one-sided.
            if (dialog == null && !UserObject.isSpecialUser(accountId, currentUser) && !UserObject.isServiceUser(currentUser) && !UserObject.isDeleted(currentUser)) {
                cell.setText(LocaleController.getString("DeleteForBothSide", R.string.DeleteForBothSide))
                builder.setCustomView(cell)
            }

            builder.setPositiveButton(LocaleController.getString("Delete", R.string.Delete)) { i, _ ->
                val text = if (cell.isChecked) LocaleController.getString("clearHistoryForBoth", R.string.clearHistoryForBoth)
                else LocaleController.getString("HistoryCleared", R.string.HistoryCleared)
                // The clear itself runs in the snack callback and reads cell.isChecked at that
                // time, so the snack text and the request follow the same checkbox state.
                snackView.show(text, null, null, true, {
                    messagesController.clearHistory(DialogMarkRequest(dialogId, 1, cell.isChecked))
                })
            }
            builder.setTextColors(Theme.getColor("text_important"), Theme.getColor("dialogButton"))
            builder.setNegativeButton(LocaleController.getString("Cancel", R.string.Cancel), null)
            showDialog(builder.create())
        }
    }

    /**
     * Parses settingDM.notView into ids and keeps only those messagesController can resolve to a
     * user. For example, ids 5 and 9 with only user 5 cached yield [5].
     */
    private fun getNotViewList(): ArrayList<Int>? {
        if (settingDM?.notView.isNullOrEmpty()) {
            return null
        }
        val notViewList: ArrayList<Int> = ArrayList()
        val originList = AndroidUtilities.parseIdList(settingDM?.notView)
        for (i in 0 until originList.size) {
            val user = messagesController.getUser(originList[i]) ?: continue
            notViewList.add(originList[i])
        }
        return notViewList
    }

    /**
     * Same as getNotViewList, but over settingDM.invisible.
     */
    private fun getInvisibleList(): ArrayList<Int>? {
        if (settingDM?.invisible.isNullOrEmpty()) {
            return null
        }
        val invisibleList: ArrayList<Int> = ArrayList()
        val originList = AndroidUtilities.parseIdList(settingDM?.invisible)
        for (i in 0 until originList.size) {
            val user = messagesController.getUser(originList[i]) ?: continue
            invisibleList.add(originList[i])
        }
        return invisibleList
    }

    /**
     * Requires fragmentView to already be the FrameLayout built in createView. Taps go to
     * onItemClick with the adapter position.
     */
    private fun initListView(context: Context) {
        listView = RecyclerListView(context, null, null)
        (fragmentView as FrameLayout).addView(listView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT))
        listView?.layoutManager = LinearLayoutManager(context)
        listView?.setOnItemClickListener() { view, i ->
            onItemClick(view, i)
        }
        adapter = ProfileListAdapter(context)
        listView?.adapter = adapter
    }

    /**
     * The first two callbacks both replace settingDM and rebind every row; the third only logs.
     * Rebinding the switch rows is what refreshes notViewToggled and invisibleToggled.
     */
    private fun loadSettings() {
        val controller = MomentsProtoController.getInstance(accountId)
        controller.loadPrivacySettings(userConfig.clientUserId, {
            settingDM = it
            // The callbacks may arrive off the main thread, so the rebind is moved to the UI
            // thread and then posted to the list so it runs after any pending layout.
            AndroidUtilities.runOnUIThread {
                listView?.post { adapter?.notifyDataSetChanged() }
            }
        }, {
            settingDM = it
            AndroidUtilities.runOnUIThread {
                listView?.post { adapter?.notifyDataSetChanged() }
            }
        }, {
            FileLog.e(it)
        })
    }

    /**
     * Dispatches on the position assigned by computeRows. Positions that match no row, such as
     * shadows, fall through every branch and do nothing.
     */
    private fun onItemClick(view: View, i: Int) {
        if (i == rowStarFriend) {
            val cell = view as RoundedIconTextCell
            // The new value is the inverse of what the cell shows now; the cell is updated at once
            // and the request follows.
            showMoment = !cell.isChecked
            cell.setChecked(showMoment)
            // The starred request is sent 200 ms after the switch changes.
            AndroidUtilities.runOnUIThread({ setShowMoment(showMoment) }, 200)
        } else if (i == rowNotView) {
            toggleNotView(view as RoundedIconTextCell)
        } else if (i == rowInvisible) {
            toggleInvisible(view as RoundedIconTextCell)
        } else if (i == rowBlackList) {
            val cell = view as RoundedIconTextCell
            // Blocking asks for confirmation first, and unblocking happens at once. In both paths
            // inBlackList stays as it was until a blockedUsersDidLoad notification updates it.
            if (!inBlackList) {
                val builder = AlertDialog2.Builder(parentActivity)
                builder.setTitle(LocaleController.getString("AppName", R.string.AppName))
                if (!inBlackList) {
                    builder.setMessage(LocaleController.getString("AddToBlackList", R.string.AddToBlackList))
                }
                builder.setPositiveButton(LocaleController.getString("OK", R.string.OK)) { _, _ ->
                    cell.setChecked(!inBlackList)
                    if (!inBlackList) {
                        messagesController.blockUser(userId)
                    } else {
                        messagesController.unblockUser(userId)
                    }
                }
                builder.setNegativeButton(LocaleController.getString("Cancel", R.string.Cancel), null)
                showDialog(builder.create())
            } else {
                cell.setChecked(!inBlackList)
                messagesController.unblockUser(userId)
            }
        } else if (i == rowReport) {
            // The first argument of createChatFragment depends on whether the user is a service
            // user.
            presentFragment(AndroidUtilities.createChatFragment(if (UserObject.isServiceUser(messagesController.getUser(userId))) 7 else 1, userId, 0))
        } else if (i == rowMessageLifetime) {
            showDialog(AlertsCreator.createTtlAlert(accountId, parentActivity, dialog).create())
        } else if (i == rowEncryptionKey) {
            val args = Bundle()
            // Takes the encrypted chat id from the high half of dialogId and opens ChatActivity
            // with it as chat_id.
            args.putInt("chat_id", (dialogId shr 32).toInt())
            presentFragment(ChatActivity(args))
        } else if (i == rowAddShortcut) {
            try {
                val dialogId: Long
                // secret chats keep their chat id in the high 32 bits
                if (dialog != null) {
                    dialogId = (dialog!!.id.toLong()) shl 32
                } else if (userId != 0) {
                    dialogId = userId.toLong()
                } else {
                    return
                }
                // addShortcut is called in both branches; when a shortcut for this dialog already
                // exists, a toast is shown as well.
                if (AndroidUtilities.shortcutExists(accountId, dialogId)) {
                    AndroidUtilities.addShortcut(accountId, parentActivity, dialogId)
                    AndroidUtilities.showToast(LocaleController.getString("CreateSortcutHasExsitsPleaseDelete", R.string.CreateSortcutHasExsitsPleaseDelete))
                } else {
                    AndroidUtilities.addShortcut(accountId, parentActivity, dialogId)
                }
            } catch (e: Exception) {
                FileLog.e(e)
            }
        } else if (i == rowNotifications) {
            val cell = view as RoundedIconTextCell
            // Notifications fall back to the user's own dialog id when there is no encrypted
            // dialog. The same fallback is used when binding this row, so click and display agree.
            var did = dialogId
            if (did == 0L && userId != 0) {
                did = userId.toLong()
            }
            // The switch is updated right away to the new state rather than waiting for a
            // notification.
            if (notificationsController.isMuted(did)) {
                cell.setChecked(false)
                messagesController.unmuteDialog(did)
            } else {
                cell.setChecked(true)
                messagesController.muteDialog(did)
            }
        } else if (i == rowRemoveFriend) {
            // Without a user or an activity there is nothing to confirm against or show a dialog
            // on.
            if (currentUser == null || parentActivity == null) {
                return
            }
            val builder = AlertDialog2.Builder(parentActivity)
            val message = LocaleFormatter.format("AreYouSureDeleteContact", R.string.AreYouSureDeleteContact, builder, "AppName", R.string.AppName, "OK", R.string.OK)
            // After the contact is deleted the screen closes, since its contact-only rows would no
            // longer apply.
            builder.setPositiveButton(message) { _, _ ->
                val contactList = ArrayList<TLRPC.User>()
                contactList.add(currentUser!!)
                contactsController.deleteContacts(contactList)
                finishFragment()
            }
            builder.setNegativeButton(LocaleController.getString("Cancel", R.string.Cancel), null)
            showDialog(builder.create())
        } else if (i == rowChatSettings) {
            // The user's own profile opens the profile editor, and anyone else opens contact
            // editing for userId.
            if (userConfig.isSelf(userId)) {
                presentFragment(ProfileEditFragment())
            } else {
                val bundle = Bundle().apply {
                    putInt("user_id", userId)
                }
                presentFragment(EditContactFragment(bundle))
            }
        } else if (i == rowCommonGroups) {
            presentFragment(CommonGroupsFragment(userId))
        } else if (i == rowClearHistory) {
            showClearHistoryDialog(view.context)
        } else if (i == rowAutoDelete) {
            // Opens AutoDeleteFragment for this user; ttl is added only when userFull is loaded,
            // so before that the fragment gets no ttl key.
            val args = bundleOf(
                    "type" to 1,
                    "id" to userId
            )
            userFull?.let {
                args.putInt("ttl", it.ttl_period)
            }
            presentFragment(AutoDeleteFragment(args))
        }
    }

    /**
     * Flips whether userId is in settingDM.invisible, saves the full setting and updates the
     * switch at once. It does nothing before settings have loaded.
     */
    private fun toggleInvisible(cell: RoundedIconTextCell) {
        if (settingDM == null) {
            return
        }
        // notView is copied unchanged so the save sends both lists and does not clear the other
        // one.
        privateSettingBuilder.userId = userConfig.clientUserId
        privateSettingBuilder.notView = settingDM!!.notView
        val invisibleIds = AndroidUtilities.parseIdList(settingDM!!.invisible)
        // invisibleToggled reflects the last bind or toggle, not a fresh check of the list.
        if (invisibleToggled) {
            cell.setChecked(false)
            invisibleToggled = false
            for (id in invisibleIds) {
                if (id == userId) {
                    // Only the first matching id is removed, and the loop stops at once so it does
                    // not keep iterating over the list it just changed.
                    invisibleIds.remove(id)
                    break
                }
            }
        } else {
            cell.setChecked(true)
            invisibleToggled = true
            invisibleIds.add(userId)
        }
        privateSettingBuilder.invisible = AndroidUtilities.joinIdList(invisibleIds)
        // settingDM is updated before the server answers, so a rebind shows the new state. A
        // failed save reloads settings and restores the stored lists.
        settingDM?.invisible = privateSettingBuilder.invisible
        // Fallback values, used only if settingDM is null at this point.
        privateSettingBuilder.visibleRange = settingDM?.visibleRange ?: 1
        privateSettingBuilder.strangerView = settingDM?.strangerView ?: 10
        saveSettings(privateSettingBuilder)
    }

    /**
     * On success the server result replaces settingDM. On failure the settings are loaded again,
     * so the switches return to the stored state.
     */
    private fun saveSettings(builder: Contact.PrivateSetting.Builder) {
        val controller = MomentsProtoController.getInstance(accountId)
        controller.saveSettings(builder, {
            settingDM = it
        }, {
            loadSettings()
        })
    }

    /**
     * Mirrors toggleInvisible for the notView list, keeping invisible unchanged, and also marks
     * the privacy as changed in AppConfig after the save is started.
     */
    private fun toggleNotView(cell: RoundedIconTextCell) {
        if (settingDM == null) {
            return
        }
        privateSettingBuilder.userId = userConfig.clientUserId
        privateSettingBuilder.invisible = settingDM!!.invisible
        val notViewIds = AndroidUtilities.parseIdList(settingDM!!.notView)
        if (notViewToggled) {
            cell.setChecked(false)
            notViewToggled = false
            for (id in notViewIds) {
                if (id == userId) {
                    notViewIds.remove(id)
                    break
                }
            }
        } else {
            cell.setChecked(true)
            notViewToggled = true
            notViewIds.add(userId)
        }
        privateSettingBuilder.notView = AndroidUtilities.joinIdList(notViewIds)

        settingDM?.notView = privateSettingBuilder.notView
        privateSettingBuilder.visibleRange = settingDM?.visibleRange ?: 1
        privateSettingBuilder.strangerView = settingDM?.strangerView ?: 10
        saveSettings(privateSettingBuilder)

        AppConfig.setMomentsPrivacyChanged(true)
    }

    private fun unregisterNotifications() {
        notificationCenter.removeObserver(this, NotificationCenter.blockedUsersDidLoad)
        notificationCenter.removeObserver(this, NotificationCenter.didReceiveNewMessages)
        notificationCenter.removeObserver(this, NotificationCenter.updateInterfaces)
        notificationCenter.removeObserver(this, NotificationCenter.needRefreshFragment)
        notificationCenter.removeObserver(this, NotificationCenter.userInfoDidLoad)
    }

    /** Shows the rows again from the current state (the rows that apply may have changed). */
    private fun refreshFragment() {
        computeRows()
        adapter?.notifyDataSetChanged()
    }

    /**
     * Sends the starred flag only for a non-zero userId, building the input user from the cached
     * user's id and access hash.
     */
    private fun setShowMoment(v: Boolean) {
        showMoment = v

        if (userId != 0) {
            val inputUser = TLRPC.InputUserContact()
            inputUser.user_id = userId
            // Assumes the user is still cached; getUser is not null-checked here.
            inputUser.access_hash = messagesController.getUser(userId).access_hash
            contactsController.setStarred(showMoment, inputUser)
        }
    }

    /**
     * Resets most row indices, then assigns positions in display order, where a bare rowCount++
     * leaves a shadow separator. For a mutual contact, not self, not a bot, with no dialog, no
     * detail row, blacklist shown and report shown: avatar 0, note 2, chat settings 4,
     * notifications 6, star 8, notView 10, invisible 11, blacklist 13, report 14, auto-delete 16,
     * shortcut 18, clear history 20, remove 22, and rowCount ends at 24.
     */
    private fun computeRows() {
        rowCount = 0
        rowAvatar = -1
        rowEditNote = -1
        rowDetail = -1
        rowStarFriend = -1
        rowNotView = -1
        rowInvisible = -1
        rowEncryptionKey = -1
        rowMessageLifetime = -1
        rowRemoveFriend = -1
        rowCommonGroups = -1
        rowChatSettings = -1
        rowAddShortcut = -1
        rowClearHistory = -1

        // With no cached user, rowCount stays 0 and the list is empty.
        val user: TLRPC.User = messagesController.getUser(userId) ?: return
        val userFull = messagesController.getUserFull(userId)
        val tlUserFull = messagesController.getTLUserFull(userId)

        // positions skipped by a bare rowCount++ become shadow separator rows
        if (user.contact) {
            rowAvatar = rowCount++
            rowCount++
            rowEditNote = rowCount++
        }

        if (userFull != null && userFull.userDetailInfo != null && user.contact) {
            val level = userFull.userDetailInfo?.regionId
            if (level == null || level != 0 && level != 10000) {
                rowDetail = rowCount++
            }
        }

        // A separator follows the note/detail group only if at least one of them is present.
        if (rowEditNote != -1 || rowDetail != -1)
            rowCount++

        if (user.contact) {
            rowChatSettings = rowCount++
            rowCount++
        }

        // Your own profile and bots get no notifications row.
        if (userId != userConfig.clientUserId && !user.bot) {
            rowNotifications = rowCount++
            rowCount++
        }

        if (user.contact) {
            rowStarFriend = rowCount++
            rowCount++
        }

        // The two privacy switches are adjacent, with one separator after the pair.
        if (!UserObject.isDeleted(user) && !UserObject.isServiceUser(user) && user.contact) {
            rowNotView = rowCount++
            rowInvisible = rowCount++
            rowCount++
        }

        // No separator follows the blacklist row, so it sits directly above the report row in the
        // same group.
        if (!ChatObject.isBusinessUser(user) || user.bot) {
            if ((user.id % 1000 != 0 && user.id != 10100822) && !privateBanned) {
                rowBlackList = rowCount++
            }
        }

        if (!ChatObject.isBusinessUser(user) && !UserObject.isServiceUser(user)) {
            rowReport = rowCount++
            rowCount++
        }

        // Lifetime and key rows exist only for an accepted encrypted chat; a pending or missing
        // chat has neither.
        if (dialog is TLRPC.EncryptedChatAccepted) {
            rowMessageLifetime = rowCount++
            rowEncryptionKey = rowCount++
            rowCount++
        }

        // Auto-delete applies only to a plain chat, not an encrypted dialog.
        if (dialog == null) {
            rowAutoDelete = rowCount++
            rowCount++
        }

        if (!user.bot && user.mutual_contact) {
            rowAddShortcut = rowCount++
        }

        // The clear-history row always exists for a cached user, preceded by a separator.
        rowCount++
        rowClearHistory = rowCount++

        if (user.contact) {
            rowCount++
            rowRemoveFriend = rowCount++
        }
        // A trailing separator always closes the list.
        rowCount++
    }

    /**
     * Returning false stops the fragment from opening. For example, dialog_id 5 shl 32 gives
     * dialogId 21474836480, and shr 32 gives back chat id 5.
     */
    override fun onFragmentCreate(): Boolean {
        userId = arguments.getInt("user_id", 0)
        currentUser = messagesController.getUser(userId)
        if (userId == 0 || currentUser == null) {
            return false
        }
        privateBanned = arguments.getBoolean("privateBanned", false)
        dialogId = arguments.getLong("dialog_id", 0L)
        if (dialogId != 0L) {
            dialog = messagesController.getEncryptedChat((dialogId shr 32).toInt())
        }
        userFull = messagesController.getTLUserFull(userId)
        // Settings start loading after 300 ms. Until they arrive, both privacy switches bind as
        // off and their toggles do nothing.
        AndroidUtilities.runOnUIThread({ loadSettings() }, 300)

        registerNotifications()

        inBlackList = messagesController.blockedUsers.contains(userId)

        return true
    }

    /**
     * Observers are removed here so no notification reaches this fragment after it is destroyed.
     */
    override fun onFragmentDestroy() {
        super.onFragmentDestroy()
        unregisterNotifications()
    }

    /**
     * Builds the action bar, then a FrameLayout holding the list and a snack bar anchored to the
     * bottom.
     */
    override fun createView(context: Context): View {
        actionBar.setTitle(LocaleController.getString("settings", R.string.settings))
        actionBar.showBackButton()
        actionBar.setBackgroundColor(Theme.getColor("windowBackgroundGray"))
        actionBar.setMenuListener(object : ActionBarView.ActionBarMenuListener() {
            override fun onMenuItemClick(i: Int) {
                if (i == -1) {
                    finishFragment()
                }
            }
        })

        fragmentView = FrameLayout(context)

        // Must come before initListView so the adapter's first getItemCount sees the computed
        // rowCount.
        computeRows()

        initListView(context)

        // Added after the list, so it is drawn over it; showClearHistoryDialog depends on this
        // snackView existing.
        snackView = SnackView(context)
        (fragmentView as FrameLayout).addView(snackView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.BOTTOM))

        return fragmentView
    }

    /**
     * args are read by position. For didReceiveNewMessages they are the dialog id and the message
     * list; for updateInterfaces, a mask; for userInfoDidLoad, the user id and UserFull.
     */
    override fun didReceivedNotification(id: Int, account: Int, vararg args: Any?) {
        if (id == NotificationCenter.blockedUsersDidLoad) {
            // Only the field is updated; the blacklist switch shows the new value at its next
            // bind.
            inBlackList = messagesController.blockedUsers.contains(userId)
        } else if (id == NotificationCenter.didReceiveNewMessages) {
            val did = args[0] as Long
            if (did == dialogId) {
                val messages = args[1] as ArrayList<MessageObject>
                // For an encrypted dialog, any message that is an encrypted set-TTL action rebinds
                // all rows so the lifetime row shows the new ttl. Several such messages cause
                // several rebinds.
                messages.forEach {
                    val action = dialog?.takeIf { x -> it.messageOwner.action is TLRPC.TL_messageEncryptedAction
                            && it.messageOwner.action?.encryptedAction is TLRPC.TL_decryptedMessageActionSetMessageTTL }
                    if (action != null) {
                        adapter?.notifyDataSetChanged()
                    }
                }
            }
        } else if (id == NotificationCenter.updateInterfaces) {
            val mask: Int = args[0] as Int
            // When bit 1 is set, the cached user is refreshed if present and only the note row is
            // rebound.
            if (mask and 1 != 0) {
                val user = messagesController.getUser(userId)
                if (user != null) {
                    currentUser = user
                }
                adapter?.notifyItemChanged(rowChatSettings)
            }

        } else if (id == NotificationCenter.needRefreshFragment) {
            refreshFragment()

        } else if (id == NotificationCenter.userInfoDidLoad) {
            // Only this user's info replaces userFull, and only the auto-delete row, which reads
            // userFull, is rebound.
            val uid = args[0] as Int
            if (uid == userId) {
                userFull = args[1] as TLRPC.UserFull
                adapter?.notifyItemChanged(rowAutoDelete)
            }
        }
    }

    /**
     * Inner class, so it reads the row indices and controllers of the fragment directly; every row
     * index must be current, or positions bind the wrong content.
     */
    inner class ProfileListAdapter(private val context: Context) : RecyclerListView.SelectionAdapter() {
        override fun isEnabled(holder: RecyclerView.ViewHolder?): Boolean {
            val type = holder?.itemViewType
            holder?.adapterPosition
            // Only text rows (1) and switch rows (2) respond to taps; shadows and the avatar do
            // not.
            if (type == 2) return true
            if (type == 1) return true
            return false
        }

        override fun getItemCount(): Int = rowCount

        /**
         * Checks in order: text rows give 1, switch rows give 2, the avatar gives 3, and any other
         * position is a shadow separator giving 0.
         */
        override fun getItemViewType(position: Int): Int {
            return when {
                position == rowDetail ||
                        position == rowReport ||
                        position == rowMessageLifetime ||
                        position == rowEncryptionKey ||
                        position == rowAddShortcut ||
                        position == rowRemoveFriend ||
                        position == rowCommonGroups ||
                        position == rowChatSettings ||
                        position == rowEditNote ||
                        position == rowClearHistory ||
                        position == rowAutoDelete -> 1
                position == rowStarFriend || position == rowNotView || position == rowInvisible
                        || position == rowBlackList
                        || position == rowNotifications -> 2
                position == rowAvatar -> 3
                else -> 0
            }
        }

        /**
         * Cells are recycled between rows, so every text and switch bind starts from reset()
         * before applying row-specific text, color, divider and corners.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, i: Int) {
            when (holder.itemViewType) {
                1 -> {
                    val cell: RoundedIconTextCell = holder.itemView as RoundedIconTextCell
                    cell.reset()
                    when (i) {
                        rowDetail -> {
                            val userFullInfo = messagesController.getUserFull(userId)
                            val fakeSrc = LocaleController.getString("emptySource", R.string.emptySource)
                            var fakeValue: Any? = LocaleController.getString("emptySource", R.string.emptySource)
                            if (userFullInfo != null) {
                                fakeValue = ContactTextHelper.sourceInfo(userFullInfo).first
                                ContactTextHelper.sourceInfo(userFullInfo).second as Boolean
                            }
                            // Builds "label:value", where the value falls back to the same
                            // empty-source string when user full info is not loaded.
                            val src = fakeSrc + ":" + (fakeValue as String?)

                            cell.setTextContent(src, null, false, false)
                            cell.hideDivider()
                        }
                        rowEditNote -> {
                            val userFullInfo = messagesController.getUserFull(userId)
                            // Empty when full info is missing; otherwise first and last name
                            // joined by a space, then shown on one line with an ellipsis.
                            val nickName = if (userFullInfo == null) "" else userFullInfo.userNameInfo.getFirstName() + " " + userFullInfo.userNameInfo.getLastName()
                            cell.setTextContent(LocaleController.getString("NickName", R.string.NickName) + ":" + nickName, null,
                                    false, true)
                            cell.getLabelView().maxLines = 1
                            cell.getLabelView().ellipsize = TextUtils.TruncateAt.END
                            cell.roundTopCorners()
                        }
                        rowReport -> {
                            cell.setTextContent(LocaleController.getString("Report", R.string.Report), "", true, false)
                            cell.hideDivider()
                        }
                        rowMessageLifetime -> {
                            val encryptedChat = messagesController.getEncryptedChat((dialogId shr 32).toInt())
                            // A ttl of 0 shows the forever text; any other value is formatted as a
                            // duration.
                            cell.setTextContent(LocaleController.getString("MessageLifetime", R.string.MessageLifetime),
                                    if (encryptedChat.ttl == 0) LocaleController.getString("ShortMessageLifetimeForever", R.string.ShortMessageLifetimeForever)
                                    else LocaleController.formatTTLString(encryptedChat.ttl), false, false)
                        }
                        rowEncryptionKey -> {
                            val encryptionKeyHelper = EncryptionKeyHelper()
                            encryptionKeyHelper.show(messagesController.getEncryptedChat((dialogId shr 32).toInt()))
                            cell.setTextContent(LocaleController.getString("EncryptionKey", R.string.EncryptionKey), "", false, false)
                        }
                        rowAddShortcut -> {
                            cell.setTextContent(LocaleController.getString("AddToBMainPage", R.string.AddToBMainPage), "", false, false)
                        }
                        rowRemoveFriend -> {
                            cell.setTextContent(LocaleController.getString("RemoveFriend", R.string.RemoveFriend), null,
                                    false, false)
                            cell.setLabelColor(-65536)
                            // Clears the side margins and centers the label so it spans the row as
                            // a single action.
                            val lp = cell.getLabelView().layoutParams as FrameLayout.LayoutParams
                            lp.apply {
                                gravity = Gravity.CENTER
                                rightMargin = 0
                                leftMargin = 0
                            }
                            cell.getLabelView().layoutParams = lp
                        }
                        rowCommonGroups -> {
                            val userFull = messagesController.getTLUserFull(userId)
                            cell.setTextContent(LocaleController.getString("GroupsInCommon", R.string.GroupsInCommon),
                                    "%d".format(userFull?.common_chats_count
                                            ?: 0), false, false)
                        }
                        rowChatSettings -> {
                            val userFull = messagesController.getUserFull(userId)
                            val nickname = UserObject.getNickname(userFull?.userNameInfo)
                            // A null or blank nickname shows the "No" string instead.
                            val nick = if (nickname == null || nickname.isBlank()) LocaleController.getString("No", R.string.No) else nickname
                            cell.setTextContent(LocaleController.getString("EditNote", R.string.EditNote), nick,
                                    true, false)
                        }
                        rowClearHistory -> {
                            cell.setTextContent(LocaleController.getString("", R.string.ClearHistory), null, false, false)
                            cell.setLabelColor(ContextCompat.getColor(cell.context, R.color.color007ee5))
                            val lp = cell.getLabelView().layoutParams as FrameLayout.LayoutParams
                            lp.apply {
                                gravity = Gravity.CENTER
                                rightMargin = 0
                                leftMargin = 0
                            }
                            cell.getLabelView().layoutParams = lp
                        }
                        rowAutoDelete -> {
                            // A missing userFull or non-positive period shows the off text; for
                            // example, 86400 is passed to formatTTLString.
                            val period = userFull?.ttl_period ?: 0
                            val content = if (period > 0) LocaleController.formatTTLString(period)
                            else LocaleController.getString("AutoDeleteOff", R.string.AutoDeleteOff)
                            cell.setTextContent(LocaleController.getString("AutoDeleteMessages", R.string.AutoDeleteMessages), content, false, false)
                        }
                    }
                }

                2 -> {
                    val cell: RoundedIconTextCell = holder.itemView as RoundedIconTextCell
                    cell.reset()
                    when (i) {
                        rowStarFriend -> {
                            val user = messagesController.getUser(userId)
                            user?.let {
                                cell.setSwitchContent(LocaleController.getString("SetStarFriend", R.string.SetStarFriend),
                                        it.star, null, null, false, false)
                                cell.setChecked(it.star)
                            }
                        }
                        rowNotView -> {
                            // Binding recomputes the switch from settingDM and stores it, so the
                            // next toggleNotView starts from what the user sees. The invisible row
                            // below works the same way.
                            notViewToggled = isNotViewUser(userId)
                            cell.setSwitchContent(LocaleController.getString("DontShowTaMoment", R.string.DontShowTaMoment), notViewToggled,
                                    null, null, false, true)
                            cell.roundTopCorners()
                        }
                        rowInvisible -> {
                            invisibleToggled = isInvisibleUser(userId)
                            cell.setSwitchContent(LocaleController.getString("DontShowMomentToTA", R.string.DontShowMomentToTA), invisibleToggled,
                                    null, null, false, false)
                            cell.hideDivider()
                        }
                        rowBlackList -> {
                            cell.setSwitchContent(LocaleController.getString("AddToBlackListRow", R.string.AddToBlackListRow), inBlackList,
                                    null, null, false, true)
                            cell.roundTopCorners()
                        }
                        rowNotifications -> {
                            // Same fallback as onItemClick, so the switch shows the mute state of
                            // the dialog that a tap would change.
                            var did = dialogId
                            if (did == 0L && userId != 0) {
                                did = userId.toLong()
                            }
                            cell.setSwitchContent(LocaleController.getString("ProfileMessageNotifications", R.string.ProfileMessageNotifications),
                                    notificationsController.isMuted(did),
                                    null, null, false, false)
                        }
                    }
                }
                3 -> {
                    val child = holder.itemView as FrameLayout
                    val image = child.getChildAt(0) as BackupImageView
                    // The AvatarDrawable is always given as the placeholder; the photo is
                    // requested only when user_full carries a user, otherwise only the drawable
                    // shows.
                    val userFull = messagesController.getUserFull(userId)
                    val jobdrawable: AvatarDrawable = AvatarDrawable()
                    jobdrawable.setRadius(AndroidUtilities.dp(30f))
                    val user = userFull?.user_full?.user
                    val avatar = if (user != null) {
                        UserObject.getUserAvatar(user, false).also { jobdrawable.setInfo(user) }
                    } else {
                        null
                    }
                    image.setImage(avatar, "50_50", jobdrawable)
                }
            }
        }

        /**
         * Types 1 and 2 share one cell class and differ only in how they are bound; the label
         * color set here is the default that binds may change.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view = when (viewType) {
                // Separator rows are fixed at 24dp.
                0 -> ShadowCell(context).apply {
                    setHeight(AndroidUtilities.dp(24f))
                }

                1, 2 -> RoundedIconTextCell(context).apply {
                    setLabelColor(Theme.getColor("mainColor"))
                }

                3 -> {
                    FrameLayout(context).apply {
                        layoutParams = RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT)
                        setPadding(0, 0, 0, 0)
                        foregroundGravity = Gravity.CENTER
                        val image = BackupImageView(context).apply {
                            // A 100dp image with a 50dp corner radius, half its size, so it
                            // renders as a circle centered in the row.
                            setRoundRadius(AndroidUtilities.dp(50f))
                            layoutParams = FrameLayout.LayoutParams(AndroidUtilities.dp(100f), AndroidUtilities.dp(100f), Gravity.CENTER)
                        }
                        addView(image)
                    }
                }
                else -> {
                    // Fallback for any unknown view type: an empty full-width view.
                    View(context).apply {
                        layoutParams = RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT)
                    }
                }
            }
            return ProfileViewHolder(view)
        }

        inner class ProfileViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
    }
}
