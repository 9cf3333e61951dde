/*
 * Applies the choice from the password-type dialog to the passcode entry panel. A new type is
 * written to fragment.passwordType. The matching input is shown and the other hidden. The Next
 * button is shown only for type 1, whose code field submits through it. Choosing the current type
 * changes nothing, and onClose dismisses the dialog.
 */
package org.normebex.ui;

import android.view.View;
import android.widget.EditText;

import org.normebex.ui.components.AlertsCreator;
import org.normebex.ui.myviews.pwlib.PasswordInput;

// Callback for password type selection
class PasswordTypeCallback implements AlertsCreator.PasswordTypeListener {
    final PasscodeSettingsFragment fragment;
    final PasswordInput passwordInput;
    final EditText codeInput;

    PasswordTypeCallback(final PasscodeSettingsFragment fragment, final PasswordInput passwordInput, final EditText codeInput) {
        this.fragment = fragment;
        this.passwordInput = passwordInput;
        this.codeInput = codeInput;
    }

    @Override
    public void onTypeSelected(int selectedType) {
        if (selectedType != this.fragment.passwordType) {
            this.fragment.passwordType = selectedType;
            this.passwordInput.setVisibility(this.fragment.passwordType == 0 ? View.VISIBLE : View.GONE);
            this.codeInput.setVisibility(this.fragment.passwordType == 1 ? View.VISIBLE : View.GONE);
            
            // Type 0 hides Next because the dot input submits itself at 4 characters. Other values
            // hide both inputs and leave Next unchanged.
            switch (selectedType) {
                case 0:
                    this.fragment.nextButton.setVisibility(View.GONE);
                    break;
                case 1:
                    this.fragment.nextButton.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

    @Override
    public void onClose() {
        this.fragment.dismissCurrentDialog();
    }
}
