package org.normebex.tgnet;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.normebex.messenger.MessagesController;
import org.normebex.messenger.MomentsProtoController;
import org.normebex.messenger.UserConfig;
import org.normebex.stubs.grpc.GrpcStandIn;
import org.normebex.ui.moment.db.dbmodel.MomentDM;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import kotlin.Unit;
import srv.schema.Schema;

/** Test helpers that several tests share: the device's media store and phone book, a chat's history and attach panel, two moments accounts. */
public class TestSetup {

    private static final Map<String, Object[][]> mediaRows = new HashMap<>();

    /** The device's media store: the registered row for each query whose URI holds its part. */
    public static class MediaStore extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (Map.Entry<String, Object[][]> rows : mediaRows.entrySet()) {
                if (uri.toString().contains(rows.getKey())) {
                    for (Object[] row : rows.getValue()) {
                        cursor.addRow(row);
                    }
                }
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** The device's media store holds one row (in the app's column order) for the URIs holding uriPart, e.g. "images" or "audio". */
    public static void mediaRow(String uriPart, Object... row) {
        mediaRows(true, uriPart, row);
    }

    /** The device's media store holds these rows for the URIs holding uriPart; with clear, no other part's rows stay. */
    public static void mediaRows(boolean clear, String uriPart, Object[]... rows) {
        if (clear) {
            mediaRows.clear();
        }
        mediaRows.put(uriPart, rows);
        ShadowContentResolver.registerProviderInternal("media", Robolectric.setupContentProvider(MediaStore.class));
    }

    /**
     * The device's phone book holds these rows, in the app's column order (contact id, lookup key,
     * kind, data1, data2, data3, data5).
     */
    public static void phoneBook(Object[]... rows) {
        mediaRows.put("com.android.contacts", rows);
        ShadowContentResolver.registerProviderInternal("com.android.contacts", Robolectric.setupContentProvider(MediaStore.class));
    }

    /** The messages of the account's private chat with the user, as the server keeps them, newest first. */
    public static ArrayList<TLRPC.Message> history(int account, int with) {
        TLRPC.TL_messages_getHistory history = new TLRPC.TL_messages_getHistory();
        history.peer = new TLRPC.InputPeer();
        history.peer.user_id = with;
        return ((TLRPC.MessagesResponse) ServerCall.send(account, history).response).messages;
    }

    /** Taps the chat's "+" and then the attach panel's item with that title. */
    public static void attach(View chat, String item) {
        tap(chat, "+");
        tap(chat, item);
    }

    /** Lays the screen out and taps the shown text, or the view around it that takes the tap, when that is enabled. */
    public static void tap(View screen, String text) {
        ServerCall.texts(screen);
        View view = shownText(screen, text);
        if (view == null) {
            throw new AssertionError("no " + text + " in " + ServerCall.texts(screen));
        }
        while (!view.hasOnClickListeners() && !(view instanceof org.normebex.ui.ActionBar.ActionBarMenuItem) && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        press(view);
    }

    /** Taps the view as a user can: only when it is shown and enabled. */
    public static void press(View view) {
        if (view == null || !view.isShown() || !view.isEnabled()) {
            throw new AssertionError("not shown and enabled: " + view);
        }
        view.performClick();
    }

    /** The Me tab's wallet row (shown once the main screen met the wallet bot) opens the wallet home; the screen it opens. */
    public static org.normebex.ui.ActionBar.BaseFragment walletHome(org.normebex.ui.LaunchActivity activity) {
        org.normebex.ui.ptactivities.MainActivity_V2 main = (org.normebex.ui.ptactivities.MainActivity_V2) activity.getLastFragment();
        press(main.getBottomBar().getSettingLayout());
        waitFor(() -> ServerCall.texts(main.getFragmentView()).contains("My wallet"));
        tap(main.getFragmentView(), "My wallet");
        waitFor(() -> activity.getLastFragment() instanceof org.normebex.ui.walletactivities.DigitalWalletActivity);
        return activity.getLastFragment();
    }

    /** The shown TextView with this text, or null. */
    public static View shownText(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = shownText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The pay password as the red packet send screen sends it: SHA-256 twice with "PCPAY", AES with
     * the key exchanged for the account, Base64; keyId[0] gets the exchange's id.
     */
    public static String payPassword(int account, String password, int[] keyId) throws Exception {
        java.security.KeyPair pair = org.normebex.messenger.Utilities.generateKeyPair();
        Object[][] reply = new Object[1][];
        org.normebex.messenger.wallet.WalletRequestManager.getInstance(account).requestPublicKey(org.normebex.messenger.Utilities.bytesToHex(
                ((org.spongycastle.jcajce.provider.asymmetric.ec.BCECPublicKey) pair.getPublic()).getQ().getEncoded(true)), args -> reply[0] = args);
        ServerCall.idleUntil(() -> reply[0] != null);
        org.normebex.messenger.ExchgPubKey exchanged = (org.normebex.messenger.ExchgPubKey) reply[0][0];
        keyId[0] = exchanged.getData().getPubkeyid();
        byte[] shared = org.normebex.messenger.Utilities.computeSharedKey(pair.getPrivate(), exchanged.getData().getPublickey());
        java.security.MessageDigest md = java.security.MessageDigest.getInstance("SHA-256");
        md.update(org.normebex.messenger.Utilities.computeSHA256(password.getBytes()));
        byte[] hash = md.digest("PCPAY".getBytes());
        byte[] iv = new byte[16];
        byte[] key = new byte[16];
        System.arraycopy(shared, 0, iv, 0, 16);
        System.arraycopy(shared, shared.length - 16, key, 0, 16);
        return org.normebex.messenger.Utilities.encodeBase64(org.normebex.messenger.Utilities.aesEncrypt(hash, iv, key));
    }

    /** A new user on the account with the pay password 246810, a pay email (withEmail) and 10 USDT in the wallet. */
    public static TLRPC.User payer(int account, String phone, String name, boolean withEmail) throws Exception {
        org.normebex.stubs.server.MessengerServer server = ServerCall.server();
        org.normebex.messenger.wallet.WalletRequestManager wallet = org.normebex.messenger.wallet.WalletRequestManager.getInstance(account);
        TLRPC.User user = ServerCall.signUp(account, phone, name);
        int[] keyId = new int[1];
        String password = payPassword(account, "246810", keyId);
        wallet.sendRequest(org.normebex.messenger.wallet.RequestKeys.requestType(org.normebex.messenger.wallet.WalletRequestManager.HEAD_SET_PASSWORD),
                new com.google.gson.Gson().toJson(new org.normebex.messenger.ModelReq.SetPwdRequest(user.id, password, keyId[0])));
        ServerCall.idleUntil(() -> server.wallet.hasPayPassword(user.id));
        String email = "u" + user.id + "@mail.test";
        if (withEmail) {
            wallet.sendRequest(org.normebex.messenger.wallet.RequestKeys.requestType(org.normebex.messenger.wallet.WalletRequestManager.HEAD_EMAIL),
                    "{\"action\":\"getcode\",\"email\":\"" + email + "\"}");
            ServerCall.idleUntil(() -> server.wallet.sentEmailCode(email) != null);
            wallet.sendRequest(org.normebex.messenger.wallet.RequestKeys.requestType(org.normebex.messenger.wallet.WalletRequestManager.HEAD_EMAIL),
                    "{\"action\":\"setemail\",\"email\":\"" + email + "\",\"code\":\"" + server.wallet.sentEmailCode(email) + "\"}");
            ServerCall.idleUntil(() -> email.equals(server.wallet.payEmail(user.id)));
        }
        server.wallet.credit(server.wallet.depositAddress(user.id, "USDT"), "USDT", "10");
        return user;
    }

    private static int nextUid = 9400;

    /**
     * Ann on account 0 and Bob on account 1, new users of the messenger stand-in each time, each
     * the other's contact; account 0 is the selected one. Their ids, Ann's first.
     */
    public static int[] momentAccounts() {
        GrpcStandIn.start();
        String[] names = {"Ann", "Bob"};
        int[] uids = new int[2];
        for (int account = 0; account < 2; account++) {
            uids[account] = ServerCall.signUp(account, "+1559" + ++nextUid, names[account]).id;
        }
        for (int account = 0; account < 2; account++) {
            TLRPC2.AddContactsRequest add = new TLRPC2.AddContactsRequest();
            TLRPC2.ContactInput contact = new TLRPC2.ContactInput();
            contact.userId = uids[1 - account];
            add.contacts.add(contact);
            ServerCall.send(account, add);
            UserConfig.getInstance(account).setCurrentUser(user(uids[account], names[account]));
            UserConfig.getInstance(account).setClientUserId(uids[account]);
            for (int i = 0; i < 2; i++) {
                MessagesController.getInstance(account).putUser(user(uids[i], names[i]), false);
            }
        }
        MomentsProtoController.clearInstances();
        UserConfig.selectedAccount = 0;
        return uids;
    }

    private static TLRPC.User user(int id, String name) {
        TLRPC.User user = new TLRPC.User();
        user.id = id;
        user.first_name = name;
        user.last_name = "";
        return user;
    }

    /** A text moment published on the account, seen by everyone (state 1). */
    public static MomentDM publish(int account, String text) {
        AtomicReference<MomentDM> published = new AtomicReference<>();
        Schema.MomentInfo.Builder builder = Schema.MomentInfo.newBuilder().setText(text).setTextTp(1).setState("1");
        MomentsProtoController.getInstance(account).sendTextMoment(builder, m -> Unit.INSTANCE, m -> {
            published.set(m);
            return Unit.INSTANCE;
        }, e -> Unit.INSTANCE, false);
        waitFor(() -> published.get() != null);
        return published.get();
    }

    /** The account's moments feed as the server gives it. */
    public static List<MomentDM> feed(int account) {
        AtomicReference<List<MomentDM>> feed = new AtomicReference<>();
        MomentsProtoController.getInstance(account).loadMoments(true, 0L, 0, l -> {
            feed.set(l);
            return Unit.INSTANCE;
        }, e -> Unit.INSTANCE);
        waitFor(() -> feed.get() != null);
        return feed.get();
    }

    /** Runs the main looper until the condition holds, 15 seconds at most (a loaded machine is slow); fails when it doesn't. */
    public static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        if (!done.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }
}
