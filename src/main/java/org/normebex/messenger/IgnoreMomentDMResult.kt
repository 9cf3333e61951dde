/*
 * Accepts a moment record and does nothing; it serves as an empty result consumer.
 */
package org.normebex.messenger

import org.normebex.ui.moment.db.dbmodel.MomentDM

internal object IgnoreMomentDMResult : (MomentDM) -> Unit {

    override fun invoke(it: MomentDM) {
    }
}
