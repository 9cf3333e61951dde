/*
 * Supplies the popup menu for the archived-chats header: a single item whose label and icon show
 * whether chat history is currently visible, as read from the user config. Clicking the item posts
 * a visibility toggle and then a popup dismissal through the fragment's notification center. The
 * state change itself is left to whatever observes the toggle.
 */
package org.normebex.ui.main.operatePopupWindow

import android.graphics.drawable.Drawable
import android.view.View
import org.normebex.messenger.LocaleController
import org.normebex.messenger.NotificationCenter
import org.normebex.tgnet.TLRPC
import org.normebex.ui.ActionBar.BaseFragment
import org.normebex.ui.ActionBar.Theme
import x260ky.m720gs.a2m0t.wz00h.R

class ChatHistoryPopupItems: DialogPopupProvider {
    override fun buildMenuItems(
        baseFragment: BaseFragment,
        dialog: TLRPC.Dialog2?,
        currentUser: TLRPC.User?,
        currentChat: TLRPC.Chat?,
        chatInfo: TLRPC.ChatFull?
    ): java.util.ArrayList<Triple<String, Drawable?, View.OnClickListener?>>? {

        baseFragment.getParentActivity()
        val list = ArrayList<Triple<String, Drawable?, View.OnClickListener?>>(1)
        val filterIds=ArrayList<Long>(1)
        filterIds.add(dialog?.id ?:0)
        val item1 = Triple(LocaleController.getString("ChatHistoryVisible", R.string.ChatHistoryVisible), Theme.chatHistoryVisibleDrawable,
            View.OnClickListener {
                baseFragment.getNotificationCenter().postNotificationName(NotificationCenter.toggleChatHistoryVisibility);
                baseFragment.getNotificationCenter().postNotificationName(NotificationCenter.dismissDialogPopup)
            })
        val item2 = Triple(LocaleController.getString("ChatHistoryHidden", R.string.ChatHistoryHidden), Theme.chatHistoryHiddenDrawable,
            View.OnClickListener {
                baseFragment.getNotificationCenter().postNotificationName(NotificationCenter.toggleChatHistoryVisibility);
                baseFragment.getNotificationCenter().postNotificationName(NotificationCenter.dismissDialogPopup);
            })
        // Only one of the two prepared items is added, picked by the flag when the list is built,
        // so the returned list always has exactly one entry.
        list.add(
            if (baseFragment.getUserConfig().isChatHistoryVisible()) {
                item1
            } else {
                item2
            }
        )
        return list
    }

}
