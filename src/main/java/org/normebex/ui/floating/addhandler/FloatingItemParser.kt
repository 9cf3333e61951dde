/*
 * Contract for turning a typed object into a FloatingItem.
 */
package org.normebex.ui.floating.addhandler

import org.normebex.ui.floating.FloatingModels.FloatingItem

interface FloatingItemParser<T> {
    fun parse(t: T): FloatingItem
}
