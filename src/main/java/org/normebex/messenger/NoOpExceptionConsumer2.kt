/*
 * Another exception callback that discards whatever it receives and has no side effects.
 */
package org.normebex.messenger

private object  NoOpExceptionConsumer2 : (Exception) -> Unit{
    override fun invoke(e: Exception) {

    }

}
