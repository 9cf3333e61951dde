/*
 * Cancellation listener whose onCancel handler does nothing at all.
 */
package org.normebex.ui;

import android.os.CancellationSignal;

public final class NoOpCancelListener implements CancellationSignal.OnCancelListener {
    @Override
    public final void onCancel() {
        // Empty - no operation
    }
}
