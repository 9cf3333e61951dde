/*
 * Exercises the sticker store against the server from ServerCall. Tests seed sets with
 * server.stickers.addStickerSet, then drive StickerController, MediaDataController and the store,
 * set page and my-sets fragments inside a Robolectric LaunchActivity. Asynchronous results are
 * caught by NotificationCenter observers that record the first argument of each notification.
 * ServerCall.idleUntil polls until those are filled or the UI shows an expected text. The find,
 * findOf and layout helpers search the view tree depth first and give views a fixed 480 by 1600
 * size so lists bind their rows. forgetState clears account 0 and stops the server after each
 * test.
 */
package org.normebex.ui.sticker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.normebex.messenger.ApplicationLoader;
import org.normebex.messenger.MessagesController;
import org.normebex.messenger.NotificationCenter;
import org.normebex.messenger.StickerController;
import org.normebex.messenger.query.MediaDataController;
import org.normebex.stubs.server.MessengerServer;
import org.normebex.tgnet.ServerCall;
import org.normebex.tgnet.TLRPC;
import org.normebex.tgnet.TLRPC2;
import org.normebex.ui.Cells.StickerSetCell;
import org.normebex.ui.LaunchActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import androidx.recyclerview.widget.RecyclerView;
import org.normebex.ui.myviews.ProgressToggleView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import x260ky.m720gs.a2m0t.wz00h.R;

/** The sticker store's sets from the server, a set's page and adding it to the user's sets. */
@RunWith(RobolectricTestRunner.class)
public class StickerStoreJobTest {

    private final MessengerServer server = ServerCall.server();

    @After
    public void forgetState() {
        MessagesController.getInstance(0).cleanup();
        MessengerServer.stop(ApplicationLoader.applicationContext.getString(R.string.server_address));
    }

    private TLRPC.User signUp(String phone) {
        // Every test signs up on account 0, the account whose controllers the tests read.
        return ServerCall.signUp(0, phone, "Sam");
    }

    /**
     * contentEquals compares getText's CharSequence by content, so styled text matches too;
     * returns the first match in depth-first order, or null.
     */
    private static TextView find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void setAddedFromItsPageIsAmongTheUsersSets() {
        TLRPC.User user = signUp("+15556001");
        // The third argument is the sticker count shown later as "3 stickers"; Cats has 0 as its
        // last argument and Masks 1, and only Cats is listed under store type 0.
        long cats = server.stickers.addStickerSet("Cats", "cats", 3, 0);
        server.stickers.addStickerSet("Masks", "masks", 2, 1);

        // The store's list is the server's sets of its type.
        StickerController store = StickerController.getInstance(0);
        store.setStoreType(0);
        // Resets the store after setting its type, so the load below fills a list for type 0 only.
        store.resetStore();
        List<Object> loaded = new ArrayList<>();
        // Each stickerAmountsLoaded notification adds its first argument, a map from set id to
        // amounts that is cast below.
        NotificationCenter.getInstance(0).addObserver((id, account, args) -> loaded.add(args[0]), NotificationCenter.stickerAmountsLoaded);
        store.loadFeaturedSets();
        ServerCall.idleUntil(() -> !loaded.isEmpty());
        assertEquals(1, store.getStickerSetList().size());
        assertEquals("Cats", store.getStickerSetList().get(0).set.title);
        // Nobody has added Cats yet, so its count is 0.
        assertEquals(0, ((HashMap<Long, TLRPC2.StickerSetAmount>) loaded.get(0)).get(cats).amount);

        // The store opens a set's page with its id.
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        StickerSetDetailFragment page = new StickerSetDetailFragment();
        Bundle args = new Bundle();
        // The set's id goes under coveredId and did is passed as 0.
        args.putLong("coveredId", cats);
        args.putLong("did", 0);
        page.setArguments(args);
        assertTrue(activity.presentFragment(page));
        ServerCall.idleUntil(() -> find(page.getFragmentView(), "Cats") != null);
        assertTrue(find(page.getFragmentView(), "3 stickers") != null);

        // Cleared so the next wait ends only on the amounts sent after the add.
        loaded.clear();
        find(page.getFragmentView(), "Add").performClick();
        ServerCall.idleUntil(() -> !loaded.isEmpty());
        assertEquals(List.of(cats), server.stickers.installedBy(user.id));
        assertTrue(store.isStickerSetInstalled(cats));
        // After adding, the button reads Added and is disabled.
        assertFalse(find(page.getFragmentView(), "Added").isEnabled());
        // How many added it is counted again.
        assertEquals(1, ((HashMap<Long, TLRPC2.StickerSetAmount>) loaded.get(0)).get(cats).amount);

        // A store card without a known count loads a set it has not seen to show its size.
        TLRPC.StickerSetCovered dogs = new TLRPC.StickerSetCovered();
        dogs.set = new TLRPC.StickerSet();
        dogs.set.id = server.stickers.addStickerSet("Dogs", "dogs", 2, 0);
        // A cell given a count of 0 has to load the set to learn its size.
        StickerSetCell cell = new StickerSetCell(activity, 0);
        cell.setPackCount(0, dogs);
        ServerCall.idleUntil(() -> find(cell, "2 stickers") != null);
        assertTrue(find(cell, "2 stickers") != null);
        // The loaded set is kept in MediaDataController, holding the two documents the server
        // created.
        assertEquals(2, MediaDataController.getInstance(0).getStickerSet(dogs).documents.size());
    }

    @Test
    public void unknownSetCannotBeAdded() {
        signUp("+15556002");
        TLRPC.StickerSet set = new TLRPC.StickerSet();
        // No addStickerSet call made this id.
        set.id = 123456;
        // A one-element array lets the lambda write the result; 0 means no notification yet.
        long[] finished = {0};
        NotificationCenter.getInstance(0).addObserver((id, account, args) -> finished[0] = (Long) args[0], NotificationCenter.stickerSetInstallFinished);
        StickerController.getInstance(0).installStickerSet(set, 0, null, true);
        ServerCall.idleUntil(() -> finished[0] != 0);
        // The finish notification still arrives, carrying the set's id, but the set is not
        // installed.
        assertEquals(123456, finished[0]);
        assertFalse(StickerController.getInstance(0).isStickerSetInstalled(123456));
    }

    /**
     * With null text any view of the type matches; otherwise the view must be, or contain, a
     * TextView with that text, so a card is found by a title inside it.
     */
    private static <T extends View> T findOf(View view, Class<T> type, String text) {
        if (type.isInstance(view) && (text == null || find(view, text) != null)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = findOf(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 1600);
    }

    @Test
    public void setAddedInTheStoreShowsInMySetsAndRemovedIsGone() throws Exception {
        TLRPC.User user = signUp("+15556003");
        long cats = server.stickers.addStickerSet("Cats", "cats", 3, 0);
        long dogs = server.stickers.addStickerSet("Dogs", "dogs", 2, 0);

        // The discover tab's stickers tile opens the store.
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        StickerStoreFragment store = new StickerStoreFragment();
        assertTrue(activity.presentFragment(store));
        RecyclerView grid = findOf(store.getFragmentView(), RecyclerView.class, null);
        // Both seeded sets have type 0, so the grid shows two items once loaded.
        ServerCall.idleUntil(() -> grid.getAdapter().getItemCount() == 2);
        layout(store.getFragmentView());
        StickerSetCell catsCard = findOf(grid, StickerSetCell.class, "Cats");
        // The card's ProgressToggleView is its add control; the wait ends when the controller
        // reports the set installed.
        findOf(catsCard, ProgressToggleView.class, null).performClick();
        ServerCall.idleUntil(() -> store.getStickerController().isStickerSetInstalled(cats));
        assertEquals(List.of(cats), server.stickers.installedBy(user.id));

        // Its settings button shows (its icon in a colour that can be seen) and opens the user's sets, where the added set is listed.
        org.normebex.ui.ActionBar.ActionBarMenuItem settings = store.getActionBar().getRightMenu().getItem(1);
        assertTrue(settings.isShown() && settings.getWidth() > 0);
        android.graphics.ColorFilter tint = settings.getIconView().getColorFilter();
        // The icon is visible if it has no tint, or a PorterDuff tint whose alpha is above 0; the
        // cast assumes that filter type.
        assertTrue(tint == null || android.graphics.Color.alpha(((android.graphics.PorterDuffColorFilter) tint).getColor()) > 0);
        settings.performClick();
        StickerSetFragment mySets = (StickerSetFragment) activity.getLastFragment();
        RecyclerView list = findOf(mySets.getFragmentView(), RecyclerView.class, null);
        // The list counts as loaded at four adapter items.
        ServerCall.idleUntil(() -> list.getAdapter().getItemCount() == 4);
        layout(mySets.getFragmentView());
        StickerSetCell row = findOf(list, StickerSetCell.class, "Cats");
        assertTrue(row != null);
        // Dogs was never added, so it has no row.
        assertTrue(findOf(list, StickerSetCell.class, "Dogs") == null);

        // Delete in the set's menu takes it off the list, and off the server once Undo has passed.
        View more = null;
        // Keeps the last clickable ImageView child of the row, the set's menu button.
        for (int i = 0; i < row.getChildCount(); i++) {
            if (row.getChildAt(i) instanceof android.widget.ImageView && row.getChildAt(i).hasOnClickListeners()) {
                more = row.getChildAt(i);
            }
        }
        more.performClick();
        // The popup is read from the fragment's private popupWindow field; the click goes to the
        // parent of the "Delete" text, the clickable menu item.
        android.widget.PopupWindow menu = org.robolectric.util.ReflectionHelpers.getField(mySets, "popupWindow");
        ((View) find(menu.getContentView(), "Delete").getParent()).performClick();
        // The row goes at once, four items to three, while the server still lists the set during
        // the undo period.
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals(List.of(cats), server.stickers.installedBy(user.id));
        // Advances the main looper 5100 ms of virtual time so the undo period ends and the
        // deletion reaches the server.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(5100));
        ServerCall.idleUntil(() -> !store.getStickerController().isStickerSetInstalled(cats));
        assertTrue(server.stickers.installedBy(user.id).isEmpty());
        assertFalse(store.getStickerController().isStickerSetInstalled(cats));
    }

    @Test
    public void draggedOrderOfMySetsIsKeptOnTheServer() {
        TLRPC.User user = signUp("+15556004");
        long cats = server.stickers.addStickerSet("Cats", "cats", 1, 0);
        long dogs = server.stickers.addStickerSet("Dogs", "dogs", 1, 0);
        long owls = server.stickers.addStickerSet("Owls", "owls", 1, 0);
        List<Object> loaded = new ArrayList<>();
        // stickersDidLoad's first argument is recorded so the wait below ends once checkStickers
        // has loaded the list.
        NotificationCenter.getInstance(0).addObserver((id, account, args) -> loaded.add(args[0]), NotificationCenter.stickersDidLoad);
        for (long id : new long[]{cats, dogs, owls}) {
            TLRPC.StickerSet set = new TLRPC.StickerSet();
            set.id = id;
            // Installed in the order cats, dogs, owls.
            StickerController.getInstance(0).installStickerSet(set, 0, null, true);
        }
        ServerCall.idleUntil(() -> server.stickers.installedBy(user.id).size() == 3);
        MediaDataController sets = MediaDataController.getInstance(0);
        sets.checkStickers(0);
        ServerCall.idleUntil(() -> !loaded.isEmpty());
        // Owls, added last, comes first.
        assertEquals(owls, sets.getStickerSets(0).get(0).set.id);

        // The end of a drag saves the whole list's order; the server keeps it for the next load.
        sets.saveStickerSetOrder(new ArrayList<>(List.of(cats, owls, dogs)));
        // The server order is polled until it matches the saved order exactly.
        ServerCall.idleUntil(() -> List.of(cats, owls, dogs).equals(server.stickers.installedBy(user.id)));
        assertEquals(List.of(cats, owls, dogs), server.stickers.installedBy(user.id));
        // The local list follows the saved order too, with dogs third.
        assertEquals(dogs, sets.getStickerSets(0).get(2).set.id);
    }
}
