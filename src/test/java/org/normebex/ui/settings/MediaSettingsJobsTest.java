/*
 * Opens the data settings screen in a Robolectric LaunchActivity, clicks one of its rows to reach
 * a media sub-screen, taps a row there, and reads the result back through DownloadController or
 * MediaController. rows finds the container of the data settings' rows inside its ScrollView.
 * tapRow lays a fragment out at 480 by 1600 before finding a view holder by adapter position,
 * using list for the depth-first search of the RecyclerListView. Each test first asserts the
 * setting starts off, so the later assertion shows the tap changed it.
 */
package org.normebex.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.normebex.messenger.DownloadController;
import org.normebex.messenger.MediaController;
import org.normebex.ui.DataSettingsActivity;
import org.normebex.ui.LaunchActivity;
import org.normebex.ui.ActionBar.BaseFragment;
import org.normebex.ui.components.common.RecyclerListView;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Auto-download and auto-save, opened from the data settings: a switch turned on is kept. */
@RunWith(RobolectricTestRunner.class)
public class MediaSettingsJobsTest {

    /**
     * Depth-first search for the first RecyclerListView, the view itself included; null when the
     * tree has none.
     */
    private static RecyclerListView list(View view) {
        if (view instanceof RecyclerListView) {
            return (RecyclerListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            RecyclerListView found = list(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The data settings' rows: the list inside its scroll view. */
    private static ViewGroup rows(BaseFragment data) {
        // Expects the fragment root to be a ViewGroup; returns the first child of the first direct
        // ScrollView child, or null if no direct child is a ScrollView.
        ViewGroup frame = (ViewGroup) data.getFragmentView();
        for (int i = 0; i < frame.getChildCount(); i++) {
            if (frame.getChildAt(i) instanceof android.widget.ScrollView) {
                return (ViewGroup) ((ViewGroup) frame.getChildAt(i)).getChildAt(0);
            }
        }
        return null;
    }

    /**
     * Layout must happen before findViewHolderForAdapterPosition, which returns null for rows not
     * laid out; the holder is used without a check, so an unbound position ends in a
     * NullPointerException.
     */
    private static void tapRow(BaseFragment fragment, int position) {
        View view = fragment.getFragmentView();
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 1600);
        RecyclerView.ViewHolder holder = list(view).findViewHolderForAdapterPosition(position);
        holder.itemView.performClick();
    }

    @Test
    public void videoDownloadInGroupsOnMobileIsKept() {
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        DownloadController controller = DownloadController.getInstance(0);
        // Precondition: the video bit is clear in mask[2] before any tap, so the later check
        // proves the tap set it.
        assertEquals(0, controller.mobilePreset.mask[2] & DownloadController.AUTODOWNLOAD_TYPE_VIDEO);
        DataSettingsActivity data = new DataSettingsActivity();
        assertTrue(activity.presentFragment(data));
        // Under "mobile data" (a header, then images, videos, files): videos.
        rows(data).getChildAt(2).performClick();
        BaseFragment fragment = activity.getLastFragment();
        assertTrue(fragment instanceof AutoDownloadSettingsFragment);
        // Rows: header, contacts, private, groups, channels, size header, size.
        tapRow(fragment, 3);

        // updatePresets runs before mobilePreset is read, so the checks see the presets as the
        // controller rebuilds them, not just the tapped row's state.
        controller.updatePresets();
        assertEquals(DownloadController.AUTODOWNLOAD_TYPE_VIDEO, controller.mobilePreset.mask[2] & DownloadController.AUTODOWNLOAD_TYPE_VIDEO);
        assertEquals(0, controller.mobilePreset.mask[3] & DownloadController.AUTODOWNLOAD_TYPE_VIDEO);
    }

    @Test
    public void photoSavingForContactsIsKept() {
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // Precondition that contacts auto-save starts off.
        assertFalse(MediaController.getInstance().getAutoSaveSettings().contacts);
        DataSettingsActivity data = new DataSettingsActivity();
        assertTrue(activity.presentFragment(data));
        ViewGroup rows = rows(data);
        // The last row of the data settings opens auto-save.
        rows.getChildAt(rows.getChildCount() - 1).performClick();
        BaseFragment fragment = activity.getLastFragment();
        assertTrue(fragment instanceof AutoSaveSettingsFragment);
        // Position 1 is the row just below the header.
        tapRow(fragment, 1);

        MediaController.AutoSaveSettings kept = MediaController.getInstance().getAutoSaveSettings();
        assertTrue(kept.contacts);
        // groups stays false, showing the tap changed only the contacts setting.
        assertFalse(kept.groups);
    }
}
