/*
 * An exception callback that drops its exception without logging it.
 */
package org.normebex.messenger

internal object SilentExceptionConsumer : (Exception) -> Unit {
    override fun invoke(it: Exception) {}
}
