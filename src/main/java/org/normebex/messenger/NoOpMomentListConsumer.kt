/*
 * Moment-list callback that discards the list it receives.
 */
package org.normebex.messenger

import org.normebex.ui.moment.db.dbmodel.MomentDM

private object  NoOpMomentListConsumer : (List<MomentDM>) -> Unit{
    override fun invoke(moments: List<MomentDM>) {

    }

}
