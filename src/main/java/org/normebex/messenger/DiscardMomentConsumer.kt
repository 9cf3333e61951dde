/*
 * A moment callback whose invoke does nothing with its moment.
 */
package org.normebex.messenger

import org.normebex.ui.moment.db.dbmodel.MomentDM

internal object DiscardMomentConsumer : (MomentDM) -> Unit {
    override fun invoke(it: MomentDM) {}
}
