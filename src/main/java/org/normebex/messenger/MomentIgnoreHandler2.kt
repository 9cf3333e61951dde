/*
 * Does nothing with the MomentDM passed in; used as a placeholder callback.
 */
package org.normebex.messenger

import org.normebex.ui.moment.db.dbmodel.MomentDM

internal object MomentIgnoreHandler2 : Function1<MomentDM, Unit> {
    override fun invoke(moment: MomentDM) {
        // nothing
    }
}
