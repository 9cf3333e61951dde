/*
 * Dialog dismiss listener that calls finish on the RedPacketSendFragment it was built with, so any
 * dismissal of the dialog, however caused, also closes that screen.
 */
package org.normebex.ui.ptactivities;

import android.content.DialogInterface;

public final class ActivityDismissListener implements DialogInterface.OnDismissListener {
    public final RedPacketSendFragment fragment;

    public ActivityDismissListener(RedPacketSendFragment redPacketSendActivity) {
        this.fragment = redPacketSendActivity;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        this.fragment.finish();
    }
}
