/*
 * Builds a horizontal strip of equal-width text buttons and reports a tap to one listener as the
 * button's type number. The constructor adds type 0, then type 1, and adds type 2 only when
 * allowGifs is true. Each button's click handler reads the listener field at tap time, so the
 * listener can be set after construction.
 */
package org.normebex.ui.Cells;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.LocaleController;
import org.normebex.ui.ActionBar.Theme;

import x260ky.m720gs.a2m0t.wz00h.R;

/** The picker's row of kinds to pick from: recent images (0), recent videos (1) and, when allowed, GIFs (2). */
public class PickerTypeCell extends LinearLayout {

    public interface ActionClickListener {
        void onActionClick(int type);
    }

    /**
     * Stays null until setOnActionClickListener; while null, taps are dropped.
     */
    private ActionClickListener listener;

    public PickerTypeCell(Context context, boolean allowGifs) {
        super(context);
        setOrientation(HORIZONTAL);
        addAction(context, 0, LocaleController.getString("Images", R.string.Images));
        addAction(context, 1, LocaleController.getString("Videos", R.string.Videos));
        if (allowGifs) {
            addAction(context, 2, "GIF");
        }
    }

    /**
     * Width 0 with weight 1 gives each button an equal share of the row: half each with two
     * buttons, a third each with three.
     */
    private void addAction(Context context, final int type, String text) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(15);
        view.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText));
        view.setPadding(0, AndroidUtilities.dp(14), 0, AndroidUtilities.dp(14));
        view.setOnClickListener(v -> {
            if (listener != null) {
                listener.onActionClick(type);
            }
        });
        addView(view, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
    }

    public void setOnActionClickListener(ActionClickListener listener) {
        this.listener = listener;
    }
}
