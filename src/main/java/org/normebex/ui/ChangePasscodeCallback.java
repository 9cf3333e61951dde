/*
 * Runs after the passcode verifier confirms a change request: it shows the action bar again, which
 * onChangePasscodeClick hid, and opens the passcode-entry panel (mode 1).
 */
package org.normebex.ui;

import org.normebex.ui.components.SnackView2;

// Callback for changing passcode
class ChangePasscodeCallback implements SnackView2.ConfirmListener {
    final PasscodeSettingsFragment fragment;

    ChangePasscodeCallback(final PasscodeSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onConfirm() {
        fragment.getActionBar().setVisibility(android.view.View.VISIBLE);
        fragment.showPanel(1);
    }
}
