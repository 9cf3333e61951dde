/*
 * Error callback for the cover-change chain. It hands the failed task back to the controller
 * first, then logs the error message and prints the stack trace.
 */
package org.normebex.messenger

import org.normebex.ui.moment.db.dbmodel.CoverChangeTaskDM

internal class CoverChangeErrorHandler(
    private val controller : MomentsProtoController,
    private val coverChangeTask : CoverChangeTaskDM) :
        Function1<Throwable,Unit>{
  override operator fun invoke(it : Throwable) {
    onCoverChangeFailed(it)
  }


  fun onCoverChangeFailed( e : Throwable) {
    MomentsProtoController.handleCoverChange(controller, coverChangeTask)
    FileLog.logError(controller.accountId, e.message)
    e.printStackTrace()
  }


}
