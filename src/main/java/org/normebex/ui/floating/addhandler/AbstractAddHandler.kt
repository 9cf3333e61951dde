/*
 * Chain of handlers for adding floating items: handle passes an object along the setNext links
 * until some handler's accepts returns true. Subclasses use isAllowed to check candidate items
 * against the shared item container.
 */
package org.normebex.ui.floating.addhandler

import org.normebex.ui.floating.FloatingModels.FloatingItem
import org.normebex.ui.floating.view.FloatView
import org.normebex.ui.miniProgram.MiniProgram

abstract class AbstractAddHandler {
    private var next: AbstractAddHandler? = null
    protected abstract fun accepts(obj: Any): Boolean
    fun handle(obj: Any) {
        if (!accepts(obj)) next?.handle(obj)
    }
    fun acceptsItem(obj: MiniProgram):Boolean{
        return accepts(obj)
    }
    fun isAllowed(floatingItem:FloatingItem):Boolean{
        // Returns false only when a container exists and reports that it lacks the item; with no
        // container, every item is allowed.
        if (FloatView.getItemContainer() != null && FloatView.getItemContainer()?.containsItem(floatingItem) == false) {
            return false
        }
        return true
    }
    fun setNext(next: AbstractAddHandler) {
        this.next = next
    }
}
