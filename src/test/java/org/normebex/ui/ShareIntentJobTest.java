/*
 * Checks that the app's share target accepts pictures sent by another app and opens a composer
 * that shows them. Each test uses picture() to write PNG files into the cache directory and puts
 * their file URIs in a send intent. It passes that intent to composerPhotos, which first confirms
 * that the manifest routes an image share to ShareIntentActivity. It then builds that activity
 * with the intent and counts the photo tiles inside its single media grid. The count must match
 * the number of pictures shared: one for a single send, two for a multiple send.
 */
package org.normebex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.normebex.messenger.ApplicationLoader;
import org.normebex.tgnet.ServerCall;
import org.normebex.ui.moment.componets.MediaGridView;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import x260ky.m720gs.a2m0t.wz00h.R;

/** A picture shared from another app (the manifest's share target) opens the moment composer holding it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareIntentJobTest {

    /**
     * Depth-first search that adds the view itself before its descendants, so a search that starts
     * at a matching view also returns that view.
     */
    private static void find(View view, Class<?> type, List<View> out) {
        if (type.isInstance(view)) {
            out.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                find(((ViewGroup) view).getChildAt(i), type, out);
            }
        }
    }

    private static Uri picture(String name) throws Exception {
        File picture = new File(ApplicationLoader.applicationContext.getCacheDir(), name);
        // A small solid-colour bitmap is enough to give the share a decodable image file.
        Bitmap bitmap = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xffe0a030);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(picture);
    }

    /** Resolves the share as the system would, opens the share target with it and counts the composer's photos. */
    private static int composerPhotos(Intent share) {
        // Only the action and the MIME type are resolved here, as the system does when it picks a
        // share target, so this fails if the manifest's filter stops matching image/png.
        assertEquals("the share target resolves", ShareIntentActivity.class.getName(),
                ApplicationLoader.applicationContext.getPackageManager().resolveActivity(
                        new Intent(share.getAction()).setType("image/png"), 0).activityInfo.name);
        // The intent is made explicit only after that check, so the activity Robolectric builds
        // receives the same extras the share carried.
        share.setClassName(ApplicationLoader.applicationContext, ShareIntentActivity.class.getName());
        ShareIntentActivity activity = Robolectric.buildActivity(ShareIntentActivity.class, share).setup().get();
        View root = activity.getWindow().getDecorView();
        // A condition that never holds leaves idleUntil to decide when to stop, which gives queued
        // work time to run before the view tree is searched.
        ServerCall.idleUntil(() -> false);

        List<View> grids = new ArrayList<>();
        find(root, MediaGridView.class, grids);
        assertEquals(1, grids.size());
        assertEquals(View.VISIBLE, grids.get(0).getVisibility());
        List<View> tiles = new ArrayList<>();
        // Searching with View.class collects the grid and every view under it; only views whose id
        // is R.id.photo are counted.
        find(grids.get(0), View.class, tiles);
        int photos = 0;
        for (View tile : tiles) {
            photos += tile.getId() == R.id.photo ? 1 : 0;
        }
        return photos;
    }

    @Test
    public void aPictureSharedFromAnotherAppOpensTheComposerWithIt() throws Exception {
        ServerCall.signUp(0, "+15559201", "Ann");
        assertEquals(1, composerPhotos(new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, picture("beach.png"))));
    }

    @Test
    public void twoPicturesSharedTogetherOpenTheComposerWithBoth() throws Exception {
        ServerCall.signUp(0, "+15559202", "Ann");
        ArrayList<Uri> pictures = new ArrayList<>();
        pictures.add(picture("pier.png"));
        pictures.add(picture("gulls.png"));
        assertEquals(2, composerPhotos(new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/png")
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, pictures)));
    }
}
