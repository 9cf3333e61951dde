/*
 * Forwards the first delete-account confirmation to showDeleteAccountDialog, which asks the user
 * to type the confirmation word.
 */
package org.normebex.ui;

import android.content.DialogInterface;

class DeleteAccountClickListener implements DialogInterface.OnClickListener {
    final AccountSecurityFragment fragment;

    DeleteAccountClickListener(final AccountSecurityFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.showDeleteAccountDialog();
    }
}
