/*
 * Collects the group's settings from several places. Member ids come from the "result" argument in
 * onFragmentCreate; game type codes, tags and a place come from the setters; the anonymous and
 * supergroup flags and a starting name come from other arguments. createView shows an editable
 * name field above the members' names, and Done calls createGroup, which builds one
 * TL_messages_createChat request and sends it. The reply is handled on the UI thread: on success
 * the updates are applied, two notifications are posted and the new chat's screen is opened. The
 * setters must run before Done for their values to reach the request.
 */
package org.normebex.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.LocaleController;
import org.normebex.messenger.NotificationCenter;
import org.normebex.messenger.UserObject;
import org.normebex.tgnet.TLRPC;
import org.normebex.ui.ActionBar.ActionBarView;
import org.normebex.ui.ActionBar.BaseFragment;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.components.LayoutHelper;

import java.util.ArrayList;

import x260ky.m720gs.a2m0t.wz00h.R;

/**
 * The last step of making a group, after its members ("result", user ids) and, for a game group,
 * its game types are chosen: the group's name. Done makes the group on the server with the current
 * user, the members and the game types; its chat replaces the screens of the making.
 */
public class GroupCreateFinalFragment extends BaseFragment {

    private static final int DONE = 1;
    private ArrayList<Integer> userIds;
    /**
     * Empty by default. The setter may replace it with null, which createGroup checks for.
     */
    private ArrayList<Integer> gameTypeCodes = new ArrayList<>();
    private ArrayList<Integer> tags;
    private TLRPC.LocationBase groupPlace;
    private EditText nameField;
    /**
     * True while a create request is in flight, so repeated Done taps send only one request.
     */
    private boolean creating;

    public GroupCreateFinalFragment(Bundle args) {
        super(args);
    }

    public void setGameTypeCodes(ArrayList<Integer> codes) {
        gameTypeCodes = codes;
    }

    public void setTags(ArrayList<Integer> tags) {
        this.tags = tags;
    }

    public void setGroupPlace(TLRPC.LocationBase groupPlace) {
        this.groupPlace = groupPlace;
    }

    @Override
    public boolean onFragmentCreate() {
        // Missing ids give an empty list, so the member loops in createView and createGroup then
        // run zero times.
        userIds = getArguments().getIntegerArrayList("result");
        if (userIds == null) {
            userIds = new ArrayList<>();
        }
        return true;
    }

    @Override
    public View createView(Context context) {
        actionBar.setBackDrawable(Theme.backArrowDrawable);
        actionBar.setTitle(LocaleController.getString("NewGroup", R.string.NewGroup));
        actionBar.getRightMenu().addItem(DONE, LocaleController.getString("Done", R.string.Done));
        actionBar.setMenuListener(new ActionBarView.ActionBarMenuListener() {
            @Override
            public void onMenuItemClick(int id) {
                if (id == -1) {
                    finishFragment();
                } else if (id == DONE) {
                    createGroup();
                }
            }
        });
        ScrollView scrollView = new ScrollView(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(layout);
        nameField = new EditText(context);
        nameField.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        nameField.setHint(LocaleController.getString("GroupName", R.string.GroupName));
        // When a game type name is passed, it becomes the name field's starting text, which the
        // user can still edit.
        String gameType = getArguments().getString("gameType");
        if (!TextUtils.isEmpty(gameType)) {
            nameField.setText(gameType);
        }
        layout.addView(nameField, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 16, 16, 16, 8));
        for (Integer id : userIds) {
            // Names come from the cached users; an unknown id is shown as its number.
            TLRPC.User user = getMessagesController().getUser(id);
            TextView member = new TextView(context);
            member.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            member.setTextColor(Theme.getColor("windowBackgroundWhiteBlackText"));
            member.setText(user == null ? String.valueOf(id) : UserObject.getUserName(user));
            layout.addView(member, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 16, 8, 16, 8));
        }
        // A column, so that the action bar with its Done button is laid out above the scrolling fields.
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        // A height of 0 with weight 1 lets the scroll view take all of the column's height.
        column.addView(scrollView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 0, 1f));
        fragmentView = column;
        return fragmentView;
    }

    private void createGroup() {
        if (creating) {
            return;
        }
        TLRPC.TL_messages_createChat req = new TLRPC.TL_messages_createChat();
        // Spaces at both ends of the name are trimmed before it is sent.
        req.title = nameField.getText().toString().trim();
        for (Integer id : userIds) {
            // Members the controller has not cached are left out of the request, so the group may
            // get fewer members than were listed.
            TLRPC.User user = getMessagesController().getUser(id);
            if (user != null) {
                req.users.add(getMessagesController().getInputUser(user));
            }
        }
        // Game type codes and tags go into the same tags list, codes first. For example, codes [3]
        // and tags [7, 9] give [3, 7, 9].
        if (gameTypeCodes != null) {
            req.tags.addAll(gameTypeCodes);
        }
        if (tags != null) {
            req.tags.addAll(tags);
        }
        // Both flags default to false when their argument is absent. The keys are used exactly as
        // spelled here, with different capitals.
        req.anonymous = getArguments().getBoolean("isAnonymousGroup", false);
        req.megagroup = getArguments().getBoolean("IsSuperGroup", false);
        req.geo_point = groupPlace;
        // Set just before sending, and cleared first in the callback whatever the result.
        creating = true;
        getConnectionsManager().sendRequest(req, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            creating = false;
            // A reply counts as success only if it is an Updates with at least one chat. Otherwise
            // the error's text is toasted when there is an error, and nothing else happens.
            if (!(response instanceof TLRPC.Updates) || ((TLRPC.Updates) response).chats.isEmpty()) {
                if (error != null) {
                    AndroidUtilities.showToast(error.text);
                }
                return;
            }
            TLRPC.Updates updates = (TLRPC.Updates) response;
            // The updates are applied first; then the first chat in the reply is taken as the new
            // group.
            getMessagesController().processUpdates(updates, false);
            int chatId = updates.chats.get(0).id;
            // chatDidCreated carries the new chat id, and closeChats is posted after it, before
            // the new chat is presented.
            getNotificationCenter().postNotificationName(NotificationCenter.chatDidCreated, chatId);
            getNotificationCenter().postNotificationName(NotificationCenter.closeChats);
            Bundle args = new Bundle();
            args.putInt("chat_id", chatId);
            presentFragment(new ChatActivity(args), true);
        }));
    }
}
