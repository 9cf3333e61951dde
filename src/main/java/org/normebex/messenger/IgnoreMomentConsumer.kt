/*
 * A moment callback whose invoke has no effect on its argument.
 */
package org.normebex.messenger

import org.normebex.ui.moment.db.dbmodel.MomentDM

internal object IgnoreMomentConsumer : (MomentDM) -> Unit {
    override fun invoke(it: MomentDM) {}
}
