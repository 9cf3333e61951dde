/*
 * Drives both quote layouts from the four variables. The constructor wires the click listeners
 * once. Every setter call or change to a watched observable marks a single dirty flag and asks for
 * a rebind. executeBindings then reads the current variables, re-registers the two watched
 * observables and refreshes only the views that exist in the inflated layout.
 */
package io.dalberia.app.databinding;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableInt;

import org.normebex.ui.wallet.QuoteFragment;
import org.normebex.ui.wallet.adapter.QuoteItem;
import org.normebex.ui.wallet.model.Quote;
import org.normebex.ui.wallet.viewModel.QuotesViewModel;

import java.util.Locale;

/**
 * Binding of quote.xml and quote_item.xml. The screen: a tap on a head sorts by its column (1 name,
 * 2 volume, 3 price, 4 change) and each head shows the trend arrow of the view model's sort
 * direction; the list shows the view model's adapter. A row: the quote's symbol, volume, price,
 * amount and change, the change on the rising or the falling background; a tap opens the coin.
 * Local fields: 0 the sort direction, 1 the row's item.
 */
public class QuoteBindingImpl extends QuoteBinding {

    /**
     * A single flag stands for every variable, so any change redraws everything the layout has.
     */
    private boolean dirty = true;

    public QuoteBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 2);
        TextView[] heads = {sortSymbol, sortVolume, sortPrice, sortGain};
        for (int i = 0; i < heads.length; i++) {
            // column is a fresh local on each pass, so each listener keeps its own number: the
            // first head sends 1, the fourth sends 4.
            int column = i + 1;
            if (heads[i] != null) {
                heads[i].setOnClickListener(v -> {
                    // The listener reads viewModel at click time, so a view model set after
                    // construction is used, and a tap before one is set is ignored.
                    if (viewModel != null) {
                        viewModel.toggleSort(column);
                    }
                });
            }
        }
        // quoteSymbol exists only in the row layout, so only rows get the root tap listener.
        if (quoteSymbol != null) {
            root.setOnClickListener(v -> {
                if (viewModel != null && item != null) {
                    viewModel.openCoinDetail(item.getQuote());
                }
            });
        }
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void setTrendDrawables(@Nullable QuoteFragment.TrendDrawables trendDrawables) {
        this.trendDrawables = trendDrawables;
        invalidateAll();
    }

    @Override
    public void setProfile(@Nullable QuoteFragment.TrendDrawables profile) {
        this.profile = profile;
        invalidateAll();
    }

    @Override
    public void setViewModel(@Nullable QuotesViewModel viewModel) {
        this.viewModel = viewModel;
        invalidateAll();
    }

    @Override
    public void setItem(@Nullable QuoteItem item) {
        this.item = item;
        invalidateAll();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirty = true;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return dirty;
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        synchronized (this) {
            dirty = true;
        }
        // Returning true tells the library that the change needs a rebind.
        return true;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // The flag is cleared before binding, so a change that arrives while this runs sets it
            // again and gets its own pass.
            dirty = false;
        }
        // sortDirection is fetched only on the screen, where recyclerView exists; in a row it
        // stays null, and registering null in slot 0 drops any earlier watch.
        ObservableInt sortDirection = viewModel != null && recyclerView != null ? viewModel.getSortDirection() : null;
        updateRegistration(0, sortDirection);
        updateRegistration(1, item);
        // The adapter is set only when it differs, so rebinds that change only the sort arrows
        // leave the list's adapter in place.
        if (recyclerView != null && viewModel != null && recyclerView.getAdapter() != viewModel.getQuotesAdapter()) {
            recyclerView.setAdapter(viewModel.getQuotesAdapter());
        }
        if (sortDirection != null && trendDrawables != null) {
            TextView[] heads = {sortSymbol, sortVolume, sortPrice, sortGain};
            for (int i = 0; i < heads.length; i++) {
                // i + 1 matches the column numbers sent by the head listeners, so each head gets
                // the arrow for its own column and the current direction.
                heads[i].setCompoundDrawables(null, null, trendDrawables.getArrowDrawable(i + 1, sortDirection.get()), null);
            }
        }
        if (item != null && quoteSymbol != null) {
            Quote quote = item.getQuote();
            quoteSymbol.setText(quote.getSymbol());
            quoteVolume.setText(quote.getVol());
            quotePrice.setText(quote.getCurprice());
            quoteAmount.setText(quote.getAmount());
            // Locale.US keeps a dot as the decimal separator, and the sign is always printed:
            // 3.456 gives +3.46% and -1.2 gives -1.20%.
            quoteGain.setText(String.format(Locale.US, "%+.2f%%", quote.getGain()));
            if (profile != null) {
                // A gain of exactly 0 counts as rising and gets the quote background; when profile
                // is null the background is left as it was.
                Drawable background = quote.getGain() >= 0 ? profile.getQuoteBackground() : profile.getInvertedBackground();
                quoteGain.setBackground(background);
            }
        }
    }
}
