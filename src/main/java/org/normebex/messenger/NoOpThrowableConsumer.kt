/*
 * Throwable callback that swallows any error without logging it.
 */
package org.normebex.messenger

private object  NoOpThrowableConsumer : (Throwable) -> Unit{
    override fun invoke(t: Throwable) {

    }

}
