/*
 * Ignores each list of MomentDM it receives, including an empty one.
 */
package org.normebex.messenger

import org.normebex.ui.moment.db.dbmodel.MomentDM

internal object NoopMomentListConsumer : Function1<List<MomentDM>, Unit> {
    override fun invoke(moments: List<MomentDM>) {
        // no-op
    }
}
