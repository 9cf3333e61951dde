package org.normebex.ui.ActionBar.builder;

import android.view.View;

import org.normebex.ui.ActionBar.ActionBarMenuItem;

/** A button of an ActionBarMenu with the listener its builder runs when the button's id is clicked. */
public class MenuItemHelper {

    private ActionBarMenuItem button;
    private View.OnClickListener clickListener;

    public ActionBarMenuItem getButton() {
        return button;
    }

    public void setButton(ActionBarMenuItem value) {
        button = value;
    }

    public View.OnClickListener getClickListener() {
        return clickListener;
    }

    public void setClickListener(View.OnClickListener listener) {
        clickListener = listener;
    }
}
