/*
 * Empty listener for dialog buttons: onClick does nothing, so any closing is left to the dialog.
 */
package org.normebex.ui;

import android.content.DialogInterface;

public final class DismissClickListener implements DialogInterface.OnClickListener{
    @Override
    public final void onClick(DialogInterface dialog, int whichButton){}
}
