/*
 * Collects a channel title and description and creates the channel with a single request. Tapping
 * Done calls createChannel, which stops on an empty title or while an earlier request is still
 * pending. Otherwise it sends the request and handles the reply on the UI thread. A reply that is
 * not an Updates object with at least one chat leads to an alert. A good reply is handed to the
 * messages controller, the channelsUpdated notification is posted, and the first returned chat is
 * opened.
 */
package org.normebex.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.LocaleController;
import org.normebex.messenger.NotificationCenter;
import org.normebex.tgnet.TLRPC;
import org.normebex.tgnet.TLRPC2;
import org.normebex.ui.ActionBar.ActionBarView;
import org.normebex.ui.ActionBar.BaseFragment;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.components.AlertsCreator;
import org.normebex.ui.components.LayoutHelper;

import x260ky.m720gs.a2m0t.wz00h.R;

/**
 * Making a channel, opened by ChannelIntroFragment at step 0: its name and description. Done sends
 * them; the new channel's chat replaces this screen and the channel lists are told to reload.
 */
public class ChannelCreateFragment extends BaseFragment {

    /**
     * Menu id of the Done item; the listener tells it apart from the back arrow, which arrives as
     * -1.
     */
    private static final int DONE = 1;
    private EditText nameField;
    private EditText descriptionField;
    /**
     * True from sending the request until its reply runs on the UI thread; while set, further Done
     * taps return at once, so repeated taps send one request.
     */
    private boolean creating;

    public ChannelCreateFragment(Bundle args) {
        super(args);
    }

    @Override
    public View createView(Context context) {
        actionBar.setBackDrawable(Theme.backArrowDrawable);
        actionBar.setTitle(LocaleController.getString("NewChannel", R.string.NewChannel));
        actionBar.getRightMenu().addItem(DONE, LocaleController.getString("Done", R.string.Done));
        actionBar.setMenuListener(new ActionBarView.ActionBarMenuListener() {
            @Override
            public void onMenuItemClick(int id) {
                if (id == -1) {
                    finishFragment();
                } else if (id == DONE) {
                    createChannel();
                }
            }
        });
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        nameField = new EditText(context);
        nameField.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        nameField.setHint(LocaleController.getString("EnterChannelName", R.string.EnterChannelName));
        layout.addView(nameField, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 16, 16, 16, 0));
        descriptionField = new EditText(context);
        descriptionField.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        descriptionField.setHint(LocaleController.getString("DescriptionPlaceholder", R.string.DescriptionPlaceholder));
        layout.addView(descriptionField, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 16, 8, 16, 0));
        fragmentView = layout;
        return fragmentView;
    }

    private void createChannel() {
        // Trimmed so a title of only spaces counts as empty and shakes the field; the description
        // below is sent as typed, untrimmed.
        String title = nameField.getText().toString().trim();
        if (creating) {
            return;
        }
        if (TextUtils.isEmpty(title)) {
            AndroidUtilities.shakeView(nameField);
            return;
        }
        // Cleared in the reply callback on both the error and the success path, so a failed
        // attempt lets Done be tapped again.
        creating = true;
        TLRPC2.CreateChannelRequest req = new TLRPC2.CreateChannelRequest();
        req.title = title;
        req.about = descriptionField.getText().toString();
        // The reply comes off the UI thread, so its handling is posted back before it touches the
        // flag, alerts or fragments.
        getConnectionsManager().sendRequest(req, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            creating = false;
            // An error reply, a non-Updates reply or Updates with no chats all end here: a server
            // error goes to processError, anything else to a generic alert.
            if (!(response instanceof TLRPC.Updates) || ((TLRPC.Updates) response).chats.isEmpty()) {
                if (error != null) {
                    AlertsCreator.processError(currentAccount, error, this, req);
                } else {
                    AlertsCreator.showSimpleAlert(this, LocaleController.getString("ErrorOccurred", R.string.ErrorOccurred));
                }
                return;
            }
            TLRPC.Updates updates = (TLRPC.Updates) response;
            // Handed to the messages controller before ChatActivity opens, because its
            // onFragmentCreate looks the chat up by id in that controller.
            getMessagesController().processUpdates(updates, false);
            getNotificationCenter().postNotificationName(NotificationCenter.channelsUpdated);
            Bundle args = new Bundle();
            // A positive chat id; ChatActivity negates it into its dialog id, so id 42 becomes
            // dialog -42.
            args.putInt("chat_id", updates.chats.get(0).id);
            presentFragment(new ChatActivity(args), true);
        }));
    }
}
