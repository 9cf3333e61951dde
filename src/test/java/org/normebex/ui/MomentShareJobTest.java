/*
 * Shares a moment's text from the moments feed to a contact and checks that it arrives in the
 * contact's chat history. Setup runs in order: users on accounts 0 and 1 add each other as
 * contacts, account 0 loads its contacts, then account 1 publishes a text moment through
 * MomentsProtoController. The UI steps run on account 0: the feed is pushed onto LaunchActivity,
 * the share entry of the moment's copy popup opens ShareFragment, a contact is picked and Send is
 * tapped. The result is polled from account 1's history with Ann, because the share is sent after
 * a delay.
 */
package org.normebex.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.normebex.messenger.ApplicationLoader;
import org.normebex.messenger.ContactsController;
import org.normebex.messenger.MessagesController;
import org.normebex.stubs.server.MessengerServer;
import org.normebex.tgnet.ServerCall;
import org.normebex.tgnet.TestSetup;
import org.normebex.tgnet.TLRPC;
import org.normebex.ui.Cells.ContactCell;
import org.normebex.messenger.MomentsProtoController;
import org.normebex.stubs.grpc.GrpcStandIn;
import org.normebex.ui.moment.componets.MomentContentView;
import org.normebex.ui.moment.ui.MomentFragment;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Unit;
import srv.schema.Schema;

import x260ky.m720gs.a2m0t.wz00h.R;

/** A moment's text shared from the feed to a contact, through the share screen's contacts tab, arrives in their chat. */
@RunWith(RobolectricTestRunner.class)
public class MomentShareJobTest {

    /**
     * The moments gRPC service is started and the controller instances are cleared before each
     * test, so each account gets a new MomentsProtoController.
     */
    @Before
    public void moments() {
        GrpcStandIn.start();
        MomentsProtoController.clearInstances();
    }

    @After
    public void forgetState() {
        // Accounts 0 and 1 are the only ones used.
        for (int account = 0; account < 2; account++) {
            MessagesController.getInstance(account).cleanup();
            ContactsController.getInstance(account).cleanup();
        }
        MessengerServer.stop(ApplicationLoader.applicationContext.getString(R.string.server_address));
    }

    /**
     * Depth-first search for the first TextView whose text equals the string exactly; returns null
     * when none matches.
     */
    private static View findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void aMomentSharedToAContactArrivesInTheirChat() throws Exception {
        TLRPC.User ann = ServerCall.signUp(0, "+15557401", "Ann");
        TLRPC.User bob = ServerCall.signUp(1, "+15557402", "Bob");
        ContactsController contacts = ContactsController.getInstance(0);
        Object[] added = new Object[1];
        // Each side adds the other and waits for its callback; the callback's first argument is
        // kept only as a sign that the add finished.
        contacts.addContact(bob, null, args -> added[0] = args[0]);
        ServerCall.idleUntil(() -> added[0] != null);
        Object[] addedBack = new Object[1];
        ContactsController.getInstance(1).addContact(ann, null, args -> addedBack[0] = args[0]);
        ServerCall.idleUntil(() -> addedBack[0] != null);
        // The wait ends once account 0's sectionMap has entries and loading has stopped.
        contacts.loadContacts(false, 0);
        ServerCall.idleUntil(() -> !contacts.sectionMap.isEmpty() && !contacts.isLoading());

        String text = "lake at dawn";
        AtomicBoolean published = new AtomicBoolean();
        // Bob publishes the moment from account 1; only the success callback sets the flag, so the
        // wait ends only after a successful publish.
        MomentsProtoController.getInstance(1).sendTextMoment(Schema.MomentInfo.newBuilder().setText(text).setTextTp(1).setState("1"),
                m -> Unit.INSTANCE, m -> {
                    published.set(true);
                    return Unit.INSTANCE;
                }, e -> Unit.INSTANCE, false);
        ServerCall.idleUntil(published::get);

        // the feed, as the Discover page opens it; a long press on the moment's text offers copy and share
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        MomentFragment feed = new MomentFragment(new Bundle());
        activity.presentFragment(feed);
        ServerCall.idleUntil(() -> ServerCall.texts(feed.getFragmentView()).contains(text));
        MomentContentView moment = ServerCall.find(feed.getFragmentView(), MomentContentView.class);
        // The popup sits in a private field read by reflection; its content's child 1, after copy,
        // is the share entry, clicked without the popup being shown.
        Field popup = MomentContentView.class.getDeclaredField("copyPopup");
        popup.setAccessible(true);
        ((ViewGroup) ((PopupWindow) popup.get(moment)).getContentView()).getChildAt(1).performClick();

        // The share entry has already pushed ShareFragment when the click returns, so it is last
        // at once.
        ShareFragment share = (ShareFragment) activity.getLastFragment();
        View view = share.getFragmentView();
        ServerCall.texts(view);
        findText(view, "Share to contacts").performClick();
        ServerCall.idleUntil(() -> ServerCall.find(view, ContactCell.class) != null);
        // The first ContactCell is taken; Bob is account 0's only contact.
        ServerCall.find(view, ContactCell.class).performClick();
        // the send bar, under the moments tabs, the search and the list
        TestSetup.tap(view, "Send");

        // Account 1 reads its history with Ann, where the shared text should land.
        TLRPC.TL_messages_getHistory history = new TLRPC.TL_messages_getHistory();
        history.peer = new TLRPC.InputPeer();
        history.peer.user_id = ann.id;
        // the share screen sends a moment's text 400 ms after the pick
        long end = System.currentTimeMillis() + 5000;
        // Polls for up to 5 s of real time, advancing the main looper 100 ms each round so the
        // delayed send can fire; the history is then read once more for the assertion.
        while (((TLRPC.MessagesResponse) ServerCall.send(1, history).response).messages.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        TLRPC.MessagesResponse inbox = (TLRPC.MessagesResponse) ServerCall.send(1, history).response;
        assertEquals(text, inbox.messages.get(0).message);
    }
}
