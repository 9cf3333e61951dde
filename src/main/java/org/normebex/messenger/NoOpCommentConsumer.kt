/*
 * Comment callback that ignores its argument, for callers needing no completion handling.
 */
package org.normebex.messenger

import org.normebex.ui.moment.db.dbmodel.CommentDM

private object  NoOpCommentConsumer : (CommentDM) -> Unit{
    override fun invoke(comment: CommentDM) {

    }

}
