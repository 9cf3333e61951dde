/*
 * Tests PhotoPickerSheet opened over a bare chat fragment. Before each test, two files are written
 * and registered as media-store rows in the camera folder. open() shows the sheet, waits for the
 * global albumsDidLoad notification and takes the first album's photos. The delegate stores
 * whatever onSend receives in sent, which each test reads after clicking the view whose text is
 * "Send".
 */
package org.normebex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.normebex.messenger.ApplicationLoader;
import org.normebex.messenger.MediaController;
import org.normebex.messenger.MessagesController;
import org.normebex.messenger.NotificationCenter;
import org.normebex.messenger.SendMessagesHelper;
import org.normebex.tgnet.ServerCall;
import org.normebex.tgnet.TestSetup;
import org.normebex.ui.ActionBar.BaseFragment;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

/** The photo picker sheet over a chat: the gallery's photos picked and sent, one only in a knock chat, none past the size limit. */
@RunWith(RobolectricTestRunner.class)
public class PhotoPickerSheetTest {

    /**
     * Static paths are reassigned in the per-test setup.
     */
    private static String first;
    private static String second;

    private LaunchActivity activity;
    private BaseFragment chat;
    private ArrayList<MediaController.MediaEntry> photos;
    /**
     * Stays null unless onSend is called, which the upload-limit test relies on.
     */
    private final AtomicReference<ArrayList<SendMessagesHelper.SendingMediaInfo>> sent = new AtomicReference<>();

    @Before
    public void gallery() throws Exception {
        File dir = ApplicationLoader.getFilesDirectory();
        first = new File(dir, "sea.jpg").getPath();
        second = new File(dir, "hill.jpg").getPath();
        // The files only have to exist at the paths the media rows name.
        Files.write(new File(first).toPath(), new byte[3000]);
        Files.write(new File(second).toPath(), new byte[5000]);
        // The device's media store: two photos of the camera folder.
        TestSetup.mediaRows(true, "images", new Object[]{10, 1, "Camera", first, 2000L, 0},
                new Object[]{20, 1, "Camera", second, 1000L, 0});
        activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // The chat is a bare FrameLayout fragment that only hosts the sheet.
        chat = new BaseFragment() {
            @Override
            public View createView(Context context) {
                fragmentView = new FrameLayout(context);
                return fragmentView;
            }
        };
        assertTrue(activity.presentFragment(chat));
    }

    /** Opens the sheet as the chat's media button does and waits for the gallery's first album. */
    @SuppressWarnings("unchecked")
    private PhotoPickerSheet open(boolean knock) {
        PhotoPickerSheet sheet = new PhotoPickerSheet(chat, knock);
        // Only onSend records anything; the other callbacks do nothing, and getAnchorPoint returns
        // null.
        sheet.setDelegate(new PhotoPickerSheet.PickerDelegate() {
            @Override
            public void onSend(ArrayList<SendMessagesHelper.SendingMediaInfo> media, boolean grouped, boolean original) {
                sent.set(media);
            }

            @Override
            public void show() {
            }

            @Override
            public void hide() {
            }

            @Override
            public void onDismissStart() {
            }

            @Override
            public void onSingleSelected(SendMessagesHelper.SendingMediaInfo media) {
            }

            @Override
            public Point getAnchorPoint() {
                return null;
            }
        });
        AtomicReference<Object[]> loaded = new AtomicReference<>();
        // The observer is registered before show2 so the load cannot be missed, and it is removed
        // afterwards because the global NotificationCenter outlives the test.
        NotificationCenter.NotificationCenterDelegate observer = (id, account, args) -> loaded.set(args);
        NotificationCenter.getGlobalInstance().addObserver(observer, NotificationCenter.albumsDidLoad);
        sheet.show2();
        ServerCall.idleUntil(() -> loaded.get() != null);
        NotificationCenter.getGlobalInstance().removeObserver(observer, NotificationCenter.albumsDidLoad);
        assertNotNull(loaded.get());
        // The second notification argument is the album list, and the first album's photos are
        // used.
        photos = ((ArrayList<MediaController.AlbumEntry>) loaded.get()[1]).get(0).photos;
        assertTrue(sheet.isShowing());
        return sheet;
    }

    private static TextView withText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void pressSend() {
        // Searches the whole window's decor view, since the sheet's views are not under the chat
        // fragment.
        TextView send = withText(activity.getWindow().getDecorView(), "Send");
        assertNotNull(send);
        send.performClick();
    }

    @Test
    public void sendsThePickedPhotosInTheOrderPicked() {
        PhotoPickerSheet sheet = open(false);
        // newest first: sea.jpg, hill.jpg
        assertEquals(0, sheet.toggleEntrySelection(photos.get(1)));
        assertEquals(1, sheet.toggleEntrySelection(photos.get(0)));
        pressSend();
        assertNotNull(sent.get());
        assertEquals(2, sent.get().size());
        assertEquals(second, sent.get().get(0).path);
        assertEquals(first, sent.get().get(1).path);
    }

    @Test
    public void aKnockChatTakesOnePhotoOnly() {
        PhotoPickerSheet sheet = open(true);
        assertEquals(0, sheet.toggleEntrySelection(photos.get(0)));
        // In a knock chat a second pick returns -1, and only the first photo is sent.
        assertEquals(-1, sheet.toggleEntrySelection(photos.get(1)));
        pressSend();
        assertEquals(1, sent.get().size());
        assertEquals(first, sent.get().get(0).path);
    }

    @Test
    public void nothingIsSentPastTheUploadLimit() {
        PhotoPickerSheet sheet = open(false);
        int limit = MessagesController.getInstance(0).uploadMaxFileSize;
        // A limit of 0 puts every file past it; the old value is restored in finally because the
        // MessagesController instance is shared.
        MessagesController.getInstance(0).uploadMaxFileSize = 0;
        try {
            sheet.toggleEntrySelection(photos.get(0));
            pressSend();
            assertNull(sent.get());
        } finally {
            MessagesController.getInstance(0).uploadMaxFileSize = limit;
        }
    }
}
