/*
 * Called with a finished file: deletes the captured file, hands the received file to every success
 * callback registered under the fid, then removes the fid's progress and task entries.
 */
package org.normebex.messenger

import java.io.File

internal class DownloadCompleteHandler(
    private val file: File,
    private val controller: MomentsProtoController,
    private val finalFid: String
) : Function1<File, Unit> {
    override fun invoke(it: File) {
        file.delete()
        val callbackSet =
            controller.uploadTasks[finalFid] as MomentsProtoController.CallbackSet?
        callbackSet?.run {
            // The set was fetched before the map entries are removed below, so the posted
            // callbacks still run.
            AndroidUtilities.runOnUIThread {
                for (successCallback in successCallbacks) {
                    successCallback.invoke(it)
                }
            }
        }
        controller.uploadProgress.remove(finalFid)
        controller.uploadTasks.remove(finalFid)
    }
}
