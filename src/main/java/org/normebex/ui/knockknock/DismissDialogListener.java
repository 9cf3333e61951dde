/*
 * Dialog click handler that closes the dialog whichever button was pressed.
 */
package org.normebex.ui.knockknock;

import android.content.DialogInterface;

public final class DismissDialogListener implements DialogInterface.OnClickListener {
  @Override
  public final void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();
  }
}
