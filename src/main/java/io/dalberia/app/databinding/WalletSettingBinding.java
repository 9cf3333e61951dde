package io.dalberia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import org.normebex.ui.myviews.DotCounterView;
import org.normebex.ui.wallet.WalletSettingActivity.ThemeResources;
import org.normebex.ui.wallet.viewModel.WalletSettingViewModel;

import x260ky.m720gs.a2m0t.wz00h.R;

public abstract class WalletSettingBinding extends ViewDataBinding {

    @NonNull
    public final DotCounterView dotCounter;

    @Bindable
    protected ThemeResources profile;
    @Bindable
    protected WalletSettingViewModel viewModel;

    protected WalletSettingBinding(Object bindingComponent, View root, int localFieldCount,
                                     DotCounterView dotC) {
        // localFieldCount is the number of observable fields the subclass registers with the base
        // class.
        super(bindingComponent, root, localFieldCount);
        this.dotCounter = dotC;
    }

    public abstract void setProfile(@Nullable ThemeResources profile);

    public abstract void setViewModel(@Nullable WalletSettingViewModel viewModel);

    @Nullable
    public ThemeResources getProfile() {
        return profile;
    }

    @Nullable
    public WalletSettingViewModel getViewModel() {
        return viewModel;
    }

    /**
     * Inflate a new view binding instance from the provided layoutInflater.
     *
     * @param inflater The layout inflater to use.
     * @return - static instance of a view binding.
     */
    @NonNull
    public static WalletSettingBinding inflate(@NonNull LayoutInflater inflater) {
        // Uses DataBindingUtil's default component, which is null unless the app has set one.
        return WalletSettingBinding.inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    /**
     * Inflate a new view binding instance from the provided layoutInflater.
     *
     * @param inflater The layout inflater to use.
     * @param parent The view parent.
     * @param attachToParent True if the inflated layout should be attached to the parent.
     * @return - static instance of a view binding.
     */
    @NonNull
    public static WalletSettingBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        return WalletSettingBinding.inflate(inflater, parent, attachToParent, DataBindingUtil.getDefaultComponent());
    }

    /**
     * Inflate a new view binding instance from the provided layoutInflater.
     *
     * @param inflater The layout inflater to use.
     * @param parent The view parent.
     * @param attachToParent True if the inflated layout should be attached to the parent.
     * @param component The DataBindingComponent or null.
     * @return - static instance of a view binding.
     */
    @NonNull
    @Deprecated
    public static WalletSettingBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent, @Nullable Object component) {
        // Attaching follows attachToParent inside the library call, and the binding returned is
        // for the layout's own root.
        return ViewDataBinding.<WalletSettingBinding>inflateInternal(inflater, R.layout.activity_wallet_setting, parent, attachToParent, component);
    }

    /**
     * Inflate a new view binding instance from the provided layoutInflater.
     *
     * @param inflater The layout inflater to use.
     * @param component The DataBindingComponent or null.
     * @return - static instance of a view binding.
     */
    @NonNull
    @Deprecated
    public static WalletSettingBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // With no parent, the root gets no layout params from a container and is not attached.
        return ViewDataBinding.<WalletSettingBinding>inflateInternal(inflater, R.layout.activity_wallet_setting, null, false, component);
    }

    /**
     * Bind existing layout.
     *
     * @param rootView The view of the existing layout.
     * @return - static instance of a view binding.
     */
    public static WalletSettingBinding bind(@NonNull View rootView) {
        // Unlike inflate, this is not marked @NonNull.
        return WalletSettingBinding.bind(rootView, DataBindingUtil.getDefaultComponent());
    }

    /**
     * Bind existing layout.
     *
     * @param rootView The view of the existing layout.
     * @param component The DataBindingComponent or null.
     * @return - static instance of a view binding.
     */
    @Deprecated
    public static WalletSettingBinding bind(@NonNull View rootView, @Nullable Object component) {
        // rootView must come from activity_wallet_setting for the library to produce a
        // WalletSettingBinding for this cast.
        return (WalletSettingBinding) ViewDataBinding.bind(component, rootView, R.layout.activity_wallet_setting);
    }
}
