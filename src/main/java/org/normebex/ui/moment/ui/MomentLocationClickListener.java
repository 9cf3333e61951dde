/*
 * Click listener that forwards every click to onLocationPicked on the stored
 * MomentLocationActivity, ignoring the clicked view.
 */
package org.normebex.ui.moment.ui;

import android.view.View;

public final class MomentLocationClickListener implements View.OnClickListener {
    public final MomentLocationActivity activity;

    public MomentLocationClickListener(MomentLocationActivity momentLocationActivity) {
        this.activity = momentLocationActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        this.activity.onLocationPicked();
    }
}
