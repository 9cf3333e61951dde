package org.normebex.ui.chat;

import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.LocaleController;
import org.normebex.ui.moment.messenger.MomentMediaHelper;

import x260ky.m720gs.a2m0t.wz00h.R;

/** The copy popup of a group profile's link row: a tap copies the group's link. */
class CopyLinkCallback implements MomentMediaHelper.PopupActionListener {
    final ChannelProfileActivity fragment;

    CopyLinkCallback(ChannelProfileActivity fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSelect(int id) {
        if (AndroidUtilities.addToClipboard(fragment.getInviteLink())) {
            fragment.showToast(LocaleController.getString("LinkCopied", R.string.LinkCopied));
        }
    }

    @Override
    public void onDismiss() {
    }
}
