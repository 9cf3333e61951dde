/*
 * Media scanner completion callback with an empty body, so a finished scan, whatever its path or
 * URI, triggers no further action.
 */
package org.normebex.ui.ptactivities;

import android.media.MediaScannerConnection;
import android.net.Uri;

public final class EmptyScanListener implements MediaScannerConnection.OnScanCompletedListener {
    @Override
    public final void onScanCompleted(String path, Uri uri) {
    }
}
