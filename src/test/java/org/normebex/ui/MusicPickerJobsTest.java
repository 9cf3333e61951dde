/*
 * Opens a chat with Bob on account 0, picks a song through the music item of the attach panel and
 * checks that it reaches Bob. The song is a file registered as an audio row through
 * TestSetup.mediaRow, so the picker lists it among the device's audio. The picker's tab strip,
 * file cell and selection bar are found in the activity's window. The cell's checkbox and the
 * bar's send view are private and are clicked through reflection.
 */
package org.normebex.ui;

import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.normebex.messenger.ApplicationLoader;
import org.normebex.messenger.MessagesController;
import org.normebex.stubs.server.MessengerServer;
import org.normebex.tgnet.ServerCall;
import org.normebex.tgnet.TestSetup;
import org.normebex.tgnet.TLRPC;
import org.normebex.ui.Cells.SharedDocumentCell;
import org.normebex.ui.components.SelectionBar;
import org.normebex.ui.myviews.SlidingTabStrip;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import x260ky.m720gs.a2m0t.wz00h.R;

/** The chat's attach panel music item (MusicFragment): the device's songs listed, one picked and sent into the chat. */
@RunWith(RobolectricTestRunner.class)
public class MusicPickerJobsTest {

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
        // Bob is put into account 0's cache so that ChatActivity can open from his user_id alone.
        MessagesController.getInstance(0).putUser(bob, false);
        File file = new File(ApplicationLoader.getFilesDirectory(), "sea.mp3");
        // The file only needs to exist and have content; its 2000 bytes are all zero.
        Files.write(file.toPath(), new byte[2000]);
        TestSetup.mediaRow("audio", 1, file.getPath(), "Sea song", "audio/mpeg", 1000L);

        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        Bundle args = new Bundle();
        args.putInt("user_id", bob.id);
        ChatActivity chat = new ChatActivity(args);
        assertTrue(activity.presentFragment(chat));
        TestSetup.attach(chat.getFragmentView(), "Chat music");
        View window = activity.getWindow().getDecorView();
        ServerCall.idleUntil(() -> ServerCall.find(window, SlidingTabStrip.class) != null);
        // Tab 1 is where the wait then expects the file name sea.mp3 to appear.
        ServerCall.find(window, SlidingTabStrip.class).setCurrentTab(1);
        ServerCall.idleUntil(() -> ServerCall.texts(window).contains("sea.mp3"));

        // The checkbox is a private field of the cell, read by reflection and clicked directly.
        java.lang.reflect.Field check = SharedDocumentCell.class.getDeclaredField("checkBox");
        check.setAccessible(true);
        ((View) check.get(ServerCall.find(window, SharedDocumentCell.class))).performClick();
        SelectionBar bar = ServerCall.find(window, SelectionBar.class);
        java.lang.reflect.Field send = SelectionBar.class.getDeclaredField("sendView");
        send.setAccessible(true);
        ((View) send.get(bar)).performClick();

        // The test passes once account 1's history with Ann holds any message.
        ServerCall.idleUntil(() -> !TestSetup.history(1, ann.id).isEmpty());
    }
}
