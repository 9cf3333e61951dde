/*
 * A moment list callback that ignores the list it is given.
 */
package org.normebex.messenger

import org.normebex.ui.moment.db.dbmodel.MomentDM

internal object EmptyMomentListConsumer : (List<MomentDM>) -> Unit {
    override fun invoke(it: List<MomentDM>) {}
}
