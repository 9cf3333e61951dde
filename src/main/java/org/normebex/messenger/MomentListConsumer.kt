/*
 * Moment-list handler with an empty body; every list passed in is ignored.
 */
package org.normebex.messenger

import org.normebex.ui.moment.db.dbmodel.MomentDM

internal object MomentListConsumer : (List<MomentDM>) -> Unit {
    override fun invoke(momentDMs: List<MomentDM>) {
    }
}
