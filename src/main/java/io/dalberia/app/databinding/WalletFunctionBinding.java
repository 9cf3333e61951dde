/*
 * Declares the data-binding type for the wallet_function layout, carrying an OtcControlsViewModel
 * and a WalletResources profile as @Bindable state but no view fields. Every bind and inflate
 * overload resolves to the library's bind or inflateInternal with that layout id and casts the
 * result. The overloads without a component use DataBindingUtil's default. Both setters are
 * abstract, so how a model or profile reaches the views is left to the subclass, while the getters
 * only return the protected fields.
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

import org.normebex.ui.walletactivities.DigitalWalletActivity;
import org.normebex.ui.wallet.viewModel.OtcControlsViewModel;

import x260ky.m720gs.a2m0t.wz00h.R;

public abstract class WalletFunctionBinding extends ViewDataBinding {

    @Bindable
    protected OtcControlsViewModel viewModel;

    @Bindable
    protected DigitalWalletActivity.WalletResources profile;

    /**
     * Passes only the observable slot count to the base class, as this type keeps no view
     * references.
     */
    protected WalletFunctionBinding(Object _bindingComponent, View _root, int _localFieldCount) {
        super(_bindingComponent, _root, _localFieldCount);
    }

    public static WalletFunctionBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static WalletFunctionBinding bind(@NonNull View view, @Nullable Object component) {
        return (WalletFunctionBinding)bind(component, view, R.layout.wallet_function);
    }

    @NonNull
    public static WalletFunctionBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static WalletFunctionBinding inflate(@NonNull LayoutInflater inflater,
                                                @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static WalletFunctionBinding inflate(@NonNull LayoutInflater inflater,
                                                @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return (WalletFunctionBinding)inflateInternal(inflater, R.layout.wallet_function, root, attachToRoot, component);
    }

    @Deprecated
    @NonNull
    public static WalletFunctionBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // Equivalent to the four-argument form with a null root and no attaching.
        return (WalletFunctionBinding)inflateInternal(inflater, R.layout.wallet_function, null, false, component);
    }

    public abstract void setProfile(@Nullable DigitalWalletActivity.WalletResources profile);

    /**
     * Returns null until a profile has been stored in the field.
     */
    @Nullable
    public DigitalWalletActivity.WalletResources getProfile() {
        return profile;
    }

    @Nullable
    public OtcControlsViewModel getViewModel() {
        return viewModel;
    }

    public abstract void setViewModel(@Nullable OtcControlsViewModel viewModel);

}
