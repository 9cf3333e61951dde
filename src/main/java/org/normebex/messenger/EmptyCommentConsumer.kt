/*
 * A comment callback with an empty body that ignores its argument.
 */
package org.normebex.messenger

import org.normebex.ui.moment.db.dbmodel.CommentDM

internal object EmptyCommentConsumer : (CommentDM) -> Unit {
    override fun invoke(it: CommentDM) {}
}
