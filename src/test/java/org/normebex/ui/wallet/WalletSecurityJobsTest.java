package org.normebex.ui.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.normebex.messenger.ApplicationLoader;
import org.normebex.messenger.WalletController;
import org.normebex.stubs.server.MessengerServer;
import org.normebex.tgnet.ServerCall;
import org.normebex.tgnet.TLRPC;
import org.normebex.ui.ActionBar.BaseFragment;
import org.normebex.ui.LaunchActivity;
import org.normebex.ui.myviews.pwlib.PasswordInput;
import org.normebex.ui.wallet.model.WalletState;
import org.normebex.ui.walletactivities.PayWithoutPasswordFragment;
import org.normebex.ui.walletactivities.WalletPasswordActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import x260ky.m720gs.a2m0t.wz00h.R;

/** The wallet's security page, as the pay settings open it once a pay password is set. */
@RunWith(RobolectricTestRunner.class)
public class WalletSecurityJobsTest {

    private final MessengerServer server = ServerCall.server();
    private LaunchActivity activity;

    @After
    public void stopServer() {
        MessengerServer.stop(ApplicationLoader.applicationContext.getString(R.string.server_address));
    }

    /** Ann sets her pay password; the wallet info then tells it. */
    @Before
    public void payPassword() {
        TLRPC.User ann = ServerCall.signUp(0, "+15553301", "Ann");
        activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        Bundle args = new Bundle();
        args.putInt("type", 0);
        WalletPasswordActivity setup = new WalletPasswordActivity(args);
        assertTrue(activity.presentFragment(setup));
        PasswordInput input = setup.getFragmentView().findViewById(R.id.inputPassword);
        input.setText("975310");
        ServerCall.idleUntil(() -> input.length() == 0);
        input.setText("975310");
        ServerCall.idleUntil(() -> server.wallet.hasPayPassword(ann.id));
        ServerCall.idleUntil(() -> !activity.getActionBarLayout().fragmentsStack.contains(setup)
                || ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        if (ShadowDialog.getLatestDialog() != null) {
            ShadowDialog.getLatestDialog().dismiss();
        }
        WalletController.getInstance(0).refreshState();
        ServerCall.idleUntil(() -> WalletState.getWallet().getPassword_state() == 1);
    }

    private BaseFragment top() {
        return activity.getActionBarLayout().fragmentsStack.get(activity.getActionBarLayout().fragmentsStack.size() - 1);
    }

    private View open() {
        WalletPasswordSettingActivity page = new WalletPasswordSettingActivity();
        assertTrue(activity.presentFragment(page));
        View view = page.getFragmentView();
        ServerCall.idleUntil(() -> view.findViewById(R.id.modifyPasswordRow).getVisibility() == View.VISIBLE);
        return view;
    }

    @Test
    public void theSecurityPageOpensThePasswordChangeAndPayWithoutPassword() {
        View view = open();
        assertEquals(View.GONE, view.findViewById(R.id.setPasswordRow).getVisibility());

        view.findViewById(R.id.modifyPasswordRow).performClick();
        assertTrue(top() instanceof WalletPasswordActivity);
        assertEquals(2, top().getArguments().getInt("type"));
        top().finishFragment(false);

        view.findViewById(R.id.payWithoutPasswordRow).performClick();
        assertTrue(top() instanceof PayWithoutPasswordFragment);
    }

    @Test
    public void withoutAPayEmailTheForgottenPasswordAsksToBindOneFirst() {
        View view = open();
        BaseFragment page = top();
        Dialog before = ShadowDialog.getLatestDialog();
        view.findViewById(R.id.forgotPasswordRow).performClick();
        assertTrue(ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        assertSame(page, top());
    }
}
