package org.normebex.ui.walletactivities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.normebex.messenger.ApplicationLoader;
import org.normebex.messenger.ExchgPubKey;
import org.normebex.messenger.ModelReq;
import org.normebex.messenger.Utilities;
import org.normebex.messenger.wallet.RequestKeys;
import org.normebex.messenger.wallet.WalletRequestManager;
import org.normebex.stubs.server.MessengerServer;
import org.normebex.tgnet.ServerCall;
import org.normebex.tgnet.TLRPC;
import org.normebex.ui.LaunchActivity;
import org.normebex.ui.myviews.SideBar;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.spongycastle.jcajce.provider.asymmetric.ec.BCECPublicKey;

import java.security.KeyPair;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import x260ky.m720gs.a2m0t.wz00h.R;

/** Binding the account withdrawals go to, opened the way the withdraw screen opens it: a bank card picked from the bank list, or Alipay. */
@RunWith(RobolectricTestRunner.class)
public class BindAccountJobsTest {

    private final MessengerServer server = ServerCall.server();

    @After
    public void stopServer() {
        MessengerServer.stop(ApplicationLoader.applicationContext.getString(R.string.server_address));
    }

    private void setPayPassword(int uid, String password) {
        KeyPair pair = Utilities.generateKeyPair();
        Object[][] reply = new Object[1][];
        WalletRequestManager.getInstance(0).requestPublicKey(
                Utilities.bytesToHex(((BCECPublicKey) pair.getPublic()).getQ().getEncoded(true)), args -> reply[0] = args);
        ServerCall.idleUntil(() -> reply[0] != null);
        ExchgPubKey key = (ExchgPubKey) reply[0][0];
        String encrypted = Utilities.getAesPwdKey(password, key.getData().getPublickey(), pair);
        WalletRequestManager.getInstance(0).sendRequest(RequestKeys.requestType(WalletRequestManager.HEAD_SET_PASSWORD),
                new Gson().toJson(new ModelReq.SetPwdRequest(uid, encrypted, key.getData().getPubkeyid())));
        ServerCall.idleUntil(() -> server.wallet.hasPayPassword(uid));
    }

    /** The binding screen as the withdraw screen opens it: type -1 Alipay, -2 a bank card. */
    private static BindAccountFragment open(LaunchActivity activity, int type) {
        Bundle mapping = new Bundle();
        mapping.putInt("type", type);
        BindAccountFragment fragment = new BindAccountFragment(mapping);
        assertTrue(activity.presentFragment(fragment));
        return fragment;
    }

    private static List<String> texts(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 1600);
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** The bank names the list shows, in order. */
    private static List<String> banks(BankListFragment list) {
        ViewGroup listView = list.getFragmentView().findViewById(R.id.listView);
        texts(list.getFragmentView());
        List<String> names = new ArrayList<>();
        for (int i = 0; i < listView.getChildCount(); i++) {
            names.add(((TextView) listView.getChildAt(i).findViewById(R.id.bankNameView)).getText().toString());
        }
        return names;
    }

    private static void enter(BindAccountFragment fragment, String text) {
        ((EditText) fragment.getFragmentView().findViewById(R.id.numberView)).setText(text);
        fragment.getFragmentView().findViewById(R.id.nextView).performClick();
    }

    @Test
    public void aBankCardIsBoundWithABankPickedFromTheList() {
        TLRPC.User ann = ServerCall.signUp(0, "+15553501", "Ann");
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        setPayPassword(ann.id, "135790");
        BindAccountFragment bind = open(activity, -2);
        EditText number = bind.getFragmentView().findViewById(R.id.numberView);

        number.setText("6222021234567890");
        assertEquals("6222 0212 3456 7890", number.getText().toString());
        bind.getFragmentView().findViewById(R.id.nextView).performClick();
        // The bank step opens the bank list at once.
        ServerCall.idleUntil(() -> activity.getLastFragment() instanceof BankListFragment
                && banks((BankListFragment) activity.getLastFragment()).contains("China Construction Bank"));
        BankListFragment list = (BankListFragment) activity.getLastFragment();
        ViewGroup listView = list.getFragmentView().findViewById(R.id.listView);
        listView.getChildAt(banks(list).indexOf("China Construction Bank")).performClick();
        ServerCall.idleUntil(() -> activity.getLastFragment() == bind);
        assertEquals("China Construction Bank", number.getText().toString());

        bind.getFragmentView().findViewById(R.id.nextView).performClick();
        enter(bind, "Ann Lee");
        enter(bind, "5550100");
        enter(bind, "135790");
        ServerCall.idleUntil(() -> server.wallet.boundAccount(ann.id, 2) != null);
        assertEquals("6222021234567890", server.wallet.boundAccount(ann.id, 2));
        ServerCall.idleUntil(() -> activity.getLastFragment() != bind);
    }

    @Test
    public void aWrongPayPasswordIsRefusedAndTheRightOneBindsAlipay() {
        TLRPC.User bob = ServerCall.signUp(0, "+15553502", "Bob");
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        setPayPassword(bob.id, "246802");
        BindAccountFragment bind = open(activity, -1);
        enter(bind, "bob@example.org");
        enter(bind, "Bob Ray");
        enter(bind, "5550111");

        enter(bind, "111111");
        ServerCall.idleUntil(() -> bind.getVisibleDialog() != null);
        assertTrue(texts(bind.getVisibleDialog().getWindow().getDecorView()).contains(
                String.format(activity.getString(R.string.WrongPwd), 4)));
        assertNull(server.wallet.boundAccount(bob.id, 1));
        bind.getVisibleDialog().dismiss();

        enter(bind, "246802");
        ServerCall.idleUntil(() -> server.wallet.boundAccount(bob.id, 1) != null);
        assertEquals("bob@example.org", server.wallet.boundAccount(bob.id, 1));
    }

    @Test
    public void theBankListIsGroupedByLetterAndFiltersByNameOrShortName() {
        ServerCall.signUp(0, "+15553503", "Cy");
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        BankListFragment list = new BankListFragment();
        assertTrue(activity.presentFragment(list));
        ServerCall.idleUntil(() -> !banks(list).isEmpty());
        SideBar sideBar = list.getFragmentView().findViewById(R.id.sidrbar);
        assertEquals(Arrays.asList("A", "B", "C", "I", "P"), sideBar.letters);

        EditText filter = list.getFragmentView().findViewById(R.id.filter_edit);
        filter.setText("construction");
        ServerCall.idleUntil(() -> banks(list).size() == 1);
        assertEquals(Arrays.asList("China Construction Bank"), banks(list));
        // A text that holds a bank's short name finds it too.
        filter.setText("icbc card");
        ServerCall.idleUntil(() -> !banks(list).contains("China Construction Bank"));
        assertEquals(Arrays.asList("Industrial and Commercial Bank of China"), banks(list));
    }
}
