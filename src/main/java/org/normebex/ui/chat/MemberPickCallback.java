/*
 * Adapts ShareFragment's selection callback to a UserProfileActivity by passing each selected list
 * to shareWithDialogs with 0 as the second argument.
 */
package org.normebex.ui.chat;

import java.util.ArrayList;

import org.normebex.ui.ShareFragment;

public final class MemberPickCallback implements ShareFragment.SelectionCallback {
    public final UserProfileActivity activity;

    public MemberPickCallback(UserProfileActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSelected(ArrayList list) {
        activity.shareWithDialogs(list, 0);
    }
}
