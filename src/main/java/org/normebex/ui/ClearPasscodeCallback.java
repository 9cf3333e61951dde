/*
 * Runs after the passcode verifier confirms removal. It empties the stored hash, marks the app
 * unlocked, saves, and shows the hidden action bar again. It then calls showPanel(0), which now
 * finds an empty hash and shows the not-set panel.
 */
package org.normebex.ui;

import org.normebex.messenger.UserConfig;
import org.normebex.ui.components.SnackView2;

// Callback for clearing passcode
class ClearPasscodeCallback implements SnackView2.ConfirmListener {
    final PasscodeSettingsFragment fragment;

    ClearPasscodeCallback(final PasscodeSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onConfirm() {
        fragment.getUserConfig();
        UserConfig.passcodeHash = "";
        fragment.getUserConfig();
        UserConfig.appLocked = false;
        fragment.getUserConfig().saveConfig(false);
        fragment.getActionBar().setVisibility(android.view.View.VISIBLE);
        fragment.showPanel(0);
    }
}
