// Stand-in for the password-input library's confirm callback, which no registry here serves.
package callbacks;

import android.content.DialogInterface;

public interface OnPositiveListener {
    /** The dialog's confirm button was pressed with a password that passed every check. */
    void onPositive(DialogInterface dialog, int which, String password);
}
