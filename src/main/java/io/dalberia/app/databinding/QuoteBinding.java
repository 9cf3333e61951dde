/*
 * Declares the views and bindable variables shared by both quote layouts and leaves the setters to
 * a subclass. The constructor finds views by id on the root, so whichever layout was inflated
 * decides which fields are set. The four variables are written only through the abstract setters
 * and read back through the getters.
 */
package io.dalberia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import org.normebex.ui.wallet.QuoteFragment;
import org.normebex.ui.wallet.adapter.QuoteItem;
import org.normebex.ui.wallet.viewModel.QuotesViewModel;

import x260ky.m720gs.a2m0t.wz00h.R;

/**
 * Binding of the market quotes in two shapes. The quote screen inflates it alone (quote.xml: the
 * four sort heads and the list: recyclerView, the sort views, trendDrawables and viewModel); the
 * list inflates it into its parent for each row (quote_item.xml: the quote's views, item, profile
 * and viewModel). The views of the other shape are null.
 */
public abstract class QuoteBinding extends ViewDataBinding {

    @Nullable
    public final RecyclerView recyclerView;
    @Nullable
    public final TextView sortSymbol;
    @Nullable
    public final TextView sortVolume;
    @Nullable
    public final TextView sortPrice;
    @Nullable
    public final TextView sortGain;
    @Nullable
    public final TextView quoteSymbol;
    @Nullable
    public final TextView quoteVolume;
    @Nullable
    public final TextView quotePrice;
    @Nullable
    public final TextView quoteAmount;
    @Nullable
    public final TextView quoteGain;

    /**
     * The variables are protected so the subclass can read them while binding; each holds whatever
     * the last setter call stored, null included.
     */
    @Bindable
    protected QuoteFragment.TrendDrawables trendDrawables;
    @Bindable
    protected QuoteFragment.TrendDrawables profile;
    @Bindable
    protected QuotesViewModel viewModel;
    @Bindable
    protected QuoteItem item;

    /**
     * findViewById also checks the root itself and returns null for an id the inflated layout
     * lacks, which lets one class serve both layouts; _localFieldCount is the number of observable
     * slots the subclass may register.
     */
    protected QuoteBinding(Object _bindingComponent, View _root, int _localFieldCount) {
        super(_bindingComponent, _root, _localFieldCount);
        this.recyclerView = _root.findViewById(R.id.recyclerView);
        this.sortSymbol = _root.findViewById(R.id.sortSymbol);
        this.sortVolume = _root.findViewById(R.id.sortVolume);
        this.sortPrice = _root.findViewById(R.id.sortPrice);
        this.sortGain = _root.findViewById(R.id.sortGain);
        this.quoteSymbol = _root.findViewById(R.id.quoteSymbol);
        this.quoteVolume = _root.findViewById(R.id.quoteVolume);
        this.quotePrice = _root.findViewById(R.id.quotePrice);
        this.quoteAmount = _root.findViewById(R.id.quoteAmount);
        this.quoteGain = _root.findViewById(R.id.quoteGain);
    }

    /**
     * Abstract, so the subclass decides how storing a variable leads to a rebind.
     */
    public abstract void setTrendDrawables(@Nullable QuoteFragment.TrendDrawables trendDrawables);

    public abstract void setProfile(@Nullable QuoteFragment.TrendDrawables profile);

    public abstract void setViewModel(@Nullable QuotesViewModel viewModel);

    public abstract void setItem(@Nullable QuoteItem item);

    /**
     * The getters do no work: each returns the last stored value, or null before any set.
     */
    @Nullable
    public QuoteFragment.TrendDrawables getTrendDrawables() {
        return trendDrawables;
    }

    @Nullable
    public QuoteFragment.TrendDrawables getProfile() {
        return profile;
    }

    @Nullable
    public QuotesViewModel getViewModel() {
        return viewModel;
    }

    @Nullable
    public QuoteItem getItem() {
        return item;
    }

    /** A row of the list (quote_item.xml). */
    @NonNull
    public static QuoteBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Choosing this overload by its three arguments selects the row layout; with attachToRoot
        // true the row is added to root, which must then be non-null.
        return ViewDataBinding.<QuoteBinding>inflateInternal(inflater, R.layout.quote_item, root, attachToRoot,
                DataBindingUtil.getDefaultComponent());
    }

    /** The quote screen (quote.xml). */
    @NonNull
    public static QuoteBinding inflate(@NonNull LayoutInflater inflater) {
        // There is no parent, so the screen's root gets no layout params from a container until
        // the caller adds it somewhere.
        return ViewDataBinding.<QuoteBinding>inflateInternal(inflater, R.layout.quote, null, false,
                DataBindingUtil.getDefaultComponent());
    }
}
