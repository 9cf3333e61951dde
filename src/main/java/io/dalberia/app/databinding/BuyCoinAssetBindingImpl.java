/*
 * Applies the page's general text colour to the note view. setResources stores the value and
 * invalidates the binding, and executeBindings reads the colour on the next pass.
 */
package io.dalberia.app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import org.normebex.ui.walletactivities.DigitalWalletActivity.WalletResources;

import x260ky.m720gs.a2m0t.wz00h.R;

/** Binding of buy_coin_asset.xml: the note takes the page's text colour. */
public class BuyCoinAssetBindingImpl extends BuyCoinAssetBinding {

    private boolean dirty = true;

    public BuyCoinAssetBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The local field count is 0, so nothing is observed; a colour change inside the same
        // WalletResources object shows only after setResources or invalidateAll.
        super(bindingComponent, root, 0, root.findViewById(R.id.F), root.findViewById(R.id.H), root.findViewById(R.id.I));
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void setResources(@Nullable WalletResources resources) {
        this.resources = resources;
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
        return false;
    }

    @Override
    protected void executeBindings() {
        // The flag is cleared first, so a set that arrives during the pass marks the binding dirty
        // again.
        synchronized (this) {
            dirty = false;
        }
        // With null resources, the note keeps whatever colour it already had.
        if (resources != null) {
            H.setTextColor(resources.getGeneralTextColor());
        }
    }
}
