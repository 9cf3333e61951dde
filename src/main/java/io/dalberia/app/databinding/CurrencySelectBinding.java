/*
 * Declares the data-binding base for currency_select, holding its title, list and progress views
 * plus a bindable CurrencyPickerViewModel that a subclass pushes into those views. Callers create
 * it with inflate and then call setViewModel; the subclass's executeBindings does the actual view
 * updates.
 */
package io.dalberia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import org.normebex.ui.wallet.viewModel.CurrencyPickerViewModel;

import x260ky.m720gs.a2m0t.wz00h.R;

/** Base of the binding of currency_select.xml: a picker sheet's title, its list and its progress. */
public abstract class CurrencySelectBinding extends ViewDataBinding {
    @NonNull
    public final TextView titleView;
    @NonNull
    public final RecyclerView recyclerView;
    @NonNull
    public final View progressView;

    /**
     * getViewModel returns this field as stored, which is null until a model has been set.
     */
    @Bindable
    protected CurrencyPickerViewModel viewModel;

    protected CurrencySelectBinding(Object _bindingComponent, View _root, int _localFieldCount,
            TextView titleView, RecyclerView recyclerView, View progressView) {
        super(_bindingComponent, _root, _localFieldCount);
        this.titleView = titleView;
        this.recyclerView = recyclerView;
        this.progressView = progressView;
    }

    public abstract void setViewModel(@Nullable CurrencyPickerViewModel viewModel);

    @Nullable
    public CurrencyPickerViewModel getViewModel() {
        return viewModel;
    }

    @NonNull
    public static CurrencySelectBinding inflate(@NonNull LayoutInflater inflater) {
        // DataBindingUtil picks the binding class mapped to this layout id and inflates with no
        // parent, so the root carries no parent layout params.
        return DataBindingUtil.inflate(inflater, R.layout.currency_select, null, false);
    }
}
