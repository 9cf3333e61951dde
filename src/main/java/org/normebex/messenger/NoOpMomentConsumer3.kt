/*
 * Second moment callback with an empty body; the argument is discarded.
 */
package org.normebex.messenger

import org.normebex.ui.moment.db.dbmodel.MomentDM

private object  NoOpMomentConsumer3 : (MomentDM) -> Unit{
    override fun invoke(moment: MomentDM) {

    }

}
