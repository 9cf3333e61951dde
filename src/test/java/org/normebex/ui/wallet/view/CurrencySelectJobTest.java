/*
 * Checks CurrencySelectBottomDialog: it sets the title, fills the list from three CoinData
 * entries, and shows the sheet that updateList returns. The test then compares text colours to see
 * the current coin marked, taps a row, and reads the callback count and the selection. The name
 * helper lays the list out on each call, so rows exist before they are looked up by position.
 */
package org.normebex.ui.wallet.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.normebex.ui.ActionBar.BottomSheet;
import org.normebex.ui.LaunchActivity;
import org.normebex.ui.wallet.model.CoinData;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import x260ky.m720gs.a2m0t.wz00h.R;

/** The coin picker the collect code, buy-coin and transfer screens open: it lists the coins, marks the current one and reports the one tapped. */
@RunWith(RobolectricTestRunner.class)
public class CurrencySelectJobTest {

    /**
     * The name TextView is the second child of the row's first child, a LinearLayout; a change in
     * the row layout breaks this cast chain.
     */
    private static TextView name(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 720, 1280);
        ViewGroup row = (ViewGroup) list.getLayoutManager().findViewByPosition(position);
        return (TextView) ((LinearLayout) row.getChildAt(0)).getChildAt(1);
    }

    @Test
    public void aTappedCoinReachesTheCallerWithItsIndex() {
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // The false passed here is just the constructor's boolean argument.
        CurrencySelectBottomDialog picker = new CurrencySelectBottomDialog(activity, false);
        picker.setWalletTitle("Pick a coin");
        picker.setSearchText("BTC");
        // A one-element array lets the lambda count callbacks.
        int[] calls = {0};
        picker.setCallback(args -> calls[0]++);
        ArrayList<CoinData> coins = new ArrayList<>(Arrays.asList(
                new CoinData("USDT", "", null), new CoinData("BTC", "", "0.5"), new CoinData("ETH", "", null)));
        // updateList returns the sheet, and that sheet is the one that must be shown and checked.
        BottomSheet sheet = picker.updateList(coins, true);
        sheet.show();
        shadowOf(Looper.getMainLooper()).idle();

        View root = sheet.getWindow().getDecorView();
        assertEquals("Pick a coin", ((TextView) root.findViewById(R.id.titleView)).getText().toString());
        RecyclerView list = root.findViewById(R.id.recyclerView);
        // All three coins are listed even with the search text set to BTC.
        assertEquals(3, list.getAdapter().getItemCount());
        // the current coin stands out from the others
        assertNotEquals(name(list, 0).getCurrentTextColor(), name(list, 1).getCurrentTextColor());

        ((View) name(list, 2).getParent().getParent()).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, calls[0]);
        // Index 2 is the third coin given, ETH.
        assertEquals(2, picker.getSelectedIndex());
        assertEquals("ETH", picker.getSelectedItem().getCoin_name());

        picker.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(sheet.isShowing());
    }
}
