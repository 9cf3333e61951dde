/*
 * Declares the views of an address row and the two variables the row needs, and leaves both
 * setters abstract. The getters return whatever was stored last, or null before any set.
 */
package io.dalberia.app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import org.normebex.ui.wallet.viewModel.CurrencyItemViewModel;
import org.normebex.ui.wallet.viewModel.SelectAddressViewModel;

/**
 * Binding of item_select_address.xml: one saved address in the picker, its title, subtitle and the
 * mark of the chosen one.
 */
public abstract class AddressItemBinding extends ViewDataBinding {
    @NonNull
    public final TextView addressTitle;
    @NonNull
    public final TextView addressSubtitle;
    @NonNull
    public final ImageView addressCheck;
    /**
     * mItem describes the row and mViewModel is the picker the row reports to; both stay null
     * until their setters run.
     */
    @Bindable
    protected CurrencyItemViewModel mItem;
    @Bindable
    protected SelectAddressViewModel mViewModel;

    /**
     * The views arrive already found by the caller and are stored without any check.
     */
    protected AddressItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
            TextView addressTitle, TextView addressSubtitle, ImageView addressCheck) {
        super(_bindingComponent, _root, _localFieldCount);
        this.addressTitle = addressTitle;
        this.addressSubtitle = addressSubtitle;
        this.addressCheck = addressCheck;
    }

    public abstract void setItem(@Nullable CurrencyItemViewModel item);

    public abstract void setViewModel(@Nullable SelectAddressViewModel viewModel);

    @Nullable
    public CurrencyItemViewModel getItem() {
        return mItem;
    }

    @Nullable
    public SelectAddressViewModel getViewModel() {
        return mViewModel;
    }
}
