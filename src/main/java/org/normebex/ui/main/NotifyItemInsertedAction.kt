/*
 * Callback that tells the dialogs adapter a row was inserted at the top; it does nothing when
 * there is no adapter.
 */
package org.normebex.ui.main

class NotifyItemInsertedAction(val dialogs: DialogsView) : Function0<Unit> {
    override fun invoke() {
        dialogs.adapter?.notifyItemInserted(0)
    }
}
