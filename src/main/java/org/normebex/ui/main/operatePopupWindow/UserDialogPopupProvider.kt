/*
 * Builds the long-press popup menu for a one-to-one user dialog. buildMenuItems works out contact,
 * bot, deleted and secret-chat state, creates every candidate entry as a label, icon and listener,
 * and adds entries only when a user is present. Listeners call private helpers that fetch the
 * fragment's dialog actions or open a report screen, using a one-element id list that all of them
 * share. formatUserName supplies the name placed into the create-group title.
 */
package org.normebex.ui.main.operatePopupWindow

import android.graphics.drawable.Drawable
import android.view.View
import org.normebex.messenger.AndroidUtilities
import org.normebex.messenger.ChatInviteRequest
import org.normebex.messenger.DialogUtils
import org.normebex.messenger.LocaleController
import org.normebex.messenger.UserObject
import org.normebex.tgnet.TLRPC
import org.normebex.tgnet.TLRPC.Chat
import org.normebex.tgnet.TLRPC.ChatFull
import org.normebex.tgnet.TLRPC.Dialog2
import org.normebex.tgnet.TLRPC.User
import org.normebex.ui.ActionBar.BaseFragment
import org.normebex.ui.ActionBar.Theme
import x260ky.m720gs.a2m0t.wz00h.R

class UserDialogPopupProvider: DialogPopupProvider {
    private fun archiveDialogs(baseFragment: BaseFragment, folder: Int, dids: ArrayList<Long>, view: View?) {
        baseFragment.getDialogActions().archiveDialogs(folder, dids)
    }

    private fun unarchiveDialogs(baseFragment: BaseFragment, folder: Int, dids: ArrayList<Long>, view: View?) {
       baseFragment.getDialogActions().unarchiveDialogs(folder, dids)
    }

    private fun createGroupWithUser(
        currentUser: User?,
        baseFragment: BaseFragment,
        view: View?
    ) {
        // Does nothing for a null user; otherwise wraps the user's Int id in a one-element list
        // for createGroupWithUsers.
        if (currentUser != null) {
            val user = ArrayList<Int>()
            user.add(currentUser.id)
            val actions = baseFragment.getDialogActions()
            actions?.createGroupWithUsers(user, baseFragment)
        }
    }

    private fun introducePrivateChat(
        baseFragment: BaseFragment,
        currentUser: User?,
        view: View?
    ) {
        val actions = baseFragment.getDialogActions()
        actions?.startSecretChat(currentUser, baseFragment)
    }

    private fun deleteDialogs(baseFragment: BaseFragment, dids: ArrayList<Long>, view: View?) {
        baseFragment.getDialogActions().showDeleteConfirm(dids, null)
    }

    private fun reportUser(currentUser: User?, baseFragment: BaseFragment, view: View?) {
        val userId: Int? = currentUser?.id;
        // Type 1 is used when a user is given and 2 otherwise; the report entry is only ever added
        // when a user is present, so the menu path passes 1.
        val reportType = if (currentUser != null) 1 else 2
        val enclosurePaths = ArrayList<Int>(0)
        // The request carries the user id as text, the type, 0 and an empty list, and the
        // resulting report fragment is pushed onto the fragment stack.
        baseFragment.presentFragment(
            AndroidUtilities.createReportFragment(
                ChatInviteRequest(
                    userId.toString(),
                    reportType, 0, enclosurePaths
                )
            )
        )
        // Runs after the report screen has been presented.
        baseFragment.getDialogActions().notifyDialogsChanged()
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

    private fun setDialogsRead(baseFragment: BaseFragment, dids: ArrayList<Long>, folder: Int, view: View?) {
        val actions = baseFragment.getDialogActions()
        actions?.markDialogsRead(dids, folder)
    }

    private fun pinDialogs(baseFragment: BaseFragment, dids: ArrayList<Long>, view: View?) {
        val actions = baseFragment.getDialogActions()
        actions?.setPinned(true, dids)
    }

    private fun unpinDialogs(baseFragment: BaseFragment, dids: ArrayList<Long>, view: View?) {
        val actions = baseFragment.getDialogActions()
        actions?.setPinned(false, dids)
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

        // One-element list with the dialog id, or 0 with no dialog, shared by every listener.
        val dids = ArrayList<Long>(1).apply {
            add(dialog?.id ?: 0)
        }
        val muted = baseFragment.getMessagesController().isDialogMuted(dialog?.id ?: 0)
        val unreadCount = dialog?.unread_count ?: 0
        val unreadMark: Boolean? = dialog?.unread_mark
        val pinned: Boolean? =dialog?.pinned
        val isArchived: Boolean = DialogUtils.isArchived(dialog)
        // isContact, isDeleted and isBot are all false when there is no user.
        val isContact = (currentUser != null && currentUser.contact)
        val isDeleted = (currentUser != null && UserObject.isDeleted(currentUser))
        // Only an explicit false from isArchiveDisabled enables the archive or unarchive entry.
        val canDeleteDialog =
            baseFragment.getDialogActions().isArchiveDisabled(dialog) == false
        val isBot = (currentUser != null && UserObject.isBot(currentUser))
        val folderId = dialog?.folder_id ?: 0
        // The encrypted chat id is taken from the upper 32 bits of the dialog id
        val isSecretDialog = if (dialog == null || dialog.id == 0L) {
            // A missing dialog or id 0 skips the lookup and leaves the value null, so the group
            // and secret-chat entries stay possible.
            null
        } else {
            // Example: id 21474836480 (5 shl 32) looks up encrypted chat 5; a null result means no
            // encrypted chat is known for this dialog.
            val encryptedChat: TLRPC.EncryptedChat? = baseFragment.getMessagesController().getEncryptedChat((dialog.id shr 32).toInt())
            encryptedChat
        }

        // Every candidate entry is built up front even if it is never added; the listeners capture
        // dids, folderId, dialog and currentUser.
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
        val reportItem = Triple(
            LocaleController.getString("Report", R.string.Report),
            Theme.reportDrawable,
            View.OnClickListener {view -> reportUser(currentUser, baseFragment, view)}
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

        // The localized title is a format string and the formatted user name fills its
        // placeholder; this runs when the menu is built even if the entry is never added.
        val createGroupItem =Triple(
            String.format(
                LocaleController.getString("CreateGroupWithUserTitle", R.string.CreateGroupWithUserTitle),
                formatUserName(currentUser)
            ),
            Theme.createGroupDrawable,
            View.OnClickListener {view -> createGroupWithUser(currentUser, baseFragment, view)}
        )

        val introDialogItem = Triple(
            LocaleController.getString("IntroPrivateChat", R.string.IntroPrivateChat),
            Theme.secretChatDrawable,
            View.OnClickListener {view -> introducePrivateChat(baseFragment, currentUser, view)}
        )

        // Without a user an empty list is returned, so none of the entries built above are shown.
        if (currentUser == null) {
            return items
        } else {
            // Order: the archive toggle if allowed, report if the user can be reported, delete,
            // the mute toggle, the read toggle, the pin toggle, then the optional create-group and
            // secret-chat entries.
            if (canDeleteDialog) {
                items.add(if (isArchived) unArchiveItem else archiveItem)
            }
            if (UserObject.canReport(currentUser)) {
                items.add(reportItem)
            }
            items.add(delItem)
            items.add(if (!muted) muteDialogItem else unmuteDialogItem)
            // Unread is offered only when the mark is exactly false and the count is 0; for
            // example, count 2 or a null dialog picks the read entry.
            items.add(if (unreadMark == false && unreadCount == 0) setDialogsUnReadItem else setDialogsReadItem )
            // Pin is offered only when pinned is exactly false; a null dialog shows unpin.
            items.add(if (pinned == false) pinDialogItem else unpinDialogItem)
            // Only contacts with no known encrypted chat get the create-group entry.
            if (isContact && isSecretDialog == null) {
                items.add(createGroupItem)
            }
            // A secret chat is offered only to a non-deleted user with no encrypted chat yet; bot
            // status is checked both through UserObject.isBot and through the user's own bot
            // field.
            if (!isDeleted && !isBot && !currentUser.bot && isSecretDialog == null) {
                items.add(introDialogItem)
            }
        }
        return items
    }

    /**
     * Passes the nullable user straight to UserObject.getUserName with the argument 4; the result
     * fills the create-group title.
     */
    fun formatUserName(currentUser: User?): CharSequence? {
        return UserObject.getUserName(currentUser, 4)
    }
}
