/*
 * Click listener that ignores which view was clicked and calls hide2 on the PhotoPickerSheet2 it
 * holds.
 */
package org.normebex.ui;

import android.view.View;

public final class ForwardClickListener implements View.OnClickListener {
    public final PhotoPickerSheet2 target;
    
    public ForwardClickListener(PhotoPickerSheet2 target) {
        this.target = target;
    }
    
    @Override
    public final void onClick(View view) {
        target.hide2();
    }
}
