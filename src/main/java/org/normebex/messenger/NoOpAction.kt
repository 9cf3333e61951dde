/*
 * Callback with no arguments that does nothing, for places where an action must be supplied.
 */
package org.normebex.messenger

internal object NoOpAction : () -> Unit {
  override fun invoke() {
  }
}
