package io.dalberia.app.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import org.normebex.ui.wallet.viewModel.CoinItemViewModel;
import org.normebex.ui.wallet.viewModel.CurrencyPickerViewModel;

/**
 * Abstract binding for coin_item, one coin of the currency picker: its border and name views, the
 * coin's item view model and the picker view model that a tap goes to.
 */
public abstract class BaseCoinItemBinding extends ViewDataBinding {

    @NonNull
    public final View borderView;
    @NonNull
    public final TextView coinNameView;
    @Bindable
    protected CoinItemViewModel itemViewModel;
    @Bindable
    protected CurrencyPickerViewModel viewModel;

    protected BaseCoinItemBinding(Object _bindingComponent, View _root, int _localFieldCount, View borderView,
            TextView coinNameView) {
        super(_bindingComponent, _root, _localFieldCount);
        this.borderView = borderView;
        this.coinNameView = coinNameView;
    }

    public abstract void setItemViewModel(@Nullable CoinItemViewModel itemViewModel);

    @Nullable
    public CoinItemViewModel getItemViewModel() {
        return itemViewModel;
    }

    public abstract void setViewModel(@Nullable CurrencyPickerViewModel viewModel);

    @Nullable
    public CurrencyPickerViewModel getViewModel() {
        return viewModel;
    }
}
