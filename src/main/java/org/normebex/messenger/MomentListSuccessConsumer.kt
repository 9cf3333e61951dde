/*
 * Passes each received moment list, unchanged, straight to the wrapped success callback.
 */
package org.normebex.messenger

import org.normebex.ui.moment.db.dbmodel.MomentDM

internal class MomentListSuccessConsumer(private val onSuccess: (List<MomentDM>) -> Unit) :
    (List<MomentDM>) -> Unit {
    override fun invoke(momentDMs: List<MomentDM>) {
        onSuccess(momentDMs)
    }
}
