/*
 * A comment callback that does nothing with the comment it receives.
 */
package org.normebex.messenger

import org.normebex.ui.moment.db.dbmodel.CommentDM

internal object DiscardCommentConsumer : (CommentDM) -> Unit {
    override fun invoke(it: CommentDM) {}
}
