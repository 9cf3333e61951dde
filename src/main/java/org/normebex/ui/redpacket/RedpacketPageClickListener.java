/*
 * Dialog click handler that ignores which button or item was pressed and closes the owning
 * RedPacketConfirmFragment by calling its finishFragment.
 */
package org.normebex.ui.redpacket;

import android.content.DialogInterface;

public final class RedpacketPageClickListener implements DialogInterface.OnClickListener {
    public final RedPacketConfirmFragment owner;

    public RedpacketPageClickListener(RedPacketConfirmFragment redPacketConfirmFragment) {
        this.owner = redPacketConfirmFragment;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        this.owner.finishFragment();
    }
}
