/*
 * A string callback that does nothing with the string it receives.
 */
package org.normebex.messenger

internal object EmptyStringConsumer : (String) -> Unit {
    override fun invoke(it: String) {}
}
