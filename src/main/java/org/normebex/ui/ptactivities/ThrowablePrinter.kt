/*
 * A private singleton that, used as a (Throwable) -> Unit, prints the stack trace of whatever it
 * is given.
 */
package org.normebex.ui.ptactivities

private object ThrowablePrinter : Function1<Throwable, Unit> {
    fun printStackTrace(e:Throwable) {
        e.printStackTrace();
    }
    override operator fun invoke(e: Throwable) = printStackTrace(e)
}
