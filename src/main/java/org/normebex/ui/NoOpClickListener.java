/*
 * Click listener whose onClick ignores the view and does nothing.
 */
package org.normebex.ui;

import android.view.View;

public final class NoOpClickListener implements View.OnClickListener {
    @Override
    public final void onClick(View view) {
        // Empty - no operation
    }
}
