/*
 * On upload error, clears the controller's cover-change busy state; the exception itself is
 * ignored.
 */
package org.normebex.messenger

internal class UploadErrorHandler(private val controller: MomentsProtoController) :
    Function1<Exception, Unit> {

    override fun invoke(exception: Exception) {
        MomentsProtoController.setCoverChangeBusy(controller, false)
    }
}
