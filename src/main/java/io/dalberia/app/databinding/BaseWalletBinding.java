/*
 * Holds the views of the followed-coins list as final fields and keeps the profile and viewModel
 * variables, which subclasses store through the abstract setters. The getters hand back whatever
 * was stored last, or null before any set.
 */
package io.dalberia.app.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import org.normebex.ui.wallet.viewModel.WalletListViewModel;
import org.normebex.ui.walletactivities.DigitalWalletActivity;

/**
 * Base of the binding of base_wallet.xml (the wallet home's followed-coins list): its views and
 * the two variables, profile and viewModel, whose setters the implementation writes.
 */
public abstract class BaseWalletBinding extends ViewDataBinding {
    @NonNull
    public final View divider;
    @NonNull
    public final View moreLayout;
    @NonNull
    public final RecyclerView recyclerView;
    @NonNull
    public final AppCompatImageView moreIcon;
    @NonNull
    public final View addFocusLayout;
    @NonNull
    public final TextView moreText;

    @Bindable
    protected DigitalWalletActivity.WalletResources profile;
    @Bindable
    protected WalletListViewModel viewModel;

    /**
     * The views are assigned in the order of the parameters and never replaced, so a caller must
     * pass them in exactly this order.
     */
    protected BaseWalletBinding(Object _bindingComponent, View _root, int _localFieldCount,
            View divider, View moreLayout, RecyclerView recyclerView, AppCompatImageView moreIcon,
            View addFocusLayout, TextView moreText) {
        super(_bindingComponent, _root, _localFieldCount);
        this.divider = divider;
        this.moreLayout = moreLayout;
        this.recyclerView = recyclerView;
        this.moreIcon = moreIcon;
        this.addFocusLayout = addFocusLayout;
        this.moreText = moreText;
    }

    public abstract void setProfile(@Nullable DigitalWalletActivity.WalletResources profile);

    public abstract void setViewModel(@Nullable WalletListViewModel viewModel);

    @Nullable
    public DigitalWalletActivity.WalletResources getProfile() {
        return profile;
    }

    /**
     * Returns the stored reference itself; no copy is made.
     */
    @Nullable
    public WalletListViewModel getViewModel() {
        return viewModel;
    }
}
