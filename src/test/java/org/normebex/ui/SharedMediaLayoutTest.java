/*
 * Builds SharedMediaLayout pages for one dialog directly from their constructor and reads each
 * page's rows as TextViews from its chat recycler. The first test fills a dialog with a greeting,
 * a link and a captioned video. It checks that the links, media and music pages each list only
 * their own kind, and that a search with no matches empties the links page until the search is
 * closed. It also checks that deleting a long-pressed link removes it on the server. The other
 * tests select a row the same way, then use forwardSelected, which leads to the share screen, and
 * saveSelected, which writes the photo into the app's external Pictures folder.
 */
package org.normebex.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.normebex.messenger.ApplicationLoader;
import org.normebex.messenger.MessagesController;
import org.normebex.messenger.SendMessagesHelper;
import org.normebex.messenger.query.SharedMediaType;
import org.normebex.stubs.server.MessengerServer;
import org.normebex.tgnet.ServerCall;
import org.normebex.tgnet.TLRPC;
import org.normebex.ui.ActionBar.BaseFragment;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import androidx.recyclerview.widget.RecyclerView;
import android.widget.TextView;

import x260ky.m720gs.a2m0t.wz00h.R;

/** A profile's shared media pages: each lists only its kind of the dialog's messages, and a selected row can be deleted. */
@RunWith(RobolectricTestRunner.class)
public class SharedMediaLayoutTest {

    private final MessengerServer server = ServerCall.server();

    @After
    public void forgetState() {
        for (int account = 0; account < 2; account++) {
            MessagesController.getInstance(account).cleanup();
        }
        MessengerServer.stop(ApplicationLoader.applicationContext.getString(R.string.server_address));
    }

    private static void send(int account, int to, String text) {
        TLRPC.TL_messages_sendMessage req = new TLRPC.TL_messages_sendMessage();
        req.peer = new TLRPC.InputPeer();
        req.peer.user_id = to;
        req.message = text;
        // The random_id comes from the text's hash code, so a given text always yields the same
        // id.
        req.random_id = text.hashCode();
        ServerCall.send(account, req);
    }

    private static ArrayList<String> rows(SharedMediaLayout page) {
        RecyclerView list = page.getChatRecycler();
        // The page is laid out before reading, so the recycler has created views for its current
        // items.
        page.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        page.layout(0, 0, 480, 800);
        ArrayList<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Every row is cast to TextView, so each page read here must render its rows as text
            // views; a page with no rows gives an empty list.
            out.add(((TextView) list.getChildAt(i)).getText().toString());
        }
        return out;
    }

    private static SharedMediaLayout page(android.content.Context context, BaseFragment fragment, int dialogId, int type) {
        Bundle args = new Bundle();
        // Stored as a long under "dialog_id"; the int argument is widened, so an id of 42 is
        // stored as 42L.
        args.putLong("dialog_id", dialogId);
        return new SharedMediaLayout(context, args, type, fragment);
    }

    private static ArrayList<TLRPC.Message> history(int account, int peer) {
        TLRPC.TL_messages_getHistory req = new TLRPC.TL_messages_getHistory();
        req.peer = new TLRPC.InputPeer();
        req.peer.user_id = peer;
        return ((TLRPC.MessagesResponse) ServerCall.send(account, req).response).messages;
    }

    @Test
    public void eachPageListsOnlyItsKindAndASelectedLinkIsDeleted() throws Exception {
        TLRPC.User ann = ServerCall.signUp(0, "+15553201", "Ann");
        TLRPC.User bob = ServerCall.signUp(1, "+15553202", "Bob");
        MessagesController.getInstance(0).putUser(bob, false);
        // The dialog gets three messages: a plain greeting, a text with a link, and a video with a
        // caption; each page below should keep only the one of its kind.
        send(1, ann.id, "hello Ann");
        send(0, bob.id, "see https://example.org/trip");
        File video = new File(ApplicationLoader.applicationContext.getCacheDir(), "trip.mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(new byte[1000]);
        }
        ArrayList<SendMessagesHelper.SendingMediaInfo> media = new ArrayList<>();
        SendMessagesHelper.SendingMediaInfo clip = new SendMessagesHelper.SendingMediaInfo();
        clip.path = video.getPath();
        clip.isVideo = true;
        clip.caption = "our trip";
        media.add(clip);
        SendMessagesHelper.getInstance(1).sendMedia(media, ann.id, null, null, false, false);
        // Waits on account 0's side until all three messages are stored, including the video sent
        // through sendMedia.
        ServerCall.idleUntil(() -> history(0, bob.id).size() == 3);

        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // An empty anonymous BaseFragment is passed as the fragment that owns all three pages.
        BaseFragment fragment = new BaseFragment() {
        };
        SharedMediaLayout links = page(activity, fragment, bob.id, SharedMediaType.LINKS);
        SharedMediaLayout mediaPage = page(activity, fragment, bob.id, SharedMediaType.MEDIA);
        SharedMediaLayout music = page(activity, fragment, bob.id, SharedMediaType.MUSIC);
        // Waits until the links page and the media page show one row each; the music page is read
        // only after that and must show none.
        ServerCall.idleUntil(() -> rows(links).size() == 1 && rows(mediaPage).size() == 1);
        assertEquals("see https://example.org/trip", rows(links).get(0));
        assertEquals("our trip", rows(mediaPage).get(0));
        assertTrue(rows(music).isEmpty());
        // isMediaContentType must tell the media page apart from the text-based links page.
        assertTrue(mediaPage.isMediaContentType());
        assertFalse(links.isMediaContentType());

        // A query that no row contains leaves the page empty, and closeSearch brings back the
        // single link row.
        links.filterSearch("nothing like it");
        assertTrue(rows(links).isEmpty());
        links.closeSearch();
        assertEquals(1, rows(links).size());

        // A long click selects the row and turns on action mode; deleteSelected acts on that
        // selection and must then end action mode.
        links.getChatRecycler().getChildAt(0).performLongClick();
        assertTrue(links.isActionModeShowed());
        links.deleteSelected();
        ServerCall.idleUntil(() -> rows(links).isEmpty());
        assertTrue(rows(links).isEmpty());
        assertFalse(links.isActionModeShowed());
        // On account 1's side the dialog keeps the greeting and the video: 3 messages minus the
        // deleted link leaves 2, and neither contains a URL.
        ArrayList<TLRPC.Message> left = history(1, ann.id);
        assertEquals(2, left.size());
        for (TLRPC.Message m : left) {
            assertFalse(m.message, m.message.contains("https://"));
        }
    }

    @Test
    public void aForwardedFileWithoutCaptionArrivesAsTheFile() throws Exception {
        TLRPC.User ann = ServerCall.signUp(0, "+15553203", "Ann");
        TLRPC.User bob = ServerCall.signUp(1, "+15553204", "Bob");
        MessagesController.getInstance(0).putUser(bob, false);
        File notes = new File(ApplicationLoader.applicationContext.getCacheDir(), "notes.pdf");
        byte[] bytes = "%PDF-1.4 trip notes".getBytes("UTF-8");
        try (FileOutputStream out = new FileOutputStream(notes)) {
            out.write(bytes);
        }
        ArrayList<SendMessagesHelper.SendingMediaInfo> media = new ArrayList<>();
        SendMessagesHelper.SendingMediaInfo file = new SendMessagesHelper.SendingMediaInfo();
        file.path = notes.getPath();
        media.add(file);
        // Sent without a caption and with the fifth sendMedia argument set to true, unlike the
        // other sendMedia calls in these tests.
        SendMessagesHelper.getInstance(1).sendMedia(media, ann.id, null, null, true, false);
        ServerCall.idleUntil(() -> history(0, bob.id).size() == 1);

        // Ann selects the file on Bob's files page and forwards it to Bob
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // The files page is hosted by the activity's last fragment; after forwardSelected, the
        // last fragment is read again to reach the share screen.
        SharedMediaLayout files = page(activity, activity.getLastFragment(), bob.id, SharedMediaType.DOCUMENT);
        ServerCall.idleUntil(() -> rows(files).size() == 1);
        files.getChatRecycler().getChildAt(0).performLongClick();
        files.forwardSelected();
        View share = activity.getLastFragment().getFragmentView();
        // Waits until the share screen lists the second user by name before that entry and then
        // Send are tapped.
        ServerCall.idleUntil(() -> ServerCall.texts(share).contains("Bob"));
        org.normebex.tgnet.TestSetup.tap(share, "Bob");
        org.normebex.tgnet.TestSetup.tap(share, "Send");

        // On account 1's side there must be two messages, the original file and the forwarded
        // copy, and the forwarded one is read from index 0.
        ServerCall.idleUntil(() -> history(1, ann.id).size() == 2);
        TLRPC.Message forwarded = history(1, ann.id).get(0);
        assertTrue(forwarded.message, forwarded.media instanceof TLRPC.TL_messageMediaDocument);
        // The forwarded document is fetched back by id through upload.getFile, and its bytes must
        // equal the PDF written at the start.
        TLRPC.TL_upload_getFile get = new TLRPC.TL_upload_getFile();
        get.document_id = forwarded.media.document.id;
        assertArrayEquals(bytes, ((TLRPC.TL_upload_file) ServerCall.send(1, get).response).bytes);
    }

    @Test
    public void aSavedPhotoLandsInThePicturesFolder() throws Exception {
        TLRPC.User ann = ServerCall.signUp(0, "+15553205", "Ann");
        TLRPC.User bob = ServerCall.signUp(1, "+15553206", "Bob");
        MessagesController.getInstance(0).putUser(bob, false);
        File picture = new File(ApplicationLoader.applicationContext.getCacheDir(), "beach.jpg");
        byte[] bytes = "beach picture".getBytes("UTF-8");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write(bytes);
        }
        ArrayList<SendMessagesHelper.SendingMediaInfo> media = new ArrayList<>();
        SendMessagesHelper.SendingMediaInfo photo = new SendMessagesHelper.SendingMediaInfo();
        photo.path = picture.getPath();
        photo.caption = "the beach";
        media.add(photo);
        SendMessagesHelper.getInstance(1).sendMedia(media, ann.id, null, null, false, false);
        ServerCall.idleUntil(() -> history(0, bob.id).size() == 1);

        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        SharedMediaLayout photos = page(activity, activity.getLastFragment(), bob.id, SharedMediaType.MEDIA);
        ServerCall.idleUntil(() -> rows(photos).size() == 1);
        photos.getChatRecycler().getChildAt(0).performLongClick();
        // No idle follows this call, so the saved file must already exist when saveSelected
        // returns.
        photos.saveSelected();
        // The Pictures folder must hold exactly one file, and its bytes must be the sent ones
        // unchanged.
        File[] saved = activity.getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES).listFiles();
        assertEquals(1, saved.length);
        assertArrayEquals(bytes, java.nio.file.Files.readAllBytes(saved[0].toPath()));
        assertFalse(photos.isActionModeShowed());
    }
}
