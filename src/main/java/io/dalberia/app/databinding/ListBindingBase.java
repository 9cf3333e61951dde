/*
 * Fixes the shape of the data binding for the address list: the list view reaches the constructor
 * already found, and each subclass implements one setter per view model field.
 */
package io.dalberia.app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import org.normebex.ui.wallet.viewModel.AddressListViewModel;
import org.normebex.ui.wallet.viewModel.SelectAddressViewModel;

/**
 * Binding of wallet_list.xml (a list of the user's saved addresses to pick one from): the list and
 * its two view models.
 */
public abstract class ListBindingBase extends ViewDataBinding {
    @NonNull
    public final RecyclerView recyclerView;
    @Bindable
    protected SelectAddressViewModel mViewModel;
    @Bindable
    protected AddressListViewModel mListViewModel;

    /**
     * _localFieldCount goes to ViewDataBinding, which sizes its table of observed local fields
     * from it.
     */
    protected ListBindingBase(Object _bindingComponent, View _root, int _localFieldCount, RecyclerView recyclerView) {
        super(_bindingComponent, _root, _localFieldCount);
        this.recyclerView = recyclerView;
    }

    public abstract void setViewModel(@Nullable SelectAddressViewModel viewModel);

    public abstract void setListViewModel(@Nullable AddressListViewModel listViewModel);
}
