/*
 * Abstract binding for the item_pay_type_icon layout. It exposes no views, only two bindable
 * variables: a PayTypeAdapter and a BuyCoinViewModel2. The static bind and inflate overloads fill
 * in the default DataBindingComponent and cast what ViewDataBinding returns. The returned object
 * is a subclass that implements the two setters.
 */
package io.dalberia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import org.normebex.ui.wallet.adapter.PayTypeAdapter;
import org.normebex.ui.wallet.viewModel.BuyCoinViewModel2;

import x260ky.m720gs.a2m0t.wz00h.R;

public abstract class ItemPayTypeIconBinding extends ViewDataBinding  {

    /**
     * Returned by getAdapter and null until the subclass setter stores a value.
     */
    @Bindable
    protected PayTypeAdapter mAdapter;
    @Bindable
    protected BuyCoinViewModel2 mViewModel;

    /**
     * No child views are passed or stored; _localFieldCount is handed to ViewDataBinding
     * unchanged.
     */
    protected ItemPayTypeIconBinding(Object _bindingComponent, View _root, int _localFieldCount) {
        super(_bindingComponent, _root, _localFieldCount);
    }

    public abstract void setAdapter(@Nullable PayTypeAdapter adapter);

    @Nullable
    public PayTypeAdapter getAdapter() {
        return mAdapter;
    }

    public abstract void setViewModel(@Nullable BuyCoinViewModel2 viewModel);

    @Nullable
    public BuyCoinViewModel2 getViewModel() {
        return mViewModel;
    }

    /**
     * Uses DataBindingUtil's default component, which is null unless the app set one.
     */
    public static ItemPayTypeIconBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    /**
     * Receives the DataBindingComponent instance as type Object.
     */
    @Deprecated
    public static ItemPayTypeIconBinding bind(@NonNull View view_, @Nullable Object component) {
        // Binds an existing view tree instead of inflating one; the cast expects the binding for
        // item_pay_type_icon.
        return (ItemPayTypeIconBinding)ViewDataBinding.bind(component, view_, R.layout.item_pay_type_icon);
    }

    @NonNull
    public static ItemPayTypeIconBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ItemPayTypeIconBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    /**
     * Receives the DataBindingComponent instance as type Object.
     */
    @Deprecated
    @NonNull
    public static ItemPayTypeIconBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // Every inflate overload ends either here or in the next method, both with the same
        // layout.
        return (ItemPayTypeIconBinding)ViewDataBinding.inflateInternal(inflater, R.layout.item_pay_type_icon, root, attachToRoot, component);
    }

    /**
     * Receives the DataBindingComponent instance as type Object.
     */
    @Deprecated
    @NonNull
    public static ItemPayTypeIconBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // Null root and false attach, so the view is inflated detached.
        return (ItemPayTypeIconBinding)ViewDataBinding.inflateInternal(inflater, R.layout.item_pay_type_icon, null, false, component);
    }

}
