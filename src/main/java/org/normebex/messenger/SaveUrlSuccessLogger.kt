/*
 * Writes a debug line under the controller's account each time it runs.
 */
package org.normebex.messenger

internal class SaveUrlSuccessLogger(private val controller: MomentsProtoController) : () -> Unit {
    override fun invoke() {
        FileLog.debug(controller.accountId, "save url send task successful")
    }
}
