/*
 * Keeps the my-asset views in step with the two view models and the resource holder. Each setter
 * stores its variable and marks everything dirty. executeBindings registers the four observable
 * fields in slots 0 to 3 and copies their values to the views, so a later change in any of them
 * triggers another full pass. Taps on the currency and on the hide mark go to whatever asset view
 * model is set at the time of the tap.
 */
package io.dalberia.app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import org.normebex.ui.wallet.viewModel.AssetListViewModel;
import org.normebex.ui.wallet.viewModel.AssetViewModel2;
import org.normebex.ui.walletactivities.DigitalWalletActivity;

/**
 * Binding of activity_my_asset.xml: the total and its currency (a tap on the currency runs the
 * view model's action, which on this screen changes the currency), the hide mark (a tap hides or
 * shows the total) and the list of the list view model's adapter. Local fields: 0 the total, 1 its
 * currency, 2 the hidden flag, 3 the adapter.
 */
public class ActivityMyAssetBindingImpl extends ActivityMyAssetBinding {

    /**
     * One flag covers every variable and field; it starts true so the first pass binds.
     */
    private boolean dirty = true;

    public ActivityMyAssetBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 4);
        totalCurrency.setOnClickListener(v -> {
            if (assetViewModel != null) {
                assetViewModel.onActionClicked();
            }
        });
        // The checked state that is shown is reset from isHidden on each pass, so the view model's
        // hidden field decides what the box shows.
        hideBalance.setClickable(true);
        hideBalance.setOnClickListener(v -> {
            if (assetViewModel != null) {
                assetViewModel.toggleHidden();
            }
        });
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void setProfile(@Nullable DigitalWalletActivity.WalletResources profile) {
        this.profile = profile;
        invalidateAll();
    }

    @Override
    public void setAssetListViewModel(@Nullable AssetListViewModel assetListViewModel) {
        this.assetListViewModel = assetListViewModel;
        invalidateAll();
    }

    @Override
    public void setAssetViewModel(@Nullable AssetViewModel2 assetViewModel) {
        this.assetViewModel = assetViewModel;
        invalidateAll();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirty = true;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return dirty;
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        synchronized (this) {
            dirty = true;
        }
        return true;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            dirty = false;
        }
        if (profile != null) {
            totalAssetsTitle.setText(profile.getTotalAssetsText());
        }
        // When a view model is null, the slot is registered with null, which removes its watcher,
        // so the fields of a view model that was replaced stop triggering rebinds.
        updateRegistration(0, assetViewModel != null ? assetViewModel.getBalanceText() : null);
        updateRegistration(1, assetViewModel != null ? assetViewModel.getCurrencyText() : null);
        updateRegistration(2, assetViewModel != null ? assetViewModel.isHidden() : null);
        updateRegistration(3, assetListViewModel != null ? assetListViewModel.getAdapter() : null);
        // With no asset view model, the total, the currency and the check state keep their last
        // values.
        if (assetViewModel != null) {
            totalBalance.setText(assetViewModel.getBalanceText().get());
            totalCurrency.setText(assetViewModel.getCurrencyText().get());
            hideBalance.setChecked(assetViewModel.isHidden().get());
        }
        // The adapter is set only when it differs from the current one, so passes that change only
        // the totals do not reset the list.
        if (assetListViewModel != null && includedLayout.recyclerView.getAdapter() != assetListViewModel.getAdapter().get()) {
            includedLayout.recyclerView.setAdapter(assetListViewModel.getAdapter().get());
        }
    }
}
