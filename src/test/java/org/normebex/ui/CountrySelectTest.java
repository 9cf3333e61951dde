/*
 * Tests the phone login's country picker without a server. first returns the first view of a type
 * in a depth-first walk. idle drives the main looper forward in steps until a wall-clock time has
 * passed, so delayed searches and transitions get to run. One test narrows the list by a dial code
 * and taps the first row; the other types a query and clears it at once, expecting the full list
 * back.
 */
package org.normebex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.normebex.ui.Contact.CountryInfo;
import org.normebex.ui.components.SearchView;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The country picker of the phone login: searching by dial code narrows the list, a tap picks the country. */
@RunWith(RobolectricTestRunner.class)
public class CountrySelectTest {

    private static <T extends View> T first(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = first(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void idle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            // Each pass advances the looper clock 100 ms and sleeps 20 ms of real time, so
            // idle(1000) makes about 50 passes and moves the looper forward about 5 seconds.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    @Test
    public void searchingByDialCodeAndTappingPicksTheCountry() throws Exception {
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        CountrySelectFragment picker = new CountrySelectFragment(true);
        List<CountryInfo> picked = new ArrayList<>();
        picker.setSelectionListener(picked::add);
        assertTrue(launch.presentFragment(picker));
        idle(300);

        View root = picker.getFragmentView();
        RecyclerView list = first(root, RecyclerView.class);
        // The unfiltered count is taken before searching, for comparison with the narrowed list.
        int all = list.getAdapter().getItemCount();
        SearchView search = first(root, SearchView.class);
        // Clicking the search view opens its edit field before text is typed into it.
        search.performClick();
        idle(500);
        search.getEditText().setText("+44");
        idle(1000);

        int shown = list.getAdapter().getItemCount();
        // The filter must keep at least one country and drop at least one.
        assertTrue(shown > 0 && shown < all);
        // The list is measured and laid out at a fixed 1080 by 1920 size so that rows exist as
        // children; without a layout, getChildAt(0) would return no row.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        list.getChildAt(0).performClick();
        idle(300);

        assertEquals(1, picked.size());
        // The picked country's code is stored without a plus sign, so it starts with the digits
        // typed after it.
        assertTrue(picked.get(0).countryCode.startsWith("44"));
        assertTrue(picker.isFinishing());
    }

    @Test
    public void aQueryClearedBeforeItsSearchRunsKeepsTheWholeList() throws Exception {
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        CountrySelectFragment picker = new CountrySelectFragment(true);
        assertTrue(launch.presentFragment(picker));
        idle(300);

        View root = picker.getFragmentView();
        RecyclerView list = first(root, RecyclerView.class);
        int all = list.getAdapter().getItemCount();
        SearchView search = first(root, SearchView.class);
        search.performClick();
        idle(500);
        search.getEditText().setText("+44");
        // The field is cleared before the looper runs, so the search for the earlier query must
        // not leave the list narrowed.
        search.getEditText().setText("");
        idle(1000);

        assertEquals(all, list.getAdapter().getItemCount());
    }
}
