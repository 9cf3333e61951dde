package org.normebex.ui;

import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.normebex.messenger.ApplicationLoader;
import org.normebex.messenger.MessagesController;
import org.normebex.messenger.NotificationCenter;
import org.normebex.stubs.server.MessengerServer;
import org.normebex.tgnet.ServerCall;
import org.normebex.tgnet.TLRPC;
import org.normebex.ui.Cells.SharedDocumentCell;
import org.normebex.ui.components.SelectionBar;
import org.normebex.ui.myviews.SlidingTabStrip;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.nio.file.Files;

import x260ky.m720gs.a2m0t.wz00h.R;

/** The chat's attach panel music item (MusicFragment): the device's songs listed, one picked and sent into the chat. */
@RunWith(RobolectricTestRunner.class)
public class MusicPickerJobsTest {

    private static String song;

    /** The device's media store: one song. */
    public static class Songs extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            if (uri.toString().contains("audio")) {
                cursor.addRow(new Object[]{1, song, "Sea song", "audio/mpeg", 1000L});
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

    @After
    public void forgetState() {
        for (int account = 0; account < 2; account++) {
            MessagesController.getInstance(account).cleanup();
        }
        MessengerServer.stop(ApplicationLoader.applicationContext.getString(R.string.server_address));
    }

    @Test
    public void theMusicItemListsTheDevicesSongsAndSendsThePickedOne() throws Exception {
        TLRPC.User ann = ServerCall.signUp(0, "+15553401", "Ann");
        TLRPC.User bob = ServerCall.signUp(1, "+15553402", "Bob");
        MessagesController.getInstance(0).putUser(bob, false);
        File file = new File(ApplicationLoader.getFilesDirectory(), "sea.mp3");
        Files.write(file.toPath(), new byte[2000]);
        song = file.getPath();
        ShadowContentResolver.registerProviderInternal("media", Robolectric.setupContentProvider(Songs.class));

        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        Bundle args = new Bundle();
        args.putInt("user_id", bob.id);
        assertTrue(activity.presentFragment(new ChatActivity(args)));
        NotificationCenter.getInstance(0).postNotificationName(NotificationCenter.attachMenuItemClicked, 10);
        View window = activity.getWindow().getDecorView();
        ServerCall.idleUntil(() -> ServerCall.find(window, SlidingTabStrip.class) != null);
        ServerCall.find(window, SlidingTabStrip.class).setCurrentTab(1);
        ServerCall.idleUntil(() -> ServerCall.texts(window).contains("sea.mp3"));

        java.lang.reflect.Field check = SharedDocumentCell.class.getDeclaredField("checkBox");
        check.setAccessible(true);
        ((View) check.get(ServerCall.find(window, SharedDocumentCell.class))).performClick();
        SelectionBar bar = ServerCall.find(window, SelectionBar.class);
        java.lang.reflect.Field send = SelectionBar.class.getDeclaredField("sendView");
        send.setAccessible(true);
        ((View) send.get(bar)).performClick();

        TLRPC.TL_messages_getHistory history = new TLRPC.TL_messages_getHistory();
        history.peer = new TLRPC.InputPeer();
        history.peer.user_id = ann.id;
        ServerCall.idleUntil(() -> !((TLRPC.MessagesResponse) ServerCall.send(1, history).response).messages.isEmpty());
    }
}
