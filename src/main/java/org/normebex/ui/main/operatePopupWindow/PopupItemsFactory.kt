/*
 * Chooses which provider builds the dialog popup's rows and returns that provider's list
 * unchanged.
 */
package org.normebex.ui.main.operatePopupWindow

import android.graphics.drawable.Drawable
import android.view.View
import org.normebex.tgnet.TLRPC
import org.normebex.ui.ActionBar.BaseFragment

class PopupItemsFactory {

    fun buildItems(
        baseFragment: BaseFragment,
        dialog: TLRPC.Dialog2?,
        currentUser: TLRPC.User?,
        currentChat: TLRPC.Chat?,
        chatInfo: TLRPC.ChatFull?
    ): ArrayList<Triple<String, Drawable?, View.OnClickListener?>>? {

        // The header check comes first, so a header entry never reaches the user or chat
        // providers. A non-header dialog with no resolved user, whether a chat or an encrypted
        // dialog whose user lookup missed, falls to the chat provider.
        val provider: DialogPopupProvider = when {
            dialog is TLRPC.TgDialogHeader -> ChatHistoryPopupItems()
            currentUser != null -> UserDialogPopupProvider()
            else -> ChatDialogPopupProvider()
        }

        return provider.buildMenuItems(
            baseFragment, dialog, currentUser, currentChat, chatInfo
        )
    }
}
