package io.dalberia.app.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import org.normebex.ui.wallet.viewModel.AssetItemViewModel2;
import org.normebex.ui.wallet.viewModel.AssetViewModel2;
import org.normebex.ui.walletactivities.DigitalWalletActivity;

import x260ky.m720gs.a2m0t.wz00h.R;

/** Base of the binding of item_asset.xml: one coin the user holds, with its amount and fiat value. */
public abstract class ItemAssetBinding extends ViewDataBinding {
    @NonNull
    public final TextView assetCoinType;
    @NonNull
    public final TextView assetName;
    @NonNull
    public final TextView assetBalance;
    @NonNull
    public final TextView assetFiat;

    @Bindable
    protected AssetItemViewModel2 item;
    /**
     * Supplies the text colour the subclass applies.
     */
    @Bindable
    protected DigitalWalletActivity.WalletResources resources;
    @Bindable
    protected AssetViewModel2 viewModel;

    /**
     * Each view is looked up under _root by its id. _localFieldCount sets how many observable
     * fields the subclass may register.
     */
    protected ItemAssetBinding(Object _bindingComponent, View _root, int _localFieldCount) {
        super(_bindingComponent, _root, _localFieldCount);
        this.assetCoinType = _root.findViewById(R.id.assetCoinType);
        this.assetName = _root.findViewById(R.id.assetName);
        this.assetBalance = _root.findViewById(R.id.assetBalance);
        this.assetFiat = _root.findViewById(R.id.assetFiat);
    }

    public abstract void setItem(@Nullable AssetItemViewModel2 item);

    public abstract void setResources(@Nullable DigitalWalletActivity.WalletResources resources);

    public abstract void setViewModel(@Nullable AssetViewModel2 viewModel);

    /**
     * The getters return the last value stored by the matching setter, or null before any.
     */
    @Nullable
    public AssetItemViewModel2 getItem() {
        return item;
    }

    @Nullable
    public DigitalWalletActivity.WalletResources getResources() {
        return resources;
    }

    @Nullable
    public AssetViewModel2 getViewModel() {
        return viewModel;
    }
}
