/*
 * Declares the views and the three variables of the my-asset layout and leaves how the variables
 * are applied to the implementing class. The constructor finds each view by id in the root and
 * binds the included list layout as its own binding. Each getter returns what its setter last
 * stored, which is null until the setter is called.
 */
package io.dalberia.app.databinding;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import org.normebex.ui.wallet.viewModel.AssetListViewModel;
import org.normebex.ui.wallet.viewModel.AssetViewModel2;
import org.normebex.ui.walletactivities.DigitalWalletActivity;

import x260ky.m720gs.a2m0t.wz00h.R;

/** Base of the binding of activity_my_asset.xml: the total of the user's assets over their list. */
public abstract class ActivityMyAssetBinding extends ViewDataBinding {
    @NonNull
    public final TextView totalAssetsTitle;
    @NonNull
    public final TextView totalBalance;
    @NonNull
    public final TextView totalCurrency;
    @NonNull
    public final CheckBox hideBalance;
    /**
     * The included list layout as a separate binding, which gives access to its views, such as the
     * recycler view the implementation fills.
     */
    @NonNull
    public final MyAssetListBinding includedLayout;

    /**
     * Supplies the title text; the two view models supply the live values and the list.
     */
    @Bindable
    protected DigitalWalletActivity.WalletResources profile;
    @Bindable
    protected AssetListViewModel assetListViewModel;
    @Bindable
    protected AssetViewModel2 assetViewModel;

    /**
     * _localFieldCount is the number of observable slots the implementing class will register.
     */
    protected ActivityMyAssetBinding(Object _bindingComponent, View _root, int _localFieldCount) {
        super(_bindingComponent, _root, _localFieldCount);
        this.totalAssetsTitle = _root.findViewById(R.id.totalAssetsTitle);
        this.totalBalance = _root.findViewById(R.id.totalBalance);
        this.totalCurrency = _root.findViewById(R.id.totalCurrency);
        this.hideBalance = _root.findViewById(R.id.hideBalance);
        // The included layout is bound once here, so its binding lasts as long as this one.
        this.includedLayout = MyAssetListBinding.bind(_root.findViewById(R.id.includedLayout));
    }

    public abstract void setProfile(@Nullable DigitalWalletActivity.WalletResources profile);

    public abstract void setAssetListViewModel(@Nullable AssetListViewModel assetListViewModel);

    public abstract void setAssetViewModel(@Nullable AssetViewModel2 assetViewModel);

    @Nullable
    public DigitalWalletActivity.WalletResources getProfile() {
        return profile;
    }

    @Nullable
    public AssetListViewModel getAssetListViewModel() {
        return assetListViewModel;
    }

    @Nullable
    public AssetViewModel2 getAssetViewModel() {
        return assetViewModel;
    }
}
