/*
 * Dialog dismiss handler that closes the owning RedPacketConfirmFragment through finishFragment
 * whenever the dialog is dismissed, however that happens.
 */
package org.normebex.ui.redpacket;

import android.content.DialogInterface;

public final class RedpacketPageDismissListener implements DialogInterface.OnDismissListener {
    public final RedPacketConfirmFragment owner;

    public RedpacketPageDismissListener(RedPacketConfirmFragment redPacketConfirmFragment) {
        this.owner = redPacketConfirmFragment;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        this.owner.finishFragment();
    }
}
