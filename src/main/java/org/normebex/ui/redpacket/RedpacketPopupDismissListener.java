/*
 * Dialog dismiss handler that calls finishFragment on the owning RedpacketPopup each time the
 * dialog is dismissed, whatever caused the dismissal.
 */
package org.normebex.ui.redpacket;

import android.content.DialogInterface;

public final class RedpacketPopupDismissListener implements DialogInterface.OnDismissListener {
    public final RedpacketPopup owner;

    public RedpacketPopupDismissListener(RedpacketPopup redpacketPopup) {
        this.owner = redpacketPopup;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        this.owner.finishFragment();
    }
}
