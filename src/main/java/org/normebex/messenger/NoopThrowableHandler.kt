/*
 * Singleton that swallows any Throwable passed to it, with no logging.
 */
package org.normebex.messenger

import kotlin.jvm.functions.Function1

internal object NoopThrowableHandler : Function1<Throwable,Unit>{
  override operator fun invoke(
    it : Throwable) = accept(it)
  fun accept(it : Throwable){

  }
}
