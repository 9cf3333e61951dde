/*
 * Calls registerAccountListener on the given MainActivity_V2 each time the dialog it listens to is
 * dismissed.
 */
package org.normebex.ui.ptactivities;

import android.content.DialogInterface;

class DismissListener implements DialogInterface.OnDismissListener {
    final MainActivity_V2 mainActivity;
    DismissListener(final MainActivity_V2 mainActivity) {
        this.mainActivity = mainActivity;
    }


    @Override
    public void onDismiss(DialogInterface dialog) {
        mainActivity.registerAccountListener();
    }
}
