/*
 * Click chain: a non-null object goes down the setNext links until some handler's accepts returns
 * true, and null stops at once.
 */
package org.normebex.ui.floating.clickhandler

abstract class AbstractClickHandler {
    private var next: AbstractClickHandler? = null
    protected abstract fun accepts(obj: Any): Boolean
    fun handle(o: Any?) {
        if (o == null)
            return
        if (!accepts(o)) next?.handle(o)
    }
    fun setNext(next: AbstractClickHandler) {
        this.next = next
    }
}
