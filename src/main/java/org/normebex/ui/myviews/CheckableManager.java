package org.normebex.ui.myviews;

import android.widget.Checkable;

/**
 * Keeps one item of a group checked: checking an item unchecks the one checked before it (a
 * choice list, a grid of options).
 */
public class CheckableManager {

    private Checkable checked;

    public void setChecked(Checkable item, boolean value) {
        if (value) {
            if (checked != null && checked != item) {
                checked.setChecked(false);
            }
            checked = item;
        } else if (checked == item) {
            checked = null;
        }
        item.setChecked(value);
    }
}
