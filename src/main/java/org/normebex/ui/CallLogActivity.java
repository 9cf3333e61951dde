/*
 * Fetches the account's call log with TL_phone_getCallLog and lists one text row per call in a
 * scroll view. createView starts the load with the empty view showing progress. The reply stores
 * its users in MessagesController before showCalls builds the rows, because each row looks up the
 * other party there. A tap starts a call through VoipHelper, and a long press asks to delete the
 * call on the server, which reloads the whole log when it succeeds.
 */
package org.normebex.ui;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.LocaleController;
import org.normebex.messenger.UserObject;
import org.normebex.tgnet.TLRPC;
import org.normebex.ui.ActionBar.ActionBarView;
import org.normebex.ui.ActionBar.AlertDialog2;
import org.normebex.ui.ActionBar.BaseFragment;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.Cells.TextSettingsCell;
import org.normebex.ui.components.EmptyStateView;
import org.normebex.ui.components.LayoutHelper;
import org.normebex.ui.components.voip.VoipHelper;

import x260ky.m720gs.a2m0t.wz00h.R;

/**
 * Recent calls: the account's calls as the server keeps them, newest first, each with the other
 * user, how it went and when. A tap calls the user back, as the profile's call button does; a long
 * press deletes the call from the log.
 */
public class CallLogActivity extends BaseFragment {

    private LinearLayout list;
    /**
     * Shows progress until the first reply, then the "no calls" text only when no rows were built.
     */
    private EmptyStateView emptyView;

    @Override
    public View createView(Context context) {
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setTitle(LocaleController.getString("RecentCalls", R.string.RecentCalls));
        actionBar.setActionBarMenuOnItemClick(new ActionBarView.ActionBarMenuListener() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    finishFragment();
                }
            }
        });
        emptyView = new EmptyStateView(context);
        emptyView.setText(LocaleController.getString("NoRecentCalls", R.string.NoRecentCalls));
        emptyView.showProgress();
        list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        ScrollView scrollView = new ScrollView(context);
        scrollView.addView(list);
        FrameLayout frameLayout = new FrameLayout(context);
        frameLayout.setBackgroundColor(Theme.getColor("windowBackgroundGray1"));
        frameLayout.addView(emptyView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        // Under the action bar, which the fragment's view gets on top.
        FrameLayout.LayoutParams listParams = LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT);
        // Example: with the status bar occupied, the top margin is the action bar height plus
        // AndroidUtilities.statusBarHeight; otherwise it is the action bar alone.
        listParams.topMargin = ActionBarView.getActionBarHeight() + (actionBar.getOccupyStatusBar() ? AndroidUtilities.statusBarHeight : 0);
        frameLayout.addView(scrollView, listParams);
        fragmentView = frameLayout;
        loadCalls();
        return fragmentView;
    }

    private void loadCalls() {
        // The reply is handled on the UI thread, because it touches views and the users cache.
        getConnectionsManager().sendRequest(new TLRPC.TL_phone_getCallLog(), (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            if (response instanceof TLRPC.TL_phone_callLog) {
                // The users must be stored first, or getUser in showCalls would find nobody.
                getMessagesController().putUsers(((TLRPC.TL_phone_callLog) response).users, false);
                showCalls(((TLRPC.TL_phone_callLog) response).calls);
            } else {
                // Any other reply, including an error, ends the progress and shows the empty text.
                emptyView.showEmpty();
            }
        }));
    }

    private void showCalls(java.util.ArrayList<TLRPC.PhoneCall> calls) {
        // Skips the rebuild when the view was never built or the fragment has lost its activity.
        if (list == null || getParentActivity() == null) {
            return;
        }
        // Cleared first, so a reload after a deletion replaces the rows instead of adding to them.
        list.removeAllViews();
        int me = getUserConfig().getClientUserId();
        for (TLRPC.PhoneCall call : calls) {
            // If this account is admin_id, it placed the call and the other party is
            // participant_id; otherwise the other party is the caller.
            TLRPC.User user = getMessagesController().getUser(call.admin_id == me ? call.participant_id : call.admin_id);
            TextSettingsCell cell = new TextSettingsCell(getParentActivity());
            cell.setBackgroundColor(Theme.getColor("windowBackgroundWhite"));
            // The value reads as status then date, e.g. "Missed, " followed by the formatted call
            // date.
            cell.setTextAndValue(UserObject.getUserName(user), describe(call, call.admin_id == me) + ", " + LocaleController.formatDate(call.date), true);
            cell.setOnClickListener(v -> VoipHelper.startCall(this, user));
            cell.setOnLongClickListener(v -> {
                confirmDelete(call);
                return true;
            });
            list.addView(cell, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
        }
        // Switches the empty view from progress to its text, then hides it when at least one row
        // exists.
        emptyView.showEmpty();
        emptyView.setVisibility(list.getChildCount() == 0 ? View.VISIBLE : View.GONE);
    }

    /** Declined, missed (an incoming call the caller gave up on too), cancelled (an outgoing one), else outgoing or incoming. */
    private static String describe(TLRPC.PhoneCall call, boolean outgoing) {
        if (call.reason instanceof TLRPC.TL_phoneCallDiscardReasonDeclined) {
            return LocaleController.getString("CallDeclined", R.string.CallDeclined);
        }
        // Order matters: declined wins first, then an incoming call the caller cancelled counts as
        // missed. So a cancelled call reads "Missed" to the receiver and "Cancelled" to the
        // caller.
        if (call.reason instanceof TLRPC.TL_phoneCallDiscardReasonMissed || !outgoing && call.reason instanceof TLRPC.TL_phoneCallDiscardReasonCancelled) {
            return LocaleController.getString("CallMissed", R.string.CallMissed);
        }
        if (call.reason instanceof TLRPC.TL_phoneCallDiscardReasonCancelled) {
            return LocaleController.getString("CallCancelled", R.string.CallCancelled);
        }
        return outgoing ? LocaleController.getString("CallOutgoing", R.string.CallOutgoing) : LocaleController.getString("CallIncoming", R.string.CallIncoming);
    }

    private void confirmDelete(TLRPC.PhoneCall call) {
        AlertDialog2.AlertDialogBuilder builder = new AlertDialog2.AlertDialogBuilder(getParentActivity());
        builder.setMessage(LocaleController.getString("DeleteCallAlert", R.string.DeleteCallAlert));
        builder.setPositiveButton(LocaleController.getString("Delete", R.string.Delete), (dialog, which) -> {
            TLRPC.TL_phone_deleteCallLog req = new TLRPC.TL_phone_deleteCallLog();
            // The call is named by its id and access hash, both taken from the log entry.
            req.peer = new TLRPC.TL_inputPhoneCall();
            req.peer.id = call.id;
            req.peer.access_hash = call.access_hash;
            getConnectionsManager().sendRequest(req, (response, error) -> {
                if (error == null) {
                    // On success the whole log is fetched again; loadCalls hands its own result to
                    // the UI thread, so this callback's thread does not matter.
                    loadCalls();
                }
            });
        });
        builder.setNegativeButton(LocaleController.getString("Cancel", R.string.Cancel), null);
        showDialog(builder.create());
    }
}
