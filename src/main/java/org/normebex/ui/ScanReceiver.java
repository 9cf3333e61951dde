/*
 * Catches the first media-scanner broadcast after a scan request, then unregisters itself and
 * clears the fragment's field, so onFragmentDestroy skips a second unregister.
 */
package org.normebex.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ScanReceiver extends BroadcastReceiver {
    final MusicFragment fragment;

    ScanReceiver(final MusicFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        fragment.getParentActivity().unregisterReceiver(this);
        fragment.scanReceiver = null;
    }
}
