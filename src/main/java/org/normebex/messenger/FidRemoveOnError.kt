/*
 * On error, removes the fid's upload task and progress entries from the controller and logs the
 * error message.
 */
package org.normebex.messenger

internal class FidRemoveOnError(
    private val controller: MomentsProtoController,
    private val fid: String
) : Function1<Throwable, Unit> {

    override fun invoke(e: Throwable) {
        controller.uploadTasks.remove(fid)
        controller.uploadProgress.remove(fid)
        FileLog.t(controller.accountId, e.message)
    }
}
