package org.normebex.ui.ActionBar.builder

import android.widget.EditText

/**
 * What a screen hears from the action bar its builder made: the search field's events. MainActivity_V2
 * takes them under its own names, which the builder's names hand on to.
 */
interface ActionBarListener {
    fun isMainScreen(): Boolean = false

    /** The search field opened. */
    fun onSearchExpand() {
        onBackPressedListener()
    }

    /** The search field closed. */
    fun onSearchCollapse() {
        onShow()
    }

    fun onSearchPressed() {
        onHide()
    }

    fun onSearchCleared() {
        onSearchTextCleared(null)
    }

    fun onSearchTextChanged(text: EditText?) {
        onTextChanged(text)
    }

    fun onSearchTextCleared(editText: EditText?) {}

    fun onTextChanged(editText: EditText?) {}

    fun onBackPressedListener() {}

    fun onShow() {}

    fun onHide() {}

    fun onEmptyHook() {}
}
