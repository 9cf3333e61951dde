/*
 * Checks that CoinTypeDialog lists the pay types it is given, passes the tapped one to its
 * listener and closes itself. Two types are built with the helper, the dialog is shown, and its
 * list is measured and laid out so its rows exist before one is clicked.
 */
package org.normebex.ui.wallet.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.normebex.ui.LaunchActivity;
import org.normebex.ui.wallet.adapter.BuyCoinPayType;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import x260ky.m720gs.a2m0t.wz00h.R;

/** The buy-coin pay-type dialog: it lists the pay types and reports the one tapped, then closes. */
@RunWith(RobolectricTestRunner.class)
public class CoinTypeDialogJobTest {

    /**
     * Only the name, set in three name slots, and the selected flag vary; every other constructor
     * argument is the same for each type.
     */
    private static BuyCoinPayType type(String name, boolean selected) {
        return new BuyCoinPayType("", "", "", 0, name, name, name, "", 1, selected, 1f, "1", "USDT", "$", "", new ArrayList<>());
    }

    @Test
    public void aTappedPayTypeReachesTheListenerAndTheDialogCloses() {
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        ArrayList<BuyCoinPayType> types = new ArrayList<>();
        types.add(type("Bank card", true));
        types.add(type("Alipay", false));
        CoinTypeDialog dialog = new CoinTypeDialog(activity, types);
        // The lambda cannot assign a local variable, so the pick is kept in a one-slot array.
        BuyCoinPayType[] picked = new BuyCoinPayType[1];
        dialog.setListener(payType -> picked[0] = payType);
        dialog.show();
        // Idling the main looper runs the work that show() posts, so the dialog's views exist
        // before they are read.
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView list = dialog.getWindow().getDecorView().findViewById(R.id.payTypeList);
        // Rows are only created by measure and layout; the 720 by 1280 size fits both rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 720, 1280);
        assertEquals(2, list.getChildCount());
        // Each row is itself a TextView, so the child can be cast and its text read directly.
        TextView alipay = (TextView) list.getChildAt(1);
        assertEquals("Alipay", alipay.getText().toString());

        alipay.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Alipay", picked[0].getName());
        // The tap both reports the pick and dismisses the dialog.
        assertFalse(dialog.isShowing());
    }
}
