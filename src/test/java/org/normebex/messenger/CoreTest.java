package org.normebex.messenger;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.normebex.tgnet.ConnectionsManager;
import org.normebex.tgnet.TLRPC;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import x260ky.m720gs.a2m0t.wz00h.R;

@RunWith(RobolectricTestRunner.class)
public class CoreTest {

    private static class Recorder implements NotificationCenter.NotificationCenterDelegate {
        final List<Object[]> received = new ArrayList<>();

        @Override
        public void didReceivedNotification(int id, int account, Object... args) {
            received.add(new Object[]{id, account, args});
        }
    }

    @Test
    public void notificationCenterDeliversPostedEventsToObservers() throws Exception {
        NotificationCenter center = NotificationCenter.getInstance(0);
        Recorder observer = new Recorder();
        center.addObserver(observer, NotificationCenter.contactsDidLoad);

        center.postNotificationName(NotificationCenter.contactsDidLoad, "list", 3);
        center.postNotificationName(NotificationCenter.dialogsNeedReload);
        assertEquals(1, observer.received.size());
        assertEquals(NotificationCenter.contactsDidLoad, observer.received.get(0)[0]);
        assertEquals(0, observer.received.get(0)[1]);
        assertArrayEquals(new Object[]{"list", 3}, (Object[]) observer.received.get(0)[2]);

        // A post from another thread arrives on the main thread.
        Thread thread = new Thread(() -> center.postNotification(NotificationCenter.contactsDidLoad));
        thread.start();
        thread.join();
        assertEquals(1, observer.received.size());
        ShadowLooper.idleMainLooper();
        assertEquals(2, observer.received.size());

        // While an animation runs, only the allowed events pass; the others follow when it ends.
        center.setAllowedNotificationsDuringAnimation(new int[]{NotificationCenter.dialogsNeedReload});
        center.setAnimationInProgress(true);
        center.postNotificationName(NotificationCenter.contactsDidLoad);
        assertEquals(2, observer.received.size());
        center.setAnimationInProgress(false);
        assertEquals(3, observer.received.size());

        center.removeObserver(observer, NotificationCenter.contactsDidLoad);
        center.postNotificationName(NotificationCenter.contactsDidLoad);
        assertEquals(3, observer.received.size());
    }

    @Test
    public void localeControllerReadsTheAppStrings() {
        assertEquals("Yesterday", LocaleController.getString("Yesterday", R.string.Yesterday));
        assertEquals("Yesterday", LocaleController.getStringByKey("Yesterday", 0));
        assertEquals("2 weeks", LocaleController.formatDuration(14 * 24 * 60 * 60));
        assertEquals("1 minute", LocaleController.formatDuration(90));
        int[] plural = new int[1];
        assertEquals("1.2K", LocaleController.formatShortNumber(1234, plural));
        assertEquals(1200, plural[0]);
        assertEquals("1 chat", LocaleController.formatPluralString("Chats", 1, 1));

        TLRPC.User user = new TLRPC.User();
        user.status = new TLRPC.UserStatus();
        int now = ConnectionsManager.getInstance(0).getCurrentTime();
        user.status.expires = now + 60;
        assertEquals("Online", LocaleController.formatUserStatus(0, user));
        user.status.expires = now - 60;
        assertEquals("last seen " + LocaleController.formatDate(now - 60), LocaleController.formatUserStatus(0, user));
        user.status = new TLRPC.StatusRecently();
        assertEquals("last seen recently", LocaleController.formatUserStatus(0, user));
    }
}
