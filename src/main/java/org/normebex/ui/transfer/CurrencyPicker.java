/*
 * Builds a fixed vertical list of coin rows for a red packet. The constructor creates one TextView
 * per coin once and never adds or removes rows; bindRows then fills the text and colour of every
 * row by index. Child i therefore always stands for coins.get(i), which is why a row's click hands
 * back its index rather than the coin. A new selection only rebinds the existing rows.
 */
package org.normebex.ui.transfer;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.normebex.messenger.AndroidUtilities;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.wallet.model.CoinModel;

import java.util.List;

/**
 * The coins a red packet may be sent in, one row each with the coin and its balance; the selected
 * coin's row is marked, and a tap tells the listener the row's index.
 */
public class CurrencyPicker extends LinearLayout {

    public interface OnItemSelectedListener {
        void onItemSelected(int index);
    }

    private final List<CoinModel.CoinItem> coins;
    private CoinModel.CoinItem selected;
    private OnItemSelectedListener listener;

    public CurrencyPicker(Context context, List<CoinModel.CoinItem> coins, CoinModel.CoinItem selected) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(Theme.getColor(Theme.key_dialogBackground));
        this.coins = coins;
        this.selected = selected;
        for (int i = 0; i < coins.size(); i++) {
            // Java lambdas can only capture effectively final locals, so each row keeps its own
            // copy of the loop index.
            final int index = i;
            TextView row = new TextView(context);
            row.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(AndroidUtilities.dp(20), 0, AndroidUtilities.dp(20), 0);
            row.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onItemSelected(index);
                }
            });
            addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, AndroidUtilities.dp(50)));
        }
        bindRows();
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    public void setSelectedCoin(CoinModel.CoinItem coin) {
        selected = coin;
        bindRows();
    }

    private void bindRows() {
        for (int i = 0; i < coins.size(); i++) {
            CoinModel.CoinItem coin = coins.get(i);
            // Relies on child i being the row made for coin i; the cast holds only while no other
            // child is added to this layout.
            TextView row = (TextView) getChildAt(i);
            row.setText(coin.getCOIN_TYPE() + "  " + (coin.getBalance() == null ? "" : coin.getBalance()));
            // Unlike CoinAdapter, the match is by COIN_TYPE alone: with no selection, or for a
            // coin without a type, no row is marked.
            boolean chosen = selected != null && coin.getCOIN_TYPE() != null && coin.getCOIN_TYPE().equals(selected.getCOIN_TYPE());
            row.setTextColor(Theme.getColor(chosen ? Theme.KEY_ACCENT : Theme.key_primaryText));
        }
    }
}
