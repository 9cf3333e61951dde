/*
 * Checks how the gallery is loaded and how photos are picked from one album. loadAlbums seeds the
 * media-store rows, waits for the albumsDidLoad broadcast that MediaController.loadGalleryAlbums
 * posts, and returns its arguments. Both tests read those arguments as the request id, the
 * all-media album list and the photos-only album list. The picking test presents
 * PhotoSelectionFragment over the first album, passing a selection map and an order list that it
 * keeps. It lays the grid out at a fixed size so that cells exist, then taps them and reads the
 * outcome from those two collections.
 */
package org.normebex.ui.moment.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.normebex.messenger.MediaController;
import org.normebex.messenger.NotificationCenter;
import org.normebex.tgnet.ServerCall;
import org.normebex.tgnet.TestSetup;
import org.normebex.ui.LaunchActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

/** The gallery as the pickers read it, and picking photos of one album, in order and up to the moment's limit. */
@RunWith(RobolectricTestRunner.class)
public class PhotoSelectionFragmentTest {

    @SuppressWarnings("unchecked")
    private static Object[] loadAlbums() {
        // The device's media store: three photos in two folders and one video.
        TestSetup.mediaRows(true, "video", new Object[]{40, 1, "Camera", "/sdcard/DCIM/clip.mp4", 4000L, 12000L});
        // Columns as the album test reads them back: id, folder id, folder name, path, a time that
        // sets newest-first order, then orientation for images. For the video, the last column's
        // 12000 comes back as a duration of 12.
        TestSetup.mediaRows(false, "images", new Object[]{10, 1, "Camera", "/sdcard/DCIM/a.jpg", 1000L, 0},
                new Object[]{20, 2, "Screenshots", "/sdcard/Pictures/b.png", 3000L, 90},
                new Object[]{30, 1, "Camera", "/sdcard/DCIM/c.jpg", 2000L, 0});
        AtomicReference<Object[]> loaded = new AtomicReference<>();
        // The lambda can only write through an effectively final holder, so the arguments go into
        // an AtomicReference.
        NotificationCenter.NotificationCenterDelegate observer = (id, account, args) -> loaded.set(args);
        NotificationCenter.getGlobalInstance().addObserver(observer, NotificationCenter.albumsDidLoad);
        // 77 is echoed back as args[0], as the album test asserts.
        MediaController.loadGalleryAlbums(77);
        // The albums arrive later through the notification, so the test polls until the observer
        // has stored them.
        ServerCall.idleUntil(() -> loaded.get() != null);
        // The observer is removed before asserting, so a later load in another test cannot write
        // into this holder.
        NotificationCenter.getGlobalInstance().removeObserver(observer, NotificationCenter.albumsDidLoad);
        assertNotNull(loaded.get());
        return loaded.get();
    }

    @Test
    public void picksPhotosOfAnAlbumInOrder() {
        Object[] args = loadAlbums();
        ArrayList<MediaController.AlbumEntry> albums = (ArrayList<MediaController.AlbumEntry>) args[1];
        // Index 0 is the all-media album, which holds all four entries, the video included.
        MediaController.AlbumEntry all = albums.get(0);
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();

        // as the album picker opens it: the shared selection, and the photos the moment already has
        HashMap<Integer, MediaController.MediaEntry> selected = new HashMap<>();
        ArrayList<MediaController.MediaEntry> order = new ArrayList<>();
        PhotoSelectionFragment fragment = new PhotoSelectionFragment(0, all, selected, new HashMap<>(), null, false, true, null, order);
        Bundle bundle = new Bundle();
        // Seven photos are counted as already in the moment, so only two more can be picked before
        // the limit is reached.
        bundle.putInt("currentSize", 7);
        fragment.setArguments(bundle);
        AtomicReference<Boolean> finished = new AtomicReference<>();
        fragment.setSelectionListener(new PhotoSelectionFragment.PhotoSelectionListener() {
            @Override
            public void onSelectionChanged() {
            }

            @Override
            public void onSelectionFinished(boolean cancelled) {
                finished.set(cancelled);
            }
        });
        assertTrue(activity.presentFragment(fragment));
        RecyclerView grid = find(fragment.getFragmentView(), RecyclerView.class);
        // Without a measured and laid-out size the RecyclerView creates no child views, and
        // getChildAt would return null.
        grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 480, 800);
        assertEquals(4, grid.getAdapter().getItemCount());

        // newest first: clip.mp4, b.png, c.jpg, a.jpg; two more fit beside the seven already chosen
        grid.getChildAt(2).performClick();
        grid.getChildAt(1).performClick();
        grid.getChildAt(3).performClick();
        // Runs whatever the taps posted to the main looper before the shared list is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Only two entries: 7 + 2 reaches the limit, so the tap on a.jpg is refused.
        assertEquals(2, order.size());
        assertEquals("/sdcard/DCIM/c.jpg", order.get(0).path);
        assertEquals("/sdcard/Pictures/b.png", order.get(1).path);
        // The order list keeps tap order, so the pick times never decrease along it.
        assertTrue(order.get(0).addTime <= order.get(1).addTime);

        // a second tap takes a photo back
        grid.getChildAt(2).performClick();
        // Only b.png (id 20) is left after c.jpg (id 30) is tapped again.
        assertEquals(1, selected.size());
        assertFalse(selected.containsKey(30));

        // The bottom bar's send button ends the selection with cancelled set to false.
        find(fragment.getFragmentView(), org.normebex.ui.components.PhotoBottomBar.class).sendButton.performClick();
        assertEquals(Boolean.FALSE, finished.get());
    }

    @Test
    public void galleryAlbumsGroupByFolderNewestFirst() {
        Object[] args = loadAlbums();
        assertEquals(77, args[0]);
        ArrayList<MediaController.AlbumEntry> media = (ArrayList<MediaController.AlbumEntry>) args[1];
        ArrayList<MediaController.AlbumEntry> photos = (ArrayList<MediaController.AlbumEntry>) args[2];
        // all media, then Camera (first seen), then Screenshots
        assertEquals(3, media.size());
        assertEquals(4, media.get(0).photos.size());
        assertTrue(media.get(0).coverPhoto.isVideo);
        assertEquals("Camera", media.get(1).bucketName);
        assertEquals(3, media.get(1).photos.size());
        assertEquals(12, media.get(1).photos.get(0).duration);
        assertEquals(90, media.get(2).photos.get(0).orientation);
        // the photos-only list leaves the video out
        assertEquals(3, photos.get(0).photos.size());
        assertEquals("/sdcard/Pictures/b.png", photos.get(0).coverPhoto.path);
        // there the newest photo's folder comes first
        assertEquals("Screenshots", photos.get(1).bucketName);
        assertEquals(2, photos.get(2).photos.size());
    }

    /**
     * Depth-first, pre-order search that returns the first view of the given type, or null when
     * none exists.
     */
    private static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
