package org.normebex.ui.moment.messenger

/**
 * LinkResult filtreleme interface'i
 */
interface LinkResultFilter {
    /**
     * Type and original are non-null on every LinkResult, so implementations need no null
     * checks there.
     */
    fun matches(linkResult: LinkResult): Boolean
}
