/*
 * Declares the three views of the buyable-coin layout and the WalletResources variable, and leaves
 * setResources to a subclass.
 */
package io.dalberia.app.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import org.normebex.ui.components.BackupImageView;
import org.normebex.ui.walletactivities.DigitalWalletActivity.WalletResources;

/** Base of the binding of buy_coin_asset.xml: one buyable coin, its card (F), note (H) and icon (I). */
public abstract class BuyCoinAssetBinding extends ViewDataBinding {
    @NonNull
    public final View F;
    @NonNull
    public final TextView H;
    @NonNull
    public final BackupImageView I;

    /**
     * Null until setResources runs; getResources returns it unchanged.
     */
    @Bindable
    protected WalletResources resources;

    /**
     * The three views are stored in the order of the parameters and never replaced.
     */
    protected BuyCoinAssetBinding(Object _bindingComponent, View _root, int _localFieldCount,
            View F, TextView H, BackupImageView I) {
        super(_bindingComponent, _root, _localFieldCount);
        this.F = F;
        this.H = H;
        this.I = I;
    }

    public abstract void setResources(@Nullable WalletResources resources);

    @Nullable
    public WalletResources getResources() {
        return resources;
    }
}
