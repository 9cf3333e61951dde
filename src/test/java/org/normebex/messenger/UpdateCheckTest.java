package org.normebex.messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.normebex.stubs.http.WebStandIn;
import org.normebex.ui.LaunchActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import x260ky.m720gs.a2m0t.wz00h.R;

/** The update check: the app's start announces only a newer build; a check asked for answers either way. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {

    /**
     * Holds args[0] of each post, in the order posted; null entries are kept, and the
     * unreachable-server test counts on that.
     */
    private final ArrayList<Object> announced = new ArrayList<>();
    private final NotificationCenter.NotificationCenterDelegate listener = (id, account, args) -> announced.add(args[0]);

    @Before
    public void listen() throws Exception {
        WebStandIn.start(ApplicationLoader.applicationContext.getString(R.string.web_base_url));
        NotificationCenter.getGlobalInstance().addObserver(listener, NotificationCenter.UPDATE_AVAILABLE);
    }

    @After
    public void forget() {
        NotificationCenter.getGlobalInstance().removeObserver(listener, NotificationCenter.UPDATE_AVAILABLE);
        WebStandIn.stop();
        UpdateController.setUpdateAvailable(false);
    }

    /** Runs the main looper until an answer is announced (the check runs on a background thread). */
    private void awaitAnswer() throws InterruptedException {
        // The wait is 250 rounds of 20 ms, about five seconds. It stops as soon as anything is
        // announced and returns without failing on timeout, so when nothing is expected it waits
        // the full five seconds.
        for (int i = 0; i < 250 && announced.isEmpty(); i++) {
            // Idling the main looper runs the posts that carry the background check's answer to
            // the listener.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void startAnnouncesANewerBuildWithItsNotes() throws Exception {
        WebStandIn.publishVersion("3.02.1", "http://127.0.0.1:18080/app.apk", "Faster chats", "Fixes");
        Robolectric.buildActivity(LaunchActivity.class).setup();
        awaitAnswer();

        UpdateController.UpdateMessage message = (UpdateController.UpdateMessage) announced.get(0);
        assertTrue(message.isUpdate());
        assertEquals("3.02.1", message.getVersionName());
        assertEquals("http://127.0.0.1:18080/app.apk", message.getUrl());
        // The two notes are expected joined by a newline, in the order they were published.
        assertEquals("Faster chats\nFixes", message.getDes());
        assertTrue(UpdateController.getUpdateAvailable());
    }

    @Test
    public void startIsQuietWhenUpToDateButAnAskedCheckAnswers() throws Exception {
        // An older build published is no update for this one.
        WebStandIn.publishVersion("3.01.9", "http://127.0.0.1:18080/old.apk");
        Robolectric.buildActivity(LaunchActivity.class).setup();
        awaitAnswer();
        // On a quiet start nothing at all is posted, not even a "no update" answer.
        assertTrue(announced.isEmpty());

        // The About screen's "check for updates" posts this on the account's center.
        NotificationCenter.getInstance(0).postNotificationName(NotificationCenter.checkAppUpdate);
        awaitAnswer();
        // The list was empty before the post, so index 0 is the answer to the asked check.
        UpdateController.UpdateMessage message = (UpdateController.UpdateMessage) announced.get(0);
        assertFalse(message.isUpdate());
        assertFalse(UpdateController.getUpdateAvailable());
    }

    @Test
    public void anUnreachableServerAnnouncesNoAnswer() throws Exception {
        WebStandIn.stop();
        Robolectric.buildActivity(LaunchActivity.class).setup();
        awaitAnswer();
        assertEquals(1, announced.size());
        // A failed check is expected to post exactly one null argument.
        assertNull(announced.get(0));
    }
}
