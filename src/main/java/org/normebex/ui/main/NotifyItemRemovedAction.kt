/*
 * Callback that reports the removal of the row at position. The position is read from the shared
 * IntRef only when the callback runs, so the caller may set it later.
 */
package org.normebex.ui.main

import kotlin.jvm.internal.Ref

class NotifyItemRemovedAction(val dialogs: DialogsView, val position: Ref.IntRef) :
    Function0<Unit> {
    override fun invoke() {
        dialogs.adapter?.notifyItemRemoved(position.element)
    }
}
