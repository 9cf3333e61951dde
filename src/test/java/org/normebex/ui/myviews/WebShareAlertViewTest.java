/*
 * Checks WebShareAlertView as an activity's content. After the looper idles so that its
 * RecyclerView binds, each direct child of the RecyclerView is collected as a cell. The test then
 * checks that clicks on the cells and on the cancel view reach OptionListener in click order.
 */
package org.normebex.ui.myviews;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import x260ky.m720gs.a2m0t.wz00h.R;

/** The web page's share sheet as the browser shows it: each cell and the cancel button reach the listener. */
@RunWith(RobolectricTestRunner.class)
public class WebShareAlertViewTest {

    private static void collectCells(View view, List<View> cells) {
        // A view whose parent is the RecyclerView counts as a cell, and the search does not
        // descend into it.
        if (view.getParent() instanceof androidx.recyclerview.widget.RecyclerView) {
            cells.add(view);
            return;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectCells(((ViewGroup) view).getChildAt(i), cells);
            }
        }
    }

    @Test
    public void cellsAndCancelReachTheOptionListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WebShareAlertView sheet = new WebShareAlertView(activity);
        List<String> calls = new ArrayList<>();
        sheet.setOptionListener(new WebShareAlertView.OptionListener() {
            public void onOption0() { calls.add("0"); }
            public void onOption1() { calls.add("1"); }
            public void onOption2() { calls.add("2"); }
            public void onOption3() { calls.add("3"); }
            public void onCancel() { calls.add("cancel"); }
        });
        activity.setContentView(sheet);
        // Lets the RecyclerView lay out and bind its cells before they are collected.
        shadowOf(Looper.getMainLooper()).idle();

        List<View> cells = new ArrayList<>();
        collectCells(sheet, cells);
        // Only two cells are shown, so onOption2 and onOption3 are never expected.
        assertEquals(2, cells.size());
        assertEquals(activity.getString(R.string.webShareMoments), ((TextView) cells.get(1).findViewById(R.id.tvTitle)).getText().toString());
        cells.get(1).performClick();
        cells.get(0).performClick();
        sheet.findViewById(R.id.cancleView).performClick();
        // The clicks go to cell 1, then cell 0, then cancel, and the recorded calls follow that
        // order.
        assertEquals(List.of("1", "0", "cancel"), calls);
    }
}
