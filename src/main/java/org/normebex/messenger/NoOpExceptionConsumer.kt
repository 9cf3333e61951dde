/*
 * Exception callback that does nothing, so failures passed here are silently dropped.
 */
package org.normebex.messenger

private object  NoOpExceptionConsumer : (Exception) -> Unit{
    override fun invoke(e: Exception) {

    }

}
