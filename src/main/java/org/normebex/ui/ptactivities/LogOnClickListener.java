/*
 * Dialog click listener that calls FileLog.cleanupLogs on every click, ignoring which dialog and
 * which button fired it.
 */
package org.normebex.ui.ptactivities;

import android.content.DialogInterface;

import org.normebex.messenger.FileLog;

public final class LogOnClickListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        FileLog.cleanupLogs();
    }
}
