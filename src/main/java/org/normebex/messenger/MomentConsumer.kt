/*
 * Moment handler with an empty body; each moment passed in is ignored.
 */
package org.normebex.messenger

import org.normebex.ui.moment.db.dbmodel.MomentDM

internal object MomentConsumer : (MomentDM) -> Unit {
    override fun invoke(momentDM: MomentDM) {
    }
}
