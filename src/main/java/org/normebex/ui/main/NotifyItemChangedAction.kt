/*
 * Callback that tells the dialogs adapter its first row changed; it does nothing when there is no
 * adapter.
 */
package org.normebex.ui.main

class NotifyItemChangedAction(val dialogs: DialogsView) : Function0<Unit> {
    override fun invoke() {
        dialogs.adapter?.notifyItemChanged(0)
    }
}
