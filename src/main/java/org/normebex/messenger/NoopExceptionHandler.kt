/*
 * Singleton that accepts any Exception and discards it without logging.
 */
package org.normebex.messenger

import kotlin.jvm.functions.Function1

internal object NoopExceptionHandler : Function1<Exception,Unit>{
  override operator fun invoke(
    it : Exception) = accept(it)
  fun accept(it : Exception){

  }
}
