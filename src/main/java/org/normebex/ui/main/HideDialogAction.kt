/*
 * Callback, usable as a plain no-argument function, that sets one dialog's hidden state in the
 * hidden dialogs controller to hide.
 */
package org.normebex.ui.main

class HideDialogAction(val dialogs: DialogsView, val dialogId: Long, val hide: Boolean) :
    Function0<Unit> {
    override fun invoke() {
        dialogs.activity.messagesController.hiddenDialogsController.setDialogHidden(dialogId, hide, true, true)
    }
}
