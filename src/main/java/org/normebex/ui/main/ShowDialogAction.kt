/*
 * Callback that sets one dialog's hidden state to the opposite of hide; its third flag is false,
 * where HideDialogAction passes true.
 */
package org.normebex.ui.main

class ShowDialogAction(val dialogs: DialogsView, val dialogId: Long, val hide: Boolean) :
    Function0<Unit> {
    override fun invoke() {
        dialogs.activity.messagesController.hiddenDialogsController.setDialogHidden(dialogId, !hide, false, true)
    }
}
