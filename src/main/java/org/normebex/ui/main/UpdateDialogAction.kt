/*
 * Callback that asks the messages controller to update one dialog by id. It passes 0 for account 0
 * and 1 for any other account, plus the fixed values -1 and 0.
 */
package org.normebex.ui.main

import org.normebex.tgnet.TLRPC

class UpdateDialogAction(val dialogs: DialogsView, val dialog: TLRPC.Dialog2) : Function0<Unit> {
    override fun invoke() {
        dialogs.activity.messagesController.updateDialog(
            dialog.id,
            if (dialogs.accountId == 0) 0 else 1,
            -1,
            0
        )
    }
}
