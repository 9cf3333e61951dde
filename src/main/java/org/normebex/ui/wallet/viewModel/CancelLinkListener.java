/*
 * Click listener that cancels the AlertDialog2 passed at construction, which is exposed as a
 * public final field.
 */
package org.normebex.ui.wallet.viewModel;

import android.view.View;

import org.normebex.ui.ActionBar.AlertDialog2;

public final class CancelLinkListener implements View.OnClickListener {
    public final AlertDialog2 dialog;

    public CancelLinkListener(AlertDialog2 dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.cancel();
    }
}
