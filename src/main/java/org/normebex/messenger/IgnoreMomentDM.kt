/*
 * Accepts a moment record and does nothing; it serves as an empty consumer.
 */
package org.normebex.messenger

import org.normebex.ui.moment.db.dbmodel.MomentDM

internal object IgnoreMomentDM : (MomentDM) -> Unit {

    override fun invoke(it: MomentDM) {
    }
}
