/*
 * Lets the current user change their username from one text field with an error line under it.
 * createView builds the field, prefilled with the stored username, and wires the bar's Done item
 * to saveUsername. saveUsername sends the trimmed text to the server and handles the reply on the
 * UI thread. On failure it shows an error under the field; on success it stores the returned user,
 * saves the config, posts mainUserInfoChanged and closes the screen.
 */
package org.normebex.ui;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.LocaleController;
import org.normebex.messenger.NotificationCenter;
import org.normebex.tgnet.TLRPC;
import org.normebex.ui.ActionBar.ActionBarView;
import org.normebex.ui.ActionBar.BaseFragment;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.components.LayoutHelper;

import x260ky.m720gs.a2m0t.wz00h.R;

/** Sets the current user's username, by which others find and add them. */
public class UsernameEditFragment extends BaseFragment {

    /**
     * Menu id of the Done item; the bar reports its back arrow to the listener as -1.
     */
    private static final int DONE = 1;

    private EditText usernameField;
    private TextView errorText;
    /**
     * Set from the moment a request is sent until its reply is handled, so repeated taps on Done
     * send only one request.
     */
    private boolean saving;

    @Override
    public View createView(Context context) {
        actionBar.setBackDrawable(Theme.backArrowDrawable);
        actionBar.setTitle(LocaleController.getString("Username", R.string.Username));
        actionBar.getRightMenu().addItem(DONE, LocaleController.getString("Done", R.string.Done));
        actionBar.setMenuListener(new ActionBarView.ActionBarMenuListener() {
            @Override
            public void onMenuItemClick(int id) {
                if (id == -1) {
                    finishFragment();
                } else if (id == DONE) {
                    saveUsername();
                }
            }
        });
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        usernameField = new EditText(context);
        usernameField.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        usernameField.setSingleLine(true);
        usernameField.setHint(LocaleController.getString("UsernamePlaceholder", R.string.UsernamePlaceholder));
        // With no current user, or one without a username, the field stays empty and shows its
        // hint.
        TLRPC.User user = getUserConfig().getCurrentUser();
        if (user != null && user.username != null) {
            usernameField.setText(user.username);
        }
        layout.addView(usernameField, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 16, 16, 16, 8));
        errorText = new TextView(context);
        errorText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        errorText.setTextColor(Theme.getColor("windowBackgroundWhiteRedText4"));
        layout.addView(errorText, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 16, 0, 16, 8));
        fragmentView = layout;
        return fragmentView;
    }

    private void saveUsername() {
        if (saving) {
            return;
        }
        saving = true;
        TLRPC.TL_account_updateUsername req = new TLRPC.TL_account_updateUsername();
        // Surrounding spaces are trimmed, and an empty string is sent as it is; this screen does
        // no check of its own.
        req.username = usernameField.getText().toString().trim();
        getConnectionsManager().sendRequest(req, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            // Cleared before either branch so Done works again after an error.
            saving = false;
            // Anything but a User counts as failure. Only the USERNAME_OCCUPIED error text gets
            // the in-use message; any other error, or none at all, gets the invalid message.
            if (!(response instanceof TLRPC.User)) {
                errorText.setText(error != null && "USERNAME_OCCUPIED".equals(error.text)
                        ? LocaleController.getString("UsernameInUse", R.string.UsernameInUse)
                        : LocaleController.getString("UsernameInvalid", R.string.UsernameInvalid));
                return;
            }
            // The user is stored both in the messages cache and as the current user, and the
            // config is saved, before the notification is posted. Listeners therefore find the new
            // user already in place.
            getMessagesController().putUser((TLRPC.User) response, false);
            getUserConfig().setCurrentUser((TLRPC.User) response);
            getUserConfig().saveConfig(true);
            getNotificationCenter().postNotificationName(NotificationCenter.mainUserInfoChanged);
            finishFragment();
        }));
    }
}
