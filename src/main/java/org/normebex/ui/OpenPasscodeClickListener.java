/*
 * Forwards each click to PasscodeSettingsFragment's static onSettingClick, passing along the
 * fragment given at construction and the clicked view.
 */
package org.normebex.ui;

import android.view.View;

// Opens the new-passcode entry from the not-set panel
class OpenPasscodeClickListener implements View.OnClickListener {
    final PasscodeSettingsFragment fragment;

    OpenPasscodeClickListener(final PasscodeSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        PasscodeSettingsFragment.onSettingClick(fragment, view);
    }
}
