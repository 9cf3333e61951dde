/*
 * Reads the packet in onFragmentCreate, builds a column of amount, message and pay button in
 * createView, and on a tap asks the red packet controller to send the packet. The controller's
 * answer comes back to showResult on the UI thread, which either closes the page at once or shows
 * a message dialog.
 */
package org.normebex.ui.redpacket;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.LocaleController;
import org.normebex.ui.ActionBar.BaseFragment;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.components.LayoutHelper;
import org.normebex.ui.redpacket.jsondata.RedPacketInfo;
import org.normebex.ui.redpacket.jsondata.RedPacketModels;

import java.math.BigDecimal;

import x260ky.m720gs.a2m0t.wz00h.R;

/**
 * The money (CNY) red packet's payment page, opened by the send screen with the packet
 * ("sendData", a RedPacketInfo.RedPacketRequest, its amount in cents) and the money packet config
 * ("getData"): it shows the packet and sends it; the server's answer is shown in a dialog whose
 * closing closes the page.
 */
public class RedpacketPopup extends BaseFragment {

    private RedPacketInfo.RedPacketRequest request;

    @Override
    public boolean onFragmentCreate() {
        request = arguments == null ? null : (RedPacketInfo.RedPacketRequest) arguments.getSerializable("sendData");
        // Without a "sendData" packet this returns false and skips the base setup, so createView
        // can count on a non-null request.
        return request != null && super.onFragmentCreate();
    }

    @Override
    public View createView(Context context) {
        actionBar.setTitle(LocaleController.getString("SendRpm", R.string.SendRpm));
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Theme.getColor("windowBackgroundWhite"));
        TextView amountView = new TextView(context);
        amountView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 32);
        amountView.setGravity(Gravity.CENTER);
        // The amount is in cents, read with scale 2: 1250 becomes 12.50, and toPlainString keeps
        // it out of exponent form.
        amountView.setText(BigDecimal.valueOf(request.getAmount(), 2).toPlainString() + " " + request.getSymbol());
        layout.addView(amountView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 0, 32, 0, 8));
        TextView messageView = new TextView(context);
        messageView.setGravity(Gravity.CENTER);
        messageView.setText(request.getMessage());
        layout.addView(messageView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
        TextView payButton = new TextView(context);
        payButton.setGravity(Gravity.CENTER);
        payButton.setText(LocaleController.getString("SendRpmButton", R.string.SendRpmButton));
        payButton.setTextColor(Theme.getColor("key_chat_potato_rpm_white_color"));
        payButton.setBackgroundResource(R.drawable.rpm_button_default);
        payButton.setOnClickListener(v -> {
            // Disabled before the request goes out, so a second tap while waiting cannot send the
            // packet again.
            payButton.setEnabled(false);
            // The answer may come on another thread; showResult touches views and dialogs, so it
            // is posted to the UI thread.
            getRpmController().sendMoneyPacket(request, result -> AndroidUtilities.runOnUIThread(() -> showResult(result)));
        });
        layout.addView(payButton, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 48, 16, 32, 16, 0));
        fragmentView = layout;
        return fragmentView;
    }

    private void showResult(Object[] result) {
        // Only the first element of the answer is read; a null or empty array counts as no reply.
        Object reply = result == null || result.length == 0 ? null : result[0];
        String text;
        // A String reply is shown as the message as it stands.
        if (reply instanceof String) {
            text = (String) reply;
        } else if (reply instanceof RedPacketModels && ((RedPacketModels) reply).getErrorCode() == 0) {
            // A RedPacketModels with error code 0 is success: the page closes without a dialog.
            finishFragment();
            return;
        } else {
            // Anything else, a model with a non-zero code or no reply at all, gets a generic
            // failure text.
            text = LocaleController.getString("RedpacketSendFailed", R.string.RedpacketInvalid);
        }
        showDialog(new android.app.AlertDialog.Builder(getParentActivity()).setMessage(text)
                .setPositiveButton(LocaleController.getString("OK", R.string.OK), null).create(), new RedpacketPopupDismissListener(this));
    }
}
