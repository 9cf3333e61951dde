package org.normebex.messenger

import android.view.View

/** Takes the view out of the layout (GONE). */
fun View.hide() {
    visibility = View.GONE
}

/** Puts the view back into the layout (VISIBLE). */
fun View.show() {
    visibility = View.VISIBLE
}
