/*
 * Plays two-account stories through the app's own navigation. openFeed selects an account, unwinds
 * the fragment stack to the main screen, and taps from the Discover tab into the feed. Helpers lay
 * the screen out on a fixed window and search its views by type or by visible text. Moments come
 * from TestSetup or the composer, and actions are driven by clicks on cells, popups, spans and
 * dialogs. Results are checked both on screen and in each account's feed. waitFor fails the test
 * when its 15-second limit passes, and the album test rebuilds the controllers and the activity to
 * check that the cover persists.
 */
package org.normebex.ui.moment.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.normebex.messenger.ApplicationLoader;
import org.normebex.messenger.LocaleController;
import org.normebex.messenger.MomentsProtoController;
import org.normebex.messenger.NotificationCenter;
import org.normebex.messenger.UserConfig;
import org.normebex.tgnet.ServerCall;
import org.normebex.tgnet.TestSetup;
import org.normebex.ui.Cells.MediaGridCell;
import org.normebex.ui.ptactivities.MainActivity_V2;
import org.robolectric.shadows.ShadowDialog;
import org.normebex.ui.ActionBar.AlertDialog2;
import org.normebex.ui.LaunchActivity;
import org.normebex.ui.PhotoViewer;
import org.normebex.ui.moment.cells.MomentCellView;
import org.normebex.ui.moment.cells.MomentHeaderCell;
import org.normebex.ui.moment.componets.MultiImageView;
import org.normebex.ui.moment.db.dbmodel.MomentDM;
import org.normebex.ui.moment.view.MomentPopupMenu;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import x260ky.m720gs.a2m0t.wz00h.R;

/**
 * Moments on the screens, two accounts (Ann on 0, Bob on 1) against the gRPC stand-in:
 * photos sent from the composer show in the other's feed, a like and a comment given from the
 * feed reach the author's notices, the author deletes from the feed, the album's cover after a
 * restart.
 */
@RunWith(RobolectricTestRunner.class)
public class MomentsStoryJobsTest {

    /**
     * Account indexes, also used to index the uid array from TestSetup.momentAccounts.
     */
    private static final int ANN = 0;
    private static final int BOB = 1;
    /**
     * Refreshed before each test; annUid is passed as "uid" when the album is opened again after
     * the restart.
     */
    private int annUid;
    private int bobUid;
    private LaunchActivity activity;

    @Before
    public void accounts() {
        int[] uids = TestSetup.momentAccounts();
        annUid = uids[ANN];
        bobUid = uids[BOB];
        // setup() takes the activity through create, start and resume, so openFeed finds the main
        // screen on its stack.
        activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
    }

    /**
     * A timeout fails the test right here with "timed out", instead of returning quietly; an
     * interrupt during the sleep also fails the test, as an AssertionError.
     */
    private static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /**
     * Pre-order, depth-first search. A ViewGroup that matches the type is added before its
     * children, and the same list is both filled and returned.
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

    /** Lays the screen out on a 480 x 1600 window and lists its views of a type. */
    private static <T extends View> List<T> views(View screen, Class<T> type) {
        // Layout runs first so that RecyclerView rows exist as children before the search.
        screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 480, 1600);
        return find(screen, type, new ArrayList<>());
    }

    /**
     * Only TextViews whose isShown() is true are counted, so texts inside hidden or gone parents
     * are left out. Each text is followed by a newline.
     */
    private static String shown(View view) {
        StringBuilder out = new StringBuilder();
        for (TextView text : views(view, TextView.class)) {
            if (text.isShown()) {
                out.append(text.getText()).append('\n');
            }
        }
        return out.toString();
    }

    /**
     * Returns the first shown TextView whose text equals the string exactly, compared by
     * contentEquals, or null when there is none.
     */
    private static TextView textView(View view, String text) {
        for (TextView t : views(view, TextView.class)) {
            if (t.isShown() && text.contentEquals(t.getText())) {
                return t;
            }
        }
        return null;
    }

    /** The list's row of the moment with that text; a row on its way out (removed from the list) is none. */
    private static MomentCellView cell(View feed, String text) {
        for (MomentCellView cell : views(feed, MomentCellView.class)) {
            // The cast relies on each MomentCellView sitting directly in a RecyclerView.
            RecyclerView list = (RecyclerView) cell.getParent();
            if (list.getChildAdapterPosition(cell) != RecyclerView.NO_POSITION && shown(cell).contains(text)) {
                return cell;
            }
        }
        return null;
    }

    private static File picture(String name, int color) throws Exception {
        // A 64 x 48 bitmap filled with one color and written as a PNG under the files directory;
        // the color makes two pictures differ in content.
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(ApplicationLoader.getFilesDirectory(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * Exact text match against the account's feed as TestSetup reads it.
     */
    private static boolean inFeed(int account, String text) {
        for (MomentDM m : TestSetup.feed(account)) {
            if (text.equals(m.getText())) {
                return true;
            }
        }
        return false;
    }

    /** The feed of the account, opened by the Discover tab's moments row. */
    private MomentFragment openFeed(int account) {
        // The account is switched before navigating, so the feed opened below belongs to that
        // account.
        UserConfig.selectedAccount = account;
        // Entry 0 on the stack is the main screen; the top fragment is finished without animation
        // until the main screen is on top again.
        MainActivity_V2 main = (MainActivity_V2) activity.getActionBarLayout().fragmentsStack.get(0);
        while (activity.getLastFragment() != main) {
            activity.getLastFragment().finishFragment(false);
        }
        main.getBottomBar().getDiscoveryLayout().performClick();
        String moments = LocaleController.getString("myCircle", R.string.myCircle);
        // The tap waits until the Discover page shows the localized myCircle row.
        waitFor(() -> ServerCall.texts(main.getFragmentView()).contains(moments));
        TestSetup.tap(main.getFragmentView(), moments);
        // The tap pushes the feed, so the new top fragment is returned as the MomentFragment.
        return (MomentFragment) activity.getLastFragment();
    }

    @Test
    public void photosSentFromTheComposerShowInTheOtherFeed() throws Exception {
        MomentsSendActivity composer = new MomentsSendActivity(new Bundle());
        assertTrue(activity.presentFragment(composer));
        composer.contentEdit.setText("two gulls");
        // as the gallery picker's delegate hands its choice on
        composer.addPhotos(new ArrayList<>(Arrays.asList(picture("gull1.png", 0xff3366cc).getPath(), picture("gull2.png", 0xffcc6633).getPath())));
        composer.getActionBar().getMenuListener().onMenuItemClick(1);
        // The server-side check comes first, so the feed opened next has a moment to show.
        waitFor(() -> inFeed(BOB, "two gulls"));

        MomentFragment feed = openFeed(BOB);
        waitFor(() -> cell(feed.getFragmentView(), "two gulls") != null);
        // One image grid per cell, holding one image view per photo: 2 here.
        List<MultiImageView> grids = views(cell(feed.getFragmentView(), "two gulls"), MultiImageView.class);
        assertEquals(1, grids.size());
        assertEquals(2, grids.get(0).getImageViews().size());
    }

    @Test
    public void aPhotoThatCannotBeCompressedIsStillSent() throws Exception {
        // a large photo, and a file where the compressor's cache folder would go, so compressing fails
        File photo = new File(ApplicationLoader.getFilesDirectory(), "pier.jpg");
        // 600 * 1024 bytes, for the large photo the comment above asks for.
        Files.write(photo.toPath(), new byte[600 * 1024]);
        Files.write(new File(ApplicationLoader.applicationContext.getCacheDir(), "luban_disk_cache").toPath(), new byte[1]);
        MomentsSendActivity composer = new MomentsSendActivity(new Bundle());
        assertTrue(activity.presentFragment(composer));
        composer.contentEdit.setText("pier at dusk");
        composer.addPhotos(new ArrayList<>(Arrays.asList(photo.getPath())));
        composer.getActionBar().getMenuListener().onMenuItemClick(1);
        // The test passes as soon as the text reaches Bob's feed, whatever happened to the
        // compression.
        waitFor(() -> inFeed(BOB, "pier at dusk"));
    }

    @Test
    public void aPhotoChosenInTheSystemPickerIsSent() throws Exception {
        MomentsSendActivity composer = new MomentsSendActivity(new Bundle());
        assertTrue(activity.presentFragment(composer));
        composer.contentEdit.setText("one heron");
        // Hands the composer a picker result with request code 1, RESULT_OK and the picture's file
        // Uri as its data.
        composer.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture("heron.png", 0xff6699cc))));
        composer.getActionBar().getMenuListener().onMenuItemClick(1);
        // The check matches the text and also a getTextTp() of 4.
        waitFor(() -> TestSetup.feed(BOB).stream().anyMatch(m -> "one heron".equals(m.getText()) && m.getTextTp() == 4));
    }

    @Test
    public void anImageChosenInTheSystemPickerIsOfferedAsTheCover() throws Exception {
        ChangeCoverFragment changer = new ChangeCoverFragment();
        assertTrue(activity.presentFragment(changer));
        // Request code 21 with an image Uri; the result must make the PhotoViewer visible.
        changer.onActivityResult(21, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture("quay.png", 0xff2266aa))));
        assertTrue(PhotoViewer.getInstance().isVisible());
    }

    @Test
    public void aLikeAndACommentGivenInTheFeedReachTheAuthorsNotices() throws Exception {
        TestSetup.publish(ANN, "kite day");
        MomentFragment feed = openFeed(BOB);
        waitFor(() -> cell(feed.getFragmentView(), "kite day") != null);

        // the cell's "..." button opens the like / comment popup
        java.lang.reflect.Field more = MomentCellView.class.getDeclaredField("moreButton");
        more.setAccessible(true);
        ((View) more.get(cell(feed.getFragmentView(), "kite day"))).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((View) textView(popup.getContentView(), LocaleController.getString("momentLike", R.string.momentLike)).getParent()).performClick();
        // Bob's name appearing in the cell shows that the like was applied.
        waitFor(() -> shown(cell(feed.getFragmentView(), "kite day")).contains("Bob"));

        Thread.sleep(250); // the button ignores a tap within 200 ms of the popup closing
        ((View) more.get(cell(feed.getFragmentView(), "kite day"))).performClick();
        popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((View) textView(popup.getContentView(), LocaleController.getString("comment", R.string.comment)).getParent()).performClick();
        // Choosing the comment item must reveal the feed's comment bar.
        assertEquals(View.VISIBLE, feed.commentView.getVisibility());
        feed.commentView.getInputView().setText("so high");
        textView(feed.commentView, LocaleController.getString("Send", R.string.Send)).performClick();
        waitFor(() -> shown(cell(feed.getFragmentView(), "kite day")).contains("so high"));
        // once the server has answered, the comment still shows once
        long answered = System.currentTimeMillis() + 2000;
        // Uses waitFor as a plain two-second delay, so the server's answer has time to arrive
        // before the count.
        waitFor(() -> System.currentTimeMillis() > answered);
        // split with limit -1 keeps trailing empty pieces, so the piece count minus one is the
        // number of occurrences. For example, "x\nso high\n" gives 2 pieces, so 1.
        assertEquals(1, shown(cell(feed.getFragmentView(), "kite day")).split("so high", -1).length - 1);

        // the author's feed shows the messages bar, which opens the unread notices
        MomentFragment annsFeed = openFeed(ANN);
        // Two unread notices are expected, one for the like and one for the comment.
        waitFor(() -> textView(annsFeed.getFragmentView(), "New messages 2") != null);
        TestSetup.tap(annsFeed.getFragmentView(), "New messages 2");
        MessageListFragment notices = (MessageListFragment) activity.getLastFragment();
        waitFor(() -> shown(notices.getFragmentView()).contains("so high"));
        String shown = shown(notices.getFragmentView());
        // Bob's name appears once per notice, counted with the same split trick: 3 pieces give 2.
        assertEquals(2, shown.split("Bob", -1).length - 1);
    }

    @Test
    public void theAuthorDeletesFromTheFeedAndItLeavesBothFeeds() {
        TestSetup.publish(ANN, "old boots");
        // The moment is already in Bob's feed before the deletion, so its later absence there is
        // meaningful.
        assertTrue(inFeed(BOB, "old boots"));
        MomentFragment feed = openFeed(ANN);
        waitFor(() -> cell(feed.getFragmentView(), "old boots") != null);

        MomentCellView cell = cell(feed.getFragmentView(), "old boots");
        // The text is looked up by the localized MomentDelete string. A click on the TextView
        // would not reach its span, so the first ClickableSpan's onClick is called directly.
        TextView delete = textView(cell, LocaleController.getString("Delete", R.string.MomentDelete));
        ((Spanned) delete.getText()).getSpans(0, delete.length(), ClickableSpan.class)[0].onClick(delete);
        TextView bubble = null;
        // Keeps the last shown TextView whose parent is a MomentPopupMenu, which is the confirm
        // bubble that the span opened.
        for (TextView t : views(cell, TextView.class)) {
            if (t.getParent() instanceof MomentPopupMenu && t.isShown()) {
                bubble = t;
            }
        }
        assertNotNull(bubble);
        bubble.performClick();
        ((AlertDialog2) feed.getVisibleDialog()).getPositiveButton().performClick();

        // Both accounts' feeds must lose the moment on the server side; the cell must also leave
        // the list, and cell() treats a row being removed as gone.
        waitFor(() -> !inFeed(ANN, "old boots") && !inFeed(BOB, "old boots"));
        waitFor(() -> cell(feed.getFragmentView(), "old boots") == null);
    }

    /** The file the album's header shows as its cover, once it shows one. */
    private static File coverShown(MomentAlbumActivity album) {
        List<MomentHeaderCell> cells = views(album.getFragmentView(), MomentHeaderCell.class);
        // The header's image key is treated as a file path. A missing header, a null key or a key
        // that is not an existing file gives null, so waitFor keeps polling.
        String key = cells.isEmpty() ? null : cells.get(0).getBackgroundImage().getImageKey();
        return key != null && new File(key).exists() ? new File(key) : null;
    }

    @Test
    public void aCoverChangedInTheAlbumShowsAgainAfterARestart() throws Exception {
        File cover = picture("harbour.png", 0xff22aa66);
        // Registers the picture as a row in the "images" table with these values, so the album
        // picker has a photo to list.
        TestSetup.mediaRow("images", new Object[]{10, 1, "Harbour", cover.getPath(), 1000L, 0});
        // Grants the storage and media read permissions needed for the picker's query.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE, "android.permission.READ_MEDIA_IMAGES", "android.permission.READ_MEDIA_VIDEO");
        TestSetup.publish(ANN, "harbour walk");
        // the feed's avatar opens Ann's album; its cover offers Change cover, whose Select from Album picks the photo
        MomentFragment feed = openFeed(ANN);
        waitFor(() -> cell(feed.getFragmentView(), "harbour walk") != null);
        // Tapping the avatar in the feed's first header cell pushes Ann's album, which is taken
        // from the top of the stack next.
        views(feed.getFragmentView(), MomentHeaderCell.class).get(0).getAvatarView().performClick();
        MomentAlbumActivity album = (MomentAlbumActivity) activity.getLastFragment();
        // Tapping the cover opens a dialog; its ChangeCover item opens a screen whose
        // SelectFromAlbum item opens the picker.
        views(album.getFragmentView(), MomentHeaderCell.class).get(0).getBackgroundImage().performClick();
        TestSetup.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), LocaleController.getString("ChangeCover", R.string.ChangeCover));
        TestSetup.tap(activity.getLastFragment().getFragmentView(), LocaleController.getString("SelectFromAlbum", R.string.SelectFromAlbum));
        PhotoAlbumPicker picker = (PhotoAlbumPicker) activity.getLastFragment();
        waitFor(() -> !views(picker.getFragmentView(), MediaGridCell.class).isEmpty());
        // Opens the first media folder, then taps the first photo in the grid that follows.
        views(picker.getFragmentView(), MediaGridCell.class).get(0).performClick();
        RecyclerView grid = views(activity.getLastFragment().getFragmentView(), RecyclerView.class).get(0);
        grid.getChildAt(0).performClick();
        // back at the album, which shows the server's copy of the photo once it is stored
        assertSame(album, activity.getLastFragment());
        waitFor(() -> coverShown(album) != null);

        // a restart: new controllers, a new window, the album opened again
        MomentsProtoController.clearInstances();
        // The field is replaced, so presentFragment below runs on the new activity.
        activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        Bundle args = new Bundle();
        args.putInt("uid", annUid);
        MomentAlbumActivity again = new MomentAlbumActivity(args);
        assertTrue(activity.presentFragment(again));
        waitFor(() -> coverShown(again) != null);
        // The file the reopened album shows must match the picked picture byte for byte.
        assertArrayEquals(Files.readAllBytes(cover.toPath()), Files.readAllBytes(coverShown(again).toPath()));
    }
}
