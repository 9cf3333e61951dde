/*
 * Builds the long-press popup menu for a group or channel dialog. buildMenuItems reads state from
 * the dialog and chat, creates every candidate entry as a label, icon and click listener, then
 * adds only the entries that fit. Each listener calls a private helper that fetches the fragment's
 * dialog actions and passes on the dialog id list, the folder or the chat data. The id list is
 * built once per call and shared by all listeners, so every action targets the same single dialog.
 */
package org.normebex.ui.main.operatePopupWindow

import android.graphics.drawable.Drawable
import android.view.View
import org.normebex.messenger.ChatObject
import org.normebex.messenger.DialogUtils
import org.normebex.messenger.LocaleController
import org.normebex.tgnet.TLRPC.Chat
import org.normebex.tgnet.TLRPC.ChatFull
import org.normebex.tgnet.TLRPC.Dialog2
import org.normebex.tgnet.TLRPC.User
import org.normebex.ui.ActionBar.BaseFragment
import org.normebex.ui.ActionBar.Theme
import x260ky.m720gs.a2m0t.wz00h.R

class ChatDialogPopupProvider : DialogPopupProvider {
    private fun archiveDialogs(baseFragment: BaseFragment, folder: Int, dids: ArrayList<Long>, view: View?) {
        baseFragment.getDialogActions().archiveDialogs(folder, dids)
    }

    private fun unarchiveDialogs(baseFragment: BaseFragment, folder: Int, dids: ArrayList<Long>, view: View?)  {
        baseFragment.getDialogActions().unarchiveDialogs(folder, dids)
    }

    private fun unpinDialogs(baseFragment: BaseFragment, dids: ArrayList<Long>, view: View?) {
        val actions = baseFragment.getDialogActions()
        actions?.setPinned(false, dids)
    }

    private fun setDialogMuted(baseFragment: BaseFragment, dialog: Dialog2?, isMuted: Boolean, view: View?) {
        // Passes the dialog id (0 when the dialog is null) and the flag it receives to
        // leaveDialog; the leave entry passes whether the user created the chat.
        baseFragment.getDialogActions().leaveDialog(dialog?.id ?: 0, isMuted)
    }

    private fun deleteDialogs(baseFragment: BaseFragment, dids: ArrayList<Long>, view: View?) {
        // The id list handed in from buildMenuItems always holds exactly one id, and null is
        // passed as the second argument.
        baseFragment.getDialogActions().showDeleteConfirm(dids, null)
    }

    private fun addChatMember(baseFragment: BaseFragment, currentChat: Chat?, chatInfo: ChatFull?, view: View?) {
        val actions = baseFragment.getDialogActions()
        actions?.addMembersToGroup(baseFragment, currentChat, chatInfo)
    }

    private fun addChatSubscriber(baseFragment: BaseFragment, currentChat: Chat?, chatInfo: ChatFull?, view: View?)  {
        val actions = baseFragment.getDialogActions()
        actions?.showChannelAddMembers(baseFragment, currentChat, chatInfo)
    }

    private fun muteDialog(baseFragment: BaseFragment, dialog: Dialog2?, view: View?) {
        val actions = baseFragment.getDialogActions()
        actions?.setMuted(dialog?.id ?: 0, true)
    }

    private fun unmuteDialog(baseFragment: BaseFragment, dialog: Dialog2?, view: View?) {
        val actions = baseFragment.getDialogActions()
        actions?.setMuted(dialog?.id ?: 0, true)
    }

    private fun setDialogsUnread(baseFragment: BaseFragment, dids: ArrayList<Long>, view: View?) {
        val actions = baseFragment.getDialogActions()
        actions?.markDialogsUnread(dids)
    }

    private fun setDialogsRead(baseFragment: BaseFragment, dids: ArrayList<Long>,  folder: Int, view: View?) {
        val actions = baseFragment.getDialogActions()
        actions?.markDialogsRead(dids, folder)
    }

    private fun pinDialogs(baseFragment: BaseFragment, dids: ArrayList<Long>,  view: View?) {
        val actions = baseFragment.getDialogActions()
        actions?.setPinned(true, dids)
    }

    override fun buildMenuItems(
        baseFragment: BaseFragment,
        dialog: Dialog2?,
        currentUser: User?,
        currentChat: Chat?,
        chatInfo: ChatFull?
    ): ArrayList<Triple<String, Drawable?, View.OnClickListener?>>? {
        baseFragment.getParentActivity()

        val items = arrayListOf<Triple<String, Drawable?, View.OnClickListener?>>()

        // One-element list shared by every listener below; a null dialog yields id 0, so the
        // actions then target id 0.
        val dids = ArrayList<Long>(1).apply {
            add(dialog?.id ?: 0)
        }
        val muted = baseFragment.getMessagesController().isDialogMuted(dialog?.id ?: 0)
        val unreadCount = dialog?.unread_count ?: 0
        // Kept nullable: with a null dialog both unreadMark and pinned are null, which the later
        // == false tests treat as not false, so the read and unpin entries are picked.
        val unreadMark: Boolean? = dialog?.unread_mark
        val pinned: Boolean? =dialog?.pinned
        val archived: Boolean =DialogUtils.isArchived(dialog)
        // Only an explicit false from isArchiveDisabled enables the archive or unarchive entry.
        val canDeleteDialog =
            baseFragment.getDialogActions().isArchiveDisabled(dialog) == false
        val folderId = dialog?.folder_id ?: 0

        // False for a missing chat, or for a non-negative id whose chat is not a channel or is a
        // megagroup; true otherwise. Example: a megagroup with id 5 gives false, a broadcast
        // channel with id 5 gives true, and any chat with a negative id gives true.
        val channel: Boolean = if (currentChat == null || (currentChat.id >= 0 && (!ChatObject.isChannel(currentChat) || currentChat.megagroup))) {
            false
        } else {
            true
        }

        // Drives the leave label and is passed to the leave action; false when there is no chat.
        val creator = (currentChat != null && currentChat.creator)

        // Every candidate entry is built up front even if it is never added; the listeners capture
        // dids, folderId and this call's chat objects.
        val archiveItem = Triple(
            LocaleController.getString("Archive", R.string.Archive),
            Theme.archiveDrawable,
            View.OnClickListener {view -> archiveDialogs(baseFragment, folderId, dids, view)}
        )
        val unArchiveItem = Triple(
            LocaleController.getString("Unarchive", R.string.Unarchive),
            Theme.unarchiveDrawable,
            View.OnClickListener {view -> unarchiveDialogs(baseFragment, folderId, dids, view)}
        )
        val delItem = Triple(
            LocaleController.getString("Delete", R.string.Delete),
            Theme.deleteDrawable,
            View.OnClickListener {view -> deleteDialogs(baseFragment, dids, view)}
        )
        val addMemberItem = Triple(
            LocaleController.getString("AddMember", R.string.AddMember),
            Theme.addMemberDrawable,
            View.OnClickListener {view -> addChatMember(baseFragment, currentChat, chatInfo, view)}
        )
        val addSubscriberItem = Triple(
            LocaleController.getString("AddSubscriber", R.string.AddSubscriber),
            Theme.addMemberDrawable,
            View.OnClickListener { view -> addChatSubscriber(baseFragment, currentChat, chatInfo, view) }
        )
        val muteDialogItem = Triple(
            LocaleController.getString("Mute", R.string.Mute),
            Theme.muteDrawable,
            View.OnClickListener {view -> muteDialog(baseFragment, dialog, view)}
        )
        val unmuteDialogItem = Triple(
            LocaleController.getString("Unmute", R.string.Unmute),
            Theme.unmuteDrawable,
            View.OnClickListener {view -> unmuteDialog(baseFragment, dialog, view)}
        )
        val setDialogsUnReadItem = Triple(
            LocaleController.getString("SetToUnread", R.string.SetToUnread),
            Theme.markUnreadDrawable,
            View.OnClickListener {view -> setDialogsUnread(baseFragment, dids, view)}
        )
        val setDialogsReadItem = Triple(
            LocaleController.getString("SetToRead", R.string.SetToRead),
            Theme.markReadDrawable,
            View.OnClickListener {view -> setDialogsRead(baseFragment, dids, folderId, view)}
        )
        val pinDialogItem = Triple(
            LocaleController.getString("PinToTop", R.string.PinToTop),
            Theme.pinDrawable,
            View.OnClickListener {view -> pinDialogs(baseFragment, dids, view)}
        )
        val unpinDialogItem = Triple(
            LocaleController.getString("UnpinFromTop", R.string.UnpinFromTop),
            Theme.unpinDrawable,
            View.OnClickListener {view -> unpinDialogs(baseFragment, dids, view)}
        )
        // The label depends on two flags: a channel creator sees ChannelDelete, a channel member
        // sees ExitChannel, a group creator sees DisbandGroupMenu and any other group member sees
        // ExitGroup.
        val leaveItem = Triple(
            if (channel) {
                if (creator) {
                    LocaleController.getString("ChannelDelete", R.string.ChannelDelete)
                } else {
                    LocaleController.getString("ExitChannel", R.string.ExitChannel)
                }
            } else {
                if (creator) {
                    LocaleController.getString("DisbandGroupMenu", R.string.DisbandGroupMenu)
                } else {
                    LocaleController.getString("ExitGroup", R.string.ExitGroup)
                }
            },
            Theme.leaveDrawable,
            View.OnClickListener {view -> setDialogMuted(baseFragment, dialog, creator, view)}
        )

        // Final order: archive or unarchive when allowed, delete, an optional add entry, leave,
        // the mute toggle, the read toggle and the pin toggle.
        if (canDeleteDialog) {
            items.add(if (archived) unArchiveItem else archiveItem)
        }
        items.add(delItem)

        if (channel == false) {
            // Non-channel path: add members only when the account may add members and the user is
            // still in the chat.
            if (ChatObject.canAddMembers(baseFragment.getCurrentAccount(), currentChat, chatInfo, null) && !ChatObject.isNotInChat(currentChat)) {
                items.add(addMemberItem)
            }
        } else if (currentChat!=null && currentChat.megagroup == false && chatInfo!= null &&
            (currentChat.creator || chatInfo.can_view_participants)) {
            // Reached only for a non-megagroup channel whose full info is loaded and where the
            // user is the creator or may view participants; otherwise no add entry appears.
            items.add(addSubscriberItem)
        }

        items.add(leaveItem)
        // Chosen from the muted state read from the messages controller when the menu is built.
        items.add(if (muted) unmuteDialogItem else muteDialogItem)
        // Unread is offered only for a loaded dialog with no manual mark and zero unread messages.
        // For example, mark false with count 0 gives SetToUnread, count 3 gives SetToRead, and a
        // null dialog gives SetToRead.
        items.add(if (unreadMark == false && unreadCount == 0) setDialogsUnReadItem else setDialogsReadItem )
        // Pin is offered only when pinned is exactly false; a null dialog shows unpin.
        items.add(if (pinned == false) pinDialogItem else unpinDialogItem)
        return items
    }
}
