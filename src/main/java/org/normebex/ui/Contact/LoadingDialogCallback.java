/*
 * Passes the result of an add-contact request to its loading dialog: a true first value restarts
 * the animation, and any other value dismisses the dialog.
 */
package org.normebex.ui.Contact;

import org.normebex.ui.components.ResultCallback;
import org.normebex.ui.components.dialog.LoadingDialog;

class LoadingDialogCallback implements ResultCallback {
    final InviteContactsFragment.ContactsAdapter contactsAdapter;
    final LoadingDialog loadingDialog;

    LoadingDialogCallback(InviteContactsFragment.ContactsAdapter adapter, LoadingDialog dialog) {
        contactsAdapter = adapter;
        loadingDialog = dialog;
    }

    @Override
    public void onResult(Object... data) {
        // data[0] must be a Boolean: any other type fails the cast, and null fails on unboxing.
        if ((Boolean) data[0]) {
            loadingDialog.restartAnimation();
        } else {
            loadingDialog.dismiss();
        }
    }
}
