/*
 * Runs on the UI thread after a profile bio save fails. It closes the progress dialog, then maps
 * the server error text to a localized message and shows it as a simple alert for the fragment's
 * account.
 */
package org.normebex.ui.settings;

import org.normebex.messenger.FileLog;
import org.normebex.messenger.LocaleController;
import org.normebex.tgnet.TLRPC;
import org.normebex.ui.ActionBar.AlertDialog2;
import org.normebex.ui.components.AlertsCreator;

import x260ky.m720gs.a2m0t.wz00h.R;

class SaveErrorRunnable implements Runnable {
    final SignatureEditFragment fragment;
    final AlertDialog2 progressDialog;
    final TLRPC.RpcError error;

    SaveErrorRunnable(final SignatureEditFragment fragment, final AlertDialog2 progressDialog, final TLRPC.RpcError error) {
        this.fragment = fragment;
        this.progressDialog = progressDialog;
        this.error = error;
    }

    @Override
    public void run() {
        // Dismiss is wrapped so that a failure there is only logged and the alert still appears.
        try {
            progressDialog.dismiss();
        } catch (Exception e) {
            FileLog.error(e);
        }

        String tipStr;
        // Only these two exact error texts get their own message. Any other text, including one
        // that differs only in case, falls back to the generic update-failed string.
        if (error.text.equals("ABOUT_TOO_LONG")) {
            tipStr = LocaleController.getString("AboutLengTooLong", R.string.AboutLengTooLong);
        } else if (error.text.equals("ABOUT_INVALID"))
            tipStr = LocaleController.getString("AboutInvalid", R.string.AboutInvalid);
        else
            tipStr = LocaleController.getString("AboutUpdateFailed", R.string.AboutUpdateFailed);
        AlertsCreator.showSimpleAlert(fragment.getCurrentAccount(), fragment, tipStr);
    }
}
