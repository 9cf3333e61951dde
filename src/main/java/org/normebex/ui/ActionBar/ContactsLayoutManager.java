package org.normebex.ui.ActionBar;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/** A vertical list layout whose scrolling a screen can switch off, as the contacts page does while its search is open. */
public class ContactsLayoutManager extends LinearLayoutManager {

    private boolean scrollEnabled = true;

    public ContactsLayoutManager(Context context) {
        super(context, VERTICAL, false);
    }

    public void setScrollEnabled(boolean enabled) {
        scrollEnabled = enabled;
    }

    @Override
    public boolean canScrollVertically() {
        return scrollEnabled && super.canScrollVertically();
    }
}
