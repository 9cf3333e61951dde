package org.normebex.logstatistic.loghandler

/**
 * Chain-of-responsibility node: an object is passed along the chain until a handler accepts it.
 */
abstract class AbstractLogHandler {

    private var next: AbstractLogHandler? = null

    fun dispatch(obj: Any) {
        // Only a rejected object moves on; with no next handler, an unaccepted object is silently
        // dropped.
        if (!handle(obj)) {
            next?.dispatch(obj)
        }
    }

    fun setNext(next: AbstractLogHandler) {
        this.next = next
    }

    protected abstract fun handle(obj: Any): Boolean
}
