/*
 * Success step of a comment delete-queue run: adds one to the shared success counter, then calls
 * dispatchDeleteQueue with both counters and the queued deletions.
 */
package org.normebex.messenger

import kotlin.jvm.internal.Ref
import org.normebex.ui.moment.db.dbmodel.CommentDeleteQueue

internal class SuccessCountingTask(
    private val successCount: Ref.IntRef,
    private val waitingForDeleteComments: List<CommentDeleteQueue>,
    private val controller: MomentsProtoController,
    private val errorCount: Ref.IntRef
) : Function0<Unit> {
    override fun invoke() {
        // The counter is a shared Ref, so other holders of it see this increment.
        successCount.element++
        MomentsProtoController.dispatchDeleteQueue(successCount, waitingForDeleteComments, controller, errorCount)
    }
}
