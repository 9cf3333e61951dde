/*
 * Tests the cloud disk picker a chat opens from its attach panel, against a local server with two
 * accounts. text searches a view tree depth-first for a TextView whose whole text equals a title.
 * tab wraps that search with a failure listing every text, readable checks that a tab's text
 * colour differs from its background fill, and picker opens a chat with a user and then the picker
 * from it. One test picks a photo and a link kept in account 0's chat with itself and sends both
 * to another user; the other sends a file from device storage.
 */
package org.normebex.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.normebex.messenger.ApplicationLoader;
import org.normebex.messenger.LocaleController;
import org.normebex.messenger.MessagesController;
import org.normebex.messenger.SendMessagesHelper;
import org.normebex.stubs.server.MessengerServer;
import org.normebex.tgnet.ServerCall;
import org.normebex.tgnet.TestSetup;
import org.normebex.tgnet.TLRPC;
import org.normebex.ui.Cells.SharedLinkCell;
import org.normebex.ui.Cells.SharedPhotoCell;
import org.normebex.ui.components.CheckBox;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import x260ky.m720gs.a2m0t.wz00h.R;

/**
 * The cloud disk picker a chat opens from its attach panel: a photo and a link kept in the chat with
 * oneself show on its pages, and the two picked there are sent into the chat.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudDiskPickerJobsTest {

    private final MessengerServer server = ServerCall.server();

    @After
    public void forgetState() {
        for (int account = 0; account < 2; account++) {
            MessagesController.getInstance(account).cleanup();
        }
        MessengerServer.stop(ApplicationLoader.applicationContext.getString(R.string.server_address));
    }

    /** The text view showing the title, laid out first. */
    private static View tab(View root, String title) {
        // The list this call returns is discarded; it runs over the tree before text searches it,
        // and the same listing is repeated in the failure message.
        ServerCall.texts(root);
        View found = text(root, title);
        if (found == null) {
            throw new AssertionError("no " + title + " in " + ServerCall.texts(root));
        }
        return found;
    }

    private static View text(View view, String title) {
        // contentEquals compares against any CharSequence, so styled text matches when its
        // characters equal the title; partial matches do not count.
        if (view instanceof TextView && title.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = text(((ViewGroup) view).getChildAt(i), title);
                if (found != null) {
                    return found;
                }
            }
        }
        // A subtree without the title yields null, which tab turns into an assertion failure.
        return null;
    }

    /** The tab's word is drawn in a colour other than the one filled behind it. */
    private static void readable(View root, String title) {
        TextView tab = (TextView) tab(root, title);
        // The background is cast to GradientDrawable, and its colour list's default colour is
        // compared with the current text colour; the title doubles as the failure message so the
        // failing tab is named.
        assertNotEquals(title, ((GradientDrawable) tab.getBackground()).getColor().getDefaultColor(), tab.getCurrentTextColor());
    }

    /** Opens the chat with the user in the activity and, from its attach panel, the cloud disk picker. */
    static SharedMediaFragment picker(LaunchActivity activity, int userId) {
        Bundle args = new Bundle();
        args.putInt("user_id", userId);
        ChatActivity chat = new ChatActivity(args);
        assertTrue(activity.presentFragment(chat));
        // The attach panel entry is reached by its label, then the wait holds until the picker is
        // the top fragment.
        TestSetup.attach(chat.getFragmentView(), "Chat my cloud disk");
        TestSetup.waitFor(() -> activity.getLastFragment() instanceof SharedMediaFragment);
        return (SharedMediaFragment) activity.getLastFragment();
    }

    @Test
    public void aPhotoAndALinkKeptInTheCloudDiskArePickedIntoAChat() throws Exception {
        TLRPC.User ann = ServerCall.signUp(0, "+15553201", "Ann");
        TLRPC.User bob = ServerCall.signUp(1, "+15553202", "Bob");
        // Account 0 caches the recipient so that a chat opened by that user id can resolve them.
        MessagesController.getInstance(0).putUser(bob, false);
        File picture = new File(ApplicationLoader.applicationContext.getCacheDir(), "kept.jpg");
        // Random seeded with 7 gives the same 2000 bytes every run, and these exact bytes are
        // compared at the end with the first size of the received photo.
        byte[] bytes = new byte[2000];
        new java.util.Random(7).nextBytes(bytes);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write(bytes);
        }
        SendMessagesHelper.SendingMediaInfo info = new SendMessagesHelper.SendingMediaInfo();
        info.path = picture.getPath();
        ArrayList<SendMessagesHelper.SendingMediaInfo> photos = new ArrayList<>();
        photos.add(info);
        // The photo is sent to account 0's own user id, putting it in the chat with oneself, which
        // the cloud disk page lists.
        SendMessagesHelper.getInstance(0).sendMedia(photos, ann.id, null, null, false, false);
        // Waiting for the photo to reach history first means both kept items exist before the
        // picker opens.
        ServerCall.idleUntil(() -> !TestSetup.history(0, ann.id).isEmpty());
        TLRPC.TL_messages_sendMessage link = new TLRPC.TL_messages_sendMessage();
        link.peer = new TLRPC.InputPeer();
        link.peer.user_id = ann.id;
        link.message = "read https://example.org/guide";
        // The link message goes in by a raw request rather than through the chat screen.
        ServerCall.send(0, link);

        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        SharedMediaFragment picker = picker(activity, bob.id);
        View view = picker.getFragmentView();

        // The search is limited to the action bar, where the cloud disk tab sits, to avoid
        // matching other text in the page body.
        tab(picker.getActionBar(), "Cloud disk").performClick();
        ServerCall.idleUntil(() -> ServerCall.find(view, SharedPhotoCell.class) != null);
        SharedPhotoCell photoRow = ServerCall.find(view, SharedPhotoCell.class);
        // Clicking the photo row's checkbox picks it; its parent's parent is the cloud page used
        // below.
        ServerCall.find(photoRow, CheckBox.class).performClick();

        // The cloud page's own tabs: the local device page has a row of the same titles.
        View cloudPage = (View) photoRow.getParent().getParent();
        tab(cloudPage, "Other").performClick();
        ServerCall.idleUntil(() -> ServerCall.find(view, SharedLinkCell.class) != null);
        SharedLinkCell linkRow = ServerCall.find(view, SharedLinkCell.class);
        // The link row must show the link's host; its checkbox then makes the second pick.
        assertTrue(ServerCall.texts(linkRow).contains("example.org"));
        ServerCall.find(linkRow, CheckBox.class).performClick();
        // With two items picked, the picker shows the count string formatted with 2. Its parent's
        // child at index 1 is clicked, after which both messages are expected in the recipient's
        // history.
        String two = LocaleController.formatString("CountForFile", R.string.CountForFile, "2");
        View count = tab(view, two);
        ((ViewGroup) count.getParent()).getChildAt(1).performClick();

        // Account 1's history with account 0's user holds what the recipient received.
        ServerCall.idleUntil(() -> TestSetup.history(1, ann.id).size() == 2);
        ArrayList<TLRPC.Message> received = TestSetup.history(1, ann.id);
        assertEquals(2, received.size());
        // No order is assumed between the two received messages; the photo is whichever one
        // carries photo media.
        TLRPC.Message photo = received.get(0).media instanceof TLRPC.TL_messageMediaPhoto ? received.get(0) : received.get(1);
        TLRPC.Message text = photo == received.get(0) ? received.get(1) : received.get(0);
        assertArrayEquals(bytes, ((TLRPC.TL_messageMediaPhoto) photo.media).photo.sizes.get(0).bytes);
        assertEquals("read https://example.org/guide", text.message);
        // After sending, the picker has closed and the chat is on top again.
        assertTrue(activity.getLastFragment() instanceof ChatActivity);
    }

    @Test
    public void aFileOfTheDevicePickedFromAChatsPickerIsSentAsAFile() throws Exception {
        TLRPC.User ann = ServerCall.signUp(0, "+15553203", "Ann");
        TLRPC.User bob = ServerCall.signUp(1, "+15553204", "Bob");
        MessagesController.getInstance(0).putUser(bob, false);
        // The file is written at the external storage root, where the device page's Other tab
        // looks.
        File notes = new File(android.os.Environment.getExternalStorageDirectory(), "notes.pdf");
        notes.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(notes)) {
            // 1234 zero bytes; the received document's size is checked against this count.
            out.write(new byte[1234]);
        }

        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        View view = picker(activity, bob.id).getFragmentView();
        // The first tab of each row is selected, the second not.
        for (String title : new String[]{"Local device", "Cloud disk", "Gallery", "Documents"}) {
            // readable fails if any of these titles is missing, or if its text is drawn in its own
            // background colour.
            readable(view, title);
        }
        // The local device page shows first; its Other tab lists every file of the storage.
        tab(view, "Other").performClick();
        // The storage listing loads asynchronously, so the wait holds until the file name appears.
        ServerCall.idleUntil(() -> ServerCall.texts(view).contains("notes.pdf"));
        ((View) tab(view, "notes.pdf").getParent()).performClick();
        // One picked file uses the single-file count string, a different resource from the
        // two-item count above.
        View count = tab(view, LocaleController.formatString("CountForOneFile", R.string.CountForOneFile, "1"));
        ((ViewGroup) count.getParent()).getChildAt(1).performClick();

        ServerCall.idleUntil(() -> !TestSetup.history(1, ann.id).isEmpty());
        TLRPC.Message received = TestSetup.history(1, ann.id).get(0);
        assertEquals(1234, received.media.document.size);
        // The MIME type follows from the pdf extension, and the document keeps the file's byte
        // size.
        assertEquals("application/pdf", received.media.document.mime_type);
        assertTrue(activity.getLastFragment() instanceof ChatActivity);
    }
}
