package org.normebex.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.normebex.messenger.ApplicationLoader;
import org.normebex.messenger.MessagesController;
import org.normebex.messenger.SendMessagesHelper;
import org.normebex.stubs.http.WebStandIn;
import org.normebex.stubs.server.MessengerServer;
import org.normebex.tgnet.ServerCall;
import org.normebex.tgnet.TLRPC;
import org.normebex.tgnet.TLRPC2;
import org.normebex.tgnet.TestSetup;
import org.normebex.ui.AccountSecurityFragment;
import org.normebex.ui.ActionBar.AlertDialog2;
import org.normebex.ui.ActionBar.BaseFragment;
import org.normebex.ui.CallLogActivity;
import org.normebex.ui.CloudDiskActivity;
import org.normebex.ui.ChatSettingsFragment;
import org.normebex.ui.DataSettingsActivity;
import org.normebex.ui.EditNameFragment;
import org.normebex.ui.LanguageSelectActivity;
import org.normebex.ui.LaunchActivity;
import org.normebex.ui.NotificationsSettingsActivity;
import org.normebex.ui.PhotoViewer;
import org.normebex.ui.ProfileEditFragment;
import org.normebex.ui.SessionsFragment;
import org.normebex.ui.StatesListActivity;
import org.normebex.ui.Cells.SelfInfoCell;
import org.normebex.ui.components.common.RecyclerListView;
import org.normebex.ui.ptactivities.InnerBrowseActivity;
import org.normebex.ui.ptactivities.MainActivity_V2;
import org.normebex.ui.settings.AboutSettingsFragment;
import org.normebex.ui.settings.DownloadQrCodeFragment;
import org.normebex.ui.settings.PrivacySettingsFragment;
import org.normebex.ui.settings.SignatureEditFragment;
import org.normebex.ui.tatologin.TatoLoginFragment;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import x260ky.m720gs.a2m0t.wz00h.R;

/**
 * The Me tab: each of its rows opens its settings screen; a name, bio and status changed from it show on it and are kept by the server;
 * its recent calls, cloud disk and customer service show what the servers keep.
 */
@RunWith(RobolectricTestRunner.class)
public class MeTabJobsTest {

    /**
     * After each test, clears account 0's controller state and stops the server at the configured
     * address.
     */
    @After
    public void forgetState() {
        MessagesController.getInstance(0).cleanup();
        MessengerServer.stop(ApplicationLoader.applicationContext.getString(R.string.server_address));
    }

    /**
     * Pre-order search that includes `view` itself. The `instanceof` in the loop condition skips
     * the loop for views that are not groups. Returns null if nothing matches.
     */
    private static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Adds every `TextView`'s text whatever its visibility, empty strings included.
     */
    private static void texts(View view, List<String> out) {
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts(((ViewGroup) view).getChildAt(i), out);
        }
    }

    /**
     * Returns the view so a call can be nested, as in `find(layout(v), ...)`.
     */
    private static View layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 4000);
        return view;
    }

    /**
     * Matches on the exact string of the text, so a prefix or extra characters do not match.
     */
    private static TextView textView(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = textView(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Starts the app logged in and shows the Me tab, as its bottom bar button does. */
    private static SettingsView meTab(LaunchActivity activity) {
        // Taps the bottom bar's Me button and idles the main looper so the tab view exists before
        // it is searched.
        MainActivity_V2 main = (MainActivity_V2) activity.getLastFragment();
        main.getBottomBar().getSettingLayout().performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return find(main.getFragmentView(), SettingsView.class);
    }

    /**
     * Closes `shown` without animation and asserts that the main screen is on top, so it only
     * suits screens opened directly from the main screen.
     */
    private static void back(LaunchActivity activity, BaseFragment shown) {
        shown.finishFragment(false);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getLastFragment() instanceof MainActivity_V2);
    }

    @Test
    public void eachRowOpensItsSettingsScreen() {
        ServerCall.signUp(0, "+15550901", "Ann");
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // The row count is read once, from the adapter, and is not re-read inside the loop.
        int rows = find(meTab(activity), RecyclerListView.class).getAdapter().getItemCount();

        // The own account's row shows the main screen anew, so each row is tapped on the Me tab shown then.
        List<Class<?>> opened = new ArrayList<>();
        // Loops from adapter position 1, so position 0 is never tapped.
        for (int position = 1; position < rows; position++) {
            SettingsView me = meTab(activity);
            RecyclerListView list = find(layout(me), RecyclerListView.class);
            // `findViewHolderForAdapterPosition` gives null for a row that is not laid out. The
            // 4000-pixel layout is relied on to hold every row, or `itemView` throws.
            View row = list.findViewHolderForAdapterPosition(position).itemView;
            row.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            BaseFragment shown = activity.getLastFragment();
            // Taps that leave the main screen on top are not recorded, so the expected list holds
            // only rows that open a screen, in adapter order.
            if (!(shown instanceof MainActivity_V2)) {
                opened.add(shown.getClass());
                back(activity, shown);
            }
        }
        assertEquals(Arrays.asList(TatoLoginFragment.class, CloudDiskActivity.class,
                // the wallet row, shown once the main screen met the server's wallet bot
                org.normebex.ui.walletactivities.DigitalWalletActivity.class, CallLogActivity.class, SessionsFragment.class,
                AccountSecurityFragment.class, DataSettingsActivity.class, PrivacySettingsFragment.class, NotificationsSettingsActivity.class,
                ChatSettingsFragment.class, LanguageSelectActivity.class, DownloadQrCodeFragment.class, InnerBrowseActivity.class,
                AboutSettingsFragment.class), opened);
    }

    /** Taps the Me tab's row that shows the title; the screen it opens. */
    private static BaseFragment openRow(LaunchActivity activity, String title) {
        RecyclerListView list = find(layout(meTab(activity)), RecyclerListView.class);
        // Reads only rows already laid out and taps the first whose subtree has a text exactly
        // equal to `title`.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (textView(list.getChildAt(i), title) != null) {
                list.getChildAt(i).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return activity.getLastFragment();
            }
        }
        // An `AssertionError` names the missing title, so the test fails on this row instead of a
        // null later.
        throw new AssertionError("no row " + title);
    }

    private static List<String> shown(BaseFragment screen) {
        List<String> out = new ArrayList<>();
        // Lays out the screen's view first, so list rows are created before their texts are read.
        texts(layout(screen.getFragmentView()), out);
        return out;
    }

    /**
     * Asks the server, as `account`, to call user `to`. It casts the response to
     * `TL_phone_phoneCall`, so any other reply throws `ClassCastException`.
     */
    private static TLRPC.PhoneCall call(int account, int to) {
        TLRPC.TL_phone_requestCall req = new TLRPC.TL_phone_requestCall();
        req.user_id = new TLRPC.InputUser();
        req.user_id.user_id = to;
        return ((TLRPC.TL_phone_phoneCall) ServerCall.send(account, req).response).phone_call;
    }

    /**
     * Ends the call identified by `call`'s id and access hash, as `account`, giving `reason`.
     */
    private static void end(int account, TLRPC.PhoneCall call, TLRPC.PhoneCallDiscardReason reason) {
        TLRPC.TL_phone_discardCall req = new TLRPC.TL_phone_discardCall();
        req.peer = new TLRPC.TL_inputPhoneCall();
        req.peer.id = call.id;
        req.peer.access_hash = call.access_hash;
        req.reason = reason;
        ServerCall.send(account, req);
    }

    /** The first shown text that starts with the prefix, or null. */
    private static String startingWith(List<String> texts, String prefix) {
        for (String text : texts) {
            if (text.startsWith(prefix)) {
                return text;
            }
        }
        return null;
    }

    @Test
    public void recentCallsListsTheCallsNewestFirstDeletesOneAndCallsBack() {
        TLRPC.User bob = ServerCall.signUp(1, "+15550911", "Bob");
        TLRPC.User ann = ServerCall.signUp(0, "+15550912", "Ann");
        // Each account adds the other as a contact. One request object is reused, with its user id
        // changed between the two sends.
        TLRPC2.AddContactsRequest add = new TLRPC2.AddContactsRequest();
        add.contacts.add(new TLRPC2.ContactInput());
        add.contacts.get(0).userId = bob.id;
        ServerCall.send(0, add);
        add.contacts.get(0).userId = ann.id;
        ServerCall.send(1, add);
        // Ann calls Bob and hangs up; then Bob calls Ann, who declines.
        end(0, call(0, bob.id), new TLRPC.TL_phoneCallDiscardReasonHangup());
        end(0, call(1, ann.id), new TLRPC.TL_phoneCallDiscardReasonDeclined());
        // `RECORD_AUDIO` is granted before the call-back tap below.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);

        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        BaseFragment calls = openRow(activity, "Recent calls");
        assertTrue(calls instanceof CallLogActivity);
        // Waits for the "Outgoing call" entry to appear in the call log.
        ServerCall.idleUntil(() -> startingWith(shown(calls), "Outgoing call") != null);
        List<String> texts = shown(calls);
        String declined = startingWith(texts, "Declined call");
        // The newer declined call must come first in the shown texts; the text list is the failure
        // message.
        assertTrue(texts.toString(), texts.indexOf(declined) < texts.indexOf(startingWith(texts, "Outgoing call")));
        // Both entries name Bob, so "Bob" is shown exactly twice.
        assertEquals(2, texts.stream().filter("Bob"::equals).count());

        // A long press deletes the newest; the other stays, here and on the server.
        ((View) textView(calls.getFragmentView(), declined).getParent()).performLongClick();
        ((AlertDialog2) ShadowDialog.getLatestDialog()).getPositiveButton().performClick();
        ServerCall.idleUntil(() -> startingWith(shown(calls), "Declined call") == null);
        assertTrue(startingWith(shown(calls), "Outgoing call") != null);
        // The server's call log for account 0 now holds one call.
        assertEquals(1, ((TLRPC.TL_phone_callLog) ServerCall.send(0, new TLRPC.TL_phone_getCallLog()).response).calls.size());

        // A tap calls Bob back (the services started before it, as the pushed incoming call's, aside).
        while (shadowOf(activity).getNextStartedService() != null) {
        }
        ((View) textView(calls.getFragmentView(), startingWith(shown(calls), "Outgoing call")).getParent()).performClick();
        Intent service = shadowOf(activity).getNextStartedService();
        // The started service carries Bob's id under `"user_id"`; 0 is the value read when the
        // extra is missing.
        assertEquals(bob.id, service.getIntExtra("user_id", 0));
    }

    @Test
    public void cloudDiskListsTheTextPhotoAndFileOfTheOwnChatAndOpensThePhoto() throws Exception {
        TLRPC.User ann = ServerCall.signUp(0, "+15550913", "Ann");
        TLRPC.TL_messages_sendMessage text = new TLRPC.TL_messages_sendMessage();
        text.peer = new TLRPC.InputPeer();
        text.peer.user_id = ann.id;
        text.message = "shopping list";
        ServerCall.send(0, text);
        // Writes two 1500-byte zero-filled files to the cache directory and sends each to Ann's
        // own chat. The fifth `sendMedia` argument is true only for the `.mp3`.
        for (String name : new String[]{"kept.jpg", "minutes.mp3"}) {
            File file = new File(ApplicationLoader.applicationContext.getCacheDir(), name);
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(new byte[1500]);
            }
            SendMessagesHelper.SendingMediaInfo info = new SendMessagesHelper.SendingMediaInfo();
            info.path = file.getPath();
            SendMessagesHelper.getInstance(0).sendMedia(new ArrayList<>(Arrays.asList(info)), ann.id, null, null, name.endsWith(".mp3"), false);
            // The text was message 1, so the photo makes 2 and the file 3. Each send waits for its
            // message to land before the next starts, which keeps their order fixed.
            int sent = name.endsWith(".mp3") ? 3 : 2;
            ServerCall.idleUntil(() -> TestSetup.history(0, ann.id).size() == sent);
        }

        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        BaseFragment disk = openRow(activity, "Cloud disk");
        assertTrue(disk instanceof CloudDiskActivity);
        // Waits until the photo entry, labelled "Photo", is listed, then checks the text and the
        // file name.
        ServerCall.idleUntil(() -> shown(disk).contains("Photo"));
        List<String> texts = shown(disk);
        // The file is listed by the name it was sent with.
        assertTrue(texts.toString(), texts.contains("shopping list") && texts.contains("minutes.mp3"));

        ((View) textView(disk.getFragmentView(), "Photo").getParent()).performClick();
        assertTrue(PhotoViewer.getInstance().isVisible());
    }

    @Test
    public void connectCustomerServiceShowsTheServicePage() throws Exception {
        WebStandIn.start(ApplicationLoader.applicationContext.getString(R.string.web_base_url));
        try {
            WebStandIn.addServiceTopic("Lost my phone", "Log out its session from Devices");
            ServerCall.signUp(0, "+15550914", "Ann");
            LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
            BaseFragment page = openRow(activity, "Connect customer service");
            assertTrue(page instanceof InnerBrowseActivity);
            // The URL comes from the web view's shadow. It is fetched here over
            // `HttpURLConnection`, and the page must answer 200.
            String url = shadowOf(find(page.getFragmentView(), WebView.class)).getLastLoadedUrl();
            // What the page's web view loads from that address.
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            assertEquals(200, connection.getResponseCode());
            String html = new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            // The HTML itself is the failure message, so a failed check shows what was served.
            assertTrue(html, html.contains("Lost my phone") && html.contains("Log out its session from Devices"));
        } finally {
            WebStandIn.stop();
        }
    }

    @Test
    public void nameBioAndStatusChangedFromTheMeTabShowOnItAndOnTheServer() {
        // Bob signs up on account 1 so that Ann's saved profile can be read by another account at
        // the end.
        ServerCall.signUp(1, "+15550903", "Bob");
        TLRPC.User me = ServerCall.signUp(0, "+15550902", "Ann");
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        SettingsView tab = meTab(activity);
        // Waits for the full self user, so the header's bio line is present before it is tapped.
        ServerCall.idleUntil(() -> MessagesController.getInstance(0).getSelfUserFull() != null);
        SelfInfoCell header = find(layout(tab), SelfInfoCell.class);

        // The bio: its line on the header opens the bio screen; Enter saves it.
        textView(header, ApplicationLoader.applicationContext.getString(R.string.UserBio)).performClick();
        BaseFragment shown = activity.getLastFragment();
        assertTrue(shown instanceof SignatureEditFragment);
        EditText bio = find(shown.getFragmentView(), EditText.class);
        bio.setText("Likes long walks");
        // Appending a newline acts as Enter; the wait then holds until the bio screen finishes.
        bio.append("\n");
        ServerCall.idleUntil(shown::isFinishing);

        // The status: the header's status opens the list; the server's first status is worn.
        header = find(layout(tab), SelfInfoCell.class);
        header.getStatusText().performClick();
        StatesListActivity states = (StatesListActivity) activity.getLastFragment();
        // Waits for the default status to be loaded and for the list's first row to be laid out.
        // The first row is tapped, and item 1 of the action bar's right menu is clicked to save.
        ServerCall.idleUntil(() -> MessagesController.defaultUserStatus != null
                && find(layout(states.getFragmentView()), RecyclerListView.class).findViewHolderForAdapterPosition(0) != null);
        find(states.getFragmentView(), RecyclerListView.class).findViewHolderForAdapterPosition(0).itemView.performClick();
        states.getActionBar().getRightMenu().getItem(1).performClick();
        ServerCall.idleUntil(states::isFinishing);

        // The name: the avatar opens the profile, whose name row opens the name screen.
        header = find(layout(tab), SelfInfoCell.class);
        ((View) header.getAvatarView().getParent()).performClick();
        ProfileEditFragment profile = (ProfileEditFragment) activity.getLastFragment();
        // Adapter position 7 is used as the name row, so this index must follow the profile list's
        // row order.
        find(layout(profile.getFragmentView()), RecyclerListView.class).findViewHolderForAdapterPosition(7).itemView.performClick();
        EditNameFragment name = (EditNameFragment) activity.getLastFragment();
        find(name.getFragmentView(), EditText.class).setText("Annabel");
        // Item 1 of the name screen's right menu is clicked through its text view.
        name.getActionBar().getRightMenu().getItem(1).getTextView().performClick();
        ServerCall.idleUntil(name::isFinishing);
        // Closing the profile must leave the main screen on top, which `back` asserts.
        back(activity, profile);

        // Polls until the header shows the new name, bio and "Busy", the status expected to be
        // first in the server's list.
        ServerCall.idleUntil(() -> {
            List<String> shownTexts = new ArrayList<>();
            texts(find(layout(tab), SelfInfoCell.class), shownTexts);
            return shownTexts.containsAll(Arrays.asList("Annabel", "Likes long walks", "Busy"));
        });
        List<String> shownTexts = new ArrayList<>();
        texts(find(layout(tab), SelfInfoCell.class), shownTexts);
        assertTrue(shownTexts.toString(), shownTexts.containsAll(Arrays.asList("Annabel", "Likes long walks", "Busy")));

        // Account 1 reads Ann's full user to check what the server stored for her name, bio and
        // status title.
        TLRPC.TL_users_getFullUser req = new TLRPC.TL_users_getFullUser();
        req.id = new TLRPC.InputUser();
        req.id.user_id = me.id;
        TLRPC2.UserFull seen = (TLRPC2.UserFull) ServerCall.send(1, req).response;
        assertEquals("Annabel", seen.user.first_name);
        assertEquals("Likes long walks", seen.about);
        assertEquals("Busy", ((TLRPC2.OnlineStatus) seen.user.status).title);
    }
}
