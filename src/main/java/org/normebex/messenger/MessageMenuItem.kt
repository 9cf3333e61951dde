/*
 * Mutable holder for menu text, id and icon, defaulting to empty or zero.
 */
package org.normebex.messenger

data class MessageMenuItem(var text:CharSequence="", var id:Int = 0, var icon:Int = 0)
