package org.normebex.ui.ActionBar.builder

import android.widget.EditText

/**
 * The fragment behind a builder's action bar: the builder hands it the search field's events.
 */
interface ActionBarListener {
    /** The search field opened. */
    fun onBackPressedListener() {}

    /** The search field closed. */
    fun onShow() {}

    /** The search key was pressed. */
    fun onHide() {}

    fun onSearchTextCleared(editText: EditText?) {}

    fun onTextChanged(editText: EditText?) {}

    fun onEmptyHook() {}
}
