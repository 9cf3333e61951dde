package org.normebex.ui.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.normebex.messenger.ApplicationLoader;
import org.normebex.messenger.UserConfig;
import org.normebex.messenger.config.AppConfig;
import org.normebex.stubs.server.MessengerServer;
import org.normebex.tgnet.ServerCall;
import org.normebex.tgnet.TestSetup;
import org.normebex.ui.LaunchActivity;
import org.normebex.ui.ptactivities.MainActivity_V2;
import org.normebex.ui.ptactivities.MainScreenJobsTest;
import org.normebex.ui.ptactivities.QrScanActivity;
import org.normebex.ui.transfer.ChatTransferFragment;
import org.normebex.ui.wallet.model.WalletModel;
import org.normebex.ui.wallet.model.WalletState;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import x260ky.m720gs.a2m0t.wz00h.R;

/** Buying coins, from a transfer's "Buy coin" or the wallet home's buy entry: an order within the coin's limits reaches the coin desk and its payment page opens. */
@RunWith(RobolectricTestRunner.class)
public class BuyCoinJobsTest {

    @After
    public void stopServer() {
        UserConfig.selectedAccount = 0;
        MessengerServer.stop(ApplicationLoader.applicationContext.getString(R.string.server_address));
    }

    /** What the gallery hands back for a picked PNG of the picture, on a white margin. */
    private static Intent picked(Bitmap code) throws Exception {
        Bitmap picture = Bitmap.createBitmap(code.getWidth() + 40, code.getHeight() + 40, Bitmap.Config.ARGB_8888);
        picture.eraseColor(0xffffffff);
        new Canvas(picture).drawBitmap(code, 20, 20, null);
        File file = new File(ApplicationLoader.applicationContext.getCacheDir(), "collect-code.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return new Intent().setData(Uri.fromFile(file));
    }

    /** Bob's collect code for USDT, as his own app draws it. */
    private static Bitmap bobsCollectCode() {
        ServerCall.signUp(1, "+15553404", "Bob");
        AppConfig.Companion.setCoinType("USDT");
        UserConfig.selectedAccount = 1;
        LaunchActivity bobs = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        CollectQrCodeActivity collect = new CollectQrCodeActivity();
        assertTrue(bobs.presentFragment(collect));
        ImageView code = collect.getFragmentView().findViewById(R.id.qrCode);
        TestSetup.waitFor(() -> code.getDrawable() instanceof BitmapDrawable);
        UserConfig.selectedAccount = 0;
        return ((BitmapDrawable) code.getDrawable()).getBitmap();
    }

    /**
     * From the start, Ann scans Bob's collect code from the main screen's menu; the transfer's "Buy
     * coin" shows the coins sold, and an order within their limits opens its confirmation page.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the collect code is drawn for real, for the scanner to read
    public void buyCoinFromTheTransferOfAScannedCollectCodeOpensTheOrdersConfirmation() throws Exception {
        TestSetup.payer(0, "+15553403", "Ann", false);
        Bitmap code = bobsCollectCode();
        // a fresh start: no screen has loaded the wallet's main info (static state outlives a test)
        WalletState.setWalletInfo(new WalletModel());
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        shadowOf(activity).grantPermissions(Manifest.permission.CAMERA);
        MainActivity_V2 main = (MainActivity_V2) activity.getLastFragment();
        MainScreenJobsTest.menu(main, "Scan");
        TestSetup.waitFor(() -> activity.getLastFragment() instanceof QrScanActivity);
        activity.getLastFragment().onActivityResult(21, Activity.RESULT_OK, picked(code));
        // the scanner hands its result on a second after decoding it: the clock runs on while waiting
        TestSetup.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return activity.getLastFragment() instanceof ChatTransferFragment;
        });
        AssetDetailJobsTest.tapShown(activity.getLastFragment().getFragmentView(), "Buy coin title");
        TestSetup.waitFor(() -> activity.getLastFragment() instanceof WalletActivity);
        View form = activity.getLastFragment().getFragmentView();
        // the coin sold, with its limits and price
        TestSetup.waitFor(() -> "10 - 10000".contentEquals(((TextView) form.findViewById(R.id.limitView)).getText()));
        assertEquals("Buy coin unit price 7.00 CNY USDT", ((TextView) form.findViewById(R.id.unitPriceView)).getText().toString());
        ((EditText) form.findViewById(R.id.amountInputView)).setText("100");
        ((EditText) form.findViewById(R.id.payerNameInputView)).setText("Ann Lee");
        TextView submit = form.findViewById(R.id.submitButton);
        TestSetup.waitFor(submit::isEnabled);
        // the first submit asks how the order will be paid
        TestSetup.press(submit);
        Dialog sheet = ShadowDialog.getLatestDialog();
        RecyclerView ways = sheet.getWindow().getDecorView().findViewById(R.id.recyclerView);
        TestSetup.waitFor(() -> ways.getAdapter() != null && ways.getAdapter().getItemCount() == 1);
        ways.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.AT_MOST));
        ways.layout(0, 0, 720, 1280);
        TestSetup.press(ways.getLayoutManager().findViewByPosition(0));

        // The confirmation page shows the order's amount, price and coin count from the desk.
        TestSetup.waitFor(() -> activity.getLastFragment() instanceof WalletFragment);
        View page = activity.getLastFragment().getFragmentView();
        TextView amount = page.findViewById(R.id.buyAmountText);
        TestSetup.waitFor(() -> amount.getText().length() > 0);
        // 100 USDT at the desk's 7 CNY.
        assertEquals("\uffe5700.00", amount.getText().toString());
        assertTrue(((TextView) page.findViewById(R.id.buyPriceText)).getText().toString().endsWith("/USDT"));
        assertEquals("100 USDT", ((TextView) page.findViewById(R.id.buyCoinCountText)).getText().toString());
    }

    @Test
    public void anAmountBelowTheCoinsLimitCantBeSubmitted() {
        ServerCall.server();
        ServerCall.signUp(0, "+15553402", "Bob");
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        WalletActivity buy = new WalletActivity();
        assertTrue(activity.presentFragment(buy));
        View form = buy.getFragmentView();
        TestSetup.waitFor(() -> ((TextView) form.findViewById(R.id.limitView)).getText().length() > 0);
        ((EditText) form.findViewById(R.id.payerNameInputView)).setText("Bob Lee");
        ((EditText) form.findViewById(R.id.amountInputView)).setText("5");
        View error = form.findViewById(R.id.amountErrorView);
        View submit = form.findViewById(R.id.submitButton);
        // the button takes the model's state when the binding rebinds, on the next frame
        TestSetup.waitFor(() -> error.getVisibility() == View.VISIBLE && !submit.isEnabled());
        assertFalse(submit.isEnabled());
    }

    /** The buy form, once the coin sold (USDT at 7 CNY) has loaded. */
    private static View buyForm() {
        ServerCall.server();
        ServerCall.signUp(0, "+15553405", "Ann");
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        WalletActivity buy = new WalletActivity();
        assertTrue(activity.presentFragment(buy));
        View form = buy.getFragmentView();
        TestSetup.waitFor(() -> ((TextView) form.findViewById(R.id.limitView)).getText().length() > 0);
        return form;
    }

    @Test
    public void theOrderButtonShowsTheAmountAtTheCoinsPrice() {
        View form = buyForm();
        ((EditText) form.findViewById(R.id.amountInputView)).setText("100");
        TextView submit = form.findViewById(R.id.submitButton);
        TestSetup.waitFor(() -> submit.getText().toString().startsWith("Estimated payment"));
        assertEquals("Estimated payment 700", submit.getText().toString());
    }

    @Test
    public void aPointTypedAfterWholeCoinsStaysForAFractionalAmount() {
        EditText amount = buyForm().findViewById(R.id.amountInputView);
        amount.setText("12");
        amount.getText().append(".");
        amount.getText().append("5");
        assertEquals("12.5", amount.getText().toString());
    }
}
