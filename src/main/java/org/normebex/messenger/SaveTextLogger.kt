/*
 * Writes a log line under the controller's account id saying the text send task was saved.
 */
package org.normebex.messenger

internal class SaveTextLogger(private val controller: MomentsProtoController) :
    Function0<Unit> {
    override fun invoke() {
        FileLog.E(controller.accountId, "save text send task successful")
    }
}
