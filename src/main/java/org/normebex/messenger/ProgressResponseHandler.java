/*
 * Request callback that ends a progress dialog. A non-null response goes to ProgressResponseTask
 * on the UI thread, which reads this handler's controller, dialog, fragment and bundle. A null
 * response dismisses the dialog on the UI thread and shows the error text, if there is any, as a
 * short toast.
 */
package org.normebex.messenger;

import android.os.Bundle;
import android.widget.Toast;

import org.normebex.tgnet.TLObject;
import org.normebex.tgnet.TLRPC;
import org.normebex.tgnet.RequestDelegate;
import org.normebex.ui.ActionBar.AlertDialog2;
import org.normebex.ui.ActionBar.BaseFragment;

class ProgressResponseHandler implements RequestDelegate {
    final MessagesController messagesController;
    final AlertDialog2 progressDialog;
    final BaseFragment fragment;
    final Bundle bundle;

    ProgressResponseHandler(final MessagesController messagesController, final AlertDialog2 progressDialog, final BaseFragment fragment, final Bundle bundle) {
        this.messagesController = messagesController;
        this.progressDialog = progressDialog;
        this.fragment = fragment;
        this.bundle = bundle;
    }

    @Override
    public void run(final TLObject response, TLRPC.RpcError error) {
        if (response != null) {
            AndroidUtilities.runOnUiThread(new ProgressResponseTask(this, response));
        } else {
            AndroidUtilities.runOnUiThread(() -> {
                try {
                    // Any exception from dismiss is swallowed so that the toast below still runs.
                    progressDialog.dismiss();
                } catch (Exception ignore) {
                }
                // The toast needs both an error and its text; a null response with no error just
                // closes the dialog silently.
                if (error != null && error.text != null) {
                    Toast.makeText(progressDialog.getContext(), error.text, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
