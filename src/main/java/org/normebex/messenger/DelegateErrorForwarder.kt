/*
 * Passes each error to the listener's onError, or does nothing when the listener is null.
 */
package org.normebex.messenger

internal class DelegateErrorForwarder(private val delegate: MomentsProtoController.ProgressListener?) : (Throwable) -> Unit {
  override fun invoke(err: Throwable) {
    delegate?.onError(err)
  }
}
