/*
 * A no-argument action that does nothing when it is invoked.
 */
package org.normebex.messenger

internal object EmptyAction : () -> Unit {
    override fun invoke() {}
}
