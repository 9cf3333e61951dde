/*
 * Prints each error's stack trace, then passes the same throwable unchanged to the callback.
 */
package org.normebex.messenger

internal class PrintingErrorHandler(
  private val onError: (Throwable) -> Unit
) : (Throwable) -> Unit {
  override fun invoke(err: Throwable) {
    err.printStackTrace()
    onError(err)
  }
}
