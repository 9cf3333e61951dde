/*
 * Takes a CommentDM and does nothing with it.
 */
package org.normebex.messenger

import org.normebex.ui.moment.db.dbmodel.CommentDM

private object  NoOpMomentConsumer : (CommentDM) -> Unit{
    override fun invoke(comment: CommentDM) {

    }

}
