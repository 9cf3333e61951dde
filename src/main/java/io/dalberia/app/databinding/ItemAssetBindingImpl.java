/*
 * Shows one asset row from an AssetItemViewModel2 and opens its detail on tap. Every setter and
 * every observed field change sets one dirty flag and schedules a rebind. executeBindings
 * subscribes to the item's four text fields and copies them into the views, then applies the
 * colour from resources. The view model is used only by the click, which passes it the item's coin
 * data.
 */
package io.dalberia.app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import org.normebex.ui.wallet.viewModel.AssetItemViewModel2;
import org.normebex.ui.wallet.viewModel.AssetViewModel2;
import org.normebex.ui.walletactivities.DigitalWalletActivity;

/** Binding of item_asset.xml: the coin, its name, amount and fiat value; a tap opens the coin's page. */
public class ItemAssetBindingImpl extends ItemAssetBinding {

    private boolean dirty = true;

    public ItemAssetBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Four slots, one for each of the item's observable texts.
        super(bindingComponent, root, 4);
        root.setOnClickListener(v -> {
            // Both the view model and the item must be set; otherwise the tap is ignored.
            if (viewModel != null && item != null) {
                viewModel.openAssetDetail(item.getCoinData());
            }
        });
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void setItem(@Nullable AssetItemViewModel2 item) {
        this.item = item;
        invalidateAll();
    }

    @Override
    public void setResources(@Nullable DigitalWalletActivity.WalletResources resources) {
        this.resources = resources;
        invalidateAll();
    }

    @Override
    public void setViewModel(@Nullable AssetViewModel2 viewModel) {
        this.viewModel = viewModel;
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
            // Cleared before binding, so a field change during this pass raises the flag again.
            dirty = false;
        }
        // Item and resources are handled independently: a missing item leaves the texts as they
        // were, while colours can still be applied.
        if (item != null) {
            updateRegistration(0, item.getCoinTypeText());
            updateRegistration(1, item.getNameText());
            updateRegistration(2, item.getBalanceText());
            updateRegistration(3, item.getFiatText());
            assetCoinType.setText(item.getCoinTypeText().get());
            assetName.setText(item.getNameText().get());
            assetBalance.setText(item.getBalanceText().get());
            assetFiat.setText(item.getFiatText().get());
        }
        if (resources != null) {
            // Only the coin type and the balance take the asset colour; name and fiat are not
            // recoloured here.
            assetCoinType.setTextColor(resources.getAssetTextColor());
            assetBalance.setTextColor(resources.getAssetTextColor());
        }
    }
}
