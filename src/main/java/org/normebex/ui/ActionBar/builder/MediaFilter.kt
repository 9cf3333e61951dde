package org.normebex.ui.ActionBar.builder

/** The steps a builder fills in: the menu items, the bar's look, and the screen that hears it. */
interface MediaFilter {
    fun addMenuItems() {}

    fun customizeActionBar() {}

    fun setListener(listener: ActionBarListener) {}
}
