/*
 * Drives the wallet security page and the pay password through the real screens of a
 * Robolectric-built LaunchActivity, against a stub messenger server. Two tests share one path:
 * payPassword sets a password, and open then shows the security page once the wallet state reports
 * it. The third test changes the password from the wallet home, then checks that a withdrawal
 * refuses the old password and accepts the new one. top() reads the activity's fragment stack, so
 * every navigation check waits for a fragment to reach or leave its end. After each test, the stub
 * server is stopped at the address held in resources.
 */
package org.normebex.ui.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.normebex.messenger.ApplicationLoader;
import org.normebex.messenger.WalletController;
import org.normebex.stubs.server.MessengerServer;
import org.normebex.tgnet.ServerCall;
import org.normebex.tgnet.TLRPC;
import org.normebex.tgnet.TestSetup;
import org.normebex.ui.ActionBar.BaseFragment;
import org.normebex.ui.LaunchActivity;
import org.normebex.ui.myviews.pwlib.PasswordInput;
import org.normebex.ui.wallet.model.WalletState;
import org.normebex.ui.walletactivities.PayWithoutPasswordFragment;
import org.normebex.ui.walletactivities.WalletPasswordActivity;
import org.normebex.ui.walletactivities.WalletPaySettingFragment;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import x260ky.m720gs.a2m0t.wz00h.R;

/** The wallet's security page, as the pay settings open it once a pay password is set, and the pay password changed from it. */
@RunWith(RobolectricTestRunner.class)
public class WalletSecurityJobsTest {

    /**
     * Created with each test instance, and JUnit makes one instance per test method, so each test
     * talks to its own server; the tests read its wallet records directly to check what the
     * screens sent.
     */
    private final MessengerServer server = ServerCall.server();
    private LaunchActivity activity;

    /**
     * Runs after every test, so the next test can start a server again.
     */
    @After
    public void stopServer() {
        MessengerServer.stop(ApplicationLoader.applicationContext.getString(R.string.server_address));
    }

    /** Ann sets her pay password; the wallet info then tells it. */
    private void payPassword() {
        // Ann must be signed up before the activity is built.
        TLRPC.User ann = ServerCall.signUp(0, "+15553301", "Ann");
        activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        Bundle args = new Bundle();
        // Type 0 opens the password screen in its setup mode; the change test below expects type
        // 2.
        args.putInt("type", 0);
        WalletPasswordActivity setup = new WalletPasswordActivity(args);
        assertTrue(activity.presentFragment(setup));
        PasswordInput input = setup.getFragmentView().findViewById(R.id.inputPassword);
        input.setText("975310");
        // The input clears once the first entry is taken, and only then does the second,
        // confirming entry count.
        TestSetup.waitFor(() -> input.length() == 0);
        input.setText("975310");
        // The second identical entry completes the setup; waiting on the server's record proves it
        // was stored, not just typed.
        TestSetup.waitFor(() -> server.wallet.hasPayPassword(ann.id));
        // the pay email is offered next: later, which closes the screen
        TestSetup.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ServerCall.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Set up pay email"));
        // Cancelling the pay email offer is what lets the setup screen leave the stack.
        TestSetup.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Cancel");
        TestSetup.waitFor(() -> !activity.getActionBarLayout().fragmentsStack.contains(setup));
        // The wallet state does not update by itself, so it is refreshed; a password_state of 1 is
        // what payPassword waits for before the page opens.
        WalletController.getInstance(0).refreshState();
        TestSetup.waitFor(() -> WalletState.getWallet().getPassword_state() == 1);
    }

    /**
     * Throws if the stack is empty; every caller runs after a fragment has been presented.
     */
    private BaseFragment top() {
        return activity.getActionBarLayout().fragmentsStack.get(activity.getActionBarLayout().fragmentsStack.size() - 1);
    }

    /**
     * The visible modify row confirms that the page bound the wallet state with a password set.
     */
    private View open() {
        payPassword();
        WalletPasswordSettingActivity page = new WalletPasswordSettingActivity();
        assertTrue(activity.presentFragment(page));
        View view = page.getFragmentView();
        // the rows take the wallet's state when the binding rebinds, on the next frame
        TestSetup.waitFor(() -> !androidx.databinding.DataBindingUtil.getBinding(view).hasPendingBindings());
        assertEquals(View.VISIBLE, view.findViewById(R.id.modifyPasswordRow).getVisibility());
        return view;
    }

    @Test
    public void theSecurityPageOpensThePasswordChangeAndPayWithoutPassword() {
        View view = open();
        // With a password set, the row for setting one is hidden.
        assertEquals(View.GONE, view.findViewById(R.id.setPasswordRow).getVisibility());

        view.findViewById(R.id.modifyPasswordRow).performClick();
        assertTrue(top() instanceof WalletPasswordActivity);
        // The change screen is the same WalletPasswordActivity class as setup, told apart only by
        // its type argument.
        assertEquals(2, top().getArguments().getInt("type"));
        // Closing the change screen puts the security page back on top, so the next click's result
        // can be read from top().
        top().finishFragment(false);

        view.findViewById(R.id.payWithoutPasswordRow).performClick();
        assertTrue(top() instanceof PayWithoutPasswordFragment);
    }

    @Test
    public void withoutAPayEmailTheForgottenPasswordAsksToBindOneFirst() {
        View view = open();
        BaseFragment page = top();
        // The latest dialog is kept so the check below can tell that a new dialog appeared, not an
        // older one still showing.
        Dialog before = ShadowDialog.getLatestDialog();
        view.findViewById(R.id.forgotPasswordRow).performClick();
        assertTrue(ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        // The page stays on top: the reset flow does not start until a pay email is bound.
        assertSame(page, top());
    }

    /**
     * From the start, the wallet home's settings, pay settings and the security page change the
     * pay password (the current one, then the new one twice); a withdrawal then refuses the old one
     * and is paid with the new one.
     */
    @Test
    public void thePayPasswordChangedFromPaySettingsPaysAndTheOldOneIsRefused() throws Exception {
        // TestSetup.payer gives Ann a pay password; the old password in this test is 246810.
        TLRPC.User ann = TestSetup.payer(0, "+15553302", "Ann", true);
        server.wallet.credit(server.wallet.depositAddress(ann.id, "USDT"), "USDT", "40");
        activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        BaseFragment home = TestSetup.walletHome(activity);
        TestSetup.press(home.getActionBar().getRightMenu().getItem(1));
        // The right menu's item 1 opens wallet settings; each step waits for the next screen
        // because presenting is asynchronous.
        TestSetup.waitFor(() -> top() instanceof WalletSettingActivity);
        AssetDetailJobsTest.tapShown(top().getFragmentView(), "Wallet pay setting");
        TestSetup.waitFor(() -> top() instanceof WalletPaySettingFragment);
        AssetDetailJobsTest.tapShown(top().getFragmentView(), "Set pwd");
        TestSetup.waitFor(() -> top() instanceof WalletPasswordSettingActivity);
        AssetDetailJobsTest.tapShown(top().getFragmentView(), "Change pwd");
        TestSetup.waitFor(() -> top() instanceof WalletPasswordActivity);
        BaseFragment change = top();
        PasswordInput input = change.getFragmentView().findViewById(R.id.inputPassword);
        input.setText("246810");
        // The first entry is the current password; once it is accepted, the screen shows the set
        // prompt and clears the input for the new one.
        TestSetup.waitFor(() -> ServerCall.texts(change.getFragmentView()).contains("Set pwd") && input.length() == 0);
        input.setText("135790");
        TestSetup.waitFor(() -> ServerCall.texts(change.getFragmentView()).contains("Please re enter password"));
        input.setText("135790");
        // The new password, typed twice, ends with a success dialog; its OK returns to the
        // security page.
        TestSetup.tap(AssetDetailJobsTest.dialogWith(activity, "Change pwd success"), "OK");
        TestSetup.waitFor(() -> top() instanceof WalletPasswordSettingActivity);

        // The stack is home, settings, pay settings, security page, so three backs return to home.
        for (int i = 0; i < 3; i++) {
            activity.onBackPressed();
        }
        TestSetup.waitFor(() -> top() == home);
        TestSetup.press(home.getFragmentView().findViewById(R.id.btnWithDraw));
        TestSetup.waitFor(() -> top() instanceof WithdrawActivity);
        View page = top().getFragmentView();
        // The amount is typed only after the balance loads, so the submit button is enabled
        // against the real balance.
        TestSetup.waitFor(() -> "Available: 50.00 USDT".contentEquals(((TextView) page.findViewById(R.id.balanceText)).getText()));
        ((EditText) page.findViewById(R.id.addressInput)).setText("usdt1elsewhere");
        ((EditText) page.findViewById(R.id.amountInput)).setText("12");
        TestSetup.waitFor(() -> page.findViewById(R.id.submitButton).isEnabled());
        TestSetup.press(page.findViewById(R.id.submitButton));
        // The old password is refused, and Retry leaves the withdraw screen open for a second
        // submit.
        AssetDetailJobsTest.payPassword("246810");
        TestSetup.tap(AssetDetailJobsTest.dialogWith(activity, "Wrong pay password"), "Retry");
        TestSetup.press(page.findViewById(R.id.submitButton));
        AssetDetailJobsTest.payPassword("135790");
        AssetDetailJobsTest.dialogWith(activity, "Wallet withdraw success");
        // The check expects 38, the 50.00 shown as available less the 12 typed, so the withdrawal
        // takes only its amount.
        assertEquals(0, new java.math.BigDecimal("38").compareTo(server.wallet.balance(ann.id, "USDT")));
    }
}
