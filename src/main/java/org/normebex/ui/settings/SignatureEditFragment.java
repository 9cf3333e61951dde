/*
 * Screen for editing the current user's bio, limited to 70 characters, with an optional switch to
 * sync it to moments. onFragmentCreate reads the starting text from the "sign" argument and asks
 * the profile controller whether the sync row should appear. onCreateView builds the input card
 * and sync row, then setupInput fills the field, installs the length filter and keeps the counter
 * current. The done item, the keyboard Done action or a typed newline leads to saveSignature,
 * which sends an update-profile request. Its callback moves to the UI thread and either stores the
 * result locally and closes the screen, or shows an alert through SaveErrorRunnable.
 */
package org.normebex.ui.settings;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Vibrator;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;


import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.EmojiUtils;
import org.normebex.messenger.FileLog;
import org.normebex.messenger.FileLog2;
import org.normebex.messenger.LocaleController;
import org.normebex.messenger.NotificationCenter;
import org.normebex.messenger.ToastUtils2;
import org.normebex.tgnet.TLObject;
import org.normebex.tgnet.TLRPC;
import org.normebex.tgnet.TLRPC2;
import org.normebex.ui.ActionBar.AlertDialog2;
import org.normebex.ui.ActionBar.ActionBarView;
import org.normebex.ui.ActionBar.BaseFragment;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.components.Switch;
import org.normebex.ui.components.LayoutHelper;

import x260ky.m720gs.a2m0t.wz00h.R;

public class SignatureEditFragment extends BaseFragment {

    /**
     * Menu id of the done item. The action bar listener matches it to start saving, while -1 is
     * the back item.
     */
    private static final int DONE_ID = 1;

    private EditText inputField;
    private TextView counterView;
    private FrameLayout syncContainer;
    private Switch syncSwitch;
    /**
     * Starting bio from the "sign" argument. When it is null the field stays empty and the counter
     * shows the full 70.
     */
    private String signature;
    private View doneButton;
    /**
     * Last value reported by loadMomentSyncEnabled. It is kept so the sync row gets the right
     * visibility even when the result arrives before the view exists.
     */
    private boolean syncEnabled = false;

    /**
     * Stops at the first char that isUnsupportedChar rejects; an empty string returns false. A
     * character above 0xFFFF is stored as two chars in 0xD800–0xDFFF, which no allowed range
     * covers, so text holding one returns true.
     */
    private boolean hasUnsupportedChars(String text) {
        final int n = text.length();
        for (int i = 0; i < n; i++) {
            if (isUnsupportedChar(text.charAt(i)))
                return true;
        }
        return false;
    }

    private void setupInput() {
        inputField.setHint(LocaleController.getString("UserBio", R.string.UserBio));

        // The counter starts at the full allowance and is overwritten below when a starting bio
        // exists.
        counterView.setText(String.valueOf(70));

        if (signature != null) {
            // Text with unsupported chars goes through EmojiUtils.replaceEmoji at 20dp so emoji
            // render as images. Plain text is set unchanged.
            CharSequence str = hasUnsupportedChars(signature) ? EmojiUtils.replaceEmoji(signature, Theme.textPaint.getFontMetricsInt(), AndroidUtilities.dp(20), false) : signature;
            inputField.setText(str);
            // Uses the field length after setText, so a 12-char bio shows 58.
            int symbolsLeft = 70 - inputField.length();
            counterView.setText(String.valueOf(symbolsLeft));
            updateCounterColor(symbolsLeft);
        }

        AndroidUtilities.prepareEditText(inputField);

        inputField.requestFocus();

        InputFilter[] inputFilters = new InputFilter[1];
        // LengthFilter(70) caps the total length. The override adds emoji replacement,
        // newline-as-submit and feedback when input is refused or cut.
        InputFilter lengthFilter = new InputFilter.LengthFilter(70) {

            // Vibrates for 200 ms if the service exists, then shakes the field. Used whenever
            // input is dropped or shortened.
            private void vibrateAndShake() {
                Vibrator vibrator = (Vibrator) getParentActivity().getSystemService(Context.VIBRATOR_SERVICE);
                if (vibrator != null) {
                    vibrator.vibrate(200);
                }
                AndroidUtilities.shakeView(inputField, 2, 0);
            }

            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                FileLog2.log(new StringBuilder("noContainsEmoji "), hasUnsupportedChars(source.toString()));
                if (hasUnsupportedChars(source.toString())) {
                    // A pure insert (dstart == dend) that carries unsupported chars is dropped
                    // whole, with feedback, when it is longer than the room left. With 65 chars
                    // present, a 6-char paste gives 6 > 5 and is rejected. Otherwise the
                    // emoji-replaced source is returned, and this path never reaches super.filter.
                    if (dstart == dend && end - start > 70-inputField.length())
                    {
                        vibrateAndShake();
                        return "";
                    }
                    return EmojiUtils.replaceEmoji(source, Theme.textPaint.getFontMetricsInt(), AndroidUtilities.dp(20), false);
                } else if (TextUtils.indexOf(source, '\n') != -1) {
                    doneButton.performClick();
                    return "";
                }
                // LengthFilter returns null when everything fits, "" when there is no room, or
                // otherwise a trimmed prefix. The last two differ from the source length and
                // trigger feedback. With 68 chars present and 5 typed, only 2 are kept.
                CharSequence res = super.filter(source, start, end, dest, dstart, dend);
                if (res != null && res.length() != source.length()) {
                    vibrateAndShake();
                }
                return res;
            }
        };
        inputFilters[0] = lengthFilter;
        inputField.setFilters(inputFilters);

        // The keyboard Done action clicks the same done button, so both paths go through the menu
        // listener's signed-in check.
        inputField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_DONE && doneButton != null) {
                    doneButton.performClick();
                    return true;
                }
                return false;
            }
        });

        // Added after the initial setText, which is why the counter is set by hand above. From
        // here on every edit recomputes 70 minus the field length.
        inputField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                int symbolsLeft = 70 - inputField.length();
                counterView.setText(String.valueOf(symbolsLeft));
                updateCounterColor(symbolsLeft);
            }
        });
    }

    // true for characters outside the ranges allowed in XML text
    private boolean isUnsupportedChar(char c) {
        // A char is at most 0xFFFF, so the last range never matches. Control chars other than tab,
        // newline and CR, the surrogate halves 0xD800–0xDFFF, and 0xFFFE/0xFFFF all fall outside
        // every range.
        return !(c == 0 || c == '\t' || c == '\n' || c == '\r'
                || (c >= 0x20 && c <= 0xD7FF)
                || (c >= 0xE000 && c <= 0xFFFD)
                || (c >= 0x10000 && c <= 0x10FFFF));
    }

    /**
     * Toggles with animation. The state is read only when saving, as sync2Moment.
     */
    private void onSyncSwitchClick(View view) {
        syncSwitch.setChecked(!syncSwitch.isChecked(), true);
    }

    /**
     * Callback for loadMomentSyncEnabled. It stores the flag and changes the row only once
     * onCreateView has built it.
     */
    private void updateSyncVisibility(Boolean configAlwaysShowSign) {
        syncEnabled = configAlwaysShowSign;
        if (syncContainer != null) {
            syncContainer.setVisibility(syncEnabled ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Dismisses the dialog, logging any failure so the rest still runs. When a full profile is
     * cached, it writes the new bio and the returned user into it. It then saves the config, posts
     * userInfoUpdated for this user's id and closes the screen.
     */
    private void onSaveSuccess(AlertDialog2 progressDialog, final String newAbout, final TLRPC.User newSignedUser) {
        try {
            progressDialog.dismiss();
        } catch (Exception e) {
            FileLog.error(e);
        }
        TLRPC2.UserFull userFull = getProfileController().getCurrentUserFull();
        if (userFull != null && userFull.user_full != null) {
            userFull.user_full.about = newAbout;
            userFull.user_full.user = newSignedUser;
        }
        getUserConfig().saveConfig(true);
        getNotificationCenter().postNotification(NotificationCenter.userInfoUpdated, getUserConfig().getClientUserId());
        finishFragment();
    }

    /**
     * Network callback. With no error, the response is cast to TLRPC.User. Both outcomes move to
     * the UI thread before touching the dialog or views.
     */
    private void onSaveResult(AlertDialog2 progressDialog, final String about, TLObject response, TLRPC.RpcError error) {
        if (error == null) {
            final TLRPC.User newSignedUser = (TLRPC.User) response;
            AndroidUtilities.runOnUIThread(() -> onSaveSuccess(progressDialog, about, newSignedUser));
        } else {
            AndroidUtilities.runOnUIThread(new SaveErrorRunnable(this, progressDialog, error));
        }
    }

    /**
     * Returns without feedback when no user is signed in. Otherwise it shows a non-cancelable
     * progress dialog that only the success or error path dismisses.
     */
    private void saveSignature() {
        final TLRPC.User signedUser = getUserConfig().getCurrentUser();
        if (signedUser == null) {
            return;
        }

        String newAbout = inputField.getText().toString();
        AlertDialog2 progressDialog = new AlertDialog2(getParentActivity(), 1);
        progressDialog.setMessage(LocaleController.getString("Loading", R.string.Loading));
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.show();

        TLRPC.UpdateProfileRequest req = new TLRPC.UpdateProfileRequest();
        // First and last names are copied from the current user and sent unchanged alongside the
        // new bio.
        req.first_name = signedUser.first_name;
        req.last_name = signedUser.last_name;
        if (TextUtils.isEmpty(newAbout))
            req.about = "";
        else
            req.about = newAbout;
        // False when the switch was never built or is off.
        req.sync2Moment = syncSwitch != null && syncSwitch.isChecked();
        final int requestId = getConnectionsManager().sendRequestWithFlags(req, (response, error) -> {
            onSaveResult(progressDialog, newAbout, response, error);
        }, 2);
        getConnectionsManager().bindRequestToGuid(requestId, classGuid);
    }

    /**
     * Only exactly 0 left gets the fixed color. Any other count uses the theme color.
     */
    private void updateCounterColor(int symbolsLeft) {
        if (symbolsLeft == 0) {
            counterView.setTextColor(0xffff3b30);
        } else {
            counterView.setTextColor(Theme.getColor("key_section_text_color2"));
        }
    }

    @Override
    public boolean onFragmentCreate() {
        if (arguments != null) {
            signature = arguments.getString("sign");
        }
        getProfileController().loadMomentSyncEnabled(this::updateSyncVisibility);
        return true;
    }

    @Override
    public View onCreateView(Context context) {
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setAllowOverlayTitle(true);
        actionBar.setTitle(LocaleController.getString("SignatureEdit", R.string.SignatureEdit));
        actionBar.setMenuItemClickListener(new ActionBarView.ActionBarMenuListener() {
            @Override
            public void onMenuItemClick(int id) {
                if (id == -1) {
                    finishFragment();
                } else if (id == DONE_ID) {
                    // Checked here so that a missing user gets a toast, since saveSignature on its
                    // own would just return.
                    if (getUserConfig().getCurrentUser() == null) {
                        ToastUtils2.showToast("occurredError", R.string.occurredError,
                                context, 1);
                        return;
                    }
                    saveSignature();
                }
            }
        });
        // Kept so the keyboard Done action and the newline filter can trigger the same save.
        doneButton = actionBar.createMenu().addItemWithWidth(DONE_ID, R.drawable.ic_done,
                AndroidUtilities.dp(56));

        fragmentView = new FrameLayout(context);
        FrameLayout frameLayout = (FrameLayout) fragmentView;
        android.widget.LinearLayout linearLayout = new android.widget.LinearLayout(context);
        linearLayout.setOrientation(android.widget.LinearLayout.VERTICAL);
        frameLayout.addView(linearLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        FrameLayout sig_container1_14 = new FrameLayout(context);
        inputField = new EditText(context);
        inputField.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        inputField.setHintTextColor(Theme.getColor("windowBackgroundWhiteHintText"));
        inputField.setTextColor(Theme.getColor("windowBackgroundWhiteBlackText"));
        inputField.setBackgroundDrawable(null);

        sig_container1_14.addView(inputField, LayoutHelper.createFrame(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, 3, 12, 10, 20, 28));
        counterView = new TextView(context);
        counterView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        counterView.setGravity(Gravity.CENTER_VERTICAL);
        counterView.setTextColor(Theme.getColor("key_section_text_color2"));
        sig_container1_14.addView(counterView, LayoutHelper.createFrame(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.RIGHT, 0, 0, 21, 10));
        sig_container1_14.setBackground(Theme.createRoundRectDrawable(AndroidUtilities.dp(10),
                Theme.getColor("windowBackgroundWhite")));
        linearLayout.addView(sig_container1_14, LayoutHelper.createLinear(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, 16, 10, 16, 10));

        //sync2Moment
        syncContainer = new FrameLayout(context);
        syncContainer.setBackground(Theme.createRoundRectDrawable(AndroidUtilities.dp(10),
                Theme.getColor("windowBackgroundWhite")));
        linearLayout.addView(syncContainer, LayoutHelper.createLinear(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, 16, 0, 16, 0));

        TextView textCell = new TextView(context);
        textCell.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        textCell.setSingleLine();
        textCell.setTypeface(Typeface.DEFAULT_BOLD);
        textCell.setTextColor(Theme.getColor("key_global_general_text_color"));

        textCell.setText(LocaleController.getString("Sync2Moment", R.string.Sync2Moment));

        syncContainer.addView(textCell, LayoutHelper.createFrame(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.LEFT | Gravity.CENTER_VERTICAL, 16, 13, 16, 13));

        syncSwitch = new Switch(context);
        syncSwitch.setChecked(false, false);
        syncSwitch.setOnClickListener(this::onSyncSwitchClick);
        syncContainer.addView(syncSwitch, LayoutHelper.createFrame(48, 20.0f,
                Gravity.RIGHT | Gravity.CENTER_VERTICAL, 16, 13, 16, 13));
        // Reapplies syncEnabled in case the sync callback ran before syncContainer existed, when
        // updateSyncVisibility could only store the flag.
        syncContainer.setVisibility(syncEnabled ? View.VISIBLE : View.GONE);

        // setupInput uses inputField, counterView and doneButton, so it runs after all three are
        // created.
        setupInput();
        return fragmentView;
    }
}
