/*
 * Lets the user pick one privacy level and send it to the server. onFragmentCreate reads the
 * stored rules for the type into choice. createView builds three radio cells, checked from choice,
 * plus a Done menu item. select only moves the check. save sends that single choice and, on
 * success, stores the server's rules in ContactsController before closing. The saving flag keeps a
 * second tap on Done from sending a duplicate request.
 */
package org.normebex.ui;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.ArrayList;

import org.normebex.messenger.LocaleController;
import org.normebex.tgnet.TLObject;
import org.normebex.tgnet.TLRPC;
import org.normebex.tgnet.TLRPC2;
import org.normebex.ui.ActionBar.ActionBarView;
import org.normebex.ui.ActionBar.BaseFragment;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.Cells.RadioCell;
import org.normebex.ui.components.LayoutHelper;

import x260ky.m720gs.a2m0t.wz00h.R;

/**
 * Who may see one kind of the user's information: everybody, the user's contacts or nobody. The
 * type is the privacy screen's row type, which is also the slot of ContactsController's rules that
 * the row reads; the server keeps the choice under that slot's key.
 */
public class PrivacyRulesFragment extends BaseFragment {

    /**
     * DONE is a menu item id, while the other three are both choice values and cell indices in
     * title order, so their equal values never collide.
     */
    private static final int DONE = 1;
    private static final int EVERYBODY = 0;
    private static final int CONTACTS = 1;
    private static final int NOBODY = 2;

    private final int type;
    /**
     * Stays EVERYBODY when there are no stored rules or none of them is a base rule.
     */
    private int choice = EVERYBODY;
    /**
     * Filled only in createView, so select may run only after the view exists.
     */
    private final RadioCell[] cells = new RadioCell[3];
    private boolean saving;

    public PrivacyRulesFragment(int type) {
        this.type = type;
    }

    /** The key ContactsController loads into the rules slot of the type. */
    private static TLRPC.PrivacyKey keyForType(int type) {
        // Type 0 and any type outside 1 to 7 fall to the default key; for example, type 4 maps to
        // the profile photo key.
        switch (type) {
            case 1:
                return new TLRPC.PrivacyKeyPhoneCall();
            case 2:
                return new TLRPC.PrivacyKeyChatInvite();
            case 3:
                return new TLRPC2.PrivacyKeyPhoneP2P();
            case 4:
                return new TLRPC2.PrivacyKeyProfilePhoto();
            case 5:
                return new TLRPC2.PrivacyKeyVoiceMessages();
            case 6:
                return new TLRPC2.PrivacyKeyAddedByPhone();
            case 7:
                return new TLRPC.PrivacyKeyForwards();
            default:
                return new TLRPC.PrivacyKeyStatusTimestamp();
        }
    }

    /**
     * Uses the same type numbering as keyForType, with the default covering type 0 and unknown
     * types.
     */
    private String title() {
        switch (type) {
            case 1:
                return LocaleController.getString("PrivacyGroupsAndChannels", R.string.PrivacyGroupsAndChannels);
            case 2:
                return LocaleController.getString("Calls", R.string.Calls);
            case 3:
                return LocaleController.getString("Message", R.string.Message);
            case 4:
                return LocaleController.getString("PrivacyNumber", R.string.PrivacyNumber);
            case 5:
                return LocaleController.getString("Status", R.string.Status);
            case 6:
                return LocaleController.getString("Avatar", R.string.Avatar);
            case 7:
                return LocaleController.getString("Email", R.string.Email);
            default:
                return LocaleController.getString("PrivacyLastSeen", R.string.PrivacyLastSeen);
        }
    }

    @Override
    public boolean onFragmentCreate() {
        // The last base rule decides, as on the privacy screen's summary.
        ArrayList<TLRPC.PrivacyRule> rules = getContactsController().getRules(type);
        // Rules of any other class are skipped. For example, [AllowContacts, DisallowAll] ends as
        // NOBODY.
        if (rules != null) {
            for (TLRPC.PrivacyRule rule : rules) {
                if (rule instanceof TLRPC.PrivacyValueAllowAll) {
                    choice = EVERYBODY;
                } else if (rule instanceof TLRPC.PrivacyValueDisallowAll) {
                    choice = NOBODY;
                } else if (rule instanceof TLRPC.TL_privacyValueAllowContacts) {
                    choice = CONTACTS;
                }
            }
        }
        return super.onFragmentCreate();
    }

    @Override
    public View createView(Context context) {
        actionBar.setBackDrawable(Theme.backArrowDrawable);
        actionBar.setTitle(title());
        actionBar.getRightMenu().addItem(DONE, LocaleController.getString("Done", R.string.Done));
        actionBar.setMenuListener(new ActionBarView.ActionBarMenuListener() {
            @Override
            public void onMenuItemClick(int id) {
                // Id -1 is handled as back and closes without saving anything.
                if (id == -1) {
                    finishFragment();
                } else if (id == DONE) {
                    save();
                }
            }
        });
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Theme.getColor("windowBackgroundWhite"));
        String[] titles = {
                LocaleController.getString("PrivacyEverybody", R.string.PrivacyEverybody),
                LocaleController.getString("PrivacyMyContacts", R.string.PrivacyMyContacts),
                LocaleController.getString("PrivacyNobody", R.string.PrivacyNobody)
        };
        // The loop index is also the option value; it is copied to a final local so the click
        // lambda can capture it.
        for (int i = 0; i < cells.length; i++) {
            final int option = i;
            RadioCell cell = new RadioCell(context);
            // The subtitle is passed empty and hidden on the next line, so each cell shows only
            // its title.
            cell.setData(titles[i], "", i == choice);
            cell.setSubtitleVisible(false);
            cell.setOnClickListener(v -> select(option));
            cells[i] = cell;
            layout.addView(cell, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 48));
        }
        fragmentView = layout;
        return fragmentView;
    }

    /**
     * Only the UI state and the field change here; nothing reaches the server until Done calls
     * save.
     */
    private void select(int option) {
        choice = option;
        for (int i = 0; i < cells.length; i++) {
            cells[i].setChecked(i == option, true);
        }
    }

    /** Sends the choice; the rules the server kept become the ones the privacy screen shows. */
    private void save() {
        // Ignores taps while a request is in flight; the callback clears the flag on both success
        // and failure.
        if (saving) {
            return;
        }
        saving = true;
        TLRPC.TL_account_setPrivacy request = new TLRPC.TL_account_setPrivacy();
        request.key = keyForType(type);
        // The request carries exactly one rule, derived from choice.
        request.rules.add(choice == EVERYBODY ? new TLRPC.TL_privacyValueAllowAll()
                : choice == CONTACTS ? new TLRPC.TL_privacyValueAllowContacts() : new TLRPC.TL_privacyValueDisallowAll());
        // The connection callback is posted to the UI thread because it changes fields, the stored
        // rules and the fragment's screen.
        getConnectionsManager().sendRequest(request, (TLObject response, TLRPC.RpcError error) -> org.normebex.messenger.AndroidUtilities.runOnUIThread(() -> {
            saving = false;
            if (error == null && response instanceof TLRPC.PrivacyRulesResponse) {
                TLRPC.PrivacyRulesResponse rules = (TLRPC.PrivacyRulesResponse) response;
                // The returned users and rules are stored before closing, so the privacy screen
                // reads the server's version.
                getMessagesController().putUsers(rules.users, false);
                getContactsController().setRules(rules.rules, type);
                finishFragment();
            } else if (getParentActivity() != null) {
                Toast.makeText(getParentActivity(), error != null ? error.text : LocaleController.getString("ErrorOccurred", R.string.ErrorOccurred), Toast.LENGTH_SHORT).show();
            }
        }));
    }
}
