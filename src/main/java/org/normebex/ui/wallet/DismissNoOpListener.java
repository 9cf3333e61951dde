/*
 * Dialog dismiss listener whose callback does nothing.
 */
package org.normebex.ui.wallet;

import android.content.DialogInterface;

public final class DismissNoOpListener implements DialogInterface.OnDismissListener {

    @Override
    public void onDismiss(DialogInterface dialog) {
    }
}
