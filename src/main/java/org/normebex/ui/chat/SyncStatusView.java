package org.normebex.ui.chat;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.LocaleController;
import org.normebex.ui.ActionBar.Theme;

import x260ky.m720gs.a2m0t.wz00h.R;

/**
 * The line under the member list that tells how a handover of the group ended: state 1, handed
 * over and left; state 3, handed over. Hidden until a state is set.
 */
public class SyncStatusView extends TextView {

    public SyncStatusView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText));
        setPadding(AndroidUtilities.dp(16), AndroidUtilities.dp(12), AndroidUtilities.dp(16), AndroidUtilities.dp(12));
        setVisibility(GONE);
    }

    public void setState(int state) {
        setText(state == 1 ? LocaleController.getString("OwnershipTransferLeft", R.string.OwnershipTransferLeft)
                : LocaleController.getString("OwnershipTransferDone", R.string.OwnershipTransferDone));
        setVisibility(VISIBLE);
    }
}
