/*
 * Network callback for one participants page. It keeps whether the page was admins, whether it was
 * a reload, and a delay, and posts a LoadResultRunnable to the UI thread after that delay, where
 * all fragment state changes.
 */
package org.normebex.ui.chat;

import org.normebex.messenger.AndroidUtilities;
import org.normebex.tgnet.RequestDelegate;
import org.normebex.tgnet.TLObject;
import org.normebex.tgnet.TLRPC;

class MembersLoadCallback implements RequestDelegate {
    final ChatMembersFragment fragment;
    final boolean admin;
    final boolean reload;
    final int delay;

    MembersLoadCallback(final ChatMembersFragment fragment, final boolean admin, final boolean reload, final int delay) {
        this.fragment = fragment;
        this.admin = admin;
        this.reload = reload;
        this.delay = delay;
    }

    @Override
    public void run(final TLObject response, final TLRPC.RpcError error) {
        AndroidUtilities.runOnUIThreadDelayed(new LoadResultRunnable(this, error, response), delay);
    }
}
