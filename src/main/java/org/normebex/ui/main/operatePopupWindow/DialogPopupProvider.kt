/*
 * Declares the contract for dialog popup menus: buildMenuItems turns a dialog and its user or chat
 * data into label, icon and click-listener entries, or returns null.
 */
package org.normebex.ui.main.operatePopupWindow

import android.graphics.drawable.Drawable
import android.view.View
import org.normebex.tgnet.TLRPC
import org.normebex.ui.ActionBar.BaseFragment

interface DialogPopupProvider {
    fun buildMenuItems(
        baseFragment: BaseFragment,
        dialog: TLRPC.Dialog2?,
        currentUser: TLRPC.User?,
        currentChat: TLRPC.Chat?,
        chatInfo: TLRPC.ChatFull?
    ): ArrayList<Triple<String, Drawable?, View.OnClickListener?>>?
}
