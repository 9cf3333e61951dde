/*
 * Exception callback that ignores its argument, for places where an error handler is required.
 */
package org.normebex.messenger

internal object NoOpExceptionHandler : (Exception) -> Unit {
  override fun invoke(ex: Exception) {
  }
}
