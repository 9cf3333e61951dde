/*
 * Logs, under the controller's account, that the image send task succeeded, and does nothing else.
 */
package org.normebex.messenger

internal class SaveImageTask(private val controller: MomentsProtoController) : () -> Unit {
    override fun invoke() {
        FileLog.info(this@SaveImageTask.controller.accountId, "save image send task successful")
    }
}
