package org.normebex.ui;

import android.content.DialogInterface;

/**
 * Positive button of the first deletion prompt. It opens the typed-word confirmation dialog.
 */
class DeleteAccountClickListener implements DialogInterface.OnClickListener {
    final AccountSecurityFragment this$0;

    DeleteAccountClickListener(final AccountSecurityFragment this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this$0.showDeleteAccountDialog();
    }
}
