/*
 * Carries out the user's actions on one account's chat list: marking read or unread, muting,
 * pinning, archiving, leaving, deleting and clearing dialogs, and opening the member, group and
 * secret-chat screens. Most actions first show a confirmation alert built on the parent activity
 * of baseFragment. On OK they call into messagesController, notificationsController or
 * messagesStorage, or post a notification. After an action completes, the listener gets a callback
 * and notifyDialogsChanged posts the reload and interface-update notifications so the lists
 * redraw. setBaseFragment has to be called before any alert can appear, and getInstance hands out
 * one instance per account index.
 */
package org.normebex.messenger

import android.content.DialogInterface
import android.os.Bundle
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import org.normebex.tgnet.TLObject
import org.normebex.tgnet.TLRPC
import org.normebex.ui.ChatActivity
import org.normebex.ui.ContactsActivity
import org.normebex.ui.GroupCreateActivity
import org.normebex.ui.ActionBar.AlertDialog2
import org.normebex.ui.ActionBar.BaseFragment
import org.normebex.ui.ActionBar.Theme
import org.normebex.ui.Cells.CheckBoxCell2
import org.normebex.ui.components.AlertsCreator
import org.normebex.ui.components.CheckBoxSquare
import org.normebex.ui.components.LayoutHelper
import x260ky.m720gs.a2m0t.wz00h.R

/**
 * Created only through getInstance; num is passed on to AccountAccessor.
 */
class DialogActionsController private constructor(num: Int) : AccountAccessor(num) {

    /********************************* fields *********************************/

    private var listener: ChatListener? = null
    /**
     * Upper bound on pinned dialogs; setPinned compares it with the current pinned count plus the
     * selection size and also prints it in the limit alert.
     */
    private val maxPinnedDialogs = 18
    /**
     * Supplies the activity for every alert and the showDialog call; while it is null those alerts
     * are never shown, and archiveDialogs needs it set.
     */
    private var baseFragment: BaseFragment? = null


    /********************************* logic *********************************/

    fun setBaseFragment(d: BaseFragment?) {
        // Stored as given; each alert built later takes its activity from whichever fragment is
        // set at that moment.
        baseFragment = d
    }

    fun setListener(listener: ChatListener) {
        // Only one listener is kept and a second call replaces it; every callback is made through
        // a null check, so actions still run with no listener set.
        this.listener = listener
    }

    fun markDialogRead(dialogId: Long, folderId: Int) {
        // The id of the dialog's newest cached message becomes the read position; with no cached
        // message it falls back to 0.
        val lastMessage = messagesController.dialogMessage[dialogId]
        val readMessageId = lastMessage?.getId() ?: 0

        messagesController.markDialogAsRead(dialogId, readMessageId, readMessageId, Integer.MIN_VALUE, true, false, 0, true)

        var mentionsCount = 0
        // Linear search of the folder's list for the same id, to take its mention count and drop
        // the manual unread mark; a dialog not in that folder leaves the count at 0.
        val dialogs = messagesController.getDialogs(folderId)
        if (dialogs != null) {
            for (i  in 0..<dialogs.size) {
                val dialog = dialogs[i]
                if (dialog.id == dialogId) {
                    mentionsCount = dialog.unread_mentions_count
                    dialog.unread_mark = false
                    break
                }
            }
        }

        // With a count of 0 the mentions request is still sent, with limit 0.
        loadRecentMessages(mentionsCount, dialogId)
    }

    fun markDialogsRead(selects: ArrayList<Long>, folderId: Int) {
        // Each dialog runs the full single-dialog path, so each sends its own mentions request;
        // the listener and the reload follow once for the whole batch.
        selects.forEach { markDialogRead(it, folderId) }
        listener?.onResume()
        notifyDialogsChanged()
   }

    /**
     * Sets the unread flag on each id with no message pointer; the batch ends with one onPause
     * callback and one reload.
     */
    fun markDialogsUnread(selects: ArrayList<Long>) {
        selects.forEach { dialogId ->
            messagesController.markDialogAsUnread(dialogId, null, 0)
        }
        listener?.onPause()
        notifyDialogsChanged()
    }

   fun muteDialog(dialogId: Long){
       // setMuted toggles, so this mutes only a dialog that is not muted yet and unmutes one that
       // is; refresh true makes it call onStop and reload.
       setMuted(dialogId, true)
   }

    fun setMuted(dialogId: Long, refresh: Boolean) {
        // Branches on the current state, so a muted dialog is unmuted. Muting stores notify state
        // 2 and dialog flags 1, sets mute_until to Int.MAX_VALUE on the cached dialog, sends the
        // setting to the server and removes shown notifications.
        if (!messagesController.isDialogMuted(dialogId)) {
            notifyConfig.setNotifyState(dialogId, 2)
            messagesStorage.setDialogFlags(dialogId, 1)
            messagesController.dialogsDict[dialogId]?.let {
                it.notify_settings = TLRPC.NotifySettings().apply {
                    mute_until = Int.MAX_VALUE
                }
            }
            notificationsController.updateServerNotificationsSettings(dialogId)
            notificationsController.removeNotificationsForDialog(dialogId)
        } else {
            // Unmuting stores state 0 and flags 0 and replaces the cached settings with a fresh
            // default object; notifications removed earlier are not brought back.
            notifyConfig.setNotifyState(dialogId, 0)
            messagesStorage.setDialogFlags(dialogId, 0)
            messagesController.dialogsDict[dialogId]?.notify_settings = TLRPC.NotifySettings()
            notificationsController.updateServerNotificationsSettings(dialogId)
        }

        // Batch callers pass false and refresh once at the end, as setMutedDialogs does.
        if (refresh) {
           listener?.onStop()
            notifyDialogsChanged()
        }
   }

    private fun setArchived(archive: Boolean, folderId: Int, selects: ArrayList<Long>) {
       // The copy is what the listener receives, a list separate from the one handed to
       // addDialogsToFolder.
       val dialogs = ArrayList(selects)
       // The target folder is 1 when archiving and 0 otherwise.
       messagesController.addDialogsToFolder(selects, if (archive) { 1 } else { 0 }, -1, null, 0)

       // Archiving reports the moved ids through onIdsChanged; restoring only calls onStart.
       if (archive) {
            listener?.onIdsChanged(dialogs)
            notifyDialogsChanged()
       } else {
           listener?.onStart()
           notifyDialogsChanged()
       }
    }

    fun setMutedDialogs(dialogs: List<Long>?){
        // Null is a no-op: no listener call and no reload.
        if (dialogs == null) return
        dialogs.forEach {
            // Each dialog is toggled with refresh off, so any already muted ones in the list get
            // unmuted; one onStop and one reload follow the loop.
            setMuted(it, false)
        }
        listener?.onStop()
        notifyDialogsChanged()
    }

    private fun hideDialog(dialog: TLRPC.Dialog2) {
        // Posts the delete request with the dialog id and false flags rather than calling
        // messagesController, leaving the removal to whatever observes needDeleteDialog.
        notificationCenter.postNotificationName(NotificationCenter.needDeleteDialog, dialog.id, false, null, false)
    }

    private fun leaveDialog(dialog: TLRPC.Dialog2) {
        // Splits the 64-bit id: lower_id is the low 32 bits and high_id the sign-extended high 32
        // bits. Id -123 gives -123 and -1, a chat, while id 42 gives 42 and 0, a user.
        val lower_id = dialog.id.toInt()
        val high_id = (dialog.id shr 32).toInt()
        // A high half of 1 is excluded from both the chat case and the user case.
        val isChat = lower_id < 0 && high_id != 1
        val user = if (lower_id != 0 && high_id != 1 && lower_id > 0) messagesController.getUser(lower_id) else null
        val isBot = user != null && user.bot
        if (isChat) {
            val chat = messagesController.getChat(-dialog.id.toInt())
            // A chat the user is no longer in is only deleted; otherwise the user removes their
            // own account from it through deleteUserFromChat.
            if (chat != null && ChatObject.isNotInChat(chat)) {
                messagesController.deleteDialog(dialog.id, 0)
            }
            else {
                val me = messagesController.getUser(userConfig.getClientUserId())
                messagesController.deleteUserFromChat(-dialog.id.toInt(), me, null)
            }
        } else {
            messagesController.deleteDialog(dialog.id, 0)
        }
        // Bots are blocked after their dialog is deleted.
        if (isBot) {
            messagesController.blockUser(dialog.id.toInt())
        }
        // On tablets closeChats is posted for this id so an open chat pane is closed as well.
        if (AndroidUtilities.isTablet()) {
            notificationCenter.postNotificationName(NotificationCenter.closeChats, dialog.id)
        }
    }

    fun showLeaveOrDeleteDialogs(dialogs: List<Long>) {
        var hasChat = false
        var hasChannel = false

        // Each id is checked twice: by its bits for hasChat and by its cached dialog for
        // hasChannel; ids not in dialogsDict can only set hasChat.
        for (it in dialogs) {
            if (it.toInt() < 0 && (it shr 32).toInt() != 1) {
                hasChat = true
            }
            val dialog = messagesController.dialogsDict[it]
            if (dialog != null && DialogUtils.isChannelDialog(dialog)) {
                hasChannel = true
            }
        }

        val builder = AlertDialog2.AlertDialogBuilder(baseFragment?.getParentActivity())
        builder.setTitle(
            LocaleController.getString("AppName", R.string.AppName)
        )
        // A selection of only channels gets the leave-channel text and only chats the
        // delete-and-exit text; a mix, or neither, gets the generic delete text.
        if (hasChannel && !hasChat) {
            builder.setMessage(LocaleController.getString("ChannelLeaveAlert", R.string.ChannelLeaveAlert))
        } else if (!hasChannel && hasChat) {
            builder.setMessage(LocaleController.getString("AreYouSureDeleteAndExit", R.string.AreYouSureDeleteAndExit))
        } else {
            builder.setMessage(LocaleController.getString("AreYouSureDeleteThisChat", R.string.AreYouSureDeleteThisChat))
        }

        // Any channel in the selection sends every selected dialog, chats included, down the hide
        // path; only a selection with no channel uses leaveDialog per dialog. Ids missing from
        // dialogsDict are skipped in both.
        if (hasChannel) {
            builder.setPositiveButton(LocaleController.getString("OK", R.string.OK)) { _, _ ->
                dialogs.forEach{ dialogId ->
                    val dialog = messagesController.dialogsDict[dialogId] ?: return@forEach
                    hideDialog(dialog)
                }
                listener?.onDismiss()
                notifyDialogsChanged()
            }
        } else {
            builder.setPositiveButton(LocaleController.getString("OK", R.string.OK)) { _, _ ->
                dialogs.forEach{ dialogId ->
                    val dialog = messagesController.dialogsDict[dialogId] ?: return@forEach
                    leaveDialog(dialog)
                }
                listener?.onReset()
                notifyDialogsChanged()
            }
        }

        // Cancel still calls onRefresh and reloads, unlike most confirmations here, whose cancel
        // does nothing.
        builder.setNegativeButton(
            LocaleController.getString("Cancel", R.string.Cancel)
        ) { dialog: DialogInterface?, which: Int ->
            listener?.onRefresh()
            notifyDialogsChanged()
        }
        baseFragment?.showDialog(builder.create())
    }

    fun showLeaveDialog(selectedDialog: Long, revoke: Boolean) {
        // Returns silently when the dialog is not cached.
        val dialog = messagesController.dialogsDict[selectedDialog] ?: return

        // Starts from the channel-dialog check, then stays true only for a channel that is not a
        // megagroup; megagroups take the group texts and the group branch.
        var isChat = DialogUtils.isChannelDialog(dialog)
        if (isChat) {
            isChat = false
            val chat = messagesController.getChat(-dialog.id.toInt())
            if ((chat == null || !chat.megagroup) &&
                ChatObject.isChannel(chat)) {
                isChat = true
            }
        }

        val builder = AlertDialog2.AlertDialogBuilder(baseFragment?.getParentActivity())
        builder.setTitle(
            LocaleController.getString("AppName", R.string.AppName)
        )
        // Four texts: revoke picks the delete or disband text, otherwise the leave text, for
        // channels and groups respectively.
        if (isChat) {
            builder.setMessage(if (revoke) {
                LocaleController.getString("ChannelDeleteAlert", R.string.ChannelDeleteAlert)
            } else {
                LocaleController.getString("ChannelLeaveAlert", R.string.ChannelLeaveAlert)
            })
        } else {
            builder.setMessage(if (revoke) {
                LocaleController.getString("DisbandGroupHint", R.string.DisbandGroupHint)
            } else {
                LocaleController.getString("AreYouSureDeleteAndExit", R.string.AreYouSureDeleteAndExit)
            })
        }

        if (isChat) {
            builder.setPositiveButton(
                LocaleController.getString("OK", R.string.OK)
            ) { _: DialogInterface?, _: Int ->
                notificationCenter.postNotificationName(NotificationCenter.needDeleteDialog, dialog.id, false, null, revoke)
                if (AndroidUtilities.isTablet()) {
                    notificationCenter.postNotificationName(NotificationCenter.closeChats, dialog.id)
                }
                // Only this branch closes the chat on tablets and removes the dialog from
                // allDialogs right away; the group branch only posts the notification.
                messagesController.allDialogs.remove(dialog)
                listener?.onDismiss()
                notifyDialogsChanged()
            }
        } else {
            builder.setPositiveButton(LocaleController.getString("OK", R.string.OK)) { _: DialogInterface?, _: Int ->
                notificationCenter.postNotificationName(NotificationCenter.needDeleteDialog, dialog.id, false, null, revoke)
                listener?.onReset()
                notifyDialogsChanged()
            }
        }

        builder.setNegativeButton(
            LocaleController.getString("Cancel", R.string.Cancel)
        ) { dialog: DialogInterface?, which: Int ->
            ignoreDialogClickY(dialog, which)
        }
        baseFragment?.showDialog(builder.create())
    }

    fun showClearHistoryDialog(selects: ArrayList<Long>?) {
        if (selects == null) return

        var isChat = false

        // The loop stops at the first chat id, so isChat ends true if any selected id is a chat
        // and false otherwise.
        for (it in selects) {
            val lower_id = it.toInt()
            val high_id = (it shr 32).toInt()
            isChat = lower_id < 0 && high_id != 1
            if (isChat) break
        }

        var checks = false
        for (i  in 0..<selects.size) {
            // Ids not in dialogsDict are skipped; a dialog with no peer gets one resolved from the
            // low 32 bits of its id, and is skipped if that still yields null.
            val dialog = messagesController.dialogsDict[selects[i]] ?: continue

            if (dialog.peer == null) {
                dialog.peer = messagesController.getPeer(selects[i].toInt())
            }
            if (dialog.peer == null) continue

            val user = messagesController.getUser(dialog.peer.user_id)

            val chat = messagesController.getChat(DialogUtils.toChatId(selects[i]))
            // The checkbox is offered once any dialog is none of these: a chat with loaded full
            // info, the own user, the reply user or a service user.
            val toppedOrBotUser = chat != null && messagesController.getChatFull(chat.id) != null ||
                    UserObject.isUserSelf(user) ||
                    UserObject.isReplyUser(user) ||
                    UserObject.isServiceUser(user)

            if (!toppedOrBotUser) {
                checks = true
                break
            }
        }

        val builder = AlertDialog2.AlertDialogBuilder(baseFragment?.getParentActivity())
        builder.setTitle(
            LocaleController.getString("AppName", R.string.AppName)
        )

        // The cell exists in every case so the OK handler can read it; when it was never added to
        // the alert, the user had no way to change it.
        val cell = CheckBoxCell2(baseFragment?.getParentActivity())
        // Selections containing a chat never get the checkbox.
        if (isChat) {
            builder.setMessage(
                LocaleController.formatString("AreYouSureClearHistory", R.string.AreYouSureClearHistory)
            )
        } else {
            builder.setMessage(
                LocaleController.getString("AreYouSureClearHistory", R.string.AreYouSureClearHistory)
            )

            if (checks) {
                val frameLayout  : FrameLayout = FrameLayout(baseFragment?.getParentActivity()!!)

                cell.setBackgroundDrawable( Theme.getSelectorDrawable(false))
                cell.setText(
                    LocaleController.getString(
                        "DeleteForBothSide",
                        R.string.DeleteForBothSide
                    )
                )
                // Padding is mirrored for text direction: the wider 16dp side is on the left in
                // RTL and on the right otherwise.
                cell.setPadding(
                    if ((LocaleController.isRTL)) AndroidUtilities.dp(16f) else AndroidUtilities.dp(8f),
                    0,
                    if ((LocaleController.isRTL)) AndroidUtilities.dp(8f) else AndroidUtilities.dp(16f),
                    0
                )
                // A click toggles the cell with animation; nothing reads the state until OK.
                cell.setOnClickListener { v ->
                    cell.setChecked(!cell.isChecked, true)
                }
                frameLayout.addView(
                    cell, LayoutHelper.createFrame(
                        -1,
                        48,
                        Gravity.TOP or Gravity.LEFT
                    )
                )
                builder.setView(frameLayout)
            }
        }

        // OK only reports the checkbox state to onStateChanged and reloads; the history itself is
        // not touched here.
        builder.setPositiveButton(LocaleController.getString("OK", R.string.OK)) { _: DialogInterface?, _: Int ->
            val check = cell.isChecked
            listener?.onStateChanged(check)
            notifyDialogsChanged()
        }

        builder.setNegativeButton(
            LocaleController.getString("Cancel", R.string.Cancel)
        ) { _: DialogInterface?, _: Int -> }
        baseFragment?.showDialog(builder.create())
    }

    fun showChannelAddMembers(baseFragment: BaseFragment, chat: TLRPC.Chat?, chatFull: TLRPC.ChatFull?) {
        val chat = chat ?: return
        // The reload is posted before the picker opens, and only when a chat was given.
        notifyDialogsChanged()

        val args = Bundle()
        args.putBoolean("onlyUsers", true)
        args.putBoolean("destroyAfterSelect", true)
        args.putBoolean("returnAsResult", true)
        args.putBoolean("needForwardCount", false)
        args.putString("selectAlertString", LocaleController.getString("ChannelAddTo", R.string.ChannelAddTo))
        val fragment = ContactsActivity(args)

        // For each picked user, param, when present, is parsed with Utilities.parseInt as the
        // forward count, otherwise 0, and the user is added to chat.id.
        fragment.setDelegate { user, param, _ ->
            val fwd_id = if (param != null) Utilities.parseInt(param).toInt() else 0
            messagesController.addUserToChat(chat.id, user, null, fwd_id, null, baseFragment)
        }

        val contactsMap = HashMap<Int, TLRPC.ChatParticipant>()
        // Participants are keyed by user id, so duplicates collapse; a missing chatFull or an
        // empty list leaves the map empty.
        val participants = chatFull?.participants?.participants
        if ((participants?.isNotEmpty()) == true) {
            participants.forEach {
                contactsMap[it.user_id] = it
            }
        }

        val contactsMapOut = HashMap<Int, TLRPC.User>()
        // Each participant id is mapped to its cached User for setIgnoreUsers; participants 5 and
        // 9 give {5: user 5, 9: user 9}.
        contactsMap.keys.forEach { key ->
            val user = messagesController.getUser(key)
            contactsMapOut[key] = user
        }

        fragment.setIgnoreUsers(contactsMapOut)
        baseFragment.presentFragment(fragment)
    }

    fun addMembersToGroup(baseFragment: BaseFragment, chat: TLRPC.Chat?, chatFull: TLRPC.ChatFull?) {
        val args = Bundle()
        // chatId is 0 when chat is null; non-channels open the picker with single selection.
        args.putInt("chatType", 4)
        args.putInt("chatId", chat?.id ?: 0)
        args.putBoolean("addToGroup", true)
        args.putBoolean("singleSelect", !ChatObject.isChannel(chat))
        val fragment = GroupCreateActivity(args)
        fragment.setMessageSyncDelegate { ids, add_fwd, fullChat ->
            val result = ArrayList<TLRPC.InputUser?>()
            // Every picked id becomes an InputUser; null or empty ids give an empty list.
            if (ids != null && ids.size != 0) {
                for (i in 0..<ids.size) {
                    val inputUser = messagesController.getUser(ids[i])
                    result.add(messagesController.getInputUser(inputUser))
                }
            }
            // Groups also pass the first picked user as the single user, while channels pass null:
            // picking 7 and 8 for a group sends two InputUsers plus user 7.
            val user = if (!ChatObject.isChannel(chat)) {
                if ((ids == null || ids.isEmpty())) null else messagesController.getUser(ids[0])
            } else {
                null
            }

            messagesController.addUsersToChat(chat?.id ?: 0, user, result, fullChat, 0, null, add_fwd, baseFragment, 0)
        }
        baseFragment.presentFragment(fragment)
        // onEnterSelection and the reload fire as soon as the picker opens, before anyone is
        // picked.
        listener?.onEnterSelection()
        notifyDialogsChanged()
    }

    fun startSecretChat(user: TLRPC.User?, baseFragment: BaseFragment) {
        val user = user ?: return
        // A null user and the account's own user are ignored without feedback.
        if (user.id == userConfig.getClientUserId()) return
        val encId = messagesController.getEncryptedChatId(user.id)
        // A non-zero encrypted chat id is opened directly if checkCanOpenChat agrees; with 0 the
        // user confirms before a new secret chat is started.
        if (encId != 0) {
            val args = Bundle()
            args.putInt("enc_id", encId)
            if (messagesController.checkCanOpenChat(args, baseFragment)) {
                notifyDialogsChanged()
                baseFragment.presentFragment(ChatActivity(args))
            }
        }
        else {
            val builder = AlertDialog2.AlertDialogBuilder(baseFragment.getParentActivity())
            builder.setMessage(
                LocaleController.getString("AreYouSureSecretChat", R.string.AreYouSureSecretChat)
            )
            builder.setTitle(
                LocaleController.getString("AppName", R.string.AppName)
            )
            // On OK the user is read again by id and the reload waits for the start callback.
            builder.setPositiveButton(
                LocaleController.getString("OK", R.string.OK)
            ) { _: DialogInterface?, _: Int ->
                messageManager.startSecretChat(
                    baseFragment.getParentActivity(),
                    messagesController.getUser(user.id)
                ) { _ ->
                    notifyDialogsChanged()
                }
            }
            // Cancel has a null listener, so it only closes the alert.
            builder.setNegativeButton(
                LocaleController.getString("Cancel", R.string.Cancel), null
            )
            baseFragment.showDialog(builder.create())
        }
    }

    fun createGroupWithUsers(selectedUserId: ArrayList<Int>, baseFragment: BaseFragment) {
        val args = Bundle()
        // The ids go in unchanged; the selection is cleared and the lists reloaded right after the
        // screen opens.
        args.putIntegerArrayList("ids", selectedUserId)
        args.putBoolean("IsSupperGroup", true)
        baseFragment.presentFragment(GroupCreateActivity(args))
        listener?.onSelectionCleared()
        notifyDialogsChanged()
    }

    fun unpinSelectedDialogs(selects: ArrayList<Long>) {
        setPinned(false, selects)
    }

    fun pinSelectedDialogs(selects: ArrayList<Long>) {
        setPinned(true, selects)
    }

    fun setPinned(pin: Boolean, selects: ArrayList<Long>) {
        if (pin) {
            val pinnedCount =messagesController.getPinnedDialogsCount()
            // The whole selection counts toward the limit even if some are already pinned: with 16
            // pinned and 3 selected, 19 exceeds 18, so nothing is pinned and only the alert shows.
            // Unpinning never checks the limit.
            if (selects.size + pinnedCount > maxPinnedDialogs) {
                val builder = AlertDialog2.AlertDialogBuilder(baseFragment?.getParentActivity())
                builder.setMessage(
                    LocaleController.formatString("PinLimitError", R.string.PinLimitError, maxPinnedDialogs)
                )
                builder.setPositiveButton(LocaleController.getString("OK", R.string.OK)) { _: DialogInterface?, _: Int -> }
                baseFragment?.showDialog(builder.create())
                return
            }
        }
        selects.forEach {
            // Every id must be cached in dialogsDict; a missing one throws NullPointerException.
            val dialog : TLRPC.Dialog2 = messagesController.dialogsDict[it]!!
            val pinned = dialog.pinned
            // Dialogs already in the requested state are skipped, so pinDialog only receives real
            // changes, with !pinned as the new state.
            if ((pin && pinned) || (!pin && !pinned)) return@forEach
            messagesController.pinDialog(it, !pinned, null, 0)
        }
        // onAttach and the reload run after the loop even when every dialog was skipped.
        listener?.onAttach()
        notifyDialogsChanged()
    }

    fun archiveDialogs(folderId: Int, selects: ArrayList<Long>) {
        val dialogs = ArrayList(selects)
        // Premium and free accounts check separate limits against the selection size and show
        // different alerts; either way a reload is posted first and nothing is archived.
        if (baseFragment!!.getUserConfig().isPremium()) {
            if (baseFragment!!.getMessagesController().isArchivePremiumLimitReached(dialogs.size)) {
                notifyDialogsChanged()
                AlertsCreator.showSimpleAlert(accountId, baseFragment, LocaleController.getResString(R.string.PremiumDialogArchivePremium))
                return
            }
        } else if (baseFragment!!.getMessagesController().isArchiveLimitReached(dialogs.size)) {
            notifyDialogsChanged()
            AlertsCreator.showSimpleAlert(baseFragment, LocaleController.getResString(R.string.PremiumDialogArchive))
            return
        }
        // Only a selection under the limit reaches the folder move.
        setArchived(true, folderId, dialogs)
        return
    }

    fun unarchiveDialogs(folderId: Int, selects: ArrayList<Long>) {
        val dialogs = ArrayList(selects)
        setArchived(false, folderId, dialogs)
    }

    private fun ignoreDialogClickY(dialog: DialogInterface?, which: Int) {

    }

    fun showDeleteDialogs(selects: ArrayList<Long>) {
        // Delegates straight to the leave-or-delete flow, not to showDeleteConfirm.
        showLeaveOrDeleteDialogs(selects)
    }

    fun showDeleteConfirm(selects: ArrayList<Long>?, selectAds: ArrayList<TLRPC.AdItem>?) {
        // Returns only when both lists are null or empty; one non-empty list is enough to
        // continue.
        if ((selects?.isEmpty() ?: true) && (selectAds?.isEmpty() ?: true)) return

        // Both inputs are copied, so the OK handler passes on lists that the caller's later
        // changes do not reach.
        val selects = if (selects == null) { ArrayList() } else { ArrayList(selects) }
        val selectAds = if (selectAds == null) { ArrayList() } else { ArrayList(selectAds) }

        val builder = AlertDialog2.AlertDialogBuilder(baseFragment?.getParentActivity())
        builder.setTitle(
            LocaleController.getString("AppName", R.string.AppName)
        )

        // Flags
        var needBlockBot = false
        // userId stays 0 unless the single dialog is a bot, so blocking needs both a bot and the
        // ticked checkbox.
        var userId = 0
        var needDeleteBoth = false

        // The checkbox path is only for exactly one dialog and no ads; the id is split into its
        // low and high 32 bits as in leaveDialog.
        if (selects != null && selects.size == 1 && (selectAds?.isEmpty() ?: true)) {
            val dialogId = selects[0]
            val lower_id = dialogId.toInt()
            val high_id = (dialogId shr 32).toInt()
            val user = if (lower_id != 0 && high_id != 1 && lower_id > 0) messagesController.getUser(lower_id) else null
            val isBot = user?.bot == true

            // A bot always gets the checkbox; any other user gets it only if not deleted. Other
            // single dialogs, chats included, get the plain confirmation text.
            if (user != null && (isBot || !UserObject.isDeleted(user) && lower_id != 0)) {
                if (isBot) {
                    userId = lower_id
                }

                val checkBoxRow = LinearLayout(baseFragment?.getParentActivity())
                checkBoxRow.orientation = LinearLayout.HORIZONTAL

                /******************************************* delete for other side checkBox *******************************************/
                val checkBox: CheckBoxSquare  = CheckBoxSquare(baseFragment?.getParentActivity())
                checkBoxRow.addView(
                    checkBox,
                    LayoutHelper.createLinearWithMargins(
                        /* width = */ 16,
                        /* height = */ 16,
                        /* gravity = */ Gravity.CENTER_VERTICAL,
                        /* leftMargin = */ 0,
                        /* topMargin = */ 0,
                        /* rightMargin = */ 7,
                        /* bottomMargin = */ 0
                    )
                )

                /********************************* text next to check box ************************************/
                val textView = TextView(baseFragment?.getParentActivity())
                checkBoxRow.addView(
                    textView,
                    LayoutHelper.createLinear(
                        /* width = */ LayoutHelper.WRAP_CONTENT,
                        /* height = */ LayoutHelper.WRAP_CONTENT,
                        /* gravity = */ Gravity.CENTER_VERTICAL
                    )
                )


                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
                textView.setTextColor(Theme.getColor("dialogTextBlack"))
                textView.text = if (isBot) {
                    LocaleController.getString("BlockBot", R.string.BlockBot)
                } else {
                    LocaleController.getString("DeleteForBothSide", R.string.DeleteForBothSide)
                }

                val checkBoxContainer = FrameLayout(baseFragment?.getParentActivity()!!)
                checkBoxContainer.addView(
                    checkBoxRow,
                    LayoutHelper.createFrameWithMargins(
                        /* width = */ LayoutHelper.WRAP_CONTENT,
                        /* height = */ -2f,
                        /* gravity = */ Gravity.CENTER_HORIZONTAL,
                        /* leftMargin = */ 0f,
                        /* topMargin = */ 0f,
                        /* rightMargin = */ 0f,
                        /* bottomMargin = */ 20f
                    )
                )
                // Clicking anywhere in the container flips whichever flag matches the label; the
                // OK handler reads that flag, and the square only mirrors it.
                checkBoxContainer.setOnClickListener { v: View? ->
                    if (isBot) {
                        needBlockBot = !needBlockBot
                        checkBox.setChecked(needBlockBot, true)
                    } else {
                        needDeleteBoth = !needDeleteBoth
                        checkBox.setChecked(needDeleteBoth, true)
                    }
                }

                builder.setView(checkBoxContainer)
                // With a checkbox the title becomes the question and no message is set.
                builder.setTitle(
                    LocaleController.getString("AreYouSureDeleteThisDialog", R.string.AreYouSureDeleteThisDialog)
                )

            } else {
                builder.setMessage(LocaleController.getString("ConfirmDeleteSingleDialog", R.string.ConfirmDeleteSingleDialog))
            }
        } else {
            // The count covers both lists: 2 dialogs and 1 ad give 3 in the text.
            val selectsSize = selects?.size ?: 0
            val selectAdsSize = selectAds?.size ?: 0
            builder.setMessage(
                LocaleController.formatString("ConfirmDeleteMoreDialog", R.string.ConfirmDeleteMoreDialog, selectsSize + selectAdsSize)
            )
        }

        builder.setPositiveButton(
            LocaleController.getString("Delete", R.string.Delete)
        ) { dialog: DialogInterface?, which: Int ->
            if (needBlockBot && userId != 0) {
                messagesController.blockUser(userId)
            }
            listener?.onItemsUpdated(selects, selectAds, needDeleteBoth)
            notifyDialogsChanged()
        }
        builder.setButtonColors(Theme.getColor("text_important"), Theme.getColor("dialogButton"))
        builder.setNegativeButton(
            LocaleController.getString("Cancel", R.string.Cancel)
        ) { _: DialogInterface?, _: Int -> }
        baseFragment?.showDialog(builder.create())
    }

    fun onDialogsChanged(selects: ArrayList<Long>?, selectedAds: ArrayList<TLRPC.AdItem>?, needDeleteBoth: Boolean) {
        // Dialogs and ads are removed before dialogsDeleted is posted, so observers see the
        // updated state.
        // "Delete for both sides" takes the messages from the peer too.
        selects?.forEach { messagesController.deleteDialog(it, 0, needDeleteBoth) }
        // selectedAds is passed to removeDialogAds as given, null included; a null selects only
        // skips the per-dialog loop.
        messagesController.removeDialogAds(selectedAds)

        notificationCenter.postNotificationName(NotificationCenter.dialogsDeleted)

        listener?.onItemsRemoved(selects, selectedAds, needDeleteBoth)
        notifyDialogsChanged()
    }

    fun showClearHistoryConfirm(selects: ArrayList<Long>) {
        val builder = AlertDialog2.AlertDialogBuilder(baseFragment?.getParentActivity())
        builder.setTitle(
            LocaleController.getString("AppName", R.string.AppName)
        )
        builder.setMessage(
            LocaleController.getString("AreYouSureClearHistoryDialog", R.string.AreYouSureClearHistoryDialog)
        )
        builder.setPositiveButton(
            LocaleController.getString("OK", R.string.OK)
        ) { dialog: DialogInterface?, which: Int ->
            selects.forEach {
                // A megagroup without a username is deleted with mode 1; every other id, users
                // included, uses mode 2.
                val chat = ChatObject.getChatByDialogId(accountId, it)
                if (chat != null && chat.megagroup && TextUtils.isEmpty(chat.username)) {
                    messagesController.deleteDialog(it, 1)
                } else {
                    messagesController.deleteDialog(it, 2)
                }
            }
            // onHide and the reload run once after all ids are handled.
            listener?.onHide()

            notifyDialogsChanged()
        }

        builder.setNegativeButton(
            LocaleController.getString(
                "Cancel",
                R.string.Cancel
            )
        ) { _: DialogInterface?, _: Int -> }
        baseFragment?.showDialog(builder.create())
    }

    fun getBaseFragment(): BaseFragment? = baseFragment

    fun notifyDialogsChanged() {
        // The reload is posted before updateInterfaces; most actions here end with this pair so
        // that lists and headers redraw.
        notificationCenter.postNotificationName(NotificationCenter.dialogsNeedReload)
        notificationCenter.postNotificationName(NotificationCenter.updateInterfaces)
    }

    fun countPinnedDialogs(folderId: Int): Int {
        var pinnedNum = 0
        val dialogs = messagesController.getDialogs(folderId)
        // Header rows are skipped so only real dialogs in this folder's cached list count.
        for (i in 0..< dialogs.size) {
            val dialog = dialogs[i]

            if (dialog is TLRPC.TgDialogHeader) continue
            if (dialog.pinned) {
                pinnedNum++
            }
        }
        return pinnedNum
    }

    /**
     * Null without a dialog; true for the archive's row and the service dialogs, which can't be
     * archived.
     */
    fun isArchiveDisabled(dialog: TLRPC.Dialog2?): Boolean? {
        if (dialog == null) return null
        return dialog is TLRPC.TgDialogHeader || isServiceDialog(dialog)
    }

    /**
     * The sheet's leave item: the creator deletes the channel or disbands the group, anyone else
     * leaves it.
     */
    fun leaveDialog(dialogId: Long, isCreator: Boolean) {
        // isCreator is passed on as revoke.
        showLeaveDialog(dialogId, isCreator)
    }

    fun isServiceDialog(dialog: TLRPC.Dialog2?) : Boolean {
        if (dialog != null) {
            val dialogId = dialog.id
            // True for the fixed id 777000 or for the dialog whose id equals the account's own
            // user id; a null dialog gives false.
            if (dialogId == 777000L || dialogId == userConfig.getClientUserId().toLong()) {
                return true
            }
        }
        return false
    }

    /**
     * Requests the unread mentions of a dialog and marks them as read
     */
    private fun loadRecentMessages(unread_mentions_count: Int, dialogId: Long) {
        val chat = messagesController.getChat(DialogUtils.toChatId(dialogId))
        // A chat id is passed only for channels; other dialogs use 0 when each mention is marked.
        val chatId = if (chat != null && ChatObject.isChannel(chat)) {
            chat.id
        } else {
            0
        }

        val req = TLRPC.GetUnreadMentions()
        // The peer comes from the low 32 bits of the id; the limit equals the known mention count,
        // with offset 0, so one page of that size is requested.
        req.peer = messagesController.getInputPeer(dialogId.toInt())
        req.limit = unread_mentions_count
        req.add_offset = 0
        connectionsManager.sendRequest(req) { response: TLObject?, error ->
            AndroidUtilities.runOnUIThread{
                if (response is TLRPC.MessagesResult) {
                    val message_mentions = response
                    if (message_mentions.messages != null) {
                        if (!message_mentions.messages.isEmpty()) {
                            for (m in message_mentions.messages) {
                                messagesController.markMentionMessageAsRead(m.id, chatId, dialogId)
                            }
                        }
                    }
                }
            }
        }

        // These run right after sending, without waiting for the response: the stored count is
        // reset to 0, the unread flag cleared and the controller's mentions marked read.
        messagesStorage.resetMentionsCount(dialogId, 0)
        messagesStorage.setDialogUnread(dialogId, false)
        messagesController.markMentionsAsRead(dialogId)
    }

    /********************************* SingleTon *********************************/

    companion object  {
        /**
         * One slot per account index; getInstance with num outside 0 to 4 throws
         * ArrayIndexOutOfBoundsException.
         */
        private val instances = arrayOfNulls<DialogActionsController>(5)

        fun getInstance(num: Int): DialogActionsController? {
            // Read once without the lock and again inside it, so only the first calls for an index
            // synchronize and one instance is created per index.
            var localInstance: DialogActionsController? = instances[num]
            if (localInstance == null) {
                synchronized(DialogActionsController::class.java) {
                    localInstance = instances[num]
                    if (localInstance == null) {
                        localInstance = DialogActionsController(num)
                        instances[num] = localInstance!!
                    }
                }
            }
            return localInstance
        }
    }

    /** Deletes a dialog; with revoke the chat goes for its other members too (disbanding). */
    fun deleteDialog(dialogId: Long, revoke: Boolean) {
        // revoke is forwarded with mode 0.
        messagesController.deleteDialog(dialogId, 0, revoke)
    }
}
