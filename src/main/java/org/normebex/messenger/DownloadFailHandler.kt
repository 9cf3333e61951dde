/*
 * On failure, passes the exception to every error callback registered under the fid on the UI
 * thread, then removes the fid's task and progress entries.
 */
package org.normebex.messenger

internal class DownloadFailHandler(
    private val controller: MomentsProtoController,
    private val finalFid: String
) : Function1<Exception, Unit> {
    override fun invoke(it: Exception) {
        // With no entry this is null, so only the cleanup runs.
        val callbackSet = controller.uploadTasks[finalFid] as MomentsProtoController.CallbackSet?
        callbackSet?.run {
            AndroidUtilities.runOnUIThread {
                for (errorCallback in errorCallbacks) {
                    errorCallback.invoke(it)
                }
            }
        }
        controller.uploadTasks.remove(finalFid)
        controller.uploadProgress.remove(finalFid)
    }
}
