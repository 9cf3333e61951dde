/*
 * Click listener that closes the given MomentFragment by calling finishFragment, whichever view
 * was clicked.
 */
package org.normebex.ui.moment.ui;

import android.view.View;

public final class MomentBackClickListener implements View.OnClickListener {
    public final MomentFragment activity;

    public MomentBackClickListener(MomentFragment momentActivity) {
        this.activity = momentActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        this.activity.finishFragment();
    }
}
