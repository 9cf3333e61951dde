/*
 * Exercises the knock-knock flow between account 0 (Ann), shown through the knock page inside a
 * LaunchActivity, and account 1 (Bob), driven directly through a separate SessionManager whose
 * incoming messages a NotificationCenter observer collects. Each test opens the page, taps the
 * door, starts Bob's session, and then pumps the main looper with runUntil until the expected
 * session state or view appears. View lookups walk the tree depth-first after a fixed 480x800
 * layout pass. Teardown finishes the activity before any session is destroyed. It then nulls the
 * SessionManager singleton by reflection, so the next test builds a fresh instance.
 */
package org.normebex.ui.knockknock;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.ApplicationLoader;
import org.normebex.messenger.MessagesController;
import org.normebex.messenger.NotificationCenter;
import org.normebex.stubs.grpc.GrpcStandIn;
import org.normebex.stubs.server.MessengerServer;
import org.normebex.tgnet.ConnectionsManager;
import org.normebex.tgnet.ServerCall;
import org.normebex.tgnet.TLRPC;
import org.normebex.ui.LaunchActivity;
import org.normebex.ui.knockknock.view.MatchDoorView;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import pelrovik.Knockmessage;
import x260ky.m720gs.a2m0t.wz00h.R;

/**
 * Knock-knock between two users: Ann on the knock page (as the Discover tile opens it), Bob on
 * another device running the same SessionManager. They are paired, talk, become contacts; a lone
 * knock times out.
 */
@RunWith(RobolectricTestRunner.class)
public class KnockJobsTest {

    private LaunchActivity activity;
    private MatchActivity page;
    private SessionManager bob;
    /**
     * Every knockMessageReceived payload for account 1, in arrival order. It is never cleared, so
     * bobGets searches the whole history of the current test, and JUnit gives each test a new
     * instance and a new list.
     */
    private final List<Knockmessage.MessageRecvRes> bobReceived = new ArrayList<>();
    private TLRPC.User ann;
    private TLRPC.User bobUser;

    @Before
    public void twoUsers() {
        // The service comes up before the sign-ups and before any session below needs it.
        GrpcStandIn.start();
        // Account 0 is Ann, driven through the page and the SessionManager singleton; account 1 is
        // Bob, driven through the instance that bobKnocks builds.
        ann = ServerCall.signUp(0, "+15559101", "Ann");
        bobUser = ServerCall.signUp(1, "+15559102", "Bob");
        // as the login screen does after signing in
        ConnectionsManager.getInstance(0).setUserId(ann.id);
        ConnectionsManager.getInstance(1).setUserId(bobUser.id);
        // The observer casts args[0] without checking, so a payload of any other type posted under
        // this id would throw inside the observer rather than be skipped.
        NotificationCenter.getInstance(1).addObserver((id, account, args) -> bobReceived.add((Knockmessage.MessageRecvRes) args[0]),
                NotificationCenter.knockMessageReceived);
    }

    @After
    public void forgetState() throws Exception {
        // The activity is null only if the test never opened the page. Idling after finish runs
        // the work that finishing posts to the main looper before the sessions are torn down.
        if (activity != null) {
            activity.finish();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // bob is set only once bobKnocks has run; he leaves the chat before his session is
        // destroyed.
        if (bob != null) {
            bob.leaveChat();
            bob.destroySession();
        }
        SessionManager.Companion.getInstance().destroySession();
        // getInstance hands back whatever this static field holds, so clearing it stops the next
        // test from reusing the session destroyed just above.
        Field instance = SessionManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // Both accounts used here, 0 and 1, get their cached state cleared.
        for (int account = 0; account < 2; account++) {
            MessagesController.getInstance(account).cleanup();
        }
        MessengerServer.stop(ApplicationLoader.applicationContext.getString(R.string.server_address));
    }

    /** Runs the UI thread, its delayed tasks and animations included, until the condition holds. */
    private static void runUntil(long millis, BooleanSupplier condition) {
        // The deadline is wall-clock time, while each pass advances the looper's clock by 100 ms
        // and sleeps 5 ms. A 5000 ms budget therefore allows at most 1000 passes, which is up to
        // 100 s of looper time, so delayed tasks far longer than the budget can still fire.
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(5);
            } catch (InterruptedException ignored) {
            }
        }
        // The check repeats after the loop, so a condition that becomes true on the last pass
        // still passes and a timeout fails with this message.
        assertTrue("condition met in time", condition.getAsBoolean());
    }

    /**
     * Pre-order, depth-first: a parent is added before its children, so get(0) is the first match
     * in tree order.
     */
    private static <T extends View> List<T> find(View view, Class<T> type, List<T> out) {
        if (type.isInstance(view)) {
            out.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                find(((ViewGroup) view).getChildAt(i), type, out);
            }
        }
        return out;
    }

    private boolean pageShows(String text) {
        View root = page.getFragmentView();
        // Forcing a layout makes the texts and visibilities reflect the latest state.
        // contentEquals compares characters, so spanned text matches plain text. Only the view's
        // own visibility is checked, not its ancestors'.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        for (TextView view : find(root, TextView.class, new ArrayList<>())) {
            if (view.getVisibility() == View.VISIBLE && text.contentEquals(view.getText())) {
                return true;
            }
        }
        return false;
    }

    /** Opens the knock page for Ann and waits until her session is built. */
    private void openPage() {
        // setup() takes the activity through create, start and resume before the page is pushed;
        // presentFragment returns false if the push was refused.
        activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        page = new MatchActivity();
        assertTrue(activity.presentFragment(page));
        runUntil(5000, () -> SessionManager.Companion.getInstance().isSessionBuilt());
    }

    /** Knocks twice on the door's middle, as a finger does. */
    private void knock() {
        // Taps go to the first MatchDoorView found. Each tap lands at the centre of the display
        // size rather than in the door's own coordinates, e.g. (540, 960) on a 1080x1920 display.
        MatchDoorView door = find(page.getFragmentView(), MatchDoorView.class, new ArrayList<>()).get(0);
        // The door is not touched until it reports that it is no longer animating.
        runUntil(5000, () -> !door.getAnimating());
        Point display = AndroidUtilities.getDisplaySize();
        // Two taps, each a DOWN then an UP, make four events; every event uses the same time for
        // down time and event time.
        for (int i = 0; i < 2; i++) {
            for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
                long now = SystemClock.uptimeMillis();
                door.dispatchTouchEvent(MotionEvent.obtain(now, now, action, display.x / 2f, display.y / 2f, 0));
            }
        }
    }

    private void bobKnocks() {
        // A second SessionManager instance, separate from the singleton, is bound to account 1.
        // Joining happens inside the build callback, so Bob tries to match only after his session
        // is built. The lambdas return null to satisfy Kotlin functions that return Unit.
        bob = new SessionManager();
        bob.setCurrentAccount(1);
        bob.buildSession(false, () -> {
            bob.joinMatchOrBuildSession(() -> null, () -> null);
            return null;
        }, () -> null);
    }

    private void match() {
        openPage();
        knock();
        bobKnocks();
        // Ann knocks before Bob starts, and both sessions must report isInMatchQueue before the
        // page is checked for the chat input.
        runUntil(8000, () -> SessionManager.Companion.getInstance().isInMatchQueue() && bob.isInMatchQueue());
        // the door opens and fades into the chat
        runUntil(5000, () -> find(page.getFragmentView(), EditText.class, new ArrayList<>()).get(0).isShown());
    }

    /**
     * Each pass rescans the whole list and keeps the last successful (code 0) message of the given
     * type, so a later message of that type replaces an earlier one. The tests below use type 0
     * for text, 1 for image and 11 for a friend request.
     */
    private Knockmessage.MessageRecvRes bobGets(int type) {
        AtomicReference<Knockmessage.MessageRecvRes> got = new AtomicReference<>();
        runUntil(5000, () -> {
            for (Knockmessage.MessageRecvRes res : bobReceived) {
                if (res.getCode() == 0 && res.getType() == type) {
                    got.set(res);
                }
            }
            return got.get() != null;
        });
        return got.get();
    }

    @Test
    public void twoKnockersArePairedAndTheirTextAndPictureArrive() throws Exception {
        match();
        assertTrue(pageShows(ApplicationLoader.applicationContext.getString(R.string.knock_enter_safehouse)));

        EditText input = find(page.getFragmentView(), EditText.class, new ArrayList<>()).get(0);
        input.setText("hello stranger");
        // Every TextView reading "Send" is clicked, not just the first one.
        for (TextView button : find(page.getFragmentView(), TextView.class, new ArrayList<>())) {
            if ("Send".contentEquals(button.getText())) {
                button.performClick();
            }
        }
        assertEquals("hello stranger", bobGets(0).getContent());

        // The picture is a 60x40 RGB image written as PNG. The width arriving as 60 and the
        // byte-for-byte comparison after Bob downloads it check both the metadata and the content.
        File picture = new File(ApplicationLoader.applicationContext.getCacheDir(), "door.png");
        java.awt.image.BufferedImage png = new java.awt.image.BufferedImage(60, 40, java.awt.image.BufferedImage.TYPE_INT_RGB);
        javax.imageio.ImageIO.write(png, "png", picture);
        // what the knock page's photo picker does with the picked photo
        SessionManager.Companion.getInstance().sendImageMessage(picture.getPath());
        Knockmessage.MessageRecvRes image = bobGets(1);
        assertEquals(60, image.getMediaInfo().getWidth());
        AtomicReference<File> downloaded = new AtomicReference<>();
        // The download goes through Bob's session with the content and media info he received; the
        // progress callback is ignored.
        bob.downloadMedia(image.getContent(), image.getMediaInfo(), file -> {
            downloaded.set(file);
            return null;
        }, progress -> null);
        runUntil(5000, () -> downloaded.get() != null);
        assertArrayEquals(Files.readAllBytes(picture.toPath()), Files.readAllBytes(downloaded.get().toPath()));

        bob.sendTextMessage("hi Ann");
        // Bob's reply has to appear as visible text on Ann's page.
        runUntil(5000, () -> pageShows("hi Ann"));
    }

    /** Taps the shown view with the text, or the cell that holds it. */
    private void tap(String text) {
        // Waits up to 3 s for the text, then clicks the first shown TextView with it, or its
        // parent if it has no click listener. pageShows checks only the view's own visibility
        // while this loop requires isShown, so a text visible under a hidden ancestor passes the
        // wait but gets no click.
        runUntil(3000, () -> pageShows(text));
        for (TextView view : find(page.getFragmentView(), TextView.class, new ArrayList<>())) {
            if (view.isShown() && text.contentEquals(view.getText())) {
                (view.hasOnClickListeners() ? view : (View) view.getParent()).performClick();
                return;
            }
        }
    }

    @Test
    public void theAttachPanelOffersTheAlbumAndItsAlbumOpensTheGallery() {
        match();
        // The media permissions are granted after the match, before the Album entry is tapped.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        AtomicReference<Object[]> albums = new AtomicReference<>();
        // The global NotificationCenter, not an account's, carries albumsDidLoad.
        NotificationCenter.getGlobalInstance().addObserver((id, account, args) -> albums.set(args), NotificationCenter.albumsDidLoad);

        // "+" opens the attach panel, which must show the camera label before Album is tapped.
        tap("+");
        assertTrue(pageShows(ApplicationLoader.applicationContext.getString(R.string.ChatCamera)));
        tap(ApplicationLoader.applicationContext.getString(R.string.Album));
        // the knock page's photo picker reads the gallery
        runUntil(5000, () -> albums.get() != null);
    }

    @Test
    public void aVoiceNoteWhoseUploadFailsIsMarkedNotSent() {
        match();
        AtomicReference<String> added = new AtomicReference<>();
        AtomicReference<String> failed = new AtomicReference<>();
        // The observers record the id of the message the chat added and the id of the one reported
        // as failed. When the two are equal, the failure was reported for that same message.
        NotificationCenter.getInstance(0).addObserver((id, account, args) -> added.set(((org.normebex.ui.knockknock.adapter.KnockChatAdapter.MessageWrapper) args[0]).getId()),
                NotificationCenter.knockMessageAdded);
        NotificationCenter.getInstance(0).addObserver((id, account, args) -> failed.set((String) args[0]), NotificationCenter.knockMessageSendFailed);

        // the recording's file is gone by the time it is read for the upload
        File gone = new File(ApplicationLoader.applicationContext.getCacheDir(), "gone.ogg");
        SessionManager.Companion.getInstance().sendAudioMessage(gone.getPath(), new byte[]{1, 2, 3}, 2);
        runUntil(5000, () -> failed.get() != null);
        assertEquals(added.get(), failed.get());
    }

    @Test
    public void oneAsksTheOtherAllowsAndTheyAreContacts() {
        match();
        // Menu item 1 sends the friend request, which Bob receives as type 11 with Ann's id as a
        // decimal string.
        page.getActionBar().createMenu().getItem(1).performClick();
        Knockmessage.MessageRecvRes request = bobGets(11);
        assertEquals(String.valueOf(ann.id), request.getContent());
        // Bob taps "allow" in the request's line
        bob.approveFriendRequest();
        runUntil(5000, () -> SessionManager.Companion.getInstance().isFriend());
        assertTrue(pageShows(ApplicationLoader.applicationContext.getString(R.string.knock_become_friend)));

        // The server's contact list for account 0 must hold Bob; the |= loop keeps the flag true
        // once any entry matches his id.
        TLRPC.ContactsResponse contacts = (TLRPC.ContactsResponse) ServerCall.send(0, new TLRPC.GetContactsRequest()).response;
        boolean bobListed = false;
        for (TLRPC.User user : contacts.users) {
            bobListed |= user.id == bobUser.id;
        }
        assertTrue(bobListed);
    }

    @Test
    public void aLoneKnockTimesOutAndLeavesTheQueue() {
        openPage();
        AtomicReference<Boolean> timedOut = new AtomicReference<>(false);
        NotificationCenter.getInstance(0).addObserver((id, account, args) -> timedOut.set(true), NotificationCenter.knockMatchTimeout);
        knock();
        // The budget is 20 s of wall-clock time, enough for the timeout notification on account 0.
        runUntil(20000, timedOut::get);

        // whoever knocks next waits alone: Ann is no longer in the queue
        bobKnocks();
        // First Bob's session must be built and he must be matching or unrecognized. Then a
        // further 2.5 s passes while the looper keeps running; that is inside runUntil's 3 s
        // budget, so the wait itself never fails.
        runUntil(5000, () -> bob.isMatchingOrUnrecognized() && !bob.isSessionNotBuilt());
        long end = System.currentTimeMillis() + 2500;
        runUntil(3000, () -> System.currentTimeMillis() >= end);
        assertFalse(bob.isInMatchQueue());
        assertFalse(SessionManager.Companion.getInstance().isInMatchQueue());
    }
}
