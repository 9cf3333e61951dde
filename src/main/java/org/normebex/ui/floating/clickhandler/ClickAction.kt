/*
 * Contract for performing a click on a typed object and reporting success.
 */
package org.normebex.ui.floating.clickhandler

interface ClickAction<T> {
    fun handleClick(t: T): Boolean
}
