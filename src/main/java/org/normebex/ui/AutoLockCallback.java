/*
 * Applies the choice from the auto-lock dialog to the passcode settings screen. It maps the option
 * index to a number of seconds in UserConfig.autoLockIn, saves it, and rebuilds the set panel so
 * the label shows the new value. onClose only dismisses the dialog.
 */
package org.normebex.ui;

import org.normebex.messenger.UserConfig;
import org.normebex.ui.components.AlertsCreator;

// Callback for auto lock settings
class AutoLockCallback implements AlertsCreator.AutoLockListener {
    final PasscodeSettingsFragment fragment;

    AutoLockCallback(final PasscodeSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAutoLockSelected(int selectedOption) {
        // Indexes 0 to 4 give 0 (off), 60, 300, 3600 and 18000 seconds. Any other index leaves the
        // value unchanged, but the value is still saved and the panel refreshed.
        if (selectedOption == 0) {
            fragment.getUserConfig();
            UserConfig.autoLockIn = 0;
        } else if (selectedOption == 1) {
            fragment.getUserConfig();
            UserConfig.autoLockIn = 60;
        } else if (selectedOption == 2) {
            fragment.getUserConfig();
            UserConfig.autoLockIn = 300;
        } else if (selectedOption == 3) {
            fragment.getUserConfig();
            UserConfig.autoLockIn = 3600;
        } else if (selectedOption == 4) {
            fragment.getUserConfig();
            UserConfig.autoLockIn = 18000;
        }
        
        fragment.getUserConfig().saveConfig(false);
        fragment.setupSetPanel();
    }

    @Override
    public void onClose() {
        fragment.dismissCurrentDialog();
    }
}
