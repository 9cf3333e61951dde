/*
 * Wraps each throwable as the cause of a new Exception for the callback, then logs the original
 * error's message under the controller's account.
 */
package org.normebex.messenger

internal class ExceptionWrappingErrorHandler(
  private val onError: (Exception) -> Unit,
  private val controller: MomentsProtoController
) : (Throwable) -> Unit {
  override fun invoke(err: Throwable) {
    val wrapped = Exception(err)
    onError(wrapped)
    FileLog.logError(controller.accountId, err.message, err)
  }
}
