/*
 * Result callback that ignores the result array and only calls restartAnimation on the
 * LoadingDialog passed to its constructor.
 */
package org.normebex.ui;

import org.normebex.ui.components.ResultCallback;
import org.normebex.ui.components.dialog.LoadingDialog;

public final class DismissDialogListener implements ResultCallback {
    public final LoadingDialog dialog;
    
    public DismissDialogListener(LoadingDialog dialog) {
        this.dialog = dialog;
    }
    
    @Override
    public final void onResult(Object[] result) {
        dialog.restartAnimation();
    }
}
