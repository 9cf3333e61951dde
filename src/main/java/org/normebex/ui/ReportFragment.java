/*
 * Builds one tappable row for each entry of REASONS. Each row's click passes its index to send.
 * send builds a TLRPC2.ReportRequest from the ChatInviteRequest's id, type, sub type and
 * enclosure, plus that index. The reply is handled on the UI thread: a TLRPC.Updates reply toasts
 * and closes the screen, and an error toasts its text.
 */
package org.normebex.ui;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.ChatInviteRequest;
import org.normebex.messenger.LocaleController;
import org.normebex.tgnet.TLRPC;
import org.normebex.tgnet.TLRPC2;
import org.normebex.ui.ActionBar.BaseFragment;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.components.LayoutHelper;

import x260ky.m720gs.a2m0t.wz00h.R;

/**
 * Reports a user, chat or moment (as the request names it) to the server for the reason the user
 * taps; the screen closes once the server took the report.
 */
public class ReportFragment extends BaseFragment {

    /** The reasons in the order shown; a report carries the index of the one tapped. */
    private static final int[] REASONS = {R.string.ReportReasonSpam, R.string.ReportReasonViolence, R.string.ReportReasonFraud, R.string.Other};

    /**
     * Supplies the target id, type, sub type and enclosure of every report this screen sends.
     */
    private final ChatInviteRequest request;

    public ReportFragment(ChatInviteRequest request) {
        this.request = request;
    }

    @Override
    public View createView(Context context) {
        actionBar.setTitle(LocaleController.getString("Report", R.string.Report));
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(Theme.getColor("windowBackgroundWhite"));
        for (int i = 0; i < REASONS.length; i++) {
            // The loop variable cannot be captured by the lambda, so each row keeps its own copy.
            // Tapping the third row sends reason 2, the index of ReportReasonFraud.
            int reason = i;
            TextView row = new TextView(context);
            row.setText(context.getString(REASONS[i]));
            row.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            row.setTextColor(Theme.getColor("windowBackgroundWhiteBlackText"));
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(AndroidUtilities.dp(16), 0, AndroidUtilities.dp(16), 0);
            row.setBackground(Theme.getSelectorDrawable(false));
            row.setOnClickListener(v -> send(reason));
            // Each row spans the full width and is 56 high, in the order REASONS lists them.
            list.addView(row, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 56));
        }
        fragmentView = list;
        return fragmentView;
    }

    private void send(int reason) {
        TLRPC2.ReportRequest req = new TLRPC2.ReportRequest();
        req.target_id = request.getId();
        req.type = request.getType();
        req.sub_type = request.getSubType();
        req.reason = reason;
        // The request's enclosure items are appended to the list the new request carries.
        req.enclosure.addAll(request.getEnclosure());
        // The callback is posted to the UI thread, so the toast and finishFragment happen there.
        getConnectionsManager().sendRequest(req, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            // Only a TLRPC.Updates reply counts as sent. With any other reply and no error,
            // nothing happens and the screen stays open. The getParentActivity checks skip the
            // toast once the fragment is no longer attached.
            if (response instanceof TLRPC.Updates && getParentActivity() != null) {
                Toast.makeText(getParentActivity(), LocaleController.getString("ReportSent", R.string.ReportSent), Toast.LENGTH_SHORT).show();
                finishFragment();
            } else if (error != null && getParentActivity() != null) {
                // The server's error text is shown as it is, and the screen stays open for another
                // try.
                Toast.makeText(getParentActivity(), error.text, Toast.LENGTH_SHORT).show();
            }
        }));
    }
}
