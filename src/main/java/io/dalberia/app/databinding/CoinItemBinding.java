/*
 * Declares the base binding for a selectable coin row. The subclass passes in the coin name text
 * and colour bar. The constructor itself looks up the icon, name and balance views by id under the
 * root. Two bindable variables hold the row's WalletModel.CoinInfo and its
 * CheckableClickItemViewModel behind abstract setters. inflate goes through
 * DataBindingUtil.inflate with item_buyable_coin_type.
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

import org.normebex.ui.wallet.model.WalletModel;
import org.normebex.ui.wallet.viewModel.CheckableClickItemViewModel;

import x260ky.m720gs.a2m0t.wz00h.R;

/**
 * Abstract binding for item_buyable_coin_type, one selectable coin row: the coin's name and its
 * color bar, bound to the coin and to the row's checkable view model.
 */
public abstract class CoinItemBinding extends ViewDataBinding {

    /**
     * The coin this row shows; only the concrete binding decides how it reaches the views.
     */
    @Bindable
    protected WalletModel.CoinInfo coin;
    /**
     * The row's checkable click model, stored beside the coin and returned unchanged by
     * getViewModel.
     */
    @Bindable
    protected CheckableClickItemViewModel viewModel;
    @NonNull
    public final TextView coinTextView;
    @NonNull
    public final View coinColorView;
    /** The coin's icon, name and balance, as the password red packet's coin sheet fills them. */
    @NonNull
    public final org.normebex.ui.components.BackupImageView iconView;
    @NonNull
    public final TextView nameView;
    @NonNull
    public final TextView balanceView;

    /**
     * coinTextView and coinColorView come from the caller, while the other three are found with
     * findViewById, so an id this layout lacks leaves its field null.
     */
    protected CoinItemBinding(Object _bindingComponent, View _root, int _localFieldCount, TextView coinTextView, View coinColorView) {
        super(_bindingComponent, _root, _localFieldCount);
        this.coinTextView = coinTextView;
        this.coinColorView = coinColorView;
        this.iconView = _root.findViewById(R.id.iconView);
        this.nameView = _root.findViewById(R.id.nameView);
        this.balanceView = _root.findViewById(R.id.balanceView);
    }

    public abstract void setCoin(@Nullable WalletModel.CoinInfo coin);

    @Nullable
    public WalletModel.CoinInfo getCoin() {
        return coin;
    }

    public abstract void setViewModel(@Nullable CheckableClickItemViewModel viewModel);

    @Nullable
    public CheckableClickItemViewModel getViewModel() {
        return viewModel;
    }

    @NonNull
    public static CoinItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // DataBindingUtil.inflate creates the concrete binding for this layout id and returns it
        // typed as CoinItemBinding; root and attachToRoot are passed through unchanged.
        return DataBindingUtil.inflate(inflater, R.layout.item_buyable_coin_type, root, attachToRoot);
    }
}
