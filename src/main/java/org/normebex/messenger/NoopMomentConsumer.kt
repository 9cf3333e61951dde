/*
 * Does nothing with the MomentDM passed in; an empty moment callback.
 */
package org.normebex.messenger

import org.normebex.ui.moment.db.dbmodel.MomentDM

internal object NoopMomentConsumer : Function1<MomentDM, Unit> {
    override fun invoke(moment: MomentDM) {
        // no-op
    }
}
