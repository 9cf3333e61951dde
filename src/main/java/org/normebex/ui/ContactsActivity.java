/*
 * Builds a one-time list of the account's contacts, sorted by name, and hands a tapped contact to
 * the delegate. contacts() reads the contact ids from ContactsController, resolves them through
 * MessagesController and drops ignored users; createView then turns each into a row. The ignored
 * users must be set before createView, because the rows are built there once and never rebuilt.
 * The delegate is read at tap time.
 */
package org.normebex.ui;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.ContactsController;
import org.normebex.messenger.LocaleController;
import org.normebex.messenger.MessagesController;
import org.normebex.messenger.UserObject;
import org.normebex.tgnet.TLRPC;
import org.normebex.ui.ActionBar.BaseFragment;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.components.LayoutHelper;

import java.util.ArrayList;
import java.util.HashMap;

import x260ky.m720gs.a2m0t.wz00h.R;

/**
 * Picks one of the account's contacts, leaving out the ignored users. The pick goes to the
 * delegate; with "destroyAfterSelect" the screen then closes.
 */
public class ContactsActivity extends BaseFragment {

    public interface ContactsActivityDelegate {
        /**
         * param is always null from this screen.
         */
        void didSelectContact(TLRPC.User user, String param, ContactsActivity activity);
    }

    private ContactsActivityDelegate delegate;
    /**
     * Keyed by user id; null means no user is ignored.
     */
    private HashMap<Integer, TLRPC.User> ignoreUsers;

    public ContactsActivity(Bundle args) {
        super(args);
    }

    public void setDelegate(ContactsActivityDelegate delegate) {
        this.delegate = delegate;
    }

    public void setIgnoreUsers(HashMap<Integer, TLRPC.User> users) {
        ignoreUsers = users;
    }

    /** The contacts to offer, in the order of their names. */
    private ArrayList<TLRPC.User> contacts() {
        ArrayList<TLRPC.User> result = new ArrayList<>();
        MessagesController controller = MessagesController.getInstance(currentAccount);
        for (Integer id : ContactsController.getInstance(currentAccount).contactsById.keySet()) {
            TLRPC.User user = controller.getUser(id);
            // Contacts whose user is not cached, or whose id is in ignoreUsers, are skipped.
            if (user != null && (ignoreUsers == null || !ignoreUsers.containsKey(id))) {
                result.add(user);
            }
        }
        // Sorts case-insensitively by display name; for example, "bob" comes before "Carol".
        result.sort((a, b) -> UserObject.getUserName(a).compareToIgnoreCase(UserObject.getUserName(b)));
        return result;
    }

    @Override
    public View createView(Context context) {
        actionBar.setTitle(LocaleController.getString("Contacts", R.string.Contacts));
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        for (TLRPC.User user : contacts()) {
            TextView row = new TextView(context);
            row.setText(UserObject.getUserName(user));
            row.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            row.setTextColor(Theme.getColor("windowBackgroundWhiteBlackText"));
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(AndroidUtilities.dp(16), 0, AndroidUtilities.dp(16), 0);
            row.setBackground(Theme.getSelectorDrawable(false));
            // The delegate is called first; the screen then closes only when destroyAfterSelect is
            // true.
            row.setOnClickListener(v -> {
                if (delegate != null) {
                    delegate.didSelectContact(user, null, this);
                }
                if (arguments != null && arguments.getBoolean("destroyAfterSelect", false)) {
                    finishFragment();
                }
            });
            // Each row is 56 dp tall and spans the full width.
            list.addView(row, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 56));
        }
        ScrollView scroll = new ScrollView(context);
        scroll.setBackgroundColor(Theme.getColor("windowBackgroundWhite"));
        scroll.addView(list);
        fragmentView = scroll;
        return fragmentView;
    }
}
