/*
 * Success callback for the cover change. It clears the task's changing flag and reports the task
 * to the controller. It then saves the returned covers info with the local file, starts a fetch of
 * the cover by its key, and finally calls onSuccess.
 */
package org.normebex.messenger

import java.io.File
import org.normebex.ui.moment.db.dbmodel.CoverChangeTaskDM
import org.normebex.ui.moment.db.dbmodel.CoverDM
import srv.schema.Schema

internal class CoverChangedHandler(
        private val coverChangeTask: CoverChangeTaskDM, private val controller: MomentsProtoController, private val coverDM: CoverDM, private val file: File, private val onSuccess: ()->Unit) : Function1<Schema.CoversInfo,Unit>{
    override operator fun invoke(it : Schema.CoversInfo) = onCoverChanged(it)
    fun onCoverChanged(
            coversInfo: Schema.CoversInfo) {
        // Set before the controller is notified, so the controller receives the task with changing
        // already false.
        coverChangeTask.changing = false
        MomentsProtoController.onCoverChanged(controller,coverChangeTask)
        FileLog.logInfo(controller.accountId,"cover changed")
        MomentsProtoController.saveCover(controller, coverDM, file,
                coversInfo)
        controller.fetchCover(coverDM.coverKey, file.name, CoverFileSaver(controller))
        onSuccess.invoke()
    }




}
