/*
 * Tests the pay-without-password switch. @Before signs Ann up and sets her pay password on a type
 * 0 WalletPasswordActivity. open() presents PayWithoutPasswordFragment and waits until
 * WalletState's pay settings are replaced by a reply to a get action. The switch row is read by
 * laying out the fragment's list. It is turned on through PayPasswordVerifyFragment with the pay
 * password and off through a confirm dialog, and payWayOn on the stub reports the result.
 */
package org.normebex.ui.walletactivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.normebex.messenger.ApplicationLoader;
import org.normebex.stubs.server.MessengerServer;
import org.normebex.tgnet.ServerCall;
import org.normebex.tgnet.TLRPC;
import org.normebex.ui.ActionBar.AlertDialog2;
import org.normebex.ui.ActionBar.BaseFragment;
import org.normebex.ui.Cells.TextCheckCell;
import org.normebex.ui.LaunchActivity;
import org.normebex.ui.myviews.pwlib.PasswordInput;
import org.normebex.ui.wallet.model.WalletPaySetRes;
import org.normebex.ui.wallet.model.WalletState;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import x260ky.m720gs.a2m0t.wz00h.R;

/** Pay without password: turned on with the pay password (its limit shown), turned off after a confirm. */
@RunWith(RobolectricTestRunner.class)
public class PayWithoutPasswordJobsTest {

    private final MessengerServer server = ServerCall.server();
    private LaunchActivity activity;
    private TLRPC.User ann;

    @After
    public void stopServer() {
        MessengerServer.stop(ApplicationLoader.applicationContext.getString(R.string.server_address));
    }

    /** Ann signs up and sets her pay password on the screen the wallet opens for it. */
    @Before
    public void signUpWithPayPassword() {
        ann = ServerCall.signUp(0, "+15553101", "Ann");
        activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        Bundle args = new Bundle();
        args.putInt("type", 0);
        WalletPasswordActivity setup = new WalletPasswordActivity(args);
        assertTrue(activity.presentFragment(setup));
        PasswordInput input = setup.getFragmentView().findViewById(R.id.inputPassword);
        input.setText("246810");
        // The emptied input marks the move to the confirming entry; the repeat stores the
        // password.
        ServerCall.idleUntil(() -> input.length() == 0);
        input.setText("246810");
        ServerCall.idleUntil(() -> server.wallet.hasPayPassword(ann.id));
        assertTrue(server.wallet.hasPayPassword(ann.id));
    }

    private static TextCheckCell row(PayWithoutPasswordFragment fragment) {
        // The fragment's root is a FrameLayout whose first child is the list. It is measured and
        // laid out at 720 by 1280 on every call, so the first row, the switch, exists and shows
        // the current state.
        RecyclerView list = (RecyclerView) ((FrameLayout) fragment.getFragmentView()).getChildAt(0);
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        return (TextCheckCell) list.getChildAt(0);
    }

    private BaseFragment top() {
        // The last entry of the fragment stack, i.e. the screen on top.
        return activity.getActionBarLayout().fragmentsStack.get(activity.getActionBarLayout().fragmentsStack.size() - 1);
    }

    /** Taps the switch row while it is off: the verify page asks for the pay password. */
    private PayPasswordVerifyFragment tapToTurnOn(PayWithoutPasswordFragment fragment) {
        row(fragment).performClick();
        // The verify page arrives after the click, so the stack's top is polled.
        ServerCall.idleUntil(() -> top() instanceof PayPasswordVerifyFragment);
        return (PayPasswordVerifyFragment) top();
    }

    private PayWithoutPasswordFragment open() {
        // Held for a reference comparison: any new settings object ends the wait below.
        WalletPaySetRes before = WalletState.getPaySettings(0);
        PayWithoutPasswordFragment fragment = new PayWithoutPasswordFragment();
        assertTrue(activity.presentFragment(fragment));
        // the screen asks for the settings first: the switch follows them once they are read
        ServerCall.idleUntil(() -> WalletState.getPaySettings(0) != before);
        // The new settings must come from a get action.
        assertEquals("get", WalletState.getPaySettings(0).getAction());
        return fragment;
    }

    @Test
    public void payWithoutPasswordIsTurnedOnWithThePasswordAndOffAfterAConfirm() {
        PayWithoutPasswordFragment fragment = open();
        // The switch is off before any change.
        assertFalse(row(fragment).isChecked());

        PayPasswordVerifyFragment verify = tapToTurnOn(fragment);
        TextView limit = verify.getFragmentView().findViewById(R.id.verifyHintView1);
        assertEquals(View.VISIBLE, limit.getVisibility());
        // The limit hint must mention 200.
        assertTrue(limit.getText().toString().contains("200"));
        ((PasswordInput) verify.getFragmentView().findViewById(R.id.passwordInputView)).setText("246810");
        // Both must hold: the stub has the way turned on, and the verify page has closed back to
        // the switch screen.
        ServerCall.idleUntil(() -> server.wallet.payWayOn(ann.id, "nosecrectpay") && top() == fragment);
        assertTrue(server.wallet.payWayOn(ann.id, "nosecrectpay"));
        assertSame(fragment, top());
        // The switch follows the server's reply, so it is polled.
        ServerCall.idleUntil(() -> row(fragment).isChecked());
        assertTrue(row(fragment).isChecked());

        // Tapping it while on asks first; the confirm turns it off.
        row(fragment).performClick();
        // Tapping while the switch is on shows a confirm dialog within the click, taken here as
        // the latest dialog.
        AlertDialog2 confirm = (AlertDialog2) ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        confirm.getPositiveButton().performClick();
        // Confirming must turn the way off on the stub and uncheck the row.
        ServerCall.idleUntil(() -> !server.wallet.payWayOn(ann.id, "nosecrectpay") && !row(fragment).isChecked());
        assertFalse(server.wallet.payWayOn(ann.id, "nosecrectpay"));
        assertFalse(row(fragment).isChecked());
    }

    @Test
    public void aWrongPasswordLeavesItOffAndOffersARetry() {
        PayWithoutPasswordFragment fragment = open();
        PayPasswordVerifyFragment verify = tapToTurnOn(fragment);
        PasswordInput input = verify.getFragmentView().findViewById(R.id.passwordInputView);
        input.setText("111111");
        // A wrong password shows an AlertDialog2 while the switch stays off and the verify page
        // stays on top.
        ServerCall.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog2 && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog2 alert = (AlertDialog2) ShadowDialog.getLatestDialog();
        assertFalse(server.wallet.payWayOn(ann.id, "nosecrectpay"));
        assertSame(verify, top());

        // Retry clears the input; the right password then turns it on.
        alert.getPositiveButton().performClick();
        // Retry empties the input at once, so the correct password can be typed fresh.
        assertEquals(0, input.length());
        input.setText("246810");
        ServerCall.idleUntil(() -> server.wallet.payWayOn(ann.id, "nosecrectpay") && top() == fragment);
        assertTrue(server.wallet.payWayOn(ann.id, "nosecrectpay"));
    }
}
