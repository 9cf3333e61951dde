package org.normebex.ui.ActionBar.builder

import android.widget.EditText

/** What a screen hears from the action bar its builder made: the search field's events. */
interface ActionBarListener {
    fun isMainScreen(): Boolean = false

    fun onSearchExpand() {}

    fun onSearchCollapse() {}

    fun onSearchPressed() {}

    fun onSearchCleared() {}

    fun onSearchTextChanged(text: EditText?) {}

    fun onSearchTextCleared(editText: EditText?) {}

    fun onTextChanged(editText: EditText?) {}
}
