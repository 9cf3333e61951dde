/*
 * Passes a loaded moment list straight to the callback, unchanged, typed as List.
 */
package org.normebex.messenger

import org.normebex.ui.moment.db.dbmodel.MomentDM

private class MomentListSuccessHandler(
    val onSuccess: (List<MomentDM>) -> Unit
) : (MutableList<MomentDM>) -> Unit {
    override fun invoke(list: MutableList<MomentDM>) {
        onSuccess(list)
    }


}
