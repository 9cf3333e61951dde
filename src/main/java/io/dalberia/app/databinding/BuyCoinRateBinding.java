/*
 * Declares the base binding for the buy_coin_rate layout, whose only bindable variable, vm, is
 * typed as plain Object. Each static inflate or bind overload without a component delegates to its
 * deprecated twin with DataBindingUtil.getDefaultComponent(). That twin then calls
 * ViewDataBinding.inflateInternal or bind with R.layout.buy_coin_rate.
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

import x260ky.m720gs.a2m0t.wz00h.R;

/**
 * Binding of buy_coin_rate.xml.
 */
public abstract class BuyCoinRateBinding extends ViewDataBinding {

    /**
     * Set through the subclass's setVm or through setVariable with id 32; no view reads it in
     * executeBindings.
     */
    @Bindable
    protected Object vm;

    /**
     * Stores no view references; it only passes its arguments to ViewDataBinding.
     */
    protected BuyCoinRateBinding(Object _bindingComponent, View _root, int _localFieldCount) {
        super(_bindingComponent, _root, _localFieldCount);
    }

    public abstract void setVm(@Nullable Object vm);

    @Nullable
    public Object getVm() {
        return vm;
    }

    @NonNull
    public static BuyCoinRateBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static BuyCoinRateBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot,
            @Nullable Object component) {
        return ViewDataBinding.<BuyCoinRateBinding>inflateInternal(inflater, R.layout.buy_coin_rate, root, attachToRoot, component);
    }

    @NonNull
    public static BuyCoinRateBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static BuyCoinRateBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // Inflates with no parent and never attaches, so the root element's layout params are not
        // resolved against a parent and the caller must add getRoot() itself.
        return ViewDataBinding.<BuyCoinRateBinding>inflateInternal(inflater, R.layout.buy_coin_rate, null, false, component);
    }

    /**
     * Same as the deprecated overload but with the default component, which is what most callers
     * need.
     */
    public static BuyCoinRateBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static BuyCoinRateBinding bind(@NonNull View view, @Nullable Object component) {
        // view must be the root of buy_coin_rate.
        return (BuyCoinRateBinding) bind(component, view, R.layout.buy_coin_rate);
    }
}
