package org.normebex.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.normebex.messenger.ApplicationLoader;
import org.normebex.messenger.MediaController;
import org.normebex.messenger.MessagesController;
import org.normebex.stubs.server.MessengerServer;
import org.normebex.tgnet.ServerCall;
import org.normebex.tgnet.TestSetup;
import org.normebex.tgnet.TLRPC;
import org.normebex.ui.Cells.MediaCell;
import org.normebex.ui.components.SelectionBar;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import x260ky.m720gs.a2m0t.wz00h.R;

/** The chat's attach panel gallery (PhotoPickerSheet2): the device's photo picked and sent into the chat. */
@RunWith(RobolectricTestRunner.class)
public class GalleryPickerJobsTest {

    @After
    public void forgetState() {
        for (int account = 0; account < 2; account++) {
            MessagesController.getInstance(account).cleanup();
        }
        MessengerServer.stop(ApplicationLoader.applicationContext.getString(R.string.server_address));
    }

    /** The visible view inside root that holds the text and takes the tap. */
    private static View tapTarget(View root, String text) {
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View child = ((ViewGroup) root).getChildAt(i);
                if (child.getVisibility() == View.VISIBLE && child.hasOnClickListeners()
                        && child instanceof TextView && text.contentEquals(((TextView) child).getText())) {
                    return child;
                }
                View found = tapTarget(child, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The menu row, which takes the tap, around the text. */
    private static View menuItem(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            while (!root.hasOnClickListeners()) {
                root = (View) root.getParent();
            }
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = menuItem(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void theGalleryItemSendsThePickedPhotoIntoTheChat() throws Exception {
        TLRPC.User ann = ServerCall.signUp(0, "+15553301", "Ann");
        TLRPC.User bob = ServerCall.signUp(1, "+15553302", "Bob");
        MessagesController.getInstance(0).putUser(bob, false);
        File picture = new File(ApplicationLoader.getFilesDirectory(), "sea.jpg");
        byte[] bytes = new byte[3000];
        new java.util.Random(3).nextBytes(bytes);
        Files.write(picture.toPath(), bytes);
        TestSetup.mediaRow("images", 10, 1, "Camera", picture.getPath(), 1000L, 0);

        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        Bundle args = new Bundle();
        args.putInt("user_id", bob.id);
        ChatActivity chat = new ChatActivity(args);
        assertTrue(activity.presentFragment(chat));
        TestSetup.attach(chat.getFragmentView(), "Gallery");
        View window = activity.getWindow().getDecorView();
        ServerCall.idleUntil(() -> ServerCall.find(window, MediaCell.class) != null);

        // the cell's check, which picks the photo (a tap elsewhere on the cell opens the viewer)
        java.lang.reflect.Field check = MediaCell.class.getDeclaredField("checkOverlay");
        check.setAccessible(true);
        ((View) check.get(ServerCall.find(window, MediaCell.class))).performClick();
        tapTarget(ServerCall.find(window, SelectionBar.class), "Send").performClick();

        ServerCall.idleUntil(() -> !TestSetup.history(1, ann.id).isEmpty());
        TLRPC.Message sent = TestSetup.history(1, ann.id).get(0);
        assertArrayEquals(bytes, ((TLRPC.TL_messageMediaPhoto) sent.media).photo.sizes.get(0).bytes);
    }

    @Test
    public void withOriginalsOnTheMoreMenusStandardQualitySendsStandard() throws Exception {
        ServerCall.signUp(0, "+15553311", "Ann");
        TLRPC.User bob = ServerCall.signUp(1, "+15553312", "Bob");
        MessagesController.getInstance(0).putUser(bob, false);
        File picture = new File(ApplicationLoader.getFilesDirectory(), "hill.jpg");
        Files.write(picture.toPath(), new byte[3000]);
        TestSetup.mediaRow("images", 11, 1, "Camera", picture.getPath(), 1000L, 0);

        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        Bundle args = new Bundle();
        args.putInt("user_id", bob.id);
        ChatActivity chat = new ChatActivity(args);
        assertTrue(activity.presentFragment(chat));
        Boolean[] original = new Boolean[1];
        PhotoPickerSheet2 sheet = new PhotoPickerSheet2(chat);
        sheet.setDelegate(new PhotoPickerSheet2.PickerDelegate() {
            public void hide() {}
            public void onClosing() {}
            public void show() {}
            public void onSend(java.util.ArrayList<org.normebex.messenger.SendMessagesHelper.SendingMediaInfo> media, boolean grouped, boolean sendOriginal) {
                original[0] = sendOriginal;
            }
            public void onSendFiles(java.util.ArrayList<String> files) {}
        });
        sheet.show3();
        View window = activity.getWindow().getDecorView();
        ServerCall.idleUntil(() -> ServerCall.find(window, MediaCell.class) != null);
        java.lang.reflect.Field check = MediaCell.class.getDeclaredField("checkOverlay");
        check.setAccessible(true);
        ((View) check.get(ServerCall.find(window, MediaCell.class))).performClick();

        // originals on, then "standard quality" from the more menu
        java.lang.reflect.Field originalRow = PhotoPickerSheet2.class.getDeclaredField("originalRow");
        originalRow.setAccessible(true);
        ((View) originalRow.get(sheet)).performClick();
        sheet.albumMoreButton.performClick();
        java.lang.reflect.Field popup = PhotoPickerSheet2.class.getDeclaredField("popupLayout");
        popup.setAccessible(true);
        menuItem((View) popup.get(sheet), activity.getString(R.string.send_standard_quality)).performClick();
        assertEquals(Boolean.FALSE, original[0]);
    }

    @Test
    public void aSingleSelectPickerLeavesTheGallerysAlbumsTheirGifs() throws Exception {
        File gif = new File(ApplicationLoader.getFilesDirectory(), "wave.gif");
        Files.write(gif.toPath(), new byte[100]);
        TestSetup.mediaRow("images", 12, 1, "Camera", gif.getPath(), 1000L, 0);
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        MediaController.allAlbums = null;
        PhotoPickerSheet2 sheet = new PhotoPickerSheet2(activity.getActionBarLayout().getLastFragment(), true, 0);
        sheet.show3();
        ServerCall.idleUntil(() -> MediaController.allAlbums != null);

        // the album menu, then the Camera album in it
        java.lang.reflect.Field titleRow = PhotoPickerSheet2.class.getDeclaredField("titleRow");
        titleRow.setAccessible(true);
        ((View) titleRow.get(sheet)).performClick();
        java.lang.reflect.Field popup = PhotoPickerSheet2.class.getDeclaredField("popupLayout");
        popup.setAccessible(true);
        menuItem((View) popup.get(sheet), "Camera\n1").performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertEquals(1, MediaController.allAlbums.get(0).photos.size());
        assertEquals(1, MediaController.allAlbums.get(1).photos.size());
    }
}
