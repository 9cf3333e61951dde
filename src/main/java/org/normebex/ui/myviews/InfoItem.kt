/*
 * Pairs an icon value with a title; toString prints both fields.
 */
package org.normebex.ui.myviews

data class InfoItem(val icon: Int, val title: String) {
    override fun toString(): String = "Info(icon=$icon, title=$title)"
}
