/*
 * Shows or hides the whole banner layout from an observable visibility value. executeBindings
 * registers the view model's visibility as local field 0 and copies its value to the root view.
 * onFieldChange marks the binding dirty whenever that field changes, so the next pass picks up the
 * new value.
 */
package io.dalberia.app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import org.normebex.ui.wallet.viewModel.AdsVisibilityViewModel;

import x260ky.m720gs.a2m0t.wz00h.R;

/** Binding of ad_banner_asset.xml: the banner's frame follows the view model's visibility. */
public class AdBannerAssetBindingImpl extends AdBannerAssetBinding {

    private boolean dirty = true;

    public AdBannerAssetBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // One local field, matching the single registration made in executeBindings.
        super(bindingComponent, root, 1, root.findViewById(R.id.banner));
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void setViewModel(@Nullable AdsVisibilityViewModel viewModel) {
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
            dirty = false;
        }
        updateRegistration(0, viewModel == null ? null : viewModel.getVisibility());
        // With no view model the root is set to GONE; for example, after setViewModel(null) the
        // next pass drops the observer and hides the banner.
        getRoot().setVisibility(viewModel == null ? View.GONE : viewModel.getVisibility().get());
    }
}
