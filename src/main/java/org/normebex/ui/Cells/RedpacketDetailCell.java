package org.normebex.ui.Cells;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.normebex.messenger.AndroidUtilities;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.components.LayoutHelper;

/**
 * One coin's line of the red packet history: the coin, how many packets, and their sum in the coin
 * or in USD (the display mode picks which comes first).
 */
public class RedpacketDetailCell extends LinearLayout {

    private final TextView coinView;
    private final TextView countView;
    private final TextView amountView;

    public RedpacketDetailCell(Context context, int currentAccount) {
        super(context);
        setOrientation(HORIZONTAL);
        setPadding(AndroidUtilities.dp(20), 0, AndroidUtilities.dp(20), 0);
        coinView = text(context, Gravity.LEFT);
        countView = text(context, Gravity.CENTER);
        amountView = text(context, Gravity.RIGHT);
        addView(coinView, LayoutHelper.createLinear(0, 40, 1f));
        addView(countView, LayoutHelper.createLinear(0, 40, 1f));
        addView(amountView, LayoutHelper.createLinear(0, 40, 1f));
    }

    private static TextView text(Context context, int gravity) {
        TextView view = new TextView(context);
        view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        view.setTextColor(Theme.getColor("windowBackgroundWhiteBlackText"));
        view.setGravity(gravity | Gravity.CENTER_VERTICAL);
        return view;
    }

    /** Clears the row before a recycled cell is bound again. */
    public void reset() {
        coinView.setText("");
        countView.setText("");
        amountView.setText("");
    }

    /** displayMode 1 shows the sum in the coin, any other in USD. */
    public void bind(int displayMode, String coin, int count, String amount, String usd) {
        coinView.setText(coin);
        countView.setText(String.valueOf(count));
        amountView.setText(displayMode == 1 ? amount : usd);
    }
}
