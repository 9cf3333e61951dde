/*
 * Receives the result of one member-page request and reposts it, with the page offset, through
 * runOnUIThread to ParticipantsLoadRunnable, so the fragment's list and adapter are changed on the
 * UI thread.
 */
package org.normebex.ui.chat;

import org.normebex.messenger.AndroidUtilities;
import org.normebex.tgnet.TLObject;
import org.normebex.tgnet.TLRPC;
import org.normebex.tgnet.RequestCallback;

class ParticipantsLoadCallback implements RequestCallback{
    final int offset;
    final ChatPermissionsFragment fragment;

    ParticipantsLoadCallback(final ChatPermissionsFragment fragment, final int offset) {
        this.fragment = fragment;
        this.offset = offset;
    }

    @Override
    public void run(final TLObject response, final TLRPC.RpcError error) {
        AndroidUtilities.runOnUIThread(new ParticipantsLoadRunnable(this, error, response));
    }
}
