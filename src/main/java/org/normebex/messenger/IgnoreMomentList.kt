/*
 * Accepts a list of moment records and does nothing with it.
 */
package org.normebex.messenger

import org.normebex.ui.moment.db.dbmodel.MomentDM

internal object IgnoreMomentList : (List<MomentDM>) -> Unit {

    override fun invoke(it: List<MomentDM>) {
    }
}
