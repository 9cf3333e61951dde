package org.normebex.ui.chat;

import android.content.DialogInterface;

/** The Cancel button of group management's disband dialog: it closes the dialog and nothing else. */
public class DisbandCancelListener implements DialogInterface.OnClickListener {

    private final GroupManageFragment fragment;

    public DisbandCancelListener(GroupManageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        GroupManageFragment.dismissDialogAndClose(fragment, dialog, which);
    }
}
