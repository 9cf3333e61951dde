/*
 * Builds the screen that switches a group between public and private. createView pulls the chat
 * from the messages controller by chatId and uses its username to pick the starting radio button
 * and fill the name field. It also creates publicButton and usernameField, which save reads later,
 * so save only works once the view exists. Done calls save, which checks the name, sends it
 * through updateChannelUserName and waits for the callback. The screen closes on success or stays
 * open with the server's error shown.
 */
package org.normebex.ui.chat;

import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.LocaleController;
import org.normebex.tgnet.TLRPC;
import org.normebex.ui.ActionBar.ActionBarView;
import org.normebex.ui.ActionBar.BaseFragment;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.components.AlertsCreator;
import org.normebex.ui.components.LayoutHelper;

import x260ky.m720gs.a2m0t.wz00h.R;

/**
 * A group's type, from group management: public (found and joined by its public name, which is
 * typed here) or private. Done saves it on the server; the group's screens learn it through
 * updateInterfaces.
 */
public class GroupTypeActivity extends BaseFragment {

    /**
     * Menu id for Done. It must differ from -1, the id that onItemClick treats as the back button.
     */
    private static final int done_button = 1;

    private final int chatId;
    private TLRPC.ChatFull chatFull;
    private RadioButton publicButton;
    private EditText usernameField;

    public GroupTypeActivity(Bundle args) {
        super(args);
        // A missing "chat_id" gives 0, and that value goes to both getChat and
        // updateChannelUserName.
        chatId = args.getInt("chat_id", 0);
    }

    public void setChatInfo(TLRPC.ChatFull chatFull) {
        this.chatFull = chatFull;
    }

    @Override
    public View createView(Context context) {
        TLRPC.Chat chat = getMessagesController().getChat(chatId);
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setTitle(LocaleController.getString("GroupType1", R.string.GroupType1));
        actionBar.createMenu().addItem(done_button, LocaleController.getString("Done", R.string.Done));
        actionBar.setActionBarMenuOnItemClick(new ActionBarView.ActionBarMenuListener() {
            @Override
            public void onItemClick(int id) {
                // -1 comes from the back arrow set with setBackButtonImage.
                if (id == -1) {
                    finishFragment();
                } else if (id == done_button) {
                    save();
                }
            }
        });
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Theme.getColor("windowBackgroundWhite"));
        layout.setPadding(AndroidUtilities.dp(20), AndroidUtilities.dp(12), AndroidUtilities.dp(20), 0);
        RadioGroup group = new RadioGroup(context);
        publicButton = new RadioButton(context);
        // Each radio button needs its own id: RadioGroup tracks the checked button by id, and the
        // change listener compares checkedId against publicButton.getId().
        publicButton.setId(View.generateViewId());
        publicButton.setText(LocaleController.getString("PublicState", R.string.PublicState));
        RadioButton privateButton = new RadioButton(context);
        privateButton.setId(View.generateViewId());
        privateButton.setText(LocaleController.getString("GroupTypePrivate", R.string.GroupTypePrivate));
        group.addView(publicButton);
        group.addView(privateButton);
        layout.addView(group, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
        usernameField = new EditText(context);
        usernameField.setHint(LocaleController.getString("GroupLinkHint", R.string.GroupLinkHint));
        usernameField.setSingleLine(true);
        // Input stops at 32 characters, the same maximum save's pattern allows (one leading letter
        // plus up to 31 more).
        usernameField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(32)});
        layout.addView(usernameField, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 0, 8, 0, 0));
        // The group counts as public only if the chat is cached and has a non-empty username. A
        // null chat falls to private with an empty, hidden field.
        boolean isPublic = chat != null && chat.username != null && chat.username.length() > 0;
        group.check(isPublic ? publicButton.getId() : privateButton.getId());
        // isPublic is true only when chat is non-null, so reading chat.username here can't hit a
        // null chat.
        usernameField.setText(isPublic ? chat.username : "");
        usernameField.setVisibility(isPublic ? View.VISIBLE : View.GONE);
        // Switching to private only hides the field and keeps its text. save ignores that text
        // while private, and switching back shows it again.
        group.setOnCheckedChangeListener((g, checkedId) -> usernameField.setVisibility(checkedId == publicButton.getId() ? View.VISIBLE : View.GONE));
        fragmentView = layout;
        return fragmentView;
    }

    /** Public needs a name of 5 to 32 letters, digits or underscores starting with a letter; private clears it. */
    private void save() {
        // Private sends an empty name. The name is trimmed, so spaces around it don't count toward
        // length or the pattern.
        String username = publicButton.isChecked() ? usernameField.getText().toString().trim() : "";
        // Examples: "ab_cd" (5) passes, "abcd" (4) is too short, and "1abcd" fails the
        // leading-letter rule. An invalid name shows an alert and returns before any request is
        // made.
        if (publicButton.isChecked() && !username.matches("[a-zA-Z][a-zA-Z0-9_]{4,31}")) {
            AlertsCreator.showSimpleAlert(this, LocaleController.getString("UsernameInvalid", R.string.UsernameInvalid));
            return;
        }
        // The callback's first argument is the server error, or null when the change went through.
        getMessagesController().updateChannelUserName(chatId, username, args -> {
            TLRPC.RpcError error = (TLRPC.RpcError) args[0];
            if (error == null) {
                finishFragment();
            } else {
                // The screen stays open so the user can correct the name and press Done again.
                AlertsCreator.processError(currentAccount, error, this, null);
            }
        });
    }
}
