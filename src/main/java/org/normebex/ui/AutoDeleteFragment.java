/*
 * Lets the user pick an auto-delete period and sends it to the server, either as the account
 * default or for one user's chat. onFragmentCreate reads the current period, and createView builds
 * one radio row per entry of MINUTES. apply sends the matching request and blocks more taps until
 * the reply. On success it updates local state, posts autoDeleteTimerChanged and closes; on
 * failure it shows a toast.
 */
package org.normebex.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.LocaleController;
import org.normebex.messenger.NotificationCenter;
import org.normebex.tgnet.TLObject;
import org.normebex.tgnet.TLRPC;
import org.normebex.ui.ActionBar.ActionBarView;
import org.normebex.ui.ActionBar.BaseFragment;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.Cells.RadioCell;
import org.normebex.ui.components.LayoutHelper;

import x260ky.m720gs.a2m0t.wz00h.R;

/**
 * After how long messages delete themselves: off, a day, a week or a month. Without arguments it
 * is the account's setting for its new chats (sent to the server in seconds, kept in UserConfig in
 * minutes); with type 1 and a user id it is the chat with that user (kept by the server, in
 * seconds; "ttl" is the current period). A tap on an option applies it and closes the screen; autoDeleteTimerChanged follows.
 */
public class AutoDeleteFragment extends BaseFragment {

    /**
     * Options in minutes (off, 1440, 10080, 43200); the order here is the order of the rows and of
     * cells.
     */
    private static final int[] MINUTES = {0, 24 * 60, 7 * 24 * 60, 30 * 24 * 60};

    private final RadioCell[] cells = new RadioCell[MINUTES.length];
    private int userId;
    private int currentMinutes;
    /**
     * True while a request is in flight; apply ignores taps until the reply clears it.
     */
    private boolean saving;

    public AutoDeleteFragment() {
        super();
    }

    public AutoDeleteFragment(Bundle args) {
        super(args);
    }

    @Override
    public boolean onFragmentCreate() {
        Bundle args = getArguments();
        if (args != null && args.getInt("type", 0) == 1) {
            userId = args.getInt("id", 0);
            // The server gives seconds, so 86400 becomes 1440 and checks the day row. A period not
            // among the options, such as 3600 (60 minutes), checks no row, and integer division
            // drops any leftover seconds.
            currentMinutes = args.getInt("ttl", 0) / 60;
        } else {
            currentMinutes = getUserConfig().getAutoDeleteMinutes();
        }
        return super.onFragmentCreate();
    }

    @Override
    public View createView(Context context) {
        actionBar.setBackDrawable(Theme.backArrowDrawable);
        actionBar.setTitle(LocaleController.getString("AutoDeleteMessages", R.string.AutoDeleteMessages));
        actionBar.setMenuListener(new ActionBarView.ActionBarMenuListener() {
            @Override
            public void onMenuItemClick(int id) {
                if (id == -1) {
                    finishFragment();
                }
            }
        });
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Theme.getColor("windowBackgroundWhite"));
        for (int i = 0; i < MINUTES.length; i++) {
            final int minutes = MINUTES[i];
            RadioCell cell = new RadioCell(context);
            String title = minutes == 0 ? LocaleController.getString("AutoDeleteOff", R.string.AutoDeleteOff)
                    : LocaleController.formatDuration(minutes * 60);
            cell.setData(title, "", minutes == currentMinutes);
            cell.setSubtitleVisible(false);
            // Each row captures its own minutes value, so the listener needs no index lookup.
            cell.setOnClickListener(v -> apply(minutes));
            cells[i] = cell;
            layout.addView(cell, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 48));
        }
        fragmentView = layout;
        return fragmentView;
    }

    private void apply(int minutes) {
        if (saving) {
            return;
        }
        for (int i = 0; i < cells.length; i++) {
            // The checks move to the tapped option at once, before the server answers.
            cells[i].setChecked(MINUTES[i] == minutes, true);
        }
        saving = true;
        TLObject request;
        if (userId == 0) {
            TLRPC.TL_messages_setDefaultHistoryTTL setDefault = new TLRPC.TL_messages_setDefaultHistoryTTL();
            // Seconds for the server: a month is 43200 × 60 = 2,592,000, well within int range.
            setDefault.period = minutes * 60;
            request = setDefault;
        } else {
            TLRPC.TL_messages_setHistoryTTL setTtl = new TLRPC.TL_messages_setHistoryTTL();
            setTtl.peer = getMessagesController().getInputPeer(userId);
            setTtl.period = minutes * 60;
            request = setTtl;
        }
        getConnectionsManager().sendRequest(request, (TLObject response, TLRPC.RpcError error) -> AndroidUtilities.runOnUIThread(() -> {
            // Cleared before the outcome is handled, so after a failure the screen stays open and
            // a new tap can retry.
            saving = false;
            // The default path stores the minutes that were requested, not a value from the reply.
            if (error == null && userId == 0) {
                getUserConfig().setAutoDeleteMinutes(minutes);
                getNotificationCenter().postNotificationName(NotificationCenter.autoDeleteTimerChanged);
                finishFragment();
            } else if (error == null && response instanceof TLRPC.TL_historyTTL) {
                int period = ((TLRPC.TL_historyTTL) response).period;
                TLRPC.UserFull full = getMessagesController().getUserFull(userId);
                if (full != null) {
                    // The cached full user is patched only when it is already loaded.
                    full.ttl_period = period;
                }
                getNotificationCenter().postNotificationName(NotificationCenter.autoDeleteTimerChanged, userId, period);
                finishFragment();
            } else if (getParentActivity() != null) {
                // Falls back to a generic message when the reply has neither an error nor the
                // expected type.
                Toast.makeText(getParentActivity(), error != null ? error.text : LocaleController.getString("ErrorOccurred", R.string.ErrorOccurred), Toast.LENGTH_SHORT).show();
            }
        }));
    }
}
