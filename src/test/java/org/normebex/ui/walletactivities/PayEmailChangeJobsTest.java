package org.normebex.ui.walletactivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.normebex.messenger.ApplicationLoader;
import org.normebex.stubs.server.MessengerServer;
import org.normebex.tgnet.ServerCall;
import org.normebex.tgnet.TLRPC;
import org.normebex.tgnet.TestSetup;
import org.normebex.ui.ActionBar.BaseFragment;
import org.normebex.ui.LaunchActivity;
import org.normebex.ui.myviews.pwlib.PasswordInput;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import x260ky.m720gs.a2m0t.wz00h.R;

/** The pay email's change: the code sent to the bound address, then the new address with its own code. */
@RunWith(RobolectricTestRunner.class)
public class PayEmailChangeJobsTest {

    private final MessengerServer server = ServerCall.server();
    private LaunchActivity activity;
    private TLRPC.User ann;

    @After
    public void stopServer() {
        MessengerServer.stop(ApplicationLoader.applicationContext.getString(R.string.server_address));
    }

    /**
     * Type 0 is used here to set the password and 3 to bind the email; isfromsend is set on every
     * screen this helper opens.
     */
    private WalletPasswordActivity openPasswordScreen(int type) {
        Bundle args = new Bundle();
        args.putInt("type", type);
        args.putBoolean("isfromsend", true);
        WalletPasswordActivity fragment = new WalletPasswordActivity(args);
        assertTrue(activity.presentFragment(fragment));
        return fragment;
    }

    /** Ann sets her pay password and binds ann@example.org as her pay email. */
    @Before
    public void payPasswordAndEmail() {
        ann = ServerCall.signUp(0, "+15553201", "Ann");
        activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        WalletPasswordActivity setup = openPasswordScreen(0);
        PasswordInput input = setup.getFragmentView().findViewById(R.id.inputPassword);
        input.setText("135790");
        // The emptied input shows the first entry was taken; only the repeat stores the password.
        ServerCall.idleUntil(() -> input.length() == 0);
        input.setText("135790");
        ServerCall.idleUntil(() -> server.wallet.hasPayPassword(ann.id));
        // the screen offers the pay email next, or closes when one is bound
        ServerCall.idleUntil(() -> !activity.getActionBarLayout().fragmentsStack.contains(setup)
                || setup.getVisibleDialog() != null);
        // Type 3 opens the email binding step directly.
        WalletPasswordActivity email = openPasswordScreen(3);
        View view = email.getFragmentView();
        ((EditText) view.findViewById(R.id.emailInput)).setText("ann@example.org");
        view.findViewById(R.id.getCode).performClick();
        // The request has reached the stub once it holds a code for the address.
        ServerCall.idleUntil(() -> server.wallet.sentEmailCode("ann@example.org") != null);
        ((EditText) view.findViewById(R.id.inputVertifyCode)).setText(server.wallet.sentEmailCode("ann@example.org"));
        // Done submits the address and the code; the page leaves the stack once the binding
        // succeeds.
        view.findViewById(R.id.doneButton).performClick();
        ServerCall.idleUntil(() -> !activity.getActionBarLayout().fragmentsStack.contains(email));
        // Every test below relies on this bound address.
        assertEquals("ann@example.org", server.wallet.payEmail(ann.id));
    }

    private BaseFragment top() {
        // The last entry of the fragment stack, i.e. the screen on top.
        return activity.getActionBarLayout().fragmentsStack.get(activity.getActionBarLayout().fragmentsStack.size() - 1);
    }

    /** Enters the address, asks for its code and enters the code sent. */
    private void codeFor(View page, String email) {
        ((EditText) page.findViewById(R.id.emailInput)).setText(email);
        // codeFor types the code but submits nothing; callers press confirm themselves.
        page.findViewById(R.id.getCodeView).performClick();
        ServerCall.idleUntil(() -> server.wallet.sentEmailCode(email) != null);
        ((EditText) page.findViewById(R.id.verifyCodeInput)).setText(server.wallet.sentEmailCode(email));
    }

    /** The pay email page as the security page opens it, and its change button. */
    private ChangePayEmailActivity openChange() {
        // The page is presented directly instead of being reached from the security page.
        EmailChangeFragment page = new EmailChangeFragment();
        assertTrue(activity.presentFragment(page));
        TextView shown = page.getFragmentView().findViewById(R.id.emailText);
        // The bound address loads asynchronously, so the text is polled before it is asserted.
        ServerCall.idleUntil(() -> "ann@example.org".contentEquals(shown.getText()));
        assertEquals("ann@example.org", shown.getText().toString());
        // Change pushes ChangePayEmailActivity within the click, so the next line checks it
        // without waiting.
        page.getFragmentView().findViewById(R.id.changeButton).performClick();
        assertTrue(top() instanceof ChangePayEmailActivity);
        ChangePayEmailActivity change = (ChangePayEmailActivity) top();
        TextView bound = change.getFragmentView().findViewById(R.id.boundEmailView);
        // The change page loads the bound address on its own as well.
        ServerCall.idleUntil(() -> "ann@example.org".contentEquals(bound.getText()));
        return change;
    }

    @Test
    public void thePayEmailIsChangedWithTheCodesOfBothAddresses() {
        ChangePayEmailActivity check = openChange();
        // Step one proves control of the current address.
        codeFor(check.getFragmentView(), "ann@example.org");
        View confirm = check.getFragmentView().findViewById(R.id.confirmButton);
        // Confirm must be enabled once both the address and the code are entered.
        assertTrue(confirm.isEnabled());
        confirm.performClick();
        // Success pushes the second step on top.
        ServerCall.idleUntil(() -> top() != check);

        ChangePayEmailActivity bind = (ChangePayEmailActivity) top();
        // Step two needs the new address together with a code sent to it.
        codeFor(bind.getFragmentView(), "ann@example.net");
        bind.getFragmentView().findViewById(R.id.confirmButton).performClick();
        ServerCall.idleUntil(() -> "ann@example.net".equals(server.wallet.payEmail(ann.id)));
        assertEquals("ann@example.net", server.wallet.payEmail(ann.id));
        // After binding, both change pages close back to the email page.
        ServerCall.idleUntil(() -> top() instanceof EmailChangeFragment);
        assertTrue(top() instanceof EmailChangeFragment);
    }

    @Test
    public void askingForACodeShowsTheLoadingUntilTheCodeIsSent() {
        View page = openChange().getFragmentView();
        ((EditText) page.findViewById(R.id.emailInput)).setText("ann@example.org");
        // The previous latest dialog is kept so that a new one can be told apart from it.
        Dialog before = ShadowDialog.getLatestDialog();
        TestSetup.press(page.findViewById(R.id.getCodeView));
        // The dialog read right after the press must be new and showing: the loading shown while
        // the request is in flight.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading != before && loading.isShowing());
        // It must close once the code has been sent.
        ServerCall.idleUntil(() -> !loading.isShowing());
        assertTrue(!loading.isShowing());
    }

    @Test
    public void aWrongCodeOrTheSameAddressIsRefused() {
        ChangePayEmailActivity check = openChange();
        View page = check.getFragmentView();
        codeFor(page, "ann@example.org");
        // The real code is kept for the retry below.
        String code = server.wallet.sentEmailCode("ann@example.org");
        ((EditText) page.findViewById(R.id.verifyCodeInput)).setText(code.equals("000000") ? "111111" : "000000");
        Dialog before = ShadowDialog.getLatestDialog();
        page.findViewById(R.id.confirmButton).performClick();
        // A refusal shows up as a new dialog while the check page stays on top.
        ServerCall.idleUntil(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(ShadowDialog.getLatestDialog() != before);
        assertSame(check, top());
        // Dismissed so that the retry below is not covered.
        ShadowDialog.getLatestDialog().dismiss();

        // the right code opens the new address's step, which refuses the address just checked
        ((EditText) page.findViewById(R.id.verifyCodeInput)).setText(code);
        page.findViewById(R.id.confirmButton).performClick();
        ServerCall.idleUntil(() -> top() != check);
        View bind = top().getFragmentView();
        ((EditText) bind.findViewById(R.id.emailInput)).setText("ann@example.org");
        Dialog shown = ShadowDialog.getLatestDialog();
        bind.findViewById(R.id.getCodeView).performClick();
        // The refusal comes without polling: a new dialog is already showing, no code is recorded
        // for the address, and the pay email is unchanged.
        assertTrue(ShadowDialog.getLatestDialog() != shown && ShadowDialog.getLatestDialog().isShowing());
        assertNull(server.wallet.sentEmailCode("ann@example.org"));
        assertEquals("ann@example.org", server.wallet.payEmail(ann.id));
    }
}
