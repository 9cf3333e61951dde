/*
 * Logs one fixed success message under the controller's account; it takes no input and returns
 * nothing.
 */
package org.normebex.messenger

private class SaveGameSuccessLogger(
    private val controller: MomentsProtoController
) : () -> Unit {
    override fun invoke() {
        FileLog.E(controller.accountId, "save game send task successful")
    }
}
