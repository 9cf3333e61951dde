/*
 * Dialog button listener that just dismisses the dialog, whichever button was pressed.
 */
package org.normebex.ui.Contact;

import android.content.DialogInterface;

public final class DismissOnClickListener implements DialogInterface.OnClickListener {

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
