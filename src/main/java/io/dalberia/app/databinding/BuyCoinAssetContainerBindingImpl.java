/*
 * Paints the root of the coin strip with the background that the page's WalletResources supplies.
 * setWalletActivityModel stores the value and invalidates the binding, and executeBindings applies
 * the background on the next pass.
 */
package io.dalberia.app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import org.normebex.ui.components.common.RecyclerListView;
import org.normebex.ui.walletactivities.DigitalWalletActivity.WalletResources;

import x260ky.m720gs.a2m0t.wz00h.R;

/** Binding of buy_coin_asset_container.xml: the strip of buyable coins on the page's background. */
public class BuyCoinAssetContainerBindingImpl extends BuyCoinAssetContainerBinding {

    private boolean dirty = true;

    public BuyCoinAssetContainerBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The list view is cast to RecyclerListView, which throws ClassCastException if the layout
        // holds a view of another class with that id; no local fields are observed.
        super(bindingComponent, root, 0, (RecyclerListView) root.findViewById(R.id.buyCoinListView));
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void setWalletActivityModel(@Nullable WalletResources walletActivityModel) {
        this.walletActivityModel = walletActivityModel;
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
        // Nothing is registered, so field changes never force a rebind; a new background shows
        // only after setWalletActivityModel or invalidateAll.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            dirty = false;
        }
        // A null model leaves the current background in place rather than clearing it.
        if (walletActivityModel != null) {
            getRoot().setBackground(walletActivityModel.getBuyCoinAssetBackground());
        }
    }
}
