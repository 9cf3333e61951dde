/*
 * Clears the controller's cover-change busy state by passing false, then deletes the given
 * cover-change task record.
 */
package org.normebex.messenger

import org.normebex.ui.moment.db.dbmodel.CoverChangeTaskDM

internal class ClearTaskRunner(
    private val controller: MomentsProtoController,
    private val task: CoverChangeTaskDM
) : Function0<Unit> {

    override fun invoke() {
        MomentsProtoController.setCoverChangeBusy(controller, false)
        task.delete()
    }
}
