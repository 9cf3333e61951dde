/*
 * Drives the account security screen in a Robolectric LaunchActivity against the local stub server
 * reached through ServerCall, checking both what the screen shows and what the server and local
 * config then hold. Each test signs up account 0 and then reaches the screen in one of two ways.
 * It either presents AccountSecurityFragment directly and lays its view out at a fixed size, or it
 * goes through the main screen's settings tab and taps by shown text. Rows are then clicked by
 * adapter position or by text. The helpers list, find and shows search the view tree depth first,
 * and forgetState resets account 0 and the server after every test.
 */
package org.normebex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.normebex.messenger.ApplicationLoader;
import org.normebex.messenger.MessagesController;
import org.normebex.messenger.SessionsController;
import org.normebex.messenger.UserConfig;
import org.normebex.messenger.config.AppConfigs;
import org.normebex.stubs.server.MessengerServer;
import org.normebex.tgnet.ServerCall;
import org.normebex.tgnet.TLRPC;
import org.normebex.tgnet.TestSetup;
import org.normebex.tgnet.TlRpcApi;
import org.normebex.ui.ActionBar.AlertDialog2;
import org.normebex.ui.ActionBar.BaseFragment;
import org.normebex.ui.components.common.RecyclerListView;
import org.normebex.ui.ptactivities.MainActivity_V2;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import x260ky.m720gs.a2m0t.wz00h.R;

/**
 * Account security: it shows the account's phone and, at once, an email bound from it; the
 * multi-device login switch is kept, and its rows open the auto-delete and phone screens; deleting
 * the account takes the typed word, can be undone, and else ends the account and shows the login
 * screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountSecurityJobsTest {

    @After
    public void forgetState() {
        // Clears account 0's controller and stops the stub server at the address from resources,
        // so the next test signs up against a fresh server instead of one still holding this
        // test's users.
        MessagesController.getInstance(0).cleanup();
        MessengerServer.stop(ApplicationLoader.applicationContext.getString(R.string.server_address));
    }

    /**
     * Returns the first RecyclerListView in a depth-first walk, checking the view itself before
     * its children, or null if the tree has none.
     */
    private static RecyclerListView list(View view) {
        if (view instanceof RecyclerListView) {
            return (RecyclerListView) view;
        }
        // The instanceof test sits in the loop condition, so a leaf view skips the loop and falls
        // through to null without a cast failing.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            RecyclerListView found = list(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void multiDeviceSwitchIsKeptAndRowsOpenTheirScreens() {
        ServerCall.signUp(0, "+15550751", "Ann");
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        AccountSecurityFragment fragment = new AccountSecurityFragment();
        assertTrue(activity.presentFragment(fragment));
        View view = fragment.getFragmentView();
        // A RecyclerView only creates row holders once it is measured and laid out, so without
        // this 480 by 2000 pass findViewHolderForAdapterPosition would return null and the clicks
        // below would throw.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 2000);
        RecyclerListView listView = list(view);

        // Rows: security header 0, passcode 1, two-step 2, auto-delete 3, multi-device login 4,
        // binding header 5, phone 6, email 7, ...
        assertTrue(SessionsController.getInstance(0).isMultiDeviceLoginAllowed());
        // Row 4 is the multi-device switch; one click turns it from allowed to not, and the next
        // assertion checks that the stored config value became 0 as well as the controller flag.
        listView.findViewHolderForAdapterPosition(4).itemView.performClick();
        assertFalse(SessionsController.getInstance(0).isMultiDeviceLoginAllowed());
        assertEquals(0, AppConfigs.Companion.getOrCreate(0).getAllowMultiDeviceLogin());

        // Row 3 must push AutoDeleteFragment on top, which is then closed to come back here.
        listView.findViewHolderForAdapterPosition(3).itemView.performClick();
        assertTrue(activity.getLastFragment() instanceof AutoDeleteFragment);
        activity.getLastFragment().finishFragment();
        // The list is measured and laid out again after the pushed screen is closed, so that a
        // holder for row 6 exists before it is clicked.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 2000);
        listView.findViewHolderForAdapterPosition(6).itemView.performClick();
        assertTrue(activity.getLastFragment() instanceof AccountInfoActivity);
    }

    @Test
    public void showsThePhoneAndAnEmailBoundFromItAtOnce() {
        ServerCall.signUp(0, "+15550100", "Ann");
        // Gives the server-side account a password before the activity starts, so the screen opens
        // for an account that has one.
        ServerCall.server().setPassword("+15550100", "abcd1234", null, null);
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        MainActivity_V2 main = (MainActivity_V2) activity.getLastFragment();
        main.getBottomBar().getSettingLayout().performClick();
        // Idles the main looper so the settings page opened by the tab click is built before it is
        // searched for the "Account security" text.
        shadowOf(Looper.getMainLooper()).idle();
        TestSetup.tap(main.getFragmentView(), "Account security");
        BaseFragment security = activity.getLastFragment();
        assertTrue(security instanceof AccountSecurityFragment);
        List<String> shown = ServerCall.texts(security.getFragmentView());
        // The phone number must appear and the email row must read "Unbound"; passing
        // shown.toString() as the message prints every text on failure.
        assertTrue(shown.toString(), shown.contains("+15550100") && shown.contains("Unbound"));

        // The email row opens the binding screen: the address, its code, Next, and Done once bound.
        TestSetup.tap(security.getFragmentView(), "Email");
        AccountInfoActivity bind = (AccountInfoActivity) activity.getLastFragment();
        View root = bind.getFragmentView();
        ((EditText) root.findViewById(R.id.etAccount)).setText("ann@example.com");
        // Tapping the timer view asks for a code; the wait below needs both the server to have a
        // code for the address and the view to be disabled, which happens once the countdown has
        // started.
        root.findViewById(R.id.tvVerifyTimer).performClick();
        ServerCall.idleUntil(() -> ServerCall.server().sentCode("ann@example.com") != null && !root.findViewById(R.id.tvVerifyTimer).isEnabled());
        ((EditText) root.findViewById(R.id.etVerifyCode)).setText(ServerCall.server().sentCode("ann@example.com"));
        root.findViewById(R.id.btnNext).performClick();
        // Waits for the Done text because binding finishes only after the server answers the Next
        // request.
        ServerCall.idleUntil(() -> TestSetup.shownText(root, "Done") != null);
        TestSetup.tap(root, "Done");
        shadowOf(Looper.getMainLooper()).idle();
        // After Done and an idle, the security screen must be back on top as the same instance,
        // and its texts must show the bound address with no "Unbound" left, without being opened
        // again.
        assertTrue(activity.getLastFragment() == security);
        shown = ServerCall.texts(security.getFragmentView());
        assertTrue(shown.toString(), shown.contains("ann@example.com") && !shown.contains("Unbound"));
    }

    @Test
    public void anAddressEditedAfterItsCodeWasSentCannotBeBound() {
        ServerCall.signUp(0, "+15550753", "Ann");
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        MainActivity_V2 main = (MainActivity_V2) activity.getLastFragment();
        main.getBottomBar().getSettingLayout().performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TestSetup.tap(main.getFragmentView(), "Account security");
        TestSetup.tap(activity.getLastFragment().getFragmentView(), "Email");
        View root = activity.getLastFragment().getFragmentView();
        EditText address = root.findViewById(R.id.etAccount);
        address.setText("ann@example.com");
        root.findViewById(R.id.tvVerifyTimer).performClick();
        ServerCall.idleUntil(() -> ServerCall.server().sentCode("ann@example.com") != null && !root.findViewById(R.id.tvVerifyTimer).isEnabled());
        ((EditText) root.findViewById(R.id.etVerifyCode)).setText(ServerCall.server().sentCode("ann@example.com"));
        assertTrue(root.findViewById(R.id.btnNext).isEnabled());
        // The code was sent to ann@, not to the edited address.
        address.setText("bob@example.com");
        // Changing the address after the code was sent must disable Next again, even though the
        // code field is unchanged.
        assertFalse(root.findViewById(R.id.btnNext).isEnabled());
    }

    /**
     * True when some TextView in the tree shows exactly the given text.
     */
    private static boolean shows(View view, String text) {
        return find(view, text) != null;
    }

    private static TextView find(View view, String text) {
        // contentEquals compares against the CharSequence itself, so a styled or spanned text
        // still matches when its characters equal the string.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Opens the typed-word dialog the way the delete row does: the row, then Delete in its prompt. */
    private static AlertDialog2 openDeleteDialog(RecyclerListView listView) {
        // ... account settings header 8, offline time 9, its help 10, delete account 11.
        listView.findViewHolderForAdapterPosition(11).itemView.performClick();
        // The row opens a first prompt, and ShadowDialog.getLatestDialog returns it because it is
        // the most recently shown dialog.
        AlertDialog2 prompt = (AlertDialog2) ShadowDialog.getLatestDialog();
        assertTrue(shows(prompt.getWindow().getDecorView(), "Confirm remove account"));
        prompt.getPositiveButton().performClick();
        // Pressing Delete in the prompt shows the typed-word dialog, which is now the latest one
        // and is returned for the caller to fill in.
        return (AlertDialog2) ShadowDialog.getLatestDialog();
    }

    @Test
    public void deletingTheAccountNeedsTheWordAndCanBeUndone() {
        ServerCall.signUp(0, "+15550752", "Ann");
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        AccountSecurityFragment fragment = new AccountSecurityFragment();
        assertTrue(activity.presentFragment(fragment));
        View view = fragment.getFragmentView();
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 2000);
        RecyclerListView listView = list(view);

        AlertDialog2 dialog = openDeleteDialog(listView);
        EditText word = dialog.getWindow().getDecorView().findViewById(R.id.confirmEdit);
        // Delete stays disabled while the field is empty and while it holds the prefix "delet";
        // only the whole word "delete" enables it.
        assertFalse(dialog.getPositiveButton().isEnabled());
        word.setText("delet");
        assertFalse(dialog.getPositiveButton().isEnabled());
        word.setText("delete");
        assertTrue(dialog.getPositiveButton().isEnabled());
        dialog.getPositiveButton().performClick();
        // Undo in the bar before it goes: nothing is sent.
        find(view, "Undo").performClick();
        // Six seconds of looper time runs past the bar's timeout, so an action that had not been
        // undone would have run by now. The contacts request still succeeding without an error
        // shows that the account remains on the server.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertNull(ServerCall.send(0, new TLRPC.GetContactsRequest()).error);
        assertTrue(UserConfig.getInstance(0).isClientActivated());

        // The list is laid out again before row 11 is looked up a second time, after the first
        // dialog and the bar.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 2000);
        dialog = openDeleteDialog(listView);
        ((EditText) dialog.getWindow().getDecorView().findViewById(R.id.confirmEdit)).setText("delete");
        dialog.getPositiveButton().performClick();
        // Without Undo, the same six seconds lets the delete go out. The test then waits until the
        // client is no longer activated and the login screen is on top.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        ServerCall.idleUntil(() -> !UserConfig.getInstance(0).isClientActivated());
        assertFalse(UserConfig.getInstance(0).isClientActivated());
        ServerCall.idleUntil(() -> activity.getLastFragment() instanceof org.normebex.ui.tatologin.TatoLoginFragment);
        assertTrue(activity.getLastFragment() instanceof org.normebex.ui.tatologin.TatoLoginFragment);
        TlRpcApi.SendPhoneCode code = new TlRpcApi.SendPhoneCode();
        code.phone_number = "+15550752";
        // Asking for a code for the deleted number must report the phone as not registered, which
        // shows the server removed the account and not only the local session.
        assertFalse(((TLRPC.SentCodeResponse) ServerCall.send(0, code).response).phone_registered);
    }
}
