/*
 * Asks for the current passcode on a screen-filling overlay and lets a caller go on only when it
 * matches. reset() clears the entry and shows the overlay, and the text watcher calls check() as
 * soon as four characters are in. check() hashes the entry with the salt from UserConfig and
 * compares the result with UserConfig.passcodeHash. On a match the keyboard goes away, the overlay
 * hides and the ConfirmListener set earlier is called; otherwise the title shakes and the entry is
 * left empty for another try.
 */
package org.normebex.ui.components;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.FileLog;
import org.normebex.messenger.LocaleController;
import org.normebex.messenger.UserConfig;
import org.normebex.messenger.Utilities;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.myviews.pwlib.PasswordInput;

import x260ky.m720gs.a2m0t.wz00h.R;

/**
 * A full-screen overlay that asks for the current app passcode before a passcode change or
 * removal. Hidden until reset(); a right passcode hides it and calls the confirm listener, a
 * wrong one clears the entry.
 */
public class SnackView2 extends FrameLayout {

    public interface ConfirmListener {
        void onConfirm();
    }

    private final TextView titleView;
    private final PasswordInput passwordInput;
    private ConfirmListener confirmListener;

    public SnackView2(Context context) {
        super(context);
        setBackgroundColor(Theme.getColor("windowBackgroundWhite"));
        // Because the overlay is clickable, it takes the touches, so the screen beneath it cannot
        // be used while it is up.
        setClickable(true);
        setVisibility(View.GONE);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        addView(layout, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER, 32, 0, 32, 0));

        titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextColor(Theme.getColor(Theme.key_passcodeText));
        titleView.setText(LocaleController.getString("EnterCurrentPasscode", R.string.EnterCurrentPasscode));
        layout.addView(titleView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));

        passwordInput = new PasswordInput(context);
        // Colour 0 is fully transparent, so the typed characters themselves are not drawn in the
        // input.
        passwordInput.setTextColor(0);
        passwordInput.setBackgroundColor(0);
        passwordInput.setDotColor(Theme.getColor(Theme.key_passcodeText));
        layout.addView(passwordInput, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 56, 0, 16, 0, 0));
        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Exactly four characters start a check. check() clears the entry, and that change
                // back to length 0 does not start another check.
                if (s.length() == 4) {
                    check(s.toString());
                }
            }
        });
    }

    public void setConfirmListener(ConfirmListener listener) {
        confirmListener = listener;
    }

    /** Shows the overlay with an empty entry. */
    public void reset() {
        passwordInput.clearPassword();
        setVisibility(View.VISIBLE);
        passwordInput.requestFocus();
    }

    // The stored hash is SHA-256 of salt, passcode, salt, as the passcode screen saves it.
    private void check(String passcode) {
        String hash = "";
        try {
            // For a passcode of 4 bytes the array is 36 long: the first 16 salt bytes go at 0 to
            // 15, the passcode at 16 to 19, and the same salt bytes again at 20 to 35.
            byte[] passcodeBytes = passcode.getBytes("UTF-8");
            byte[] bytes = new byte[32 + passcodeBytes.length];
            System.arraycopy(UserConfig.passcodeSalt, 0, bytes, 0, 16);
            System.arraycopy(passcodeBytes, 0, bytes, 16, passcodeBytes.length);
            System.arraycopy(UserConfig.passcodeSalt, 0, bytes, 16 + passcodeBytes.length, 16);
            hash = Utilities.bytesToHex(Utilities.computeHash(bytes, 0, bytes.length));
        } catch (Exception e) {
            // If building the hash throws, hash stays empty, and the comparison below treats the
            // entry as wrong.
            FileLog.y(e);
        }
        // The entry is cleared before the outcome is known, so both a wrong and a right entry
        // leave the field empty.
        passwordInput.clearPassword();
        // An empty stored hash fails every entry, so nothing can be confirmed until a passcode has
        // been saved.
        if (UserConfig.passcodeHash.length() == 0 || !hash.equals(UserConfig.passcodeHash)) {
            AndroidUtilities.shakeView(titleView, 2.0f, 0);
            return;
        }
        AndroidUtilities.hideKeyboard(passwordInput);
        setVisibility(View.GONE);
        if (confirmListener != null) {
            confirmListener.onConfirm();
        }
    }
}
