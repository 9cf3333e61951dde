/*
 * Shows one photo in a single full-size image view. setPhotos stores the big location in a list
 * and the small one as thumb. showCurrent then loads the list's current entry with thumb as its
 * placeholder, or thumb alone when no big location was given.
 */
package org.normebex.ui.components;

import android.content.Context;
import android.widget.FrameLayout;

import org.normebex.tgnet.TLRPC;
import org.normebex.ui.ActionBar.ActionBarView;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.components.common.RecyclerListView;

import java.util.ArrayList;

/**
 * The expanded profile header's photo, full width: the profile's big photo over its small one,
 * which shows until the big one loads.
 */
public class HeaderCell extends FrameLayout {

    private final BackupImageView imageView;
    /**
     * Holds at most one entry, since setPhotos adds only the big location.
     */
    private final ArrayList<TLRPC.FileLocation> locations = new ArrayList<>();
    private TLRPC.FileLocation thumb;
    private int currentItem;

    public HeaderCell(Context context, long dialogId, ActionBarView parentActionBar, RecyclerListView parentListView, Theme.ResourcesProvider resourcesProvider) {
        super(context);
        imageView = new BackupImageView(context);
        addView(imageView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
    }

    /** The profile's big photo, shown over its small one. */
    public void setPhotos(TLRPC.FileLocation big, TLRPC.FileLocation small) {
        locations.clear();
        if (big != null) {
            locations.add(big);
        }
        thumb = small;
        currentItem = 0;
        showCurrent();
    }

    private void showCurrent() {
        if (locations.isEmpty()) {
            imageView.setImage(thumb, null, (Object) null);
        } else {
            imageView.setImage(locations.get(currentItem), null, thumb);
        }
    }

    public BackupImageView getCurrentImageView() {
        return imageView;
    }

    public TLRPC.FileLocation getImageLocation(int index) {
        // Any index outside the list falls back to thumb: with one big photo, index 1 gives thumb;
        // with none, even index 0 does.
        return index >= 0 && index < locations.size() ? locations.get(index) : thumb;
    }

    /** Back to the first photo. */
    public void resetCurrentItem() {
        currentItem = 0;
        showCurrent();
    }

    public void startEnterAnimation() {
        // Starts fully transparent and fades in over 180 ms.
        setAlpha(0f);
        animate().alpha(1f).setDuration(180).start();
    }
}
