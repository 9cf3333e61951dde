package org.normebex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.normebex.tgnet.ServerCall.find;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.normebex.messenger.ApplicationLoader;
import org.normebex.messenger.MessagesController;
import org.normebex.messenger.UserConfig;
import org.normebex.messenger.pwdRp.PwdRedPacketJobsTest;
import org.normebex.stubs.http.WebStandIn;
import org.normebex.stubs.server.MessengerServer;
import org.normebex.tgnet.ServerCall;
import org.normebex.tgnet.TLRPC;
import org.normebex.ui.components.PaymentBottomSheet;
import org.normebex.ui.miniProgram.MiniProgramUtils;
import org.normebex.ui.miniProgram.activity.MiniProgramFragment;
import org.normebex.ui.myviews.CodeInputView;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.math.BigDecimal;
import java.util.List;

import x260ky.m720gs.a2m0t.wz00h.R;

/** A mini program's order, paid from the wallet with the pay password on the order pay page its payment call opens. */
@RunWith(RobolectricTestRunner.class)
public class OrderPayJobsTest {

    private final MessengerServer server = ServerCall.server();

    /**
     * Runs before each test so that the webapp link can resolve the "shop" app.
     */
    @Before
    public void startWeb() throws Exception {
        WebStandIn.start(ApplicationLoader.applicationContext.getString(R.string.web_base_url));
        WebStandIn.addApp("shop", "Shop", "Swords and shields");
    }

    @After
    public void forgetState() {
        WebStandIn.stop();
        MessagesController.getInstance(0).cleanup();
        MessengerServer.stop(ApplicationLoader.applicationContext.getString(R.string.server_address));
    }

    /**
     * Waits until the latest dialog is a showing PaymentBottomSheet, then sets the password as the
     * text of the EditText inside its CodeInputView; no button is pressed after the text is set.
     */
    private static void enterPassword(String password) {
        ServerCall.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof PaymentBottomSheet && ShadowDialog.getLatestDialog().isShowing());
        Dialog sheet = ShadowDialog.getLatestDialog();
        find(find(sheet.getWindow().getDecorView(), CodeInputView.class), EditText.class).setText(password);
    }

    /**
     * Depth-first search for the first TextView whose text equals the given text exactly; it
     * returns null when none matches.
     */
    private static View withText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void aMiniProgramsPaymentCallOpensItsOrderWhichIsPaidWithThePayPassword() throws Exception {
        TLRPC.User ann = ServerCall.signUp(0, "+15553741", "Ann");
        PwdRedPacketJobsTest.setPayPassword(0, ann.id, "246810");
        // The wallet is credited only after the server holds the pay password.
        ServerCall.idleUntil(() -> server.wallet.hasPayPassword(ann.id));
        // Crediting 5 against a 2 order means a successful payment leaves 3, and a failed one
        // leaves 5.
        server.wallet.credit(server.wallet.depositAddress(ann.id, "USDT"), "USDT", "5");
        String order = server.wallet.createOrder("Shop", "A sword", "USDT", "2");

        LaunchActivity main = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // The shadow ActivityManager reports one task whose base activity is LaunchActivity; the
        // finally block empties that list again.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.baseActivity = new ComponentName(main, LaunchActivity.class);
        shadowOf((ActivityManager) main.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(List.of(task));
        try {
            FragmentActivity opener = Robolectric.buildActivity(FragmentActivity.class).setup().get();
            // Opens closer than a second apart are taken for a double tap.
            Thread.sleep(1100);
            // The link must be recognised as a mini program, which makes the opener start an
            // activity.
            assertTrue(MiniProgramUtils.openUrlIfMiniProgram(opener, "webapp://game?appid=shop&appName=Shop&appIconUrl=", 4));
            Intent started = shadowOf(opener).getNextStartedActivity();
            @SuppressWarnings("unchecked")
            FragmentActivity app = Robolectric.buildActivity((Class<FragmentActivity>) Class.forName(started.getComponent().getClassName()), started).setup().get();
            // The bridge is the object registered as "messageHandlers" on the first fragment's
            // WebView; it is called by reflection.
            Object bridge = shadowOf(((MiniProgramFragment) app.getSupportFragmentManager().getFragments().get(0)).getWebView())
                    .getJavascriptInterface("messageHandlers");

            // The page's payment call opens the order's pay page in the app.
            bridge.getClass().getMethod("jsCall", String.class, String.class).invoke(bridge, "payment", "{\"orderId\":\"" + order + "\"}");
            ServerCall.idleUntil(() -> main.getLastFragment() instanceof OrderPayActivity
                    && ServerCall.texts(main.getLastFragment().getFragmentView()).contains("A sword"));
            View page = main.getLastFragment().getFragmentView();
            assertTrue(ServerCall.texts(page).contains("Shop"));
            // The confirm button is found by its string resource's text, so it keeps working when
            // the layout changes.
            View confirm = withText(page, main.getString(R.string.reward_confirm));

            // A wrong password pays nothing and tells the tries left.
            confirm.performClick();
            enterPassword("111111");
            // After one wrong try the error dialog must show PayPasswordError with "%1$s" replaced
            // by "4".
            ServerCall.idleUntil(() -> main.getLastFragment().getVisibleDialog() != null
                    && ServerCall.texts(main.getLastFragment().getVisibleDialog().getWindow().getDecorView())
                    .contains(main.getString(R.string.PayPasswordError).replace("%1$s", "4")));
            main.getLastFragment().getVisibleDialog().dismiss();
            // compareTo is used instead of equals so that a different scale, such as 5.00, still
            // counts as 5.
            assertEquals(0, new BigDecimal("5").compareTo(server.wallet.balance(ann.id, "USDT")));

            confirm.performClick();
            enterPassword("246810");
            ServerCall.idleUntil(() -> server.wallet.orderStatus(order) == 1
                    && ServerCall.texts(page).contains(main.getString(R.string.PotatoRechargeSuccess)));
            // 5 - 2 = 3 is left once the order is paid.
            assertEquals(0, new BigDecimal("3").compareTo(server.wallet.balance(ann.id, "USDT")));
        } finally {
            // The shadow keeps its tasks for the next test.
            shadowOf((ActivityManager) main.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(List.of());
        }
    }
}
