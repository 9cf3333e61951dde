/*
 * Relays a throwable to the listener's onError; a null listener makes the call a no-op.
 */
package org.normebex.messenger

internal class DelegateErrorRelay(
  private val delegate: MomentsProtoController.ProgressListener?
) : (Throwable) -> Unit {
  override fun invoke(err: Throwable) {
    delegate?.onError(err)
  }
}
