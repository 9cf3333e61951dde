/*
 * Singleton callback that receives an Exception and ignores it.
 */
package org.normebex.messenger

import kotlin.jvm.functions.Function1

internal object NoopExceptionConsumer4 : Function1<Exception,Unit>{
  override operator fun invoke(
    it : Exception) = accept(it)
  fun accept(it : Exception){

  }
}
