package org.normebex.ui.main;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * A page of MainActivity_V2's pager. The host calls onCreate once the page list is built,
 * setPageSelected when the pager moves to or from the page, onBackPressed while the page is
 * current, and onDestroy when the screen goes away.
 */
public abstract class BaseMainPage extends FrameLayout {

    public BaseMainPage(Context context) {
        super(context);
    }

    public void onCreate() {
    }

    public void onDestroy() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    /**
     * True lets the host close the screen; false when the page used the press itself.
     */
    public boolean onBackPressed() {
        return true;
    }

    public void setPageSelected(boolean selected) {
    }
}
