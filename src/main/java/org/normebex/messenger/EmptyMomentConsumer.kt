/*
 * A moment callback that accepts a moment and does nothing.
 */
package org.normebex.messenger

import org.normebex.ui.moment.db.dbmodel.MomentDM

internal object EmptyMomentConsumer : (MomentDM) -> Unit {
    override fun invoke(it: MomentDM) {}
}
